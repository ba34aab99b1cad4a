/*
 * Accepts a contact only as an email that matches JabberValidator.REGEXP_RFC2822 and whose domain
 * passes MRAValidator.checkDomain. Ids with no '@' and ids with several '@' get the same contact
 * error.
 */
package ru.ralnerel.reborn.data.validation;

import ru.ralnerel.mobile.R;

public class MRAContactValidator extends ContactValidator {
	@Override
	public int getUsernameErrorCode(String email) {
		int errorCode;
		if (email.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else if (ValidationTools.isThereSpaceAndOthers(email)) {
			errorCode = R.string.rb_error_mra_contact_bad_login;
		} else {
			int dogsCount = ValidationTools.getDogsCount(email);
			if (dogsCount > 1) {
				errorCode = R.string.rb_error_mra_contact_bad_login;
			} else if (dogsCount == 0) {
				// XXX mra: allow only email. No phone ids here.
				errorCode = R.string.rb_error_mra_contact_bad_login;
			} else {
				String splitted[] = email.split("@");
				if (splitted.length == 2) {
					if (!JabberValidator.REGEXP_RFC2822.matcher(email).matches()
							|| !MRAValidator.checkDomain(splitted[1])) {
						errorCode = R.string.rb_error_mra_contact_bad_login;
					} else {
						errorCode = NO_ERROR;
					}
				} else {
					errorCode = R.string.rb_error_mra_contact_bad_login;
				}
			}
		}
		return errorCode;
	}

}
