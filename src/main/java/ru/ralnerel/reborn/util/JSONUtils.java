/*
 * Converts a JSONArray of strings into a plain String array, giving an empty array for a null
 * input.
 */
package ru.ralnerel.reborn.util;

import org.json.JSONArray;

public class JSONUtils {
    public static final String[] JSONArrayToStringArray(JSONArray arr) {
        String[] ret = null;
        if (arr == null) {
            ret = new String[0];
        } else {
            ret = new String[arr.length()];
            try {
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = arr.getString(i);
                }
            } catch (Exception e) {
                // If any element fails getString, the partial result is dropped, so callers get
                // either every element or an empty array.
                ret = new String[0];
            }
        }
        return ret;
    }
}
