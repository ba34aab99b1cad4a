/*
 * Renames a group on a background thread, then notifies contact-list listeners. The result is
 * always 0.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Group;

public final class RenameGroupTask extends AsyncTask<Object, Void, Integer> {

	public static void createAndExecute(Group group, String newName){
		// Checks for null only, so an empty name passes. The check also applies only when
		// assertions are enabled.
		assert ( group != null && newName != null);
		RenameGroupTask task = new RenameGroupTask();
		task.execute(group, newName);
	}
	
	protected RenameGroupTask(){}
	
	@Override
	protected Integer doInBackground(Object... params) {
		Group group = (Group)params[0];
		String newName =  (String)params[1];
		group.rename(newName);
		QipRebornApplication.getContacts().notifyContacts();
		return 0;
	}

}
