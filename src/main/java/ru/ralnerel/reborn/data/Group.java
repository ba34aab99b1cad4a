/*
 * Holds one contact-list group's title, counts and flags, and notifies registered
 * GroupChangeListener objects when the title or the contact count changes. Listeners are kept in a
 * list guarded by the object's lock. The add, remove, clear and fire methods all synchronize on
 * it; the plain setters do not. setTitle and setContactsCount fire only on a real change. rename
 * sends the new name through the native renameNative call first and then always fires.
 */
package ru.ralnerel.reborn.data;

import java.util.ArrayList;
import java.util.List;

public class Group {
	
	private int account;
	
	private int nativeHandle;
	
	private String title;
	
	private boolean hidden;
	
	private boolean meta;
	
	private int contactsCount;
	
	private int onlineContactsCount;
	
	/**
	 * Listener registrations, kept free of duplicates because addListener checks before adding.
	 */
	private List<GroupChangeListener> listeners;
	
	
	public Group() {
		account = 0;
		nativeHandle = 0;
		title = "";
		hidden = false;
		meta = false;
		contactsCount = 0;
		onlineContactsCount = 0;
		listeners = new ArrayList<GroupChangeListener>();
	}
		
	/**
	 * A duplicate registration is ignored, so each listener gets each event once; contains
	 * compares with equals.
	 */
	synchronized public void addListener(GroupChangeListener listener) {
		if (!listeners.contains(listener)) 
			listeners.add(listener);
	}

	synchronized public void removeListener(GroupChangeListener listener) {
		listeners.remove(listener);
	}
	
	synchronized public void removeAllListeners() {
		listeners.clear();
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		// title starts as "", so the comparison has a non-null receiver on the first call.
		if (!this.title.equals(title)) {
			this.title = title;
			fireNameEvent();
		}
	}

	public int getContactsCount() {
		return contactsCount;
	}
	
	public int getOnlineContactsCount() {
		return onlineContactsCount;
	}

	public void setContactsCount(int contactsCount) {
		if (this.contactsCount != contactsCount) {
			this.contactsCount = contactsCount;
			fireContactsEvent();
		}
	}

	/**
	 * Unlike setContactsCount, this fires no listener event.
	 */
	public void setOnlineContactsCount(int onlineContactsCount) {
		this.onlineContactsCount = onlineContactsCount;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isMeta() {
		return meta;
	}

	public void setMeta(boolean meta) {
		this.meta = meta;
	}
	
	public int getAccount() {
		return account;
	}

	public void setAccount(int account) {
		this.account = account;
	}
	
	public int getNativeHandle() {
		return nativeHandle;
	}
	
	public void setNativeHandle(int nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	/**
	 * The name goes to the native side before the Java title changes. The name event fires even if
	 * the title already equalled newName.
	 */
	public void rename(String newName) {
		assert newName != null;
		assert newName.trim().length() > 0;
		renameNative(nativeHandle, newName);
		title = newName;
		fireNameEvent();
	}
	
	synchronized public void cleanup() {
		listeners.clear();
	}
	
	/**
	 * Runs the callbacks while holding the lock. A callback that adds or removes listeners on this
	 * group from the same thread would modify the list while it is being iterated.
	 */
	synchronized private void fireNameEvent() {
		for (GroupChangeListener listener: listeners)
			listener.onGroupNameChanged(this);
	}
	
	synchronized private void fireContactsEvent() {
		for (GroupChangeListener listener: listeners)
			listener.onGroupContactsChanged(this);
	}

	private native void renameNative(int handle, String name);
	
}
