/*
 * Sends an authorization request, with a reason text, to every child of a metacontact on a
 * background thread. The metacontact is looked up by handle, and its child list is refreshed from
 * a NativeContactInfo that describes that handle. Each child whose handle and owning account are
 * both non-zero then receives the request. For each such child, an outgoing auth-request history
 * entry carrying the reason is saved first, and then the core sends the request. When no
 * metacontact is found, the task only logs this and sends nothing.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.qiplib.NativeContactInfo;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.HistoryHelper;

public class SendAuthRequestTask extends AsyncTask<Object, Void, Void> {

	public static void createAndExecute(int contactHandle, String reason) {
		DebugHelper.e("Debug", "Creating auth task");
		SendAuthRequestTask task = new SendAuthRequestTask();
		task.execute(contactHandle, reason);
	}

	protected SendAuthRequestTask() {
	}

	@Override
	protected Void doInBackground(Object... params) {
		DebugHelper.e(getClass().getSimpleName(), "Running auth task");
		int contactHandle = (Integer) params[0];
		String reason = (String) params[1];

		Contact meta = QipRebornApplication.getContacts().getMetaContact(
				contactHandle, true);
		if (meta == null) {
			DebugHelper.e(getClass().getSimpleName(),
					"No metacontact found");
		} else {
			DebugHelper.d(getClass().getSimpleName(),
					"Getting childs for " + meta.getDisplayedName());
			NativeContactInfo info = new NativeContactInfo();
			info.describeContactByHandle(contactHandle);
			// The refresh must happen before the loop so that newly known children are included.
			meta.updateChilds(info);
			for (int i = 0; i < meta.getChildHandles().size(); i++) {
				int childHandle = meta.getChildHandles().get(i);
				int accountHandle = QipRebornApplication.getQipCore()
						.getObjectAccountHandle(childHandle);
				// A child without a handle or account is skipped, and the loop goes on to the next
				// one.
				if (childHandle != 0 && accountHandle != 0) {
					Contact c = QipRebornApplication.getContacts()
							.getContact(childHandle, false);
					DebugHelper.d(getClass().getSimpleName(),
							"Sending to contact " + c.getUin());
					// The history entry is saved before the network call, so the request appears
					// in the chat history even if the send call fails afterwards.
					History h = HistoryHelper.createOutgoingAuthRequestForContact(c);
					h.setText(reason);
					h.save(QipRebornApplication.getInstance());
					QipRebornApplication.getQipCore().sendAuthRequest(
							accountHandle, childHandle, reason);
				}
			}
		}
		return null;
	}

}
