/*
 * Validates a Yandex login, returning a string resource id on error or 0 when accepted. A bare
 * login is completed with "@ya.ru" through StringUtils.fixEmail. Anything
 * JabberValidator.REGEXP_RFC2822 matches is accepted before the other checks. Otherwise, input
 * with a getDogsCount of 1 is split into a local part, checked against the login pattern and a
 * 30-character limit, and a domain checked against email_second_part. Input without it is checked
 * as a bare login against the same limit and pattern.
 */
package ru.ralnerel.reborn.data.validation;

import android.text.InputType;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.util.StringUtils;

public class YandexValidator extends AccountValidator {

    /**
     * Starts with a letter, then letters and digits, each optionally followed by a single '_', '.'
     * or '-'. So "ivan.petrov" passes, while "ivan..p" fails because two separators cannot be
     * adjacent.
     */
    public static final Pattern login = Pattern.compile("^[a-z]{1,}([a-z0-9]([_.-]{0,1})){0,}$", Pattern.CASE_INSENSITIVE);
    /**
     * At least two dot-separated labels of letters and digits, with hyphens allowed only inside a
     * label, e.g. "ya.ru".
     */
    public static final Pattern email_second_part = Pattern.compile("^(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE);

    @Override
    public int getUsernameErrorCode(String username) {
        int error_id = 0;

        // A matching address keeps error_id 0 and skips every check below, including the length
        // limits.
        if (JabberValidator.REGEXP_RFC2822.matcher(username).matches()) {

        } else if (username.length() == 0) {
            error_id = R.string.rb_error_empty_login;
        } else if (username.length() < 3) {
            error_id = R.string.rb_error_yandex_bad_id;
        } else if (ValidationTools.isThereSpaceAndOthers(username)) {
            error_id = R.string.rb_error_yandex_bad_id;
        } else if (ValidationTools.getDogsCount(username) > 1) {
            error_id = R.string.rb_error_yandex_bad_id;
        } else if (ValidationTools.getDogsCount(username) == 1) {

            // full email

            String account_name_parts[] = username.split("@");

            if (account_name_parts.length != 2) {
                error_id = R.string.rb_error_yandex_bad_id;
            } else if (account_name_parts[0].length() > 30) {
                error_id = R.string.rb_error_yandex_bad_id;
            } else if (!login.matcher(account_name_parts[0]).matches()) {
                error_id = R.string.rb_error_yandex_bad_id;
            } else if (!email_second_part.matcher(account_name_parts[1]).matches()) {
                error_id = R.string.rb_error_yandex_bad_id;
            }

        } else if (username.length() > 30) {
            error_id = R.string.rb_error_yandex_bad_id;
        } else if (!login.matcher(username).matches()) {
            error_id = R.string.rb_error_yandex_bad_id;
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

    @Override
    public String fixCommonUsernameErrors(String login) {
        return StringUtils.fixEmail(login, "@ya.ru");
    }
}
