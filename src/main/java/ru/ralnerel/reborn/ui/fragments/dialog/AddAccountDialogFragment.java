/*
 * Shows a dialog for adding an account: the user picks an account type from a custom spinner and
 * enters a login and password. On confirmation the login is normalized and validated, checked
 * against existing accounts, and handed to CreateAccountTask. The selected type sets the login
 * hint and input type through two static lookup tables, while the username and password checks use
 * a validator built from a fresh AccountInfo of that type. The spinner position is saved with the
 * instance state and restored in onActivityCreated. On a first launch, onResume opens the spinner
 * automatically after a short delay.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.validation.AccountValidator;
import ru.ralnerel.reborn.data.validation.FacebookValidator;
import ru.ralnerel.reborn.data.validation.GoogleValidator;
import ru.ralnerel.reborn.data.validation.ICQValidator;
import ru.ralnerel.reborn.data.validation.JabberValidator;
import ru.ralnerel.reborn.data.validation.LivejournalValidator;
import ru.ralnerel.reborn.data.validation.MRAValidator;
import ru.ralnerel.reborn.data.validation.QIPValidator;
import ru.ralnerel.reborn.data.validation.TwitterValidator;
import ru.ralnerel.reborn.data.validation.VkontakteValidator;
import ru.ralnerel.reborn.data.validation.YandexValidator;
import ru.ralnerel.reborn.ui.adapters.AccountTypesAdapter;
import ru.ralnerel.reborn.ui.controls.CustomSpinner;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.UIHelper;
import ru.ralnerel.reborn.util.tasks.CreateAccountTask;

public class AddAccountDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = "add_account";
    /**
     * Maps each account type to the string resource shown as the login hint; a type with no entry,
     * such as UNSPECIFIED, leaves the current hint unchanged.
     */
    private static final Map<AccountInfo.AccountTypes, Integer> hints;
    /**
     * Used only when a type is selected, to pick the login field's input type; the username and
     * password checks go through getValidator instead, which builds a new validator on each call.
     */
    private static final Map<AccountInfo.AccountTypes, AccountValidator> validators;
    /**
     * Bundle keys are prefixed with the class's canonical name so they cannot collide with other
     * entries in the same arguments or saved-state bundle.
     */
    private static final String KEY_THEME_ID = AddAccountDialogFragment.class.getCanonicalName()
            + ".KEY_THEME_ID";
    private static final String EXTRA_SELECTED_TYPE = AddAccountDialogFragment.class
            .getCanonicalName() + ".EXTRA_SELECTED_TYPE";

    static {
        hints = new HashMap<AccountInfo.AccountTypes, Integer>();
        hints.put(AccountInfo.AccountTypes.FACEBOOK, R.string.rb_hint_uin_facebook);
        hints.put(AccountInfo.AccountTypes.GOOGLE, R.string.rb_hint_uin_google);
        hints.put(AccountInfo.AccountTypes.ICQ, R.string.rb_hint_uin_icq);
        hints.put(AccountInfo.AccountTypes.JABBER, R.string.rb_hint_uin_jabber);
        hints.put(AccountInfo.AccountTypes.LIVEJOURNAL, R.string.rb_hint_uin_livejournal);
        hints.put(AccountInfo.AccountTypes.MRA, R.string.rb_hint_uin_mra);
        hints.put(AccountInfo.AccountTypes.QIP, R.string.rb_hint_uin_qip);
        hints.put(AccountInfo.AccountTypes.TWITTER, R.string.rb_hint_uin_twitter);
        hints.put(AccountInfo.AccountTypes.VKONTAKTE, R.string.rb_hint_uin_vk);
        hints.put(AccountInfo.AccountTypes.YANDEX, R.string.rb_hint_uin_yandex);

        validators = new HashMap<AccountInfo.AccountTypes, AccountValidator>();
        validators.put(AccountInfo.AccountTypes.FACEBOOK, new FacebookValidator());
        validators.put(AccountInfo.AccountTypes.GOOGLE, new GoogleValidator());
        validators.put(AccountInfo.AccountTypes.ICQ, new ICQValidator());
        validators.put(AccountInfo.AccountTypes.JABBER, new JabberValidator());
        validators.put(AccountInfo.AccountTypes.LIVEJOURNAL, new LivejournalValidator());
        validators.put(AccountInfo.AccountTypes.MRA, new MRAValidator());
        validators.put(AccountInfo.AccountTypes.QIP, new QIPValidator());
        validators.put(AccountInfo.AccountTypes.TWITTER, new TwitterValidator());
        validators.put(AccountInfo.AccountTypes.VKONTAKTE, new VkontakteValidator());
        validators.put(AccountInfo.AccountTypes.YANDEX, new YandexValidator());
    }

    private CustomSpinner mAccountTypeSpinner = null;
    private Button mCancelButton = null;
    private Button mCreateButton = null;
    private EditText mUserName = null;
    private EditText mPassword = null;
    /**
     * Set only when the dialog is built without saved state, so the spinner opens by itself once
     * and not again after a rotation or restore.
     */
    private boolean isFirstRun = false;

    /**
     * Resolves qipDialogTheme from the caller's theme and stores its resource id in the arguments,
     * so onCreate can apply it even when the fragment is recreated from those arguments; if the
     * attribute is undefined the id stays 0 and setStyle keeps the default theme.
     */
    public static AddAccountDialogFragment newInstance(Context localContext)
    {
        Bundle args = new Bundle();
        TypedValue outValue = new TypedValue();
        localContext.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
        args.putInt(KEY_THEME_ID, outValue.resourceId);
        AddAccountDialogFragment df = new AddAccountDialogFragment();
        df.setArguments(args);
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt(KEY_THEME_ID));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only once the dialog is started, so centering and sizing are
        // applied here; the width comes from UIHelper and the height wraps the content.
        Window w = getDialog().getWindow();
        w.setGravity(Gravity.CENTER);
        int dialogWidth = UIHelper.getDialogWidthForScreen();
        w.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.rb_add_account_dialog, null);
        mAccountTypeSpinner = (CustomSpinner) v.findViewById(R.id.spinner_type);
        mAccountTypeSpinner.setCalculatePaddingForChild(false);

        mCancelButton = (Button) v.findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickedCancel(v);
            }
        });
        mCreateButton = (Button) v.findViewById(R.id.button_okay);
        mCreateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickedOkay(v);
            }
        });
        mUserName = (EditText) v.findViewById(R.id.edit_login);
        mPassword = (EditText) v.findViewById(R.id.edit_password);

        // On an editor action such as pressing done, the login is rewritten with the selected
        // type's common-error fix; returning false lets the default handling of the action go on.
        mUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                v.setText(
                        getValidator(getType()).fixCommonUsernameErrors(v.getText().toString()));
                return false;
            }
        });
        // Runs both when the login field gains focus and when it loses it, normalizing the text
        // each time; the null check covers types for which getValidator finds no AccountInfo.
        mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                AccountValidator validator = getValidator(getType());
                if (validator != null)
                    ((TextView) v).setText(
                            validator.fixCommonUsernameErrors(((TextView) v).getText().toString()));
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // The adapter is created only once, so a later call keeps the existing adapter and its
        // marked item.
        if (mAccountTypeSpinner.getAdapter() == null) {
            AccountTypesAdapter account_types_adapter = new AccountTypesAdapter(getActivity());
            mAccountTypeSpinner.setAdapter(account_types_adapter);
        }
        mAccountTypeSpinner.setOnItemSelectedListener(new CustomSpinner.OnItemSelectedListener() {

            // Marks the chosen row in the adapter, then switches the login hint and input type to
            // the new type; setRawInputType changes the keyboard type without replacing the
            // field's transformation.
            public void onItemSelected(CustomSpinner spinner, int index) {
                AccountTypesAdapter adapter = (AccountTypesAdapter) spinner.getAdapter();
                adapter.markChosedAccountType(index);
                AccountInfo.AccountTypes type = getType();
                Integer hint = hints.get(type);
                if (hint != null) {
                    mUserName.setHint(hint);
                }
                AccountValidator validator = validators.get(type);
                if (validator != null) {
                    mUserName.setRawInputType(validator.getPreferedInputType());
                }

            }

            public void onSelectionCanceled(CustomSpinner spinner, int what_is_selected_index) {
            }

        });
        // Without saved state the first type is selected and the auto-open flag is set; otherwise
        // the saved position is restored, falling back to 0 if it is absent.
        if (savedState == null) {
            mAccountTypeSpinner.setSelectedPosition(0);
            isFirstRun = true;
        } else {
            mAccountTypeSpinner.setSelectedPosition(savedState.getInt(EXTRA_SELECTED_TYPE, 0));
        }
    }

    public void clickedCancel(View view) {
        dismiss();
    }

    /**
     * Steps run in a fixed order: normalize the login, validate the login, validate the password,
     * reject a duplicate, then start CreateAccountTask and close the dialog. Any failed step shows
     * a toast and leaves the dialog open with its input intact.
     */
    public void clickedOkay(View view) {
        final AccountInfo.AccountTypes type = getType();
        final AccountValidator validator = getValidator(type);
        String username = mUserName.getText().toString();
        String password = mPassword.getText().toString();
        username = validator.fixCommonUsernameErrors(username);
        int username_error;
        // Error codes are string resource ids passed straight to the toast; 0 means the value
        // passed.
        if ((username_error = validator.getUsernameErrorCode(username)) != 0) {

            ToastHelper.showLong(username_error);
            return;
        }
        int password_error;
        if ((password_error = validator.getPasswordErrorCode(password)) != 0) {
            ToastHelper.showLong(password_error);
            return;
        }
        List<AccountInfo> accs = QipRebornApplication.getContacts().getAccounts();

        AccountInfo acc;
        // The duplicate check compares the normalized login with case-sensitive equals, and only
        // against accounts of the same type. For example, if an account of this type with uin
        // "abc" exists, entering "abc" is rejected, while "ABC" passes unless the validator's fix
        // changes its case.
        for (Iterator<AccountInfo> iterator = accs.iterator(); iterator.hasNext();) {
            acc = iterator.next();
            if (acc.getType().equals(type) && acc.getUin().equals(username)) {
                ToastHelper.showLong(R.string.rb_error_account_already_exists);
                return;
            }
        }
        CreateAccountTask.createAndExecute(type, username, password);
        dismiss();
    }

    /**
     * Builds a throwaway AccountInfo only to obtain its validator, and returns null when
     * createNewInfo gives no instance for the type.
     */
    private AccountValidator getValidator(AccountInfo.AccountTypes type) {
        AccountInfo abstractAccInfo = AccountInfo.createNewInfo(type);
        return abstractAccInfo == null ? null : abstractAccInfo.createValidator();
    }

    /**
     * Falls back to UNSPECIFIED while the spinner or its adapter is not yet set, which is the case
     * before onActivityCreated runs.
     */
    private AccountInfo.AccountTypes getType() {
        AccountInfo.AccountTypes type;

        if (mAccountTypeSpinner != null && mAccountTypeSpinner.getAdapter() != null) {
            int accTypeSelected = mAccountTypeSpinner.getSelectedPosition();
            type = ((AccountTypesAdapter) mAccountTypeSpinner.getAdapter())
                    .getItem(accTypeSelected).getType();
        } else {
            type = AccountInfo.AccountTypes.UNSPECIFIED;
        }
        return type;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstRun) {
            isFirstRun = false;
            // Opens the spinner 150 ms after the first resume, posted through the view's handler;
            // any throwable from opening is swallowed so the dialog itself stays up.
            mAccountTypeSpinner.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        mAccountTypeSpinner.openSpinner();
                    } catch (Throwable e) {
                        // failures to open the spinner are ignored
                    }
                }
            }, 150);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saves the spinner position that onActivityCreated reads back under the same key.
        state.putInt(EXTRA_SELECTED_TYPE, mAccountTypeSpinner.getSelectedPosition());
    }
}
