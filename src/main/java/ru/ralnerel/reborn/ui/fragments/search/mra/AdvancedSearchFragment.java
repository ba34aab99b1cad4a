/*
 * Serves the MRA advanced search form with nickname, first name, last name and a zodiac spinner. A
 * click runs performSearch, which reads and trims the three texts and takes the spinner position
 * as the zodiac value. It starts a global search through the core for the current account only
 * when at least one criterion is set; otherwise it shows a no-criteria error.
 */
package ru.ralnerel.reborn.ui.fragments.search.mra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;
import ru.ralnerel.reborn.util.StringUtils;

public class AdvancedSearchFragment extends SearchFragment {

    private EditText textNickname;

    private EditText textFirstName;

    private EditText textLastName;

    private Spinner zodiacSpinner = null;

    private Button searchButton;

    public AdvancedSearchFragment() {
        setTitle(R.string.rb_search_mra_advanced);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_mra_advanced_fragment, null);

        this.textNickname = (EditText) v.findViewById(R.id.edit_nickname);
        this.textFirstName = (EditText) v.findViewById(R.id.edit_first_name);
        this.textLastName = (EditText) v.findViewById(R.id.edit_last_name);
        this.zodiacSpinner = (Spinner) v.findViewById(R.id.spinner_zodiac);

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
        // The spinner position is passed as the zodiac value, and position 0 counts as no zodiac
        // criterion in the check below.
        int zodiac = zodiacSpinner.getSelectedItemPosition();
        int gender = 0;

        // Example: all three fields blank, or only spaces since they are trimmed, with the spinner
        // on its first item fails this check and shows the no-criteria error instead of searching.
        if (!StringUtils.isAllEmpty(nickname, firstName, lastName)
                || zodiac != 0 || gender != 0) {
            AccountInfo info = getAccountInfo();

            clearSearchResults();
            showProgress();

            // Besides the handle, texts, gender and zodiac, the other numeric arguments are passed
            // as 0.
            boolean result = QipRebornApplication.getQipCore().searchMraGlobal(
                    info.getNativeHandle(), 0,
                    nickname,
                    firstName,
                    lastName,
                    gender,
                    0, 0, 0, 0,
                    zodiac);

            if (!result) {
                showError(R.string.rb_error_search_failed);
            }
        } else {
            showError(R.string.rb_error_no_search_criteria);
        }

    }

}
