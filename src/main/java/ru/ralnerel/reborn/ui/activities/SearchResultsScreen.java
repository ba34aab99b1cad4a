/*
 * Shows search results for one account handle passed in the launching intent, and closes at once
 * if the handle is missing or zero. The title shows the account's displayed name, and a results
 * fragment for that handle fills the body. When the screen finishes, the stored results for that
 * handle are discarded.
 */
package ru.ralnerel.reborn.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.BaseQipActivity;
import ru.ralnerel.reborn.ui.fragments.search.SearchResultsFragment;
import ru.ralnerel.reborn.util.DebugHelper;

public class SearchResultsScreen extends BaseQipActivity {
    public static final String EXTRA_ACCOUNT_HANDLE = SearchResultsScreen.class.getCanonicalName() + ".EXTRA_ACCOUNT_HANDLE";
    private int accountHandle = 0;
    private TextView accountTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero is the default when the extra is absent, so it also serves as the no-account
        // marker.
        accountHandle = getIntent().getIntExtra(EXTRA_ACCOUNT_HANDLE, 0);
        if (accountHandle == 0) {
            finish();
        } else {
            setContentView(R.layout.search_results_activity);
            accountTitle = (TextView) findViewById(R.id.text_account);

            AccountInfo account = QipRebornApplication.getContacts().getAccountInfo(accountHandle, false);
            if (account != null) {
                accountTitle.setText(account.getDisplayedName());
            }

            SearchResultsFragment results = SearchResultsFragment.newInstance(accountHandle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_search_results, results)
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            DebugHelper.d("SearchScreen", "Cleaning results on finish");
            // Clearing here matters because SearchScreen.onResume reopens this screen whenever
            // results exist for the account. If they were left in place, pressing back would
            // bounce straight back here.
            QipRebornApplication.getInstance().getSearchResultsManager().clearResults(accountHandle);
        }
    }
}
