/*
 * Holds the process-wide state of the app: this Application instance, the contact list, the native
 * core and bridge, and several helper managers that are created on first use. onCreate publishes
 * the instance and the static contact list, then builds the avatar manager, the notification
 * manager and the native bridge. ApplicationState keeps UI-visible flags under its own lock, and
 * its initialized, status and native-state setters send a local broadcast on each change.
 * quitApplication sends a quit action to QipRebornService, then a background thread polls the
 * native state until it reads SHUTTED_DOWN and exits the process.
 */
package ru.ralnerel.reborn;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.NativeBridge;
import ru.ralnerel.qiplib.NativeBridgeHandler;
import ru.ralnerel.qiplib.NativeCallbackImpl;
import ru.ralnerel.qiplib.QLCore;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.QipContactListManager;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.messaging.MessageSender;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.DraftManager;
import ru.ralnerel.reborn.util.ImportantUIEventsManager;
import ru.ralnerel.reborn.util.QipPowerManager;
import ru.ralnerel.reborn.util.SearchResultsManager;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.UserNotificationManager;
import ru.ralnerel.reborn.util.avatars.AvatarManager;
import ru.ralnerel.reborn.util.smileys.RebornSmileyManager;

public class QipRebornApplication extends Application {
	/**
	 * Null until onCreate runs, and set back to null by the quit thread just before the process
	 * exits.
	 */
	private static QipRebornApplication currentInstance = null;
	public static final String ACTION_APPLICATION_STATE_CHANGED = "ru.ralnerel.reborn.QipRebornApplication.ACTION_APPLICATION_STATE_CHANGED";
	/**
	 * Static, so getContacts works without an instance, but it stays null until onCreate builds
	 * it.
	 */
	private static QipContactListManager contactList = null;

	public static QipRebornApplication getInstance() {
		return currentInstance;
	}

	public static QipContactListManager getContacts() {
		return contactList;
	}
	private UserNotificationManager notificator;
	/**
	 * Read and written only through the synchronized accessors below, so it is guarded by this
	 * application's monitor.
	 */
	private int currentChatId = 0;
	private SearchResultsManager searchResults;
	private MessageSender sender;
	/*
	 * Returns native core instance.
	 */
	public static QLCore getQipCore() {
		// Throws NullPointerException if called before onCreate or after the quit thread clears
		// currentInstance, and returns null until loadNativeCore has run.
		return currentInstance.nativeCore;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that objects built on the next lines can already reach the application
		// through getInstance.
		currentInstance = this;
		contactList = new QipContactListManager();
		avatarManager = new AvatarManager(getApplicationContext());
		notificator = new UserNotificationManager(R.string.service_name);

		// Called only to create the bridge now rather than on its first use elsewhere.
		getNativeBridge();
        // 10 equals Thread.MAX_PRIORITY, so the thread running onCreate gets the highest Java
        // priority.
        Thread.currentThread().setPriority(10);
	}

	private AvatarManager avatarManager = null;

	protected RebornSmileyManager smileyManager = null;

	protected Status globalStatus = new Status();
	protected boolean globalConnecting = false;

	public enum NativeState {
		NOT_STARTED, STARTED, WAITING_FOR_BASE_ACCOUNT, RELOADING, READY, ERROR, CRASHED, SHUTTING_DOWN, SHUTTED_DOWN
	}

	/**
	 * An inner, non-static class, so getStatusString can resolve resources through the enclosing
	 * application's getString.
	 */
	public class ApplicationState {

		/*
		 * Synchronized access to the application state for interactions
		 * 
		 * Working set for activity UI to be able to interact with the
		 * application.
		 */
		private boolean loggedWithPhoneOrQIP = false;
		private boolean isInitialized = false;
		private int statusResource = 0;
		private int eventsCount = 0;

		synchronized public boolean isInitialized() {
			return isInitialized;
		}

		synchronized public boolean isLogged() {
			return loggedWithPhoneOrQIP;
		}

		synchronized public int getStatusResource() {
			return statusResource;
		}

		private NativeState nativeState = NativeState.NOT_STARTED;

		synchronized public NativeState getNativeState() {
			return nativeState;
		}

		synchronized public String getStatusString() {
			// A resource id of 0 means no status is set, and yields an empty string instead of a
			// resource lookup.
			return statusResource == 0 ? ""
					: getString(statusResource);
		}

		/**
		 * Unlike the other setters, this one sends no broadcast, so listeners learn about it only
		 * on their next read.
		 */
		synchronized public void setLoggedIn(boolean value) {
			loggedWithPhoneOrQIP = value;
		}

		/**
		 * The broadcast is sent while this object's lock is held.
		 */
		protected synchronized void setInitialized(boolean value) {
			isInitialized = value;
			broadcastChanges();
		}

		protected synchronized void setStatusResource(int resId) {
			statusResource = resId;
			broadcastChanges();
		}

		public synchronized void setNativeState(NativeState st) {
			nativeState = st;
			broadcastChanges();
		}

		/**
		 * Not synchronized and never broadcast, unlike the other fields.
		 */
		public int getEventsCount() {
			return eventsCount;
		}

		public void setEventsCount(int count) {
			eventsCount = count;
		}
	}

	private ApplicationState state = new ApplicationState();

