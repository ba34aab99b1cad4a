/*
 * Checks an account login either as a bare name or as an email whose domain is in a fixed list,
 * and fixCommonUsernameErrors passes a default domain to StringUtils.fixEmail. A valid address on
 * an unlisted domain gets its own bad-domain error; other rejections share the general login
 * error.
 */
package ru.ralnerel.reborn.data.validation;

import android.text.InputType;

import java.util.regex.Pattern;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.util.StringUtils;

public class QIPValidator extends AccountValidator {

	protected static final Pattern login = Pattern
			.compile(
					"^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*",
					Pattern.CASE_INSENSITIVE);
	/**
	 * checkDomain compares these ignoring case. A domain missing from this list gets
	 * rb_error_qip_bad_domain rather than the general login error.
	 */
	public static final String[] domains = new String[] { "ralnerel.ru",
			"pochta.ru", "fromru.com", "front.ru", "hotbox.ru", "hotmail.ru",
			"krovatka.su", "land.ru", "mail15.com", "mail333.com", "newmail.ru",
			"nightmail.ru", "nm.ru", "pisem.net", "pochtamt.ru", "pop3.ru",
			"rbcmail.ru", "smtp.ru", "5ballov.ru", "aeterna.ru", "ziza.ru",
			"memori.ru", "photofile.ru", "fotoplenka.ru" };

	@Override
	public int getUsernameErrorCode(String email) {
		int errorCode;
		if (email.length() == 0) {
			errorCode = R.string.rb_error_empty_login;
		} else if (email.length() < 3 || ValidationTools.isThereSpaceAndOthers(email)) {
			errorCode = R.string.rb_error_qip_bad_login;
		} else {
			int dogsCount = ValidationTools.getDogsCount(email);
			if (dogsCount > 1) {
				errorCode = R.string.rb_error_qip_bad_login;
			} else if (dogsCount == 1) {
				// The RFC 2822 check runs before the split, so a malformed address gets the
				// general error even if its domain is listed.
				if (!JabberValidator.REGEXP_RFC2822.matcher(email).matches()) {
					errorCode = R.string.rb_error_qip_bad_login;
				} else {
					String splitted[] = email.split("@");
					if (splitted.length == 2) {
						if (!checkDomain(splitted[1])) {
							errorCode = R.string.rb_error_qip_bad_domain;
						} else {
							errorCode = NO_ERROR;
						}
					} else {
						errorCode = R.string.rb_error_qip_bad_login;
					}
				}
			} else {
				// With no '@', any name of 3 or more characters without whitespace passes, with no
				// pattern check.
				errorCode = NO_ERROR;
			}

		}
		return errorCode;
	}

	/**
	 * A linear scan. It is private, unlike MRAValidator.checkDomain, so no contact validator can
	 * call it.
	 */
	private final boolean checkDomain(String strDomain) {
		for (String domain : domains) {
			if (domain.equalsIgnoreCase(strDomain)) {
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
		return StringUtils.fixEmail(login, "@ralnerel.ru");
	}

}
