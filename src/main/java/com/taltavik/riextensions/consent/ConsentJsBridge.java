/*
 * Java-side object a consent web page calls through JavaScript; it can open links externally and,
 * through showRestartDialog, saves the consent flag and asks for a restart. Picking the dialog's
 * option triggers onOptions, which recreates the activity after a short delay.
 */
package com.taltavik.riextensions.consent;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.ui.dialog.AppDialog;
import com.taltavik.riextensions.ui.dialog.DialogListener;
import com.taltavik.riextensions.ui.dialog.box.DialogBox;
import com.taltavik.riextensions.utilities.Utility;

public class ConsentJsBridge implements DialogListener {
	boolean restartRequested;
	boolean consent = false;
	AppDialog restartDialog;
	WebView webView;

	public ConsentJsBridge(WebView webView, boolean consent) {
		this.webView = webView;
		this.consent = consent;
		restartRequested = false;
	}

	@JavascriptInterface
	public void getConsentFromWebView(boolean userConsent) {
	}

	/**
	 * Hands the URI to Utility.openUrlIntent, so the page's link opens outside the WebView.
	 */
	@JavascriptInterface
	public void openInBrowser(String uri) {
		Utility.openUrlIntent(uri);
	}

	@JavascriptInterface
	public void openInWebView(String uri, boolean isHTMLCode) {
	}

	/**
	 * Saves AppState.userConsent as the string "true" or "false" under "userConsent", then shows
	 * dialog id 1 with a single "Restart" button, reporting back to this bridge.
	 */
	public void showRestartDialog() {
		if (AppState.userConsent)
			Utility.savePref("userConsent", "true");
		else
			Utility.savePref("userConsent", "false");
		restartDialog = new DialogBox(1, "Game Restart", "Game needs to restart to apply settings.", new String[]{"Restart"}, null, this);
		restartDialog.show();
	}

	/**
	 * Ignores which option was picked; any choice starts the restart.
	 */
	@Override
	public void onOptions(int dialogId, int id, Runnable[] runs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The wait runs on a worker thread so the UI thread stays free; an interrupt
					// only shortens it.
					Thread.sleep(1000); //short delay before recreating the activity
				} catch (InterruptedException ignored) {
				}

				Utility.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((Activity) AppState.activity).recreate();
					}
				});

			}
		}).start();
	}


}
