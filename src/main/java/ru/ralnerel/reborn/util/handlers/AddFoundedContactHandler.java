package ru.ralnerel.reborn.util.handlers;

import android.app.Activity;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.ui.fragments.dialog.SelectGroupDialogFragment;

/**
 * Handler class to hold contact information
 * during the process of adding to contact
 * list
 */
public class AddFoundedContactHandler implements SelectGroupDialogFragment.SelectGroupDialogHandler {
  private static final long serialVersionUID = -5509025254763501512L;
  private int accountHandle;
  private String contactUin;
  private String contactAlias;

  /**
   * Constructs object instance
   * 
   * @param accountHandle account handle
   * @param contactUin UID of the added contact
   * @param contactAlias alias of the added contact
   */
  public AddFoundedContactHandler(int accountHandle, String contactUin, String contactAlias) {
    this.accountHandle = accountHandle;
    this.contactUin = contactUin;
    this.contactAlias = contactAlias;
  }

  @Override
  public void onGroupSelected(SelectGroupDialogFragment f, int groupHandle) {
    // Picking a group creates the contact, closes the dialog and finishes the hosting activity.
    // Cancelling only closes the dialog.
    QipRebornApplication.getQipCore().createContact(accountHandle, groupHandle, contactUin, contactAlias);
    // The activity is fetched before dismiss() so it can still be finished afterwards.
    Activity activity = f.getActivity();
    f.dismiss();
    activity.finish();
  }

  @Override
  public void onCancel(SelectGroupDialogFragment f) {
    f.dismiss();
  }
}
