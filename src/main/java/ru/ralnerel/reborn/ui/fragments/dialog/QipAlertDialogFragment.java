/*
 * Builds an AlertDialog whose title, message, button labels and result callback all live in the
 * fragment's arguments Bundle, so they come back when the fragment is recreated. A caller makes an
 * instance with one of the newInstance factories, which create that Bundle, then chains the
 * setters to add a title, buttons and a handler before showing it. onCreateDialog reads everything
 * back, adds only the buttons whose label resource is non-zero, and routes positive and negative
 * clicks through performPositiveActions and performNegativeActions to the handler.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.io.Serializable;

public class QipAlertDialogFragment extends DialogFragment {
    /**
     * Receives button results; it is stored in the arguments Bundle, so implementations and the
     * fields they hold must be serializable for the fragment to survive state saving.
     */
    public static abstract class DialogResultHandler implements Serializable {
        /**
         * Serial version id for mark compatibility
         */
        private static final long serialVersionUID = -8249231467785632204L;

        /**
         * Called by clicking POSITIVE button in dialog
         *
         * @param source Source dialog that was clicked
         */
        public abstract void onPositive(QipAlertDialogFragment source);

        /**
         * Called by clicking NEGATIVE button in dialog
         *
         * @param source Source dialog that was clicked
         */
        public abstract void onNegative(QipAlertDialogFragment source);
    }

    private static final String KEY_DIALOG_ID = "dialog_id";

    private static final String KEY_MESSAGE = "message";

    private static final String KEY_HANDLER = "handler";

    private static final String KEY_POSITIVE = "positive";

    private static final String KEY_NEGATIVE = "negative";

    private static final String KEY_NEUTRAL = "neutral";

    private static final String KEY_TITLE = "title";

    private static final String KEY_TITLE_RESOURCE = "title_resource";

    /**
     * Filled from the arguments in onCreateDialog; it is null before that, or when no handler was
     * set, and then button clicks only close the dialog.
     */
    private DialogResultHandler resultHandler = null;

    /**
     * The message key holds an int resource here and a String in the other factory; onCreateDialog
     * tells them apart by the stored value's type.
     */
    public static QipAlertDialogFragment newInstance(int dialogId, int message) {
        QipAlertDialogFragment df = new QipAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_ID, dialogId);
        args.putInt(KEY_MESSAGE, message);
        df.setArguments(args);
        return df;
    }

    public static QipAlertDialogFragment newInstance(int dialogId, String message) {
        QipAlertDialogFragment df = new QipAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_ID, dialogId);
        args.putString(KEY_MESSAGE, message);
        df.setArguments(args);
        return df;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A non-zero title resource wins over a title string; getInt gives 0 when setTitle(int)
        // was never called, e.g. setTitle("Hi") alone leaves 0 here and the string is used.
        final int title = getArguments().getInt(KEY_TITLE_RESOURCE);
        String titleText;
        if (title == 0) {
            titleText = getArguments().getString(KEY_TITLE);
        } else {
            titleText = getActivity().getText(title).toString();
        }
        resultHandler = (DialogResultHandler) getArguments().getSerializable(KEY_HANDLER);
        final int positiveText = getArguments().getInt(KEY_POSITIVE, 0);
        final int negativeText = getArguments().getInt(KEY_NEGATIVE, 0);
        final int neutralText = getArguments().getInt(KEY_NEUTRAL, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(titleText);

        Object message = getArguments().get(KEY_MESSAGE);
        // One key can hold either type; setMessage(int) replaces a String given to the factory,
        // since a Bundle keeps one value per key.
        if (message.getClass() == String.class) {
            builder.setMessage((String) message);
        } else {
            builder.setMessage(getArguments().getInt(KEY_MESSAGE));
        }

        // Buttons appear only for non-zero label resources, so a dialog with no set*Text call has
        // no buttons at all.
        if (positiveText != 0) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    performPositiveActions();
                }
            });
        }

        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    performNegativeActions();
                }
            });
        }

        // A neutral click just closes the dialog and reports nothing to the handler.
        if (neutralText != 0) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
        }

        return builder.create();
    }

    /**
     * Setters write into the Bundle made by newInstance, so they need an instance from a factory
     * and take effect when the dialog is next built.
     */
    public QipAlertDialogFragment setTitle(int title) {
        getArguments().putInt(KEY_TITLE_RESOURCE, title);
        return this;
    }

    public QipAlertDialogFragment setTitle(String title) {
        getArguments().putString(KEY_TITLE, title);
        return this;
    }

    public QipAlertDialogFragment setMessage(int message) {
        getArguments().putInt(KEY_MESSAGE, message);
        return this;
    }

    public QipAlertDialogFragment setResultHandler(DialogResultHandler resultHandler) {
        getArguments().putSerializable(KEY_HANDLER, resultHandler);
        return this;
    }

    public QipAlertDialogFragment setPositiveText(int message) {
        getArguments().putInt(KEY_POSITIVE, message);
        return this;
    }

    public QipAlertDialogFragment setNegativeText(int message) {
        getArguments().putInt(KEY_NEGATIVE, message);
        return this;
    }

    public QipAlertDialogFragment setNeutralText(int message) {
        getArguments().putInt(KEY_NEUTRAL, message);
        return this;
    }

    /**
     * Lets one handler tell apart several dialogs it serves.
     */
    public int getDialogId() {
        return getArguments().getInt(KEY_DIALOG_ID);
    }

    /**
     * Protected so subclasses can add actions; does nothing if no handler was set.
     */
    protected void performPositiveActions() {
        if (resultHandler != null) {
            resultHandler.onPositive(this);
        }
    }

    protected void performNegativeActions() {
        if (resultHandler != null) {
            resultHandler.onNegative(this);
        }
    }
}
