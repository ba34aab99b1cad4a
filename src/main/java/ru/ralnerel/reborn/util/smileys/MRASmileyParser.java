/*
 * Rewrites each key of the static mraSmileysMap into its mapped text, then passes the result to
 * the inherited parser for smileys and links.
 */
package ru.ralnerel.reborn.util.smileys;

import android.text.Spannable;

import java.util.HashMap;
import java.util.Map;

public class MRASmileyParser extends DefaultSmileyParser {
    private static final Map<String, String> mraSmileysMap = new HashMap<String, String>();

    public MRASmileyParser(RebornSmileyManager smileys) {
        super(smileys);
    }

    /** {@inheritDoc} */
    @Override
    public Spannable formatSmileys(CharSequence str) {
        StringBuilder qipString = new StringBuilder(str);

        // HashMap iteration order is unspecified, so when one key's text overlaps another's, the
        // result depends on which key is handled first.
        for (String key: mraSmileysMap.keySet()) {
            String replacement = mraSmileysMap.get(key);
            while (true) {
                // The search restarts at index 0 each time; a key ":-)" mapped to ":)" turns
                // "a:-)b:-)" into "a:)b:)".
                int index = qipString.indexOf(key);
                if (index < 0) {
                    break;
                }
                qipString.replace(index, index + key.length(), replacement);
            }
        }

        // Call QIP parser
        return super.formatSmileys(qipString);
    }
}
