/*
 * Asks the native core to create an account on a background thread. The factory packs the type,
 * login and password into one Object array in that order, and doInBackground casts them back by
 * position. The core's result is not passed back to the caller.
 */
package ru.ralnerel.reborn.util.tasks;

import android.os.AsyncTask;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.fragments.dialog.QipProgressDialogFragment;

public final class CreateAccountTask extends AsyncTask<Object, Void, Void> {
	
	protected QipProgressDialogFragment pDialog = null;
	
	public static void createAndExecute(AccountInfo.AccountTypes type, String login, String password){
		CreateAccountTask task = new CreateAccountTask();
		task.execute(type, login, password);
	}
	
	protected CreateAccountTask(){}

	/**
	 * A wrong argument order or type fails here with a ClassCastException on the worker thread.
	 */
	@Override
	protected Void doInBackground(Object... args) {
		AccountInfo.AccountTypes type =  (AccountInfo.AccountTypes)args[0];
		String login =  (String)args[1];
		String password =  (String)args[2];
		QipRebornApplication.getQipCore().createAccount(type, login, password);
		return null;
	}

}
