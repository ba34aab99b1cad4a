/*
 * Describes Livejournal accounts for the generic AccountInfo code. It sets the LIVEJOURNAL type
 * and supplies Livejournal validators, the base settings fragment, a shared icon map, the direct
 * text filter, and the same fourteen-status list as the ICQ and Jabber descriptions. Status text
 * and privacy are reported as unsupported, the maximum message length is the constant 0, and no
 * search screens are offered.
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
import ru.ralnerel.reborn.data.validation.LiveJournalContactValidator;
import ru.ralnerel.reborn.data.validation.LivejournalValidator;
import ru.ralnerel.reborn.ui.fragments.dialog.BaseAccountSettingsFragment;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;

public class LivejournalAccountInfo extends AccountInfo {

    private static final int MAX_LJ_MESSAGE_LENGTH = 0;

    /**
     * Created once for the class and returned to every caller, so all Livejournal accounts share
     * this one mutable map.
     */
    private static final AccountIconsResources accountIconsResources = new AccountIconsResources();

    public LivejournalAccountInfo() {
        type = ru.ralnerel.reborn.data.AccountInfo.AccountTypes.LIVEJOURNAL;
    }

    @Override
    public boolean isStatusTextSupported() {
        return false;
    }

    @Override
    public AccountValidator createValidator() {
        return new LivejournalValidator();
    }

    @Override
    public ContactValidator createContactValidator() {
        return new LiveJournalContactValidator();
    }

    @Override
    public BaseAccountSettingsFragment createSettingsFragment(Context localContext) {
        // Bound to the account's native handle, like the ICQ settings screen; the handle must be
        // set before this is called.
        return BaseAccountSettingsFragment.newInstance(localContext, nativeHandle);
    }

    @Override
    public Map<IconTypes, Integer> getAccountIconsResources() {
        return accountIconsResources;
    }

    @Override
    public UserStatus[] getPossibleStatuses() {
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
        return MAX_LJ_MESSAGE_LENGTH;
    }

    @Override
    public MessageTextFilter getMessageTextFilter() {
        return DirectMessageTextFilter.sharedInstance;
    }

    @Override
    public SearchFragment[] getSearchFragments() {
        // Returns null rather than an empty array, so callers must check for null before iterating
        // or indexing.
        return null;
    }

    /**
     * Maps the four icon kinds to the Livejournal drawables. serialVersionUID is declared because
     * HashMap is Serializable.
     */
    private static class AccountIconsResources extends HashMap<IconTypes, Integer> {

        private static final long serialVersionUID = -1016675615754844379L;

        public AccountIconsResources() {
            super();
            put(IconTypes.BUSY, R.drawable.jbrlj_stconnect);
            put(IconTypes.INVISIBLE, R.drawable.jbrlj_stifa);
            put(IconTypes.OFFLINE, R.drawable.jbrlj_stoffline);
            put(IconTypes.ONLINE, R.drawable.jbrlj_stonline);
        }

    }

}
