/*
 * Frame layout that clips its children to a rounded rectangle and draws a border drawable over
 * them. init reads the background and border drawables from a theme style and tries to switch to a
 * software layer by reflection. onLayout rebuilds the clipping path whenever the size changes.
 * dispatchDraw clips, draws the children, restores, then paints the border unclipped. Until the
 * first changed layout the path is null, so children draw without clipping.
 */
package ru.ralnerel.reborn.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

import ru.ralnerel.mobile.R;

public class ViewRounder extends FrameLayout {
	private RectF arc_bounds = new RectF();
	private float mRoundingRadius;
	private Path mRoundingPath;
	private Drawable mBorder;
	private Paint mBorderPaint;

	public ViewRounder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public ViewRounder(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	/**
	 * Initialize instance
	 */
	@SuppressLint("InlinedApi")
	private final void init() {
		TypedValue tv = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.qipViewRounderStyle, tv, true);
		// The theme attribute names a style, and the two attributes are read from it by index, 0
		// for the background and 1 for the border. Bundled drawables are the fallbacks.
		TypedArray roundingstyle = getContext().getTheme().
				obtainStyledAttributes(tv.resourceId, new int[]{
						R.attr.qipViewRounderBackground,
						R.attr.qipViewRounderBorder
				});

		setBackgroundResource(roundingstyle.getResourceId(0, R.drawable.rb_view_rounder_background));
		mBorder = getContext().getResources().getDrawable(roundingstyle.getResourceId(1, R.drawable.rb_view_rounder_border));
		mBorderPaint = new Paint();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStrokeWidth(2);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// Recycled only after both resource ids have been read; the array must not be used
		// afterwards.
		roundingstyle.recycle();

		// Zero padding lets the children span the whole area the rounding path covers.
		setPadding(0, 0, 0, 0);

		mRoundingRadius = getContext().getResources().getDimension(R.dimen.rb_view_round_radius);

		// Switch to a software layer (1) where the API exists, so clipPath works
		try {
			// Reflection keeps this working where the method does not exist. Any failure is
			// swallowed, and dispatchDraw then relies on its own catch around clipPath.
			Method m = getClass().getMethod("setLayerType", int.class, Paint.class);
			m.setAccessible(true);
			m.invoke(this, 1, null);
		} catch (Throwable e) {

		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (changed) {
			int w = r - l;
			int h = b - t;

			// Inset by one pixel on each side; for example, a 100x60 view gets bounds
			// (1,1)-(99,59).
			arc_bounds.set(1, 1, w - 1, h - 1);

			if (mRoundingPath == null) {
				mRoundingPath = new Path();
			} else {
				// rewind clears the old shape but keeps the same Path object across resizes.
				mRoundingPath.rewind();
			}

			mRoundingPath.addRoundRect(arc_bounds, mRoundingRadius, mRoundingRadius, Path.Direction.CW);
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		if (mRoundingPath != null) {
			// Saved before clipping, so the restore after the children removes the clip and the
			// border is drawn over the full area.
			canvas.save();
			try {
				canvas.clipPath(mRoundingPath);
			} catch (UnsupportedOperationException e) {
				// Children then draw unclipped, and the save is still balanced by the restore
				// below.
				Log.e(getClass().getSimpleName(), "Clipping on handware-accelerated canvas!");
			}
		}

		super.dispatchDraw(canvas);

		if (mRoundingPath != null) {
			canvas.restore();
		}

		// Bounds are reset on every draw, so the border follows the current size.
		mBorder.setBounds(0, 0, getWidth(), getHeight());
		mBorder.draw(canvas);
	}
}
