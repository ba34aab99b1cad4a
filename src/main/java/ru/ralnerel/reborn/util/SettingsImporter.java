/*
 * Brings antispam settings from the native QIP core into shared preferences and deletes cached
 * .wav files from external storage. syncSettingsWithQipCore reads the core's values first,
 * substitutes resource defaults when either is empty and pushes them back, then mirrors the pair
 * into preferences.
 */
package ru.ralnerel.reborn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Locale;

import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.NativeCoreInfo;
import ru.ralnerel.qiplib.QLCore;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;

public class SettingsImporter {

	/**
	 * Maps lowercase protocol names to account types; filled once in the static initializer.
	 */
	private static HashMap<String, AccountInfo.AccountTypes> typesMap = null;
	static {
		typesMap = new HashMap<String, AccountInfo.AccountTypes>();
		typesMap.put("facebook", AccountInfo.AccountTypes.FACEBOOK);
		typesMap.put("gtalk", AccountInfo.AccountTypes.GOOGLE);
		typesMap.put("icq", AccountInfo.AccountTypes.ICQ);
		typesMap.put("jabber", AccountInfo.AccountTypes.JABBER);
		typesMap.put("livejournal", AccountInfo.AccountTypes.LIVEJOURNAL);
		typesMap.put("mail.ru", AccountInfo.AccountTypes.MRA);
		typesMap.put("qip", AccountInfo.AccountTypes.QIP);
		typesMap.put("twitter", AccountInfo.AccountTypes.TWITTER);
		typesMap.put("vkontakte", AccountInfo.AccountTypes.VKONTAKTE);
		typesMap.put("yandex", AccountInfo.AccountTypes.YANDEX);
	}

	public static void syncSettingsWithQipCore() {
		Context c = QipRebornApplication.getInstance();

		QLCore core = QipRebornApplication.getQipCore();

		DebugHelper.d("Settings", "Retrieving settings from core...");
		NativeCoreInfo coreInfo = new NativeCoreInfo();
		// retrieve runs before the getters below, which return the values it fetched.
		coreInfo.retrieve();

		String antispamQuestion = coreInfo.getAntispamQuestion();
		String antispamAnswer = coreInfo.getAntispamAnswer();

		// Question and answer are replaced together when either is empty, and both are written
		// back to the core.
		if(TextUtils.isEmpty(antispamQuestion) || TextUtils.isEmpty(antispamAnswer)) {
			antispamQuestion = c.getString(R.string.rb_antispam_default_question);
			antispamAnswer = c.getString(R.string.rb_antispam_default_answer);
			core.setAntispamQuestion(antispamQuestion);
			core.setAntispamAnswer(antispamAnswer);
		}

		// The confirm text comes from resources on every call, whether or not defaults were
		// applied.
		core.setAntispamConfirm(c.getString(R.string.rb_antispam_default_confirm));

		// Stores the pair now in use, so preferences hold the same question and answer as the
		// core.
		PreferenceManager.getDefaultSharedPreferences(c).edit()
				.putString(c.getString(R.string.rb_prefs_antispam_question_key), antispamQuestion)
				.putString(c.getString(R.string.rb_prefs_antispam_answer_key), antispamAnswer)
				.commit();
	}

	public static void importVersion5Database(SQLiteDatabase db) {
		// Nothing to import.
	}

	public static void importOldSettings() {
		// Nothing to import.
	}

	public static void cleanupOldFiles() {
		// Runs only when external storage is mounted; otherwise nothing is deleted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File root = Environment.getExternalStorageDirectory();
			if (root != null) {
				// Delete all .wav files in the cache directory.
				File cacheRoot = new File(root.getAbsolutePath(),
						"Android/data/ru.ralnerel/files/scache");
				FileFilter wavFilter = new FileFilter() {
					@SuppressLint("DefaultLocale")
					@Override
					public boolean accept(File pathname) {
						// Lowercasing with Locale.US makes the ".wav" match case-insensitive,
						// independent of the device locale.
						return pathname.isFile() &&
								pathname.getName().toLowerCase(Locale.US).endsWith(".wav");
					}
				};
				// listFiles returns null when the directory is missing or cannot be read, and the
				// results of delete are not checked.
				File[] files = cacheRoot.listFiles(wavFilter);
				if (files != null && files.length != 0) {
					for (File file : files) {
						file.delete();
					}
				}
			}
		}
	}
}
