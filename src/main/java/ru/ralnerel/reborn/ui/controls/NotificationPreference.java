/*
 * Dialog preference that configures the alert for one event as a persisted string "option|ringtone
 * uri|vibration ms", where option 0 mutes, 1 plays the built-in sound and 2 plays a picked
 * ringtone. The event index comes from the event attribute in the custom XML namespace and picks
 * the built-in sound from events. The stored string is parsed into fields at initial value and
 * again each time the dialog is bound. The radio group, vibration slider and test button then edit
 * or use those fields, and only the positive button writes them back. The custom button launches
 * the system ringtone picker for a result, whose outcome comes back through setRingtone or
 * onRingtoneDialogCanceled.
 */
package ru.ralnerel.reborn.ui.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.QipSoundPlayer;

public class NotificationPreference extends DialogPreference
{
	public static final String NAMESPACE_QIP = "http://schemas.ralnerel.ru/apk/res/qip";
	public static final String ATTRIBUTE_QIP_EVENT = "event";

	// order of default sounds
	private static final int events[] = {R.raw.incoming, R.raw.outgoing, R.raw.auth_requested, R.raw.auth_granted, R.raw.online};

	private static final int OPTION_NO_SOUND = 0;
	private static final int OPTION_DEFAULT_SOUND = 1;
	private static final int OPTION_CUSTOM_SOUND = 2;

	/**
	 * Index into events; 0 when the attribute is absent.
	 */
	private int qipEvent = 0;
	private RadioGroup radios = null;
	private RadioButton customSound = null;
	private SeekBar duration = null;
	private Button test = null;

	private Uri selectedRingtone = null;
	private int selectedOption = OPTION_DEFAULT_SOUND;
	/**
	 * Vibration length in milliseconds; when set through the slider it is a multiple of 100 from 0
	 * to 2000.
	 */
	private long vibration = 0;

	private QipSoundPlayer testPlayer;

	public NotificationPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		parseAttrs(attrs);

		testPlayer = new QipSoundPlayer();

