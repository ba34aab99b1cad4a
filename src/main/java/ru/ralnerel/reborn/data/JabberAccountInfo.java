/*
 * Describes Jabber accounts for the generic AccountInfo code. It sets the account type to JABBER
 * and supplies Jabber validators, the Jabber-specific settings fragment, icon resources, and the
 * JID, e-mail and advanced search fragments. Unlike the ICQ description, it reports status text
 * and privacy as supported, uses the direct message text filter, and returns the constant 0 from
 * getMaximumMessageLength. Fragments created here receive this account's nativeHandle, which
 * therefore must already be set.
 */
package ru.ralnerel.reborn.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.Status.UserStatus;
import ru.ralnerel.reborn.data.filtering.DirectMessageTextFilter;
import ru.ralnerel.reborn.data.filtering.MessageTextFilter;
import ru.ralnerel.reborn.data.validation.AccountValidator;
import ru.ralnerel.reborn.data.validation.ContactValidator;
import ru.ralnerel.reborn.data.validation.JabberContactValidator;
import ru.ralnerel.reborn.data.validation.JabberValidator;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.JabberAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.xmpp.AdvancedSearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.xmpp.EMailSearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.xmpp.JIDSearchFragment;

public class JabberAccountInfo extends AccountInfo {

    private static final int MAX_XMPP_MESSAGE_LENGTH = 0;
    /**
     * Shared static icon map, returned as is, so every Jabber account sees the same mutable map.
     */
    private static final AccountIconsResources accountIconsResources = new AccountIconsResources();

    public JabberAccountInfo() {
        type = ru.ralnerel.reborn.data.AccountInfo.AccountTypes.JABBER;
    }

    @Override
    public boolean isStatusTextSupported() {
        return true;
    }

    @Override
    public AccountValidator createValidator() {
        return new JabberValidator();
    }

    @Override
    public BaseAccountSettingsFragment createSettingsFragment(Context localContext) {
        // Unlike the base fragment used for ICQ, this uses JabberAccountSettingsFragment, still
        // keyed by the native handle.
        return JabberAccountSettingsFragment.newInstance(localContext, nativeHandle);
    }

    @Override
    public Map<IconTypes, Integer> getAccountIconsResources() {
        return accountIconsResources;
    }

    @Override
    public ContactValidator createContactValidator() {
        return new JabberContactValidator();
    }

    @Override
    public UserStatus[] getPossibleStatuses() {
        // The same fourteen statuses as the ICQ description, in the same order, built afresh on
        // each call so callers can modify the array freely.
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
        return true;
    }

    @Override
    public int getMaximumMessageLength() {
        return MAX_XMPP_MESSAGE_LENGTH;
    }

    @Override
    public MessageTextFilter getMessageTextFilter() {
        return DirectMessageTextFilter.sharedInstance;
    }

    @Override
    public SearchFragment[] getSearchFragments() {
        // Three new fragments on each call, each bound to this account's native handle before
        // being returned.
        SearchFragment[] result = new SearchFragment[]{
                new JIDSearchFragment(),
                new EMailSearchFragment(),
                new AdvancedSearchFragment()
        };
        for (int i = 0; i < result.length; i++) {
            result[i].setAccountHandle(nativeHandle);
        }
        return result;
    }

    /**
     * Maps the four icon kinds to the Jabber drawables. The serial version UID is declared because
     * HashMap is Serializable.
     */
    private static class AccountIconsResources extends HashMap<IconTypes, Integer> {

        private static final long serialVersionUID = -1016675615754844379L;

        public AccountIconsResources() {
            super();
            put(IconTypes.BUSY, R.drawable.jbrxmpp_stconnect);
            put(IconTypes.INVISIBLE, R.drawable.jbrxmpp_stifa);
            put(IconTypes.OFFLINE, R.drawable.jbrxmpp_stoffline);
            put(IconTypes.ONLINE, R.drawable.jbrxmpp_stonline);
        }

    }

}
