package ru.ralnerel.reborn.data.validation;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;

public class EmailValidator {
	public static final Pattern REGEXP_RFC2822 = JabberValidator.REGEXP_RFC2822;
	/* the part before '@' alone */
	public static final Pattern FIRST_LINE = Pattern
			.compile(
					"^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*$",
					Pattern.CASE_INSENSITIVE);

	/**
	 * @return 0, or the string id of the error
	 */
	public int getEmailErrorCode(String email) {
		if (email.length() == 0) {
			return R.string.rb_error_empty_email;
		}
		if (!REGEXP_RFC2822.matcher(email).matches()) {
			return R.string.rb_error_bad_email;
		}
		return 0;
	}
}
