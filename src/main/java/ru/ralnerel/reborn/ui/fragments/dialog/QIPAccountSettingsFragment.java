package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;

/**
 * Account settings dialog that adds an email-notify checkbox below the base account settings.
 */
public class QIPAccountSettingsFragment extends XMPPAccountSettingsFragment {

    /**
     * Creates instance of settings fragment that can be used with {@link android.support.v4.app.FragmentTransaction}
     *
     * @param context       context
     * @param accountHandle Account handle
     * @return Instance of Fragment
     */
    public static XMPPAccountSettingsFragment newXmppInstance(Context context, int accountHandle) {
        // Delegates to newQipInstance, so the object returned is always a
        // QIPAccountSettingsFragment even though it is typed as the parent.
        return newQipInstance(context, accountHandle);
    }

    public static QIPAccountSettingsFragment newQipInstance(Context localContext, int accountHandle) {
        QIPAccountSettingsFragment df = new QIPAccountSettingsFragment();
        setupDialog(localContext, df, accountHandle);
        return df;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Must run after super.onCreateView, because the base view holding fragmentLayout has to
        // exist before this extra layout is appended to it.
        fragmentLayout.addView(inflater.inflate(R.layout.rb_qip_account_settings_fragment, null));
        // load xmpp specific values
        CheckBox checkCustomServer = (CheckBox) v.findViewById(R.id.check_email_notify);
        // The checkbox starts from the value the core holds for this account, not from any saved
        // view state.
        checkCustomServer.setChecked(QipRebornApplication.getQipCore().getJabberEmailNotify(accountHandle));
        return v;
    }

    @Override
    public void saveSettings() {
        // Base settings are saved first, then the checkbox value. This relies on the view still
        // being attached when saveSettings runs.
        super.saveSettings();
        QipRebornApplication.getQipCore().setJabberEmailNotify(accountHandle, ((CheckBox) getView().findViewById(R.id.check_email_notify)).isChecked());
    }
}
