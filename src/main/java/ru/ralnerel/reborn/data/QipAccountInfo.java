/*
 * Describes the QIP account type: its validators, a QIP-specific settings screen, three search
 * screens, a pass-through text filter, its statuses and its icon set. The constructor sets the
 * inherited type. The factory methods hand the inherited nativeHandle to every fragment they
 * create, which binds that fragment to this account. The icon map and filter are shared by all
 * instances, while validators, fragments and status arrays are new on each call.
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
import ru.ralnerel.reborn.data.validation.QIPContactValidator;
import ru.ralnerel.reborn.data.validation.QIPValidator;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.QIPAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.xmpp.AdvancedSearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.xmpp.EMailSearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.xmpp.JIDSearchFragment;

public class QipAccountInfo extends AccountInfo {

    /**
     * Maps each icon kind to a QIP drawable id. It is filled once in the constructor.
     */
    private static class AccountIconsResources extends HashMap<IconTypes, Integer> {

        private static final long serialVersionUID = -1506311986562494049L;

        public AccountIconsResources() {
            put(IconTypes.BUSY, R.drawable.jbrqip_stconnect);
            put(IconTypes.INVISIBLE, R.drawable.jbrqip_stifa);
            put(IconTypes.OFFLINE, R.drawable.jbrqip_stoffline);
            put(IconTypes.ONLINE, R.drawable.jbrqip_stonline);
        }
    }

    /**
     * getMaximumMessageLength returns this value unchanged.
     */
    private static final int MAX_QIP_MESSAGE_LENGTH = 0;

    /**
     * This single map is shared by all QIP accounts. Writing into it would change the icons for
     * every one of them.
     */
    private static final AccountIconsResources accountIconsResources = new AccountIconsResources();

    public QipAccountInfo() {
        type = AccountTypes.QIP;
    }

    @Override
    public boolean isStatusTextSupported() {
        return true;
    }

    @Override
    public AccountValidator createValidator() {
        return new QIPValidator();
    }

    @Override
    public BaseAccountSettingsFragment createSettingsFragment(Context localContext) {
        // Uses the QIP subclass of the settings fragment, bound to this account through
        // nativeHandle.
        return QIPAccountSettingsFragment.newQipInstance(localContext, nativeHandle);
    }

    @Override
    public Map<IconTypes, Integer> getAccountIconsResources() {
        return accountIconsResources;
    }

    @Override
    public ContactValidator createContactValidator() {
        return new QIPContactValidator();
    }

    @Override
    public Status.UserStatus[] getPossibleStatuses() {
        // This is the only list here that includes INVISIBLE_FOR_ALL. A new array is built on each
        // call.
        return new Status.UserStatus[] { Status.UserStatus.OFFLINE, Status.UserStatus.ONLINE,
                Status.UserStatus.FREE_FOR_CHAT, Status.UserStatus.AWAY, Status.UserStatus.NOT_AVAILABLE,
                Status.UserStatus.OCCUPIED, Status.UserStatus.DO_NOT_DISTURB, Status.UserStatus.INVISIBLE,
                Status.UserStatus.INVISIBLE_FOR_ALL, Status.UserStatus.DEPRESSION, Status.UserStatus.EVIL,
                Status.UserStatus.HOME, Status.UserStatus.LUNCH, Status.UserStatus.WORK };
    }

    @Override
    public boolean isPrivacySupported() {
        // This is the only account type here that reports privacy support.
        return true;
    }

    @Override
    public int getMaximumMessageLength() {
        return MAX_QIP_MESSAGE_LENGTH;
    }

    @Override
    public MessageTextFilter getMessageTextFilter() {
        // Uses the same shared DirectMessageTextFilter instance as Twitter.
        return DirectMessageTextFilter.sharedInstance;
    }

    @Override
    public SearchFragment[] getSearchFragments() {
        // The xmpp-package search screens are used. The order is JID, email, then advanced.
        SearchFragment[] result = new SearchFragment[] { new JIDSearchFragment(), new EMailSearchFragment(),
                new AdvancedSearchFragment() };
        // Index 0 relies on the order above. If the array is reordered, the QIP title lands on the
        // wrong screen.
        result[0].setTitle(R.string.rb_search_xmpp_QIP);
        for (int i = 0; i < result.length; ++i) {
            // Binds every search fragment to this account's handle.
            result[i].setAccountHandle(nativeHandle);
        }
        return result;
    }
}
