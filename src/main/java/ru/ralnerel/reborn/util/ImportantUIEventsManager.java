/*
 * Keeps a shared, thread-safe queue of UI events (URLs to open or errors to show), each tagged
 * with an account handle. Producers add events, and consumers take them in insertion order, either
 * globally or for one account. Adding an event doesn't notify anyone. Callers send the local
 * broadcast through notifyNewEvents as a separate step.
 */
package ru.ralnerel.reborn.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.Vector;

import ru.ralnerel.reborn.QipRebornApplication;

public class ImportantUIEventsManager {
    public static class UIEvent {
        public enum Type {
            NOTHING,
            OPEN_URL, OPEN_URL_DIALOG,
            DISPLAY_ERROR
        }

        /**
         * A new event holds the type, the data and the account handle passed to the constructor.
         */
        private Type eventType = Type.NOTHING;
        private Object eventData = null;
        private int accountHandle = 0;

        public UIEvent(int accountHandle, Type eventType, Object eventData) {
            this.eventType = eventType;
            this.eventData = eventData;
            this.accountHandle = accountHandle;
        }

        public Type getEventType() {
            return eventType;
        }

        public Object getEventData() {
            return eventData;
        }

        public int getAccountHandle() {
            return this.accountHandle;
        }
    }

    public static final String ACTION_UI_EVENTS_RECEIVED = ImportantUIEventsManager.class.getCanonicalName() + ".ACTION_UI_EVENTS_RECEIVED";

    /**
     * Every access to this list is synchronized on the manager, except the reference swap in
     * clear(int), which is also synchronized.
     */
    private List<UIEvent> pendingEvents = new Vector<UIEvent>(16);

    /**
     * Ignores an event whose type, data (compared with equals) and account handle all match one
     * already pending, so repeated reports of the same URL queue only once.
     */
    public synchronized void addEvent(UIEvent event) {
        for (int i = 0; i < this.pendingEvents.size(); i++) {
            UIEvent e = this.pendingEvents.get(i);
            if (e.getEventType().equals(event.getEventType())) {
                if (e.getEventData().equals(event.getEventData())) {
                    if (e.getAccountHandle() == event.getAccountHandle()) {
                        DebugHelper.d(getClass().getSimpleName(), "Event already added");
                        return;
                    }
                }
            }
        }
        this.pendingEvents.add(event);
        DebugHelper.d(
                getClass().getSimpleName(),
                "Important event added, " + Integer.toString(getEventsCount()) + " total"
        );
    }

    /**
     * Calling addEvent while holding this monitor is fine, because Java monitors are reentrant.
     */
    public synchronized void addUrlEvent(int accountHandle, String url) {
        DebugHelper.d(getClass().getSimpleName(), "Adding URL event...");
        UIEvent event = new UIEvent(accountHandle, UIEvent.Type.OPEN_URL, url);
        addEvent(event);
    }

    public synchronized void addUrlDialogEvent(int accountHandle, String url) {
        DebugHelper.d(getClass().getSimpleName(), "Adding URL event...");
        UIEvent event = new UIEvent(accountHandle, UIEvent.Type.OPEN_URL_DIALOG, url);
        addEvent(event);
    }

    /**
     * Removes and returns the oldest pending event, or null when the queue is empty.
     */
    public synchronized UIEvent getNextEvent() {
        UIEvent event;
        if (this.pendingEvents.size() == 0) {
            event = null;
        } else {
            event = this.pendingEvents.get(0);
            this.pendingEvents.remove(0);
        }
        return (event);
    }

    /**
     * Removes and returns the oldest event for this account, leaving events for other accounts in
     * place. Returns null when there is none.
     */
    public synchronized UIEvent getNextEvent(int accountHandle) {
        UIEvent event = null;
        if (this.pendingEvents.size() != 0) {
            for (int i = 0; i < this.pendingEvents.size(); i++) {
                if (this.pendingEvents.get(i).getAccountHandle() == accountHandle) {
                    event = this.pendingEvents.get(i);
                    this.pendingEvents.remove(i);
                    return event;
                }
            }
        }
        return (event);
    }

    public synchronized boolean hasEvents() {
        return (this.pendingEvents.size() > 0);
    }

    public synchronized boolean hasEvents(int accountHandle) {
        for (int i = 0; i < this.pendingEvents.size(); i++) {
            if (this.pendingEvents.get(i).getAccountHandle() == accountHandle) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clear() {
        pendingEvents.clear();
    }

    /**
     * Keeps only events for other accounts, in their original order, by rebuilding the list and
     * swapping in the copy.
     */
    public synchronized void clear(int accountHandle) {
        Vector<UIEvent> actualEvents = new Vector<UIEvent>();

        for (int i = 0; i < this.pendingEvents.size(); i++) {
            if (this.pendingEvents.get(i).getAccountHandle() != accountHandle) {
                actualEvents.add(this.pendingEvents.get(i));
            }
        }

        this.pendingEvents.clear();
        this.pendingEvents = actualEvents;
    }

    public synchronized int getEventsCount() {
        return (this.pendingEvents.size());
    }

    /**
     * Sends the broadcast without checking whether any events are pending.
     */
    public void notifyNewEvents() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(QipRebornApplication.getInstance());
        Intent bCast = new Intent(ACTION_UI_EVENTS_RECEIVED);
        lbm.sendBroadcast(bCast);
    }
}
