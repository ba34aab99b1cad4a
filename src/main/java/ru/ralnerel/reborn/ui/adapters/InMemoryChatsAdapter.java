/*
 * Shows the open chats as contact rows in chat mode. notifyDataSetChanged is overridden to reload
 * the chat list from the application's contact manager before redrawing, so the list given to the
 * constructor is kept only until the first notification. refresh additionally asks the manager to
 * prepare its data first.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.ui.controls.ContactsListItem;

public class InMemoryChatsAdapter extends BaseAdapter {
    private List<Contact> data = null;
    private boolean useAvatars = true;
    
    public InMemoryChatsAdapter(List<Contact> chats) {
        data = chats;
    }

    @Override
    public int getCount() {
        return data == null? 0 : data.size();
    }

    @Override
    public Contact getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        final Contact item = getItem(position);
        return item == null ? 0 : item.getHandle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactsListItem view = (ContactsListItem) convertView;
        if (view == null) {
            view = new ContactsListItem(parent.getContext());
        }
        
        // Settings are reapplied on every bind because the view may be recycled from another row.
        view.setUseAvatar(useAvatars);
        view.setChatMode(true);
        view.setFromContact(getItem(position));
        return view;
    }

    public boolean isUseAvatars() {
        return useAvatars;
    }

    public void setUseAvatars(boolean useAvatars) {
        this.useAvatars = useAvatars;
    }
    
    public void refresh() {
        // Runs before the reload in notifyDataSetChanged so the chats fetched there reflect the
        // prepared data.
        QipRebornApplication.getContacts().prepare();
        notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetChanged() {
        data = QipRebornApplication.getContacts().getChats();
        super.notifyDataSetChanged();
    }
}
