/*
 * Validates a VKontakte account login, which may be an e-mail address or a phone number, and
 * returns a string resource id or 0 when accepted. The default is the bad-id error, which only the
 * e-mail and phone branches clear. Input fields are set up for e-mail text.
 */
package ru.ralnerel.reborn.data.validation;

import android.text.InputType;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;

public class VkontakteValidator extends AccountValidator {

    public static final String domain = "vk.com";
    /**
     * An optional '+' and then 4 to 12 digits: "+1234567890" has 10 digits and passes, while "123"
     * is too short.
     */
    public static final Pattern phone_pattern = Pattern.compile("\\+?[0-9]{4,12}", Pattern.CASE_INSENSITIVE);
    public static final Pattern nick_pattern = Pattern.compile("[0-9a-z_]{1,}", Pattern.CASE_INSENSITIVE);

    @Override
    public int getUsernameErrorCode(String username) {
        int error_id = R.string.rb_error_vkontakte_bad_id;

        String proccessed = username.trim();

        if (proccessed.length() == 0) {
            error_id = R.string.rb_error_empty_login;
        } else if (ValidationTools.isThereSpaceAndOthers(proccessed)) {
        } else if (ValidationTools.getDogsCount(proccessed) > 1) {
        } else if (ValidationTools.getDogsCount(proccessed) == 1) {

            if (JabberValidator.REGEXP_RFC2822.matcher(proccessed).matches())
                error_id = 0;

        } else if (phone_pattern.matcher(proccessed).matches()) {

            error_id = 0;
        }

        return error_id;
    }

    @Override
    public int getParameterErrorCode(String parameter_name, String parameter_value) {
        return 0;
    }

    @Override
    public int getPreferedInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }
}
