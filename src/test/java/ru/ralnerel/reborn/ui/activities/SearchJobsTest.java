/*
 * Robolectric tests, run with the PhoneSearchManager shadow, cover finding and adding contacts:
 * signedIn creates the listed accounts and waits until all are online, openSearch goes from
 * MainScreen's Add contact menu through the select_account dialog to SearchScreen, and page and
 * type fill a search page and press its button. Results land on SearchResultsScreen, where a row
 * is added to a chosen group; the last test drives the main Search dialog and
 * CLSearchResultActivity instead. The host and main fields are set by signedIn, so each test calls
 * it first, and backToMain unwinds screens so openSearch can start again.
 */
package ru.ralnerel.reborn.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.ralnerel.host.Host;
import ru.ralnerel.host.PhoneSearchManager;
import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.AccountInfo.AccountTypes;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.ui.controls.SearchResultListItem;
import ru.ralnerel.reborn.ui.fragments.search.SearchFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneSearchManager.class)
public class SearchJobsTest {
    private static final long WAIT = 20000;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by signedIn and used by every helper that waits or reads screens.
     */
    private Host host;
    /**
     * The MainScreen found at sign-in; backToMain and openSearch return to this instance.
     */
    private MainScreen main;

    @Test
    public void icqFindsByUinAndShowsTheResult() {
        // Arguments after the login are type and login pairs; here one ICQ account joins the base
        // account.
        signedIn("icq1@ralnerel.ru", AccountTypes.ICQ, "123456789");
        SearchScreen search = openSearch(AccountTypes.ICQ);
        // An ICQ search offers three pages in this order, page 0 being the UIN page.
        assertEquals(List.of("UIN", "E-mail", "Advanced"), titles(search));

        type(page(search, 0), R.id.edit_uin, " 555666777 ");
        SearchResultsScreen results = host.screen(SearchResultsScreen.class, WAIT);
        ListView list = results.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // getView builds the row straight from the adapter so its fields can be read.
        SearchResultListItem row = (SearchResultListItem) list.getAdapter().getView(0, null, list);
        // The padded UIN comes back trimmed as the nickname; with no name, the real-name field
        // shows the misc_no_name text.
        assertEquals("555666777", text(row, R.id.text_nickname));
        assertEquals(app.getString(R.string.misc_no_name), text(row, R.id.text_real_name));
        assertEquals(account(AccountTypes.ICQ).getDisplayedName(), text(results, R.id.text_account));
    }

    @Test
    public void xmppFindsByJidOnEachXmppNetwork() {
        // Three XMPP accounts are added; JABBER's search has JID, E-mail and Advanced pages.
        signedIn("jab1@ralnerel.ru", AccountTypes.JABBER, "me@jabber.example", AccountTypes.GOOGLE, "me@gmail.com",
                AccountTypes.YANDEX, "me@ya.ru");
        SearchScreen search = openSearch(AccountTypes.JABBER);
        assertEquals(List.of("JID", "E-mail", "Advanced"), titles(search));
        type(page(search, 0), R.id.edit_jid, "ann@jabber.example");
        ListView list = host.screen(SearchResultsScreen.class, WAIT).findViewById(android.R.id.list);
        assertEquals("ann@jabber.example", text(list.getAdapter().getView(0, null, list), R.id.text_nickname));
        // the other XMPP networks have their JID pages under their own names
        backToMain();
        // The base QIP account names its JID page QIP ID, while Google and Yandex have no E-mail
        // page.
        assertEquals(List.of("QIP ID", "E-mail", "Advanced"), titles(openSearch(AccountTypes.QIP)));
        backToMain();
        assertEquals(List.of("Google ID", "Advanced"), titles(openSearch(AccountTypes.GOOGLE)));
        backToMain();
        assertEquals(List.of("Yandex ID", "Advanced"), titles(openSearch(AccountTypes.YANDEX)));
    }

    @Test
    public void mraFindsByTheNamesGivenInTheirPlaces() {
        signedIn("mra1@ralnerel.ru", AccountTypes.MRA, "me@mail.ru");
        SearchScreen search = openSearch(AccountTypes.MRA);
        // MRA has no ID page, so Advanced is position 1.
        assertEquals(List.of("E-mail", "Advanced"), titles(search));
        View advanced = page(search, 1);
        ((EditText) advanced.findViewById(R.id.edit_nickname)).setText("kitty");
        ((EditText) advanced.findViewById(R.id.edit_first_name)).setText("Kate");
        ((EditText) advanced.findViewById(R.id.edit_last_name)).setText("Smith");
        ((Spinner) advanced.findViewById(R.id.spinner_zodiac)).setSelection(5);
        advanced.findViewById(R.id.button_search).performClick();
        ListView list = host.screen(SearchResultsScreen.class, WAIT).findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("kitty", text(row, R.id.text_nickname));
        // First and last name are joined with a space in the result's real-name field.
        assertEquals("Kate Smith", text(row, R.id.text_real_name));
    }

