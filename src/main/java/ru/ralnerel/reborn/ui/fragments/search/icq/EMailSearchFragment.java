/*
 * Serves the ICQ search-by-e-mail form. Each click of the search button trims the typed address
 * and checks it with EmailValidator. It then either shows the validator's error code, or clears
 * old results, shows progress and asks the core to search by that e-mail for the current account's
 * native handle.
 */
package ru.ralnerel.reborn.ui.fragments.search.icq;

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
        setTitle(R.string.rb_search_icq_email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_icq_email_fragment, null);

        this.editEmail = (EditText) v.findViewById(R.id.edit_email);
        this.searchButton = (Button) v.findViewById(R.id.button_search);

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming first keeps surrounding spaces from failing validation or reaching the
                // search.
                String enteredEmail = EMailSearchFragment.this.editEmail.getText().toString().trim();

                // validate email
                EmailValidator validator = new EmailValidator();
                int errorCode = validator.getEmailErrorCode(enteredEmail);
                if (errorCode != 0) {
                    showError(errorCode);
                } else {
                    // Results are cleared only once the input passes, so a rejected entry leaves
                    // the previous list shown.
                    clearSearchResults();
                    showProgress();

                    boolean result = QipRebornApplication.getQipCore()
                            .searchIcqByEmail(getAccountInfo().getNativeHandle(), enteredEmail);
                    // Only a false return is reported; on true this handler does nothing more.
                    if (!result) {
                        showError(R.string.rb_error_search_failed);
                    }
                }
            }
        });

        return v;
    }

}
