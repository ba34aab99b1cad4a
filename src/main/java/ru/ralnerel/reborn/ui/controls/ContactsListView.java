/*
 * Expandable contact list that remembers which groups were collapsed, keyed by the adapter's group
 * id rather than by position, so expandAllNonCollapsed can re-expand all other groups after the
 * data changes. The collapse and expand callbacks keep that list up to date, and it is carried
 * across instance-state save and restore. The code casts the adapter to InMemoryContactsAdapter,
 * so any other adapter type fails with a ClassCastException.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.ui.adapters.InMemoryContactsAdapter;

public class ContactsListView extends ExpandableListView implements
		ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener {

	/**
	 * Holds group ids narrowed from long to int, so two ids that differ only above 32 bits would
	 * be treated as the same group.
	 */
	private ArrayList<Integer> collapsedGroups = new ArrayList<Integer>();

	public ContactsListView(Context context) {
		super(context);
		init();
	}

	public ContactsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContactsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setGroupIndicator(getContext().getResources().getDrawable(R.drawable.group_indicator));
		setOnGroupCollapseListener(this);
		setOnGroupExpandListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    // Any Throwable raised while laying out children is printed and swallowed instead of
	    // propagating.
	    try {
	        super.onLayout(changed, l, t, r, b);
	    } catch (Throwable trw) {
	        trw.printStackTrace();
	    }
	}

	public void expandAllNonCollapsed() {
		if (getExpandableListAdapter() != null) {
			InMemoryContactsAdapter adapter = (InMemoryContactsAdapter) getExpandableListAdapter();
			try {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					// Example: with ids {3, 7} collapsed and groups whose ids are 3, 5 and 7, only
					// the group with id 5 is expanded.
					if (!isCollapsed((int)adapter.getGroupId(i))) {
						expandGroup(i);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		InMemoryContactsAdapter adapter = (InMemoryContactsAdapter) getExpandableListAdapter();
		collapsedGroups.add((int)adapter.getGroupId(groupPosition));
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		InMemoryContactsAdapter adapter = (InMemoryContactsAdapter) getExpandableListAdapter();
		// The Integer cast selects remove(Object) rather than remove(int index), so the id value
		// itself is removed, one occurrence at a time.
		collapsedGroups.remove((Integer)(int)adapter.getGroupId(groupPosition));
	}

	public boolean isCollapsed(int groupHandle) {
		return collapsedGroups.contains(groupHandle);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState saved_state = (SavedState) state;
		super.onRestoreInstanceState(saved_state.getSuperState());

		// Expects the state produced by onSaveInstanceState; any other Parcelable fails the cast.
		collapsedGroups = saved_state.collapsedGroups;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState saved_state = new SavedState(super.onSaveInstanceState());

		// Stores the live list itself rather than a copy.
		saved_state.collapsedGroups = collapsedGroups;

		return saved_state;
	}

	public static class SavedState extends View.BaseSavedState {

		SavedState(Parcelable superState) {
			super(superState);
		}

		private ArrayList<Integer> collapsedGroups;

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// Written after the superclass state; the Parcel constructor below reads it back in
			// the same order.
			out.writeSerializable(collapsedGroups);
		}

		@Override
		public String toString() {
			return super.toString();
		}

		public static final Parcelable.Creator<ContactsListView.SavedState> CREATOR = new Parcelable.Creator<ContactsListView.SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		private SavedState(Parcel in) {
			super(in);
			collapsedGroups = (ArrayList<Integer>) in.readSerializable();
		}
	}

}
