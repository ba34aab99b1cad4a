package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

import ru.ralnerel.mobile.R;

/**
 * QipSwitcher is a horizontal control that allows user to select one choice out of many.
 * It may setup notifications count for that choice, handle 'onClick' and 'onLongClick' events.
 * 
 * Qip switcher supports drawing icons for every item, events count is drawn as a badge
 * in the top-right corner of the tab. Tabs are added to the end of the visible list.
 *
 */
@SuppressWarnings("deprecation")
public class QipSwitcher extends View
{
	/** 
	 * User swiped over control but didn't select a tab yet
	 */
	public interface OnTabSwipeListener
	{
		public void onTabSwipe(SwitcherTab tab);
	}

	/** 
	 * User released control over a tab
	 */
	public interface OnTabSelectListener
	{
		public void onTabSelected(SwitcherTab tab);
	}
	
	/** 
	 * User processed long click gesture.
	 */
	public interface OnTabLongClickListener
	{
		public void onTabLongClicked(SwitcherTab tab);
	}

	/** 
	 * Single tab holds text representation and icon image.
	 */
	public static class SwitcherTab
	{
		private String title;
		private Drawable icon;
		private int eventsCount;
		private int index;
		
		public SwitcherTab(String title, Drawable icon)
		{
			this.title = title;
			this.icon = icon;
			this.eventsCount = 0;
			
			// The icon must be non-null. Its bounds are fixed at intrinsic size so it draws at the
			// canvas origin.
			this.icon.setBounds(0, 0, this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight());
		}
		
		protected void setIndex(int index)
		{
			this.index = index;
		}
		
		public int getIndex()
		{
			return index;
		}
		
		public String getTitle()
		{
			return title;
		}
		
		protected Drawable getIcon()
		{
			return icon;
		}
		
		public int getEventsCount()
		{
			return eventsCount;
		}
		
		public void setEventsCount(int value)
		{
			eventsCount = value;
		}
	}
	
	/**
	 * Fires after the long-press timeout. It clears isPressed so the following ACTION_UP returns
	 * early without selecting. It reports the long click for the tab under the finger (swipedTab),
	 * not the selected one, and then snaps the mark back to the selected tab.
	 */
	private Handler.Callback	longClickHandler = new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			isPressed = false;
			if (tabs.isEmpty())
				return true;
			callSwipeListener(getSelectedTab());
			
			callLongClickListener(tabs.get(swipedTab));
			_selectTabInstantly(selectedTab);
			
