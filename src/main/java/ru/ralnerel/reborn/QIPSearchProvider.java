package ru.ralnerel.reborn;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.util.ContactsHelper;
import ru.ralnerel.reborn.util.DebugHelper;

public class QIPSearchProvider extends ContentProvider {

    static final public String AUTHORITY = "ru.ralnerel.reborn.search";
    static final public String OPEN_CONTACT_URI = "qip://open_chat/";
    static final public String SEARCH_MESSAGE_URI = "qip://search_message/";
    static final public String ACTION_OPEN_CHAT = "QipSearchProvider.ACTION_OPEN_CHAT";
    static final public String ACTION_FIND_MESSAGE = "QipSearchProvider.ACTION_FIND_MESSAGE";
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("Method is not implemented");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new RuntimeException("Method is not implemented");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The order here must match the Object[] passed to addRow; MatrixCursor throws
        // IllegalArgumentException if a row's length differs from the column count.
        final String[] colNames = new String[] { 
                BaseColumns._ID, 
                SearchManager.SUGGEST_COLUMN_TEXT_1, 
                SearchManager.SUGGEST_COLUMN_TEXT_2, 
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                };
        final MatrixCursor cursor = new MatrixCursor(colNames);
        // The search framework puts the typed text after the suggest path. When nothing was typed,
        // the last segment is the suggest path itself, which the next check catches.
        String searchString = uri.getLastPathSegment();
        if (searchString.equals(SearchManager.SUGGEST_URI_PATH_QUERY))
            DebugHelper.d(this.getClass().getSimpleName(), "No query");
        else 
        {
            // Any exception from the search is swallowed, so the caller receives the rows added
            // before it, possibly none.
            try {
                List<Contact> founded = QipRebornApplication.getContacts().searchContacts(searchString);
                
                for (int i = 0; i < founded.size(); i++) {
                    Contact current = founded.get(i);
                    cursor.addRow(new Object[] {
                        current.getHandle(),
                        current.getDisplayedName(),
                        current.getUin(),
                        ContactsHelper.getContactIconResource(current),
                        ACTION_OPEN_CHAT,
                        Uri.parse(OPEN_CONTACT_URI + Integer.toString(current.getHandle())),
                    });
                }              
            } catch (Exception e) {
                
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new RuntimeException("Method is not implemented");
    }

}
