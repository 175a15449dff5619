/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: every load succeeds, and
 * the ad shown is a blank full-screen dialog. A tap on it is an ad click, which the listener hears
 * as onAdLeftApplication(), and then closes it; once closed, it reports onAdClosed().
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd {

	private final Context context;
	private AdListener adListener = new AdListener();

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				adListener.onAdLoaded();
			}
		});
	}

	/**
	 * Shows even when no load has finished; Google Mobile Ads shows nothing until an ad has
	 * loaded.
	 */
	public void show() {
		final Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View page = new View(context);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adListener.onAdLeftApplication();
				ad.dismiss();
			}
		});
		ad.setContentView(page);
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				adListener.onAdClosed();
			}
		});
		ad.show();
	}
}
