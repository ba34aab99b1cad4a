/*
 * Lists the child contacts of one metacontact as checkbox rows without avatars. The row whose
 * handle equals the selected id given at construction is checked, and contact handles also serve
 * as the stable item ids.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.ui.controls.ContactsListItem;

public class MetacontactChildsAdapter extends BaseAdapter {
	/**
	 * Holds its own list filled from the caller's, so later changes to the caller's list do not
	 * reach the adapter; it is null when constructed with a null list.
	 */
	private List<Contact> childs = new ArrayList<Contact>(10);
	private int selectedChild = 0;

	public MetacontactChildsAdapter(List<Contact> setChilds,
			int selectedChildId) {
		super();
		if (setChilds != null) {
			for (int i = 0; i < setChilds.size(); i++) {
				childs.add(setChilds.get(i));
			}
			// The selected id is compared with contact handles in getView, not with positions.
			selectedChild = selectedChildId;
		} else {
			// A null list leaves getCount at zero, so the list view asks for no rows.
			childs = null;
		}
	}

	@Override
	public int getCount() {
		return childs == null ? 0 : childs.size();
	}

	@Override
	public Contact getItem(int position) {
		return childs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getHandle();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsListItem item = (ContactsListItem) convertView;
		if (item == null) {
			item = new ContactsListItem(parent.getContext());
		}
		final Contact contact = getItem(position);
		item.setCheckboxed(true);
		item.setUseAvatar(false);
		item.setFromContact(contact);
		// Exactly the rows whose handle matches are checked, and every other row is explicitly
		// unchecked, so a reused view never keeps a stale check.
		if (contact.getHandle() == selectedChild) {
			item.setChecked(true);
		} else {
			item.setChecked(false);
		}
		return item;
	}
}
