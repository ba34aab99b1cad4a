/*
 * Describes the MRA account type to the rest of the app: which validators, settings screen, search
 * screens, text filter, status list and icon set it uses, and which features it reports as
 * supported. The constructor stamps the inherited type field. The settings and search factories
 * pass the inherited nativeHandle into every fragment they build, which ties those fragments to
 * this account. The icon map and text filter are shared by all instances, while validators,
 * fragments and status arrays are created fresh on each call.
 */
package ru.ralnerel.reborn.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.filtering.MRAMessageTextFilter;
import ru.ralnerel.reborn.data.filtering.MessageTextFilter;
import ru.ralnerel.reborn.data.validation.AccountValidator;
import ru.ralnerel.reborn.data.validation.ContactValidator;
import ru.ralnerel.reborn.data.validation.MRAContactValidator;
import ru.ralnerel.reborn.data.validation.MRAValidator;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.mra.AdvancedSearchFragment;
import ru.ralnerel.reborn.ui.fragments.search.mra.EMailSearchFragment;

public class MRAAccountInfo extends AccountInfo {

    /**
     * Maps each icon kind to an MRA drawable id. The map is filled once in the constructor and
     * backs the single static instance below.
     */
    private static class AccountIconsResources extends HashMap<IconTypes, Integer> {

        private static final long serialVersionUID = -6615989705598234713L;

        public AccountIconsResources() {
            put(IconTypes.BUSY, R.drawable.mra_stconnect);
            put(IconTypes.INVISIBLE, R.drawable.mra_stifa);
            put(IconTypes.OFFLINE, R.drawable.mra_stoffline);
            put(IconTypes.ONLINE, R.drawable.mra_stonline);
        }
    }

    /**
     * getMaximumMessageLength returns this value unchanged.
     */
    private static final int MAX_MRA_MESSAGE_LENGTH = 0;

    /**
     * Built once when the class loads and returned as is by getAccountIconsResources. The map
     * stays mutable, so a caller that writes into it changes the icons for every MRA account.
     */
    private static final AccountIconsResources accountIconsResources = new AccountIconsResources();

    public MRAAccountInfo() {
        type = AccountTypes.MRA;
    }

    @Override
    public boolean isStatusTextSupported() {
        return true;
    }

    @Override
    public AccountValidator createValidator() {
        return new MRAValidator();
    }

    @Override
    public BaseAccountSettingsFragment createSettingsFragment(Context localContext) {
        // Uses the generic settings fragment, not a protocol-specific subclass, and binds it to
        // this account through nativeHandle.
        return BaseAccountSettingsFragment.newInstance(localContext, nativeHandle);
    }

    @Override
    public Map<IconTypes, Integer> getAccountIconsResources() {
        return accountIconsResources;
    }

    @Override
    public ContactValidator createContactValidator() {
        return new MRAContactValidator();
    }

    @Override
    public Status.UserStatus[] getPossibleStatuses() {
        // Returns a new array on each call, so a caller may edit it without affecting others.
        // Unlike the QIP list, it has no INVISIBLE_FOR_ALL entry.
        return new Status.UserStatus[] { Status.UserStatus.OFFLINE, Status.UserStatus.ONLINE,
                Status.UserStatus.FREE_FOR_CHAT, Status.UserStatus.AWAY, Status.UserStatus.NOT_AVAILABLE,
                Status.UserStatus.OCCUPIED, Status.UserStatus.DO_NOT_DISTURB, Status.UserStatus.INVISIBLE,
                Status.UserStatus.DEPRESSION, Status.UserStatus.EVIL, Status.UserStatus.HOME,
                Status.UserStatus.LUNCH, Status.UserStatus.WORK };
    }

    @Override
    public boolean isPrivacySupported() {
        return false;
    }

    @Override
    public int getMaximumMessageLength() {
        return MAX_MRA_MESSAGE_LENGTH;
    }

    @Override
    public MessageTextFilter getMessageTextFilter() {
        return MRAMessageTextFilter.sharedInstance;
    }

    @Override
    public SearchFragment[] getSearchFragments() {
        // Builds an email search screen and an advanced search screen, in that order.
        SearchFragment[] result = new SearchFragment[] { new EMailSearchFragment(), new AdvancedSearchFragment() };
        for (int i = 0; i < result.length; ++i) {
            // Each fragment gets this account's handle, so it is bound to this account rather than
            // to any other.
            result[i].setAccountHandle(nativeHandle);
        }
        return result;
    }
}
