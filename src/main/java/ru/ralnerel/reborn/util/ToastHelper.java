/*
 * Shows a short or long toast from a literal string or a string resource, using the application
 * instance as context. Both show overloads do nothing when that instance is null.
 */
package ru.ralnerel.reborn.util;

import android.content.Context;
import android.widget.Toast;

import ru.ralnerel.reborn.QipRebornApplication;

public class ToastHelper {
  public static final void showShort(String content) {
    show(content, Toast.LENGTH_SHORT);
  }


  public static final void showLong(String content) {
    show(content, Toast.LENGTH_LONG);
  }

  public static final void showShort(int res_id) {
    show(res_id, Toast.LENGTH_SHORT);
  }

  public static final void showLong(int res_id) {
    show(res_id, Toast.LENGTH_LONG);
  }

  /**
   * Both show overloads are static synchronized, so they lock the same class and build toasts one
   * at a time.
   */
  private static final synchronized void show(String content, int how_long) {
    Context context = QipRebornApplication.getInstance();
    // application instance may be missing
    if (context != null) {
      Toast.makeText(context, content, how_long).show();
    }
  }

  private static final synchronized void show(int res_id, int how_long) {
    Context context = QipRebornApplication.getInstance();
    // application instance may be missing
    if (context != null) {
      Toast.makeText(context, context.getText(res_id), how_long).show();
    }
  }
}
