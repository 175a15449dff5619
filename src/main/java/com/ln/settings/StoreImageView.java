/*
 * Provides an ImageView that sizes itself to its drawable's aspect ratio and draws a grey border
 * around what it shows.
 */
package com.ln.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

public class StoreImageView extends ImageView {
	
	private Paint mStrokePaint;
	private Rect bounds = new Rect();
	private Rect outline = new Rect();
	
	
	public StoreImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		mStrokePaint = new Paint();
		mStrokePaint.setARGB(255, 112, 112, 112);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		// The stroke width is 5 density-independent pixels converted to pixels, for example 10 px
		// at density 2.
		mStrokePaint.setStrokeWidth(5 * metrics.density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    Drawable d = getDrawable();

	    if (d != null) {
	        // keep the drawable's aspect ratio, fitting the exact height if one is given
	        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
	            int h = View.MeasureSpec.getSize(heightMeasureSpec);
	            // For example, an exact height of 300 with a 200x100 drawable gives a width of
	            // ceil(300*200/100) = 600.
	            int w = (int) Math.ceil((float) h * d.getIntrinsicWidth() / d.getIntrinsicHeight());
	            setMeasuredDimension(w, h);
	        } else {
	            // Without an exact height, the spec's width size is used whatever its mode, and
	            // the height follows from the ratio.
	            int w = MeasureSpec.getSize(widthMeasureSpec);
	            int h = (int) Math.ceil((float) w * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	            setMeasuredDimension(w, h);
	        }
	    } else {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    
	    canvas.getClipBounds(bounds);
	    // The rectangle runs from the origin to the clip's right and bottom edges; the stroke is
	    // centred on the edge, so half of its width lies outside the clip.
	    outline.set(0, 0, bounds.right, bounds.bottom);
	    canvas.drawRect(outline, mStrokePaint);
	}
}