	// --------------------------------------------------------
	//
	// NATIVE CALLBACKS
	//
	// --------------------------------------------------------

	protected QLCore nativeCore = null;
	protected NativeBridge nativeBridge = null;
	protected NativeBridgeHandler nativeHandler = null;
	protected AccountInfo baseAccount = null;

	public synchronized ApplicationState getState() {
		return state;
	}

	public void loadNativeCore() {
		DebugHelper.d("QLCore", "Loading native core / qlcore...");

		// The library must be loaded before QLCore is built so its native methods can link; if it
		// is missing, loadLibrary throws UnsatisfiedLinkError.
		System.loadLibrary("qipcore");
		nativeCore = new QLCore();
	}

	public void keepAlive() {
		// Intentionally does nothing.
	}

	public QipContactListManager getContactList() {
		return contactList;
	}

	public UserNotificationManager getNotificationManager() {
		return notificator;
	}

	public AvatarManager getAvatarManager() {
		return avatarManager;
	}

	public RebornSmileyManager getSmileyManager() {
		return smileyManager;
	}

	public void setSmileyManager(RebornSmileyManager manager) {
		smileyManager = manager;
	}

	public final Status getGlobalStatus() {
		return globalStatus;
	}

	public final void setGlobalConnecting(boolean value) {
		globalConnecting = value;
	}

	public final boolean getGlobalConnecting() {
		return globalConnecting;
	}

	public void quitApplication() {
		// reset the UI-visible state
		state.setInitialized(false);
		// Each of these two setters broadcasts, so listeners receive two change events.
		state.setStatusResource(0);
		SettingsHelper.incrementEventCount(SettingsHelper.Events.quit.name());
		/*
		 * Send the stop service signal to the true worker of the application,
		 * QipRebornService that is.
		 */
		Intent service = new Intent(this, QipRebornService.class);
		// Handled by QipRebornService.
		service.setAction("ru.ralnerel.reborn.QipRebornService.ACTION_QUIT_QIP");
		startService(service);

		/*
		 * Create the waiter runnable
		 */
		Runnable waitForDeath = new Runnable() {
			@Override
			public void run() {
				/*
				 * Waits until the QIP core reports that it has shut down,
				 * then terminates the process.
				 */
				DebugHelper.d("Qip Application", "Waiting for core...");
				// Checks every 100 ms with no timeout, so the process exits only after other code
				// sets the native state to SHUTTED_DOWN.
				while (!state.getNativeState().equals(NativeState.SHUTTED_DOWN)) {
					try {
						// An interrupt is swallowed and the loop keeps waiting.
						Thread.sleep(100);
					} catch (Throwable e) {
						// ignored
					}
				}

				DebugHelper.d("Qip Application",
						"Cleaning up all resources and shutting down");
				currentInstance = null;
				Runtime.getRuntime().gc();
				// Ends the whole process, including the service.
				Runtime.getRuntime().exit(0);
			}
		};

		/*
		 * Create the core-waiting thread.
		 */
		Thread stopThread = new Thread(waitForDeath);
		// Waiting on its own thread lets quitApplication return at once instead of blocking the
		// caller.
		stopThread.start();
	}

	protected void broadcastChanges() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		// The intent carries only the action, so receivers must read the values back through
		// getState.
		Intent intent = new Intent();
		intent.setAction(ACTION_APPLICATION_STATE_CHANGED);
		lbm.sendBroadcast(intent);
	}

	public void setBaseAccountInfo(AccountInfo info) {
		// info must be non-null; the login and password are kept in memory and also stored through
		// SettingsHelper.
		baseAccount = info;
		SettingsHelper settings = new SettingsHelper(this);
		settings.setMainAccountLogin(info.getUin(), this);
		settings.setMainAccountPassword(info.getPassword(), this);
	}
	
	synchronized public int getCurrentChatId() {
		 return currentChatId;
	}
	
	synchronized public void setCurrentChatId(int id) {
		currentChatId = id;
	}


	public NativeBridge getNativeBridge() {
		// Created on the first call without locking, and onCreate makes that first call.
		if (nativeBridge == null) {
			// lazy load & initialization...
			nativeBridge = new NativeBridge(new NativeCallbackImpl());
		}
		return nativeBridge;
	}

	public SearchResultsManager getSearchResultsManager() {
		// This and the getters below build their object on the first call, reuse it afterwards,
		// and take no lock.
		if (searchResults == null) {
			searchResults = new SearchResultsManager();
		}
		return searchResults;
	}
	
	private DraftManager draftManager = null;
	public DraftManager getDraftManager() {
		if (draftManager == null) {
			draftManager = new DraftManager();
		}
		return draftManager;
	}
	
	private ImportantUIEventsManager uiEventsManager = null;
	public ImportantUIEventsManager getUiEventsManager() {
		if (uiEventsManager == null) {
			uiEventsManager = new ImportantUIEventsManager();
		}
		return uiEventsManager;
	}
	
	private QipPowerManager powerManager = null;
	public QipPowerManager getPowerManager() {
		if (powerManager == null) { 
			powerManager = new QipPowerManager();
		}
		return powerManager;
	}

	public MessageSender getSender() {
		if (sender == null) {
			sender = new MessageSender();
		}
		return sender;
	}
}
