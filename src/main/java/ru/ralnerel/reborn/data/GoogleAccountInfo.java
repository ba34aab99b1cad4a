/*
 * Account type for Google, built on AccountInfo. The constructor sets the type, and the overrides
 * supply Google validators, a Jabber settings fragment bound to this account's native handle, a
 * shared map of status icons and a direct message text filter. Status text and privacy are
 * reported as supported, and fourteen user statuses can be chosen. Each call to getSearchFragments
 * builds two new XMPP search fragments, a JID search and an advanced search. It binds both to this
 * account's handle and gives only the JID one a Google-specific title.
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
import ru.ralnerel.reborn.data.validation.GoogleContactValidator;
import ru.ralnerel.reborn.data.validation.GoogleValidator;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.JabberAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.xmpp.AdvancedSearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.xmpp.JIDSearchFragment;

public class GoogleAccountInfo extends AccountInfo {

    private static final int MAX_GOOGLE_MESSAGE_LENGTH = 0;
    
    /**
     * Shared by all instances and filled once by the nested class's instance initializer.
     */
    private static final AccountIconsResources accountIconsResources = new AccountIconsResources();
    
    private static class AccountIconsResources extends HashMap<IconTypes, Integer> {
        private static final long serialVersionUID = -3181878534716280722L;

        {
            put(IconTypes.BUSY, R.drawable.jbrgoogle_stconnect);
            put(IconTypes.INVISIBLE, R.drawable.jbrgoogle_stifa);
            put(IconTypes.OFFLINE, R.drawable.jbrgoogle_stoffline);
            put(IconTypes.ONLINE, R.drawable.jbrgoogle_stonline);
        }
    }
    
    public GoogleAccountInfo() {
        type = AccountTypes.GOOGLE;
    }
    
    @Override
    public boolean isStatusTextSupported() {
        return true;
    }
    
    @Override
    public AccountValidator createValidator() {
        return new GoogleValidator();
    }
    
    @Override
    public ContactValidator createContactValidator() {
        return new GoogleContactValidator();
    }
    
    @Override
    public BaseAccountSettingsFragment createSettingsFragment(Context localContext) {
        // Uses the Jabber-specific settings fragment rather than the base one.
        return JabberAccountSettingsFragment.newJabberInstance(localContext, nativeHandle);
    }
    
    @Override
    public Map<IconTypes, Integer> getAccountIconsResources() {
        return accountIconsResources;
    }
    
    @Override
    public Status.UserStatus[] getPossibleStatuses() {
        // Statuses are returned in this array order, starting with offline and online; a new array
        // is built on each call.
        return new Status.UserStatus[] { 
                Status.UserStatus.OFFLINE,
                Status.UserStatus.ONLINE,
                Status.UserStatus.FREE_FOR_CHAT,
                Status.UserStatus.AWAY,
                Status.UserStatus.NOT_AVAILABLE,
                Status.UserStatus.OCCUPIED,
                Status.UserStatus.DO_NOT_DISTURB,
                Status.UserStatus.INVISIBLE,
                Status.UserStatus.INVISIBLE_FOR_ALL,
                Status.UserStatus.DEPRESSION,
                Status.UserStatus.EVIL,
                Status.UserStatus.HOME,
                Status.UserStatus.LUNCH,
                Status.UserStatus.WORK
                };
    }
    
    @Override
    public boolean isPrivacySupported() {
        return true;
    }
    
    @Override
    public int getMaximumMessageLength() {
        return MAX_GOOGLE_MESSAGE_LENGTH;
    }

    @Override
    public MessageTextFilter getMessageTextFilter() {
        return DirectMessageTextFilter.sharedInstance;
    }

    @Override
    public SearchFragment[] getSearchFragments() {
        // New fragment objects are created on every call, so fragments returned by earlier calls
        // are not reused.
        SearchFragment[] result = new SearchFragment[] {
                new JIDSearchFragment(),
                new AdvancedSearchFragment()
        };
        for (int i = 0; i < result.length; i++) {
            // Every fragment is bound to this account's native handle before it is returned.
            result[i].setAccountHandle(nativeHandle);
        }
        // Index 0 is the JIDSearchFragment; the advanced fragment keeps whatever title it sets for
        // itself.
        result[0].setTitle(R.string.rb_search_xmpp_google);
        return result;
    }
}
