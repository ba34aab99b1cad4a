/*
 * Keeps the in-memory contact list in two parallel StateSnapshot instances, one for regular
 * entries and one for meta entries, and builds from them prepared lists of groups, contacts per
 * group and open chats for readers. Mutators (create/update, delete, open/close chat and the
 * listener callbacks) run under the manager's monitor, stamp change timestamps and queue
 * invalidated group handles. prepare, called directly or through prepareAsync on a single-thread
 * executor, compares those timestamps with the last sort times, re-sorts and recounts only what
 * was flagged, and publishes fresh lists under three small locks. Change notices go out as local
 * broadcasts, either at once or coalesced on the main looper.
 */
package ru.ralnerel.reborn.data;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.NativeContactInfo;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.util.StringUtils;

/**
 * Registers itself as listener on each group, contact and account it creates, so their change
 * callbacks come back here and update the snapshot bookkeeping.
 */
public class QipContactListManager implements ContactChangeListener, GroupChangeListener, AccountInfoChangeListener {
    /**
     * Passing this as the limit to searchContacts lets the scan run over every contact, because
     * the match counter cannot reach it first.
     */
    public static final int SEARCH_UNLIMITED = Integer.MAX_VALUE;
    public static final int SEARCH_RESULTS_LIMIT = 16;

    /**
     * Caps only the initial capacity of a search result list, so SEARCH_UNLIMITED does not ask for
     * Integer.MAX_VALUE slots: min(16, 128) gives 16 and min(MAX_VALUE, 128) gives 128.
     */
    private static final int MAX_SEARCH_RESULTS_PREALLOC = 128;
    private static final int DEFAULT_GROUPS_PREALLOC = 128;
    /**
     * These sizes are initial capacities only; the lists and sparse arrays grow past them.
     */
    private static final int DEFAULT_CONTACTS_PREALLOC = 2048;
    private static final int DEFAULT_GROUP_CONTACTS_PREALLOC = 128;
    private static final int DEFAULT_CHATS_PREALLOC = 128;

    /**
     * Bits combined with OR and decoded in setFlags; for example 3 hides offline contacts and
     * empty groups but keeps groups, and 4 switches to the flat online/offline layout.
     */
    public static final int FLAG_HIDE_OFFLINE = 1;
    public static final int FLAG_HIDE_EMPTY_GROUPS = 1 << 1;
    public static final int FLAG_DISABLE_GROUPS = 1 << 2;

    public static final int SHORT_NOTIFY_INTERVAL = 200;
    public static final int LONG_NOTIFY_INTERVAL = 500;
    public static final int MEDIUM_NOTIFY_INTERVAL = 300;
    public static final int VERY_LONG_NOTIFY_INTERVAL = 1000;
    public static final int VERY_SHORT_NOTIFY_INTERVAL = 100;

    /**
     * READY actions are sent after a preparation pass; CHANGED actions are sent by the notify
     * methods, either at once or after a delay.
     */
    public static final String ACTION_CONTACTS_LIST_READY = "ru.ralnerel.reborn.QipRebornApplication.ACTION_CONTACTS_LIST_READY";
    public static final String ACTION_CHATS_LIST_READY = "ru.ralnerel.reborn.QipRebornApplication.ACTION_CHATS_LIST_READY";

    public static final String ACTION_ACCOUNTS_LIST_CHANGED = "ru.ralnerel.reborn.QipRebornApplication.ACTION_ACCOUNTS_LIST_CHANGED";
    public static final String ACTION_CONTACTS_LIST_CHANGED = "ru.ralnerel.reborn.QipRebornApplication.ACTION_CONTACTS_LIST_CHANGED";
    public static final String ACTION_CHATS_LIST_CHANGED = "ru.ralnerel.reborn.QipRebornApplication.ACTION_CHATS_LIST_CHANGED";

    /**
     * Synthetic groups that no native handle creates; online and offline are used only by the flat
     * layout, and notInList holds contacts whose group was unknown when they were created.
     */
    private Group online;
    private Group offline;
    private Group notInList;

    /**
     * groupsComparator orders groupsOrder by title, contactsComparator orders each group's
     * contacts, and flatContactsComparator orders flat and not-in-list lists by name alone.
     */
    private Comparator<Group> groupsComparator = new GroupOrderComparator();
    private Comparator<Contact> contactsComparator = new ContactStatusThenNameOrderComparator();
    private Comparator<Contact> flatContactsComparator = new ContactNameComparator();

    /**
     * Posts delayed notifications onto the UI thread so that repeated requests can be merged.
     */
    private Handler mainLooperHandler = null;
    /**
     * Published results that readers get; each is replaced by a new object and not edited in
     * place, and each has its own lock so readers never wait for the manager's monitor.
     */
    private List<Group> preparedGroupsCopy = null;
    private List<Contact> preparedChatsCopy = null;
    private SparseArray<List<Contact>> preparedContactsMapCopy = null;

    private Object preparedGroupsLock = new Object();
    private Object preparedChatsLock = new Object();
    private Object preparedContactsMapLock = new Object();

    /**
     * Both times come from SystemClock.elapsedRealtime, like the change timestamps they are
     * compared with; lastContactsSortTime is shared by both snapshots.
     */
    private long lastContactsSortTime = 0;
    private long lastChatsSortTime = 0;

    /**
     * prepare publishes metaSnapshot while this is true and currentSnapshot otherwise.
     */
    private boolean metaMode = true;

    /**
     * Held in a field so removeCallbacks can find the same instance that postDelayed queued; a new
     * Runnable on each call would not match.
     */
    private Runnable notifyAccounts = new Runnable() {
        @Override
        public void run() {
            final Intent intent = new Intent(ACTION_ACCOUNTS_LIST_CHANGED);
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(QipRebornApplication.getInstance());
            lbm.sendBroadcast(intent);
        }
    };

    private Runnable notifyContacts = new Runnable() {
        @Override
        public void run() {
            final Intent intent = new Intent(ACTION_CONTACTS_LIST_CHANGED);
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(QipRebornApplication.getInstance());
            lbm.sendBroadcast(intent);
        }
    };

    private Runnable notifyChats = new Runnable() {
        @Override
        public void run() {
            final Intent intent = new Intent(ACTION_CHATS_LIST_CHANGED);
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(QipRebornApplication.getInstance());
            lbm.sendBroadcast(intent);
        }
    };

    private Runnable readyContacts = new Runnable() {
        @Override
        public void run() {
            final Intent intent = new Intent(ACTION_CONTACTS_LIST_READY);
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(QipRebornApplication.getInstance());
            lbm.sendBroadcast(intent);
        }
    };

