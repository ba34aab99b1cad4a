/*
 * Shows a dialog for creating a contact group. The trimmed title must be nonempty and must not
 * match any existing group title, ignoring case; only then is CreateGroupTask started and the
 * dialog closed. dismiss is overridden so that a dismissal refused with IllegalStateException is
 * recorded in the arguments and repeated on the next onResume.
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

import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Group;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.UIHelper;
import ru.ralnerel.reborn.util.tasks.CreateGroupTask;

public class AddGroupDialogFragment extends DialogFragment {
    /**
     * Flag kept in the arguments bundle, which stays with the fragment across recreation, so a
     * pending dismissal is not lost before the next resume.
     */
    private static final String KEY_DISMISSED = "dismissed";
    private static final String KEY_THEME_ID = AddGroupDialogFragment.class.getCanonicalName()
            + ".KEY_THEME_ID";
    private EditText editTitle = null;
    private Button okayButton = null;
    private Button cancelButton = null;

    public static final AddGroupDialogFragment newInstance(Context localContext) {
        Bundle args = new Bundle();
        TypedValue outValue = new TypedValue();
        localContext.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
        args.putInt(KEY_THEME_ID, outValue.resourceId);
        AddGroupDialogFragment agdf = new AddGroupDialogFragment();
        agdf.setArguments(args);
        return agdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt(KEY_THEME_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rb_add_group_dialog, null);
        editTitle = (EditText) v.findViewById(R.id.edit_group_title);
        okayButton = (Button) v.findViewById(R.id.button_okay);
        cancelButton = (Button) v.findViewById(R.id.button_cancel);
        okayButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (createGroup()) {
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, and window sizing is
        // skipped in that case.
        if (getDialog() != null) {
            Window w = getDialog().getWindow();
            w.setGravity(Gravity.CENTER);
            int dialogWidth = UIHelper.getDialogWidthForScreen();
            w.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Returns true only after CreateGroupTask has been started, and the caller dismisses only
     * then. For example, with an existing group "Friends", entering " friends " trims to
     * "friends", matches ignoring case, shows the already-exists toast, returns false and leaves
     * the dialog open.
     */
    private boolean createGroup() {
        String groupTitle = editTitle.getText().toString().trim();
        if (groupTitle.length() == 0) {
            ToastHelper.showLong(R.string.rb_error_empty_group_title);
            return false;
        }
        List<Group> allKnownGroups = QipRebornApplication.getContacts().getAllGroups();
        for (Group grp : allKnownGroups) {
            if (grp.getTitle().equalsIgnoreCase(groupTitle)) {
                ToastHelper.showLong(R.string.rb_error_group_already_exists);
                return false;
            }
        }
        CreateGroupTask.createAndExecute(groupTitle);
        return true;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (final IllegalStateException ex) {
            // dismissing is not possible now; it is retried in onResume
            getArguments().putBoolean(KEY_DISMISSED, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats a deferred dismissal as soon as the fragment resumes, when fragment transactions
        // are allowed again.
        if (getArguments().getBoolean(KEY_DISMISSED, false)) {
            dismiss();
        }
    }
}
