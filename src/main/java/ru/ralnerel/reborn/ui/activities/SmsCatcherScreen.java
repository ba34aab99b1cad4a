/*
 * Asks the user to type the code sent by SMS to a phone number and returns it to the calling
 * activity. Callers start it with launch, which passes the phone and a retry flag and waits for a
 * result under SMS_CATCHER_REQUEST_CODE. The Next button is enabled only while the trimmed input
 * is non-empty. Next or the keyboard's Done action returns RESULT_OK with the trimmed code under
 * SMS_CATCHER_RESULT_FIELD, and Back returns RESULT_CANCELED with no data.
 */
package ru.ralnerel.reborn.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.util.StringUtils;
import ru.ralnerel.reborn.util.ToastHelper;

public class SmsCatcherScreen extends Activity {
    public static final int SMS_CATCHER_REQUEST_CODE = 774200923;
    public static final String SMS_CATCHER_RESULT_FIELD = "RESULT_FIELD";

    private static final String PHONE_FIELD = "PHONE_FIELD";
    private static final String RETRY_FIELD = "RETRY_FIELD";

    private Button mBack;
    private Button mDone;
    private EditText mInput;
    private String mPhone;

    /**
     * The receiver's onActivityResult gets the outcome, and the request code lets it tell this
     * result apart from others.
     */
    public static final void launch(Activity receiver, String phone, boolean it_is_retry) {
        final Intent intent = new Intent(receiver, SmsCatcherScreen.class);
        intent.putExtra(PHONE_FIELD, phone);
        intent.putExtra(RETRY_FIELD, it_is_retry);
        receiver.startActivityForResult(intent, SMS_CATCHER_REQUEST_CODE);
    }

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        final boolean lockPortrait = getResources().getBoolean(R.bool.lock_portrait);
        if (lockPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.rb_sms_catcher_window);

        mPhone = getIntent().getStringExtra(PHONE_FIELD);

        initViews();
    }

    private final void initViews() {
        final TextView phone_label = (TextView) findViewById(R.id.sms_catcher_phone_label);
        if (getIntent().getBooleanExtra(RETRY_FIELD, false)) {
            phone_label.setText(getText(R.string.rb_pin_window_label_retry));
        } else {
            // On a first attempt, the label's layout text is used as a format string with the
            // phone number as its argument, so a text with one %s placeholder shows the number in
            // its place. A retry replaces the label with a fixed message instead.
            phone_label.setText(String.format(phone_label.getText().toString(), mPhone));
        }

        mInput = (EditText) findViewById(R.id.sms_catcher_wnd_in);
        mInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads and trims the whole field rather than the changed slice s, so input of
                // only spaces keeps Next disabled.
                final String input = mInput.getText().toString().trim();

                if (StringUtils.isZeroLength(input)) {
                    mDone.setEnabled(false);
                } else {
                    mDone.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action_id, KeyEvent event) {
                if (action_id == EditorInfo.IME_ACTION_DONE) {
                    // An empty code makes checkoutAndContinue return false, so the action is
                    // reported as handled and the keyboard's default Done handling does not run. A
                    // successful finish returns false.
                    return !checkoutAndContinue();
                }
                return false;
            }
        });

        mDone = (Button) findViewById(R.id.sms_catcher_wnd_btn_next);
        // Starts disabled because the field starts empty and the watcher reacts only to changes.
        mDone.setEnabled(false);
        mDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkoutAndContinue();
            }
        });

        mBack = (Button) findViewById(R.id.sms_catcher_wnd_btn_back);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Returns true only after the result has been set and the activity finished. Empty input shows
     * an error toast instead and leaves the screen open.
     */
    private final boolean checkoutAndContinue() {
        final String input = mInput.getText().toString().trim();

        if (StringUtils.isEmpty(input)) {
            ToastHelper.showShort(R.string.rb_error_phone_register_wrong_code);
            return false;
        } else {
            final Intent result = new Intent();
            result.putExtra(SMS_CATCHER_RESULT_FIELD, input);
            setResult(RESULT_OK, result);
            finish();
            return true;
        }
    }
}
