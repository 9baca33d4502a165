package com.belriza.amfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belriza.classes.FileManage;
import com.belriza.classes.VideoGame;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListTest extends AppTestBase {
	@Test
	public void onlineListShowsTheMonthsCoursesKeepsThemAndTheirThumbnails() throws Exception {
		ListActivity list = openList("1");
		assertEquals("上学期", ((TextView) list.findViewById(R.id.list_head_a)).getText().toString());
		assertEquals("学数学", ((TextView) list.findViewById(R.id.list_head_b)).getText().toString());
		assertEquals(2, list.getLvg().size());
		VideoGame first = list.getLvg().get(0);
		assertEquals("比大小", first.getName());
		assertTrue(new File(FileManage.getSDPath() + "/amfa/102.png").length() > 0);
	}
}
