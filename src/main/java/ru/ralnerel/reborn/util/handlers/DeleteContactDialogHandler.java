/*
 * Confirmation-dialog handler holding one contact id; confirming starts DeleteContactTask for that
 * id and closes the dialog, while declining only closes it.
 */
package ru.ralnerel.reborn.util.handlers;

import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.util.tasks.DeleteContactTask;

/**
 * Delete contact confirmation handler
 */
public class DeleteContactDialogHandler extends QipAlertDialogFragment.DialogResultHandler {
  private static final long serialVersionUID = -731333408716381172L;
  private int contactId = 0;

  public DeleteContactDialogHandler(int contactId) {
    this.contactId = contactId;
  }

  @Override
  public void onPositive(QipAlertDialogFragment f) {
    // The task is started before dismissing, so deletion goes ahead even though the dialog goes
    // away.
    DeleteContactTask.createAndExecute(contactId);
    // Close this dialog fragment
    f.dismiss();
  }

  @Override
  public void onNegative(QipAlertDialogFragment f) {
    f.dismiss();
  }
}
