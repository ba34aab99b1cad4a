/*
 * Listens for connectivity and Wi-Fi state broadcasts and passes each one to registered listeners
 * as either an available or a lost event. The constructor registers the receiver at once, so
 * unregister must later be called to detach it from that same context. onReceive pulls the
 * NetworkInfo out of whichever broadcast arrived and picks the listener list. The static helpers
 * query system services through the application instance, need no watcher, and combine
 * active-network state with call state.
 */
package ru.ralnerel.reborn.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import ru.ralnerel.reborn.QipRebornApplication;

public class NetworkWatcher extends BroadcastReceiver {

    /**
     * Each add method skips a listener already in its list, so a listener registered twice is
     * still called once per event.
     */
    private ArrayList<OnNetworkAvailableListener> availListeners = new ArrayList<OnNetworkAvailableListener>();
    private ArrayList<OnNetworkLostListener>      lostListeners  = new ArrayList<OnNetworkLostListener>();

    public interface OnNetworkAvailableListener {
        void onAvailable(android.net.NetworkInfo info);
    }

    public interface OnNetworkLostListener {
        void onLost(android.net.NetworkInfo info);
    }

    /**
     * Kept so that unregister detaches from the same context the constructor registered on.
     */
    private Context context;

    public NetworkWatcher(Context context) {
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.context = context;
        context.registerReceiver(this, myFilter);
    }

    public void addNetworkAvailableListener(OnNetworkAvailableListener listener) {
        if (!availListeners.contains(listener)) {
            availListeners.add(listener);
        }
    }

    public void addNetworkLostListener(OnNetworkLostListener listener) {
        if (!lostListeners.contains(listener)) {
            lostListeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        NetworkInfo info = null;

        // Both connectivity and Wi-Fi state broadcasts are read for a NetworkInfo.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        }

        // The no-connectivity flag means the system reports no network at all, and it forces the
        // lost branch even when info itself still looks connected.
        boolean disconnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        // An event counts as available only when info is present, available and connected and the
        // no-connectivity flag is absent. Everything else goes to the lost listeners, including a
        // null info from a broadcast without the extra.
        if (info != null && !disconnect && info.isAvailable() && info.isConnected()) {
            DebugHelper.d("NetworkWatcher", "Network is available: " + info.getTypeName());
            callAvailableListeners(info);
        } else {
            DebugHelper.d("NetworkWatcher",
                    "Network is disconnected: " + (disconnect ? "totally" : "one of types") + " " + (info != null ? info.getTypeName() : "(null)") + ", available: "
                            + Boolean.toString(isNetworkAvailable()));
            // info may be null here, so lost listeners must accept a null argument.
            callLostListeners(info);
        }
    }

    private void callAvailableListeners(NetworkInfo info) {
        for (OnNetworkAvailableListener listener : availListeners) {
            listener.onAvailable(info);
        }
    }

    private void callLostListeners(NetworkInfo info) {
        for (OnNetworkLostListener listener : lostListeners) {
            listener.onLost(info);
        }
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    /**
     * True only when the active network is up and the phone is not off-hook in a call.
     */
    public static boolean isNetworkAvailable() {
        return getInternet() && !isInCall();
    }

    private static boolean getInternet() {
        boolean res = false;
        ConnectivityManager cm = (ConnectivityManager) QipRebornApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo n = cm.getActiveNetworkInfo();
            if (n != null) {
                res = n.isAvailable() && n.isConnected();
            }
        }
        return res;
    }

    public static boolean isInCall() {
        boolean res = false;
        TelephonyManager tm = (TelephonyManager) QipRebornApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Only the off-hook state counts, so a ringing phone still reports not in call.
            res = tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
        }
        return res;
    }
}
