/*
 * Checks a login given either as a bare name or as a full address, and fixCommonUsernameErrors
 * passes a fixed domain suffix to StringUtils.fixEmail. A name with no '@' passes once it has 3 or
 * more characters and no whitespace. With one '@', the local part must be at most 30 characters
 * and match google_login, and the domain must match email_second_part.
 */
package ru.ralnerel.reborn.data.validation;

import android.text.InputType;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.util.StringUtils;

public class GoogleValidator extends AccountValidator {
	/**
	 * Matches dotted labels that each start and end with a letter or digit, with hyphens only
	 * inside, and requires at least one dot: "mail.example.org" matches and "localhost" does not.
	 */
	public static final Pattern email_second_part = Pattern
			.compile(
					"^(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",
					Pattern.CASE_INSENSITIVE);
	// can be  a-z + A-Z + underscore + digits+ dot+ start with a number or letter, end on letter or number
	public static final Pattern google_login = Pattern
			.compile(
					"^[a-z0-9]{1,}([a-z0-9]([_.-]{0,1})){0,}[a-z0-9]{1,}$",
					Pattern.CASE_INSENSITIVE);

	@Override
	public int getUsernameErrorCode(String email) {
		int errorCode;
		if (email.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else if (email.length() < 3
				|| ValidationTools.isThereSpaceAndOthers(email)) {
			errorCode = R.string.rb_error_google_bad_id;
		} else {
			int dogsCount = ValidationTools.getDogsCount(email);
			if (dogsCount > 1) {
				errorCode = R.string.rb_error_google_bad_id;
			} else if (dogsCount == 1) {
				// split drops trailing empty strings, so "name@" yields one part and reaches the
				// error branch below.
				String splitted[] = email.split("@");
				if (splitted.length == 2) {
					if (splitted[0].length() > 30 ||
					// first part
							!google_login.matcher(splitted[0]).matches() ||
							// second part
							!email_second_part.matcher(splitted[1]).matches()) {
						errorCode = R.string.rb_error_google_bad_id;
					} else {
						errorCode = NO_ERROR;
					}
				} else {
					errorCode = R.string.rb_error_google_bad_id;
				}
			} else {
				// With no '@', a bare name passes without any pattern check.
				errorCode = NO_ERROR;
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

	@Override
	public String fixCommonUsernameErrors(String login) {
		return StringUtils.fixEmail(login, "@gmail.com");
	}

}
