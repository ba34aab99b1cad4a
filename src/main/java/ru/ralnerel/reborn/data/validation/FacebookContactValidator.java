/*
 * Accepts a contact id only as a nickname. It must be 5 to 34 characters long, pass
 * ValidationTools.isThereSpaceAndOthers and match FacebookValidator.nickname. Empty input gets the
 * empty-login error instead.
 */
package ru.ralnerel.reborn.data.validation;

import ru.ralnerel.mobile.R;

public class FacebookContactValidator extends ContactValidator {
	@Override
	public int getUsernameErrorCode(String id) {
		int errorCode;
		if (id.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else if (id.length() < 5 || id.length() > FacebookValidator.FACEBOOK_MAX_USERNAME
				|| ValidationTools.isThereSpaceAndOthers(id)
				|| !FacebookValidator.nickname.matcher(id).matches()) {
			errorCode = R.string.rb_error_facebook_contact_bad_id;
		} else {
			errorCode = NO_ERROR;
		}
		return errorCode;
	}
}
