/*
 * Runs phone-number registration, and in recovery mode the same flow with the phone and country
 * prefilled. The user picks a country, which sets the phone prefix through PhoneInputController,
 * then enters a phone and a password. checkoutAndRegister validates them and runs
 * MobileRegUtils.executeRegistration on a worker thread. Once the SMS is sent, SmsCatcherScreen is
 * opened for a result; onActivityResult passes the received text to handleSMSCodeReceived. That
 * method confirms the code on another thread and, on success, opens PhoneLoginScreen with the new
 * credentials filled in.
 */
package ru.ralnerel.reborn.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.ui.controls.CustomSpinner;
import ru.ralnerel.reborn.util.NetworkWatcher;
import ru.ralnerel.reborn.util.StringUtils;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.registration.CountryCodes;
import ru.ralnerel.reborn.util.registration.MobileRegUtils;
import ru.ralnerel.reborn.util.registration.PhoneInputController;

public class RegistrationScreen extends Activity {
    /**
     * Recovery extras written by launch and read in onCreate.
     */
    public static final String PASS_RECOVERY_FLAG = "ru.ralnerel.mobile.RegistrationScreen.RECOVERY_FLAG";
    public static final String PASS_RECOVERY_PHONE = "ru.ralnerel.mobile.RegistrationScreen.RECOVERY_PHONE";
    public static final String PASS_RECOVERY_PHONE_COUNTRY = "ru.ralnerel.mobile.RegistrationScreen.RECOVERY_PHONE_COUNTRY";
    
    /**
     * Bundle keys for the state written by saveState and read by restoreState.
     */
    private static final String COUNTRIES_STATE = "ru.ralnerel.PhoneLoginScreen.COUNTRIES_STATE";
    private static final String PROGRESS_STATE = "ru.ralnerel.mobile.RegistrationScreen.PROGRESS_STATE";
    private static final String PHONE_STATE = "ru.ralnerel.mobile.RegistrationScreen.PHONE";
    private static final String PASS_STATE = "ru.ralnerel.mobile.RegistrationScreen.PASS";
    
    /**
     * Static, replaced by each onCreate and cleared when its screen is destroyed; the static
     * show/hide helpers use the latest view.
     */
    private static View mProgress;
    private EditText mPhone;
    private CustomSpinner mCountries;
    /**
     * Formats input in mPhone; its prefix follows the selected country.
     */
    private PhoneInputController mPhoneInputController;
    private EditText mPass;
    private Button mNextTitle;
    private Button mNext;
    private Button mBack;
    private TextView mWndTitleLabel;

    /**
     * Adds the recovery extras only when recovery_mode is set; otherwise the screen opens as plain
     * registration. country_index is a position in the country spinner.
     */
    public static final void launch(Context context, boolean recovery_mode, String phone, int country_index) {
        Intent i = new Intent(context, RegistrationScreen.class);
        if (recovery_mode) {
            i.putExtra(RegistrationScreen.PASS_RECOVERY_FLAG, true);
            i.putExtra(RegistrationScreen.PASS_RECOVERY_PHONE, phone);
            i.putExtra(RegistrationScreen.PASS_RECOVERY_PHONE_COUNTRY, country_index);
        }
        context.startActivity(i);
    }

