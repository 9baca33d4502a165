/*
 * Tests ListActivity's course grid in parent mode (letter "1") and child mode (letter "4").
 * Courses come from StubServer and are kept in the course table. The offline test reads them back
 * from that table after the network is dropped. Asynchronous results are awaited with waitFor, and
 * row views are built directly through the adapter to check how recycled rows are rebound.
 */
package com.belriza.amfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriza.classes.FileManage;
import com.belriza.classes.VideoGame;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListTest extends AppTestBase {
	@Test
	public void onlineListShowsTheLastMonthsCoursesKeepsThemAndTheirThumbnails() throws Exception {
		ListActivity list = openList("1");
		assertEquals("上学期", ((TextView) list.findViewById(R.id.list_head_a)).getText().toString());
		assertEquals("学数学", ((TextView) list.findViewById(R.id.list_head_b)).getText().toString());
		assertEquals(Arrays.asList("比大小", "认识图形"), titles(list));
		// Month 10's two courses must be stored in the table, not just shown.
		Cursor cs = ListActivity.dbh.getReadableDatabase().rawQuery(
				"select Title from course where Month = ? order by Course_id", new String[] {"10"});
		assertEquals(2, cs.getCount());
		cs.close();
		// The thumbnail is saved under the "amfa" folder and then bound to the first row; both
		// happen asynchronously.
		waitFor(() -> new File(FileManage.getSDPath() + "/amfa/102.png").length() > 0);
		waitFor(() -> ((ImageView) grid(list, R.id.video_list).getChildAt(0).findViewById(R.id.video_picture))
				.getDrawable() != null);
	}

	@Test
	public void aRowShowsAtOnceWhileItsThumbnailIsStillComing() throws Exception {
		ListActivity list = openList("1");
		// Accepts connections but never answers, until it is closed after 3 seconds; getView must
		// return within 1 second, so the thumbnail fetch must not block row binding.
		final ServerSocket silent = new ServerSocket(0);
		new Thread(() -> {
			try {
				Thread.sleep(3000);
				silent.close();
			} catch (Exception e) {
			}
		}).start();
		list.getLvg().add(new VideoGame(9001, "慢", 2, "", "http://127.0.0.1:" + silent.getLocalPort() + "/9001.png", ""));
		GridView grid = grid(list, R.id.video_list);
		long start = System.nanoTime();
		grid.getAdapter().getView(2, null, grid);
		assertTrue(System.nanoTime() - start < 1000000000L);
	}

	@Test
	public void aReusedRowDropsTheDownloadingMark() throws Exception {
		ListActivity list = openList("1");
		// Course state 3 makes the row show the centred mark; rebinding that row to position 0
		// must hide the mark and clear its animation.
		list.getLvg().add(new VideoGame(9002, "下载中", 3, "", "", ""));
		GridView grid = grid(list, R.id.video_list);
		View row = grid.getAdapter().getView(2, null, grid);
		View mark = row.findViewById(R.id.play_button_center_list);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals(row, grid.getAdapter().getView(0, row, grid));
		assertEquals(View.INVISIBLE, mark.getVisibility());
		assertEquals(null, mark.getAnimation());
	}

	@Test
	public void trialShowsTheTrialCourses() throws Exception {
		// Set before the list opens, since the list picks its courses when it starts.
		LoginActivity.sy = 1;
		assertEquals(Arrays.asList("数一数", "认识图形"), titles(openList("1")));
	}

	@Test
	public void monthDotShowsThatMonthAndIsMarked() throws Exception {
		final ListActivity list = openList("1");
		TextView october = (TextView) list.findViewById(R.id.October);
		// The October dot starts in its big selected form for the month shown.
		assertEquals(R.drawable.life_big_point_s, shadowOf(october.getBackground()).getCreatedFromResId());
		TextView september = (TextView) list.findViewById(R.id.September);
		september.performClick();
		// The main looper is not idled during the sleep, so only the immediate effect of the
		// click, an emptied list, can be seen; September's course arrives in waitFor.
		Thread.sleep(1500);
		assertTrue(list.getLvg().isEmpty());
		waitFor(() -> titles(list).equals(Arrays.asList("数一数")));
		assertEquals(R.drawable.life_big_point_s, shadowOf(september.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.life_small_point_s, shadowOf(october.getBackground()).getCreatedFromResId());
	}

	@Test
	public void offlineShowsTheKeptCoursesAndPlaysADownloadFromItsFile() throws Exception {
		openList("1");
		// Only 102 is marked downloaded with a path; 103 stays online-only.
		ListActivity.dbh.getWritableDatabase().execSQL(
				"update course set Download = 1, Path = ? where Course_id = 102",
				new Object[] {FileManage.getSDPath() + "/amfa/102.mp4"});
		offline();
		ListActivity list = openList("1");
		assertEquals(Arrays.asList("比大小", "认识图形"), titles(list));
		// Offline, a downloaded course plays from its file path, while the other shows a toast and
		// starts nothing.
		tap(grid(list, R.id.video_list), 0);
		assertEquals(FileManage.getSDPath() + "/amfa/102.mp4",
				shadowOf(list).getNextStartedActivity().getStringExtra("url"));
		tap(grid(list, R.id.video_list), 1);
		assertEquals("需要联网方可观看", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void practiceEntranceSwitchesBetweenParentAndChild() throws Exception {
		ListActivity parent = openList("1");
		parent.findViewById(R.id.practice_entance).performClick();
		assertEquals("4", shadowOf(parent).getNextStartedActivity().getStringExtra("letter"));
		assertTrue(parent.isFinishing());
		ListActivity child = openList("4");
		// Child mode hides the downloads button.
		assertEquals(View.INVISIBLE, child.findViewById(R.id.list_downloads).getVisibility());
		child.findViewById(R.id.practice_entance).performClick();
		assertEquals("1", shadowOf(child).getNextStartedActivity().getStringExtra("letter"));
	}

	@Test
	public void childModeOpensTheMappedAnimationOrSaysItIsNotOpen() throws Exception {
		ListActivity child = openList("4");
		// Child courses map to animation screens by class name with a "flash" number; the third
		// has no mapping and shows a toast naming it.
		assertEquals(Arrays.asList("数一数动画", "比大小动画", "新课动画"), titles(child));
		int[] flash = {1, 6};
		String[] start = {"StartActivity", "StartActivity2"};
		for (int i = 0; i < 2; i++) {
			tap(grid(child, R.id.video_list), i);
			Intent intent = shadowOf(child).getNextStartedActivity();
			assertEquals("com.pkucollege.myanimationtest." + start[i], intent.getComponent().getClassName());
			assertEquals(flash[i], intent.getIntExtra("flash", 0));
		}
		tap(grid(child, R.id.video_list), 2);
		assertEquals("课件600尚未开放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goBackLeavesTheListAndBackClosesTheDownloadPageFirst() throws Exception {
		ListActivity list = openList("1");
		list.findViewById(R.id.list_goback).performClick();
		assertTrue(list.isFinishing());

		list = openList("1");
		list.findViewById(R.id.list_downloads).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.dlf).getVisibility());
		// The first back closes the open download page, and only the second back finishes the
		// list.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.dlf).getVisibility());
		assertFalse(list.isFinishing());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());

		list = openList("1");
		list.findViewById(R.id.list_downloads).performClick();
		// Going back with the download page open finishes the list and restarts it with letter
		// "1".
		list.findViewById(R.id.list_goback).performClick();
		assertTrue(list.isFinishing());
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("letter"));
	}
}
