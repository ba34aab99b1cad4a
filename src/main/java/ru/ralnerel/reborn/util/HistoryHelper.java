/*
 * Builds and looks up chat History records for contacts and composes text derived from them. Each
 * record is tied to a contact by a key made of the contact UIN, the account UIN and the account
 * type. Stored rows are matched on a hashed form of that key in the contact_sign column. The
 * create methods only build History objects in memory and stamp them with the current time. The
 * query, delete and clipboard helpers work through the application's content resolver and system
 * services.
 */
package ru.ralnerel.reborn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;

import com.seppius.i18n.plurals.PluralResources;

import java.util.Date;
import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.History;

public final class HistoryHelper {

    /**
     * Joins the three parts of a contact key, giving strings such as "123;456;ICQ".
     */
    public static final String DATA_SEPARATOR = ";";

    /**
     * @param contact contact to construct the incoming history instance for
     * @return history instance
     */
    public static History createIncomingForContact(Contact contact) {
        // Builds an unread, delivered, incoming record keyed to this contact and its account,
        // timestamped now. Nothing is written to the provider here.
        History h = new History();
        AccountInfo account = QipRebornApplication.getContacts().getAccountInfo(contact.getAccountHandle());
        h.setContactData(HistoryHelper.generateKeyString(contact.getUin(), account.getUin(), account.getType()));
        h.setDateTime(new Date());
        h.setIncoming(true);
        h.setProgress(History.MESSAGE_PROGRESS_DELIVERED);
        h.setUnread(true);
        return h;
    }

    public static History findAuthRequestOrCreateNewForContact(Contact contact) {
        AccountInfo account = QipRebornApplication.getContacts().getAccountInfo(contact.getAccountHandle());
        // Lookups compare contact_sign with the hashed key, not with the plain "uin;uin;TYPE"
        // string.
        String keyString = HistoryHelper.generateHashKeyString(contact.getUin(), account.getUin(), account.getType());
        String selection;
        Cursor cur;
        History h;
        selection = "contact_sign = ? AND type = ? AND is_incoming = 1";
        cur = QipRebornApplication.getInstance().getContentResolver()
                .query(History.MESSAGES_URI, null, selection,
                new String[]{keyString, Integer.toString(History.MESSAGE_TYPE_AUTH)}, null);
        // When no earlier incoming auth row exists, a fresh incoming record is built. Otherwise
        // the first matching row is reused, so repeated requests from one contact update a single
        // record.
        if (cur.getCount() == 0) {
            cur.close();
            h = createIncomingForContact(contact);
            DebugHelper.d("HistoryHelper", "Incoming auth is not found");
        } else {
            cur.moveToFirst();
            h = new History(cur);
            cur.close();
            DebugHelper.d("HistoryHelper", "Updating incoming auth");
        }
        // These fields are reset in both branches, so a reused row comes back as a new, unread,
        // delivered auth request with the current time.
        h.setType(History.MESSAGE_TYPE_AUTH);
        h.setDateTime(new Date());
        h.setIncoming(true);
        h.setProgress(History.MESSAGE_PROGRESS_DELIVERED);
        h.setUnread(true);
        return h;
    }


    public static History createOutgoingForContact(Contact contact) {
        // Metacontacts are rejected because they have no single account to build a key from.
        if (contact.isMeta()) {
            throw new IllegalArgumentException("In current release metacontacts cannot have messages");
        }
        History h = new History();
        AccountInfo account = QipRebornApplication.getContacts().getAccountInfo(contact.getAccountHandle());
        h.setContactData(HistoryHelper.generateKeyString(contact.getUin(), account.getUin(), account.getType()));
        h.setDateTime(new Date());
        h.setIncoming(false);
        // Outgoing messages start as pending and read, unlike incoming ones, which start delivered
        // and unread.
        h.setProgress(History.MESSAGE_PROGRESS_PENDING);
        h.setUnread(false);
        return h;
    }

