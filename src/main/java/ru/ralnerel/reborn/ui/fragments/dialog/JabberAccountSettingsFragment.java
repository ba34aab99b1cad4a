/*
 * Jabber variant of the XMPP account settings dialog. It adds manual server, port and
 * custom-server fields, reading and writing them through the core by account handle rather than
 * through AccountInfo. The custom-server box shows or hides the server and port fields. The
 * use-defaults path enables or disables those fields together with that box. Validation and saving
 * call the superclass first, then handle these fields.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.validation.JabberValidator;

public class JabberAccountSettingsFragment extends XMPPAccountSettingsFragment {
	/**
	 * Same factory as newJabberInstance, declared with the superclass return type.
	 */
	public static XMPPAccountSettingsFragment newInstance(Context context, int handle) {
		return newJabberInstance(context, handle);
	}

	public static JabberAccountSettingsFragment newJabberInstance(Context localContext, int accountHandle) {
		JabberAccountSettingsFragment df = new JabberAccountSettingsFragment();
		setupDialog(localContext, df, accountHandle);
		return df; 
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		fragmentLayout.addView(inflater.inflate(R.layout.rb_jabber_account_settings_fragment,
				null));
		String sServer = notNullString(QipRebornApplication.getQipCore().getJabberManualServer(accountHandle));
		// Concatenating with an empty string turns the stored port into text for the field.
		String sPort = "" + QipRebornApplication.getQipCore().getJabberManualPort(accountHandle);
		((EditText)v.findViewById(R.id.edit_server)).setText(sServer);
		((EditText)v.findViewById(R.id.edit_port)).setText(sPort);
		CheckBox checkCustomServer = (CheckBox)v.findViewById(R.id.check_custom_server);
		checkCustomServer.setChecked(QipRebornApplication.getQipCore().getJabberManualServerEnabled(accountHandle));
		// HideOnCheck sets the fields' visibility from the box's current state right away, then
		// follows later changes.
		checkCustomServer.setOnCheckedChangeListener(new HideOnCheck(
				new View[] {v.findViewById(R.id.edit_server), v.findViewById(R.id.label_server),
						v.findViewById(R.id.edit_port), v.findViewById(R.id.label_port)},
				checkCustomServer.isChecked()));
		return v;
	}

	
	@Override
	protected void toggleAllNonDefaultConfiguration(boolean enable) {
		super.toggleAllNonDefaultConfiguration(enable);
		int[] ids = {R.id.label_server, R.id.label_port, 
				R.id.edit_server, R.id.edit_port, R.id.check_custom_server};
		for(int id :ids) {
			// Uses getView, so this needs the fragment's view to exist.
			View v = getView().findViewById(id);
			if (v != null) 
				v.setEnabled(enable);
		}
	}
	
	@Override
	public int getSettingsErrorCode() {
		// The first nonzero code wins, checked in this order: parent class, then, with the
		// custom-server box checked, server and port.
		int errorCode;
		// With the defaults in use, nothing is validated and 0 is returned.
		if (checkUseDefault.isChecked())
			errorCode = 0;
		else {
			JabberValidator validator = new JabberValidator();
			String server = ((EditText)getView().findViewById(R.id.edit_server)).getText().toString().trim();
			String port = ((EditText)getView().findViewById(R.id.edit_port)).getText().toString().trim();
			errorCode = super.getSettingsErrorCode();
			if (errorCode == 0 && ((CheckBox)getView().findViewById(R.id.check_custom_server)).isChecked()) {
				errorCode = validator.getParameterErrorCode("server", server);
				if (errorCode == 0)
					errorCode = validator.getParameterErrorCode("port", port);
			}
		}
		return errorCode;
	}
	
	@Override
	public void saveSettings() {
		super.saveSettings();
		String server = ((EditText)getView().findViewById(R.id.edit_server)).getText().toString().trim();
		String portText = ((EditText)getView().findViewById(R.id.edit_port)).getText().toString().trim();
		int port;
		try {
			port = Integer.parseInt(portText);
		} catch (NumberFormatException e) {
			// unparsable or empty port falls back to 0
			port = 0;
		}
		// Server, port and the custom-server flag are stored even when that box is unchecked, so
		// onCreateView shows the entered values again next time.
		QipRebornApplication.getQipCore().setJabberManualServer(accountHandle, server);
		QipRebornApplication.getQipCore().setJabberManualPort(accountHandle, port);
		QipRebornApplication.getQipCore().setJabberManualServerEnabled(accountHandle, ((CheckBox)getView().findViewById(R.id.check_custom_server)).isChecked());
	}
	
	/**
	 * Left empty, so no account-type check is made for this dialog.
	 */
	protected void validateAccountType() {
	}

}
