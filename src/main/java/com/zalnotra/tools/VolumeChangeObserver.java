/*
 * Watches the system's volume broadcasts and passes the music stream's new level to one listener.
 * The constructor takes the AudioManager from the context. registerReceiver adds the receiver on
 * that same context and unregisterReceiver removes it, so the two must be called in pairs. The
 * listener has to be set before registering, because the receiver calls it with no null check.
 * getMaxMusicVolume gives the scale that the current level is read against.
 */
package com.zalnotra.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/** Reports changes of the media (music stream) volume while registered. */
public class VolumeChangeObserver {
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }

    private final Context context;
    private final AudioManager audioManager;
    private VolumeChangeListener volumeChangeListener;
    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the stream extra reads as -1, which matches no stream, so it is
            // ignored along with changes to the ring, alarm and other streams.
            if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                volumeChangeListener.onVolumeChanged(getCurrentMusicVolume());
            }
        }
    };

    public VolumeChangeObserver(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurrentMusicVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxMusicVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        this.volumeChangeListener = volumeChangeListener;
    }

    public void registerReceiver() {
        context.registerReceiver(volumeReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(volumeReceiver);
    }
}
