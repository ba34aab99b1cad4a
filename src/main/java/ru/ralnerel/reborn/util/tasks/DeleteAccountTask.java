/*
 * Deletes an account through the native core on a background thread, then updates the notification
 * icon to reflect the remaining accounts. The core's result code is returned as the task result.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.reborn.QipRebornApplication;

public final class DeleteAccountTask extends AsyncTask<Integer, Void, Integer> {
	
	public static void createAndExecute(int accountHandle) {
		DeleteAccountTask task = new DeleteAccountTask();
		task.execute(accountHandle);
	}
	
	protected DeleteAccountTask(){}

	@Override
	protected Integer doInBackground(Integer... params) {
		int accountHandle = params[0];
		int result = QipRebornApplication.getQipCore().deleteAccount(accountHandle);
		// The icon is updated only after the deletion call returns.
		QipRebornApplication.getInstance().getNotificationManager().adjustIcon();
		return result;
	}

	
}
