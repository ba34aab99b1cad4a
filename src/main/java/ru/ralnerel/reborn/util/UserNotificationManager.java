/*
 * Owns one status-bar Notification, created in the constructor and posted again under the same id
 * whenever its target changes. adjustIcon reads the unread count and picks a target:
 * resetTargetToDefault when nothing is unread or the only unread chat is the open one, and
 * setTargetToFirstChat otherwise. It then broadcasts the count inside the app. The notify methods
 * play either the ringtone chosen in settings or a bundled sound, then request vibration. For
 * incoming messages and auth requests they also refresh the icon. setTargetToFirstChat,
 * setTargetToStartScreen and resetTargetToDefault each rewrite the number, icon, LED fields and
 * text of the shared object, so the last call wins.
 */
package ru.ralnerel.reborn.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.seppius.i18n.plurals.PluralResources;

import java.lang.reflect.Field;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.ui.activities.MainScreen;
import ru.ralnerel.reborn.ui.activities.StartScreen;

public class UserNotificationManager {

  /**
   * Local broadcast sent by adjustIcon, with EXTRA_NOTIFICATIONS_COUNT carrying the unread count
   * as an int.
   */
  public static final String BROADCAST_ACTION_NOTIFICATION_CHANGED = "ru.ralnerel.reborn.QipRebornService.BROADCAST_ACTION_NOTIFICATION_CHANGED";
  public static final String EXTRA_NOTIFICATIONS_COUNT = "ru.ralnerel.reborn.QipRebornService.EXTRA_NOTIFICATIONS_COUNT";

  private NotificationManager notificationManager = null;
  private Notification notification = null;
  /**
   * Id under which the notification is posted and cancelled, taken from the constructor argument.
   */
  private int id;
  private QipVibrator vibrator;
  private QipSoundPlayer soundPlayer;

  public UserNotificationManager(int serviceIconId) {
    this.id = serviceIconId;
    // Must run before any target, cancel or update method, since they all mutate notification and
    // use notificationManager.
    initNotification();
    vibrator = new QipVibrator(QipRebornApplication.getInstance());
    soundPlayer = new QipSoundPlayer();
  }

  public Notification getServiceNotification() {
    // Returns the shared object, which later target calls change in place.
    return notification;
  }

  public void setTargetToFirstChat(int messagesCount, String from, String what) {
    Context context = QipRebornApplication.getInstance();

    Intent notificationIntent = new Intent(context, MainScreen.class);
    notificationIntent.setAction(MainScreen.ACTION_OPEN_UNREAD_CHAT);
    // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent, so a tap opens MainScreen
    // with the unread-chat action.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    notification.number = messagesCount;
    notification.icon = R.drawable.ic_stat_message;
    try {
      // largeIcon is set by reflection. Any failure, such as a platform without the field, is
      // ignored, and the notification goes without the large icon.
      Field field = notification.getClass().getField("largeIcon");
      Bitmap bmp = BitmapFactory.decodeResource(QipRebornApplication.getInstance().getResources(), R.drawable.qip_stonline);
      field.set(notification, bmp);
    } catch (Exception e) {
    }

    SettingsHelper settings = new SettingsHelper(context);
    // With the LED enabled, the light blinks one second on and one second off in the colour from
    // settings. Otherwise all LED fields and the flag are cleared, because the same object is
    // reused across calls.
    if (settings.isUseLED()) {
      notification.ledARGB = settings.getLedColor();
      notification.ledOffMS = 1000;
      notification.ledOnMS = 1000;
      notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
    } else {
      notification.ledARGB = 0;
      notification.ledOffMS = 0;
      notification.ledOnMS = 0;
      notification.flags = (notification.flags & ~Notification.FLAG_SHOW_LIGHTS);
    }
    notification.setLatestEventInfo(context.getApplicationContext(), from, what, contentIntent);
    notificationManager.notify(id, notification);
  }

