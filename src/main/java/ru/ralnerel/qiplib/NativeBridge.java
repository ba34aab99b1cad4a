/*
 * Defines the integer event codes and status enums shared with native code, and routes each
 * incoming native event to a NativeBridgeHandler. A bridge is built either empty or with
 * callbacks. setHandlerCallbacks creates the handler on its first call and afterwards only
 * replaces its callbacks, so it must run before any on* method. Each on* method passes its
 * arguments unchanged to the handler's matching send method, with the event code as the last int.
 * NativeStatus converts to the app's UserStatus through a static map that falls back to OFFLINE.
 */
package ru.ralnerel.qiplib;

import java.util.HashMap;
import java.util.Map;

import ru.ralnerel.reborn.data.Status.UserStatus;

/**
 * Класс, поставляющий конструкцию для передачи сообщений из
 * различных нативных потоков.
 */

public class NativeBridge {

	/*
	 *  ///////////////////////////////////////////////////////////////////
	 *     включаемые константы, определяющие тип входящего сообщения.
	 *  ///////////////////////////////////////////////////////////////////
	 */

	/* ServerStore messages */
	public final static int MSG_SERVERSTORE_REQUEST_DATA_COMPLETE = 1;
	public final static int MSG_SERVERSTORE_SAVE_DATA_COMPLETE = 2;
	public final static int MSG_SERVERSTORE_CLEAR_DATA_COMPLETE = 3;

	/* Services messages */
	public final static int MSG_SERVICES_LOADED = 1;

