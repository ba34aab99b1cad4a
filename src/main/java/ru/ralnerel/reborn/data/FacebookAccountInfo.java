/*
 * Account type for Facebook, built on AccountInfo. The constructor sets the type, and the
 * overrides supply Facebook validators, the generic settings fragment, a shared map of status
 * icons, a direct message text filter and only the offline and online statuses. Status text and
 * privacy are reported as unsupported, and no search fragments are offered. Password lookup first
 * uses the value stored in the base class, and if that is empty it asks the native layer by this
 * account's handle and stores the answer, so later calls can skip the native query.
 */
package ru.ralnerel.reborn.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.filtering.DirectMessageTextFilter;
import ru.ralnerel.reborn.data.filtering.MessageTextFilter;
import ru.ralnerel.reborn.data.validation.AccountValidator;
import ru.ralnerel.reborn.data.validation.ContactValidator;
import ru.ralnerel.reborn.data.validation.FacebookContactValidator;
import ru.ralnerel.reborn.data.validation.FacebookValidator;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;

public class FacebookAccountInfo extends AccountInfo {
    
    private static final int MAX_FACEBOOK_MESSAGE_LENGTH = 0;
    
    /**
     * One map shared by every instance, filled once by the nested class's instance initializer.
     */
    private static final AccountIconsResources accountIconsResources = new AccountIconsResources();

    private static class AccountIconsResources extends HashMap<IconTypes, Integer> {
        private static final long serialVersionUID = 5789259058964381004L;

        {
            put(IconTypes.BUSY, R.drawable.jbrfb_stconnect);
            put(IconTypes.INVISIBLE, R.drawable.jbrfb_stnotinlist);
            put(IconTypes.OFFLINE, R.drawable.jbrfb_stoffline);
            put(IconTypes.ONLINE, R.drawable.jbrfb_stonline);
        }
    }
    
    public FacebookAccountInfo() {
        type = AccountTypes.FACEBOOK;
    }
    
    @Override
    public boolean isStatusTextSupported() {
        return false;
    }
    
    @Override
    public AccountValidator createValidator() {
        return new FacebookValidator();
    }
    
    @Override
    public ContactValidator createContactValidator() {
        return new FacebookContactValidator();
    }
    
    @Override
    public BaseAccountSettingsFragment createSettingsFragment(Context localContext) {
        // Uses the base settings fragment bound to this account's native handle, not a
        // protocol-specific one.
        return BaseAccountSettingsFragment.newInstance(localContext, nativeHandle);
    }
    
    @Override
    public Map<IconTypes, Integer> getAccountIconsResources() {
        return accountIconsResources;
    }
    
    @Override
    public Status.UserStatus[] getPossibleStatuses() {
        // Only offline and online can be chosen for this account.
        return new Status.UserStatus[] { Status.UserStatus.OFFLINE, Status.UserStatus.ONLINE };
    }
    
    @Override
    public boolean isPrivacySupported() {
        return false;
    }
    
    @Override
    public int getMaximumMessageLength() {
        return MAX_FACEBOOK_MESSAGE_LENGTH;
    }

    @Override
    public MessageTextFilter getMessageTextFilter() {
        return DirectMessageTextFilter.sharedInstance;
    }

    @Override
    public SearchFragment[] getSearchFragments() {
        // Returns null rather than an empty array, so callers must check for null before
        // iterating.
        return null;
    }
    
    // Falls back to the password stored on the native side and caches it
    @Override
    public String getPassword() {
        // Once setPassword stores a non-empty value, later calls return it without a native query.
        // If the native side also returns empty, the query repeats on every call.
        String pass = super.getPassword();
        if (TextUtils.isEmpty(pass)) {
            pass = getJabberPasswordNative(nativeHandle);
            setPassword(pass);
        }
        return pass;
    }
    
}