			return true;
		}
	};
	
	/**
	 * Used only for processing long pressure and to fire this under right conditions
	 */
	private Handler				handleLongs = new Handler(longClickHandler);
	
	
	/** 
	 * Animation duration in ms
	 */
	private static final int	ANIMATION_DURATION = 200;
	
	
	/**
	 * Animation step in ms
	 */
	private static final int ANIMATION_STEP = 10;
	
	/** 
	 * Tabs list holds all control's tabs
	 */
	private ArrayList<SwitcherTab> tabs = new ArrayList<SwitcherTab>();
	
	/** 
	 * User swiped over control but didn't choose any tab, this is a listener for events like this
	 */
	private OnTabSwipeListener swipeListener = null;
	
	/** 
	 * User releases control and made choice, this is a listener for events like this
	 */
	private OnTabSelectListener selectListener = null;
	
	/** 
	 * User performs long click, this is a listener for events like this
	 */
	private OnTabLongClickListener longClickListener = null;

	/**
	 * Selection mark drawable
	 */
	private Drawable tabBackground = null;
	
	/**
	 * Lengthwise interval between sequential tabs
	 */
	private int tabInterval = 0;
	
	/**
	 * Tab lengthwise size
	 */
	private int tabWidth = 0;
	
	/**
	 * Currently selected tab
	 */
	private int selectedTab = -1;
	
	/**
	 * Tab currently under the user's finger
	 */
	private int swipedTab = 0;
	
	/**
	 * Current X offset
	 */
	private int selectionX = 0;
	
	/**
	 * For fluid animation support
	 */
	private TranslateAnimation currentAnimation = null;
	
	/**
	 * Size of whole QIP switcher
	 */
	private int controlWidth = 0, controlHeight = 0;
	
	/**
	 * User has pressed or swiped over the control
	 */
	private boolean isPressed = false;
	
	/**
	 * Static icons bitmap
	 */
	private Bitmap iconsCache = null;
	private Canvas iconsCanvas = null;
	private Paint iconsPaint = null;
	
	/**
	 * Static events count bitmap
	 */
	private Bitmap eventsCache = null;
	private TextPaint eventsPaint = null;
	private Paint eventsCirclePaint = null;
	private Paint eventsCircleShadowPaint = null;
	
	/**
	 * Badge drawable
	 */
	private Drawable badge = null;
	
	public QipSwitcher(Context context)
	{
		super(context);
		init(context);
	}
	
	public QipSwitcher(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public QipSwitcher(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		tabBackground = context.getResources().getDrawable(R.drawable.rb_tab_selected_active);
		tabBackground.setBounds(0, 0, tabBackground.getIntrinsicWidth(), tabBackground.getIntrinsicHeight());
		tabWidth = tabBackground.getIntrinsicWidth();
		// The gap is a quarter of the tab width, so an 80 px tab gets a 20 px gap.
		tabInterval = tabWidth/4;
		
		badge = context.getResources().getDrawable(R.drawable.badge);
		badge.setBounds(0, 0, badge.getIntrinsicWidth(), badge.getIntrinsicHeight());
	}

	public void setOnTabSwipeListener(OnTabSwipeListener listener)
	{
		swipeListener = listener;
	}
	
	public void setOnTabSelectListener(OnTabSelectListener listener)
	{
		selectListener = listener;
	}
	
	public void setOnTabLongClickListener(OnTabLongClickListener listener)
	{
		longClickListener = listener;
	}

	public void addTab(SwitcherTab tabInfo)
	{
		// A tab's index always equals its position in the list.
		tabInfo.setIndex(tabs.size());
		tabs.add(tabInfo);
		
		// The first added tab becomes the selected one.
		if (selectedTab < 0)
			selectedTab = 0;
	}
	
	public void addTab(String name, Drawable icon)
	{
		addTab(new SwitcherTab(name, icon));
	}
	
	/**
	 * @param	widthMeasureSpec
	 * 			the width parameter flag
	 * @param	heightMeasureSpec
	 * 			the height parameter flag
	 * 
	 * Tabs can't indicate their sizes outside, so makes sense measuring control very simply
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	    
	    int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
	    int heightSpec = MeasureSpec.getSize(heightMeasureSpec);
	    
	    int tabHeight = tabBackground.getIntrinsicHeight();
	    
	    /*
	     * Based on a number of tabs and their interval's size, calculates the desired view size
	     */
	    int preferedWidth = tabWidth;
	    int preferedHeight = tabHeight;
	    
	    if (tabs.size() > 0)
	    {
	    	// Preferred width is n*width + (n-1)*interval. Three tabs of 80 with interval 20 give
	    	// 280.
	    	preferedWidth *= tabs.size();
	    	preferedWidth += tabInterval*(tabs.size()-1);
	    }
	    
	    // For documentation...
	    // Unspecified - The parent has not imposed any constraint on the child
	    // Exactly - The parent has determined an exact size for the child
	    // AtMost - The child can be as large as it wants up to the specified size
	    //
	    int realWidth = 0;
	    int realHeight = 0;
	    
	    // An unconstrained dimension takes its preferred size.
	    if (widthMode == MeasureSpec.UNSPECIFIED)
	    	realWidth = preferedWidth;
	    else if (MeasureSpec.AT_MOST == widthMode)
	    	realWidth = Math.min(preferedWidth, widthSpec);
	    else
	    	realWidth = widthSpec;
	    
	    if (heightMode == MeasureSpec.UNSPECIFIED)
	    	realHeight = preferedHeight;
	    else if (MeasureSpec.AT_MOST == heightMode)
	    	realHeight = Math.min(preferedHeight, heightSpec);
	    else
	    	realHeight = heightSpec;
	    
	    setMeasuredDimension(realWidth, realHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		drawSelectionMark(canvas);
		drawCachedTabIcons(canvas);
		drawCachedEventsCount(canvas);
	}
	
	private void drawSelectionMark(Canvas canvas)
	{
		/*
		 * If there's no tabs - no actions with drawing
		 */
		if (tabs.size() == 0)
			return;
		
		canvas.save();
		
		//
		// If we still are animating
		//
		if (currentAnimation != null)
		{
			Transformation trans = new Transformation();
			// The animation is sampled on every draw and only its X translation is used. Redraws
			// are rescheduled every ANIMATION_STEP ms until it ends.
			currentAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), trans);
			
			Matrix m = trans.getMatrix();
			float values[] = new float[9];
			m.getValues(values);
			
			canvas.translate(values[Matrix.MTRANS_X], 0);
			
			if (currentAnimation.hasEnded())
				currentAnimation = null;
			else
				postInvalidateDelayed(ANIMATION_STEP);
		}
		else
		{
			canvas.translate(selectionX, 0);
		}
		
		tabBackground.draw(canvas);
		
		canvas.restore();
	}
	
	private void drawTabIcons(Canvas canvas)
	{
		if (tabs.size() == 0)
			return;
		
		int tabIconSize = tabs.get(0).getIcon().getIntrinsicWidth();
		
		/*
		 * Places real icons in the center of tab
		 */
		int tabIconOffset = Math.max((tabWidth - tabIconSize)/2, 1);
		int realTabWidth = tabWidth + tabInterval;
		
		canvas.save();
		canvas.translate(tabIconOffset, tabIconOffset);
		
		for (SwitcherTab tab : tabs)
		{
			Drawable icon = tab.getIcon();
			icon.draw(canvas);
			canvas.translate(realTabWidth, 0);
		}
		
		canvas.restore();
	}
	
	private void drawCachedTabIcons(Canvas canvas)
	{
		canvas.drawBitmap(iconsCache, 0, 0, iconsPaint);
	}
	
	private void drawEventsCount(Canvas canvas)
	{
		if (tabs.size() == 0)
			return;
		
		/*
		 * Draw really based from top-right corner
		 */
		int tabEventsBadgeMargin = Math.max(tabWidth - badge.getIntrinsicWidth(), 1);
		int realTabWidth = tabWidth + tabInterval;
		
		Rect numberBounds = new Rect();
		eventsPaint.getTextBounds("0", 0, 1, numberBounds);
		
		canvas.save();
		canvas.translate(tabEventsBadgeMargin, 0);
		
		for (SwitcherTab tab : tabs)
		{
			if (tab.getEventsCount() > 0)
			{
				badge.draw(canvas);
				
				// Text origin sits at 50% of badge width minus half the width of the "0" glyph,
				// and at 70% of badge height. Every count uses the "0" glyph's bounds.
				float eventTextWidth = 0.50f*badge.getIntrinsicWidth();
				float eventTextHeight = 0.70f*badge.getIntrinsicHeight();
				
				eventTextWidth -= 0.5f*numberBounds.width();
				
				/*
				 * Small-text compensation correction
				 */
				if (badge.getIntrinsicHeight() < 20)
					eventTextWidth -= 1f;
				
				canvas.translate(eventTextWidth, eventTextHeight);
				canvas.drawText(convertEventsCount(tab.getEventsCount()), 0, numberBounds.bottom, eventsPaint);
				canvas.translate(-eventTextWidth, -eventTextHeight);
			}
			canvas.translate(realTabWidth, 0);
		}
		
		canvas.restore();
	}
	
	private String convertEventsCount(int value)
	{
		// Single digits are drawn as is. Counts of 10 and above show "+".
		return (value < 10) ? Integer.toString(value) : "+";
	}
	
	private void drawCachedEventsCount(Canvas canvas)
	{
		canvas.drawBitmap(eventsCache, 0, 0, iconsPaint);
	}
	
	/**
	 * Without accurate allocation and filling drawing cache every frame icons 
	 * will be redrawn. Pay attention on this method, when you make some changes to control,
	 * here are all paddings and offsets.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Sizes of zero or less become 1, because Bitmap.createBitmap rejects zero or negative
		// dimensions.
		controlWidth = w <= 0 ? 1 : w;
		controlHeight = h <= 0 ? 1 : h;
		
		// Icons are rendered into this cache only here. The badge cache is also rebuilt by
		// setTabEventsCount.
		iconsCache = Bitmap.createBitmap(controlWidth, controlHeight, Bitmap.Config.ARGB_8888);
		iconsCanvas = new Canvas(iconsCache);
		iconsPaint = new Paint();
		iconsPaint.setAntiAlias(false);
		iconsPaint.setDither(false);
		iconsPaint.setFilterBitmap(false);
		
		iconsCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		drawTabIcons(iconsCanvas);
		
		eventsCache =  Bitmap.createBitmap(controlWidth, controlHeight, Bitmap.Config.ARGB_8888);
		
		eventsPaint = new TextPaint();
		eventsPaint.setAntiAlias(true);
		eventsPaint.setTextAlign(Paint.Align.LEFT);
		eventsPaint.setColor(Color.WHITE);
		eventsPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		eventsPaint.setTextSize(0.75f*badge.getIntrinsicHeight());
		eventsPaint.setSubpixelText(true);
		
		eventsCirclePaint = new Paint();
		eventsCirclePaint.setAntiAlias(true);
		eventsCirclePaint.setColor(Color.rgb(200, 20, 20));
		
		eventsCircleShadowPaint = new Paint();
		eventsCircleShadowPaint.setAntiAlias(true);
		eventsCircleShadowPaint.setColor(Color.argb(150, 60, 60, 60));
		
		Canvas eventsCanvas = new Canvas(eventsCache);
		eventsCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		drawEventsCount(eventsCanvas);
	}
	
	public SwitcherTab getSelectedTab()
	{
		return tabs.get(selectedTab);
	}
	
	public int getTabsCount()
	{
		return tabs.size();
	}

	public void setTabEventsCount(int tabIndex, int eventsCount)
	{
		if (tabs.size() > tabIndex)
		{	
			tabs.get(tabIndex).setEventsCount(eventsCount);

			// really we have to redraw only one area of the image, but it's simple approach for now
			if (null != eventsCache)
			{
				Canvas eventsCanvas = new Canvas(eventsCache);
				eventsCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				drawEventsCount(eventsCanvas);
			}
			invalidate();
		}
	}
	
	public void selectTab(int tabIndex, boolean animate, boolean sendEvents)
	{
		if (tabIndex < tabs.size())
		{
			/*
			 * If we selected same tab.
			 */
			if (tabIndex == selectedTab)
				_selectTabInstantly(tabIndex);
			else
			{
				if (animate)
					_selectTab(tabIndex);
				else
					_selectTabInstantly(tabIndex);
				
				// Listeners fire only when the selection actually changes and sendEvents is set.
				if (sendEvents)
				{
					/* Scrolling */
					callSwipeListener(getSelectedTab());
					
					/* Select */
					callSelectListener(getSelectedTab());
				}
			}
		}
	}

	public void fireLongClickForTab(int tab)
	{
		// Indexes at or beyond the tab count throw.
		if (tabs.size() <= tab)
			throw new IllegalArgumentException("Bad tab index");
		
		callLongClickListener(tabs.get(tab));
	}
	
	/**
	 * There are two main things to process here, first - user scrolls control, and second - finally tab is selected.
	 * 
	 * In first case there's only paint events required.
	 */
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		int tabIndex = 0;
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				swipedTab = getTabIndexByXCoord(event.getX());
				isPressed = true;
				
				// Arms the long press. Message 666 is removed on release or cancel and when the
				// finger crosses to another tab.
				handleLongs.sendEmptyMessageDelayed(666, ViewConfiguration.getLongPressTimeout());
				
				return true;
			}
			
			case MotionEvent.ACTION_UP:
			{
				handleLongs.removeMessages(666);
				
				// A long press already fired, so this release selects nothing.
				if (!isPressed)
					return true;
				
				tabIndex = getTabIndexByXCoord(event.getX());
				
				selectTab(tabIndex, true, true);
				
				postInvalidate();
				
				return true;
			}
			
			case MotionEvent.ACTION_CANCEL:
			{
				handleLongs.removeMessages(666);
				_selectTabInstantly(selectedTab);
				
				return true;
			}
			
			case MotionEvent.ACTION_MOVE:
			{
				if (!isPressed)
					return false;
				
				int nextSwipedTab = getTabIndexByXCoord(event.getX());
				
				// Forcing swiping listener
				if (nextSwipedTab != swipedTab)
				{
					callSwipeListener(tabs.get(nextSwipedTab));
					// Moving onto another tab cancels the pending long press. Staying on the same
					// tab keeps it armed.
					handleLongs.removeMessages(666);
				}
				
				swipedTab = nextSwipedTab;
				selectionX = getVisualOffsetByXCoord(event.getX());
				
				postInvalidate();
				
				return true;
			}
		}
		
		return true;
	}
	
	private void _selectTab(int newSelectedTab)
	{
		// Left edge of a tab is index * (width + interval). With width 80 and interval 20, tab 2
		// starts at 200.
		int newSelectionX = newSelectedTab*tabBackground.getIntrinsicWidth();
		newSelectionX += tabInterval*newSelectedTab;
		
		currentAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, selectionX,
				TranslateAnimation.ABSOLUTE, newSelectionX,
				TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
		currentAnimation.setInterpolator(new DecelerateInterpolator(0.7f));
		currentAnimation.initialize(tabWidth, tabWidth, controlWidth, controlHeight);
		// Keeps the final translation applied once the animation has ended.
		currentAnimation.setFillAfter(true);
		currentAnimation.setRepeatCount(0);
		currentAnimation.setDuration(ANIMATION_DURATION);
		currentAnimation.start();
		
		// selectionX jumps to the target at once. The animation only drives drawing until it ends,
		// and after that the static branch of drawSelectionMark uses selectionX.
		selectionX = newSelectionX;
		selectedTab = newSelectedTab;
		isPressed = false;
		
		invalidate();
	}
	
	private void _selectTabInstantly(int newSelectedTab)
	{
		int newSelectionX = newSelectedTab*tabBackground.getIntrinsicWidth();
		newSelectionX += tabInterval*newSelectedTab;

		selectionX = newSelectionX;
		selectedTab = newSelectedTab;
		isPressed = false;
		
		invalidate();
	}
	
	private void callSwipeListener(SwitcherTab swipedTab)
	{
		if (swipeListener != null)
			swipeListener.onTabSwipe(swipedTab);
	}
	
	private void callSelectListener(SwitcherTab selectedTab)
	{
		if (selectListener != null)
			selectListener.onTabSelected(selectedTab);
	}
	
	private void callLongClickListener(SwitcherTab longClickedTab)
	{
    	// The accessibility event and haptic feedback are sent even when no listener is set.
    	this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
        this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        
		if (longClickListener != null)
			longClickListener.onTabLongClicked(longClickedTab);
	}

	/**
	 * @param	x
	 * 			Logical X control coordinate
	 * @return	Tab index in tabs queue, related to user coordinate
	 */
	private int getTabIndexByXCoord(float x)
	{
		if (tabs.size() == 0)
			return -1;
		
		/* 
		 * Offset = Halfinterval + TabWidh (because we decide, that user stated here, if he has swiped higher that half of tab) 
		 */
		int actionX = tabWidth + tabInterval / 2;
		
		// Boundaries lie at actionX plus whole strides (width plus interval). With width 80 and
		// interval 20, actionX is 90, so x=185 gives tab 1. The result is clamped to [0, size-1].
		int selectedTab = (int)FloatMath.floor((x - actionX) / (tabWidth + tabInterval)) + 1;
		
		if (selectedTab >= tabs.size())
			selectedTab = tabs.size() - 1;
		
		if (selectedTab < 0)
			selectedTab = 0;
		
		return selectedTab;
	}
	
	/**
	 * @param x
	 * 		User's touch event X coord
	 * 
	 * @return
	 * 		'Real, visual' selection mark offset
	 */
	private int getVisualOffsetByXCoord(float x)
	{
		/* This is limiting the rect of visible area */
		int actionX = tabs.size()*tabWidth + tabInterval*(tabs.size()-1);
		
		/* Tab offset to keep half of element outside view */
		int halfTab = tabWidth / 2;
		
		if (x < halfTab)
			return 0;
		
		if (x > actionX - halfTab)
			return actionX - tabWidth;
		
		return (int)(x - halfTab);
	}
}
