/*
 * XMPP account settings. It adds Jabber-specific fields to the base settings screen: resource,
 * SSL, compression and a file proxy. onCreateView fills these from the core for the account
 * handle. toggleAllNonDefaultConfiguration enables or disables them along with the base fields.
 * getSettingsErrorCode validates unless the default configuration is chosen, and saveSettings
 * writes every field back to the core after the base settings.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.validation.JabberValidator;

public class XMPPAccountSettingsFragment extends BaseAccountSettingsFragment {
    public XMPPAccountSettingsFragment() {
    }

    public static BaseAccountSettingsFragment newInstance(Context ctx, int accountHandle) {
        return newXmppInstance(ctx, accountHandle);
    }

    public static XMPPAccountSettingsFragment newXmppInstance(Context ctx, int accountHandle) {
        XMPPAccountSettingsFragment df = new XMPPAccountSettingsFragment();
        setupDialog(ctx, df, accountHandle);
        return df;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ShowCheckUseDefault();
        // The XMPP layout goes into the base class's fragmentLayout. The findViewById calls below
        // depend on it already being added.
        fragmentLayout.addView(inflater.inflate(R.layout.rb_xmpp_account_settings_fragment, null));
        ((EditText) v.findViewById(R.id.edit_resource)).setText(notNullString(QipRebornApplication.getQipCore().getJabberResource(accountHandle)));
        ((CheckBox) v.findViewById(R.id.check_use_ssl)).setChecked(QipRebornApplication.getQipCore().getJabberSsl(accountHandle));
        ((CheckBox) v.findViewById(R.id.check_use_compression)).setChecked(QipRebornApplication.getQipCore().getJabberCompress(accountHandle));
        CheckBox checkUseFileProxy = (CheckBox) v.findViewById(R.id.check_use_file_proxy);
        checkUseFileProxy.setChecked(QipRebornApplication.getQipCore().getJabberUseFileProxy(accountHandle));
        // The listener gets the proxy field, its label and the current checked state. setChecked
        // runs before the listener is attached, so setting the initial value does not trigger it.
        checkUseFileProxy.setOnCheckedChangeListener(new HideOnCheck(new View[]{v.findViewById(R.id.edit_file_proxy), v.findViewById(R.id.label_file_proxy)}, checkUseFileProxy.isChecked()));
        EditText editFileProxy = (EditText) v.findViewById(R.id.edit_file_proxy);
        editFileProxy.setText(notNullString(QipRebornApplication.getQipCore().getJabberFileProxy(accountHandle)));
        return v;
    }

    @Override
    protected void toggleAllNonDefaultConfiguration(boolean enable) {
        super.toggleAllNonDefaultConfiguration(enable);
        // Ids that aren't found in the view are skipped instead of failing.
        for (int id : new int[]{R.id.label_resource, R.id.edit_resource, R.id.check_use_ssl, R.id.check_use_compression, R.id.check_use_file_proxy, R.id.label_file_proxy, R.id.edit_file_proxy}) {
            View v = getView().findViewById(id);
            if (v != null) {
                v.setEnabled(enable);
            }
        }
    }

    @Override
    public int getSettingsErrorCode() {
        int errorCode;
        // With the default configuration selected, nothing is validated, not even the base fields.
        // Otherwise the base code is checked first, and only if it is 0 is the file proxy text
        // checked as the "server" parameter.
        if (this.checkUseDefault.isChecked()) {
            errorCode = 0;
        } else {
            JabberValidator validator = new JabberValidator();
            String server = ((EditText) getView().findViewById(R.id.edit_file_proxy)).getText().toString().trim();
            errorCode = super.getSettingsErrorCode();
            if (errorCode == 0) {
                errorCode = validator.getParameterErrorCode("server", server);
            }
        }
        return errorCode;
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        // The text is trimmed before saving, so a resource made only of spaces is stored as an
        // empty string.
        String resource = ((EditText) getView().findViewById(R.id.edit_resource)).getText().toString().trim();
        QipRebornApplication.getQipCore().setJabberResource(this.accountHandle, resource);
        QipRebornApplication.getQipCore().setJabberCompress(this.accountHandle, ((CheckBox) getView().findViewById(R.id.check_use_compression)).isChecked());
        boolean ssl = ((CheckBox) getView().findViewById(R.id.check_use_ssl)).isChecked();
        QipRebornApplication.getQipCore().setJabberSsl(this.accountHandle, ssl);
        // The port follows the SSL box: 5223 when it is checked and 5222 when it isn't. These are
        // the usual XMPP legacy-SSL and plain client ports.
        QipRebornApplication.getQipCore().setJabberManualPort(this.accountHandle, ssl ? 5223 : 5222);
        String server = ((EditText) getView().findViewById(R.id.edit_file_proxy)).getText().toString().trim();
        // The proxy text is saved even when the proxy box is unchecked. The box state is stored
        // separately on the next line.
        QipRebornApplication.getQipCore().setJabberFileProxy(this.accountHandle, server);
        QipRebornApplication.getQipCore().setJabberUseFileProxy(this.accountHandle, ((CheckBox) getView().findViewById(R.id.check_use_file_proxy)).isChecked());
    }
}
