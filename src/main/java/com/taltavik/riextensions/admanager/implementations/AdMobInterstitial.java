/*
 * Wraps an AdMob interstitial behind the AdProvider interface. isAdAvailable builds the ad and its
 * request on the UI thread. It then blocks the calling thread, polling the flags that the listener
 * callbacks set, until the load succeeds or fails. showAd displays the interstitial created there,
 * so it depends on an earlier isAdAvailable. Opened and closed callbacks are passed on to
 * AdManager and its listener.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

public class AdMobInterstitial extends AdProvider{

	/**
	 * Sets nothing up; it only logs.
	 */
	public static void init()
	{
		Logger.log("admob init");
	}

	/**
	 * Written by UI-thread callbacks and by loadAd, and read by the polling loop in isAdAvailable;
	 * volatile so the loop sees those writes.
	 */
	private volatile boolean isLoading = false;
	private volatile boolean failedToLoad = false;
	private boolean isShown = false;
	/**
	 * While true, a close callback is not reported to AdManager; loadAd sets it and isAdAvailable
	 * clears it.
	 */
	private boolean isStopped = false;

	private InterstitialAd interstitial;

	/**
	 * Requests no ad: it marks the provider stopped and failed and clears isLoading, so a poll in
	 * progress ends and reports no ad.
	 */
	@Override
	public void loadAd()
	{
		isStopped = true;
		failedToLoad = true;
		isLoading = false;
	}

	/**
	 * Performs the actual load. For spotName "menu" it checks config key "admob_menu" and returns
	 * false at once if it is absent, but the ad itself uses the adUnitId argument. It must not run
	 * on the UI thread, since the loop below would then block the thread the load needs.
	 */
	@Override
	public boolean isAdAvailable(final String spotName, final String adUnitId)
	{
		isStopped = false;
		// Set before the runnable is posted so the wait loop cannot exit before any callback has
		// run.
		isLoading = true;

		if (AppState.config.get("admob_"+spotName) == null)
		{
			Logger.log("admob spot id not found");
			return false;
		}

		((Activity) AppState.activity).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Created on the UI thread; the listener's callbacks set the flags that the
					// waiting thread reads.
					interstitial = new InterstitialAd((Activity) AppState.activity);
					interstitial.setAdUnitId(adUnitId);

					interstitial.setAdListener(new AdListener()
					{
						@Override
						public void onAdClosed()
						{
							super.onAdClosed();
							onInterstitialClosed();
						}

						@Override
						public void onAdFailedToLoad(int errorCode)
						{
							super.onAdFailedToLoad(errorCode);
							onAdFailed();
						}

						@Override
						public void onAdOpened()
						{
							super.onAdOpened();
							onAdShown();
						}

						@Override
						public void onAdLoaded()
						{
							super.onAdLoaded();
							onInterstitialLoaded();
						}
					});

					AdRequest request = new AdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class, AdManager.adMobExtras)
							.addTestDevice("05E370B108FDFB6C7E761F8F19B9677A")
							.addTestDevice("5ABBBDB7DAB706D2E02FE242F43622CB")
							.addTestDevice("AE1DD55D65B59748876AC875D1E6C1C1")
							.addTestDevice("AAA581EB995836C16346DC2E15EA7465")
							.addTestDevice("A734CD1CEC878CB39D3327487AD6FCC2")
							.addTestDevice("8352795687DB470CA4368842853EF5BD")
							.addTestDevice("CE6D346212730662217F168EDFF14562")
							.addTestDevice("1336DDC9DFBF6205AD0704B5F060FC40")
							.addTestDevice("BB4281875438FB74D4694A1B9868D694")
							.addTestDevice("57C3E7F4EA7D6E19E0E4521A79A9A62F")
							.addTestDevice("CD4A8661B8C0C8CFDC8A4FE83D84A208")
							.addTestDevice("876BB69B1A4D04AE9733BCF5B44E2B19")
							.addTestDevice("A3D927AF9B20F7578A992BBD5DF81B76")
							.addTestDevice("686296EB430E0ADC409A6C4F636A57BC")
							.addTestDevice("3D32B35479D12534CB23083F68A22F38")
							.addTestDevice("272053B80C4B8FFDA8A4748DCF5B1860")
							.addTestDevice("9209F8E42E60B7EBD4E360E8ABAEC603")
							.addTestDevice("CDAC23EA7BED93BBF8299CBB21F9CD48")
							.addTestDevice("64BF92B4B2FE2A914319755F4965DC6F")
							.build();
					interstitial.loadAd(request);

				}
				catch (Exception ex)
				{
					// Any exception is treated as a load failure so the wait loop ends instead of
					// spinning.
					onAdFailed();
				}
			}
		});

		// Block until the ad finishes loading or fails
		while (isLoading)
		{
			// Polls every 500 ms with no timeout; only a callback, the catch above or loadAd ends
			// the wait.
			Utility.sleep(500);
		}

		// True only when onInterstitialLoaded was the last callback to set the flags.
		return !failedToLoad;
	}

	@Override
	public void showAd()
	{
		// interstitial stays null until the UI-thread block in isAdAvailable has run.
		interstitial.show();
	}

	public void resumeAdManager()
	{
		if(!isStopped)
		{
			if (AdManager.listener != null)
				AdManager.notifyInterstitialClosed();
		}
	}

	public void notifyShown()
	{
		if (AdManager.listener != null)
			AdManager.listener.onAdShown();
	}

	private void onAdShown()
	{
		Logger.log("Admob ad shown");
		isShown = true;
		notifyShown();
	}

	private void onInterstitialClosed()
	{
		Logger.log("Admob ad closed");
		resumeAdManager();
	}

	private void onAdFailed()
	{
		Logger.log("Admob ad failed to load");
		failedToLoad = true;
		isLoading = false;
	}

	private void onInterstitialLoaded()
	{
		Logger.log("Admob ad loaded");
		isLoading = false;
		failedToLoad = false;
	}

}
