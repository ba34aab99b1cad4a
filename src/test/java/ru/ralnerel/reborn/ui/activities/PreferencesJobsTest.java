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
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.ralnerel.host.Host;
import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.NativeCoreInfo;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;

@RunWith(RobolectricTestRunner.class)
public class PreferencesJobsTest {
    private static final long WAIT = 20000;

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void optionsOpensEachScreenAndAChangedPreferenceTakesEffect() {
        Host host = signedIn("olga@ralnerel.ru");
        MainScreen main = (MainScreen) host.top();
        View topBar = main.findViewById(R.id.layout_top_bar);
        assertFalse(topBar.getKeepScreenOn());

        shadowOf(main).clickMenuItem(R.id.menu_item_options);
        HoneycombPreferenceScreen headers = host.screen(HoneycombPreferenceScreen.class, WAIT);
        String[] firstKeys = { key(R.string.rb_prefs_lock_screen_key), key(R.string.rb_prefs_use_smileys_key),
                key(R.string.rb_prefs_use_sound_key), key(R.string.rb_prefs_save_password_key),
                key(R.string.rb_prefs_antispam_mode_key), key(R.string.rb_prefs_use_labs_key) };
        for (int i = 0; i < firstKeys.length; i++) {
            openHeader(host, headers, i);
            String wanted = firstKeys[i];
            host.until("screen " + i, () -> find(host, wanted) != null, WAIT);
        }

        // Main: keep the screen on
        openHeader(host, headers, 0);
        click(host, key(R.string.rb_prefs_lock_screen_key));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key(R.string.rb_prefs_lock_screen_key), false));

        // Antispam: the mode reaches the kernel, and so do the question and answer
        openHeader(host, headers, 4);
        click(host, key(R.string.rb_prefs_antispam_mode_key));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        host.run(100);
        assertTrue(QipRebornApplication.getQipCore().getAntispamEnabled());
        assertTrue(QipRebornApplication.getQipCore().getAntispamBlockAuth());
        assertFalse(QipRebornApplication.getQipCore().getAntispamFromNIL());
        click(host, key(R.string.rb_prefs_antispam_question_key));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = editIn(question.getWindow().getDecorView());
        assertEquals(app.getString(R.string.rb_antispam_default_question), text.getText().toString());
        text.setText("Capital of France?");
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        NativeCoreInfo core = new NativeCoreInfo();
        core.retrieve();
        assertEquals("Capital of France?", core.getAntispamQuestion());

        // back on the main screen, the screen stays on
        while (host.top() != main) {
            host.top().finish();
            host.run(100);
        }
        assertTrue(topBar.getKeepScreenOn());
    }

    /** Signed in as the start-up tests do, on the main screen with the base account shown. */
    static Host signedIn(String login) {
        AccountInfo base = AccountInfo.createNewInfo(AccountInfo.AccountTypes.QIP);
        base.setUin(login);
        base.setPassword("secret");
        QipRebornApplication.getInstance().setBaseAccountInfo(base);
        Host host = new Host().launch();
        MainScreen main = host.screen(MainScreen.class, WAIT);
        host.until("the base account", () -> {
            ListView accounts = main.findViewById(android.R.id.list);
            return accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1;
        }, WAIT);
        return host;
    }

    private String key(int id) {
        return app.getString(id);
    }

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
        Activity top = host.top();
        return top == null ? null : find(top.getWindow().getDecorView(), key);
    }

    private static ListView find(View view, String key) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                    return list;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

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
}
