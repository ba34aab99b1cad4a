/*
 * A settings preference whose confirmation dialog, on the positive button, asks the core to clear
 * the phone book on a newly started thread. Any other button just closes the dialog.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.util.DebugHelper;

public class DeletePhonebookPreference extends DialogPreference {
    public DeletePhonebookPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeletePhonebookPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            DebugHelper.d(this.getClass().getSimpleName(), "Trying to reset phone book...");
            Runnable clean = new Runnable() {
                @Override
                public void run() {
                    QipRebornApplication.getQipCore().clearPhoneBook();
                }
            };
            // The clearing runs off the calling thread. Nothing reports its completion, and the
            // dialog is dismissed straight away.
            new Thread(clean).start();
        }
        dialog.dismiss();
    }
}
