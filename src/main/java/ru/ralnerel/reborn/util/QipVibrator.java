/*
 * Vibrates the device for a length read from the settings, with one method per event: incoming,
 * outgoing, authorization received, authorization granted and online. Each method reads its length
 * on every call, so a settings change applies at once. A zero or negative length skips vibration.
 */
package ru.ralnerel.reborn.util;

import android.content.Context;
import android.os.Vibrator;

public class QipVibrator {

    private Vibrator vibrator;

    public QipVibrator(Context c) {
        // The Vibrator service is looked up once and reused by every method.
        vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrateIncoming(SettingsHelper settings) {
        long length = settings.getIncomingVibrationLength();
        if (length > 0) {
            vibrator.vibrate(length);
        }
    }

    public void vibrateOutgoing(SettingsHelper settings) {
        long length = settings.getOutgoingVibrationLength();
        if (length > 0) {
            vibrator.vibrate(length);
        }
    }

    public void vibrateAuthReceived(SettingsHelper settings) {
        long length = settings.getAuthReceivedVibrationLength();
        if (length > 0) {
            vibrator.vibrate(length);
        }
    }

    public void vibrateAuthGranted(SettingsHelper settings) {
        long length = settings.getAuthGrantedVibrationLength();
        if (length > 0) {
            vibrator.vibrate(length);
        }
    }

    public void vibrateOnline(SettingsHelper settings) {
        long length = settings.getOnlineVibrationLength();
        if (length > 0) {
            vibrator.vibrate(length);
        }
    }
}
