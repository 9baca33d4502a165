/*
 * Tests playback across ListActivity, PlayVideoActivity and pcActivity. ShadowMediaPlayer plays
 * only sources registered with addMediaInfo. play therefore registers the course address and the
 * decrypted cache copy as 10-second media, builds the activity and presses the centre button. The
 * MediaPlayer is reached by reflecting into the activity's private player field. Looper time is
 * advanced with idleFor, so the player's one-second refresh and playback position move together.
 */
package com.belriza.amfa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belriza.classes.FileEncryptAndDecrypt;
import com.belriza.classes.FileManage;
import com.belriza.classes.Player;
import com.example.publicClass.pcActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayTest extends AppTestBase {
	/**
	 * The address the list gives course 102 when it is not downloaded; DownloadTest reuses it for
	 * added courses.
	 */
	static final String URL = "http://media.example/flash2mp4/compare.mp4";

	/** The host's part: the player knows the media at this address, 10 seconds long. */
	static PlayVideoActivity play(Intent intent) {
		// MediaInfo(10000, 0) means 10000 ms long with no preparation delay, so prepare completes
		// on the next idle.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(decrypted().getPath()),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		PlayVideoActivity play = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		// The click starts preparation, and the idle then delivers onPrepared, which starts
		// playback.
		play.findViewById(R.id.center_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return play;
	}

	static File decrypted() {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "pku.mp4");
	}

	static PlayVideoActivity play() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class);
		return play(intent.putExtra("url", URL));
	}

	static MediaPlayer mediaPlayer(PlayVideoActivity play) throws Exception {
		Field player = PlayVideoActivity.class.getDeclaredField("player");
		player.setAccessible(true);
		// Null after Player.stop has released it.
		return ((Player) player.get(play)).mediaPlayer;
	}

	static File encryptedFile(String path, byte[] content) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		// Encrypts in place with key "123", so the file begins with 3 key bytes, matching
		// keyLength 3 in DownloadTest.
		new FileEncryptAndDecrypt().encrypt(path, "123");
		return file;
	}

	@Test
	public void gridClickPlaysTheCourseAddressOrItsDecryptedDownload() throws Exception {
		ListActivity list = openList("1");
		tap(grid(list, R.id.video_list), 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(URL, intent.getStringExtra("url"));

		byte[] video = "the course video".getBytes("UTF-8");
		encryptedFile(FileManage.getSDPath() + "/amfa/102.mp4", video);
		ListActivity.dbh.getWritableDatabase().execSQL("update course set Download = 1 where Course_id = 102");
		list = openList("1");
		tap(grid(list, R.id.video_list), 0);
		// Removing any older copy from the external folder lets the later assert show that the
		// decrypted copy went only to the cache.
		new File("/sdcard/.pkucollege/pku.mp4").delete();
		PlayVideoActivity play = play(shadowOf(list).getNextStartedActivity());
		assertArrayEquals(video, Files.readAllBytes(decrypted().toPath()));
		assertFalse(new File("/sdcard/.pkucollege/pku.mp4").exists());
		assertTrue(mediaPlayer(play).isPlaying());
	}

	@Test
	public void controlsPlayPauseSeekSetVolumeHideAndReplay() throws Exception {
		PlayVideoActivity play = play();
		MediaPlayer mp = mediaPlayer(play);
		View center = play.findViewById(R.id.center_play);
		assertTrue(mp.isPlaying());
		assertEquals(View.INVISIBLE, center.getVisibility());
		// Refreshes run at 0, 1 and 2 seconds; position 2500 floors to "00:02" over "00:10".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("00:02/00:10", ((TextView) play.findViewById(R.id.play_time)).getText().toString());

		play.findViewById(R.id.video_begin).performClick();
		assertFalse(mp.isPlaying());
		assertEquals(View.VISIBLE, center.getVisibility());
		center.performClick();
		assertTrue(mp.isPlaying());

		SeekBar seek = (SeekBar) play.findViewById(R.id.skbProgress);
		// Half of the bar, then a simulated finger release; the seek happens on release and lands
		// at 10000 / 2 = 5000 ms.
		seek.setProgress(seek.getMax() / 2);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, mp.getCurrentPosition());

		((SeekBar) play.findViewById(R.id.Progress_voice)).setProgress(3);
		AudioManager am = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		View controls = play.findViewById(R.id.controls_all);
		play.findViewById(R.id.full_visions).performClick();
		assertEquals(View.INVISIBLE, controls.getVisibility());
		play.findViewById(R.id.surface).performClick();
		assertEquals(View.VISIBLE, controls.getVisibility());

		// Six more seconds from 5000 ms passes the 10-second end, so completion shows the replay
		// and home buttons.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(mp.isPlaying());
		View replay = play.findViewById(R.id.toplay_video);
		assertEquals(View.VISIBLE, replay.getVisibility());
		assertEquals(View.VISIBLE, play.findViewById(R.id.home_video).getVisibility());
		replay.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mp.isPlaying());
		assertEquals(View.INVISIBLE, replay.getVisibility());
	}

	@Test
	public void errorToastsAndClosesAndCloseHomeBackStopThePlayer() throws Exception {
		PlayVideoActivity play = play();
		// Error 1 with extra 0 reaches onError, then badend, which shows the network toast and
		// finishes.
		shadowOf(mediaPlayer(play)).invokeErrorListener(1, 0);
		assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
		assertTrue(play.isFinishing());

		// 0 stands for the back key; every exit path must release the player (END state) and
		// finish.
		for (int id : new int[] {R.id.close_video, R.id.home_video, 0}) {
			play = play();
			MediaPlayer mp = mediaPlayer(play);
			if (id == 0) {
				play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				play.findViewById(id).performClick();
			}
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
			assertTrue(play.isFinishing());
		}
	}

	@Test
	public void downloadButtonOpensTheListsDownloadPage() throws Exception {
		ListActivity list = openList("1");
		tap(grid(list, R.id.video_list), 0);
		PlayVideoActivity play = play(shadowOf(list).getNextStartedActivity());
		View download = play.findViewById(R.id.download_video);
		// Shown for a streamed course; clicking it finishes playback and leaves the list on its
		// download page with the selected icon.
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		assertTrue(play.isFinishing());
		assertEquals(View.VISIBLE, list.findViewById(R.id.dlf).getVisibility());
		assertEquals(R.drawable.download_page_b,
				shadowOf(((ImageView) list.findViewById(R.id.list_downloads)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void playBunDecryptsPdfAndMp4OpensThemByTypeAndResumeRemovesTheCopies() throws Exception {
		// The controller is kept to drive pause and resume later.
		ActivityController<pcActivity> controller = Robolectric.buildActivity(pcActivity.class).setup();
		pcActivity pc = controller.get();
		String dir = FileManage.getSDPath() + "/course/";
		byte[] content = "course file".getBytes("UTF-8");
		File pku = new File("/sdcard/.pkucollege/");
		// Each entry gives the source name, the decrypted copy's name and the MIME type expected
		// on the view intent.
		String[][] files = {{"a.pdf", "pku.pdf", "application/pdf"}, {"b.mp4", "pku.mp4", "video/*"}};
		for (String[] f : files) {
			pc.playBun(encryptedFile(dir + f[0], content).getPath());
			Intent view = shadowOf(pc).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(new File(pku, f[1]).getPath(), view.getData().getPath());
			assertEquals(f[2], view.getType());
			assertArrayEquals(content, Files.readAllBytes(new File(pku, f[1]).toPath()));
		}
		// An unencrypted file is opened from its own path, with the type reported by pc.getType.
		File txt = new File(dir + "c.txt");
		Files.write(txt.toPath(), content);
		pc.playBun(txt.getPath());
		Intent view = shadowOf(pc).getNextStartedActivity();
		assertEquals(txt.getPath(), view.getData().getPath());
		assertEquals(pc.getType(txt), view.getType());

		// Pausing and resuming must delete both decrypted copies.
		controller.pause().resume();
		assertFalse(new File(pku, "pku.pdf").exists());
		assertFalse(new File(pku, "pku.mp4").exists());
	}
}
