/*
 * Accepts a contact only as a full address. It must have at least 3 characters, no whitespace per
 * ValidationTools, exactly one '@' and a match for JabberValidator.REGEXP_RFC2822. Unlike
 * GoogleValidator, a bare name with no '@' fails.
 */
package ru.ralnerel.reborn.data.validation;

import ru.ralnerel.mobile.R;

public class GoogleContactValidator extends ContactValidator {
	@Override
	public int getUsernameErrorCode(String email) {
		int errorCode;
		if (email.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else if (email.length() < 3
				|| ValidationTools.isThereSpaceAndOthers(email)
				|| ValidationTools.getDogsCount(email) != 1
				|| !JabberValidator.REGEXP_RFC2822.matcher(email).matches()) {
			errorCode = R.string.rb_error_google_contact_bad_id;
		} else {
			errorCode = NO_ERROR;
		}
		return errorCode;
	}

}
