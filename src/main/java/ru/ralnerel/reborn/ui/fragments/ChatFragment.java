/*
 * Runs a chat screen for one contact or metacontact, picked by an int handle, showing its message
 * history, an input box, a smiley drawer and a popup balloon with actions for a tapped message.
 * The handle arrives through newInstance arguments or saved state. onActivityCreated resolves the
 * contact, installs a HistoryAdapter and starts a CursorLoader over the messages provider, and
 * onLoadFinished feeds the loaded cursor to that adapter. onResume and onPause work as a pair:
 * they set and clear the application's current chat id, add and remove the contact listener and
 * the local broadcast receiver, and onPause stores the draft. The host activity is cast to
 * ChatContainer and QipServiceClient, and sending goes through that activity's service binder.
 */
package ru.ralnerel.reborn.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat.IntentBuilder;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.SlidingDrawer.OnDrawerScrollListener;
import android.widget.TextView;

import com.seppius.i18n.plurals.PluralResources;

import java.util.Date;

import ru.ralnerel.mobile.R;
import ru.ralnerel.qiplib.NativeContactInfo;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.QipRebornService;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.ContactChangeListener;
import ru.ralnerel.reborn.data.History;
import ru.ralnerel.reborn.data.XStatus.XStatusCode;
import ru.ralnerel.reborn.ui.ChatContainer;
import ru.ralnerel.reborn.ui.QipServiceClient;
import ru.ralnerel.reborn.ui.activities.UserInfoScreen;
import ru.ralnerel.reborn.ui.adapters.HistoryAdapter;
import ru.ralnerel.reborn.ui.adapters.SmileysAdapter;
import ru.ralnerel.reborn.ui.controls.AvatarImageView;
import ru.ralnerel.reborn.ui.controls.CitationPopupBalloon;
import ru.ralnerel.reborn.ui.controls.HistoryItem;
import ru.ralnerel.reborn.ui.fragments.dialog.QipAlertDialogFragment;
import ru.ralnerel.reborn.util.ContactsHelper;
import ru.ralnerel.reborn.util.HistoryHelper;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.avatars.AvatarManager;
import ru.ralnerel.reborn.util.handlers.DeleteMessageDialogHandler;
import ru.ralnerel.reborn.util.smileys.RebornSmileyManager.SmileyItem;

/**
 * Loader callbacks carry the history cursor, ContactChangeListener refreshes the header, the
 * scroll listener pauses item animations, and the balloon listener receives copy, quote, share and
 * retry actions.
 */
