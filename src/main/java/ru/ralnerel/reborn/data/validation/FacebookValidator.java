/*
 * Accepts an account login in one of three forms: a phone number per
 * VkontakteValidator.phone_pattern, an email per JabberValidator.REGEXP_RFC2822, or a nickname.
 * Logins shorter than 4 characters are rejected before any pattern runs. Extra parameters always
 * pass.
 */
package ru.ralnerel.reborn.data.validation;

import android.text.InputType;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;

public class FacebookValidator extends AccountValidator {
	// should start with number or letter and end on letter or number
	// Can contain numbers, letters or periods.
	public static final Pattern nickname = Pattern
			.compile("^[a-z0-9]{1,}[a-z0-9.]{0,}[a-z0-9]{1,}$", Pattern.CASE_INSENSITIVE);

	/**
	 * Package-private, so FacebookContactValidator applies the same upper bound. This limit
	 * applies only to the nickname form, not to phones or emails.
	 */
	final static int FACEBOOK_MAX_USERNAME = 34;

	@Override
	public int getUsernameErrorCode(String login) {
		int errorCode;
		if (login.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else if (login.length() < 4) {
			errorCode = R.string.rb_error_facebook_bad_id;
		} else {
			// The forms are tried in turn and the first match passes. The nickname pattern needs a
			// letter or digit at each end, so "a.b" passes and ".ab" fails.
			if (VkontakteValidator.phone_pattern.matcher(login).matches()) { // phone
				errorCode = NO_ERROR;
			} else if (JabberValidator.REGEXP_RFC2822.matcher(login).matches()) { // email
				errorCode = NO_ERROR;
			} else if (login.length() <= FACEBOOK_MAX_USERNAME
					&& !ValidationTools.isThereSpaceAndOthers(login)
					&& nickname.matcher(login).matches()) { // nickname
				errorCode = NO_ERROR;
			} else {
				errorCode = R.string.rb_error_facebook_bad_id;
			}
		}
		return errorCode;
	}

	@Override
	public int getParameterErrorCode(String key, String value) {
		return NO_ERROR;
	}

	@Override
	public int getPreferedInputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	}

}
