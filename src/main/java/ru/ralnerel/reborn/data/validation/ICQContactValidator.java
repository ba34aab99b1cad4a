/*
 * Accepts a numeric contact id of 5 to 9 digits. A well-formed number outside that range gets a
 * separate length error, and anything non-numeric keeps the bad-uin error.
 */
package ru.ralnerel.reborn.data.validation;

import ru.ralnerel.mobile.R;

public class ICQContactValidator extends ContactValidator {
	@Override
	public int getUsernameErrorCode(String id) {
		int errorCode;
		if (id.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else {
			errorCode = R.string.rb_error_icq_contact_bad_uin;
			try {
				// This test rejects a leading sign that parseInt would accept, such as "+12345".
				// Any exception keeps the bad-uin error, so a 10-digit id above 2147483647, such
				// as 9999999999, overflows and gets that error instead of the length error.
				if (!Character.isDigit(id.charAt(0))) {
					throw new NumberFormatException(id);
				}
				Integer.parseInt(id);
				int uinLength = id.length();
				if (uinLength < 5 || uinLength > 9) {
					errorCode = R.string.rb_error_icq_contact_wrong_uin_length;
				} else {
					errorCode = NO_ERROR;
				}

			} catch (Exception e) {
				// not a number, keeps the bad uin error
			}

		}
		return errorCode;
	}

}
