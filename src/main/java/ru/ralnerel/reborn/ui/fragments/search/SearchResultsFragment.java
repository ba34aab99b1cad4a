/*
 * Lists the contacts found by a search on one account, taking them from the application's search
 * results manager, and offers to add a tapped one. The account handle travels in the arguments
 * bundle, set by newInstance or setAccountHandle. A tapped contact that the core does not mark as
 * temporary brings up an "already exists" alert. Any other contact opens a group picker whose
 * handler carries the account handle, the contact's uin and its displayed name.
 */
package ru.ralnerel.reborn.ui.fragments.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.ui.adapters.SearchResultsAdapter;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.SelectGroupDialogFragment;
import ru.ralnerel.reborn.util.handlers.AddFoundedContactHandler;
import ru.ralnerel.reborn.util.handlers.CloseDialogHandler;

public class SearchResultsFragment extends ListFragment {
	
	private static final String KEY_ACCOUNT_HANDLE = "account_handle";
	
	public static SearchResultsFragment newInstance(int accountHandle) {
		SearchResultsFragment fragment = new SearchResultsFragment();
		fragment.setAccountHandle(accountHandle);
		return fragment;
	}

	public void setAccountHandle(int handle) {
		// The bundle is created once, and the handle is then written into it; a later call
		// overwrites the handle.
		if(getArguments()==null) {
			setArguments(new Bundle());
		}
		getArguments().putInt(KEY_ACCOUNT_HANDLE, handle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter and click handling are set up each time the fragment's view is created.
		int accountHandle = (getArguments()==null) ? 0 : getArguments().getInt(KEY_ACCOUNT_HANDLE, 0); 
		// With handle 0 no adapter is set, so the list counts as empty and shows the no-results
		// text.
		if(accountHandle!=0) {
			setListAdapter(new SearchResultsAdapter(QipRebornApplication.getInstance().getSearchResultsManager().getResults(accountHandle)));
		}
		// From here on the list shows or hides the no-results text by whether the adapter is
		// empty, replacing the INVISIBLE state set in onCreateView.
		getListView().setEmptyView(getView().findViewById(R.id.text_no_results));
		getListView().setCacheColorHint(Color.WHITE);
		getListView().setSelector(R.drawable.rb_list_selector_states);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View item, int position, long id) {
				SearchResultsAdapter adapter = (SearchResultsAdapter) getListAdapter();
				Contact c = adapter.getItem(position);
				// A contact the core does not mark as temporary is treated as already in the
				// contact list.
				if (!QipRebornApplication.getQipCore().isContactTemp(c.getHandle())) {
					showError(R.string.rb_error_contact_already_exists);
				}
				else {
					AddFoundedContactHandler handler = new AddFoundedContactHandler(getArguments().getInt(KEY_ACCOUNT_HANDLE, 0), c.getUin(), c.getDisplayedName());
					SelectGroupDialogFragment sgd = SelectGroupDialogFragment.newInstance(getActivity(), handler);
					sgd.show(getFragmentManager(), "select_group");
				}						
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_results_fragment, null);
		v.findViewById(R.id.text_no_results).setVisibility(View.INVISIBLE);
		return v;
	}
	
	protected void showError(int message) {
		QipAlertDialogFragment error = QipAlertDialogFragment.newInstance(2, message);
		error.setResultHandler(new CloseDialogHandler());
		error.setPositiveText(R.string.rb_button_close);
		error.show(getFragmentManager(), null);
	}
}
