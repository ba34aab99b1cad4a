/*
 * Lets the user rename a contact group. newInstance stores the group id and the resolved dialog
 * theme in the arguments, onCreateView loads the meta group and fills in its title, and OK starts
 * RenameGroupTask with the trimmed name. onStart centers the window at a width from UIHelper, and
 * the dialog closes only after a rename task has been started or Cancel is pressed.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Group;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.UIHelper;
import ru.ralnerel.reborn.util.tasks.RenameGroupTask;

public class RenameGroupDialogFragment extends DialogFragment {
    public static final String DIALOG_TAG = "rename_group";

    private static final String EXTRA_GROUP_ID = RenameGroupDialogFragment.class.getCanonicalName() + "EXTRA_GROUP_ID";

    private static final String KEY_THEME_ID = RenameGroupDialogFragment.class.getCanonicalName() + ".KEY_THEME_ID";



    private EditText groupName = null;

    /**
     * Null when no meta group matches the id; renameGroup then logs an error and leaves the dialog
     * open.
     */
    private Group loadedGroup = null;

    private Button okayButton = null;

    private Button cancelButton = null;


    /**
     * The theme is resolved from the caller's context at creation and passed as an int, because
     * the fragment has no activity to resolve it from until it is attached.
     */
    public static RenameGroupDialogFragment newInstance(Context localContext, int groupHandle) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_GROUP_ID, groupHandle);
        TypedValue outValue = new TypedValue();
        localContext.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
        args.putInt(KEY_THEME_ID, outValue.resourceId);
        RenameGroupDialogFragment df = new RenameGroupDialogFragment();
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
        // The window exists only when the fragment is shown as a dialog, so sizing is skipped
        // otherwise.
        if(getDialog() != null) {
            Window w = getDialog().getWindow();
            w.setGravity(Gravity.CENTER);
            int hLayout = UIHelper.getDialogWidthForScreen();
            w.setLayout(hLayout, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rb_rename_group_dialog, null);
        groupName = (EditText) v.findViewById(R.id.edit_group_name);
        // The group is loaded when the view is built, by which time the arguments are available.
        loadedGroup = QipRebornApplication.getContacts().getMetaGroup(getArguments().getInt(EXTRA_GROUP_ID), false);
        if (loadedGroup != null) {
            groupName.setText(loadedGroup.getTitle());
        }

        okayButton = (Button) v.findViewById(R.id.button_okay);
        cancelButton = (Button) v.findViewById(R.id.button_cancel);

        okayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (renameGroup()) {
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
     * There are three outcomes: an empty trimmed name shows a toast, a missing group logs an
     * error, and otherwise the task starts and true is returned so the caller dismisses. E.g. "
     * Work " becomes "Work".
     */
    private boolean renameGroup() {
        boolean renamed = false;
        String newName = groupName.getText().toString().trim();
        if(newName.length() == 0) {
            ToastHelper.showLong(R.string.rb_error_empty_group_title);
        } else if (loadedGroup == null) {
            DebugHelper.e(getClass().getSimpleName(), "No group loaded");
        } else {
            RenameGroupTask.createAndExecute(loadedGroup, newName);
            renamed = true;
        }
        return renamed;
    }

}
