package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Simple smileys animator for android text views.
 * <p/>
 * It is not inheriting from TextView, however, it has a similar interface.
 * <p/>
 * The flow is simple - we have a cache bitmap to draw text, and we draw animation to actual canvas passed
 * by Android API.
 * <p/>
 * To set text, call {@link #setText(CharSequence)}.
 * <p/>
 * To set text size, call {@link #setTextSize(float)}.
 * <p/>
 * To stop, call {@link #setAnimationEnabled(boolean)}.
 */
public class AnimatedSmileysView extends View {

    protected static final String ATTRIBUTES_NAMESPACE = "http://schemas.ralnerel.ru/apk/res/qip";
    protected static final String ATTRIBUTE_ANIMATION = "animate";
    protected static final String ATTRIBUTE_TEXT = "text";

    private static TextPaint paint = null;
    private static Paint cachePaint = null;
    private static long lastRootTick = 0L;

    /**
     * Text to render.
     */
    private CharSequence text = ("AnimatedSmileysView is very simple control for project QIP @ Android written by jdoe.");

    /**
     * Text physical layout container.
     */
    private StaticLayout computedLayout = null;

    /**
     * Internal cache bitmap used for rendering.
     */
    private Bitmap cache = null;

    /**
     * Animation enabled flag.
     */
    private boolean animationEnabled = true;

    /**
     * Pause the animation if needed
     */
    private boolean pause = false;

    /**
     * Used width of text view
     */
    private int usedWidth = 0;

    /**
     * Used height of text view.
     */
    private int usedHeight = 0;

    /**
     * Text size value pending to be passed to paint after its creation
     */
    private float textSize = 0.0f;

    /**
     * Should we disable cache and draw on real surface directly.
     */
    private boolean disableCache = false;

    private Context context = null;

    /**
     * List of spans, if there are any.
     */
    AnimatedSmileySpan[] spans = null;

    private View invalidateRoot = null;

    public AnimatedSmileysView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        parseAttributes(attrs);

        init();
    }

    public AnimatedSmileysView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        parseAttributes(attrs);

        init();
    }

    public AnimatedSmileysView(Context context, boolean isAnimate) {
        super(context);

        this.context = context;

        this.animationEnabled = isAnimate;

        init();
    }

    private void parseAttributes(AttributeSet attrs) {
        animationEnabled = attrs.getAttributeBooleanValue(ATTRIBUTES_NAMESPACE, ATTRIBUTE_ANIMATION, true);
        text = attrs.getAttributeValue(ATTRIBUTES_NAMESPACE, ATTRIBUTE_TEXT);
        if (text == null) {
            text = getClass().getSimpleName();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width must be settled before initLayout, because the layout wraps at usedWidth and the
        // height below is read back from that layout.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
				/*
				 * This is the exact or at most size.
				 */
                usedWidth = width;
                break;
            case MeasureSpec.UNSPECIFIED:
				/*
				 * This is the infinite size mode.
				 */
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                usedWidth = display.getWidth();
                break;
        }

        initLayout();

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
				/*
				 * This is the at most size.
				 */
                usedHeight = Math.min(height, getMinComputedHeight());
                break;
            case MeasureSpec.UNSPECIFIED:
				/*
				 * This is the infinite height mode
				 */
                usedHeight = getMinComputedHeight();
                break;
            case MeasureSpec.EXACTLY:
				/*
				 * This is the exact height mode
				 */
                usedHeight = height;
                break;
        }

        setMeasuredDimension(usedWidth, usedHeight);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keep the measured size in step with the real size so the layout and the cache bitmap
        // match the view.
        this.usedWidth = w;
        this.usedHeight = h;

        // The layout must be rebuilt before prepareCache, since the new cache is filled by drawing
        // computedLayout into it.
        initLayout();

        if (cache != null) {
            cache.recycle();
            cache = null;
        }

        // The policy must be decided before prepareCache, which reads disableCache to choose
        // between a bitmap and no cache.
        detectCachePolicy();

        prepareCache();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        /*
         * In IDE only draw the layout or the class name.
         */
        if (isInEditMode()) {
            if (computedLayout != null) {
                computedLayout.draw(canvas);
            } else {
                canvas.drawText(getClass().getCanonicalName(), 0, 16, paint);
            }

            return;
        } else if (cache == null && disableCache == false) {
            prepareCache();
        } else if (disableCache) {
            cache = null;
        }

        // The static text comes first, from the bitmap or straight from the layout, and the
        // smileys are drawn over it.
        if (cache != null) {
            canvas.drawBitmap(cache, 0, 0, cachePaint);
        } else {
            computedLayout.draw(canvas);
        }

        if (animationEnabled && pause == false) {
            animationTick(canvas);
        } else {
            drawWithoutAnimation(canvas);
        }

        // Redraws are only scheduled while animated spans exist and the animation is on and not
        // paused, so a static view stops invalidating itself.
        if (spans != null && spans.length > 0 && animationEnabled && pause == false) {
            postInvalidation();
        }
    }

    /**
     * Set the new text to show in text view
     *
     * @param text
     */
    public void setText(CharSequence text) {
        this.text = text;

        if (text instanceof Spanned) {
            // Only AnimatedSmileySpan instances are collected; other spans are drawn by the layout
            // alone.
            spans = ((Spanned) text).getSpans(0, text.length(), AnimatedSmileySpan.class);
        } else {
            spans = null;
        }

        // The bitmap holds the old text, so it is released and rebuilt on the next size change or
        // draw.
        if (cache != null) {
            cache.recycle();
            cache = null;
        }

        requestLayout();
    }

    /**
     * Return the current text to show in text view.
     *
     * @return The text.
     */
    public CharSequence getText() {
        return text;
    }

    /**
     * Get the current text's size
     *
     * @return
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * Set text size in scaled pixels (SP units)
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;

        // The paint is static and shared by every instance, so this changes the text size of all
        // views of this class.
        if (paint != null) {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getContext().getResources().getDisplayMetrics()));
        }

        if (cache != null) {
            cache.recycle();
            cache = null;
        }

        requestLayout();
    }

    /**
     * Check if animation enabled.
     *
     * @return true if running the animation
     */
    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    /**
     * Set animation enabled
     *
     * @param animationEnabled
     */
    public void setAnimationEnabled(boolean animationEnabled) {
        if (animationEnabled != this.animationEnabled) {
            this.animationEnabled = animationEnabled;

            // Redraw is forced only on a real change; onDraw then picks between animationTick and
            // drawWithoutAnimation.
            invalidate(); // force redraw if animation state changed
        }
    }

    /**
     * Initialize all internal data, objects etc.
     */
    private void init() {
		/*
		 * Common (per class) paint objects
		 */

        if (paint == null) {
            // Shared paints are created once per process by the first instance. textSize is still
            // 0 at that point, so the DPI default is used.
            paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setColor(0xFF000000);
            paint.linkColor = 0xFF0000FF;
            paint.setStyle(Paint.Style.FILL);

            if (textSize > 1.0f) {
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getContext().getResources().getDisplayMetrics()));
            } else {
                paint.setTextSize(getDefaultTextSizeByDPI());
            }
        }

        if (cachePaint == null) {
            cachePaint = new Paint();
            cachePaint.setAntiAlias(false);
            cachePaint.setFilterBitmap(false);
            cachePaint.setDither(false);
            cachePaint.setColor(0xFF000000);
        }

        // The view keeps its own bitmap cache, so the framework drawing cache is turned off.
        setDrawingCacheEnabled(false);
    }

    /**
     * Create text layout using the size of control.
     */
    private void initLayout() {
        computedLayout = new StaticLayout(text, paint, usedWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /**
     * Create cache bitmap inside rendering surface, if enabled.
     */
    private void prepareCache() {
        // In the IDE the layout is drawn directly in onDraw, so no bitmap is made.
        if (!isInEditMode()) {

            if (cache != null) {
                cache.recycle();
            }

            if (disableCache || usedWidth <= 0 || usedHeight <= 0) {
                cache = null;
            } else {
                // ARGB_8888 takes 4 bytes per pixel, the same figure detectCachePolicy uses.
                cache = Bitmap.createBitmap(usedWidth, usedHeight, Bitmap.Config.ARGB_8888);

                // prepare internal canvas
                Canvas cacheCanvas = new Canvas(cache);

                // prepare initial content of cache canvas
                if (computedLayout != null) {
                    computedLayout.draw(cacheCanvas);
                }
            }
        }
    }

    private void animationTick(Canvas canvas) {
        if (spans == null || spans.length == 0) {
            return;
        }

        for (int i = 0; i < spans.length; i++) {
            // With no bitmap the text is drawn straight onto this canvas, so each span erases its
            // previous frame before drawing the next.
            if (disableCache) {
                spans[i].erase(canvas);
            }

            spans[i].update(canvas);
        }
    }

    private void drawWithoutAnimation(Canvas canvas) {
        if (spans == null || spans.length == 0) {
            return;
        }

        for (int i = 0; i < spans.length; i++) {
            spans[i].updateStatic(canvas);
        }
    }

    private void postInvalidation() {
        if (invalidateRoot == null) {
			/*
			 * Simply post invalidation to this view.
			 */
            postInvalidateDelayed(100);
        } else {
			/*
			 * Post invalidation to root actual view.
			 */
            long ert = SystemClock.elapsedRealtime();
            if (ert - lastRootTick >= 100L) {
                invalidateRoot.postInvalidateDelayed(100L);
                lastRootTick = ert;
            }
        }
    }

    /**
     * Set invalidation root if needed.
     *
     * @param invalidateRoot The root view, or null to use this view
     */
    public void setInvalidateRoot(View invalidateRoot) {
        this.invalidateRoot = invalidateRoot;

        // Resetting the shared tick holds off the first root invalidation for 100 ms.
        lastRootTick = SystemClock.elapsedRealtime();
    }

    /**
     * Pause or resume the animation.
     *
     * @param pause true if animation needs to be paused, false if need to resume it.
     */
    public void pause(boolean pause) {
        // Pausing needs no redraw; the loop ends because onDraw stops posting invalidations.
        this.pause = pause;
        if (pause == false) {
            invalidate();
        }
    }

    protected float getDefaultTextSizeByDPI() {
        if (isInEditMode()) {
            /*
			 * In IDE.
			 */
            return 16.0f;
        } else {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            // DENSITY_LOW is 120 dpi, and 240 and 320 are the high and extra-high densities. The
            // returned values are raw pixels given to Paint.setTextSize.
            switch (dm.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    return 14.0f;
                case 240:
                    return 26.0f;
                case 320:
                    return 30.0f;
                default:
                    return 16.0f;
            }
        }
    }

    protected int getMinComputedHeight() {
        if (isInEditMode()) {
            return computedLayout.getHeight();
        }

        return computedLayout.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN is consumed over a clickable span so that this view also receives the
        // matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			/*
			 * Find clickable spans.
			 */

            int line = computedLayout.getLineForVertical((int) event.getY());

            int character = computedLayout.getOffsetForHorizontal(line, event.getX());

            if (text instanceof Spanned) {
                ClickableSpan[] clickables = ((Spanned) text).getSpans(character, character, ClickableSpan.class);

                if (clickables != null && clickables.length > 0) {
                    return true; // message contain click links
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
			/*
			 * Find clickable spans.
			 */

            int line = computedLayout.getLineForVertical((int) event.getY());

            int character = computedLayout.getOffsetForHorizontal(line, event.getX());

            if (text instanceof Spanned) {
                ClickableSpan[] clickables = ((Spanned) text).getSpans(character, character, ClickableSpan.class);

                // Only the first ClickableSpan at the touched offset is fired.
                if (clickables != null && clickables.length > 0) {
                    clickables[0].onClick(this);
                    return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Detect if we allowed to use cache.
     */
    private void detectCachePolicy() {
        // Four bytes per ARGB_8888 pixel, e.g. 100 x 50 px gives 20000 bytes.
        long bytes = usedWidth * usedHeight * 4;

        final long megabyte = 1024 * 1024;
        long maxSize = megabyte;

        disableCache = bytes > maxSize;
    }
}
