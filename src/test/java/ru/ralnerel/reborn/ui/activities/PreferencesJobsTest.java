/*
 * Robolectric tests drive the signed-in app through the Host harness: each test signs in with
 * signedIn, goes from MainScreen's menu into the preference headers, About or the rate prompt,
 * acts on preferences and dialogs, then checks the stored result in SettingsHelper, the shared
 * preferences or the native core. Preference work goes through openHeader, which finishes screens
 * until the header list is on top before clicking a header, and through click and find, which
 * locate a preference by its key in the list the top activity shows. The rate-prompt tests raise
 * SettingsHelper's quit and receive_message event counts with quitsBefore and messageAFriend
 * before resume brings the main screen back.
 */
package ru.ralnerel.reborn.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import ru.ralnerel.host.Host;
import ru.ralnerel.host.PhoneContent;
import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.NativeCoreInfo;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.util.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class PreferencesJobsTest {
    /**
     * Upper bound handed to every until and screen wait in this class.
     */
    private static final long WAIT = 20000;

    /**
     * Application context used to resolve preference keys and messages and to build the
     * SettingsHelper instances read by the assertions.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void optionsOpensEachScreenAndAChangedPreferenceTakesEffect() {
        Host host = signedIn("olga@ralnerel.ru");
        MainScreen main = (MainScreen) host.top();
        // an offline friend in a group: hidden while offline contacts are
        AccountInfo base = QipRebornApplication.getContacts().getAccounts().get(0);
        // The group id returned here is where the contact below is placed; the run in between
        // gives the host time to handle the group before the contact refers to it.
        int friends = QipRebornApplication.getQipCore().createGroup("Friends");
        host.run(300);
        QipRebornApplication.getQipCore().createContact(base.getNativeHandle(), friends, "pal@ralnerel.ru", "Pal");
        host.until("the contact", () -> QipRebornApplication.getContacts().searchContacts("Pal").size() == 1, WAIT);
        host.run(300);
        // Zero rows means the new friend is filtered out, which is the starting state the
        // hide-offline click later reverses.
        assertEquals(0, contactRows(main));

        shadowOf(main).clickMenuItem(R.id.menu_item_options);
        HoneycombPreferenceScreen headers = host.screen(HoneycombPreferenceScreen.class, WAIT);
        // One key per header, in header order, so each entry pins which header index opens which
        // screen; the later openHeader calls rely on this order, using 1 for the UI screen, 2 for
        // sound, 4 for antispam and 5 for labs.
        String[] firstKeys = { key(R.string.rb_prefs_lock_screen_key), key(R.string.rb_prefs_use_smileys_key),
                key(R.string.rb_prefs_use_sound_key), key(R.string.rb_prefs_save_password_key),
                key(R.string.rb_prefs_antispam_mode_key), key(R.string.rb_prefs_use_labs_key) };
        for (int i = 0; i < firstKeys.length; i++) {
            openHeader(host, headers, i);
            String wanted = firstKeys[i];
            // Waits until the top activity shows a preference list holding key i, proving that
            // header i opened its own screen.
            host.until("screen " + i, () -> find(host, wanted) != null, WAIT);
        }

        // UI: show offline contacts
        openHeader(host, headers, 1);
        // The click toggles the hide-offline setting, so reading false afterwards means it was on
        // before, as the empty contact list showed.
        click(host, key(R.string.rb_prefs_hide_offline_key));
        assertFalse(new SettingsHelper(app).isHideOffline());

        // Antispam: the mode reaches the kernel, and so does the question
        openHeader(host, headers, 4);
        click(host, key(R.string.rb_prefs_antispam_mode_key));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        host.run(100);
        // Item 1 of the mode list, clicked just above, must switch antispam on, block
        // authorization requests and leave the from-NIL option off; all three are read back from
        // the core.
        assertTrue(QipRebornApplication.getQipCore().getAntispamEnabled());
        assertTrue(QipRebornApplication.getQipCore().getAntispamBlockAuth());
        assertFalse(QipRebornApplication.getQipCore().getAntispamFromNIL());
        click(host, key(R.string.rb_prefs_antispam_question_key));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The question dialog's EditText is found by walking its decor view, and it must start out
        // holding the default question text.
        EditText text = editIn(question.getWindow().getDecorView());
        assertEquals(app.getString(R.string.rb_antispam_default_question), text.getText().toString());
        text.setText("Capital of France?");
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        // A fresh NativeCoreInfo filled by retrieve reads the question back from the core, showing
        // that the OK button passed the new text through.
        NativeCoreInfo core = new NativeCoreInfo();
        core.retrieve();
        assertEquals("Capital of France?", core.getAntispamQuestion());

        // back on the contact list, the offline friend shows
        while (host.top() != main) {
            // Finishing whichever screen is on top, one at a time with a run between, unwinds the
            // preference screens until MainScreen is resumed and can redraw its list with offline
            // contacts shown.
            host.top().finish();
            host.run(100);
        }
        // Exactly one row: the offline friend created at the start, now visible.
        host.until("the friend's row", () -> contactRows(main) == 1, WAIT);
    }

    @Test
    public void theCustomControlsOpenStoreAndShowTheirValues() {
        Host host = signedIn("pavel@ralnerel.ru");
        shadowOf(host.top()).clickMenuItem(R.id.menu_item_options);
        HoneycombPreferenceScreen headers = host.screen(HoneycombPreferenceScreen.class, WAIT);
        // Default shared preferences hold the raw strings the custom dialogs save, read back under
        // each preference's key.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // the incoming message's sound and vibration: muted, 400 ms, tried with the test button
        openHeader(host, headers, 2);
        String incoming = key(R.string.rb_prefs_incoming_notification_key);
        click(host, incoming);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_mute)).setChecked(true);
        SeekBar vibration = dialog.findViewById(R.id.seek_vibration);
        // Four DPAD-right presses leave the vibration bar at step 4, as the reopened dialog
        // confirms below, and the test button turns that into 400 ms of vibration.
        for (int i = 0; i < 4; i++) {
            vibration.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        dialog.findViewById(R.id.button_check).performClick();
        assertEquals(400, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        // The stored value has the form mode|ringtone|milliseconds: mute is mode 0 with an empty
        // ringtone part, followed by the 400 ms.
        assertEquals("0||400", prefs.getString(incoming, null));
        assertTrue(new SettingsHelper(app).isMuteIncoming());
        // Reopening the dialog checks that the stored string is read back into the radio group and
        // the bar.
        click(host, incoming);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(R.id.radio_mute, ((RadioGroup) dialog.findViewById(R.id.radios_sound)).getCheckedRadioButtonId());
        assertEquals(4, ((SeekBar) dialog.findViewById(R.id.seek_vibration)).getProgress());
        // a sound of the phone's, picked in the ringtone picker
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Media-store queries now return PhoneSounds' single row, id 7 titled Chime, matching the
        // tone URI the picker hands back below.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PhoneSounds());
        // Choosing a custom sound makes the app send a ringtone-picker intent, which the host
        // records as the last entry in outside.
        dialog.findViewById(R.id.radio_custom).performClick();
        host.run(100);
        Intent picker = host.outside.get(host.outside.size() - 1);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The picker's answer is delivered to the top activity as if the user had picked the tone.
        shadowOf(host.top()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        // A custom sound is stored as mode 2 with the picked URI, keeping the earlier 400 ms.
        assertEquals("2|" + tone + "|400", prefs.getString(incoming, null));
        assertEquals(tone, new SettingsHelper(app).getIncomingRingtone());

        // the join interval, a slider labelled in minutes
        openHeader(host, headers, 1);
        String join = key(R.string.rb_prefs_join_interval_key);
        click(host, join);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView label = dialog.findViewById(R.id.text_slider_value);
        // The label starts at 10 minutes and uses the singular for 1; progress 1 is stored as
        // 60,000 ms.
        assertEquals("10 minutes", label.getText().toString());
        SeekBar slider = dialog.findViewById(R.id.seek_slider);
        slider.setProgress(1);
        assertEquals("1 minute", label.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals(60 * 1000, new SettingsHelper(app).getJoinInterval());

        // the chat's text size, previewed as it changes
        String size = key(R.string.rb_prefs_text_size_key);
        click(host, size);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView preview = dialog.findViewById(R.id.text_preview);
        SeekBar sizes = dialog.findViewById(R.id.seek_size);
        // The size bar's progress is the size minus 5, so the default size 20 sits at progress 15.
        assertEquals(20 - 5, sizes.getProgress());
        // the bar's end is the biggest size, 50
        sizes.setProgress(sizes.getMax());
        // Dividing the preview's pixel size by scaledDensity turns it back into sp for the
        // comparison.
        assertEquals(50f, preview.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        // Progress 25 gives 30 sp under the same minus-5 offset, and OK stores 30.
        sizes.setProgress(30 - 5);
        assertEquals(30f, preview.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals(30f, new SettingsHelper(app).getTextSize(), 0f);

        // day or night
        String mode = key(R.string.rb_prefs_ui_mode_key);
        click(host, mode);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Auto is the initial choice; after night is saved, getUiMode returns 2 and the reopened
        // dialog shows night checked.
        assertEquals(R.id.radio_ui_auto, ((RadioGroup) dialog.findViewById(R.id.rgroup_uimode)).getCheckedRadioButtonId());
        ((RadioButton) dialog.findViewById(R.id.radio_ui_night)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals(2, new SettingsHelper(app).getUiMode());
        click(host, mode);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(R.id.radio_ui_night, ((RadioGroup) dialog.findViewById(R.id.rgroup_uimode)).getCheckedRadioButtonId());
    }

    @Test
    public void labsWarnsWhenSwitchedOn() {
        Host host = signedIn("lena@ralnerel.ru");
        shadowOf(host.top()).clickMenuItem(R.id.menu_item_options);
        HoneycombPreferenceScreen headers = host.screen(HoneycombPreferenceScreen.class, WAIT);
        openHeader(host, headers, 5);
        click(host, key(R.string.rb_prefs_use_labs_key));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Switching labs on shows a warning carrying the labs message, and the setting reads true
        // once its positive button is pressed.
        assertTrue(warning.isShowing());
        assertEquals(app.getString(R.string.rb_message_labs_enabled), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertTrue(new SettingsHelper(app).isUseLabs());
        // switched off: no warning
        click(host, key(R.string.rb_prefs_use_labs_key));
        // The latest dialog is still the dismissed warning, so a false isShowing means switching
        // off opened no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new SettingsHelper(app).isUseLabs());
    }

    @Test
    public void aboutShowsTheVersionAndPlaysItsAnimations() {
        Host host = signedIn("ivan@ralnerel.ru");
        shadowOf(host.top()).clickMenuItem(R.id.menu_item_about);
        AboutScreen about = host.screen(AboutScreen.class, WAIT);
        // The version label must read Version 1.0, and each animated view's first recorded
        // animation is checked by type: TranslateAnimation for the area, AlphaAnimation for the
        // text.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.text_app_version)).getText().toString());
        assertTrue(shadowOf(about.<View>findViewById(R.id.layout_animated_area)).getAnimations().get(0) instanceof TranslateAnimation);
        assertTrue(shadowOf(about.<View>findViewById(R.id.text_about_qip)).getAnimations().get(0) instanceof AlphaAnimation);
    }

    @Test
    public void afterItsUsesTheRatePromptOpensTheStoreAndIsNotAskedAgain() {
        // Three earlier quits are recorded before sign-in; together with the message exchange
        // below they make the prompt appear on resume.
        quitsBefore(3);
        Host host = signedIn("rita@ralnerel.ru");
        MainScreen main = (MainScreen) host.top();
        messageAFriend(host, main);
        resume(host, main);

        Dialog rate = ratePrompt(main);
        assertNotNull(rate);
        ((AlertDialog) rate).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(200);
        // The positive button sends a view intent for the store's details page, recorded last in
        // outside, and sets the rated flag so the next resume shows nothing.
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ru.ralnerel", store.getDataString());
        assertEquals(SettingsHelper.FLAG_USER_RATED_APP, SettingsHelper.getUserActivity());
        resume(host, main);
        assertNull(ratePrompt(main));
    }

    @Test
    public void theRatePromptWaitsForItsCountAndRemembersLaterAndNever() {
        quitsBefore(3);
        Host host = signedIn("sveta@ralnerel.ru");
        MainScreen main = (MainScreen) host.top();
        // no message sent or received yet
        resume(host, main);
        // With the quits counted but no message exchanged yet, resuming shows no prompt.
        assertNull(ratePrompt(main));

        messageAFriend(host, main);
        resume(host, main);
        ((AlertDialog) ratePrompt(main)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Neutral means later: the prompt closes, stays away on the next resume, and the
        // user-activity value remains 0.
        host.run(200);
        assertNull(ratePrompt(main));
        // "later" waits a week
        resume(host, main);
        assertNull(ratePrompt(main));
        assertEquals(0, SettingsHelper.getUserActivity());

        // a week later it asks again; "never" is remembered
        SettingsHelper.setEventTime(SettingsHelper.Events.rating_dialog.name(),
                System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        // Dating the last prompt 8 days back (691,200,000 ms) passes the week's wait, so this
        // resume asks again; the negative button, never, then sets the rated flag.
        resume(host, main);
        ((AlertDialog) ratePrompt(main)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(200);
        assertEquals(SettingsHelper.FLAG_USER_RATED_APP, SettingsHelper.getUserActivity());
        // Resetting the prompt's time to 0 removes the week's wait, leaving the rated flag to keep
        // the prompt away.
        SettingsHelper.setEventTime(SettingsHelper.Events.rating_dialog.name(), 0);
        resume(host, main);
        assertNull(ratePrompt(main));
    }

    /** What earlier quits of the app left counted. */
    private static void quitsBefore(int quits) {
        for (int i = 0; i < quits; i++) {
            // Each pass adds one to the quit count, so it grows by quits.
            SettingsHelper.incrementEventCount(SettingsHelper.Events.quit.name());
        }
    }

    /** A message to a friend, echoed back: one sent, one received. */
    public static void messageAFriend(Host host, MainScreen main) {
        // Going online first lets the friend be created on the base account and the text be sent
        // to it.
        main.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.ONLINE, ""));
        AccountInfo base = QipRebornApplication.getContacts().getAccounts().get(0);
        host.until("online", () -> base.getStatus().getUserStatus() == Status.UserStatus.ONLINE, WAIT);
        QipRebornApplication.getQipCore().createContact(base.getNativeHandle(), 0, "friend@ralnerel.ru", "Friend");
        host.until("the friend", () -> QipRebornApplication.getContacts().searchContacts("Friend").size() == 1, WAIT);
        main.getConnectedServiceBinder().sendTextMessage(
                QipRebornApplication.getContacts().searchContacts("Friend").get(0).getHandle(), "hello");
        // The wait ends once the receive_message count is 1, the echo of the sent text.
        host.until("the answer", () -> SettingsHelper.getEventCount(SettingsHelper.Events.receive_message.name()) == 1, WAIT);
    }

    /** The main screen comes back on top: About opened and closed. */
    private static void resume(Host host, MainScreen main) {
        shadowOf(main).clickMenuItem(R.id.menu_item_about);
        host.screen(AboutScreen.class, WAIT).finish();
        host.screen(MainScreen.class, WAIT);
        // The run lets MainScreen's resume work finish before the caller looks for the prompt.
        host.run(200);
    }

    /**
     * Returns the dialog of the fragment tagged rate_qip only while it is showing; a missing
     * fragment, no dialog or a dismissed one all give null, so callers can test with assertNull.
     */
    private static Dialog ratePrompt(MainScreen main) {
        Fragment rate = main.getSupportFragmentManager().findFragmentByTag("rate_qip");
        Dialog dialog = rate == null ? null : ((DialogFragment) rate).getDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The phone's media store, holding one notification sound. */
    private static final class PhoneSounds extends PhoneContent {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or selection, answers with the same one-row cursor of
            // id, title and title key.
            MatrixCursor tones = new MatrixCursor(new String[] { "_id", "title", "title_key" });
            tones.addRow(new Object[] { 7, "Chime", "chime" });
            return tones;
        }
    }

    /** Signed in as the start-up tests do, on the main screen with the base account shown. */
    public static Host signedIn(String login) {
        // Records a prior sign-in with password secret, launches, and waits until the main
        // screen's account list holds exactly one entry, the base account.
        Host.signedInBefore(login, "secret");
        Host host = new Host().launch();
        MainScreen main = host.screen(MainScreen.class, WAIT);
        host.until("the base account", () -> {
            ListView accounts = main.findViewById(android.R.id.list);
            return accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1;
        }, WAIT);
        return host;
    }

    /**
     * Preference keys are string resources, so they are compared as resolved text.
     */
    private String key(int id) {
        return app.getString(id);
    }

    /**
     * Finishes whatever sits above the header screen first, so a header can be opened from any
     * depth; clicking position index then opens that header's screen, with a run of 200 for it to
     * start.
     */
    private static void openHeader(Host host, HoneycombPreferenceScreen headers, int index) {
        while (host.top() != headers) {
            host.top().finish();
            host.run(100);
        }
        ListView list = headers.findViewById(android.R.id.list);
        list.performItemClick(null, index, index);
        host.run(200);
    }

    /** Clicks the preference with the key on the screen on top. */
    static void click(Host host, String key) {
        // Waits for a list holding the key, then clicks every adapter item whose key matches, not
        // just the first.
        host.until(key, () -> find(host, key) != null, WAIT);
        ListView list = find(host, key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        host.run(100);
    }

    /** The preference list on the screen on top that holds the key, or null. */
    static ListView find(Host host, String key) {
        // Null when no activity is on top; otherwise Host.listHolding searches the decor view for
        // a list holding a Preference with that key.
        Activity top = host.top();
        return top == null ? null : Host.listHolding(top.getWindow().getDecorView(),
                item -> item instanceof Preference && key.equals(((Preference) item).getKey()));
    }


    /**
     * Depth-first search returning the first EditText under the view, or null when there is none.
     */
    private static EditText editIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sums the children of every group, so group headers are not counted and an adapter with no
     * groups gives 0.
     */
    private static int contactRows(MainScreen main) {
        ExpandableListView list = main.findViewById(R.id.elist_contacts);
        int rows = 0;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            rows += list.getExpandableListAdapter().getChildrenCount(g);
        }
        return rows;
    }
}
