/*
 * Holds one user's presence: a base UserStatus, a title string, and an optional XStatus object
 * that carries an extended code and text. The XStatus is created lazily by ensureXStatus. Calls to
 * setStatusText, setXStatus or getXStatus create it, while getStatusText and hasXStatus only read
 * it. toNativeStatus translates the base status for NativeBridge through a static lookup table.
 * Most setters return this, so calls can be chained.
 */
package ru.ralnerel.reborn.data;

import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.qiplib.NativeBridge;
import ru.ralnerel.reborn.util.AccountsHelper;

public class Status {

    public static final String COLUMN_STATUS = "status";

    public static final String COLUMN_STATUS_TEXT = "status_text";

    /**
     * Has one entry for each of the 14 UserStatus constants. It is filled once in the static block
     * below.
     */
    private static Map<UserStatus, NativeBridge.NativeStatus> nativeMap = new HashMap<UserStatus, NativeBridge.NativeStatus>();

    static {
        nativeMap.put(UserStatus.AWAY, NativeBridge.NativeStatus.Away);
        nativeMap.put(UserStatus.DEPRESSION, NativeBridge.NativeStatus.Depression);
        nativeMap.put(UserStatus.DO_NOT_DISTURB, NativeBridge.NativeStatus.Dnd);
        nativeMap.put(UserStatus.EVIL, NativeBridge.NativeStatus.Evil);
        nativeMap.put(UserStatus.FREE_FOR_CHAT, NativeBridge.NativeStatus.Free4Chat);
        nativeMap.put(UserStatus.HOME, NativeBridge.NativeStatus.Home);
        nativeMap.put(UserStatus.INVISIBLE, NativeBridge.NativeStatus.Invisible);
        nativeMap.put(UserStatus.INVISIBLE_FOR_ALL, NativeBridge.NativeStatus.Ifa);
        nativeMap.put(UserStatus.LUNCH, NativeBridge.NativeStatus.Lunch);
        nativeMap.put(UserStatus.NOT_AVAILABLE, NativeBridge.NativeStatus.Na);
        nativeMap.put(UserStatus.OCCUPIED, NativeBridge.NativeStatus.Occupied);
        nativeMap.put(UserStatus.ONLINE, NativeBridge.NativeStatus.Online);
        nativeMap.put(UserStatus.OFFLINE, NativeBridge.NativeStatus.Offline);
        nativeMap.put(UserStatus.WORK, NativeBridge.NativeStatus.Work);
    }

    public enum UserStatus {
        OFFLINE, ONLINE, INVISIBLE, INVISIBLE_FOR_ALL, FREE_FOR_CHAT, EVIL, DEPRESSION, HOME, WORK, LUNCH, AWAY, NOT_AVAILABLE, OCCUPIED, DO_NOT_DISTURB;

        public int getStringResource() {
            // The lookup is delegated to AccountsHelper, so the resource id it returns depends on
            // that helper's table.
            return AccountsHelper.getGlobalStatusText(this);
        }

    }

    private UserStatus status = UserStatus.OFFLINE;

    /**
     * This stays null until an extended-status setter or getXStatus runs.
     */
    private XStatus xstatus = null;

    private String statusTitle = "";

    public Status() {
        status = UserStatus.OFFLINE;
        statusTitle = "";
    }

    /**
     * The second argument is stored as the title. It does not become the extended text that
     * getStatusText returns.
     */
    public Status(UserStatus status, String statusText) {
        this.status = status;
        statusTitle = statusText;
    }

    public UserStatus getUserStatus() {
        return status;
    }

    public Status setStatus(UserStatus status) {
        this.status = status;
        return this;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public Status setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
        return this;
    }

    public Status setStatusText(String xtraStatus) {
        ensureXStatus();
        xstatus.setXstatusText(xtraStatus);
        return this;
    }

    public String getStatusText() {
        // Returns "" instead of creating an XStatus, so reading the text has no side effect.
        return xstatus == null ? "" : xstatus.getXstatusText();
    }

    public final boolean isOffline() {
        // The status must be non-null, because equals is called on it.
        return status.equals(UserStatus.OFFLINE);
    }

    public void setXStatus(XStatus.XStatusCode xstatus) {
        ensureXStatus();
        this.xstatus.setXStatusCode(xstatus);
    }

    public boolean hasXStatus() {
        // A created XStatus still counts as absent while its code is None. For example, after only
        // getXStatus has been called, this returns false.
        return xstatus != null && !xstatus.getXStatusCode().equals(XStatus.XStatusCode.None);
    }

    public XStatus.XStatusCode getXStatus() {
        // Calling this getter creates an XStatus with code None if none exists yet.
        ensureXStatus();
        return xstatus.getXStatusCode();
    }

    public NativeBridge.NativeStatus toNativeStatus() {
        // Every enum constant is in the map, so the Offline fallback is reached only when status
        // is null. HashMap reports containsKey(null) as false in that case.
        return nativeMap.containsKey(status) ? nativeMap.get(status) : NativeBridge.NativeStatus.Offline;
    }

    private void ensureXStatus() {
        if (xstatus == null) {
            xstatus = new XStatus();
        }
    }

}
