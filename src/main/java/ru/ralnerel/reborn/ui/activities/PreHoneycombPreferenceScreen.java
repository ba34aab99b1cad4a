/*
 * Shows settings as a stack of PreferenceActivity screens. With no screen-number extra it inflates
 * the top-level list. Clicking an entry whose key matches keys[i] relaunches this activity with
 * index i, which inflates screens[i]. The antispam screen gets change listeners that push values
 * into the core, switching labs on shows a warning, and a ringtone-picker result goes to the
 * NotificationPreference clicked last. onResume closes the screen whenever the application's
 * native state is not READY.
 */
package ru.ralnerel.reborn.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.ui.controls.NotificationPreference;
import ru.ralnerel.reborn.util.InitHelper;

public class PreHoneycombPreferenceScreen extends PreferenceActivity {

    /**
     * Index into screens; absent or negative means the top-level list.
     */
    protected final static String EXTRA_SCREEN_NUMBER = "show_screen";
    protected static final String EXTRA_SCREEN_KEY = "show_screen_key";

    /**
     * Parallel to screens: keys[2], the notifications header, opens screens[2], the notification
     * preferences, so the two orders must match.
     */
    final static int keys[] = new int[] { R.string.rb_prefs_header_main_key, R.string.rb_prefs_header_ui_key,
            R.string.rb_prefs_header_notifications_key, R.string.rb_prefs_header_qip_key,
            R.string.rb_prefs_header_antispam_key, R.string.rb_prefs_header_experimental_key};
    final static int screens[] = new int[] { R.xml.rb_main_preferences, R.xml.rb_ui_preferences,
            R.xml.rb_notification_preferences, R.xml.rb_qip_preferences, R.xml.rb_antispam_preferences,
            R.xml.qip_labs_preferences};
    private NotificationPreference selectedNotificationPref = null;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();
        // The default of -1 marks a missing extra, and any negative index also falls through to
        // the top-level list.
        if (myIntent != null && myIntent.getIntExtra(EXTRA_SCREEN_NUMBER, -1) >= 0) {
            int prefIndex = myIntent.getIntExtra(EXTRA_SCREEN_NUMBER, 0);

            // Only the upper bound needs a check here, since negatives never reach this branch;
            // with six entries, index 6 throws.
            if (prefIndex >= screens.length) {
                throw new RuntimeException("Bad preference screen number");
            }

            addPreferencesFromResource(screens[prefIndex]);

            // Compares resource ids, so the listeners are attached only when the antispam XML was
            // loaded.
            if (screens[prefIndex] == R.xml.rb_antispam_preferences) {
                initAntispamPreferences(this, getPreferenceScreen());
            }
        } else {
            addPreferencesFromResource(R.xml.rb_top_preferences);
        }

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        // Every matching key starts a subscreen, and the click still goes to super afterwards.
        for (int i = 0; i < keys.length; i++) {
            if (getString(keys[i]).equals(preference.getKey())) {
                runSubscreen(i);
            }
        }

        // Remembered so that onActivityResult can pass the ringtone picker's result back to it.
        if (preference instanceof NotificationPreference) {
            selectedNotificationPref = (NotificationPreference) preference;
        }

        showLabsWarningIfNeeded(this, preference);

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Wires the antispam screen's preferences to the core. Shared with HoneycombPreferenceScreen.
     */
    static void initAntispamPreferences(Context context, PreferenceScreen root) {
        // initializing Antispam Mode preference

        Preference prefMode = root.findPreference(context.getString(R.string.rb_prefs_antispam_mode_key));

        // Needs root to hold preferences under the mode, question and answer keys.
        prefMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The value's string form is parsed, so "2" becomes mode 2; a non-numeric value
                // throws NumberFormatException.
                Integer value = Integer.valueOf(newValue.toString());
                InitHelper.setAntispamMode(value);
                return true;
            }
        });

        // initializing Antispam Question preference

        Preference prefQuestion = root.findPreference(context.getString(R.string.rb_prefs_antispam_question_key));

        prefQuestion.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The cast needs the preference to report String values.
                QipRebornApplication.getQipCore().setAntispamQuestion((String) newValue);
                return true;
            }
        });

        // initializing Antispam Answer preference

        Preference prefAnswer = root.findPreference(context.getString(R.string.rb_prefs_antispam_answer_key));

        prefAnswer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                QipRebornApplication.getQipCore().setAntispamAnswer((String) newValue);
                return true;
            }
        });
    }

    /**
     * Warns when labs were just switched on. Shared with HoneycombPreferenceScreen.
     */
    static void showLabsWarningIfNeeded(Context context, Preference preference) {
        // Checks for a null key before comparing, and the cast needs the labs preference to be a
        // CheckBoxPreference.
        if (preference.getKey() != null && preference.getKey().equals(context.getString(R.string.rb_prefs_use_labs_key))) {

            CheckBoxPreference labs = (CheckBoxPreference) preference;

            // No warning is shown when the box is unchecked.
            if (labs.isChecked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle(R.string.rb_prefs_use_labs);
                builder.setMessage(R.string.rb_message_labs_enabled);

                builder.setPositiveButton(R.string.rb_button_okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void runSubscreen(int screenNumber) {
        // Starts another instance of this class on top of the current one, which shows the chosen
        // subscreen.
        Intent subscreen = new Intent(PreHoneycombPreferenceScreen.this, PreHoneycombPreferenceScreen.class);
        subscreen.putExtra(EXTRA_SCREEN_NUMBER, screenNumber);
        startActivity(subscreen);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded even on cancel, so the preference can react; super sees only OK
        // results.
        forwardRingtoneResult(selectedNotificationPref, resultCode, data);
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hands the ringtone picker's result to the preference that opened it. Shared with
     * HoneycombPreferenceScreen.
     */
    @SuppressWarnings("deprecation")
    static void forwardRingtoneResult(NotificationPreference notificationPref, int resultCode, Intent data) {
        // A cancel calls onRingtoneDialogCanceled, while an OK result without a picked URI extra
        // changes nothing.
        if (resultCode != RESULT_OK) {
            if (notificationPref != null) {
                notificationPref.onRingtoneDialogCanceled();
            }
        } else {
            if (data.hasExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)) {
                if (notificationPref != null) {
                    notificationPref.setRingtone((Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the reference so the activity no longer holds the clicked preference.
        selectedNotificationPref = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception while reading the state, such as a null state, also closes the screen.
            if (!QipRebornApplication.getInstance().getState().getNativeState().equals(QipRebornApplication.NativeState.READY)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

}