    private Runnable readyChats = new Runnable() {
        @Override
        public void run() {
            final Intent intent = new Intent(ACTION_CHATS_LIST_READY);
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(QipRebornApplication.getInstance());
            lbm.sendBroadcast(intent);
        }
    };

    private ExecutorService resortExecutor = null;
    /**
     * Runs on the executor thread: rebuilds the prepared lists and then sends both READY
     * broadcasts, which LocalBroadcastManager delivers to receivers on the main thread.
     */
    private Runnable preparationTask = new Runnable() {
        @Override
        public void run() {
            prepare();
            notifyContactsReady();
            notifyChatsReady();
        }
    };

    /**
     * currentSnapshot holds regular contacts, groups and all accounts; metaSnapshot holds the meta
     * entries created through the Meta methods.
     */
    private StateSnapshot currentSnapshot = new StateSnapshot();
    private StateSnapshot metaSnapshot = new StateSnapshot();

    /**
     * Needs the application instance, because the synthetic group titles come from string
     * resources; the negative handles -1, -2 and -3 are the keys these groups get in the prepared
     * map.
     */
    public QipContactListManager() {
        mainLooperHandler = new Handler(Looper.getMainLooper());
        online = new Group();
        online.setNativeHandle(-1);
        online.setTitle(QipRebornApplication.getInstance().getString(R.string.misc_onliners));
        
        offline = new Group();
        offline.setNativeHandle(-2);
        offline.setTitle(QipRebornApplication.getInstance().getString(R.string.misc_offliners));
        
        notInList = new Group();
        notInList.setNativeHandle(-3);
        notInList.setTitle(QipRebornApplication.getInstance().getString(R.string.misc_not_in_list));

        // A single thread means preparation passes queued by prepareAsync run one after another
        // and never overlap.
        resortExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * The public wrappers take the monitor; the private worker below relies on its caller holding
     * it.
     */
    public synchronized Group createOrUpdateGroup(String title, int handle) { return createOrUpdateGroup(title, handle, false); }

    public synchronized Group createOrUpdateMetaGroup(String title, int handle) { return createOrUpdateGroup(title, handle, true); }

    /**
     * On a miss the group is registered in three places at once (groupsByHandle, groupsOrder and
     * an empty contact list in contactsByGroups); later calls for the same handle only refresh the
     * title. The local name metaSnapshot shadows the field and holds whichever snapshot isMeta
     * chose.
     */
    private Group createOrUpdateGroup(String title, int handle, boolean isMeta) {
        final StateSnapshot metaSnapshot = isMeta ? this.metaSnapshot : currentSnapshot;

        Group group = metaSnapshot.groupsByHandle.get(handle);

        if (group == null) {
            group = new Group();
            group.setNativeHandle(handle);
            group.setMeta(isMeta);
            metaSnapshot.groupsByHandle.put(handle, group);
            metaSnapshot.groupsOrder.add(group);
            // Contacts are filed into this list by createOrUpdateContact, so a group must exist
            // before its contacts are created or they end up in notAdded.
            metaSnapshot.contactsByGroups.put(handle, new ArrayList<Contact>(DEFAULT_GROUP_CONTACTS_PREALLOC));
            metaSnapshot.recountGroups = true;
            metaSnapshot.resortGroups = true;
        }

        group.setTitle(title);

        if (handle != 0) {
			group.setNativeHandle(handle);
		}

        group.addListener(this);
		
        // A newer stamp makes isPreparedContactsExpired true, so the next prepare rebuilds.
        metaSnapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
        return group;
    }

    public synchronized Contact createOrUpdateContact(int handle, int groupHandle, NativeContactInfo info) { return createOrUpdateContact(handle, groupHandle, info, false); }

    public synchronized Contact createOrUpdateMetaContact(int handle, int groupHandle, NativeContactInfo info) { return createOrUpdateContact(handle, groupHandle, info, true); }

    /**
     * Only a contact that does not exist yet is filed into a group list or into notAdded; later
     * calls for the same handle do not re-file it. For example, createOrUpdateContact(42, 7, info)
     * before group 7 exists puts contact 42 into notAdded, and creating group 7 afterwards does
     * not move it.
     */
    private Contact createOrUpdateContact(int handle, int groupHandle, NativeContactInfo info, boolean isMeta) {
        final StateSnapshot snapshot = isMeta ? metaSnapshot : currentSnapshot;
        Contact contact = snapshot.contactsByHandle.get(handle);

        snapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
        snapshot.chatsChangeTimestamp = SystemClock.elapsedRealtime();

        if (contact == null) {
            contact = new Contact();
            contact.setHandle(handle);
            contact.setType(isMeta ? Contact.ContactType.VIRTUAL : Contact.ContactType.REGULAR);
            snapshot.contactsByHandle.put(handle, contact);

            // if group was saved in contacts map, we've got a group for this contact,
            //      so it will be displayed later
            if (snapshot.contactsByGroups.get(groupHandle) != null) {
                snapshot.contactsByGroups.get(groupHandle).add(contact);

                // New contacts start in the offline indexes, so onContactStatusChanged can move
                // them to the online ones once a status arrives.
                snapshot.offlineHandles.put(contact.getHandle(), contact);
                snapshot.offliners.add(contact);
            } else {
                // otherwise put this contact to not added groups list (later displayed on main list)
                Log.w(getClass().getSimpleName(), "NIL Contact");
                snapshot.notAdded.add(contact);
            }
        }

        // A null info keeps the stored UIN and display name.
        if (info != null) {
			contact.setUin(info.uin);
			contact.setDisplayedName(info.display_name);
		}

        // A group handle of 0 keeps the contact's previous group handle and marks the not-in-list
        // group (-3) as changed.
        if (groupHandle != 0) {
            contact.setGroupHandle(groupHandle);
            invalidateGroup(snapshot, groupHandle);
        } else {
            invalidateGroup(snapshot, notInList.getNativeHandle());
        }

        snapshot.recountGroups = true;
        snapshot.resortGroups = true;
        contact.addListener(this);
        return contact;
    }

    /**
     * Accounts live only in currentSnapshot; type is used only when the account is created, so an
     * existing handle keeps its type.
     */
    public synchronized AccountInfo createOrUpdateAccount(int handle, AccountInfo.AccountTypes type) {
        AccountInfo info = currentSnapshot.accountsByHandle.get(handle);

        if (info == null) {
            info = AccountInfo.createNewInfo(type);
            info.setNativeHandle(handle);
            currentSnapshot.accountsByHandle.put(handle, info);
            currentSnapshot.accountsOrder.add(info);
        }

        currentSnapshot.accountsChangeTimestamp = SystemClock.elapsedRealtime();
        info.addListener(this);
        return info;
    }

    public synchronized boolean openChat(int contactHandle) { return openChat(contactHandle, false); }

    public synchronized boolean openChatWithMetacontact(int contactHandle) { return openChat(contactHandle, true); }

    /**
     * Returns true when the chat is already open, without touching it, and false only when the
     * handle is not a contact in the chosen snapshot. The nested synchronized is reentrant, since
     * the public callers already hold the monitor.
     */
    private synchronized boolean openChat(int contactHandle, boolean isMeta) {
        boolean result = true;
        final StateSnapshot snapshot = isMeta ? metaSnapshot : currentSnapshot;
        Contact contact = snapshot.openedChatsByHandle.get(contactHandle);

        if (contact == null) {
            Contact chatContact = snapshot.contactsByHandle.get(contactHandle);

            if (chatContact == null) {
                Log.e(getClass().getSimpleName(), "No contact found for chat");
                QipRebornApplication.getInstance().getNotificationManager().adjustIcon();
                result = false;
            } else {
                chatContact.setActive(true);
                snapshot.openedChatsByHandle.put(contactHandle, chatContact);
                snapshot.openedChats.add(chatContact);
                snapshot.chatsChangeTimestamp = SystemClock.elapsedRealtime();
            }
        }

        return result;
    }

    public synchronized void closeChat(int contactHandle) { closeChat(contactHandle, false); }

    public synchronized void closeChatWithMetacontact(int metaContactHandle) { closeChat(metaContactHandle, true); }

    /**
     * Looks the handle up only among metaSnapshot's open chats.
     */
    public synchronized boolean isChatStillAlive(int contactHandle) { return (metaSnapshot.openedChatsByHandle.get(contactHandle) != null); }

    /**
     * Caller holds the monitor; an unknown handle is a no-op and does not bump
     * chatsChangeTimestamp.
     */
    private void closeChat(int contactHandle, boolean isMeta) {
        final StateSnapshot snapshot = isMeta ? metaSnapshot : currentSnapshot;
        Contact contact = snapshot.openedChatsByHandle.get(contactHandle);

        if (contact != null) {
            contact.setActive(false);
            snapshot.openedChats.remove(contact);
            snapshot.openedChatsByHandle.delete(contactHandle);

            if (snapshot.unreaded.contains(contact)) {
                snapshot.unreaded.remove(contact);
            }

            snapshot.chatsChangeTimestamp = SystemClock.elapsedRealtime();
        }
    }

    public synchronized Group getGroup(int handle) { return getGroup(handle, false); }

    /**
     * With isForChange the contacts timestamp is bumped before the group is handed out, so changes
     * the caller makes directly on it are picked up by the next prepare even if no listener fires.
     */
    public synchronized Group getGroup(int handle, boolean isForChange) {
        if (isForChange) {
            currentSnapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
        }

        return currentSnapshot.groupsByHandle.get(handle);
    }

    /**
     * Meta groups take priority; a regular group is returned only when no meta group has this
     * handle.
     */
    public synchronized Group getGroupOrMetagroup(int handle, boolean isForChange) {
        Group result = getMetaGroup(handle, isForChange);

        if (result == null) {
            result = getGroup(handle, isForChange);
        }

        return result;
    }

    public synchronized Contact getContact(int handle) { return currentSnapshot.contactsByHandle.get(handle); }

    public synchronized Contact getContact(int handle, boolean isForChange) {
        if (isForChange) {
            currentSnapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
        }

        return currentSnapshot.contactsByHandle.get(handle);
    }

    /**
     * Regular contacts are checked first; only the snapshot that held the match has its timestamp
     * bumped, and nothing is stamped when neither holds it.
     */
    public synchronized Contact getContactOrMetacontact(int handle, boolean isForChange) {
        Contact c = currentSnapshot.contactsByHandle.get(handle);

        if (c == null) {
            c = metaSnapshot.contactsByHandle.get(handle);

            if ((c != null) && isForChange) {
                metaSnapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
            }
        } else if (isForChange) {
            currentSnapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
        }

        return c;
    }

    /**
     * Defaults isForChange to true, so every lookup through this overload marks that snapshot's
     * contacts as changed.
     */
    public synchronized Contact getContactOrMetacontact(int handle) { return getContactOrMetacontact(handle, true); }

    public synchronized Group getMetaGroup(int handle) { return getMetaGroup(handle, false); }

    public synchronized Group getMetaGroup(int handle, boolean isForChange) {
        if (isForChange) {
            metaSnapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
        }

        return metaSnapshot.groupsByHandle.get(handle);
    }

    public synchronized Contact getMetaContact(int handle) { return metaSnapshot.contactsByHandle.get(handle); }

    public synchronized Contact getMetaContact(int handle, boolean isForChange) {
        if (isForChange) {
            metaSnapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
        }

        return metaSnapshot.contactsByHandle.get(handle);
    }

    public synchronized int getUnreadMetaCount() { return metaSnapshot.unreaded.size(); }

    /**
     * Returns the oldest entry, because onContactOtherChanges appends to unreaded.
     */
    public synchronized Contact getFirstUnreadMeta() {
        return (metaSnapshot.unreaded.size() == 0) ? null : metaSnapshot.unreaded.get(0);
    }

    public synchronized AccountInfo getAccountInfo(int handle) { return getAccountInfo(handle, false); }

    public synchronized AccountInfo getAccountInfo(int handle, boolean isForChange) {
        if (isForChange) {
            currentSnapshot.accountsChangeTimestamp = SystemClock.elapsedRealtime();
        }

        return currentSnapshot.accountsByHandle.get(handle);
    }

    /**
     * Looks the account up with isForChange true, so the accounts timestamp moves even when the
     * handle is unknown.
     */
    public synchronized void deleteAccountInfo(int handle) {
        AccountInfo account = getAccountInfo(handle, true);
        
		if (account != null) {
            currentSnapshot.accountsOrder.remove(account);
            currentSnapshot.accountsByHandle.delete(handle);
            currentSnapshot.accountsChangeTimestamp = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void deleteContact(int handle) { deleteContact(handle, false); }

    public synchronized void deleteMetacontact(int handle) { deleteContact(handle, true); }

    public synchronized void deleteMetagroup(int handle) { deleteGroup(handle, true); }

    public synchronized void deleteGroup(int handle) { deleteGroup(handle, false); }

    /**
     * Timestamps and both flags are set even when no group has this handle, which forces a recount
     * and re-sort on the next prepare.
     */
    private void deleteGroup(int handle, boolean meta) {
        StateSnapshot metaSnapshot = meta ? this.metaSnapshot : currentSnapshot;
        Group group = metaSnapshot.groupsByHandle.get(handle);
        
		if (group != null) {
            group.cleanup();
            metaSnapshot.groupsOrder.remove(group);
            metaSnapshot.groupsByHandle.remove(handle);
        }

        metaSnapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
        metaSnapshot.resortGroups = true;
        metaSnapshot.recountGroups = true;
    }

    /**
     * Both timestamps move before the lookup, so an unknown handle still marks contacts and chats
     * as changed. A known contact has its chat closed, is removed from every index in the snapshot
     * and from its group list or notAdded, and then its own removal is signalled.
     */
    private void deleteContact(int handle, boolean isMeta) {
        final StateSnapshot snapshot = isMeta ? metaSnapshot : currentSnapshot;
        Contact contact = snapshot.contactsByHandle.get(handle);
        snapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
        snapshot.chatsChangeTimestamp = SystemClock.elapsedRealtime();

        if (contact != null) {
            // closeChat works on openedChatsByHandle, clears the active flag and drops the contact
            // from unreaded.
            closeChat(handle, isMeta);
            snapshot.contactsByHandle.delete(handle);
            snapshot.offliners.remove(contact);
            snapshot.onliners.remove(contact);
            snapshot.offlineHandles.remove(handle);
            snapshot.onlineHandles.remove(handle);
            snapshot.unreaded.remove(contact);
            int groupHandle = contact.getGroupHandle();

            // indexOfKey tells a known group apart from one with no list. A contact whose group
            // has no list was filed in notAdded.
            if (snapshot.contactsByGroups.indexOfKey(groupHandle) >= 0) {
                List<Contact> groupList = snapshot.contactsByGroups.get(groupHandle);

                if (groupList != null) {
                    invalidateGroup(snapshot, groupHandle);
                    groupList.remove(contact);
                }
            } else {
                snapshot.notAdded.remove(contact);
                invalidateGroup(snapshot, notInList.getNativeHandle());
            }

            // Sent after the contact has left every index, so code reacting to the removal cannot
            // find it here any more.
            contact.notifyRemoval();
            snapshot.recountGroups = true;
        }
    }

    /**
     * Lets a reader check whether it must refetch: a reader that saved 1000 sees true once the
     * accounts timestamp is 1200; the contact and chat checks below read metaSnapshot.
     */
    public boolean isAccountsChangedSinceTime(long timestamp) {
        return timestamp < currentSnapshot.accountsChangeTimestamp;
    }

    public boolean isContactsChangedSinceTime(long timestamp) {
        return timestamp < metaSnapshot.contactsChangeTimestamp;
    }

    public boolean isChatsChangedSinceTime(long timestamp) {
        return timestamp < metaSnapshot.chatsChangeTimestamp;
    }

    public void notifyAccounts() { notifyAccounts.run(); }

    public void notifyContacts() { notifyContacts.run(); }

    public void notifyChats() { notifyChats.run(); }

    /**
     * Debounces: each call cancels the pending post and queues a new one, so five calls 100 ms
     * apart with a delay of 300 give one broadcast 300 ms after the last call. A delay of zero or
     * less broadcasts at once on the calling thread.
     */
    public void notifyAccounts(long delayMs) {
        if (delayMs <= 0) {
            notifyAccounts();
        } else {
            mainLooperHandler.removeCallbacks(notifyAccounts);
            mainLooperHandler.postDelayed(notifyAccounts, delayMs);
        }
    }

    public void notifyContacts(long delayMs) {
        if (delayMs <= 0) {
            notifyContacts();
        } else {
            mainLooperHandler.removeCallbacks(notifyContacts);
            mainLooperHandler.postDelayed(notifyContacts, delayMs);
        }
    }

    public void notifyChats(long delayMs) {
        if (delayMs <= 0) {
            notifyChats();
        } else {
            mainLooperHandler.removeCallbacks(notifyChats);
            mainLooperHandler.postDelayed(notifyChats, delayMs);
        }
    }

    public void notifyContactsReady() { readyContacts.run(); }

    public void notifyChatsReady() { readyChats.run(); }

    /**
     * Sorts the live structures of both snapshots in place; it does not touch the flags, the
     * timestamps or the published copies.
     */
    public synchronized void sortAll() {
        sortGroupsList(currentSnapshot);
        sortGroupsList(metaSnapshot);
        sortSnapshot(currentSnapshot);
        sortSnapshot(metaSnapshot);
    }

    /**
     * Goes by the keys of groupsByHandle; sortGroup skips any key that has no contact list.
     */
    private void sortSnapshot(StateSnapshot snapshot) {
        for (int i = 0; i < snapshot.groupsByHandle.size(); i++) {
            int handle = snapshot.groupsByHandle.keyAt(i);
            sortGroup(snapshot, handle);
        }
    }

    private void sortGroup(StateSnapshot snapshot, int handle) {
        List<Contact> sortMe = snapshot.contactsByGroups.get(handle);

        if (sortMe != null) {
            Collections.sort(sortMe, contactsComparator);
        }
    }

    private void sortGroupsList(StateSnapshot snapshot) {
        Collections.sort(snapshot.groupsOrder, groupsComparator);
    }

    /**
     * Null until the first prepare; every caller gets the same list object until the next prepare
     * replaces it.
     */
    public List<Group> getGroups() {
        synchronized (preparedGroupsLock) {
            return preparedGroupsCopy;
        }
    }

    /**
     * Always unfiltered (check false) and taken from metaSnapshot, returned as a new list sorted
     * by title.
     */
    public synchronized List<Group> getAllGroups() {
        List<Group> groups = cloneGroups(metaSnapshot.groupsOrder, false);
        Collections.sort(groups, groupsComparator);
        return groups;
    }

    /**
     * With check true and hideEmpty on, a group is kept only if its last counted total is non-zero
     * and, when hideOffline is also on, its online count is non-zero: 5 contacts with 0 online are
     * dropped under both flags but kept under hideEmpty alone. The flags come from currentSnapshot
     * whatever snapshot the list came from; setFlags keeps both in step.
     */
    private List<Group> cloneGroups(List<Group> origin, boolean check) {
        List<Group> cloned = new ArrayList<>(origin.size());

        for (int i = 0; i < origin.size(); i++) {
            Group grp = origin.get(i);

            if (!currentSnapshot.hideEmpty || !check) {
				cloned.add(grp);
			} else if ((grp.getContactsCount() != 0) && (!currentSnapshot.hideOffline || (grp.getOnlineContactsCount() != 0))) {
                cloned.add(grp);
            }
        }

        return cloned;
    }

    public SparseArray<List<Contact>> getContactsAndGroups() {
        synchronized (preparedContactsMapLock) {
            return preparedContactsMapCopy;
        }
    }

    /**
     * Builds a new list for each group key, so readers can hold the result while the snapshot
     * keeps changing; groups whose contacts are all filtered out keep an empty list.
     */
    private SparseArray<List<Contact>> cloneContactsMap(SparseArray<List<Contact>> origin, boolean check) {
        SparseArray<List<Contact>> contactsByGroups = new SparseArray<>(origin.size());

        for (int i = 0; i < origin.size(); i++) {
            contactsByGroups.put(origin.keyAt(i), new ArrayList<Contact>(origin.valueAt(i).size()));

            for (int j = 0; j < origin.valueAt(i).size(); j++) {
                Contact contact = origin.valueAt(i).get(j);

                // With check on and hideOffline set, contacts whose status ordinal is 0 are
                // dropped; the rest keep their sorted order.
                if (!check || !currentSnapshot.hideOffline || (contact.getStatus().getUserStatus().ordinal() > 0)) {
                    contactsByGroups.valueAt(i).add(contact);
                }
            }
        }

        return contactsByGroups;
    }

    /**
     * Reads currentSnapshot only and returns a new list sorted by name on each call.
     */
    public synchronized List<Contact> getAllRealContacts() {
        List<Contact> result = new ArrayList<>(currentSnapshot.contactsByHandle.size());

        for (int i = 0; i < currentSnapshot.contactsByHandle.size(); i++) {
            result.add(currentSnapshot.contactsByHandle.valueAt(i));
        }

        Collections.sort(result, new ContactNameComparator());
        return result;
    }

    /**
     * A shallow copy in the order the accounts were created.
     */
    public synchronized List<AccountInfo> getAccounts() {
        List<AccountInfo> cloned = new ArrayList<>();

        for (int i = 0; i < currentSnapshot.accountsOrder.size(); i++) {
            cloned.add(currentSnapshot.accountsOrder.get(i));
        }

        return cloned;
    }

    public int getAccountsCount() {
        return currentSnapshot.accountsByHandle.size();
    }

    /**
     * Holds open chats in the order they were opened; prepareChats copies them without sorting.
     */
    public List<Contact> getChats() {
        synchronized (preparedChatsLock) {
            return preparedChatsCopy;
        }
    }

    public synchronized List<Contact> searchContacts(String query) {
        return searchContacts(query, SEARCH_RESULTS_LIMIT);
    }

    /**
     * Case-insensitive substring match over metaSnapshot's contacts in the sparse array's
     * ascending-handle order, stopping as soon as limit matches are found; an empty query gives an
     * empty list. With the default limit of 16 the first 16 matches by handle are returned, not
     * the best ones.
     */
    public synchronized List<Contact> searchContacts(String query, int limit) {
        ArrayList<Contact> found;

        if (!StringUtils.isEmpty(query)) {
			found = new ArrayList<>(Math.min(limit, MAX_SEARCH_RESULTS_PREALLOC));
			int nFounded = 0;
            final String loweredQuery = query.toLowerCase(Locale.getDefault());

            for (int i = 0; i < metaSnapshot.contactsByHandle.size(); i++) {
                Contact iter = metaSnapshot.contactsByHandle.valueAt(i);
                String contactName = iter.getDisplayedName().toLowerCase(Locale.getDefault());

                if (contactName.contains(loweredQuery)) {
                    nFounded += 1;
                    found.add(iter);
                }

                if (nFounded >= limit) {
                    return found;
                }
            }
        } else {
            found = new ArrayList<>();
        }

        return found;
    }

    /**
     * Linear scan over accounts in creation order; returns the first one whose type and UIN both
     * match, or null.
     */
    public synchronized AccountInfo findAccountByTypeAndLogin(AccountInfo.AccountTypes type, String login) {
        AccountInfo info = null;

        for (int i = 0; i < currentSnapshot.accountsOrder.size(); i++) {
            info = currentSnapshot.accountsOrder.get(i);

            if (type.equals(info.getType()) && login.equals(info.getUin())) {
                return info;
            }
        }

        return null;
    }

    /**
     * Only currentSnapshot is scanned; the first contact with the same account handle and UIN
     * wins.
     */
    public synchronized Contact findContactByUinAndAccount(String uin, int accountHandle) {
        Contact c = null;

        for (int i = 0; i < currentSnapshot.contactsByHandle.size(); i++) {
            c = currentSnapshot.contactsByHandle.valueAt(i);

            if ((c.getAccountHandle() == accountHandle) && (c.getUin().equals(uin))) {
                return c;
            }
        }

        return null;
    }

    /**
     * Being synchronized, it blocks every mutator while the lists are rebuilt. The contacts and
     * groups are rebuilt only when expired or when resortAll is set, while the chats are checked
     * on their own.
     */
    public synchronized void prepare() {
        final StateSnapshot snapshot = metaMode ? metaSnapshot : currentSnapshot;

        if (isPreparedContactsExpired(snapshot) || snapshot.resortAll) {
            if (snapshot.flatMode) {
				prepareFlatGroups(snapshot);
			} else {
				prepare(snapshot);
			}
        }

        prepareChats(snapshot);
    }

    public void prepareAsync() { resortExecutor.execute(preparationTask); }

    /**
     * Incremental path: queued invalidated groups are re-sorted and recounted one by one, and a
     * full pass runs only when resortAll is set. hasResorted decides whether the contacts map must
     * be copied again.
     */
    private void prepare(StateSnapshot snapshot) {
        boolean hasResorted = (snapshot.invalidatedGroups.size() != 0);

        if (snapshot.resortAll) {
            // A full pass sorts every group's contacts before counting and sorting the group
            // order, then clears resortAll.
            sortSnapshot(snapshot);
            countAllGroups(snapshot);
            sortGroupsList(snapshot);
            snapshot.resortAll = false;
            hasResorted = true;
        } else {
            if (hasResorted) {
                // The queue can hold -3 from not-in-list changes; sortGroup and countGroup skip
                // it, because it has no contact list in the snapshot and no entry in
                // groupsByHandle.
                for (Integer handle : snapshot.invalidatedGroups) {
                    sortGroup(snapshot, handle);

                    if (snapshot.recountGroups) {
						countGroup(snapshot, handle);
					}
                }
                snapshot.invalidatedGroups.clear();
            } else if (snapshot.recountGroups) {
				countAllGroups(snapshot);
			}

            if (snapshot.resortGroups) {
				sortGroupsList(snapshot);
			}
        }

        // The group list is copied again only when counts or order changed, or when nothing has
        // been published yet; notInList is added after filtering and sorting, so it is always
        // last.
        if (snapshot.recountGroups || snapshot.resortGroups || (preparedGroupsCopy == null)) {
            final List<Group> clone = cloneGroups(snapshot.groupsOrder, true);

            if (snapshot.notAdded.size() > 0) {
				clone.add(notInList);
			}

            synchronized (preparedGroupsLock) {
                preparedGroupsCopy = clone;
            }
        }

        // Contacts without a known group are copied and sorted by name under handle -3;
        // SparseArray.append still inserts correctly when the key is smaller than the existing
        // ones.
        if (hasResorted || (preparedContactsMapCopy == null)) {
            final SparseArray<List<Contact>> clone = cloneContactsMap(snapshot.contactsByGroups, true);

            if (snapshot.notAdded.size() > 0) {
                final List<Contact> nilContacts = new ArrayList<>(snapshot.notAdded.size());

                for (int i = 0; i < snapshot.notAdded.size(); i++) {
                    nilContacts.add(snapshot.notAdded.get(i));
                }

                Collections.sort(nilContacts, flatContactsComparator);
                clone.append(notInList.getNativeHandle(), nilContacts);
            }

            synchronized (preparedContactsMapLock) {
                preparedContactsMapCopy = clone;
            }
        }

        // Stamped after the rebuild while the monitor is still held, so only changes made after
        // this pass count as newer.
        lastContactsSortTime = SystemClock.elapsedRealtime();
        snapshot.recountGroups = false;
        snapshot.resortGroups = false;
    }

    /**
     * A shallow copy in opening order, made only when chats changed after the last copy or none
     * has been published.
     */
    private void prepareChats(StateSnapshot snapshot) {
        if (isPreparedChatsExpired(snapshot)) {
            List<Contact> cloned = new ArrayList<>(snapshot.openedChats.size());

            for (int i = 0; i < snapshot.openedChats.size(); i++) {
                cloned.add(snapshot.openedChats.get(i));
            }

            lastChatsSortTime = SystemClock.elapsedRealtime();

            synchronized (preparedChatsLock) {
                preparedChatsCopy = cloned;
            }
        }
    }

    /**
     * All per-snapshot state; the outer class reads and writes the private fields directly.
     * resortAll, resortGroups and recountGroups start true, so the first prepare does a full pass.
     */
    public static class StateSnapshot {
        private SparseArray<Group> groupsByHandle = null;
        private SparseArray<Contact> contactsByHandle = null;
        private SparseArray<List<Contact>> contactsByGroups = null;
        private List<Group> groupsOrder = null;

        /**
         * openedChats keeps the opening order and openedChatsByHandle gives lookup by handle; open
         * and close keep the two in step.
         */
        private List<Contact> openedChats = null;
        private SparseArray<Contact> openedChatsByHandle = null;
        private List<Contact> unreaded = null;
        private List<Contact> onliners = null;
        private List<Contact> offliners = null;
        /**
         * Contacts that had no group list when they were created; they are shown under the
         * notInList group.
         */
        private List<Contact> notAdded = null;
        /**
         * Lookup by handle for the online and offline membership kept in onliners and offliners,
         * used by onContactStatusChanged to see which side a contact is on.
         */
        private SparseArray<Contact> onlineHandles = null;
        private SparseArray<Contact> offlineHandles = null;

        private SparseArray<AccountInfo> accountsByHandle = null;
        private List<AccountInfo> accountsOrder = null;

        private long accountsChangeTimestamp = 0;
        private long contactsChangeTimestamp = 0;
        private long chatsChangeTimestamp = 0;

        private boolean flatMode = false;
        private boolean hideOffline = false;
        private boolean hideEmpty = false;

        private boolean resortAll = true;
        private boolean resortGroups = true;
        private boolean recountGroups = true;

        /**
         * Group handles to re-sort and recount on the next prepare; invalidateGroup keeps them
         * unique, and prepare clears them after an incremental pass.
         */
        private List<Integer> invalidatedGroups = null;

        protected StateSnapshot() {
            groupsByHandle = new SparseArray<>(DEFAULT_GROUPS_PREALLOC);
            contactsByHandle = new SparseArray<>(DEFAULT_CONTACTS_PREALLOC);
            contactsByGroups = new SparseArray<>(DEFAULT_GROUPS_PREALLOC);
            groupsOrder = new ArrayList<>(DEFAULT_GROUPS_PREALLOC);

            openedChats = new ArrayList<>(DEFAULT_CHATS_PREALLOC);
            openedChatsByHandle = new SparseArray<>(DEFAULT_CHATS_PREALLOC);
            onliners = new ArrayList<>(DEFAULT_CONTACTS_PREALLOC);
            offliners = new ArrayList<>(DEFAULT_CONTACTS_PREALLOC);
            notAdded = new ArrayList<>(SEARCH_RESULTS_LIMIT);
            onlineHandles = new SparseArray<>(DEFAULT_CONTACTS_PREALLOC);
            offlineHandles = new SparseArray<>(DEFAULT_CONTACTS_PREALLOC);

            accountsByHandle = new SparseArray<>();
            accountsOrder = new ArrayList<>();
            unreaded = new ArrayList<>();

            invalidatedGroups = new ArrayList<>();
        }

        protected StateSnapshot(StateSnapshot cloneMe) {
            throw new RuntimeException("Copy constructor is a stub");
        }
    }

    /**
     * These setters change currentSnapshot alone and set no resort flags; setFlags updates both
     * snapshots and forces a full rebuild.
     */
    protected void setHideOffline(boolean isHide) {
        currentSnapshot.hideOffline = isHide;
    }

    protected void setHideEmptyGroups(boolean isHide) {
        currentSnapshot.hideEmpty = isHide;
    }

    protected void setFlatMode(boolean isFlat) {
        currentSnapshot.flatMode = isFlat;
    }

    /**
     * Returns true only when any of the three settings differs from currentSnapshot; then both
     * snapshots get the new values and all three rebuild flags. Example: flags 5 sets hideOffline
     * and flat mode and clears hideEmpty.
     */
    public boolean setFlags(int flags) {
        boolean changed = false;
        boolean hideOffline = ((flags & FLAG_HIDE_OFFLINE) != 0);
        boolean hideEmpty = ((flags & FLAG_HIDE_EMPTY_GROUPS) != 0);
        boolean flat = ((flags & FLAG_DISABLE_GROUPS) != 0);

        if ((currentSnapshot.hideOffline != hideOffline) ||
                (currentSnapshot.hideEmpty != hideEmpty) ||
                (currentSnapshot.flatMode != flat)
                ) {
            currentSnapshot.hideOffline = hideOffline;
            currentSnapshot.hideEmpty = hideEmpty;
            currentSnapshot.flatMode = flat;

            metaSnapshot.hideOffline = hideOffline;
            metaSnapshot.hideEmpty = hideEmpty;
            metaSnapshot.flatMode = flat;

            currentSnapshot.resortAll = true;
            currentSnapshot.resortGroups = true;
            currentSnapshot.recountGroups = true;

            metaSnapshot.resortAll = true;
            metaSnapshot.resortGroups = true;
            metaSnapshot.recountGroups = true;

            changed = true;
        }

        return changed;
    }

    @Override
    public void onAccountStatusChanged(AccountInfo account) {

    }

    @Override
    public void onAccountNameChanged(AccountInfo account) {

    }

    @Override
    public void onAccountOtherChanges(AccountInfo account) {

    }

    /**
     * Moves the contact between the online and offline indexes of its snapshot when its status
     * side changes, and queues its group for a re-sort and recount. A contact already on the
     * correct side only, and not on the other, is left where it is.
     */
    @Override
    public void onContactStatusChanged(Contact c) {
        boolean markedAsOnline = true;
        boolean markedAsOffline = true;

        synchronized (QipContactListManager.this) {
            final StateSnapshot snapshot = c.isMeta() ? metaSnapshot : currentSnapshot;

            snapshot.recountGroups = true;
            snapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
            invalidateGroup(snapshot, c.getGroupHandle());

            markedAsOnline = (snapshot.onlineHandles.get(c.getHandle()) != null);
            markedAsOffline = (snapshot.offlineHandles.get(c.getHandle()) != null);
            boolean isOffline = c.getStatus().isOffline();

            if (isOffline) {
                // For example, a contact listed as online whose status turns offline is removed
                // from the online indexes and, if its group handle is 7, added to the offline
                // ones; with group handle 0 it ends up in neither.
                if (!markedAsOffline || markedAsOnline) {
                    if (markedAsOnline) {
                        // SparseArray.indexOfValue compares by identity, so the key found is the
                        // one under which this very contact object is stored.
                        final int index = snapshot.onlineHandles.indexOfValue(c);
                        snapshot.onlineHandles.delete(snapshot.onlineHandles.keyAt(index));
                        snapshot.onliners.remove(c);
                    }

                    if (c.getGroupHandle() != 0) {
						snapshot.offlineHandles.put(c.getHandle(), c);
						snapshot.offliners.add(c);
					}

                    // The flat layout sorts onliners and offliners only when resortAll is set, so
                    // a move between them sets it.
                    if (snapshot.flatMode) {
						snapshot.resortAll = true;
					}
                }
            } else {
                if (!markedAsOnline || markedAsOffline) {
                    if (markedAsOffline) {
                        final int index = snapshot.offlineHandles.indexOfValue(c);
                        snapshot.offlineHandles.delete(snapshot.offlineHandles.keyAt(index));
                        snapshot.offliners.remove(c);
                    }

                    snapshot.onlineHandles.put(c.getHandle(), c);
                    snapshot.onliners.add(c);
                    if (snapshot.flatMode) {
						snapshot.resortAll = true;
					}
                }
            }
        }
    }

    /**
     * Queues the contact's group so the next prepare re-sorts it by the new name.
     */
    @Override
    public void onContactNameChanged(Contact c) {
        synchronized (QipContactListManager.this) {
            final StateSnapshot snapshot = c.isMeta() ? metaSnapshot : currentSnapshot;
            snapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
            invalidateGroup(snapshot, c.getGroupHandle());
        }
    }

    @Override
    public void onContactInfoChanged(Contact c)  {

    }

    @Override
    public void onContactAuthChanged(Contact c) {
        synchronized (QipContactListManager.this) {
            final StateSnapshot snapshot = c.isMeta() ? metaSnapshot : currentSnapshot;
            snapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
            invalidateGroup(snapshot, c.getGroupHandle());
        }
    }

    /**
     * Expects the contact's group handle to already hold the new parent. The contact is moved
     * between lists only when the old parent is a known group in this snapshot, and then the new
     * parent's list must exist too.
     */
    @Override
    public void onContactLocationChanged(Contact c, int oldParentHandle) {
        synchronized (QipContactListManager.this) {
            final StateSnapshot snapshot = c.isMeta() ? metaSnapshot : currentSnapshot;
            snapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
            invalidateGroup(snapshot, c.getGroupHandle());

            if (snapshot.groupsByHandle.indexOfKey(oldParentHandle) >= 0) {
				invalidateGroup(snapshot, oldParentHandle);
				snapshot.contactsByGroups.get(oldParentHandle).remove(c);
				snapshot.contactsByGroups.get(c.getGroupHandle()).add(c);
			}

            snapshot.recountGroups = true;
            snapshot.resortGroups = true;
        }
    }

    /**
     * Keeps unreaded in step with c.isUnread() for contacts still registered. The lookup through
     * getContactOrMetacontact also stamps the contacts timestamp of whichever snapshot holds the
     * handle. Unread changes bump the chats timestamp as well, so chat views are rebuilt.
     */
    @Override
    public void onContactOtherChanges(Contact c) {
        final StateSnapshot snapshot = c.isMeta() ? metaSnapshot : currentSnapshot;

        synchronized (QipContactListManager.this) {
            final boolean isInUnreadList = snapshot.unreaded.contains(c);

            if (getContactOrMetacontact(c.getHandle()) != null) {
                if (c.isUnread()) {
                    if (!isInUnreadList) {
                        snapshot.unreaded.add(c);
                        snapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
                        snapshot.chatsChangeTimestamp = SystemClock.elapsedRealtime();
                        invalidateGroup(snapshot, c.getGroupHandle());
                    }
                } else {
                    if (isInUnreadList) {
                        snapshot.unreaded.remove(c);
                        snapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
                        snapshot.chatsChangeTimestamp = SystemClock.elapsedRealtime();
                        invalidateGroup(snapshot, c.getGroupHandle());
                    }
                }
            }
        }
    }

    public void dump() {
        Log.w(getClass().getSimpleName(), "Dump does nothing now");
    }

    /**
     * Counts only groups in groupsOrder; the synthetic groups get their counts in
     * prepareFlatGroups.
     */
    private void countAllGroups(StateSnapshot snapshot) {
        List<Group> groups = snapshot.groupsOrder;

        for (int i = 0; i < groups.size(); i++) {
            countGroup(snapshot, groups.get(i));
        }
    }

    /**
     * Handles with no registered group, such as -3 or a deleted group, are skipped.
     */
    private void countGroup(StateSnapshot snapshot, int handle) {
        Group g = snapshot.groupsByHandle.get(handle);

        if (g != null) {
            countGroup(snapshot, g);
        }
    }

    /**
     * Counts the total and the contacts with a non-zero status ordinal: 4 contacts with one at
     * ordinal 0 give totals of 4 and 3. A group with no contact list keeps its previous counts.
     */
    private void countGroup(StateSnapshot snapshot, Group g) {
        List<Contact> contacts = snapshot.contactsByGroups.get(g.getNativeHandle());

        if (contacts != null) {
            g.setContactsCount(contacts.size());
            int onliners = 0;

            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).getStatus().getUserStatus().ordinal() > 0) {
                    onliners++;
                }
            }

            g.setOnlineContactsCount(onliners);
        }
    }