    @Test
    public void pagesRefuseEmptyOrMalformedInputWithTheirMessage() {
        signedIn("refuse@ralnerel.ru", AccountTypes.ICQ, "123456789");
        SearchScreen search = openSearch(AccountTypes.ICQ);
        // All three pages are fetched up front; each refused call types into a page, expects the
        // error dialog's message, dismisses it and checks SearchScreen stays on top.
        View uin = page(search, 0);
        View email = page(search, 1);
        View advanced = page(search, 2);
        refused(search, uin, R.id.edit_uin, "", R.string.rb_error_empty_login);
        // A two-digit UIN gets the length error, while five characters with a letter get the
        // bad-UIN error.
        refused(search, uin, R.id.edit_uin, "12", R.string.rb_error_icq_contact_wrong_uin_length);
        refused(search, uin, R.id.edit_uin, "12a45", R.string.rb_error_icq_contact_bad_uin);
        refused(search, email, R.id.edit_email, "", R.string.rb_error_empty_email);
        refused(search, email, R.id.edit_email, "bob@", R.string.rb_error_bad_email);
        // A nickname of one space counts as no criterion at all.
        refused(search, advanced, R.id.edit_nickname, " ", R.string.rb_error_no_search_criteria);
        backToMain();
        SearchScreen qip = openSearch(AccountTypes.QIP);
        // On the QIP page, bob fails as a bad ID.
        refused(qip, page(qip, 0), R.id.edit_jid, "bob", R.string.rb_error_qip_contact_bad_id);
    }

    @Test
    public void onlyConnectedAccountsWithSearchAreOffered() {
        // signedIn brings accounts online before returning, so the ICQ account created next stays
        // offline.
        signedIn("offer@ralnerel.ru", AccountTypes.VKONTAKTE, "vkuser");
        createAccount(AccountTypes.ICQ, "987654321");
        shadowOf(main).clickMenuItem(R.id.menu_item_add_contact);
        host.run(100);
        ListView accounts = dialogView(main, "select_account").findViewById(R.id.list_accounts);
        List<AccountTypes> offered = new ArrayList<>();
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            offered.add(((AccountInfo) accounts.getAdapter().getItem(i)).getType());
        }
        // The account dialog lists the base QIP account and the ICQ account in that order, without
        // the VKontakte one.
        assertEquals(List.of(AccountTypes.QIP, AccountTypes.ICQ), offered);
        // the offline ICQ account is refused
        ShadowToast.reset();
        // The toast log was reset just before, so the latest toast comes from this click, and main
        // must stay on top.
        int icq = offered.indexOf(AccountTypes.ICQ);
        accounts.performItemClick(null, icq, accounts.getAdapter().getItemId(icq));
        host.run(100);
        assertEquals(app.getString(R.string.rb_error_account_not_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == main);
    }

