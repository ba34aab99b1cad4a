/*
 * Models one roster contact and tells registered ContactChangeListener objects about its changes.
 * Most setters compare the old value with the new one and then call one of the fire methods, which
 * loop over the listener list while holding the contact's lock. Rename, move, avatar refresh and
 * info requests go to native methods keyed by the contact's handle; moveToGroup also corrects the
 * contact counts of the old and new groups through the application's contact store. Detail pairs
 * collected by putInfo end up in a map, and UserinfoParser reads that collection to build a
 * display name, nickname, region, phones, e-mails and homepage, trying sources in a fixed order.
 * Equality and hashing use the handle alone.
 */
package ru.ralnerel.reborn.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.ralnerel.qiplib.NativeContactInfo;
import ru.ralnerel.reborn.QipRebornApplication;

public class Contact {

    /**
     * Bits of the flags field. Both are set by default, so a new contact starts with flags 0x03
     * and counts as added and authorized.
     */
    public static final int FLAG_AUTHORIZED_ME = 0x01;
    public static final int FLAG_ADDED_BY_ME = 0x02;

    /**
     * Bit values for the pendings field, which is exposed through getPendings; PENDING_RENAME
     * shares the value 0x02 with FLAG_ADDED_BY_ME, but the two live in different fields.
     */
    public static final int PENDING_RENAME = 0x02;
    public static final int PENDING_MOVE_TO_GROUP = 0x04;
    public static final int PENDING_REMOVE = 0x08;

    public enum ContactType {
        REGULAR,
        VIRTUAL,
        PHONEBOOK,
        TEMPORARY
    }


    /**
     * One detail entry, stored in the info map under its key. It is a non-static inner class, so
     * each entry belongs to a Contact instance; entries made by putInfo get id 0.
     */
    public class ContactInfo {
        private int id;
        private String key;
        private String value;