    /**
     * Skips a handle already queued, so a group changed many times between passes is sorted once.
     */
    private void invalidateGroup(StateSnapshot snapshot, int handle) {
        if (!snapshot.invalidatedGroups.contains(handle)) {
            snapshot.invalidatedGroups.add(handle);
        }
    }

    /**
     * Builds up to three synthetic groups in the order online, offline, not in list. Online is
     * shown when it has contacts or hideEmpty is off, offline unless hideOffline is on, and not in
     * list when it has contacts. For example, with hideEmpty on, no one online and 3 contacts
     * without a group, readers get offline followed by not in list.
     */
    private void prepareFlatGroups(StateSnapshot snapshot) {
        final SparseArray<List<Contact>> flatGroupsMap = new SparseArray<>(4);
        final List<Group> flatGroups = new ArrayList<>(4);

        if ((snapshot.onliners.size() > 0) || !snapshot.hideEmpty) {
            flatGroups.add(online);
            if (snapshot.resortAll) {
                // Sorts the live onliners list in place, and only on passes where resortAll is
                // set.
                Collections.sort(snapshot.onliners, flatContactsComparator);
            }
            flatGroupsMap.append(online.getNativeHandle(), snapshot.onliners);
            online.setContactsCount(snapshot.onliners.size());
            online.setOnlineContactsCount(snapshot.onliners.size());
        }

        if (!snapshot.hideOffline) {
            flatGroups.add(offline);
            if (snapshot.resortAll) {
                Collections.sort(snapshot.offliners, flatContactsComparator);
            }
            flatGroupsMap.append(offline.getNativeHandle(), snapshot.offliners);
            offline.setContactsCount(snapshot.offliners.size());
            offline.setOnlineContactsCount(0);
        }

        if (snapshot.notAdded.size() > 0) {
            flatGroups.add(notInList);
            flatGroupsMap.append(notInList.getNativeHandle(), snapshot.notAdded);
            notInList.setContactsCount(snapshot.notAdded.size());
            notInList.setOnlineContactsCount(0);
        }

        lastContactsSortTime = SystemClock.elapsedRealtime();
        // The map is copied without filtering (check false), so readers get their own lists while
        // the live ones keep changing.
        final SparseArray<List<Contact>> contactsClone = cloneContactsMap(flatGroupsMap, false);

        synchronized (preparedContactsMapLock) {
            preparedContactsMapCopy = contactsClone;
        }

        List<Group> clonedGroups = cloneGroups(flatGroups, false);

        synchronized (preparedGroupsLock) {
            preparedGroupsCopy = clonedGroups;
        }
    }

