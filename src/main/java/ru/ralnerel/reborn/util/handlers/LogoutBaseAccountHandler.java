/*
 * Alert-dialog result handler with no state; its negative callback dismisses the dialog that
 * invoked it.
 */
package ru.ralnerel.reborn.util.handlers;

import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;

public class LogoutBaseAccountHandler extends QipAlertDialogFragment.DialogResultHandler {
  private static final long serialVersionUID = 847681291874496859L;

  public LogoutBaseAccountHandler() {
  }
  
  @Override
  public void onPositive(QipAlertDialogFragment caller) {

  }

  @Override
  public void onNegative(QipAlertDialogFragment caller) {
    caller.dismiss();
  }
}
