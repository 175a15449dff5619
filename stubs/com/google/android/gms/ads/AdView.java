/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: a plain grey banner. A
 * click on it is a banner click, which the listener hears as onAdLeftApplication(). destroy()
 * lets go of the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	private AdListener adListener = new AdListener();

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adListener.onAdLeftApplication();
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Reaches no listener, whereas a Google Mobile Ads load ends in onAdLoaded or
	 * onAdFailedToLoad.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
		adListener = new AdListener();
	}
}
