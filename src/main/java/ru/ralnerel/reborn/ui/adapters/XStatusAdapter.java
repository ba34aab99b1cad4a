/*
 * Fills an array adapter with one drawable resource id per XStatusCode value, in enum order. Each
 * id is shown as a centred image at least 50 sp square on a selectable list-item background.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.XStatus;

public class XStatusAdapter extends ArrayAdapter<Integer> {

	public XStatusAdapter(Context context) {
		super(context, 0);
        // Position i therefore maps to XStatusCode.values()[i].
        for(int i=0;i<XStatus.XStatusCode.values().length;i++){
            add(XStatus.XStatusCode.values()[i].getDrawable());
        }

	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView v = (ImageView)convertView;
        if (v == null) {

            v = new ImageView(parent.getContext());
            v.setScaleType(ImageView.ScaleType.CENTER);
        }
        // applying multiplying factor
        DisplayMetrics display_metrics= parent.getContext().getResources().getDisplayMetrics();
        v.setImageResource(getItem(position));
        // This converts 50 sp to pixels using the display's scaled density, for example 100 px at
        // a scale of 2.0, so cells follow the user's font size setting.
        int size =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50, display_metrics);
        v.setMinimumWidth(size);
        v.setMinimumHeight(size);
        v.setBackgroundResource(R.drawable.rb_single_list_item_states);
        return v;
    }


}
