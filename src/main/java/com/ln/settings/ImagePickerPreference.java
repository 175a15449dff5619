/*
 * Adds a thumbnail to a preference row. setThumbnail stores the bitmap and asks for the row to be
 * bound again, and onBindView puts the stored bitmap into the widget's ImageView every time the
 * row is drawn.
 */
package com.ln.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.Real.koi.Fish.Wallpaper.R;

/**
 * A preference that shows the custom background's thumbnail in its widget.
 */
public class ImagePickerPreference extends Preference {

	private Bitmap thumbnail;

	public ImagePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The widget layout must contain a view with the id thumbnail, which onBindView looks up.
		setWidgetLayoutResource(R.layout.pref_image_picker);
	}

	/** null clears the thumbnail. */
	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
		// notifyChanged makes the list bind this row again, so the new bitmap shows without
		// reopening the screen.
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((ImageView) view.findViewById(R.id.thumbnail)).setImageBitmap(thumbnail);
	}
}
