/*
 * Drives the app end to end under Robolectric through a Host that launches it, returns the screen
 * it waits for and runs queued work for a given time. Each test starts a profile, waits for a
 * screen, then acts through views, dialogs, popups and menus. It checks what the user would see
 * and the state held by QipRebornApplication. The signInFirst helper is public and static so other
 * tests can reuse the first-start path. The touch helpers turn a tab index and a part of its width
 * into an x position on the tab switcher.
 */
package ru.ralnerel.reborn.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.security.Permission;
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
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.QipRebornApplication.NativeState;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.controls.LogoutPreference;
import ru.ralnerel.reborn.ui.controls.QipSwitcher;
import ru.ralnerel.reborn.util.UIHelper;

@RunWith(RobolectricTestRunner.class)
public class StartScreenJobsTest {
    /**
     * The limit passed to every Host wait in this class.
     */
    private static final long WAIT = 20000;

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsTheStepsThenMainScreenWithItsTabsPopupsAndMenu() {
        // Tests that call this before launching expect MainScreen straight away; the test that
        // skips it reaches ProfileLoginScreen instead.
        Host.signedInBefore("kate@ralnerel.ru", "secret");
        final List<String> steps = new ArrayList<>();
        // Records the status string on each state-change broadcast, dropping a repeat of the last
        // one, so a step broadcast several times counts once. Without that, the strictly rising
        // check below would fail on the repeat.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String step = QipRebornApplication.getInstance().getState().getStatusString();
                if (steps.isEmpty() || !steps.get(steps.size() - 1).equals(step)) {
                    steps.add(step);
                }
            }
        }, new IntentFilter(QipRebornApplication.ACTION_APPLICATION_STATE_CHANGED));

        Host host = new Host().launch();
        MainScreen main = host.screen(MainScreen.class, WAIT);
        // the status line follows the steps in their order, up to "ready"
        List<String> order = List.of(app.getString(R.string.rb_init_status_importing),
                app.getString(R.string.rb_init_status_loading_smileys), app.getString(R.string.rb_init_status_loading),
                app.getString(R.string.rb_init_status_logging_in), app.getString(R.string.rb_init_status_ready));
        // Steps may skip entries of order but must rise and end at ready. For example, [importing,
        // loading, ready] gives indices 0, 2, 4, each above the one before, and last ends at 4,
        // which is order.size() - 1. A step missing from order has index -1, which is never above
        // last.
        int last = -1;
        for (String step : steps) {
            assertTrue(steps.toString(), order.indexOf(step) > last);
            last = order.indexOf(step);
        }
        assertEquals(order.size() - 1, last);
        host.until("the base account", () -> accountRows(main) == 1, WAIT);

        QipSwitcher tabs = main.findViewById(R.id.switcher_tabs);
        ViewPager pager = main.findViewById(R.id.pager_tabs);
        TextView caption = main.findViewById(R.id.text_tab_caption);
        // The fourth tab, present only when a menu button is required, is the menu tab touched
        // further down.
        assertEquals(UIHelper.isMenuButtonRequired() ? 4 : 3, tabs.getTabsCount());
        // A down followed by an up at the tab's middle counts as a tap.
        touch(tabs, MotionEvent.ACTION_DOWN, 1);
        touch(tabs, MotionEvent.ACTION_UP, 1);
        host.run(100);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getString(R.string.rb_tab_contacts), caption.getText().toString());
        // a touch in the gap just right of the contacts tab still picks it
        touch(tabs, MotionEvent.ACTION_DOWN, 1, 1.1f);
        touch(tabs, MotionEvent.ACTION_UP, 1, 1.1f);
        host.run(100);
        assertEquals(1, pager.getCurrentItem());
        // Turning the pager must move the switcher's selection and the caption with it.
        pager.setCurrentItem(2, true);
        host.run(300);
        assertEquals(2, tabs.getSelectedTab().getIndex());
        assertEquals(app.getString(R.string.rb_tab_chats), caption.getText().toString());

        // a long press on the accounts tab opens the status popup; a status there is set for all
        touch(tabs, MotionEvent.ACTION_DOWN, 0);
        host.run(800);
        touch(tabs, MotionEvent.ACTION_UP, 0);
        PopupWindow statuses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(statuses.isShowing());
        ListView statusList = statuses.getContentView().findViewById(R.id.list_content);
        statusList.performItemClick(null, 1, 1);
        host.until("online", () -> QipRebornApplication.getContacts().getAccounts().get(0).getStatus().getUserStatus()
                == ru.ralnerel.reborn.data.Status.UserStatus.ONLINE, WAIT);

        // a new event: a friend's message counts on the chats tab, which is selected
        AccountInfo base = QipRebornApplication.getContacts().getAccounts().get(0);
        QipRebornApplication.getQipCore().createContact(base.getNativeHandle(), 0, "friend@ralnerel.ru", "Friend");
        host.until("the friend", () -> QipRebornApplication.getContacts().searchContacts("Friend").size() == 1, WAIT);
        main.getConnectedServiceBinder().sendTextMessage(
                QipRebornApplication.getContacts().searchContacts("Friend").get(0).getHandle(), "hello");
        host.until("the chats tab's count", () -> tabs.getSelectedTab().getEventsCount() == 1, WAIT);

        // A RoboMenu lets onCreateOptionsMenu run without a real menu; the popup of the menu tab
        // must offer the same seven items.
        android.view.Menu mainMenu = new org.robolectric.fakes.RoboMenu(main);
        main.onCreateOptionsMenu(mainMenu);
        assertEquals(7, mainMenu.size());
        if (tabs.getTabsCount() == 4) {
            touch(tabs, MotionEvent.ACTION_DOWN, 3);
            touch(tabs, MotionEvent.ACTION_UP, 3);
            host.run(100);
            ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_content);
            assertEquals(7, menu.getAdapter().getCount());
        }

        // Back sends the task behind other tasks instead of finishing the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        // closed on the contacts tab, the next main screen opens on it, its pages as its tabs
        touch(tabs, MotionEvent.ACTION_DOWN, 1);
        touch(tabs, MotionEvent.ACTION_UP, 1);
        host.run(300);
        // Only after finishing while on tab 1 does the relaunch show whether the new MainScreen
        // reopens on that tab.
        main.finish();
        host.run(300);
        host.launch();
        host.until("a new main screen", () -> host.top() instanceof MainScreen && host.top() != main, WAIT);
        MainScreen again = (MainScreen) host.top();
        assertEquals(1, ((QipSwitcher) again.findViewById(R.id.switcher_tabs)).getSelectedTab().getIndex());
        assertEquals(1, ((ViewPager) again.findViewById(R.id.pager_tabs)).getCurrentItem());
    }

    @Test
    public void firstStartSignsInWithABareLoginAndShowsTheLockedBaseAccount() {
        // The login is typed without a domain, and the base account must come back with the domain
        // added.
        signInFirst(new Host().launch(), "alice");
        AccountInfo base = QipRebornApplication.getContacts().getAccounts().get(0);
        assertEquals("alice@ralnerel.ru", base.getUin());
        assertEquals(AccountInfo.AccountTypes.QIP, base.getType());
        assertTrue(base.isLocked());
    }

    @Test
    public void loginRefusesEmptyFieldsForeignDomainsAndWrongPasswords() throws Exception {
        Host host = new Host();
        // Gives erin a password other than the "wrong" one tried below.
        PhoneRoutesTest.book("erin@ralnerel.ru", "right");
        host.launch();
        ProfileLoginScreen login = host.screen(ProfileLoginScreen.class, WAIT);
        String refused = app.getString(R.string.rb_error_bad_credentials);

        // The attempts are an empty login, a login in a foreign domain, and a known login with a
        // wrong password.
        for (String[] attempt : new String[][] { { "", "secret" }, { "bob@gmail.com", "secret" }, { "erin", "wrong" } }) {
            // Clearing toasts lets the wait see only this attempt's toast, not the one left by the
            // last attempt.
            ShadowToast.reset();
            typeAndSignIn(login, attempt[0], attempt[1]);
            host.until(attempt[0] + " refused", () -> refused.equals(ShadowToast.getTextOfLatestToast()), WAIT);
            // After each refusal the login screen must stay on top and keep running.
            assertTrue(host.top() == login && !login.isFinishing());
        }
    }

    @Test
    public void signOutForgetsTheBaseAccountAndShowsTheLoginScreen() {
        Host.signedInBefore("mike@ralnerel.ru", "secret");
        Host host = new Host().launch();
        MainScreen main = host.screen(MainScreen.class, WAIT);
        host.until("the base account", () -> accountRows(main) == 1, WAIT);

        shadowOf(main).clickMenuItem(R.id.menu_item_options);
        HoneycombPreferenceScreen headers = host.screen(HoneycombPreferenceScreen.class, WAIT);
        ListView headerList = headers.findViewById(android.R.id.list);
        // Header position 3 is expected to open the QIP account screen awaited below.
        headerList.performItemClick(null, 3, 3);
        View window = headers.getWindow().getDecorView();
        host.until("the QIP account screen", () -> Host.listHolding(window, LogoutPreference.class::isInstance) != null, WAIT);
        ListView prefs = Host.listHolding(window, LogoutPreference.class::isInstance);
        // Clicks each row whose item is a LogoutPreference.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (prefs.getAdapter().getItem(i) instanceof LogoutPreference) {
                prefs.performItemClick(null, i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        host.screen(ProfileLoginScreen.class, WAIT);
        assertTrue(QipRebornApplication.getContacts().getAccounts().isEmpty());
        assertFalse(QipRebornApplication.getInstance().getState().isLogged());
    }

    @Test
    public void quitAsksThenStopsTheServiceAndEndsTheProcess() {
        Host.signedInBefore("nina@ralnerel.ru", "secret");
        Host host = new Host().launch();
        MainScreen main = host.screen(MainScreen.class, WAIT);
        QipRebornApplication application = QipRebornApplication.getInstance();
        // Stays -1 until System.exit is called, so the wait below ends only on an exit with status
        // 0.
        final int[] exitStatus = { -1 };
        // The replaced security manager records the exit status and throws instead of letting
        // System.exit stop the test JVM. Its empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("the test's JVM stays");
            }
        });
        try {
            shadowOf(main).clickMenuItem(R.id.menu_item_exit);
            host.run(100);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.until("the process to end", () -> exitStatus[0] == 0, WAIT);
            // every thread that waits for the core to end has tried by now
            host.run(500);
        } finally {
            // Restored in finally so later tests get a normal System.exit even when this one
            // fails.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        assertEquals(NativeState.SHUTTED_DOWN, application.getState().getNativeState());
    }

    /** A new user's first sign-in through the login screen, leaving the phone book out. */
    public static MainScreen signInFirst(Host host, String name) {
        // Declines the phone book question with the negative button, then waits for MainScreen to
        // list the one base account.
        typeAndSignIn(host.screen(ProfileLoginScreen.class, WAIT), name, "secret");
        host.until("the phone book question", () -> ShadowDialog.getLatestDialog() != null, WAIT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainScreen main = host.screen(MainScreen.class, WAIT);
        host.until("the base account", () -> accountRows(main) == 1, WAIT);
        return main;
    }

    private static void typeAndSignIn(ProfileLoginScreen login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_window_login)).setText(name);
        ((EditText) login.findViewById(R.id.login_window_pass)).setText(password);
        login.findViewById(R.id.login_window_login_btn).performClick();
    }


    /**
     * Returns 0 while the list has no adapter yet, so waits can poll before the list is filled.
     */
    private static int accountRows(MainScreen main) {
        ListView accounts = main.findViewById(android.R.id.list);
        return accounts.getAdapter() == null ? 0 : accounts.getAdapter().getCount();
    }

    private static void touch(QipSwitcher tabs, int action, int tab) {
        touch(tabs, action, tab, 0.5f);
    }

    /** Touches the tab at this part of its width, 0 its left edge and 1 its right edge. */
    private static void touch(QipSwitcher tabs, int action, int tab, float part) {
        // Tabs are laid left to right, each one width wide with a width/4 gap between them. With a
        // width of 100, tab 0's middle is at 50, tab 1's at 175 and tab 3's at 425.
        int width = tabs.getResources().getDrawable(R.drawable.rb_tab_selected_active).getIntrinsicWidth();
        float x = tab * (width + width / 4) + width * part;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, y is 10 and meta state is 0.
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }
}
