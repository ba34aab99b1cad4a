package ru.ralnerel.reborn.util.handlers;

import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;

/**
 * Handler closed the dialog by click on
 * positive or negative button
 * 
 */
public class CloseDialogHandler extends QipAlertDialogFragment.DialogResultHandler {
  private static final long serialVersionUID = 8938380905996376836L;

  /**
   * Construct handler
   */
  public CloseDialogHandler() {
  }

  /**
   * Both buttons only close the dialog and take no other action.
   */
  @Override
  public void onPositive(QipAlertDialogFragment fragment) {
    fragment.dismiss();
  }

  @Override
  public void onNegative(QipAlertDialogFragment fragment) {
    fragment.dismiss();
  }
}
