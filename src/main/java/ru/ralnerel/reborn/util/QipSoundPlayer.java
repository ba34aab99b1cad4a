/*
 * Plays notification sounds through one MediaPlayer per distinct URI string and reuses that player
 * on later requests. playUri only starts asynchronous preparation, and onPrepared starts playback
 * once the data is ready, so the call returns before any sound is heard. dispose releases every
 * cached player.
 */
package ru.ralnerel.reborn.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.HashMap;

public class QipSoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private HashMap<String, MediaPlayer> uriPlayers = new HashMap<String, MediaPlayer>();

    public void playResource(Context context, int resourceId) {
        // Resource ids are resolved against the ru.ralnerel package, not the caller's package.
        playUri(context, Uri.parse("android.resource://ru.ralnerel/" + Integer.toString(resourceId)));
    }

    public void playUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        // A cached player is reset to the idle state before its data source can be set again. A
        // failure in this branch is ignored and the player stays in the map.
        if (uriPlayers.containsKey(uri.toString())) {
            MediaPlayer mp = uriPlayers.get(uri.toString());
            mp.reset();
            try {
                mp.setDataSource(context, uri);
                mp.setOnPreparedListener(this);
                mp.prepareAsync();
            } catch (Exception e) {
            }
        } else {
            MediaPlayer mp = new MediaPlayer();
            // The notification stream makes volume follow the device's notification volume
            // setting.
            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mp.setLooping(false);
            try {
                mp.setDataSource(context, uri);
                mp.setOnPreparedListener(this);
                mp.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                mp.release();
                return;
            }
            // Only players whose preparation started without an exception are cached.
            uriPlayers.put(uri.toString(), mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    public void dispose() {
        for (MediaPlayer mp : uriPlayers.values()) {
            mp.release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnCompletionListener(QipSoundPlayer.this);
        mp.start();
    }
}
