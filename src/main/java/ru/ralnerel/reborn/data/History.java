/*
 * Represents one stored chat message and moves it to and from the messages content provider. A
 * History is filled either field by field or from a Cursor row via fillFromCursor. setContactData
 * parses and hashes the "contact;account;type" key, and fillFromCursor re-parses that key and the
 * attachments column. save chooses insert or update by whether id is positive, and insert writes
 * the provider-assigned id back into the object. Attachments exist twice: as a list of Attachment
 * objects and as the JSON array string stored in the attachments column, which addAttachment keeps
 * in step.
 */
package ru.ralnerel.reborn.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.StringUtils;

public class History {

	
	public static final String TABLE_HISTORY = "history";
	
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_CONTACT_DATA = "contact_data";
	public static final String COLUMN_CONTACT_SIGNATURE = "contact_sign";
	public static final String COLUMN_PACKET_ID = "packet_id";
	public static final String COLUMN_MESSAGE_TEXT = "message";
	public static final String COLUMN_ATTACHMENTS = "attachments";
	public static final String COLUMN_INCOMING = "is_incoming";
	public static final String COLUMN_UNREAD = "is_unread";
	public static final String COLUMN_PROGRESS = "progress";
	public static final String COLUMN_DATETIME = "modified";
	public static final String COLUMN_TYPE = "type"; 
	
	public final static int MESSAGE_TYPE_TEXT = 0;
	public final static int MESSAGE_TYPE_AUTH = 1;
	public final static int MESSAGE_TYPE_STATUS = 2;
	public final static int MESSAGE_TYPE_FILE = 3;

	/**
	 * Delivery progress values stored in the progress column; setProgress itself accepts any int.
	 */
	public static final int MESSAGE_PROGRESS_PENDING = 0;
	public static final int MESSAGE_PROGRESS_SENT = 50;
	public static final int MESSAGE_PROGRESS_DELIVERED = 100;
	
	/**
	 * Base URI of the messages provider; a single row is addressed by appending "/" and the id, so
	 * id 42 gives ".../messages/42".
	 */
	public static final Uri MESSAGES_URI = Uri.parse("content://ru.ralnerel.reborn.messages/messages");
	
	private int id;
	private String contactData;
	/**
	 * MD5 of contactData, stored in the contact signature column. setContactData recomputes it,
	 * while fillFromCursor takes it as stored.
	 */
	private String contactHash;
	private String account;
	private String contact;
	/**
	 * Null until contact data has been parsed.
	 */
	private AccountInfo.AccountTypes accountType;
	private int packetId;
	private boolean incoming;
	private boolean unread;
	private int type;
	private Date dateTime;
	private int progress;
	private String text;
	private String attachments;
	
	/**
	 * Parsed form of the attachments string, guarded by the object lock in the attachment methods.
	 */
	private List<Attachment> attachmentsArray;
	
	private int contactHandle;

	
	public History() {
		id = 0;
		contactData = "";
		contactHash = "";
		account = "";
		contact = "";
		accountType = null;
		packetId = 0;
		incoming = false;
		unread = false;
		type = MESSAGE_TYPE_TEXT;
		// Epoch zero marks an unset time; getContentValues stores it as 0 milliseconds.
		dateTime = new Date(0);
		progress = 0;
		text = "";
		attachments = "";
		attachmentsArray = new Vector<History.Attachment>();
		contactHandle = 0;
	}
	
	
	/**
	 * The cursor must already be positioned on a row, because this constructor does not move it.
	 */
	public History(Cursor c) {
		this();
		fillFromCursor(c);
	}
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	
	public String getContactData() {
		return contactData;
	}
	
	public void setContactData(String contact) {
		// The first separator must come after at least one character, so the contact part cannot
		// be empty.
		assert contact.indexOf(';') > 0;
		contactData = contact;
		contactHash = StringUtils.md5(contact);
		// Example: "12345;67890;ICQ" sets contact "12345", account "67890" and accountType ICQ.
		parseContactDataString();
	}
	
	
	public boolean isIncoming() {
		return incoming;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}
	
	
	public String getAccountUin() {
		return account;
	}
	
	public String getContactUin() {
		return contact;
	}
	
