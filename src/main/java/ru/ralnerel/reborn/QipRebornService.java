/*
 * Runs the messenger's long-lived background service. onCreate puts the service in the foreground
 * and starts InitAppTask on its own thread to load and log in the native core, then registers the
 * keep-alive receiver and the network listeners. Keep-alives form a loop: keepAlive fires the
 * protocol timers and books an alarm, and the alarm's broadcast comes back through
 * KeepAliveReceiver to keepAlive. Intents delivered to onStart reload the base account, reset it,
 * quit, or force a keep-alive. Bound clients use QipServiceBinder to change statuses and send
 * messages, and much of the work reads or sets the shared state held by QipRebornApplication.
 */
package ru.ralnerel.reborn;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.NativeBridge.NativeStatus;
import ru.ralnerel.reborn.QipRebornApplication.ApplicationState;
import ru.ralnerel.reborn.QipRebornApplication.NativeState;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.messaging.MessageSender;
import ru.ralnerel.reborn.ui.activities.MainScreen;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.HistoryHelper;
import ru.ralnerel.reborn.util.HistoryImporter;
import ru.ralnerel.reborn.util.InitHelper;
import ru.ralnerel.reborn.util.NetworkWatcher;
import ru.ralnerel.reborn.util.QipTimerManager;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.SettingsImporter;
import ru.ralnerel.reborn.util.WifiLocker;
import ru.ralnerel.reborn.util.tasks.ShutdownTask;

public class QipRebornService extends Service {
	/**
	 * Broadcast action for the keep-alive alarm; the receiver registered in onCreate listens for
	 * it, and onStart also handles it when the service is started with it.
	 */
	public final static String ACTION_SEND_KEEPALIVES = "ru.ralnerel.reborn.QipRebornService.ACTION_SEND_KEEPALIVES";
	public final static String ACTION_UPDATE_BASE_ACCOUNT = "ru.ralnerel.reborn.QipRebornService.ACTION_UPDATE_BASE_ACCOUNT";
	public final static String ACTION_RESET_BASE_ACCOUNT = "ru.ralnerel.reborn.QipRebornService.ACTION_RESET_BASE_ACCOUNT";
	public final static String ACTION_QUIT_QIP = "ru.ralnerel.reborn.QipRebornService.ACTION_QUIT_QIP";
	
	public final static String EXTRA_ACCOUNT_ID = "ru.ralnerel.reborn.QipRebornService.EXTRA_ACCOUNT_ID";
	public final static String EXTRA_CONTACT_ID = "ru.ralnerel.reborn.QipRebornService.EXTRA_CONTACT_ID";
	public final static String EXTRA_CONTACT_TITLE = "ru.ralnerel.reborn.QipRebornService.EXTRA_CONTACT_TITLE";
	public final static String EXTRA_MESSAGE_ID = "ru.ralnerel.reborn.QipRebornService.EXTRA_MESSAGE_ID";
	public final static String EXTRA_MESSAGE_PREVIEW = "ru.ralnerel.reborn.QipRebornService.EXTRA_MESSAGE_PREVIEW";
	public final static String EXTRA_PLAY_SOUNDS = "ru.ralnerel.reborn.QipRebornService.EXTRA_PLAY_SOUNDS";
	/**
	 * A string resource id is reused as the notification id, since any int that is fixed for the
	 * app will do.
	 */
	public final static int NOTIFICATION_ID = R.string.service_name;
	
	/**
	 * Fallback keep-alive period of 90000 ms (1 * 90 * 1000, so 90 seconds), used when the timer
	 * manager returns no next time.
	 */
	private static final long KEEPALIVE_INTERVAL = 1 * 90 * 1000;
	/**
	 * The alarm that is booked now; setNextAlert sets it and cancelAnyAlerts cancels and clears
	 * it.
	 */
	private PendingIntent pIntent = null;
	private WifiLocker wifiLocker = null;
	
	private QipTimerManager timerManager;
	private NetworkWatcher networkWatcher;
	
