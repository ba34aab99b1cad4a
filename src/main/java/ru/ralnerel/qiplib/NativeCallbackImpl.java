/*
 * Translates numbered callbacks from the native bridge into updates of the application's state,
 * accounts, contact list, message history and notifications. Each public callback switches on an
 * integer event code and ignores codes it does not list; most work is delegated to private
 * handlers that read from the native info objects and write through the contact list manager from
 * QipRebornApplication. Almost every change is followed by a notifyAccounts, notifyContacts or
 * notifyChats call with a delay interval, so the UI hears about it. The only state kept in the
 * class itself is a per-account counter of automatic Facebook redirect resends.
 */
package ru.ralnerel.qiplib;

import android.util.Log;
import android.util.SparseIntArray;

import java.util.Date;
import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.Group;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.data.QipContactListManager;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.data.XStatus;
import ru.ralnerel.reborn.messaging.MessageSender;
import ru.ralnerel.reborn.util.ContactsHelper;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.HistoryHelper;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.StringUtils;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.VirtualGettext;
import ru.ralnerel.reborn.util.registration.AddrBookUtils;

/**
 * Each callback runs through a switch on the event code; codes not listed fall through with no
 * effect, and some overloads handle no codes at all.
 */
public class NativeCallbackImpl implements NativeBridgeHandlerCallbacks {
    /**
     * Keyed by account handle; counts how many times the stored token response was resent for a
     * Facebook URL event. get(handle, 0) gives 0 for accounts never seen, and the entry is deleted
     * when the URL dialog is shown, so the next round starts from 0 again.
     */
    private SparseIntArray tokenRetries = new SparseIntArray();

    public NativeCallbackImpl() {

    }

