/*
 * Shows contact search results as contact rows in non-chat mode, with avatars unless turned off.
 * Each contact's handle is its item id, and a null entry gets id 0.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.ui.controls.ContactsListItem;

public class SearchContactsAdapter extends BaseAdapter {

	public SearchContactsAdapter(List<Contact> results) {
		super();
		data = results;
	}

	private List<Contact> data = null;
	private boolean useAvatars = true;

	@Override
	public int getCount() {
		// A null result list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Contact getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		final Contact item = getItem(position);
		// A null entry in the results yields id 0 here instead of failing on getHandle.
		return item == null ? 0 : item.getHandle();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsListItem view = (ContactsListItem) convertView;
		if (view == null) {
			view = new ContactsListItem(parent.getContext());
		}

		view.setUseAvatar(useAvatars);
		view.setChatMode(false);

		view.setFromContact(getItem(position));
		return view;
	}

	public boolean isUseAvatars() {
		return useAvatars;
	}

	/**
	 * This does not refresh the list by itself; rows use the new value when they are next bound.
	 */
	public void setUseAvatars(boolean useAvatars) {
		this.useAvatars = useAvatars;
	}

}
