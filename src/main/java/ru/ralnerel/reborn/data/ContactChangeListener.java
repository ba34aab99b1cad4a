/*
 * Callback set that Contact calls, one method per kind of change; location changes also pass the
 * previous group or parent handle.
 */
package ru.ralnerel.reborn.data;

public interface ContactChangeListener {
    void onContactStatusChanged(Contact contact);
    void onContactNameChanged(Contact contact);
    void onContactAuthChanged(Contact contact);
    void onContactLocationChanged(Contact contact, int handle);
    void onContactInfoChanged(Contact contact);
    void onContactOtherChanges(Contact contact);
}
