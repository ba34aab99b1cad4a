/*
 * Confirmation-dialog handler for deleting one group by handle: the positive button logs the
 * handle, starts DeleteGroupTask and closes the dialog; the negative button only closes it.
 * DIALOG_TAG is a fixed string exposed to callers.
 */
package ru.ralnerel.reborn.util.handlers;

import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.tasks.DeleteGroupTask;

public class DeleteGroupDialogHandler extends QipAlertDialogFragment.DialogResultHandler {
  public static final String DIALOG_TAG = "delete_group_confirm";

  private static final long serialVersionUID = 4082755380530230065L;
  private int groupHandle = 0;

  public DeleteGroupDialogHandler(int groupHandle) {
    this.groupHandle = groupHandle;
  }

  @Override
  public void onPositive(QipAlertDialogFragment fragment) {
    DebugHelper.d(getClass().getSimpleName(), "Removing group " + Integer.toString(groupHandle));

    DeleteGroupTask.createAndExecute(groupHandle);
    fragment.dismiss();
  }

  @Override
  public void onNegative(QipAlertDialogFragment fragment) {
    fragment.dismiss();
  }
}
