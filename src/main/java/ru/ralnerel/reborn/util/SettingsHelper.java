/*
 * Holds the app's user settings in memory and exposes them through getters, some of which combine
 * several settings, such as the mute, ringtone, vibration and laboratory values. The constructor
 * and reload fill the settings from the default shared preferences. Per-event notification
 * settings sit in three parallel arrays indexed by the N_ constants, filled from pipe-separated
 * preference strings. Among the instance settings, only the main login and password have setters
 * that write back, the password XOR-scrambled with the device model name and Base64-encoded.
 * Static methods keep per-account status, token, phonebook-prompt and event data in a separate
 * private preferences file.
 */
package ru.ralnerel.reborn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import biz.source_code.base64Coder.Base64Coder;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Status;

public class SettingsHelper {

	/** Indexes of notifications fields. */
	private static final int N_INCOMING = 0, N_OUTGOING = 1, N_AUTH_RECEIVED = 2, N_AUTH_GRANTED = 3, N_ONLINE = 4;
	/**
	 * Bit for updateUserActivityMask; it is OR-ed into the stored mask, so once set it stays set.
	 */
	public static final int FLAG_USER_RATED_APP = 0x1;

	public enum Events {send_message, receive_message, quit, rating_dialog};

	/** Map of notifications setting keys. */
	private static final int[] notificationKeys = {
		R.string.rb_prefs_incoming_notification_key,
		R.string.rb_prefs_outgoing_notification_key,
		R.string.rb_prefs_auth_received_notification_key,
		R.string.rb_prefs_auth_granted_notification_key,
		R.string.rb_prefs_online_notification_key};

	/** Map of default values for notification settings. */
	private static final String[] notificationDefaults = {
		"1||400",
		"1||0",
		"1||400",
		"1||200",
		"1||0"};

	/** Key prefixes for the status preferences. */
	private static final String STATUS_PREFIX = "status_", TOKEN_PREFIX = "token_",
		EVENT_PREFIX = "event_", TIME_PREFIX = "time_", ASK_PHONEBOOK_PREFIX = "asked_pb_";

	/** Name of file with account statuses. */
	private static final String STATUS_PREFS_FILE = "statuses";

	/**
	 * Key of the int bit mask in the statuses file; updateUserActivityMask only ever adds bits to
	 * it.
	 */
	private static final String USER_ACTIVITY_KEY = "user_activity_flags";

	/** Interface settings. */
	private boolean useSounds = true, useVibration = true, useLED = true, useSmileys = true,
			animateSmileys = true, keepScreenOn = false, keepScreenOnInChatOnly = false,
			flatList = false, hideOffline = true, hideEmptyGroups = true,
			useAvatars = true, fastScroll = false, lockWifi = false,
			showAddButton = true, showQuitButton = false, saveStatuses = true,
			autoLogin = true, sendPhonebook = true;
	private boolean sendOnEnter = true;

	/**
	 * Held as a float but read from preferences as an int, so after loading it is a whole number.
	 */
	private float textSize = 20;
	/**
	 * In minutes; getJoinInterval converts it to milliseconds.
	 */
	private int joinInterval = 10;
	private int messagesLimit = 50;
	/**
	 * Parsed from a string preference, unlike the other int settings.
	 */
	private int antispamMode = 0;
	
	/** Laboratory settings. */
	private boolean useLabs = false;
	/**
	 * Reported by isSaveHistory only while useLabs is on; otherwise that getter returns true.
	 */
	private boolean saveHistory = true;
	/**
	 * Milliseconds after loading, while the preference holds days; a stored 0 stays 0, which is
	 * also what the getter returns without labs.
	 */
	private long historyCleanupInterval = 0;
	/**
	 * ARGB colour returned by getLedColor only while labs are on.
	 */
	private int ledColor = 0xff00ff00;

