/*
 * Plays one raw sound at a time through a single static SoundPool. Each play call builds a fresh
 * one-stream pool, starts loading the sound, and registers a load-complete callback that starts
 * playback either looped or once.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundPlayer {
  @SuppressWarnings("deprecation")
  private static SoundPool soundPool;

  // The pool only ever holds one loaded sound, so its sample id is always 1.
  private static void onLoopLoaded(SoundPool pool, int sampleId, int status) {
    // A loop count of -1 repeats until stopped, with both channels at half volume and normal rate.
    soundPool.play(1, 0.5f, 0.5f, 1, -1, 1f);
  }

  private static void onPlayOnceLoaded(SoundPool pool, int sampleId, int status) {
    // A loop count of 0 plays the sound once.
    soundPool.play(1, 0.5f, 0.5f, 1, 0, 1f);
  }

  @SuppressWarnings("deprecation")
  private static void loadSound(Context context, int sound) {
    // Stops and releases the previous pool before it is replaced.
    stopSound();
    if (soundPool != null) {
      soundPool.release();
    }

    // The builder needs API 21; older devices use the constructor with the music stream.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      soundPool = new SoundPool.Builder().setMaxStreams(1).build();
    } else
      soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);

    soundPool.load(context, sound, 1);
  }

  public static void playLooped(Context context, int sound) {
    loadSound(context, sound);
    soundPool.setOnLoadCompleteListener(SoundPlayer::onLoopLoaded);
  }

  public static void playOnce(Context context, int sound) {
    loadSound(context, sound);
    soundPool.setOnLoadCompleteListener(SoundPlayer::onPlayOnceLoaded);
  }

  public static void stopSound() {
    if (soundPool != null) {
      soundPool.stop(1);
    }
  }
}
