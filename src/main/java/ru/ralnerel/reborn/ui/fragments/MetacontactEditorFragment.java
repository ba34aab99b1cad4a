/*
 * Lets the user edit which contacts belong to a metacontact through an expandable list. Group 0
 * shows the current members, and group 1 shows every other real contact, narrowed by a search box.
 * Tapping a member toggles a pending removal, and tapping another contact marks a pending
 * addition. The nested adapter stores these marks as TEMP_ADD and TEMP_REMOVE flags in each row's
 * map and recounts them on every notifyDataSetChanged. The edit button is enabled only while
 * changes are pending; confirming its dialog calls saveChanges and closes the activity. The
 * adapter lives in a static field so a recreated fragment can keep its pending edits.
 */
package ru.ralnerel.reborn.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.seppius.i18n.plurals.PluralResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.NativeContactInfo;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.ui.controls.ContactsListItem;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;

public class MetacontactEditorFragment extends Fragment {

    private static final String TAG = MetacontactEditorFragment.class.getSimpleName();
    private static final String EXTRA_CONTACT_HANDLE = "EXTRA_CONTACT_HANDLE";
    private static final String EXTRA_SCREEN_REDRAW = "EXTRA_SCREEN_REDRAW";
    private View root;
    private int contactId;
    /**
     * Shared across fragment instances so pending edits outlive the view; onCreateView replaces it
     * unless the fragment is being redrawn or restored.
     */
    private static MetacontactEditorAdapter msAdapter = null;
    private ExpandableListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contactId = getArguments().getInt(EXTRA_CONTACT_HANDLE);
        // A redraw request from newInstance or a restored state both count as recreation; only
        // then is the existing adapter kept, and only if one already exists.
        boolean reCreate = getArguments().getBoolean(EXTRA_SCREEN_REDRAW, false) || savedInstanceState != null;
        if (!reCreate || msAdapter == null)
            msAdapter = MetacontactEditorAdapter.create(getActivity().getApplicationContext(), contactId);
        // create returns null when no contact or metacontact matches the handle, so there is
        // nothing to edit and the host activity is closed.
        if (msAdapter == null) {
            getActivity().finish();
            return null;
        }

        root = inflater.inflate(R.layout.rb_metacontact_editor_fragment, null);

