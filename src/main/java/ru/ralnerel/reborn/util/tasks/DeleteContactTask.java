/*
 * Deletes a contact by handle through the native core on a background thread, and returns the
 * core's result code as the task result.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.reborn.QipRebornApplication;

public final class DeleteContactTask extends AsyncTask<Object, Void, Integer> {
	
	
	public static void createAndExecute(int contactId){
		DeleteContactTask task = new DeleteContactTask();
		task.execute(contactId);
	}
	
	protected DeleteContactTask(){}
	
	@Override
	protected Integer doInBackground(Object... params) {
		// createAndExecute autoboxes its int, so this cast holds only for tasks started through
		// that factory.
		Integer contactId = (Integer)params[0];
		int result = QipRebornApplication.getQipCore().deleteContact(contactId);
		return result;
	}

}
