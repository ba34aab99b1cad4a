/*
 * Maps user statuses to status icons and text resources, and classifies status changes around
 * OFFLINE. Two static maps, filled once in the static initializer, back the over-icon and text
 * lookups. The main icon is chosen by direct comparison, and the three predicates each compare an
 * old and a new status against OFFLINE.
 */
package ru.ralnerel.reborn.util;

import java.util.HashMap;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.Status;

public final class AccountsHelper {

    /**
     * Has no entry for ONLINE or OFFLINE, so those get 0 from getGlobalStatusOverIcon; INVISIBLE
     * and INVISIBLE_FOR_ALL share one drawable.
     */
    public static HashMap<Status.UserStatus, Integer> overIconsMap = new HashMap<Status.UserStatus, Integer>();

    public static HashMap<Status.UserStatus, Integer> statusTextsMap = new HashMap<Status.UserStatus, Integer>();

    static {
        overIconsMap.put(Status.UserStatus.AWAY, R.drawable.qip_staway);
        overIconsMap.put(Status.UserStatus.DEPRESSION, R.drawable.qip_stdepression);
        overIconsMap.put(Status.UserStatus.DO_NOT_DISTURB, R.drawable.qip_stdnd);
        overIconsMap.put(Status.UserStatus.EVIL, R.drawable.qip_stevil);
        overIconsMap.put(Status.UserStatus.FREE_FOR_CHAT, R.drawable.qip_stfreeforchat);
        overIconsMap.put(Status.UserStatus.HOME, R.drawable.qip_stathome);
        overIconsMap.put(Status.UserStatus.LUNCH, R.drawable.qip_stlunch);
        overIconsMap.put(Status.UserStatus.NOT_AVAILABLE, R.drawable.qip_stna);
        overIconsMap.put(Status.UserStatus.OCCUPIED, R.drawable.qip_stoccupied);
        overIconsMap.put(Status.UserStatus.WORK, R.drawable.qip_statwork);
        overIconsMap.put(Status.UserStatus.INVISIBLE, R.drawable.qip_stinvis);
        overIconsMap.put(Status.UserStatus.INVISIBLE_FOR_ALL, R.drawable.qip_stinvis);

        statusTextsMap.put(Status.UserStatus.ONLINE, R.string.status_online);
        statusTextsMap.put(Status.UserStatus.OFFLINE, R.string.status_offline);
        statusTextsMap.put(Status.UserStatus.AWAY, R.string.status_away);
        statusTextsMap.put(Status.UserStatus.DEPRESSION, R.string.status_depression);
        statusTextsMap.put(Status.UserStatus.DO_NOT_DISTURB, R.string.status_dnd);
        statusTextsMap.put(Status.UserStatus.EVIL, R.string.status_evil);
        statusTextsMap.put(Status.UserStatus.FREE_FOR_CHAT, R.string.status_f4c);
        statusTextsMap.put(Status.UserStatus.HOME, R.string.status_home);
        statusTextsMap.put(Status.UserStatus.LUNCH, R.string.status_lunch);
        statusTextsMap.put(Status.UserStatus.NOT_AVAILABLE, R.string.status_na);
        statusTextsMap.put(Status.UserStatus.OCCUPIED, R.string.status_occupied);
        statusTextsMap.put(Status.UserStatus.WORK, R.string.status_work);
        statusTextsMap.put(Status.UserStatus.INVISIBLE, R.string.status_invisible);
        statusTextsMap.put(Status.UserStatus.INVISIBLE_FOR_ALL, R.string.status_invisible_for_all);
    }

    /**
     * Calls equals on oldStatus first, so a null oldStatus throws NullPointerException; newStatus
     * is only dereferenced when oldStatus is OFFLINE.
     */
    public static boolean isSwitchingOnline(Status.UserStatus oldStatus,
            Status.UserStatus newStatus) {
        return oldStatus.equals(Status.UserStatus.OFFLINE)
                && !newStatus.equals(Status.UserStatus.OFFLINE);
    }

    /**
     * Together with isSwitchingOnline and isStayOffline this covers every pair involving OFFLINE;
     * a change between two non-OFFLINE statuses, such as AWAY to ONLINE, makes all three false.
     */
    public static boolean isSwitchingOffline(Status.UserStatus oldStatus,
            Status.UserStatus newStatus) {
        return !oldStatus.equals(Status.UserStatus.OFFLINE)
                && newStatus.equals(Status.UserStatus.OFFLINE);
    }

    public static boolean isStayOffline(Status.UserStatus oldStatus,
            Status.UserStatus newStatus) {
        return oldStatus.equals(Status.UserStatus.OFFLINE)
                && newStatus.equals(Status.UserStatus.OFFLINE);
    }

    public static int getGlobalStatusIcon(Status.UserStatus status) {
        // Only INVISIBLE_FOR_ALL and OFFLINE get their own icons; every other status, including
        // INVISIBLE, gets the online icon. A null status throws NullPointerException.
        return status.equals(Status.UserStatus.INVISIBLE_FOR_ALL) ? R.drawable.qip_stifa
                : status.equals(Status.UserStatus.OFFLINE) ? R.drawable.qip_stoffline
                        : R.drawable.qip_stonline;
    }

    public static int getGlobalStatusOverIcon(Status.UserStatus status) {
        // Checking containsKey before get avoids unboxing a null Integer; a status without an
        // entry, or null, yields 0.
        return overIconsMap.containsKey(status) ? overIconsMap.get(status) : 0;
    }

    public static int getGlobalStatusText(Status.UserStatus status) {
        // Every status missing from statusTextsMap, and null, falls back to the offline text.
        return statusTextsMap.containsKey(status) ? statusTextsMap.get(status)
                : R.string.status_offline;
    }

}
