/*
 * Wraps one Android MediaPlayer that plays audio from a URL on the music stream. Call setContext
 * before loadUrl, which sets the data source and prepares it in place. onPrepared then starts the
 * player it receives. pause and start act on the same player, and stopAndRelease ends it for good.
 */
package com.belbenex.lvke.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {


	/**
	 * Set in the constructor and set to null by stopAndRelease. loadUrl checks it for null, but
	 * pause, start and setOnCompletionListener use it directly.
	 */
	public MediaPlayer mediaPlayer; // 媒体播放器
	private Context context;



	public AudioPlayer() {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音频流的类型
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 暂停
	public void pause() {
		mediaPlayer.pause();
	}

	// 播放
	public void start() {
		mediaPlayer.start();
	}


	public void loadUrl(String url) {
		try {
			if (mediaPlayer != null) {
				// Uses the context stored by setContext. Any exception here is only printed, and
				// for IllegalStateException the URL is also logged. A failed load therefore
				// returns normally and leaves the player unprepared.
				mediaPlayer.setDataSource(context, Uri.parse(url));
				mediaPlayer.prepare(); // 准备播放
			}
		} catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.e("music player error>>>>",url);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	public void setContext(Context context) {
		this.context = context;
	}



	public void stopAndRelease() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// After this the instance cannot play again, and loadUrl quietly does nothing.
			mediaPlayer = null;
		}
	}




	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("mediaPlayer", "onCompletion");


	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.e("mediaPlayer", "onPrepared");
		mp.start();


	}


	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * Hands the listener straight to the current player, so call it before stopAndRelease.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
		mediaPlayer.setOnCompletionListener(onCompletionListener);
	}
}
