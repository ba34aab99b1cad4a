/*
 * Inflates the chat_message_options layout into itself, keeps references to its two tail views and
 * four buttons, and turns each button click into a call on a weakly held listener, passing it
 * whatever message was last given to setMessage. Every constructor runs init, which inflates the
 * layout, looks up the views, attaches the click handlers, then applies the retry visibility and
 * the tail side. A click does nothing when no listener was set or the listener has been
 * garbage-collected. The message is passed on as stored, so it is null until setMessage is called.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.data.History;

/**
 * The multi-option popup balloon for chat messages with copy, quote, share and retry buttons
 * and a tail on the top or the bottom.
 */
public class CitationPopupBalloon extends FrameLayout {
    private View topTail = null;
    private View bottomTail = null;

    private View copyButton = null;
    private View quoteButton = null;
    private View shareButton = null;
    private View retryButton = null;

    private boolean showRetryButton = false;

    private History message = null;

    private boolean tailOnBottom = false;

    /**
     * Held weakly, so the caller must keep its own strong reference to the listener; once it is
     * collected, the buttons still respond but every do-method silently skips the callback.
     */
    private WeakReference<OnMessageEventsListener> messageEventsListener = null;

    public CitationPopupBalloon(Context context) {
        super(context);

        init();
    }

    public CitationPopupBalloon(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CitationPopupBalloon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.chat_message_options, this);

        topTail = findViewById(R.id.image_tail);
        bottomTail = findViewById(R.id.image_tail_bottom);

        copyButton = findViewById(R.id.button_copy);
        quoteButton = findViewById(R.id.button_cite);
        shareButton = findViewById(R.id.button_share);
        retryButton = findViewById(R.id.button_retry);

        copyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doCopy();
            }
        });

        quoteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doCitation();
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doShare();
            }
        });

        retryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doRetry();
            }
        });

        // During construction showRetryButton still holds its false initializer, so the retry
        // button always starts out GONE until setShowRetryButton(true) is called.
        retryButton.setVisibility(showRetryButton ? VISIBLE : GONE);

        // Needs both tail views already looked up above; with tailOnBottom still false, the top
        // tail starts visible.
        adjustTail();
    }

    /**
     * Check is tail placed on the bottom?
     *
     * @return true if so.
     */
    public boolean isTailOnBottom() {
        return tailOnBottom;
    }

    /**
     * Set tail on the top or the bottom of the balloon.
     *
     * @param tailOnBottom true if need to place on the bottom, false otherwise.
     */
    public void setTailOnBottom(boolean tailOnBottom) {
        this.tailOnBottom = tailOnBottom;

        adjustTail();
    }

    public void setMessageEventsListener(OnMessageEventsListener messageEventsListener) {
        // clear() only empties the old WeakReference wrapper and leaves the old listener object
        // untouched; passing null stores a reference whose get() returns null, which switches all
        // callbacks off.
        if (this.messageEventsListener != null) {
            this.messageEventsListener.clear();
        }

        this.messageEventsListener = new WeakReference<OnMessageEventsListener>(messageEventsListener);
    }

    public History getMessage() {
        return message;
    }

    public void setMessage(History message) {
        this.message = message;
    }

    public void setShowRetryButton(boolean showRetryButton) {
        this.showRetryButton = showRetryButton;
        // The flag is always stored, but the visibility change only happens if the retry view was
        // found in the inflated layout.
        if (retryButton != null) {
            retryButton.setVisibility(showRetryButton ? VISIBLE : GONE);
        }
    }

    private void adjustTail() {
        if (tailOnBottom) {
            // INVISIBLE rather than GONE keeps the hidden tail's space in the layout, so the
            // balloon's measured size is the same whichever side the tail is on.
            topTail.setVisibility(INVISIBLE);
            bottomTail.setVisibility(VISIBLE);
        } else {
            topTail.setVisibility(VISIBLE);
            bottomTail.setVisibility(INVISIBLE);
        }
    }

    private void doCopy() {
        if (messageEventsListener != null && messageEventsListener.get() != null) {
            messageEventsListener.get().onCopy(message);
        }
    }

    private void doCitation() {
        if (messageEventsListener != null && messageEventsListener.get() != null) {
            messageEventsListener.get().onQuote(message);
        }
    }

    private void doShare() {
        if (messageEventsListener != null && messageEventsListener.get() != null) {
            messageEventsListener.get().onShare(message);
        }
    }

    private void doRetry() {
        if (messageEventsListener != null && messageEventsListener.get() != null) {
            messageEventsListener.get().onRetry(message);
        }
    }

    /**
     * Listener interface for message events - clicks etc.
     */
    public interface OnMessageEventsListener {

        /**
         * Each callback receives the message stored by setMessage, which may be null.
         */
        public void onCopy(History message);

        public void onQuote(History message);

        public void onShare(History message);

        public void onRetry(History message);

    }

}
