/*
 * Opens the earn-baits screen through the main screen's baits dialog. It checks the baits added by
 * watching an ad, by clicking the ad and by clicking the banner, and the fifteen-minute block that
 * follows each of them. The waiting helpers sleep in real time and run the main looper in between,
 * because the fragment counts down in one-second ticks against the clock.
 */
package com.ln.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Real.koi.Fish.Wallpaper.R;
import com.ln.models.BaitsManager;

import org.junit.Test;

public class BaitsTest extends KoiPondTestBase {

	private View openEarnBaits() {
		launch();
		// The first open also launches the activity, while later opens in the same test use
		// openEarnBaitsAgain alone.
		return openEarnBaitsAgain();
	}

	/** Lets the fragment's one-second ticks run until the view shows. */
	private static void waitFor(View view) throws InterruptedException {
		// Gives up after at most 100 rounds of 50 ms, about five seconds, and leaves the
		// assertions to report the failure.
		for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps Play and lets the ticks run until the interstitial ad shows. */
	private static Dialog play(View view) throws InterruptedException {
		view.findViewById(R.id.play_button).performClick();
		// The ad is the latest dialog, read again each round because it may only appear after some
		// ticks.
		Dialog ad = latestDialog();
		for (int i = 0; i < 100 && !ad.isShowing(); i++) {
			Thread.sleep(50);
			idle();
			ad = latestDialog();
		}
		assertTrue(ad.isShowing());
		return ad;
	}

	@Test
	public void playShowsAdAwardsBaitsAndBlocksButton() throws Exception {
		View view = openEarnBaits();
		assertTrue(view.findViewById(R.id.play_button).isEnabled());
		// 10 is the count before any award.
		assertEquals("10", text(view, R.id.baits_count));

		play(view).dismiss();
		// Watching to the end awards MEDIUM, so 10 + 5 = 15.
		waitFor(view.findViewById(R.id.baits_award_area));
		assertEquals("5", text(view, R.id.baits_award_count));
		assertEquals(15, BaitsManager.getInstance().getBaitsNum());

		back();
		view = openEarnBaitsAgain();
		assertFalse(view.findViewById(R.id.play_button).isEnabled());
		assertEquals(View.VISIBLE, view.findViewById(R.id.wait).getVisibility());
		// Just after the award about fifteen minutes remain, shown as 14:5x or as exactly 15:00,
		// depending on how many seconds have already ticked.
		assertTrue(text(view, R.id.wait).matches(".*(14:5\\d|15:00)"));
	}

	@Test
	public void adClickAwardsBonusThenAwardForWatching() throws Exception {
		View view = openEarnBaits();
		Dialog ad = play(view);
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Tapping the ad's content awards BONUS at once, so 10 + 3 = 13, and the ad then closes.
		assertEquals(13, BaitsManager.getInstance().getBaitsNum());
		idle();
		assertFalse(ad.isShowing());
		waitFor(view.findViewById(R.id.baits_award_area));
		// The award area adds both awards, 3 + 5 = 8, which leaves 18 in total.
		assertEquals("8", text(view, R.id.baits_award_count));
		assertEquals(18, BaitsManager.getInstance().getBaitsNum());
	}

	private View openEarnBaitsAgain() {
		click(R.string.pref_key_koi_baits_iab);
		latestDialog().findViewById(R.id.earn_baits_item).performClick();
		idle();
		return activity.baitsFragment.getView();
	}

	@Test
	public void blockEndsAfterFifteenMinutes() throws Exception {
		launch();
		// An award ten minutes ago leaves five minutes of the block, shown as 04:5x or 05:00.
		BaitsManager.getInstance().setAwardTimestamp(System.currentTimeMillis() - 10 * 60 * 1000);
		View view = openEarnBaitsAgain();
		assertFalse(view.findViewById(R.id.play_button).isEnabled());
		assertTrue(text(view, R.id.wait).matches(".*(04:5\\d|05:00)"));

		// Moving the award back fifteen minutes ends the block on the next tick, which brings back
		// the hint and enables Play.
		BaitsManager.getInstance().setAwardTimestamp(System.currentTimeMillis() - 15 * 60 * 1000);
		waitFor(view.findViewById(R.id.watch_ad_hint));
		assertTrue(view.findViewById(R.id.play_button).isEnabled());
	}

	@Test
	public void bannerClickAwardsBonusAndHidesBanner() throws Exception {
		View view = openEarnBaits();
		View banner = ((ViewGroup) view.findViewById(R.id.banner_container)).getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// A banner click adds BONUS and hides the banner. Reopening keeps it hidden for fifteen
		// minutes, and a stamp fifteen minutes old brings it back on a tick.
		banner.performClick();
		assertEquals(13, BaitsManager.getInstance().getBaitsNum());
		assertEquals(View.INVISIBLE, banner.getVisibility());

		back();
		view = openEarnBaitsAgain();
		banner = ((ViewGroup) view.findViewById(R.id.banner_container)).getChildAt(0);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		BaitsManager.getInstance().setBannerTimestamp(System.currentTimeMillis() - 15 * 60 * 1000);
		waitFor(banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