public class ChatFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, ContactChangeListener,
		AbsListView.OnScrollListener, CitationPopupBalloon.OnMessageEventsListener {

	/**
	 * The only loader id this fragment starts; the switch statements in onCreateLoader,
	 * onLoadFinished and onLoaderReset match on it.
	 */
	private static final int HISTORY_LOADER_ID = 1;

	/**
	 * These keys serve both the arguments bundle and the saved instance state bundle.
	 */
	private static final String KEY_CONTACT_HANDLE = "ru.ralnerel.reborn.ui.fragments.ChatFragment.KEY_CONTACT_HANDLE";
	private static final String KEY_MESSAGE_TEXT = "ru.ralnerel.reborn.ui.fragments.ChatFragment.KEY_MESSAGE_TEXT";

	/**
	 * Registered in onResume and unregistered in onPause, so it only acts while the chat is in the
	 * foreground.
	 */
	private class ChatsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals("ru.ralnerel.reborn.QipRebornApplication.ACTION_CHATS_LIST_CHANGED")) {
				if (null != loadedContact) {
					// A null result from the lookup means the open contact no longer exists, so
					// the host container is asked to close this chat.
					if (QipRebornApplication.getContacts().getContactOrMetacontact(loadedContact.getHandle(), false) == null) {
						final ChatContainer container = (ChatContainer) getActivity();
						if (container != null) {
							// Posting through runOnUiThread makes closeChat run on the UI thread
							// whatever thread delivered the broadcast.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									container.closeChat();
								}
							});
						}
					}
				}
			}
		}

	}

	/**
	 * The handle is stored in the arguments so it survives fragment recreation; 0 is the value
	 * used throughout for no contact.
	 */
	public static ChatFragment newInstance(int contactHandle) {
		ChatFragment fr = new ChatFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_CONTACT_HANDLE, contactHandle);
		fr.setArguments(args);
		return fr;
	}

	// views
	private TextView labelContactName = null;
	private TextView labelContactStatus = null;
	private android.widget.ImageView imageContactIcon = null;
	private ru.ralnerel.reborn.ui.controls.AvatarImageView imageContactAvatar = null;
	private android.widget.ImageView imageContactOverIcon = null;
	private android.widget.ImageView imageContactXStatus = null;
	/**
	 * currentPopup and lastPopupID together track the open message balloon; every dismissal path
	 * resets both, and lastPopupID 0 means no balloon.
	 */
	private PopupWindow currentPopup = null;
	private long lastPopupID = 0;
	private View userinfoButton = null;
	private View emptyView = null;
	private View countsBar = null;
	private View buttonsBar = null;
	private TextView charsCount = null;
	/**
	 * Refreshed from settings on each onResume; decides whether Enter sends or is left to the
	 * editor.
	 */
	private boolean sendOnEnter = true;
	/**
	 * 0 means no limit is known and the counter bar stays hidden; set by
	 * adjustActiveSubcontactLimits.
	 */
	private int charactersLimit = 0;
	private EditText messageText = null;
	private ImageButton sendButton = null;
	private ImageButton smileysButton = null;
	private SlidingDrawer drawerSmileys = null;
	private ProgressBar progressLoading = null;
	private GridView smileys = null;

	/**
	 * 0 means no contact, which disables input and hides most of the header through
	 * adjustNoContactMode.
	 */
	private int contactHandle = 0;
	private Contact loadedContact = null;

	/**
	 * Unsent text to restore into messageText once the views exist.
	 */
	private String savedText = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// For a fresh fragment the handle comes from the arguments; after recreation, the handle
		// and the typed text come from saved state.
		super.onCreate(savedInstanceState);
		// At this point contactHandle comes from saved state or, for a fresh fragment, from the
		// arguments; onActivityCreated reads the arguments again.
		if (savedInstanceState != null) {
			contactHandle = savedInstanceState.getInt(KEY_CONTACT_HANDLE);
			savedText = savedInstanceState.getString(KEY_MESSAGE_TEXT);
		} else if (getArguments() != null) {
			contactHandle = getArguments().getInt(KEY_CONTACT_HANDLE, 0);
		}
		// Registers the handle as an open chat with the contacts store before any views are built.
		QipRebornApplication.getContacts().openChatWithMetacontact(contactHandle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rb_chat_fragment, null);

		labelContactName = (TextView) v.findViewById(R.id.label_contact_name);
		labelContactStatus = (TextView) v.findViewById(R.id.label_contact_status);
		messageText = (EditText) v.findViewById(R.id.text_message);
		sendButton = (ImageButton) v.findViewById(R.id.button_send);
		smileysButton = (ImageButton) v.findViewById(R.id.button_smileys);
		drawerSmileys = (SlidingDrawer) v.findViewById(R.id.drawer_smileys);
		smileys = (GridView) v.findViewById(R.id.grid_smileys);
		progressLoading = (ProgressBar) v.findViewById(R.id.progress_loading_chat);
		imageContactIcon = (android.widget.ImageView) v.findViewById(R.id.image_contact_icon);
		imageContactAvatar = (AvatarImageView) v.findViewById(R.id.image_avatar);
		imageContactOverIcon = (android.widget.ImageView) v.findViewById(R.id.image_contact_over_icon);
		imageContactXStatus = (android.widget.ImageView) v.findViewById(R.id.image_xstatus);
		userinfoButton = v.findViewById(R.id.image_userinfo);
		countsBar = v.findViewById(R.id.layout_count_chars);
		charsCount = (TextView) v.findViewById(R.id.text_count_chars);
		buttonsBar = v.findViewById(R.id.layout_chat_buttons);

		// Made visible while the views are wired; onActivityCreated hides it again once setup is
		// done.
		drawerSmileys.setVisibility(View.VISIBLE);

		userinfoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The info screen needs a real contact, so clicks are ignored while no contact is
				// loaded.
				if (contactHandle != 0) {
					Intent openInfo = new Intent(getActivity(), UserInfoScreen.class);
					openInfo.putExtra("UserInfoScreen.EXTRA_CONTACT_HANDLE", contactHandle);
					startActivity(openInfo);
				}
			}
		});

		// The character counter is recomputed after every edit, including programmatic setText
		// calls.
		messageText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				displayCharactersLimit();
			}
		});

		// Enter from a keyboard arrives here as IME_NULL and sends only when sendOnEnter is on,
		// while an explicit Send action always sends; returning true consumes the action.
		messageText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_NULL && sendOnEnter) {
					sendMessage();
					handled = true;
				}
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage();
					handled = true;
				}
				return handled;
			}
		});

		// Consuming Enter when sendOnEnter is on keeps a newline out of the text; otherwise the
		// key falls through to the EditText's default handling.
		messageText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && sendOnEnter) {
					sendMessage();
					handled = true;
				}
				return handled;
			}
		});

		// Restores the text read from saved state in onCreate.
		if (!TextUtils.isEmpty(savedText)) {
			messageText.setText(savedText);
		}

		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		// The drawer is INVISIBLE while closed, so it must be shown before the toggle animation
		// starts.
		smileysButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerSmileys.setVisibility(View.VISIBLE);
				drawerSmileys.animateToggle();
			}
		});

		// On close the drawer is hidden and its adapter dropped, so no smiley views stay alive;
		// onDrawerOpened builds a fresh adapter with the current animation setting.
		drawerSmileys.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				drawerSmileys.setVisibility(View.INVISIBLE);
				smileys.setAdapter(null);
			}
		});

		drawerSmileys.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// Hides the soft keyboard so it does not cover the opened drawer.
				InputMethodManager imm = (InputMethodManager) drawerSmileys.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(drawerSmileys.getWindowToken(), 0);
				SmileysAdapter adapter = new SmileysAdapter(getActivity());
				SettingsHelper helper = new SettingsHelper(getActivity());
				adapter.setAnimated(helper.isAnimateSmileys());
				smileys.setAdapter(adapter);
			}
		});

		drawerSmileys.setOnDrawerScrollListener(new OnDrawerScrollListener() {
			@Override
			public void onScrollStarted() {
				// Shows the drawer as soon as a drag starts, because it is INVISIBLE while closed.
				drawerSmileys.setVisibility(View.VISIBLE);
			}

			@Override
			public void onScrollEnded() {
				forceRunAllSmileys();
			}
		});

		// One listener is shared by every header view; tapping any of them opens the metacontact
		// children dialog for the current handle.
		OnClickListener openChilds = new OnClickListener() {
			@Override
			public void onClick(View v) {
				MetacontactChildsFragment dlg = MetacontactChildsFragment
						.newInstance(getActivity(), contactHandle);
				dlg.show(getFragmentManager(), "metacontact_childs");
			}
		};

		imageContactAvatar.setOnClickListener(openChilds);
		labelContactName.setOnClickListener(openChilds);
		labelContactStatus.setOnClickListener(openChilds);
		imageContactIcon.setOnClickListener(openChilds);
		imageContactXStatus.setOnClickListener(openChilds);
		imageContactOverIcon.setOnClickListener(openChilds);

		labelContactName.setText("");
		labelContactStatus.setText("");

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The handle is read from the arguments again here, and the value set in onCreate is
		// replaced.
		contactHandle = getArguments() == null
				? 0
				: getArguments().getInt(KEY_CONTACT_HANDLE, 0);

		// in case chat screen was killed by OS, we should try
		// to restore its contents using another source
		if (contactHandle == 0) {
			// The host activity must implement ChatContainer, or this cast throws
			// ClassCastException.
			contactHandle = ((ChatContainer) getActivity()).getActiveChatId();
		}

		// Using the background colour as the cache hint keeps the list background uniform while it
		// scrolls.
		getListView().setCacheColorHint(
				getActivity().getResources().getColor(R.color.incoming_messages_background_color));
		getListView().setBackgroundColor(
				getActivity().getResources().getColor(R.color.incoming_messages_background_color));
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		getListView().setSelector(R.drawable.rb_list_selector_states);
		getListView().setOnScrollListener(this);

		emptyView = getView().findViewById(R.id.text_no_messages);

		smileys.setNumColumns(getActivity().getResources().getInteger(R.integer.rb_smileys_num_columns));
		smileys.setAdapter(new SmileysAdapter(getActivity()));
		// A tap inserts a smiley and leaves the drawer open for more; a long press inserts one and
		// closes the drawer.
		smileys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View item, int position, long id) {
				insertSmiley(position);
			}
		});

		smileys.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> listView, View item, int position, long id) {
				insertSmiley(position);
				drawerSmileys.close();
				drawerSmileys.setVisibility(View.INVISIBLE);
				return true;
			}
		});

		drawerSmileys.setVisibility(View.INVISIBLE);

		// Applies the no-contact layout for the current handle; it runs again below if the lookup
		// fails and the handle is reset to 0.
		adjustNoContactMode();
		if (contactHandle != 0) {
			// restoring unsent message text, if any
			if (savedInstanceState != null) {
				savedText = savedInstanceState.getString(KEY_MESSAGE_TEXT);
			} else {
				savedText = QipRebornApplication.getInstance().getDraftManager().getDraft(contactHandle);
			}
			if (!TextUtils.isEmpty(savedText)) {
				messageText.setText(savedText);
			}
			// loading metacontact information
			loadedContact = QipRebornApplication.getContacts().getContactOrMetacontact(contactHandle);
			// After this check, a nonzero handle always means loadedContact is set, which onResume
			// relies on.
			if (loadedContact == null) {
				// contact was not found, reset handle
				contactHandle = 0;
				adjustNoContactMode();
			} else {
				// Queries the native side for this handle and refreshes the contact's children
				// only when it reports at least one subcontact.
				NativeContactInfo ninfo = new NativeContactInfo();
				ninfo.describeContactByHandle(loadedContact.getHandle());
				if (ninfo.getSubcontactsCount() > 0) {
					loadedContact.updateChilds(ninfo);
				}

				// loading history adapter
				Contact activeContact = getActiveContact();
				AccountInfo account = getActiveAccount(activeContact);
				setListAdapter(new HistoryAdapter(getActivity(), contactHandle, account));

				getLoaderManager().initLoader(HISTORY_LOADER_ID, null, this);

				// Shows the progress bar until onLoadFinished delivers a cursor to the adapter.
				updateChatLoadingState();

				displayContactData();

				getLoaderManager().initLoader(HISTORY_LOADER_ID, null, ChatFragment.this);

				// The current chat id marks this chat as being viewed; onPause and onDestroy set
				// it back to 0.
				QipRebornApplication.getInstance().setCurrentChatId(contactHandle);

				// Opening the chat marks it read, and the notification icon is refreshed to match.
				loadedContact.setUnread(false);
				QipRebornApplication.getInstance().getNotificationManager().adjustIcon();
				adjustActiveSubcontactLimits();
				messageText.requestFocus();
				// Long-pressing a history row shows chat_context_menu; the choices are handled in
				// onContextItemSelected.
				getListView().setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
						MenuInflater inflater = getActivity().getMenuInflater();
						inflater.inflate(R.menu.chat_context_menu, menu);
					}
				});
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// Only adapter-view menus carry a row position; a History is built from the cursor row at
		// that position, and a missing row or any exception returns false without running an
		// action.
		if (item.getMenuInfo() instanceof AdapterContextMenuInfo) {
			AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) item.getMenuInfo();
			History history = null;
			try {
				if (getListAdapter() != null) {
					if (getListAdapter().getItem(acmi.position) != null) {
						history = new History((Cursor) getListAdapter().getItem(acmi.position));
					}
				}
				if (history == null) {
					return false;
				}
			} catch (Exception e) {
				return handled;
			}
			switch (item.getItemId()) {
				case R.id.menu_copy:
					onCopy(history);
					handled = true;
					break;
				case R.id.menu_quote:
					onQuote(history);
					handled = true;
					break;
				case R.id.menu_share:
					onShare(history);
					handled = true;
					break;
				case R.id.menu_item_delete_message:
					// Deletion passes the adapter row id, cast to int, instead of the History
					// object the other actions use.
					askForDeleteMessage((int) acmi.id);
					handled = true;
					break;
			}
		}
		// Unhandled items go on to the superclass.
		return handled || super.onContextItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the current chat id again, since onPause resets it to 0.
		QipRebornApplication.getInstance().setCurrentChatId(contactHandle);
		SettingsHelper helper = new SettingsHelper(getActivity());
		sendOnEnter = helper.isSendOnEnter();
		if (getListAdapter() != null) {
			HistoryAdapter adapter = ((HistoryAdapter) getListAdapter());
			adapter.setJoinInterval(helper.getJoinInterval());
			adapter.setAnimateSmileys(helper.isAnimateSmileys());
			adapter.setUseSmileys(helper.isUseSmileys());
			// The text size is applied only when it differs from the adapter's current value.
			if (adapter.getTextSize() != helper.getTextSize()) {
				adapter.setTextSize(helper.getTextSize());
			}
		}
		// onActivityCreated resets the handle to 0 whenever the contact lookup fails, so a nonzero
		// handle here means loadedContact is non-null.
		if (contactHandle != 0) {
			displayContactData();
			loadedContact.addListener(ChatFragment.this);
			// A chat that was marked unread while paused is cleared, and contact observers are
			// notified.
			if (loadedContact.isUnread()) {
				loadedContact.setUnread(false);
				QipRebornApplication.getContacts().notifyContacts(200L);
			}
		}
		QipRebornApplication.getInstance().getNotificationManager().adjustIcon();
		// The receiver registration is paired with unregisterReceiver in onPause, so each resume
		// registers it once.
		registerReceiver();
		QipRebornApplication.getContacts().notifyChats(100L);
	}

	@Override
	public void onPause() {
		// Clearing the current chat id stops the application from treating this chat as viewed
		// while it is paused.
		QipRebornApplication.getInstance().setCurrentChatId(0);
		try {
			// Listener removal is wrapped in a try block, so a failure is only logged and pausing
			// continues.
			if (loadedContact != null) {
				loadedContact.removeListener(ChatFragment.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		unregisterReceiver();

		// Stores the current text as the draft for this contact; onActivityCreated reads it back
		// when there is no saved state.
		if (loadedContact != null) {
			QipRebornApplication.getInstance().getDraftManager()
					.updateDraft(loadedContact.getHandle(), messageText.getText().toString());
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		QipRebornApplication.getInstance().setCurrentChatId(0);
		super.onDestroy();
	}

	/**
	 * Refreshes every header view from loadedContact. It is called on resume and, through
	 * runDisplayContact, after contact change callbacks.
	 */
	private void displayContactData() {
		if (loadedContact == null) {
			labelContactName.setText("");
		} else {
			String displayName = loadedContact.getDisplayedName();
			labelContactName.setText(displayName);

			String displayStatus = loadedContact.getStatus().getStatusTitle();
			// An empty status title falls back to the localized name of the user status.
			if ((displayStatus == null) || (displayStatus.length() == 0)) {
				displayStatus = getString(loadedContact.getStatus().getUserStatus().getStringResource());
			}
			labelContactStatus.setText(displayStatus);

			imageContactIcon.setImageResource(ContactsHelper.getContactIconResource(loadedContact));

			int overIcon = ContactsHelper.getContactStatusOverIconResource(loadedContact);

			// A zero resource id means no overlay; INVISIBLE keeps its space, while the xstatus
			// icon below uses GONE and collapses.
			if (overIcon != 0) {
				imageContactOverIcon.setImageResource(overIcon);
				imageContactOverIcon.setVisibility(View.VISIBLE);
			} else {
				imageContactOverIcon.setVisibility(View.INVISIBLE);
			}

			XStatusCode xStatus = loadedContact.getStatus().getXStatus();
			if (xStatus != null && !xStatus.equals(XStatusCode.None)) {
				imageContactXStatus.setVisibility(View.VISIBLE);
				imageContactXStatus.setImageResource(xStatus.getDrawable());
			} else {
				imageContactXStatus.setVisibility(View.GONE);
			}

			// A cached avatar bitmap is set at once; otherwise the AvatarManager is asked to fill
			// the view. With no avatar name, the view shows the default drawable and its avatar
			// name is cleared.
			if (!TextUtils.isEmpty(loadedContact.getAvatar())) {
				AvatarManager manager = QipRebornApplication.getInstance().getAvatarManager();
				Bitmap cached = manager.getCachedAvatar(loadedContact.getAvatar());
				if (cached != null) {
					imageContactAvatar.setImageBitmap(cached, loadedContact.getAvatar());
				} else {
					manager.assignToImageView(loadedContact.getAvatar(), imageContactAvatar);
				}
			} else {
				imageContactAvatar.setAvatarName(null);
				imageContactAvatar.setImageResource(R.drawable.default_avatar);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads these two values back when the fragment is recreated.
		outState.putInt(KEY_CONTACT_HANDLE, contactHandle);
		outState.putString(KEY_MESSAGE_TEXT, messageText.getText().toString());
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
			case HISTORY_LOADER_ID:
				SettingsHelper helper = new SettingsHelper(getActivity());
				// The messages limit from settings becomes the URI fragment, so a limit of 50
				// gives ".../messages#50". The selection is built from loadedContact, which
				// onActivityCreated sets before calling initLoader.
				String limit = Integer.toString(helper.getMessagesLimit());
				loader = new CursorLoader(
						getActivity(),
						Uri.parse("content://ru.ralnerel.reborn.messages/messages#" + limit),
						null,
						HistoryHelper.buildGluedContactsQuery(loadedContact),
						null,
						null);
				break;
		}
		return loader;
	}

	@SuppressWarnings("ResourceType")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {
			case HISTORY_LOADER_ID:
				// The new cursor goes into the adapter and the empty-state view follows its row
				// count; if the adapter or the cursor is null, the method returns before the
				// progress bar or list position is touched.
				if (getListAdapter() != null && cursor != null) {
					((HistoryAdapter) getListAdapter()).changeCursor(cursor);
					if (cursor.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				} else {
					return;
				}
		}

		// Once the cursor is in place the progress bar hides, and the list jumps to position
		// getCount, which is past the last row, so the end of the history is shown.
		updateChatLoadingState();
		getListView().setSelection(cursor.getCount());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case HISTORY_LOADER_ID:
				((HistoryAdapter) getListAdapter()).changeCursor(null);
				break;
		}
	}

	/**
	 * The public methods below let the host activity check and close the smiley drawer and the
	 * message balloon.
	 */
	public boolean isSmileysOpened() {
		return drawerSmileys.isOpened();
	}

	public boolean isPopupOpened() {
		return currentPopup != null && currentPopup.isShowing();
	}

	public void closeSmileys() {
		drawerSmileys.animateClose();
	}

	/**
	 * The text is trimmed and then passed through the active account's outgoing filter, and
	 * nothing is sent if the result is empty; for example, "  hi " becomes "hi". The host activity
	 * must implement QipServiceClient.
	 */
	private void sendMessage() {
		String text = messageText.getText().toString();
		text = text.trim();

		AccountInfo account = getActiveAccount();
		if (account != null) {
			text = account.getMessageTextFilter().filterOutgoing(text);
		}

		if (text.length() != 0) {
			// TODO: do we need binding on sending, or we can send messages without
			// service context and save it even if service is not active?
			QipRebornApplication.getContacts().openChatWithMetacontact(contactHandle);
			// The sent text becomes the chat preview before observers of the chat list are
			// notified.
			if (loadedContact != null) {
				loadedContact.setPreview(text);
			}
			QipRebornApplication.getContacts().notifyChats(100L);
			QipRebornService.QipServiceBinder binder = ((QipServiceClient) getActivity())
					.getConnectedServiceBinder();
			if (binder == null) {
				Log.e(this.getClass().getSimpleName(), "No service binder found!");
			} else {
				binder.sendTextMessage(contactHandle, text);
				// need to clear text only when we really have service binder
				messageText.setText("");
				drawerSmileys.close();
			}
		}
	}

	/**
	 * The chat counts as loading until a contact, an adapter and a cursor all exist.
	 */
	private boolean isChatStillLoading() {
		HistoryAdapter adapter = (HistoryAdapter) getListAdapter();
		return loadedContact == null || adapter == null || adapter.getCursor() == null;
	}

	private void updateChatLoadingState() {
		if (isChatStillLoading()) {
			progressLoading.setVisibility(View.VISIBLE);
		} else {
			progressLoading.setVisibility(View.GONE);
		}
	}

	private void insertSmiley(int position) {
		SmileyItem d = ((SmileysAdapter) smileys.getAdapter()).getItem(position);
		// The smiley code goes in at the selection start; any selected text stays and follows the
		// inserted code.
		messageText.getText().insert(messageText.getSelectionStart(), d.getPrimaryCode());
	}

	private void forceRunAllSmileys() {
	}

	private void adjustNoContactMode() {
		// Handle 0 disables input. GONE collapses the progress bar, counter bar and xstatus icon,
		// while INVISIBLE keeps layout space for the contact icons and labels.
		int visibility = contactHandle == 0 ? View.GONE : View.VISIBLE;
		int visibilityInPlace = contactHandle == 0 ? View.INVISIBLE : View.VISIBLE;
		boolean enabled = contactHandle == 0 ? false : true;
		progressLoading.setVisibility(visibility);
		countsBar.setVisibility(visibility);
		imageContactIcon.setVisibility(visibilityInPlace);
		imageContactOverIcon.setVisibility(visibilityInPlace);
		imageContactXStatus.setVisibility(visibility);
		labelContactStatus.setVisibility(visibilityInPlace);
		labelContactName.setVisibility(visibilityInPlace);
		messageText.setEnabled(enabled);
		sendButton.setEnabled(enabled);
		smileysButton.setEnabled(enabled);
	}

	private void adjustActiveSubcontactLimits() {
		// reset limits to show them properly
		if (contactHandle != 0) {
			Contact realContact = getActiveContact();
			if (realContact == null) {
				countsBar.setVisibility(View.GONE);
				charactersLimit = 0;
			} else {
				AccountInfo realAccountInfo = getActiveAccount(realContact);
				charactersLimit = realAccountInfo.getMaximumMessageLength();
				displayCharactersLimit();

				HistoryAdapter adapter = (HistoryAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setAccountInfo(realAccountInfo);
				}
			}
		}
	}

	private void displayCharactersLimit() {
		// The counter shows only for limits from 1 to 999; for example, with a limit of 500 and 12
		// typed characters the plural form for 12 is formatted with 12 and 500.
		if (charactersLimit != 0 && charactersLimit <= 999) {
			countsBar.setVisibility(View.VISIBLE);
			int currentChars = messageText.getText().length();
			String formatted = null;
			// Below API 11 the PluralResources library is tried first; if it throws, formatted
			// stays null and the platform plurals are used.
			if (Build.VERSION.SDK_INT < 11) {
				try {
					PluralResources pluralizer = new PluralResources(getActivity().getResources());
					formatted = pluralizer.getQuantityString(R.plurals.rb_symbols_count_mask, currentChars,
							currentChars, charactersLimit);
				} catch (Throwable t) {
					// fall back to the platform implementation below
				}
			}
			if (formatted == null) {
				formatted = getActivity().getResources().getQuantityString(R.plurals.rb_symbols_count_mask,
						currentChars, currentChars, charactersLimit);
			}
			charsCount.setText(formatted);
		} else {
			countsBar.setVisibility(View.GONE);
		}
	}

	private Contact getActiveContact() {
		// A plain contact is its own active contact. A metacontact is resolved through the core to
		// the handle of a real subcontact, which is then looked up. The result is null when there
		// is no handle or no loaded contact.
		Contact realContact = contactHandle == 0 || loadedContact == null
				? null
				: (!loadedContact.isMeta()
				? loadedContact
				: QipRebornApplication.getContacts().getContact(
				QipRebornApplication.getQipCore().resolveRealContact(loadedContact.getHandle()), false));

		return realContact;
	}

	private AccountInfo getActiveAccount() {
		Contact realContact = getActiveContact();
		return getActiveAccount(realContact);
	}

	private AccountInfo getActiveAccount(Contact realContact) {
		// A null contact gives a null account, which callers such as sendMessage check for.
		return realContact == null ? null : QipRebornApplication.getContacts().getAccountInfo(
				realContact.getAccountHandle(), false);
	}

	@Override
	public void onContactStatusChanged(Contact contact) {
		// Contact callbacks may arrive off the UI thread, so the header refresh is posted to it;
		// after detach getActivity is null and the update is dropped.
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(runDisplayContact);
		}
	}

	@Override
	public void onContactNameChanged(Contact contact) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(runDisplayContact);
		}
	}

	/**
	 * Location changes and info changes do not affect the header, so they are ignored.
	 */
	@Override
	public void onContactLocationChanged(Contact contact, int oldParentHandle) {
	}

	@Override
	public void onContactAuthChanged(Contact contact) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(runDisplayContact);
		}
	}

	@Override
	public void onContactOtherChanges(Contact contact) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(runDisplayContact);
		}
	}

	@Override
	public void onContactInfoChanged(Contact contact) {
	}

	/**
	 * A single Runnable is reused for every header refresh post.
	 */
	private Runnable runDisplayContact = new Runnable() {

		@Override
		public void run() {
			displayContactData();
		}

	};

	/**
	 * One receiver instance is kept so that unregisterReceiver removes the same object
	 * registerReceiver added.
	 */
	private ChatsReceiver chatsReceiver = new ChatsReceiver();

	private void registerReceiver() {
		final IntentFilter filter = new IntentFilter();

		filter.addAction("ru.ralnerel.reborn.QipRebornApplication.ACTION_CHATS_LIST_CHANGED");

		final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
		lbm.registerReceiver(chatsReceiver, filter);
	}

	private void unregisterReceiver() {
		final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
		lbm.unregisterReceiver(chatsReceiver);
	}

	// activate/deactivate history item animations
	private void toggleVisibleAnimation(boolean prevent) {
		ListView list = null;
		try {
			list = getListView();
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
			return;
		}
		int count = list.getChildCount();
		for (int i = 0; i < count; i++) {
			((HistoryItem) list.getChildAt(i)).preventAnimation(prevent);
		}
		HistoryAdapter adapter = (HistoryAdapter) getListAdapter();
		adapter.pause(prevent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling and flinging pause item animations and close the balloon, so it does not
		// float over moving rows; idle resumes the animations.
		switch (scrollState) {
			case SCROLL_STATE_FLING:
			case SCROLL_STATE_TOUCH_SCROLL:
				toggleVisibleAnimation(true);
				closePopup();
				break;
			case SCROLL_STATE_IDLE:
				toggleVisibleAnimation(false);
				break;
			default:
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A balloon opens only when none is showing and the tapped row is not the one it was last
		// shown for; any other tap closes it.
		if (currentPopup == null && lastPopupID != id) {
			int lastMessageDP = 90;
			int lastMessagePX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lastMessageDP,
					v.getContext().getResources().getDisplayMetrics());
			// bottomSpace is the space between the row's bottom and the bottom of the list plus
			// the two bars. At density 2, 90dp is 180px: with a list of 800, bars of 100 and 0,
			// and a row bottom of 750, bottomSpace is 150 and 180 > 150 puts the tail on the
			// bottom. When the row reaches past that edge, lastMessagePX becomes bottomSpace - 1,
			// so the comparison is false.
			int bottomSpace = l.getHeight() + buttonsBar.getHeight() + countsBar.getHeight()
					- (v.getTop() + v.getHeight());
			if (bottomSpace <= 0) {
				lastMessagePX = bottomSpace - 1;
			}
			History history = new History((Cursor) getListAdapter().getItem(position));
			showCopyBalloon(v, history, lastMessagePX > bottomSpace);
		} else {
			closePopup();
		}
	}

	private void showCopyBalloon(View v, History history, boolean isLast) {
		// No balloon is shown while the smiley drawer is open.
		if (!drawerSmileys.isOpened()) {
			// A row at least as tall as the list cannot fit a drop-down, so its balloon is centred
			// instead and its tail is never moved to the bottom.
			boolean tallEvent = v.getHeight() >= getListView().getHeight();
			int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, v.getContext()
					.getResources().getDisplayMetrics());
			CitationPopupBalloon bal = new CitationPopupBalloon(v.getContext());
			bal.setMessage(history);
			bal.setMessageEventsListener(this);
			bal.setTailOnBottom(isLast && !tallEvent);
			PopupWindow popupWindow = new PopupWindow(bal);
			popupWindow.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.blank));
			popupWindow.setOutsideTouchable(true);
			// Incoming messages, non-text messages and messages past the SENT stage get a 250dp
			// balloon without a retry button; other messages get 300dp with retry.
			if (history.isIncoming() || history.getType() != History.MESSAGE_TYPE_TEXT || history.getProgress() > History.MESSAGE_PROGRESS_SENT) {
				popupWindow.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, v
						.getContext().getResources().getDisplayMetrics()));
				bal.setShowRetryButton(false);
			} else {
				popupWindow.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, v
						.getContext().getResources().getDisplayMetrics()));
				bal.setShowRetryButton(true);
			}
			popupWindow.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, v
					.getContext().getResources().getDisplayMetrics()));
			// Dismissal by an outside touch also clears the tracking state, so the same row can
			// open a balloon again.
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					currentPopup = null;
					lastPopupID = 0;
				}
			});
			if (!tallEvent) {
				// The drop-down is shifted up by 10dp so the balloon overlaps the bottom edge of
				// the row.
				popupWindow.showAsDropDown(v, 0, -10 * pixel);
			} else {
				popupWindow.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
			}
			currentPopup = popupWindow;
			lastPopupID = history.getId();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.d(this.getClass().getSimpleName(), "Context menu");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Dismisses the balloon if one is open and always resets the tracking fields.
	 */
	public void closePopup() {
		if (currentPopup != null) {
			currentPopup.dismiss();
		}
		currentPopup = null;
		lastPopupID = 0;
	}

	/**
	 * Each balloon action closes the balloon first.
	 */
	@Override
	public void onCopy(History history) {
		closePopup();
		HistoryHelper.copyHistory(getActivity(), history, true, true);
	}

	@Override
	public void onQuote(History history) {
		closePopup();
		String quotedText = HistoryHelper.generateQuoteText(history, true, true);
		quotedText = getString(R.string.quote_format, quotedText);
		// The quote replaces the current selection, or is inserted at the cursor when nothing is
		// selected.
		messageText.getText().replace(messageText.getSelectionStart(), messageText.getSelectionEnd(),
				quotedText);
	}

	@Override
	public void onShare(History history) {
		closePopup();
		// Shares the message text as text/plain through the system chooser.
		IntentBuilder.from(getActivity())
				.setText(HistoryHelper.generateCopyText(history, true, true))
				.setType("text/plain")
				.startChooser();
	}

	@Override
	public void onRetry(History history) {
		closePopup();
		// Only messages below the DELIVERED stage are retried: each gets a new time, is set back
		// to PENDING and saved, and then the service is asked to send its queued messages.
		if (history != null && history.getProgress() < History.MESSAGE_PROGRESS_DELIVERED) {
			history.setDateTime(new Date());
			history.setProgress(History.MESSAGE_PROGRESS_PENDING);
			history.save(getActivity());
			QipRebornApplication.getContacts().openChatWithMetacontact(contactHandle);
			if (loadedContact != null) {
				loadedContact.setPreview(history.getText());
			}
			QipRebornApplication.getContacts().notifyChats(100L);
			QipRebornService.QipServiceBinder binder = ((QipServiceClient) getActivity())
					.getConnectedServiceBinder();
			if (binder == null) {
				Log.e(this.getClass().getSimpleName(), "No service binder found!");
			} else {
				binder.sendQueuedMessages();
			}
		}
	}

	/**
	 * Deletion waits for confirmation; DeleteMessageDialogHandler receives the row id and handles
	 * the dialog result.
	 */
	private void askForDeleteMessage(int clickedItemId) {
		QipAlertDialogFragment.newInstance(
				R.string.rb_menu_item_message_delete,
				R.string.rb_message_removing_message_confirmation)
				.setPositiveText(R.string.rb_button_delete)
				.setNegativeText(R.string.rb_button_cancel)
				.setResultHandler(new DeleteMessageDialogHandler(clickedItemId))
				.show(getFragmentManager(), "delete_message_confirm");
	}
}
