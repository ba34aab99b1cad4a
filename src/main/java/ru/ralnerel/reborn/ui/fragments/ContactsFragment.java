/*
 * Displays the contact list as expandable groups backed by the shared contacts model from
 * QipRebornApplication.getContacts(). onActivityCreated reuses or creates the adapter over that
 * model, then restores the saved group expansion or expands every group. While resumed, a local
 * broadcast receiver turns a list-changed broadcast into an asynchronous rebuild and a list-ready
 * broadcast into an adapter refresh plus re-expansion. onResume also pushes the display settings
 * into the model as flags and requests a rebuild when they changed or the model changed after
 * lastUpdateStamp. Long-pressing a row opens contact or group actions that hand work to dialog
 * fragments or to MetacontactScreen.
 */
package ru.ralnerel.reborn.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Arrays;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.Group;
import ru.ralnerel.reborn.data.QipContactListManager;
import ru.ralnerel.reborn.ui.activities.MetacontactScreen;
import ru.ralnerel.reborn.ui.adapters.InMemoryContactsAdapter;
import ru.ralnerel.reborn.ui.controls.ContactsListView;
import ru.ralnerel.reborn.ui.fragments.dialog.MoveContactDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.ReasonDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.RenameContactDialogFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.RenameGroupDialogFragment;
import ru.ralnerel.reborn.util.ContactsHelper;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.UIHelper;
import ru.ralnerel.reborn.util.handlers.DeleteContactDialogHandler;
import ru.ralnerel.reborn.util.handlers.DeleteGroupDialogHandler;

/**
 * Shows the contacts as an expandable list of groups and contacts. While resumed it follows the
 * local contacts broadcasts. Across recreation it saves which groups are collapsed and the first
 * visible row.
 */
public class ContactsFragment extends Fragment {

    /**
     * Bundle key for the first visible row position; the canonical class name is prepended to keep
     * it apart from keys other code writes into the same Bundle.
     */
    private static final String EXTRA_LIST_SCROLL_POSITION = ContactsFragment.class.getCanonicalName() +
            "EXTRA_LIST_SCROLL_POSITION";
    /**
     * Bundle key for an int array of the ids of collapsed groups, written in onSaveInstanceState
     * and read back in onActivityCreated.
     */
    private static final String EXTRA_LIST_CLOSED_GROUPS = ContactsFragment.class.getCanonicalName() +
            "EXTRA_LIST_CLOSED_GROUPS";

    /**
     * Hidden in every onStart; no other code here changes it.
     */
    private TextView textContactsIndicator = null;
    private ContactsListView listView = null;
    /**
     * Adapter over the shared contacts model, taken from the list if it already has one, otherwise
     * created in onActivityCreated; onResume and onSaveInstanceState use it without a null check.
     */
    private InMemoryContactsAdapter staticAdapter = null;
    /**
     * Filled only just before saving state; restoring reads the Bundle value, not this field.
     */
    private int scrollPosition = 0;
    /**
     * SystemClock.elapsedRealtime() at the last rebuild request, in milliseconds since boot; this
     * clock keeps counting through sleep and ignores wall-clock changes. Starts at 0 until the
     * first request. onResume compares it with the model's change time.
     */
    private long lastUpdateStamp = 0;

