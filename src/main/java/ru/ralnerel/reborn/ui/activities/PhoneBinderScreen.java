/*
 * Binds a phone number to an account given by a JID and password. The chosen country's code prefix
 * feeds a PhoneInputController on the phone field. Next validates the number, checks the network
 * and, on a worker thread, asks MobileRegUtils to attach the phone. When an SMS is sent,
 * SmsCatcherScreen collects the code and returns it through onActivityResult, and a second worker
 * thread confirms it. A registered result stores the phone in the shared address book and opens
 * the main screen; any other result goes through showError. Progress visibility and the phone
 * field are carried across recreation in the saved state bundle.
 */
package ru.ralnerel.reborn.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.util.NetworkWatcher;
import ru.ralnerel.reborn.util.StringUtils;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.registration.AddrBookUtils;
import ru.ralnerel.reborn.util.registration.CountryCodes;
import ru.ralnerel.reborn.util.registration.MobileRegUtils;
import ru.ralnerel.reborn.util.registration.PhoneInputController;

public class PhoneBinderScreen extends Activity {
    public static final String EXTRA_JID_TO_JOIN = "ru.ralnerel.PhoneLoginScreen.JID_TO_JOIN";
    public static final String EXTRA_JID_PASS_TO_JOIN = "ru.ralnerel.PhoneLoginScreen.JID_PASS_TO_JOIN";

    private EditText mPhone;
    private Spinner mCountries;
    /**
     * Progress view of this screen, set in initViews().
     */
    private View mProgress;
    private Button mNext;
    private Button mBack;
    private String mJid;
    private String mPass;

    /**
     * Static, so it is shared by every instance and set by launch rather than passed in the
     * intent; handleSMSCodeReceived writes the confirmed phone into it when it isn't null.
     */
    protected static AddrBookUtils.AddressBook mReceivedBook;

    private static final String PHONE_STATE = "ru.ralnerel.PhoneLoginScreen.PHONE_STATE";
    private static final String PROGRESS_STATE = "ru.ralnerel.PhoneLoginScreen.PROGRESS_STATE";

    private static final String PHONE_FIELD = "PHONE_FIELD";

    /**
     * The address book reaches the activity only through the static field set here, so this is the
     * way to open the screen when a book must be carried along.
     */
    public static final void launch(
            Activity receiver,
            String wnd_title,
            String phone,
            String jid,
            String pass,
            AddrBookUtils.AddressBook book
    ) {
        mReceivedBook = book;
        Intent intent = new Intent(receiver, PhoneBinderScreen.class);
        intent.putExtra(PHONE_FIELD, phone);
        intent.putExtra(EXTRA_JID_TO_JOIN, jid);
        intent.putExtra(EXTRA_JID_PASS_TO_JOIN, pass);
        receiver.startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        boolean lockPortrait = this.getResources().getBoolean(R.bool.lock_portrait);
        if (lockPortrait)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        // Both are null if the screen was started without these extras; they are passed unchanged
        // to the attach request.
        mJid = intent.getStringExtra(EXTRA_JID_TO_JOIN);
        mPass = intent.getStringExtra(EXTRA_JID_PASS_TO_JOIN);

        this.setContentView(R.layout.rb_phone_binder_window);
        initViews();

        restoreState(state);
    }

