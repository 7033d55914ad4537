package org.garvivo.android.shibachinbattery;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Process-wide sound player. Only gachaPlayer is kept between calls; the one-shot sounds create a
 * new MediaPlayer each time and release it once it has played.
 */
public class SoundPlayer
{
	private static SoundPlayer instance = new SoundPlayer();
	private MediaPlayer gachaPlayer = null;

	protected SoundPlayer() {
	}

	public static synchronized SoundPlayer getInstance() {
		return instance;
	}

	/**
	 * A new player is created on every call. The completion listener stops and releases it.
	 */
	public static void playSwitchOn(Context context) {
		MediaPlayer mp = MediaPlayer.create(context, R.raw.tm2_switch001);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.release();
			}
		});
		mp.start();
	}
	
	public static void playSwitchOff(Context context) {
		MediaPlayer mp = MediaPlayer.create(context, R.raw.tm2_switch000);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.release();
			}
		});
		mp.start();
	}

	/**
	 * Discards any earlier gacha player before preparing a new one, so at most one is held at a
	 * time. The sound does not start until resumeGachaSound.
	 */
	public void prepareGachaSound(final Context context) {
		if (gachaPlayer != null) {
			gachaPlayer.stop();
			gachaPlayer.release();
			gachaPlayer = null;
		}
		gachaPlayer = MediaPlayer.create(context, R.raw.gacha_start);
	}

	/**
	 * 音声を再生する
	 * @param context
	 * @param resId	音声のリソースID
	 */
	public void playSound(Context context, int resId) {
		MediaPlayer player = MediaPlayer.create(context, resId);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.release();
			}
		});
		player.start();
	}
	
	public void resumeGachaSound() {
		if(gachaPlayer != null) {
			gachaPlayer.start();
		}
	}

	/**
	 * Has no effect unless a gacha player was already prepared. The new player is created but not
	 * started.
	 */
	public void restartGachaSound(final Context context) {
		if (gachaPlayer != null) {
			gachaPlayer.stop();
			gachaPlayer.release();
			gachaPlayer = MediaPlayer.create(context, R.raw.gacha_start);
		}
	}

	/**
	 * The player is released and dropped even when it was not playing, so a later
	 * resumeGachaSound does nothing until prepareGachaSound is called again.
	 */
	public void stopGachaSound() {
		if(gachaPlayer != null) {
			if(gachaPlayer.isPlaying()) {
				gachaPlayer.stop();
			}
			gachaPlayer.release();
			gachaPlayer = null;
		}
	}
}
