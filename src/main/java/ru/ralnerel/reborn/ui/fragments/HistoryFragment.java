/*
 * Lists the message history of one metacontact, loading it through a CursorLoader on
 * History.MESSAGES_URI. onCreateLoader builds the selection from the metacontact's glued contacts,
 * and the loader callbacks swap the loaded cursor into the list's HistoryAdapter, or clear it on
 * reset.
 */
package ru.ralnerel.reborn.ui.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.ui.adapters.HistoryAdapter;
import ru.ralnerel.reborn.util.HistoryHelper;

public class HistoryFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Handle looked up in onCreateLoader; it starts at 0 and nothing in this class assigns it.
     */
    private int metacontactHandle = 0;

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Contact contact = QipRebornApplication.getContacts().getMetaContact(metacontactHandle, false);
        Uri messagesUri = History.MESSAGES_URI;
        String selection = HistoryHelper.buildGluedContactsQuery(contact);
        // No projection, selection arguments or sort order are passed, so every column is returned
        // in the provider's default order.
        return new CursorLoader(getActivity(), messagesUri, null, selection, null, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((HistoryAdapter) getListAdapter()).changeCursor(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((HistoryAdapter) getListAdapter()).changeCursor(null);
    }

}
