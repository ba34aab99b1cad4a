/*
 * Keeps animated drawables running inside recycled adapter views, which may be detached,
 * reattached or given a new drawable while off screen. The attached flag, set and cleared by the
 * window callbacks, decides whether setImageDrawable starts the animation immediately or leaves it
 * to onAttachedToWindow.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for adapters that restarts an AnimationDrawable when the view
 * is attached, regains window focus, or gets a new drawable while attached.
 */
public class AdapterSafeImageView extends ImageView {
    /**
     * True between onAttachedToWindow and onDetachedFromWindow.
     */
    private boolean isAttached = false;

    public AdapterSafeImageView(Context context) {
	super(context);
    }

    public AdapterSafeImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public AdapterSafeImageView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	isAttached = true;
	final AnimationDrawable myDrawable;
	if (getDrawable() instanceof AnimationDrawable) {
	    myDrawable = (AnimationDrawable) getDrawable();
	    if (myDrawable != null) {
		// The animation is stopped before it is started, because start on an already running
		// AnimationDrawable does not rewind it; stopping first makes it restart from the first
		// frame.
		myDrawable.stop();
		myDrawable.start();
	    }
	}
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	isAttached = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
	super.setImageDrawable(drawable);
	// While detached the animation is not started here; onAttachedToWindow starts it once the view
	// is shown.
	if (isAttached && drawable instanceof AnimationDrawable) {
	    // The drawable schedules its next frames through its callback, so this view is registered
	    // as the callback before the animation starts.
	    drawable.setCallback(this);
	    ((AnimationDrawable) drawable).stop();
	    ((AnimationDrawable) drawable).start();
	}
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
	super.onWindowFocusChanged(hasWindowFocus);
	final AnimationDrawable myDrawable;
	// Only regaining focus restarts the animation; losing focus changes nothing here.
	if (hasWindowFocus && getDrawable() instanceof AnimationDrawable) {
	    myDrawable = (AnimationDrawable) getDrawable();
	    if (myDrawable != null) {
		myDrawable.stop();
		myDrawable.start();
	    }
	}
    }
}
