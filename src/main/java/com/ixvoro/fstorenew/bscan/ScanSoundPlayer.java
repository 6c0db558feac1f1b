/*
 * Plays a cash-success, cash-failure or scan prompt from raw resources and vibrates according to
 * the ringer mode. Each play method rebuilds the MediaPlayer only when the requested sound differs
 * from currentSound, setting fileDescriptor just before createPlayer reads and closes it. It then
 * calls playAndVibrate when its LocalCache setting is 1. Player errors either finish the activity
 * or close the player, and close clears currentSound so the next play builds a new one.
 */
package com.ixvoro.fstorenew.bscan;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.cache.LocalCache;

import java.io.Closeable;
import java.io.IOException;

/**
 * 扫描提示音
 */
public final class ScanSoundPlayer
    implements MediaPlayer.OnErrorListener, Closeable {

  /**
   * Set by a play method right before createPlayer, which reads and closes it; it is not reused
   * after that.
   */
  private AssetFileDescriptor fileDescriptor;
  private static final String TAG = ScanSoundPlayer.class.getSimpleName();

  private final Activity activity;
  private MediaPlayer player;
  private String currentSound;
  private boolean soundEnabled;
  private boolean vibrateEnabled;


  public ScanSoundPlayer(Activity activity) {
    this.activity = activity;
    setStreamControl();
  }

  /**
   * 播放现金成功提示声
   */
  public void playSuccess() {
    // Playing the same sound again reuses the prepared player, while a switch releases the old
    // player first; the 0.5 volume here overrides the 0.1 set in createPlayer, which the scan beep
    // keeps.
    if (currentSound != "CashSuccess") {

      fileDescriptor = this.activity.getResources().openRawResourceFd(R.raw.cashsuccess);

      if (player != null) {
        player.release();
      }
      player = createPlayer(this.activity);
      player.setVolume(0.5f, 0.5f);
      currentSound = "CashSuccess";
    }

    if (LocalCache.getInstance().getCashVoice() == 1)
      playAndVibrate();

  }

  /**
   * 播放现金失败提示声
   */
  public void playFail() {
    if (currentSound != "CashFail") {

      fileDescriptor = this.activity.getResources().openRawResourceFd(R.raw.cashfail);

      if (player != null) {
        player.release();
      }
      player = createPlayer(this.activity);
      player.setVolume(0.5f, 0.5f);
      currentSound = "CashFail";
    }

    if (LocalCache.getInstance().getCashVoice() == 1)
      playAndVibrate();

  }

  /**
   * 播放普通扫描提示声
   */
  public void playScan() {
    if (currentSound != "Scan") {

      fileDescriptor = this.activity.getResources().openRawResourceFd(R.raw.beep);
      if (player != null) {
        player.release();
      }
      player = createPlayer(this.activity);
      currentSound = "Scan";
    }
    if (LocalCache.getInstance().getScanVoice() == 1)
      playAndVibrate();

  }

  public synchronized void setStreamControl() {
    if (player == null) {
      activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
  }

  /**
   * Ringer modes are exclusive and are read on every call: normal plays the sound, vibrate
   * vibrates for 200 ms, and silent does neither.
   */
  public synchronized void playAndVibrate() {
    soundEnabled = isNormalRingerMode(activity);
    vibrateEnabled = isVibrateMode(activity);

    if (soundEnabled && player != null) {
      player.start();
    }
    if (vibrateEnabled) {
      Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(200);
    }
  }

  public static boolean isNormalRingerMode(Context context) {

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
  }

  public static boolean isVibrateMode(Context context) {

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    return audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
  }

  /**
   * The descriptor may be closed once setDataSource returns, so the finally block closes it either
   * way. prepare is synchronous, so the returned player can start at once; an IOException releases
   * the player and returns null.
   */
  public MediaPlayer createPlayer(Context context) {
    MediaPlayer mediaPlayer = new MediaPlayer();
    try {
      try {
        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
            fileDescriptor.getStartOffset(),
            fileDescriptor.getLength());

      } finally {
        fileDescriptor.close();
      }
      mediaPlayer.setOnErrorListener(this);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setLooping(false);
      mediaPlayer.setVolume(0.1f, 0.1f);
      mediaPlayer.prepare();
      return mediaPlayer;
    } catch (IOException ioe) {
      Log.w(TAG, ioe);
      mediaPlayer.release();
      return null;
    }
  }

  /**
   * Returning true marks the error handled, so the player does not go on to report completion.
   */
  @Override
  public synchronized boolean onError(MediaPlayer mp, int what, int extra) {

    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {

      // the media server died, so finish
      activity.finish();
    } else {
      // possibly media player error, so release the player
      close();
      setStreamControl();

    }
    return true;
  }

  @Override
  public synchronized void close() {

    if (player != null) {

      // Release runs one second later on a Handler bound to the calling thread's Looper, on the
      // player held now; the next sound builds a new player.
      final MediaPlayer closing = player;
      player = null;
      currentSound = null;
      // new Handler() needs a Looper on the calling thread and throws on a thread without one.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          closing.release();
          closing.setOnErrorListener(null);
        }
      }, 1000);
    }
  }
}
