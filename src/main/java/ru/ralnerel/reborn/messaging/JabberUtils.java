/*
 * Cuts a JID at its first '/', e.g. "a@b/res" becomes "a@b".
 */
package ru.ralnerel.reborn.messaging;

public final class JabberUtils {
    public static String cleanJID(String jid) {
        if (jid.contains("/")) {
            return jid.split("\\/")[0];
        }
        return jid;
    }
}
