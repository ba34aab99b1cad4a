/*
 * Describes the VKontakte account type: its validators, the generic settings screen, a VK-specific
 * text filter, its icons and two statuses. The constructor sets the inherited type, and
 * createSettingsFragment passes nativeHandle to the generic fragment to bind it to this account.
 * The icon map and filter are shared by all instances. The type has no search screens and no
 * status text, and it reports no privacy support.
 */
package ru.ralnerel.reborn.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.filtering.MessageTextFilter;
import ru.ralnerel.reborn.data.filtering.VKMessageTextFilter;
import ru.ralnerel.reborn.data.validation.AccountValidator;
import ru.ralnerel.reborn.data.validation.ContactValidator;
import ru.ralnerel.reborn.data.validation.VkontakteContactValidator;
import ru.ralnerel.reborn.data.validation.VkontakteValidator;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;

public class VkontakteAccountInfo extends AccountInfo {

    /**
     * The INVISIBLE icon reuses the online drawable, as in the Twitter icon set.
     */
    private static class AccountIconsResources extends HashMap<IconTypes, Integer> {

        private static final long serialVersionUID = -20094728904676954L;

        public AccountIconsResources() {
            put(IconTypes.BUSY, R.drawable.jbrvk_stconnect);
            put(IconTypes.INVISIBLE, R.drawable.jbrvk_stonline);
            put(IconTypes.OFFLINE, R.drawable.jbrvk_stoffline);
            put(IconTypes.ONLINE, R.drawable.jbrvk_stonline);
        }
    }

    /**
     * getMaximumMessageLength returns this value unchanged.
     */
    private static final int MAX_VK_MESSAGE_LENGTH = 0;

    /**
     * Built once at class load and shared by every VKontakte account.
     */
    private static final AccountIconsResources accountIconsResources = new AccountIconsResources();

    public VkontakteAccountInfo() {
        type = AccountTypes.VKONTAKTE;
    }

    @Override
    public boolean isStatusTextSupported() {
        return false;
    }

    @Override
    public AccountValidator createValidator() {
        return new VkontakteValidator();
    }

    @Override
    public ContactValidator createContactValidator() {
        return new VkontakteContactValidator();
    }

    @Override
    public BaseAccountSettingsFragment createSettingsFragment(Context localContext) {
        // Uses the same generic settings fragment as MRA, not a protocol-specific subclass.
        return BaseAccountSettingsFragment.newInstance(localContext, nativeHandle);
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
        return MAX_VK_MESSAGE_LENGTH;
    }

    @Override
    public MessageTextFilter getMessageTextFilter() {
        // Unlike Twitter and QIP, this type uses its own shared VKMessageTextFilter instance.
        return VKMessageTextFilter.sharedInstance;
    }

    @Override
    public SearchFragment[] getSearchFragments() {
        // Returns null, not an empty array, so a caller must check for null first.
        return null;
    }
}
