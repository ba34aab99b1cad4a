/*
 * A chat row for an authorization request: the request text, the sender's nickname, the time, and
 * grant and decline buttons. setFromHistory remembers the record id and fills the views, and the
 * buttons appear only for incoming requests. A click on either button starts a background task
 * that reloads the record by that id, finds the account and contact named in its contact data, and
 * sends the decision to the core. For a non-meta contact it then deletes the stored auth messages.
 */
package ru.ralnerel.reborn.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.HistoryHelper;
import ru.ralnerel.reborn.util.StringUtils;
import ru.ralnerel.reborn.util.smileys.SmileyHelper;

public class HistoryItemAuthRequest extends HistoryItem
{
	/**
	 * The id of the History record shown, set on each bind. The click handler uses it to reload
	 * the request, so the row must be bound before a button is pressed.
	 */
	private int messageId=0;
	
    private AnimatedSmileysView messageText = null;
    private TextView nickname = null;
    private TextView timeText = null;
    private View buttons = null;
    private Button acceptButton = null;
    private Button denyButton = null;

    public HistoryItemAuthRequest(Context context)
    {
        super(context);
        inflateContent(context);
    }

    public HistoryItemAuthRequest(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateContent(context);
    }

    public HistoryItemAuthRequest(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflateContent(context);
    }

    protected void inflateContent(Context c) {
        LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated straight into this FrameLayout, so the views found below are its
        // children.
        View view = vi.inflate(R.layout.chat_item_auth, this);

        messageText = (AnimatedSmileysView)view.findViewById(R.id.msg_text);
        nickname = (TextView)view.findViewById(R.id.msg_nick);
        timeText = (TextView)view.findViewById(R.id.msg_time);

        buttons = view.findViewById(R.id.layout_auth_buttons);
        acceptButton = (Button) view.findViewById(R.id.auth_grant);
        denyButton = (Button) view.findViewById(R.id.auth_decline);
        // Both buttons share this listener. Grant or decline is told apart only by the clicked
        // view's id.
        OnClickListener authClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				DebugHelper.d("Auth", "Accepting or rejecting authorization");
				// Authorize us.
				final int msgId=messageId;
				final boolean isAuth = v.getId()==R.id.auth_grant;
				Runnable accept = new Runnable() {
					@Override
					public void run() {
						History hItem = new History();
						hItem.load(QipRebornApplication.getInstance(), msgId);
						
						// The contact data is expected as at least three ';'-separated fields:
						// contact uin, account login, and account type name. For example
						// "uin;login;TYPE" gives parts[0] = "uin", parts[1] = "login" and parts[2]
						// = "TYPE".
						String[] parts = hItem.getContactData().split(";");
						
						if (parts.length<3)
						{
							DebugHelper.e("Auth", "Invalid contact data");
							return;
						}
						
						String accUin = parts[1];
						// valueOf needs parts[2] to match an AccountTypes constant name exactly,
						// including case.
						AccountInfo.AccountTypes accType = AccountInfo.AccountTypes.valueOf(parts[2]);
						AccountInfo info = QipRebornApplication.getContacts().findAccountByTypeAndLogin(accType, accUin);
						
						if (info==null)
						{
							DebugHelper.e("Auth", "Unable to find account for auth request");
							return;
						}
						
						Contact c = QipRebornApplication.getContacts().findContactByUinAndAccount(parts[0], info.getNativeHandle());
						if (c==null)
						{
							DebugHelper.e("Auth", "Unable to find contact");
							return;
						}
						// Calling authorization
                        DebugHelper.d("Auth", "Calling core");
						QipRebornApplication.getQipCore().authorizeContact(info.getNativeHandle(), c.getHandle(), isAuth);
                        if (!c.isMeta()) {
                            // deleting local-handled message
                            String key = HistoryHelper.generateHashKeyString(c);
                            // This removes every auth-type message stored under this contact's
                            // hash key, not only the row clicked. Meta contacts keep theirs.
                            QipRebornApplication.getInstance().getContentResolver().delete(History.MESSAGES_URI, "contact_sign = ? AND type="+Integer.toString(History.MESSAGE_TYPE_AUTH), new String[]{key});
                        }
					}
				};
				// A new single-thread executor is made per click. shutdown lets the queued task
				// finish and then lets the thread end.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(accept);
				executor.shutdown();
			}
		};
		acceptButton.setOnClickListener(authClick);
		denyButton.setOnClickListener(authClick);
		

    }

	@Override
	public void setFromCursor(Cursor c) {
		History h = new History(c);
		setFromHistory(h);
	}

	@Override
	public void setPadded(boolean padded) {
		// Stub
	}

	@Override
	public void setJoined(boolean joined) {
		// Stub
	}

	@Override
	public void setFromHistory(History hItem) {
		messageId = hItem.getId();
		
		messageText.setAnimationEnabled(animateSmileys);
        if (messageText.getTextSize() != textSize)
            messageText.setTextSize(textSize);
		// Smileys are used only when they are enabled and a parser exists for the record's account
		// type. Otherwise the text is linkified with a trailing space added.
		if (isUseSmileys() && SmileyHelper.getSmileyParser(hItem.getAccountType())!=null)
		{
			messageText.setText(SmileyHelper.getSmileyParser(hItem.getAccountType()).formatSmileys(hItem.getText()));
		}
		else
		{
			SpannableStringBuilder ssb = new SpannableStringBuilder(hItem.getText());
			Linkify.addLinks(ssb, Linkify.ALL);
			ssb.append(" ");
			messageText.setText(ssb);
		}
		
		// Contact name
		nickname.setText(remoteContactName);
		nickname.setTextColor(this.getContext().getResources().getColor(R.color.foreign_message_text_color));

		// Time
		CharSequence ts = StringUtils.formatTime(hItem.getDateTime(), getContext());
		timeText.setText(ts);

		// Buttons should appear only for incoming messages
		// (otherwise it's ambiguous, and only for incoming messages anyway)
		buttons.setVisibility(hItem.isIncoming() ? View.VISIBLE : View.GONE);

	}

    @Override
    public void preventAnimation(boolean prevent) {
        messageText.pause(prevent);
    }

    @Override
    public void setTextSize(float textSize) {
        // The new size is also pushed to the text view at once, in addition to the check in
        // setFromHistory.
        super.setTextSize(textSize);
        messageText.setTextSize(textSize);
    }
}
