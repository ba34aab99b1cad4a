package ru.ralnerel.reborn.util;

import android.util.SparseArray;

/**
 * Keeps message drafts per contact handle
 */
public class DraftManager {
    private SparseArray<String> drafts = new SparseArray<String>();

    /**
     * Update draft of chat with specified handle
     * @param chatId handle of chat
     * @param newDraft new draft string
     */
    public synchronized void updateDraft(int chatId, String newDraft){
        // Replaces any earlier draft for the same chatId. Every access holds the instance lock
        // because SparseArray is not thread-safe.
        drafts.put(chatId, newDraft);
    }

    /**
     * Get draft of chat with specified chat id
     * @param chatId handle of chat
     * @return draft return empty string if no drafts was found
     */
    public synchronized String getDraft(int chatId){
        // Yields "" when no draft is stored for chatId.
        return drafts.get(chatId, "");
    }

    public synchronized void saveDrafts(){

    }

    public synchronized void loadDrafts(){

    }
}
