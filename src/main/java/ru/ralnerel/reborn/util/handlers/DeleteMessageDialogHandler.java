/*
 * Confirmation-dialog handler for one message: confirming wraps the message id in a one-element
 * array, because DeleteMessagesTask takes an array of ids, then closes the dialog.
 */
package ru.ralnerel.reborn.util.handlers;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.util.tasks.DeleteMessagesTask;

public class DeleteMessageDialogHandler extends QipAlertDialogFragment.DialogResultHandler {
  public static final String DIALOG_TAG = "delete_message_confirm";
  public static final int DIALOG_ID = R.string.rb_menu_item_message_delete;

  private static final long serialVersionUID = 7779509424133821693L;
  private int messageId = 0;

  public DeleteMessageDialogHandler(int messageId) {
    this.messageId = messageId;
  }

  @Override
  public void onPositive(QipAlertDialogFragment fragment) {
    int[] iarray = new int[1];
    iarray[0] = messageId;
    
    DeleteMessagesTask.createAndExecute(iarray);
    // Dismissing while allowing state loss keeps closing from failing if the host's state is
    // already saved.
    fragment.dismissAllowingStateLoss();
  }

  @Override
  public void onNegative(QipAlertDialogFragment fragment) {
    fragment.dismiss();
  }
}
