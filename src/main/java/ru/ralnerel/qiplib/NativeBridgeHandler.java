/*
 * Moves events from native code onto a dedicated HandlerThread and hands each one to a
 * NativeBridgeHandlerCallbacks listener. Each send method packs its arguments into a Message: what
 * is an EVENT_ code, arg1 the event value, and arg2 or obj the handle and payload. On the handler
 * thread, handleMessage unpacks them by what and calls the matching on method, which forwards only
 * if callbacks is set. Messages that cannot be posted, because no Handler exists yet or
 * sendMessage refuses them, wait in delayedMessages and are retried before the next send. The
 * constructor starts the thread and destroy stops it.
 */
package ru.ralnerel.qiplib;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.reflect.Method;
import java.util.ArrayList;

import ru.ralnerel.reborn.util.DebugHelper;

public class NativeBridgeHandler implements Handler.Callback
{
	private static final String				HANDLER_THREAD_NAME	= "QIP Native Handler";
	
	/**
	 * Values of Message.what. handleMessage switches on them and throws for any other value.
	 */
	protected static final int				EVENT_SIMPLE =  0;
	protected static final int				EVENT_ACCOUNT_SIMPLE = 1;
	protected static final int				EVENT_ACCOUNT_STATUS = 2;
	protected static final int				EVENT_ACCOUNT_CONTACT_LIST = 3;
	protected static final int				EVENT_CONTACT_SIMPLE = 4;
	protected static final int				EVENT_CONTACT_STATUS = 5;
	protected static final int				EVENT_GROUP_SIMPLE = 6;
	protected static final int				EVENT_MGROUP_SIMPLE = 7;
	protected static final int				EVENT_MCONTACT_SIMPLE = 8;
	protected static final int				EVENT_MCONTACT_STATUS = 9;
	protected static final int				EVENT_MESSAGE = 10;
	protected static final int				EVENT_ACCOUNT_WARNING = 11;
	protected static final int				EVENT_CONTACT_STATUS_EXT = 12;
	protected static final int				EVENT_MCONTACT_STATUS_EXT = 13;
	protected static final int				EVENT_TIMER = 14;
	protected static final int				EVENT_PHONEBOOK = 15;	
	protected static final int				EVENT_ACCOUNT_SEARCH = 16;	
	
	
	/**
	 * Messages still waiting to be posted, kept in send order. In this class only
	 * enqueueMessageByType and applyDelayedMessages touch it.
	 */
	protected ArrayList<Message> 			delayedMessages;
		
	private HandlerThread handlerThread;
	/**
	 * Created once by tryToCreateHandler and bound to handlerThread's looper. Sends check it for
	 * null to decide whether a message must wait.
	 */
	private Handler handler;
	
	private NativeBridgeHandlerCallbacks	callbacks;

	
	/**
	 * Starts the handler thread at once, so a Handler exists before the object is handed out.
	 */
	protected NativeBridgeHandler()
	{
		delayedMessages = new ArrayList<Message>();
		handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
		startThread();
	}
	
	protected NativeBridgeHandler(NativeBridgeHandlerCallbacks callbacks)
	{
		this();
		this.callbacks = callbacks;
	}
	
	/**
	 * Can be replaced at any time. Events handled while it is null are dropped, not replayed.
	 */
	protected void setCallbacks(NativeBridgeHandlerCallbacks callbacks)
	{
		this.callbacks = callbacks;
	}
	
	/**
	 * Flushes older delayed messages first so they are posted ahead of this one. The handler
	 * receives a copy made by Message.obtain(msg). The original is kept only when posting fails,
	 * so a later retry can copy it again.
	 */
	protected void enqueueMessageByType(int type, int arg1, int arg2, Object obj)
	{
		applyDelayedMessages();
		
		Message msg = Message.obtain(handler, type, arg1, arg2, obj);
		
		boolean hasHandler = handler != null;
		if (!hasHandler || !handler.sendMessage(Message.obtain(msg)))
			delayedMessages.add(msg);
	}
	
