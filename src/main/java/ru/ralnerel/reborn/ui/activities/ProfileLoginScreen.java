/*
 * Runs the sign-in screen for an account login of the form name@domain. Fields are filled first
 * from saved settings, then from any restored state, then from a SET_LOGIN_ACTION intent, so each
 * later source overrides the earlier ones. The login is normalised by fixLogin and checked by the
 * validator. Then an address book request starts, and its callback either asks about sharing the
 * phonebook or saves the account and opens StartScreen. The static mLastInstance and mProgress let
 * a callback that arrives after the activity is recreated, for example on rotation, act on the
 * newest screen instead of the destroyed one.
 */
package ru.ralnerel.reborn.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.Locale;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.validation.AccountValidator;
import ru.ralnerel.reborn.data.validation.QIPValidator;
import ru.ralnerel.reborn.ui.LoginScreen;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.util.NetworkWatcher;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.handlers.SearchForFriendsHandler;
import ru.ralnerel.reborn.util.registration.AddrBookUtils;
import ru.ralnerel.reborn.util.registration.AddrBookUtils.AddressBook;

public class ProfileLoginScreen extends FragmentActivity implements LoginScreen {
    public static final String SET_LOGIN_ACTION = "ru.ralnerel.reborn.SET_LOGIN";
    /**
     * Extra keys for SET_LOGIN_ACTION intents; saveState also reuses them as bundle keys for the
     * two fields' view state.
     */
    public static final String LOGIN_USER = "LoginScreen.LOGIN";
    public static final String LOGIN_PASS = "LoginScreen.PASS";

    public static final String PROGRESS_STATE = "LoginScreen.PROGRESS_STATE";

    /**
     * Newest live instance: set in onCreate, cleared in onDestroy, and read by close() and by the
     * address book callback once the requesting instance is gone.
     */
    private static Activity mLastInstance;

    /**
     * Static, so the static show/hide helpers can reach it; each initViews overwrites it with the
     * current layout's view.
     */
    private static View mProgress;
    private MultiAutoCompleteTextView mLogin;
    private Button mLoginButton;
    private Button mRegButton;
    private EditText mPass;
    /**
     * Set in onDestroy so the pending address book callback can switch to mLastInstance.
     */
    private boolean mDestroyed;

    private AccountValidator mValidator = new QIPValidator();

