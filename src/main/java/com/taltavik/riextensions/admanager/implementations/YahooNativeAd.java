/*
 * Fetches a Flurry native ad and builds its Android view tree. isAdAvailable creates the ad and
 * its listener on the UI thread and blocks the caller until the listener reports a fetch or an
 * error. On a fetch, a new thread delivers this provider to AdManager.listener. Meanwhile the
 * views are inflated and filled from the ad's assets, and the item view is registered for
 * tracking. A click on the ad is reported to AdManager as the native ad closing.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.BaseAdProvider;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

public class YahooNativeAd extends BaseAdProvider {

    private FlurryAdNative nativeAd;
    private FlurryAdNativeListener nativeListener;
    /**
     * Static, so all instances share it; init() and each fetch clear it, and a click sets it.
     */
    private static boolean clicked;
    /**
     * adView is the inflated outer layout, container a view inside it, and adItemView the item
     * layout added to container; bindAdViews replaces all three on each fetch.
     */
    private RelativeLayout adView, container, adItemView;
    private boolean failed;
    /**
     * Volatile because listener callbacks clear it while isAdAvailable polls it from the calling
     * thread.
     */
    private volatile boolean fetching;
    private final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
    /**
     * Lets the anonymous Runnable in onNativeAdFetched pass this provider, since "this" there
     * would be the Runnable.
     */
    private final YahooNativeAd self = this;


    public static void init() {
        log("Yahoo Naitve ad init");
        clicked = false;
    }

    private static void log(String s) {
        Logger.log("<<YahooNativeAd>> " + s);
    }

    /**
     * adServer is ignored. The wait has no time limit and ends only through onLoadSucceeded or
     * onLoadFailed, called from the listener, from onNativeAdFetched's catch, or from loadAd; the
     * result is true unless a failure was recorded.
     */
    @Override
    public boolean isAdAvailable(String adServer, final String adSpaceId) {
        fetching = true;

        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            public void run() {

                nativeAd = new FlurryAdNative((Context) AppState.activity, adSpaceId);

                nativeListener = new FlurryAdNativeListener() {

                    @Override
                    public void onFetched(FlurryAdNative flurryAdNative) {
                        clicked = false;
                        // The views are bound before onLoadSucceeded writes the volatile fetching
                        // flag, so the waiting thread sees them once it leaves its loop.
                        onNativeAdFetched(flurryAdNative);
                        onLoadSucceeded();
                    }

                    @Override
                    public void onShowFullscreen(FlurryAdNative flurryAdNative) {

                    }

                    @Override
                    public void onCloseFullscreen(FlurryAdNative flurryAdNative) {

                    }

                    @Override
                    public void onAppExit(FlurryAdNative flurryAdNative) {

                    }

                    @Override
                    public void onClicked(FlurryAdNative flurryAdNative) {
                        clicked = true;
                        // A click counts as returning from the ad and is reported as the native ad
                        // closing.
                        onReturnFromAd();
                    }

                    @Override
                    public void onImpressionLogged(FlurryAdNative flurryAdNative) {

                    }

                    @Override
                    public void onExpanded(FlurryAdNative flurryAdNative) {

                    }

                    @Override
                    public void onCollapsed(FlurryAdNative flurryAdNative) {

                    }

                    @Override
                    public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int i) {
                        onLoadFailed();
                        log("Ad failed to load error : " + flurryAdErrorType + " i = " + i);
                    }
                };
                nativeAd.setListener(nativeListener);
                nativeAd.fetchAd();
            }
        });

        // wait until the fetch on the UI thread has finished
        while (fetching) {
            Utility.sleep(500);
        }
        return !failed;
    }


    private void onLoadSucceeded() {
        fetching = false;
        failed = false;
    }

    private void onLoadFailed() {
        failed = true;
        fetching = false;
    }


    /**
     * Cancels: ends a pending wait in isAdAvailable as a failure.
     */
    @Override
    public void loadAd() {
        onLoadFailed();
    }

    /**
     * The dictionary holds only the provider under "AdClass"; nothing happens when
     * AdManager.listener is null.
     */
    public void deliverAd(KeyValueDictionary adData) {
        if (AdManager.listener != null) {
            log("called native ad listener by Yahoo");
            AdManager.listener.onAdData(adData);
        }

    }

    public void onReturnFromAd() {
        log("calling on return from native ads Yahoo ");

        if (AdManager.listener != null) {
            log("on Return from native ads called by Yahoo");
            AdManager.notifyNativeClosed();
        }
    }


    public void onNativeAdFetched(FlurryAdNative ad) {
        try {
            // Delivery runs on its own thread and is not ordered with the bindAdViews call below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    KeyValueDictionary d = new KeyValueDictionary();
                    d.put("AdClass", self);
                    deliverAd(d);
                }
            }).start();

        } catch (Exception e) {
            // Only creating or starting the thread can throw here; the thread's own work is
            // outside this catch.
            log("error loading assets ");
            onLoadFailed();
        }
        bindAdViews(ad);
    }

    private void bindAdViews(final FlurryAdNative ad) {

        LayoutInflater inflater = LayoutInflater.from((Context) AppState.activity);
        adView = new RelativeLayout((Context) AppState.activity);

        // The outer layout is inflated without a parent. The item layout takes container for its
        // layout params with attachToRoot false and is added by hand on the next line.
        adView = (RelativeLayout) inflater.inflate(AppResources.AdLayoutIds.yahoo_adview_final, null);
        container = (RelativeLayout) adView.findViewById(AppResources.AdViewIds.native_ad_container2);
        adItemView = (RelativeLayout) inflater.inflate(AppResources.AdLayoutIds.adview_yahoo, container, false);
        container.addView(adItemView);

        TextView yHeadline = (TextView) adItemView.findViewById(AppResources.AdViewIds.native_ad_title2);
        ImageView yHeroImage = (ImageView) adItemView.findViewById(AppResources.AdViewIds.native_ad_image2);
        Button fbdCta = (Button) adItemView.findViewById(AppResources.AdViewIds.native_ad_call_to_action2);
        ImageView adIcon = (ImageView) adItemView.findViewById(AppResources.AdViewIds.star_burst_icon);
        TextView adSource = (TextView) adItemView.findViewById(AppResources.AdViewIds.advertiser_name);
        TextView sponserTV = (TextView) adItemView.findViewById(AppResources.AdViewIds.ad_text);

        // The four app-store assets choose the button label: with none of them it is the content
        // label, and with any one, such as only appRating, it is the install label.
        if (ad.getAsset("appCategory") == null && ad.getAsset("appRating") == null && ad.getAsset("secRatingImg") == null && ad.getAsset("showRating") == null) {
            fbdCta.setText(AppResources.AdStrings.cta_content);
        } else {
            fbdCta.setText(AppResources.AdStrings.cta_install);
        }

        // A short summary replaces that label. For example, 12 characters are within the limit of
        // 15 and appear on the button, while 16 or more keep the label set above.
        if (ad.getAsset("summary") != null && ad.getAsset("summary").getValue().length() <= 15) {
            ad.getAsset("summary").loadAssetIntoView(fbdCta);
            log("Call to action " + ad.getAsset("summary"));
        }

        // Each asset is loaded only when the ad has it; a missing one leaves its view as the
        // layout defines it.
        if (ad.getAsset("headline") != null) {
            ad.getAsset("headline").loadAssetIntoView(yHeadline);
            log("Headline = " + ad.getAsset("headline"));
        }

        if (ad.getAsset("secHqImage") != null) {
            ad.getAsset("secHqImage").loadAssetIntoView(yHeroImage);
            log("Drawable type =  " + ad.getAsset("secHqImage").getType());
        }

        if (ad.getAsset("secHqBrandingLogo") != null) {
            ad.getAsset("secHqBrandingLogo").loadAssetIntoView(adIcon);
            log("Drawable type =  " + ad.getAsset("secHqBrandingLogo").getType());
        }


        if (ad.getAsset("source") != null) {
            ad.getAsset("source").loadAssetIntoView(adSource);
            log("Advertiser name =  " + ad.getAsset("source").getType());
        }

        // The font file is read from the app's assets on each bind and applied to the four text
        // views.
        Typeface font = Typeface.createFromAsset(((Context) AppState.activity).getAssets(), "fonts/Berlin_Sans_FB_Demi_Bold.ttf");

        yHeadline.setTypeface(font);
        fbdCta.setTypeface(font);
        adSource.setTypeface(font);
        sponserTV.setTypeface(font);

        // Registers the item view with the SDK, which tracks impressions and clicks on it for this
        // ad.
        ad.setTrackingView(adItemView);

        // The branding icon and the sponsored label both open the same fixed page through
        // Utility.openUrlIntent.
        adIcon.setClickable(true);
        adIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("Yahoo ad icon Clicked !!!! ");
                Utility.openUrlIntent("http://info.yahoo.com/privacy/us/yahoo/relevantads.html");
            }
        });

        sponserTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("Yahoo ad icon Clicked !!!! ");
                Utility.openUrlIntent("http://info.yahoo.com/privacy/us/yahoo/relevantads.html");
            }
        });
    }
}
