/*
 * Confirmation preference that logs the user out when the dialog's positive button is pressed. It
 * points notifications at the start screen, launches that screen with the reset-main-account
 * action, marks application state as logged out and notifies an optional listener.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.ui.activities.StartScreen;

/**
 * Displays a confirm dialog and if user completely wants to logout
 * resets the main account through the start screen and marks the state as logged out
 * 
 */
public class LogoutPreference extends DialogPreference {

	private OnLogoutListener onLogoutListener = null;

	public interface OnLogoutListener {

		public void onLogoutCLicked();
	}

	public LogoutPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LogoutPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent resetQip = new Intent(getContext(), StartScreen.class);
			resetQip.setAction("ru.ralnerel.reborn.ui.StartScreen.ACTION_RESET_MAIN_ACCOUNT");
			QipRebornApplication.getInstance().getNotificationManager().setTargetToStartScreen();
			getContext().startActivity(resetQip);
			QipRebornApplication.getInstance().getState().setLoggedIn(false);
			// The listener is cleared after firing, so each registration is notified at most once;
			// a new one must be set before the next logout.
			if (onLogoutListener != null) {
				onLogoutListener.onLogoutCLicked();
				onLogoutListener = null;
			}
		}
		// Dismissal happens for every button, positive or not.
		dialog.dismiss();
	}

	public void setOnLogoutListener(OnLogoutListener onLogoutListener) {
		this.onLogoutListener = onLogoutListener;
	}
}
