/*
 * Starts password recovery from a single login field, routing the trimmed input by its form. Text
 * containing "@" is checked by a QIPValidator and, when valid, opens PASS_RECOVER_URL in a
 * browser. Anything else must pass the phone check and is handed to RegistrationScreen in recovery
 * mode along with the number. Next and the keyboard's Done action run the same check, and each
 * successful route finishes this screen.
 */
package ru.ralnerel.reborn.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.validation.AccountValidator;
import ru.ralnerel.reborn.data.validation.QIPValidator;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.registration.MobileRegUtils;

public class PassToolsScreen extends Activity {

    private AccountValidator mValidator = new QIPValidator();
    private EditText mLogin;
    private Button mNextBtn;
    private Button mBackBtn;

    private static final String LOGIN_STATE = "ru.ralnerel.PassToolsScreen.LOGIN_STATE";

    /**
     * Opened through an ACTION_VIEW intent, and only for logins that contain "@".
     */
    private static final String PASS_RECOVER_URL = "http://m.example/m/recover";

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean lockPortrait = this.getResources().getBoolean(R.bool.lock_portrait);
        if (lockPortrait)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.setContentView(R.layout.rb_pass_tools_window);
        initViews();

        restoreState(savedInstanceState);
    }

    /**
     * initialize views
     */
    private final void initViews() {
        mLogin = (EditText) findViewById(R.id.pass_tools_wnd_in);
        mLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action_id, KeyEvent event) {
                // Returns true, consuming the Done action, only when the check fails, so the
                // screen stays put with its toast; any other action, or a successful check, is
                // left to default handling.
                return action_id == EditorInfo.IME_ACTION_DONE && !checkoutAndContinue();
            }
        });

        mNextBtn = (Button) findViewById(R.id.pass_tools_wnd_btn_next);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                checkoutAndContinue();
            }
        });

        mBackBtn = (Button) findViewById(R.id.pass_tools_wnd_btn_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns true once another screen has been started and this one finished, and false after
     * showing an error toast. Example: "   " trims to an empty string and gets the bad-login
     * toast, while " a@b " trims to "a@b" and takes the validator path.
     */
    private final boolean checkoutAndContinue() {
        String login = mLogin.getText().toString().trim();

        if (login.length() == 0) {
            ToastHelper.showShort(R.string.rb_error_bad_login);
            return false;
        }

        if (login.contains("@")) {
            // Zero means the validator found no problem; any other code rejects the login without
            // opening the browser.
            int errorCode = mValidator.getUsernameErrorCode(login);
            if (errorCode != 0) {
                ToastHelper.showShort(R.string.rb_error_bad_credentials);
                return false;
            } else {
                // open browser
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = Uri.parse(PASS_RECOVER_URL);
                intent.setData(uri);
                // passes package name to browser
                intent.putExtra(
                        "com.android.browser.application_id",
                        this.getPackageName());
                startActivity(intent);
                finish();
                return true;
            }
        }

        // Reached only for input without "@"; the number is passed on exactly as trimmed.
        if (!MobileRegUtils.itIsValidPhone(login, true)) {
            ToastHelper.showShort(R.string.rb_error_bad_credentials);
            return false;
        }

        Intent intent = new Intent(this, RegistrationScreen.class);
        // marks loading of recovering screen
        intent.putExtra(RegistrationScreen.PASS_RECOVERY_FLAG, true);
        // puts phone into screen
        intent.putExtra(RegistrationScreen.PASS_RECOVERY_PHONE, login);

        startActivity(intent);
        finish();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves the field's own view state so typed text survives recreation; restoreState
            // reads it back under the same key.
            outState.putParcelable(LOGIN_STATE, mLogin.onSaveInstanceState());
        }
    }

    /**
     * loads previously stored state, if it isn't null
     *
     * @param state
     *            - saved state
     */
    private final void restoreState(final Bundle state) {
        // Null on a first start, when there is nothing to restore.
        if (state != null) {
            mLogin.onRestoreInstanceState(state.getParcelable(LOGIN_STATE));
        }
    }

}
