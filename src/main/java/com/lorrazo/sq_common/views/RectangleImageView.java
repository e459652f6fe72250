package com.lorrazo.sq_common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners (setCorner, in dip).
 */
public class RectangleImageView extends ImageView {
	private float cornerPx = 0;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RectangleImageView(Context context) {
		super(context);
	}

	/** Sets the corner radius in dip. */
	public void setCorner(int cornerDip) {
		cornerPx = cornerDip * getResources().getDisplayMetrics().density;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerPx > 0) {
			clipPath.reset();
			rect.set(0, 0, getWidth(), getHeight());
			clipPath.addRoundRect(rect, cornerPx, cornerPx, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
