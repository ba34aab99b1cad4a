/*
 * Drives the app's phone-based routes under Robolectric: phone sign-in, registration by SMS code,
 * password recovery and the password tools, binding a phone to a signed-in account, and phone-book
 * upload consent with the preference that clears it. Each test starts a Host, waits for screens
 * and conditions through host.screen and host.until, clicks views, and reads outcomes from toasts,
 * the base account and the server's address book. The book helper is called before launch so the
 * stub server knows a login, and after a flow to read back the stored ownNumber.
 * RegistrationServer.start().sentCode gives the SMS code the stub issued for a number without its
 * leading plus.
 */
package ru.ralnerel.reborn.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.ralnerel.host.Host;
import ru.ralnerel.host.PhoneContent;
import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.ui.controls.DeletePhonebookPreference;
import ru.ralnerel.reborn.util.registration.AddrBookUtils;
import ru.ralnerel.stubs.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneRoutesTest {
    /**
     * The single timeout passed to every screen and condition wait in these tests.
     */
    private static final long WAIT = 20000;

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void phoneLoginTakesACountryAndSignsInAfterRefusingABadPhoneAndAWrongPassword() throws Exception {
        Host host = new Host();
        // The login has to be known to the server before the app signs in, so the book call comes
        // before launch.
        book("+79001110001", "secret1");
        host.launch();
        host.screen(ProfileLoginScreen.class, WAIT).findViewById(R.id.login_window_enter_via_phone).performClick();
        PhoneLoginScreen login = host.screen(PhoneLoginScreen.class, WAIT);
        // the country list sets the phone's prefix
        chooseRussia(login);
        EditText phone = login.findViewById(R.id.phone_login_window_phone_number);
        // Picking the first country fills the phone field with just the country prefix.
        assertEquals("+7", phone.getText().toString());

        String refused = app.getString(R.string.rb_error_bad_credentials);
        // Two refusals in turn: a prefix-only number with the right password, then the full number
        // with an empty password; each must end in the bad-credentials toast.
        for (String[] attempt : new String[][] { { "+7", "secret1" }, { "+79001110001", "" } }) {
            // Clearing toasts keeps the previous attempt's refusal from satisfying the next
            // attempt's wait.
            ShadowToast.reset();
            phone.setText(attempt[0]);
            signIn(login, attempt[1]);
            host.until(attempt[0] + " refused", () -> refused.equals(ShadowToast.getTextOfLatestToast()), WAIT);
        }

        signIn(login, "secret1");
        // A successful sign-in asks whether to use the phone book; declining lets the flow
        // continue to the main screen.
        answerThePhoneBookQuestion(host, DialogInterface.BUTTON_NEGATIVE);
        host.screen(MainScreen.class, WAIT);
        // The base account's UIN is the full number including the plus.
        assertEquals("+79001110001", base(host).getUin());
    }

    @Test
    public void registrationConfirmsTheSmsCodeAfterAWrongOneAndSignsInWithTheNewPhone() throws Exception {
        Host host = new Host().launch();
        host.screen(ProfileLoginScreen.class, WAIT).findViewById(R.id.login_window_register_btn).performClick();
        RegistrationScreen registration = host.screen(RegistrationScreen.class, WAIT);
        EditText phone = registration.findViewById(R.id.register_window_phone_number);
        // The registration phone field starts with "+1", so a number with that prefix is typed.
        assertEquals("+1", phone.getText().toString());
        phone.setText("+15550002002");
        ((EditText) registration.findViewById(R.id.register_window_pass)).setText("short");
        registration.findViewById(R.id.register_window_next_btn).performClick();
        // The five-character password is refused at once, so the toast is checked right after the
        // click without a wait; the eight-character one below is accepted.
        assertEquals(app.getString(R.string.rb_error_too_short_password), ShadowToast.getTextOfLatestToast());

        ((EditText) registration.findViewById(R.id.register_window_pass)).setText("newpass1");
        registration.findViewById(R.id.register_window_next_btn).performClick();
        SmsCatcherScreen sms = host.screen(SmsCatcherScreen.class, WAIT);
        // The stub server keys its codes by the number's digits without the plus.
        String code = RegistrationServer.start().sentCode("15550002002");
        assertEquals(String.format(app.getString(R.string.rb_pin_window_label), "+15550002002"),
                ((TextView) sms.findViewById(R.id.sms_catcher_phone_label)).getText().toString());

        // a wrong code is refused and the code is asked for again
        typeCode(sms, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        host.until("the wrong code's message",
                () -> app.getString(R.string.rb_error_phone_register_wrong_code).equals(ShadowToast.getTextOfLatestToast()), WAIT);
        // After the refusal a fresh SMS screen is expected, and the right code is typed there.
        SmsCatcherScreen again = host.screen(SmsCatcherScreen.class, WAIT);
        typeCode(again, code);

        // The right code returns to the phone login screen with a success toast, and the sign-in
        // continues from there without typing the password again.
        PhoneLoginScreen login = host.screen(PhoneLoginScreen.class, WAIT);
        assertEquals(app.getString(R.string.rb_reg_window_registration_success_notify), ShadowToast.getTextOfLatestToast());
        answerThePhoneBookQuestion(host, DialogInterface.BUTTON_NEGATIVE);
        host.screen(MainScreen.class, WAIT);
        assertEquals("+15550002002", base(host).getUin());
        // Reading the book with the new password succeeds, and the server stores the number
        // without its plus.
        assertEquals("15550002002", book("+15550002002", "newpass1").ownNumber);
    }

    @Test
    public void recoveryGivesAPhoneANewPasswordAndPassToolsSendsAnEmailToTheRecoveryPage() throws Exception {
        Host host = new Host();
        book("+79001110003", "oldpass1");
        host.launch();
        host.screen(ProfileLoginScreen.class, WAIT).findViewById(R.id.login_window_enter_via_phone).performClick();
        PhoneLoginScreen login = host.screen(PhoneLoginScreen.class, WAIT);
        chooseRussia(login);
        ((EditText) login.findViewById(R.id.phone_login_window_phone_number)).setText("+79001110003");
        // The forgot-password button opens the registration screen in recovery mode with the typed
        // number carried over.
        login.findViewById(R.id.login_widow_forgot_pass).performClick();

        RegistrationScreen recovery = host.screen(RegistrationScreen.class, WAIT);
        assertEquals(app.getString(R.string.rb_window_recovery_title),
                ((TextView) recovery.findViewById(R.id.window_title_label)).getText().toString());
        assertEquals("+79001110003", ((EditText) recovery.findViewById(R.id.register_window_phone_number)).getText().toString());
        ((EditText) recovery.findViewById(R.id.register_window_pass)).setText("newpass3");
        recovery.findViewById(R.id.register_window_next_btn).performClick();
        typeCode(host.screen(SmsCatcherScreen.class, WAIT), RegistrationServer.start().sentCode("79001110003"));
        answerThePhoneBookQuestion(host, DialogInterface.BUTTON_NEGATIVE);
        host.screen(MainScreen.class, WAIT);
        assertEquals("+79001110003", base(host).getUin());
        // The recovery replaced the old password: the book is read with the new one.
        assertEquals("79001110003", book("+79001110003", "newpass3").ownNumber);

        // the password tools: an e-mail goes to the browser, a phone to recovery by SMS
        PassToolsScreen tools = start(host, PassToolsScreen.class);
        EditText in = tools.findViewById(R.id.pass_tools_wnd_in);
        in.setText("mail@ralnerel.ru");
        tools.findViewById(R.id.pass_tools_wnd_btn_next).performClick();
        // host.outside collects intents that leave the app; the wait ends once the first one is
        // there.
        host.until("the browser", () -> !host.outside.isEmpty(), WAIT);
        assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
        assertEquals("http://m.example/m/recover", host.outside.get(0).getDataString());

        // A new tools screen starts with an empty field, and an empty input gives the bad-login
        // toast at once.
        tools = start(host, PassToolsScreen.class);
        tools.findViewById(R.id.pass_tools_wnd_btn_next).performClick();
        assertEquals(app.getString(R.string.rb_error_bad_login), ShadowToast.getTextOfLatestToast());
        ((EditText) tools.findViewById(R.id.pass_tools_wnd_in)).setText("+15550003003");
        tools.findViewById(R.id.pass_tools_wnd_btn_next).performClick();
        recovery = host.screen(RegistrationScreen.class, WAIT);
        assertEquals(app.getString(R.string.rb_window_recovery_title),
                ((TextView) recovery.findViewById(R.id.window_title_label)).getText().toString());
        assertEquals("+15550003003", ((EditText) recovery.findViewById(R.id.register_window_phone_number)).getText().toString());
    }

    @Test
    public void bindingAttachesAConfirmedPhoneToTheSignedInAccount() throws Exception {
        Host host = new Host().launch();
        ProfileLoginScreen profile = host.screen(ProfileLoginScreen.class, WAIT);
        ((EditText) profile.findViewById(R.id.login_window_login)).setText("robert");
        ((EditText) profile.findViewById(R.id.login_window_pass)).setText("secret4");
        profile.findViewById(R.id.login_window_login_btn).performClick();
        answerThePhoneBookQuestion(host, DialogInterface.BUTTON_NEGATIVE);
        MainScreen main = host.screen(MainScreen.class, WAIT);

        // the server refuses a wrong account password
        AddrBookUtils.AddressBook book = book("robert@ralnerel.ru", "secret4");
        // The wrong password only fails when the server answers, so the refusal toast is awaited
        // rather than checked at once.
        PhoneBinderScreen.launch(main, null, null, "robert@ralnerel.ru", "wrong", book);
        PhoneBinderScreen refused = host.screen(PhoneBinderScreen.class, WAIT);
        ((EditText) refused.findViewById(R.id.phone_binder_wnd_in)).setText("+15550004004");
        refused.findViewById(R.id.phone_binder_wnd_btn_next).performClick();
        host.until("the refusal", () -> app.getString(R.string.rb_error_phone_register_failed)
                .equals(ShadowToast.getTextOfLatestToast()), WAIT);
        // Backing out of the refused binder returns to the main screen.
        refused.findViewById(R.id.phone_binder_wnd_btn_back).performClick();
        host.screen(MainScreen.class, WAIT);

        PhoneBinderScreen.launch(main, null, null, "robert@ralnerel.ru", "secret4", book);
        PhoneBinderScreen binder = host.screen(PhoneBinderScreen.class, WAIT);
        EditText phone = binder.findViewById(R.id.phone_binder_wnd_in);
        // "+15" is too short a number and is rejected on the spot with the incorrect-phone toast.
        phone.setText("+15");
        binder.findViewById(R.id.phone_binder_wnd_btn_next).performClick();
        assertEquals(app.getString(R.string.rb_error_incorrect_phone), ShadowToast.getTextOfLatestToast());
        phone.setText("+15550004004");
        binder.findViewById(R.id.phone_binder_wnd_btn_next).performClick();
        typeCode(host.screen(SmsCatcherScreen.class, WAIT), RegistrationServer.start().sentCode("15550004004"));

        // After the code is accepted the binder finishes and the main screen is on top again; both
        // the book object passed in and a fresh server read then hold the bound number.
        host.until("the main screen", () -> host.top() instanceof MainScreen && binder.isFinishing(), WAIT);
        assertEquals("15550004004", book.ownNumber);
        assertEquals("15550004004", book("robert@ralnerel.ru", "secret4").ownNumber);
    }

    @Test
    public void consentUploadsThePhoneBookWhenTheKernelAsksAndThePreferenceClearsIt() throws Exception {
        // Registers the fake contacts under the contacts authority so the app reads Anna's two
        // rows.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        Host host = new Host().launch();
        ProfileLoginScreen profile = host.screen(ProfileLoginScreen.class, WAIT);
        ((EditText) profile.findViewById(R.id.login_window_login)).setText("carol");
        ((EditText) profile.findViewById(R.id.login_window_pass)).setText("secret5");
        profile.findViewById(R.id.login_window_login_btn).performClick();
        // Saying yes here is the consent that later allows the upload.
        answerThePhoneBookQuestion(host, DialogInterface.BUTTON_POSITIVE);
        MainScreen main = host.screen(MainScreen.class, WAIT);
        // Called only to wait until the base account exists before going online.
        base(host);

        // the kernel asks for the phone book once the base account is online
        main.getConnectedServiceBinder().setGlobalStatus(new Status(Status.UserStatus.ONLINE, ""));
        // The kernel's saved state is read as UTF-8 text and searched for the uploaded contact's
        // number and e-mail.
        File saved = new File(app.getFilesDir(), "qipcore.dat");
        host.until("the phone book upload", () -> kernelState(saved).contains("+79005550101"), WAIT);
        assertTrue(kernelState(saved).contains("anna@example.org"));

        shadowOf(main).clickMenuItem(R.id.menu_item_options);
        HoneycombPreferenceScreen headers = host.screen(HoneycombPreferenceScreen.class, WAIT);
        ((ListView) headers.findViewById(android.R.id.list)).performItemClick(null, 3, 3);
        View window = headers.getWindow().getDecorView();
        host.until("the QIP account screen", () -> Host.listHolding(window, DeletePhonebookPreference.class::isInstance) != null, WAIT);
        ListView prefs = Host.listHolding(window, DeletePhonebookPreference.class::isInstance);
        // The preference's position is not fixed, so every adapter item is checked and the
        // matching one clicked.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (prefs.getAdapter().getItem(i) instanceof DeletePhonebookPreference) {
                prefs.performItemClick(null, i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until("the cleaned message",
                () -> app.getString(R.string.misc_address_book_cleaned).equals(ShadowToast.getTextOfLatestToast()), WAIT);
        // Once cleared, the uploaded number no longer appears in the saved state.
        assertFalse(kernelState(saved).contains("+79005550101"));
    }

    /** The phone's own address book: one contact with a mobile number and an e-mail. */
    public static class PhoneContacts extends PhoneContent {
        /**
         * Returns the same two rows for any query, ignoring selection and order;
         * MatrixCursor.addRow throws unless the projection names exactly five columns, in the
         * order id, name, mime type, data, type.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] { 1, "Anna", Phone.CONTENT_ITEM_TYPE, "+79005550101", Phone.TYPE_MOBILE });
            rows.addRow(new Object[] { 1, "Anna", Email.CONTENT_ITEM_TYPE, "anna@example.org", Email.TYPE_HOME });
            return rows;
        }
    }

    /**
     * A missing or unreadable file yields an empty string, so the waits keep polling instead of
     * failing on the exception.
     */
    private static String kernelState(File saved) {
        try {
            return new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }


    /** The base account, once the kernel has it. */
    private static AccountInfo base(Host host) {
        // The account list fills in asynchronously, so this waits for it and then takes the first
        // entry.
        host.until("the base account", () -> !QipRebornApplication.getContacts().getAccounts().isEmpty(), WAIT);
        return QipRebornApplication.getContacts().getAccounts().get(0);
    }

    /**
     * Starts the screen from whatever activity is on top and waits for it to appear.
     */
    private static PassToolsScreen start(Host host, Class<PassToolsScreen> type) {
        host.top().startActivity(new Intent(host.top(), type));
        return host.screen(type, WAIT);
    }

    private static void chooseRussia(PhoneLoginScreen login) {
        login.findViewById(R.id.phone_login_window_countries).performClick();
        // The country picker opens a dialog with a list; its first entry must read "Russia" before
        // it is clicked.
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.rb_custom_spinner_dropdown_list);
        assertEquals("Russia", ((TextView) countries.getAdapter().getView(0, null, countries)).getText().toString());
        countries.performItemClick(null, 0, 0);
    }

    private static void signIn(PhoneLoginScreen login, String password) {
        ((EditText) login.findViewById(R.id.login_window_pass)).setText(password);
        login.findViewById(R.id.phone_login_window_next_btn).performClick();
    }

    private static void typeCode(SmsCatcherScreen sms, String code) {
        ((EditText) sms.findViewById(R.id.sms_catcher_wnd_in)).setText(code);
        sms.findViewById(R.id.sms_catcher_wnd_btn_next).performClick();
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog, then clicks the given button, such
     * as BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    static void answerThePhoneBookQuestion(Host host, int button) {
        host.until("the phone book question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), WAIT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** The account's address book as the server gives it, which makes an unknown login known. */
    static AddrBookUtils.AddressBook book(String login, String password) throws InterruptedException {
        // A one-element array lets the anonymous listener hand the book back to this method.
        final AddrBookUtils.AddressBook[] answer = new AddrBookUtils.AddressBook[1];
        // Either callback releases the latch; a timeout leaves the slot null, which fails the
        // assertNotNull below.
        final CountDownLatch done = new CountDownLatch(1);
        AddrBookUtils.requestBook(login, password, new AddrBookUtils.OnBookListener() {
            @Override
            public void OnBook(AddrBookUtils.AddressBook book) {
                answer[0] = book;
                done.countDown();
            }

            @Override
            public void OnTimeout() {
                done.countDown();
            }
        });
        // This wait is fixed at ten seconds, independent of WAIT.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(answer[0]);
        return answer[0];
    }
}
