/*
 * Account settings dialog that protocol-specific subclasses build on. A factory stores the account
 * handle and a resolved dialog theme in the fragment arguments. onCreate applies the theme, and
 * onCreateView inflates a common layout whose fragment_info container the subclasses fill.
 * onActivityCreated then loads the account's AccountInfo and wires the buttons. Subclasses hook in
 * through toggleAllNonDefaultConfiguration, getSettingsErrorCode, saveSettings and
 * validateAccountType; pressing okay validates, saves, asks the core to update the account and
 * closes.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.UIHelper;

public class BaseAccountSettingsFragment extends DialogFragment {


	public static final String DIALOG_TAG = "account_settings";
	/**
	 * Keys are prefixed with the canonical class name and, being declared here, are shared by
	 * every subclass, so setupDialog and the lifecycle methods read the same entries whatever the
	 * concrete class.
	 */
	protected static final String KEY_THEME_ID = BaseAccountSettingsFragment.class.
			getCanonicalName() + ".KEY_THEME_ID";
	protected static final String KEY_ACCOUNT_HANDLE = BaseAccountSettingsFragment.class.
			getCanonicalName() + ".KEY_ACCOUNT_HANDLE";

	protected int accountHandle;
	/**
	 * Null until loadInfo runs in onActivityCreated; methods that read it, such as saveSettings,
	 * expect that to have happened.
	 */
	protected AccountInfo info = null;
	protected TextView dialogTitleView = null;
	protected Button okayButton = null;
	protected Button cancelButton = null;
	protected TextView passwordTextView = null;
	protected CheckBox checkUseDefault;
	protected LinearLayout fragmentLayout = null;

	/**
	 * TextUtils.isEmpty is true for both null and a zero-length string, so either comes back as an
	 * empty string, ready for setText.
	 */
	protected static String notNullString(String string) {
		return TextUtils.isEmpty(string) ? "" : string;
	}

	public static BaseAccountSettingsFragment newInstance(Context localContext, int accountHandle)
	{
		BaseAccountSettingsFragment df = new BaseAccountSettingsFragment();
		setupDialog(localContext, df, accountHandle);
		return df;
	}

	/**
	 * Reuses an existing arguments bundle when the fragment already has one, so entries put there
	 * earlier survive; only a fresh bundle needs setArguments. The theme id is the resource that
	 * the qipDialogTheme attribute resolves to in the caller's theme.
	 */
	protected static final void setupDialog(Context localContext,
	                                       BaseAccountSettingsFragment dialog,
	                                       int accountHandle)
	{
		Bundle arguments;
		if (dialog.getArguments() != null) {
			arguments = dialog.getArguments();		
		} else {
			arguments = new Bundle();
		}
		TypedValue outValue = new TypedValue();
		localContext.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
		arguments.putInt(KEY_THEME_ID, outValue.resourceId);
		arguments.putInt(KEY_ACCOUNT_HANDLE, accountHandle);
		if (dialog.getArguments() == null) {
			dialog.setArguments(arguments);
		}
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rb_base_account_settings_fragment, null);
		fragmentLayout = (LinearLayout)v.findViewById(R.id.fragment_info);
		passwordTextView = (TextView)v.findViewById(R.id.edit_password);
		// A missing handle reads as 0.
		accountHandle = getArguments().getInt(KEY_ACCOUNT_HANDLE, 0);	
		checkUseDefault = (CheckBox)v.findViewById(R.id.check_default_jabber);
		// Checking the defaults box disables the non-default fields, and unchecking it enables
		// them.
		checkUseDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleAllNonDefaultConfiguration(!isChecked);	
			}
		});
		checkUseDefault.setChecked(false);
		// Hidden unless a subclass calls ShowCheckUseDefault.
		checkUseDefault.setVisibility(View.GONE);
		return v;
	}

	protected void ShowCheckUseDefault() {
		checkUseDefault.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing here; subclasses enable or disable their own fields, with enable false meaning
	 * the defaults are in use.
	 */
	protected void toggleAllNonDefaultConfiguration(boolean enable) {
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments written by setupDialog; the theme id is the one resolved at
		// creation.
		setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt(KEY_THEME_ID));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Window w = getDialog().getWindow();
		w.setGravity(Gravity.CENTER);
		// Width comes from UIHelper for the current screen; height wraps the content.
		int hLayout = UIHelper.getDialogWidthForScreen();
		w.setLayout(hLayout, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first, since everything below reads info.
		loadInfo();
		if (Boolean.parseBoolean(info.getSettingValue("use_defaults", "false"))) {
			checkUseDefault.setChecked(true);
		} else {
			checkUseDefault.setChecked(false);
		}
		// Applied explicitly because setChecked calls the listener only when the checked state
		// changes, so an unchanged box would otherwise leave the fields as they were.
		toggleAllNonDefaultConfiguration(!checkUseDefault.isChecked());
		validateAccountType();
		View v = getView();
		dialogTitleView = (TextView)v.findViewById(R.id.label_dialog_title); 
		if (dialogTitleView != null) {
			dialogTitleView.setText(info.getDisplayedName());
		}
		okayButton = (Button)v.findViewById(R.id.button_okay);
		okayButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Nonzero means invalid: the code is passed straight to ToastHelper.showLong and
				// the dialog stays open.
				int error = getSettingsErrorCode();
				if (error != 0) {
					ToastHelper.showLong(error);
				} else {
					saveSettings();
					// Settings are saved before the core is asked to update the account, so the
					// update sees the new values.
					QipRebornApplication.getQipCore().updateAccount(accountHandle);
					dismiss();
				}
			}
		});
		cancelButton = (Button)v.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Zero means valid; subclasses return their validators' codes.
	 */
	public int getSettingsErrorCode() {
		return 0;
	}
	
	public void saveSettings() {
		info.setSettingValue("use_defaults", Boolean.toString(checkUseDefault.isChecked()));
		String password = passwordTextView.getText().toString();
		// A blank field leaves the stored password unchanged; a new one is set and the account
		// list is saved right away.
		if (!TextUtils.isEmpty(password)) {
			QipRebornApplication.getQipCore().setAccountPassword(accountHandle, password);
			QipRebornApplication.getQipCore().saveAccounts();
		}
	}
	
	protected void validateAccountType() {
	
	}
	

	protected void loadInfo() {
		info = QipRebornApplication.getContacts().getAccountInfo(getArguments().
				getInt(KEY_ACCOUNT_HANDLE), false);
		validateAccountType();
	}
	
	/**
	 * Shows its views only while the box is checked. The constructor applies the initial state at
	 * once, because the listener fires only on later changes.
	 */
	protected class HideOnCheck implements CompoundButton.OnCheckedChangeListener {
		
		private View[] views;
		
		public HideOnCheck(View[] views, boolean isChecked) {
			this.views = views;
			for (View view : views) {
				view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			for (View view : views) {
				view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		}
		
	}
	
}
