/*
 * Looks up an App Invite deep link for the current activity and passes it to a DeepLinkListener.
 * init() reuses the connected games client, or builds and connects one with the App Invite API,
 * then requests the invitation. On success, a background thread waits until the static listener
 * field is set and then delivers the link.
 */
package com.taltavik.riextensions.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.gameservices.GamesClient;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

public class DeepLinkManager {
    private static String deepLinkApiKey;
    private static boolean initialized;
    private static DeepLinkListener listener;
    

    /**
     * Run once at startup. Failures in building the client or requesting the invitation are caught
     * and logged.
     */
    public static void init() {
        loadApiKey();

        GoogleApiClient mGoogleApiClient = null;
        try {
            if (GamesClient.isConnected()) {
                mGoogleApiClient = GamesClient.getClient();
            } else {
                mGoogleApiClient = new GoogleApiClient.Builder(((Activity) AppState.activity))
                        .addApi(AppInvite.API)
                        .build();

                // connect() does not wait for the connection; the invitation request below is made
                // straight away.
                mGoogleApiClient.connect();
            }



            log("Init success");
            // false keeps the API from launching the link itself, so the link goes only to the
            // listener.
            boolean autoLaunchDeepLink = false;

            AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, (Activity) AppState.activity, autoLaunchDeepLink)
                    .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {

                        @Override
                        public void onResult(@NonNull AppInviteInvitationResult result) {


                            if (result.getStatus().isSuccess()) {
                                Intent intent = result.getInvitationIntent();


                                final String deepLink = AppInviteReferral.getDeepLink(intent);
                                log("Link Found");
                                log("deep link =   " + deepLink);
                                // Wait for a listener to be registered, then hand over the link
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Polls every 3 seconds with no limit, so the thread stays
                                        // alive until a listener is set.
                                        while (listener == null) {
                                            Utility.sleep(3000);
                                        }
                                        if (listener != null) {
                                            // The callback runs on this background thread, not on
                                            // the UI thread.
                                            listener.onDeepLink(deepLink);
                                        }
                                    }
                                }).start();
                            } else {
                                log("deep link not found");
                            }
                        }
                    });
        } catch (Exception e) {
            log("Failed to Initialize deep link launch");
            e.printStackTrace();
        }

    }


    private static void log(String message) {
        Logger.log("<<DYNAMIC LINKS>> " + message);
    }


    private static void loadApiKey() {
        // Reads the key from the app config. A non-String value would throw ClassCastException
        // inside init()'s try block.
        deepLinkApiKey = (String) AppState.config.get("dynamic_link_api_key");
        initialized = false;
    }

    /**
     * Receives the deep link on a background thread; implementations must post any UI work to the
     * UI thread.
     */
    public interface DeepLinkListener {
        void onDeepLink(String deepLink);
    }


}
