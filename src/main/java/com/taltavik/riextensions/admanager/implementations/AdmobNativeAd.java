/*
 * Loads one Admob native ad per request, binds it to an inflated ad view, saves its images as PNG
 * files, and passes them with the ad's text to the AdManager listener. isAdAvailable posts the
 * loader setup to the UI thread and then polls the volatile loading flag. A load callback stores
 * the ad in appInstallAd or contentAd, calls inflateAndBind, and then dispatchAssets starts a
 * worker thread. That thread builds the asset dictionary, notifies the listener and ends the wait
 * through onLoadSucceeded or onLoadFailed. The loading and failed flags are shared by the polling
 * thread, the UI thread and the worker, and loadAd ends a pending wait as a failure.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Native ad implementation based on Admob's NativeAppInstallAd and NativeContentAd.
 * Loaded ad assets are saved to disk and handed to the AdManager native ad listener.
 */
public class AdmobNativeAd extends BaseAdProvider {
    /**
     * Keys of the small dictionary passed from a load callback to dispatchAssets: adObjectKey
     * holds the SDK ad object and adObjectNameKey holds installAdKey or contentAdKey as its type
     * tag.
     */
    private static String adObjectKey = "adObject";
    private static String adObjectNameKey = "adObjectName";
    // Used for content ads
    private static String contentAdKey = "contentAd";
    // Used for app install ads
    private static String installAdKey = "InstallAd";
    // Used for saving native ad assets files on the disk.
    private static String assetsFolderName = "nativeAdAssets";
    /**
     * Handed to the listener under "AdClass" so it receives the provider instance together with
     * the assets.
     */
    private final AdmobNativeAd adClass = this;
    /**
     * Volatile because it is written on the UI thread or the asset worker thread and read by the
     * polling loop in isAdAvailable.
     */
    private volatile boolean loading;
    /**
     * Ad views and their layout are rebuilt on each inflateAndBind call; only the latest ones are
     * kept.
     */
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    private RelativeLayout adLayout;
    private AdLoader adLoader;
    /**
     * Every load writes to the same names (image.png, icon.png, logo.png) under the nativeAdAssets
     * folder, so a new ad overwrites the files of the previous one.
     */
    private File logoFile;
    private File imageFile;
    private File iconFile;
    private final RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    private final RelativeLayout.LayoutParams sizedParams = new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
    /**
     * Static flag that is true between the SDK's onAdOpened and the next load or init; it is never
     * cleared on close.
     */
    public static boolean adOpen;
    /**
     * Read by isAdAvailable right after loading goes false, so it must hold the outcome before
     * loading is cleared.
     */
    private volatile boolean failed = false;

    public AdmobNativeAd() {
    }

    /**
     * Resets only the static open flag; instance state is set up per request in isAdAvailable.
     */
    public static void init() {
        log("Admob Native ad init");
        adOpen = false;
    }

    private static void log(String message) {
        Logger.log("<< AdmobNativeAd = >>" + message);
    }

