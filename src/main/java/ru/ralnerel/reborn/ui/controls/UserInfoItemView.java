/*
 * Linear layout that inflates a caption-and-value item layout into itself and exposes setContent
 * to fill both text views at once.
 */
package ru.ralnerel.reborn.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.ralnerel.mobile.R;

public class UserInfoItemView extends LinearLayout {
	private TextView caption;
	private TextView content;
	
	public UserInfoItemView(Context context) {
		super(context);
		init(context);
	}

	public UserInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@SuppressLint("NewApi")
	public UserInfoItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		// Setup views
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views directly under this layout, so the
		// findViewById calls below find them.
		inflater.inflate(R.layout.rb_userinfo_item, this);
		caption = (TextView)findViewById(R.id.text_item_title);
		content = (TextView)findViewById(R.id.text_item_value);
	}
	
	/**
	 * Both texts are replaced together. Every constructor runs init, so this can be called right
	 * after construction.
	 */
	public void setContent(String title, String value){
		caption.setText(title);
		content.setText(value);
	}
}
