/*
 * Validates a VKontakte contact identifier, returning a string resource id or 0 when accepted.
 * Input is trimmed first, so surrounding whitespace is ignored. The result starts as the bad-id
 * error and is cleared only by an accepted form: a nickname, "id" followed by digits, or either of
 * those followed by "@vk.com".
 */
package ru.ralnerel.reborn.data.validation;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;

public class VkontakteContactValidator extends ContactValidator {

    public static final Pattern nick_pattern = Pattern.compile("[0-9a-z_]{1,}", Pattern.CASE_INSENSITIVE);
    /**
     * Anchored "id" plus at least one digit, e.g. "id12345"; case-insensitive, so "ID7" also
     * matches.
     */
    public static final Pattern id_pattern = Pattern.compile("^id[0-9]{1,}$", Pattern.CASE_INSENSITIVE);

    @Override
    public int getUsernameErrorCode(String username) {
        int error_id = R.string.rb_error_vkontakte_contact_bad_id;

        String proccessed = username.trim();

        if (proccessed.length() == 0) {
            error_id = R.string.rb_error_empty_login;
        } else if (ValidationTools.isThereSpaceAndOthers(proccessed)) {
        } else if (ValidationTools.getDogsCount(proccessed) > 1) {
        } else if (ValidationTools.getDogsCount(proccessed) == 1) {

            String[] account_name_parts = proccessed.split("@");
            // "a@" splits into a single part, since split drops trailing empty strings, so it
            // fails this check.
            if (account_name_parts.length != 2) {

            } else if (!nick_pattern.matcher(account_name_parts[0]).matches() && !id_pattern.matcher(account_name_parts[0]).matches()) {

            } else if (!account_name_parts[1].equals("vk.com")) {

            } else {
                error_id = 0;
            }

        } else if (proccessed.startsWith("id") && proccessed.length() >= 3 && Character.isDigit(proccessed.charAt(2))
                && id_pattern.matcher(proccessed).matches()) {
            error_id = 0;
        } else if (nick_pattern.matcher(proccessed).matches()) {
            error_id = 0;
        }

        return error_id;
    }
}