        listView = (ExpandableListView) root.findViewById(R.id.layout_meta_list_stub);
        listView.setAdapter(msAdapter);
        listView.setOnChildClickListener(ChildClickListener);
        // Consuming every group click stops the groups from collapsing; with both groups expanded
        // below and the indicator hidden, both sections stay open.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                return true;
            }
        });
        listView.setGroupIndicator(null);
        listView.expandGroup(0);
        listView.expandGroup(1);

        ((EditText) root.findViewById(R.id.edit_contact_find)).addTextChangedListener(watcherText);
        root.findViewById(R.id.button_back).setOnClickListener(BackClickListener);
        Button crossButton = (Button) root.findViewById(R.id.edit_contact_find_cancel);
        crossButton.setOnClickListener(ClearClickListener);
        ((Button) root.findViewById(R.id.button_edit_meta)).setOnClickListener(EditClickListener);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        return root;
    }

    private ExpandableListView.OnChildClickListener ChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
            // Each adapter click handler that changes a flag ends in notifyDataSetChanged, which
            // recounts the changes, so the button state set below reflects the click.
            MetacontactEditorAdapter adapter = (MetacontactEditorAdapter) expandableListView.getExpandableListAdapter();
            switch (groupPosition) {
                case 0: adapter.metaRemoveClick(view, childPosition);
                        break;
                case 1: adapter.metaAddClick(view, childPosition);
                        break;
            }

            View btnEditMeta = root.findViewById(R.id.button_edit_meta);
            // Example: one pending addition and no removals give mChangesCount 1 and enable
            // saving; undoing that addition drops it to 0 and disables the button again.
            btnEditMeta.setEnabled(adapter.mChangesCount > 0);
            return false;
        }
    };

    private View.OnClickListener BackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            getActivity().finish();
        }
    };

    private View.OnClickListener ClearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // setText fires watcherText, which already filters with an empty key and hides the
            // clear button; the explicit FilterData call below repeats that empty filter.
            TextView editText = (TextView) root.findViewById(R.id.edit_contact_find);
            editText.setText("");

            MetacontactEditorAdapter adapter = (MetacontactEditorAdapter) listView.getExpandableListAdapter();
            adapter.FilterData("");

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    };

    private View.OnClickListener EditClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final MetacontactEditorAdapter adapter = (MetacontactEditorAdapter) listView.getExpandableListAdapter();

            StringBuilder msgBuilder = new StringBuilder();
            PluralResources pluralHelper;
            String addPlural = null;
            String removePlural = null;
            try {
                // PluralResources is tried first; any exception while creating it or looking up
                // either string falls back to the platform's own plural lookup below.
                pluralHelper = new PluralResources(getActivity().getResources());

                addPlural = pluralHelper.getQuantityString(R.plurals.rb_adding_contacts,
                        adapter.mAddCount, adapter.mAddCount);
                removePlural = pluralHelper.getQuantityString(R.plurals.rb_removing_contacts,
                        adapter.mRemoveCount, adapter.mRemoveCount);
            } catch (Exception e) {
                pluralHelper = null;
            }
            if (pluralHelper == null) {
                addPlural = getActivity().getResources().getQuantityString(R.plurals.rb_adding_contacts,
                        adapter.mAddCount, adapter.mAddCount);
                removePlural = getActivity().getResources().getQuantityString(R.plurals.rb_removing_contacts,
                        adapter.mRemoveCount, adapter.mRemoveCount);
            }
            // Each line appears only for a nonzero count, and the newline is added only when both
            // lines are present; e.g. 2 additions and 1 removal give two lines, 0 additions and 1
            // removal give only the removal line.
            if (adapter.mAddCount > 0) {
                msgBuilder.append(addPlural);
            }
            if (adapter.mRemoveCount > 0) {
                if (adapter.mAddCount > 0)
                    msgBuilder.append('\n');
                msgBuilder.append(removePlural);
            }
            QipAlertDialogFragment alert = QipAlertDialogFragment.newInstance(
                    0, msgBuilder.toString());
            alert.setPositiveText(R.string.rb_button_okay);
            alert.setNegativeText(R.string.rb_button_cancel);
            alert.setTitle(R.string.save_changes_dialog_title);
            // Confirming writes the edits through the adapter, shows a toast and closes the
            // activity; cancelling leaves the pending edits as they are.
            alert.setResultHandler(new QipAlertDialogFragment.DialogResultHandler() {
                private static final long serialVersionUID = -731333408716381171L;

                @Override
                public void onPositive(QipAlertDialogFragment dialog) {
                    MetacontactEditorAdapter adapter = (MetacontactEditorAdapter) listView.getExpandableListAdapter();
                    adapter.saveChanges();
                    Toast.makeText(getActivity(), R.string.save_changes_dialog_done, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }

                @Override
                public void onNegative(QipAlertDialogFragment dialog) {

                }
            });
            alert.show(getActivity().getSupportFragmentManager(), "delete_request");
        }
    };

    /**
     * cleanScreen is stored as the redraw flag, so passing true lets onCreateView reuse the
     * existing static adapter and its pending edits.
     */
    public static MetacontactEditorFragment newInstance(int contactHandle, boolean cleanScreen) {
        MetacontactEditorFragment f = new MetacontactEditorFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_CONTACT_HANDLE, contactHandle);
        args.putBoolean(EXTRA_SCREEN_REDRAW, cleanScreen);

        f.setArguments(args);
        return f;
    }

    private TextWatcher watcherText = new TextWatcher() {

        // Filters on every text change and shows the clear button only while the box holds text.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            MetacontactEditorAdapter adapter = (MetacontactEditorAdapter) listView.getExpandableListAdapter();
            adapter.FilterData(String.valueOf(s));

            Button crossButton = (Button) root.findViewById(R.id.edit_contact_find_cancel);
            crossButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @SuppressLint("DefaultLocale")
    static class MetacontactEditorAdapter extends SimpleExpandableListAdapter {

        private static final String GROUP_NAME  = "GROUP_NAME";
        private static final String CONTACT     = "CONTACT";
        private static final String TEMP_ADD    = "TEMP_ADD";
        private static final String TEMP_REMOVE = "TEMP_REMOVE";
        /**
         * Lists currently shown, with group 1 possibly filtered; its group 0 is the same list
         * object as mAllData's group 0, so membership edits are seen through both.
         */
        private List<List<Map<String, ?>>> mChildData;
        /**
         * Unfiltered lists: group 0 holds members plus pending additions, and group 1 holds every
         * other real contact, including those pending addition.
         */
        private List<List<Map<String, ?>>> mAllData;

        private Contact     loadedContact;
        private String      mFilterkey = "";
        private int         mAddCount;
        private int         mRemoveCount;
        private int         mChangesCount = 0;
        /**
         * Last key that matched nothing in group 1; later keys containing it are skipped because
         * they cannot match either.
         */
        private String      mCantFiltred = "";

        public MetacontactEditorAdapter(Context context, List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
                                        String[] groupFrom, int[] groupTo, List<List<Map<String, ?>>> childData, int childLayout,
                                        String[] childFrom, int[] childTo,
                                        Contact contact) {
            super(context, groupData, expandedGroupLayout, groupFrom, groupTo, childData,
                    childLayout, childFrom, childTo);
            loadedContact = contact;
            mChildData = childData;
            mAllData = childData;
        }

        /**
         * Builds both group headers from string resources and the child lists from the contact
         * store, returning null when the handle resolves to nothing. No child layout or mapping is
         * passed because getChildView builds its own rows.
         */
        public static MetacontactEditorAdapter create(Context context, int contactId) {
            MetacontactEditorAdapter msAdapter;
            List<Map<String, ?>> groupData = new ArrayList<Map<String, ?>>();
            Map<String, Object> groupName = new HashMap<String, Object>();
            groupName.put(GROUP_NAME, context.getString(R.string.rb_contacts_in_meta));
            groupData.add(groupName);
            groupName = new HashMap<String, Object>();
            groupName.put(GROUP_NAME, context.getString(R.string.rb_others_contacts_in_meta));
            groupData.add(groupName);

            int expandedGroupLayout = R.layout.rb_group;
            String groupFrom[] = new String[] {GROUP_NAME};
            int groupTo[] = new int[] {R.id.label_group_name};

            int childLayout = 0;
            String childFrom[] = null;
            int childTo[] = {};
            Contact contact = QipRebornApplication.getContacts().getContactOrMetacontact(contactId, false);
            if (contact == null) {
                msAdapter = null;
            } else {
                List<List<Map<String, ?>>> childData = createChildData(contact);
                msAdapter = new MetacontactEditorAdapter(context, groupData, expandedGroupLayout, groupFrom, groupTo,
                        childData, childLayout, childFrom, childTo,
                        contact);
            }
            return msAdapter;
        }

        private static List<List<Map<String, ?>>> createChildData(Contact contact) {
            List<List<Map<String, ?>>> ret = new ArrayList<List<Map<String, ?>>>();
            // Group 1 is derived from group 0 so that current members are left out of it.
            ret.add(getMetaList(contact));
            ret.add(getAllList(ret.get(0)));
            return ret;
        }

        private static List<Map<String, ?>> getMetaList(Contact contact) {
            List<Map<String, ?>> contacts = new ArrayList<Map<String, ?>>();

            NativeContactInfo ninfo = new NativeContactInfo();
            // The native description supplies the subcontact handles; when there are any, the
            // contact's children are refreshed from it, then each subcontact is looked up and
            // wrapped in its own row map under CONTACT.
            ninfo.describeContactByHandle(contact.getHandle());
            if (ninfo.getSubcontactsCount() > 0)
                contact.updateChilds(ninfo);

            for (int i = 0; i < ninfo.getSubcontactsCount(); i++) {
                Contact subcontact = QipRebornApplication.getContacts().getContact(ninfo.getSubcontactHandle(i));
                Map<String, Object> con = new HashMap<String, Object>();
                con.put(CONTACT, subcontact);
                contacts.add(con);
            }
            return contacts;
        }

        private static List<Map<String, ?>> getAllList(List<Map<String, ?>> metaList) {

            List<Contact> allContacts = QipRebornApplication.getContacts().getAllRealContacts();
            List<Map<String, ?>> contacts = new ArrayList<Map<String, ?>>();

            for (Contact contact: allContacts) {
                Map<String, Object> con = new HashMap<String, Object>();

                boolean add = true;
                // Linear scan per contact: a contact equal to any current member is skipped, so at
                // creation group 1 repeats nothing from group 0.
                for (Map<String, ?> temp: metaList) {
                    if (((Contact) temp.get(CONTACT)).equals(contact)) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    con.put(CONTACT, contact);
                    contacts.add(con);
                }
            }

            return contacts;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View ret = null;
            ContactsListItem label;
            // Only an exact ContactsListItem is reused; a plain View returned earlier for a hidden
            // row is replaced by a fresh item.
            if ((convertView != null) && (convertView.getClass() == ContactsListItem.class)) {
                label = (ContactsListItem) convertView;
                ret = label;
            } else {
                label = new ContactsListItem(parent.getContext());
                ret = label;
            }

            Map<String, Object> child = (Map<String, Object>) mChildData.get(groupPosition).get(childPosition);

            Object temp = child.get(TEMP_ADD);
            boolean tempAdd = temp != null && ((Boolean) temp).booleanValue();
            temp = child.get(TEMP_REMOVE);
            boolean tempRemove = temp != null && ((Boolean) temp).booleanValue();

            // A contact marked for addition stays in group 1's list but is drawn there as an empty
            // View, since its row now also appears in group 0; clearing the mark makes it visible
            // in group 1 again.
            if (tempAdd && groupPosition == 1) {
                ret = new View(parent.getContext());
            } else {
                label.setFromContact((Contact) child.get(CONTACT));

                // Green marks a pending addition, red a pending removal, and white an unchanged
                // row.
                if (tempAdd) {
                    label.setBackgroundResource(R.drawable.rb_green_gradient);
                } else if (tempRemove) {
                    label.setBackgroundResource(R.drawable.rb_red_gradient);
                } else {
                    label.setBackgroundColor(Color.WHITE);
                }
            }

            return ret;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Counts come from the possibly filtered lists in mChildData, so group 1 shrinks as
            // the filter narrows.
            return mChildData.get(groupPosition).size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
            v.setBackgroundResource(R.drawable.rb_group_background);
            return v;
        }

        public void FilterData(String key) {

            // Matching is case-insensitive and ignores surrounding spaces.
            String lkey = key.trim().toLowerCase();

            // Skips work for an unchanged key or one that extends a key that matched nothing; e.g.
            // after 'abc' found no contact, 'abcd' returns here, while 'ab' goes on.
            if (lkey == mFilterkey || (!TextUtils.isEmpty(mCantFiltred) && lkey.contains(mCantFiltred)))
                return;

            synchronized (mChildData) {
                if (lkey == "") {
                    mChildData = mAllData;
                    mFilterkey = "";
                    notifyDataSetChanged();
                } else {
                    // A key extending the previous one can only narrow the result, so it filters
                    // the current lists; any other key starts from the full data. Example: 'an'
                    // then 'ann' filters the 'an' result, while 'ann' then 'bo' filters
                    // everything.
                    if (lkey.contains(mFilterkey)) {
                        mChildData = getFilteredDataList(mChildData, lkey);
                    } else {
                        mChildData = getFilteredDataList(mAllData, lkey);
                    }

                    mFilterkey = lkey;
                    notifyDataSetChanged();
                }
            }
        }
        private List<List<Map<String, ?>>> getFilteredDataList(List<List<Map<String, ?>>> data, String lkey) {
            List<List<Map<String, ?>>> ret = new ArrayList<List<Map<String,?>>>();

            // Group 0 is never filtered; only group 1 rows are matched against UIN or displayed
            // name.
            ret.add(data.get(0));
            List<Map<String, ?>> newList = new ArrayList<Map<String,?>>();
            for (Map<String, ?> child: data.get(1)) {
                Contact contact = (Contact) child.get(CONTACT);
                String uin = contact.getUin().toLowerCase();
                String dispName = contact.getDisplayedName().toLowerCase();
                if (uin.contains(lkey) || dispName.contains(lkey)) {
                    newList.add(child);
                }
            }
            // When nothing matches, group 1 falls back to the full list instead of going empty,
            // and the key is remembered in mCantFiltred.
            if (newList.size() > 0) {
                ret.add(newList);
                mCantFiltred = "";
            } else {
                ret.add(mAllData.get(1));
                mCantFiltred = lkey;
            }
            return ret;
        }

        public void metaRemoveClick(View view, int childPosition) {

            // Group 0 is the same list in mAllData and mChildData, so the clicked position indexes
            // the right row here.
            Map<String, Object> member = (Map<String, Object>) mAllData.get(0).get(childPosition);
            Object temp = member.get(TEMP_ADD);
            boolean tempAdd = temp != null && ((Boolean) temp).booleanValue();
            temp = member.get(TEMP_REMOVE);
            boolean tempRemove = temp != null && ((Boolean) temp).booleanValue();

            if (tempAdd) { // убираем из провиденного добавления контактов
                // Clearing TEMP_ADD makes getChildView draw the same map again in group 1, where
                // it was never removed.
                mAllData.get(0).remove(childPosition);
                member.put(TEMP_ADD, false);
                syncChildData();
            } else {
                // For an original member, each click toggles the pending removal.
                member.put(TEMP_REMOVE, !tempRemove ? true : false);
            }
            notifyDataSetChanged();

        }

        /**
         * Only group 0 is walked: a pending addition moves the contact into the loaded
         * metacontact's handle, and a pending removal moves it to handle 0. TEMP_ADD wins over
         * TEMP_REMOVE, and rows with neither flag are left untouched.
         */
        public void saveChanges() {
            if (mChangesCount > 0) {
                for (Map<String, ?> member: mAllData.get(0)) {
                    Object temp = member.get(TEMP_ADD);
                    boolean tempAdd = temp != null && ((Boolean) temp).booleanValue();
                    temp = member.get(TEMP_REMOVE);
                    boolean tempRemove = temp != null && ((Boolean) temp).booleanValue();
                    if (tempAdd) {
                        QipRebornApplication.getQipCore()
                                .moveContactToNewMetacontact(((Contact) member.get(CONTACT)).getHandle(), loadedContact.getHandle());
                    } else if (tempRemove) {
                        QipRebornApplication.getQipCore()
                                .moveContactToNewMetacontact(((Contact) member.get(CONTACT)).getHandle(), 0);
                    }
                }
            }
        }

        public void metaAddClick(View view, int childPosition) {
            // Caps membership at 10: group 0 rows not marked for removal must number fewer than
            // 10. Example: 10 rows with 2 pending removals give 8, so a contact can be added; 10
            // rows with none block the click.
            if (mChildData.get(0).size() - mRemoveCount < 10) {
                // Group 1 positions follow the filtered list, so the row is taken from mChildData.
                Map<String, Object> member = (Map<String, Object>) mChildData.get(1).get(childPosition);
                Object temp = member.get(TEMP_ADD);
                boolean tempAdd = temp != null && ((Boolean) temp).booleanValue();
                // A contact that is already added shows as an empty row, and clicking it changes
                // nothing.
                if (!tempAdd) {
                    member.put(TEMP_ADD, true);
                    mAllData.get(0).add(member);
                    syncChildData();
                    notifyDataSetChanged();
                }
            }
        }

        private void syncChildData() {
            // Points group 0 of the shown lists at the base members list again after it changes.
            mChildData.set(0, mAllData.get(0));
        }

        @Override
        public void notifyDataSetChanged() {
            // Counters are recomputed from group 0 on every refresh, so mAddCount, mRemoveCount
            // and mChangesCount match the flags before the views redraw.
            mChangesCount = 0;
            mAddCount = 0;
            mRemoveCount = 0;
            for (Map<String, ?> member: mAllData.get(0)) {
                Object temp = member.get(TEMP_ADD);
                boolean tempAdd = temp != null && ((Boolean) temp).booleanValue();
                temp = member.get(TEMP_REMOVE);
                boolean tempRemove = temp != null && ((Boolean) temp).booleanValue();
                if (tempAdd) {
                    mAddCount++;
                }
                if (tempRemove) {
                    mRemoveCount++;
                }
            }
            mChangesCount = mAddCount + mRemoveCount;
            super.notifyDataSetChanged();
        }
    }
}