	/**
	 * Protocol codes reuse small numbers that other groups also use.
	 * MSG_SERVERSTORE_REQUEST_DATA_COMPLETE, MSG_SERVICES_LOADED, MSG_CL_LOADED and this constant
	 * all equal 1, so a code means something only together with the group it was sent under.
	 */
	public static final int MSG_PROTOCOLS_LOADED = 1;
	public static final int MSG_PROTOCOLS_INIT_STATUS_INFO = 2;
	public static final int MSG_PROTOCOLS_ADDED = 3;
	public static final int MSG_PROTOCOLS_DELETED = 4;
	public static final int MSG_PROTOCOLS_MOVED = 5;
	public static final int MSG_PROTOCOLS_REQUIRE_PUSH_NOTIFICATION_HASH = 6;
	public static final int MSG_PROTOCOLS_ACCOUNT_CHANGED = 7;
	public static final int MSG_PROTOCOLS_STATUS_CHANGED = 8;
	public static final int MSG_PROTOCOLS_MSG_SENT = 9;
	public static final int MSG_PROTOCOLS_DETAILS_RECEIVED = 10;
	public static final int MSG_PROTOCOLS_CONTACT_DETAILS_RECEIVED = 11;
	public static final int MSG_PROTOCOLS_SEARCH_RESULT = 12;
	public static final int MSG_PROTOCOLS_ADD_STATUS_BUTTON = 13;
	public static final int MSG_PROTOCOLS_STATUS_BUTTON_CHANGED = 14;
	public static final int MSG_PROTOCOLS_REMOVE_STATUS_BUTTON = 15;
	public static final int MSG_PROTOCOLS_WARNING = 16;
	public static final int MSG_PROTOCOLS_WARNINGWITHURL = 17;
	public static final int MSG_PROTOCOLS_EMAILMSG = 18;
	public static final int MSG_PROTOCOLS_TIMER_REQUESTED = 19;
	public static final int MSG_PROTOCOLS_TIMER_RELEASED = 20;
	public static final int MSG_PROTOCOLS_OPEN_URL = 21;
	public static final int MSG_PROTOCOLS_REQUEST_BASE_ACCOUNT = 22;
	public static final int MSG_PROTOCOLS_SYNC_ACCOUNTS_BEGIN = 23;
	public static final int MSG_PROTOCOLS_SYNC_METACONTACTS_BEGIN = 24;
	public static final int MSG_PROTOCOLS_FILE_PROGRESS = 25;
	public static final int MSG_PROTOCOLS_CLIENT_INFO = 26;
	public static final int MSG_PROTOCOLS_BOARD_MESSAGE = 27;
	public static final int MSG_PROTOCOLS_INVALID_UN_PWD = 28;
	/**
	 * Numbering jumps from 28 to 49 here, and 79 is skipped further down, so protocol codes are
	 * not contiguous and must not be looped over as a range.
	 */
	public static final int MSG_PROTOCOLS_CREATE_BEFORE = 49;
	public static final int MSG_PROTOCOLS_CREATE_AFTER = 50;
	public static final int MSG_PROTOCOLS_DESTROY = 51;
	public static final int MSG_PROTOCOLS_SET_PUSH_NOTIFICATIONS_HASH = 52;
	public static final int MSG_PROTOCOLS_GET_ACCOUNT_ID = 53;
	public static final int MSG_PROTOCOLS_SET_STATUS = 54;
	public static final int MSG_PROTOCOLS_GET_STATUS = 55;
	public static final int MSG_PROTOCOLS_GET_STATUS_INFO = 56;
	public static final int MSG_PROTOCOLS_GET_STATUS_MENU_INFO = 57;
	public static final int MSG_PROTOCOLS_GET_IMAGES = 58;
	public static final int MSG_PROTOCOLS_GET_CONTACT_STATUS_INFO = 59;
	public static final int MSG_PROTOCOLS_GET_OPTIONS_DLG_INFO = 60;
	public static final int MSG_PROTOCOLS_INIT_ROOT_MENU = 61;
	public static final int MSG_PROTOCOLS_INIT_GROUP_MENU = 62;
	public static final int MSG_PROTOCOLS_INIT_CONTACT_MENU = 63;
	public static final int MSG_PROTOCOLS_INIT_MSG_WND_MENU = 64;
	public static final int MSG_PROTOCOLS_CREATE_GROUP = 65;
	public static final int MSG_PROTOCOLS_RENAME_GROUP = 66;
	public static final int MSG_PROTOCOLS_DELETE_GROUP = 67;
	public static final int MSG_PROTOCOLS_CREATE_CONTACT = 68;
	public static final int MSG_PROTOCOLS_RENAME_CONTACT = 69;
	public static final int MSG_PROTOCOLS_MOVE_CONTACT = 70;
	public static final int MSG_PROTOCOLS_DELETE_CONTACT = 71;
	public static final int MSG_PROTOCOLS_MSG_WND_OPEN = 72;
	public static final int MSG_PROTOCOLS_MSG_SEND = 73;
	public static final int MSG_PROTOCOLS_GET_ACCOUNT_DETAILS_DLG_INFO = 74;
	public static final int MSG_PROTOCOLS_GET_CONTACT_DETAILS_DLG_INFO = 75;
	public static final int MSG_PROTOCOLS_LANG_CHANGE = 76;
	public static final int MSG_PROTOCOLS_SEARCH = 77;
	public static final int MSG_PROTOCOLS_GET_FIND_USER_DLG_INFO = 78;
	public static final int MSG_PROTOCOLS_CONTACT_ADDED_TO_NIL = 80;
	public static final int MSG_PROTOCOLS_TYPING_NOTIFICATION = 81;
	public static final int MSG_PROTOCOLS_FILE_RECV_RESPONSE = 82;
	public static final int MSG_PROTOCOLS_GET_PROTOCOL_REF = 83;
	public static final int MSG_PROTOCOLS_REQUEST_USER_INFO = 84;
	public static final int MSG_PROTOCOLS_UPDATE_ACCOUNT_INFO = 85;
	public static final int MSG_PROTOCOLS_UPDATE_SETTINGS = 86;
	public static final int MSG_PROTOCOLS_AUTHORIZATION_REQUEST = 87;
	public static final int MSG_PROTOCOLS_AUTHORIZATION_RESPONSE = 88;
	public static final int MSG_PROTOCOLS_XSTATUS_SETTING = 89;
	public static final int MSG_PROTOCOLS_FILE_SEND = 90;
	public static final int MSG_PROTOCOLS_FILE_RECV = 91;
	public static final int MSG_PROTOCOLS_FILE_CANCEL = 92;
	public static final int MSG_PROTOCOLS_GET_CLIENT_INFO = 93;
	public static final int MSG_PROTOCOLS_SEND_BOARD_MESSAGE = 94;
	public static final int MSG_PROTOCOLS_TIMER_FIRE = 95;

