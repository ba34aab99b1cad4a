/*
 * Hands out a single DefaultSmileyParser, created lazily on the application's smiley manager and
 * shared by all callers.
 */
package ru.ralnerel.reborn.util.smileys;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;

public class SmileyHelper {

    public static DefaultSmileyParser DEFAULT_SMILEY_PARSER = null;

    /**
     * The account type is not read, so every type gets the same parser.
     */
    public static SmileyParser getSmileyParser(AccountInfo.AccountTypes accountTypes){
        if (DEFAULT_SMILEY_PARSER == null) {
            DEFAULT_SMILEY_PARSER = new DefaultSmileyParser(QipRebornApplication.getInstance().getSmileyManager());
        }
        return DEFAULT_SMILEY_PARSER;
    }

}
