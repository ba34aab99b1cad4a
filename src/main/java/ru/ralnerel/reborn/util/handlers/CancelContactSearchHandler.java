package ru.ralnerel.reborn.util.handlers;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.ui.fragments.dialog.QipProgressDialogFragment;

/**
 * Progress dialog cancellation handler
 * which notifies core that search should
 * be stopped
 */
public class CancelContactSearchHandler implements QipProgressDialogFragment.ProgressDialogCancelHandler {
  private static final long serialVersionUID = -3213726884243898046L;
  private int accountHandle = 0;

  /**
   * Constructs progress dialog cancellation handler
   * @param accountHandle target account's handle
   */
  public CancelContactSearchHandler(int accountHandle) {
    this.accountHandle = accountHandle;
  }

  @Override
  public void onCancel(QipProgressDialogFragment f) {
    // Cancelling the progress dialog stops only this account's search. The dialog itself is not
    // dismissed here.
    QipRebornApplication.getInstance().getSearchResultsManager().cancelSearch(accountHandle);
  }
}
