/*
 * Launches the settings activity under Robolectric with a launcher intent. It prints the action
 * bar title and the main preference tree with its summaries, then draws the window's decor view
 * into a bitmap and saves it as a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.ln.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: launches KoiPondSettings as the launcher does, prints the main screen's
 * titles and writes its picture to target/koipond-settings.png. Run it with
 * mvn test -Dtest=KoiPondStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KoiPondStart {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup runs create, start and resume, so the main fragment is attached and its preference
		// screen is built before printing.
		KoiPondSettings activity = Robolectric.buildActivity(KoiPondSettings.class, launch).setup().get();
		System.out.println("Action bar: " + activity.getActionBar().getTitle());
		print(activity.mainFragment.getPreferenceScreen(), "");
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes its size from the decor view after layout, and ARGB_8888 keeps full
		// colour and alpha.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/koipond-settings.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/koipond-settings.png");
	}

	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			// A preference with a summary prints as "title - summary".
			System.out.println(indent + preference.getTitle() + (preference.getSummary() == null ? "" : " - " + preference.getSummary()));
			if (preference instanceof PreferenceGroup) {
				// Groups recurse with two more spaces of indent, so the nesting shows in the
				// output.
				print((PreferenceGroup) preference, indent + "  ");
			}
		}
	}
}
