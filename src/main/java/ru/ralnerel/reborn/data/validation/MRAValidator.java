/*
 * Accepts an account login only as an email on a fixed domain list. The checks run in order:
 * non-empty, no whitespace, exactly one '@', an RFC 2822 match, then a domain in the list.
 * fixCommonUsernameErrors passes a default domain to StringUtils.fixEmail, and MRAContactValidator
 * reuses checkDomain.
 */
package ru.ralnerel.reborn.data.validation;

import android.text.InputType;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.util.StringUtils;

public class MRAValidator extends AccountValidator {
	/**
	 * Shared with MRAContactValidator through checkDomain; entries are compared ignoring case.
	 */
	public static final String[] domains = new String[] {"mail.ru", "list.ru",
			"bk.ru", "inbox.ru"};

	@Override
	public int getUsernameErrorCode(String email) {
		int errorCode;
		if (email.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else if (ValidationTools.isThereSpaceAndOthers(email)) {
			errorCode = R.string.rb_error_mra_bad_login;
		} else {
			int dogsCount = ValidationTools.getDogsCount(email);
			if (dogsCount > 1) {
				errorCode = R.string.rb_error_mra_bad_login;
			} else if (dogsCount == 0) {
				// XXX mra: allow only email. No phone ids here.
				errorCode = R.string.rb_error_mra_bad_login;
			} else {
				// Even with one '@', "name@" splits into a single part because trailing empty
				// strings are dropped, so it is rejected.
				String splitted[] = email.split("@");
				if (splitted.length == 2) {
					if (!JabberValidator.REGEXP_RFC2822.matcher(email).matches()
							|| !checkDomain(splitted[1])) {
						errorCode = R.string.rb_error_mra_bad_login;
					} else {
						errorCode = NO_ERROR;
					}
				} else {
					errorCode = R.string.rb_error_mra_bad_login;
				}
			}
		}
		return errorCode;
	}

	/**
	 * A linear scan that ignores case: "BK.RU" passes, but a subdomain such as "x.bk.ru" does not.
	 */
	public final static boolean checkDomain(String strDomain) {
		for (String domain : domains) {
			if (strDomain.equalsIgnoreCase(domain)) {
				return true;
			}
		}
		return false;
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
		return StringUtils.fixEmail(login, "@mail.ru");
	}

}
