/*
 * Serves the ICQ search-by-UIN form. A click trims the typed UIN and validates it with the contact
 * validator that the current account creates. It then either shows that error code, or clears old
 * results, shows progress and asks the core to search by UIN for the account's native handle.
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
import ru.ralnerel.reborn.data.validation.ContactValidator;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;

public class UINSearchFragment extends SearchFragment {

    private EditText editUin = null;

    private Button searchButton = null;

    public UINSearchFragment() {
        setTitle(R.string.rb_search_icq_uin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_icq_uin_fragment, null);

        this.editUin = (EditText) v.findViewById(R.id.edit_uin);
        this.searchButton = (Button) v.findViewById(R.id.button_search);

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String enteredUin = UINSearchFragment.this.editUin.getText().toString().trim();

                // validate uin
                ContactValidator validator = getAccountInfo().createContactValidator();
                int errorCode = validator.getUsernameErrorCode(enteredUin);
                // Zero means the UIN passed; any other code goes to showError unchanged and no
                // search starts.
                if (errorCode != 0) {
                    showError(errorCode);
                } else {
                    clearSearchResults();
                    showProgress();

                    boolean result = QipRebornApplication.getQipCore()
                            .searchIcqByUin(getAccountInfo().getNativeHandle(), enteredUin);
                    // A false return from the core shows the generic failure message.
                    if (!result) {
                        showError(R.string.rb_error_search_failed);
                    }
                }
            }
        });

        return v;
    }

}
