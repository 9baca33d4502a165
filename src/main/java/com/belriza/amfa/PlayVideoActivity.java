/*
 * Full-screen player screen that plays the video named by the intent's "url" extra on a
 * SurfaceView through a Player and shows an overlay with play/pause, seek, volume, close,
 * download, replay and home controls. The field ps records the play state (0 not started, 1
 * playing, 2 paused), and the click handlers read and update it. The first start resolves the
 * extra through getPlayPath into a playable path that is kept in url, and replay reuses that path.
 * Completion and badend are public so other code can reopen the overlay at the end or close the
 * screen.
 */
package com.belriza.amfa;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.publicClass.pcActivity;
import com.belriza.classes.Player;
import com.belriza.classes.hopcAct;

public class PlayVideoActivity extends pcActivity {
	private Player player;
	private RelativeLayout controls_all;
	private ImageView home_video;
	private ImageView toplay_video;
	private ImageView center_play;
	private SurfaceView surfaceView;
	private TextView play_time;
	private String url;
	/**
	 * Play state shared by the click handlers: 0 before the first start, 1 while playing, 2 while
	 * paused.
	 */
	private int ps=0;
	private int MaxVoice;
	private int CurrentVoice;
	private AudioManager am;
	private SeekBar skbProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.activity_play);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); 
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();          
		// Screen width in pixels, used to choose between the large (_b) and small (_s) icon sets;
		// for example, 1280 or more picks video_stop_b.
		final int screenWidth = display.getWidth();
		final Intent getintent = getIntent();
		controls_all=(RelativeLayout) findViewById(R.id.controls_all);
		surfaceView = (SurfaceView) this.findViewById(R.id.surface);
		// Tapping the video only shows the overlay again; the full_visions button is what hides
		// it.
		surfaceView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				controls_all.setVisibility(View.VISIBLE);
			}
		});
		play_time =(TextView)findViewById(R.id.play_time);
		final ImageView video_begin=(ImageView)findViewById(R.id.video_begin);
		center_play=(ImageView)findViewById(R.id.center_play);
		center_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The centre button only starts or resumes playback; when ps is 1 a tap does
				// nothing, so pausing is done with video_begin.
				if(ps==0){
					center_play.setImageResource(R.drawable.standby);
					// The local file is decrypted, or the http address passed through, on first
					// start only; the result is kept in url so that replay does not decrypt again.
					url = getPlayPath(getintent.getStringExtra("url"));
					player.playUrl(url);
					if(screenWidth>=1280)
						video_begin.setImageResource(R.drawable.video_stop_b);
					else
						video_begin.setImageResource(R.drawable.video_stop_s);
					ps=1;
				}else if(ps==2){
					player.play();
					center_play.setVisibility(View.INVISIBLE);
					if(screenWidth>=1280)
						video_begin.setImageResource(R.drawable.video_stop_b);
					else
						video_begin.setImageResource(R.drawable.video_stop_s);
					ps=1;
				}
			}
		});
		video_begin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggle button: in state 0 it starts playback, in state 1 it pauses and shows the
				// centre play icon, and in state 2 it resumes.
				if(ps==0){
					center_play.setImageResource(R.drawable.standby);
					url = getPlayPath(getintent.getStringExtra("url"));
					player.playUrl(url);
					if(screenWidth>=1280)
						video_begin.setImageResource(R.drawable.video_stop_b);
					else
						video_begin.setImageResource(R.drawable.video_stop_s);
					center_play.setVisibility(View.INVISIBLE);
					ps=1;
				}else if(ps==1){
					center_play.setImageResource(R.drawable.center_play_b);
					player.pause();
					center_play.setVisibility(View.VISIBLE);
					if(screenWidth>=1280)
						video_begin.setImageResource(R.drawable.video_begin_b);
					else
						video_begin.setImageResource(R.drawable.video_begin_s);
					ps=2;
				}else{
					center_play.setImageResource(R.drawable.center_play_b);
					player.play();
					center_play.setVisibility(View.INVISIBLE);
					if(screenWidth>=1280)
						video_begin.setImageResource(R.drawable.video_stop_b);
					else
						video_begin.setImageResource(R.drawable.video_stop_s);
					ps=1;
				}
			}
		});
		skbProgress = (SeekBar)findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener( new SeekBarChangeEvent() );
		// Player is created after the seek bar and time label exist because it receives them along
		// with the activity and the centre button.
		player=new Player(surfaceView,skbProgress,play_time,PlayVideoActivity.this,center_play);
		am=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The volume bar uses the music stream's own scale, so bar positions map one-to-one onto
		// volume steps.
		MaxVoice=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		CurrentVoice=am.getStreamVolume(AudioManager.STREAM_MUSIC);
		final SeekBar progress_voice=(SeekBar)findViewById(R.id.Progress_voice);
		progress_voice.setMax(MaxVoice);
		progress_voice.setProgress(CurrentVoice);
		progress_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Sets the music volume without showing the system volume UI (flags 0), then reads
				// back the level that was actually applied and moves the bar to it.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				CurrentVoice=am.getStreamVolume(AudioManager.STREAM_MUSIC);
				progress_voice.setProgress(CurrentVoice);
			}
		});
		ImageView full_visions=(ImageView)findViewById(R.id.full_visions);
		full_visions.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				controls_all.setVisibility(View.INVISIBLE);
			}
		}); 
		ImageView close_video=(ImageView)findViewById(R.id.close_video);
		close_video.setOnClickListener(new View.OnClickListener() {	
			  
			@Override
			public void onClick(View v) {
				player.stop();
				finish();
			}
		});
		ImageView download_video=(ImageView)findViewById(R.id.download_video);
		// Download is offered only for network sources, that is, when the url extra contains
		// "http".
		if(getintent.getStringExtra("url").contains("http"))
			download_video.setVisibility(View.VISIBLE);
		download_video.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				player.stop();
				// Calls iWant on the object held in hopcAct.pa, which must be a ListActivity,
				// before this screen closes.
				ListActivity la=(ListActivity) hopcAct.pa;
				la.iWant();
				finish();
			}
		});
		home_video=(ImageView)findViewById(R.id.home_video);
		home_video.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				player.stop();
				finish();
			}
		});
		toplay_video=(ImageView)findViewById(R.id.toplay_video);
		toplay_video.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Replay restarts from the saved url, switches the overlay to its transparent
				// background and hides the replay and home buttons that Completion showed.
				player.playUrl(url);
				center_play.setVisibility(View.INVISIBLE);
				ps=1;
				controls_all.setBackgroundResource(R.drawable.tm);	
				toplay_video.setVisibility(View.INVISIBLE);
				home_video.setVisibility(View.INVISIBLE);
			}
		});
	
	}
	/**
	 * Turns the seek bar position into a media position and seeks once, when the user lets go,
	 * instead of on every change.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener
	{
	    int progress;
	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress,
	                                  boolean fromUser)
	    {		    	
	        // Scales the bar value to milliseconds; for example, with a max of 100, a duration of
	        // 60000 and progress 25 it stores 25*60000/100 = 15000.
	        this.progress = progress * player.mediaPlayer.getDuration()
	                / seekBar.getMax();
	    }
	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar)
	    {
	    	
	    }

	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar)
	    {
	    	player.mediaPlayer.seekTo(progress);
	    }
	}
	/**
	 * Shows the overlay with its opaque background and makes the replay and home buttons visible.
	 */
	public void Completion(){
		controls_all.setVisibility(View.VISIBLE);	
		controls_all.setBackgroundResource(R.drawable.controls_ground_b);	
		toplay_video.setVisibility(View.VISIBLE);
		home_video.setVisibility(View.VISIBLE);
	}
	@Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event)   
	 {  
	    boolean result=false;
		// Only the first back press, not auto-repeats, stops playback and closes the screen; it
		// returns true so the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	player.stop();
			finish();
			result=true;
		}else
			result=super.onKeyDown(keyCode, event); 
	 return result;     
	}
	/**
	 * Shows a short toast and closes the screen.
	 */
	public void badend(){
		Toast.makeText(PlayVideoActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		finish();
	}
}
