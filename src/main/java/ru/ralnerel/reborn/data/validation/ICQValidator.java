/*
 * Checks an account uin as 5 to 10 digits. The server and port settings are validated by key
 * through ValidationTools, and any other key, use_defaults included, passes. Callers of
 * getFirstErrorCode must use these public key constants for the checks to apply.
 */
package ru.ralnerel.reborn.data.validation;

import android.text.InputType;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;

public class ICQValidator extends AccountValidator {
	public static final String SETTING_SERVER = "server";
	public static final String SETTING_PORT = "port";
	public static final String SETTING_DEFAULTS = "use_defaults";

	/* only digits */
	protected static final Pattern REGEXP_NUMERIC = Pattern.compile("(\\d+)");

	private static final int MAX_UIN_LENGTH = 10;
	private static final int MIN_UIN_LENGTH = 5;

	@Override
	public int getUsernameErrorCode(String uin) {
		int errorCode;

		// matches() needs the whole string to be digits, so "12345a" fails. Empty input also lands
		// here and gets the bad-uin error, not the empty-login error.
		if (REGEXP_NUMERIC.matcher(uin).matches()
				&& uin.length() <= MAX_UIN_LENGTH && uin.length() >= MIN_UIN_LENGTH) {
			errorCode = NO_ERROR;
		} else {
			errorCode = R.string.rb_error_icq_bad_uin;
		}
		return errorCode;
	}

	@Override
	public int getParameterErrorCode(String key, String value) {
		int errorCode;
		if (key.equals(SETTING_SERVER)) {
			if (!ValidationTools.validateServer(value)) {
				errorCode = R.string.rb_error_icq_bad_server;
			} else {
				errorCode = NO_ERROR;
			}
		} else if (key.equals(SETTING_PORT)) {
			if (!ValidationTools.validatePort(value)) {
				errorCode = R.string.rb_error_icq_bad_port;
			} else {
				errorCode = NO_ERROR;
			}
		} else {
			errorCode = NO_ERROR;
		}
		return errorCode;
	}

	@Override
	public int getPreferedInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}

}
