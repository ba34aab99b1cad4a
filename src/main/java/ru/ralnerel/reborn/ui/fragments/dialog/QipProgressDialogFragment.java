package ru.ralnerel.reborn.ui.fragments.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.io.Serializable;

import ru.ralnerel.reborn.util.DebugHelper;

public class QipProgressDialogFragment extends DialogFragment {
    /**
     * Interface class for cancel events in progress dialog {@link android.app.ProgressDialog}
     */
    public interface ProgressDialogCancelHandler extends Serializable {
        /**
         * Callback for cancel event
         * @param source Source of cancel
         */
        public void onCancel(QipProgressDialogFragment source);
    }

    /**
     * Default tag for {@link #show(android.support.v4.app.FragmentManager, String)}
     */
    public static final String DIALOG_TAG = "progress_dialog";

    private static final String KEY_MESSAGE = "message";
    
    private static final String KEY_CANCEL_HANDLER = "cancel_handler";

    private static final String KEY_DISMISSED = "dismissed";


    /**
     * Creates QipProgressDialogFragment with custom title and optional cancel handler
     * @param title Title to set
     * @param cancelHandler Handler or null is need to make dialog uncancelable
     * @return Created instance of ProgressDialog
     */
    public static QipProgressDialogFragment newInstance(CharSequence title, ProgressDialogCancelHandler cancelHandler) {
        QipProgressDialogFragment df = new QipProgressDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(KEY_MESSAGE, title);
        args.putSerializable(KEY_CANCEL_HANDLER, cancelHandler);
        df.setArguments(args);
        // Cancelable only when a handler is given. With null, back and outside touches do not
        // close the dialog.
        df.setCancelable(cancelHandler != null);
        return df;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence title = getArguments().getCharSequence(KEY_MESSAGE);
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Indeterminate spinner; there is no progress value to report.
        dialog.setIndeterminate(true);
        dialog.setMessage(title);
        return dialog;
    }
    
    @Override
    public void dismiss() {
        // super.dismiss() can throw, for example after the host's state is saved. The flag is kept
        // in the arguments, which survive recreation, so onResume can finish the dismissal.
        try {
            super.dismiss();
        } catch (Exception e) {
            getArguments().putBoolean(KEY_DISMISSED, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments().getBoolean(KEY_DISMISSED, false)) {
            // Uses the state-loss variant so this second attempt cannot fail the same way.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ProgressDialogCancelHandler handler = (ProgressDialogCancelHandler) getArguments().getSerializable(KEY_CANCEL_HANDLER);
        DebugHelper.d("Progress", "Canceling dialog");
        // The handler is told about the cancel before the fragment is dismissed.
        if (handler != null) {
            handler.onCancel(this);
            dismiss();
        }
    }
}
