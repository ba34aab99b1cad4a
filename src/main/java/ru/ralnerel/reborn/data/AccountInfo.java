/*
 * Models one messaging account per protocol; concrete subclasses supply icons, validators,
 * settings screens and protocol limits through the abstract methods at the end. A static registry
 * maps each account type to its concrete class, which createNewInfo instantiates by reflection,
 * and to the one-letter code used by qip-core. Each instance holds credentials, status, error
 * state, string settings and keep-alive timers keyed by timer handle. Setters for status, busy
 * flag, name, avatar, error message and important events notify every registered
 * AccountInfoChangeListener. Timers are stored by scheduleKeepAlive, and fireTimers fires and
 * removes every timer due within a time window.
 */
package ru.ralnerel.reborn.data;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.ralnerel.qiplib.NativeSearchInfo;
import ru.ralnerel.qiplib.NativeTimerInfo;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.filtering.MessageTextFilter;
import ru.ralnerel.reborn.data.validation.AccountValidator;
import ru.ralnerel.reborn.data.validation.ContactValidator;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;
import ru.ralnerel.reborn.util.AccountsHelper;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.smileys.DefaultSmileyParser;
import ru.ralnerel.reborn.util.smileys.SmileyParser;

/**
 * Parent class for all accounts representations in UI 
 */
public abstract class AccountInfo {
	/**
	 * Only the ten protocol types are registered; BROKEN and UNSPECIFIED have no class, so
	 * createNewInfo returns null for them.
	 */
	protected static HashMap<AccountTypes, Class<?>> classesMap = new HashMap<AccountTypes, Class<?>>();
	/**
	 * One-letter codes passed to qip-core; filled in the static block below.
	 */
	private static final Map<AccountTypes, String> typesMap = new HashMap<AccountTypes, String>();
	
	/**
	 * Enumeration of account icons types
	 */
	public enum IconTypes {
		BUSY, OFFLINE, INVISIBLE, ONLINE
	}
	
	/**
	 * Search result listener
	 */
	public interface AccountInfoSearchListener {
		/**
		 * fired when SearchEvent from qip-core library occurs
		 */
		public void onAccountSearchResult(AccountInfo account, NativeSearchInfo searchInfo);
	}
	
	/**
	 * Enumeration of account types
	 */
    public enum AccountTypes { BROKEN, UNSPECIFIED, QIP, ICQ, JABBER, VKONTAKTE, FACEBOOK, GOOGLE, MRA, TWITTER, YANDEX, LIVEJOURNAL;

        /**
         * 
         * @return native letter code in qip-core
         */
    	public String getNativeTypeLetter() {
    		// Types with no letter, such as BROKEN and UNSPECIFIED, fall back to "Z".
    		String s = typesMap.get(this);
    		return s == null ? "Z" : s;
    	}
    }
    
	static {
		classesMap.put(AccountTypes.QIP, QipAccountInfo.class);
		classesMap.put(AccountTypes.JABBER, JabberAccountInfo.class);
		classesMap.put(AccountTypes.ICQ, ICQAccountInfo.class);
		classesMap.put(AccountTypes.MRA, MRAAccountInfo.class);
		classesMap.put(AccountTypes.FACEBOOK, FacebookAccountInfo.class);
		classesMap.put(AccountTypes.GOOGLE, GoogleAccountInfo.class);
		classesMap.put(AccountTypes.LIVEJOURNAL, LivejournalAccountInfo.class);
		classesMap.put(AccountTypes.TWITTER, TwitterAccountInfo.class);
		classesMap.put(AccountTypes.VKONTAKTE, VkontakteAccountInfo.class);
		classesMap.put(AccountTypes.YANDEX, YandexAccountInfo.class);
	
		typesMap.put(AccountTypes.FACEBOOK, "F");
		typesMap.put(AccountTypes.GOOGLE, "G");
		typesMap.put(AccountTypes.ICQ, "I");
		typesMap.put(AccountTypes.JABBER, "J");
		typesMap.put(AccountTypes.LIVEJOURNAL, "L");
		typesMap.put(AccountTypes.MRA, "M");
		typesMap.put(AccountTypes.QIP, "Q");
		typesMap.put(AccountTypes.TWITTER, "T");
		typesMap.put(AccountTypes.VKONTAKTE, "V");
		typesMap.put(AccountTypes.YANDEX, "Y");
	}
	
