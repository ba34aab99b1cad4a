/*
 * Wraps the text in a SpannableStringBuilder and adds links of every Linkify kind, leaving smiley
 * codes as plain text.
 */
package ru.ralnerel.reborn.util.smileys;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

public class EmptySmileysParser extends SmileyParser {
	public EmptySmileysParser(RebornSmileyManager smileys) {
		super(smileys);
	}

	@Override
	public Spannable formatSmileys(CharSequence str) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(str);
        Linkify.addLinks(ssb, Linkify.ALL);
		return ssb;
	}
}
