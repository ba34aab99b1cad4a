package ru.ralnerel.reborn.util.registration;

import android.content.Context;
import android.telephony.SmsMessage;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.util.StringUtils;

/**
 * MobileRegUtils class
 * 
 */
public class MobileRegUtils {

    /**
     * Result undefined
     */
    public static final int RESULT_UNDEFINED = -1;

    /**
     * Registered
     */
    public static final int RESULT_REGISTERED = 0;

    /**
     * SMS is sent
     */
    public static final int RESULT_SMS_SENDED = 1;

    /**
     * Internal api failed
     */
    public static final int RESULT_API = 505;

    /**
     * Password has invalid length
     */
    public static final int RESULT_INVALID_PASS_LENGTH = 506;

    /**
     * Invalid sms code
     */
    public static final int RESULT_WRONG_CODE = 507;

    /**
     * No sms code for this phone
     */
    public static final int RESULT_NO_CODE_FOR_PHONE = 508;

    /**
     * Limit exceeded
     */
    public static final int RESULT_LIMIT_EXCEEDED = 509;

    /**
     * URL to register
     */
    static final String REG_URL = "http://registration.example/api";

    /**
     * Timeout to use in HTTP requests
     */
    static final int TIMEOUT = 30000;

    /**
     * Url args
     */
    private static final String PHONE_URL_PARAM = "phone";
    private static final String CODE_URL_PARAM = "code";
    private static final String ACC_URL_PARAM = "acc";
    private static final String PASS_URL_PARAM = "pass";
    private static final String ACC_PASS_URL_PARAM = "acc_pwd";

    /**
     * Registration with password
     *
     * @param phone    phone
     * @param password icq password
     * @return result
     */
    public static final int executeRegistration(String phone, String password) {
        final String url = prepareURL(phone, null, null, null, password);
        return executeURL(url);
    }

    /**
     * Send sms code for registration
     *
     * @param phone phone
     * @param code  sms code
     * @return result
     */
    public static final int executeSMSConfirmation(String phone, String code) {
        final String url = prepareURL(phone, code, null, null, null);
        return executeURL(url);
    }

    /**
     * Attach phone to account
     *
     * @param phone    phone
     * @param acc      account
     * @param password account's password
     * @return result
     */
    public static final int executePhoneAttach(String phone, String acc, String password) {
        final String url = prepareURL(phone, null, acc, password, null);
        return executeURL(url);
    }

    /**
     * Prepare url for api
     *
     * @param phone    phone
     * @param code     sms code
     * @param acc      account
     * @param acc_pass account's password
     * @param pass     password
     * @return url
     */
    public static final String prepareURL(String phone, String code, String acc, String acc_pass, String pass) {
        final StringBuilder buf = new StringBuilder(REG_URL);
        buf.append("?");

        putPair(buf, PHONE_URL_PARAM, formatPhone(phone));
        if (!StringUtils.isZeroLength(code))
            putPair(buf, CODE_URL_PARAM, code);
        else if (!StringUtils.isZeroLength(acc) && !StringUtils.isZeroLength(acc_pass)) {
            putPair(buf, ACC_URL_PARAM, acc);
            putPair(buf, ACC_PASS_URL_PARAM, acc_pass);
        } else
            putPair(buf, PASS_URL_PARAM, pass);

        return buf.toString();
    }

    /**
     * Remove all non-digits
     *
     * @param phone phone
     */
    public static final String formatPhone(String phone) {
        final StringBuilder phone_ = new StringBuilder();

        final int length = phone.length();
        for (int i = 0; i < length; i++) {
            final char c = phone.charAt(i);
            if (Character.isDigit(c))
                phone_.append(c);
        }

        return phone_.toString();
    }

    /**
     * Validate phone number
     *
     * @param phone number
     * @param check_length check length of phone number
     * @return true if phone is valid
     */
    public static final boolean itIsValidPhone(String phone, boolean check_length) {
        boolean plus_found = false;

        final int length = phone.length();
        for (int i = 0; i < length; i++) {
            final char c = phone.charAt(i);
            if (c == '+') {
                if (plus_found)
                    return false;

                plus_found = true;
            } else if (!Character.isDigit(c))
                return false;
        }

        return plus_found && (!check_length || (phone.length() >= 5));
    }

    /**
     * Encode [name]=[val] to string builder
     *
     * @param builder builder
     */
    private final static void putPair(StringBuilder builder, String name, String val) {
        try {
            // insert & if it is not the first pair
            if (builder.charAt(builder.length() - 1) != '?')
                builder.append("&");

            builder.append(name).append("=").append(URLEncoder.encode(val, "UTF-8"));
        } catch (Exception e) {
        }
    }

    /**
     * Execute url and return result code
     *
     * @param url url
     * @return result code
     */
    public final static int executeURL(String url) {
        int result = RESULT_UNDEFINED;
        HttpClient httpclient = null;

        try {
            final HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpGet httpget = new HttpGet(url);

            HttpResponse response = httpclient.execute(httpget);
            final int statusCode = response.getStatusLine().getStatusCode();

            switch (statusCode) {
                case HttpStatus.SC_OK:
                    final String s = EntityUtils.toString(response.getEntity());
                    int start = s.indexOf("\"status\":");
                    if (start == -1)
                        start = s.indexOf("\"error\":") + 8;
                    else
                        start += 9;
                    final int end = s.indexOf(",", start);
                    final String statusString = s.substring(start, end).replaceAll("\"", "");
                    result = Integer.parseInt(statusString);
                    break;
                default:
                    result = statusCode;
            }
        } catch (Exception e) {
        } finally {
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Callback
     *
     */
    public interface OnSMSListener {

        /**
         * Invokes when sms arrived
         *
         * @param sms sms
         */
        void OnSMS(SmsMessage[] sms);

    }

    /**
     * Get localized error message
     *
     * @param status result code
     */
    public static final CharSequence getLocalizedError(int status) {
        CharSequence errorMessage;
        final Context context = QipRebornApplication.getInstance();
        switch (status) {
            case RESULT_API:
                errorMessage = context.getText(R.string.rb_error_phone_register_api);
                break;
            case RESULT_INVALID_PASS_LENGTH:
                errorMessage = context.getText(R.string.rb_error_phone_register_pass_length);
                break;
            case RESULT_WRONG_CODE:
                errorMessage = context.getText(R.string.rb_error_phone_register_wrong_code);
                break;
            case RESULT_NO_CODE_FOR_PHONE:
                errorMessage = context.getText(R.string.rb_error_phone_register_no_code);
                break;
            case RESULT_LIMIT_EXCEEDED:
                errorMessage = context.getText(R.string.rb_error_phone_register_limit_exceeded);
                break;
            default:
                errorMessage = context.getText(R.string.rb_error_phone_register_failed);
                break;
        }
        return errorMessage;
    }

}
