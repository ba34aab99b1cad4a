/*
 * The base for one row of chat history: it holds the contact names, smiley flags, a parser
 * reference and the text size. Subclasses read these when they fill their own views from a Cursor
 * or a History record. createByMessageType picks the subclass that matches a History message type
 * and returns null for any other type.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.util.smileys.SmileyParser;

public abstract class HistoryItem extends FrameLayout {

	protected String remoteContactName="";	// Getting only the display name might be impossible, 
											// so we rely upon this information in most cases
	protected String localContactName="";
	
	/**
	 * Subclasses check this before formatting text; when false they fall back to linkified plain
	 * text.
	 */
	protected boolean useSmileys=true;
	protected boolean animateSmileys = true;

    protected SmileyParser smileyParser;
    /**
     * 0 until set. Subclasses compare it with the text view's size on every bind and push it only
     * when they differ.
     */
    protected float textSize = 0;

	public HistoryItem(Context context) {
		super(context);
		init();
	}
	
	public HistoryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public HistoryItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public abstract void setFromCursor(Cursor c);
	/**
	 * In HistoryItemMessage, true shows both the padder and the line view, and false hides both.
	 */
	public abstract void setPadded(boolean padded);
	/**
	 * In HistoryItemMessage, true hides the header block with the nickname and time.
	 */
	public abstract void setJoined(boolean joined);
	public abstract void preventAnimation(boolean prevent);
	public abstract void setFromHistory(History hItem);

    /**
     * Text, auth and status types each map to one subclass. Any other value leaves item null, so
     * callers must handle a null result.
     */
    public static HistoryItem createByMessageType(Context c, int messageType) {
        HistoryItem item=null;
        switch (messageType) {
            case History.MESSAGE_TYPE_TEXT:
                item = new HistoryItemMessage(c);
                break;

            case History.MESSAGE_TYPE_AUTH:
                item = new HistoryItemAuthRequest(c);
                break;

            case History.MESSAGE_TYPE_STATUS:
                item = new HistoryItemStatus(c);
                break;
        }
        return item;
    }
	
	private void init()
	{
	}

	public String getRemoteContactName() {
		return this.remoteContactName;
	}
	public void setRemoteContactName(String remoteContactName) {
		this.remoteContactName = remoteContactName;
	}
	public String getLocalContactName() {
		return this.localContactName;
	}
	public void setLocalContactName(String localContactName) {
		this.localContactName = localContactName;
	}
	public void setSmileyParser(SmileyParser smileyParser) {
		this.smileyParser = smileyParser;
	}

	public boolean isUseSmileys() {
		return useSmileys;
	}

	public void setUseSmileys(boolean useSmileys) {
		this.useSmileys = useSmileys;
	}

	public boolean isAnimateSmileys() {
		return animateSmileys;
	}

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setAnimateSmileys(boolean animateSmileys) {
		this.animateSmileys = animateSmileys;
	}

}
