/*
 * Deletes a group by handle through the native core on a background thread.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.reborn.QipRebornApplication;

public class DeleteGroupTask extends AsyncTask<Integer, Void, Void> {
	
	public static void createAndExecute(int groupHandle) {
		DeleteGroupTask task = new DeleteGroupTask();
		task.execute(groupHandle);
	}

	@Override
	protected Void doInBackground(Integer... params) {
		QipRebornApplication.getQipCore().deleteGroup(params[0]);
		return null;
	}
}
