/*
 * Replaces smileys in incoming messages through VKSmileyReplacer's instance, and leaves outgoing
 * text to the inherited pass-through.
 */
package ru.ralnerel.reborn.data.filtering;

import ru.ralnerel.reborn.util.smileys.SmileyReplacer;
import ru.ralnerel.reborn.util.smileys.VKSmileyReplacer;

public class VKMessageTextFilter extends MessageTextFilter {
	public static final VKMessageTextFilter sharedInstance = new VKMessageTextFilter();

	@Override
	public String filterIncoming(String message) {
		// The replacer is fetched on every call rather than kept in a field.
		SmileyReplacer replacer = VKSmileyReplacer.getInstance();
		return replacer.replaceIncomingSmileys(message);
	}
}
