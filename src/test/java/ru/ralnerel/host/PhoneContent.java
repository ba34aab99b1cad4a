package ru.ralnerel.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Content the phone holds for other apps (its address book, its sounds): the app only reads it,
 * so a test gives just the rows of query.
 */
public abstract class PhoneContent extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
