/*
 * Clicks each of LoginActivity's four entrances in turn and checks that the started intent targets
 * ListActivity with the expected letter, and that sy is 1 only after the trial entrance.
 */
package com.belriza.amfa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {
	@Test
	public void eachEntranceOpensItsListAndTheTrialSetsSy() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		int[] ids = {R.id.entrance_learn_n, R.id.entrance_talk, R.id.entrance_subject, R.id.try_entrance};
		String[] letters = {"1", "2", "3", "1"};
		for (int i = 0; i < ids.length; i++) {
			login.findViewById(ids[i]).performClick();
			Intent next = shadowOf(login).getNextStartedActivity();
			assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(letters[i], next.getStringExtra("letter"));
			// sy is rewritten on every click, so it reads 0 three times and then 1.
			assertEquals(i == 3 ? 1 : 0, LoginActivity.sy);
		}
	}
}
