package ru.ralnerel.reborn.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ralnerel.host.Host;
import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QIPSearchProvider;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.ui.activities.ChatScreen;
import ru.ralnerel.reborn.ui.activities.MainScreen;
import ru.ralnerel.reborn.ui.adapters.InMemoryChatsAdapter;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private static final long WAIT = 20000;

    private Host host;
    private MainScreen main;

    @Test
    public void aContactOrASearchSuggestionOpensItsChat() {
        Contact friend = signedInWith("olga@ralnerel.ru", "Friend");
        ViewPager pager = main.findViewById(R.id.pager_tabs);
        pager.setCurrentItem(1);
        host.run(200);
        ExpandableListView contacts = main.findViewById(R.id.elist_contacts);
        host.until("the friend's row", () -> contactRow(contacts, friend.getHandle()) >= 0, WAIT);
        int row = contactRow(contacts, friend.getHandle());
        contacts.performItemClick(contacts.getChildAt(row - contacts.getFirstVisiblePosition()), row, friend.getHandle());
        ChatScreen chat = host.screen(ChatScreen.class, WAIT);
        assertEquals("Friend", ((TextView) chat.findViewById(R.id.label_contact_name)).getText().toString());
        assertEquals(friend.getHandle(), QipRebornApplication.getInstance().getCurrentChatId());
        chat.finish();
        host.screen(MainScreen.class, WAIT);

        // a search suggestion carries the contact's handle
        host.top().startActivity(new Intent(QIPSearchProvider.ACTION_OPEN_CHAT,
                Uri.parse(QIPSearchProvider.OPEN_CONTACT_URI + friend.getHandle())).setClass(main, MainScreen.class));
        chat = host.screen(ChatScreen.class, WAIT);
        assertEquals("Friend", ((TextView) chat.findViewById(R.id.label_contact_name)).getText().toString());
    }

    /** Signs in, sets the base account online and adds a contact that answers. */
    private Contact signedInWith(String login, String friendName) {
        AccountInfo base = AccountInfo.createNewInfo(AccountInfo.AccountTypes.QIP);
        base.setUin(login);
        base.setPassword("secret");
        QipRebornApplication.getInstance().setBaseAccountInfo(base);
        host = new Host().launch();
        main = host.screen(MainScreen.class, WAIT);
        host.until("the base account", () -> QipRebornApplication.getContacts().getAccounts().size() == 1, WAIT);
        AccountInfo account = QipRebornApplication.getContacts().getAccounts().get(0);
        main.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.ONLINE, ""));
        host.until("online", () -> account.getStatus().getUserStatus() == Status.UserStatus.ONLINE, WAIT);
        QipRebornApplication.getQipCore().createContact(account.getNativeHandle(), 0,
                friendName.toLowerCase() + "@ralnerel.ru", friendName);
        host.until("the contact", () -> QipRebornApplication.getContacts().searchContacts(friendName).size() == 1, WAIT);
        return QipRebornApplication.getContacts().searchContacts(friendName).get(0);
    }

    private ListView chatList() {
        return find(main.getWindow().getDecorView(), InMemoryChatsAdapter.class);
    }

    /** The list in the view tree whose adapter has the given type. */
    private static ListView find(View view, Class<?> adapter) {
        if (view instanceof ListView && adapter.isInstance(((ListView) view).getAdapter())) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int contactRow(ExpandableListView list, int handle) {
        for (int i = 0; list.getExpandableListAdapter() != null && i < list.getCount(); i++) {
            long packed = list.getExpandableListPosition(i);
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && list.getExpandableListAdapter().getChildId(ExpandableListView.getPackedPositionGroup(packed),
                            ExpandableListView.getPackedPositionChild(packed)) == handle) {
                return i;
            }
        }
        return -1;
    }

    private static int position(ListView list, long id) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                return i;
            }
        }
        return -1;
    }
}
