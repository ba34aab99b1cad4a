/*
 * Exposes the "history" message table of the database from QipDataHelper as a ContentProvider. It
 * accepts two URI shapes: the message list, and a single message addressed by a numeric id. Each
 * operation maps the URI through a UriMatcher. Item operations turn the last path segment into an
 * _id filter, and unknown URIs throw IllegalArgumentException. Inserts, updates and deletes notify
 * observers of the URI they were given, and each returned cursor is registered for notifications
 * on its query URI. List queries can carry a row count in the URI fragment to return only the last
 * N matching rows.
 */
package ru.ralnerel.reborn;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class HistoryProvider extends ContentProvider {

	public static final String AUTHORITY = "ru.ralnerel.reborn.messages";
	private static final String MATCH_MESSAGE = "messages/#";
	private static final String MATCH_ALL_MESSAGES = "messages";

	private static final String MIME_MESSAGE = "vnd.android.cursor.item/vnd.qip.message";
	private static final String MIME_MESSAGES = "vnd.android.cursor.dir/vnd.qip.messages";

	/**
	 * These codes are what uriMatcher.match returns; anything unmatched yields NO_MATCH, which is
	 * -1 and distinct from both.
	 */
	private static final int OP_MESSAGE = 1;
	private static final int OP_MESSAGES_LIST = 0;

	public static final String URI_MESSAGE_LIST = "content://" + AUTHORITY + "/messages";
	/**
	 * Ends in a slash so insert can append the new row id directly.
	 */
	public static final String URI_MESSAGE = "content://" + AUTHORITY + "/messages/";

	private static final UriMatcher uriMatcher;
	/**
	 * Maps each public column name to itself. SQLiteQueryBuilder rejects a requested column that
	 * is not a key here with IllegalArgumentException, and a null projection selects every mapped
	 * column.
	 */
	private static HashMap<String, String> projectionMap;

	private QipDataHelper database;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, MATCH_ALL_MESSAGES, OP_MESSAGES_LIST);
		// "#" matches digits only, so "messages/abc" falls through to NO_MATCH and every operation
		// throws for it.
		uriMatcher.addURI(AUTHORITY, MATCH_MESSAGE, OP_MESSAGE);

		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("contact_data", "contact_data");
		projectionMap.put("contact_sign", "contact_sign");
		projectionMap.put("packet_id", "packet_id");
		projectionMap.put("is_incoming", "is_incoming");
		projectionMap.put("type", "type");
		projectionMap.put("modified", "modified");
		projectionMap.put("progress", "progress");
		projectionMap.put("message", "message");
		projectionMap.put("is_unread", "is_unread");
		projectionMap.put("attachments", "attachments");
	}

	@Override
	public String getType(Uri uri) {
		String s = null;
		switch (uriMatcher.match(uri)) {
		case OP_MESSAGES_LIST:
			s = MIME_MESSAGES;
			break;
		case OP_MESSAGE:
			s = MIME_MESSAGE;
			break;
		default:
			throw new IllegalArgumentException("Bad URI");
		}
		return s;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case OP_MESSAGES_LIST:
			count = deleteMessages(uri, selection, selectionArgs);
			break;
		case OP_MESSAGE:
			// The id comes from a path segment the "#" pattern has already limited to digits. In
			// this case the caller's selection and arguments are ignored.
			count = deleteMessages(uri, "_id=" + uri.getLastPathSegment(), null);
			break;
		default:
			throw new IllegalArgumentException("Bad URI on DELETE");
		}

		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the list URI accepts inserts; the new row's URI is built from the id SQLite
		// assigns.
		if (uriMatcher.match(uri) != OP_MESSAGES_LIST) {
			throw new IllegalArgumentException("Bad URI for insertion");
		}

		SQLiteDatabase db = database.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 when the row is not written, and that value would then
		// appear as the last path segment of the result.
		long rowid = db.insert("history", null, values);
		Uri res = Uri.parse(URI_MESSAGE + Long.toString(rowid));
		// Notifies observers of the list URI passed in, not of the new item's URI.
		getContext().getContentResolver().notifyChange(uri, null);

		return res;
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper; SQLiteOpenHelper opens or creates the database file on the
		// first getReadableDatabase or getWritableDatabase call.
		database = new QipDataHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		case OP_MESSAGES_LIST:
			cursor = selectMessages(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case OP_MESSAGE:
			cursor = selectSingleMessage(uri, projection);
			break;
		default:
			throw new IllegalArgumentException("Bad URI on SELECT");
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case OP_MESSAGES_LIST:
			count = updateMessages(uri, values, selection, selectionArgs);
			break;
		case OP_MESSAGE:
			// Unlike delete, the id is bound as an argument; the caller's selection is ignored in
			// this case as well.
			count = updateMessages(uri, values, "_id= ?", new String[] { uri.getLastPathSegment() });
			break;
		default:
			throw new IllegalArgumentException("Bad URI on UPDATE");
		}
		return count;
	}

	private Cursor selectSingleMessage(Uri uri, String[] projection) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("history");
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("_id=" + uri.getLastPathSegment());
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor c = qb.query(db, projection, null, null, null, null, null);
		// Lets CursorLoaders and other observers of this cursor react to notifyChange on the same
		// URI from the write methods.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	private Cursor selectMessages(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String limit = uri.getFragment();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("history");
		qb.setProjectionMap(projectionMap);

		String sort;
		Cursor c;
		if (TextUtils.isEmpty(sortOrder)) {
			// The default order is oldest first, with _id breaking ties between rows sharing a
			// modified value.
			sort = "modified ASC, _id ASC";
		} else {
			sort = sortOrder;
		}
		SQLiteDatabase db = database.getReadableDatabase();
		if (!TextUtils.isEmpty(limit)) {
			// Take the last "limit" rows of the matching set
			long rowCount = Long.parseLong(limit.trim());
			// Builds "LIMIT offset,count", where the offset is the matching row count minus N.
			// Example: 50 matches and "20" give LIMIT 30,20, i.e. rows 31 to 50 in sort order.
			// Long.parseLong throws NumberFormatException for a fragment that is not a number.
			String windowLimit = "(SELECT COUNT(_id) FROM history"
					+ (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ") - " + rowCount + "," + rowCount;
			String query = qb.buildQuery(projection, selection, selectionArgs, null, null, sort, null) + " LIMIT " + windowLimit;
			String[] args = null;
			// The selection text appears twice, first in the main WHERE and then in the COUNT
			// subquery after it. The arguments are therefore copied twice in that same order so
			// each placeholder gets its value.
			if (selectionArgs != null) {
				args = new String[selectionArgs.length * 2];
				System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
				System.arraycopy(selectionArgs, 0, args, selectionArgs.length, selectionArgs.length);
			}
			c = db.rawQuery(query, args);
		} else {
			// limit is null or empty on this branch, so no LIMIT clause is added.
			c = qb.query(db, projection, selection, selectionArgs, null, null, sort, limit);
		}

		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	private int updateMessages(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = database.getWritableDatabase();
		int count = db.update("history", values, selection, selectionArgs);
		// Observers of the URI as given are notified, so an item update signals the item URI only.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private int deleteMessages(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = database.getWritableDatabase();
		int count = db.delete("history", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
