/*
 * Keeps Wi-Fi awake by holding a full-mode WifiLock taken from the application's WifiManager.
 * lock() creates and acquires a fresh lock only when none is held, and unlock() releases it and
 * drops the reference, so repeated calls of either are harmless; cleanup() just calls unlock().
 */
package ru.ralnerel.reborn.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import ru.ralnerel.reborn.QipRebornApplication;

/**
 * Class acquires/releases a wifi lock
 */
public class WifiLocker {
  private WifiManager.WifiLock wifiLock = null;

  /**
   * Acquires wifi locker
   */
  public void lock() {
    DebugHelper.d(getClass().getSimpleName(), "Trying to lock wifi...");

    // A lock that exists but is no longer held is replaced by a new one rather than re-acquired.
    if ((wifiLock == null) || !wifiLock.isHeld()) {
      WifiManager wifiManager = (WifiManager) QipRebornApplication.getInstance().getSystemService(Context.WIFI_SERVICE);

      wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WiFiLock");
      wifiLock.acquire();

      DebugHelper.d(getClass().getSimpleName(), "Wifi lock acquired");
    } // if
  }

  /**
   * Releases wifi locker
   */
  public void unlock() {
    DebugHelper.d(getClass().getSimpleName(), "Trying to unlock wifi...");

    if (wifiLock != null) {
      if (wifiLock.isHeld()) {
        wifiLock.release();
      } // if
    } // if

    DebugHelper.d(getClass().getSimpleName(), "Wifi is unlocked");
    wifiLock = null;
  }

  /**
   * Cleanup wifi locker
   */
  public void cleanup() {
    unlock();
  }
}
