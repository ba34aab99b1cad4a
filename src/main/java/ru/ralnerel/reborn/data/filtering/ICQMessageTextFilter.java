/*
 * Strips HTML tags from incoming messages through StringUtils, and leaves outgoing text to the
 * inherited pass-through.
 */
package ru.ralnerel.reborn.data.filtering;

import ru.ralnerel.reborn.util.StringUtils;

public class ICQMessageTextFilter extends MessageTextFilter {
	public static final ICQMessageTextFilter sharedInstance = new ICQMessageTextFilter();

	@Override
	public String filterIncoming(String message) {
		return StringUtils.eliminateHtmlTags(message);
	}
}
