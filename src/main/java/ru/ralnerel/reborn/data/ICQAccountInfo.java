/*
 * Describes ICQ accounts for the generic AccountInfo code. It sets the account type to ICQ and
 * answers capability and factory questions with ICQ validators, a message filter, icons and search
 * screens. Status text and privacy are reported as unsupported, the settings screen is the base
 * account settings fragment, and message length is capped by a fixed constant. The search
 * fragments and the settings fragment are bound to this account's nativeHandle, so that handle
 * must be set before they are created.
 */
package ru.ralnerel.reborn.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.Status.UserStatus;
import ru.ralnerel.reborn.data.filtering.ICQMessageTextFilter;
import ru.ralnerel.reborn.data.filtering.MessageTextFilter;
import ru.ralnerel.reborn.data.validation.AccountValidator;
import ru.ralnerel.reborn.data.validation.ContactValidator;
import ru.ralnerel.reborn.data.validation.ICQContactValidator;
import ru.ralnerel.reborn.data.validation.ICQValidator;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.icq.AdvancedSearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.icq.EMailSearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.icq.UINSearchFragment;

public class ICQAccountInfo extends AccountInfo {

    private static final int MAX_ICQ_MESSAGE_LENGTH = 2546;
    /**
     * One icon map shared by every ICQ account instance. Callers get this same mutable map, so
     * changes made through it affect all of them.
     */
    private static final AccountIconsResources accountIconsResources = new AccountIconsResources();

    public ICQAccountInfo() {
        type = ru.ralnerel.reborn.data.AccountInfo.AccountTypes.ICQ;
    }

    @Override
    public boolean isStatusTextSupported() {
        return false;
    }

    @Override
    public AccountValidator createValidator() {
        return new ICQValidator();
    }

    @Override
    public BaseAccountSettingsFragment createSettingsFragment(Context localContext) {
        return BaseAccountSettingsFragment.newInstance(localContext, nativeHandle);
    }

    @Override
    public Map<IconTypes, Integer> getAccountIconsResources() {
        return accountIconsResources;
    }

    @Override
    public ContactValidator createContactValidator() {
        return new ICQContactValidator();
    }

    @Override
    public UserStatus[] getPossibleStatuses() {
        // A new array is built on each call, so callers may reorder or modify it without affecting
        // later calls.
        return new UserStatus[] {
                UserStatus.OFFLINE,
                UserStatus.ONLINE,
                UserStatus.FREE_FOR_CHAT,
                UserStatus.AWAY,
                UserStatus.NOT_AVAILABLE,
                UserStatus.OCCUPIED,
                UserStatus.DO_NOT_DISTURB,
                UserStatus.INVISIBLE,
                UserStatus.INVISIBLE_FOR_ALL,
                UserStatus.DEPRESSION,
                UserStatus.EVIL,
                UserStatus.HOME,
                UserStatus.LUNCH,
                UserStatus.WORK,
        };
    }

    @Override
    public boolean isPrivacySupported() {
        return false;
    }

    @Override
    public int getMaximumMessageLength() {
        return MAX_ICQ_MESSAGE_LENGTH;
    }

    @Override
    public MessageTextFilter getMessageTextFilter() {
        return ICQMessageTextFilter.sharedInstance;
    }

    @Override
    public SearchFragment[] getSearchFragments() {
        // A fresh set of three fragments is made on each call, and each one is told which account
        // to search from through the native handle.
        SearchFragment[] result = new SearchFragment[]{
                new UINSearchFragment(),
                new EMailSearchFragment(),
                new AdvancedSearchFragment()
        };
        for (int i = 0; i < result.length; i++) {
            result[i].setAccountHandle(nativeHandle);
        }
        return result;
    }

    /**
     * Maps the four icon kinds to ICQ drawable resources. serialVersionUID is declared because
     * HashMap is Serializable.
     */
    private static class AccountIconsResources extends HashMap<IconTypes, Integer> {

        private static final long serialVersionUID = 5789259058964381003L;

        public AccountIconsResources() {
            super();
            put(IconTypes.BUSY, R.drawable.icq_stconnect);
            put(IconTypes.INVISIBLE, R.drawable.icq_stifa);
            put(IconTypes.OFFLINE, R.drawable.icq_stoffline);
            put(IconTypes.ONLINE, R.drawable.icq_stonline);
        }

    }

}