	/**
	 * account handle in qip-core library
	 */
	protected int nativeHandle = 0;
	/**
	 * account type 
	 */
	protected AccountTypes type = AccountTypes.BROKEN;
	/**
	 * uin/login
	 */
	protected String uin = "";
	/**
	 * account password
	 */
	protected String password ="";
	/**
	 * name to display in UI. Often same as uin
	 */
	protected String displayedName = "";
	/**
	 * flag of busy status 
	 */
	protected boolean busy = false;
	/**
	 * locked flag
	 */
	protected boolean locked = false;
	/**
	 * flag of important event presence for account
	 */
	protected boolean hasImportantEvents = false;
	/**
	 * account avatar
	 */
	protected String avatar = "";
	/**
	 * shows is account has bad login/password pair
	 */
	protected boolean badCredentials = false;
	/**
	 * custom error message to display
	 */
	protected String errorMessage = null;
	/**
	 * next timer for account
	 */
	protected NativeTimerInfo nextTimer = null;
	/**
	 * Keyed by timer handle, so scheduling a timer with an existing handle replaces the old one.
	 * Times are seconds, as getKeepAliveTime and scheduleKeepAlive both multiply by 1000 to get
	 * milliseconds.
	 */
	protected LongSparseArray<NativeTimerInfo> timers = new LongSparseArray<>();
	/**
	 * account status
	 */
	protected Status status = new Status();
	/**
	 * additional settings list
	 */
	protected HashMap<String, String> settings = new HashMap<>(); 

	/**
	 * Kept free of duplicates by addListener and iterated by the fire methods while holding this
	 * instance's lock.
	 */
	private List<AccountInfoChangeListener> listeners = new ArrayList<AccountInfoChangeListener>();
	private AccountInfoSearchListener infoSearchListener = null;
	
	/**
	 * set search result listener
	 * @param infoSearchListener
	 */
	public void setOnSearchListener(AccountInfoSearchListener infoSearchListener) {
		this.infoSearchListener = infoSearchListener;
	}
	
	/**
	 * Search event came
	 * @param si
	 */
	public synchronized void SearchEvent(NativeSearchInfo si) {
		// With no listener set, the search result is dropped.
		if (this.infoSearchListener != null)
			this.infoSearchListener.onAccountSearchResult(this, si);
		}
	
