/*
 * Turns emoji characters in incoming text into plain text smileys, using one shared lookup table
 * filled once when the class loads. Each key is a string that StringUtils.hexToString builds from
 * one listed number, and each value is the ASCII smiley that replaces it. Callers get the single
 * instance through getInstance and pass each message to replaceIncomingSmileys, which rewrites a
 * copy of the message and leaves the table unchanged. Several keys share the same replacement, so
 * the mapping cannot be reversed.
 */
package ru.ralnerel.reborn.util.smileys;

import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.reborn.util.StringUtils;

public class VKSmileyReplacer extends SmileyReplacer {

    /**
     * Created eagerly during class initialisation, so every getInstance call returns this same
     * object. Its constructor does not read the table.
     */
    private static final VKSmileyReplacer instance = new VKSmileyReplacer();
    /**
     * Static and shared by all callers. After the static block runs, only reads are made.
     */
    private static Map<String, String> replacements = new HashMap<String, String>();

    static {
        //emoticons
        replacements.put(StringUtils.hexToString(0x1F60A), ":)"); //smile
        replacements.put(StringUtils.hexToString(0x1F603), ":-D"); //biggrin
        replacements.put(StringUtils.hexToString(0x1F609), ";)"); //wink
        replacements.put(StringUtils.hexToString(0x1F606), "*ROFL*"); //laugh
        replacements.put(StringUtils.hexToString(0x1F61C), "*JOKINGLY*"); //kiss
        replacements.put(StringUtils.hexToString(0x1F60B), ":-P"); //tongue
        replacements.put(StringUtils.hexToString(0x1F60D), "*IN LOVE*"); //inlove
        replacements.put(StringUtils.hexToString(0x1F60E), "8-)"); //blush
        replacements.put(StringUtils.hexToString(0x1F612), ":("); //sad
        replacements.put(StringUtils.hexToString(0x1F60F), "*WASSUP*"); //wassat
        replacements.put(StringUtils.hexToString(0x1F614), ":("); //cray
        replacements.put(StringUtils.hexToString(0x1F622), ":'("); //weep
        replacements.put(StringUtils.hexToString(0x1F62D), ":'("); //snif
        replacements.put(StringUtils.hexToString(0x1F629), ":'("); //blubb
        replacements.put(StringUtils.hexToString(0x1F628), "=-O"); //ohwell
        replacements.put(StringUtils.hexToString(0x1F610), ":-|"); //dry
        replacements.put(StringUtils.hexToString(0x1F60C), "*TIRED*"); //tired
        replacements.put(StringUtils.hexToString(0x1F620), ">:o"); //heat
        replacements.put(StringUtils.hexToString(0x1F621), "*IREFUL*"); //furious
        replacements.put(StringUtils.hexToString(0x1F607), "O:-)"); //saint
        replacements.put(StringUtils.hexToString(0x1F630), "*SCARED*"); //crazy
        replacements.put(StringUtils.hexToString(0x1F632), "*MEGA_SHOK*"); //mega_shok
        replacements.put(StringUtils.hexToString(0x1F633), "=-O"); //blink
        replacements.put(StringUtils.hexToString(0x1F637), ":-X"); //sick
        replacements.put(StringUtils.hexToString(0x1F61A), ":-*"); //zzz
        replacements.put(StringUtils.hexToString(0x1F608), "*DIABLO*"); //devil
        replacements.put(StringUtils.hexToString(0x2764), "*IN LOVE*"); //br_inlove
         //gestures
        replacements.put(StringUtils.hexToString(0x1F44D), "*THUMBS UP*"); //super
        replacements.put(StringUtils.hexToString(0x1F44E), "*THUMBS DOWN*"); //bond
        replacements.put(StringUtils.hexToString(0x270C), "*V*"); //victory
        replacements.put(StringUtils.hexToString(0x1F44C), "*OK*"); //ok
        replacements.put(StringUtils.hexToString(0x1F604), "*JOKINGLY*"); //laugh
        replacements.put(StringUtils.hexToString(0x1F615), ":/"); //angry
        replacements.put(StringUtils.hexToString(0x1F62F), "*NO*"); //ban
        replacements.put(StringUtils.hexToString(0x1F626), ":-["); //mute
        replacements.put(StringUtils.hexToString(0x1F635), "*DASH*"); //dash
    }

    public static VKSmileyReplacer getInstance() {
        return instance;
    }

    @Override
    public String replaceIncomingSmileys(String message) {
        // Working copy that is edited in place. A null message fails here, and an empty message
        // comes back empty.
        StringBuilder replaced = new StringBuilder(message);

        // HashMap gives no fixed key order, so the order of the passes is unspecified. Each pass
        // handles one key over the whole text.
        for (String pattern : replacements.keySet()) {
            int pos = 0;
            String smiley = replacements.get(pattern);

            // The scan restarts at the start of the text just inserted, not after it. For the key
            // mapped to ":)", "a" + key + "b" becomes "a:)b", and the next search begins at the
            // ':' and finds nothing more.
            while ((pos = replaced.indexOf(pattern, pos)) >= 0 ) {
                replaced.replace( pos, pos + pattern.length(), smiley);
            }
        }

        return replaced.toString();
    }
}