	/**
	 * Contact-list codes run from 1 to 25, inside the protocol range, so they can be told apart
	 * from protocol codes only by context, not by value.
	 */
	public static final int MSG_CL_LOADED = 1;
	public static final int MSG_CL_INIT_METASTATUS_INFO = 2;
	public static final int MSG_CL_TRANS_BEGIN = 3;
	public static final int MSG_CL_TRANS_END = 4;
	public static final int MSG_CL_GROUP_ADDED = 5;
	public static final int MSG_CL_GROUP_DELETE = 6;
	public static final int MSG_CL_GROUP_CHANGED = 7;
	public static final int MSG_CL_CONTACT_ADDED = 8;
	public static final int MSG_CL_CONTACT_DELETE = 9;
	public static final int MSG_CL_CONTACT_STATUS_CHANGED = 10;
	public static final int MSG_CL_CONTACT_CHANGED = 11;
	public static final int MSG_CL_CONTACT_AVATAR_CHANGED = 12;
	public static final int MSG_CL_CONTACT_MSG_RECEIVED = 13;
	public static final int MSG_CL_CONTACT_MSG_ACK_RECEIVED = 14;
	public static final int MSG_CL_CONTACT_MSG_READEN_RECEIVED = 15;
	public static final int MSG_CL_CONTACT_TYPING_NOTIFICATION = 16;
	public static final int MSG_CL_MGROUP_ADDED = 17;
	public static final int MSG_CL_MGROUP_CHANGED = 18;
	public static final int MSG_CL_MGROUP_DELETE = 19;
	public static final int MSG_CL_MCONTACT_ADDED = 20;
	public static final int MSG_CL_MCONTACT_DELETE = 21;
	public static final int MSG_CL_MCONTACT_STATUS_CHANGED = 22;
	public static final int MSG_CL_MCONTACT_CHANGED = 23;
	public static final int MSG_CL_MCONTACT_AVATAR_CHANGED = 24;
	public static final int MSG_CL_ACC_LOADED = 25;

	/**
	 * Account codes start at 97, above the highest protocol code (95) and the highest contact-list
	 * code (25), so none of them collides with another constant declared here.
	 */
	public static final int MSG_ACCOUNT_CHANGED = 97;
	public static final int MSG_ACCOUNT_STATUS_CHANGED = 98;
	public static final int MSG_ACCOUNT_DETAILS_RECEIVED = 99;
	public static final int MSG_ACCOUNT_CONTACT_DETAILS_RECEIVED = 100;
	public static final int MSG_ACCOUNT_WARNING = 101;
	public static final int MSG_ACCOUNT_WARNINGWITHURL = 102;
	public static final int MSG_ACCOUNT_EMAILMSG = 103;
	public static final int MSG_ACCOUNT_SEARCH_RESULT = 104;
	public static final int MSG_ACCOUNT_ADD_STATUS_BUTTON = 105;
	public static final int MSG_ACCOUNT_STATUS_BUTTON_CHANGED = 106;
	public static final int MSG_ACCOUNT_REMOVE_STATUS_BUTTON = 107;
	public static final int MSG_ACCOUNT_TIMER = 108;
	public static final int MSG_ACCOUNT_TIMER_DELETE = 109;
	public static final int MSG_ACCOUNT_OPEN_URL = 110;
	public static final int MSG_ACCOUNT_FILE_RECV_REQUEST = 111;
	public static final int MSG_ACCOUNT_FILE_RECV_DATA = 112;
	public static final int MSG_ACCOUNT_FILE_RECV_END = 113;
	public static final int MSG_ACCOUNT_FILE_PROGRESS = 114;
	public static final int MSG_ACCOUNT_CLIENT_INFO = 115;
	public static final int MSG_ACCOUNT_BOARD_MESSAGE = 116;
	public static final int MSG_ACCOUNT_INVALID_UN_PWD = 117;
	
