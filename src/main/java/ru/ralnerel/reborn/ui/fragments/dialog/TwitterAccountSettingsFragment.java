/*
 * Twitter account settings. It keeps the base settings screen as it is and only asserts that the
 * account is a Twitter account; its other overrides hand straight to the base class.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.ralnerel.reborn.data.AccountInfo;

public class TwitterAccountSettingsFragment extends BaseAccountSettingsFragment {
    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public TwitterAccountSettingsFragment() {
    }

    /**
     * Returns the base type. newTwitterInstance builds the same fragment but keeps the concrete type.
     */
    public static BaseAccountSettingsFragment newInstance(Context ctx, int accountHandle) {
        return newTwitterInstance(ctx, accountHandle);
    }

    public static TwitterAccountSettingsFragment newTwitterInstance(Context ctx, int accountHandle) {
        TwitterAccountSettingsFragment df = new TwitterAccountSettingsFragment();
        // setupDialog, from the base class, attaches the account handle and dialog setup to the
        // new instance.
        setupDialog(ctx, df, accountHandle);
        return df;
    }

    @Override
    protected void validateAccountType() {
        // Java assertions run only when they are enabled, so this check normally has no effect at
        // run time.
        assert info != null && info.getType().equals(AccountInfo.AccountTypes.TWITTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public int getSettingsErrorCode() {
        // Any nonzero base code passes through and zero stays zero, so the result always equals
        // the base class's code.
        int errorCode = super.getSettingsErrorCode();
        if (errorCode != 0) {
            return errorCode;
        }
        return 0;
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
    }
}
