/*
 * Closes a chat with a metacontact off the UI thread. It then rebuilds the contact manager, tells
 * listeners the chat list is ready, and updates the notification icon.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.QipContactListManager;

public class CloseChatTask extends AsyncTask<Integer, Void, Void> {
	
	public static void createAndExecute(int chatId) {
		CloseChatTask task = new CloseChatTask();
		task.execute(chatId);
	}
	
	protected CloseChatTask() {
	}

	@Override
	protected Void doInBackground(Integer... params) {
		int chatId = params[0];
		QipContactListManager manager = QipRebornApplication.getContacts();
		manager.closeChatWithMetacontact(chatId);
		// The rebuild runs before notifyChatsReady, so listeners are told only after the chat has
		// been removed and the data prepared.
		manager.prepare();
		manager.notifyChatsReady();
		QipRebornApplication.getInstance().getNotificationManager().adjustIcon();
		return null;
	}

}
