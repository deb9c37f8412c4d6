/*
 * Shows a consent web page in an untitled, non-cancelable dialog whose page can call back into
 * Java through a ConsentJsBridge registered as "Android". All view and dialog work is posted to
 * the UI thread, and the static fields carry the page source in and the live dialog out.
 */
package com.taltavik.riextensions.consent;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

public class ConsentDialog {

	/**
	 * When null the bundled permission.html asset is loaded; otherwise this markup is loaded with
	 * the asset folder as base URL, so its relative links resolve against the app's assets.
	 */
	public static String htmlContent;
	/**
	 * Replaced on every show call, so it refers only to the most recently created dialog.
	 */
	public static Dialog dialog;

	/**
	 * Shows the consent page (htmlContent, or permission.html when it is null) in a dialog.
	 */

	public static void show(String Id, final boolean consent){
		Logger.log("OMGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGG Does it calll here");
		// Inflating views, creating the WebView and showing a Dialog must happen on the UI thread,
		// so callers may invoke show from any thread.
		Utility.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final View dialogView = LayoutInflater.from((Context) AppState.activity).inflate(AppResources.AdLayoutIds.custom_dialog, null);
				final WebView webView = (WebView) dialogView.findViewById(AppResources.AdViewIds.dialogWebView);
				webView.getSettings().setJavaScriptEnabled(true);
				ConsentJsBridge consentJsBridge = new ConsentJsBridge(webView, consent);
				// JavaScript must be enabled first for the page to reach the bridge's
				// @JavascriptInterface methods.
				webView.addJavascriptInterface(consentJsBridge, "Android");

				if (htmlContent == null)
					webView.loadUrl("file:///android_asset/permission.html");
				else
					webView.loadDataWithBaseURL("file:///android_asset/",htmlContent, "text/html", "UTF-8", null);

				dialog = new Dialog((Context) AppState.activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Back key and outside touches cannot dismiss it, so it stays until code closes
				// it.
				dialog.setCancelable(false);


				dialog.setContentView(dialogView);
				dialog.show();
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						Logger.log("OMGGGGGGGGGGGGGGGG error occured");

					}
				});


			}
		});

	}

}
