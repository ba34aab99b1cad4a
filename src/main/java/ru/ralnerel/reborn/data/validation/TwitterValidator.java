/*
 * Checks a Twitter login and returns a string resource id for the error, or 0 when the login is
 * accepted. A login passes either as an address matched by JabberValidator.REGEXP_RFC2822 or as a
 * nickname of letters, digits and underscores, optionally prefixed by one '@'. Text fields for it
 * get plain text input.
 */
package ru.ralnerel.reborn.data.validation;

import android.text.InputType;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;

public class TwitterValidator extends AccountValidator {

    /**
     * One or more letters, digits or underscores; CASE_INSENSITIVE lets upper case through as
     * well.
     */
    public static final Pattern nickname = Pattern.compile("[a-z0-9_]{1,}", Pattern.CASE_INSENSITIVE);


    @Override
    public int getUsernameErrorCode(String username) {
        int error_id = 0;

        if (username.length() == 0) {
            error_id = R.string.rb_error_empty_login;
        } else if (JabberValidator.REGEXP_RFC2822.matcher(username).matches()) {
            // an e-mail address is accepted as is
        } else if (ValidationTools.isThereSpaceAndOthers(username)) {
            error_id = R.string.rb_error_twitter_bad_id;
        } else if ((username.length() > 15) && (!username.startsWith("@"))) {
            error_id = R.string.rb_error_twitter_bad_id;
        } else if ((username.length() > 16) && (username.startsWith("@"))) {
            error_id = R.string.rb_error_twitter_bad_id;
        } else {
            String proccessed_nick = username;
            // Only one leading '@' is stripped. "@" alone becomes empty and then fails the
            // one-or-more nickname pattern, and "@@x" keeps an '@' that the next check rejects.
            if (username.startsWith("@")) proccessed_nick = username.substring(1, username.length());
            if (proccessed_nick.startsWith("@")) error_id = R.string.rb_error_twitter_bad_id;
            else if (!nickname.matcher(proccessed_nick).matches()) {
                error_id = R.string.rb_error_twitter_bad_id;
            }
        }

        return error_id;
    }

    @Override
    public int getParameterErrorCode(String parameter_name, String parameter_value) {
        return 0;
    }

    @Override
    public int getPreferedInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

}
