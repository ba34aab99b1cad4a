/*
 * Accepts a Yandex contact only as an e-mail address: at least three characters, a getDogsCount of
 * exactly 1 and a match for JabberValidator.REGEXP_RFC2822. Empty input gets the empty-login error
 * and every other failure the default bad-id error.
 */
package ru.ralnerel.reborn.data.validation;

import ru.ralnerel.mobile.R;

public class YandexContactValidator extends ContactValidator {

    @Override
    public int getUsernameErrorCode(String username) {
        int error_id = R.string.rb_error_yandex_contact_bad_id;

        if (username.length() == 0) {
            error_id = R.string.rb_error_empty_login;
        } else if (username.length() < 3) {

        } else if (ValidationTools.isThereSpaceAndOthers(username)) {

        } else if (ValidationTools.getDogsCount(username) != 1) {

        } else if (!JabberValidator.REGEXP_RFC2822.matcher(username).matches()) {

        } else {
            error_id = 0;
        }

        return error_id;
    }

}
