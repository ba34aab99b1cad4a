/*
 * Tests the accounts list on MainScreen: each test signs in a base account with signIn, adds
 * accounts through CreateAccountTask or the add dialog, and acts on them through rows, context
 * menus and dialog fragments found by tag. Results are read from the kernel through QLCore, from
 * AccountInfo, from the row views and from toasts. Helpers locate a row by matching the adapter's
 * item id to the account's native handle, so every row action depends on that mapping. The host
 * and main fields are set by signIn, so each test must call it before any helper.
 */
package ru.ralnerel.reborn.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import ru.ralnerel.reborn.data.AccountInfo.AccountTypes;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.data.Status.UserStatus;
import ru.ralnerel.reborn.ui.activities.MainScreen;
import ru.ralnerel.reborn.ui.fragments.dialog.JabberAccountSettingsFragment;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.tasks.CreateAccountTask;

@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {
    private static final long WAIT = 20000;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by signIn and read by every instance helper.
     */
    private Host host;
    private MainScreen main;

    @Test
    public void rowsFollowTheStatusAndShowARefusedPassword() {
        // Shows that a refused password is kept per account. The ICQ number is known to the
        // network by first1, the settings give it second2, and going offline then online signs in
        // again with second2. Only the ICQ row shows the auth error, while the base account stays
        // online.
        signIn("acc1@ralnerel.ru");
        AccountInfo icq = create(AccountTypes.ICQ, "100200301", "first1");
        setGlobal(UserStatus.ONLINE);
        host.until("the rows online", () -> rowText(icq).equals(app.getString(R.string.status_online))
                && base().getStatus().getUserStatus() == UserStatus.ONLINE, WAIT);

        // the network knows the number by its first password; the settings give it another
        menuItem(icq, R.string.rb_menu_account_edit);
        View settings = dialog("account_settings").getView();
        ((EditText) settings.findViewById(R.id.edit_password)).setText("second2");
        settings.findViewById(R.id.button_okay).performClick();
        host.run(100);
        setGlobal(UserStatus.OFFLINE);
        setGlobal(UserStatus.ONLINE);
        host.until("the refusal", () -> icq.isBadCredentials() && !icq.isBusy(), WAIT);
        host.run(300);
        assertEquals(app.getString(R.string.rb_error_auth_failed), rowText(icq));
        assertEquals(UserStatus.ONLINE, base().getStatus().getUserStatus());
    }

    @Test
    public void theAddDialogCreatesEachTypeAndRefusesWhatItsValidatorRefuses() {
        signIn("acc2@ralnerel.ru");
        // Entry i of logins goes with entry i of types, and i is also the position picked in the
        // type dropdown, so the dropdown order must match types. FACEBOOK and VKONTAKTE share a
        // login; find tells them apart by type.
        String[][] logins = { { "second@ralnerel.ru" }, { "12345678" }, { "me@jabber.org" }, { "me@example.org" },
                { "me@example.org" }, { "me@ya.ru" }, { "ljuser@livejournal.com" }, { "me@mail.ru" }, { "tweeter" }, { "me@gmail.com" } };
        AccountTypes[] types = { AccountTypes.QIP, AccountTypes.ICQ, AccountTypes.JABBER, AccountTypes.FACEBOOK,
                AccountTypes.VKONTAKTE, AccountTypes.YANDEX, AccountTypes.LIVEJOURNAL, AccountTypes.MRA,
                AccountTypes.TWITTER, AccountTypes.GOOGLE };
        for (int i = 0; i < types.length; i++) {
            addAccount(i, logins[i][0], "secret");
            AccountTypes type = types[i];
            String login = logins[i][0];
            host.until(login, () -> find(type, login) != null, WAIT);
        }
        // The ten added accounts plus the base account make eleven rows.
        host.until("eleven rows", () -> accountList().getAdapter().getCount() == 11, WAIT);

        // All three use dropdown position 1 (ICQ): eleven digits, an empty password, and a number
        // added above. The third column is a string resource name, resolved with getIdentifier.
        String[][] refused = { { "12345678901", "secret", "rb_error_icq_bad_uin" }, { "87654321", "", "rb_error_empty_password" },
                { "12345678", "secret", "rb_error_account_already_exists" } };
        for (String[] attempt : refused) {
            addAccount(1, attempt[0], attempt[1]);
            int message = app.getResources().getIdentifier(attempt[2], "string", app.getPackageName());
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
            // A refusal leaves the add dialog open, so it is dismissed before the next attempt.
            dialog("ADD_ACCOUNT").dismiss();
            host.run(100);
        }
        assertEquals(11, accountList().getAdapter().getCount());
        // the message says what the validator takes
        assertEquals("An ICQ number has 5 to 10 digits", app.getString(R.string.rb_error_icq_bad_uin));
    }

    @Test
    public void settingsReachTheKernelReadBackAndRefuseABadServerOrPort() {
        signIn("acc3@ralnerel.ru");
        AccountInfo jabber = create(AccountTypes.JABBER, "me@jabber.org", "secret");
        menuItem(jabber, R.string.rb_menu_account_edit);
        JabberAccountSettingsFragment settings = (JabberAccountSettingsFragment) dialog("account_settings");
        View v = settings.getView();
        ((CheckBox) v.findViewById(R.id.check_default_jabber)).setChecked(false);
        ((EditText) v.findViewById(R.id.edit_resource)).setText("phone");
        ((CheckBox) v.findViewById(R.id.check_custom_server)).setChecked(true);
        ((EditText) v.findViewById(R.id.edit_server)).setText("bad server");
        ((EditText) v.findViewById(R.id.edit_port)).setText("5300");
        // The server holds a space and is refused with the custom server box checked.
        v.findViewById(R.id.button_okay).performClick();
        assertEquals(app.getString(R.string.rb_error_jabber_bad_server), ShadowToast.getTextOfLatestToast());
        // a server left behind an unchecked box is not checked, and the rest is saved
        ((CheckBox) v.findViewById(R.id.check_custom_server)).setChecked(false);
        // With the box unchecked the server field is skipped, and the new resource reaches the
        // kernel.
        v.findViewById(R.id.button_okay).performClick();
        host.until("the dialog to close", () -> main.getSupportFragmentManager().findFragmentByTag("account_settings") == null, WAIT);
        assertEquals("phone", core().getJabberResource(jabber.getNativeHandle()));
        menuItem(jabber, R.string.rb_menu_account_edit);
        v = dialog("account_settings").getView();
        ((CheckBox) v.findViewById(R.id.check_custom_server)).setChecked(true);
        ((EditText) v.findViewById(R.id.edit_server)).setText("xmpp.example.org");
        ((EditText) v.findViewById(R.id.edit_port)).setText("99999");
        // Port 99999 is refused, while 5300 is then accepted.
        v.findViewById(R.id.button_okay).performClick();
        assertEquals(app.getString(R.string.rb_error_jabber_bad_port), ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.edit_port)).setText("5300");
        v.findViewById(R.id.button_okay).performClick();
        host.until("the dialog to close", () -> main.getSupportFragmentManager().findFragmentByTag("account_settings") == null, WAIT);

        int h = jabber.getNativeHandle();
        assertEquals("phone", core().getJabberResource(h));
        assertEquals("xmpp.example.org", core().getJabberManualServer(h));
        assertEquals(5300, core().getJabberManualPort(h));
        // The saved settings are then read back into the reopened dialog's fields.
        assertTrue(core().getJabberManualServerEnabled(h));
        menuItem(jabber, R.string.rb_menu_account_edit);
        v = dialog("account_settings").getView();
        assertEquals("phone", ((EditText) v.findViewById(R.id.edit_resource)).getText().toString());
        assertEquals("xmpp.example.org", ((EditText) v.findViewById(R.id.edit_server)).getText().toString());
        assertEquals("5300", ((EditText) v.findViewById(R.id.edit_port)).getText().toString());
        dialog("account_settings").dismiss();
        host.run(100);

        // the base account's QIP settings
        menuItem(base(), R.string.rb_menu_account_edit);
        v = dialog("account_settings").getView();
        ((CheckBox) v.findViewById(R.id.check_email_notify)).setChecked(true);
        v.findViewById(R.id.button_okay).performClick();
        // Email notify is read through getJabberEmailNotify on the base account's handle.
        assertTrue(core().getJabberEmailNotify(base().getNativeHandle()));
    }

    @Test
    public void deleteAsksThenRemovesTheAccountAndItsContactsButNeverTheLockedOne() {
        signIn("acc4@ralnerel.ru");
        AccountInfo icq = create(AccountTypes.ICQ, "100200304", "secret");
        core().createContact(icq.getNativeHandle(), 0, "55555", "Pal");
        host.until("the contact", () -> QipRebornApplication.getContacts().searchContacts("Pal").size() == 1, WAIT);

        // The locked base account's context menu has no delete entry; menuTitles leaves that menu
        // open, so it is dismissed by hand.
        assertFalse(menuTitles(base()).contains(app.getString(R.string.rb_menu_account_delete)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        menuItem(icq, R.string.rb_menu_account_delete);
        host.run(100);
        ((AlertDialog) dialog("delete_account_confirm").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until("the account to go", () -> accountList().getAdapter().getCount() == 1, WAIT);
        // The ICQ account's contact is gone with it.
        assertTrue(QipRebornApplication.getContacts().searchContacts("Pal").isEmpty());
    }

    @Test
    public void theStatusSelectorSetsAndSavesTheStatusOfEveryAccount() {
        signIn("acc5@ralnerel.ru");
        AccountInfo icq = create(AccountTypes.ICQ, "100200305", "secret");
        // Opens the status dialog that pickStatus reads.
        main.findViewById(R.id.selector_status).performClick();
        pickStatus(UserStatus.AWAY);
        host.until("away", () -> icq.getStatus().getUserStatus() == UserStatus.AWAY
                && base().getStatus().getUserStatus() == UserStatus.AWAY, WAIT);
        assertEquals(app.getString(R.string.status_away), rowText(icq));
        // The picked status is also saved for the account's handle and held as the global status.
        assertEquals(UserStatus.AWAY, SettingsHelper.getLastAccountStatus(icq.getNativeHandle()));
        assertEquals(UserStatus.AWAY, QipRebornApplication.getInstance().getGlobalStatus().getUserStatus());
    }

    @Test
    public void tappingAnAccountSetsTheStatusOfThatAccountOnly() {
        signIn("acc6@ralnerel.ru");
        AccountInfo icq = create(AccountTypes.ICQ, "100200306", "secret");
        // A row tap opens the status dialog titled with that account's name. The base account must
        // stay offline after the 300 ran, so the status is not spread.
        tap(icq);
        DialogFragment statuses = dialog("status");
        assertEquals(icq.getDisplayedName(), ((TextView) statuses.getView().findViewById(R.id.label_dialog_title)).getText());
        pickStatus(UserStatus.ONLINE);
        host.until("the account online", () -> icq.getStatus().getUserStatus() == UserStatus.ONLINE, WAIT);
        host.run(300);
        assertEquals(UserStatus.OFFLINE, base().getStatus().getUserStatus());
    }

    @Test
    public void theXStatusDialogSendsTheIconTitleAndTextToTheKernel() {
        signIn("acc7@ralnerel.ru");
        main.findViewById(R.id.selector_xstatus).performClick();
        View v = dialog("XSTATUS_DIALOG").getView();
        GridView grid = v.findViewById(R.id.grid_xstatuses);
        // Grid position 3 must become xstatus 3 in the kernel and in the global status.
        grid.performItemClick(null, 3, 3);
        ((EditText) v.findViewById(R.id.edit_title)).setText("Coffee");
        ((EditText) v.findViewById(R.id.edit_description)).setText("back soon");
        v.findViewById(R.id.button_okay).performClick();
        assertEquals(3, core().getXStatus());
        assertEquals("Coffee", core().getXStatusTitle(3));
        assertEquals("back soon", core().getXStatusText(3));
        assertEquals(3, QipRebornApplication.getInstance().getGlobalStatus().getXStatus().ordinal());
        android.widget.ImageView shown = main.findViewById(R.id.selector_xstatus).findViewById(R.id.image_xstatus_indicator);
        // Compares the resource id the shown drawable was made from with the xstatus's drawable.
        host.until("the icon on the selector", () -> shadowOf(shown.getDrawable()).getCreatedFromResId()
                == QipRebornApplication.getInstance().getGlobalStatus().getXStatus().getDrawable(), WAIT);
    }

    @Test
    public void urlEventsOpenOnTapAndFacebookSignsInThroughTheWebDialogThenItsSavedToken() {
        signIn("acc8@ralnerel.ru");
        AccountInfo vk = create(AccountTypes.VKONTAKTE, "me@example.org", "secret");
        AccountInfo facebook = create(AccountTypes.FACEBOOK, "fb@example.org", "secret");
        setGlobal(UserStatus.ONLINE);
        // Both accounts are expected to report important events once online; the VK row then shows
        // the important-message text.
        host.until("the events", () -> vk.hasImportantEvents() && facebook.hasImportantEvents(), WAIT);
        host.run(300);
        assertEquals(app.getString(R.string.misc_has_important_message), rowText(vk));

        tap(vk);
        // host.outside collects intents leaving the app; the first one carries the view intent
        // with the VK login URL in EXTRA_INTENT.
        host.until("the browser", () -> !host.outside.isEmpty(), WAIT);
        Intent view = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://vk.com/login?email=me@example.org", view.getDataString());

        tap(facebook);
        WebView web = dialog("web_dialog").getView().findViewById(R.id.web_content);
        // A Facebook tap loads the OAuth page in the web dialog.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.facebook.com/dialog/oauth"));
        // Feeds the web client a success redirect carrying token T1, which must bring Facebook
        // online.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success#access_token=T1");
        host.until("facebook online", () -> facebook.getStatus().getUserStatus() == UserStatus.ONLINE, WAIT);

        // the next sign-in answers the web page with the saved token
        setGlobal(UserStatus.OFFLINE);
        setGlobal(UserStatus.ONLINE);
        host.until("facebook online again", () -> facebook.getStatus().getUserStatus() == UserStatus.ONLINE, WAIT);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("web_dialog") == null);
    }

    /**
     * Expects exactly one row, the base account, before any test step runs.
     */
    private void signIn(String login) {
        Host.signedInBefore(login, "secret");
        host = new Host().launch();
        main = host.screen(MainScreen.class, WAIT);
        host.until("the base account", () -> accountList().getAdapter() != null && accountList().getAdapter().getCount() == 1, WAIT);
    }

    private static QLCore core() {
        return QipRebornApplication.getQipCore();
    }

    /**
     * Index 0 is taken as the base account created by sign-in.
     */
    private static AccountInfo base() {
        return QipRebornApplication.getContacts().getAccounts().get(0);
    }

    /**
     * Matches on type and login together and returns null when no account matches.
     */
    private static AccountInfo find(AccountTypes type, String login) {
        for (AccountInfo info : QipRebornApplication.getContacts().getAccounts()) {
            if (info.getType() == type && info.getUin().equals(login)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Waits for the account to exist and for its row too, so row helpers can be used right after.
     */
    private AccountInfo create(AccountTypes type, String login, String password) {
        CreateAccountTask.createAndExecute(type, login, password);
        host.until(login, () -> find(type, login) != null && hasRow(find(type, login)), WAIT);
        return find(type, login);
    }

    /**
     * Sends the status with empty text through the service binder, then runs 200 so the change
     * spreads.
     */
    private void setGlobal(UserStatus status) {
        main.getConnectedServiceBinder().setGlobalStatus(new Status(status, ""));
        host.run(200);
    }

    private ListView accountList() {
        return main.findViewById(android.R.id.list);
    }

    /**
     * Rows are matched by adapter item id against the native handle; -1 means no row.
     */
    private int position(AccountInfo info) {
        ListView list = accountList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == info.getNativeHandle()) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRow(AccountInfo info) {
        return position(info) >= 0;
    }

    /**
     * Builds a fresh row view from the adapter, so the text is current even when the row is off
     * screen.
     */
    private String rowText(AccountInfo info) {
        ListView list = accountList();
        View row = list.getAdapter().getView(position(info), null, list);
        return ((TextView) row.findViewById(R.id.label_protocol_status)).getText().toString();
    }

    private void tap(AccountInfo info) {
        int i = position(info);
        // Passes the native handle as the row id, matching the ids position reads.
        accountList().performItemClick(null, i, info.getNativeHandle());
        host.run(100);
    }

    /** Long-presses the account's row and returns its context menu's titles. */
    private java.util.List<String> menuTitles(AccountInfo info) {
        // Measuring and laying out at 480 by 800 creates the child views. getChildAt takes an
        // index relative to the first visible row.
        ListView list = accountList();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        int i = position(info);
        list.getChildAt(i - list.getFirstVisiblePosition()).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int j = 0; j < items.getAdapter().getCount(); j++) {
            titles.add(items.getAdapter().getItem(j).toString());
        }
        return titles;
    }

    private void menuItem(AccountInfo info, int title) {
        // Opens the context menu again and clicks the entry whose text is this title.
        int j = menuTitles(info).indexOf(app.getString(title));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, j, j);
        host.run(100);
    }

    private DialogFragment dialog(String tag) {
        // Waits for the fragment by tag, then runs 100 so its view exists before the caller reads
        // it.
        host.until(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null, WAIT);
        host.run(100);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void pickStatus(UserStatus status) {
        ListView statuses = dialog("status").getView().findViewById(R.id.scroll_statuses);
        for (int i = 0; i < statuses.getAdapter().getCount(); i++) {
            // Items are the UserStatus values themselves, compared by identity; a missing status
            // fails the test.
            if (statuses.getAdapter().getItem(i) == status) {
                statuses.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + status);
    }

    /** Opens the add dialog from the main menu, picks the type and asks for the account. */
    private void addAccount(int type, String login, String password) {
        shadowOf(main).clickMenuItem(R.id.menu_item_add_account);
        View v = dialog("ADD_ACCOUNT").getView();
        // The 300 ran lets the type dropdown dialog appear, and it is then taken as the latest
        // dialog.
        host.run(300);
        Dialog types = ShadowDialog.getLatestDialog();
        ListView list = types.findViewById(R.id.rb_custom_spinner_dropdown_list);
        // The type index is the dropdown position, which the add test pairs with its types array.
        list.performItemClick(null, type, type);
        ((EditText) v.findViewById(R.id.edit_login)).setText(login);
        ((EditText) v.findViewById(R.id.edit_password)).setText(password);
        v.findViewById(R.id.button_okay).performClick();
        host.run(100);
    }
}