    /**
     * Orders groups by title, ignoring case.
     */
    private static class GroupOrderComparator implements Comparator<Group> {
        @Override
        public int compare(Group lhs, Group rhs) {
            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        }
    }

    /**
     * Contacts with status ordinal 0 sort after all others, and within each side contacts sort by
     * name ignoring case. For example, lhs at ordinal 0 and rhs at 3 gives 3 - 0 = 3, so lhs goes
     * after rhs; two contacts with non-zero ordinals are compared by name alone, even when their
     * ordinals differ.
     */
    private static class ContactStatusThenNameOrderComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact lhs, Contact rhs) {
            if ((lhs.getStatus().getUserStatus().ordinal() == 0) || (rhs.getStatus().getUserStatus().ordinal() == 0)) {
                final int i = rhs.getStatus().getUserStatus().ordinal() - lhs.getStatus().getUserStatus().ordinal();

                if (i != 0) {
					return i;
				}
            }

            return lhs.getDisplayedName().compareToIgnoreCase(rhs.getDisplayedName());
        }
    }

    private static class ContactNameComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact lhs, Contact rhs) {
            return lhs.getDisplayedName().compareToIgnoreCase(rhs.getDisplayedName());
        }
    }

    /**
     * Expired when either published copy is missing or when the snapshot changed after the last
     * contacts pass.
     */
    private boolean isPreparedContactsExpired(StateSnapshot inSnapshot) {
        return ((preparedContactsMapCopy == null) ||
                (preparedGroupsCopy == null) ||
                (inSnapshot.contactsChangeTimestamp > lastContactsSortTime));
    }

    private boolean isPreparedChatsExpired(StateSnapshot inSnapshot) {
        return ((preparedChatsCopy == null) ||
                (inSnapshot.chatsChangeTimestamp > lastChatsSortTime));
    }

    /**
     * Sets resortGroups so the next prepare re-sorts the group order by title and republishes the
     * group list.
     */
    @Override
    public void onGroupNameChanged(Group group) {
        synchronized (QipContactListManager.this) {
            final StateSnapshot snapshot = group.isMeta() ? metaSnapshot : currentSnapshot;
            snapshot.contactsChangeTimestamp = SystemClock.elapsedRealtime();
            snapshot.resortGroups = true;
        }
    }

    @Override
    public void onGroupContactsChanged(Group group) {

    }
}
