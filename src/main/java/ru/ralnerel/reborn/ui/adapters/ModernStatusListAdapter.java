/*
 * Offers a single-choice list of user statuses. The list holds either the statuses an account
 * reports as possible or a fixed default set when no account is given. One position carries the
 * radio mark; selectStatus and setCheckedPosition move that mark and refresh the list, and
 * getSelectedStatus returns the status at it.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Status;
import ru.ralnerel.reborn.ui.controls.StatusChooserItem;

public class ModernStatusListAdapter extends BaseAdapter {
	/**
	 * Fallback statuses used when the account is null; their order here is the order of the rows.
	 */
	private static Status.UserStatus[] globalStatuses = {
			Status.UserStatus.OFFLINE, Status.UserStatus.ONLINE,
			Status.UserStatus.FREE_FOR_CHAT, Status.UserStatus.AWAY,
			Status.UserStatus.NOT_AVAILABLE, Status.UserStatus.OCCUPIED,
			Status.UserStatus.DO_NOT_DISTURB, Status.UserStatus.INVISIBLE,
			Status.UserStatus.INVISIBLE_FOR_ALL, Status.UserStatus.DEPRESSION,
			Status.UserStatus.EVIL, Status.UserStatus.HOME,
			Status.UserStatus.LUNCH, Status.UserStatus.WORK };

	private Status.UserStatus[] actualStatuses = null;
	private AccountInfo info;

	private Context context = null;
	/**
	 * An index into actualStatuses, not an enum ordinal; it starts on the first entry.
	 */
	private int checkedPosition = 0;

	public ModernStatusListAdapter(Context context, AccountInfo account) {
		if (account == null) {
			actualStatuses = globalStatuses;
		} else {
			actualStatuses = account.getPossibleStatuses();
		}
		this.info = account;
		this.context = context;
	}

	@Override
	public int getCount() {
		return actualStatuses.length;
	}

	@Override
	public Status.UserStatus getItem(int position) {
		return actualStatuses[position];
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the enum ordinals, so a status keeps the same id whichever array backs the
		// list.
		return actualStatuses[position].ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatusChooserItem item = (StatusChooserItem) convertView;
		if (item == null) {
			item = new StatusChooserItem(context, info);
		}
		item.setStatus(actualStatuses[position]);
		item.setRadioChecked(checkedPosition == position ? true : false);
		return item;
	}

	public void setCheckedPosition(int checkedPos) {
		this.checkedPosition = checkedPos;
		notifyDataSetChanged();
	}

	/**
	 * The first matching entry wins, and a status absent from actualStatuses leaves the current
	 * mark unchanged.
	 */
	public void selectStatus(Status.UserStatus setUserStatus) {
		for (int i = 0; i < actualStatuses.length; i++) {
			if (actualStatuses[i].equals(setUserStatus)) {
				setCheckedPosition(i);
				break;
			}
		}
	}

	public Status.UserStatus getSelectedStatus() {
		return actualStatuses[checkedPosition];
	}
}
