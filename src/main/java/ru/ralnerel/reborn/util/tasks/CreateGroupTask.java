/*
 * Creates a contact group in the native core off the UI thread and reports failure to the user.
 * The core returns the new group's handle, and a handle of 0 is taken as failure.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.util.ToastHelper;

public class CreateGroupTask extends AsyncTask<String, Void, Integer> {
	
	public static void createAndExecute(String groupName) {
		CreateGroupTask task = new CreateGroupTask();
		task.execute(groupName);
	}

	@Override
	protected Integer doInBackground(String... args) {
		String groupName = args[0];
		int handle = QipRebornApplication.getQipCore().createGroup(groupName);
		return handle;
	}
	
	/**
	 * Runs on the UI thread, which is where the toast must be shown. The boxed result comes from
	 * an int, so it is never null.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if ( result == 0 ) {
			ToastHelper.showLong(R.string.rb_error_group_not_created);
		}
		
	}

}