    /**
     * Returns true only when a worker thread reached onLoadSucceeded with failed still false; any
     * failure path, or loadAd, makes it return false.
     */
    @Override
    public boolean isAdAvailable( String spot, final String adUnitId ) {
        // Blocks the caller until a load callback or onLoadFailed clears this flag, so it must not
        // be called on the UI thread, which has to run the loader. Both ad fields and the failed
        // flag are reset here, so a failure from an earlier request does not carry over.
        loading = true;
        failed = false;
        contentAd = null;
        appInstallAd = null;
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception while building the loader or requesting the ad is routed to
                // onLoadFailed so the polling thread is released.
                try {
                    // One loader accepts both formats; the SDK delivers a single ad to whichever
                    // listener matches its type.
                    adLoader = new AdLoader.Builder((Context) AppState.activity, adUnitId)
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded( NativeAppInstallAd ad ) {
                                    log("App Install Native Ad loaded");
                                    // A freshly loaded ad has not been opened yet, so the open
                                    // flag from an earlier ad is cleared.
                                    adOpen = false;
                                    // The logo file belongs only to content ads; clearing it keeps
                                    // a stale content-ad file from being referenced while an
                                    // install ad is current.
                                    logoFile = null;
                                    KeyValueDictionary assets = new KeyValueDictionary();
                                    assets.put(adObjectKey, ad);
                                    assets.put(adObjectNameKey, installAdKey);
                                    // Must be set before inflateAndBind, which picks the view by
                                    // the non-null ad field; contentAd was nulled at the start of
                                    // the request, so the install branch is taken.
                                    appInstallAd = ad;
                                    // The view is bound first; the asset thread started by
                                    // dispatchAssets then ends the wait once the assets are
                                    // built, so a failure there comes before any success.
                                    if (inflateAndBind()) {
                                        dispatchAssets(assets);
                                    } else {
                                        // The failure path is taken when the ad has no images or
                                        // neither ad field is set.
                                        onLoadFailed();
                                    }
                                }
                            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded( NativeContentAd ad ) {
                            log("Content Ad loaded");
                            adOpen = false;
                            // Install ads supply an icon and content ads supply a logo, so this
                            // clears the install-only file.
                            iconFile = null;
                            KeyValueDictionary assets = new KeyValueDictionary();
                            assets.put(adObjectKey, ad);
                            assets.put(adObjectNameKey, contentAdKey);
                            // inflateAndBind checks appInstallAd first; it was nulled when the
                            // request started, so the content branch is reached.
                            contentAd = ad;
                            if (inflateAndBind()) {
                                dispatchAssets(assets);
                            } else {
                                onLoadFailed();
                            }
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad( int errorCode ) {
                            log("Ad Failed to load");
                            onLoadFailed();
                        }

                        @Override
                        public void onAdOpened() {
                            log("Ad Opened");
                            // Lets other code see that the ad's click-through is in front of the
                            // app.
                            adOpen = true;
                        }

                        @Override
                        public void onAdClosed() {
                            log("will call listener");
                            // Reaches AdManager.notifyNativeClosed only when an AdManager listener
                            // is set.
                            notifyReturnFromAd();
                        }
                    })
                            .withNativeAdOptions(new NativeAdOptions.Builder()
                                    .build())
                            .build();
                    // AdManager.adMobExtras is attached as the AdMobAdapter network extras bundle
                    // on every request.
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, AdManager.adMobExtras)
                            .build();
                    adLoader.loadAd(adRequest);
                } catch (Exception i) {
                    i.printStackTrace();
                    onLoadFailed();

                }
            }
        });

        // Polls every 500 ms with no timeout of its own; a success or failure path, or loadAd()
        // when the ad manager's timeout runs out, clears loading.
        while (loading) {
            Utility.sleep(500);
        }
        return !failed;
    }

    /**
     * Procedure on Ad load failed
     *
     */
    private void onLoadFailed() {
        log("AdmobNative ad failed to load");
        // Set before loading is cleared, so the poller cannot see loading false while failed still
        // holds a stale false.
        failed = true;
        loading = false;
    }

    /**
     * Procedure on Ad load succeeded
     *
     */
    private void onLoadSucceeded() {
        log("AdmobNative ad loaded");
        // Callers reach this only after checking that failed is false, so the outcome stays a
        // success.
        loading = false;
        failed = false;
    }

    /**
     * Dispatches assets as per the given Admob ad's type.
     * @param assets data to be parsed before building the AdManager assets.
     */
    private void dispatchAssets( final KeyValueDictionary assets ) {
        // A dictionary without a type tag ends the request as a failure.
        if (assets.get(adObjectNameKey) != null) {
            // The tag "contentAd" selects the content builder; any other tag, such as "InstallAd",
            // goes to the install builder.
            if (((String) assets.get(adObjectNameKey)).contains(contentAdKey)) {
                // Building runs on a new thread so the file downloads stay off the UI thread that
                // delivered the load callback.
                new Thread(new Runnable() {
                    public void run() {
                        buildContentAssets(assets);
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        buildInstallAssets(assets);
                    }
                }).start();
            }
        } else {
            log("Ad mob native ad could not be loaded");
            onLoadFailed();
        }
    }

    /**
     * Builds the AdManager assets for a NativeAppInstallAd.
     * @param assets data to be parsed before building the AdManager assets.
     */
    private void buildInstallAssets( KeyValueDictionary assets ) {
        try {
            // The cast matches the ad stored under adObjectKey by the app-install callback.
            NativeAppInstallAd ad = (NativeAppInstallAd) assets.get(adObjectKey);
            String body = (String) ad.getBody();
            String callToAction = (String) ad.getCallToAction();
            String headline = (String) ad.getHeadline();
            // get(0) throws on an empty or null image list; the catch block turns that into
            // onLoadFailed, e.g. an ad with zero images ends as a failure here before the later
            // size check.
            NativeAd.Image image = (NativeAd.Image) ((List) ad.getImages()).get(0);
            String imageUri = null;
            if (image != null) {
                // Image and icon URIs are passed through RedirectTraffic.checkConnectionUri before
                // they are downloaded.
                imageUri = RedirectTraffic.checkConnectionUri(image.getUri()).toString();
            }
            NativeAd.Image icon = ad.getIcon();
            String iconUri = null;
            if (icon != null) {
                iconUri = RedirectTraffic.checkConnectionUri(icon.getUri()).toString();
            }
            String price = (String) ad.getPrice();
            Double starRating = ad.getStarRating();
            String store = (String) ad.getStore();
            KeyValueDictionary builtAssets = new KeyValueDictionary();
            if (imageUri != null) {
                // The .webp download only decides whether the PNG is written; the PNG itself is
                // drawn from the drawable the SDK already holds, not from the downloaded file.
                imageFile = new File(PromoAnimationManager.getDirPath(assetsFolderName) + "/image.png");
                if (Utility.downloadFile(imageUri, PromoAnimationManager.getDirPath(assetsFolderName) + "/image.webp")) {
                    // If saveDrawable fails it calls onLoadFailed, so the wait ends as a failure;
                    // the !failed check further down keeps onLoadSucceeded from overriding that.
                    saveDrawable(imageFile, image.getDrawable());

                    builtAssets.put("image", imageFile);
                } else  log("unable to download ad image");
            }

            if (iconUri != null) {
                iconFile = new File(PromoAnimationManager.getDirPath(assetsFolderName) + "/icon.png");
                if (Utility.downloadFile(iconUri, PromoAnimationManager.getDirPath(assetsFolderName) + "/icon.webp")) {
                    saveDrawable(iconFile, icon.getDrawable());

                    builtAssets.put("icon", iconFile);
                } else log("icon not available in ad");
            }

            // Text assets are stored even when null; these key names are what the AdManager
            // listener receives.
            builtAssets.put("body", body);
            builtAssets.put("callToAction", callToAction);
            builtAssets.put("headline", headline);
            builtAssets.put("AdClass", adClass);
            log("calling native ad listener");
            if (ad.getImages() != null && ad.getImages().size() > 0) {
                // The listener runs on this worker thread before loading is cleared, so
                // isAdAvailable returns only after onAdData has returned.
                notifyListener(builtAssets);
                if (!failed) onLoadSucceeded();
            } else {
                log("No images in Ad ");
                onLoadFailed();
            }
        } catch (Exception t) {
            t.printStackTrace();
            onLoadFailed();
            log("failed to fetch and load assets install");
        }
    }

    /**
     * Builds the AdManager assets for a NativeContentAd.
     * @param assets data to be parsed before building the AdManager assets.
     */
    private void buildContentAssets( KeyValueDictionary assets ) {
        try {
            NativeContentAd ad = (NativeContentAd) assets.get(adObjectKey);
            String advertiser = (String) ad.getAdvertiser();
            String headline = (String) ad.getHeadline();
            String body = (String) ad.getBody();
            String callToAction = (String) ad.getCallToAction();
            // As in the install builder, an empty image list throws here and lands in the catch
            // block.
            NativeAd.Image image = ad.getImages().get(0);
            String imageUri = null;
            if (image != null) {
                imageUri = RedirectTraffic.checkConnectionUri(image.getUri()).toString();
            }
            NativeAd.Image logo = ad.getLogo();
            String logoUri = null;
            if (logo != null) {
                logoUri = RedirectTraffic.checkConnectionUri(logo.getUri()).toString();
            }

            KeyValueDictionary builtAssets = new KeyValueDictionary();

            if (imageUri != null) {
                imageFile = new File(PromoAnimationManager.getDirPath(assetsFolderName) + "/image.png");
                if (Utility.downloadFile(imageUri, PromoAnimationManager.getDirPath(assetsFolderName) + "/image.webp")) {
                    saveDrawable(imageFile, image.getDrawable());
                    builtAssets.put("image", imageFile);
                } else  log("unable to download ad image");
            }

            if (logoUri != null) {
                // The literal folder name matches assetsFolderName, so the logo is written beside
                // the image.
                logoFile = new File(PromoAnimationManager.getDirPath("nativeAdAssets") + "/logo.png");
                if (Utility.downloadFile(logoUri, PromoAnimationManager.getDirPath("nativeAdAssets") + "/logo.webp")) {
                    saveDrawable(logoFile, logo.getDrawable());
                    builtAssets.put("logo", logoFile);
                } else log("icon not available in ad");
            }

            // Content ads carry an advertiser name in addition to the text keys shared with
            // install ads.
            builtAssets.put("advertiser", advertiser);
            builtAssets.put("body", body);
            builtAssets.put("callToAction", callToAction);
            builtAssets.put("headline", headline);
            builtAssets.put("AdClass", adClass);
            log("calling native ad listener");
            if (ad.getImages() != null && ad.getImages().size() > 0) {
                notifyListener(builtAssets);
                if (!failed) onLoadSucceeded();
            } else {
                log("No images in Ad ");
                onLoadFailed();
            }

        } catch (Exception e) {
            e.printStackTrace();
            onLoadFailed();
            log("failed to fetch and load assets content");
        }
    }

    /**
     * Saves drawable to a given file.
     * @param file file where the ad asset will be saved.
     * @param drawable object of {@link Drawable} that will be converted to bitmap and then saved.
     */
    private void saveDrawable( File file, Drawable drawable ) {
        try {
            // The drawable is stretched to a fixed 480x294 bitmap whatever its own size; e.g. a
            // 1200x627 image (ratio about 1.91) becomes 480x294 (ratio about 1.63), so it is
            // squeezed horizontally.
            Bitmap mybit = Bitmap.createBitmap(480, 294, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(mybit);

            canvas.setBitmap(mybit);

            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

            drawable.draw(canvas);
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 has no effect.
                mybit.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            log("Error Creating bitmap");
            onLoadFailed();
        }
    }

    /**
     * Binds Content ad view and its assets with the predefined view layout.
     * @param ad object of {@link NativeContentAd}
     * @param adView object {@link NativeContentAdView}
     */
    private boolean bindContentView( NativeContentAd ad, NativeContentAdView adView ) {
        // The view IDs come from AppResources and must exist in the adview_content layout; each
        // setter registers that child with the ad view.
        adView.setHeadlineView(adView.findViewById(AppResources.AdViewIds.contentad_headline));
        adView.setImageView( adView.findViewById( AppResources.AdViewIds.contentad_image ) );
        adView.setCallToActionView(adView.findViewById( AppResources.AdViewIds.contentad_call_to_action2 ));

        TextView headline = (TextView) adView.getHeadlineView();
        headline.setText(ad.getHeadline());
        Button callToAction = (Button) adView.getCallToActionView();
        callToAction.setText(ad.getCallToAction());

        // The font is loaded from the app's assets on every bind and applied to both the headline
        // and the button.
        Typeface tf = Typeface.createFromAsset(((Context) AppState.activity).getAssets(), "fonts/Berlin_Sans_FB_Demi_Bold.ttf");
        ((TextView) adView.getHeadlineView()).setTypeface(tf);
        ((Button) adView.getCallToActionView()).setTypeface(tf);

        List<NativeAd.Image> images = ad.getImages();
        // Without an image the ad is not attached to the view and false is returned, which leads
        // the load callback to onLoadFailed.
        if (images != null && images.size() > 0) {
            NativeAd.Image image = ad.getImages().get(0);
            ((ImageView) adView.getImageView()).setImageDrawable(image.getDrawable());
            // Called after the asset views are registered, so the ad view knows which children
            // belong to which asset.
            adView.setNativeAd(ad);
        } else {
            log("No images in View ");
            return false;
        }

        return true;
    }

    /**
     * Binds App Install ad view and its assets with the predefined view layout.
     * @param ad object of {@link NativeAppInstallAd}
     * @param adView object {@link NativeAppInstallAdView}
     */
    private boolean bindInstallView( NativeAppInstallAd ad, NativeAppInstallAdView adView ) {
        // Same steps as bindContentView, using the appinstall view IDs from the adview_install
        // layout.
        adView.setHeadlineView(adView.findViewById(AppResources.AdViewIds.appinstall_headline));
        adView.setImageView(adView.findViewById(AppResources.AdViewIds.appinstall_image));
        adView.setCallToActionView(adView.findViewById(AppResources.AdViewIds.appinstall_call_to_action));

        TextView headline = (TextView) adView.getHeadlineView();
        headline.setText(ad.getHeadline());
        Button callToAction = (Button) adView.getCallToActionView();
        callToAction.setText(ad.getCallToAction());

        Typeface tf = Typeface.createFromAsset(((Context) AppState.activity).getAssets(), "fonts/Berlin_Sans_FB_Demi_Bold.ttf");
        ((TextView) adView.getHeadlineView()).setTypeface(tf);
        ((Button) adView.getCallToActionView()).setTypeface(tf);

        List<NativeAd.Image> images = ad.getImages();
        if (images != null && images.size() > 0) {
            NativeAd.Image image = ad.getImages().get(0);
            ((ImageView) adView.getImageView()).setImageDrawable(image.getDrawable());
            adView.setNativeAd(ad);
        } else {
            log("No images in View ");
            return false;
        }
        return true;
    }

    /**
     * Cancels: ends a pending wait in isAdAvailable as a failure.
     */
    @Override
    public void loadAd() {
        // Used as a cancel: a pending isAdAvailable call returns false.
        onLoadFailed();
    }

    /**
     * Notify the AdManager native ad listener
     * */
    public void notifyListener( KeyValueDictionary assets ) {
        // With no listener set the assets are dropped, yet the request can still end as a success.
        if (AdManager.listener != null) {
            log("called native ad listerener");
            AdManager.listener.onAdData(assets);
        }
    }
    /**
     * Notify the AdManager native ad close callback
     * */
    public void notifyReturnFromAd() {
        log("calling on return from native ads ");
        if (AdManager.listener != null) {
            log("on Return from native ads called");
            AdManager.notifyNativeClosed();
        }
    }
    /**
     * Inflates and binds {@link NativeAppInstallAdView} and {@link NativeContentAdView} with the corresponding layout view.
     * Calling {@link #bindInstallView} and {@link #bindContentView} functions
     * @return true if successful
     * */
    public boolean inflateAndBind() {
        // The install ad is checked first; in the shown callbacks only one of the two fields is
        // non-null per request.
        if (appInstallAd != null) {
            // Inflate a layout and add it to the parent ViewGroup.
            LayoutInflater inflater = (LayoutInflater) ((Context) AppState.activity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //If called second time, remove the previous adView to clear the assets block
            if (adLayout != null && adLayout.isShown()) {
                adLayout.removeAllViews();
                adLayout = null;
            }

            adLayout = new RelativeLayout((Context) AppState.activity);

            // The layout inflated here replaces the RelativeLayout created on the line above.
            adLayout = (RelativeLayout) inflater.inflate(AppResources.AdLayoutIds.appinstall_view_final, null);

            appInstallAdView = new NativeAppInstallAdView((Context) AppState.activity);

            // Inflated with a null parent, so the ad view is not attached to any view group here.
            appInstallAdView = (NativeAppInstallAdView) inflater.inflate(AppResources.AdLayoutIds.adview_install, null);

            return bindInstallView(appInstallAd, appInstallAdView);

        } else if (contentAd != null) {
            // Inflate a layout and add it to the parent ViewGroup.
            LayoutInflater inflater = (LayoutInflater) ((Context) AppState.activity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //If called second time, remove the previous adView to clear the assets block
            if (adLayout != null && adLayout.isShown()) {
                adLayout.removeAllViews();
                adLayout = null;
            }

            adLayout = new RelativeLayout((Context) AppState.activity);

            adLayout = (RelativeLayout) inflater.inflate(AppResources.AdLayoutIds.content_view_final, null);


            contentAdView = new NativeContentAdView((Context) AppState.activity);

            contentAdView = (NativeContentAdView) inflater.inflate(AppResources.AdLayoutIds.adview_content, null);

            return bindContentView(contentAd, contentAdView);
        }
        // Neither ad field set means there is nothing to bind, and the caller treats this as a
        // failed load.
        return false;
    }
}
