/*
 * Exercises the update flow against the local HTTP server in stubs/StubServer.java, covering the
 * list screen's update button, a game-data update started directly through UpdateTheApp, and a
 * DownloadTask pointed at a file the server lacks. Results are read from Robolectric's record of
 * dialogs, toasts and started activities, and waitFor polls for those that arrive asynchronously.
 */
package com.belriza.amfa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belriza.classes.DownloadTask;
import com.belriza.classes.FileManage;
import com.belriza.classes.UpdateTheApp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {
	/** Waits for the update dialog, taps "更新" and checks the saved apk is offered to the installer. */
	static void acceptUpdate(final Activity activity, String title) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		// This is built the same way as the target handed to DownloadTask in the last test, so the
		// installer URI must name exactly this file.
		File apk = new File(FileManage.getSDPath() + "/amfagame.apk");
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The server sends stubs/amfagame.apk at /files/amfagame.apk, so equal bytes show that the
		// whole download was saved unchanged.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/amfagame.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void updateButtonDownloadsANewerVersionOrSaysThereIsNone() throws Exception {
		ListActivity list = openList("1");
		list.findViewById(R.id.gxyx).performClick();
		// StubServer's stub.latest defaults to 2, so an update is offered whenever the version the
		// app sends is below 2.
		acceptUpdate(list, "检测到新版本是否更新?");

		// With latest at 1, StubServer answers an empty url for any requested version of 1 or
		// more, which the app reports as already up to date.
		System.setProperty("stub.latest", "1");
		list.findViewById(R.id.gxyx).performClick();
		waitFor(() -> "目前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		offline();
		list.findViewById(R.id.gxyx).performClick();
		// This is read right after the click without waitFor, so the no-network toast must appear
		// synchronously.
		assertEquals("请先链接互联网", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gameDataUpdateAsksItsOwnAddressOncePerRun() throws Exception {
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		new UpdateTheApp(activity, 1).updateBegin();
		acceptUpdate(activity, "检测到新的游戏数据是否更新?");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

		// The sleep and main-looper idle give a second reply time to post a dialog; assertSame
		// then proves that no new dialog appeared.
		new UpdateTheApp(activity, 1).updateBegin();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedDownloadToastsAndOffersNothing() throws Exception {
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		new DownloadTask(activity, new ProgressDialog(activity), FileManage.getSDPath() + "/amfagame.apk")
				.execute("http://update.example/files/missing.apk");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载失败：HTTP 404", ShadowToast.getTextOfLatestToast());
		// A null started activity means no install intent was issued after the failure.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
