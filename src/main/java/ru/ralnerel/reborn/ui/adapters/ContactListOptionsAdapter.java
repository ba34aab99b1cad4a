/*
 * Lists four contact-list display options as checkbox rows that mirror boolean values in the
 * default shared preferences. ITEMS holds the label resources and ITEM_SETTINGS the preference-key
 * resources at the same index, so both arrays must keep the same length and order.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.ralnerel.mobile.R;

public class ContactListOptionsAdapter extends BaseAdapter {
	public static final int[] ITEMS = new int[] {
			R.string.rb_prefs_hide_offline,
			R.string.rb_prefs_disable_groups,
			R.string.rb_prefs_hide_empty_groups,
			R.string.rb_prefs_use_avatars
	}; 

	public static final int[] ITEM_SETTINGS = new int[] {
			R.string.rb_prefs_hide_offline_key,
			R.string.rb_prefs_disable_groups_key,
			R.string.rb_prefs_hide_empty_groups_key,
			R.string.rb_prefs_use_avatars_key
	}; 
	
	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Integer getItem(int position) {
		return ITEM_SETTINGS[position];
	}

	@Override
	public long getItemId(int position) {
		return ITEM_SETTINGS[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) 
			v = View.inflate(parent.getContext(), R.layout.rb_contact_options_item, null);
		
		final CheckBox check = (CheckBox) v.findViewById(R.id.check_option);
		final TextView title = (TextView) v.findViewById(R.id.text_option);
		title.setText(ITEMS[position]);
		final Context context = parent.getContext();
		// A key that was never stored reads as false, so such an option shows unchecked.
		check.setChecked(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(ITEM_SETTINGS[position]), false));
		return v;
	}

}
