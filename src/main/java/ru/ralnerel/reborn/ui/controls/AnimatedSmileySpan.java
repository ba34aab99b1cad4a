package ru.ralnerel.reborn.ui.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.style.ReplacementSpan;

/**
 * Reserves room for an animated smiley in a text layout. The layout pass only
 * records where the smiley goes; AnimatedSmileysView then paints its frames
 * there with update() or updateStatic().
 */
public class AnimatedSmileySpan extends ReplacementSpan {
	/**
	 * Shared with every other span of the same smiley, so its state is never
	 * changed here.
	 */
	private final AnimationDrawable drawable;

	/**
	 * Left-top corner of the place found by the last draw() call.
	 */
	private float left = 0.0f;
	private float top = 0.0f;
	private boolean placed = false;

	/**
	 * @param drawable smiley animation; null gives an empty span
	 */
	public AnimatedSmileySpan(AnimationDrawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		if (drawable == null) {
			return 0;
		}

		Rect bounds = drawable.getBounds();

		// The smiley sits on the line bottom, so the line is made tall enough for it.
		if (fm != null) {
			fm.ascent = -bounds.height();
			fm.descent = 0;
			fm.top = fm.ascent;
			fm.bottom = 0;
		}

		return bounds.width();
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		if (drawable == null) {
			return;
		}

		// Nothing is painted here: the text cache must not hold a frame that
		// later frames would be drawn over.
		this.left = x;
		this.top = bottom - drawable.getBounds().height();
		placed = true;
	}

	/**
	 * Clears the previous frame. AnimatedSmileysView repaints its background
	 * and text before each pass and draw() leaves this place empty, so nothing
	 * is left here; clearing with PorterDuff CLEAR would punch a hole through
	 * the background below the view.
	 */
	public void erase(Canvas canvas) {
	}

	/**
	 * Draws the frame for the current time.
	 */
	public void update(Canvas canvas) {
		if (drawable == null || !placed) {
			return;
		}

		int count = drawable.getNumberOfFrames();
		int total = 0;
		for (int i = 0; i < count; i++) {
			total += drawable.getDuration(i);
		}

		int frame = 0;
		if (total > 0) {
			long time = SystemClock.uptimeMillis() % total;
			while (frame < count - 1 && time >= drawable.getDuration(frame)) {
				time -= drawable.getDuration(frame);
				frame++;
			}
		}

		drawFrame(canvas, frame);
	}

	/**
	 * Draws the first frame.
	 */
	public void updateStatic(Canvas canvas) {
		if (drawable == null || !placed) {
			return;
		}

		drawFrame(canvas, 0);
	}

	private void drawFrame(Canvas canvas, int index) {
		if (index >= drawable.getNumberOfFrames()) {
			return;
		}

		Drawable frame = drawable.getFrame(index);

		// Frame bounds start at 0,0, so the canvas is moved to the place instead.
		canvas.save();
		canvas.translate(left, top);
		frame.draw(canvas);
		canvas.restore();
	}
}
