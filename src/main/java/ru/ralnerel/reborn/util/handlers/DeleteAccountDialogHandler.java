/*
 * Confirmation-dialog handler for deleting one account by id: confirming looks up the account's
 * info, refuses a locked account with a toast, and otherwise starts DeleteAccountTask.
 */
package ru.ralnerel.reborn.util.handlers;

import android.util.Log;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.util.ToastHelper;
import ru.ralnerel.reborn.util.tasks.DeleteAccountTask;

/**
 * QIPAccount deletion request handler
 */
public class DeleteAccountDialogHandler extends QipAlertDialogFragment.DialogResultHandler {
  private static final long serialVersionUID = -3158938441487237214L;
  private int accountId = 0;

  /**
   * Handler constructor
   * @param accountId account to be deleted
   */
  public DeleteAccountDialogHandler(int accountId) {
    this.accountId = accountId;
  }

  @Override
  public void onPositive(QipAlertDialogFragment f) {
    AccountInfo ai = QipRebornApplication.getContacts().getAccountInfo(accountId);

    // An unknown id is only logged; nothing is deleted.
    if (ai == null) {
      Log.e(getClass().getSimpleName(), "AccountInfo cannot be found");
      f.dismiss();
    } else {
      // A locked account is not deleted; the user sees the error toast instead.
      if (ai.isLocked())  {
        ToastHelper.showLong(R.string.rb_error_locked_account);
      } else {
        DeleteAccountTask.createAndExecute(accountId);
      }
      // The dialog closes whether or not deletion was started.
      f.dismiss();
    }
  }

  @Override
  public void onNegative(QipAlertDialogFragment f) {
    f.dismiss();
  }
}
