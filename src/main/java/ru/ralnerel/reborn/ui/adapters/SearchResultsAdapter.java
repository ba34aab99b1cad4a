package ru.ralnerel.reborn.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.TemporaryContact;
import ru.ralnerel.reborn.ui.controls.SearchResultListItem;

/**
 * Network search results, which are TemporaryContacts; rows show what the search found.
 */
public class SearchResultsAdapter extends SearchContactsAdapter {

	public SearchResultsAdapter(List<Contact> results) {
		super(results);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultListItem view = (SearchResultListItem) convertView;
		if (view == null) {
			view = new SearchResultListItem(parent.getContext());
		}
		view.setFromContact((TemporaryContact) getItem(position));
		return view;
	}

}
