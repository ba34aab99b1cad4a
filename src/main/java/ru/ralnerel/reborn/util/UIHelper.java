/*
 * Screen and navigation helpers for activities. They size dialogs with a cap on large screens,
 * open a chat in a side pane or in its own screen, open user info, decide whether an on-screen
 * menu button is needed, and check that the application's native part is READY. Each method reads
 * the application instance or the given activity afresh, and no state is kept between calls.
 */
package ru.ralnerel.reborn.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.ui.activities.ChatScreen;
import ru.ralnerel.reborn.ui.activities.UserInfoScreen;
import ru.ralnerel.reborn.ui.fragments.ChatFragment;

public final class UIHelper {

  private static final int PREFERED_TABLET_DIALOG_WIDTH = 500;
  private static final int PREFERED_TABLET_DIALOG_HEIGHT = 550;

  /**
   * Converts the display width to dp. Above 500 dp the dialog is fixed at 500 dp in pixels,
   * otherwise it fills the parent. For example, 1280 px at density 2 is 640 dp and gives 1000 px,
   * while 720 px at density 2 is 360 dp and gives MATCH_PARENT.
   */
  public static int getDialogWidthForScreen() {
    WindowManager wm = (WindowManager) QipRebornApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);

    int dp = (int)(metrics.widthPixels / metrics.density);

    if (dp > PREFERED_TABLET_DIALOG_WIDTH) {
      return (int)(PREFERED_TABLET_DIALOG_WIDTH * metrics.density);
    }

    return LinearLayout.LayoutParams.MATCH_PARENT;
  }

  /**
   * Same rule as the width, with a 550 dp cap applied to the display height.
   */
  public static int getDialogHeightForScreen() {
    WindowManager wm = (WindowManager) QipRebornApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);

    int dp = (int)(metrics.heightPixels / metrics.density);

    if (dp > PREFERED_TABLET_DIALOG_HEIGHT) {
      return (int)(PREFERED_TABLET_DIALOG_HEIGHT * metrics.density);
    }

    return LinearLayout.LayoutParams.MATCH_PARENT;
  }

  public static void openChatFromFragment(int chatId, FragmentActivity activity) {
    // A layout that holds the current-chat container is treated as two-pane, and the chat is
    // swapped into it. Otherwise ChatScreen is started with the chat id as an extra.
    if (activity.findViewById(R.id.fragment_current_chat) != null) {
      openChatOnTablet(chatId, activity);
    } else {
      Intent showChat = new Intent(activity, ChatScreen.class);
      showChat.putExtra("ChatScreen.EXTRA_CONTACT_HANDLE", chatId);
      activity.startActivity(showChat);
    }
  }

  private static void openChatOnTablet(int chatId, FragmentActivity activity) {
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
        .replace(R.id.fragment_current_chat, ChatFragment.newInstance(chatId));
    // commitAllowingStateLoss lets the swap go through even after the activity state was saved,
    // though the change may then be lost when the state is restored.
    fragmentTransaction.commitAllowingStateLoss();
  }

  public static void openUserInfo(Activity activity, int userId) {
    Intent showInfo = new Intent(activity, UserInfoScreen.class);
    showInfo.putExtra("UserInfoScreen.EXTRA_CONTACT_HANDLE", userId);
    activity.startActivity(showInfo);
  }

  /**
   *
   * @return true, if we should give user a chance to press menu
   */
  public static boolean isMenuButtonRequired() {
    // Below API 11 the result is false, and for 11 to 13 it is true. For 14 or higher it is true
    // only when the device reports no permanent menu key.
    int api = Build.VERSION.SDK_INT;
    if (api < 11) {
      return false;
    }
    if (api >= 11 && api < 14) {
      return true;
    }
    ViewConfiguration vc = ViewConfiguration.get(QipRebornApplication.getInstance());
    if (vc == null) {
      return false;
    }
    // only devices with api 14 or higher
    if (api >= 14) {
      if (!new MenuDetectorICS().hasMenuButton(vc)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Finishes the activity when the native part is not ready.
   *
   * @param activity
   * @return true, if we should done execution of this activity
   */
  public static boolean shutdownActivityIfNeeded(Activity activity) {
    // Any native state other than READY finishes the activity and returns true, telling the caller
    // to stop its own setup.
    if (!QipRebornApplication.getInstance().getState().getNativeState().equals(QipRebornApplication.NativeState.READY)) {
      activity.finish();
      return true;
    }
    return false;
  }

  public static boolean isShutdownNeeded() {
    // Same check as shutdownActivityIfNeeded, but nothing is finished.
    return !QipRebornApplication.getInstance().getState().getNativeState().equals(QipRebornApplication.NativeState.READY);
  }

  /**
   * Inner class keeps the API 14 call away from older platforms
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private static class MenuDetectorICS {
    public boolean hasMenuButton(ViewConfiguration vc) {
      return vc.hasPermanentMenuKey();
    }
  }
}
