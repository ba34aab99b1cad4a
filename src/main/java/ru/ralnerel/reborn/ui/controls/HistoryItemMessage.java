/*
 * A chat row for a text message. setFromHistory picks the delivery icon and background from the
 * direction and progress of the record. It then formats the text with smileys or links, appends
 * any attachments, and sets the nickname and time. setPadded and setJoined only switch the
 * visibility of separator and header views, and the list that owns the rows decides these.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.HistoryHelper;
import ru.ralnerel.reborn.util.StringUtils;
import ru.ralnerel.reborn.util.smileys.SmileyHelper;

public class HistoryItemMessage extends HistoryItem
{
    protected AnimatedSmileysView messageText;
	protected ImageView messageIcon;
	protected ProgressBar progressSending;
	protected View headerBlock;
	protected View padder;
	/**
	 * Shown and hidden together with padder by setPadded.
	 */
	protected View lineDrawer = null;
	protected TextView timeText;
	protected TextView nicknameText;

    public HistoryItemMessage(Context context)
    {
        super(context);
        inflateContent(context);
    }

    public HistoryItemMessage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateContent(context);
    }

    public HistoryItemMessage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflateContent(context);
    }

    protected void inflateContent(Context c) {
        LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.chat_item_msg, this);

        messageText = (AnimatedSmileysView)view.findViewById(R.id.msg_text);
        messageIcon = (ImageView)view.findViewById(R.id.msg_icon);
        progressSending = (ProgressBar)view.findViewById(R.id.progress_sending);
        headerBlock = view.findViewById(R.id.message_header_block);
        padder = view.findViewById(R.id.layout_padder);
        lineDrawer = view.findViewById(R.id.line_drawer);
		nicknameText = (TextView) view.findViewById(R.id.msg_nick);
        timeText = (TextView) view.findViewById(R.id.msg_time);
    }

	@Override
	public void setFromCursor(Cursor c) {
		History hItem = new History(c);
		setFromHistory(hItem);
	}
	
	@Override
	public void setFromHistory(History hItem) {
		
		// Setting icon
		int mIconRes = R.drawable.ic_message_incoming;
		int dBackRes = R.drawable.rb_transparent_background;
		if (!hItem.isIncoming())
		{
			// Outgoing progress maps to an icon: below SENT gives no icon and shows the spinner,
			// at or above SENT but below DELIVERED gives the outgoing icon, and anything higher
			// gives the delivered icon.
			if (hItem.getProgress()<History.MESSAGE_PROGRESS_SENT)
				// Sending
				mIconRes = 0;
			else if(hItem.getProgress()<History.MESSAGE_PROGRESS_DELIVERED)
				// Sent
				mIconRes = R.drawable.ic_message_outgoing;
			else
				// Delivered
				mIconRes = R.drawable.ic_message_delivered;

            dBackRes = R.drawable.rb_outgoing_background_states;
		}

		// mIconRes == 0 means "still sending". The icon and the progress bar then swap visibility,
		// and INVISIBLE keeps the icon's space so the row does not shift.
		if (mIconRes!=0)
		{
			messageIcon.setVisibility(View.VISIBLE);
			progressSending.setVisibility(View.INVISIBLE);
			messageIcon.setImageResource(mIconRes);
		}
		else
		{
			messageIcon.setVisibility(View.INVISIBLE);
			progressSending.setVisibility(View.VISIBLE);
		}

        // Both branches set a background, so each bind replaces whatever an earlier bind left.
        setBackgroundDrawable(getContext().getResources().getDrawable(dBackRes));

		// Setting message text
		messageText.setAnimationEnabled(isAnimateSmileys());
        if (messageText.getTextSize() != textSize)
            messageText.setTextSize(textSize);
		Spannable content;
		if (isUseSmileys())
		{
			// The parser for the record's account type is used as returned, with no fallback when
			// smileys are enabled.
			content = SmileyHelper.getSmileyParser(hItem.getAccountType()).formatSmileys(hItem.getText());
		}
		else
		{
			SpannableStringBuilder ssb = new SpannableStringBuilder(hItem.getText());
			Linkify.addLinks(ssb, Linkify.ALL);
			ssb.append(" ");
			content = ssb;
		}

        if (hItem.getAttachmentsCount()>0) {
            DebugHelper.d(this.getClass().getSimpleName(), "Extending message with attachments: "+Integer.toString(hItem.getAttachmentsCount()));
            // Attachments are appended after smiley or link formatting, so they are not passed
            // through that formatting.
            content = HistoryHelper.extendWithAttachments(getContext(), content, hItem);
        }

		messageText.setText(content);
		
		// Contact name
		if (!hItem.isIncoming())
		{
			// Outgoing rows show the local user label rather than the stored contact name, in the
			// local message colour.
			nicknameText.setText(R.string.misc_local_user);
			nicknameText.setTextColor(this.getContext().getResources().getColor(R.color.my_message_text_color));
		}
		else
		{
			nicknameText.setText(remoteContactName);
			nicknameText.setTextColor(this.getContext().getResources().getColor(R.color.foreign_message_text_color));
		}

		// Time
		CharSequence ts = StringUtils.formatTime(hItem.getDateTime(), getContext());
		timeText.setText(ts);
	}
	
	@Override
	public void setPadded(boolean padded) {
		padder.setVisibility(padded?View.VISIBLE:View.GONE);
		lineDrawer.setVisibility(padded?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void setJoined(boolean joined) {
		headerBlock.setVisibility(joined?View.GONE:View.VISIBLE);
	}

    @Override
    public void preventAnimation(boolean prevent) {
        messageText.pause(prevent);
    }

    @Override
    public void setTextSize(float textSize) {
        super.setTextSize(textSize);
        messageText.setTextSize(textSize);
    }
}
