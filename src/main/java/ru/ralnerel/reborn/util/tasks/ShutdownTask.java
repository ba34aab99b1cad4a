/*
 * Shuts down the native core on a background thread, then removes old history according to the
 * user's settings. Afterwards, on the UI thread, it marks the application's native state as shut
 * down.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.util.HistoryHelper;
import ru.ralnerel.reborn.util.SettingsHelper;

public class ShutdownTask extends AsyncTask<Void, Void, Void> {
	
	public static void createAndExecute() {
		ShutdownTask task = new ShutdownTask();
		task.execute();
	}
	
	protected ShutdownTask() {
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			QipRebornApplication.getQipCore().shutdownKernel();
			SettingsHelper settings = new SettingsHelper(QipRebornApplication.getInstance());
			// When history is not kept, cleanup runs with a value of 1. When it is kept, the
			// configured interval is used only if it is greater than 0, so 0 disables cleanup.
			if ( !settings.isSaveHistory() ) {
				HistoryHelper.deleteExpiredHistory(1L);
			}
			else {
				long timeout = settings.getHistoryCleanupInterval();
				if ( timeout > 0 ) {
					HistoryHelper.deleteExpiredHistory(timeout);
				}
			}
		}
		catch (Exception e) {
			
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread after the background work, whether or not that work succeeded.
		QipRebornApplication.getInstance().getState().setNativeState(QipRebornApplication.NativeState.SHUTTED_DOWN);
	}
}
