/*
 * Relative layout that draws a grey border of 5 density-scaled pixels along its top, left and
 * right edges, with no bottom line.
 */
package com.ln.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class BorderRelativeLayout extends RelativeLayout{

	private Rect bounds = new Rect();
	private Paint mStrokePaint = new Paint();
	
	public BorderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		// Needed so that onDraw is called for this layout.
		setWillNotDraw(false);

		mStrokePaint.setARGB(255, 112, 112, 112);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(5f * dm.density);
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// Clip bounds give the drawn area's edges.
    	canvas.getClipBounds(bounds);
    	
    	canvas.drawLine(0, 0, bounds.right, 0, mStrokePaint); //top
    	canvas.drawLine(0, 0, 0, bounds.bottom, mStrokePaint); //left
    	canvas.drawLine(bounds.right, 0, bounds.right, bounds.bottom, mStrokePaint); //right
    }

}