	public boolean handleMessage(Message msg)
	{
		// arg1 holds the event code for every type except EVENT_ACCOUNT_SEARCH, whose sender puts
		// 0 there and whose callback takes no event.
		final int event = msg.arg1;
		
		switch (msg.what)
		{
			case EVENT_SIMPLE:
			{
				onSimpleEvent(event);
				break;
			}
			case EVENT_ACCOUNT_SIMPLE:
			{
				onAccountSimpleEvent(msg.arg2, event);
				break;
			}
			case EVENT_ACCOUNT_STATUS:
			{
				// For this type the account handle travels inside obj, not in arg2 as for the
				// other account events.
				AccountStatusData asd = (AccountStatusData)msg.obj;
				onAccountStatusEvent(asd.accountHandle, asd.status, event);
				break;
			}
			case EVENT_ACCOUNT_CONTACT_LIST:
			{
				onAccountContactListEvent(msg.arg2, event);
				break;
			}
			case EVENT_CONTACT_SIMPLE:
			{
				ContactEventData ced = (ContactEventData)msg.obj;
				onContactSimpleEvent(ced.groupHandle, ced.contactHandle, event);
				break;

			}
			case EVENT_CONTACT_STATUS:
			{
				ContactEventData ced = (ContactEventData)msg.obj;
				onContactStatusEvent(ced.groupHandle, ced.contactHandle, ced.status, ced.statusText, event);				
				break;
			}
			case EVENT_GROUP_SIMPLE:
			{
				onGroupSimpleEvent(msg.arg2, (String)msg.obj, event);
				break;
			}
			case EVENT_MGROUP_SIMPLE:
			{
				onMetaGroupSimpleEvent(msg.arg2, (String)msg.obj, event);
				break;
			}
			case EVENT_MCONTACT_SIMPLE:
			{
				ContactEventData ced = (ContactEventData)msg.obj;
				onMetaContactSimpleEvent(ced.groupHandle, ced.contactHandle, event);
				break;
			}			
			case EVENT_MCONTACT_STATUS:
			{
				ContactEventData ced = (ContactEventData)msg.obj;
				onMetaContactStatusEvent(ced.groupHandle, ced.contactHandle, ced.status, ced.statusText, event);
				break;
			}
			case EVENT_MESSAGE:
			{
				onMessageEvent(msg.arg2, (NativeMessageInfo)msg.obj, event);
				break;
			}
			case EVENT_ACCOUNT_WARNING:
			{
				onAccountWarningEvent(msg.arg2, (StringPairData)msg.obj, event);
				break;
			}
			case EVENT_CONTACT_STATUS_EXT:
			{
				NativeContactStatusInfo ncsi = (NativeContactStatusInfo)msg.obj;
				onContactStatusEvent(ncsi, event);
				break;
			}
			case EVENT_MCONTACT_STATUS_EXT:
			{
				NativeContactStatusInfo ncsi = (NativeContactStatusInfo)msg.obj;
				onMetaContactStatusEvent(ncsi, event);
				break;
			}
			case EVENT_TIMER:
			{
				onTimerEvent((NativeTimerInfo)msg.obj, event);
				break;
			}
			case EVENT_PHONEBOOK:
			{
				onPhoneBookEvent(msg.arg2, event);
				break;
			}
			case EVENT_ACCOUNT_SEARCH:
			{
				onAccountSearchEvent(msg.arg2, (NativeSearchInfo)msg.obj);
				break;
			}
			// Reached only for a what outside 0 to 16. The exception is thrown on the handler
			// thread.
			default:
					throw new IllegalArgumentException("Bad code on handler = " + Integer.toString(msg.what));
		}
		
		// Returning true tells Handler the message was consumed.
		return true;		
	}
	
	public void sendSimpleEvent(int event)
	{
		enqueueMessageByType(EVENT_SIMPLE, event, 0, null);
	}
	
	public void sendAccountSimpleEvent(int accountHandle, int event)
	{
		enqueueMessageByType(EVENT_ACCOUNT_SIMPLE, event, accountHandle, null);
	}
	
	/**
	 * Both strings go into one StringPairData because a Message carries a single object.
	 */
	public void sendAccountWarningEvent(int accountHandle, final String warningText, final String url, int event)
	{
		enqueueMessageByType(EVENT_ACCOUNT_WARNING, event, accountHandle, new StringPairData(warningText, url));
	}
	
	public void sendAccountStatusEvent(int accountHandle, int status, int event)
	{
		// Handle and status both go into obj, so arg2 is left at 0.
		enqueueMessageByType(EVENT_ACCOUNT_STATUS, event, 0, new AccountStatusData(accountHandle, status));
	}
	
	public void sendAccountSearchEvent(final int accountHandle, final NativeSearchInfo si)
	{
		// arg1 is 0 here because search results carry no event code.
		enqueueMessageByType(EVENT_ACCOUNT_SEARCH, 0, accountHandle, si);
	}
	
	public void sendAccountContactListEvent(int accountHandle, int event)
	{
		enqueueMessageByType(EVENT_ACCOUNT_CONTACT_LIST, event, accountHandle, null);
	}
	
