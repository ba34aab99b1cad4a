package ru.ralnerel.reborn.data;

/**
 * Callbacks that Group fires after its title or contact count changes.
 */
public interface GroupChangeListener {
	public void onGroupNameChanged(Group group);
	public void onGroupContactsChanged(Group group);
}
