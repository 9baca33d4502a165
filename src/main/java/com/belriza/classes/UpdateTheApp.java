/*
 * Checks a remote server once per process for newer game data and offers to download it.
 * updateBegin guards the check with a static flag, and updateApk runs an HTTP POST on a worker
 * thread. The reply is handed through the handler field to the thread that built this object,
 * where a confirm dialog or a toast is shown. Confirming starts a DownloadTask that writes to
 * amfagame.apk under external storage, with a progress dialog whose cancel callback cancels the
 * task.
 */
package com.belriza.classes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTheApp {
    private Context context;
    /**
     * Version number sent to the server as the L query parameter.
     */
    private int entrancelv;
    /**
     * Static, so the guard covers every instance; it is set before the network check, so an
     * offline first call still blocks all later ones.
     */
    public static boolean once = false;

    public UpdateTheApp(Context context,int version) { // 构造函数
        this.context = context;
        this.entrancelv = version;
    }

    public void updateBegin() {
        if (!once) {
            once = true;
            updateApk();
        }
    }

    // 更新游戏版本
    private void updateApk() {
        // When offline, no thread is started and a toast asks the user to connect first.
        if (isNetworkAvailable()) {
            new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        String hpurl = "http://updates.example/pad/book/amfagame?L="+entrancelv;
                        HttpPost httpPost = new HttpPost(hpurl);
                        HttpParams par = httpPost.getParams();
                        // Connecting and reading each wait at most 10 seconds; a timeout surfaces
                        // as an IOException that is caught below.
                        HttpConnectionParams.setConnectionTimeout(par, 10000);
                        HttpConnectionParams.setSoTimeout(par, 10000);
                        HttpResponse httpResponse = httpClient.execute(httpPost);

                        // Any non-200 status ends the thread silently, with no message sent to the
                        // handler.
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            String result = EntityUtils.toString(httpResponse.getEntity());
                            // Carriage returns are stripped before parsing; a reply without a
                            // result object throws JSONException, which is only logged.
                            result = result.replaceAll("\r", "");
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject obj = jsonObject.getJSONObject("result");
                            String url = obj.optString("url");
                            // 根据url得到游戏所在位置
                            if (!url.equals("")) {
                                File apkFile = new File(Environment
                                        .getExternalStorageDirectory()
                                        + "/amfagame.apk");
                                // A file left at the target path by an earlier download is removed
                                // before the new one is offered.
                                if (apkFile.exists()) {
                                    apkFile.delete();
                                }
                                Message msg = new Message();
                                // what 1 carries the download URL; the else branch leaves what at
                                // 0 and carries a text for a toast.
                                msg.what = 1;
                                msg.obj = url;
                                handler.sendMessage(msg);

                            } else {
                                Message msg = new Message();
                                msg.obj = "目前已是最新版本";
                                handler.sendMessage(msg);
                            }

                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                };
            }.start();

        } else {
            Toast.makeText(context, "请先链接互联网", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Created with the no-argument constructor while the instance is built, so it is bound to that
     * thread's Looper; constructing UpdateTheApp on the main thread lets the dialogs and toasts
     * here run on the UI thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Both message kinds put a String in obj; upUrl is final so the click listener can
            // capture it.
            final String upUrl = msg.obj.toString();
            if (msg.what == 1) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("检测到新的游戏数据是否更新?");
                dialog.setPositiveButton("更新",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                // Each click creates a new progress dialog and hands it to the
                                // task together with the target file path.
                                ProgressDialog mProgressDialog;
                                mProgressDialog = new ProgressDialog(context);
                                mProgressDialog.setMessage("正在下载，请稍后。");
                                mProgressDialog.setIndeterminate(true);
                                mProgressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                mProgressDialog.setCancelable(true);

                                // execute this when the downloader must be
                                // fired
                                final DownloadTask downloadTask = new DownloadTask(
                                        context, mProgressDialog,
                                        Environment.getExternalStorageDirectory()
                                                + "/amfagame.apk");
                                downloadTask.execute(upUrl);

                                // This false replaces the earlier true, so the back key does not
                                // dismiss the dialog; the listener below still cancels the task
                                // whenever the dialog is cancelled.
                                mProgressDialog.setCancelable(false);
                                mProgressDialog
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(
                                                    DialogInterface dialog) {
                                                downloadTask.cancel(true);
                                            }
                                        });

                            }
                        });
                dialog.show();
            } else {
                Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
                        .show();
            }
        };

    };

    // 判断网络是否可用
    private boolean isNetworkAvailable() {
        // True only when an active network exists and reports itself available; with no active
        // network the method returns false rather than dereferencing null.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null) {
            return manager.getActiveNetworkInfo().isAvailable();
        } else {
            return false;
        }
    }
}
