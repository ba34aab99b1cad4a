/*
 * Holds partial wake locks that keep the CPU running while the screen may be off. The persistent
 * lock is created lazily once and reused across acquire and release calls. Each timed acquire
 * builds a fresh lock, which the system lets go of after the given interval.
 */
package ru.ralnerel.reborn.util;

import android.content.Context;
import android.os.PowerManager;

import ru.ralnerel.reborn.QipRebornApplication;

public class QipPowerManager {
    private PowerManager.WakeLock currentWakeLock = null;
    private PowerManager.WakeLock timedWakeLock   = null;

    public void acquireWakeLock() {
        ensureWakeLock();
        // Wake locks are reference counted by default, so each acquire here needs its own matching
        // releaseWakeLock call.
        currentWakeLock.acquire();
    }

    public void acquireTimedWakeLock(long interval) {
        createTimedWakeLock();
        timedWakeLock.acquire(interval);
    }

    public void releaseWakeLock() {
        if (currentWakeLock != null && currentWakeLock.isHeld()) {
            currentWakeLock.release();
        }
    }

    public void releaseTimedWakeLock() {
    }

    private void ensureWakeLock() {
        if (currentWakeLock == null) {
            PowerManager pm = (PowerManager) QipRebornApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            currentWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName());
        }
    }

    private void createTimedWakeLock() {
        PowerManager pm = (PowerManager) QipRebornApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        timedWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName() + ".TIME");
    }
}
