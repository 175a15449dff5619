/*
 * Stand-in for the in-app billing helper, whose billing service is not rebuilt here. It answers
 * unpaid: no purchase goes through and no sku is owned, except those that a test's own call to
 * markPaid has marked. No production code calls markPaid.
 */
package com.ln.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnOwnedSkusQueriedListener {
		void onOwnedSkusQueried(IabResult result, List<String> ownedSkus);
	}

	private static final Set<String> paidSkus = new LinkedHashSet<String>();

	public IabHelper(Context context, String publicKey) {
	}

	/** For tests only: the billing service then reports the sku as paid for. */
	public static void markPaid(String sku) {
		paidSkus.add(sku);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	/**
	 * Answers the listener at once and ignores activity and requestCode; Google Play billing
	 * instead opens its purchase screen and reports later through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		if (paidSkus.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(true, "Purchase successful."), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(false, "Not paid for: " + sku), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Answers through the main looper, as the billing service does. */
	public void queryOwnedSkusAsync(final OnOwnedSkusQueriedListener listener) {
		final List<String> owned = new ArrayList<String>(paidSkus);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onOwnedSkusQueried(new IabResult(true, "Query successful."), owned);
			}
		});
	}
}
