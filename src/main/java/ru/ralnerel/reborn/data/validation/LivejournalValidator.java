/*
 * Checks a login either as a bare name or as name@domain for the one fixed domain, and
 * fixCommonUsernameErrors passes that domain to StringUtils.fixEmail. Empty input gets the
 * empty-login error; every other rejection shares one error.
 */
package ru.ralnerel.reborn.data.validation;

import android.text.InputType;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.util.StringUtils;

public class LivejournalValidator extends AccountValidator {
	public static final String domain = "livejournal.com";
	/**
	 * Matches dot-separated runs of letters, digits and RFC 2822 atom symbols, with no leading,
	 * trailing or doubled dots. The pattern has no end anchor, but matches() still checks the
	 * whole input.
	 */
	public static final Pattern login = Pattern
			.compile(
					"^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*",
					Pattern.CASE_INSENSITIVE);
	/**
	 * Package-private so the contact validator can use it. It applies only to bare names, not to
	 * the part before '@'.
	 */
	final static int LIVEJOURNAL_MAX_USERNAME = 16;

	@Override
	public int getUsernameErrorCode(String jid) {
		int errorCode;
		if (jid.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else if (ValidationTools.isThereSpaceAndOthers(jid)) {
			errorCode = R.string.rb_error_lj_bad_login;
		} else {
			int dogsCount = ValidationTools.getDogsCount(jid);
			if (dogsCount > 1) {
				errorCode = R.string.rb_error_lj_bad_login;
			} else if (dogsCount == 1) {
				// split drops trailing empty strings, so "name@" gives one part and is rejected.
				// "@livejournal.com" gives an empty first part, which fails the pattern.
				String splitted[] = jid.split("@");
				if (splitted.length == 2) {
					if (!login.matcher(splitted[0]).matches()
							|| !splitted[1].equalsIgnoreCase(domain)) {
						errorCode = R.string.rb_error_lj_bad_login;
					} else {
						errorCode = NO_ERROR;
					}
				} else {
					errorCode = R.string.rb_error_lj_bad_login;
				}
			} else {
				if (!login.matcher(jid).matches()
						|| jid.length() > LIVEJOURNAL_MAX_USERNAME) {
					errorCode = R.string.rb_error_lj_bad_login;
				} else {
					errorCode = NO_ERROR;
				}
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
		return StringUtils.fixEmail(login, "@" + domain);
	}

}
