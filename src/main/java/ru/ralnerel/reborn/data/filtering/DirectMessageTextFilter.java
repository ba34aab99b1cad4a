/*
 * A shared filter with no overrides, so incoming and outgoing text both pass unchanged.
 */
package ru.ralnerel.reborn.data.filtering;

public class DirectMessageTextFilter extends MessageTextFilter {
	public static final DirectMessageTextFilter sharedInstance = new DirectMessageTextFilter();
}
