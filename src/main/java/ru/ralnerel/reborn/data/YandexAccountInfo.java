/*
 * Describes the Yandex account type. The constructor tags the instance with its type, and the
 * capability methods report that status text and privacy are supported. The factory methods hand
 * out a new account validator and a new contact validator on each call, plus the shared
 * pass-through message filter and the static icon map. The settings screen and the search screens
 * reuse the Jabber/XMPP fragments, and each one is bound to the inherited nativeHandle as read at
 * call time.
 */
package ru.ralnerel.reborn.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.filtering.DirectMessageTextFilter;
import ru.ralnerel.reborn.data.filtering.MessageTextFilter;
import ru.ralnerel.reborn.data.validation.AccountValidator;
import ru.ralnerel.reborn.data.validation.ContactValidator;
import ru.ralnerel.reborn.data.validation.YandexContactValidator;
import ru.ralnerel.reborn.data.validation.YandexValidator;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.JabberAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.xmpp.AdvancedSearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.xmpp.JIDSearchFragment;

public class YandexAccountInfo extends AccountInfo {
	public YandexAccountInfo() {
		super();
		// type is set after super() returns, so only code that runs after construction sees
		// YANDEX.
		type = AccountTypes.YANDEX;
	}

	@Override
	public boolean isStatusTextSupported() {
		return true;
	}

	@Override
	public AccountValidator createValidator() {
		return new YandexValidator();
	}

	@Override
	public ContactValidator createContactValidator() {
		return new YandexContactValidator();
	}

	@Override
	public BaseAccountSettingsFragment createSettingsFragment(Context context) {
		return JabberAccountSettingsFragment.newJabberInstance(context, nativeHandle);
	}

	/**
	 * Built once per class and returned by getAccountIconsResources as this same instance, so a
	 * change made through any caller affects every Yandex account.
	 */
	private static final AccountIconsResources accountIconsResources = new AccountIconsResources();

	/**
	 * A HashMap filled by its constructor with one drawable per icon type. An icon type not put
	 * here gets null from get().
	 */
	private static class AccountIconsResources extends HashMap<IconTypes, Integer> {
		private static final long serialVersionUID = -4635392502126793968L;

		public AccountIconsResources() {
			put(IconTypes.BUSY, R.drawable.jbryandex_stconnect);
			put(IconTypes.INVISIBLE, R.drawable.jbryandex_stifa);
			put(IconTypes.OFFLINE, R.drawable.jbryandex_stoffline);
			put(IconTypes.ONLINE, R.drawable.jbryandex_stonline);
		}
	}

	@Override
	public Map<IconTypes, Integer> getAccountIconsResources() {
		return accountIconsResources;
	}

	@Override
	public Status.UserStatus[] getPossibleStatuses() {
		// A new array is built on each call, so a caller may change it without affecting other
		// callers.
		return new Status.UserStatus[] {Status.UserStatus.OFFLINE, Status.UserStatus.ONLINE, Status.UserStatus.FREE_FOR_CHAT, Status.UserStatus.AWAY, Status.UserStatus.NOT_AVAILABLE, Status.UserStatus.OCCUPIED, Status.UserStatus.DO_NOT_DISTURB, Status.UserStatus.INVISIBLE, Status.UserStatus.INVISIBLE_FOR_ALL, Status.UserStatus.DEPRESSION, Status.UserStatus.EVIL, Status.UserStatus.HOME, Status.UserStatus.LUNCH, Status.UserStatus.WORK};
	}

	@Override
	public boolean isPrivacySupported() {
		return true;
	}

	private static final int MAX_YANDEX_MESSAGE_LENGTH = 0; // TODO find out max message len

	@Override
	public int getMaximumMessageLength() {
		return MAX_YANDEX_MESSAGE_LENGTH;
	}

	@Override
	public MessageTextFilter getMessageTextFilter() {
		// This filter overrides nothing in MessageTextFilter, so text passes unchanged in both
		// directions.
		return DirectMessageTextFilter.sharedInstance;
	}

	@Override
	public SearchFragment[] getSearchFragments() {
		// New fragments are made on each call. Only the first, the JID search, gets the
		// protocol-specific title; the advanced search gets no setTitle call.
		SearchFragment[] result = new SearchFragment[] { new JIDSearchFragment(), new AdvancedSearchFragment() };
		result[0].setTitle(R.string.rb_search_xmpp_yandex);
		// Every fragment is bound to this account's native handle.
		for (int i = 0; i < result.length; i++) {
			result[i].setAccountHandle(nativeHandle);
		}
		return result;
	}
}
