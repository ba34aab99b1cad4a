/*
 * Base for per-protocol text filters; both hooks return the message unchanged unless a subclass
 * overrides them.
 */
package ru.ralnerel.reborn.data.filtering;

abstract public class MessageTextFilter {
	public String filterIncoming(String message) {
		return message;
	}

	public String filterOutgoing(String message) {
		return message;
	}
}
