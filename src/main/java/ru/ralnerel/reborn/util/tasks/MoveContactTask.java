/*
 * Moves a contact into another group on a background thread, then tells contact-list listeners to
 * refresh.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.Group;

public final class MoveContactTask extends AsyncTask<Object, Void, Void> {

	public static void createAndExecute(Contact contact, Group newGroup){
		// This check runs only when Java assertions are enabled. Otherwise, null arguments reach
		// doInBackground.
		assert ( contact != null && newGroup != null);
		MoveContactTask task = new MoveContactTask();
		task.execute(contact, newGroup);
	}
	
	protected MoveContactTask(){}
	
	@Override
	protected Void doInBackground(Object... params) {
		Contact contact = (Contact)params[0];
		Group group =  (Group)params[1];
		contact.moveToGroup(group);
		// Listeners are notified only after the move call returns.
		QipRebornApplication.getContacts().notifyContacts();
		return null;
	}

}
