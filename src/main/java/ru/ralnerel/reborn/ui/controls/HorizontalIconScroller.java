package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A horizontal icon scroller. When set an Adapter,
 * icons are shown using that adapter. Note, that all view contained in <code>adapter</code>
 * will be shown without any transformations, so if you have ListItem
 * or somewhat like that, make your own item layout for presentation
 *
 */
public class HorizontalIconScroller extends HorizontalScrollView {

    private ListAdapter adapter = null;
    private TableLayout table = null;
    private TableRow row = null;
    private OnIconClickListener iconClickListener = null;
    private View selectedChild = null;

    /**
     * Implement this for icon click interception
     */
    public interface OnIconClickListener {

        public void onIconClick(int iconIndex);
    }

    /**
     * Default constructor
     *
     * @param context to create from
     */
    public HorizontalIconScroller(Context context) {
        super(context);
    }

    /**
     * Constructor for use in layout xml
     *
     * @param context to create from
     * @param attrs   from xml
     */
    public HorizontalIconScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for use in layout xml
     *
     * @param context  to create from
     * @param attrs    from xml
     * @param defStyle from xml's style
     */
    public HorizontalIconScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return installed adapter for this view
     */
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Set an adapter for this view. Immediate rebuild
     * and reinflatiion from the adapter is performed.
     *
     * @param adapter to set
     */
    public void setAdapter(ListAdapter adapter) {
        // The adapter must not be null, because flattenAdapter reads its count straight away.
        this.adapter = adapter;
        flattenAdapter();
    }

    public void setIconClickListener(OnIconClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    /**
     * Rebuilds the whole content from the adapter. Old views are removed first because a
     * HorizontalScrollView holds a single direct child, here one table with one row. Views are
     * requested with no convertView, so each call inflates fresh items.
     */
    public void flattenAdapter() {
        this.setFocusable(true);
        this.setFocusableInTouchMode(false);
        this.removeAllViews();
        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalFadingEdgeEnabled(true);
        this.setFadingEdgeLength(30);

        table = new TableLayout(getContext());
        addView(table);

        row = new TableRow(getContext());
        table.addView(row);
        row.setWeightSum(adapter.getCount());

        // Each item gets the list selector background and focus so selection and key navigation
        // show on it.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, this);

            TableRow.LayoutParams mlp = new TableRow.LayoutParams();
            mlp.weight = 1.0f;
            v.setLayoutParams(mlp);
            row.addView(v, mlp);
            v.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.drawable.list_selector_background));
            v.setFocusable(true);

            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Only one icon is selected at a time. The previous one is cleared before the
                    // clicked view is marked.
                    if (selectedChild != null)
                        selectedChild.setSelected(false);

                    v.setSelected(true);
                    selectedChild = v;

                    // The index is found by scanning the row for the clicked view, so it matches
                    // the child's position in the row. The listener fires at most once per click.
                    for (int i = 0; i < row.getChildCount(); i++) {
                        if (row.getChildAt(i) == v)
                            fireClickListener(i);
                    }
                }
            });
        }
    }

    /**
     * With no listener set, a click only changes the selection.
     */
    private void fireClickListener(int index) {
        if (iconClickListener != null)
            iconClickListener.onIconClick(index);
    }
}
