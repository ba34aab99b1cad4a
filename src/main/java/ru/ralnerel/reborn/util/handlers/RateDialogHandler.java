/*
 * Handler for the rating prompt: confirming opens the app's store page through a market: URI, and
 * either answer records FLAG_USER_RATED_APP in the user activity mask before closing the dialog.
 */
package ru.ralnerel.reborn.util.handlers;

import android.content.Intent;
import android.net.Uri;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.ToastHelper;

/**
 * Invite to rate qip
 */
public class RateDialogHandler extends QipAlertDialogFragment.DialogResultHandler {
  private static final long serialVersionUID = 4281940841723110338L;

  public static final int DIALOG_ID = R.string.rating_promo; 
  public static final String DIALOG_TAG = "rate_qip";

  @Override
  public void onPositive(QipAlertDialogFragment fragment) {
    Uri target = Uri.parse("market://details?id=ru.ralnerel");
    Intent intent = new Intent(Intent.ACTION_VIEW, target);

    // If no activity can handle the market URI, startActivity throws and the user gets a short
    // toast instead; the flag is still recorded.
    try {
      fragment.startActivity(intent);
    } catch (Exception e) {
      ToastHelper.showShort(R.string.rating_failed);
    }

    SettingsHelper.updateUserActivityMask(SettingsHelper.FLAG_USER_RATED_APP);
    fragment.dismiss();
  }

  @Override
  public void onNegative(QipAlertDialogFragment fragment) {
    SettingsHelper.updateUserActivityMask(SettingsHelper.FLAG_USER_RATED_APP);
    fragment.dismiss();
  }
}
