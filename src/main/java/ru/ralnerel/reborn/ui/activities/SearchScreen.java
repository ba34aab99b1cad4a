/*
 * Hosts the search forms for one account in a tabbed pager and moves to SearchResultsScreen once a
 * search produces results. The account handle comes from the launching intent. The screen closes
 * when the handle is zero, the account is unknown, or the account does not support new contacts.
 * Results are detected in two ways: on resume the shared SearchResultsManager is asked whether
 * results already exist, and otherwise a local broadcast receiver, registered only while resumed,
 * waits for ACTION_SEARCH_PERFORMED. Either path dismisses the progress dialog and starts the
 * results screen.
 */
package ru.ralnerel.reborn.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.BaseQipActivity;
import ru.ralnerel.reborn.ui.adapters.SearchTypesAdapter;
import ru.ralnerel.reborn.ui.fragments.dialog.QipProgressDialogFragment;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.SearchResultsManager;

public class SearchScreen extends BaseQipActivity {
    public static final String EXTRA_ACCOUNT_HANDLE = SearchScreen.class.getCanonicalName() + ".EXTRA_ACCOUNT_HANDLE";

    private ViewPager pager = null;
    private PagerTabStrip strip = null;
    private TextView accountTitle = null;

    private AccountInfo loadedAccount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        pager = (ViewPager) findViewById(R.id.pager_searches);
        strip = (PagerTabStrip) findViewById(R.id.strip_searches);
        // Keeps up to three pages on each side alive, so search fragments keep their entered data
        // while the user switches tabs.
        pager.setOffscreenPageLimit(3);

        strip.setBackgroundResource(R.drawable.search_tab_strip_background);
        strip.setTabIndicatorColorResource(R.color.search_tabs_text);
        strip.setDrawFullUnderline(true);
        strip.setTextColor(Color.BLACK);

        int accountHandle = getIntent().getIntExtra(EXTRA_ACCOUNT_HANDLE, 0);
        if (accountHandle == 0) {
            finish();
        } else {
            loadedAccount  = QipRebornApplication.getContacts().getAccountInfo(accountHandle, false);
            if (loadedAccount!= null && loadedAccount.isNewContactsSupported()) {
                pager.setAdapter(new SearchTypesAdapter(getSupportFragmentManager(), loadedAccount));

                accountTitle = (TextView) findViewById(R.id.text_account);
                accountTitle.setText(loadedAccount.getDisplayedName());

                // Stored results are wiped only on a fresh start. After recreation, such as a
                // rotation, results from a search that is running or finished are kept.
                if (savedInstanceState == null) {
                    QipRebornApplication.getInstance().getSearchResultsManager().clean();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a search that finished while this screen was paused, when its broadcast could not
        // be received.
        if (QipRebornApplication.getInstance().getSearchResultsManager().hasResults(loadedAccount.getNativeHandle())) {
            DebugHelper.d(getClass().getSimpleName(), "Opening results from onResume()");
            openResults();
        } else {
            registerReceiver();
        }
    }

    private BroadcastReceiver resultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugHelper.d("SearchScreen", "Receiver called");
            if (intent.getAction().equals(SearchResultsManager.ACTION_SEARCH_PERFORMED)) {
                openResults();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SearchResultsManager.ACTION_SEARCH_PERFORMED);
        LocalBroadcastManager.getInstance(this).registerReceiver(resultsReceiver, filter);
    }

    private void unregisterReceiver() {
        // Any exception from unregistering is swallowed, so onPause also works when onResume took
        // the results path and never registered the receiver.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(resultsReceiver);
        } catch (Exception e) {
            ; //It's ok
        }
    }

    private void openResults() {
        hideProgressInFragments();
        Intent showResults = new Intent(this, SearchResultsScreen.class);
        showResults.putExtra(SearchResultsScreen.EXTRA_ACCOUNT_HANDLE, loadedAccount.getNativeHandle());
        startActivity(showResults);
    }

    /**
     * Looks up the dialog by the tag "progress_dialog". Returns true only when one was found and
     * dismissed.
     */
    private boolean hideProgressInFragments() {
        boolean someFound = false;
        QipProgressDialogFragment progress = (QipProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progress_dialog");
        if (progress != null) {
            someFound = true;
            progress.dismiss();
        }
        return someFound;
    }
}