	/**
	 * Create account info instance by type. Supports only those types which accessible via classesMap
	 * @param type
	 * @return new AccountInfo or null
	 */
	public static AccountInfo createNewInfo(AccountTypes type) {
		AccountInfo info;
		try {
			// The registered class must have a public no-argument constructor; any failure,
			// including an exception thrown by that constructor, is printed and yields null.
			if (classesMap.containsKey(type)) {
				Class<?> c = classesMap.get(type);
				Constructor<?> constuctor;
				constuctor = c.getConstructor();
				info = (AccountInfo) constuctor.newInstance();
			} else
				info = null;
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Add listener for account change events
	 * @param listener
	 */
	public synchronized void addListener(AccountInfoChangeListener listener) {
		// Duplicates are detected with equals, so adding the same listener twice registers it
		// once.
		if (listeners.contains(listener) == false) {
			listeners.add(listener);
		}
	}
	
	public int getNativeHandle() {
		return nativeHandle;
	}
	
	public void setNativeHandle(int nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	public AccountTypes getType() {
		return type;
	}

	public String getUin() {
		return uin;
	}

	public String getPassword() {
		return password;
	}

	public String getDisplayedName() {
		// A null or empty displayed name falls back to the uin.
		if (displayedName == null || displayedName.length() == 0)
			return uin;
		else
			return displayedName;
	}

	public AccountInfo setUin(String uin) {
		this.uin = uin;
		return this;
	}

	public AccountInfo setPassword(String password) {
		this.password = password;
		return this;
	}

	public AccountInfo setDisplayedName(String displayedName) {
		// Null-safe comparison: the name event fires only on a real change, so setting the same
		// name twice notifies once.
		if (this.displayedName == null ? displayedName != null : !this.displayedName.equals(displayedName)) {
			this.displayedName = displayedName;
			fireNameEvent();
		}
		return this;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		// Status listeners are notified only when the flag actually flips.
		if (this.busy != busy) {
			this.busy = busy;
			fireStatusEvent();
		}
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public Status getStatus() {
		return status;
	}

	public AccountInfo setFullStatus(Status status) {
		// Stores the given object itself. Any non-offline status clears the error message and
		// bad-credentials flag; because setErrorMessage fires its own event, listeners get an
		// other-changes callback before the status callback.
		if (!this.status.equals(status)) {
			this.status = status;
			if (!status.isOffline()) {
				setErrorMessage(null);
				setBadCredentials(false);
			}
			fireStatusEvent();
		}
		return this;
	}

	public AccountInfo setUserStatus(Status.UserStatus status) {
		// Unlike setFullStatus, this changes the existing Status object in place, then applies the
		// same error clearing and notification.
		if (!this.status.getUserStatus().equals(status)) {
			this.status.setStatus(status);
			if (!this.status.isOffline()) {
				setErrorMessage(null);
				setBadCredentials(false);
			}
			fireStatusEvent();
		}
		return this;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		// The avatar event fires only when the value differs.
		if (!this.avatar.equals(avatar)) {
			this.avatar = avatar;
			fireOtherEvent();
		}
	}

	public boolean isBadCredentials() {
		return badCredentials;
	}

	
	public void setBadCredentials(boolean badCredentials) {
		// Sets the flag without notifying listeners; hasErrors reads it.
		this.badCredentials = badCredentials;
	}

	public boolean hasErrors() {
		// True for a non-empty error message or bad credentials, e.g. message "" with
		// badCredentials false gives false.
		return (this.errorMessage != null && this.errorMessage.length() > 0) || this.badCredentials;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		// Notifies on every call, even when the message is unchanged.
		this.errorMessage = errorMessage;
		fireOtherEvent();
	}
	
	/**
	 * Get setting value
	 * @param settingName setting name
	 * @param defaultValue returned value if no setting found
	 * @return setting value
	 */
	public String getSettingValue(String settingName, String defaultValue) {
		// A key stored with a null value returns null, not the default.
		if (settings.containsKey(settingName))
			return settings.get(settingName);
		else
			return defaultValue;
	}
	
	public void setSettingValue(String settingName, String value) {
		settings.put(settingName, value);
	}
	
	public void clearSettings() {
		settings.clear();
	}
	

    /**
     * Get time of next keep-alive event among all or 0 if not found
     * @return next keep-alive event time or 0
     */
	public synchronized long getKeepAliveTime() {
		// Returns the earliest timer converted from seconds to milliseconds: timers at 100 and 40
		// give 40000; no timers give 0.
		if (timers.size() != 0) {
			long minTimer = Long.MAX_VALUE;
			
			for (int i = 0; i < timers.size(); i++) {
				if (timers.valueAt(i).getTime() < minTimer)
					minTimer = timers.valueAt(i).getTime();
			}
			DebugHelper.d(getClass().getSimpleName(), "Found next keep-alive timer in " + getDisplayedName());
			return minTimer * 1000;
		} else {
			DebugHelper.d(getClass().getSimpleName(), "No next keep-alive timers in " + getDisplayedName());
			return 0;
		}
	}
	
	public synchronized NativeTimerInfo getNextTimerInfo(long startTime, long timeDelta) {
		if (timers.size() != 0) {
			// Both inputs are milliseconds cut to whole seconds by integer division: start 10500
			// and delta 2000 give 10 and 2, so any timer at or before second 12 qualifies. The
			// first match in ascending handle order is returned, which need not be the earliest.
			long time = startTime/1000;
			long delta = timeDelta/1000;
			for (int i = 0; i < timers.size(); i++) {
				NativeTimerInfo timer = timers.valueAt(i);
				if (timer.getTime() <= time + delta) {
					DebugHelper.d(getClass().getSimpleName(), "Found actual timer for " + getDisplayedName());
					return timer;
				}
			}
			DebugHelper.d(getClass().getSimpleName(), "Actual timers for " + getDisplayedName() + " not found");
			return null;
		} else {
			return null;
		}
		
	}
	
	public synchronized void fireTimers(long fireTime, long timeDelta) {
		NativeTimerInfo tinfo;
		
		// Repeats until no timer is due; deleting each fired timer by handle is what ends the
		// loop, since otherwise the same timer would be found and fired again forever.
		do {
			tinfo = getNextTimerInfo(fireTime, timeDelta);
			if (tinfo != null) {
				DebugHelper.d(getClass().getSimpleName(), "Firing timer for " + getDisplayedName());
				tinfo.fire();
				timers.delete(tinfo.getTimerHandle());
			}
		} while (tinfo != null);
	}
	
	/**
	 * Schedules new keep-alive time for account
	 * @param timer
	 */
	public synchronized void scheduleKeepAlive(NativeTimerInfo timer) {
		DebugHelper.d(getClass().getSimpleName(), "Scheduled timer for " + getDisplayedName() + " at " + new Date(timer.getTime()*1000).toString() + " with handle " + Long.toString(timer.getTimerHandle()));
		// Replaces any timer already stored under this handle.
		timers.put(timer.getTimerHandle(), timer);
	}
	
	/**
	 * Removes previously set keep-alive
	 */
	public synchronized void unscheduleKeepAlive(NativeTimerInfo timer) {
		timers.delete(timer.getTimerHandle());
	}
	
	public synchronized void unscheduleAllKeepAlives() {
		DebugHelper.d(getClass().getSimpleName(), "!!! Removing ALL keep-alive timers for " + getDisplayedName());
		timers.clear();
	}
	
	public int getActualIconResource() {
			return getTypicalAccountIcon(); 
	}

	public int getActualOverIconResource() {
		int ret = 0;
		Status.UserStatus stat = getStatus().getUserStatus();
		// Statuses with no entry in the overlay map give 0.
		if (AccountsHelper.overIconsMap.containsKey(stat))
			ret = AccountsHelper.overIconsMap.get(stat);
		return ret;
	}
	
	/**
	 * Test new contacts search ability for this account
	 * @return
	 */
	public boolean isNewContactsSupported() {
		return QipRebornApplication.getQipCore().getAccountSupportSearch(nativeHandle);
	}

	static DefaultSmileyParser parser = null;
	public SmileyParser createSmileyParser() {
		// One parser is shared by all accounts and built on the first call.
		if(parser == null){
			parser = new DefaultSmileyParser(QipRebornApplication.getInstance().getSmileyManager());
		}
		return parser;
	}

    /**
     * 
     * @return true if this account has new important event
     */
    public boolean hasImportantEvents() {
        return hasImportantEvents;   
    }

    public void setImportantEvents(boolean hasEvents) {
        this.hasImportantEvents = hasEvents;
        // Notifies on every call, even when the flag is unchanged.
        fireOtherEvent()
        ;
    }

	protected int getTypicalAccountIcon() {
		// Precedence is busy, then offline, then invisible-for-all, otherwise online; each choice
		// is looked up in the subclass icon map and unboxed.
		return isBusy() ? getAccountIconsResources().get(IconTypes.BUSY) :
			(status.getUserStatus().equals(Status.UserStatus.OFFLINE) ? getAccountIconsResources().get(IconTypes.OFFLINE) :
			(status.getUserStatus().equals(Status.UserStatus.INVISIBLE_FOR_ALL) ? getAccountIconsResources().get(IconTypes.INVISIBLE) :
				getAccountIconsResources().get(IconTypes.ONLINE)));
	}

	/**
	 * Ignores the busy flag and checks only the given status.
	 */
	public int getTypicalAccountIcon(Status.UserStatus status) {
		return (status.equals(Status.UserStatus.OFFLINE) ? getAccountIconsResources().get(IconTypes.OFFLINE) :
					(status.equals(Status.UserStatus.INVISIBLE_FOR_ALL) ? getAccountIconsResources().get(IconTypes.INVISIBLE) :
					getAccountIconsResources().get(IconTypes.ONLINE)));
	}

	/**
	 * Listeners run on the caller's thread while this instance's lock is held.
	 */
	private synchronized void fireStatusEvent() {
		for (AccountInfoChangeListener listener : listeners) {
			listener.onAccountStatusChanged(this);
		}
	}

	private synchronized void fireNameEvent() {
		for (AccountInfoChangeListener listener : listeners) {
			listener.onAccountNameChanged(this);
		}
	}
	
	private synchronized void fireOtherEvent() {
		for (AccountInfoChangeListener listener : listeners) {
			listener.onAccountOtherChanges(this);
		}
	}
	
	/**
	 * Implemented in native code; takes the qip-core handle.
	 */
	protected native String getJabberPasswordNative(int nativeHandle);

	/**
	 * Protocol-specific hooks that each concrete account class implements.
	 */
	public abstract  Map<IconTypes, Integer> getAccountIconsResources();	
	public abstract  AccountValidator createValidator();
	public abstract  ContactValidator createContactValidator();
	public abstract  BaseAccountSettingsFragment createSettingsFragment(Context context);
	public abstract  MessageTextFilter getMessageTextFilter();
	public abstract  Status.UserStatus[] getPossibleStatuses();
	public abstract	 int getMaximumMessageLength();
	public abstract  SearchFragment[] getSearchFragments();
	public abstract  boolean isStatusTextSupported();
    public abstract  boolean isPrivacySupported();
}
