/*
 * Dialog preference that stores a UI mode as an int through a three-way radio group. When the
 * dialog is built, the persisted value selects the checked radio. The checked radio is mapped back
 * to the int and persisted only when the dialog is confirmed.
 */
package ru.ralnerel.reborn.ui.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import ru.ralnerel.mobile.R;

public class UiModePreference extends DialogPreference{
	private RadioGroup radios;
	public UiModePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UiModePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		final View parent = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.rb_uimode_dialog, null);
		radios = (RadioGroup)parent.findViewById(R.id.rgroup_uimode);

		builder.setView(parent);

		// 0 = auto, 1 = day, 2 = night
		int uimode = getPersistedInt(0);
		// Any stored value other than 1 or 2, including the default 0, checks auto.
		radios.check(uimode == 2 ? R.id.radio_ui_night :
				uimode == 1 ? R.id.radio_ui_day : R.id.radio_ui_auto);

		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			final int radio = radios.getCheckedRadioButtonId();
			// Any id that is neither auto nor day maps to 2, including -1 when no button is
			// checked.
			final int uimode = radio == R.id.radio_ui_auto ? 0 :
					radio == R.id.radio_ui_day ? 1 : 2;
			persistInt(uimode);
		}

		super.onDialogClosed(positiveResult);
	}
}