    /**
     * Finishes the newest instance if one is alive; it does nothing when none is.
     */
    protected static final void close() {
        if (mLastInstance != null) {
            mLastInstance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean lockPortrait = getResources().getBoolean(R.bool.lock_portrait);
        if (lockPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Registered before any request can start, so a callback can always find the current
        // screen.
        mLastInstance = this;
        setContentView(R.layout.rb_profile_login_window);

        initViews();
        // Runs after initViews so restored field state replaces the settings values, and before
        // proceedIntent so intent extras win.
        restoreState(savedInstanceState);
        proceedIntent(getIntent());
    }

    /**
     * Acts only on SET_LOGIN_ACTION; a null intent, a null action or any other action leaves the
     * fields as they are.
     */
    protected void proceedIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(ProfileLoginScreen.SET_LOGIN_ACTION)) {
                    mLogin.setText(intent.getStringExtra(ProfileLoginScreen.LOGIN_USER));
                    mPass.setText(intent.getStringExtra(ProfileLoginScreen.LOGIN_PASS));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        mLastInstance = null;
        hideProgress();
        // Cleared only when the view belongs to this activity, because a newer instance may
        // already have stored its own view here.
        if (mProgress != null && mProgress.getContext() == this) {
            mProgress = null;
        }
    }

    private static final void showProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    private static final void hideProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    private final void initViews() {
        SettingsHelper settings = new SettingsHelper(this);

        mProgress = findViewById(R.id.progress_layout);
        mLogin = (MultiAutoCompleteTextView) findViewById(R.id.login_window_login);
        mLogin.setText(settings.getMainAccountLogin());

        ArrayAdapter<String> login_dropdown_variants = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, QIPValidator.domains);
        mLogin.setAdapter(login_dropdown_variants);
        // Only the part after the first '@' is completed. For "bob@ma", '@' is at 3, the token
        // starts at 4, and "ma" is matched against QIPValidator.domains. For "bob", or "@x" where
        // '@' is at 0, the start equals the length, so there is nothing to complete.
        // terminateToken adds no separator, so a pick just replaces the domain tail.
        mLogin.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public CharSequence terminateToken(CharSequence text) {
                return text;
            }

            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                final String sText = "" + text;
                final int dog = sText.indexOf("@");
                return dog > 0 ? dog + 1 : sText.length();
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                return text.length();
            }
        });
        // With a threshold of one, suggestions appear after the first character typed after '@'.
        mLogin.setThreshold(1);
        mLogin.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Normalises the login on focus loss, so the user sees the corrected address
                // before signing in.
                if (!hasFocus) {
                    String sLogin = mLogin.getText().toString();
                    sLogin = fixLogin(sLogin);
                    mLogin.setText(sLogin);
                }
            }
        });

        mPass = (EditText) findViewById(R.id.login_window_pass);
        mPass.setText(settings.getMainAccountPassword());
        // A prefilled login means only the password is likely needed.
        if (mLogin.getText().length() > 0) {
            mPass.requestFocus();
        }
        mPass.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action_id, KeyEvent event) {
                // On Done the action counts as handled only when doLogin did not start a login;
                // once it starts, the default Done handling still runs.
                return action_id == EditorInfo.IME_ACTION_DONE ? !doLogin() : false;
            }
        });
        mLoginButton = (Button) findViewById(R.id.login_window_login_btn);
        mLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        mRegButton = (Button) findViewById(R.id.login_window_register_btn);
        mRegButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileLoginScreen.this, RegistrationScreen.class);
                startActivity(i);
            }
        });

        findViewById(R.id.login_widow_forgot_pass).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent exec = new Intent(Intent.ACTION_VIEW);
                exec.setData(Uri.parse("http://m.messenger.example/m/recover"));
                // Standard browser extra that tags the page with this app's package name.
                exec.putExtra("com.android.browser.application_id", getPackageName());
                startActivity(exec);
            }
        });

        findViewById(R.id.login_window_enter_via_phone).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProfileLoginScreen.this, PhoneLoginScreen.class);
                startActivity(i);
                // Finished so the phone login screen replaces this one in the back stack.
                finish();
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private final boolean doLogin() {
        boolean loginStarted = false;

        try {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mLogin.getWindowToken(), 0);
        } catch (Exception e) {
            // shit happens, don't care
        }

        // Normalised and written back, so the field shows what is sent. "Alice" becomes "alice@"
        // plus the default domain, while "bob" (3 chars) stays unchanged and then fails the '@'
        // check below.
        String login = fixLogin(mLogin.getText().toString().trim().toLowerCase(Locale.ROOT));
        mLogin.setText(login);
        final String pass = mPass.getText().toString();
        if (login.length() == 0 || pass.length() == 0) {
            ToastHelper.showShort(R.string.rb_error_bad_credentials);
        } else {
            // After fixLogin, a login lacks '@' only if it is 3 characters or fewer.
            if (login.contains("@")) {
                final int errorCode = mValidator.getUsernameErrorCode(login);
                if (errorCode != 0) {
                    ToastHelper.showShort(R.string.rb_error_bad_credentials);
                } else {
                    loginStarted = loginWithJID(login, pass);
                }
            } else {
                ToastHelper.showShort(R.string.rb_error_bad_credentials);
            }
        }

        return loginStarted;
    }

    /**
     * Returns false with a toast when there is no network. Otherwise it shows progress, starts the
     * request and returns true at once; the outcome arrives later through the listener.
     */
    private final boolean loginWithJID(String jid, String pass) {
        boolean started;
        if (!NetworkWatcher.isNetworkAvailable()) {
            ToastHelper.showLong(R.string.rb_error_unable_to_connect);
            started = false;
        } else {
            showProgress();

            AddrBookUtils.requestBook(jid, pass, new AddrBookUtils.OnBookListener() {

                @Override
                public void OnBook(final AddressBook book) {
                    // The listener may be called off the UI thread, so each result is moved to the
                    // UI thread before touching views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the requesting activity was destroyed, the newest instance takes
                            // over, which may be null. hideProgress uses the static view, so it
                            // hides the newer screen's overlay either way.
                            final ProfileLoginScreen screen = mDestroyed
                                    ? (ProfileLoginScreen) mLastInstance : ProfileLoginScreen.this;
                            hideProgress();
                            // A null book is treated as rejected credentials.
                            if (book == null) {
                                ToastHelper.showShort(R.string.rb_error_bad_credentials);
                            } else if (screen != null) {
                                // When asking is enabled, only the dialog is shown; moving on from
                                // there is left to SearchForFriendsHandler.
                                boolean askForPhonebook =
                                        SettingsHelper.isAskForPhonebook(jid);
                                if (askForPhonebook) {

                                    screen.askForPhonebook(jid);
                                } else {
                                    screen.proceedToMainScreen(jid, pass, book);
                                }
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
            started = true;
        }
        return started;
    }

    /**
     * Marks the app as logged in and stores the login in settings. It then sets a locked QIP
     * account holding jid and password as the base account, opens StartScreen and finishes.
     */
    private final void proceedToMainScreen(String jid, String pass, AddressBook book) {
        // set logged-in state
        QipRebornApplication.getInstance().getState()
                .setLoggedIn(true);

        // save account data
        final SettingsHelper settings = new SettingsHelper(this);
        settings.setMainAccountLogin(jid, this);

        final AccountInfo mainAccount = AccountInfo.createNewInfo(AccountInfo.AccountTypes.QIP);
        mainAccount.setLocked(true);
        mainAccount.setUin(jid);
        mainAccount.setPassword(pass);
        QipRebornApplication.getInstance().setBaseAccountInfo(mainAccount);

        // launch next screen
        Intent i = new Intent(ProfileLoginScreen.this, StartScreen.class);
        startActivity(i);

        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            saveState(outState);
        }
    }

    private final void saveState(Bundle state) {
        if (state != null) {
            // Progress visibility is saved so an overlay showing during a request survives
            // recreation.
            state.putInt(PROGRESS_STATE, mProgress.getVisibility());

            state.putParcelable(LOGIN_USER, mLogin.onSaveInstanceState());
            state.putParcelable(LOGIN_PASS, mPass.onSaveInstanceState());
        }
    }

    /**
     * Expects initViews to have run, since it writes into mProgress and both fields.
     */
    private final void restoreState(Bundle state) {
        if (state != null) {
            mProgress.setVisibility(state.getInt(PROGRESS_STATE));

            mLogin.onRestoreInstanceState(state.getParcelable(LOGIN_USER));
            mPass.onRestoreInstanceState(state.getParcelable(LOGIN_PASS));
        }
    }

    @SuppressLint("DefaultLocale")
    private String fixLogin(String login) {
        String sLogin = login.trim().toLowerCase(Locale.ROOT);
        if (sLogin.length() > 3) {
            int dogPos = sLogin.indexOf("@");
            if (dogPos < 0) {
                sLogin += "@ralnerel.ru";
            } else if (dogPos > 0) {
                if (mValidator.getUsernameErrorCode(sLogin) != 0) {
                    if (dogPos == (sLogin.length() - 1)) {
                        sLogin += "ralnerel.ru";
                    } else {
                        String sDomain = sLogin.substring(dogPos + 1);
                        int dotPos = sDomain.indexOf(".");
                        if (dotPos < 0) {
                            sDomain += ".ru";
                        }
                        sLogin = sLogin.substring(0, dogPos) + "@" + sDomain;
                    }
                }
            }
        }
        return sLogin;
    }

    /**
     * Yes/no dialog shown under the tag "search_for_friends"; its answer goes to a
     * SearchForFriendsHandler bound to jid.
     */
    private void askForPhonebook(String jid) {
        final QipAlertDialogFragment askDialog = QipAlertDialogFragment.newInstance(R.string.rb_prefs_send_phonebook_key,
                R.string.rb_message_send_phonebook_confirmation);
        askDialog.setPositiveText(R.string.rb_button_yes);
        askDialog.setNegativeText(R.string.rb_button_no);
        askDialog.setResultHandler(new SearchForFriendsHandler(jid));
        askDialog.show(getSupportFragmentManager(), "search_for_friends");
    }

    @Override
    public void performLogin() {
        doLogin();
    }
}
