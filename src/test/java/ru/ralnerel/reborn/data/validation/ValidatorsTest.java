/*
 * Checks that each protocol's account and contact validators turn sample usernames, passwords and
 * settings into the string resource id of the matching error, or into the no-error constant. It
 * also checks the e-mail rules and the MRA login fixer. Validators are built directly with no
 * Android context, so only the returned ids and strings are compared.
 */
package ru.ralnerel.reborn.data.validation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.ralnerel.mobile.R;

public class ValidatorsTest {

	@Test
	public void accountValidatorsGiveTheirCallersErrors() {
		ICQValidator icq = new ICQValidator();
		// "1234" is refused and "12345" accepted, so for these two inputs the only deciding
		// difference is a fifth digit.
		assertEquals(R.string.rb_error_icq_bad_uin, icq.getUsernameErrorCode("1234"));
		assertEquals(AccountValidator.NO_ERROR, icq.getUsernameErrorCode("12345"));
		// 65536 is one past the largest TCP port, so the ICQ port check must reject it.
		assertEquals(R.string.rb_error_icq_bad_port, icq.getParameterErrorCode(ICQValidator.SETTING_PORT, "65536"));
		// A space inside the host name is enough to make the server setting bad, while the dotted
		// name on the next line passes.
		assertEquals(R.string.rb_error_icq_bad_server, icq.getParameterErrorCode(ICQValidator.SETTING_SERVER, "login icq.com"));
		assertEquals(AccountValidator.NO_ERROR, icq.getParameterErrorCode(ICQValidator.SETTING_SERVER, "login.icq.com"));

		MRAValidator mra = new MRAValidator();
		assertEquals(R.string.rb_error_mra_bad_login, mra.getUsernameErrorCode("user@gmail.com"));
		// The MRA login check accepts a capital letter in the domain part.
		assertEquals(AccountValidator.NO_ERROR, mra.getUsernameErrorCode("user@Mail.ru"));

		JabberValidator jabber = new JabberValidator();
		assertEquals(R.string.rb_error_empty_login, jabber.getUsernameErrorCode(""));
		assertEquals(R.string.rb_error_jabber_bad_jid, jabber.getUsernameErrorCode("user@host@jabber.org"));
		assertEquals(AccountValidator.NO_ERROR, jabber.getUsernameErrorCode("user.name@jabber.org"));
		// Port 0 is refused for Jabber, just as 65536 is for ICQ above.
		assertEquals(R.string.rb_error_jabber_bad_port, jabber.getParameterErrorCode(JabberValidator.SETTING_PORT, "0"));
		assertEquals(R.string.rb_error_jabber_bad_server, jabber.getParameterErrorCode(JabberValidator.SETTING_SERVER, "bad_host"));
		// an XMPP file proxy may be left empty
		assertEquals(AccountValidator.NO_ERROR, jabber.getParameterErrorCode(JabberValidator.SETTING_SERVER, ""));

		QIPValidator qip = new QIPValidator();
		assertEquals(R.string.rb_error_qip_bad_login, qip.getUsernameErrorCode("us er"));
		// The QIP account check refuses a well-formed address on this domain; the contact check at
		// the end of the next test accepts any domain.
		assertEquals(R.string.rb_error_qip_bad_domain, qip.getUsernameErrorCode("user@example.com"));
		assertEquals(R.string.rb_error_empty_password, qip.getPasswordErrorCode(""));
	}

	@Test
	public void contactValidatorsGiveTheirCallersErrors() {
		ICQContactValidator icq = new ICQContactValidator();
		// Ten digits give the length error and nine pass, while a letter among digits gives a
		// separate bad-UIN error, so length and content are two distinct checks.
		assertEquals(R.string.rb_error_icq_contact_wrong_uin_length, icq.getUsernameErrorCode("1234567890"));
		assertEquals(R.string.rb_error_icq_contact_bad_uin, icq.getUsernameErrorCode("12a45"));
		assertEquals(ContactValidator.NO_ERROR, icq.getUsernameErrorCode("123456789"));

		assertEquals(R.string.rb_error_mra_contact_bad_login, new MRAContactValidator().getUsernameErrorCode("friend@yandex.ru"));
		assertEquals(R.string.rb_error_empty_contact_name, new JabberContactValidator().getUsernameErrorCode(""));
		// Two @ signs make a bad QIP contact id.
		assertEquals(R.string.rb_error_qip_contact_bad_id, new QIPContactValidator().getUsernameErrorCode("a@b@c.ru"));
		assertEquals(ContactValidator.NO_ERROR, new QIPContactValidator().getUsernameErrorCode("friend@any.org"));
	}

	@Test
	public void emailRulesShapeSearchesAndFixedLogins() {
		EmailValidator email = new EmailValidator();
		assertEquals(R.string.rb_error_empty_email, email.getEmailErrorCode(""));
		assertEquals(R.string.rb_error_bad_email, email.getEmailErrorCode("user@"));
		// The e-mail validator reports success as a plain 0 rather than a named constant.
		assertEquals(0, email.getEmailErrorCode("user@mail.ru"));
		// a bare login gets the domain, a whole address is kept
		assertEquals("user@mail.ru", new MRAValidator().fixCommonUsernameErrors(" User "));
		assertEquals("user@bk.ru", new MRAValidator().fixCommonUsernameErrors("user@bk.ru"));
	}
}
