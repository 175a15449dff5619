/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: no network, no real ads.
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