	public void sendContactSimpleEvent(int groupHandle, int contactHandle, int event)
	{
		// Simple contact events reuse ContactEventData with status 0 and no text; handleMessage
		// reads only the two handles.
		enqueueMessageByType(EVENT_CONTACT_SIMPLE, event, 0, new ContactEventData(groupHandle, contactHandle, 0, null));
	}
	
	public void sendContactStatusEvent(int groupHandle, int contactHandle, int status, String statusText, int event)
	{
		enqueueMessageByType(EVENT_CONTACT_STATUS, event, 0, new ContactEventData(groupHandle, contactHandle, status, statusText));
	}
	
	public void sendContactStatusEvent(NativeContactStatusInfo info, int event)
	{
		enqueueMessageByType(EVENT_CONTACT_STATUS_EXT, event, 0, info);
	}	
	
	public void sendGroupSimpleEvent(int groupHandle, String groupName, int event)
	{
		enqueueMessageByType(EVENT_GROUP_SIMPLE, event, groupHandle, groupName);
	}
	
	public void sendMetaGroupSimpleEvent(int mgroupHandle, String mgroupName, int event)
	{
		enqueueMessageByType(EVENT_MGROUP_SIMPLE, event, mgroupHandle, mgroupName);
	}
	
	public void sendMetaContactSimpleEvent(int groupHandle, int contactHandle, int event)
	{
		enqueueMessageByType(EVENT_MCONTACT_SIMPLE, event, 0, new ContactEventData(groupHandle, contactHandle, 0, null));
	}	
	
	public void sendMetaContactStatusEvent(int groupHandle, int contactHandle, int status, String statusText, int event)
	{
		enqueueMessageByType(EVENT_MCONTACT_STATUS, event, 0, new ContactEventData(groupHandle, contactHandle, status, statusText));
	}
	
	public void sendMetaContactStatusEvent(NativeContactStatusInfo info, int event)
	{
		enqueueMessageByType(EVENT_MCONTACT_STATUS_EXT, event, 0, info);
	}	
	
	public void sendMessageEvent(int contactHandle, NativeMessageInfo info, int event)
	{
		enqueueMessageByType(EVENT_MESSAGE, event, contactHandle, info);
	}
	
	public void sendTimerEvent(NativeTimerInfo info, int event)
	{
		enqueueMessageByType(EVENT_TIMER, event, 0, info);
	}
	
	public void sendPhoneBookEvent(int error, int event)
	{
		// The error code rides in arg2 and reaches onPhoneBookEvent unchanged.
		enqueueMessageByType(EVENT_PHONEBOOK, event, error, null);
	}
	
	/**
	 * Each on method is called from handleMessage on the handler thread. It forwards to callbacks
	 * only when one is set; otherwise the event is dropped.
	 */
	protected void onSimpleEvent(int event)
	{
		if (callbacks != null)
			callbacks.onSimpleEvent(event);
	}
	
	protected void onAccountSimpleEvent(int accountHandle, int event)
	{
		if (callbacks != null)
			callbacks.onAccountSimpleEvent(accountHandle, event);
	}
	
	protected void onAccountStatusEvent(int accountHandle, int status, int event)
	{
		if (callbacks != null)
			callbacks.onAccountStatusEvent(accountHandle, status, event);
	}
	
	protected void onAccountContactListEvent(int accountHandle, int event)
	{
		if (callbacks != null)
			callbacks.onAccountContactListEvent(accountHandle, event);
	}
	
	protected void onContactSimpleEvent(int groupHandle, int contactHandle, int event)
	{
		if (callbacks != null)
			callbacks.onContactSimpleEvent(groupHandle, contactHandle, event);
	}
	
	protected void onContactStatusEvent(int groupHandle, int contactHandle, int status, String statusText, int event)
	{
		if (callbacks != null)
			callbacks.onContactStatusEvent(groupHandle, contactHandle, status, statusText, event);
	}
	
	protected void onContactStatusEvent(NativeContactStatusInfo ncsi, int event)
	{
		if (callbacks != null)
			callbacks.onContactStatusEvent(ncsi, event);
	}	
	
	protected void onGroupSimpleEvent(int groupHandle, String groupName, int event)
	{
		if (callbacks != null)
			callbacks.onGroupSimpleEvent(groupHandle, groupName, event);
	}
	
	protected void onMetaGroupSimpleEvent(int mgroupHandle, String mgroupName,int event)
	{
		if (callbacks != null)
			callbacks.onMetaGroupSimpleEvent(mgroupHandle, mgroupName, event);
	}
	
