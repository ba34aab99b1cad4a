/*
 * Serves the XMPP search-by-JID form. A click trims the typed JID and validates it with the
 * current account's contact validator. It then either shows the error code, or clears old results,
 * shows progress and asks the core for a Jabber search by JID.
 */
package ru.ralnerel.reborn.ui.fragments.search.xmpp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.validation.ContactValidator;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;

public class JIDSearchFragment extends SearchFragment {

    public static final String KEY_TITLE = "Key_Title";

    private EditText editJID = null;

    private Button searchButton = null;

    public JIDSearchFragment() {
        setTitle(R.string.rb_search_xmpp_jid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_xmpp_jid_fragment, null);

        this.editJID = (EditText) v.findViewById(R.id.edit_jid);
        this.searchButton = (Button) v.findViewById(R.id.button_search);

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String enteredJID = JIDSearchFragment.this.editJID.getText().toString().trim();

                // validate JID
                AccountInfo info = getAccountInfo();

                // The account is fetched once and used both for the validator and for the native
                // handle, so both steps refer to the same account.
                ContactValidator validator = info.createContactValidator();
                int errorCode = validator.getUsernameErrorCode(enteredJID);
                // Zero means valid; any other code goes to showError unchanged and the previous
                // results remain.
                if (errorCode != 0) {
                    showError(errorCode);
                } else {
                    clearSearchResults();
                    showProgress();

                    boolean result = QipRebornApplication.getQipCore()
                            .searchJabberByJid(info.getNativeHandle(), enteredJID);
                    // A false return shows the generic search-failed message.
                    if (!result) {
                        showError(R.string.rb_error_search_failed);
                    }
                }
            }
        });

        return v;
    }

}
