/*
 * Renames a contact on a background thread, then notifies contact-list listeners. The result is
 * always 0.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;

public final class RenameContactTask extends AsyncTask<Object, Void, Integer> {

	public static void createAndExecute(Contact contact, String newName){
		// Applies only when assertions are enabled. It requires a non-empty name.
		assert ( contact != null && newName != null && newName.length() > 0);
		RenameContactTask task = new RenameContactTask();
		task.execute(contact, newName);
	}
	
	protected RenameContactTask(){}
	
	@Override
	protected Integer doInBackground(Object... params) {
		Contact contact = (Contact)params[0];
		String newName =  (String)params[1];
		contact.rename(newName);
		// Notification follows the rename, so listeners read the new name.
		QipRebornApplication.getContacts().notifyContacts();
		return 0;
	}

}