        public ContactInfo(int id, String key, String value) {
            super();
            this.id = id;
            this.key = key;
            this.value = value;
        }
        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }
        public String getKey() {
            return key;
        }
        public void setKey(String key) {
            this.key = key;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }


    }
    private static final String TAG = "UserInfoScreen";
    /**
     * Identifies the contact to the native layer, and is the only value that equals and hashCode
     * compare.
     */
    private int handle = 0;
    private int accountId = 0;
    private int groupHandle = 0;
    private int parentHandle = 0;
    private ContactType type = ContactType.REGULAR;
    private String uin = "";
    private String displayedName = "";
    private String avatar = "";
    private boolean hidden = false;
    private boolean active = false;
    private boolean unread = false;
    private int flags = FLAG_ADDED_BY_ME | FLAG_AUTHORIZED_ME;
    private int pendings = 0;
    private String preview = "";
    /**
     * While true, putInfo stores values without firing info events; disableInfoCallback and
     * enableInfoCallback toggle it.
     */
    private boolean ignoreInfoChanges = false;
    /**
     * Guarded by this contact's monitor: adding, removing, clearing and firing are all
     * synchronized.
     */
    private List<ContactChangeListener> listeners;
    private Status status;
    private Map<String, ContactInfo> info;
    private AccountInfo.AccountTypes displayAsType = AccountInfo.AccountTypes.BROKEN;
    /**
     * Handles of subcontacts. The first new handle added through addChildHandle turns this contact
     * into a VIRTUAL metacontact.
     */
    private List<Integer> childHandles;
    public Contact()
    {
        super();
        listeners = new ArrayList<ContactChangeListener>();
        status = new Status();
        info  = new HashMap<String,Contact.ContactInfo>();
        childHandles = new ArrayList<Integer>();
    }
    /**
     * A listener already in the list is not added again, so each listener receives each event
     * once.
     */
    public synchronized void addListener(ContactChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ContactChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    public int getHandle() {
        return handle;
    }

    /**
     * Fires no event. The handle is also the hash code, so changing it while the contact sits in a
     * hash-based collection makes it unfindable there.
     */
    public void setHandle(int handle) {
        if (handle != this.handle) {
            this.handle = handle;
        }
    }

    public int getAccountHandle() {
        return accountId;
    }

    public void setAccountHandle(int accountHandle) {
        this.accountId = accountHandle;
    }

    public int getGroupHandle() {
        return groupHandle;
    }

    /**
     * The old handle is passed along so listeners can take the contact out of its previous group.
     */
    public void setGroupHandle(int groupHandle) {
        if (this.groupHandle != groupHandle) {
            int oldGroupHandle = this.groupHandle;
            this.groupHandle = groupHandle;
            fireLocationEvent(oldGroupHandle);
        }
    }

    public int getParentHandle() {
        return parentHandle;
    }

    /**
     * A positive parent handle marks the contact as hidden, setting the field directly with no
     * other-changes event. Setting the parent back to 0 does not unhide it.
     */
    public void setParentHandle(int parentHandle) {
        if (parentHandle != this.parentHandle) {
            int oldParentHandle = this.parentHandle;
            this.parentHandle = parentHandle;
            if (parentHandle > 0) {
                hidden = true;
            }
            fireLocationEvent(oldParentHandle);
        }
    }

    public ContactType getType() {
        return type;
    }

    public void setType(ContactType type) {
        this.type = type;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getDisplayedName() {
        // Falls back to the uin when the name is null or empty; for example, name "" with uin
        // "12345" yields "12345".
        return displayedName != null && displayedName.length() != 0 ? displayedName : uin;
    }

    public void setDisplayedName(String displayedName) {
        // Calls equals on the argument, so a null name throws NullPointerException.
        if (!displayedName.equals(this.displayedName)) {
            this.displayedName = displayedName;
            fireNameEvent();
        }
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        // Fires even when the avatar is unchanged; setHidden and setActive behave the same way.
        this.avatar = avatar;
        fireOtherEvent();
    }

    public void updateAvatar(){
        // The native refresh runs first, so listeners are notified after it returns.
        updateAvatarNative();
        fireOtherEvent();
    }
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        fireOtherEvent();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        fireOtherEvent();
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        if (this.unread != unread) {
            this.unread = unread;
            fireOtherEvent();
        }
    }

    public boolean isMeta() {
        return type.equals(ContactType.VIRTUAL);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        // Replaces the Status object itself rather than copying into it. A null argument throws
        // NullPointerException.
        if (!status.equals(this.status))
        {
            this.status = status;
            fireStatusEvent();
        }
    }
    /**
     * Unlike the title and text setters, this fires a status event even when the user status is
     * already equal to stat.
     */
    public void setUserStatus(Status.UserStatus stat){
        if (!this.status.getUserStatus().equals(stat)){
            this.status.setStatus(stat);
        }
        fireStatusEvent();
    }
    public void setStatusTitle(String title){
        if (!this.status.getStatusTitle().equals(title)){
            this.status.setStatusTitle(title);
            fireStatusEvent();
        }
    }
    public void setStatusText(String text){
        if (!this.status.getStatusText().equals(text)){
            this.status.setStatusText(text);
            fireStatusEvent();
        }
    }
    /**
     * Changes the extended status without firing any event.
     */
    public void setXStatus(XStatus.XStatusCode status){
        this.status.setXStatus(status);
    }

    public boolean isAddedByUser() {
        return (flags & FLAG_ADDED_BY_ME) != 0;
    }

    /**
     * An event fires only if the bit actually flips. From flags 0x03, setAdded(true) leaves 0x03
     * and fires nothing, while setAdded(false) gives 0x01 and fires an auth event.
     */
    public void setAdded(boolean added) {
        int oldFlags = flags;
        if (added) {
            flags |= FLAG_ADDED_BY_ME;
        } else {
            flags &= ~FLAG_ADDED_BY_ME;
        }
        if (oldFlags != flags) {
            fireAuthEvent();
        }
    }

    public void setAuthorized (boolean authorized)
    {
        int oldFlags = flags;
        if (authorized) {
            flags |= FLAG_AUTHORIZED_ME;
        } else {
            flags &= ~FLAG_AUTHORIZED_ME;
        }
        if (oldFlags != flags) {
            fireAuthEvent();
        }
    }

    public boolean isAuthorizedMe ()
    {
        return (flags & FLAG_AUTHORIZED_ME) != 0;
    }

    public int getPendings() {
        return pendings;
    }
    public AccountInfo.AccountTypes getDisplayAsType() {
        return displayAsType;
    }

    public void setDisplayAsType(AccountInfo.AccountTypes displayAsType) {
        this.displayAsType = displayAsType;
    }

    /**
     * Returns the map's live values view, so later putInfo calls show through in it.
     */
    public Collection<ContactInfo> getInfo() {
        return info.values();
    }

    /**
     * Lets a caller make many putInfo calls and have listeners refreshed once. enableInfoCallback
     * fires one info event even if nothing was put in between.
     */
    public void disableInfoCallback(){
        ignoreInfoChanges = true;
    }

    public void enableInfoCallback(){
        ignoreInfoChanges = false;
        fireInfoEvent();
    }

    /**
     * An existing entry for the key is updated in place and keeps its id; only new keys get an
     * entry with id 0.
     */
    public void putInfo(String key, String value){
        ContactInfo cinfo = info.get(key);
        if (cinfo == null) {
            cinfo = new ContactInfo(0,key,value);
        }
        else
        {
            cinfo.setValue(value);
        }
        info.put(key, cinfo);
        if (!ignoreInfoChanges) {
            fireInfoEvent();
        }
    }
    /**
     * Returns the internal list itself, so callers can modify it without taking the contact's
     * lock.
     */
    public List<Integer> getChildHandles(){
        return this.childHandles;
    }
    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    /**
     * A duplicate handle leaves both the list and the type unchanged.
     */
    public synchronized void addChildHandle(int handle){
        Integer iHandle = Integer.valueOf(handle);
        if (!childHandles.contains(iHandle))
        {
            childHandles.add(iHandle);
            setType(ContactType.VIRTUAL);
        }
    }

    /**
     * Replaces the children with the native subcontact handles. Unlike addChildHandle, it does not
     * change the type.
     */
    public synchronized void updateChilds(NativeContactInfo info){
        childHandles.clear();
        for (int i = 0 ; i  < info.getSubcontactsCount() ; i++)
        {
            childHandles.add(info.getSubcontactHandle(i));
        }
    }

    public void requestContactInfo(){
        requestContactInfoNative(this.getHandle());
    }

    /**
     * The asserts only run when assertions are enabled. After the native rename, the local name is
     * set and a name event always fires, even if the name is the same.
     */
    public void rename(String newName)
    {
        assert newName != null;
        assert newName.trim().length() > 0;
        renameNative(handle, newName);
        displayedName = newName;
        fireNameEvent();
    }
    public void moveToGroup(Group group) {
        // A meta/real mismatch is rejected before any native call or count change.
        if (group.isMeta() != isMeta()) {
            throw new IllegalArgumentException(
                    "Metacontacts can only be moved to metagroups, real contacts to real groups"
            );
        }
        moveNative(handle, group.getNativeHandle());
        // The old group is looked up from groupHandle before that field is overwritten below.
        Group oldGroup = QipRebornApplication.getContacts().getGroupOrMetagroup(groupHandle, true);
        // Online counts change only for a contact that is not offline. For example, moving from A
        // (5 total, 3 online) to B (2, 1) gives A 4 and 2, and B 3 and 2.
        boolean isOnline = !getStatus().isOffline();
        if (oldGroup != null) {
            oldGroup.setContactsCount(oldGroup.getContactsCount() - 1);
        }
        group.setContactsCount(group.getContactsCount() + 1);
        if (isOnline) {
            if (oldGroup != null) {
                oldGroup.setOnlineContactsCount(oldGroup.getOnlineContactsCount() - 1);
            }
            group.setOnlineContactsCount(group.getOnlineContactsCount() + 1);
        }
        // Assigned directly rather than through setGroupHandle, so at most one location event
        // fires, and only when the old group was found.
        groupHandle = group.getNativeHandle();
        if (oldGroup != null) {
            fireLocationEvent(oldGroup.getNativeHandle());
        }
    }


    public void notifyRemoval() {
        fireOtherEvent();
    }

    /**
     * Listeners run while the contact's lock is held. A callback that adds or removes listeners on
     * this contact modifies the list during the for-each loop, which throws
     * ConcurrentModificationException.
     */
    private synchronized void fireStatusEvent() {
        for (ContactChangeListener listener : listeners) {
            listener.onContactStatusChanged(this);
        }
    }

    private synchronized void fireNameEvent() {
        for (ContactChangeListener listener : listeners) {
            listener.onContactNameChanged(this);
        }
    }

    private synchronized void fireLocationEvent(int oldHandle) {
        for (ContactChangeListener listener : listeners) {
            listener.onContactLocationChanged(this, oldHandle);
        }
    }

    private synchronized void fireAuthEvent() {
        for (ContactChangeListener listener : listeners) {
            listener.onContactAuthChanged(this);
        }
    }

    private synchronized void fireInfoEvent() {
        for (ContactChangeListener listener : listeners) {
            listener.onContactInfoChanged(this);
        }
    }

    private synchronized void fireOtherEvent() {
        for (ContactChangeListener listener : listeners) {
            listener.onContactOtherChanges(this);
        }
    }


    @Override
    public String toString() {
        return getDisplayedName();
    }

    @Override
    public boolean equals(Object o) {
        // A non-Contact argument causes a ClassCastException and null causes a
        // NullPointerException; both are caught, printed, and give false.
        boolean res = false;
        try {
            res = this.handle == ((Contact)o).getHandle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both depend only on handle.
        return handle;
    }
    /**
     * Builds readable summary fields from detail pairs. Display name, region, phone and homepage
     * are filled only while still empty, so a later AddInfo keeps earlier values. The nickname,
     * phone and e-mail lists keep growing across calls without duplicates, and their joined
     * strings are rebuilt on every call.
     */
    public static class UserinfoParser
    {
        public ArrayList<String>Nick_names = new ArrayList<String>();
        public ArrayList<String>e_mails = new ArrayList<String>();
        private ArrayList<String>Home_Phones = new ArrayList<String>();
        private ArrayList<String>Cell_Phones = new ArrayList<String>();
        private ArrayList<String>Work_Phones = new ArrayList<String>();
        public String home_phone;
        public String cell_phone;
        public String work_phone;
        public String displayName;
        public String nickName;
        public String region;
        public String e_mail;
        public String phone;
        public String homepage;
        public int contactHandle = 0;
        Collection<ContactInfo> infos;
        public UserinfoParser(Collection<ContactInfo> infos)
        {
            AddInfo(infos);
        }
        /**
         * Linear search that returns the first entry whose key matches. A missing key or a null
         * value yields "".
         */
        public String get(String key)
        {
            if ((infos == null)||(infos.size() == 0))
                return "";
            for (ContactInfo info : infos)
            {
                if (info.getKey().equals(key))
                    return info.getValue() == null ? "" : info.getValue();
            }
            return "";
        }
        // Collapses repeated separators and strips leading commas and spaces
        private String resp(String string) {
            // Example: ", , Ivan  Petrov" becomes ", Ivan Petrov" after these replacements, then
            // "Ivan Petrov" after the leading ", " is stripped. Trailing separators stay, and
            // input made only of commas and spaces returns "".
            string = string.replaceAll("(, ){2,}", ", ");
            string = string.replaceAll("( ){2,}", " ");
            for (int i = 0; i < string.length(); i++) {
                if (string.charAt(i) != (new Character(',')).charValue() && string.charAt(i) != (new Character(' '))) {
                    return new String(string.substring(i));
                }
            }
            return "";
        }

        /**
         * Skips null, empty and already-present values, keeping the order in which values were
         * first seen.
         */
        private void addIfNContains(ArrayList<String> arrayList, String object) {
            if (!TextUtils.isEmpty(object) && !arrayList.contains(object))
                arrayList.add(object);
        }

        public void AddInfo(Collection<ContactInfo> infos)
        {
            this.infos = infos;
            if ((infos == null)||(infos.size() == 0))
                return;
            // Name candidates are tried in order: Jabber full name, Jabber display name, ICQ, MRA,
            // VKontakte, Twitter; the first non-empty result wins. For example, first "Ivan",
            // middle "" and last "Petrov" give "Ivan  Petrov", which resp turns into "Ivan
            // Petrov".
            if (TextUtils.isEmpty(displayName)) {
                displayName = resp(get("Jabber: first name") + " "
                        + get("Jabber: midle name") + " " + get("Jabber: last name"));
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = resp(get("Jabber: display name"));
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = resp(get("ICQ: first name") + " "
                        + get("ICQ: last name"));
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = resp(get("MRA: first name") + " "
                        + get("MRA: last name"));
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = resp(get("VKontakte: first name") + " "
                        + get("VKontakte: last name"));
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = resp(get("Twitter: Name"));
            }
            addIfNContains(Nick_names, get("Jabber: nick name"));
            addIfNContains(Nick_names, get("ICQ: nick name"));
            addIfNContains(Nick_names, get("MRA: nick name"));
            addIfNContains(Nick_names, get("Jabber: nick name"));
            addIfNContains(Nick_names, get("Jabber: nick name"));
            // Distinct nicknames joined with ", ", or "" if there are none.
            nickName = concat(Nick_names);
            if (TextUtils.isEmpty(region)) {
                region = resp(get("Jabber: home address") + " "
                        + get("Jabber: home state") + " "
                        + get("Jabber: home city"));
            }
            if (TextUtils.isEmpty(region)) {
                region = resp(get("ICQ: home city"));
            }
            if (TextUtils.isEmpty(region)) {
                region = resp(get("MRA: location"));
            }
            if (TextUtils.isEmpty(region)) {
                region = resp(get("Twitter: Location"));
            }
            addIfNContains(Home_Phones, get("Jabber: home phone"));
            addIfNContains(Cell_Phones, get("Jabber: cell phone"));
            addIfNContains(Work_Phones, get("Jabber: work phone"));
            addIfNContains(Home_Phones, get("ICQ: home phone"));
            addIfNContains(Work_Phones, get("ICQ: work phone"));
            addIfNContains(Cell_Phones, get("ICQ: cell phone"));
            // The MRA phone goes into its own field instead of the home, cell or work lists.
            if (TextUtils.isEmpty(phone)) {
                phone = resp(get("MRA: phone"));
            }
            addIfNContains(Home_Phones, get("VKontakte: home phone"));
            addIfNContains(Cell_Phones, get("VKontakte: cell phone"));
            home_phone = concat(Home_Phones);
            cell_phone = concat(Cell_Phones);
            work_phone = concat(Work_Phones);
            addIfNContains(e_mails, get("Jabber: home e-mai"));
            addIfNContains(e_mails, get("Jabber: work e-mai"));
            addIfNContains(e_mails, get("ICQ: e-mail"));
            e_mail = concat(e_mails);
            if (TextUtils.isEmpty(homepage)) {
                homepage = get("ICQ: homepage");
            }
        }
        /**
         * Prefixes each item with ", " and lets resp strip the leading separator. For example,
         * ["111", "222"] gives ", 111, 222", which becomes "111, 222"; an empty list gives "".
         */
        private String concat(ArrayList<String> list) {
            StringBuilder phoneBuilder = new StringBuilder();
            for (int i = 0; i < list.size(); i++)
                phoneBuilder.append(", " + list.get(i));

            return resp(phoneBuilder.toString());
        }
    }
    private native void renameNative(int handle, String newName);

    private native void moveNative(int handle, int groupHandle);

    private native void updateAvatarNative();

    private native void requestContactInfoNative(int handle);

}