    @Test
    public void aSearchCancelledFromItsProgressIsDropped() {
        signedIn("cancel@ralnerel.ru", AccountTypes.ICQ, "123456789");
        SearchScreen search = openSearch(AccountTypes.ICQ);
        type(page(search, 0), R.id.edit_uin, "555666777");
        // Running pending fragment transactions makes the progress_dialog fragment findable by tag
        // right after the search starts.
        search.getSupportFragmentManager().executePendingTransactions();
        Dialog progress = ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("progress_dialog")).getDialog();
        progress.cancel();
        // After the cancel and a run of 1500, no results screen has opened and no results are kept
        // for the ICQ account's handle.
        host.run(1500);
        assertTrue(host.top() == search);
        assertFalse(QipRebornApplication.getInstance().getSearchResultsManager().hasResults(account(AccountTypes.ICQ).getNativeHandle()));
        // the next search is shown again
        type(page(search, 0), R.id.edit_uin, "555666778");
        // A fresh search still reaches the results screen, so cancelling did not block later ones.
        host.screen(SearchResultsScreen.class, WAIT);
    }

    @Test
    public void aFoundContactIsAddedToTheChosenGroupAndShowsInTheContactsTab() {
        signedIn("add@ralnerel.ru", AccountTypes.ICQ, "123456789");
        QipRebornApplication.getQipCore().createGroup("Friends");
        // Waits until the group exists before searching, so the select_group dialog can list it.
        host.until("the group", () -> QipRebornApplication.getContacts().getAllGroups().size() > 0, WAIT);
        SearchScreen search = openSearch(AccountTypes.ICQ);
        type(page(search, 0), R.id.edit_uin, "555666777");
        SearchResultsScreen results = host.screen(SearchResultsScreen.class, WAIT);
        ListView list = results.findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        host.run(100);
        ListView groups = dialogView(results, "select_group").findViewById(R.id.list_groups);
        // Each group row is rendered to read its title; the index of the last row titled Friends
        // is kept, -1 if none.
        int friends = -1;
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if ("Friends".equals(((TextView) groups.getAdapter().getView(i, null, groups)).getText().toString())) {
                friends = i;
            }
        }
        groups.performItemClick(null, friends, groups.getAdapter().getItemId(friends));
        // Choosing the group returns to the same SearchScreen instance.
        assertTrue(host.screen(SearchScreen.class, WAIT) == search);

        // found again, it is already in the list
        type(page(search, 0), R.id.edit_uin, "555666777");
        results = host.screen(SearchResultsScreen.class, WAIT);
        ((ListView) results.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        host.run(100);
        // Clicking the same result again shows the already-exists message instead of adding a
        // second contact.
        assertEquals(app.getString(R.string.rb_error_contact_already_exists), message());
        backToMain();
        // Tab 1 holds the contact list, whose rows read as group/contact, so the added contact
        // shows by its UIN under Friends.
        main.<ViewPager>findViewById(R.id.pager_tabs).setCurrentItem(1);
        host.until("the contact in the Contacts tab", () -> contactsTab().contains("Friends/555666777"), WAIT);
    }

    @Test
    public void theSearchDialogSuggestsContactsAndAQueryListsThemEachOpeningItsChat() {
        signedIn("cl@ralnerel.ru", AccountTypes.ICQ, "123456789");
        int base = account(AccountTypes.QIP).getNativeHandle();
        QipRebornApplication.getQipCore().createContact(base, 0, "bob@ralnerel.ru", "Bob");
        QipRebornApplication.getQipCore().createContact(base, 0, "bobby@ralnerel.ru", "Bobby");
        QipRebornApplication.getQipCore().createContact(base, 0, "ann@ralnerel.ru", "Ann");
        // Searching b matches Bob and Bobby but not Ann, so a count of two means both b-names
        // exist.
        host.until("the contacts", () -> QipRebornApplication.getContacts().searchContacts("b").size() == 2, WAIT);

        SearchView dialog = searchDialog();
        // Upper-case BOB still gives two suggestions, with Bobby second.
        dialog.setQuery("BOB", false);
        AutoCompleteTextView typed = find(dialog, AutoCompleteTextView.class);
        host.until("the suggestions", () -> typed.getAdapter() != null && typed.getAdapter().getCount() == 2, WAIT);
        Cursor bobby = (Cursor) typed.getAdapter().getItem(1);
        assertEquals("Bobby", bobby.getString(bobby.getColumnIndex(android.app.SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // Picking suggestion 1 must open Bobby's chat, checked through the contact handle in
        // ChatScreen's intent.
        typed.getOnItemClickListener().onItemClick(null, null, 1, 0);
        host.until("Bobby's chat", () -> chatOpened() == contact("Bobby"), WAIT);
        backToMain();

        // Submitting the query opens CLSearchResultActivity with both matches; Bob's position is
        // read from the list rather than assumed.
        searchDialog().setQuery("bob", true);
        CLSearchResultActivity found = host.screen(CLSearchResultActivity.class, WAIT);
        ListView list = found.findViewById(R.id.list_results);
        assertEquals(2, list.getAdapter().getCount());
        int bob = ((Contact) list.getAdapter().getItem(0)).getDisplayedName().equals("Bob") ? 0 : 1;
        list.performItemClick(null, bob, list.getAdapter().getItemId(bob));
        host.until("Bob's chat", () -> chatOpened() == contact("Bob"), WAIT);
    }

    /** Signs in as the start-up tests do, adds the accounts (type, login, ...) and brings all online. */
    private void signedIn(String login, Object... accounts) {
        // The base account must appear first; each type and login pair is then created with its
        // own wait, after which the global status goes online and every account must be neither
        // offline nor busy.
        Host.signedInBefore(login, "secret");
        host = new Host().launch();
        main = host.screen(MainScreen.class, WAIT);
        host.until("the base account", () -> QipRebornApplication.getContacts().getAccounts().size() == 1, WAIT);
        for (int i = 0; i < accounts.length; i += 2) {
            createAccount((AccountTypes) accounts[i], (String) accounts[i + 1]);
        }
        main.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.ONLINE, ""));
        host.until("online", () -> QipRebornApplication.getContacts().getAccounts().stream()
                .allMatch(a -> !a.getStatus().isOffline() && !a.isBusy()), WAIT);
    }

    private void createAccount(AccountTypes type, String uin) {
        // Every added account gets the password pw; the wait ends once an account of that type is
        // listed.
        QipRebornApplication.getQipCore().createAccount(type, uin, "pw");
        host.until("the " + type + " account", () -> account(type) != null, WAIT);
    }

    private void backToMain() {
        // Finishes the top screen repeatedly, with a short run each time, until MainScreen is on
        // top.
        while (host.top() != main) {
            host.top().finish();
            host.run(50);
        }
    }

    /**
     * First account of the type in the contact list's order, or null when there is none.
     */
    private static AccountInfo account(AccountTypes type) {
        for (AccountInfo info : QipRebornApplication.getContacts().getAccounts()) {
            if (info.getType() == type) {
                return info;
            }
        }
        return null;
    }

    /** Main menu "Add contact", then the account of that type. */
    private SearchScreen openSearch(AccountTypes type) {
        // Waits for MainScreen, clicks the account row of the wanted type in the select_account
        // dialog, and checks that SearchScreen names that account.
        host.screen(MainScreen.class, WAIT);
        shadowOf(main).clickMenuItem(R.id.menu_item_add_contact);
        host.run(100);
        ListView accounts = dialogView(main, "select_account").findViewById(R.id.list_accounts);
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            if (((AccountInfo) accounts.getAdapter().getItem(i)).getType() == type) {
                accounts.performItemClick(null, i, accounts.getAdapter().getItemId(i));
            }
        }
        SearchScreen search = host.screen(SearchScreen.class, WAIT);
        assertEquals(account(type).getDisplayedName(), text(search, R.id.text_account));
        return search;
    }

    /**
     * Page titles in pager order.
     */
    private static List<String> titles(SearchScreen search) {
        ViewPager pager = search.findViewById(R.id.pager_searches);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** The page at that position, brought to front. */
    private View page(SearchScreen search, int position) {
        // Bringing the page to the front and running lets its fragment create its view before
        // getView is read.
        ViewPager pager = search.findViewById(R.id.pager_searches);
        pager.setCurrentItem(position);
        host.run(50);
        SearchFragment page = (SearchFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return page.getView();
    }

    /**
     * Sets the field and presses the page's search button; results or errors appear later, so
     * callers wait or run afterwards.
     */
    private void type(View page, int field, String text) {
        ((EditText) page.findViewById(field)).setText(text);
        page.findViewById(R.id.button_search).performClick();
    }

    private void refused(SearchScreen search, View page, int field, String text, int error) {
        type(page, field, text);
        host.run(50);
        assertEquals(app.getString(error), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
        assertTrue(host.top() == search);
    }

    private static String message() {
        // Text of the latest dialog's message, where the search pages report refusals.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        // Content view of the dialog fragment with that tag in the activity.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The Contacts tab's rows, as group/contact. */
    private List<String> contactsTab() {
        // A missing adapter yields an empty list; each row is the group's title, a slash and the
        // contact's displayed name.
        ExpandableListAdapter adapter = ((android.widget.ExpandableListView) main.findViewById(R.id.elist_contacts)).getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(((ru.ralnerel.reborn.data.Group) adapter.getGroup(g)).getTitle() + "/"
                        + ((Contact) adapter.getChild(g, c)).getDisplayedName());
            }
        }
        return rows;
    }

    /** Main menu "Search": the search dialog's search view. */
    private SearchView searchDialog() {
        host.screen(MainScreen.class, WAIT);
        shadowOf(main).clickMenuItem(R.id.menu_item_search);
        host.run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the phone's window manager tells the shown window it is visible (Robolectric's doesn't)
        dialog.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        host.run(50);
        // Returns the first SearchView inside the dialog's window.
        return find(dialog.getWindow().getDecorView(), SearchView.class);
    }

    /**
     * Depth-first search for the first view of the type, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The contact whose chat the app asked for last, or 0. */
    private int chatOpened() {
        // The handle from ChatScreen's start intent while it is on top, otherwise 0.
        return host.top() instanceof ChatScreen ? host.top().getIntent().getIntExtra("ChatScreen.EXTRA_CONTACT_HANDLE", 0) : 0;
    }

    private static int contact(String name) {
        // searchContacts also returns partial matches (Bob finds Bobby), so the exact displayed
        // name picks the handle; -1 when none match.
        for (Contact c : QipRebornApplication.getContacts().searchContacts(name)) {
            if (c.getDisplayedName().equals(name)) {
                return c.getHandle();
            }
        }
        return -1;
    }
}
