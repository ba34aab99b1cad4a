/*
 * Sends one authorization decision to every child of a metacontact, on a background thread. The
 * metacontact is fetched by handle, and its child list is refreshed from a NativeContactInfo that
 * describes the same handle. The core is then called once for each child whose handle and owning
 * account are both non-zero. When no metacontact is found, nothing is sent.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.qiplib.NativeContactInfo;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;

public class AuthMetaContactTask extends AsyncTask<Object, Void, Void> {
	
	public static void createAndExecute(int metaContactHandle, boolean authorize) {
		AuthMetaContactTask task = new AuthMetaContactTask();
		task.execute(metaContactHandle, authorize);
	}
	
	protected AuthMetaContactTask(){}

	@Override
	protected Void doInBackground(Object... args) {
		int contactHandle = (Integer)args[0];
		boolean authorize = (Boolean)args[1];
		Contact meta = QipRebornApplication.getContacts().getMetaContact(contactHandle, true);
		if ( meta != null ) {
			NativeContactInfo info = new NativeContactInfo();
			info.describeContactByHandle(contactHandle);
			// The child list is refreshed before the loop, so the loop sees the current children
			// rather than a cached list.
			meta.updateChilds(info);
			for (int i = 0; i < meta.getChildHandles().size(); i++) {
				int childHandle = meta.getChildHandles().get(i);
				int accountHandle = QipRebornApplication.getQipCore().getObjectAccountHandle(childHandle);
				// A child with a zero handle or a zero account handle is skipped. The other
				// children are still processed.
				if ( childHandle != 0 && accountHandle != 0 ) {
					QipRebornApplication.getQipCore().authorizeContact(accountHandle, childHandle, authorize);
				}
			}
		}
		return null;
	}

}
