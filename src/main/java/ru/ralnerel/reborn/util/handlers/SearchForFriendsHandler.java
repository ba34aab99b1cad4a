package ru.ralnerel.reborn.util.handlers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.ui.LoginScreen;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.util.SettingsHelper;

/**
 * Allow/disallow to find friends by phone
 */
public class SearchForFriendsHandler extends QipAlertDialogFragment.DialogResultHandler {
  private static final long serialVersionUID = -8557331358524915533L;
  private String accountLogin = null;

  public static final int DIALOG_ID = R.string.rb_prefs_send_phonebook_key;
  public static final String DIALOG_TAG = "search_for_friends";
  
  /**
   * Constructs handler class
   * 
   * @param accountLogin account's login
   */
  public SearchForFriendsHandler(String accountLogin) {
    // Save account details
    this.accountLogin = accountLogin;
  }

  @Override
  public void onPositive(QipAlertDialogFragment fragment) {
    // Both answers go through makeChoise and differ only in the stored flag.
    makeChoise(fragment, true);
  }

  @Override
  public void onNegative(QipAlertDialogFragment fragment) {
    makeChoise(fragment, false);
  }

  /**
   * Store user's choice and close parent dialog
   * 
   * @param fragment target fragment for choice
   * @param isOkay true - phonebook upload allowed
   *               false - phonebook upload not allowed
   */
  private void makeChoise(QipAlertDialogFragment fragment, boolean isOkay) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
    // The preference key is the same resource as DIALOG_ID. commit() writes synchronously, so the
    // choice is stored before login starts.
    prefs.edit().putBoolean(fragment.getString(R.string.rb_prefs_send_phonebook_key), isOkay).commit();

    // Called with accountLogin for either answer, so a refusal is recorded the same way as
    // consent.
    SettingsHelper.phonebookAsked(accountLogin);
    ((LoginScreen) fragment.getActivity()).performLogin();
    // The host must be a LoginScreen, or the cast throws ClassCastException. Login proceeds
    // whatever the answer was.
    fragment.dismiss();
  }
}