  public void setTargetToStartScreen() {
    Context context = QipRebornApplication.getInstance();
    Intent notificationIntent = new Intent(context, StartScreen.class);
    // Flags 0 keep an existing matching PendingIntent instead of replacing it.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

    notification.number = 0;
    notification.icon = R.drawable.ic_stat_qip_service;
    notification.ledARGB = 0;
    notification.ledOffMS = 0;
    notification.ledOnMS = 0;
    notification.flags = notification.flags & ~Notification.FLAG_SHOW_LIGHTS;
    try {
      Field field = notification.getClass().getField("largeIcon");
      // Clears any large icon left by setTargetToFirstChat.
      field.set(notification, null);
    } catch (Exception e) {
    }

    notification.setLatestEventInfo(context.getApplicationContext(), context.getString(R.string.service_name), context.getString(R.string.service_desc),
            contentIntent);
    notificationManager.notify(id, notification);
  }

  public void resetTargetToDefault() {
    Context context = QipRebornApplication.getInstance();
    Intent notificationIntent = new Intent(context, MainScreen.class);
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    notification.number = 0;
    notification.icon = R.drawable.ic_stat_qip_service;
    notification.ledARGB = 0;
    notification.ledOffMS = 0;
    notification.ledOnMS = 0;
    notification.flags = notification.flags & ~Notification.FLAG_SHOW_LIGHTS;

    try {
      Field field = notification.getClass().getField("largeIcon");
      field.set(notification, null);
    } catch (Exception e) {
    }

    // The text shows the user's status, or the connecting string while a connection is in
    // progress.
    int user_status_id = QipRebornApplication.getInstance().getGlobalStatus().getUserStatus().getStringResource();
    if (QipRebornApplication.getInstance().getGlobalConnecting()) {
      // show connecting status
      user_status_id = R.string.status_connecting;
    }

    notification.setLatestEventInfo(context.getApplicationContext(), context.getString(R.string.service_name), context.getString(user_status_id),
            contentIntent);
    notificationManager.notify(id, notification);
  }

  public void cancel() {
    DebugHelper.d(getClass().getSimpleName(), "Canceling icon with id " + Integer.toString(id));

    // LED fields are reset before cancelling, so a later re-post of the shared object does not
    // blink.
    notification.ledARGB = 0;
    notification.ledOffMS = 0;
    notification.ledOnMS = 0;
    notification.flags = notification.flags & ~Notification.FLAG_SHOW_LIGHTS;
    notificationManager.cancel(id);
  }

  public void updateNotificationText(CharSequence line1, CharSequence line2) {
    notification.ledARGB = 0;
    notification.ledOffMS = 0;
    notification.ledOnMS = 0;
    notification.flags = notification.flags & ~Notification.FLAG_SHOW_LIGHTS;
    // Keeps the tap target already on the notification. Only the two text lines change, and the
    // LED is turned off.
    notification.setLatestEventInfo(QipRebornApplication.getInstance(), line1, line2, notification.contentIntent);
    notificationManager.notify(id, notification);
  }

  public void notifyNewMessage(Contact userContact, String  userNickname) {
    Context context = QipRebornApplication.getInstance();

    SettingsHelper settings = new SettingsHelper(context);

    // A null ringtone from settings means the bundled incoming sound is played, and the other
    // notify methods follow the same rule.
    if (!settings.isMuteIncoming()) {
      Uri ringtone = settings.getIncomingRingtone();
      if (ringtone == null) {
        soundPlayer.playResource(context,  R.raw.incoming);
      } else {
        soundPlayer.playUri(context, ringtone);
      }
    }

    // Vibration is requested whether or not sound is muted, with settings passed along. adjustIcon
    // then updates the notification for the new unread count.
    vibrator.vibrateIncoming(settings);
    adjustIcon();
  }

  public void notifyOutgoingMessage() {
    Context context = QipRebornApplication.getInstance();

    SettingsHelper settings = new SettingsHelper(context);

    if (!settings.isMuteOutgoing()) {
      Uri ringtone = settings.getOutgoingRingtone();
      if (ringtone == null) {
        soundPlayer.playResource(context,  R.raw.outgoing);
      } else {
        soundPlayer.playUri(context, ringtone);
      }
    }

    // Outgoing messages leave the notification as it is, unlike incoming ones.
    vibrator.vibrateOutgoing(settings);
  }

