/*
 * Presents a list of contact groups for a spinner, showing each group's title. When
 * viewsAsDropdown is set, getView renders the closed view with the same menu-item layout as the
 * drop-down rows; otherwise it uses the platform spinner-item layout. Item ids are the groups'
 * native handles.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.Group;

public class GroupCandidatesAdapter extends BaseAdapter {

    private List<Group> groups;
    /**
     * Read on each getView call, so toggling it affects only views bound afterwards.
     */
    private boolean viewsAsDropdown = false;

    public GroupCandidatesAdapter(List<Group> data) {
        groups = data;
    }

    public boolean isViewsAsDropdown() {
        return viewsAsDropdown;
    }

    public void setViewsAsDropdown(boolean viewsAsDropdown) {
        this.viewsAsDropdown = viewsAsDropdown;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getItemId are not reached for it.
        return groups == null? 0 : groups.size();
    }

    @Override
    public Group getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return groups.get(position).getNativeHandle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View dropDownView;
        
        if (viewsAsDropdown)
            dropDownView = getDropDownView(position, convertView, parent);
        else {
            // The recycled view is cast to TextView, matching the views produced by the inflations
            // in this class.
            TextView view = (TextView) convertView;
            dropDownView = view;
            
            if (dropDownView == null) {
                view = (TextView) View.inflate(parent.getContext(), android.R.layout.simple_spinner_item, null);
                dropDownView = view;
            }
            
            final Group g = getItem(position);
            view.setText(g.getTitle());
        }
        return dropDownView;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) convertView;
        if (v == null) {
            v = (TextView) View.inflate(parent.getContext(),
                    R.layout.rb_tablet_menu_item, null);
        }
        
        // The drop-down row shows the same title as the closed view, only in a different layout.
        final Group g = getItem(position);
        v.setText(g.getTitle());
        return v;
    }
}
