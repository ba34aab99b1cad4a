/*
 * Sends outgoing text messages on a dedicated HandlerThread. The public methods only post Messages
 * to its handler and the callback does the work, so sending and history writes happen one at a
 * time on that thread. A new message is first stored as a history row by enqueueMessage and then
 * sent by doSendStoredMessage. That method marks the row sent only when the core returns a
 * non-zero handle and the network is available. Unsent rows are handled by the
 * MessageRepeatManager created in the constructor, whose pass sendAllQueuedMessages can run on
 * this thread.
 */
package ru.ralnerel.reborn.messaging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.HistoryHelper;
import ru.ralnerel.reborn.util.NetworkWatcher;

public class MessageSender {
    /**
     * These are the values for Message.what; the callback switch dispatches on them and throws for
     * any other value.
     */
    private static final int MSG_SEND_TEXT = 1;
    private static final int MSG_SEND_AGAIN = 2;
    private static final int MSG_QUEUE = 3;
    private static final int MSG_SEND_QUEUED = 4;
    private static final int MSG_SEND_ALL_QUEUED = 5;

    private MessageRepeatManager repeatManager;

    private HandlerThread thread;
    private Handler handler;
    private Handler.Callback callback;

    public MessageSender() {

        this.repeatManager = null;
        this.thread = null;
        this.handler = null;
        this.callback = null;

        // The repeat manager gets this sender so its Poster can call doSendStoredMessage;
        // setRepeatManager can replace the manager later.
        repeatManager = new MessageRepeatManager(this);

        callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND_TEXT: {
                        int contactHandle = msg.arg1;
                        // arg1 carries the contact or metacontact handle and obj carries the text,
                        // as packed by sendTextMessage.
                        String text = (String) msg.obj;
                        sendMessage(contactHandle, text);
                        break;
                    }
                    case MSG_SEND_AGAIN: {
                        int contactHandle = msg.arg1;
                        History message = (History) msg.obj;
                        repeatMessage(contactHandle, message);
                        break;
                    }
                    case MSG_QUEUE: {
                        int contactHandle = msg.arg1;
                        String text = (String) msg.obj;
                        enqueueMessage(contactHandle, text);
                        break;
                    }
                    case MSG_SEND_QUEUED: {
                        History message = (History) msg.obj;
                        doSendStoredMessage(message);
                        break;
                    }
                    case MSG_SEND_ALL_QUEUED: {
                        if (getRepeatManager() == null) {
                            throw new IllegalStateException("No repeat manager specified");
                        }
                        // Running the pass here keeps resends in order with the other work on this
                        // thread instead of on the repeat manager's executor.
                        getRepeatManager().repeatOnSameThread();
                        break;
                    }
                    default:
                        throw new RuntimeException("Bad code on handler");
                }
                return true;
            }
        };

        thread = new HandlerThread("Message Sender");
        thread.start();
        // getLooper waits until the thread's looper is prepared, so the handler exists before the
        // first message is sent.
        handler = new Handler(thread.getLooper(), callback);
    }

    /**
     * Returns at once; the message is stored and sent later on the sender thread.
     */
    public void sendTextMessage(int contactHandle, String message) {
        Message msg = Message.obtain(handler, MSG_SEND_TEXT, contactHandle, 0, message);
        msg.sendToTarget();
    }

    /**
     * Stores the text as a history row on the sender thread without trying to send it.
     */
    public void addTextToQueue(int contactHandle, String message) {
        Message msg = Message.obtain(handler, MSG_QUEUE, contactHandle, 0, message);
        msg.sendToTarget();
    }

    public void repeatTextMessage(int contactHandle, History message) {
        Message msg = Message.obtain(handler, MSG_SEND_AGAIN, contactHandle, 0, message);
        msg.sendToTarget();
    }

    public void sendAllQueuedMessages() {
        // Removes any pending request of this kind first, so several calls made before the thread
        // gets to them lead to a single repeat pass.
        handler.removeMessages(MSG_SEND_ALL_QUEUED);
        Message msg = Message.obtain(handler, MSG_SEND_ALL_QUEUED);
        msg.sendToTarget();
    }

    /**
     * Resolves a metacontact to its real contact through the core. For a metacontact the core gets
     * the metacontact handle with 0 as contact handle; otherwise it gets 0 as metacontact handle
     * and the real contact's handle. The history row is not updated here.
     */
    private void repeatMessage(int contactHandle, History message) {

        Contact targetContact = QipRebornApplication.getContacts().getContactOrMetacontact(contactHandle, false);
        Contact realContact = targetContact;

        if (targetContact != null && targetContact.isMeta()) {
            int realHandle = QipRebornApplication.getQipCore().resolveRealContact(targetContact.getHandle());
            realContact = QipRebornApplication.getContacts().getContact(realHandle, false);
        }

        if (realContact == null) {
            Log.e("SendTask", "Repeated message to unknown contact");
        } else {
            int metaHandle = targetContact.isMeta() ? targetContact.getHandle() : 0;
            int currentHandle = targetContact.isMeta() ? 0 : realContact.getHandle();

            QipRebornApplication.getQipCore().
                    sendTextMessage(realContact.getAccountHandle(), metaHandle, currentHandle, message.getPacketId(),
                            message.getText());
        }
    }

    /**
     * Looks up the account by type and login and the contact by uin within that account, then
     * sends to the real contact with no metacontact handle. If either lookup fails it only logs
     * and leaves the row's progress unchanged.
     */
    protected void doSendStoredMessage(History message) {

        AccountInfo account = QipRebornApplication.getContacts().
                findAccountByTypeAndLogin(message.getAccountType(), message.getAccountUin());

        if (account == null) {
            DebugHelper.e(getClass().getSimpleName(), "No account found");
            return;
        }

        Contact realContact = QipRebornApplication.getContacts().
                findContactByUinAndAccount(message.getContactUin(), account.getNativeHandle());

        if (realContact == null) {
            Log.e("SendTask", "Message to unknown contact");
        } else {
            int noMetacontact = 0;
            int currentHandle = realContact.getHandle();

            int messageHandle = QipRebornApplication.getQipCore().sendTextMessage(realContact.getAccountHandle(), noMetacontact, currentHandle,
                    message.getPacketId(), message.getText());

            // In this case progress is left as it was.
            if (messageHandle == 0 || NetworkWatcher.isNetworkAvailable() == false) {
                DebugHelper.w("NetworkWatcher", "Message is not sent or no network available!");
            } else {
                // Any value other than 0 takes the row out of the repeat manager's "progress = 0"
                // filter. A delivery acknowledgement that came first is kept.
                message.load(QipRebornApplication.getInstance());
                if (message.getProgress() < History.MESSAGE_PROGRESS_SENT) {
                    message.setProgress(History.MESSAGE_PROGRESS_SENT);
                    message.save(QipRebornApplication.getInstance());
                }
                DebugHelper.d(getClass().getSimpleName(), "Message sent as " +
                        Integer.toString(messageHandle));

                QipRebornApplication.getInstance().getNotificationManager().notifyOutgoingMessage();

            }
        }
    }

    /**
     * Resolves the handle to a real contact, keeping the metacontact itself when the core returns
     * 0, then saves a new outgoing history row. The first save assigns the row id. The second save
     * stores the contact handle and reuses that id as packet id, e.g. row 57 is sent with packet
     * id 57. Returns null if the contact is unknown or the first save yields id 0.
     */
    private History enqueueMessage(int handle, String message) {
        Contact targetContact = QipRebornApplication.getContacts().getContactOrMetacontact(handle, false);

        if (targetContact == null) {
            return null;
        }
        Contact realContact = targetContact;

        if (targetContact.isMeta()) {
            int realHandle = QipRebornApplication.getQipCore().resolveRealContact(handle);
            if (realHandle != 0) {
                realContact = QipRebornApplication.getContacts().getContact(realHandle, false);
            }
        }

        if (realContact == null) {
            DebugHelper.e(getClass().getSimpleName(), "Contact cannot be found");
            return null;
        }

        History outgoingMessage = HistoryHelper.createOutgoingForContact(realContact);


        outgoingMessage.setText(message);
        outgoingMessage.save(QipRebornApplication.getInstance());

        if (outgoingMessage.getId() != 0) {
            outgoingMessage.setContactHandle(realContact.getHandle());
            outgoingMessage.setPacketId(outgoingMessage.getId());
            outgoingMessage.save(QipRebornApplication.getInstance());
        } else {
            Log.e("SendTask", "Message is NOT saved");
            return null;
        }

        return outgoingMessage;
    }

    /**
     * Runs on the sender thread; nothing is sent when enqueueMessage returns null.
     */
    private void sendMessage(int handle, String message) {

        History outgoingMessage = enqueueMessage(handle, message);
        if (outgoingMessage == null) {
            return;
        }
        doSendStoredMessage(outgoingMessage);
    }

    /**
     * Replaces the manager used by MSG_SEND_ALL_QUEUED; with null, that request throws
     * IllegalStateException on the sender thread.
     */
    public void setRepeatManager(MessageRepeatManager repeatManager) {
        this.repeatManager = repeatManager;
    }

    private MessageRepeatManager getRepeatManager() {
        return repeatManager;
    }
}
