/*
 * Accepts a contact JID only if it is non-empty and matches JabberValidator.REGEXP_RFC2822. Empty
 * input gets its own contact-name error.
 */
package ru.ralnerel.reborn.data.validation;

import ru.ralnerel.mobile.R;

public class JabberContactValidator extends ContactValidator {
	@Override
	public int getUsernameErrorCode(String jid) {
		int errorCode;
		if (jid.length() == 0) {
			errorCode = R.string.rb_error_empty_contact_name;
		} else if (!JabberValidator.REGEXP_RFC2822.matcher(jid).matches()) {
			errorCode = R.string.rb_error_jabber_bad_jid;
		} else {
			errorCode = NO_ERROR;
		}
		return errorCode;

	}

}
