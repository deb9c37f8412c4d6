/*
 * Copies Android resource ids into plain int constants, grouped by the kind of resource: layouts,
 * view ids, strings, a bool, an anim, a raw sound and drawables. Each constant has the same name
 * as the R entry it copies, so renaming a resource means changing both sides here. A resource that
 * no longer exists under that name breaks the build of this class rather than failing at run time.
 */
package com.taltavik.riextensions;

import com.taltavik.barrenlab_prm.R;

/**
 * Resource ids the extension layer uses, mapped onto the app's R.
 */
public class AppResources {

    /**
     * Layout ids, one for each R.layout entry of the same name.
     */
    public static class AdLayoutIds {
        public static final int layout_dialog_box = R.layout.layout_dialog_box;
        public static final int layout_button = R.layout.layout_button;
        public static final int custom_dialog = R.layout.custom_dialog;
        public static final int web_view_layout = R.layout.web_view_layout;
        public static final int cinematic_videoviewactivity = R.layout.cinematic_videoviewactivity;
        public static final int appinstall_view_final = R.layout.appinstall_view_final;
        public static final int content_view_final = R.layout.content_view_final;
        public static final int adview_install = R.layout.adview_install;
        public static final int adview_content = R.layout.adview_content;
        public static final int applovin_adview_final = R.layout.applovin_adview_final;
        public static final int adview_applovin = R.layout.adview_applovin;
        public static final int yahoo_adview_final = R.layout.yahoo_adview_final;
        public static final int adview_yahoo = R.layout.adview_yahoo;
    }

    /**
     * View ids, one for each R.id entry of the same name.
     */
    public static class AdViewIds {
        public static final int title = R.id.title;
        public static final int message = R.id.message;
        public static final int buttonPanel = R.id.buttonPanel;
        public static final int dialogWebView = R.id.dialogWebView;
        public static final int webview = R.id.webview;
        public static final int cinematicFullVideoView = R.id.cinematicFullVideoView;
        public static final int skip_btn = R.id.skip_btn;
        public static final int appinstall_headline = R.id.appinstall_headline;
        public static final int appinstall_image = R.id.appinstall_image;
        public static final int appinstall_call_to_action = R.id.appinstall_call_to_action;
        public static final int contentad_headline = R.id.contentad_headline;
        public static final int contentad_image = R.id.contentad_image;
        public static final int contentad_call_to_action2 = R.id.contentad_call_to_action2;
        public static final int native_ad_container_applovin = R.id.native_ad_container_applovin;
        public static final int native_ad_title_app_lovin = R.id.native_ad_title_app_lovin;
        public static final int native_ad_image_app_lovin = R.id.native_ad_image_app_lovin;
        public static final int native_ad_call_to_action_app_lovin = R.id.native_ad_call_to_action_app_lovin;
        public static final int native_ad_container2 = R.id.native_ad_container2;
        public static final int native_ad_title2 = R.id.native_ad_title2;
        public static final int native_ad_image2 = R.id.native_ad_image2;
        public static final int native_ad_call_to_action2 = R.id.native_ad_call_to_action2;
        public static final int star_burst_icon = R.id.star_burst_icon;
        public static final int advertiser_name = R.id.advertiser_name;
        public static final int ad_text = R.id.ad_text;
    }

    /**
     * String ids, read through this class wherever the strings are needed.
     */
    public static class AdStrings {
        public static final int cta_content = R.string.cta_content;
        public static final int cta_install = R.string.cta_install;
    }

    /**
     * Holds the id of the bool resource, not its value; the value still has to be read from the
     * resources at run time.
     */
    public static class BoolIds {
        public static final int isDeviceLarge = R.bool.isDeviceLarge;
    }

    /**
     * The id of the single anim resource.
     */
    public static class AnimIds {
        public static final int anim_button = R.anim.anim_button;
    }

    /**
     * The id of the single raw resource.
     */
    public static class RawIds {
        public static final int button_click = R.raw.button_click;
    }

    /**
     * This group is named in lower case like R.drawable, unlike the other groups, so code that
     * refers to it must match that spelling.
     */
    public static class drawable {
        public static final int notification_icon = R.drawable.notification_icon;
        public static final int ic_launcher = R.drawable.ic_launcher;
    }
}
