/*
 * Shows a themed dialog where the user types a reason for an authorization request to a contact,
 * then hands the contact handle and the reason to SendAuthRequestTask. newInstance resolves the
 * dialog theme from the caller's context and stores it with the contact handle in the arguments.
 * onCreate reads both back, onStart sizes the window, and onCreateView wires the two buttons.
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
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.StringUtils;
import ru.ralnerel.reborn.util.UIHelper;
import ru.ralnerel.reborn.util.tasks.SendAuthRequestTask;

public class ReasonDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = "auth_reason";

    private static final String KEY_CONTACT_HANDLE = "contact_handle";

    private static final String KEY_THEME_ID = "theme_id";


    private EditText editReason = null;

    private Button buttonOkay = null;

    private Button buttonCancel = null;


    private int contactHandle = 0;

    /**
     * The theme is resolved here from the caller's context; if qipDialogTheme is not set,
     * resourceId stays 0 and setStyle falls back to its own theme for STYLE_NO_FRAME.
     */
    public static ReasonDialogFragment newInstance(Context localContext, int contactHandle) {
        ReasonDialogFragment df = new ReasonDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CONTACT_HANDLE, contactHandle);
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
        contactHandle = getArguments().getInt(KEY_CONTACT_HANDLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // window is sized only when one exists.
        if(getDialog() != null) {
            Window w = getDialog().getWindow();
            w.setGravity(Gravity.CENTER);
            int hLayout = UIHelper.getDialogWidthForScreen();
            w.setLayout(hLayout, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reason_dialog, null);
        editReason = (EditText) v.findViewById(R.id.edit_reason);
        buttonCancel = (Button) v.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttonOkay = (Button) v.findViewById(R.id.button_okay);
        buttonOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input falls back to the default request text, so a
                // request always carries a non-empty reason; e.g. "  " trims to "" and is
                // replaced.
                String reason = editReason.getText().toString().trim();
                if(StringUtils.isEmpty(reason)) {
                    reason = getActivity().getString(R.string.auth_request);
                }
                DebugHelper.d(getClass().getSimpleName(), "Adding contact " + Integer.toString(contactHandle) + " with reason " + reason);
                SendAuthRequestTask.createAndExecute(contactHandle, reason);
                // The dialog closes right after the task starts; the task's outcome is not awaited
                // here.
                dismiss();
            }
        });
        return v;
    }

}
