/*
 * Binds chat-history rows from a database cursor to HistoryItem views, picking the view class by
 * the row's type column. For each row, bindView reads the neighbouring rows to decide whether the
 * message joins the previous one into a single visual block and whether spacing follows it, using
 * the join interval read from settings. Display options such as smileys, text size and animation
 * pause are held here and pushed to each view as it is created or bound. The adapter starts with
 * no cursor, so it shows nothing until one is supplied.
 */
package ru.ralnerel.reborn.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.ui.controls.HistoryItem;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.smileys.SmileyParser;

public class HistoryAdapter extends CursorAdapter {
    private Contact remoteContact = null;
    private AccountInfo accountInfo = null;
    /**
     * Maximum gap in milliseconds between two neighbouring messages for them to count as one run.
     */
    private long joinInterval = 0;
    private boolean useSmileys = true;
    private boolean animateSmileys = true;
    /**
     * Applied only in newView, so a change reaches only views created afterwards.
     */
    private float textSize = 16.0f;
    private SmileyParser smileyParser = null;
    private boolean pause = false;
    
    public HistoryAdapter(Context context, int contactHandle, AccountInfo info) {
        super(context, null, false);
        SettingsHelper settings = new SettingsHelper(context);
        joinInterval = settings.getJoinInterval();
        // Needs a non-null info because setAccountInfo calls equals on it; with no previous
        // account the smiley parser is built here.
        setAccountInfo(info);
        remoteContact = QipRebornApplication.getContacts().getContactOrMetacontact(contactHandle, false);
    }

    public void setJoinInterval(long joinInterval) {
        this.joinInterval = joinInterval;
    }

    public long getJoinInterval() {
        return joinInterval;
    }

    public boolean isUseSmileys() {
        return useSmileys;
    }

    public boolean isAnimateSmileys() {
        return animateSmileys;
    }

    public void setUseSmileys(boolean useSmileys) {
        this.useSmileys = useSmileys;
    }

    public void setAnimateSmileys(boolean animateSmileys) {
        this.animateSmileys = animateSmileys;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final History hItem = new History(cursor);
        final HistoryItem hi = (HistoryItem) view;
        hi.setSmileyParser(smileyParser);
        hi.setUseSmileys(isUseSmileys());
        hi.setAnimateSmileys(isAnimateSmileys());
        
        // Incoming rows take the remote contact's name, outgoing ones the local account's name, or
        // an empty name when no account is set.
        if (hItem.isIncoming())
            hi.setRemoteContactName(remoteContact.getDisplayedName());
        else
            if(accountInfo != null)
                hi.setLocalContactName(accountInfo.getDisplayedName());
            else
                hi.setLocalContactName("");
        

        hItem.getType();
        hi.setFromHistory(hItem);
        // Peeks at the previous row and steps back, because CursorAdapter expects the cursor to
        // stay on this row after binding. The first row is never joined.
        if (cursor.getPosition() > 0) {
            cursor.moveToPrevious();
            final History hPrev = new History(cursor);
            cursor.moveToNext();
            hi.setJoined(isJoinMessages(hItem, hPrev));
        } else {
            hi.setJoined(false);
        }
        // Likewise peeks at the next row and steps back; the last row is always padded so the list
        // ends with spacing.
        if (cursor.getPosition() < (cursor.getCount() - 1)) {
            cursor.moveToNext();
            final History hNext = new History(cursor);
            cursor.moveToPrevious();
            hi.setPadded(isPadMessages(hItem, hNext));
        } else {
            hi.setPadded(true);
        }
        hi.preventAnimation(pause);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final int type = cursor.getInt(cursor.getColumnIndex("type"));
        final HistoryItem hi = HistoryItem.createByMessageType(context, type);
        hi.setTextSize(textSize);
        return (hi);

    }

    /**
     * For example, with a 60000 ms interval, messages 30 seconds apart pass and messages two
     * minutes apart do not.
     */
    private boolean checkTimeInterval(History one, History two) {
        return Math.abs(one.getDateTime().getTime() - two.getDateTime().getTime()) <= joinInterval;
    }

    /**
     * Rows join when direction and type match, they lie within the interval, and, for text
     * messages, their progress values are equal.
     */
    private boolean isJoinMessages(History one, History two) {
        return one.isIncoming() == two.isIncoming() && one.getType() == two.getType()
                && (one.getType() != History.MESSAGE_TYPE_TEXT || one.getProgress() == two.getProgress())
                && checkTimeInterval(one, two);
    }

    /**
     * Spacing follows a message when the next one changes direction or falls outside the interval;
     * a change of type alone adds no spacing.
     */
    private boolean isPadMessages(History one, History two) {
        return one.isIncoming() != two.isIncoming() || !checkTimeInterval(one, two);
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the shared cursor to the position before the type column is read.
        final Cursor cur = (Cursor) getItem(position);
        return cur.getInt(cur.getColumnIndex("type"));
    }

    @Override
    public int getViewTypeCount() {
        // The platform requires getItemViewType to return a value from 0 to 2, so the type column
        // must stay in that range.
        return 3;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        // Rebuilds the smiley parser and redraws only when the account actually changes.
        if(!accountInfo.equals(this.accountInfo)) {
            this.accountInfo = accountInfo;
            smileyParser = accountInfo.createSmileyParser();
            notifyDataSetChanged();
        }
    }
    
    /**
     * Passed to each row's preventAnimation at its next bind; rows already bound keep their state
     * until rebound.
     */
    public void pause(boolean pause) {
        this.pause = pause;
    }
    
}
