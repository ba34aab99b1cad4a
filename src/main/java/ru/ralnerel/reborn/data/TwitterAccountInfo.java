/*
 * Describes the Twitter account type: its validators, a Twitter-specific settings screen, a
 * 140-character message limit, a pass-through text filter and just two statuses. The constructor
 * sets the inherited type, and createSettingsFragment binds the screen to this account through
 * nativeHandle. The icon map is shared by all instances. The type has no search screens and no
 * status text, and it reports no privacy support.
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
import ru.ralnerel.reborn.data.validation.TwitterContactValidator;
import ru.ralnerel.reborn.data.validation.TwitterValidator;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.dialog.TwitterAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;

public class TwitterAccountInfo extends AccountInfo {

    /**
     * The INVISIBLE icon reuses the online drawable, so an invisible Twitter account is drawn as
     * online.
     */
    private static class AccountIconsResources extends HashMap<IconTypes, Integer> {

        private static final long serialVersionUID = 6702579306033621719L;

        public AccountIconsResources() {
            put(IconTypes.BUSY, R.drawable.twitter_stconnect);
            put(IconTypes.INVISIBLE, R.drawable.twitter_stonline);
            put(IconTypes.OFFLINE, R.drawable.twitter_stoffline);
            put(IconTypes.ONLINE, R.drawable.twitter_stonline);
        }
    }

    /**
     * Returned by getMaximumMessageLength. This is the only non-zero limit among the account types
     * here.
     */
    private static final int MAX_TWITTER_MESSAGE_LENGTH = 140;

    /**
     * Built once and shared by all Twitter accounts; the map stays mutable.
     */
    private static final AccountIconsResources accountIconsResources = new AccountIconsResources();

    public TwitterAccountInfo() {
        type = AccountTypes.TWITTER;
    }

    @Override
    public boolean isStatusTextSupported() {
        // Reports that the status-text feature is not supported for Twitter accounts.
        return false;
    }

    @Override
    public AccountValidator createValidator() {
        return new TwitterValidator();
    }

    @Override
    public ContactValidator createContactValidator() {
        return new TwitterContactValidator();
    }

    @Override
    public BaseAccountSettingsFragment createSettingsFragment(Context localContext) {
        // Uses the Twitter subclass of the settings fragment, bound to this account.
        return TwitterAccountSettingsFragment.newTwitterInstance(localContext, nativeHandle);
    }

    @Override
    public Map<IconTypes, Integer> getAccountIconsResources() {
        return accountIconsResources;
    }

    @Override
    public Status.UserStatus[] getPossibleStatuses() {
        // Only OFFLINE and ONLINE are offered. A new array is built on each call.
        return new Status.UserStatus[] { Status.UserStatus.OFFLINE, Status.UserStatus.ONLINE };
    }

    @Override
    public boolean isPrivacySupported() {
        return false;
    }

    @Override
    public int getMaximumMessageLength() {
        return MAX_TWITTER_MESSAGE_LENGTH;
    }

    @Override
    public MessageTextFilter getMessageTextFilter() {
        return DirectMessageTextFilter.sharedInstance;
    }

    @Override
    public SearchFragment[] getSearchFragments() {
        // Returns null, not an empty array, so a caller must check for null before using the
        // result.
        return null;
    }

}