    @Override
    public void onSimpleEvent(int event) {
        switch (event) {
            case 1:
                DebugHelper.d(getClass().getSimpleName(), "MSG_PROTOCOLS_LOADED");
                // Compares enum ordinals so the state only moves forward to STARTED; a state
                // already past it, such as READY, is left as it is.
                if (QipRebornApplication.getInstance().getState().getNativeState().ordinal()
                        < QipRebornApplication.NativeState.STARTED.ordinal()) {
                    QipRebornApplication.getInstance().getState().setNativeState(QipRebornApplication.NativeState.STARTED);
                }

                SettingsHelper helper = new SettingsHelper(QipRebornApplication.getInstance());
                List<AccountInfo> accounts = QipRebornApplication.getContacts().getAccounts();

                // READY needs at least one known account; with an empty list the state stays where
                // the check above left it.
                if (accounts.size() > 0) {
                    QipRebornApplication.getInstance().getState().setNativeState(QipRebornApplication.NativeState.READY);
                }

                // When saved statuses are enabled, each account gets back its last stored status;
                // the UserStatus is wrapped in a Status so it can be turned into the native enum,
                // whose ordinal is what setStatus takes.
                if (helper.isSaveStatuses() && accounts.size() > 0) {
                    for (AccountInfo info : accounts) {
                        final Status.UserStatus ustatus = SettingsHelper.getLastAccountStatus(info.getNativeHandle());
                        Status status = new Status();
                        status.setStatus(ustatus);
                        QipRebornApplication.getQipCore().setStatus(info.getNativeHandle(), status.toNativeStatus().ordinal());
                    }

                }
                break;
            case 22:
                // Set without any ordinal check, so this can move the state backwards from READY
                // or STARTED.
                QipRebornApplication.getInstance().getState().setNativeState(QipRebornApplication.NativeState.WAITING_FOR_BASE_ACCOUNT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccountSimpleEvent(int accountHandle, int event) {
        switch (event) {
            case 3:
            // Codes 3 and 7 share one path: the account is described from the native side by its
            // handle, then created or updated locally.
            case 7: {
                NativeAccountInfo info = new NativeAccountInfo();
                info.describeAccountByHandle(accountHandle);

                AccountInfo.AccountTypes type = info.getQipAccountType();

                // A BROKEN type is only logged; no local AccountInfo is created and no
                // notification is sent.
                if (type.equals(AccountInfo.AccountTypes.BROKEN)) {
                    DebugHelper.e(getClass().getSimpleName(), "Unknown type of account!");
                } else {
                    // Name and UIN are copied after createOrUpdateAccount, so an existing entry
                    // gets the current values from the native description.
                    AccountInfo ainfo = QipRebornApplication.getContacts().createOrUpdateAccount(accountHandle, type);
                    ainfo.setDisplayedName(info.display_name);
                    ainfo.setUin(info.uin);
                    QipRebornApplication.getContacts().notifyAccounts(QipContactListManager.VERY_SHORT_NOTIFY_INTERVAL);
                    // Only the account whose handle equals the base account handle is locked; this
                    // path never unlocks an account.
                    int baseAccountHandle = QipRebornApplication.getQipCore().getBaseAccountHandle();
                    if (accountHandle == baseAccountHandle) {
                        ainfo.setLocked(true);
                    }

                    QipRebornApplication.getContacts().notifyChats(QipContactListManager.VERY_SHORT_NOTIFY_INTERVAL);
                }
                break;
            }

            // Code 4 drops the account and any pending UI events for it; notifyNewEvents runs even
            // when there were none, so listeners refresh after the removal.
            case 4:
                QipRebornApplication.getContacts().deleteAccountInfo(accountHandle);
                if (QipRebornApplication.getInstance().getUiEventsManager().hasEvents(accountHandle)) {
                    QipRebornApplication.getInstance().getUiEventsManager().clear(accountHandle);
                }
                QipRebornApplication.getInstance().getUiEventsManager().notifyNewEvents();
                QipRebornApplication.getContacts().notifyAccounts(50);
                break;

            case 28: {
                // Code 28 flags the account's credentials as bad; an unknown handle is ignored
                // without logging.
                AccountInfo accInfo = QipRebornApplication.getContacts().getAccountInfo(accountHandle);
                if (accInfo != null) {
                    accInfo.setBadCredentials(true);
                    QipRebornApplication.getContacts().notifyAccounts(QipContactListManager.SHORT_NOTIFY_INTERVAL);
                }
                break;
            }
        }
    }

    @Override
    public void onAccountWarning(int accountHandle, String firstString, String secondString, int event) {
        // Looked up once for both cases and may be null; each case checks it before use.
        AccountInfo info = QipRebornApplication.getContacts().getAccountInfo(accountHandle);

        switch (event) {
            case 16: {
                DebugHelper.d(getClass().getSimpleName(), "MSG_PROTOCOLS_WARNING");
                // The text is translated first and finalizeReference is called on firstString
                // afterwards; here the reference is finalized whether or not the account is known.
                String translated = VirtualGettext.getText(firstString);
                QipRebornApplication.getQipCore().finalizeReference(firstString);
                if (info != null) {
                    info.setErrorMessage(translated);
                    QipRebornApplication.getContacts().notifyAccounts(QipContactListManager.SHORT_NOTIFY_INTERVAL);
                }
                break;
            }

            // Запрошено открытие в браузере
            case 17:
            case 21: {
                final String url = firstString;
                if (info != null) {
                    DebugHelper.d(getClass().getSimpleName(), "MSG_PROTOCOLS_OPEN_URL received for " + info.getDisplayedName() + ": " + url);
                    // Non-Facebook accounts just queue the URL for the UI; Facebook accounts first
                    // try to answer it with the last stored token response.
                    if (!info.getType().equals(AccountInfo.AccountTypes.FACEBOOK)) {
                        QipRebornApplication.getInstance().getUiEventsManager().addUrlEvent(accountHandle, url);
                    } else {
                        String lastResponse = SettingsHelper.getLastTokenResponse(accountHandle);
                        // Trace: tryCount 0 sends and stores 1, tryCount 1 sends and stores 2,
                        // tryCount 2 falls to the dialog and deletes the entry. An empty stored
                        // response goes to the dialog at once.
                        Integer tryCount = tokenRetries.get(accountHandle, 0);
                        if (!StringUtils.isEmpty(lastResponse) && tryCount <= 1) {
                            QipRebornApplication.getQipCore().sendFacebookRedirectUrl(accountHandle, lastResponse);
                            tokenRetries.put(accountHandle, tryCount + 1);
                        } else {
                            // Deleting the counter here means a later URL event starts the
                            // automatic resends again from 0.
                            QipRebornApplication.getInstance().getUiEventsManager().addUrlDialogEvent(accountHandle, url);
                            tokenRetries.delete(accountHandle);
                        }
                    }

                    QipRebornApplication.getQipCore().finalizeReference(firstString);
                    // Set for both branches, so the account is flagged whenever a URL event for a
                    // known account arrives.
                    info.setImportantEvents(true);
                    QipRebornApplication.getInstance().getUiEventsManager().notifyNewEvents();
                }
                break;
            }
        }
    }

    @Override
    public void onAccountStatusEvent(int accountHandle, int status, int event) {
        // The status is used as an index into NativeStatus.values(), so anything below 0 or at or
        // above its length is rejected and the exception goes back to the caller.
        if ((status < 0) || (status >= NativeBridge.NativeStatus.values().length)) {
            throw new IllegalArgumentException("Bad status index from native code");
        }

        NativeBridge.NativeStatus stat = NativeBridge.NativeStatus.values()[status];

        // Handle 0 updates the app-wide status instead of an account; the connecting flag is true
        // only for Connecting, and the notification icon is adjusted after both are set.
        if (accountHandle == 0) {
            // Check for global status
            Log.i(getClass().getSimpleName(), "Global status change to " + stat.toUserStatus().name());
            QipRebornApplication.getInstance().getGlobalStatus().setStatus(stat.toUserStatus());
            QipRebornApplication.getInstance().setGlobalConnecting(stat.equals(NativeBridge.NativeStatus.Connecting));
            QipRebornApplication.getInstance().getNotificationManager().adjustIcon();
        } else {
            AccountInfo accInfo = QipRebornApplication.getContacts().getAccountInfo(accountHandle);
            if (accInfo == null) {
                Log.e(getClass().getSimpleName(), "Event for unknown account");
            } else {
                // Connecting only marks the account busy and keeps its previous user status; any
                // other status is stored and clears busy.
                if (stat.equals(NativeBridge.NativeStatus.Connecting)) {
                    Log.i(getClass().getSimpleName(), "Setting account busy...");
                    accInfo.setBusy(true);
                } else {
                    Status.UserStatus choosedStatus = stat.toUserStatus();
                    // Set before the flush, whose thread skips the messages of accounts still
                    // offline.
                    accInfo.setUserStatus(choosedStatus);
                    // isBusy is read before setBusy(false) below, so the online notification and
                    // the queue flush happen only for the first non-offline status after
                    // Connecting; a status change while not busy sends nothing.
                    if (accInfo.isBusy()) {
                        if (!choosedStatus.equals(Status.UserStatus.OFFLINE)) {
                            // We finally got online
                            QipRebornApplication.getInstance().getNotificationManager().notifyOnline();
                            MessageSender sender = QipRebornApplication.getInstance().getSender();
                            if (sender != null) {
                                sender.sendAllQueuedMessages();
                            }
                        }
                    }
                    // Cleared for every status other than Connecting, OFFLINE included.
                    accInfo.setBusy(false);
                }

                // Runs for both branches, so the busy flag set for Connecting is shown as well.
                QipRebornApplication.getContacts().notifyAccounts(QipContactListManager.VERY_SHORT_NOTIFY_INTERVAL);
            }
        }

    }

    @Override
    public void onAccountContactListEvent(int accountHandle, int event) {
        switch (event) {
            // Code 25 refreshes the contact list with the manager's default interval.
            case 25:
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_ACC_LOADED");
                broadcastContactChanges();
                break;
        }
    }

    @Override
    public void onContactSimpleEvent(int groupHandle, int contactHandle, int event) {
        switch (event) {
            // Code 3 only logs; the refresh for this pair is issued when code 4 arrives.
            case 3:
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_TRANS_BEGIN");
                break;
            case 4:
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_TRANS_END");
                broadcastContactChanges();
                break;
            case 9:
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_CONTACT_DELETE");
                handleContactDeleted(contactHandle, groupHandle, event);
                break;

            case 11:
            // Codes 11 and 26 copy every property reported by NativeUserinfo into the contact; the
            // puts happen between disableInfoCallback and enableInfoCallback.
            case 26: {
                DebugHelper.d(getClass().getSimpleName(), "MSG_PROTOCOLS_CONTACT_DETAILS_RECEIVED");
                Contact cont = QipRebornApplication.getContacts().getContact(contactHandle);
                cont.disableInfoCallback();

                NativeUserinfo ci = new NativeUserinfo();
                ci.getContactInfo(contactHandle);
                for (String key : ci.getProperties()) {
                    cont.putInfo(key, ci.getInfo(key));
                }

                cont.enableInfoCallback();

                break;
            }

            // Delivered message marker
            case 14: {
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_CONTACT_ACK_RECEIVED");
                // For code 14 the groupHandle argument carries the message handle. The matching
                // history entry is marked delivered and its packet id reset to 0; an unknown
                // contact is ignored silently, an unknown message only logs a warning.
                int messageHandle = groupHandle;
                Contact c = QipRebornApplication.getContacts().getContact(contactHandle, false);
                if (c != null) {
                    History h = HistoryHelper.findByMessageId(c, messageHandle);
                    if (h != null) {
                        h.setProgress(History.MESSAGE_PROGRESS_DELIVERED);
                        h.setPacketId(0);
                        h.save(QipRebornApplication.getInstance());
                    } else {
                        Log.w(getClass().getSimpleName(), "Unable to find delivered message");
                    }
                }

                break;
            }

            case 16: {
                // Resolves the contact to its metacontact through getParentHandle when it is not a
                // metacontact already; the lookup passes false like the other optional lookups
                // here.
                Contact typer = QipRebornApplication.getContacts().getContactOrMetacontact(contactHandle, false);
                if (typer != null) {
                    Contact realTyper = typer;
                    if (!typer.isMeta()) {
                        realTyper = QipRebornApplication.getContacts().getMetaContact(typer.getParentHandle(), false);
                    }
                }

                break;

            }

        }
    }

    @Override
    public void onContactStatusEvent(int groupHandle, int contactHandle, int status, String statusText, int event) {
        // This overload handles no codes; every event reaches the default branch.
        switch (event) {
            default:
                break;
        }
    }

    @Override
    public void onContactStatusEvent(NativeContactStatusInfo ncsi, int event) {
        switch (event) {
            // Code 8 adds a contact and code 10 changes its status; other codes are ignored.
            case 8:
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_CONTACT_ADDED");
                handleContactAdded(ncsi, event);
                break;
            case 10:
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_CONTACT_STATUS_CHANGED");
                handleContactStatusChanged(ncsi, event);
                break;
        }
    }

    @Override
    public void onGroupSimpleEvent(int groupHandle, String groupName, int event) {
        // Plain groups and meta groups share one handler, which tells them apart only by event
        // code, so a code is handled the same whichever callback delivers it.
        handleGroupEvent(groupHandle, groupName, event);
    }

    @Override
    public void onMetaGroupSimpleEvent(int mgroupHandle, String mgroupName, int event) {
        handleGroupEvent(mgroupHandle, mgroupName, event);
    }

    @Override
    public void onMetaContactSimpleEvent(int groupHandle, int contactHandle, int event) {
        switch (event) {
            // Code 21 deletes the metacontact; code 24 reloads its avatar and refreshes contact
            // and chat lists, only when the metacontact is known.
            case 21:
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_MCONTACT_DELETE");
                handleMetaContactDeleted(contactHandle, groupHandle, event);
                break;

            case 24: {
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_MCONTACT_AVATAR_CHANGED");
                Contact c = QipRebornApplication.getContacts().getMetaContact(contactHandle, false);
                if (c != null) {
                    c.updateAvatar();
                    QipRebornApplication.getContacts().notifyContacts(QipContactListManager.MEDIUM_NOTIFY_INTERVAL);
                    QipRebornApplication.getContacts().notifyChats(QipContactListManager.MEDIUM_NOTIFY_INTERVAL);
                }

                break;
            }
        }

    }

    @Override
    public void onMetaContactStatusEvent(int groupHandle, int contactHandle, int status, String statusText, int event) {
        // This overload handles no codes; every event reaches the default branch.
        switch (event) {
            default:
                break;
        }
    }

    @Override
    public void onMetaContactStatusEvent(NativeContactStatusInfo ncsi, int event) {
        switch (event) {
            // Code 20 adds a metacontact and code 22 changes its status; other codes are ignored.
            case 20:
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_MCONTACT_ADDED");
                handleMetaContactAdded(ncsi, event);
                break;
            case 22:
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_MCONTACT_STATUS_CHANGED");
                handleMetaContactStatusChanged(ncsi, event);
                break;
        }
    }

    @Override
    public void onMessageEvent(int contactHandle, NativeMessageInfo info, int event) {
        // Incoming message
        if (event == 13) {
            DebugHelper.d(getClass().getSimpleName(), "Message event");
            DebugHelper.d(getClass().getSimpleName(), "\tHandle: " + Integer.toString(info.handle));
            DebugHelper.d(getClass().getSimpleName(), "\tContact Handle: " + Integer.toString(info.contactHandle));
            DebugHelper.d(getClass().getSimpleName(), "\tMetacontact Handle: " + Integer.toString(info.metaContactHandle));
            DebugHelper.d(getClass().getSimpleName(), "\tText: " + info.text);
            DebugHelper.d(getClass().getSimpleName(), "\tText 2: " + info.text2);
            DebugHelper.d(getClass().getSimpleName(), "\tLon-Lat: " + Float.toString(info.longitude) + ":" + Float.toString(info.latitude));
            // messageType indexes NativeMessageType.values() directly; a value outside the enum
            // throws ArrayIndexOutOfBoundsException before any handler runs.
            NativeBridge.NativeMessageType mtype = NativeBridge.NativeMessageType.values()[info.messageType];
            DebugHelper.d(getClass().getSimpleName(), "\tType: " + mtype.toString());


            // Three text types share handleTextMessage and auth requests go to handleAuthRequest;
            // any other type is only logged.
            if (mtype.equals(NativeBridge.NativeMessageType.text)) {
                handleTextMessage(contactHandle, info, event);
            }

            if (mtype.equals(NativeBridge.NativeMessageType.offline_text)) {
                handleTextMessage(contactHandle, info, event);
            }

            if (mtype.equals(NativeBridge.NativeMessageType.push_text)) {
                handleTextMessage(contactHandle, info, event);
            }

            if (mtype.equals(NativeBridge.NativeMessageType.auth_request)) {
                handleAuthRequest(contactHandle, info, event);
            }

            // Counted for every incoming message event, whatever its type and whether or not a
            // handler stored it.
            SettingsHelper.incrementEventCount(SettingsHelper.Events.receive_message.name());
        }

        // Sent message confirmation
        if (event == 9) {
            // Sent confirmations update the history entry, and the send counter is incremented
            // even when the contact or message was not found.
            handleMessageSent(contactHandle, info);
            SettingsHelper.incrementEventCount(SettingsHelper.Events.send_message.name());
        }
    }

    /**
     * Stores an incoming auth request in history, updates the metacontact's unread flag and
     * preview, opens its chat and shows a notification.
     */
    private void handleAuthRequest(int contactHandle, NativeMessageInfo info, int event) {
        Date stamp;
        // unixTime is in seconds and Date takes milliseconds, so 1500 becomes 1500000 ms; zero or
        // a negative value falls back to the current time.
        if (info.unixTime > 0) {
            stamp = new Date(info.unixTime * 1000);
        } else {
            stamp = new Date();
        }

        // Returns after logging when the contact is unknown; an unknown account also ends the
        // method, without a log.
        Contact c = QipRebornApplication.getContacts().getContact(contactHandle);
        if (c == null) {
            Log.e(getClass().getSimpleName(), "Auth message for unknown contact");
        } else {
            AccountInfo targetAccount = QipRebornApplication.getContacts().getAccountInfo(c.getAccountHandle());
            if (targetAccount != null) {
                String preparedText = targetAccount.getMessageTextFilter().filterIncoming(info.text);

                // The entry from findAuthRequestOrCreateNewForContact is overwritten with the new
                // text, time, type and unread flag before saving.
                History h = HistoryHelper.findAuthRequestOrCreateNewForContact(c);
                h.setText(preparedText);
                h.setDateTime(stamp);
                h.setType(History.MESSAGE_TYPE_AUTH);
                h.setUnread(true);
                h.save(QipRebornApplication.getInstance());

                // The metacontact comes from info.metaContactHandle, not from the contact's
                // parent.
                Contact meta = QipRebornApplication.getContacts().getMetaContact(info.metaContactHandle);
                if (meta != null) {
                    // Unread is set only when this metacontact's chat is not the current one;
                    // preview and chat opening happen either way.
                    if (QipRebornApplication.getInstance().getCurrentChatId() != meta.getHandle()) {
                        meta.setUnread(true);
                        QipRebornApplication.getContacts().notifyContacts(QipContactListManager.MEDIUM_NOTIFY_INTERVAL);
                    }
                    meta.setPreview(StringUtils.getPreview(h.getText()));

                    QipRebornApplication.getContacts().openChatWithMetacontact(meta.getHandle());
                    QipRebornApplication.getContacts().notifyChats(QipContactListManager.MEDIUM_NOTIFY_INTERVAL);
                }

                // The notification gets the raw info.text, not the filtered text saved in history.
                QipRebornApplication.getInstance().getNotificationManager().notifyIncomingAuth(c, info.text);
            }
        }
    }

    /**
     * Saves an incoming text message with its attachments, then updates the metacontact and shows
     * a notification; the timestamp follows the same seconds-to-milliseconds rule as
     * handleAuthRequest.
     */
    private void handleTextMessage(int contactHandle, NativeMessageInfo info, int event) {
        Date stamp;
        if (info.unixTime > 0) {
            stamp = new Date(info.unixTime * 1000);
        } else {
            stamp = new Date();
        }

        DebugHelper.d(getClass().getSimpleName(), "\tUNIX time: " + Long.toString(info.unixTime));
        DebugHelper.d(getClass().getSimpleName(), "\tTimestamp: " + stamp.toString());

        Contact c = QipRebornApplication.getContacts().getContact(contactHandle);
        if (c == null) {
            Log.e(getClass().getSimpleName(), "Message for unknown contact");
        } else {
            // Messages from contacts not added by the user are dropped entirely in antispam mode
            // 2: nothing is saved or notified. Any other mode continues.
            if (!c.isAddedByUser()) {
                SettingsHelper settings = new SettingsHelper(QipRebornApplication.getInstance());
                if (settings.getAntispamMode() == 2) {
                    return;
                }
            }

            // Without a known account for the contact the message is neither saved nor notified.
            AccountInfo targetAccount = QipRebornApplication.getContacts().getAccountInfo(c.getAccountHandle());
            if (targetAccount != null) {
                String preparedText = targetAccount.getMessageTextFilter().filterIncoming(info.text);

                History h = HistoryHelper.createIncomingForContact(c);
                h.setText(preparedText);
                h.setDateTime(stamp);
                h.setType(History.MESSAGE_TYPE_TEXT);
                h.setUnread(true);
                // Each attachment index yields a list of parts that all extend one
                // History.Attachment; e.g. a list of three parts gives one attachment built from
                // all three, and an empty list adds nothing.
                if (info.hasAttachments()) {
                    DebugHelper.d(getClass().getSimpleName(), "Message contains attachments");
                    info.dump();
                    for (int i = 0; i < info.getAttachmentsCount(); i++) {
                        List<NativeMessageInfo.Attachment> attachment = info.getAttachment(i);
                        if (attachment.size() != 0) {
                            History.Attachment attach = new History.Attachment();
                            for (int k = 0; k < attachment.size(); k++) {
                                attachment.get(k).extendHistoryAttachment(attach);
                            }

                            h.addAttachment(attach);
                        }
                    }
                }

                h.save(QipRebornApplication.getInstance());

                Contact meta = QipRebornApplication.getContacts().getMetaContact(info.metaContactHandle);
                if (meta != null) {
                    if (QipRebornApplication.getInstance().getCurrentChatId() != meta.getHandle()) {
                        meta.setUnread(true);
                        // Same flow as in handleAuthRequest, but with literal delays of 150 and 50
                        // instead of the named interval constants.
                        QipRebornApplication.getContacts().notifyContacts(150);
                    }
                    meta.setPreview(StringUtils.getPreview(h.getText()));

                    QipRebornApplication.getContacts().openChatWithMetacontact(meta.getHandle());
                    QipRebornApplication.getContacts().notifyChats(50);
                }
                DebugHelper.i(getClass().getSimpleName(), "Message '" + h.getText() + "' is saved with id " + Integer.toString(h.getId()));
                // As for auth requests, the notification receives the unfiltered info.text.
                QipRebornApplication.getInstance().getNotificationManager().notifyNewMessage(c, info.text);
            }
        }

    }

    /**
     * Marks the history entry matching info.handle as sent. A contact handle of 0 skips
     * everything; an unknown contact or message is logged and ends the method.
     */
    private void handleMessageSent(int contactHandle, NativeMessageInfo info) {
        if (contactHandle != 0) {
            Contact c = QipRebornApplication.getContacts().getContact(contactHandle);

            if (c == null) {
                DebugHelper.e(getClass().getSimpleName(), "Message confirmed for unknown contact");
                return;
            }

            History h = HistoryHelper.findByMessageId(c, info.handle);
            if (h == null) {
                DebugHelper.e(getClass().getSimpleName(), "Unknown message " + Integer.toString(info.handle));
                return;
            }

            DebugHelper.i(getClass().getSimpleName(), "Message confirmed: " + h.getText());
            h.setProgress(History.MESSAGE_PROGRESS_SENT);
            h.save(QipRebornApplication.getInstance());
        }
    }

    /**
     * Codes 5 and 17 create or update a plain or meta group, setting the meta flag to match; 6 and
     * 19 delete them. Only meta groups get a translated title, and each case refreshes the contact
     * list.
     */
    private void handleGroupEvent(int groupHandle, String groupName, int event) {
        switch (event) {
            case 5: {
                Group g = QipRebornApplication.getContacts().createOrUpdateGroup(groupName, groupHandle);
                g.setMeta(false);
                QipRebornApplication.getContacts().notifyContacts(QipContactListManager.SHORT_NOTIFY_INTERVAL);
                break;
            }

            case 6: {
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_GROUP_DELETE");
                QipRebornApplication.getContacts().deleteGroup(groupHandle);

                QipRebornApplication.getContacts().notifyContacts(QipContactListManager.SHORT_NOTIFY_INTERVAL);
                break;
            }

            case 17: {
                Group mg = QipRebornApplication.getContacts().createOrUpdateMetaGroup(groupName, groupHandle);
                mg.setMeta(true);
                mg.setTitle(VirtualGettext.getText(groupName));
                QipRebornApplication.getContacts().notifyContacts(QipContactListManager.SHORT_NOTIFY_INTERVAL);
                break;
            }

            case 19: {
                DebugHelper.d(getClass().getSimpleName(), "MSG_CL_MGROUP_DELETE");
                QipRebornApplication.getContacts().deleteMetagroup(groupHandle);
                QipRebornApplication.getContacts().notifyContacts(QipContactListManager.SHORT_NOTIFY_INTERVAL);
                break;
            }
        }
    }

    /**
     * Adds or updates a contact only when the account named in its known contact info exists;
     * otherwise the event is dropped without logging.
     */
    private void handleContactAdded(NativeContactStatusInfo ncsi, int event) {
        NativeContactInfo cInfo = ncsi.getKnownContactInfo();
        int handle = cInfo.account_handle;
        AccountInfo info = QipRebornApplication.getContacts().getAccountInfo(handle);
        if (info != null) {
            Contact c = QipRebornApplication.getContacts().createOrUpdateContact(ncsi.getContactHandle(), ncsi.getGroupHandle(), cInfo);

            // The status code indexes NativeStatus.values() with no range check, unlike
            // onAccountStatusEvent.
            NativeBridge.NativeStatus nStatus = NativeBridge.NativeStatus.values()[ncsi.getStatusCode()];
            c.setUserStatus(nStatus.toUserStatus());
            c.setStatusTitle(ncsi.getStatusText());

            extractInfoFromImages(c, ncsi);
            // Runs after extractInfoFromImages, so the account's type replaces any display type
            // that method set.
            c.setDisplayAsType(info.getType());
            c.setAccountHandle(info.getNativeHandle());
        }
    }

    private void handleContactDeleted(int contactHandle, int groupHandle, int event) {
        QipRebornApplication.getContacts().deleteContact(contactHandle);
    }

    private void handleMetaContactDeleted(int contactHandle, int groupHandle, int event) {
        QipRebornApplication.getContacts().deleteMetacontact(contactHandle);
        QipRebornApplication.getContacts().notifyContacts(QipContactListManager.SHORT_NOTIFY_INTERVAL);
        QipRebornApplication.getContacts().notifyChats(QipContactListManager.SHORT_NOTIFY_INTERVAL);
    }

    /**
     * Passes null contact info, so the contact is created or updated from its handles alone; no
     * list refresh is sent here.
     */
    private void handleContactStatusChanged(NativeContactStatusInfo ncsi, int event) {
        DebugHelper.d(getClass().getSimpleName(), "Contact status changed");
        Contact c = QipRebornApplication.getContacts().createOrUpdateContact(ncsi.getContactHandle(), ncsi.getGroupHandle(), null);

        NativeBridge.NativeStatus nStatus = NativeBridge.NativeStatus.values()[ncsi.getStatusCode()];
        c.setUserStatus(nStatus.toUserStatus());
        c.setStatusTitle(ncsi.getStatusText());

    }

    /**
     * Updates a metacontact's status, keeps the old avatar when the new one is null or empty,
     * marks it added and authorized, then reads its images.
     */
    private void handleMetaContactStatusChanged(NativeContactStatusInfo ncsi, int event) {
        Contact c = QipRebornApplication.getContacts().createOrUpdateMetaContact(ncsi.getContactHandle(), ncsi.getGroupHandle(), null);

        NativeBridge.NativeStatus nStatus = NativeBridge.NativeStatus.values()[ncsi.getStatusCode()];
        c.setUserStatus(nStatus.toUserStatus());
        c.setStatusTitle(ncsi.getStatusText());

        if (ncsi.getAvatar() != null && ncsi.getAvatar().length() > 0) {
            c.setAvatar(ncsi.getAvatar());
        }

        c.setAdded(true);
        c.setAuthorized(true);

        extractInfoFromImages(c, ncsi);

        QipRebornApplication.getContacts().notifyContacts(QipContactListManager.LONG_NOTIFY_INTERVAL);
        QipRebornApplication.getContacts().notifyChats(QipContactListManager.MEDIUM_NOTIFY_INTERVAL);
    }

    /**
     * Each status image is tried as an xstatus first, then as an account type, then as an
     * auth-required marker. The xstatus is reset to None for each image that is not one, so it
     * depends on the last image: images [xstatus, other] end with None.
     */
    private void extractInfoFromImages(Contact c, NativeContactStatusInfo ncsi) {
        for (int i = 0; i < ncsi.getImagesCount(); i++) {
            String image = ncsi.getStatusImage(i);
            XStatus.XStatusCode xstatus = ContactsHelper.detectXStatus(image);
            if (xstatus != null) {
                c.setXStatus(xstatus);
            } else {
                c.setXStatus(XStatus.XStatusCode.None);
                boolean consumed = ContactsHelper.detectAndSetAccountType(c, image);
                if (!consumed) {
                    if (!ContactsHelper.detectAndSetAuthRequired(c, image)) {
                        DebugHelper.d("IMAGES", "Unhandled image: " + image);
                    }
                } else {
                    // The forced metacontact display type is applied only when the image set an
                    // account type.
                    if (ncsi.isForceDisplayAsMeta()) {
                        c.setDisplayAsType(AccountInfo.AccountTypes.UNSPECIFIED);
                    }
                }
            }
        }

    }

    /**
     * Builds a metacontact like the status handler but from its known contact info.
     */
    private void handleMetaContactAdded(NativeContactStatusInfo ncsi, int event) {
        NativeContactInfo cInfo = ncsi.getKnownContactInfo();
        Contact c = QipRebornApplication.getContacts().createOrUpdateMetaContact(ncsi.getContactHandle(), ncsi.getGroupHandle(), cInfo);

        NativeBridge.NativeStatus nStatus = NativeBridge.NativeStatus.values()[ncsi.getStatusCode()];
        c.setUserStatus(nStatus.toUserStatus());
        c.setStatusTitle(ncsi.getStatusText());

        if (ncsi.getAvatar() != null && ncsi.getAvatar().length() > 0) {
            c.setAvatar(ncsi.getAvatar());
        }
        c.setAdded(true);
        c.setAuthorized(true);

        extractInfoFromImages(c, ncsi);

        // Runs after setAdded(true) above, so a metacontact in group 0 always ends up not added.
        if (ncsi.getGroupHandle() == 0) {
            c.setAdded(false);
        }

        QipRebornApplication.getContacts().notifyContacts(QipContactListManager.SHORT_NOTIFY_INTERVAL);
        QipRebornApplication.getContacts().notifyChats(QipContactListManager.MEDIUM_NOTIFY_INTERVAL);
    }

    /**
     * Uses the no-argument notifyContacts, unlike the handlers that pass an interval.
     */
    private void broadcastContactChanges() {
        QipRebornApplication.getContacts().notifyContacts();
    }

    @Override
    public void onTimerEvent(NativeTimerInfo timer, int event) {
        // A null timer or unknown account returns before the switch, so both cases below always
        // have a timer and an account.
        AccountInfo accInfo = null;
        if (timer != null) {
            accInfo = QipRebornApplication.getContacts().getAccountInfo(timer.getAccountHandle(), false);
        }

        if (accInfo == null) {
            return;
        }

        switch (event) {
            case 19:
                if (accInfo != null) {
                    Log.i(getClass().getSimpleName(), "MSG_PROTOCOLS_TIMER_REQUESTED for " + accInfo.getUin());
                    // After scheduling, the application's keepAlive is triggered for code 19; code
                    // 20 removes the given timer.
                    accInfo.scheduleKeepAlive(timer);
                    QipRebornApplication.getInstance().keepAlive();
                }
                break;

            case 20:
                if (accInfo != null) {
                    Log.i(getClass().getSimpleName(), "MSG_PROTOCOLS_TIMER_RELEASED for " + accInfo.getUin());
                    if (timer != null) {
                        accInfo.unscheduleKeepAlive(timer);
                    } else {
                        accInfo.unscheduleAllKeepAlives();
                    }
                }
                break;
        }

    }

    /**
     * The error argument is a result code where 200 means success. Code 1 uploads the local phone
     * book only when the setting is on and the code is 200; codes 2 and 3 report the outcome of
     * save and clear.
     */
    @Override
    public void onPhoneBookEvent(int error, int event) {
        switch (event) {
            // Recieve; after send to server
            case 1: {
                DebugHelper.d(getClass().getSimpleName(), "MSG_SERVERSTORE_REQUEST_DATA_COMPLETE");
                SettingsHelper settings = new SettingsHelper(QipRebornApplication.getInstance());
                if (!settings.isSendPhonebook()) {
                    DebugHelper.d(getClass().getSimpleName(), "Phone book is switched off");
                } else {
                    if (error == 200) {
                        QipRebornApplication.getQipCore().savePhoneBook(AddrBookUtils.queryLocalPhoneBook());
                        DebugHelper.d(getClass().getSimpleName(), "Phone book sent");
                    }
                }
                break;
            }
            // Sent to server
            case 2:
                DebugHelper.d(getClass().getSimpleName(), "MSG_SERVERSTORE_SAVE_DATA_COMPLETE");
                if (error == 200) {
                    DebugHelper.d(getClass().getSimpleName(), "Phone book save complete");
                } else {
                    DebugHelper.e(getClass().getSimpleName(), "Unable to save phone book / " + Integer.toString(error));
                }
                break;
            // Reset
            case 3:
                DebugHelper.d(getClass().getSimpleName(), "MSG_SERVERSTORE_CLEAR_DATA_COMPLETE");
                if (error == 200) {
                    DebugHelper.d(getClass().getSimpleName(), "Phone book reset complete");
                    // Only the clear result is shown to the user as a toast; save results are only
                    // logged.
                    ToastHelper.showShort(R.string.misc_address_book_cleaned);
                } else {
                    DebugHelper.e(getClass().getSimpleName(), "Unable to reset phone book / " + Integer.toString(error));
                    ToastHelper.showShort(R.string.rb_error_unable_to_clean_phones);
                }
                break;

        }
    }

    /**
     * Passes each search result on to the search results manager unchanged, together with its
     * account handle.
     */
    @Override
    public void onAccountSearchEvent(int accountHandle, NativeSearchInfo si) {
        QipRebornApplication.getInstance().getSearchResultsManager().addSearchResult(accountHandle, si);
    }
}
