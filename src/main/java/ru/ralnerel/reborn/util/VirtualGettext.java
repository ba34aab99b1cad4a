package ru.ralnerel.reborn.util;

import java.util.HashMap;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;

/**
 * Class represents virtual gettext function
 * (replacement gettext with extra functionality for i18n)
 */
public class VirtualGettext {
  // hashmap with simple string (without parameters)
  private static final HashMap<String, Integer> SIMPLE_STRINGS = new HashMap<String, Integer>();

  // hashmap with complex string (composed by multiple parameters)
  private static final HashMap<String, Integer> COMPLEX_STRINGS = new HashMap<String, Integer>();

  static {
    SIMPLE_STRINGS.put("Address Book", R.string.misc_address_book);
    SIMPLE_STRINGS.put("Invalid login", R.string.rb_error_auth_failed);
    SIMPLE_STRINGS.put("Mismatch UIN or password, re-enter", R.string.rb_error_auth_failed);
    SIMPLE_STRINGS.put("Incorrect UIN or password, re-enter", R.string.rb_error_auth_failed);
    SIMPLE_STRINGS.put("Rate limit exceeded (reservation). Please try to reconnect in a few minutes", R.string.rb_error_icq_limit_exceed);
    SIMPLE_STRINGS.put("Rate limit exceeded. Please try to reconnect in a few minutes", R.string.rb_error_icq_limit_exceed);

    COMPLEX_STRINGS.put("conflict:", R.string.rb_error_icq_conflict);
  }

  /**
   * Returns local android string
   * 
   * @param untranslated string for getting (e.g. "English text")
   * 
   * @return localized string (e.g. "Перевод на русский язык")
   */
  public static final String getText(String untranslated) {
    DebugHelper.d("gettext", untranslated);
    // Exact matches are tried first. Several server messages share one resource, so different
    // wordings show the same localized text.
    Integer value = SIMPLE_STRINGS.get(untranslated);

    if (value == null)
      value = tryComplexString(untranslated);

    if (value != null)
      return QipRebornApplication.getInstance().getString(value);

    // Text with no match is returned unchanged. The argument must not be null, because a miss
    // reaches contains() in tryComplexString.
    return untranslated;
  }

  /**
   * Try processing complex string
   * 
   * @param text same as in {@link #getText(String)}
   * @return same as in {@link #getText(String)} or 
   * null if no matches found  
   */
  private static final Integer tryComplexString(String text) {
    // Complex keys match as substrings anywhere in the text. HashMap order is unspecified, so if
    // two keys both occur, which one wins is undefined.
    for (String key : COMPLEX_STRINGS.keySet()) {
      if (text.contains(key)) {
        return COMPLEX_STRINGS.get(key);
      }
    }

    return null;
  }
}
