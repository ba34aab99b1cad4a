/*
 * Decides night styling from the uiMode field of the context's Configuration, read by reflection,
 * and falls back to the app's stored UI mode setting when that field is absent. The second
 * constructor reuses a caller's SettingsHelper instead of creating one.
 */
package ru.ralnerel.reborn.util;

import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.Field;

public class WrappedUiModeManager {
  public static final int MODE_AUTO = 0;
  public static final int MODE_DAY = 1;
  public static final int MODE_NIGHT = 2;
  
  private Configuration configuration = null;
  private SettingsHelper settings = null;

  public WrappedUiModeManager(Context context) {
    settings = new SettingsHelper(context);
    configuration = context.getResources().getConfiguration();
  }
  
  public WrappedUiModeManager(Context context, SettingsHelper settingsHelper) {
    settings = settingsHelper;
    configuration = context.getResources().getConfiguration();
  }

  public boolean isNightMode() {
    boolean retval = false;

    Field f_uiMode = null;

    try {
      // getField finds only public fields; NoSuchFieldException leaves f_uiMode null so the
      // settings fallback below is used.
      f_uiMode = configuration.getClass().getField("uiMode");
    } catch (SecurityException e1) {
      throw e1;
    } catch (NoSuchFieldException e1) {
      // no op
    }

    if (f_uiMode != null) {
      try {
        int uiMode = f_uiMode.getInt(configuration);
        // Only the night bits count: UI_MODE_NIGHT_YES gives true, NIGHT_NO or UNDEFINED give
        // false, and a failed read also leaves false.
        retval = ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    } else {
      if (settings.getUiMode() == MODE_NIGHT) {
        retval = true;
      }
    } 
    return retval;
  }
}