	/* defines an available statuses for our app */ 
	public static enum NativeStatus {
		/**
		 * Offline and Connecting have no STATUS_MAP entry, so both convert to UserStatus.OFFLINE.
		 * Reordering these constants changes their ordinal() values.
		 */
		Offline,
		Connecting,
		Online,
		Invisible,
		Ifa,
		Free4Chat,
		Evil,
		Depression,
		Home,
		Work,
		Lunch,
		Away,
		Na,
		Occupied,
		Dnd;
		
		/**
		 * Looks this constant up in the outer class's STATUS_MAP. For example Free4Chat gives
		 * FREE_FOR_CHAT, while Connecting, which is missing from the map, gives OFFLINE. Reading
		 * the map triggers NativeBridge's static initializer, so the map is filled before the
		 * first lookup.
		 */
		public UserStatus toUserStatus() {
			return STATUS_MAP.containsKey(this) ? STATUS_MAP.get(this) : UserStatus.OFFLINE;
		}
		
	}
	
	/**
	 * Filled once in the static block below and never changed elsewhere in this class; it covers
	 * 13 of the 15 NativeStatus constants.
	 */
	private static final Map<NativeStatus, UserStatus> STATUS_MAP;
	
	static {
		// Any NativeStatus constant added later needs its own put here, or it will silently
		// convert to OFFLINE.
		STATUS_MAP = new HashMap<NativeStatus, UserStatus>();
		STATUS_MAP.put(NativeStatus.Away, UserStatus.AWAY);
		STATUS_MAP.put(NativeStatus.Depression, UserStatus.DEPRESSION);
		STATUS_MAP.put(NativeStatus.Dnd, UserStatus.DO_NOT_DISTURB);
		STATUS_MAP.put(NativeStatus.Evil, UserStatus.EVIL);
		STATUS_MAP.put(NativeStatus.Free4Chat, UserStatus.FREE_FOR_CHAT);
		STATUS_MAP.put(NativeStatus.Home, UserStatus.HOME);
		STATUS_MAP.put(NativeStatus.Ifa, UserStatus.INVISIBLE_FOR_ALL);
		STATUS_MAP.put(NativeStatus.Invisible, UserStatus.INVISIBLE);
		STATUS_MAP.put(NativeStatus.Lunch, UserStatus.LUNCH);
		STATUS_MAP.put(NativeStatus.Na, UserStatus.NOT_AVAILABLE);
		STATUS_MAP.put(NativeStatus.Occupied, UserStatus.OCCUPIED);
		STATUS_MAP.put(NativeStatus.Online, UserStatus.ONLINE);
		STATUS_MAP.put(NativeStatus.Work, UserStatus.WORK);
	}
	
	public static enum NativeMessageType {
		/**
		 * Declares message kinds only; nothing in this class reads these constants.
		 */
		text,
		offline_text,
		push_text,
		service,
		auth_request;
	}
	
	/**
	 * Stays null after the no-argument constructor until setHandlerCallbacks runs. Every on*
	 * method dereferences it, so those calls throw NullPointerException before callbacks are set.
	 */
	private NativeBridgeHandler handler;
	
	/**
	 * Leaves handler null, so setHandlerCallbacks must be called before any event arrives.
	 */
	public NativeBridge() {}
	
	public NativeBridge(NativeBridgeHandlerCallbacks callbacks) {
		// Runs the empty constructor first and then installs the callbacks, so a bridge built this
		// way can take events at once.
		this();
		setHandlerCallbacks(callbacks);
	}
	
	/**
	 * Synchronized so two threads setting callbacks at the same time cannot both see a null
	 * handler and build two handlers. The first call creates the handler, and later calls keep
	 * that same handler object and only swap its callbacks.
	 */
	public synchronized void setHandlerCallbacks(NativeBridgeHandlerCallbacks callbacks) {
		if (handler == null) {
			handler = new NativeBridgeHandler(callbacks);
		} else {
			handler.setCallbacks(callbacks);
		}
	}

