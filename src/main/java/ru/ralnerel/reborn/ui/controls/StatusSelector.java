/*
 * Clickable composite control that shows a global presence status. It inflates a child layout,
 * keeps references to two text views and two image views, and rewrites all four from the current
 * Status and a connecting flag. Both setStatus and setConnecting store their input and then call
 * updateStatus, so the display reflects the latest value of both fields. The control starts with a
 * default Status so updateStatus can already run during construction.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.util.AccountsHelper;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.StringUtils;

public class StatusSelector extends FrameLayout {
	private TextView statusText = null;
	private TextView substatusText = null;
	private ImageView statusIcon = null;
	private ImageView statusOverIcon = null;
	/**
	 * Starts non-null because init calls updateStatus, which reads status without a null check.
	 * For the same reason, setStatus expects a non-null argument.
	 */
	private Status status = new Status();
	private boolean connecting = false;

	public StatusSelector(Context context) {
		super(context);
		init(context);
	}

	public StatusSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setConnecting(boolean connecting) {
		this.connecting = connecting;
		updateStatus();
	}

	private void init(Context context) {
		setClickable(true);
		// Merges the inflated children's drawable states into this frame's state, so the themed
		// background reacts when the content is pressed or focused.
		setAddStatesFromChildren(true);
		setEnabled(true);

		TypedValue value = new TypedValue();
		// Resolves the theme attribute to a resource id, so each theme supplies its own background
		// drawable.
		context.getTheme()
				.resolveAttribute(R.attr.qipStatusControlBackground, value, true);
		setBackgroundResource(value.resourceId);

		final View child = inflate(context, R.layout.rb_status_control, null);
		addView(child);

		statusText = (TextView) findViewById(R.id.text_status_main);
		substatusText = (TextView) findViewById(R.id.text_status_extended);
		statusIcon = (ImageView) findViewById(R.id.image_status_picture);
		statusOverIcon = (ImageView) findViewById(R.id.image_status_over_picture);

		// If the drawing cache is on, it is switched off and its bitmap freed, so the control
		// redraws from its children each time.
		if (isDrawingCacheEnabled()) {
			DebugHelper.d("DrawingCache", "Disabling cache in " + getClass().getSimpleName());
			setDrawingCacheEnabled(false);
			destroyDrawingCache();
		}

		updateStatus();
	}

	public void setStatus(Status status) {
		this.status = status;
		updateStatus();
	}

	private void updateStatus() {
		if (StringUtils.isEmpty(status.getStatusText()))
			substatusText.setText(R.string.misc_global_status_title);
		else
			substatusText.setText(status.getStatusText());

		// Title precedence: an explicit status title wins. Without one, the connecting flag
		// chooses between the user status's own label and the connecting label.
		if (!StringUtils.isEmpty(status.getStatusTitle()))
			statusText.setText(status.getStatusTitle());
		else if (!connecting)
			statusText.setText(status.getUserStatus().getStringResource());
		else
			statusText.setText(R.string.status_connecting);

		// While connecting, only the main icon is replaced. The over-icon below is still derived
		// from the user status.
		if (!connecting)
			statusIcon.setImageResource(AccountsHelper.getGlobalStatusIcon(status.getUserStatus()));
		else
			statusIcon.setImageResource(R.drawable.qip_stconnect);
		int overIcon = AccountsHelper.getGlobalStatusOverIcon(status.getUserStatus());
		// A zero id means there is no overlay for this status. INVISIBLE rather than GONE keeps
		// the overlay's layout space reserved.
		if (overIcon != 0) {
			statusOverIcon.setImageResource(overIcon);
			statusOverIcon.setVisibility(View.VISIBLE);
		}else
			statusOverIcon.setVisibility(View.INVISIBLE);
	}

	public static interface OnGlobalStatusSelectedListener{
		public void onStatusSelected(Status status);
	}
}
