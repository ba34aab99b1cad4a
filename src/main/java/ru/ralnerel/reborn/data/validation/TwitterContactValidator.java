/*
 * Accepts a contact handle with an optional leading '@'. The handle may have up to 15 characters,
 * or 16 with the '@', and no whitespace. After one leading '@' is dropped, the rest must match
 * TwitterValidator.nickname.
 */
package ru.ralnerel.reborn.data.validation;

import ru.ralnerel.mobile.R;

public class TwitterContactValidator extends ContactValidator {
	@Override
	public int getUsernameErrorCode(String id) {
		int errorCode;
		if (id.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else if (ValidationTools.isThereSpaceAndOthers(id)
				|| (id.length() > 15 && !id
				.startsWith("@"))
				|| (id.length() > 15 + 1 && id
				.startsWith("@"))) {
			errorCode = R.string.rb_error_twitter_contact_bad_id;
		} else {
			if (id.startsWith("@")) {
				id = id.substring(1, id.length());
			}
			// A second '@' is rejected: "@@name" becomes "@name" above and fails here.
			if (id.startsWith("@")
					|| !TwitterValidator.nickname.matcher(id).matches()) {
				errorCode = R.string.rb_error_twitter_contact_bad_id;
			} else {
				errorCode = NO_ERROR;
			}
		}
		return errorCode;
	}

}
