/*
 * Runs pending timers on every account using one shared timestamp and returns the earliest
 * non-zero keep-alive time. A caller can use that value to schedule its next wake-up.
 */
package ru.ralnerel.reborn.util;

import java.util.List;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;

public class QipTimerManager {
    /**
     * Twenty seconds, passed to each account's fireTimers together with the current time.
     */
    private static final long FREE_TIME_DELTA = (20) * 1000;

    public long fireAllAccounts() {
        long nearestFutureTimer = 0;
        DebugHelper.d(this.getClass().getSimpleName(), "================== Firing timers on all accounts ==================");
        List<AccountInfo> accounts = QipRebornApplication.getContacts().getAccounts();
        long time = System.currentTimeMillis();
        for (AccountInfo acc : accounts) {
            acc.fireTimers(time, FREE_TIME_DELTA);
            long accTime = acc.getKeepAliveTime();
            // Zero keep-alive times are ignored. For example, accounts reporting 0, 5000 and 3000
            // yield 3000, and if all report 0 the result is 0.
            if (accTime != 0 && (nearestFutureTimer == 0 || nearestFutureTimer > accTime)) {
                nearestFutureTimer = accTime;
            }
        }
        DebugHelper.d(this.getClass().getSimpleName(), "================== Timers fired ==================");

        return nearestFutureTimer;
    }

    public void cancelAllTimers() {
        List<AccountInfo> accounts = QipRebornApplication.getContacts().getAccounts();
        for (AccountInfo acc : accounts) {
            acc.unscheduleAllKeepAlives();
        }
    }
}