	/**
	 * On reconnect, keepAlive comes first so pending accounts reconnect and the alarm loop
	 * restarts; queued messages are then sent again.
	 */
	protected NetworkWatcher.OnNetworkAvailableListener onConnected = new NetworkWatcher.OnNetworkAvailableListener() {
		@Override
		public void onAvailable(NetworkInfo info) {			
			keepAlive();	// reconnect pending accounts, if required
            lockWifi(info);	// lock wifi, if connected by wifi
            repeatMessages();
		}
	};
	
	/**
	 * Losing a Wi-Fi network releases the Wi-Fi lock; sockets are torn down only when no network
	 * is left and the native core reports READY.
	 */
	protected NetworkWatcher.OnNetworkLostListener onDisconnected = new NetworkWatcher.OnNetworkLostListener() {
		@Override
		public void onLost(NetworkInfo info) {
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
				unlockWifi();
			
			if (!NetworkWatcher.isNetworkAvailable()) { // actually unnecessary, but let's double-check
				if (QipRebornApplication.getQipCore() != null && 
						QipRebornApplication.getInstance().getState().getNativeState().equals(QipRebornApplication.NativeState.READY))
					QipRebornApplication.getQipCore().tearSockets();
			}
		}
	};
	
	public KeepAliveReceiver aliveReceiver = new KeepAliveReceiver();
	
	////////////////////////////////////
	// region Foreground compatibility	
	@SuppressWarnings("unchecked")
    private static final Class[] mSetForegroundSignature = new Class[] {
        Boolean.TYPE};
	@SuppressWarnings("unchecked")
	private static final Class[] mStartForegroundSignature = new Class[] {
        Integer.TYPE, Notification.class};
	@SuppressWarnings("unchecked")
    private static final Class[] mStopForegroundSignature = new Class[] {
        Boolean.TYPE};
    
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays are built once and reused on each reflective call, so they are filled in
     * just before each invoke.
     */
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private Object[] mSetForegroundArgs = new Object[1];
    
	/**
	 * Uses startForeground when onCreate found it; otherwise it falls back to setForeground(true)
	 * and first points the notification's target to the start screen.
	 */
	void startForegroundCompat(int id, Notification notification) {
		DebugHelper.d(getClass().getSimpleName(), "Starting foreground");
        
		// If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
        	mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            try {
                mStartForeground.invoke(this, mStartForegroundArgs);
            } catch (Exception e) {
            }
            // Returning here keeps the legacy path from running, because mSetForeground is only
            // looked up when startForeground is missing and would be null otherwise.
            return;
        }
        
        QipRebornApplication.getInstance().getNotificationManager().setTargetToStartScreen();
        
