package ru.ralnerel.reborn.ui;

/**
 * An activity that shows ChatFragment.
 */
public interface ChatContainer {
	/** Called when the chat's contact is gone. */
	void closeChat();

	/** The chat to show when the fragment was started without a handle. */
	int getActiveChatId();
}
