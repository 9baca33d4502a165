/*
 * Before each test, starts StubServer and resets the static values a fresh launch would have, so
 * state set by one test does not leak into the next. The helpers drive the app the way a user
 * would: open ListActivity with a letter, tap grid rows, read course titles and drop the network.
 * Waiting is done by draining the main looper between short sleeps, so background work can post
 * its results.
 */
package com.belriza.amfa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;

import com.belriza.classes.UpdateTheApp;
import com.belriza.classes.VideoGame;
import com.belriza.classes.stmon;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** Helpers: the stand-in server up, the app's static state as at a fresh start. */
public abstract class AppTestBase {
	@Before
	public void freshStart() throws Exception {
		StubServer.start();
		stmon.val = "0";
		LoginActivity.sy = 0;
		UpdateTheApp.once = false;
		System.clearProperty("stub.latest");
	}

	/** Runs the main looper until cond holds, letting the app's threads work in between. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Up to 400 rounds of 25 ms, about 10 seconds, each idling the main looper so posted
		// callbacks run.
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// The final idle and assert make a condition that never held fail the test rather than
		// hang it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cond.getAsBoolean());
	}

	static GridView grid(ListActivity list, int id) {
		return (GridView) list.findViewById(id);
	}

	static void tap(GridView grid, int position) {
		// getChildAt counts from the first visible row, so position matches the adapter only while
		// the grid is at its top.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	static List<String> titles(ListActivity list) {
		List<String> titles = new ArrayList<String>();
		for (VideoGame vg : list.getLvg()) {
			titles.add(vg.getName());
		}
		return titles;
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Starts ListActivity with the letter as LoginActivity does, and waits for its courses. */
	static ListActivity openList(String letter) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class);
		return openList(intent.putExtra("letter", letter));
	}

	static ListActivity openList(Intent intent) throws InterruptedException {
		final ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
		// Waits until the grid exists, has an adapter and has laid out at least one row, since
		// courses load asynchronously.
		waitFor(() -> grid(list, R.id.video_list) != null && grid(list, R.id.video_list).getAdapter() != null
				&& grid(list, R.id.video_list).getChildCount() > 0);
		return list;
	}
}
