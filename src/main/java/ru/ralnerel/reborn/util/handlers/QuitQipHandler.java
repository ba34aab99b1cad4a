/*
 * Quit confirmation handler: confirming closes the dialog, asks the application to quit, then
 * finishes the host activity; declining only closes the dialog.
 */
package ru.ralnerel.reborn.util.handlers;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;

/**
 * Quit QIP handler
 */
public class QuitQipHandler extends QipAlertDialogFragment.DialogResultHandler {
  private static final long serialVersionUID = -7486719022922512222L;

  public QuitQipHandler() {
  }

  @Override
  public void onPositive(QipAlertDialogFragment f) {
    f.dismiss();
    QipRebornApplication.getInstance().quitApplication();
    f.getActivity().finish();
  }

  @Override
  public void onNegative(QipAlertDialogFragment f) {
    f.dismiss();
  }
}
