/*
 * Drives the contact list on the main screen through whole user jobs under Robolectric: showing
 * groups under the interface preferences, making, renaming and deleting groups, renaming, moving
 * and deleting contacts, asking for authorization, the contact info screen, the metacontact editor
 * and the chat header. Each test first calls open or online, which sign a new user in through
 * Host, launch the app and fill the shared fields host, main and base; every helper below relies
 * on them. Contacts and groups are made straight on the QLCore kernel. Checks read back what the
 * list draws, the dialogs and toasts through Robolectric shadows, and the messages content
 * provider. Asynchronous results are awaited with host.until, bounded by WAIT.
 */
package ru.ralnerel.reborn.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.ralnerel.host.Host;
import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.QLCore;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.ui.activities.HoneycombPreferenceScreen;
import ru.ralnerel.reborn.ui.activities.MainScreen;
import ru.ralnerel.reborn.ui.activities.MetacontactScreen;
import ru.ralnerel.reborn.ui.activities.UserInfoScreen;
import ru.ralnerel.reborn.ui.adapters.ContactActionsAdapter;
import ru.ralnerel.reborn.ui.adapters.InMemoryContactsAdapter;
import ru.ralnerel.reborn.ui.controls.ContactsListItem;
import ru.ralnerel.reborn.ui.controls.ContactsListView;

@RunWith(RobolectricTestRunner.class)
public class ContactListJobsTest {
    /**
     * Timeout handed to every host.until and host.screen call; the info-screen test treats it as
     * the 20-second limit, so it is in milliseconds.
     */
    private static final long WAIT = 20000;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open; the helpers that call host.run or host.until fail before that.
     */
    private Host host;
    /**
     * The launched main screen, used for its menu, its tab pager and its service binder.
     */
    private MainScreen main;
    /**
     * Native handle of the one account open finds; it is the first argument of every createContact
     * and findContactByUinAndAccount call.
     */
    private int base;

