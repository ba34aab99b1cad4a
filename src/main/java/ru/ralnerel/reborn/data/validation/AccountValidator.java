/*
 * Base for per-protocol login checks. Each check returns NO_ERROR (0) or a string resource id
 * naming the problem, so a caller can show the message directly. Subclasses supply the username
 * check, the per-key parameter check and a keyboard input type. getFirstErrorCode runs the
 * parameter check over paired key and value arrays and stops at the first failure.
 */
package ru.ralnerel.reborn.data.validation;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;

public abstract class AccountValidator {
	public static final int NO_ERROR = 0;
	abstract public int getUsernameErrorCode(String username);
	abstract public int getParameterErrorCode(String key, String value);

	public int getPasswordErrorCode(String password) {
		// Only emptiness is checked here, so any non-empty password passes.
		if (password.length() == 0) {
			return R.string.rb_error_empty_password;
		}
		return NO_ERROR;
	}

	/* one or more word characters */
	protected static final Pattern REGEXP_SINGLE_WORD = Pattern.compile("(\\w+)");

	public abstract int getPreferedInputType();

	public String fixCommonUsernameErrors(String login) {
		return login.trim();
	}

	/**
	 * Example: for keys {server, port} with a bad port, the server check passes first and then the
	 * port error is returned.
	 */
	public int getFirstErrorCode(String[] keys, String[] values) {
		if (keys.length != values.length) {
			throw new IllegalArgumentException("keys.length is not equals to values.length");
		}
		int errcode;
		for (int i = 0; i < keys.length; i++) {
			errcode = getParameterErrorCode(keys[i], values[i]);
			if (errcode != NO_ERROR) {
				return errcode;
			}
		}
		return NO_ERROR;
	}
}