	public AccountInfo.AccountTypes getAccountType() {
		return accountType;
	}
	
	
	public String getContactHash() {
		return contactHash;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		assert type >= MESSAGE_TYPE_TEXT && type <= MESSAGE_TYPE_FILE;
		this.type = type;
	}

	
	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	
	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}
	
	
	public int getPacketId() {
		return packetId;
	}
	
	public void setPacketId(int packetId) {
		this.packetId = packetId;
	}
	
	
	public int getContactHandle() {
		return contactHandle;
	}
	
	public void setContactHandle(int contactHandle) {
		this.contactHandle = contactHandle;
	}

	/**
	 * Re-serializes the whole list after each add, so getContentValues and save see the new
	 * attachment.
	 */
	synchronized public void addAttachment(Attachment attach) {
		attachmentsArray.add(attach);
		serializeAttachments();
	}
	
	synchronized public int getAttachmentsCount() {
		return attachmentsArray.size();
	}
	
	synchronized public Attachment getAttachment(int index) {
		return attachmentsArray.get(index);
	}
	
	
	public void load(Context context) {
		if (id <= 0)
			throw new IllegalStateException("ID is not set");
		load(context, id);
	}
	
	/**
	 * Loads the row with the given id. If the provider returns no rows, the object keeps its
	 * current values. The id field only changes through the row's own _id column.
	 */
	public void load(Context context, int id) {
		Cursor c = context.getContentResolver().query(
				Uri.parse(MESSAGES_URI + "/" + Integer.toString(id)), 
				null, 
				null, 
				null, 
				null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			fillFromCursor(c);
		}
		c.close();
	}
	
	/**
	 * An id of 0 or less means the message has not been inserted yet.
	 */
	public void save(Context context) {
		if (id > 0)
			update(context);
		else
			insert(context);
	}
	
	/**
	 * The id column is left out, so the provider chooses it on insert and the URI selects the row
	 * on update. Booleans are stored as 1 or 0 and the date as epoch milliseconds.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_CONTACT_DATA, contactData);
		cv.put(COLUMN_CONTACT_SIGNATURE, contactHash);
		cv.put(COLUMN_PACKET_ID, packetId);
		cv.put(COLUMN_INCOMING, incoming ? 1 : 0);
		cv.put(COLUMN_UNREAD, unread ? 1 : 0);
		cv.put(COLUMN_TYPE, type);
		cv.put(COLUMN_PROGRESS, progress);
		cv.put(COLUMN_DATETIME, dateTime.getTime());
		cv.put(COLUMN_ATTACHMENTS, attachments);
		cv.put(COLUMN_MESSAGE_TEXT, text);
		return cv;
	}
	
	/**
	 * Reads every stored column, then derives contact, account, accountType and the attachment
	 * list. A row whose contact data string has fewer than three parts makes this throw
	 * IllegalStateException.
	 */
	private void fillFromCursor(Cursor c) {
		id = c.getInt(c.getColumnIndex(COLUMN_ID));
		contactData = c.getString(c.getColumnIndex(COLUMN_CONTACT_DATA));
		contactHash = c.getString(c.getColumnIndex(COLUMN_CONTACT_SIGNATURE));
		packetId = c.getInt(c.getColumnIndex(COLUMN_PACKET_ID));
		incoming = c.getInt(c.getColumnIndex(COLUMN_INCOMING)) != 0;
		unread = c.getInt(c.getColumnIndex(COLUMN_UNREAD)) != 0;
		type = c.getInt(c.getColumnIndex(COLUMN_TYPE));
		progress = c.getInt(c.getColumnIndex(COLUMN_PROGRESS));
		dateTime = new Date(c.getLong(c.getColumnIndex(COLUMN_DATETIME)));
		text = c.getString(c.getColumnIndex(COLUMN_MESSAGE_TEXT));
		attachments = c.getString(c.getColumnIndex(COLUMN_ATTACHMENTS));
		parseContactDataString();
		parseAttachments();
	}
	
	
	private void insert(Context context) {
		Uri uri = context.getContentResolver().insert(
				MESSAGES_URI, 
				getContentValues());
		// The URI returned by the provider ends in the new row id. That id becomes this object's
		// id, so a later save updates instead of inserting again.
		id = Integer.parseInt(uri.getLastPathSegment());
	}
	
	private void update(Context context) {
		context.getContentResolver().update(
				Uri.parse(MESSAGES_URI + "/" + Integer.toString(id)), 
				getContentValues(),
				null, 
				null);
	}
	
	private void parseContactDataString() {
		assert !StringUtils.isEmpty(contactData);
		// String.split drops trailing empty strings, so "a;b;" yields only two parts and is
		// rejected below.
		String[] parts = contactData.split(";");
		if (parts.length < 3)
			throw new IllegalStateException("Bad contact data");
		contact = parts[0];
		account = parts[1];
		// valueOf throws IllegalArgumentException if the third part is not an AccountTypes
		// constant name.
		accountType = AccountInfo.AccountTypes.valueOf(parts[2]);
		assert !StringUtils.isEmpty(contact) && !StringUtils.isEmpty(account);
	}
	
	
	synchronized private void parseAttachments() {
		// Cleared first so that re-loading a row does not append to an old list; an empty
		// attachments string leaves the list empty.
		attachmentsArray.clear();
		if (!StringUtils.isEmpty(attachments)) {
			try {
				JSONArray jsarray = new JSONArray(attachments);
				for (int i = 0 ; i < jsarray.length() ; i++) {
					Attachment attach = new Attachment();
					attach.readObject(jsarray.getJSONObject(i));
					attachmentsArray.add(attach);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (attachmentsArray.size() > 0)
				DebugHelper.d(getClass().getSimpleName(), "Loaded " + attachmentsArray.size() + " attachment(s)");
		}
	}
	
	
	synchronized private void serializeAttachments() {
		attachments = "";
		JSONArray all = new JSONArray();
		for (Attachment attach: attachmentsArray) {
			JSONObject store = new JSONObject();
			try {
				attach.writeObject(store);
				all.put(store);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		attachments = all.toString();
	}
	
	
	
	/**
	 * One attachment of a message, serialized as a JSON object with the keys type, title, artist,
	 * ext, preview and full.
	 */
	public static class Attachment {

		public static enum Type {
			Image,
			Audio,
			Video,
			Document
		}
		
	    private static final String NAME_TITLE = "title";
	    private static final String NAME_ARTIST = "artist";
	    private static final String NAME_EXT = "ext";
	    private static final String NAME_PREVIEW = "preview";
	    private static final String NAME_FULL = "full";
	    private static final String NAME_TYPE = "type";
		
		private String title;
		private String artist;
		private String extension;
		private String previewUrl;
		private String fullUrl;
		private Type type;
		
		public Attachment() {
			super();
			title = "";
			artist = "";
			extension = "";
			previewUrl = "";
			fullUrl = "";
			type = Type.Document;
		}
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getArtist() {
			return artist;
		}
		public void setArtist(String artist) {
			this.artist = artist;
		}
		
		public String getExtension() {
			return extension;
		}
		public void setExtension(String extension) {
			this.extension = extension;
		}
		
		public String getPreviewUrl() {
			return previewUrl;
		}
		public void setPreviewUrl(String previewUrl) {
			this.previewUrl = previewUrl;
		}
		
		public String getFullUrl() {
			return fullUrl;
		}
		public void setFullUrl(String fullUrl) {
			this.fullUrl = fullUrl;
		}
		
		public Type getType() {
			return type;
		}
		public void setType(Type type) {
			this.type = type;
		}
		
		/**
		 * Picks a label. When both artist and title are empty, it falls back to fullUrl, then
		 * previewUrl, then "(error)". Otherwise artist "A" with title "T" gives "A — T", title
		 * alone gives "T", and artist alone gives "A".
		 */
		public String getDisplayedLink() {
			if (StringUtils.isAllEmpty(artist, title)) {
				if (!StringUtils.isEmpty(fullUrl))
					return fullUrl;
				else
					if (!StringUtils.isEmpty(previewUrl))
						return previewUrl;
					else
						return "(error)";
			}
			else
				if (!StringUtils.isEmpty(title)) {
					if (!StringUtils.isEmpty(artist))
						return artist + " \u2014 " + title;
					else
						return title;
				}
				else
					return artist;
		}
		
		
	    protected void writeObject(JSONObject json) throws JSONException {
	    	// The type is stored by enum name so that readObject can restore it with valueOf.
	    	json.put(NAME_TYPE, type.name());
	    	json.put(NAME_TITLE, title);
	    	json.put(NAME_ARTIST, artist);
	    	json.put(NAME_EXT, extension);
	    	json.put(NAME_PREVIEW, previewUrl);
	    	json.put(NAME_FULL, fullUrl);
	    }

	    protected void readObject(JSONObject object) throws JSONException {
	    	type = Type.valueOf(object.getString(NAME_TYPE));
	    	if (type == null)
	    		type = Type.Document;
	    	// getString throws JSONException when a key is absent, so an entry lacking any of
	    	// these keys cannot be read back.
	    	title = object.getString(NAME_TITLE);
	    	artist = object.getString(NAME_ARTIST);
	    	extension = object.getString(NAME_EXT);
	    	fullUrl = object.getString(NAME_FULL);
	    	previewUrl = object.getString(NAME_PREVIEW);
	    }
	    
	    
	}
	
}
