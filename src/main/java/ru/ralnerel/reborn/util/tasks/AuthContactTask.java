/*
 * Runs a contact authorization decision on a background thread. The factory packs the account
 * handle, contact handle and flag into one Object array in that order, and doInBackground unboxes
 * them by position. It sends the decision to the native core and then, for a plain contact,
 * removes the stored authorization-request messages for that contact through the content resolver.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.util.HistoryHelper;

public class AuthContactTask extends AsyncTask<Object, Void, Void> {
	
	/**
	 * Each AsyncTask instance can run only once, so every call builds a new task.
	 */
	public static void createAndExecute(int accountHandle, int contactHandle, boolean authorize) {
		AuthContactTask task = new AuthContactTask();
		task.execute(accountHandle, contactHandle, authorize);
	}
	
	protected AuthContactTask(){}
	
	@Override
	protected Void doInBackground(Object... params) {
		int accHandle = (Integer)params[0];
		int handle = (Integer)params[1];
		boolean auth = (Boolean)params[2];
		// The contact is fetched before the core call, and its isMeta flag and hash key are needed
		// below.
		Contact contact = QipRebornApplication.getContacts().getContactOrMetacontact(handle, false);
		QipRebornApplication.getQipCore().authorizeContact(accHandle, handle, auth);
		// Delete history messages of type 1 for this contact
		if (!contact.isMeta()) {
			String key = HistoryHelper.generateHashKeyString(contact);
			QipRebornApplication.getInstance()
								.getContentResolver()
								.delete(History.MESSAGES_URI,
										"contact_sign = ? AND type="+Integer.toString(History.MESSAGE_TYPE_AUTH),
										new String[] { key });
		}

		return null;
	}

}