  public void notifyIncomingAuth(Contact userContact, String  userNickname) {
    Context context = QipRebornApplication.getInstance();

    SettingsHelper settings = new SettingsHelper(context);

    if (!settings.isMuteAuthRequest()) {
      Uri ringtone = settings.getAuthReceivedRingtone();
      if (ringtone == null) {
        soundPlayer.playResource(context, R.raw.auth_requested);
      } else {
        soundPlayer.playUri(context, ringtone);
      }
    }
    // An auth request refreshes the notification the same way a new message does.
    vibrator.vibrateAuthReceived(settings);
    adjustIcon();
  }

  public void notifyGrantedAuth() {
    Context context = QipRebornApplication.getInstance();

    SettingsHelper settings = new SettingsHelper(context);

    if (!settings.isMuteAuthResponse()) {
      Uri ringtone = settings.getAuthGrantedRingtone();
      if (ringtone == null) {
        soundPlayer.playResource(context, R.raw.auth_granted);
      } else {
        soundPlayer.playUri(context, ringtone);
      }
    }
    vibrator.vibrateAuthGranted(settings);
  }

  public void notifyOnline() {
    Context context = QipRebornApplication.getInstance();
    SettingsHelper settings = new SettingsHelper(context);

    if (!settings.isMuteOnline()) {
      Uri ringtone = settings.getOnlineRingtone();
      if (ringtone == null) {
        soundPlayer.playResource(context, R.raw.online);
      } else {
        soundPlayer.playUri(context, ringtone);
      }
    }
    vibrator.vibrateOnline(settings);
  }

  public void adjustIcon() {
    // With count 0 the default notification is shown. With count 1 the notification names the
    // unread contact and preview, unless that is the open chat. A higher count names the first
    // contact and counts the rest: count 3 posts number 3 with text built from 2 and the plural
    // form for 2.
    int count = QipRebornApplication.getContacts().getUnreadMetaCount();
    if (count == 0) {
      resetTargetToDefault();
    } else if (count == 1) {
      Contact c = QipRebornApplication.getContacts().getFirstUnreadMeta();
      if (c.getHandle() != QipRebornApplication.getInstance().getCurrentChatId()) {
        //  one unread message/chat
        setTargetToFirstChat(0, c.getDisplayedName(),  c.getPreview());
      } else {
        // current chat - don't mention
        resetTargetToDefault();
      }
    } else {
      String russianPlural = null;
      // Below API 11, PluralResources is tried first. Any Throwable, or a null result, falls back
      // to the standard Resources plural lookup.
      if (Build.VERSION.SDK_INT < 11) {
        // older platforms: try seppius-i18n plurals first
        try {
          PluralResources resources = new PluralResources(QipRebornApplication.getInstance().getResources());
          russianPlural = resources.getQuantityString(R.plurals.rb_messages_count_mask, count - 1);
        } catch (Throwable th) {
          // just empty catch to continue through default
        }
      }
      if (russianPlural == null) {
        russianPlural = QipRebornApplication.getInstance().getResources().getQuantityString(R.plurals.rb_messages_count_mask, count - 1);
      }
      String otherMessagesText = QipRebornApplication.getInstance().getResources()
              .getString(R.string.rb_notification_multiple_messages, Integer.valueOf(count - 1), russianPlural);

      Contact c = QipRebornApplication.getContacts().getFirstUnreadMeta();
      setTargetToFirstChat(count, c.getDisplayedName(),  otherMessagesText);
    }
    // The count is broadcast in every case, zero included.
    sendEventsCount(QipRebornApplication.getInstance(), count);
  }

  private void initNotification() {
    notificationManager = (NotificationManager) QipRebornApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    // Built with the service icon and a StartScreen tap target showing the loading text. Nothing
    // is posted here; the target methods post it later.
    notification = new Notification(R.drawable.ic_stat_qip_service, null, System.currentTimeMillis());

    // create a pending intent
    Context context = QipRebornApplication.getInstance();
    Intent notificationIntent = new Intent(context, StartScreen.class);
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    notification.setLatestEventInfo(context.getApplicationContext(), context.getString(R.string.service_name), context.getString(R.string.rb_init_status_loading),
            contentIntent);
  }

  private void sendEventsCount(Context c, int count) {
    // LocalBroadcastManager delivers only to receivers inside this process.
    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c);
    Intent bCast = new Intent(BROADCAST_ACTION_NOTIFICATION_CHANGED);
    bCast.putExtra(EXTRA_NOTIFICATIONS_COUNT, count);
    lbm.sendBroadcast(bCast);
  }
}
