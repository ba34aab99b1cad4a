/*
 * Holds the data for one native timer: a due time, the client, account and timer handles that tie
 * it to its owner, and an opaque byte blob. The fire method is implemented in native code.
 * serializeNative stores a copy of the given bytes and restoreNative hands back that stored array,
 * or null if nothing was stored.
 */
package ru.ralnerel.qiplib;

public class NativeTimerInfo {
    private long time = 0;
    private int clientHandle = 0;
    private int accountHandle = 0;
    private long timerHandle = 0;
    private byte[] nativeData = null;
    public native void fire();
    
    public long getTime() {
        return time;
    }
    
    public void setTime(long time) {
        this.time = time;
    }
    
    public int getClientHandle() {
        return clientHandle;
    }
    
    public void setClientHandle(int clientHandle) {
        this.clientHandle = clientHandle;
    }
    
    public int getAccountHandle() {
        return accountHandle;
    }
    
    public void setAccountHandle(int accountHandle) {
        this.accountHandle = accountHandle;
    }
    
    public long getTimerHandle() {
        return timerHandle;
    }
    
    public void setTimerHandle(long timerHandle) {
        this.timerHandle = timerHandle;
    }
    
    /**
     * Cloning means later edits to the caller's array leave the stored bytes unchanged. A null
     * argument throws NullPointerException.
     */
    public void serializeNative(byte[] data) {
        nativeData = data.clone();
    }
    
    public byte[] restoreNative() {
        return nativeData;
    }
}
