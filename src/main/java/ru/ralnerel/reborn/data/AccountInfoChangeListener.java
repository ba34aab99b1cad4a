/*
 * Callbacks AccountInfo invokes when an account's status, name or other fields change.
 */
package ru.ralnerel.reborn.data;

public interface AccountInfoChangeListener {
	void onAccountStatusChanged(AccountInfo account);
	void onAccountNameChanged(AccountInfo account);
	void onAccountOtherChanges(AccountInfo account);
}
