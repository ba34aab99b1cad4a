/*
 * Shows open chats through an InMemoryChatsAdapter built over the contact manager's chat
 * collection. Two local broadcasts drive updates: a changed broadcast starts asynchronous
 * preparation and records the time, and a ready broadcast redraws the adapter. On resume the
 * fragment re-registers the receiver, starts preparation if chats changed since the recorded time,
 * and syncs the avatar setting. onPause unregisters the receiver. Tapping a chat opens it and
 * clears its unread mark, and a long press offers closing the chat or showing contact info.
 */
package ru.ralnerel.reborn.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.QipContactListManager;
import ru.ralnerel.reborn.ui.adapters.InMemoryChatsAdapter;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.UIHelper;
import ru.ralnerel.reborn.util.tasks.CloseChatTask;

public class ChatListFragment extends ListFragment {
	
	/**
	 * Set in onActivityCreated; onResume uses it without a null check, so it depends on
	 * onActivityCreated having run first.
	 */
	private InMemoryChatsAdapter staticAdapter = null;
	/**
	 * Elapsed-realtime stamp of the last preparation started here; it starts at 0 before any
	 * preparation.
	 */
	private long lastUpdateStamp = 0;
	
	private IntentFilter changesFilter = null;
	
	private BroadcastReceiver changesReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ru.ralnerel.reborn.QipRebornApplication.ACTION_CHATS_LIST_CHANGED")) {
				// Preparation does not redraw the list; the redraw waits for the ready broadcast
				// below.
				QipRebornApplication.getContacts().prepareAsync();
				lastUpdateStamp = SystemClock.elapsedRealtime();
			} else if (intent.getAction().equals("ru.ralnerel.reborn.QipRebornApplication.ACTION_CHATS_LIST_READY")) {
				if (staticAdapter != null) {
					staticAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.rb_chats_fragment, null);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Using the same color for the background and the cache hint keeps the list background
    	// consistent while scrolling.
    	int backColor = getActivity().getResources().getColor(R.color.contacts_list_background_color);
    	getListView().setBackgroundColor(backColor);
    	getListView().setCacheColorHint(backColor);
    	getListView().setDivider(getActivity().getResources().getDrawable(R.drawable.rb_contacts_divider));
    	View emptyStub = getView().findViewById(R.id.text_empty_stub);    	
    	getListView().setEmptyView(emptyStub);
    	getListView().setSelector(R.drawable.rb_list_selector_states);
    	
    	// Reuses an adapter the fragment already holds instead of creating a second one.
    	if (getListAdapter() == null) {
			QipRebornApplication.getContacts().prepareAsync();
			staticAdapter = new InMemoryChatsAdapter(QipRebornApplication.getContacts().getChats());
			setListAdapter(staticAdapter);
    	} else {
    		staticAdapter = (InMemoryChatsAdapter) getListAdapter();
    	}
    	getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int contactHandle = (int)id;
				// If the handle no longer resolves to a contact, no chat is opened; instead a
				// chat-list notification is scheduled after the short interval.
				if (QipRebornApplication.getContacts().getContactOrMetacontact(contactHandle, false) == null) {
					QipRebornApplication.getContacts().notifyChats(QipContactListManager.SHORT_NOTIFY_INTERVAL);
				} else {
                    UIHelper.openChatFromFragment(contactHandle, getActivity());
					// Looked up again after opening the chat, to clear the unread mark and redraw
					// the row.
					Contact contact = QipRebornApplication.getContacts().getContactOrMetacontact(contactHandle, false);
					contact.setUnread(false);
					staticAdapter.notifyDataSetChanged();
				}
			}
		});
    	getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				final int contactId = (int) info.id;
				MenuItem closeChat = menu.add(R.string.rb_menu_item_close_chat);
				closeChat.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The chat id is captured when the menu is built, so the task closes the
						// chat that was long-pressed.
						CloseChatTask.createAndExecute(contactId);
						return true;
					}
				});
				MenuItem userInfo = menu.add(R.string.rb_menu_item_contact_info);
				userInfo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						UIHelper.openUserInfo(getActivity(), contactId);
						return true;
					}
				});				
			}	    		
    	});
    }
    
    @Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
    	lbm.unregisterReceiver(changesReceiver);
	}
    
    @Override
    public void onResume() {
    	super.onResume();    	
    	changesFilter = new IntentFilter();
    	changesFilter.addAction("ru.ralnerel.reborn.QipRebornApplication.ACTION_CHATS_LIST_CHANGED");
    	changesFilter.addAction("ru.ralnerel.reborn.QipRebornApplication.ACTION_CHATS_LIST_READY");
    	LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
    	lbm.registerReceiver(changesReceiver, changesFilter);
    	// Catches up on chat changes that happened while the receiver was unregistered.
    	if (QipRebornApplication.getContacts().isChatsChangedSinceTime(lastUpdateStamp)) {
    		QipRebornApplication.getContacts().prepareAsync();
    		lastUpdateStamp = SystemClock.elapsedRealtime();
    	}
    	SettingsHelper settings = new SettingsHelper(getActivity());
    	// Redraws only when the avatar setting differs from the adapter's, which avoids a redraw
    	// on every resume.
    	if (settings.isUseAvatars() != staticAdapter.isUseAvatars()) {
    		staticAdapter.setUseAvatars(settings.isUseAvatars());
    		staticAdapter.notifyDataSetChanged();
    	}
    }
}
