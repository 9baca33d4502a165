/*
 * Tests ListActivity's download and delete pages against the course table in ListActivity.dbh, the
 * shadow DownloadManager, the files under the SD path's "amfa" folder and the row views. In the
 * Download column, the tests expect 3 while a course is enqueued, 1 once it is stored and 2 after
 * a failed download or a deletion. The list for letter "1" holds courses 102 and 103 at positions
 * 0 and 1.
 */
package com.belriza.amfa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.belriza.classes.FileEncryptAndDecrypt;
import com.belriza.classes.FileManage;
import com.belriza.classes.VideoGame;
import com.belriza.classes.vgDowAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestBase {
	static String video(int id) {
		// Destination used for a course, e.g. id 102 gives "<sd>/amfa/102.mp4".
		return FileManage.getSDPath() + "/amfa/" + id + ".mp4";
	}

	static String row(int id, String column) {
		// The course must exist; getString on an empty cursor throws.
		Cursor cs = ListActivity.dbh.getReadableDatabase().rawQuery(
				"select " + column + " from course where Course_id = ?", new String[] {"" + id});
		cs.moveToFirst();
		String value = cs.getString(0);
		cs.close();
		return value;
	}

	/** Opens the download page of list "1", ticks the given positions (or all) and starts the downloads. */
	static ListActivity download(boolean all, int... positions) throws Exception {
		ListActivity list = openList("1");
		// The first click opens the download page; the same button clicked again starts downloads
		// of the ticked rows.
		list.findViewById(R.id.list_downloads).performClick();
		// Lets the page's grid lay out its rows before they are tapped.
		shadowOf(Looper.getMainLooper()).idle();
		GridView page = grid(list, R.id.video_list_fra);
		if (all) {
			list.findViewById(R.id.all_true).performClick();
		}
		for (int p : positions) {
			tap(page, p);
		}
		list.findViewById(R.id.list_downloads).performClick();
		return list;
	}

	static void assertEnqueued(ListActivity list, int position, int id) {
		DownloadManager dm = (DownloadManager) list.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("3", row(id, "Download"));
		// The request is found through the download_id the app stored in the course row.
		DownloadManager.Request request = shadowOf(dm).getRequest(Long.parseLong(row(id, "download_id")));
		assertEquals(video(id), shadowOf(request).getDestination().getPath());
		assertEquals(View.VISIBLE, grid(list, R.id.video_list_fra).getChildAt(position)
				.findViewById(R.id.down_loading).getVisibility());
	}

	@Test
	public void tickedCoursesAreEnqueuedAndMarkedDownloading() throws Exception {
		ListActivity list = download(false, 0, 1);
		assertEnqueued(list, 0, 102);
		assertEnqueued(list, 1, 103);
	}

	@Test
	public void selectAllEnqueuesEveryCourse() throws Exception {
		ListActivity list = download(true);
		assertEnqueued(list, 0, 102);
		assertEnqueued(list, 1, 103);
	}

	@Test
	public void aScrolledPageMarksTheRowsOnScreen() throws Exception {
		ListActivity list = openList("1");
		// Thirty extra courses make the page longer than the screen, so scrolling to the end moves
		// the first visible row past 0.
		for (int id = 9000; id < 9030; id++) {
			list.getLvg().add(new VideoGame(id, "课" + id, 2, "", "", PlayTest.URL));
		}
		list.findViewById(R.id.list_downloads).performClick();
		list.findViewById(R.id.all_true).performClick();
		GridView page = grid(list, R.id.video_list_fra);
		page.setSelection(list.getLvg().size() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.getFirstVisiblePosition() > 0);
		list.findViewById(R.id.list_downloads).performClick();
		// Every row on screen must show the marker, whatever its adapter position.
		for (int c = 0; c < page.getChildCount(); c++) {
			assertEquals(View.VISIBLE, page.getChildAt(c).findViewById(R.id.down_loading).getVisibility());
		}
	}

	@Test
	public void aReusedRowShowsItsOwnStateAndIsTickedOnce() throws Exception {
		ListActivity list = openList("1");
		list.getLvg().add(new VideoGame(9002, "下载中", 3, "", "", ""));
		list.findViewById(R.id.list_downloads).performClick();
		GridView page = grid(list, R.id.video_list_fra);
		vgDowAdapter adapter = (vgDowAdapter) page.getAdapter();
		// Row built for position 2 (state 3, downloading), then reused twice for position 0.
		View row = adapter.getView(2, null, page);
		View type = row.findViewById(R.id.download_type);
		adapter.getView(0, row, page);
		adapter.getView(0, row, page);
		assertEquals(View.VISIBLE, type.getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.down_loading).getVisibility());
		// Binding the same row twice must not add its download_type view to getLiv twice, and
		// rebinding it to the downloading course removes it.
		assertEquals(1, Collections.frequency(adapter.getLiv(), type));
		adapter.getView(2, row, page);
		assertFalse(adapter.getLiv().contains(type));
	}

	@Test
	public void finishedDownloadIsKeptEncryptedAndAnEmptyOneFails() throws Exception {
		ListActivity list = download(false, 0, 1);
		byte[] content = "downloaded video".getBytes("UTF-8");
		// Course 102 gets content and 103 stays empty, so one completion succeeds and the other
		// fails.
		Files.write(new File(video(102)).toPath(), content);
		new File(video(103)).createNewFile();
		for (int id : new int[] {102, 103}) {
			Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(row(id, "download_id")));
			list.sendBroadcast(done);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("1", row(102, "Download"));
		assertEquals(video(102), row(102, "Path"));
		final File decrypted = new File(FileManage.getSDPath() + "/check/102.mp4");
		// Encryption finishes off the main thread, so decryption with the 3-byte key is retried
		// until it yields the original bytes.
		waitFor(() -> {
			try {
				FileEncryptAndDecrypt.decrypt(video(102), decrypted.getPath(), 3);
				return Arrays.equals(content, Files.readAllBytes(decrypted.toPath()));
			} catch (Exception e) {
				return false;
			}
		});
		assertFalse(Arrays.equals(content, Files.readAllBytes(new File(video(102)).toPath())));
		assertEquals("2", row(103, "Download"));
		// After the failure the list shows a toast, finishes and restarts itself with letter "1".
		assertEquals("认识图形下载失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("letter"));
	}

	@Test
	public void deletePageRemovesATappedDownloadOrAllOfThem() throws Exception {
		openList("1");
		for (int id : new int[] {102, 103}) {
			// Both courses get a file and Download = 1 before the list is reopened, so it reads
			// them as downloaded.
			Files.write(new File(video(id)).toPath(), new byte[] {1, 2, 3});
			ListActivity.dbh.getWritableDatabase().execSQL(
					"update course set Download = 1 where Course_id = ?", new Object[] {id});
		}
		ListActivity list = openList("1");
		list.findViewById(R.id.del_video).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a row on the delete page removes its file and resets Download at once; all_true
		// then removes the rest and closes the list.
		tap(grid(list, R.id.video_list_fra), 0);
		assertFalse(new File(video(102)).exists());
		assertEquals("2", row(102, "Download"));
		assertTrue(new File(video(103)).exists());
		list.findViewById(R.id.all_true).performClick();
		assertFalse(new File(video(103)).exists());
		assertEquals("2", row(103, "Download"));
		assertTrue(list.isFinishing());
	}
}
