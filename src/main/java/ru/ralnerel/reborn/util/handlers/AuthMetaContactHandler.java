package ru.ralnerel.reborn.util.handlers;

import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.util.tasks.AuthMetaContactTask;

/**
 * Handler for metacontact authorization confirmation
 */
public class AuthMetaContactHandler extends QipAlertDialogFragment.DialogResultHandler {
  private static final long serialVersionUID = -6296544406429931866L;
  private int metaContactHandle = 0;
  private boolean authorize = false;

  public final static String DIALOG_TAG = "auth_metacontact";
  
  /**
   * Constructs auth metacontact handler
   * 
   * @param metaContactHandle target metacontact handle
   * @param authorize true if we should request authorization, 
   * otherwise false
   */
  public AuthMetaContactHandler(int metaContactHandle, boolean authorize) {
    this.metaContactHandle = metaContactHandle;
    this.authorize = authorize;
  }

  @Override
  public void onPositive(QipAlertDialogFragment fragment) {
    // authorize is passed through unchanged to the task. The task is started before the dialog
    // closes, and the negative answer starts nothing.
    AuthMetaContactTask.createAndExecute(metaContactHandle, authorize);
    fragment.dismiss();
  }

  @Override
  public void onNegative(QipAlertDialogFragment fragment) {
    fragment.dismiss();
  }
}
