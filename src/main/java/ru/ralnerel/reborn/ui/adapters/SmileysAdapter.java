/*
 * Feeds a grid or list with every smiley that the application's smiley manager offers for the UI,
 * each shown in an AdapterSafeImageView. The animated flag chooses between the full animation and
 * its first frame. Changing the flag redraws every item.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.ui.controls.AdapterSafeImageView;
import ru.ralnerel.reborn.util.smileys.RebornSmileyManager.SmileyItem;

public class SmileysAdapter extends BaseAdapter {
	private Context context;
	private SmileyItem[] items;
	boolean animated = true;

	public SmileysAdapter(Context context) {
		this.context = context;
		// Without a smiley manager the items stay null, and getCount reports zero.
		if (QipRebornApplication.getInstance().getSmileyManager() != null) {
			items = QipRebornApplication.getInstance().getSmileyManager()
					.getAllSmileysForUI();
		} else {
			items = null;
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public SmileyItem getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply the positions, because the array is fixed once the adapter is built.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SmileyItem item = items[position];

		final AdapterSafeImageView result;
		if (convertView != null) {
			result = (AdapterSafeImageView) convertView;
		} else {
			result = new AdapterSafeImageView(context);
		}
		final AnimationDrawable drawableCopy = item.getDrawable();
		if (animated) {
			result.setImageDrawable(drawableCopy);
		} else {
			// Static mode shows only frame 0 of the animation drawable.
			result.setImageDrawable(drawableCopy.getFrame(0));
		}
		return result;
	}

	public boolean isAnimated() {
		return animated;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
		// The flag is read only in getView, so visible items must be rebound to pick it up.
		notifyDataSetChanged();
	}

}
