/*
 * ICQ variant of the account settings dialog: it adds server and port fields below the common
 * ones, driven by its own use-defaults box. When that box is checked, the fields are disabled,
 * validation is skipped and the box's state is written as use_defaults. Otherwise ICQValidator
 * checks the server and then the port, and saveSettings stores both in the account's settings.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.validation.ICQValidator;

public class ICQAccountSettingsFragment extends BaseAccountSettingsFragment {
	/**
	 * Hides the base field of the same name, so base code keeps using the base box while this
	 * class uses check_default_icq.
	 */
	private  CheckBox checkUseDefault = null;
	private EditText editServer = null;
	private  EditText editPort = null;

	public static BaseAccountSettingsFragment newInstance(Context context, int handle) {
		return newIcqInstance(context, handle);
	}

	public static ICQAccountSettingsFragment newIcqInstance(Context localContext, int accountHandle) {
		ICQAccountSettingsFragment df = new ICQAccountSettingsFragment();
		setupDialog(localContext, df, accountHandle);
		return df; 
	}
	
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The ICQ fields go into the base layout's container, so findViewById on v finds them.
		fragmentLayout.addView(inflater.inflate(R.layout.rb_icq_account_settings_fragment, null));	
		checkUseDefault = (CheckBox)v.findViewById(R.id.check_default_icq);
		checkUseDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleAllNonDefaultConfiguration(!isChecked);	
			}
		});
		editServer = (EditText)v.findViewById(R.id.edit_server);
		editPort = (EditText)v.findViewById(R.id.edit_port);
		checkUseDefault.setChecked(true);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the base setup has loaded info. The stored settings are shown, the defaults
		// box being on when none is stored, and server and port are enabled only with it off.
		checkUseDefault.setChecked(Boolean.parseBoolean(info.getSettingValue("use_defaults", "true")));
		editServer.setText(notNullString(info.getSettingValue("server", "")));
		editPort.setText(notNullString(info.getSettingValue("port", "")));
		toggleAllNonDefaultConfiguration(!checkUseDefault.isChecked());
	}

	/**
	 * Looks the views up through the activity, and does nothing while the fragment is not
	 * attached.
	 */
	protected void toggleAllNonDefaultConfiguration(boolean enable) {
		if (getActivity() != null) {
			int[] ids = {R.id.label_server, R.id.label_port, 
					R.id.edit_server, R.id.edit_port};
			for(int id :ids) {
				View v = getActivity().findViewById(id);
				if (v != null) 
					v.setEnabled(enable);
			}
		}
	}

	@Override
	public int getSettingsErrorCode() {
		int nServer = 0;
		if (!checkUseDefault.isChecked()) {
			ICQValidator validator = new ICQValidator();
			nServer = validator.getParameterErrorCode("server", editServer.getText().toString().trim());
			int nPort = validator.getParameterErrorCode("port", editPort.getText().toString().trim());
			
			if (nServer == 0) {
				// A server error takes precedence: server 0 and port 7 gives 7, while server 3
				// gives 3 whatever the port.
				nServer = (nPort != 0) ? nPort : 0;
			}
		}
		return nServer;
	}
	
	@Override
	public void saveSettings() {
		super.saveSettings();
		// Written after super.saveSettings, so this box's state replaces the use_defaults value
		// the base stored from its own box.
		info.setSettingValue("use_defaults", Boolean.toString(checkUseDefault.isChecked()));
		String sServer = editServer.getText().toString().trim();
		String sPort = editPort.getText().toString().trim();
		// Stored trimmed, even when the defaults are in use.
		info.setSettingValue("server", sServer);
		info.setSettingValue("port", sPort);
	}


	@Override
	protected void validateAccountType() {
		// Evaluated only with Java assertions enabled; it checks that info is loaded and of the
		// ICQ type.
		assert((info != null) && info.getType().equals(AccountInfo.AccountTypes.ICQ));
	}
}
