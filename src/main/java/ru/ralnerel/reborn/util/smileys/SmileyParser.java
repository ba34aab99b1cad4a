package ru.ralnerel.reborn.util.smileys;

import android.text.Spannable;

public abstract class SmileyParser {
	protected RebornSmileyManager smileyManager = null;

	/**
	 * Using a smiley pack object constructs the smiley parser.
	 * <tt>smileys</tt> must be not null.
	 */
	public SmileyParser(RebornSmileyManager smileys) {		
		// Subclasses read smileyManager without null checks, so null is rejected here.
		if (smileys == null) {
			throw new IllegalArgumentException("Smiley pack object cannot be null");
		}
		smileyManager = smileys;
	}

	/**
	 * Transforms smiley text codes to smiley drawable.
	 * Also parses and makes links from URLs.
	 */
	public abstract Spannable formatSmileys(CharSequence in);
}
