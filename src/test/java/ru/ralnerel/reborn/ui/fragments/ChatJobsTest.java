/*
 * Robolectric tests that drive the main and chat screens through their views and check chat
 * behaviour: sending and delivery states, notifications for closed chats, the chats tab, message
 * actions, metacontact history, authorization requests, smileys, avatars, the character counter,
 * drafts and offline queuing. Each test begins with signedInWith, which stores the Host and
 * MainScreen in fields that every other helper reads, so it has to run first. Helpers find rows by
 * contact handle or item id in the list adapters and open chats through the contacts tab. They
 * count messages through the history content provider, which does not depend on what the screen
 * shows. Every wait goes through host.until or host.screen with the shared WAIT bound, and short
 * host.run pauses come before clicks on freshly shown views.
 */
package ru.ralnerel.reborn.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.ralnerel.host.Host;
import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.ui.activities.ChatScreen;
import ru.ralnerel.reborn.ui.activities.MainScreen;
import ru.ralnerel.reborn.ui.activities.UserInfoScreen;
import ru.ralnerel.reborn.ui.adapters.InMemoryChatsAdapter;
import ru.ralnerel.reborn.ui.controls.AnimatedSmileySpan;
import ru.ralnerel.reborn.ui.controls.AvatarImageView;
import ru.ralnerel.reborn.ui.controls.AnimatedSmileysView;
import ru.ralnerel.reborn.ui.controls.HistoryItem;
import ru.ralnerel.reborn.ui.controls.HistoryItemAuthRequest;
import ru.ralnerel.reborn.ui.controls.QipSwitcher;
import ru.ralnerel.reborn.util.HistoryHelper;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * The bound passed to every host.until and host.screen call in this class.
     */
    private static final long WAIT = 20000;

    /**
     * Set by signedInWith; the helpers use it for waiting, for finding screens and for the intents
     * sent outside the app.
     */
    private Host host;
    /**
     * The main screen found after launch; null until signedInWith runs, so helpers called before
     * it would fail.
     */
    private MainScreen main;

    @Test
    public void aContactOpensItsChat() {
        Contact friend = signedInWith("olga@ralnerel.ru", "Friend");
        ChatScreen chat = openChat(friend);
        assertEquals("Friend", ((TextView) chat.findViewById(R.id.label_contact_name)).getText().toString());
        // The application's current chat id is the contact's handle, the same value the contacts
        // list uses as the row id.
        assertEquals(friend.getHandle(), QipRebornApplication.getInstance().getCurrentChatId());
    }

    @Test
    public void onATabletTheChatOpensInTheMainScreensPane() {
        // The qualifiers are set before signedInWith launches the host, so the main screen is
        // built in its large landscape layout.
        RuntimeEnvironment.setQualifiers("+large-land");
        Contact friend = signedInWith("tina@ralnerel.ru", "Friend");
        ((ViewPager) main.findViewById(R.id.pager_tabs)).setCurrentItem(1);
        ExpandableListView contacts = main.findViewById(R.id.elist_contacts);
        host.until("the friend's row", () -> contactRow(contacts, friend.getHandle()) >= 0, WAIT);
        int row = contactRow(contacts, friend.getHandle());
        // The clicked view is the on-screen child: the flat row minus the first visible position
        // gives the child index.
        contacts.performItemClick(contacts.getChildAt(row - contacts.getFirstVisiblePosition()), row, friend.getHandle());
        host.run(300);
        // No chat screen is started; the main screen stays on top and shows the chat in its own
        // pane.
        assertTrue(host.top() == main);
        View pane = main.findViewById(R.id.fragment_current_chat);
        assertEquals("Friend", ((TextView) pane.findViewById(R.id.label_contact_name)).getText().toString());
        ((EditText) pane.findViewById(R.id.text_message)).setText("hi");
        pane.findViewById(R.id.button_send).performClick();
        // Two stored messages: the sent "hi" and the contact's answer.
        host.until("the message and its answer", () -> stored(friend) == 2, WAIT);
    }

    @Test
    public void aTypedMessageGoesOutShowsSentThenDeliveredAndComesBack() {
        Contact friend = signedInWith("petr@ralnerel.ru", "Friend");
        ChatScreen chat = openChat(friend);
        // The observer is registered before the send so that the sending state is recorded as
        // well.
        List<Integer> progress = outgoingProgress();
        EditText input = chat.findViewById(R.id.text_message);
        input.setText("hello");
        chat.findViewById(R.id.button_send).performClick();
        // The input is emptied at once by the send, before any answer arrives.
        assertEquals("", input.getText().toString());
        host.until("the echo", () -> rows(chat).size() == 2, WAIT);
        // row(chat, false) is the first outgoing row; icon() gives 0 until its icon shows the
        // delivered drawable.
        host.until("delivered", () -> icon(row(chat, false)) == R.drawable.ic_message_delivered, WAIT);
        // The answer repeats the sent text.
        assertEquals("hello", text(row(chat, true)));
        // sending, sent, delivered: a "sent" never follows the delivery
        assertEquals(List.of(0, 50, 100), progress);
        assertTrue(played(R.raw.outgoing));
        // the answer to the chat in front is not notified
        assertEquals(R.drawable.ic_stat_qip_service, shadowOf((NotificationManager) main.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(R.string.service_name).icon);

        // Enter sends, as the preference says by default
        input.setText("again");
        // Only a key-down event is dispatched; the preference's default makes it send.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", input.getText().toString());
        // Four rows: two messages and their two answers.
        host.until("the second message", () -> rows(chat).size() == 4, WAIT);
        // each answer shows below the message it answers
        ListView list = chat.findViewById(android.R.id.list);
        // Even positions are outgoing and odd ones incoming, e.g. position 1 is the answer to
        // "hello" and position 3 the answer to "again".
        for (int i = 0; i < 4; i++) {
            assertEquals(i % 2 == 1, new History((Cursor) list.getAdapter().getItem(i)).isIncoming());
        }
        // a QIP account has no length limit: no counter
        assertEquals(View.GONE, chat.findViewById(R.id.layout_count_chars).getVisibility());
    }

    @Test
    public void aMessageToAClosedChatIsCountedAndNotifiedAndItsNotificationOpensTheChat() throws PendingIntent.CanceledException {
        Contact friend = signedInWith("anna@ralnerel.ru", "Friend");
        // The chat is finished before the answer comes, so the answer reaches a chat that is not
        // open.
        pingAndLeave(friend);
        // the friend's answer comes while the chat is closed
        ((ViewPager) main.findViewById(R.id.pager_tabs)).setCurrentItem(2);
        // Page 2 of the pager is the chats tab, so getSelectedTab() reads that tab's count.
        QipSwitcher tabs = main.findViewById(R.id.switcher_tabs);
        host.until("the chats tab's count", () -> tabs.getSelectedTab().getEventsCount() == 1, WAIT);
        assertTrue(friend.isUnread());
        // Two stored messages: the ping and its answer.
        assertEquals(2, stored(friend));
        assertTrue(played(R.raw.incoming));
        // The app made the phone vibrate for 400 milliseconds for the incoming message.
        assertEquals(400, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Notification note = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.service_name);
        assertEquals(R.drawable.ic_stat_message, note.icon);
        assertEquals("Friend", shadowOf(note).getContentTitle().toString());
        assertEquals("ping", shadowOf(note).getContentText().toString());
        // The message notification asks for the notification light.
        assertTrue((note.flags & Notification.FLAG_SHOW_LIGHTS) != 0);

        // a tap on the notification opens the chat, which is then read
        note.contentIntent.send();
        // Sending the content intent starts a chat screen, which the test then waits for.
        ChatScreen chat = host.screen(ChatScreen.class, WAIT);
        assertEquals("Friend", ((TextView) chat.findViewById(R.id.label_contact_name)).getText().toString());
        assertTrue(!friend.isUnread());
        note = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.service_name);
        // Once the chat is read, the notification falls back to the service icon.
        assertEquals(R.drawable.ic_stat_qip_service, note.icon);
    }

    @Test
    public void theChatsTabCountsUnreadChatsOpensClosesAndShowsInfo() {
        Contact friend = signedInWith("lena@ralnerel.ru", "Friend");
        // The second contact belongs to the same base account as the friend.
        Contact buddy = contact(QipRebornApplication.getContacts().getAccounts().get(0), "Buddy");
        // Each ping is followed by leaving its chat, so both answers arrive while the chats are
        // closed and both chats end up unread.
        for (Contact c : List.of(buddy, friend)) {
            pingAndLeave(c);
        }
        ((ViewPager) main.findViewById(R.id.pager_tabs)).setCurrentItem(2);
        QipSwitcher tabs = main.findViewById(R.id.switcher_tabs);
        // chatList() is null until a list with the chats adapter is in the view tree; the
        // condition also needs one row per chat.
        host.until("two unread chats", () -> tabs.getSelectedTab().getEventsCount() == 2
                && chatList() != null && chatList().getAdapter().getCount() == 2, WAIT);

        ListView chats = chatList();
        // Rows of the chats list use the contact handle as their item id, which position() looks
        // up.
        chats.performItemClick(null, position(chats, friend.getHandle()), friend.getHandle());
        // Opening the chat reads it; finishing it goes back to the main screen.
        host.screen(ChatScreen.class, WAIT).finish();
        host.screen(MainScreen.class, WAIT);
        host.until("one unread chat", () -> tabs.getSelectedTab().getEventsCount() == 1, WAIT);

        // a long press: close the chat, and the row goes
        contextMenu(chats, friend.getHandle(), R.string.rb_menu_item_close_chat);
        // chatList() is looked up again on each check instead of reusing the earlier reference.
        host.until("the closed chat gone", () -> position(chatList(), friend.getHandle()) < 0, WAIT);
        assertEquals(1, chatList().getAdapter().getCount());
        // the info action asks for the contact's info screen
        contextMenu(chatList(), buddy.getHandle(), R.string.rb_menu_item_contact_info);
        // The started intent is only peeked at, so the info screen itself is not launched here.
        Intent info = shadowOf(main).peekNextStartedActivity();
        assertEquals(UserInfoScreen.class.getName(), info.getComponent().getClassName());
        // The handle travels as an int extra under this key; 0 would mean it is absent.
        assertEquals(buddy.getHandle(), info.getIntExtra("UserInfoScreen.EXTRA_CONTACT_HANDLE", 0));
    }

    @Test
    public void aMessageIsCopiedQuotedSharedAndDeleted() {
        Contact friend = signedInWith("dina@ralnerel.ru", "Friend");
        ChatScreen chat = openChat(friend);
        EditText input = chat.findViewById(R.id.text_message);
        input.setText("hello");
        chat.findViewById(R.id.button_send).performClick();
        // Both the row count and the delivered icon are checked, so the actions below work on a
        // delivered message and its answer.
        host.until("delivered", () -> rows(chat).size() == 2 && icon(row(chat, false)) == R.drawable.ic_message_delivered, WAIT);

        // a tap opens the balloon: a delivered message can't be sent again
        View balloon = balloon(chat, first(chat, false));
        // The retry button stays hidden for a delivered message.
        assertEquals(View.GONE, balloon.findViewById(R.id.button_retry).getVisibility());
        balloon.findViewById(R.id.button_copy).performClick();
        // The pause lets the toast be posted before its text is read.
        host.run(100);
        assertEquals(main.getString(R.string.misc_message_copied), ShadowToast.getTextOfLatestToast());
        assertTrue(((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString().contains("hello"));
        // The cite action is taken from the incoming answer's balloon.
        balloon(chat, first(chat, true)).findViewById(R.id.button_cite).performClick();
        // The regex drops the author between "> " and the first ": ", so "> Friend: hello" becomes
        // "> hello" before it is compared with the formatted quote.
        assertEquals(main.getString(R.string.quote_format, "hello"), input.getText().toString().replaceFirst("^(> ).*?: ", "$1"));
        balloon(chat, first(chat, true)).findViewById(R.id.button_share).performClick();
        host.run(100);
        // The last intent host.outside recorded is the share chooser.
        Intent shared = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
        // The chooser wraps the actual share intent, which carries the message text.
        assertTrue(((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("hello"));

        // a long press: delete, after the question
        ListView list = chat.findViewById(android.R.id.list);
        // The context menu is found by the outgoing message's item id, not by its position.
        contextMenu(list, list.getItemIdAtPosition(first(chat, false)), R.string.rb_menu_item_message_delete);
        host.run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One row is left: the answer.
        host.until("one message left", () -> rows(chat).size() == 1, WAIT);
        // No outgoing message is left on screen.
        assertEquals(-1, first(chat, false));
        // The store lost the message too, not only the screen.
        assertEquals(1, stored(friend));
    }

    @Test
    public void theChatShowsTheLastMessagesOfAllItsSubcontactsAndMoreOnRequest() {
        Contact friend = signedInWith("gleb@ralnerel.ru", "Friend");
        Contact buddy = contact(QipRebornApplication.getContacts().getAccounts().get(0), "Buddy");
        // say waits for each answer, so the buddy's chat stores two messages and the friend's
        // four.
        say(buddy, "from buddy");
        for (String text : List.of("one", "two")) {
            say(friend, text);
        }
        // the buddy joins the friend's metacontact, as the metacontact editor does it
        QipRebornApplication.getQipCore().moveContactToNewMetacontact(buddy.getChildHandles().get(0), friend.getHandle());
        // The pause lets the move into the metacontact be applied before the chat is opened.
        host.run(500);

        // The chat-messages preference, set to 4, limits how many of the newest messages the chat
        // shows.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt(main.getString(R.string.rb_prefs_chat_messages_key), 4).commit();
        ChatScreen chat = openChat(friend);
        // Four rows: "one" and "two" with their answers; the buddy's older pair falls outside the
        // window.
        assertEquals(4, rows(chat).size());
        // The stored count covers both subcontacts: 2 from the buddy plus 4 from the friend.
        assertEquals(6, stored(friend));
        assertTrue(texts(chat).containsAll(List.of("two", "two")) && !texts(chat).contains("from buddy"));
        chat.finish();
        host.screen(MainScreen.class, WAIT);

        // more on request: a larger window shows the older ones, the buddy's too
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt(main.getString(R.string.rb_prefs_chat_messages_key), 50).commit();
        chat = openChat(friend);
        // With the window at 50 all six messages show, including the buddy's.
        assertEquals(6, rows(chat).size());
        assertTrue(texts(chat).contains("from buddy"));
    }

    @Test
    public void anAuthorizationRequestShowsInTheChatWithGrantAndDecline() {
        Contact friend = signedInWith("oleg@ralnerel.ru", "Friend");
        // the friend, asked for authorization, grants it and asks the same back
        int child = QipRebornApplication.getQipCore().resolveRealContact(friend.getHandle());
        QipRebornApplication.getQipCore().sendAuthRequest(QipRebornApplication.getQipCore().getObjectAccountHandle(child),
                child, "let me in");
        // Both the unread mark and the request sound have to appear.
        host.until("the request and its sound", () -> friend.isUnread() && played(R.raw.auth_requested), WAIT);

        ChatScreen chat = openChat(friend);
        // The request is the only row, shown as an authorization-request item whose text is the
        // request text.
        assertEquals(1, rows(chat).size());
        HistoryItem request = rows(chat).get(0);
        assertTrue(request instanceof HistoryItemAuthRequest);
        assertEquals("let me in", text(request));
        ListView list = chat.findViewById(android.R.id.list);
        // The pause lets the list lay out its child views before they are read.
        host.run(100);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.auth_decline).getVisibility());
        list.getChildAt(0).findViewById(R.id.auth_grant).performClick();
        // Granting removes the answered request from the chat.
        host.until("the answered request gone", () -> rows(chat).isEmpty(), WAIT);
    }

    @Test
    public void aSmileyFromTheDrawerGoesIntoTheTextAndShowsAsASmiley() {
        Contact friend = signedInWith("yana@ralnerel.ru", "Friend");
        ChatScreen chat = openChat(friend);
        EditText input = chat.findViewById(R.id.text_message);
        SlidingDrawer drawer = chat.findViewById(R.id.drawer_smileys);
        chat.findViewById(R.id.button_smileys).performClick();
        // The drawer opens after the button click, so its state has to be waited for.
        host.until("the open drawer", drawer::isOpened, WAIT);
        GridView smileys = chat.findViewById(R.id.grid_smileys);
        // The grid offers six smileys.
        assertEquals(6, smileys.getAdapter().getCount());
        input.setText("hi ");
        // The caret sits after "hi ", where the chosen smiley is inserted.
        input.setSelection(3);
        smileys.performItemClick(null, 0, 0);
        // The first smiley in the grid is written into the text as ":-)".
        assertEquals("hi :-)", input.getText().toString());

        chat.findViewById(R.id.button_send).performClick();
        host.until("the answer", () -> first(chat, true) >= 0, WAIT);
        CharSequence shown = ((AnimatedSmileysView) row(chat, true).findViewById(R.id.msg_text)).getText();
        // The answer repeats ":-)", and the shown text carries exactly one smiley span over those
        // characters.
        AnimatedSmileySpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), AnimatedSmileySpan.class);
        assertEquals(1, spans.length);
        assertEquals(":-)", shown.subSequence(((Spanned) shown).getSpanStart(spans[0]), ((Spanned) shown).getSpanEnd(spans[0])).toString());
        // the row on screen, once drawn, keeps its text in its own bitmap
        ListView list = chat.findViewById(android.R.id.list);
        // Drawing the list into a bitmap of its own size makes each visible row draw itself.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // The child index is the row's position minus the first visible position.
        View drawn = list.getChildAt(first(chat, true) - list.getFirstVisiblePosition()).findViewById(R.id.msg_text);
        // The private cache field is read by reflection; it is set once the row has been drawn.
        assertTrue(ReflectionHelpers.getField(drawn, "cache") != null);
    }

    @Test
    public void aContactsPictureIsStoredAndShownInTheListAndTheChat() {
        Contact friend = signedInWith("zoya@ralnerel.ru", "Friend");
        // An empty avatar name means no picture has been stored yet.
        host.until("the friend's picture", () -> !friend.getAvatar().isEmpty(), WAIT);
        // The picture is saved as a file under the app's Avatars directory, named by getAvatar().
        assertTrue(new File(new File(main.getFilesDir(), "Avatars"), friend.getAvatar()).isFile());

        ((ViewPager) main.findViewById(R.id.pager_tabs)).setCurrentItem(1);
        ExpandableListView contacts = main.findViewById(R.id.elist_contacts);
        // The row is looked up again on each check, since the list may not yet hold it or show its
        // picture.
        host.until("the picture in the list", () -> {
            int row = contactRow(contacts, friend.getHandle());
            View item = row < 0 ? null : contacts.getChildAt(row - contacts.getFirstVisiblePosition());
            return item != null && ((ImageView) item.findViewById(R.id.image_avatar)).getDrawable() instanceof BitmapDrawable;
        }, WAIT);

        ChatScreen chat = openChat(friend);
        AvatarImageView header = chat.findViewById(R.id.image_avatar);
        // The chat header loads the picture on its own, so it is waited for separately.
        host.until("the picture in the chat", () -> header.getDrawable() instanceof BitmapDrawable, WAIT);
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void aChatOfAnAccountWithALengthLimitCountsTheCharacters() {
        signedInWith("mila@ralnerel.ru", "Friend");
        // A second account is created with a length limit; the base account from signedInWith
        // remains the first.
        QipRebornApplication.getQipCore().createAccount(AccountInfo.AccountTypes.TWITTER, "mila", "secret");
        host.until("the second account", () -> QipRebornApplication.getContacts().getAccounts().size() == 2, WAIT);
        // Index 1 is the account just created, after the base account.
        AccountInfo twitter = QipRebornApplication.getContacts().getAccounts().get(1);
        // The global status applies to the new account as well.
        main.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.ONLINE, ""));
        host.until("online", () -> twitter.getStatus().getUserStatus() == Status.UserStatus.ONLINE, WAIT);
        ChatScreen chat = openChat(contact(twitter, "Follower"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_count_chars).getVisibility());
        ((EditText) chat.findViewById(R.id.text_message)).setText("hello");
        // The counter shows the text length against the limit: "hello" is 5 of 140 characters.
        assertEquals("5 of 140 characters", ((TextView) chat.findViewById(R.id.text_count_chars)).getText().toString());
    }

    @Test
    public void anEmptyTextIsNotSentAndAnUnsentTextStaysAsTheDraft() {
        Contact friend = signedInWith("vera@ralnerel.ru", "Friend");
        ChatScreen chat = openChat(friend);
        EditText input = chat.findViewById(R.id.text_message);
        // A text of blanks only does not count as a message.
        input.setText("  ");
        chat.findViewById(R.id.button_send).performClick();
        // A fixed pause, since there is no event to wait for when nothing is sent.
        host.run(1000);
        assertEquals(0, rows(chat).size());
        // The query has no selection, so a count of 0 means no contact's history got a message.
        try (Cursor stored = QipRebornApplication.getInstance().getContentResolver()
                .query(History.MESSAGES_URI, null, null, null, null)) {
            assertEquals(0, stored.getCount());
        }

        // Finishing with text in the input keeps it as the draft, and the reopened chat restores
        // it.
        input.setText("see you");
        chat.finish();
        host.screen(MainScreen.class, WAIT);
        chat = openChat(friend);
        assertEquals("see you", ((EditText) chat.findViewById(R.id.text_message)).getText().toString());
    }

    @Test
    public void aMessageToAnOfflineAccountWaitsAndGoesWhenItIsOnline() {
        Contact friend = signedInWith("ivan@ralnerel.ru", "Friend");
        // The global status takes the base account offline.
        main.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.OFFLINE, ""));
        AccountInfo account = QipRebornApplication.getContacts().getAccounts().get(0);
        host.until("offline", () -> account.getStatus().isOffline(), WAIT);
        ChatScreen chat = openChat(friend);
        ((EditText) chat.findViewById(R.id.text_message)).setText("later");
        chat.findViewById(R.id.button_send).performClick();
        // One row only: the queued message, with no answer.
        host.until("the queued message", () -> rows(chat).size() == 1, WAIT);
        host.run(1000);
        // The sending progress stays visible while the account is offline.
        assertEquals(View.VISIBLE, rows(chat).get(0).findViewById(R.id.progress_sending).getVisibility());
        // the unsent message can be sent again: it waits for the account
        View retry = balloon(chat, 0).findViewById(R.id.button_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        host.run(1000);
        // The retry neither duplicates nor sends the message; it stays a single row in progress.
        assertEquals(1, rows(chat).size());
        assertEquals(View.VISIBLE, rows(chat).get(0).findViewById(R.id.progress_sending).getVisibility());

        // The chat's own service binder puts the account back online, which sends the queued
        // message.
        chat.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.ONLINE, ""));
        host.until("delivered", () -> rows(chat).size() == 2 && icon(row(chat, false)) == R.drawable.ic_message_delivered, WAIT);
    }

    /** Signs in, sets the base account online and adds a contact that answers. */
    private Contact signedInWith(String login, String friendName) {
        // The credentials are stored before launch, so the app starts signed in.
        Host.signedInBefore(login, "secret");
        host = new Host().launch();
        main = host.screen(MainScreen.class, WAIT);
        // Exactly one account is expected before it is read at index 0.
        host.until("the base account", () -> QipRebornApplication.getContacts().getAccounts().size() == 1, WAIT);
        AccountInfo account = QipRebornApplication.getContacts().getAccounts().get(0);
        // The base account has to be online for contacts to be added and to answer.
        main.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.ONLINE, ""));
        host.until("online", () -> account.getStatus().getUserStatus() == Status.UserStatus.ONLINE, WAIT);
        return contact(account, friendName);
    }

    /** A contact added to the account, as a found contact is. */
    private Contact contact(AccountInfo account, String name) {
        QipRebornApplication.getQipCore().createContact(account.getNativeHandle(), 0, name.toLowerCase() + "@ralnerel.ru", name);
        // The search has to return exactly one match, so each name can be used only once per test;
        // a repeat would leave this wait unmet.
        host.until("the contact", () -> QipRebornApplication.getContacts().searchContacts(name).size() == 1, WAIT);
        return QipRebornApplication.getContacts().searchContacts(name).get(0);
    }

    /** Long-presses the row with the given id and picks the titled item of its context menu. */
    private void contextMenu(ListView list, long id, int title) {
        // The pause lets the list lay out its rows before they are looked up.
        host.run(100);
        int row = position(list, id);
        // The row is found by item id, then turned into a child index for the long press.
        list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
        host.run(100);
        // The context menu appears as an alert dialog with a list of titles.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their text against the string resource.
            if (items.getAdapter().getItem(i).toString().equals(main.getString(title))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        // Reaching here means the menu has no item with that title.
        throw new AssertionError("no menu item " + main.getString(title));
    }

    /** Opens the contact's chat from the contacts tab. */
    private ChatScreen openChat(Contact friend) {
        ((ViewPager) main.findViewById(R.id.pager_tabs)).setCurrentItem(1);
        ExpandableListView contacts = main.findViewById(R.id.elist_contacts);
        // The contact's row may not be in the list yet, so it is waited for.
        host.until("the contact's row", () -> contactRow(contacts, friend.getHandle()) >= 0, WAIT);
        int row = contactRow(contacts, friend.getHandle());
        // The row's handle is passed as the item id of the click.
        contacts.performItemClick(contacts.getChildAt(row - contacts.getFirstVisiblePosition()), row, friend.getHandle());
        ChatScreen chat = host.screen(ChatScreen.class, WAIT);
        // The chat is returned only after its loading progress is gone, so its history rows are in
        // place.
        host.until("the history", () -> chat.findViewById(R.id.progress_loading_chat).getVisibility() == View.GONE, WAIT);
        return chat;
    }

    /** Sends "ping" from the contact's chat and leaves it before the answer comes. */
    private void pingAndLeave(Contact contact) {
        ChatScreen chat = openChat(contact);
        ((EditText) chat.findViewById(R.id.text_message)).setText("ping");
        // The chat is finished right after the click, before any answer can arrive.
        chat.findViewById(R.id.button_send).performClick();
        chat.finish();
        host.screen(MainScreen.class, WAIT);
    }

    /** Sends the text from the contact's chat and waits for its answer. */
    private void say(Contact contact, String text) {
        ChatScreen chat = openChat(contact);
        // The count taken before sending lets the wait expect the message and its answer as two
        // new rows.
        int before = rows(chat).size();
        ((EditText) chat.findViewById(R.id.text_message)).setText(text);
        chat.findViewById(R.id.button_send).performClick();
        host.until("the answer", () -> rows(chat).size() == before + 2, WAIT);
        chat.finish();
        host.screen(MainScreen.class, WAIT);
    }

    /**
     * Trimmed text of every row, in list order.
     */
    private List<String> texts(ChatScreen chat) {
        List<String> texts = new ArrayList<>();
        for (HistoryItem row : rows(chat)) {
            texts.add(text(row));
        }
        return texts;
    }

    /** The history rows the chat shows, oldest first. */
    private List<HistoryItem> rows(ChatScreen chat) {
        ListView list = chat.findViewById(android.R.id.list);
        List<HistoryItem> rows = new ArrayList<>();
        // Each row is built by the adapter with no recycled view, so rows off screen are included
        // too; an adapter that is not set yet gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add((HistoryItem) list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The position of the chat's first incoming or outgoing message, or -1. */
    private static int first(ChatScreen chat, boolean incoming) {
        ListView list = chat.findViewById(android.R.id.list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a cursor on one history record, and its incoming flag decides
            // the match.
            if (new History((Cursor) list.getAdapter().getItem(i)).isIncoming() == incoming) {
                return i;
            }
        }
        // -1 when no message matches or the adapter is not set.
        return -1;
    }

    private HistoryItem row(ChatScreen chat, boolean incoming) {
        int position = first(chat, incoming);
        // The position from first() indexes into rows(); null when there is no such message.
        return position < 0 ? null : rows(chat).get(position);
    }

    /**
     * Gives the resource id the message icon's drawable was created from, or 0 for a missing row
     * or a hidden icon, so waits can compare it with a drawable id.
     */
    private static int icon(HistoryItem row) {
        if (row == null) {
            return 0;
        }
        ImageView icon = row.findViewById(R.id.msg_icon);
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    private static String text(HistoryItem row) {
        // The text is trimmed, so padding around it does not affect comparisons.
        return ((AnimatedSmileysView) row.findViewById(R.id.msg_text)).getText().toString().trim();
    }

    /** The progress of the outgoing messages each time the history changes, without repeats. */
    private static List<Integer> outgoingProgress() {
        // Filled by the observer below; the returned list keeps growing as the history changes.
        List<Integer> seen = new ArrayList<>();
        ContentResolver resolver = QipRebornApplication.getInstance().getContentResolver();
        // Descendant URIs are watched too; with a null handler, onChange runs without a handler of
        // its own.
        resolver.registerContentObserver(History.MESSAGES_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Only outgoing records are read on each change, and each progress value is
                // appended unless it repeats the last one recorded.
                try (Cursor c = resolver.query(History.MESSAGES_URI, null, "is_incoming = 0", null, null)) {
                    while (c.moveToNext()) {
                        int progress = c.getInt(c.getColumnIndex(History.COLUMN_PROGRESS));
                        // Consecutive equal values are dropped, e.g. readings 0, 0, 50 give [0,
                        // 50].
                        if (seen.isEmpty() || seen.get(seen.size() - 1) != progress) {
                            seen.add(progress);
                        }
                    }
                }
            }
        });
        return seen;
    }

    /** Taps the message at the position and returns its balloon. */
    private View balloon(ChatScreen chat, int position) {
        ListView list = chat.findViewById(android.R.id.list);
        // The pause lets the list lay out the tapped child.
        host.run(100);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        // The balloon is the latest popup the application has shown, and it has to be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** How many messages of the contact's chat the history holds. */
    private static int stored(Contact meta) {
        try (Cursor c = QipRebornApplication.getInstance().getContentResolver().query(History.MESSAGES_URI, null,
                HistoryHelper.buildGluedContactsQuery(meta), null, null)) {
            return c.getCount();
        }
    }

    /** Whether the app had the phone play the given sound. */
    private static boolean played(int sound) {
        // The notification manager's private sound player is read by reflection; it keeps one
        // player per sound URI.
        Object player = ReflectionHelpers.getField(QipRebornApplication.getInstance().getNotificationManager(), "soundPlayer");
        Map<String, ?> players = ReflectionHelpers.getField(player, "uriPlayers");
        // The key is the app's resource URI for the sound id, so a sound counts as played once its
        // player exists.
        return players.containsKey("android.resource://ru.ralnerel/" + sound);
    }

    private ListView chatList() {
        // Searches the main window's views for the list whose adapter is the in-memory chats
        // adapter; null while that list is absent.
        return find(main.getWindow().getDecorView(), InMemoryChatsAdapter.class);
    }

    /** The list in the view tree whose adapter has the given type. */
    private static ListView find(View view, Class<?> adapter) {
        // Depth-first search in child order; the first list with an adapter of that type wins.
        if (view instanceof ListView && adapter.isInstance(((ListView) view).getAdapter())) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        // null when no list in the tree has such an adapter.
        return null;
    }

    /**
     * Walks the flat positions of the expandable list and returns the first child row whose child
     * id equals the handle; group rows never match.
     */
    private static int contactRow(ExpandableListView list, int handle) {
        for (int i = 0; list.getExpandableListAdapter() != null && i < list.getCount(); i++) {
            // The packed position gives the row's type, group and child index.
            long packed = list.getExpandableListPosition(i);
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && list.getExpandableListAdapter().getChildId(ExpandableListView.getPackedPositionGroup(packed),
                            ExpandableListView.getPackedPositionChild(packed)) == handle) {
                return i;
            }
        }
        // -1 when the handle is not shown or the list has no adapter yet.
        return -1;
    }

    /**
     * Returns the first position whose item id equals id, or -1, including when the adapter is not
     * set yet.
     */
    private static int position(ListView list, long id) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                return i;
            }
        }
        return -1;
    }
}
