/*
 * Plays a recorded audio file through at most one MediaPlayer at a time. Each play call first
 * stops and releases the previous player, then prepares and starts a new one. stopPlayer clears
 * the field, so later pause or stop calls do nothing until the next play.
 */
package com.belrivan.pinyin;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * 播放录音文件
 */
public class RecordPlayer {
    private final Context context;
    private MediaPlayer mediaPlayer;

    public RecordPlayer(Context context) {
        this.context = context;
    }

    public void playRecordFile(File file) {
        stopPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, Uri.fromFile(file));
            // prepare() is synchronous, so start() follows only once the source is ready; a
            // failure here is printed, and the new player stays in the field without having
            // started.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void pausePlayer() {
        // Pausing only while playing means a call before any play, or after the file ends, does
        // nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
