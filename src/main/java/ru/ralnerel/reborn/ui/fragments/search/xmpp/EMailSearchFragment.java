/*
 * Serves the XMPP search-by-e-mail form. A click trims the address and checks it with
 * EmailValidator. It then either shows the returned error code, or clears old results, shows
 * progress and asks the core for a Jabber search by e-mail on the current account's native handle.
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
import ru.ralnerel.reborn.data.validation.EmailValidator;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;

public class EMailSearchFragment extends SearchFragment {

    private EditText editEmail = null;

    private Button searchButton = null;

    public EMailSearchFragment() {
        setTitle(R.string.rb_search_xmpp_email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Shares the ICQ e-mail layout, which must provide the edit_email and button_search ids
        // used below.
        View v = inflater.inflate(R.layout.search_icq_email_fragment, null);

        this.editEmail = (EditText) v.findViewById(R.id.edit_email);
        this.searchButton = (Button) v.findViewById(R.id.button_search);

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String enteredEmail = EMailSearchFragment.this.editEmail.getText().toString().trim();

                // validate email
                EmailValidator validator = new EmailValidator();
                int errorCode = validator.getEmailErrorCode(enteredEmail);
                // A nonzero code stops here, so previous results stay on screen and no search is
                // started.
                if (errorCode != 0) {
                    showError(errorCode);
                } else {
                    clearSearchResults();
                    showProgress();

                    boolean result = QipRebornApplication.getQipCore()
                            .searchJabberByEmail(getAccountInfo().getNativeHandle(), enteredEmail);
                    // A false return from the core shows the generic failure message; true needs
                    // no further step here.
                    if (!result) {
                        showError(R.string.rb_error_search_failed);
                    }
                }
            }
        });

        return v;
    }

}