    /**
     * initialize views
     */
    private final void initViews() {
        mCountries = (Spinner) findViewById(R.id.phone_binder_window_country);
        mCountries.setAdapter(new CountryCodes.CodesAdapter(this));
        mProgress = findViewById(R.id.progress_layout);
        mPhone = (EditText) findViewById(R.id.phone_binder_wnd_in);
        mPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action_id, KeyEvent event) {
                return action_id == EditorInfo.IME_ACTION_DONE && !checkoutAndContinue();
            }
        });
        mNext = (Button) findViewById(R.id.phone_binder_wnd_btn_next);
        mBack = (Button) findViewById(R.id.phone_binder_wnd_btn_back);

        final PhoneInputController phone_input_controller = new PhoneInputController(mPhone);

        mCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter_view, View child, int index, long id) {
                // Each country selection replaces the prefix the controller applies to the phone
                // field.
                phone_input_controller.setPrefix(CountryCodes.getPrefix(index));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter_view) {
            }
        });

        // Called after the listener is attached so that the initial country's prefix also reaches
        // the controller.
        mCountries.setSelection(CountryCodes.getActualCountry(this));

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkoutAndContinue();
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private final void showProgress() {
        // Posting through the view queues the change on the UI thread, so these helpers can be
        // called from the worker threads.
        mProgress.post(new Runnable() {
            public void run() {
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private final void hideProgress() {
        mProgress.post(new Runnable() {
            public void run() {
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the SMS catcher is handled; a canceled or other result
        // leaves the screen as it is.
        if (requestCode == SmsCatcherScreen.SMS_CATCHER_REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String result = extras.getString(SmsCatcherScreen.SMS_CATCHER_RESULT_FIELD);
            handleSMSCodeReceived(result);
        }
    }

    /**
     * при ручном вводе пин кода из смс или при полуучении СМС обрабатываем его
     * последовательность действий - формируем номер телефона с помощью нашего
     * конвертера убираем из кода смс лишние символы используем хелпер, чтоб
     * запросить подтверждение профиля разбираем результат ответа от сервера,
     * взависимости от результата запускаем ножный код
     *
     * @param message
     */
    private final void handleSMSCodeReceived(final String message) {
        // Network calls run off the UI thread, and every UI change is sent back through
        // runOnUiThread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                int code = -1;
                try {
                    // The parsed value is discarded; the call acts as a check, and text that
                    // yields no integer throws, landing in the catch and showing error -1.
                    Integer.parseInt(StringUtils.extractNumbers(message));
                    final String phone = MobileRegUtils.formatPhone(mPhone.getText().toString());
                    code = MobileRegUtils.executeSMSConfirmation(
                            phone,
                            StringUtils.extractNumbers(message)
                    );
                    // Any code other than RESULT_REGISTERED, including RESULT_WRONG_CODE, is
                    // reported through showError.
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
                                proceedToMainScreen(mJid, mPass, mReceivedBook);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The code is still -1 unless confirmation already returned registered, so an
                    // error is shown only when no success has been reported.
                    if (code != MobileRegUtils.RESULT_REGISTERED) runOnUiThread(new Runnable() {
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
     * Returns true once the attach request has started, and false with a toast for an invalid
     * phone or no network. The selected country is saved as the default first, even when
     * validation then fails.
     */
    private final boolean checkoutAndContinue() {
        CountryCodes.setDefaultCountryCode(mCountries.getSelectedItemPosition(), this);
        final String phone = mPhone.getText().toString();
        if (StringUtils.isZeroLength(phone) || !MobileRegUtils.itIsValidPhone(phone, true)) {
            ToastHelper.showShort(R.string.rb_error_incorrect_phone);
            return false;
        } else if (!NetworkWatcher.isNetworkAvailable()) {
            ToastHelper.showLong(R.string.rb_error_unable_to_connect);
            return false;
        } else {
            showProgress();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Runs on the worker thread; the code is final so the UI runnables can read
                    // it.
                    final int code = MobileRegUtils.executePhoneAttach(
                            phone, mJid, mPass
                    );

                    runOnUiThread(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // On RESULT_SMS_SENDED, SmsCatcherScreen opens with false, and
                                    // the progress view stays visible until showError or the
                                    // registered path hides it.
                                    if (code != MobileRegUtils.RESULT_SMS_SENDED)
                                        showError(code);
                                    else
                                        SmsCatcherScreen.launch(PhoneBinderScreen.this, phone, false);
                                }
                            });
                        }
                    });
                }
            };
            thread.start();
            return true;
        }
    }

    /**
     * Вызывается по окончании хождения по сети показывает ошибку, скрывает
     * прогресс и, при необходимости, совершает дополнительные действия
     *
     * @param errorCode
     */
    private final void showError(int errorCode) {
        // A wrong code reopens SmsCatcherScreen with true for the current phone; the toast and
        // hiding of progress below still run.
        switch (errorCode) {
            // profile confirmation is needed
            case MobileRegUtils.RESULT_WRONG_CODE:
                SmsCatcherScreen.launch(PhoneBinderScreen.this, mPhone.getText().toString(), true);
                break;
        }
        ToastHelper.showLong(MobileRegUtils.getLocalizedError(errorCode).toString());
        hideProgress();
    }

    /**
     * Отображает главное меню
     */
    private final void proceedToMainScreen(String jid, String pass, AddrBookUtils.AddressBook book) {
        // Marks the application state as logged in before the main screen starts; the two login
        // screens and this one are then closed.
        QipRebornApplication.getInstance().getState().setLoggedIn(true);
        Intent intent = new Intent(this, MainScreen.class);
        startActivity(intent);
        ProfileLoginScreen.close();
        PhoneLoginScreen.close();
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        saveState(state);
    }

    /**
     * stores current values
     */
    private final void saveState(Bundle state) {
        if (state != null) {
            // The raw visibility constant is saved, so a screen recreated mid-request shows the
            // progress view again.
            state.putInt(PROGRESS_STATE, mProgress.getVisibility());
            state.putParcelable(PHONE_STATE, mPhone.onSaveInstanceState());
        }
    }

    /**
     * loads previously stored state, if it isn't null
     *
     * @param state - saved state
     */
    private final void restoreState(Bundle state) {
        // Runs after initViews, so the views exist before their state is restored.
        if (state != null) {
            mProgress.setVisibility(state.getInt(PROGRESS_STATE));
            mPhone.onRestoreInstanceState(state.getParcelable(PHONE_STATE));
        }
    }

}