    @Test
    public void theListShowsGroupsCountsAndContactsAsTheKernelAndThePreferencesSay() {
        open("ann@ralnerel.ru");
        QLCore core = QipRebornApplication.getQipCore();
        int friends = core.createGroup("Friends");
        core.createContact(base, friends, "bob@ralnerel.ru", "Bob");
        core.createContact(base, friends, "carl@ralnerel.ru", "Carl");
        // The contacts are made on the kernel before the tab is shown, so the list has to pick
        // them up on its own.
        ContactsListView list = contactsTab();
        // a new user hides offline contacts and empty groups: nothing shows while offline
        host.until("the empty list", () -> QipRebornApplication.getContacts().searchContacts("Carl").size() == 1
                && list.getEmptyView().getVisibility() == View.VISIBLE, WAIT);
        // The extra half second lets a late refresh land, so the zero below is not just a race.
        host.run(500);
        assertEquals(0, adapter(list).getGroupCount());

        main.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.ONLINE, ""));
        // groupText joins the name with the drawn counts, here online over total: both contacts
        // are online once the global status is ONLINE.
        host.until("Friends online", () -> "Friends 2/2".equals(groupText(list, 0)), WAIT);
        ContactsListItem bob = (ContactsListItem) row(list, "Bob");
        assertEquals(R.drawable.jbrqip_stonline, icon(bob));
        assertNotNull(row(list, "Carl"));
        assertEquals(View.VISIBLE, bob.findViewById(R.id.image_avatar).getVisibility());

        // without "hide offline" the offline contacts show too, with their offline icons
        main.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.OFFLINE, ""));
        // With "hide offline" still on, going offline empties the list again.
        host.until("everyone hidden", () -> adapter(list).getGroupCount() == 0, WAIT);
        // setUiPreference clicks the check box, so it flips the setting; here it turns "hide
        // offline" off.
        setUiPreference(R.string.rb_prefs_hide_offline_key);
        // The same two contacts are counted, but none of them is online: 0/2.
        host.until("Friends offline", () -> "Friends 0/2".equals(groupText(list, 0)), WAIT);
        assertEquals(R.drawable.jbrqip_stoffline, icon(row(list, "Bob")));
        // and without avatars the rows have none
        setUiPreference(R.string.rb_prefs_use_avatars_key);
        host.until("no avatars", () -> row(list, "Bob").findViewById(R.id.image_avatar).getVisibility() == View.GONE, WAIT);

        // a flat list has the synthetic groups instead of the user's
        setUiPreference(R.string.rb_prefs_disable_groups_key);
        // The offliners group has a single count, 2, where user groups show two numbers.
        host.until("the flat list", () -> (app.getString(R.string.misc_offliners) + " 2").equals(groupText(list, 0)), WAIT);
        // the synthetic groups can't be renamed or deleted: a long press offers nothing
        assertFalse(list.showContextMenuForChild(groupRow(list, app.getString(R.string.misc_offliners))));
    }

    @Test
    public void addGroupMakesANewGroupAndRefusesAnEmptyOrTakenName() {
        open("dora@ralnerel.ru");
        ContactsListView list = contactsTab();
        // A new user hides empty groups, so this toggle is needed before an empty group can appear
        // at all.
        setUiPreference(R.string.rb_prefs_hide_empty_groups_key);
        String empty = app.getString(R.string.rb_error_empty_group_title);
        String taken = app.getString(R.string.rb_error_group_already_exists);

        // Three spaces count as an empty name: a toast follows and the dialog stays open.
        Dialog dialog = addGroup("   ");
        host.until("the empty name refused", () -> empty.equals(ShadowToast.getTextOfLatestToast()), WAIT);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        addGroup("Family");
        host.until("Family in the list", () -> "Family 0/0".equals(groupText(list, 0)), WAIT);
        // " family " differs from "Family" only in spaces and case, and the test expects it to be
        // refused as taken.
        dialog = addGroup(" family ");
        host.until("the taken name refused", () -> taken.equals(ShadowToast.getTextOfLatestToast()), WAIT);
        assertTrue(dialog.isShowing());
        // Only "Family" reached the kernel; neither refused name made a group.
        assertEquals(1, QipRebornApplication.getContacts().getAllGroups().size());
    }

    @Test
    public void aLongPressedGroupIsRenamedAndDeletedWhenEmpty() {
        open("eva@ralnerel.ru");
        QLCore core = QipRebornApplication.getQipCore();
        // Work holds Fred and Gym stays empty, so the two context menus below differ.
        int work = core.createGroup("Work");
        core.createGroup("Gym");
        core.createContact(base, work, "fred@ralnerel.ru", "Fred");
        ContactsListView list = contactsTab();
        setUiPreference(R.string.rb_prefs_hide_empty_groups_key);
        setUiPreference(R.string.rb_prefs_hide_offline_key);
        // Waiting on index 1 means both groups are drawn, with Work second.
        host.until("both groups", () -> "Work 0/1".equals(groupText(list, 1)), WAIT);

        // a group that holds a contact can be renamed, not deleted
        List<String> items = longPress(list, groupRow(list, "Work"));
        // The group holding Fred offers rename only; delete appears just for the empty Gym below.
        assertEquals(List.of(app.getString(R.string.rb_action_rename)), items);
        // The menu is dismissed so the next long press opens a fresh one as the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        longPress(list, groupRow(list, "Gym"));
        choose(R.string.rb_action_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        TextView name = rename.findViewById(R.id.edit_group_name);
        // The rename dialog opens with the current name filled in.
        assertEquals("Gym", name.getText().toString());
        name.setText("Sport");
        rename.findViewById(R.id.button_okay).performClick();
        host.until("Sport", () -> groupRow(list, "Sport") != null, WAIT);

        longPress(list, groupRow(list, "Sport"));
        choose(R.string.rb_menu_item_delete_group);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting Sport leaves one group, so Work moves up to index 0.
        host.until("Sport gone", () -> adapter(list).getGroupCount() == 1, WAIT);
        assertEquals("Work 0/1", groupText(list, 0));
    }

    @Test
    public void aLongPressedContactIsRenamedButNotToAnEmptyName() {
        ContactsListView list = online("gina@ralnerel.ru", "Hugo");
        longPress(list, row(list, "Hugo"));
        choose(R.string.rb_action_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        TextView name = rename.findViewById(R.id.edit_contact_name);
        assertEquals("Hugo", name.getText().toString());
        // A single space is refused like an empty name: the toast appears and the dialog stays.
        name.setText(" ");
        rename.findViewById(R.id.button_okay).performClick();
        host.until("the empty name refused",
                () -> app.getString(R.string.rb_error_empty_contact_new_name).equals(ShadowToast.getTextOfLatestToast()), WAIT);
        name.setText("Uncle Hugo");
        rename.findViewById(R.id.button_okay).performClick();
        host.until("the new name", () -> row(list, "Uncle Hugo") != null, WAIT);
        // A valid name closes the dialog once it is applied.
        assertFalse(rename.isShowing());
    }

    @Test
    public void aLongPressedContactMovesToAnotherGroupAtOnce() {
        ContactsListView list = online("ida@ralnerel.ru", "Jan");
        // with no other group there is nowhere to go: OK only closes the dialog
        longPress(list, row(list, "Jan"));
        choose(R.string.rb_action_move);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_okay).performClick();
        // Time for the click to close the dialog before its state is checked.
        host.run(200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The group is made on the kernel; the wait below makes sure the contacts store has it
        // before the move dialog is opened.
        int home = QipRebornApplication.getQipCore().createGroup("Home");
        host.until("Home", () -> QipRebornApplication.getContacts().getAllGroups().size() == 2, WAIT);
        longPress(list, row(list, "Jan"));
        choose(R.string.rb_action_move);
        Dialog move = ShadowDialog.getLatestDialog();
        android.widget.Spinner groups = move.findViewById(R.id.spinner_group);
        // the contact's own group is not offered
        assertEquals(1, groups.getAdapter().getCount());
        // The spinner's item id is the group's native handle, which createGroup returned.
        assertEquals(home, groups.getAdapter().getItemId(0));
        move.findViewById(R.id.button_okay).performClick();
        // Jan's move empties Work, and hidden empty groups leave Home as the only group, with 1/1.
        host.until("Jan at home", () -> "Home 1/1".equals(groupText(list, 0)) && adapter(list).getGroupCount() == 1, WAIT);
        assertNotNull(row(list, "Jan"));
    }

    @Test
    public void aLongPressedContactIsDeletedAfterTheQuestion() {
        ContactsListView list = online("kim@ralnerel.ru", "Lea");
        longPress(list, row(list, "Lea"));
        choose(R.string.rb_action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lea was the only contact, so her group goes too once it is empty.
        host.until("Lea gone", () -> adapter(list).getGroupCount() == 0, WAIT);
        assertTrue(QipRebornApplication.getContacts().searchContacts("Lea").isEmpty());
        // The kernel side is gone as well, not just the drawn row.
        assertEquals(0, QipRebornApplication.getContacts().getAllRealContacts().size());
    }

    @Test
    public void anAuthorizationRequestGoesWithItsReasonAndTheGrantAndTheAnswerShow() {
        ContactsListView list = online("mia@ralnerel.ru", "Olaf");
        // a contact the user adds, online, waits for its authorization
        QipRebornApplication.getQipCore().createContact(base, QipRebornApplication.getContacts().getAllGroups().get(0)
                .getNativeHandle(), "nils@ralnerel.ru", "Nils");
        host.until("Nils", () -> row(list, "Nils") != null, WAIT);
        // waitIcon reads the resource id of the small extra icon on the row; the wait icon marks
        // the pending authorization.
        assertEquals(R.drawable.ic_st_authwait, waitIcon(row(list, "Nils")));
        longPress(list, row(list, "Nils"));
        choose(R.string.rb_menu_item_request_auth);
        Dialog reason = ShadowDialog.getLatestDialog();
        ((TextView) reason.findViewById(R.id.edit_reason)).setText("It's me, Mia");
        // The reason typed here must come back in both history rows checked below.
        reason.findViewById(R.id.button_okay).performClick();

        // waitIcon yields 0 once the row has no extra drawable: the grant has arrived.
        host.until("the grant", () -> waitIcon(row(list, "Nils")) == 0, WAIT);
        host.until("the answer", () -> authRows().size() == 2, WAIT);
        // the request, sent, and Nils' own request in return
        assertEquals(List.of("out 50 It's me, Mia", "in 100 It's me, Mia"), authRows());
        // Nils' own request leaves him needing authorization from the user.
        assertTrue(QipRebornApplication.getQipCore().isContactNeedAuth(
                QipRebornApplication.getContacts().findContactByUinAndAccount("nils@ralnerel.ru", base).getHandle()));
    }

    @Test
    public void contactInfoShowsWhatTheKernelAnswersAndItsActionsStartTheirJobs() {
        ContactsListView list = online("olga@ralnerel.ru", "Pia");
        longPress(list, row(list, "Pia"));
        choose(R.string.rb_menu_item_contact_info);
        UserInfoScreen info = host.screen(UserInfoScreen.class, WAIT);
        assertEquals("Pia", ((TextView) info.findViewById(R.id.text_display_name)).getText().toString());
        // The hidden progress bar means the kernel's answer has been drawn.
        host.until("the answer", () -> info.findViewById(R.id.progress_loading_info).getVisibility() == View.GONE, WAIT);
        assertTrue(texts(info.findViewById(R.id.layout_extended)).containsAll(
                List.of(app.getString(R.string.rb_e_mail), "pia@ralnerel.ru")));

        // rename, move, delete, metacontact, and revoke for a contact the user added
        android.widget.GridView actions = info.findViewById(R.id.grid_actions);
        List<String> opened = new ArrayList<>();
        // Each action is clicked in turn; every one either opens a dialog or, for metacontact, a
        // new screen.
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            actions.performItemClick(actions.getAdapter().getView(i, null, actions), i, actions.getAdapter().getItemId(i));
            host.run(200);
            // The metacontact action leaves the info screen, so it is finished and the info screen
            // awaited before the next click.
            if (host.top() instanceof MetacontactScreen) {
                opened.add("metacontact screen");
                host.top().finish();
                host.screen(UserInfoScreen.class, WAIT);
                continue;
            }
            Dialog d = ShadowDialog.getLatestDialog();
            // The kind of dialog is told by its views: a name field means rename, a group spinner
            // means move, anything else is a yes/no question.
            opened.add(d.findViewById(R.id.edit_contact_name) != null ? "rename"
                    : d.findViewById(R.id.spinner_group) != null ? "move" : "question");
            d.dismiss();
        }
        // Five actions in this order: rename, move, delete, metacontact, revoke.
        assertEquals(List.of("rename", "move", "question", "metacontact screen", "question"), opened);
    }

    @Test
    public void contactInfoSaysSoWhenNoAnswerComesIn20Seconds() {
        ContactsListView list = online("pat@ralnerel.ru", "Quin");
        // (a contact of its own: the info screen keeps what it learnt of the last one it showed)
        QipRebornApplication.getQipCore().createContact(base, QipRebornApplication.getContacts().getAllGroups().get(0)
                .getNativeHandle(), "rita@ralnerel.ru", "Rita");
        // Going offline means no answer can come for Rita's info.
        main.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.OFFLINE, ""));
        // Turning "hide offline" off keeps Rita's offline row drawn so it can be long-pressed.
        setUiPreference(R.string.rb_prefs_hide_offline_key);
        host.until("Rita offline", () -> row(list, "Rita") != null, WAIT);
        longPress(list, row(list, "Rita"));
        choose(R.string.rb_menu_item_contact_info);
        UserInfoScreen info = host.screen(UserInfoScreen.class, WAIT);
        // At 15 of the 20 seconds the screen is still waiting.
        host.run(15000);
        assertEquals(View.VISIBLE, info.findViewById(R.id.progress_loading_info).getVisibility());
        // After the limit a network-error toast replaces the wait and the progress bar hides.
        host.until("the timeout", () -> app.getString(R.string.rb_network_error).equals(ShadowToast.getTextOfLatestToast()), WAIT);
        assertEquals(View.GONE, info.findViewById(R.id.progress_loading_info).getVisibility());
    }

    @Test
    public void requestsForAuthorizationAreGrantedOrRefusedFromTheContactsInfo() {
        ContactsListView list = online("rob@ralnerel.ru", "Sam");
        // Group handle 0 puts Tom outside the user's groups, yet the test expects him to be drawn.
        QipRebornApplication.getQipCore().createContact(base, 0, "tom@ralnerel.ru", "Tom");
        host.until("Tom, not in the list", () -> row(list, "Tom") != null, WAIT);
        longPress(list, row(list, "Tom"));
        choose(R.string.rb_menu_item_request_auth);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_okay).performClick();
        // The request text here is the default auth_request string, since no reason was typed.
        host.until("Tom's request", () -> authRows().contains("in 100 " + app.getString(R.string.auth_request)), WAIT);
        int tom = QipRebornApplication.getContacts().findContactByUinAndAccount("tom@ralnerel.ru", base).getHandle();
        assertTrue(QipRebornApplication.getQipCore().isContactNeedAuth(tom));

        longPress(list, row(list, "Tom"));
        choose(R.string.rb_menu_item_contact_info);
        UserInfoScreen info = host.screen(UserInfoScreen.class, WAIT);
        // one not in the list is offered "authorize" where one in the list has "revoke"
        android.widget.GridView actions = info.findViewById(R.id.grid_actions);
        // The last action is the authorization one; the same index is used for Sam below, which
        // assumes both grids hold the same number of actions.
        int last = actions.getAdapter().getCount() - 1;
        assertEquals(ContactActionsAdapter.ACTION_AUTH, actions.getAdapter().getItemId(last));
        actions.performItemClick(actions.getAdapter().getView(last, null, actions), last, ContactActionsAdapter.ACTION_AUTH);
        host.run(200);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView())
                .contains(app.getString(R.string.rb_message_adding_contact_auth_confirmation)));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Answering yes clears Tom's need for authorization on the kernel.
        host.until("granted", () -> !QipRebornApplication.getQipCore().isContactNeedAuth(tom), WAIT);
        info.finish();

        // Sam, in the list, asks too; his info's "revoke" refuses it
        host.screen(MainScreen.class, WAIT);
        longPress(list, row(list, "Sam"));
        choose(R.string.rb_menu_item_request_auth);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_okay).performClick();
        int sam = QipRebornApplication.getContacts().findContactByUinAndAccount("sam@ralnerel.ru", base).getHandle();
        // Sam's request comes back as a need for authorization on his handle, checked on the
        // kernel directly.
        host.until("Sam's request", () -> QipRebornApplication.getQipCore().isContactNeedAuth(sam), WAIT);
        longPress(list, row(list, "Sam"));
        choose(R.string.rb_menu_item_contact_info);
        UserInfoScreen samInfo = host.screen(UserInfoScreen.class, WAIT);
        actions = samInfo.findViewById(R.id.grid_actions);
        assertEquals(ContactActionsAdapter.ACTION_REJECT, actions.getAdapter().getItemId(last));
        actions.performItemClick(actions.getAdapter().getView(last, null, actions), last, ContactActionsAdapter.ACTION_REJECT);
        host.run(200);
        question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView())
                .contains(app.getString(R.string.rb_message_removing_contact_auth_confirmation)));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Answering yes to revoke also clears the pending need.
        host.until("refused", () -> !QipRebornApplication.getQipCore().isContactNeedAuth(sam), WAIT);
    }

    @Test
    public void theMetacontactEditorJoinsContactsIntoOneAndSplitsOneOut() {
        ContactsListView list = online("una@ralnerel.ru", "Vera");
        QipRebornApplication.getQipCore().createContact(base, QipRebornApplication.getContacts().getAllGroups().get(0)
                .getNativeHandle(), "walt@ralnerel.ru", "Walt");
        host.until("Walt", () -> row(list, "Walt") != null, WAIT);

        ExpandableListView editor = metacontact(list, "Vera");
        // Group 0 of the editor is the metacontact itself, holding only Vera so far.
        assertEquals(1, editor.getExpandableListAdapter().getChildrenCount(0));
        // Group 1, child 0 is Walt, the only other contact.
        tap(editor, 1, 0);
        save(R.plurals.rb_adding_contacts);
        // Walt's own row is gone and Work counts one entry: the metacontact.
        host.until("one entry", () -> row(list, "Walt") == null && "Work 1/1".equals(groupText(list, 0)), WAIT);
        ru.ralnerel.qiplib.NativeContactInfo vera = new ru.ralnerel.qiplib.NativeContactInfo();
        // The kernel's own description confirms two subcontacts under Vera's handle.
        vera.describeContactByHandle(QipRebornApplication.getContacts().searchContacts("Vera").get(0).getHandle());
        assertEquals(2, vera.getSubcontactsCount());

        editor = metacontact(list, "Vera");
        assertEquals(2, editor.getExpandableListAdapter().getChildrenCount(0));
        // Child 1 of the metacontact group is Walt; tapping it marks him for removal.
        tap(editor, 0, 1);
        save(R.plurals.rb_removing_contacts);
        // Walt has his own row again, so Work counts two entries.
        host.until("Walt on his own", () -> row(list, "Walt") != null && "Work 2/2".equals(groupText(list, 0)), WAIT);
    }

    @Test
    public void theChatsHeaderChoosesTheMetacontactsActiveContact() {
        ContactsListView list = online("vic@ralnerel.ru", "Ada");
        QipRebornApplication.getQipCore().createContact(base, QipRebornApplication.getContacts().getAllGroups().get(0)
                .getNativeHandle(), "bea@ralnerel.ru", "Bea");
        host.until("Bea", () -> row(list, "Bea") != null, WAIT);
        tap(metacontact(list, "Ada"), 1, 0);
        save(R.plurals.rb_adding_contacts);
        host.until("one entry", () -> row(list, "Bea") == null, WAIT);
        int ada = QipRebornApplication.getContacts().searchContacts("Ada").get(0).getHandle();
        int bea = QipRebornApplication.getContacts().findContactByUinAndAccount("bea@ralnerel.ru", base).getHandle();
        // After joining, the active contact is not yet Bea, so the switch below is observable.
        assertTrue(QipRebornApplication.getQipCore().resolveRealContact(ada) != bea);

        // Group 0, child 0 is the merged Ada row; tapping it opens the chat.
        tap(list, 0, 0);
        ru.ralnerel.reborn.ui.activities.ChatScreen chat = host.screen(ru.ralnerel.reborn.ui.activities.ChatScreen.class, WAIT);
        chat.findViewById(R.id.label_contact_name).performClick();
        host.run(300);
        ListView childs = ShadowDialog.getLatestDialog().findViewById(R.id.list_childs);
        host.until("the two contacts", () -> childs.getAdapter() != null && childs.getAdapter().getCount() == 2, WAIT);
        // The dialog's order is not fixed, so Bea's position is found by her item id.
        int position = childs.getAdapter().getItemId(0) == bea ? 0 : 1;
        // The item id passed is Bea's handle; the assertion reads the metacontact's active contact
        // straight from the kernel.
        childs.performItemClick(null, position, bea);
        assertEquals(bea, QipRebornApplication.getQipCore().resolveRealContact(ada));
    }

    @Test
    public void aMetacontactTakesNoMoreThanTenContacts() {
        ContactsListView list = online("xena@ralnerel.ru", "Yves");
        int work = QipRebornApplication.getContacts().getAllGroups().get(0).getNativeHandle();
        // Ten more contacts make eleven in Work, as the wait below checks.
        for (int i = 0; i < 10; i++) {
            QipRebornApplication.getQipCore().createContact(base, work, "z" + i + "@ralnerel.ru", "Z" + i);
        }
        host.until("eleven", () -> "Work 11/11".equals(groupText(list, 0)), WAIT);
        ExpandableListView editor = metacontact(list, "Yves");
        for (int i = 0; i < 10; i++) {
            // Ten taps are made, yet group 0 ends with ten children including Yves, so one tap is
            // refused.
            tap(editor, 1, i);
        }
        assertEquals(10, editor.getExpandableListAdapter().getChildrenCount(0));
        save(R.plurals.rb_adding_contacts);
        // One metacontact plus the contact left out give 2/2; the one left out is Z9.
        host.until("ten in one", () -> "Work 2/2".equals(groupText(list, 0)), WAIT);
        assertNotNull(row(list, "Z9"));
    }

    // ---- helpers ----

    /** Long-press → Metacontact: the editor's list. */
    private ExpandableListView metacontact(ExpandableListView list, String name) {
        // Opens the contact's context menu and picks the metacontact action, which starts the
        // editor screen.
        longPress(list, row(list, name));
        choose(R.string.rb_action_meta);
        MetacontactScreen screen = host.screen(MetacontactScreen.class, WAIT);
        host.run(200);
        // The stub id is cast to ExpandableListView by the return type; the short run beforehand
        // gives it time to fill.
        return screen.findViewById(R.id.layout_meta_list_stub);
    }

    private void tap(ExpandableListView list, int group, int child) {
        // Converts the group and child pair to the flat position the list view uses for clicks.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Selecting the position scrolls it into view, so getChildAt below finds a drawn row; the
        // index is relative to the first visible row.
        list.setSelection(flat);
        host.run(50);
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat,
                list.getExpandableListAdapter().getChildId(group, child));
        host.run(50);
    }

    /** Save, answer the question that counts the changes, and back on the main screen. */
    private void save(int plural) {
        // Only works while the metacontact editor is the top screen; the save button must be
        // enabled, which needs at least one change.
        MetacontactScreen screen = (MetacontactScreen) host.top();
        View saveButton = screen.findViewById(R.id.button_edit_meta);
        assertTrue(saveButton.isEnabled());
        saveButton.performClick();
        host.run(100);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The one-form plural stands in for the question's count; only its first four characters
        // are matched, so the real count may differ, and the string must have at least four
        // characters or substring throws.
        String count = app.getResources().getQuantityString(plural, 1, 1);
        assertTrue(texts(question.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(count.substring(0, 4))));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The done toast marks the save as finished; the editor then closes back to the main
        // screen.
        host.until("saved", () -> app.getString(R.string.save_changes_dialog_done).equals(ShadowToast.getTextOfLatestToast()), WAIT);
        host.screen(MainScreen.class, WAIT);
    }

    /**
     * Collects every text in the view tree depth first, so dialog messages and buttons are found
     * wherever their layout puts them.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Returns 0 when the extra image is empty, otherwise the resource id it was loaded from.
     */
    private static int waitIcon(View row) {
        android.graphics.drawable.Drawable d =
                ((android.widget.ImageView) row.findViewById(R.id.slate_item_img_misc)).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** The authorization rows of the history, oldest first: direction, progress and text. */
    private List<String> authRows() {
        List<String> rows = new ArrayList<>();
        try (android.database.Cursor c = app.getContentResolver().query(
                android.net.Uri.parse("content://ru.ralnerel.reborn.messages/messages"), null, "type = ?",
                new String[] { "1" }, "_id")) {
            while (c.moveToNext()) {
                // Each row becomes "in" or "out", the progress number and the text, e.g. "out 50
                // It's me, Mia".
                rows.add((c.getInt(c.getColumnIndex("is_incoming")) != 0 ? "in " : "out ")
                        + c.getInt(c.getColumnIndex("progress")) + " " + c.getString(c.getColumnIndex("message")));
            }
        }
        return rows;
    }

    /** Signed in and online, on the contacts tab, with one contact in the group "Work". */
    private ContactsListView online(String login, String contact) {
        open(login);
        QLCore core = QipRebornApplication.getQipCore();
        core.createContact(base, core.createGroup("Work"), contact.toLowerCase() + "@ralnerel.ru", contact);
        ContactsListView list = contactsTab();
        // the list has taken the new contact in before the status changes come
        host.until("the contact known", () -> QipRebornApplication.getContacts().searchContacts(contact).size() == 1, WAIT);
        // The second before going online lets the list settle on the new contact, so the status
        // changes apply to a known row.
        host.run(1000);
        main.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.ONLINE, ""));
        host.until(contact, () -> row(list, contact) != null, WAIT);
        return list;
    }

    private Dialog addGroup(String title) {
        // Opens the add-group dialog from the main screen's options menu, types the title and
        // presses OK; the dialog is returned so the caller can check whether it stayed open.
        shadowOf(main).clickMenuItem(R.id.menu_item_add_group);
        host.run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_group_title)).setText(title);
        dialog.findViewById(R.id.button_okay).performClick();
        host.run(100);
        return dialog;
    }

    /** Long-presses a row: the titles of the context menu it opens. */
    private List<String> longPress(ExpandableListView list, View row) {
        assertTrue(list.showContextMenuForChild(row));
        host.run(100);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Picks an item of the open context menu. */
    private void choose(int title) {
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (app.getString(title).equals(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(null, i, i);
                host.run(200);
                return;
            }
        }
        throw new AssertionError("no item " + app.getString(title));
    }

    /** The drawn row of the group with this title, or null. */
    private View groupRow(ExpandableListView list, String title) {
        host.run(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.label_group_name);
            if (label != null && title.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Starts the app signed in as a new user, on the main screen with its base account. */
    private void open(String login) {
        // Prepares a signed-in state for this login before the app starts, then launches it and
        // waits for the main screen.
        Host.signedInBefore(login, "secret");
        host = new Host().launch();
        main = host.screen(MainScreen.class, WAIT);
        // Exactly one account must appear; its handle becomes base.
        host.until("the base account", () -> QipRebornApplication.getContacts().getAccounts().size() == 1, WAIT);
        base = QipRebornApplication.getContacts().getAccounts().get(0).getNativeHandle();
    }

    private ContactsListView contactsTab() {
        ((ViewPager) main.findViewById(R.id.pager_tabs)).setCurrentItem(1, false);
        host.run(200);
        return main.findViewById(R.id.elist_contacts);
    }

    private static InMemoryContactsAdapter adapter(ExpandableListView list) {
        return (InMemoryContactsAdapter) list.getExpandableListAdapter();
    }

    /** The title and counts of a group row as drawn. */
    private static String groupText(ExpandableListView list, int group) {
        if (adapter(list).getGroupCount() <= group) {
            return null;
        }
        View v = adapter(list).getGroupView(group, true, null, list);
        return ((TextView) v.findViewById(R.id.label_group_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.label_group_counts)).getText();
    }

    /** The drawn row of the contact with this name, or null. */
    private View row(ExpandableListView list, String name) {
        host.run(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof ContactsListItem
                    && name.equals(((TextView) v.findViewById(R.id.slate_item_txt_title)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Resource id of the main status icon, read from the drawable's shadow.
     */
    private static int icon(View row) {
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.slate_item_img_main)).getDrawable())
                .getCreatedFromResId();
    }

    /** Options → Interface → the check box with this key; back on the main screen. */
    private void setUiPreference(int key) {
        shadowOf(main).clickMenuItem(R.id.menu_item_options);
        HoneycombPreferenceScreen prefs = host.screen(HoneycombPreferenceScreen.class, WAIT);
        ((ListView) prefs.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        java.util.function.Predicate<Object> wanted = p -> p instanceof android.preference.Preference
                && app.getString(key).equals(((android.preference.Preference) p).getKey());
        // The preference list may not be built at once, so the search is retried until a list
        // holding the key appears.
        host.until("the interface preferences", () -> Host.listHolding(prefs.getWindow().getDecorView(), wanted) != null, WAIT);
        ListView list = Host.listHolding(prefs.getWindow().getDecorView(), wanted);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (wanted.test(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        prefs.finish();
        host.screen(MainScreen.class, WAIT);
    }


}
