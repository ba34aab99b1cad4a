/*
 * Tests the message history content provider and the jobs the app runs once someone signs in:
 * importing old history files, pruning old history by the labs settings, syncing antispam settings
 * with the kernel, the keep-alive alarm and reconnecting after the network drops. Each test stores
 * preferences, rows or files first, signs in through helpers shared with other test classes, then
 * checks rows with count. message seeds rows as if an earlier run had stored them; Host steps the
 * app between checks.
 */
package ru.ralnerel.reborn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import biz.source_code.base64Coder.Base64Coder;
import ru.ralnerel.host.Host;
import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.NativeContactInfo;
import ru.ralnerel.qiplib.NativeCoreInfo;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.ui.activities.MainScreen;
import ru.ralnerel.reborn.ui.activities.PreferencesJobsTest;
import ru.ralnerel.reborn.ui.activities.StartScreenJobsTest;
import ru.ralnerel.reborn.util.HistoryHelper;
import ru.ralnerel.reborn.util.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndNetworkJobsTest {
    /**
     * Shared timeout for every until in this class.
     */
    private static final long WAIT = 20000;
    /**
     * Long arithmetic matters: 400 * DAY is 34,560,000,000, past the int range, and stays correct
     * only because DAY is a long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void theProviderAnswersTheChatsLoaderAndSingleMessages() {
        // signedIn leaves MainScreen on top; messageAFriend yields two rows in the chat, an
        // outgoing message and an incoming answer whose text is "hello".
        Host host = PreferencesJobsTest.signedIn("tom@ralnerel.ru");
        MainScreen main = (MainScreen) host.top();
        PreferencesJobsTest.messageAFriend(host, main);
        // the chat's contact, with its subcontacts as the chat reads them
        Contact friend = QipRebornApplication.getContacts().searchContacts("Friend").get(0);
        // Filling the contact's subcontacts first makes the glued query's selection cover every
        // one of them, as the chat screen's query does.
        NativeContactInfo info = new NativeContactInfo();
        info.describeContactByHandle(friend.getHandle());
        friend.updateChilds(info);
        String chat = HistoryHelper.buildGluedContactsQuery(friend);
        assertFalse(chat.isEmpty());
        host.until("both messages", () -> count(History.MESSAGES_URI, chat) == 2, WAIT);

        // the chat's loader asks for the last N of its rows
        Cursor all = resolver.query(Uri.parse(History.MESSAGES_URI + "#50"), null, chat, null, null);
        assertEquals(2, all.getCount());
        all.moveToLast();
        History newest = new History(all);
        all.close();
        // With "#1" the single row is the newest one, which shows the limit keeps the latest rows,
        // not the first.
        Cursor last = resolver.query(Uri.parse(History.MESSAGES_URI + "#1"), null, chat, null, null);
        assertEquals(1, last.getCount());
        last.moveToFirst();
        History answer = new History(last);
        last.close();
        assertEquals(newest.getId(), answer.getId());
        assertEquals("hello", answer.getText());

        // one message: insert, read, update, delete
        ContentValues values = answer.getContentValues();
        values.put(History.COLUMN_MESSAGE_TEXT, "a note");
        Uri one = resolver.insert(History.MESSAGES_URI, values);
        assertEquals("vnd.android.cursor.item/vnd.qip.message", resolver.getType(one));
        History note = new History();
        note.load(app, Integer.parseInt(one.getLastPathSegment()));
        assertEquals("a note", note.getText());
        values.put(History.COLUMN_MESSAGE_TEXT, "an edited note");
        assertEquals(1, resolver.update(one, values, null, null));
        note.load(app);
        assertEquals("an edited note", note.getText());
        assertEquals(1, resolver.delete(one, null, null));
        // Counting through the deleted row's item URI gives 0.
        assertEquals(0, count(one, null));
        // At least the insert, update and delete each notified a URI, so three or more.
        assertTrue(shadowOf(resolver).getNotifiedUris().size() >= 3);

        // all of the chat
        assertEquals("vnd.android.cursor.dir/vnd.qip.messages", resolver.getType(History.MESSAGES_URI));
        ContentValues read = new ContentValues();
        read.put(History.COLUMN_UNREAD, 0);
        // An update on the directory URI with the chat selection touches both rows.
        assertEquals(2, resolver.update(History.MESSAGES_URI, read, chat, null));
        // The chat selection is parenthesised so that the AND applies to all of it, should it
        // contain OR terms.
        assertEquals(0, count(History.MESSAGES_URI, "(" + chat + ") AND is_unread=1"));
        assertEquals(2, resolver.delete(History.MESSAGES_URI, chat, null));
        assertEquals(0, count(History.MESSAGES_URI, chat));
    }

    @Test
    public void theProviderRefusesUnknownUris() {
        // getType, query, update and delete on an unmatched path, and insert on a single-message
        // URI, are each expected to throw IllegalArgumentException.
        Uri other = Uri.parse("content://" + HistoryProvider.AUTHORITY + "/other");
        for (Runnable call : new Runnable[] {
                () -> resolver.getType(other),
                () -> resolver.query(other, null, null, null, null),
                () -> resolver.update(other, new ContentValues(), null, null),
                () -> resolver.delete(other, null, null),
                () -> resolver.insert(Uri.parse(HistoryProvider.URI_MESSAGE + "5"), new ContentValues()) }) {
            try {
                call.run();
                // fail throws AssertionError, which the catch below doesn't take, so an accepted
                // URI fails the test.
                fail("an unknown uri was taken");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void startUpImportsOldHistoryAndSyncsAntispamWithTheKernel() throws IOException {
        // Without mounted external storage the import wouldn't see the files written below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/ru.ralnerel/files");
        // An account class, own login, contact login and contact name, then lines of sender, time
        // in milliseconds and base64 text; the line that doesn't parse must be skipped, since only
        // two rows are expected.
        File bob = write(new File(files, "history/bob"), "ru.ralnerel.im.impl.icq.IcqAccount", "111", "222", "Bob",
                "222 1400000000000 " + Base64Coder.encodeString("hi"),
                "not a message line",
                "111 1400000060000 " + Base64Coder.encodeString("hello Bob"));
        File ann = write(new File(files, "history/ann"), "ru.ralnerel.im.impl.jabber.JabberAccount", "me@gmail.com",
                "ann@gmail.com", "Ann", "ann@gmail.com 1400000000000 " + Base64Coder.encodeString("hey"));
        // A file in the sound cache, which start-up is expected to delete.
        File sound = write(new File(files, "scache/old.wav"), "RIFF");
        // Antispam mode "3", which the final assertions expect to map to enabled, from not-in-list
        // on and auth blocking off.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.rb_prefs_antispam_mode_key), "3").commit();

        Host host = PreferencesJobsTest.signedIn("una@ralnerel.ru");
        // The importer deletes each file it has read, so their absence marks the import done.
        host.until("the files read", () -> !bob.exists() && !ann.exists(), WAIT);

        // A contact's signature is the md5 of the contact login, own login and account type joined
        // with semicolons.
        String icq = "contact_sign='" + StringUtils.md5("222;111;ICQ") + "'";
        Cursor c = resolver.query(History.MESSAGES_URI, null, icq, null, null);
        // Rows come back in time order: hi first, then hello 60 000 ms later; a sender equal to
        // the contact makes a row incoming.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        History hi = new History(c);
        c.moveToNext();
        History hello = new History(c);
        c.close();
        assertEquals("hi", hi.getText());
        assertTrue(hi.isIncoming());
        assertEquals(1400000000000L, hi.getDateTime().getTime());
        assertEquals("hello Bob", hello.getText());
        assertFalse(hello.isIncoming());
        // a Jabber login on gmail.com is a Google account
        assertEquals(1, count(History.MESSAGES_URI, "contact_sign='" + StringUtils.md5("ann@gmail.com;me@gmail.com;GOOGLE") + "'"));
        assertFalse(sound.exists());

        // the kernel had no antispam question: it gets the default one, and so do the preferences
        NativeCoreInfo core = new NativeCoreInfo();
        // retrieve reads the kernel's current settings into this object.
        core.retrieve();
        assertEquals(app.getString(R.string.rb_antispam_default_question), core.getAntispamQuestion());
        assertEquals(app.getString(R.string.rb_antispam_default_answer), core.getAntispamAnswer());
        // The default question is also written back into the preferences.
        assertEquals(core.getAntispamQuestion(), PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.rb_prefs_antispam_question_key), null));
        // and the stored mode
        assertTrue(QipRebornApplication.getQipCore().getAntispamEnabled());
        assertTrue(QipRebornApplication.getQipCore().getAntispamFromNIL());
        assertFalse(QipRebornApplication.getQipCore().getAntispamBlockAuth());
    }

    @Test
    public void startUpRemovesHistoryOlderThanTheLabsInterval() {
        // With a 30-day interval, the 40-day-old row goes and the 2-day-old one stays.
        long now = System.currentTimeMillis();
        Uri old = message(now - 40 * DAY);
        Uri recent = message(now - 2 * DAY);
        labs().putInt(app.getString(R.string.rb_prefs_old_history_timeout_key), 30).commit();

        PreferencesJobsTest.signedIn("vera@ralnerel.ru");
        // Checked right after signedIn returns, with no further wait.
        assertEquals(0, count(old, null));
        assertEquals(1, count(recent, null));
    }

    @Test
    public void theLabsHistorySettingsCountOnlyWhileLabsIsOn() {
        // The same settings with labs left off: the 400-day-old row must survive both don't-save
        // and a 30-day interval.
        Uri old = message(System.currentTimeMillis() - 400 * DAY);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.rb_prefs_dont_save_history_key), true)
                .putInt(app.getString(R.string.rb_prefs_old_history_timeout_key), 30).commit();

        PreferencesJobsTest.signedIn("yana@ralnerel.ru");
        assertEquals(1, count(old, null));
    }

    @Test
    public void notKeepingHistoryDropsItAllAndImportsNothing() throws IOException {
        // With labs on and history not kept, even a minute-old row is deleted, and the file is
        // neither imported nor deleted.
        Uri old = message(System.currentTimeMillis() - 400 * DAY);
        Uri recent = message(System.currentTimeMillis() - 60 * 1000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File bob = write(new File(Environment.getExternalStorageDirectory(), "Android/data/ru.ralnerel/files/history/bob"),
                "ru.ralnerel.im.impl.icq.IcqAccount", "111", "222", "Bob", "222 1400000000000 " + Base64Coder.encodeString("hi"));
        labs().putBoolean(app.getString(R.string.rb_prefs_dont_save_history_key), true).commit();

        Host host = PreferencesJobsTest.signedIn("zoya@ralnerel.ru");
        // Half a second for an import to run if it were going to, before checking that the file is
        // still there.
        host.run(500);
        assertEquals(0, count(old, null));
        assertEquals(0, count(recent, null));
        assertTrue(bob.exists());
    }

    @Test
    public void keepAliveFiresTheKernelsTimersAndTheNetworkTearsDownAndReconnects() {
        // Asks for a Wi-Fi lock, checked once the network comes back on Wi-Fi.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.rb_prefs_lock_wifi_key), true).commit();
        Host host = new Host().launch();
        MainScreen main = StartScreenJobsTest.signInFirst(host, "xena");
        // the phone's alarm: a new user's first sign-in leaves the next keep-alive set
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The one alarm scheduled after the first sign-in is the keep-alive.
        assertEquals(1, alarms.getScheduledAlarms().size());
        PreferencesJobsTest.messageAFriend(host, main);
        AccountInfo base = QipRebornApplication.getContacts().getAccounts().get(0);
        // The account's keep-alive time stays 0 until the kernel sets its timer.
        host.until("the kernel's timer", () -> base.getKeepAliveTime() != 0, WAIT);

        // set for the kernel's timer
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(QipRebornService.ACTION_SEND_KEEPALIVES, shadowOf(alarm.operation).getSavedIntent().getAction());
        // The kernel's timer is due within 90 s of now.
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 90 * 1000);
        alarms.fireAlarm(alarm);
        host.run(100);
        // After firing, the next alarm is set exactly to the account's new keep-alive time.
        assertEquals(base.getKeepAliveTime(), alarms.peekNextScheduledAlarm().triggerAtTime);

        // the network goes: the kernel's sockets are torn and a message waits
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus the NO_CONNECTIVITY broadcast makes the app tear down the
        // kernel's sockets.
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        host.until("the account connecting", base::isBusy, WAIT);
        Contact friend = QipRebornApplication.getContacts().searchContacts("Friend").get(0);
        // Sent through the service binder while offline; progress=0 marks a row not yet sent.
        main.getConnectedServiceBinder().sendTextMessage(friend.getHandle(), "are you there?");
        String waiting = "message='are you there?' AND is_incoming=0";
        host.until("the waiting message", () -> count(History.MESSAGES_URI, waiting + " AND progress=0") == 1, WAIT);
        host.run(500);
        // Still unsent after half a second, so nothing is sent while the network is down.
        assertEquals(1, count(History.MESSAGES_URI, waiting + " AND progress=0"));

        // it comes back on Wi-Fi: the kernel's reconnect timer fires, Wi-Fi is locked, the message goes
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(network).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // Online means the account is no longer busy and its user status is ONLINE.
        host.until("online again", () -> !base.isBusy() && base.getStatus().getUserStatus() == Status.UserStatus.ONLINE, WAIT);
        // Exactly one Wi-Fi lock is held once the connection is back on Wi-Fi.
        assertEquals(1, shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
        host.until("the answer", () -> count(History.MESSAGES_URI, "message='are you there?' AND is_incoming=1") == 1, WAIT);
        // The answer arriving and no row left at progress=0 show the waiting message went out.
        assertEquals(0, count(History.MESSAGES_URI, waiting + " AND progress=0"));
    }

    private SharedPreferences.Editor labs() {
        // Returns the editor with labs already turned on; the caller adds its own settings and
        // commits.
        return PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.rb_prefs_use_labs_key), true);
    }

    /** A message an earlier run stored. */
    private Uri message(long when) {
        ContentValues values = new ContentValues();
        // Contact data and its md5 signature follow the same joined form as imported rows; the
        // text carries the time so each seeded row differs.
        values.put(History.COLUMN_CONTACT_DATA, "333;me@ralnerel.ru;QIP");
        values.put(History.COLUMN_CONTACT_SIGNATURE, StringUtils.md5("333;me@ralnerel.ru;QIP"));
        values.put(History.COLUMN_MESSAGE_TEXT, "from " + when);
        values.put(History.COLUMN_DATETIME, when);
        return resolver.insert(History.MESSAGES_URI, values);
    }

    /**
     * A null where counts every row the URI reaches; the cursor is closed before returning.
     */
    private int count(Uri uri, String where) {
        Cursor c = resolver.query(uri, null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static File write(File file, String... lines) throws IOException {
        // Parent directories are created first; each line ends with "\n", and the file is returned
        // for later exists checks.
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            for (String line : lines) {
                out.write(line + "\n");
            }
        }
        return file;
    }
}
