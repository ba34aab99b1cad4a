/*
 * Signs a user in with a phone number and password. The country spinner sets the phone field's
 * prefix. doLogin checks and formats the number, hashes the password with MD5 and passes both to
 * loginWithJID. loginWithJID requests the address book and routes its callback, on the UI thread,
 * to an error toast, a phonebook-sharing dialog or proceedToMainScreen. A second path starts from
 * an SmsCatcherScreen result, confirms the code on a background thread and ends at the same
 * main-screen step. Static mLastInstance and mProgress let static helpers reach the newest screen,
 * and onDestroy clears them only while they still belong to the dying instance.
 */
package ru.ralnerel.reborn.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.LoginScreen;
import ru.ralnerel.reborn.ui.controls.CustomSpinner;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.util.NetworkWatcher;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.StringUtils;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.handlers.SearchForFriendsHandler;
import ru.ralnerel.reborn.util.registration.AddrBookUtils;
import ru.ralnerel.reborn.util.registration.CountryCodes;
import ru.ralnerel.reborn.util.registration.MobileRegUtils;
import ru.ralnerel.reborn.util.registration.PhoneInputController;

public class PhoneLoginScreen extends FragmentActivity implements LoginScreen {

    /**
     * Bundle keys for the view states written in saveState and read back in restoreState.
     */
    private static final String PHONE_STATE = "ru.ralnerel.PhoneLoginScreen.PHONE_STATE";
    private static final String PASS_STATE = "ru.ralnerel.PhoneLoginScreen.PASS_STATE";
    private static final String COUNTRIES_STATE = "ru.ralnerel.PhoneLoginScreen.COUNTRIES_STATE";

    /**
     * Newest created instance, used by close(); an older screen destroyed after a newer one was
     * created leaves this reference intact.
     */
    private static Activity mLastInstance;

    private CustomSpinner mCountries;
    private EditText mPhone;
    private EditText mPass;
    private Button mNextButton;
    private Button mRegButton;
    private String mJid;
    private String mPassword;
    /**
     * Static so the static showProgress and hideProgress can reach it; each instance replaces it
     * in initViews.
     */
    private static View mProgress;

    /**
     * With this action, proceedIntent fills the country index, phone and password from the three
     * extras below and starts the login at once.
     */
    public static final String SET_LOGIN_ACTION = "ru.ralnerel.reborn.SET_LOGIN";
    public static final String LOGIN_PHONE = "LoginScreen.PHONE";
    public static final String LOGIN_PASS = "LoginScreen.PASS";
    public static final String LOGIN_PHONE_COUNTRY = "LoginScreen.PHONE_COUNTRY";

    public static final String PROGRESS_STATE = "LoginScreen.PROGRESS_STATE";
    /**
     * Read on the SMS confirmation path: when it is non-null, its ownNumber gets the confirmed
     * phone before it is passed to the main screen.
     */
    protected static AddrBookUtils.AddressBook mReceivedBook;

    /**
     * Finishes the newest login screen; does nothing when none is alive.
     */
    protected final static void close() {
        if (mLastInstance != null) {
            mLastInstance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from a resource, so portrait locking can differ by device configuration.
        boolean lockPortrait = getResources().getBoolean(R.bool.lock_portrait);
        if (lockPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mLastInstance = this;

        // Creating layout
        this.setContentView(R.layout.rb_phone_login_window);

        // Initializing views
        initViews();

        // Restoring state
        restoreState(savedInstanceState);

        // Runs after restoreState, so values from a SET_LOGIN intent overwrite the restored field
        // contents.
        proceedIntent(getIntent());

    }

    protected void proceedIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(SET_LOGIN_ACTION)) {
                    // A missing country extra falls back to index 0.
                    mCountries.setSelectedPosition(intent.getIntExtra(LOGIN_PHONE_COUNTRY, 0));
                    mPhone.setText(intent.getStringExtra(LOGIN_PHONE));
                    mPass.setText(intent.getStringExtra(LOGIN_PASS));
                    doLogin();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLastInstance == this) {
            mLastInstance = null;
        }
        // Drops the shared progress view only if this activity inflated it, so a newer screen's
        // view survives.
        if (mProgress != null && mProgress.getContext() == this) {
            mProgress = null;
        }
    }

    private final static void showProgress() {
        // The local copy keeps the runnable working even if mProgress is cleared before it runs;
        // post moves the change onto the view's UI thread, so callers may be on any thread.
        final View progress = mProgress;
        if (progress == null) {
            return;
        }
        progress.post(new Runnable() {
            public void run() {
                progress.setVisibility(View.VISIBLE);
            }
        });
    }