        mSetForegroundArgs[0] = Boolean.TRUE;
        try {
			mSetForeground.invoke(this, mSetForegroundArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Mirrors startForegroundCompat: stopForeground(true) on the newer API, otherwise the
     * notification is cancelled by hand and setForeground(false) is called; both paths cancel the
     * app notification.
     */
    void stopForegroundCompat() {
    	DebugHelper.d(getClass().getSimpleName(), "Stopping foreground");
        
    	if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
                QipRebornApplication.getInstance().getNotificationManager().cancel();
            } catch (Exception e) {
            }
            return;
        }

        QipRebornApplication.getInstance().getNotificationManager().cancel();
        mSetForegroundArgs[0] = Boolean.FALSE;
        try {
			mSetForeground.invoke(this, mSetForegroundArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
     }
    // endregion

	// region Service lifecycle
    @Override
	public void onCreate() {
		super.onCreate();
		
		this.wifiLocker = new WifiLocker();
		this.timerManager = new QipTimerManager();
		
		// The start and stop methods are looked up together; if either is missing both are set to
		// null and setForeground is used, and a platform with neither stops service creation with
		// IllegalStateException.
		try {
            mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStopForeground = mStartForeground = null;
            try {
                mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
            } catch (NoSuchMethodException exc) {
                throw new IllegalStateException(
                		"OS doesn't have Service.startForeground OR Service.setForeground!");
            }
        }
		
		// The foreground call must follow the reflective lookups above, since
		// startForegroundCompat depends on which methods were found.
		startForegroundCompat(NOTIFICATION_ID, QipRebornApplication.getInstance().getNotificationManager().getServiceNotification());
		
		// Native loading runs on InitAppTask's own thread, so onCreate returns while the core is
		// still starting.
		InitAppTask initTask = new InitAppTask();
		initTask.execute();// load native core and initialize all required structures
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SEND_KEEPALIVES);		
		DebugHelper.d(getClass().getSimpleName(), "Registering receiver");
		registerReceiver(this.aliveReceiver, filter);
		
		this.networkWatcher = new NetworkWatcher(getApplicationContext());       
        this.networkWatcher.addNetworkAvailableListener(this.onConnected);        
        this.networkWatcher.addNetworkLostListener(this.onDisconnected);                
	}
    
    @Override
	public void onDestroy() {
    	Log.i("CRASH", "Service onDestroy");
		super.onDestroy();
		cancelAnyAlerts();
		
		// Undoes what onCreate registered; the receiver and watcher are released before the core
		// is stored.
		unregisterReceiver(this.aliveReceiver);
		this.networkWatcher.unregister();
		this.networkWatcher = null;
		
		QipRebornApplication.getQipCore().storeKernel();
		
		// The shutdown steps run only after ACTION_QUIT_QIP has set SHUTTING_DOWN; any other
		// destroy just stores the kernel and leaves the foreground.
		if (QipRebornApplication.getInstance().getState().getNativeState().equals(NativeState.SHUTTING_DOWN)) {
			try {
				SettingsHelper settings = new SettingsHelper(this);
				// Without auto-login, the first account's uin is passed to the core together with
				// a string built from the build fingerprint and model.
				if (!settings.isAutoLogin()) {
					AccountInfo baseAccount = QipRebornApplication.getContacts().getAccounts().get(0);
					QipRebornApplication.getQipCore().setBaseAccountParams(baseAccount.getUin(), Build.FINGERPRINT + Build.MODEL);
				}
				
				ShutdownTask.createAndExecute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		stopForegroundCompat();
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// The default Service implementation sends the intent on to onStart, which is where the
    	// actions are handled.
    	super.onStartCommand(intent, flags, startId);
    	
    	// A redelivered start intent makes the service stop itself, and START_NOT_STICKY stops the
    	// system from recreating it by itself.
    	if ((flags & START_FLAG_REDELIVERY) != 0) {
    		DebugHelper.w(getClass().getSimpleName(), "Stopping self by flags " + Integer.toString(flags));
    		this.stopSelf();
    	}
    	
    	return Service.START_NOT_STICKY;
    }
    
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		if (intent != null) {
			// For an update, InitAppTask does a full init if the app is not yet initialized, or
			// logs in the stored base account when the native state is WAITING_FOR_BASE_ACCOUNT.
			if (intent.getAction() != null && intent.getAction().equals(ACTION_UPDATE_BASE_ACCOUNT)) {
				InitAppTask initTask = new InitAppTask();
				initTask.execute();
			}
			
			if (intent.getAction() != null && intent.getAction().equals(ACTION_RESET_BASE_ACCOUNT)) {				
				cancelAnyAlerts();
				QipRebornApplication.getInstance().getState().setStatusResource(R.string.rb_init_status_reloading);
				QipRebornApplication.getInstance().getNotificationManager().updateNotificationText(getString(R.string.service_name), getString(R.string.rb_init_status_reloading));
				// RELOADING is set before the task starts so the task takes its reload branch and
				// waits; resetBaseAccount is called only after the thread is running.
				QipRebornApplication.getInstance().getState().setNativeState(NativeState.RELOADING);
				InitAppTask initTask = new InitAppTask();
				initTask.execute();
				
				Log.w(getClass().getSimpleName(), "Starting base account reset...");
				QipRebornApplication.getQipCore().resetBaseAccount();
			}
			
			if (intent.getAction() != null && intent.getAction().equals(ACTION_QUIT_QIP)) {
				// SHUTTING_DOWN must be set before stopSelf so that onDestroy runs the shutdown
				// branch.
				QipRebornApplication.getInstance().getState().setNativeState(NativeState.SHUTTING_DOWN);
				cancelAnyAlerts();
				unlockWifi();
				stopSelf();				
			}
			
			if (intent.getAction() != null && intent.getAction().equals(ACTION_SEND_KEEPALIVES)) {
				DebugHelper.d(getClass().getSimpleName(), "Service started with keep-alive");
				keepAlive();				
			}
		}
	}    
    
	@Override
	public IBinder onBind(Intent intent) {
		return new QipServiceBinder();
	}
	
	/**
	 * Binder for service to whom it can be connected for simple exchange
	 */
	public class QipServiceBinder extends Binder  {
		/**
		 * Decides per account whether to save the new status. It saves when leaving offline, when
		 * going offline, or when the account is online now. Example: going from Online to Away
		 * while an account is offline skips saving, so that account keeps its stored status. The
		 * native core then gets the status's NativeStatus ordinal.
		 */
		public void setGlobalStatus(Status status) {
			Status oldStatus = QipRebornApplication.getInstance().getGlobalStatus();
			if (status.isOffline()) {
				cancelAnyAlerts();
				unlockWifi();
			}
			
			List<AccountInfo> accounts = QipRebornApplication.getContacts().getAccounts();
			for (AccountInfo info : accounts) {
				boolean save = false;
				if (oldStatus.isOffline()) {
					save = true;
				}
				else if (status.isOffline()) {
					save = true;
				}
				else if (!info.getStatus().isOffline()) {
					save = true;
				}
				
				if (save)
					SettingsHelper.saveLastAccountStatus(info.getNativeHandle(), status.getUserStatus());
			}
			
			NativeStatus nStatus = status.toNativeStatus();
			QipRebornApplication.getQipCore().setGlobalStatus(nStatus.ordinal());
		}
		
		public void setAccountStatus(int accountHandle, Status status) {
			NativeStatus nStatus = status.toNativeStatus();
			QipRebornApplication.getQipCore().setStatus(accountHandle, nStatus.ordinal());
			SettingsHelper.saveLastAccountStatus(accountHandle, status.getUserStatus());
		}
		
		/**
		 * The text is queued first and the whole queue is then flushed, so older unsent messages
		 * go before the new one; with no sender, nothing is queued.
		 */
		public void sendTextMessage(int targetContactHandle, String text) {
			MessageSender sender = QipRebornApplication.getInstance().getSender();
			if (sender != null) {
				sender.addTextToQueue(targetContactHandle, text);
				sender.sendAllQueuedMessages();
			}
		}
		
		public void sendQueuedMessages() {
			MessageSender sender = QipRebornApplication.getInstance().getSender();
			if (sender != null) {
				sender.sendAllQueuedMessages();
			}
		}
	}
	// endregion
	
	// region Keep-alive actions
    private void keepAlive() {
		Log.i(getClass().getSimpleName(), "Triggered keep-alive alarm");
		
		long nextTime = 0;
		nextTime = this.timerManager.fireAllAccounts();
		
		if (nextTime == 0) {
			DebugHelper.d(getClass().getSimpleName(), "Setting default timer");
			nextTime = System.currentTimeMillis() + KEEPALIVE_INTERVAL; // set default, if something went wrong
		}
		else {
			DebugHelper.d(getClass().getSimpleName(), "Setting next protocol timer");
		}

		 // we had an alert, it is fired now, ignoring previous that now is invalid
		pIntent = null;		
		setNextAlert(nextTime);
		repeatMessages();	// try to repeat messages from queue as well
	}
	
	/**
	 * The PendingIntent always uses request code 0 and the same action, so FLAG_UPDATE_CURRENT
	 * yields the same intent and AlarmManager replaces any alarm already booked with it.
	 * RTC_WAKEUP lets it wake the device.
	 */
	private void setNextAlert(long time) {
		DebugHelper.d(getClass().getSimpleName(), "Setting next timer alert");
		
		Intent callMe = new Intent();
		callMe.setAction(ACTION_SEND_KEEPALIVES);
				
		pIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, callMe, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pIntent);
	}
	
	/**
	 * Stops both halves of the loop: the booked alarm and the protocol timers held by the timer
	 * manager.
	 */
	private void cancelAnyAlerts() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pIntent);
		pIntent = null;
		timerManager.cancelAllTimers();
	}
	
	private void repeatMessages() {
		DebugHelper.d(getClass().getSimpleName(), "Trying to repeat messages");
		
		MessageSender sender = QipRebornApplication.getInstance().getSender();
		if (sender != null) {
			sender.sendAllQueuedMessages();
		}
	}
	// endregion
	
	// region wifi
	private void lockWifi(NetworkInfo info) {
        SettingsHelper helper = new SettingsHelper(this);
		if (helper.isLockWifi()) {
        	if (info.getType() == ConnectivityManager.TYPE_WIFI && this.wifiLocker != null)
        		this.wifiLocker.lock();
        }
	}
	
	private void unlockWifi() {
		if (this.wifiLocker != null)
			this.wifiLocker.unlock();
	}			
	// endregion
	
	// region Native core initialization task
	private class InitAppTask extends Thread {		
		private void publishProgress(int status) {
			onProgressUpdate(status);
		}
		
		public void execute() {
			start();
		}
		
		/**
		 * Holds a wake lock for the whole run and releases it in finally. Returns FALSE only when
		 * the native state is CRASHED or an exception is thrown; every other path returns TRUE,
		 * even the base-account branch when no base account is stored.
		 */
		protected Boolean doInBackground() {			
			try {
				QipRebornApplication.getInstance().getPowerManager().acquireWakeLock();
				if (!QipRebornApplication.getInstance().getState().isInitialized()) {
					QipRebornApplication.getInstance().getNotificationManager().setTargetToStartScreen();
					publishProgress(R.string.rb_init_status_importing);
					QipRebornApplication.getInstance().loadNativeCore();
					
					SettingsHelper settings = new SettingsHelper(QipRebornService.this);
					// With history saving on, old history is imported and pruned using the
					// configured cleanup interval; with it off, deleteExpiredHistory is called
					// with 1.
					if (settings.isSaveHistory()) {
						HistoryImporter tryToImportHistory = new HistoryImporter();
						tryToImportHistory.loadOldHistory();
						HistoryHelper.deleteExpiredHistory(settings.getHistoryCleanupInterval());
					}
					else {
						HistoryHelper.deleteExpiredHistory(1);
					}
					
					SettingsImporter.importOldSettings();
					SettingsImporter.cleanupOldFiles();	// delete after import: we don't need old files at all
					
					// pre-load smileys
					publishProgress(R.string.rb_init_status_loading_smileys);
					InitHelper.loadSmileysInSeparateThread();
					
					// init base account parts and watch for state changes
					publishProgress(R.string.rb_init_status_loading);
					InitHelper.initNative();
					
					// Login starts once the base account's login and password are set, and
					// waitForNativeState blocks until the core leaves the startup states before
					// settings are synced into it.
					QipRebornApplication.getQipCore().setBaseAccountParams(settings.getMainAccountLogin(), settings.getMainAccountPassword());
					publishProgress(R.string.rb_init_status_logging_in);
					waitForNativeState();
					
					SettingsImporter.syncSettingsWithQipCore();
					
					SettingsHelper helper = new SettingsHelper(QipRebornService.this);
                    InitHelper.setAntispamMode(helper.getAntispamMode());
					
					publishProgress(R.string.rb_init_status_ready);
					
					// Books the first keep-alive alarm, which starts the alarm loop.
					keepAlive();	// set initial keep-alive
				} 
				else if (QipRebornApplication.getInstance().getState().getNativeState().equals(NativeState.WAITING_FOR_BASE_ACCOUNT)) {
					AccountInfo baseAccount = QipRebornApplication.getInstance().baseAccount;
					if (baseAccount != null) {
						loginWithQip(baseAccount);
					}
				}
				else {
					if (QipRebornApplication.getInstance().getState().getNativeState().equals(NativeState.CRASHED)) {
						return Boolean.FALSE;
					}
					else if (QipRebornApplication.getInstance().getState().getNativeState().equals(NativeState.RELOADING)) {
						// native client has been restarted, clear all events
						QipRebornApplication.getInstance().getUiEventsManager().clear();
						MainScreen.lastInstanceSelectedTab = 0;
						
						waitForNativeState();
						publishProgress(R.string.rb_init_status_ready);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				return Boolean.FALSE;
			}
			finally {
				QipRebornApplication.getInstance().getPowerManager().releaseWakeLock();
			}
			return Boolean.TRUE;
		}
		
		/**
		 * Stores the status string resource id in the shared state and shows the same text in the
		 * service notification.
		 */
		protected void onProgressUpdate(Integer... values) {						
			ApplicationState state = QipRebornApplication.getInstance().getState();		
			state.setStatusResource(values[0]);
			
			QipRebornApplication.getInstance().getNotificationManager().updateNotificationText(getString(R.string.service_name), getString(values[0]));
		}
		
		/**
		 * The result becomes the shared initialized flag; a later InitAppTask checks that flag to
		 * choose between a full init and the other branches.
		 */
		protected void onPostExecute(Boolean result) {					
    		ApplicationState state = QipRebornApplication.getInstance().getState();
			state.setInitialized(result);
			
			// reset target
			QipRebornApplication.getInstance().getNotificationManager().resetTargetToDefault();
			QipRebornApplication.getInstance().broadcastChanges();
		}
		
		/**
		 * Polls every 200 ms while the state is NOT_STARTED, STARTED or RELOADING, and returns on
		 * any other state. It has no time limit, so it returns only when the state changes or the
		 * thread is interrupted.
		 */
		private void waitForNativeState() throws InterruptedException {			
			NativeState nstate = QipRebornApplication.getInstance().getState().getNativeState();
			while ( nstate.equals(NativeState.NOT_STARTED) ||
					nstate.equals(NativeState.STARTED) ||
					nstate.equals(NativeState.RELOADING)) {

				Thread.sleep(200);

				DebugHelper.d("QIP Service", "Waiting for right application state [current is " + nstate.name() + "]...");
				nstate = QipRebornApplication.getInstance().getState().getNativeState();
			}
		}
		
		/**
		 * Sets the stored account's uin and password as the base account, then waits for the core
		 * to get past the startup states.
		 */
		private void loginWithQip(AccountInfo baseAccount) throws InterruptedException {					
			QipRebornApplication.getQipCore().setBaseAccountParams(baseAccount.getUin(), baseAccount.getPassword());
			DebugHelper.d("QipRebornService", "Logging in with QIP account");
			publishProgress(R.string.rb_init_status_logging_in);
			
			waitForNativeState();
			publishProgress(R.string.rb_init_status_ready);
		}

		@Override
		public void run() {
			Boolean result = doInBackground();
			onPostExecute(result);
		}
	}
	// endregion
	
	// region Keep-alive receiver
	public class KeepAliveReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {			
			DebugHelper.d("KeepAliveReceiver", "Setting service keep-alive");			
			keepAlive();
			
			DebugHelper.d("KeepAliveReceiver", "Service keep-alive completed; setting wakeup a bit longer");
			// After the cycle, a 500 ms timed wake lock keeps the device awake a little longer for
			// the work that keepAlive started.
			QipRebornApplication.getInstance().getPowerManager().acquireTimedWakeLock(500L);
		}		
	}
	// endregion
}
