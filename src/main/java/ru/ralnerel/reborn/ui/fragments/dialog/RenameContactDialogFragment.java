/*
 * Lets the user rename a contact: it loads the meta contact by the id stored in its arguments,
 * fills the edit field with its displayed name, and on OK starts RenameContactTask with the
 * trimmed new name. If dismiss fails with IllegalStateException, which a fragment transaction
 * raises once state has been saved, the failure is kept as a flag in the arguments. onResume then
 * retries the dismiss when the fragment is active again.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.UIHelper;
import ru.ralnerel.reborn.util.tasks.RenameContactTask;

public class RenameContactDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = "rename_contact";

    /**
     * Flag set by dismiss when it cannot finish; kept in the arguments so it outlives recreation
     * of the fragment.
     */
    private static final String EXTRA_DISMISSED = "dismissed";

    private static final String EXTRA_CONTACT_ID = RenameContactDialogFragment.class.getCanonicalName() + "EXTRA_CONTACT_ID";

    private static final String KEY_THEME_ID = RenameContactDialogFragment.class.getCanonicalName() + ".KEY_THEME_ID";


    private EditText editContactName = null;

    private Button okayButton = null;

    private Button cancelButton = null;

    /**
     * Null when no meta contact exists for the id; the field then stays empty and OK keeps the
     * dialog open.
     */
    private Contact loadedContact = null;

    public static final RenameContactDialogFragment newInstance(Context localContext, int contactId) {
        RenameContactDialogFragment df = new RenameContactDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CONTACT_ID, contactId);
        TypedValue outValue = new TypedValue();
        localContext.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
        args.putInt(KEY_THEME_ID, outValue.resourceId);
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
        if (getDialog() != null) {
            Window w = getDialog().getWindow();
            w.setGravity(Gravity.CENTER);
            int hLayout = UIHelper.getDialogWidthForScreen();
            w.setLayout(hLayout, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rb_rename_contact_dialog, null);
        // Looked up each time the view is built, so a recreated dialog shows the current name.
        loadedContact = QipRebornApplication.getContacts().getMetaContact(getArguments().getInt(EXTRA_CONTACT_ID), false);
        editContactName = (EditText) v.findViewById(R.id.edit_contact_name);
        if (loadedContact != null) {
            editContactName.setText(loadedContact.getDisplayedName());
        }

        okayButton = (Button) v.findViewById(R.id.button_okay);
        cancelButton = (Button) v.findViewById(R.id.button_cancel);

        okayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes only when a rename was started, so an empty name leaves the dialog open
                // for correction.
                if (renameContact()) {
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    /**
     * Returns true only when a task was started: an empty trimmed name shows a toast, and a
     * missing contact returns false with no message. E.g. "  Bob " is sent as "Bob".
     */
    private boolean renameContact() {
        boolean renamed = false;
        String newContactName = editContactName.getText().toString().trim();
        if (newContactName.length() == 0) {
            ToastHelper.showLong(R.string.rb_error_empty_contact_new_name);
        } else if (loadedContact != null) {
            RenameContactTask.createAndExecute(loadedContact, newContactName);
            renamed = true;
        }
        return renamed;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            getArguments().putBoolean(EXTRA_DISMISSED, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the dismiss that failed earlier; if it fails again the flag stays set for the
        // next resume.
        if (getArguments().getBoolean(EXTRA_DISMISSED, false)) {
            Log.d(getClass().getSimpleName(), "Dismissed by args flag");
            dismiss();
        }
    }
}
