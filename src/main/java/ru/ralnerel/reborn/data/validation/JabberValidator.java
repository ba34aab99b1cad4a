package ru.ralnerel.reborn.data.validation;

import android.text.InputType;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;

public class JabberValidator extends AccountValidator {
	public static final String SETTING_SERVER = "server";
	public static final String SETTING_PORT = "port";

	/**
	 * A whole address: the local part of LivejournalValidator.login, '@', and a domain as
	 * GoogleValidator.email_second_part reads it.
	 */
	public static final Pattern REGEXP_RFC2822 = Pattern
			.compile(
					"^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
					+ "@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",
					Pattern.CASE_INSENSITIVE);

	@Override
	public int getUsernameErrorCode(String jid) {
		int errorCode;
		if (jid.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else if (!REGEXP_RFC2822.matcher(jid).matches()) {
			errorCode = R.string.rb_error_jabber_bad_jid;
		} else {
			errorCode = NO_ERROR;
		}
		return errorCode;
	}

	@Override
	public int getParameterErrorCode(String key, String value) {
		int errorCode = NO_ERROR;
		// An empty value leaves the setting unused, so it passes.
		if (value.length() == 0) {
			errorCode = NO_ERROR;
		} else if (key.equals(SETTING_SERVER)) {
			if (!ValidationTools.validateServer(value)) {
				errorCode = R.string.rb_error_jabber_bad_server;
			}
		} else if (key.equals(SETTING_PORT)) {
			if (!ValidationTools.validatePort(value)) {
				errorCode = R.string.rb_error_jabber_bad_port;
			}
		}
		return errorCode;
	}

	@Override
	public int getPreferedInputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	}

}
