/*
 * Drives the login screen into the course list and prints the list's header and item titles,
 * asserting nothing. A missing view id therefore shows up as a NullPointerException at the getText
 * call rather than as a failed assertion.
 */
package com.belriza.amfa;

import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start here (README): LoginActivity in Robolectric, first entrance tapped, the list's titles printed. */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestBase {
	@Test
	public void start() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.entrance_learn_n).performClick();
		// Robolectric records the intent started by the click instead of launching it, and that
		// recorded intent is what openList receives.
		ListActivity list = openList(shadowOf(login).getNextStartedActivity());
		GridView grid = (GridView) list.findViewById(R.id.video_list);
		System.out.println(((TextView) list.findViewById(R.id.list_head_a)).getText() + " "
				+ ((TextView) list.findViewById(R.id.list_head_b)).getText());
		// getChildCount counts the views the GridView currently holds, not the adapter's items, so
		// only titles already laid out are printed.
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println(((TextView) grid.getChildAt(i).findViewById(R.id.video_name)).getText());
		}
	}
}
