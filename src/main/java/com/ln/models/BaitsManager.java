/*
 * Stores the user's bait count and two award times through SharedPreferenceHelper, each under a
 * fixed key. INFINITE_BAITS also marks baits that were bought. award checks for that mark, so a
 * purchase is never turned back into a finite count.
 */
package com.ln.models;

import com.ln.datareader.SharedPreferenceHelper;

/**
 * The user's baits and the times of the last award and banner click, kept in
 * SharedPreferenceHelper. Bought baits are unlimited and stay so.
 */
public class BaitsManager {

	public enum BaitQuantity {
		/**
		 * The number of baits each award adds: FEW adds 2, MEDIUM 5 and BONUS 3.
		 */
		FEW(2), MEDIUM(5), BONUS(3);

		private final int count;

		BaitQuantity(int count) {
			this.count = count;
		}
	}

	private static final String BAITS_NUM = "BAITS_NUM";
	private static final String AWARD_TIMESTAMP = "BAITS_AWARD_TIMESTAMP";
	private static final String BANNER_TIMESTAMP = "BAITS_BANNER_TIMESTAMP";
	/**
	 * Reported while nothing is stored yet, so a new install starts with 10 baits.
	 */
	private static final int INITIAL_BAITS = 10;
	private static final int INFINITE_BAITS = Integer.MAX_VALUE;
	private static BaitsManager instance;

	public static BaitsManager getInstance() {
		if (instance == null) {
			instance = new BaitsManager();
		}
		return instance;
	}

	public int getBaitsNum() {
		return SharedPreferenceHelper.getInstance().getInt(BAITS_NUM, INITIAL_BAITS);
	}

	public void award(BaitQuantity quantity) {
		int baits = getBaitsNum();
		// Skipping the write keeps the infinite mark, because adding to Integer.MAX_VALUE would
		// wrap around to a negative count.
		if (baits != INFINITE_BAITS) {
			// Reads and then writes back the sum. For example, 10 plus BONUS stores 13, and MEDIUM
			// after that stores 18.
			SharedPreferenceHelper.getInstance().putInt(BAITS_NUM, baits + quantity.count);
		}
	}

	public void setInfiniteBaits() {
		SharedPreferenceHelper.getInstance().putInt(BAITS_NUM, INFINITE_BAITS);
	}

	public long getAwardTimestamp() {
		// Returns 0 when no time was stored, which lies far in the past of any current time.
		return SharedPreferenceHelper.getInstance().getLong(AWARD_TIMESTAMP, 0);
	}

	public void setAwardTimestamp(long timestamp) {
		SharedPreferenceHelper.getInstance().putLong(AWARD_TIMESTAMP, timestamp);
	}

	public long getBannerTimestamp() {
		return SharedPreferenceHelper.getInstance().getLong(BANNER_TIMESTAMP, 0);
	}

	public void setBannerTimestamp(long timestamp) {
		SharedPreferenceHelper.getInstance().putLong(BANNER_TIMESTAMP, timestamp);
	}
}
