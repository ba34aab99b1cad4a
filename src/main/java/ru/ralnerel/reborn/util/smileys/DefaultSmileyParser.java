/*
 * Turns message text into a Spannable in which each known smiley code is covered by an
 * AnimatedSmileySpan wrapping the manager's drawable. URLs and other Linkify matches are then
 * turned into links. Codes are tried in smileyCodes order against an upper-cased copy of the text.
 * Once a code's matches are spanned, its text in the copy is blanked, so later codes cannot match
 * inside it.
 */
package ru.ralnerel.reborn.util.smileys;

import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

import java.util.ConcurrentModificationException;
import java.util.Locale;

import ru.ralnerel.reborn.ui.controls.AnimatedSmileySpan;

public class DefaultSmileyParser extends SmileyParser {

    public DefaultSmileyParser(RebornSmileyManager smileys) {
        super(smileys);
    }

    @Override
    public Spannable formatSmileys(CharSequence str) {
        String msg = str.toString();
        StringBuilder mask = new StringBuilder(msg.length());
        // Upper-casing one char at a time keeps the copy exactly as long as msg, so an index found
        // in maskMsg is also valid in ssb. String.toUpperCase can change the length, for example
        // by turning one letter into two.
        for (int i = 0; i < msg.length(); ++i) mask.append(Character.toUpperCase(msg.charAt(i)));
        String maskMsg = mask.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(str);

        boolean fixWithSpace = false;

        // With an empty smiley map the text comes back with no spans, no links and no added space.
        if (smileyManager.smileys.size() != 0) {
            try {
                for (int idx = 0; idx < smileyManager.smileyCodes.size(); ++idx) {
                    String key = smileyManager.smileyCodes.get(idx);
                    int spos = 0;
                    while (true) {
                        // The search resumes after the previous match, so matches of one code
                        // never overlap; for "::" in ":::" only index 0 is spanned.
                        spos = maskMsg.indexOf(key, spos);
                        if (spos < 0) {
                            // Mask this item to avoid collisions
                            StringBuilder spaces = new StringBuilder();
                            for (int i = 0; i < key.length(); ++i) spaces.append(' ');
                            maskMsg = maskMsg.replace(key, spaces);
                            break;
                        }
                        AnimatedSmileySpan img = new AnimatedSmileySpan(getSmileyByCode(key));
                        ssb.setSpan(img, spos, spos + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Spans are set before the space is inserted at index 0, and the builder
                        // shifts them along with the text.
                        if (spos == 0) fixWithSpace = true;
                        spos += key.length();
                    }
                }
            } catch (ConcurrentModificationException e) {
                // do nothing
            }

            // Prepend a space when the text starts with a smiley
            if (fixWithSpace) ssb.insert(0, " ");
            Linkify.addLinks(ssb, Linkify.ALL);
            ssb.append(" ");
        }
        return ssb;
    }

    /**
     * Returns null when the code is missing from the smileys map. Subclasses can override this to
     * change the lookup.
     */
    protected AnimationDrawable getSmileyByCode(String key) {
        return smileyManager.smileys.get(key);
    }

}
