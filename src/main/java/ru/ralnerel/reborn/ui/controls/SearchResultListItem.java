/*
 * Shows one search hit as a row: each constructor calls init, which inflates the row layout into
 * this FrameLayout and finds its status icon and four text views, and setFromContact later fills
 * those views from a TemporaryContact, so it works only after construction.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.TemporaryContact;
import ru.ralnerel.reborn.util.ContactsHelper;

public class SearchResultListItem extends FrameLayout
{
	private ImageView statusIcon = null;
	private TextView textNickname = null;
	private TextView textRealName = null;
	private TextView textUin = null;
	private TextView textAdditional = null;
	
	public SearchResultListItem(Context context)
	{
		super(context);
		init();
	}
	
	public SearchResultListItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SearchResultListItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		// Inflating with this as root attaches the layout's views as children here, so the
		// findViewById lookups below search the inflated row.
		inflate(getContext(), R.layout.search_result_item, this);
		
		statusIcon = (ImageView)this.findViewById(R.id.image_status);
		textNickname = (TextView)this.findViewById(R.id.text_nickname);
		textRealName = (TextView)this.findViewById(R.id.text_real_name);
		textAdditional = (TextView)this.findViewById(R.id.text_additional);
		textUin = (TextView)this.findViewById(R.id.text_uin);
	}
	
	public void setFromContact(TemporaryContact contact)
	{
		contact.dump();
		
		statusIcon.setImageResource(ContactsHelper.getContactIconResource(contact));
		textNickname.setText(contact.getNickname());
		textUin.setText(contact.getAccountName());
		
		// A missing real name or missing extra info shows a fixed string resource instead, so each
		// call sets every text view and a reused row keeps no text from an earlier contact.
		if (contact.hasRealName())
			textRealName.setText(contact.getRealName());
		else
			textRealName.setText(R.string.misc_no_name);
		
		if (contact.hasAdditionalInfo())
			textAdditional.setText(contact.getAdditionalInfoString());
		else
			textAdditional.setText(R.string.misc_no_additional);
	}
}
