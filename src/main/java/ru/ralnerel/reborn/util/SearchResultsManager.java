/*
 * Collects search results that arrive one item at a time per account handle and publishes each
 * finished list with a local broadcast. Items build up in a temporary list until an empty result
 * marks the end. The list then moves to the finished results, and ACTION_SEARCH_PERFORMED is sent
 * with the account handle. A per-account cancel counter lets cancelSearch drop the next completed
 * search instead of publishing it. All public methods are synchronized on the manager, so results
 * can be fed on one thread and read on another.
 */
package ru.ralnerel.reborn.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import ru.ralnerel.qiplib.NativeSearchInfo;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;

public class SearchResultsManager {

    public static final String ACTION_SEARCH_PERFORMED = SearchResultsManager.class.getCanonicalName() + ".ACTION_SEARCH_PERFORMED";
    public static final String EXTRA_ACCOUNT_HANDLE = "account_handle";


    /**
     * Finished lists per account, readable through getResults until cleared or replaced by the
     * next completed search.
     */
    private SparseArray<List<Contact>> searchResultsByAccounts = new SparseArray<>();
    private SparseArray<List<Contact>> tempResults = new SparseArray<>();
    /**
     * Number of upcoming completed searches to drop per account. For example, two cancelSearch
     * calls drop the next two completions, and each completion lowers the count by one.
     */
    private SparseIntArray cancelCounter = new SparseIntArray();

    /**
     * Adds result parsed in buffer to internal list.
     * An empty result ends the search for the account.
     */
    public synchronized void addSearchResult(int accountHandle, NativeSearchInfo result) {
        DebugHelper.d(this.getClass().getSimpleName(), "Next result");
        List<Contact> savedResult = tempResults.get(accountHandle);
        if (savedResult == null) {
            savedResult = new ArrayList<>(16);
            tempResults.put(accountHandle, savedResult);
        }
        if (result.isEmpty()) {
            // Search result ended
            if (! isCanceled(accountHandle)) {
                searchResultsByAccounts.put(accountHandle, savedResult);
                tempResults.remove(accountHandle);
                broadcastResults(accountHandle);
            } else {
                DebugHelper.d(this.getClass().getSimpleName(), "Canceled results for "+Integer.toString(accountHandle));
                tempResults.remove(accountHandle);
                // Uses up one cancellation so that a later search for this account is published
                // normally.
                resumeSearch(accountHandle);
            }
        } else {
            // Next result
            Contact c = result.toTemporaryContact();
            c.setAccountHandle(accountHandle);
            AccountInfo accountInfo = QipRebornApplication.getContacts().getAccountInfo(accountHandle, false);
            if (accountInfo != null) {
                // Tags the temporary contact with the account's type when the account is known.
                c.setDisplayAsType(accountInfo.getType());
            }
            savedResult.add(c);
        }

    }

    public synchronized List<Contact> getResults(int accountHandle) {
        List<Contact> results = searchResultsByAccounts.get(accountHandle);
        ArrayList<Contact> cloned = null;
        // Returns null rather than an empty list when no search finished or it found no items. The
        // copy lets the caller change the returned list without touching the stored one.
        if (results != null && results.size() != 0) {
            cloned = new ArrayList<>(results.size());
            for (int i = 0; i < results.size(); i ++) {
                cloned.add(results.get(i));
            }
        }
        return cloned;
    }

    public synchronized boolean hasResults(int accountHandle) {
        // True even for a finished search with no items, in which case getResults returns null.
        return searchResultsByAccounts.indexOfKey(accountHandle) >= 0;
    }

    public synchronized void clearResults(int accountHandle) {
        searchResultsByAccounts.remove(accountHandle);
        tempResults.remove(accountHandle);
    }

    public synchronized void cancelSearch(int accountHandle) {
        Integer counter = cancelCounter.get(accountHandle, 0);
        counter = counter + 1;
        cancelCounter.put(accountHandle, counter);
    }

    public synchronized void clean() {
        cancelCounter.clear();
        searchResultsByAccounts.clear();
        tempResults.clear();
    }

    private void resumeSearch(int accountHandle) {
        Integer counter = cancelCounter.get(accountHandle, 0);
        if (counter > 0) {
            counter = counter - 1;
        }
        cancelCounter.put(accountHandle, counter);
    }

    private boolean isCanceled(int accountHandle) {
        Integer counter = cancelCounter.get(accountHandle, 0);
        return counter > 0;
    }

    private void broadcastResults(int accountHandle) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(QipRebornApplication.getInstance());
        Intent cast = new Intent(ACTION_SEARCH_PERFORMED);
        cast.putExtra(EXTRA_ACCOUNT_HANDLE, accountHandle);
        broadcaster.sendBroadcast(cast);
    }
}