	protected void onMetaContactSimpleEvent(int groupHandle, int contactHandle, int event)
	{
		if (callbacks != null)
			callbacks.onMetaContactSimpleEvent(groupHandle, contactHandle, event);
	}	
	
	private void onMetaContactStatusEvent(int groupHandle, int contactHandle, int status, String statusText, int event)
	{
		if (callbacks != null)
			callbacks.onMetaContactStatusEvent(groupHandle, contactHandle, status, statusText, event);
	}
	
	protected void onMetaContactStatusEvent(NativeContactStatusInfo ncsi, int event)
	{
		if (callbacks != null)
			callbacks.onMetaContactStatusEvent(ncsi, event);
	}	
	
	protected void onMessageEvent(int contactHandle, NativeMessageInfo info, int event)
	{
		if (callbacks != null)
			callbacks.onMessageEvent(contactHandle, info, event);
	}
	
	/**
	 * first is the warning text and second the URL, the order in which sendAccountWarningEvent
	 * packed them.
	 */
	public void onAccountWarningEvent(int accountHandle, StringPairData data, int event)
	{
		if (callbacks != null)
			callbacks.onAccountWarning(accountHandle, data.first, data.second, event);
	}
	
	protected void onTimerEvent(NativeTimerInfo info, int event)
	{
		if (callbacks != null)
			callbacks.onTimerEvent(info, event);
	}
	
	protected void onPhoneBookEvent(int error, int event)
	{
		if (callbacks != null)
			callbacks.onPhoneBookEvent(error, event);
	}
	
	protected void onAccountSearchEvent(final int accountHandle, final NativeSearchInfo si)
	{
		if (callbacks != null)
			callbacks.onAccountSearchEvent(accountHandle, si);
	}
	
	public void destroy()
	{
		stopThread();
	}
	
	/**
	 * Returns early when the thread is already running. The thread must be started before
	 * tryToCreateHandler, since getLooper waits for a started thread to prepare its looper.
	 */
	protected void startThread()
	{
		if (handlerThread != null && handlerThread.isAlive())
			return;
		
		handlerThread.setPriority(3);
		handlerThread.start();
		
		tryToCreateHandler();
	}
	
	/**
	 * Quits the looper, interrupts the thread and drops the reference. Any exception from the quit
	 * call is ignored. The Handler field is left as it was.
	 */
	protected void stopThread()
	{
		if (handlerThread != null)
		{
			// HandlerThread.quit() is looked up reflectively
			try {
	            Method m = handlerThread.getClass().getMethod("quit");
	            m.invoke(handlerThread);
	        } catch (Exception e) {
	            	
	        }
			
			handlerThread.interrupt();
			handlerThread = null;
		}		
	}
	
	/**
	 * Synchronized so two callers cannot each create a Handler; only the first call has any
	 * effect.
	 */
	private synchronized void tryToCreateHandler()
	{
		if (handler == null)
			handler = new Handler(handlerThread.getLooper(), this);
	}
	
	/**
	 * Does nothing until a Handler exists. Posts each waiting message as a fresh copy, in list
	 * order. After the first refused post, ready stays false and no later message is tried. The
	 * list is emptied only when every message in it was posted.
	 */
	protected void applyDelayedMessages()
	{
		if (handler == null)
			return;
		
		boolean ready = true;
		for (Message msg : delayedMessages)
		{
			DebugHelper.d(getClass().getSimpleName(), "Processing delayed message " + Integer.toString(msg.what));
			if (!ready || !handler.sendMessage(Message.obtain(msg)))
				ready = false;
			else
				ready = true;
		}
		
		if (ready == true)
			delayedMessages.clear();
	}
	
	/**
	 * Payload for EVENT_ACCOUNT_STATUS carrying both the account handle and the status.
	 */
	protected static class AccountStatusData
	{
		int accountHandle;
		int status;
		
		public AccountStatusData(int handle, int status)
		{
			this.accountHandle = handle;
			this.status = status;
		}
	}
	
	/**
	 * Payload shared by the plain and meta contact events. Simple events leave status at 0 and
	 * statusText null.
	 */
	protected static class ContactEventData
	{
		int groupHandle;
		int contactHandle;
		int status;
		String statusText;
		
		public ContactEventData(int gh, int ch, int status, String statusText)
		{
			this.groupHandle = gh;
			this.contactHandle = ch;
			this.status = status;
			this.statusText = statusText;
		}
	}
	
	/**
	 * Carries two strings in one Message obj; the account warning events use it for text and URL.
	 */
	protected static class StringPairData
	{
		String first;
		String second;
		
		public StringPairData(String first, String second)
		{
			this.first = first;
			this.second = second;
		}
	}
}
