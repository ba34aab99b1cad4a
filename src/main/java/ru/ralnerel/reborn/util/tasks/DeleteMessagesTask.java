/*
 * Deletes stored messages one by one through the application's content resolver on a background
 * thread.
 */
package ru.ralnerel.reborn.util.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import ru.ralnerel.reborn.QipRebornApplication;

public class DeleteMessagesTask extends AsyncTask<int[], Integer, Void> {
	public static void createAndExecute(int[] messageIds) {
		DeleteMessagesTask task = new DeleteMessagesTask();
		task.execute(messageIds);
	}
	
	protected DeleteMessagesTask(){}

	@Override
	protected Void doInBackground(int[]... params) {
		// Only the first array is read, and the factory passes exactly one. An empty array deletes
		// nothing.
		for ( int i = 0; i < params[0].length; i++ ) {
			// Each id addresses one row. For example, id 42 gives the path messages/42.
			Uri deleteUri = Uri.parse("content://ru.ralnerel.reborn.messages/messages/"+Integer.toString(params[0][i]));
			QipRebornApplication.getInstance()
								.getContentResolver()
								.delete( deleteUri, null, null);
		}
		return null;
	}

}
