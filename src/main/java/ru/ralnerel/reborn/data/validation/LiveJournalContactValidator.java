/*
 * Applies LivejournalValidator's username rules, reusing its login pattern, domain and length
 * limit, but reports contact-specific errors.
 */
package ru.ralnerel.reborn.data.validation;

import ru.ralnerel.mobile.R;

public class LiveJournalContactValidator extends ContactValidator {
	@Override
	public int getUsernameErrorCode(String jid) {
		int errorCode;
		if (jid.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else if (ValidationTools.isThereSpaceAndOthers(jid)) {
			errorCode = R.string.rb_error_lj_contact_bad_login;
		} else {
			int dogsCount = ValidationTools.getDogsCount(jid);
			if (dogsCount > 1) {
				errorCode = R.string.rb_error_lj_contact_bad_login;
			} else if (dogsCount == 1) {
				String splitted[] = jid.split("@");
				// Exactly one '@' with text on both sides: the local part must match the login
				// pattern and the domain must equal LivejournalValidator.domain, ignoring case. No
				// length limit applies in this form.
				if (splitted.length == 2) {
					if (!LivejournalValidator.login.matcher(splitted[0]).matches()
							|| !splitted[1].equalsIgnoreCase(LivejournalValidator.domain)) {
						errorCode = R.string.rb_error_lj_contact_bad_login;
					} else {
						errorCode = NO_ERROR;
					}
				} else {
					errorCode = R.string.rb_error_lj_contact_bad_login;
				}
			} else {
				// For a bare name, both the pattern and the 16-character limit apply, so a
				// 17-letter name fails.
				if (!LivejournalValidator.login.matcher(jid).matches()
						|| jid.length() > LivejournalValidator.LIVEJOURNAL_MAX_USERNAME) {
					errorCode = R.string.rb_error_lj_contact_bad_login;
				} else {
					errorCode = NO_ERROR;
				}
			}
		}
		return errorCode;
	}
}
