/*
 * A clickable view that shows the adapter item at the current selection and, when tapped, opens a
 * dialog listing every adapter item. Picking an item in that dialog goes through
 * setSelectedPosition, which stores the index and tells the listener. It then builds a fresh item
 * view and asks for a new layout. That view is never attached as a real child: onMeasure, onLayout
 * and dispatchDraw measure, place and paint it by hand. Only the selected index survives a
 * saved-state round trip, so the item view is rebuilt on restore when an adapter is already set.
 */
package ru.ralnerel.reborn.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import ru.ralnerel.mobile.R;

/**
 * Description : Kind of spinner for our needs.
 */
public class CustomSpinner extends View {
    /**
     * Told about each accepted selection and each cancelled dialog; it may be null, and every call
     * site checks that through isListenerPresent first.
     */
    private OnItemSelectedListener mOnItemSelectedListener;
    private BaseAdapter mAdapter;
    /**
     * Either SELECTION_NONE or an index into mAdapter. setSelectedPosition only stores values in
     * [0, getCount()), while a restored value is stored as it is and range-checked where it is
     * used.
     */
    private int mSelectedPosition = SELECTION_NONE;
    /**
     * When true, the item view is measured and laid out inside this view's padding; when false, it
     * gets the full spec sizes and bounds.
     */
    private boolean mCalculatePaddingForChild = false;
    /**
     * Built by the adapter with a null parent and painted by hand in dispatchDraw; it is not part
     * of the view hierarchy.
     */
    private View mSelectedChild;
    public static final int SELECTION_NONE = -1;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The default background applies only when neither the layout attributes nor a style
        // already supplied one.
        if(getBackground() == null)
            //TODO: consider removing it
            setBackgroundResource(R.drawable.rb_custom_spinner);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDropdown();
            }
        });
    }

    public void openSpinner() { displayDropdown(); }

    private final void displayDropdown() {
        // With no adapter or no items there is nothing to pick, so a tap does nothing and the
        // listener is not called.
        if(mAdapter == null || mAdapter.getCount() == 0)
            return;
        Context context = getContext();
        TypedValue outValue = new TypedValue();
        // The dialog theme is read from a theme attribute, so resourceId depends on the current
        // activity theme having R.attr.qipDialogTheme set.
        context.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
        final Dialog list_dialog = new Dialog(context, outValue.resourceId);
        WindowManager.LayoutParams layout_params = list_dialog.getWindow().getAttributes();
        layout_params.windowAnimations = R.style.RBComboDialogAnimation;
        list_dialog.getWindow().setAttributes(layout_params);
        View content = View.inflate(context, R.layout.rb_custom_spinner_dropdown, null);
        list_dialog.setContentView(content);
        list_dialog.setCancelable(true);
        list_dialog.setCanceledOnTouchOutside(true);

        // Runs on back press or a touch outside the dialog. It reports the unchanged selection,
        // which can be SELECTION_NONE.
        list_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(isListenerPresent())
                    mOnItemSelectedListener.onSelectionCanceled(CustomSpinner.this, mSelectedPosition);
            }
        });

        ListView entries = (ListView)content.findViewById(R.id.rb_custom_spinner_dropdown_list);
        entries.setAdapter(mAdapter);
        // Scrolls the list to the current item, but only while that index is still inside the
        // adapter.
        if(mSelectedPosition != SELECTION_NONE && mSelectedPosition < mAdapter.getCount())
            entries.setSelection(mSelectedPosition);
        entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter_view, View child, int index, long id) {
                // Setting the selection before dismissing means the listener has already run by
                // the time the dialog closes. Dismissing does not fire the cancel listener.
                setSelectedPosition(index);
                list_dialog.dismiss();
            }
        });

        list_dialog.show();
    }

    public final void setAdapter(BaseAdapter adapter) {
        // Changing the adapter drops the old index, and dispatchDraw then stops painting the old
        // item view because the position is SELECTION_NONE.
        mSelectedPosition= SELECTION_NONE;
        mAdapter = adapter;
        requestLayout();
    }

    public final BaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Sets the currently selected item.  The value will be ignored if the
     * Spinner has not yet had its Adapter set.
     *
     * @param index Index (starting at 0) to select.
     *
     */
    public final void setSelectedPosition(int index) {
        // Ignored when there is no adapter or the index is negative or past the last item.
        if(mAdapter == null || index < 0 || index >= mAdapter.getCount())
            return;
        // The listener runs before the item view is rebuilt, so a call to getSelectedPosition from
        // inside onItemSelected already returns the new index. Picking the same index again still
        // notifies it.
        mSelectedPosition = index;
        if(isListenerPresent())
            mOnItemSelectedListener.onItemSelected(this, mSelectedPosition);
        // A new view is created on each selection rather than reusing one, because no convertView
        // is passed to getView.
        mSelectedChild = mAdapter.getView(mSelectedPosition, null, null);
        requestLayout();
        postInvalidate();
    }
    /**
     * @return the position in the attached adpater of the currently selected item.
     */
    public final int getSelectedPosition() {
        return mSelectedPosition;
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public final void setCalculatePaddingForChild(boolean value) {
        mCalculatePaddingForChild = value;
        requestLayout();
    }

    private final boolean isListenerPresent() {
        return (mOnItemSelectedListener != null);
    }

    @Override
    public void onMeasure(int wspec, int hspec) {
        int width = MeasureSpec.getSize(wspec);
        int height = MeasureSpec.getSize(hspec);
        int wmode = MeasureSpec.getMode(wspec);
        int hmode = MeasureSpec.getMode(hspec);

        //First--calculate specs for child; if no child present--what space shall we give for child?
        int measured_width = getPaddingLeft() + getPaddingRight();
        int measured_height = getPaddingTop() + getPaddingBottom();

        // Example: AT_MOST 300 wide with 8 px of padding on each side and the flag set gives a
        // child spec of AT_MOST 284. A child that measures 120 makes this view 16 + 120 = 136
        // wide.
        int child_wspec = MeasureSpec.makeMeasureSpec(width - (mCalculatePaddingForChild ? measured_width : 0), wmode);
        int child_hspec = MeasureSpec.makeMeasureSpec(height - (mCalculatePaddingForChild ? measured_height : 0), hmode);

        View child = getMeasuredChild(child_wspec, child_hspec);
        boolean child_present = (child != null);

        // Only AT_MOST sizes to the content. EXACTLY and UNSPECIFIED both take the spec size as
        // the final width.
        if(wmode == MeasureSpec.AT_MOST) {
            if(child_present)
                measured_width += child.getMeasuredWidth();
        }else {
            measured_width = width;
        }

        // With AT_MOST and no selection, the height is the vertical padding plus 32. For example,
        // 4 px top and 4 px bottom give 40.
        if(hmode == MeasureSpec.AT_MOST) {
            if(child_present)
                measured_height += child.getMeasuredHeight();
            else
            //Hardcoded value for drop down button
                measured_height += 32;

        }else {
            measured_height = height;
        }

        // Whatever the mode, the height never falls below 24 px, which also covers a spec size of
        // 0.
        if(measured_height < 24)
            measured_height = 24;


        setMeasuredDimension(measured_width, measured_height);
    }

    /**
     * Returns a newly created view for the selected index, measured with the given specs, and also
     * re-measures mSelectedChild so dispatchDraw can read its measured height. It returns null
     * when nothing is selected.
     */
    private final View getMeasuredChild(int wspec, int hspec) {
        View child = null;
        if(mSelectedPosition != SELECTION_NONE) {
            child = mAdapter.getView(mSelectedPosition, null, null);
            if(child != null) {
                child.measure(wspec, hspec);
                if(mSelectedChild != null)
                    mSelectedChild.measure(wspec, hspec);
            }
        }
        return child;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        int height = b - t;
        if(mSelectedChild != null) {
            // The left edge set here is what dispatchDraw later reads through getLeft(). The
            // vertical position set here is replaced by the centring done there.
            if(mCalculatePaddingForChild)
                mSelectedChild.layout(getPaddingLeft(), getPaddingTop() , width - getPaddingRight(), height - getPaddingBottom());
            else
                mSelectedChild.layout(0, 0 , width, height);
        }

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing is skipped unless there is both a selection and a non-empty adapter, even if an
        // old item view is still held.
        if(mSelectedPosition == SELECTION_NONE || mAdapter == null)
            return;
        int count = mAdapter.getCount();
        if(count == 0)
            return;
        if(mSelectedChild != null) {
            canvas.save();
            // This centres the item inside the padded area. Example: a height of 48, 4 px of top
            // and bottom padding, and a child 20 tall give (48 - 8) / 2 - 10 = 10, so the child is
            // drawn at y = 4 + 10 = 14.
            int child_top = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 - mSelectedChild.getMeasuredHeight() / 2;
            canvas.translate(mSelectedChild.getLeft(), getPaddingTop() + child_top);
            mSelectedChild.draw(canvas);
            canvas.restore();
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the index is saved; the adapter and the item view must be supplied again by the
        // owner.
        SavedState saved_state = new SavedState(super.onSaveInstanceState());
        saved_state.mSelectedPosition = mSelectedPosition;
        return saved_state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable bundle) {
        SavedState saved_state = (SavedState)bundle;
        super.onRestoreInstanceState(saved_state.getSuperState());
        mSelectedPosition = saved_state.mSelectedPosition;
        // The listener is not called on restore. Without an adapter the index is kept but no item
        // view is built until a later selection.
        if(mAdapter != null && mSelectedPosition != SELECTION_NONE && mSelectedPosition < mAdapter.getCount()) {
            mSelectedChild = mAdapter.getView(mSelectedPosition, null, null);
            requestLayout();
        }
    }

    /**
     * Parcels the superclass state followed by one int, and reads them back in the same order.
     */
    public static class SavedState extends BaseSavedState {
        private int mSelectedPosition;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mSelectedPosition);
        }

        @Override
        public String toString() {
            return super.toString();
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            mSelectedPosition = in.readInt();
        }
    }

    /**
     * onSelectionCanceled receives the selection as it was before the dialog opened.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(CustomSpinner spinner, int selected_position);
        public void onSelectionCanceled(CustomSpinner spinner, int current_selection);
    }

}