		setDialogLayoutResource(R.layout.rb_notification_preference_dialog);
	}

	public NotificationPreference(Context context, AttributeSet attrs,
								  int defStyle)
	{
		super(context, attrs, defStyle);

		parseAttrs(attrs);

		testPlayer = new QipSoundPlayer();

		setDialogLayoutResource(R.layout.rb_notification_preference_dialog);
	}

	public void setRingtone(Uri uri)
	{
		// A null uri is treated like a cancelled picker.
		if (uri == null) {
			onRingtoneDialogCanceled();
			return;
		}

		Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
		String displayAs = ringtone.getTitle(getContext());
		customSound.setText(displayAs);
		selectedRingtone = uri;
	}

    public void onRingtoneDialogCanceled()
    {
		// Cancelling falls back to the default option only when no ringtone was ever chosen;
		// otherwise the selection is left as it is.
		if(selectedRingtone == null)
		    radios.check(R.id.radio_default);
    }

    public void setQipEvent(int event)
    {
        qipEvent = event;
    }

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getString(index);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		//initialize options by persisted value or default
		parseValues(getPersistedString("1||0"));

		radios = (RadioGroup) view.findViewById(R.id.radios_sound);
		// The listener is attached before the initial check below, so that check also runs through
		// it; any id other than mute or default counts as custom.
		radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId) {
					case R.id.radio_mute:
						selectedOption = OPTION_NO_SOUND;
						break;

					case R.id.radio_default:
						selectedOption = OPTION_DEFAULT_SOUND;
						break;

					default:
						selectedOption = OPTION_CUSTOM_SOUND;
						break;
				}
			}
		});

		if (selectedOption == OPTION_NO_SOUND)
			radios.check(R.id.radio_mute);
		else if (selectedOption == OPTION_DEFAULT_SOUND)
			radios.check(R.id.radio_default);
		else
			radios.check(R.id.radio_custom);


		customSound = (RadioButton)view.findViewById(R.id.radio_custom);
		customSound.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent rPicker = new Intent();
				rPicker.setAction(RingtoneManager.ACTION_RINGTONE_PICKER);
				rPicker.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
				rPicker.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
				rPicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				rPicker.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

				RingtoneManager toneManager = new RingtoneManager(getContext());
				toneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

				// open the picker only when there is something to pick
				Cursor c = toneManager.getCursor();
				int toneCount = c.getCount();
				c.close();

				// getContext() must be an Activity here, otherwise the cast fails. With no
				// notification tones installed, the picker is skipped and the selection returns to
				// default.
				if(toneCount > 0) {
					((Activity)getContext()).startActivityForResult(rPicker, 0);
				} else {
					DebugHelper.e(getClass().getSimpleName(), "No ringtones can be picked!");
					radios.check(R.id.radio_default);
				}
			}
		});

		// Shows the title of a previously saved ringtone on the custom button; a uri that no
		// longer resolves leaves the button's layout text.
		if(selectedRingtone != null) {
			Ringtone ringtone = RingtoneManager.getRingtone(getContext(), selectedRingtone);
			if (ringtone != null) {
				String displayAs = ringtone.getTitle(getContext());
				customSound.setText(displayAs);
			}
		}

		duration = (SeekBar)view.findViewById(R.id.seek_vibration);
		duration.setMax(20);
		// The slider holds steps of 100 ms, 20 at most. A saved 1500 ms shows as step 15; integer
		// division drops any remainder below 100.
		duration.setProgress((int)vibration / 100);
		duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags update vibration, so the setProgress call above does not write
				// back.
				if (fromUser) {
					vibration = progress * 100;
				}
			}
		});

		test = (Button)view.findViewById(R.id.button_check);
		test.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				test();
			}
		});
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		super.onSetInitialValue(restorePersistedValue, defaultValue);

		// The fallback "1||0" means default sound, no ringtone, no vibration.
		if (restorePersistedValue) {
			parseValues(getPersistedString("1||0"));
		} else {
			parseValues((String)defaultValue);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button persists the fields; both branches dismiss the dialog.
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			persistString(buildSaveString());
			dialog.dismiss();
		}
		else
			dialog.dismiss();
	}

	private String buildSaveString()
	{
		// Option 1 with no ringtone and no vibration builds "1||0", the same string used as the
		// persisted fallback.
		return String.valueOf(Integer.toString(selectedOption)) + "|" +
			   (selectedRingtone != null? selectedRingtone.toString() : "") +
			   "|" + Long.toString(vibration);
	}

	private void parseValues(String saved)
	{
		try {
			// split drops trailing empty fields, so "1|x|" yields two parts and parts[2] throws.
			// Every such error, like a non-number, lands in the catch and restores the defaults.
			// An empty ringtone or vibration field leaves that field's current value in place
			// rather than clearing it.
			String parts[] = saved.split("\\|");

			int variant = Integer.parseInt(parts[0]);
			if (parts[1] != null && parts[1].length() > 0)
				selectedRingtone = Uri.parse(parts[1]);

			if (parts[2] != null && parts[2].length() > 0)
				vibration = Long.parseLong(parts[2]);

			selectedOption = variant;
		}
		catch (Exception ex) {
			selectedRingtone = null;
			vibration = 0;

			selectedOption = OPTION_DEFAULT_SOUND;
		}
	}

	private void test()
	{
		// Nothing to test when muted without vibration.
		if (vibration == 0 && selectedOption == OPTION_NO_SOUND)
			return;

		if (selectedOption == OPTION_CUSTOM_SOUND)
			testPlayer.playUri(getContext(), selectedRingtone);

		// The built-in sound plays only when the event index falls within events.
		if (selectedOption == OPTION_DEFAULT_SOUND && qipEvent < events.length)
			testPlayer.playResource(getContext(), events[qipEvent]);

		if (vibration > 0) {
			Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(vibration);
			}
		}
	}

	private void parseAttrs(AttributeSet attrs)
	{
		// Reads the integer event attribute from the custom namespace, defaulting to 0.
		qipEvent = attrs.getAttributeIntValue(NAMESPACE_QIP,
			ATTRIBUTE_QIP_EVENT, 0);
	}
}