	/*             ** МЕТОДЫ РАБОТЫ **
	 *  ///////////////////////////////////////////////////////////////////
	 *            Объявления методов для работы с handler'ом
	 *  ///////////////////////////////////////////////////////////////////
	 */
	
	public void onSimpleEvent(int event) {
		// Forwards an event that carries only its code. Like every on* method here, it does no
		// checking or conversion of its own.
		handler.sendSimpleEvent(event);
	}
	
	public void onAccountSimpleEvent(int handle, int event) {
		handler.sendAccountSimpleEvent(handle, event);
	}
	
	public void onAccountWarning(int handle, String title, String message, int event) {
		// The title and message text travel with the code, so one method serves whichever warning
		// code the caller passes.
		handler.sendAccountWarningEvent(handle, title, message, event);
	}
	
	public void onAccountStatusEvent(int handle, int status, int event) {
		// The status arrives as a raw int and is not turned into NativeStatus or UserStatus here;
		// any conversion is left to the handler.
		handler.sendAccountStatusEvent(handle, status, event);
	}
	
	public void onAccountContactListEvent(int handle, int event) {
		handler.sendAccountContactListEvent(handle, event);
	}
	
	public void onAccountSearchEvent(int handle, NativeSearchInfo si) {
		// Search results arrive as one NativeSearchInfo object paired with the account handle.
		handler.sendAccountSearchEvent(handle, si);
	}
	
	public void onContactSimpleEvent(int groupHandle, int contactHandle, int event) {
		// Contacts are addressed by a pair of handles, group first, then contact.
		handler.sendContactSimpleEvent(groupHandle, contactHandle, event);
	}
	
	public void onContactStatusEvent(int groupHandle, int contactHandle, int status, String text, int event) {
		// This overload takes the status fields one by one; the next overload passes them bundled
		// in a NativeContactStatusInfo.
		handler.sendContactStatusEvent(groupHandle, contactHandle, status, text, event);
	}
	
	public void onContactStatusEvent(NativeContactStatusInfo info, int event) {
		handler.sendContactStatusEvent(info, event);
	}
	
	public void onGroupSimpleEvent(int handle, String text, int event) {
		handler.sendGroupSimpleEvent(handle, text, event);
	}
	
	public void onMetaGroupSimpleEvent(int handle, String text, int event) {
		// Parallels onGroupSimpleEvent but goes to a separate handler method, so meta group and
		// group events stay apart.
		handler.sendMetaGroupSimpleEvent(handle, text, event);
	}
	
	public void onMetaContactSimpleEvent(int groupHandle, int contactHandle, int event) {
		handler.sendMetaContactSimpleEvent(groupHandle, contactHandle, event);
	}
	
	public void onMetaContactStatusEvent(int groupHandle, int contactHandle, int status, String text, int event) {
		// Separate-field overload for meta contact status, using the same group-then-contact
		// handle order as onContactStatusEvent.
		handler.sendMetaContactStatusEvent(groupHandle, contactHandle, status, text, event);
	}
	
	public void onMetaContactStatusEvent(NativeContactStatusInfo info, int event) {
		// Bundled overload that reuses the NativeContactStatusInfo type of the ordinary contact
		// overload but reaches a separate handler method.
		handler.sendMetaContactStatusEvent(info, event);
	}
	
	public void onMessageEvent(int handle, NativeMessageInfo info, int event) {
		// Message details come as a NativeMessageInfo together with the account handle and the
		// event code.
		handler.sendMessageEvent(handle, info, event);
	}
	
	public void onTimerEvent(NativeTimerInfo ti, int event) {
		// Timer events carry no account handle; the NativeTimerInfo object is their only payload.
		handler.sendTimerEvent(ti, event);
	}
	
	public void onPhoneBookEvent(int error, int event) {
		// Forwards the error value with the code without reading it, so zero and non-zero values
		// are treated alike here.
		handler.sendPhoneBookEvent(error, event);
	}
	
}
