package com.selnotro.atwork.modules.voip.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.selnotro.atwork.infrastructure.utils.LogUtil;

/**
 * Rings, looping the device's ringtone, while a call waits to be answered. A ringtone that can't
 * be played is logged and the call goes on silently.
 */
public class RingtonePlayer {

    private static final RingtonePlayer sInstance = new RingtonePlayer();

    private MediaPlayer mPlayer;

    public static RingtonePlayer getInstance() {
        return sInstance;
    }

    /** Starts ringing; ringing that already runs goes on. */
    public synchronized void play(Context context) {
        // A player that was stopped counts as not ringing, so it is released and a new one is
        // built below.
        if (mPlayer != null && mPlayer.isPlaying()) {
            return;
        }
        release();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // With no default ringtone set on the device, the call does not ring.
        if (uri == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            // MediaPlayer only applies audio attributes that are set before prepare().
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(context.getApplicationContext(), uri);
            player.setLooping(true);
            // prepare() blocks until the player is ready to start.
            player.prepare();
            player.start();
            // The player is kept only once it has started, so a failed start leaves mPlayer null.
            mPlayer = player;
        } catch (Exception e) {
            LogUtil.e("voip", "ringtone not played -> " + e);
            // The failed player was never kept, so it is freed here.
            player.release();
        }
    }

    /** Stops ringing; release frees the player, and play makes a new one. */
    public synchronized void stop() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            // A stopped MediaPlayer can't start again without another prepare(). The next play()
            // releases it and makes a new one.
            mPlayer.stop();
        }
    }

    /** Frees the player, ringing or not. */
    public synchronized void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