    private final static void hideProgress() {
        final View progress = mProgress;
        if (progress == null) {
            return;
        }
        progress.post(new Runnable() {
            public void run() {
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results are ignored.
        if (requestCode == SmsCatcherScreen.SMS_CATCHER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (!data.hasExtra(SmsCatcherScreen.SMS_CATCHER_RESULT_FIELD)) {
                ToastHelper.showLong(R.string.rb_error_unknown_error);
                return;
            }
            String result = data.getExtras().getString(SmsCatcherScreen.SMS_CATCHER_RESULT_FIELD);
            handleSMSCodeReceived(result);
        }
    }

    /**
     * Network work runs on a new thread, and every UI change goes back through runOnUiThread.
     */
    private final void handleSMSCodeReceived(final String message) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                int code = -1;
                try {

                    // Checking code
                    Integer.parseInt(StringUtils.extractNumbers(message));
                    // Performing confirmation
                    String phone = MobileRegUtils.formatPhone(mPhone.getText().toString());
                    code = MobileRegUtils.executeSMSConfirmation(phone, StringUtils.extractNumbers(message));

                    // Any server code other than RESULT_REGISTERED is shown as a localized error.
                    if (code != MobileRegUtils.RESULT_REGISTERED) {
                        final int errorCode = code;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showError(errorCode);
                            }
                        });
                    } else {
                        if (mReceivedBook != null) mReceivedBook.ownNumber = phone;
                        runOnUiThread(new Runnable() {

                            public void run() {
                                hideProgress();
                                // mJid and mPassword hold the values stored by the last
                                // loginWithJID call.
                                proceedToMainScreen(mJid, mPassword, mReceivedBook);
                                PhoneLoginScreen.this.finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showError(-1);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Also hides the progress view, so every failure path leaves it hidden.
     */
    private final void showError(int code) {
        ToastHelper.showLong(MobileRegUtils.getLocalizedError(code).toString());
        hideProgress();
    }

    // Initializing views
    private final void initViews() {
        mProgress = findViewById(R.id.progress_layout);
        mCountries = (CustomSpinner) findViewById(R.id.phone_login_window_countries);
        mCountries.setAdapter(new CountryCodes.CodesAdapter(this));
        mPhone = (EditText) findViewById(R.id.phone_login_window_phone_number);
        final PhoneInputController phone_input_controller = new PhoneInputController(mPhone);
        // Each country choice rewrites the phone field's dialing prefix through the
        // PhoneInputController.
        mCountries.setOnItemSelectedListener(new CustomSpinner.OnItemSelectedListener() {
            public void onItemSelected(CustomSpinner spinner, int index) {
                phone_input_controller.setPrefix(CountryCodes.getPrefix(index));
            }

            public void onSelectionCanceled(CustomSpinner spinner, int what_is_selected_index) {
            }
        });
        // The listener is attached before this initial selection from the detected country.
        mCountries.setSelectedPosition(CountryCodes.getActualCountry(this));
        mPass = (EditText) findViewById(R.id.login_window_pass);
        mPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When a Done action fails to start a login, the event is consumed by returning
                // true; otherwise default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!doLogin()) {
                        return true;
                    }
                }
                return false;
            }
        });

        mNextButton = (Button) findViewById(R.id.phone_login_window_next_btn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doLogin();
            }
        });

        findViewById(R.id.login_widow_forgot_pass).setOnClickListener(new View.OnClickListener() {
            public void onClick(View child) {
                RegistrationScreen.launch(PhoneLoginScreen.this, true, mPhone.getText().toString(), mCountries.getSelectedPosition());
            }
        });
        findViewById(R.id.login_window_enter_via_profile).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(PhoneLoginScreen.this, ProfileLoginScreen.class);
                PhoneLoginScreen.this.startActivity(i);
                // Finishes this screen, so profile login replaces phone login.
                PhoneLoginScreen.this.finish();
            }
        });
        mRegButton = (Button) findViewById(R.id.login_window_register_btn);
        mRegButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(PhoneLoginScreen.this, RegistrationScreen.class);
                PhoneLoginScreen.this.startActivity(i);
            }
        });
    }

    /**
     * Returns true only when a request was sent, not when login succeeded; an invalid phone or no
     * network gives false.
     */
    private final boolean doLogin() {
        boolean result = false;

        try {
            // Failures while hiding the keyboard are swallowed so they never block the login.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPass.getWindowToken(), 0);
        } catch (Exception e) {
            // Do nothing
        }

        // The chosen country is stored as the default even when the phone turns out invalid.
        CountryCodes.setDefaultCountryCode(this.mCountries.getSelectedPosition(), this);

        String login = mPhone.getText().toString().trim();
        String pass = mPass.getText().toString();

        if (!MobileRegUtils.itIsValidPhone(login, true)) {
            ToastHelper.showShort(R.string.rb_error_bad_credentials);
        } else {
            // Only the MD5 digest goes to the server, and the same digest is later stored as the
            // account password.
            pass = StringUtils.md5(pass);
            // The JID is a plus sign followed by the formatted phone number.
            result = loginWithJID("+" + MobileRegUtils.formatPhone(login), pass);
        }
        return result;
    }

    private final boolean loginWithJID(final String jid, final String pass) {
        boolean result;

        if (!NetworkWatcher.isNetworkAvailable()) {
            ToastHelper.showLong(R.string.rb_error_unable_to_connect);
            result = false;
        } else {
            // Kept for the SMS confirmation path, which has no other access to these values.
            mJid = jid;
            mPassword = pass;
            showProgress();
            AddrBookUtils.requestBook(jid, pass, new AddrBookUtils.OnBookListener() {

                @Override
                public void OnBook(final AddrBookUtils.AddressBook book) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // A null book means the credentials were rejected.
                            if (book == null) {
                                ToastHelper.showShort(R.string.rb_error_bad_credentials);
                            } else if (SettingsHelper.isAskForPhonebook(jid)) {
                                // On this branch the dialog's SearchForFriendsHandler takes over,
                                // and the main screen is not opened here.
                                askForPhonebook(jid);
                            } else {
                                proceedToMainScreen(jid, pass, book);
                            }
                        }
                    });
                }

                @Override
                public void OnTimeout() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            ToastHelper.showShort(R.string.rb_error_operation_timeout);
                        }
                    });
                }
            });
            result = true;
        }

        return result;
    }

    /**
     * Marks the app logged in, installs a locked QIP account holding the JID and hashed password
     * as the base account, then opens StartScreen and finishes.
     */
    private final void proceedToMainScreen(String jid, String pass, AddrBookUtils.AddressBook book) {
        QipRebornApplication.getInstance().getState().setLoggedIn(true);
        AccountInfo mainAccount = AccountInfo.createNewInfo(AccountInfo.AccountTypes.QIP);
        mainAccount.setLocked(true);
        mainAccount.setUin(jid);
        mainAccount.setPassword(pass);
        QipRebornApplication.getInstance().setBaseAccountInfo(mainAccount);
        Intent i = new Intent(PhoneLoginScreen.this, StartScreen.class);
        PhoneLoginScreen.this.startActivity(i);
        PhoneLoginScreen.this.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saving internal state
        saveState(state);
    }

    // Saves current internal values to bundle so it can be restored later
    private final void saveState(Bundle state) {
        if (state != null) {
            // Progress visibility is stored as its View constant (VISIBLE or GONE) and restored as
            // is.
            state.putInt(PROGRESS_STATE, mProgress.getVisibility());
            state.putParcelable(PHONE_STATE, mPhone.onSaveInstanceState());
            state.putParcelable(PASS_STATE, mPass.onSaveInstanceState());
            state.putParcelable(COUNTRIES_STATE, mCountries.onSaveInstanceState());
        }
    }

    // Restores state from bundle which was previously saved
    private final void restoreState(Bundle state) {
        if (state != null) {
            // Depends on initViews having run first, because it writes into the views found there.
            mProgress.setVisibility(state.getInt(PROGRESS_STATE));
            mPhone.onRestoreInstanceState(state.getParcelable(PHONE_STATE));
            mPass.onRestoreInstanceState(state.getParcelable(PASS_STATE));
            mCountries.onRestoreInstanceState(state.getParcelable(COUNTRIES_STATE));
        }
    }

    /**
     * The SearchForFriendsHandler built with this JID receives the dialog's answer.
     */
    private void askForPhonebook(String jid) {
        QipAlertDialogFragment askDialog = QipAlertDialogFragment.newInstance(R.string.rb_prefs_send_phonebook_key, R.string.rb_message_send_phonebook_confirmation);
        askDialog.setPositiveText(R.string.rb_button_yes);
        askDialog.setNegativeText(R.string.rb_button_no);
        askDialog.setResultHandler(new SearchForFriendsHandler(jid));
        askDialog.show(getSupportFragmentManager(), "search_for_friends");
    }

    @Override
    public void performLogin() {
        // Entry point of the LoginScreen interface; the boolean from doLogin is dropped.
        doLogin();

    }

}
