/*
 * Keeps one MediaPlayer in a static field that all callers share. playSound creates the player on
 * first use and otherwise resets it, so starting a new file stops the one playing. pause halts
 * playback, and release frees the player; the next playSound after a release builds a fresh one.
 */
package com.evvirio.bpm.im.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one chat voice file at a time.
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;

    /**
     * Plays the local file at filePath; onCompletionListener is called when it ends.
     */
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // After a playback error the shared player is reset so that the next playSound
                    // can set a new data source. Returning false makes the player also call the
                    // completion listener.
                    mMediaPlayer.reset();
                    return false;
                }
            });
        } else {
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            // prepare is synchronous, so the calling thread waits until the file is ready.
            // Failures are only printed, and the sound then does not play.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
