package ru.ralnerel.reborn.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.TemporaryContact;
import ru.ralnerel.reborn.ui.controls.SearchResultListItem;

/**
 * Network search results. The results are TemporaryContacts.
 */
public class SearchResultsAdapter extends BaseAdapter {

	private List<Contact> data = null;

	public SearchResultsAdapter(List<Contact> results) {
		super();
		data = results;
	}

	@Override
	public int getCount() {
		// A null result list shows as an empty list.
		return data == null ? 0 : data.size();
	}

	@Override
	public Contact getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getHandle();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultListItem view = (SearchResultListItem) convertView;
		if (view == null) {
			view = new SearchResultListItem(parent.getContext());
		}
		view.setFromContact((TemporaryContact) getItem(position));
		return view;
	}

}
