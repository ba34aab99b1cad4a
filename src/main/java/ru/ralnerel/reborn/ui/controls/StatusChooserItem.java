/*
 * Builds one row of a status choice dialog: the constructor inflates the row layout into this
 * FrameLayout, keeps its icon, overlay icon, text and radio views, and stores an optional account;
 * setStatus then fills the row for one status and setRadioChecked marks it chosen.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.util.AccountsHelper;

/**
 * Status item inside choose dialog
 */
public class StatusChooserItem extends FrameLayout
{
	private View rootView = null;
	private ImageView statusIcon = null;
	private ImageView statusOverIcon = null;
	private TextView statusText = null;
	private RadioButton statusRadio = null;
	private AccountInfo info;
	
	public StatusChooserItem(Context context, AccountInfo info)
	{
		super(context);
		
		LayoutInflater inflaterService =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		rootView = inflaterService.inflate(R.layout.rb_status_chooser_item, this, true);
		statusIcon = (ImageView)rootView.findViewById(R.id.image_status);
		statusOverIcon = (ImageView)rootView.findViewById(R.id.image_status_over);
		statusText = (TextView)rootView.findViewById(R.id.text_status);
		statusRadio = (RadioButton)rootView.findViewById(R.id.radio_status);
		
		// The radio is neither clickable nor focusable, so touches and focus go to the row and its
		// checked state changes only through setRadioChecked.
		statusRadio.setClickable(false);
		statusRadio.setFocusable(false);

		this.info = info;
		setPadding(3, 3, 3, 3);
	}
	
	public StatusChooserItem(Context context)
	{
		this(context, null);
	}
	
	public void setStatus(Status.UserStatus status)
	{
		// Without an account, as the one-argument constructor gives, the global status icon is
		// used; otherwise the account picks its own icon for the status.
		if (info == null)
			statusIcon.setImageResource(AccountsHelper.getGlobalStatusIcon(status));
		else
			statusIcon.setImageResource(info.getTypicalAccountIcon(status));


		int overIcon = AccountsHelper.getGlobalStatusOverIcon(status);
		
		// An overlay resource of 0 means none; INVISIBLE rather than GONE keeps the overlay's
		// space in the layout.
		if (overIcon != 0)
		{
			statusOverIcon.setImageResource(overIcon);
			statusOverIcon.setVisibility(VISIBLE);
		}
		else
			statusOverIcon.setVisibility(INVISIBLE);

		statusText.setText(status.getStringResource());
	}
	
	public void setRadioChecked(boolean flag)
	{
		statusRadio.setChecked(flag);
	}
}
