/*
 * Popup view made of a list and a pointer tail. The tail is shifted so it points at one button of
 * a row of equal-width buttons counted from the right.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import ru.ralnerel.mobile.R;

/**
 * View - popup balloon with pointing arrow
 * 
 * 
 */
public class PopupBalloon extends FrameLayout {

	private View tail = null;
	private ListView list = null;

	public PopupBalloon(Context context) {
		super(context);

		((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.rb_toolbar_popup_window, this, true);

		tail = findViewById(R.id.image_tail);
		list = (ListView) findViewById(R.id.list_content);
		list.setCacheColorHint(0);
		list.setDivider(null);
	}

	/**
	 * The margin is the tail's right margin: one button width per button to the right plus a
	 * quarter width per gap, and at least a quarter width. With width 80, four buttons and index
	 * 1, the multiplier is 2 and the margin is 160 + 20 * 3 = 220. The last button gets 0, raised
	 * to 20.
	 */
	public void moveTailForButton(int buttonIndex, int buttonsCount) {
		int buttonWidth = getContext().getResources().getDrawable(R.drawable.rb_tab_selected_active).getIntrinsicWidth();
		int marginMultiplier = buttonsCount - buttonIndex - 1;

		int minMargin = buttonWidth / 4;
		int margin = buttonWidth * marginMultiplier;

		if (marginMultiplier > 0) {
			margin += (buttonWidth / 4) * (marginMultiplier + 1);
		}

		if (margin < minMargin) {
			margin = minMargin;
		}

		LayoutParams newParams = (LayoutParams) tail.getLayoutParams();
		newParams.rightMargin = margin;
		tail.setLayoutParams(newParams);
	}

	public void setListAdapter(ListAdapter adapter, AdapterView.OnItemClickListener clickListener) {
		list.setAdapter(adapter);
		list.setOnItemClickListener(clickListener);
	}
}
