/*
 * Confirmation-dialog handler whose positive button closes the dialog and finishes its host
 * activity; the negative button only closes the dialog.
 */
package ru.ralnerel.reborn.util.handlers;

import android.support.v4.app.FragmentActivity;

import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;

/**
 * Activity finish handler
 */
public class CancelActivityHandler extends QipAlertDialogFragment.DialogResultHandler {
  private static final long serialVersionUID = 330195916009970201L;

  public CancelActivityHandler() {
  }

  @Override
  public void onPositive(QipAlertDialogFragment f) {
    // The activity is captured before dismissing the dialog.
    FragmentActivity a = f.getActivity();
    f.dismiss();
    a.finish();
  }

  @Override
  public void onNegative(QipAlertDialogFragment f) {
    f.dismiss();
  }
}
