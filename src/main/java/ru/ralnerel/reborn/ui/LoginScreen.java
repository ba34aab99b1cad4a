package ru.ralnerel.reborn.ui;

/**
 * A screen that signs the base account in.
 */
public interface LoginScreen {
	void performLogin();
}
