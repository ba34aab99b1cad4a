package ru.ralnerel.reborn.util.registration;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import ru.ralnerel.qiplib.NativePhoneBookContact;
import ru.ralnerel.reborn.QipRebornApplication;

/**
 * Address book of an account, kept by the registration server, and the phone's own contacts.
 */
public class AddrBookUtils {

    /**
     * Asks for the address book of an account
     */
    private static final String BOOK_URL = MobileRegUtils.REG_URL + "/book";

    /**
     * Callback of requestBook
     */
    public interface OnBookListener {

        /**
         * @param book the account's address book, or null if the credentials were refused
         */
        void OnBook(AddressBook book);

        /**
         * The server did not answer
         */
        void OnTimeout();
    }

    /**
     * Address book of an account
     */
    public static class AddressBook {
        /**
         * Phone bound to the account, or null
         */
        public String ownNumber;
    }

    /**
     * Requests the address book in a worker thread; the listener is called from that thread
     *
     * @param jid  account
     * @param pass account's password
     */
    public static void requestBook(final String jid, final String pass, final OnBookListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AddressBook book = null;
                HttpClient httpclient = null;
                try {
                    final HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, MobileRegUtils.TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParameters, MobileRegUtils.TIMEOUT);
                    httpclient = new DefaultHttpClient(httpParameters);
                    // the credentials go in the request's body, not in its address
                    HttpPost httppost = new HttpPost(BOOK_URL);
                    httppost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("acc", jid),
                            new BasicNameValuePair("acc_pwd", pass)), "UTF-8"));

                    HttpResponse response = httpclient.execute(httppost);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        final JSONObject answer = new JSONObject(EntityUtils.toString(response.getEntity()));
                        book = new AddressBook();
                        book.ownNumber = answer.optString("own", null);
                    }
                } catch (IOException e) {
                    listener.OnTimeout();
                    return;
                } catch (Exception e) {
                    // an unreadable answer refuses like the server does
                } finally {
                    if (httpclient != null) {
                        httpclient.getConnectionManager().shutdown();
                    }
                }
                listener.OnBook(book);
            }
        }).start();
    }

    /**
     * Reads the phone's contacts
     */
    public static NativePhoneBookContact[] queryLocalPhoneBook() {
        final ContentResolver resolver = QipRebornApplication.getInstance().getContentResolver();
        final Map<Long, NativePhoneBookContact> contacts = new LinkedHashMap<Long, NativePhoneBookContact>();

        final Cursor cursor = resolver.query(Data.CONTENT_URI,
                new String[] { Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1, Data.DATA2 },
                null, null, Data.CONTACT_ID);
        if (cursor == null) {
            return new NativePhoneBookContact[0];
        }
        try {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(0);
                NativePhoneBookContact c = contacts.get(id);
                if (c == null) {
                    c = new NativePhoneBookContact();
                    c.id = (int) id;
                    c.name = cursor.getString(1);
                    c.jid = c.email = c.home = c.work = c.mobile = c.other = new String[0];
                    contacts.put(id, c);
                }
                final String mime = cursor.getString(2);
                final String value = cursor.getString(3);
                if (value == null) {
                    continue;
                }
                if (Im.CONTENT_ITEM_TYPE.equals(mime)) {
                    c.jid = append(c.jid, value);
                } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    c.email = append(c.email, value);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    switch (cursor.getInt(4)) {
                        case Phone.TYPE_HOME:
                            c.home = append(c.home, value);
                            break;
                        case Phone.TYPE_WORK:
                            c.work = append(c.work, value);
                            break;
                        case Phone.TYPE_MOBILE:
                            c.mobile = append(c.mobile, value);
                            break;
                        default:
                            c.other = append(c.other, value);
                            break;
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return contacts.values().toArray(new NativePhoneBookContact[contacts.size()]);
    }

    private static String[] append(String[] array, String value) {
        final String[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }
}
