/*
 * Imports message history from files under the external storage history folder into the app's
 * History store on a background daemon thread. Each file holds a four-line header: account class
 * name, local login, peer UID and nickname. After the header comes one message per line as
 * "senderUid epochMillis base64Text". Every valid line becomes a saved, read, delivered text
 * message. A file is deleted only after it has been read to the end without an exception.
 */
package ru.ralnerel.reborn.util;

import android.os.Environment;
import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.History;

public class HistoryImporter {

    /**
     * Maps the account class name on a file's first line to an account type. Names missing from
     * the map give null, and every message in that file is then skipped with a log line.
     */
    private static final Map<String, AccountInfo.AccountTypes> TYPES_MAP = new HashMap<String, AccountInfo.AccountTypes>();

    static {
        TYPES_MAP.put("ru.ralnerel.im.impl.icq.IcqAccount", AccountInfo.AccountTypes.ICQ);
        TYPES_MAP.put("ru.ralnerel.im.impl.jabber.JabberAccount", AccountInfo.AccountTypes.JABBER);
        TYPES_MAP.put("ru.ralnerel.im.impl.mra.MraAccount", AccountInfo.AccountTypes.MRA);
        TYPES_MAP.put("ru.ralnerel.im.impl.twitter.TwitterAccount", AccountInfo.AccountTypes.TWITTER);
    }

    private File histFolder;

    /**
     * Returns at once. The import runs on a daemon thread, so it doesn't keep the process alive
     * and may be cut off when the process ends.
     */
    public void loadOldHistory() {
        final Runnable importHistory = new Runnable() {
            @Override
            public void run() {
                initStorage();
            }
        };
        final Thread importer = new Thread(importHistory);
        importer.setDaemon(true);
        importer.start();
    }

    private void initStorage() {
        final String state = Environment.getExternalStorageState();

        // Read-only media is enough, since files are only read. They are deleted afterwards,
        // though, and deletion can't succeed on read-only media.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            File directory = Environment.getExternalStorageDirectory();
            histFolder = new File(directory.getAbsolutePath() + "/Android/data/ru.ralnerel/files/history");
            if (!histFolder.exists()) {
                Log.i(getClass().getSimpleName(), "No old history found, nothing to import");
                histFolder = null;
                return;
            }
            for (File file : histFolder.listFiles()) {
                if (file.isDirectory()) {
                    Log.w(getClass().getSimpleName(), "History - External storage is not readable!");
                } else {
                    // Any Throwable from one file is logged and the loop moves on to the next
                    // file. Such a failure leaves that file in place, because the delete is never
                    // reached.
                    try {
                        loadHistoryFrom(file);
                    } catch (Throwable e) {
                        Log.e(getClass().getSimpleName(), "History - Error loading history from " + file.getName());
                    }
                }
            }

        } else {
            Log.w(getClass().getSimpleName(), "History - External storage is not readable");
            histFolder = null;
        }

    }

    private void loadHistoryFrom(File file) throws IOException {
        Log.i("QIPHistory", "Reading history from " + file.getAbsolutePath());
        final BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        try {
        // Missing header lines come back as null from readLine. The null check below then skips
        // every message instead of failing.
        String accountClass = br.readLine();
        String localAccountLogin = br.readLine();
        String chatWithUid = br.readLine();
        String nick = br.readLine();
        String line;
        while ((line = br.readLine()) != null) {
            String[] ss = line.split(" ");
            // Lines that don't split into exactly three space-separated fields are ignored. A
            // non-numeric timestamp throws NumberFormatException, which ends the whole file.
            if (ss.length != 3) {
                continue;
            } else {
                String senderUid = ss[0];
                final Date date = new Date(Long.parseLong(ss[1]));
                final String msg = Base64Coder.decodeString(ss[2]);
                Log.i("QIPHistory", "Got line: " + senderUid + ", " + date.toString() + ", " + msg);
                // The account type is resolved again for each line from the same header values.
                // Generic Jabber is narrowed by the domain of the local login.
                AccountInfo.AccountTypes accountType = TYPES_MAP.get(accountClass);
                if (accountType != null && accountType.equals(AccountInfo.AccountTypes.JABBER)) {
                    accountType = detectJabberType(localAccountLogin);
                }
                if (chatWithUid == null || localAccountLogin == null || accountType == null) {
                    Log.i("QIPHistory",
                            "Unable to load message, because: " +
                                    (chatWithUid == null ? "chatWithUid == null " : chatWithUid + " OK ") +
                                    (localAccountLogin == null ? "localAccountLogin == null " : localAccountLogin + " OK ") +
                                    (accountType == null ? "accountType == null from " + accountClass : accountType.name() + " OK")
                    );
                } else {
                    History h = new History();
                    h.setContactData(HistoryHelper.generateKeyString(chatWithUid, localAccountLogin, accountType));
                    h.setDateTime(date);
                    h.setText(msg);
                    // A message counts as incoming when its sender is the peer named in the
                    // header. Any other sender, normally the local login, makes it outgoing.
                    h.setIncoming(chatWithUid.equals(senderUid));
                    h.setProgress(History.MESSAGE_PROGRESS_DELIVERED);
                    h.setType(History.MESSAGE_TYPE_TEXT);
                    h.setUnread(false);
                    // Each message is saved on its own as soon as it is parsed. A failure later in
                    // the file leaves the earlier messages stored, and because the file is not
                    // deleted, a later run imports them again.
                    h.save(QipRebornApplication.getInstance());
                    Log.i("QIPHistory", "Loaded message from " + nick + ", " + accountClass);
                    DebugHelper.d(getClass().getSimpleName(), "Loaded message from " + nick + ", " + accountClass);
                }
            }
        }
        } finally {
            br.close();
        }
        file.delete();
    }

    /**
     * Picks a more specific account type from substrings of the login, falling back to JABBER. The
     * checks run in order and the first match wins. The final check has no "@", so it also matches
     * that text anywhere in the login.
     */
    private static AccountInfo.AccountTypes detectJabberType(String jid) {
        AccountInfo.AccountTypes result = AccountInfo.AccountTypes.JABBER;
        if (jid.contains("@ralnerel.ru")) {
            result = AccountInfo.AccountTypes.QIP;
        } else if (jid.contains("@gmail.com")) {
            result = AccountInfo.AccountTypes.GOOGLE;
        } else if (jid.contains("@ya.ru") || jid.contains("@yandex.ru")) {
            result = AccountInfo.AccountTypes.YANDEX;
        } else if (jid.contains("@livejournal.com")) {
            result = AccountInfo.AccountTypes.LIVEJOURNAL;
        } else if (jid.contains("@vk.com")) {
            result = AccountInfo.AccountTypes.VKONTAKTE;
        } else if (jid.contains("facebook.com")) {
            result = AccountInfo.AccountTypes.FACEBOOK;
        }
        return result;
    }
}
