/*
 * Runs the download of the first URL argument off the main thread and reports progress through the
 * shared ProgressDialog. doInBackground returns null on success or an error text on failure, and
 * onPostExecute branches on that value. Progress values are whole percentages, 0 to 100, pushed
 * through publishProgress to onProgressUpdate on the main thread.
 */
package com.belriza.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包到savePath，显示百分比进度，完成后交给安装程序。
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private ProgressDialog mProgressDialog;
	private String savePath;

	public DownloadTask(Context context, ProgressDialog mProgressDialog, String savePath) {
		this.context = context;
		this.mProgressDialog = mProgressDialog;
		this.savePath = savePath;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(String... sUrl) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(sUrl[0]).openConnection();
			// A non-200 status stops the task before savePath is opened, with an error text such
			// as "HTTP 404".
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "HTTP " + connection.getResponseCode();
			}
			// -1 when the server sends no length; then no progress is published and the dialog is
			// never switched to determinate.
			int fileLength = connection.getContentLength();
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(savePath);
			try {
				byte[] data = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// Checked once per 4096-byte chunk, so cancellation takes effect at the next
					// read.
					if (isCancelled()) {
						return "cancelled";
					}
					output.write(data, 0, count);
					total += count;
					if (fileLength > 0) {
						// total is a long, so total * 100 cannot overflow an int on large files;
						// e.g. 2048 of 8192 bytes gives 25.
						publishProgress((int) (total * 100 / fileLength));
					}
				}
			} finally {
				output.close();
				input.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including connect or file-open errors, becomes its toString for the
			// toast.
			return e.toString();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		mProgressDialog.dismiss();
		if (result != null) {
			Toast.makeText(context, "下载失败：" + result, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Needed because context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(savePath)),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
}
