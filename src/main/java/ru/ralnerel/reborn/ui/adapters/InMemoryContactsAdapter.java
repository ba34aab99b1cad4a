/*
 * Feeds an expandable contact list from a QipContactListManager: groups come from one list and
 * each group's contacts from a SparseArray keyed by the group's native handle. Child lookups go
 * from group position to group handle to the contact list for that handle. notifyDataSetChanged
 * re-reads both structures from the manager, and refresh asks the manager to prepare its data
 * before doing so. Group ids are native handles and child ids contact handles, which the adapter
 * declares stable.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.Group;
import ru.ralnerel.reborn.data.QipContactListManager;
import ru.ralnerel.reborn.ui.controls.ContactsListItem;

public class InMemoryContactsAdapter extends BaseExpandableListAdapter implements Filterable {
    private List<Group> groups;
    /**
     * Maps a group's native handle to its contacts; a group with no entry has no children.
     */
    private SparseArray<List<Contact>> tree;
    private QipContactListManager storage = null;
    private boolean useAvatars = true;
    
    public InMemoryContactsAdapter(QipContactListManager storage) {
        this.storage = storage;
        groups = storage.getGroups();
        tree = storage.getContactsAndGroups();
    }
    
    public void refresh() {
        storage.prepare();
        notifyDataSetChanged();
    }
    
    @Override
    public Contact getChild(int groupPosition, int childPosition) {
        // Resolves through the group handle rather than the position, so groups and tree must come
        // from the same reading of the manager.
        final int handle = groups.get(groupPosition).getNativeHandle();
        final List<Contact> contacts = tree.get(handle);
        return contacts.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getHandle();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ContactsListItem item = (ContactsListItem) convertView;
        if(item == null)
            item = new ContactsListItem(parent.getContext());
        item.setUseAvatar(useAvatars);
        final Contact c = getChild(groupPosition, childPosition);
        item.setFromContact(c);
        
        return item;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the group or map is missing or the group has no entry, so the list view
        // does not ask getChild for such a group.
        final Group group = getGroup(groupPosition);
        if(group == null || tree == null)
            return 0;
        final List<Contact> childs = tree.get(group.getNativeHandle());
        return childs == null ? 0 : childs.size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groups.get(groupPosition).getNativeHandle();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        
        View result = convertView;
        if (result == null) {
            // Inflated with no parent, so the root layout parameters of the group layout are not
            // applied.
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = inflater.inflate(R.layout.rb_group, null);
        }
        
        final TextView title = (TextView)result.findViewById(R.id.label_group_name);
        final TextView count = (TextView) result.findViewById(R.id.label_group_counts);
        
        final Group item = getGroup(groupPosition);
        title.setText(item.getTitle());
        // Special groups show only the total, for example "10"; others show online over total, for
        // example "3/10".
        if(isSpecialGroupHandle(item.getNativeHandle()))
            count.setText(Integer.toString(item.getContactsCount()));
        else
            count.setText(Integer.toString(item.getOnlineContactsCount()) + "/" +Integer.toString(item.getContactsCount()));
        result.setBackgroundResource(R.drawable.rb_group_background);
        
        return result;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    public boolean isUseAvatars() {
        return useAvatars;
    }
    
    public void setUseAvatars(boolean useAvatars) {
        this.useAvatars = useAvatars;
    }
    
    /**
     * Reloads both structures before notifying so observers read the new groups and tree.
     */
    @Override
    public void notifyDataSetChanged() {
        groups = storage.getGroups();
        tree = storage.getContactsAndGroups();
        super.notifyDataSetChanged();
    }
    
    /**
     * True only for the handles -1, -2 and -3.
     */
    public boolean isSpecialGroupHandle(int handle) {
        return handle < 0 && handle > -4;
    }
    
    /**
     * Searches all contacts matching the query text with no result limit; the filtering library
     * runs performFiltering on a worker thread.
     */
    protected class ContactsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
           // String.valueOf turns a null constraint into the text "null", which is then searched.
           String query = String.valueOf(constraint);
           List<Contact> filtered = QipRebornApplication.getContacts().searchContacts(query, Integer.MAX_VALUE);
           
           FilterResults results = new FilterResults();
           results.values = filtered;
           results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    }   
    
    @Override
    public Filter getFilter() {
        return new ContactsFilter();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
