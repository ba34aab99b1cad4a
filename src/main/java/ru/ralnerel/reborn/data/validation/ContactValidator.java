/*
 * Base for contact-id checks; a check returns NO_ERROR (0) or an error string resource id.
 */
package ru.ralnerel.reborn.data.validation;

public abstract class ContactValidator {
	public static final int NO_ERROR = 0;
	abstract public int getUsernameErrorCode(String username);
}
