package ru.ralnerel.reborn.data.filtering;

/**
 * Both directions go through the smiley helpers, so a change there affects incoming and outgoing
 * text alike.
 */
public class MRAMessageTextFilter extends MessageTextFilter {
	public static final MRAMessageTextFilter sharedInstance = new MRAMessageTextFilter();

	@Override
	public String filterIncoming(String message) {
		return replaceIncomingSmileys(message);
	}

	@Override
	public String filterOutgoing(String message) {
		return replaceOutgoingSmileys(message);
	}

	private String replaceIncomingSmileys(String message) {
		// TODO not implemented yet, text passes unchanged
		return message;
	}

	private String replaceOutgoingSmileys(String message) {
		// TODO not implemented yet, text passes unchanged
		return message;
	}
}
