package ru.ralnerel.reborn.ui.fragments.search.icq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;
import ru.ralnerel.reborn.util.StringUtils;

/**
 * ICQ global search by nickname, first name and last name.
 */
public class AdvancedSearchFragment extends SearchFragment {

    private EditText textNickname = null;

    private EditText textFirstName = null;

    private EditText textLastName = null;

    private Button searchButton = null;

    public AdvancedSearchFragment() {
        setTitle(R.string.rb_search_icq_advanced);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_icq_advanced_fragment, null);

        this.textNickname = (EditText) v.findViewById(R.id.edit_nickname);
        this.textFirstName = (EditText) v.findViewById(R.id.edit_first_name);
        this.textLastName = (EditText) v.findViewById(R.id.edit_last_name);

        this.searchButton = (Button) v.findViewById(R.id.button_search);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        return v;
    }

    private void performSearch() {

        String nickname = textNickname.getText().toString().trim();
        String firstName = textFirstName.getText().toString().trim();
        String lastName = textLastName.getText().toString().trim();

        // At least one trimmed field must be filled in.
        if (!StringUtils.isAllEmpty(nickname, firstName, lastName)) {
            clearSearchResults();
            showProgress();

            // The core takes the first name, the last name, then the nickname.
            boolean result = QipRebornApplication.getQipCore().searchIcqGlobal(
                    getAccountInfo().getNativeHandle(),
                    firstName,
                    lastName,
                    nickname);

            // Only a false return is reported; on success, progress stays shown.
            if (!result) {
                showError(R.string.rb_error_search_failed);
            }
        } else {
            showError(R.string.rb_error_no_search_criteria);
        }
    }

}
