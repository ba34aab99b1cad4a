/*
 * Renders one status-change history entry as a chat row, inflating its own layout of text, star
 * icon and padder into this view. A History built from a cursor row drives the background and icon
 * by direction. It prefixes the text with the matching contact name, then fills the text either
 * through the account type's smiley parser or as linkified plain text. Inherited settings such as
 * text size, smiley use and animation are read on every bind, so they must be set before
 * setFromHistory to take effect.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.util.smileys.SmileyHelper;

public class HistoryItemStatus extends HistoryItem {

    protected View padder;
    protected ImageView imageStar;
    protected AnimatedSmileysView messageText;

    public HistoryItemStatus(Context context) {
        super(context);
        inflateContent(context);
    }

    public HistoryItemStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent(context);
    }

    public HistoryItemStatus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateContent(context);
    }

    /**
     * Each constructor calls this, so the three child views are non-null once construction ends;
     * the layout is attached directly to this view.
     */
    protected void inflateContent(Context c) {
        View view = ((LayoutInflater) c.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_item_status, this);
        messageText = (AnimatedSmileysView) view.findViewById(R.id.msg_text);
        imageStar = (ImageView) view.findViewById(R.id.image_star_icon);
        padder = view.findViewById(R.id.layout_padder);
    }

    public void setFromCursor(Cursor c) {
        History h = new History(c);
        setFromHistory(h);
    }

    public void setFromHistory(History hItem) {
        int dBackRes = R.drawable.rb_transparent_background;
        int dStarIcon = R.drawable.qip_stconnect;

        // Incoming entries keep the transparent background and connect icon; only outgoing ones
        // switch both.
        if (hItem.isIncoming() == false) {
            dBackRes = R.drawable.rb_outgoing_background_states;
            dStarIcon = R.drawable.qip_stonline;
        }

        setBackgroundDrawable(getContext().getResources().getDrawable(dBackRes));
        imageStar.setImageResource(dStarIcon);

        //setup sender name
        String actualText = hItem.getText();
        // The first three characters are replaced by the contact name: text "abc is away" from an
        // incoming entry becomes remoteContactName + " is away". Text of four characters or fewer
        // is shown unchanged.
        if (actualText.length() > 4) {
            if (hItem.isIncoming()) {
                actualText = remoteContactName + (actualText.substring(3));
            } else {
                actualText = localContactName + (actualText.substring(3));
            }
        }

        messageText.setAnimationEnabled(animateSmileys);

        //setup text settings
        if (messageText.getTextSize() != textSize) {
            messageText.setTextSize(textSize);
        }

        if (isUseSmileys()) {
            messageText.setText(SmileyHelper.getSmileyParser(hItem.getAccountType()).formatSmileys(actualText));
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder(actualText);
            Linkify.addLinks(ssb, Linkify.ALL);
            ssb.append(" ");

            messageText.setText(ssb);
        }
    }

    @Override
    public void setPadded(boolean pad) {
        padder.setVisibility(pad ? VISIBLE : GONE);
    }

    /**
     * Status rows ignore joining, so this override does nothing.
     */
    @Override
    public void setJoined(boolean join) {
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
