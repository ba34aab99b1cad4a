/*
 * Stand-in for the seppius-i18n plurals helper, which no registry serves. The library picked
 * CLDR plural forms on old platforms; here it hands on to Android's own plural rules.
 */
package com.seppius.i18n.plurals;

import android.content.res.Resources;

public class PluralResources {
	private final Resources resources;

	public PluralResources(Resources resources) {
		this.resources = resources;
	}

	public String getQuantityString(int id, int quantity) {
		return resources.getQuantityString(id, quantity);
	}

	public String getQuantityString(int id, int quantity, Object... formatArgs) {
		return resources.getQuantityString(id, quantity, formatArgs);
	}
}
