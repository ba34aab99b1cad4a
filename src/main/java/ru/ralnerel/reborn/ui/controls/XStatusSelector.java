/*
 * Square, clickable button that shows an extended-status icon. It inflates one child layout and
 * reports a measured size whose width and height both equal the available height. In onLayout it
 * stretches each child over its full bounds. setStatus stores the status and refreshes the icon,
 * and a fallback icon appears when there is no status or no extended status.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.util.DebugHelper;

public class XStatusSelector extends ViewGroup {
	private ImageView imageXStatus = null;
	/**
	 * Null until setStatus is called; updateStatus treats null the same as no extended status.
	 */
	private Status status = null;

	public XStatusSelector(Context context) {
		super(context);
		init(context);
	}

	public XStatusSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XStatusSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setClickable(true);
		setAddStatesFromChildren(true);
		setEnabled(true);
		setBackgroundResource(R.drawable.rb_status_button_states);

		final View child = inflate(context, R.layout.rb_xstatus_control, null);
		addView(child);
		
		imageXStatus = (ImageView)findViewById(R.id.image_xstatus_indicator);

		if (isDrawingCacheEnabled()) {
			DebugHelper.d("DrawingCache", "Disabling cache in " + getClass().getSimpleName());
			setDrawingCacheEnabled(false);
			destroyDrawingCache();
		}

		updateStatus();
	}

	@Override
	public void onMeasure(int wspec, int hspec) {
		// super.onMeasure records a provisional size, which the setMeasuredDimension call below
		// overwrites.
		super.onMeasure(wspec, hspec);

		int available_width = MeasureSpec.getSize(wspec);
		int available_height = MeasureSpec.getSize(hspec);
		// Each child may be at most as large as the space offered, in both directions.
		int new_wspec = MeasureSpec.makeMeasureSpec(available_width, MeasureSpec.AT_MOST);
		int new_hspec = MeasureSpec.makeMeasureSpec(available_height, MeasureSpec.AT_MOST);

		int child_count = getChildCount();
		for (int i = 0; i < child_count; i++) {
			final View child = getChildAt(i);
			child.measure(new_wspec, new_hspec);
		}

		// Width is taken from the available height, which makes the control square; for example,
		// when offered 300x48 it measures 48x48.
		setMeasuredDimension(available_height, available_height);
	}

	public void setStatus(Status status) {
		this.status = status;
		updateStatus();
	}

	private void updateStatus() {
		// Ordinal 0 means no extended status is set
		if (status != null && status.getXStatus().ordinal() != 0) 
			imageXStatus.setImageResource(status.getXStatus().getDrawable());
		else
			imageXStatus.setImageResource(R.drawable.xstatus_mode);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int child_count = getChildCount();
		for (int i = 0; i < child_count; i++) {
			final View child = getChildAt(i);
			// Coordinates are relative to this view, so each child fills it from (0,0) to its full
			// width and height, whatever the child measured.
			child.layout(0, 0, r - l, b - t);
		}
	}
}
