/*
 * Supplies a pager with three fixed pages (accounts, contacts and the chat list), each backed by
 * one fragment instance that is created along with the adapter and returned on every request for
 * its position.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ru.ralnerel.reborn.ui.fragments.AccountsFragment;
import ru.ralnerel.reborn.ui.fragments.ChatListFragment;
import ru.ralnerel.reborn.ui.fragments.ContactsFragment;

public class MainScreenAdapter extends FragmentPagerAdapter {

	private AccountsFragment accounts = new AccountsFragment();
	private ContactsFragment contacts = new ContactsFragment();
	private ChatListFragment chats = new ChatListFragment();

	public MainScreenAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment result = null;
		// Any position outside 0 to 2 falls through the switch and yields null; getCount keeps the
		// pager within that range.
		switch (position) {
		case 0:
			result = accounts;
			break;
		case 1:
			result = contacts;
			break;
		case 2:
			result = chats;
			break;
		}
		return result;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
