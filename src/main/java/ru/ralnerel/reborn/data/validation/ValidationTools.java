package ru.ralnerel.reborn.data.validation;

import java.util.regex.Pattern;

public final class ValidationTools {
	/* dot-separated labels of letters, digits and inner hyphens; covers IPv4 addresses too */
	private static final Pattern REGEXP_SERVER = Pattern.compile(
			"^(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)*[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",
			Pattern.CASE_INSENSITIVE);

	private ValidationTools() {
	}

	/**
	 * @return true, if the text holds whitespace or control characters
	 */
	public static boolean isThereSpaceAndOthers(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c) || Character.isSpaceChar(c) || Character.isISOControl(c)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return how many '@' the text holds
	 */
	public static int getDogsCount(String text) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '@') {
				count++;
			}
		}
		return count;
	}

	public static boolean validateServer(String server) {
		return REGEXP_SERVER.matcher(server).matches();
	}

	public static boolean validatePort(String port) {
		try {
			int value = Integer.parseInt(port);
			return value > 0 && value <= 65535;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
