/*
 * Shows a dialog in which the user picks one of the known accounts and a group, and types a
 * contact identifier. On confirmation the trimmed identifier is checked with the selected
 * account's contact validator. An error shows a long toast and keeps the dialog open, while a
 * valid entry dismisses it. onCreateView binds the views, and onActivityCreated then fills both
 * spinners from the application's contact store.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.validation.ContactValidator;
import ru.ralnerel.reborn.ui.adapters.GroupCandidatesAdapter;
import ru.ralnerel.reborn.ui.adapters.InMemoryAccountsAdapter;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.UIHelper;

public class AddContactDialogFragment extends DialogFragment {

    private static final String KEY_ACCOUNT_ID = AddContactDialogFragment.class
            .getCanonicalName()
            + ".KEY_ACCOUNT_ID";

    private static final String KEY_THEME_ID = AddContactDialogFragment.class.getCanonicalName()
            + ".KEY_THEME_ID";
    private Button mCreateButton = null;
    private Button mCancelButton = null;
    private Spinner accountSpinner = null;
    private Spinner groupSpinner = null;
    private EditText editUin = null;

    /**
     * Stores the account id and the resolved dialog theme resource id in the arguments; onCreate
     * reads the theme id back to style the dialog.
     */
    public static AddContactDialogFragment newInstance(Context localContext, int accountId) {
        Bundle args = new Bundle();
        args.putInt(KEY_ACCOUNT_ID, accountId);
        TypedValue outValue = new TypedValue();
        localContext.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
        args.putInt(KEY_THEME_ID, outValue.resourceId);
        AddContactDialogFragment df = new AddContactDialogFragment();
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
        // The window is available only once the dialog has started, so it is centered and sized
        // here to the UIHelper width with a wrapped height.
        Window w = getDialog().getWindow();
        w.setGravity(Gravity.CENTER);
        int dialogWidth = UIHelper.getDialogWidthForScreen();
        w.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rb_add_contact_dialog, null);
        editUin = (EditText) v.findViewById(R.id.edit_uin);
        mCreateButton = (Button) v.findViewById(R.id.button_okay);
        mCreateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The selected item is an AccountInfo from the InMemoryAccountsAdapter set in
                // onActivityCreated. The identifier is trimmed first, so leading or trailing
                // spaces never reach the validator.
                AccountInfo account = (AccountInfo) accountSpinner.getSelectedItem();
                ContactValidator validator = account.createContactValidator();
                String uin = editUin.getText().toString().trim();
                // A nonzero code is a string resource id that goes straight to the toast; 0 means
                // the identifier is valid.
                int error = validator.getUsernameErrorCode(uin);
                if (error != 0) {
                    ToastHelper.showLong(error);
                    return;
                } else {
                    AddContactDialogFragment.this.dismiss();
                }
            }
        });
        mCancelButton = (Button) v.findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
        accountSpinner = (Spinner) v.findViewById(R.id.spinner_account);
        groupSpinner = (Spinner) v.findViewById(R.id.spinner_group);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);

        // Both adapters are built from the contact store's current account and group lists each
        // time the activity is created, so the spinners reflect the store at that moment.
        InMemoryAccountsAdapter accounts = new InMemoryAccountsAdapter(QipRebornApplication
                .getContacts().getAccounts());
        accounts.setSpinner(true);
        accountSpinner.setAdapter(accounts);
        GroupCandidatesAdapter groups = new GroupCandidatesAdapter(QipRebornApplication
                .getContacts().getAllGroups());
        groupSpinner.setAdapter(groups);

    }
}
