/*
 * Drives a MediaPlayer for PlayVideoActivity. playUrl resets and prepares asynchronously.
 * onPrepared then starts playback, hides the centre button and begins a once-per-second refresh of
 * the seek bar and time text. Completion and errors are passed back to the activity. stop cancels
 * the refresh, releases the player and nulls the field. After that, play and pause would throw,
 * while the refresh and surfaceCreated check for null.
 */
package com.belriza.classes;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belriza.amfa.PlayVideoActivity;

public class Player implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		SurfaceHolder.Callback {
	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private TextView play_time;
	private PlayVideoActivity activity;
	private ImageView center_play;
	/**
	 * Created on the thread that builds the Player, so the refresh runs on that thread's looper.
	 */
	private Handler handler = new Handler();
	// 每秒刷新进度条和播放时间
	private Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer == null) {
				return;
			}
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			// Skipped while duration is not yet known (≤ 0) or while the user holds the bar, so
			// the thumb is not pulled from under the finger; the loop still reschedules.
			if (duration > 0 && !skbProgress.isPressed()) {
				// Long math avoids overflow; max 1000, position 2500 and duration 10000 give 250.
				skbProgress.setProgress((int) ((long) skbProgress.getMax() * position / duration));
				play_time.setText(time(position) + "/" + time(duration));
			}
			handler.postDelayed(this, 1000);
		}
	};

	public Player(SurfaceView surfaceView, SeekBar skbProgress, TextView play_time,
			PlayVideoActivity activity, ImageView center_play) {
		this.skbProgress = skbProgress;
		this.play_time = play_time;
		this.activity = activity;
		this.center_play = center_play;
		surfaceView.getHolder().addCallback(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	public void playUrl(String url) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// Returns at once; a bad source or wrong state throws here and goes to badend instead.
			mediaPlayer.prepareAsync();// 准备好后在onPrepared中播放
		} catch (Exception e) {
			e.printStackTrace();
			activity.badend();
		}
	}

	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		handler.removeCallbacks(progress);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Floors to whole seconds and does not cap minutes: 125000 ms gives "02:05", 3725000 ms gives
	 * "62:05".
	 */
	private static String time(int ms) {
		int s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		center_play.setVisibility(View.INVISIBLE);
		// Removing first keeps a single refresh loop when the player is prepared again, for
		// example on replay.
		handler.removeCallbacks(progress);
		handler.post(progress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.Completion();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		activity.badend();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