    private static final void showProgress() {
        // Copied to a local so the posted runnable keeps this view even if the static field is
        // cleared. Posting lets worker threads call this as well.
        final View progress = mProgress;
        if (progress == null) {
            return;
        }
        progress.post(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.VISIBLE);
            }
        });
    }

    private static final void hideProgress() {
        final View progress = mProgress;
        if (progress == null) {
            return;
        }
        progress.post(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean lockPortrait = getResources().getBoolean(R.bool.lock_portrait);
        if (lockPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.rb_registration_window);

        initViews();

        final Intent i = getIntent();
        boolean recovery_mode =
                i.getBooleanExtra(RegistrationScreen.PASS_RECOVERY_FLAG, false);
        if (recovery_mode) {
            mCountries
                    .setSelectedPosition(i.getIntExtra(RegistrationScreen.PASS_RECOVERY_PHONE_COUNTRY, -1));
            mPhone.setText(i.getStringExtra(RegistrationScreen.PASS_RECOVERY_PHONE));
            mWndTitleLabel.setText(R.string.rb_window_recovery_title);
        }
        // Last, so restored field state overrides both the initViews defaults and the recovery
        // extras.
        restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cleared only when the static view is this activity's own, since a newer instance may
        // have replaced it.
        if (mProgress != null && mProgress == findViewById(R.id.progress_layout)) {
            mProgress = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the SMS catcher is handled; a cancel is ignored, and a result
        // without the code field shows an unknown-error toast.
        if (requestCode == SmsCatcherScreen.SMS_CATCHER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (!data.hasExtra(SmsCatcherScreen.SMS_CATCHER_RESULT_FIELD)) {
                    ToastHelper.showLong(R.string.rb_error_unknown_error);
                } else {
                    final String result = data.getExtras().getString(SmsCatcherScreen.SMS_CATCHER_RESULT_FIELD);
                    handleSMSCodeReceived(result);
                }
            }
        }
    }

    private final void initViews() {
        mProgress = findViewById(R.id.progress_layout);
        mWndTitleLabel = (TextView) findViewById(R.id.window_title_label);

        mPhone = (EditText) findViewById(R.id.register_window_phone_number);

        mCountries = (CustomSpinner) findViewById(R.id.register_window_countries);
        // Spinner positions are the indices CountryCodes uses for getPrefix and
        // setDefaultCountryCode.
        mCountries.setAdapter(new CountryCodes.CodesAdapter(this));
        mPhoneInputController = new PhoneInputController(mPhone);
        mCountries.setOnItemSelectedListener(new CustomSpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(CustomSpinner spinner, int index) {
                mPhoneInputController.setPrefix(CountryCodes.getPrefix(index));
            }

            @Override
            public void onSelectionCanceled(CustomSpinner spinner, int what_is_selected_index) {

            }
        });

        // The initial selection comes from CountryCodes.getActualCountry.
        mCountries.setSelectedPosition(CountryCodes.getActualCountry(this));
        mPass = (EditText) findViewById(R.id.register_window_pass);
        mPass.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action_id, KeyEvent event) {
                // On Done the action counts as handled only when no registration thread was
                // started.
                return action_id == EditorInfo.IME_ACTION_DONE ? !checkoutAndRegister() : false;
            }
        });
        mNextTitle = (Button) findViewById(R.id.register_window_next_btn);
        mNext = (Button) findViewById(R.id.register_window_next_btn);

        View.OnClickListener next_listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkoutAndRegister();
            }
        };
        mNextTitle.setOnClickListener(next_listener);
        mNext.setOnClickListener(next_listener);

        mBack = (Button) findViewById(R.id.register_window_back_btn);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Saves the selected country as the default before any check, so it is kept even when
     * validation fails. Returns true only when the worker thread starts.
     */
    private final boolean checkoutAndRegister() {
        boolean started = false;
        CountryCodes.setDefaultCountryCode(mCountries.getSelectedPosition(), this);

        final String phone = mPhone.getText().toString();
        final String pass = mPass.getText().toString();

        // The password must be 6 to 128 characters, inclusive. A 5-character or 129-character
        // password both get the too-short message, and an empty password is caught here as well.
        if (6 > pass.length() || 128 < pass.length()) {
            ToastHelper.showShort(R.string.rb_error_too_short_password);
        } else if (StringUtils.isZeroLength(phone) || StringUtils.isZeroLength(pass)
                || !MobileRegUtils.itIsValidPhone(phone, true)) {
            ToastHelper.showShort(R.string.rb_error_bad_credentials);
        } else {
            if (!NetworkWatcher.isNetworkAvailable()) {
                ToastHelper.showLong(R.string.rb_error_unable_to_connect);
            } else {
                showProgress();
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        // A blocking network call, so it runs here; the result code is handed back
                        // to the UI thread.
                        final int code = MobileRegUtils.executeRegistration(phone, pass);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any code other than RESULT_SMS_SENDED goes to showError, which
                                // also hides the progress.
                                if (code != MobileRegUtils.RESULT_SMS_SENDED) {
                                    showError(code);
                                } else {
                                    // The SMS code comes back through onActivityResult; hiding the
                                    // progress is queued behind this runnable.
                                    SmsCatcherScreen.launch(RegistrationScreen.this, phone, false);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                        }
                                    });
                                }
                            }
                        });
                    }
                };
                t.start();
                started = true;
            }
        }
        return started;
    }

    private final void handleSMSCodeReceived(final String message) {
        // Worker thread: a non-numeric code, a failed request or any other exception ends in the
        // catch block.
        final Thread t = new Thread() {
            @Override
            public void run() {
                int code = -1;
                try {
                    Log.e("RegistrationScreen", "SMS confirmation thread started");
                    // throws if the received code is not numeric
                    Integer.parseInt(StringUtils.extractNumbers(message));
                    // The formatted phone is the one sent for confirmation and, with "+" in front,
                    // handed to PhoneLoginScreen.
                    final String phone = MobileRegUtils.formatPhone(mPhone.getText().toString());
                    final String pass = mPass.getText().toString();

                    Log.e("RegistrationScreen", "SMS confirmation request started");
                    code = MobileRegUtils.executeSMSConfirmation(phone, StringUtils.extractNumbers(message));
                    final int finalCode = code;
                    Log.e("RegistrationScreen", "SMS confirmation completed with code: " + code);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success PhoneLoginScreen receives SET_LOGIN_ACTION with the
                            // country index, "+phone" and the password, and this screen finishes.
                            if (finalCode != MobileRegUtils.RESULT_REGISTERED) {
                                showError(finalCode);
                            } else {
                                ToastHelper.showLong(R.string.rb_reg_window_registration_success_notify);

                                Intent i = new Intent(RegistrationScreen.this, PhoneLoginScreen.class);
                                i.setAction(ProfileLoginScreen.SET_LOGIN_ACTION);
                                i.putExtra(PhoneLoginScreen.LOGIN_PHONE_COUNTRY,
                                        mCountries.getSelectedPosition());
                                i.putExtra(PhoneLoginScreen.LOGIN_PHONE, "+" + phone);
                                i.putExtra(PhoneLoginScreen.LOGIN_PASS, pass);
                                startActivity(i);

                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // code is still -1 unless the exception came after confirmation; a generic
                    // error is shown unless registration already succeeded.
                    if (code != MobileRegUtils.RESULT_REGISTERED) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(-1);
                            }
                        });
                    }
                }

            }
        };
        t.start();
    }

    /**
     * On RESULT_WRONG_CODE the SMS catcher opens again with the unformatted phone so the user can
     * retry. Every code then shows its localised message and hides the progress.
     */
    private final void showError(int code) {
        if (code == MobileRegUtils.RESULT_WRONG_CODE) {
            SmsCatcherScreen.launch(RegistrationScreen.this, mPhone.getText().toString(), false);
        }
        ToastHelper.showLong(MobileRegUtils.getLocalizedError(code).toString());
        hideProgress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            saveState(outState);
        }
    }

    private final void saveState(Bundle state) {
        // Progress visibility and each control's own view state are stored, so a request in flight
        // and the entered values survive recreation.
        state.putInt(PROGRESS_STATE, mProgress.getVisibility());
        state.putParcelable(COUNTRIES_STATE, mCountries.onSaveInstanceState());
        state.putParcelable(PHONE_STATE, mPhone.onSaveInstanceState());
        state.putParcelable(PASS_STATE, mPass.onSaveInstanceState());
    }

    private final void restoreState(Bundle state) {
        if (state != null) {
            mProgress.setVisibility(state.getInt(PROGRESS_STATE));
            mCountries.onRestoreInstanceState(state.getParcelable(COUNTRIES_STATE));
            mPhone.onRestoreInstanceState(state.getParcelable(PHONE_STATE));
            mPass.onRestoreInstanceState(state.getParcelable(PASS_STATE));
        }
    }
}