    /**
     * Receiver, which handles contacts list change and ready broadcasts
     */
    private BroadcastReceiver changesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A changed list is not shown directly: the model is rebuilt asynchronously and the
            // adapter is refreshed only when the matching ready broadcast arrives in the next
            // branch.
            if (intent.getAction().equals("ru.ralnerel.reborn.QipRebornApplication.ACTION_CONTACTS_LIST_CHANGED")) {
                QipRebornApplication.getContacts().prepareAsync();
                // remember monotonic time when we read contacts list
                lastUpdateStamp = SystemClock.elapsedRealtime();
            } else if (intent.getAction().equals("ru.ralnerel.reborn.QipRebornApplication.ACTION_CONTACTS_LIST_READY")) {
                // Guards against a ready broadcast arriving before onActivityCreated has set the
                // adapter.
                if (staticAdapter != null) {
                    staticAdapter.notifyDataSetChanged();
                }
                // The refreshed data can bring a different group set, so expansion is reapplied,
                // the same call onResume ends with.
                listView.expandAllNonCollapsed();
            }
        }
    };

    /**
     * Filter for changesReceiver
     */
    private IntentFilter changesFilter = null;

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so no container layout params are applied and nothing is
        // attached here; the fragment manager attaches the returned root.
        View root = inflater.inflate(R.layout.rb_contacts_fragment, null);
        textContactsIndicator = (TextView) root.findViewById(R.id.text_current_contacts);
        listView = (ContactsListView) root.findViewById(R.id.elist_contacts);
        // Only child rows get a click listener; group rows keep the list's own expand and collapse
        // on click.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                // The child id is taken as the contact handle and narrowed back to int.
                int contactHandle = (int) id;
                //Check if list was modified and we have wrong handle 
                if (QipRebornApplication.getContacts().getContactOrMetacontact(contactHandle, false) == null) {
                    // A handle that no longer resolves means the model was rebuilt after the row
                    // was drawn; no chat is opened and the model's notifyChats is called with 200
                    // instead.
                    QipRebornApplication.getContacts().notifyChats(200L);
                } else {
                    UIHelper.openChatFromFragment(contactHandle, getActivity());
                    // The contact is looked up again after its chat is opened and its unread mark
                    // is cleared.
                    Contact contact = QipRebornApplication.getContacts()
                            .getContactOrMetacontact(contactHandle, false);
                    contact.setUnread(false);
                }
                // Returning true marks the click as handled, so the list does nothing further with
                // it.
                return true;
            }
        });
        // create context menu for list rows
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // For an ExpandableListView the menu info is an ExpandableListContextMenuInfo
                // whose packed position encodes the row type and the group and child indexes.
                ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

                // Get the type and IDs for the contact or group that was longpressed.
                int type = ExpandableListView.getPackedPositionType(info.packedPosition);
                int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                // For a group row this is -1; only the child branch below uses it.
                int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

                // For a contact, create a context menu with options and "header" with
                // name and iconic status
                if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // Indexes are resolved against the adapter currently attached, so they match
                    // the rows on screen.
                    Contact contact = ((InMemoryContactsAdapter) listView.getExpandableListAdapter())
                            .getChild(group, child);
                    menu.setHeaderTitle(contact.getDisplayedName());
                    menu.setHeaderIcon(ContactsHelper.getContactIconResource(contact));

                    MenuItem mItemInfo = menu.add(R.string.rb_menu_item_contact_info);
                    // Handle and name are copied into finals so the item listeners, which run
                    // later, use the values from the moment of the long press.
                    final int contactId = contact.getHandle();
                    final String contactName = contact.getDisplayedName();
                    mItemInfo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Opens the user info screen for the pressed contact's handle.
                            UIHelper.openUserInfo(getActivity(), contactId);
                            return true;
                        }
                    });

                    MenuItem requestAuth = menu.add(R.string.rb_menu_item_request_auth);
                    requestAuth.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Authorization request: the dialog collects a reason for this contact
                            // handle.
                            ReasonDialogFragment df = ReasonDialogFragment.newInstance(getActivity(),
                                    contactId);
                            df.show(getFragmentManager(), "auth_reason");
                            return true;
                        }
                    });

                    MenuItem mItemDelete = menu.add(R.string.rb_action_delete);
                    mItemDelete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Deletion is confirmed first; the dialog is titled with the contact's
                            // name and DeleteContactDialogHandler receives its result for this
                            // handle.
                            QipAlertDialogFragment alert = QipAlertDialogFragment.newInstance(
                                    0, R.string.rb_message_removing_contact_confirmation)
                                    .setPositiveText(R.string.rb_button_delete).setNegativeText(
                                            R.string.rb_button_cancel).setTitle(contactName).setResultHandler(
                                            new DeleteContactDialogHandler(contactId));
                            // This dialog goes through the activity's support fragment manager,
                            // while the other dialogs here use this fragment's manager.
                            alert.show(getActivity().getSupportFragmentManager(),
                                    "delete_request");
                            return true;
                        }
                    });
                    MenuItem mItemRename = menu.add(R.string.rb_action_rename);
                    mItemRename.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Rename and move below each open a dialog keyed by the contact
                            // handle, under their own fragment tags.
                            RenameContactDialogFragment rcdf = RenameContactDialogFragment
                                    .newInstance(getActivity(), contactId);
                            rcdf.show(getFragmentManager(), "rename_contact");
                            return true;
                        }
                    });
                    MenuItem mItemMove = menu.add(R.string.rb_action_move);
                    mItemMove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            MoveContactDialogFragment mcdf = MoveContactDialogFragment
                                    .newInstance(getActivity(), contactId);
                            mcdf.show(getFragmentManager(), "move_contact");
                            return true;
                        }
                    });
					
					MenuItem mItemMeta = menu.add(R.string.rb_action_meta);
                    mItemMeta.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Opens MetacontactScreen for the pressed contact, passing its handle
                            // as EXTRA_CONTACT_HANDLE.
                            Intent intent = new Intent(getActivity(), MetacontactScreen.class);
							intent.putExtra(MetacontactScreen.EXTRA_CONTACT_HANDLE, contactId);
							startActivity(intent);
                            return true;
                        }
                    });
                }
                if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    Group grp = ((InMemoryContactsAdapter) listView.getExpandableListAdapter())
                            .getGroup(group);
                    // The group's native handle decides which actions are offered and is captured
                    // for the item listeners.
                    final int groupId = grp.getNativeHandle();
                    // Only handles above 0 or below -4 get a header and items; for example 3 and
                    // -5 qualify, while -2 and 0 leave the menu empty.
                    if (groupId > 0 || groupId < -4) {
                        menu.setHeaderTitle(grp.getTitle());
                        MenuItem mItemRename = menu.add(R.string.rb_action_rename);
                        mItemRename.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                RenameGroupDialogFragment df = RenameGroupDialogFragment
                                        .newInstance(getActivity(), groupId);
                                df.show(getFragmentManager(), "rename_group");
                                return true;
                            }
                        });

                        // Deletion is offered only for a group with no contacts.
                        if (grp.getContactsCount() == 0) {
                            MenuItem mitemDelete = menu.add(R.string.rb_menu_item_delete_group);
                            mitemDelete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Stays false if the group has left the model since the menu
                                    // was built, so the click is reported as unhandled.
                                    boolean result = false;
                                    DebugHelper.d("ContactsFragment",
                                            "Removing group " + Integer.toString(groupId));
                                    QipAlertDialogFragment adf = QipAlertDialogFragment.newInstance(
                                            2, R.string.rb_message_removing_group_confirmation);
                                    // The group is resolved again at click time, since the model
                                    // may have been rebuilt after the menu appeared.
                                    Group grp = QipRebornApplication.getContacts()
                                            .getGroupOrMetagroup(groupId, false);
                                    if (grp != null) {
                                        adf.setTitle(grp.getTitle());
                                        adf.setResultHandler(new DeleteGroupDialogHandler(groupId));
                                        adf.setPositiveText(R.string.rb_button_delete);
                                        adf.setNegativeText(R.string.rb_button_cancel);
                                        adf.show(getFragmentManager(), "delete_group_confirm");
                                        result = true;
                                    }
                                    return result;
                                }
                            });
                        }
                    }
                }
            }
        });
        // The list shows this view instead of its rows while the adapter has no groups.
        View empty = root.findViewById(R.id.text_no_contacts);
        listView.setEmptyView(empty);
        return root;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // the indicator is always hidden
        textContactsIndicator.setVisibility(View.GONE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // The filter is rebuilt on each resume; registering here and unregistering in onPause
        // means broadcasts are handled only while resumed.
        changesFilter = new IntentFilter();
        changesFilter.addAction("ru.ralnerel.reborn.QipRebornApplication.ACTION_CONTACTS_LIST_CHANGED");
        changesFilter.addAction("ru.ralnerel.reborn.QipRebornApplication.ACTION_CONTACTS_LIST_READY");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(changesReceiver, changesFilter);
        // check settings, probably they changed
        SettingsHelper settings = new SettingsHelper(getActivity());

        // Settings fold into a bitmask; for example hide-offline plus flat list gives
        // FLAG_HIDE_OFFLINE | FLAG_DISABLE_GROUPS and no FLAG_HIDE_EMPTY_GROUPS.
        int flags = 0;
        if (settings.isHideEmptyGroups()) {
            flags |= QipContactListManager.FLAG_HIDE_EMPTY_GROUPS;
        }
        if (settings.isHideOffline()) {
            flags |= QipContactListManager.FLAG_HIDE_OFFLINE;
        }
        if (settings.isFlatList()) {
            flags |= QipContactListManager.FLAG_DISABLE_GROUPS;
        }
        // setFlags always runs and returns true when it calls for a rebuild; the change-time check
        // runs only when setFlags returns false, because || short-circuits.
        if (QipRebornApplication.getContacts().setFlags(flags) ||
        // if contacts list changed since comparison time, just refresh it
                QipRebornApplication.getContacts().isContactsChangedSinceTime(lastUpdateStamp)) {
            // remember monotonic time when we read contacts list
            lastUpdateStamp = SystemClock.elapsedRealtime();
            // As with the receiver, the rebuilt list is displayed when the ready broadcast
            // arrives.
            QipRebornApplication.getContacts().prepareAsync();
        }
        // Avatar use lives on the adapter, not in the model flags, so it is applied separately and
        // redraws only when the setting differs from the adapter's.
        if (settings.isUseAvatars() != staticAdapter.isUseAvatars()) {
            staticAdapter.setUseAvatars(settings.isUseAvatars());
            staticAdapter.notifyDataSetChanged();
        }
        // Expansion is reapplied on every resume, even when no rebuild was requested.
        listView.expandAllNonCollapsed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Flat position of the first visible row, counting both group and child rows.
        scrollPosition = listView.getFirstVisiblePosition();
        outState.putInt(EXTRA_LIST_SCROLL_POSITION, scrollPosition);
        // Sized for the case where every group is collapsed; bufferPos counts how many entries are
        // filled.
        int[] buffer = new int[staticAdapter.getGroupCount()];
        int bufferPos = 0;
        for (int i = 0; i < staticAdapter.getGroupCount(); i++) {
            if (!listView.isGroupExpanded(i)) {
                // Group ids rather than indexes are saved, so restoring matches groups by id even
                // if their order changed; with groups 5, 9 and 12 and only the second collapsed,
                // the saved array is [9].
                buffer[bufferPos++] = (int) staticAdapter.getGroupId(i);
            }
        }
        // Trims the buffer to the collapsed count; with none collapsed an empty array is saved.
        outState.putIntArray(EXTRA_LIST_CLOSED_GROUPS, Arrays.copyOf(buffer, bufferPos));
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        // Pairs with the registration in onResume.
        lbm.unregisterReceiver(changesReceiver);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An adapter already on the list is kept. Only when none exists is a model build started
        // and a new adapter created; the adapter is attached if the list has none.
        if (listView.getExpandableListAdapter() != null) {
            staticAdapter = (InMemoryContactsAdapter) listView.getExpandableListAdapter();
        }
        if (staticAdapter == null) {
            QipRebornApplication.getContacts().prepareAsync();
            staticAdapter = new InMemoryContactsAdapter(QipRebornApplication.getContacts());
        }
        if (listView.getExpandableListAdapter() == null) {
            listView.setAdapter(staticAdapter);
        }
        // try to restore saved instance state
        if (savedInstanceState != null) {
            int[] groups = savedInstanceState.getIntArray(EXTRA_LIST_CLOSED_GROUPS);
            int scrollPos = savedInstanceState.getInt(EXTRA_LIST_SCROLL_POSITION, 0);
            // Arrays.binarySearch needs a sorted array, so the saved ids are sorted first.
            Arrays.sort(groups);
            for (int i = 0; i < staticAdapter.getGroupCount(); i++) {
                int gid = (int) staticAdapter.getGroupId(i);
                // Groups whose id is absent from the saved array are expanded and saved ids stay
                // collapsed; saved [9] with groups 5, 9 and 12 expands indexes 0 and 2.
                if (Arrays.binarySearch(groups, gid) < 0) {
                    listView.expandGroup(i);
                }
            }
            // Applied after expansion so the position refers to the expanded layout.
            listView.setSelection(scrollPos);
            // Returns so the default expand-all below does not undo the restored state.
            return;
        }
        // otherwise expand by default
        for (int i = 0; i < staticAdapter.getGroupCount(); i++) {
            // With no saved state every group starts expanded.
            listView.expandGroup(i);
        }
    }
}