	/**
	 * Per-event modes in N_ constant order: 0 mutes the event, and only a mode of 2 or more makes
	 * getRingtone return the URI from ringtones; every event starts at 1.
	 */
	private int[] ringtoneModes = {1, 1, 1, 1, 1};
	/**
	 * Per-event ringtone URIs; an entry stays null until a preference string has a non-empty
	 * middle part.
	 */
	private Uri[] ringtones = new Uri[5];
	/**
	 * Per-event vibration lengths from the third part of the preference string; getVibration
	 * returns 0 instead when vibration is switched off.
	 */
	private long[] vibrations = new long[5];

	private int uiMode = 0;

	private String mainAccountLogin = "";
	private transient String mainAccountPassword = "";

	/**
	 * Loads every setting at once; with a null context the fields keep their initial values.
	 */
	public SettingsHelper(Context context) {
		loadAllSettings(context);
	}

	/**
	 * Re-reads preferences into this instance; most reads pass the current field as the default,
	 * so a key absent from preferences keeps the value already held rather than the initial one.
	 */
	public void reload(Context context) {
		loadAllSettings(context);
	}

	private void loadAllSettings(Context context) {
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			useSmileys = prefs.getBoolean(context.getString(R.string.rb_prefs_use_smileys_key),
					useSmileys);
			animateSmileys = prefs.getBoolean(context.getString(R.string.rb_prefs_animate_smileys_key),
					animateSmileys);
			useSounds = prefs.getBoolean(context.getString(R.string.rb_prefs_use_sound_key),
					useSounds);
			useVibration = prefs.getBoolean(context.getString(R.string.rb_prefs_use_vibration_key),
					useVibration);
			useLED = prefs.getBoolean(context.getString(R.string.rb_prefs_use_led_key), useLED);
			keepScreenOn = prefs.getBoolean(context.getString(R.string.rb_prefs_lock_screen_key),
					keepScreenOn);
			keepScreenOnInChatOnly = prefs.getBoolean(context
					.getString(R.string.rb_prefs_lock_only_chat_key), keepScreenOnInChatOnly);
			showAddButton = prefs.getBoolean(context.getString(R.string.rb_prefs_add_account_button_key),
					showAddButton);
			showQuitButton = prefs.getBoolean(context.getString(R.string.rb_prefs_quit_qip_button_key),
					showQuitButton);
			saveStatuses = prefs.getBoolean(context.getString(R.string.rb_prefs_save_statuses_key),
					saveStatuses);
			flatList = prefs.getBoolean(context.getString(R.string.rb_prefs_disable_groups_key),
					flatList);
			hideOffline = prefs.getBoolean(context.getString(R.string.rb_prefs_hide_offline_key),
					hideOffline);
			hideEmptyGroups = prefs.getBoolean(context.getString(R.string.rb_prefs_hide_empty_groups_key),
					hideEmptyGroups);
			fastScroll = prefs.getBoolean(context.getString(R.string.rb_prefs_fast_scroll_key),
					fastScroll);
			useAvatars = prefs.getBoolean(context.getString(R.string.rb_prefs_use_avatars_key),
					useAvatars);
			sendOnEnter = prefs.getBoolean(context.getString(R.string.rb_prefs_send_on_enter_key),
					sendOnEnter);
			joinInterval = prefs.getInt(context.getString(R.string.rb_prefs_join_interval_key),
					joinInterval);
			messagesLimit = prefs.getInt(context.getString(R.string.rb_prefs_chat_messages_key),
					messagesLimit);
			// The preference is an int and the field a float, so the current value is truncated to
			// serve as the default.
			textSize = prefs.getInt(context.getString(R.string.rb_prefs_text_size_key), (int)textSize);
			lockWifi = prefs.getBoolean(context.getString(R.string.rb_prefs_lock_wifi_key), lockWifi);
			
			autoLogin = prefs.getBoolean(context.getString(R.string.rb_prefs_save_password_key),
					autoLogin);
			uiMode = prefs.getInt(context.getString(R.string.rb_prefs_ui_mode_key), uiMode);
			mainAccountLogin = prefs.getString(context.getString(R.string.rb_prefs_main_login_key),
					mainAccountLogin);
			// The stored value is scrambled; it is unscrambled further down, after the other
			// values are read.
			mainAccountPassword = prefs.getString(
					context.getString(R.string.rb_prefs_main_password_key), mainAccountPassword);
			// Stored as a string, so it is parsed here; an absent key yields 0.
			antispamMode = Integer.valueOf(prefs.getString(
					context.getString(R.string.rb_prefs_antispam_mode_key), "0"));
			
			sendPhonebook = prefs.getBoolean(context.getString(R.string.rb_prefs_send_phonebook_key), sendPhonebook);
			
			// An empty stored password is left as is, since there is nothing to decode.
			if (mainAccountPassword.length() > 0)
				mainAccountPassword = decryptPassword(mainAccountPassword);

			// Each key pairs with the default string at the same index, and both arrays follow the
			// N_ constant order used by the three per-event arrays.
			for (int i = 0; i < notificationKeys.length; i++) {
				loadNotificationSettings(i, prefs.getString(
						context.getString(notificationKeys[i]), notificationDefaults[i]));
			}

			useLabs = prefs.getBoolean(context.getString(R.string.rb_prefs_use_labs_key), useLabs);
			// The preference stores the inverse ("don't save"), so it is negated both for the
			// default and for the result; an absent key keeps the current saveHistory.
			saveHistory = !prefs.getBoolean(context.getString(R.string.rb_prefs_dont_save_history_key), !saveHistory);
			historyCleanupInterval = prefs.getInt(context.getString(R.string.rb_prefs_old_history_timeout_key), 0);
			// Converts days to milliseconds in long arithmetic; for example 7 days gives 7 ×
			// 86400000 = 604800000.
			if (historyCleanupInterval != 0) {
				historyCleanupInterval *= 24*60*60*1000; // Days.
			}
			
			String sLed = prefs.getString(context.getString(R.string.rb_prefs_led_color_key), "#00ff00");
			// Color.parseColor throws on a malformed string; the catch falls back to the field's
			// initial colour.
			try {
				ledColor = Color.parseColor(sLed);
			} catch (Throwable e) {
				ledColor = 0xff00ff00;
			}
		}
	}

	public boolean isFlatList()		{ return flatList; }
	public boolean isFastScroll()	{ return fastScroll; }
	public boolean isHideOffline()	{ return hideOffline; }
	public boolean isHideEmptyGroups()	{ return hideEmptyGroups; }
	public boolean isKeepScreenOn()	{ return keepScreenOn; }
	public boolean isKeepScreenOnInChatOnly()	{ return keepScreenOnInChatOnly; }
	public boolean isSendOnEnter()	{ return sendOnEnter; }
	public boolean isUseSounds()	{ return useSounds; }
	public boolean isUseVibration()	{ return useVibration; }
	public boolean isUseSmileys()	{ return useSmileys; }
	public boolean isAnimateSmileys() { return animateSmileys; }

	/**
	 * Converts stored minutes to milliseconds; the default 10 gives 600000.
	 */
	public long getJoinInterval() {
		return joinInterval * 60 * 1000;
	}

	public boolean isMuteIncoming() 		{ return isMute(N_INCOMING); }
	public boolean isMuteOutgoing() 		{ return isMute(N_OUTGOING); }
	public boolean isMuteAuthRequest() 		{ return isMute(N_AUTH_RECEIVED); }
	public boolean isMuteAuthResponse() 	{ return isMute(N_AUTH_GRANTED); }
	public boolean isMuteOnline() 			{ return isMute(N_ONLINE); }

	/**
	 * An event is mute when sounds are off globally or its own mode is 0, whatever ringtone it
	 * has.
	 */
	private boolean isMute(int type) {
		return !useSounds || (ringtoneModes[type] == 0);
	}

	public boolean isLockWifi() 	{ return lockWifi; }

	public boolean isShowAddButton()	{ return showAddButton; }
	public boolean isShowQuitButton()	{ return showQuitButton; }

	public float getTextSize() 		{ return textSize; }

	/**
	 * Modes 0 and 1 give null, so only mode 2 or above returns the stored URI, which may itself
	 * still be null.
	 */
	private Uri getRingtone(int type) {
		return ringtoneModes[type] < 2 ? null : ringtones[type];
	}

	/**
	 * The global vibration switch overrides every per-event length.
	 */
	private long getVibration(int type) {
		return !useVibration? 0 : vibrations[type];
	}

	public int getIncomingRingtoneMode() {
		return ringtoneModes[N_INCOMING];
	}

	public Uri getIncomingRingtone() {
		return getRingtone(N_INCOMING);
	}

	public long getIncomingVibrationLength() {
		return getVibration(N_INCOMING);
	}

	/**
	 * Returns a boxed Integer, as does getOnlineRingtoneMode, while the other mode getters return
	 * int.
	 */
	public Integer getOutgoingRingtoneMode() {
		return ringtoneModes[N_OUTGOING];
	}

	public Uri getOutgoingRingtone() {
		return getRingtone(N_OUTGOING);
	}

	public long getOutgoingVibrationLength() {
		return getVibration(N_OUTGOING);
	}

	public int getAuthReceivedRingtoneMode() {
		return ringtoneModes[N_AUTH_RECEIVED];
	}

	public Uri getAuthReceivedRingtone() {
		return getRingtone(N_AUTH_RECEIVED);
	}

	public long getAuthReceivedVibrationLength() {
		return getVibration(N_AUTH_RECEIVED);
	}

	public int getAuthGrantedRingtoneMode() {
		return ringtoneModes[N_AUTH_GRANTED];
	}

	public Uri getAuthGrantedRingtone() {
		return getRingtone(N_AUTH_GRANTED);
	}

	public long getAuthGrantedVibrationLength() {
		return getVibration(N_AUTH_GRANTED);
	}

	public Integer getOnlineRingtoneMode() {
		return ringtoneModes[N_ONLINE];
	}

	public Uri getOnlineRingtone() {
		return getRingtone(N_ONLINE);
	}

	public long getOnlineVibrationLength() {
		return getVibration(N_ONLINE);
	}

	public String getMainAccountLogin() { return mainAccountLogin; }

	/**
	 * Updates the field and writes the login straight to the default preferences with a
	 * synchronous commit.
	 */
	public void setMainAccountLogin(String mainAccountLogin, Context saveContext) {
		this.mainAccountLogin = mainAccountLogin;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(saveContext);
		prefs.edit().putString(saveContext.getString(R.string.rb_prefs_main_login_key),
				mainAccountLogin).commit();
	}

	public String getMainAccountPassword() {
		return mainAccountPassword;
	}

	/**
	 * The field keeps the plain password while preferences get the scrambled form that
	 * loadAllSettings decodes on the next load.
	 */
	public void setMainAccountPassword(String mainAccountPassword, Context saveContext) {
		this.mainAccountPassword = mainAccountPassword;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(saveContext);
		prefs.edit().putString(saveContext.getString(R.string.rb_prefs_main_password_key),
				encryptPassword(mainAccountPassword)).commit();
	}

	/**
	 * Splits a "mode|ringtone|vibration" string; the default "1||400" gives mode 1, no ringtone
	 * change and a vibration of 400. Parsing stops at the first bad or missing part and keeps what
	 * was set before it, and because split drops trailing empty strings, "1||" sets only the mode.
	 */
	private void loadNotificationSettings(int index, String prefValue) {
		String[] parts = prefValue.split("\\|");
		try {
			ringtoneModes[index] = Integer.parseInt(parts[0]);
			// An empty middle part leaves the previously loaded URI in place rather than clearing
			// it.
			if (parts[1].length() > 0) {
		        ringtones[index] = Uri.parse(parts[1]);
			}
			vibrations[index] = Long.parseLong(parts[2]);
		} catch (Exception e) {
			// Ignore.
		}
	}

	/**
	 * XORs each password byte with the model-name bytes, cycling through them; for a 10-byte
	 * password and a 4-byte model name, j runs 0,1,2,3,0,1,2,3,0,1. The result is Base64-encoded
	 * so it can be stored as a string, and it only turns back into the password with the same
	 * Build.MODEL.
	 */
	private String encryptPassword(String password) {
		String secret = Build.MODEL;
		byte encrypted[] = password.getBytes(), xors[] = secret.getBytes();
		for (int i = 0, j = 0; i < encrypted.length; i++) {
			encrypted[i] ^= xors[j];
			if (++j >= xors.length) {
				j = 0;
			}
		}
		String finalPass = new String(Base64Coder.encode(encrypted));
		return finalPass;
	}

	/**
	 * Reverses encryptPassword: it Base64-decodes, then applies the same cycled XOR, because
	 * XOR-ing a byte twice with the same value restores it.
	 */
	private String decryptPassword(String encryptedPass) {
		byte decrypted[] = Base64Coder.decode(encryptedPass.toCharArray());
		String secret = Build.MODEL;
		byte xors[] = secret.getBytes();
		for (int i = 0, j = 0; i < decrypted.length; i++) {
			decrypted[i] ^= xors[j];
			if (++j >= xors.length) {
				j = 0;
			}
		}
		String purePass = new String(decrypted);
		return purePass;
	}

	public int getUiMode() { return uiMode; }
	public int getMessagesLimit() { return messagesLimit; }
	public boolean isAutoLogin() { return autoLogin; }
	public boolean isSaveStatuses() { return saveStatuses; }
	public int getAntispamMode() { return antispamMode; }
	public boolean isUseLED() { return useLED; }
	public boolean isUseAvatars() { return useAvatars; }
	public boolean isSendPhonebook() { return sendPhonebook; }
	public boolean isUseLabs() { return useLabs; }
	/**
	 * Without useLabs, these three getters return fixed values (history saved, interval 0, the
	 * initial LED colour), whatever was loaded.
	 */
	public boolean isSaveHistory() { return useLabs ? saveHistory : true; }
	public long getHistoryCleanupInterval() { return useLabs ? historyCleanupInterval : 0; }
	public int getLedColor() { return useLabs ? ledColor : 0xff00ff00; }
	
	/**
	 * Returns OFFLINE for an unknown account handle or a stored ordinal outside the enum; a
	 * missing key reads as ordinal 0, the first UserStatus constant.
	 */
	public static Status.UserStatus getLastAccountStatus(int accountHandle) {
		Status.UserStatus status;
		AccountInfo info = QipRebornApplication.getContacts().getAccountInfo(accountHandle, false);
		if (info == null) {
			status = Status.UserStatus.OFFLINE;
		} else {
			// The uin and the account type name are joined before hashing, so the same uin under
			// two account types gets separate entries.
			String key = STATUS_PREFIX + StringUtils.md5(String.valueOf(info.getUin()) + info.getType().name());
			SharedPreferences prefs = openStatusPreferences();
			int stat = prefs.getInt(key, 0);
			try {
				status = Status.UserStatus.values()[stat];
			} catch (Throwable e) {
				status = Status.UserStatus.OFFLINE;
			}
		}
		return status;
	}
	
	/**
	 * Stores the enum ordinal, so reordering the UserStatus constants changes what
	 * getLastAccountStatus reads back; an unknown handle stores nothing.
	 */
	public static void saveLastAccountStatus(int accountHandle, Status.UserStatus status) {
		AccountInfo info = QipRebornApplication.getContacts().getAccountInfo(accountHandle, false);
		if (info != null) {
			String key = STATUS_PREFIX + StringUtils.md5(String.valueOf(info.getUin()) + info.getType().name());
			SharedPreferences prefs = openStatusPreferences();
			prefs.edit().putInt(key, status.ordinal()).commit();
		}
	}
	
	/**
	 * Base64-encodes the response before storing; getLastTokenResponse reverses it.
	 */
	public static void setLastTokenResponse(int accountHandle, String response) {
		AccountInfo info = QipRebornApplication.getContacts().getAccountInfo(accountHandle, false);
		if (info != null) {
			String key = TOKEN_PREFIX + StringUtils.md5(String.valueOf(info.getUin()) + info.getType().name());
			SharedPreferences prefs = openStatusPreferences();
			String value = Base64Coder.encodeString(response);
			prefs.edit().putString(key, value).commit();
		}
	}
	
	/**
	 * Returns null for an unknown handle or when nothing, or an empty string, is stored.
	 */
	public static String getLastTokenResponse(int accountHandle) {
		String s = null;
		AccountInfo info = QipRebornApplication.getContacts().getAccountInfo(accountHandle, false);
		if (info != null) {
			String key = TOKEN_PREFIX + StringUtils.md5(String.valueOf(info.getUin()) + info.getType().name());
			String value = openStatusPreferences().getString(key, "");
			if (!StringUtils.isEmpty(value)) {
				s = Base64Coder.decodeString(value);
			}
		}
		return s;
	}
	
	/**
	 * The stored flag means the user was already asked, hence the negation: the method returns
	 * true until phonebookAsked runs for the same name, and it throws on an empty name.
	 */
	public static boolean isAskForPhonebook(String accountName) {
		boolean fallback = false;
		if (StringUtils.isEmpty(accountName)) {
			throw new IllegalArgumentException("No account name");
		}
		
		SharedPreferences prefs = openStatusPreferences();
		String key = ASK_PHONEBOOK_PREFIX + StringUtils.md5(accountName);
		boolean ask = prefs.getBoolean(key, fallback);
		return !ask;
	}
	
	/**
	 * Sets the flag read by isAskForPhonebook; both hash the name, so both must receive exactly
	 * the same string.
	 */
	public static void phonebookAsked(String accountName) {
		if (StringUtils.isEmpty(accountName)) {
			throw new IllegalArgumentException("No account name");
		}
		
		SharedPreferences prefs = openStatusPreferences();
		String key = ASK_PHONEBOOK_PREFIX + StringUtils.md5(accountName);
		prefs.edit().putBoolean(key, true).commit();
	}
	
	/**
	 * Bits are OR-ed in and never cleared; calling with FLAG_USER_RATED_APP when 0 is stored
	 * leaves 1.
	 */
	public static void updateUserActivityMask(int setFlags) {
		SharedPreferences prefs = openStatusPreferences();
		int flags = prefs.getInt(USER_ACTIVITY_KEY, 0);
		flags |= setFlags;
		prefs.edit().putInt(USER_ACTIVITY_KEY, flags).commit();
	}
	
	public static int getUserActivity() {
		return openStatusPreferences().getInt(USER_ACTIVITY_KEY, 0);
	}
	
	/**
	 * An absent key counts as 0, so the first call stores 1.
	 */
	public static void incrementEventCount(String event) {
		String key = EVENT_PREFIX + event;
		SharedPreferences prefs = openStatusPreferences();
		int count = prefs.getInt(key, 0);
		count++;
		prefs.edit().putInt(key, count).commit();
	}
	
	public static int getEventCount(String event){
		String key = EVENT_PREFIX + event;
		return openStatusPreferences().getInt(key, 0);
	}
	
	/**
	 * getEventTime returns 0 for an event whose time was never set.
	 */
	public static void setEventTime(String event, long time) {
		String key = TIME_PREFIX + event;
		SharedPreferences prefs = openStatusPreferences();
		prefs.edit().putLong(key, time).commit();
	}
	
	public static long getEventTime(String event) {
		String key = TIME_PREFIX + event;
		return openStatusPreferences().getLong(key, 0L);
	}
	
	/**
	 * Every static helper reads and writes through this file, separate from the default
	 * preferences used by the instance settings.
	 */
	private static SharedPreferences openStatusPreferences() {
		return QipRebornApplication.getInstance().getSharedPreferences(STATUS_PREFS_FILE,
				Context.MODE_PRIVATE);
	}
}
