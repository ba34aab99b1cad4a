/*
 * Abstract base for search screens that keeps the searched account's handle in the fragment
 * arguments. It gives subclasses shared helpers for account lookup, clearing stored results, an
 * error alert and a cancellable progress dialog. Handle 0, also the default when none is stored,
 * makes the account-based helpers do nothing or return null.
 */
package ru.ralnerel.reborn.ui.fragments.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.QipProgressDialogFragment;
import ru.ralnerel.reborn.util.handlers.CancelContactSearchHandler;
import ru.ralnerel.reborn.util.handlers.CloseDialogHandler;

public abstract class SearchFragment extends Fragment {
	
	protected static final String KEY_ACCOUNT_HANDLE = "SearchFragment.ACCOUNT_HANDLE"; 
	
	/**
	 * String resource id of the screen title, resolved to text by getStringTitle.
	 */
	private int Title;
	
	public CharSequence getStringTitle() {
		return QipRebornApplication.getInstance().getString(getTitle());
	}
	
	public void setAccountHandle(int handle) {
		// An existing bundle is updated in place, and a new one is attached only when none exists;
		// the helpers read the handle back through getArguments.
		Bundle args = getArguments();
		if(args==null) {
			args = new Bundle();
		}
		args.putInt(KEY_ACCOUNT_HANDLE, handle);
		if(getArguments()==null) {
			setArguments(args);
		}
	}
	
	protected AccountInfo getAccountInfo() {
		int accHandle = getArguments().getInt(SearchFragment.KEY_ACCOUNT_HANDLE, 0);
		return (accHandle==0) ? null : QipRebornApplication.getContacts().getAccountInfo(accHandle, false);
	}
	
	protected void clearSearchResults() {
		int accHandle = getArguments().getInt(SearchFragment.KEY_ACCOUNT_HANDLE, 0);
		if(accHandle!=0) {
			QipRebornApplication.getInstance().getSearchResultsManager().clearResults(accHandle);
		}
	}
	
	protected void showError(int message) {
		QipAlertDialogFragment error = QipAlertDialogFragment.newInstance(1, message);
		error.setResultHandler(new CloseDialogHandler());
		error.setPositiveText(R.string.rb_button_close);
		error.show(getFragmentManager(), null);
	}

	protected void showProgress() {
		int accHandle = getArguments().getInt(SearchFragment.KEY_ACCOUNT_HANDLE, 0);
		if(accHandle!=0) {
			// The tag lets hideProgress find this dialog again, and its cancel handler is given
			// the same account handle.
			QipProgressDialogFragment progress = QipProgressDialogFragment.newInstance(getString(R.string.rb_message_searching), new CancelContactSearchHandler(accHandle));
			progress.show(getFragmentManager(), "progress_dialog");
		}
	}
	
	protected void hideProgress() {
		// Nothing happens when no dialog with that tag exists, for example when showProgress
		// skipped it for handle 0.
		QipProgressDialogFragment progress = (QipProgressDialogFragment) getFragmentManager().findFragmentByTag("progress_dialog");
		if(progress!=null) {
			progress.dismiss();
		}
	}

	public final int getTitle() {
		return Title;
	}

	public final void setTitle(int title) {
		Title = title;
	}
}
