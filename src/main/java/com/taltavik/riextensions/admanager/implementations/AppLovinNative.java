/*
 * Loads one AppLovin native ad, builds its views and hands downloaded assets to AdManager's
 * listener. isAdAvailable posts a one-ad load to the UI thread and polls the loading flag until a
 * load callback or loadAd ends it. On success, downloadAssets starts a background thread that
 * saves the image and icon into the asset folder. That thread passes them, with this instance
 * under "AdClass", to onAssetsLoaded. The same call then builds the layout synchronously through
 * populateView. Tapping the call-to-action launches the ad's click target and at once reports the
 * native ad closed through AdManager.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinSdk;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.BaseAdProvider;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;
import com.spaghetti.fast.intercept.RedirectTraffic;

import java.io.File;
import java.util.List;

public class AppLovinNative extends BaseAdProvider {
    /**
     * Only reset to false by init in this class.
     */
    public static boolean initialized;
    /**
     * Volatile because the load callbacks clear it on another thread while isAdAvailable polls it.
     */
    private volatile boolean loading;
    private boolean loadFailed;
    private AppLovinNativeAd nativeAd;
    /**
     * Both are overwritten on each load; the paths are fixed names in one folder, so a new
     * download replaces the previous file.
     */
    private File imageFile, iconFile;
    private RelativeLayout adViewContainer, adView;
    /**
     * Inflated from the same layout as adView and then emptied, so it holds only the video layout
     * when the ad has a video.
     */
    private RelativeLayout adHolder;
    private RelativeLayout nativeContainer;
    private String assetFolder = "appLovinNativeAssets";
    private RelativeLayout videoLayout;
    private VideoView videoView;
    private String videoUrl;
    private final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
    /**
     * Put into the assets dictionary under "AdClass" so the listener receives the provider object
     * with the files.
     */
    public AppLovinNative adInstance = this;

    public static void init() {
        log("AppLovin Native Ad init");
        initialized = false;
    }

    /**
     * Does nothing when no AdManager listener is set, so assets downloaded then are only kept on
     * disk.
     */
    public void onAssetsLoaded(final KeyValueDictionary assets) {
        if (AdManager.listener != null) {
            log("called native ad listener by applovin");
            AdManager.listener.onAdData(assets);
        }
    }

    /**
     * Called right after the click target is launched, not when the user comes back.
     */
    public void returnFromAd() {
        log("calling on return from native ads AppLovin ");
        if (AdManager.listener != null) {
            log("on Return from native ads called by AppLovin");
            AdManager.notifyNativeClosed();
        }
    }

    /**
     * Unlike the interstitial, there is no network check and no registration in
     * AppState.listeners; zoneId is not used.
     */
    @Override
    public boolean isAdAvailable(final String spot, String zoneId) {

        // Set before posting the load so the polling loop below cannot see a stale false.
        loading = true;
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            public void run() {

                // Requests exactly one ad; the success callback uses only the first element of the
                // list.
                AppLovinSdk.getInstance((Context) AppState.activity).getNativeAdService()
                        .loadNativeAds(1, new AppLovinNativeAdLoadListener() {
                            @Override
                            public void onNativeAdsLoaded(List<AppLovinNativeAd> ads) {
                                log("Ad Loaded" + ads);
                                nativeAd = ads.get(0);
                                // Runs before onAdLoaded, so the asset thread is started and the
                                // views are built before the waiting caller is released.
                                downloadAssets();
                                onAdLoaded();
                            }

                            @Override
                            public void onNativeAdsFailedToLoad(int code) {
                                log("Ad failed to load with error code = " + code);
                                onAdLoadFailed();
                            }
                        });
            }
        });
        // Polls every 500 ms until a load callback, or loadAd() when the ad manager's timeout runs
        // out, ends the wait.
        while (loading) {
            Utility.sleep(500);
        }
        // False after an SDK failure or a loadAd cancel, and true only after onAdNativeLoaded has
        // run.
        return !loadFailed;
    }

    /**
     * Cancels: ends a pending wait in isAdAvailable as a failure.
     */
    @Override
    public void loadAd() {
        onAdLoadFailed();
    }

    /**
     * The impression is tracked as soon as the ad loads, before anything is shown; the postback
     * results are only logged.
     */
    private void onAdLoaded() {
        log("AppLovin Native ad loaded");
        loading = false;
        loadFailed = false;
        nativeAd.trackImpression(new AppLovinPostbackListener() {
            @Override
            public void onPostbackSuccess(String url) {
                log("POSTBACK SUCCESS CALL HUA");
            }

            @Override
            public void onPostbackFailure(String url, int code) {
                log("POSTBACK FAILURE CALL HUA");
            }
        });
    }

    private void onAdLoadFailed() {
        log("AppLovin Native Ad failed to load");
        loadFailed = true;
        loading = false;
    }

    /**
     * The try block covers only creating and starting the thread; download failures inside it are
     * logged and do not mark the load as failed.
     */
    private void downloadAssets() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // May end up holding only "AdClass" when both URLs are null or both downloads
                    // fail; the listener is still called.
                    KeyValueDictionary assets = new KeyValueDictionary();

                    log("Preparing assets to load");
                    String iconUrl = nativeAd.getIconUrl();
                    String imageUrl = nativeAd.getImageUrl();

                    if (imageUrl != null) {
                        imageFile = new File(PromoAnimationManager.getDirPath(assetFolder) + "/image.png");
                        log("Downloading image");
                        // downloadFile returns whether the save worked, and only a saved file is
                        // added to the assets.
                        if (Utility.downloadFile(imageUrl, PromoAnimationManager.getDirPath(assetFolder) + "/image.png")) {
                            assets.put("image", imageFile);
                            // A final local copy lets the UI-thread runnable read the file, and
                            // keeps it if the imageFile field is reassigned by a later load.
                            final File shownImage = imageFile;
                            // View changes must run on the UI thread, so the downloaded file
                            // replaces the remote image there.
                            Utility.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ImageView) adView.findViewById(AppResources.AdViewIds.native_ad_image_app_lovin)).setImageURI(Uri.fromFile(shownImage));
                                }
                            });
                        } else {
                            log("unable to download ad image");
                        }
                    }
                    // The icon is only passed on in the assets; no view shows it here.
                    if (iconUrl != null) {
                        iconFile = new File(PromoAnimationManager.getDirPath(assetFolder) + "/icon.png");
                        log("Downloading icon");
                        if (Utility.downloadFile(iconUrl, PromoAnimationManager.getDirPath(assetFolder) + "/icon.png")) {
                            assets.put("icon", iconFile);
                        } else {
                            log("unable to download ad icon");
                        }
                    }

                    assets.put("AdClass", adInstance);
                    // Runs on the download thread, so the listener's onAdData is called off the UI
                    // thread.
                    onAssetsLoaded(assets);
                }
            }).start();


        } catch (Exception e) {
            log("error loading assets ");
            onAdLoadFailed();
        }
        // Runs on the load-callback thread right after the download thread starts, so it does not
        // wait for any download.
        populateView(nativeAd);
    }

    private void populateView(final AppLovinNativeAd ad) {
        log("nativeAdContainer " + nativeContainer);
        LayoutInflater layoutInflater = LayoutInflater.from((Context) AppState.activity);
        adViewContainer = new RelativeLayout((Context) AppState.activity);
        adViewContainer = (RelativeLayout) layoutInflater.inflate(AppResources.AdLayoutIds.applovin_adview_final, null);
        // Points at the container in the freshly inflated layout; each call replaces the previous
        // tree.
        nativeContainer = (RelativeLayout) adViewContainer.findViewById(AppResources.AdViewIds.native_ad_container_applovin);
        log("nativeAdContainer  set" + nativeContainer);
        log("adView " + adView);
        // Passing nativeContainer with attachToRoot false gives adView that parent's layout params
        // without adding it as a child.
        adView = (RelativeLayout) layoutInflater.inflate(AppResources.AdLayoutIds.adview_applovin, nativeContainer, false);
        adHolder = (RelativeLayout) layoutInflater.inflate(AppResources.AdLayoutIds.adview_applovin, nativeContainer, false);
        adHolder.removeAllViews();
        log("adView set " + adView);
        // These lookups search adView's own tree, so the title, image and button belong to adView,
        // not to adHolder.
        TextView titleLabel = (TextView) adView.findViewById(AppResources.AdViewIds.native_ad_title_app_lovin);
        ImageView mainImage = (ImageView) adView.findViewById(AppResources.AdViewIds.native_ad_image_app_lovin);
        final Button button = (Button) adView.findViewById(AppResources.AdViewIds.native_ad_call_to_action_app_lovin);
        // The image is first given the remote URL, passed through RedirectTraffic; the downloaded
        // file replaces it once it has been saved.
        mainImage.setImageURI(Uri.parse(RedirectTraffic.checkConnectionUri(ad.getImageUrl())));

        log("Adding adview to container");
        log("Adding Videoview to container");

        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoUrl = ad.getVideoUrl();
                // With no video URL, nothing is added to adHolder and the button stays inside
                // adView.
                if (videoUrl != null) {
                    videoLayout = new RelativeLayout((Context) AppState.activity);
                    videoView = new VideoView((Context) AppState.activity);
                    videoView.setVideoURI(Uri.parse(RedirectTraffic.checkConnectionUri(videoUrl)));
                    // VideoView draws on its own surface; this puts that surface in the
                    // media-overlay layer.
                    videoView.setZOrderMediaOverlay(true);
                    videoLayout.addView(videoView);
                    adHolder.addView(videoLayout);
                    ((ViewGroup) button.getParent()).removeView(button);
                    // A view may have only one parent, so the button is removed from adView first;
                    // adding it without that would throw.
                    videoLayout.addView(button);
                }
            }
        });
        // The font is read from the app's assets each time, and Typeface.createFromAsset throws if
        // that file is missing.
        Typeface tf = Typeface.createFromAsset(((Context) AppState.activity).getAssets(), "fonts/Berlin_Sans_FB_Demi_Bold.ttf");
        titleLabel.setText(ad.getTitle());
        titleLabel.setTypeface(tf);

        button.setText(ad.getCtaText());
        button.setTypeface(tf);
        // The click uses nativeContainer's context to launch the target, then reports the ad
        // closed through returnFromAd.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("AppLovin Native Ad button clicked");
                ad.launchClickTarget(nativeContainer.getContext());
                returnFromAd();
            }
        });

    }

    private static void log(String msg) {
        Logger.log("<<AppLovin Native Ad>> " + msg);
    }
}
