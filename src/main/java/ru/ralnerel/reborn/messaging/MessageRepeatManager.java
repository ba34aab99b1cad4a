/*
 * Finds outgoing messages in the history store that are still at progress 0 and resends them
 * through MessageSender, oldest first. updateMessagesToRepeat queries the content provider and
 * fills a priority queue ordered by message time. A Poster drains that queue, skips messages whose
 * account is missing or offline or whose contact cannot be found, and hands each remaining one to
 * MessageSender.doSendStoredMessage. repeat runs a Poster on a single background executor, while
 * repeatOnSameThread runs it on the caller's thread, which is how MessageSender's handler thread
 * uses it.
 */
package ru.ralnerel.reborn.messaging;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.util.DebugHelper;

public class MessageRepeatManager {
    /**
     * This is only the initial capacity; a PriorityQueue grows past 32 entries.
     */
    private static final int QUEUE_CAPACITY = 32;
    private static final int FAIL_TIMEOUT = 5000; // check if message lost after 5 sec.

    private ExecutorService executor;
    private MessageSender sender;
    private Future<?> lastTask;
    private PriorityQueue<History> messagesToRepeat;

    public MessageRepeatManager(MessageSender sender) {
        this.executor = null;
        this.sender = null;
        this.lastTask = null;
        this.messagesToRepeat =
                new PriorityQueue<>(QUEUE_CAPACITY, new TimeComparator());
        this.sender = sender;
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Selects outgoing rows (is_incoming = 0, type 0) still at progress 0 whose modified time is
     * more than FAIL_TIMEOUT ms in the past, e.g. at now = 100000 only rows modified before 95000.
     * When nothing matches it returns null rather than an empty list, so callers must check for
     * null.
     */
    public List<History> getFailedMessages() {
        String time_limit = Long.toString(System.currentTimeMillis() - FAIL_TIMEOUT);
        String where = "is_incoming = 0 AND type = " + Integer.toString(0)
                + " AND progress = 0 AND modified < " + time_limit;
        String orderBy = "modified ASC";
        Cursor cursor = QipRebornApplication.getInstance().getContentResolver().query(History.MESSAGES_URI, null, where, null, orderBy);

        if (cursor.getCount() == 0) {
            DebugHelper.d(getClass().getSimpleName(), "No delayed messages");
            cursor.close();
            return null;
        }

        List<History> result = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            History current = new History(cursor);
            result.add(current);
        }

        cursor.close();
        return result;
    }

    /**
     * Uses the same filter as getFailedMessages but without the FAIL_TIMEOUT margin, so a row
     * saved a moment ago that is still at progress 0 is picked up too.
     */
    public void updateMessagesToRepeat() {
        String time_now = Long.toString(System.currentTimeMillis());
        String where = "is_incoming = 0 AND type = " + Integer.toString(0)
                + " AND progress = 0 AND modified < " + time_now;
        String orderBy = "modified ASC";
        Cursor cursor = QipRebornApplication.getInstance().getContentResolver().query(History.MESSAGES_URI, null, where, null, orderBy);

        if (cursor.getCount() == 0) {
            DebugHelper.d(getClass().getSimpleName(), "No delayed messages");
            cursor.close();
        } else {
            synchronized (messagesToRepeat) {
                while (cursor.moveToNext()) {
                    History current = new History(cursor);
                    messagesToRepeat.add(current);
                }
            }
            cursor.close();
        }
    }

    /**
     * Keeps the Future so that isInProgress can report on the most recent submission; the
     * single-thread executor runs submitted passes one at a time.
     */
    public void repeat() {
        Poster poster = new Poster(this);
        lastTask = executor.submit(poster);
    }

    /**
     * Runs the whole pass synchronously and leaves lastTask untouched, so isInProgress does not
     * reflect this call.
     */
    public void repeatOnSameThread() {
        Poster poster = new Poster(this);
        poster.run();
    }

    public MessageSender getSender() {
        return sender;
    }

    /**
     * False before the first repeat call and once the latest submitted Poster has finished.
     */
    public boolean isInProgress() {
        return lastTask != null && !lastTask.isDone();
    }

    private static class Poster implements Runnable {
        private MessageRepeatManager repeatManager;

        protected Poster(MessageRepeatManager repeatManager) {
            this.repeatManager = repeatManager;
        }

        @Override
        public void run() {
            DebugHelper.d(getClass().getSimpleName(), "Repeating or sending messages...");
            repeatManager.updateMessagesToRepeat();

            if (repeatManager.messagesToRepeat.isEmpty()) {
                DebugHelper.d(getClass().getSimpleName(), "No messages to repeat...");
                cleanup();
                return;
            }

            while (true) {
                if (repeatManager.messagesToRepeat.isEmpty()) {
                    cleanup();
                    return;
                }
                // poll returns null on an empty queue, which ends the pass the same way as the
                // check above.
                History message = repeatManager.messagesToRepeat.poll();
                if (message == null) {
                    cleanup();
                    return;
                }

                AccountInfo account = QipRebornApplication.getContacts().
                        findAccountByTypeAndLogin(message.getAccountType(), message.getAccountUin());

                // A skipped message has already been removed from the queue but stays at progress
                // 0 in the database, so the next updateMessagesToRepeat picks it up again.
                if (account == null || account.getStatus().isOffline()) {
                    DebugHelper.d(getClass().getSimpleName(), "Skipping message for offline account");
                    continue;
                }

                Contact realContact = QipRebornApplication.getContacts().
                        findContactByUinAndAccount(message.getContactUin(), account.getNativeHandle());
                if (realContact == null) {
                    DebugHelper.d(getClass().getSimpleName(), "Unable to find contact on repeat");
                    continue;
                }

                // A row with packet id 0 gets its row id as packet id and is saved, the same rule
                // MessageSender.enqueueMessage uses. That keeps the packet id the same on later
                // retries.
                if (message.getPacketId() == 0) {
                    DebugHelper.w(getClass().getSimpleName(), "FIX: packet id as message id");
                    message.setPacketId(message.getId());
                    message.save(QipRebornApplication.getInstance());
                }

                DebugHelper.d(getClass().getSimpleName(), "Repeating message, id = "
                        + Integer.toString(message.getId()) + ", packet = " +
                        Integer.toString(message.getPacketId())
                );
                repeatManager.getSender().doSendStoredMessage(message);
            }
        }

        /**
         * Releases the manager reference when the pass ends; repeat and repeatOnSameThread create
         * a new Poster for each call.
         */
        private void cleanup() {
            repeatManager = null;
        }
    }

    /**
     * Orders messages by getDateTime, earliest first. Long.compare avoids the overflow that
     * subtracting two timestamps could cause.
     */
    private static class TimeComparator implements Comparator<History> {

        @Override
        public int compare(History lhs, History rhs) {
            return Long.compare(lhs.getDateTime().getTime(), rhs.getDateTime().getTime());
        }
    }
}
