package ru.ralnerel.reborn.util.smileys;

/**
 * Subclasses turn incoming smiley codes into a transport's own codes and return the rewritten
 * text.
 */
public abstract class SmileyReplacer {
	
	/**
	 * Replaces incoming smiley codes with transport-specific codes
	 */ 
	public abstract String replaceIncomingSmileys(String in);
	
}