    public static History createOutgoingAuthRequestForContact(Contact contact) {
        if (contact.isMeta()) {
            throw new IllegalArgumentException("In current release metacontacts cannot have messages");
        }
        DebugHelper.d("Auth", "Creating outgoing auth...");
        History h = new History();
        h.setType(History.MESSAGE_TYPE_AUTH);
        h.setIncoming(false);
        // Outgoing auth requests are marked sent at once instead of starting as pending.
        h.setProgress(History.MESSAGE_PROGRESS_SENT);
        AccountInfo account = QipRebornApplication.getContacts().getAccountInfo(contact.getAccountHandle());
        h.setContactData(generateKeyString(contact.getUin(), account.getUin(), account.getType()));
        h.setDateTime(new Date());
        h.setUnread(false);
        return h;
    }

    /**
     * Returns null in three cases: the contact's account can't be found, a query returns no
     * cursor, or no row matches. Only the first matching row is used.
     */
    public static History findByMessageId(Contact c, int messageId) {
        String searchBy;
        String selection;
        Cursor cursor;
        History h = null;

        searchBy = HistoryHelper.generateHashKeyString(c);
        // The given number is first taken as a protocol packet id. If nothing matches, the same
        // number is tried as the row's _id, so callers can pass either kind of id.
        if (searchBy != null) {
            // lookup by packet id
            selection = "contact_sign=? AND packet_id=?";
            cursor = QipRebornApplication.getInstance().getContentResolver()
                    .query(History.MESSAGES_URI, null, selection,
                    new String[]{searchBy, Integer.toString(messageId)}, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                    // looking by record id
                    selection = "contact_sign=? AND _id=?";
                    cursor = QipRebornApplication.getInstance().getContentResolver()
                            .query(History.MESSAGES_URI, null, selection,
                            new String[]{searchBy, Integer.toString(messageId)}, null);
                    if (cursor == null || cursor.getCount() == 0) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return h;
                    }
                }
                cursor.moveToFirst();
                h = new History(cursor);
                cursor.close();
            }
        }
        return h;
    }

    /**
     * Returns null for a null contact or one whose account can't be found, where
     * createIncomingForContact would go straight to the account lookup.
     */
    public static String generateKeyString(Contact contact) {
        String result = null;
        if (contact != null) {
            AccountInfo i = QipRebornApplication.getContacts().getAccountInfo(contact.getAccountHandle(), false);
            if (i != null) {
                result = generateKeyString(contact.getUin(), i.getUin(), i.getType());
            }
        }
        return result;
    }

    public static String generateHashKeyString(Contact contact) {
        String result = null;
        if (contact != null) {
            AccountInfo i = QipRebornApplication.getContacts().getAccountInfo(contact.getAccountHandle(), false);
            if (i != null) {
                result = generateHashKeyString(contact.getUin(), i.getUin(), i.getType());
            }
        }
        return result;
    }

    /**
     * Concatenates in a fixed order. For example, contact "123", account "456" and type ICQ give
     * "123;456;ICQ". The order must stay the same, or the keys of stored rows will no longer
     * match.
     */
    public static String generateKeyString(final String contactUin, final String accountUin,
                                           final AccountInfo.AccountTypes accountType) {
        assert !StringUtils.isEmpty(contactUin) && !StringUtils.isEmpty(accountUin);
        final String result;
        StringBuilder b = new StringBuilder(contactUin);
        b.append(HistoryHelper.DATA_SEPARATOR);
        b.append(accountUin);
        b.append(HistoryHelper.DATA_SEPARATOR);
        b.append(accountType.name());
        result = b.toString();
        return result;
    }

    public static String generateHashKeyString(final String contactUin, final String accountUin,
                                               final AccountInfo.AccountTypes accountType) {
        // The hash is taken over the whole separated key string, so changing any part of it, the
        // separator included, gives a different contact_sign.
        String genstring = HistoryHelper.generateKeyString(contactUin, accountUin, accountType);
        String result = StringUtils.md5(genstring);
        return result;
    }

    // The name and time flags are not used yet; only the message text is copied.
    public static String generateCopyText(History message, boolean includeName, boolean includeTime) {
        return message.getText();
    }

    // The name and time flags are not used yet; only the message text is quoted.
    public static String generateQuoteText(History message, boolean includeName, boolean includeTime) {
        return message.getText();
    }

    @SuppressLint("NewApi")
    public static void copyHistory(Context context, History message, boolean includeName, boolean includeTime) {
        // Puts the copy text on the system clipboard, then shows a short confirmation toast.
        String copy = generateCopyText(message, includeName, includeTime);
        ClipboardManager cManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cManager.setText(copy);
        ToastHelper.showShort(R.string.misc_message_copied);
    }

    /**
     * Deletes every stored message whose modified value is older than now minus timeout. Zero or a
     * negative timeout skips deletion entirely.
     */
    public static void deleteExpiredHistory(long timeout) {
        if (timeout > 0) {
            long fresh;
            long nowTime = new Date().getTime();
            // The timeout is subtracted from Date.getTime(), so it is taken in milliseconds. For
            // example, a timeout of 86400000 at now = T removes rows with modified < T - 86400000.
            fresh = nowTime - timeout;
            DebugHelper.d("HistoryHelper", "Removing old history...");
            int count = QipRebornApplication.getInstance().getContentResolver()
                    .delete(History.MESSAGES_URI, "modified<" + Long.toString(fresh), null);
            DebugHelper.d("HistoryHelper", "Removed " + Integer.toString(count) + " expired message(s)");
        }
    }

    /**
     * Returns the text unchanged when there are no attachments. Otherwise it appends an italic
     * summary line such as a count of images and documents, then one prefixed, clickable line per
     * attachment.
     */
    public static Spannable extendWithAttachments(Context context, final Spanned text, final History h) {
        int images, audios, videos, documents;
        int i;

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (h.getAttachmentsCount() != 0) {
            images = 0;
            audios = 0;
            documents = 0;
            videos = 0;
            for (i = 0; i < h.getAttachmentsCount(); i++) {
                History.Attachment attach = h.getAttachment(i);
                // Any type other than Image, Audio or Video is counted as a document.
                if (attach.getType().equals(History.Attachment.Type.Image)) {
                    images++;
                } else if (attach.getType().equals(History.Attachment.Type.Audio)) {
                    audios++;
                } else if (attach.getType().equals(History.Attachment.Type.Video)) {
                    videos++;
                } else {
                    documents++;
                }
            }
            String sImages = null, sAudios = null, sVideos = null, sDocuments = null;
            DebugHelper.d("HistoryHelper",
                    String.format("Attached: %d images, %d audios, %d videos, %d documents",
                            images, audios, videos, documents
                    )
            );


            // FIXME waste of resources. better to cache
            PluralResources plurals = null;
            // Quantity strings come from PluralResources first. If that throws, the fallback below
            // formats them with the platform's own getQuantityString.
            try {
                plurals = new PluralResources(context.getResources());
                sImages = plurals
                        .getQuantityString(R.plurals.rb_attached_images_count, images, images);
                sAudios = plurals
                        .getQuantityString(R.plurals.rb_attached_audios_count, audios, audios);
                sVideos = plurals
                        .getQuantityString(R.plurals.rb_attached_videos_count, videos, videos);
                sDocuments = plurals
                        .getQuantityString(R.plurals.rb_attached_documents_count, documents, documents);
            } catch (Exception e) {
                e.printStackTrace();
                plurals = null;
            }
            if (plurals == null) {
                sImages = context.getResources()
                        .getQuantityString(R.plurals.rb_attached_images_count, images, images);
                sAudios = context.getResources()
                        .getQuantityString(R.plurals.rb_attached_audios_count, audios, audios);
                sVideos = context.getResources()
                        .getQuantityString(R.plurals.rb_attached_videos_count, videos, videos);
                sDocuments = context.getResources()
                        .getQuantityString(R.plurals.rb_attached_documents_count, documents, documents);
            }

            int strcnt = 0;
            String[] types = new String[4];
            // Only non-zero categories are kept, in the fixed order images, audios, videos,
            // documents. For example, 2 images and 1 document give types = [sImages, sDocuments]
            // and strcnt = 2, and only those two are joined with the separator.
            if (images != 0) {
                types[strcnt] = sImages;
                strcnt++;
            }
            if (audios != 0) {
                types[strcnt] = sAudios;
                strcnt++;
            }
            if (videos != 0) {
                types[strcnt] = sVideos;
                strcnt++;
            }
            if (documents != 0) {
                types[strcnt] = sDocuments;
                strcnt++;
            }
            String countString = StringUtils.implode(types, context.getString(R.string.rb_attachment_separator),
                    strcnt
            );
            String description = context.getString(R.string.rb_attachments_format, countString);
            DebugHelper.d("HistoryHelper", "Attach: " + description);
            ssb.append(description);
            ssb.append("\n");
            // The italic span runs from the start of the description to just before the appended
            // newline, so the newline itself is not italic.
            ssb.setSpan(new StyleSpan(Typeface.ITALIC), ssb.length() - description.length() - 1, ssb.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            // Adds a zero-length NORMAL style span at the newline position after the summary line.
            ssb.setSpan(new StyleSpan(Typeface.NORMAL), ssb.length() - 1, ssb.length() - 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
            // Each attachment line is the prefix resource followed by the displayed link and a
            // newline. The URLSpan covers only the link and its newline, pointing at the
            // attachment's full URL, so the prefix is not clickable.
            for (i = 0; i < h.getAttachmentsCount(); i++) {
                String link = StringUtils.replaceHtmlSpecials(h.getAttachment(i).getDisplayedLink());
                link += "\n";
                ssb.append(context.getText(R.string.rb_attachment_prefix));
                ssb.append(link);
                ssb.setSpan(new URLSpan(h.getAttachment(i).getFullUrl()), ssb.length() - link.length(), ssb.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                );
            }
        } else {
            DebugHelper.d("HistoryHelper", "No attachments");
        }
        return ssb;
    }

    /**
     * Build SQL WHERE query to glue messages from metacontact
     *
     * @param metacontact Metacontact with glued messages from subcontacts
     * @return constructed WHERE SQL part
     */
    public static String buildGluedContactsQuery(Contact metacontact) {
        // Builds the OR chain "contact_sign = 'h1' OR contact_sign = 'h2'" from the children's
        // hashed keys, with each hash quoted by sqlEscapeString. Returns an empty string if the
        // metacontact has no children, or if any child or its account can't be found, even when
        // earlier children were already added.
        StringBuilder result = new StringBuilder("");
        List<Integer> childs = metacontact.getChildHandles();
        for (int i = 0; i < childs.size(); i++) {
            if (result.length() > 0)
                result.append(" OR ");
            Contact childContact = QipRebornApplication.getContacts().getContact(childs.get(i), false);
            if (childContact == null) {
                Log.e("HistoryHelper", "No subcontact found!");
                return "";
            }
            AccountInfo account = QipRebornApplication.getContacts().getAccountInfo(childContact.getAccountHandle(),
                    false);
            if (account == null) {
                Log.e("HistoryHelper", "No account found!");
                return "";
            }
            result
                    .append("contact_sign")
                    .append(" = ")
                    .append(DatabaseUtils.sqlEscapeString(generateHashKeyString(childContact.getUin(), account.getUin(),
                            account.getType())));
        }
        return result.toString();
    }

}
