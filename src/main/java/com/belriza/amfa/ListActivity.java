/*
 * Shows a grid of courses for one category, keeps a local SQLite course table in step with the
 * server, and manages downloading, deleting and launching courses. onCreate reads the login
 * preferences and the "letter" extra, then fills lvg either from a background HTTP call or from
 * the table when offline. Background work reaches the UI only through handler messages: what=1
 * rebuilds the grid and what=2 redraws the month strip. The Download column moves from 2 to 3 when
 * a download is queued and to 1 when the completion broadcast finds a non-empty file. Most mode
 * changes end by finishing this screen and starting a fresh one with the same category.
 */
package com.belriza.amfa;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.publicClass.pcActivity;
import com.belriza.classes.DbHelper;
import com.belriza.classes.DownloadTask;
import com.belriza.classes.FileEncryptAndDecrypt;
import com.belriza.classes.FileManage;
import com.belriza.classes.Saves;
import com.belriza.classes.VideoGame;
import com.belriza.classes.hopcAct;
import com.belriza.classes.stmon;
import com.belriza.classes.vgAdapter;
import com.belriza.classes.vgDelAdapter;
import com.belriza.classes.vgDowAdapter;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends pcActivity {
	private String token;
	private String userid;
	private String online;
	private String catid;
	private TextView head1;
	private TextView head2;
	private RelativeLayout list_top;
	private ImageView practice_entance;
	private GridView video_list;
	private GridView video_list_fra;
	private List<VideoGame> lvg;
	private SharedPreferences sp;//读取用户数据
	private String typeid;
	private ImageView list_downloads;
	private String type;
	private ImageView del_video;
	private LinearLayout dlf;
	private ImageView all_true;
	/**
	 * Select-all toggle for the download page: 0 means nothing is marked, 1 means every
	 * not-yet-downloaded course is marked. Only the all_true handler flips it.
	 */
	private int att = 0;
	/**
	 * Page mode shared by every click handler: 0 is the plain grid, 1 is the download-selection
	 * overlay and 3 is the delete overlay. Buttons check it before acting, so a second tap on the
	 * same button within a mode does not reopen the overlay.
	 */
	private int dp = 0;
	/**
	 * Static, so the download-complete receiver can reuse the helper and rebuild it when it is
	 * null. Each onCreate replaces it with a new helper on the same "course.db".
	 */
	public static DbHelper dbh;
	public static int dbhversion = 1;
	/**
	 * Months the server reports as available, filled only when LoginActivity.sy is 0.
	 * LiveSelectMonth makes only these months clickable.
	 */
	private List<String> monthlist;
	/**
	 * Month label that currently has the large highlight. A month click swaps it, and
	 * monthListVisions sets it on the first call only.
	 */
	private TextView lbtv;
	private String username;
	private LinearLayout month_list;
	/**
	 * Created when the activity is built, so it is bound to the UI thread's looper and
	 * handleMessage runs there even when Mess is called from a worker thread. what=1 rebuilds the
	 * grid adapter over lvg. what=2 carries the month to select as its obj string.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getVideos();
				break;
			case 2:
				monthListVisions(msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Grid adapter over lvg. getVideos creates a new one on every what=1 message.
	 */
	private vgAdapter va;
	/**
	 * Set to 2 by titleString for letters 4 to 6 and left at 0 otherwise. toFlashi reads it to
	 * decide which letter to switch to.
	 */
	int vof = 0;//判断其他还是小学
	
	/**
	 * Receives updateApk's result. what=1 carries a download URL and opens a confirm dialog. Any
	 * other what carries a text that is shown as a toast, for example the "already latest"
	 * message, which is sent with the default what of 0.
	 */
	Handler handlers = new Handler() {  
        public void handleMessage(Message msg) {  
        	// Read before the branch because both branches use obj: it is a URL when what is 1 and
        	// display text otherwise.
        	final String upUrl = msg.obj.toString();
        	if(msg.what == 1){
  				AlertDialog.Builder dialog = new AlertDialog.Builder(ListActivity.this);
  				dialog.setTitle("检测到新版本是否更新?");
  				dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
  					@Override
  					public void onClick(DialogInterface dialogInterface, int i) {
  							ProgressDialog mProgressDialog = new ProgressDialog(ListActivity.this);
  							mProgressDialog.setMessage("正在下载，请稍后。");
  							mProgressDialog.setIndeterminate(true);
  							mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
  							mProgressDialog.setCancelable(true);
  							// The APK is written to a fixed name in the external storage root, the
  							// same path updateApk deletes before it reports a new version.
  							final DownloadTask downloadTask = new DownloadTask(ListActivity.this,mProgressDialog,Environment.getExternalStorageDirectory()+"/amfagame.apk");
  							downloadTask.execute(upUrl);
  							mProgressDialog.setCancelable(false);
  							// Cancelling the progress dialog stops the background download task as
  							// well.
  							mProgressDialog.setOnCancelListener(new OnCancelListener() {
  							     @Override
  							     public void onCancel(DialogInterface dialog) {
  							         downloadTask.cancel(true);
  							     }
  							});
  					}
  				});
  				dialog.show();
        	}else{
  				Toast.makeText(ListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
        	}
		}  
    }; 

	/**
	 * Order matters here: getToken and titleString must run before getLearn, because the request
	 * thread reads userid, token, catid and typeid. The "letter" extra must parse as an integer,
	 * and titleString only sets catid and typeid for values 1 to 6; typeid is read a few lines
	 * later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);
		getToken();//获取用户数据
		del_video = (ImageView)findViewById(R.id.del_video);
		practice_entance = (ImageView) findViewById(R.id.practice_entance);
		list_top = (RelativeLayout)findViewById(R.id.list_top);
		head1 = (TextView)findViewById(R.id.list_head_a);
		head2 = (TextView)findViewById(R.id.list_head_b);
		all_true = (ImageView)findViewById(R.id.all_true);
		dlf = (LinearLayout)findViewById(R.id.dlf);
		video_list_fra = (GridView)findViewById(R.id.video_list_fra);
		month_list = (LinearLayout)findViewById(R.id.month_list);
		// Sets the header texts, catid, typeid and, for letters 4 to 6, the alternate top images
		// and vof=2.
		titleString(Integer.valueOf(getIntent().getStringExtra("letter")));
		lvg = new ArrayList<VideoGame>();
		// Creates a fresh helper before either load path opens the database.
		dbh = new DbHelper(ListActivity.this, "course.db", null, dbhversion);
		//访问网络获取课件
		if(isNetworkAvailable()){
			// "0" is passed through; the request thread reads the month filter from stmon.val
			// instead of this argument.
			getLearn("0");
		}else{
			// Fills lvg synchronously from every row of the course table and then posts what=1 to
			// draw it.
			getLearn_offline();
		}
		list_downloads = (ImageView)findViewById(R.id.list_downloads);
		// typeid "2" comes from letters 4 to 6.
		if(typeid.equals("2")){
			//小孩不可以编辑
			list_downloads.setVisibility(View.INVISIBLE);
			del_video.setVisibility(View.INVISIBLE);
		}
		ImageView gxyx = (ImageView) findViewById(R.id.gxyx);
		gxyx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateApk();	
			}
		});
		//编辑已下载课件
		del_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete overlay opens only from the plain grid. It then stays in mode 3 until
				// the screen is restarted by the back button or by delete-all.
				if(dp == 0){
					//弹出编辑框
					all_true.setVisibility(View.VISIBLE);
					all_true.setImageResource(R.drawable.del_all_video);
					dlf.setVisibility(View.VISIBLE);
					list_downloads.setImageResource(R.drawable.download_page_s);
					getVideosDel();
					dp = 3;
				}
			}
		});
		//下载页面历史课件
		list_downloads.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A network check runs first in both modes, so neither opening the page nor
				// starting downloads happens while offline.
				if(isNetworkAvailable()){
					// The first tap opens the selection overlay in mode 1. A later tap in mode 1
					// starts the selected downloads.
					if(dp ==0){
						all_true.setVisibility(View.VISIBLE);
							dlf.setVisibility(View.VISIBLE);
							list_downloads.setImageResource(R.drawable.download_page_s);
							getVideosDow();
							dp = 1;
					}else{
						// downloadids and jld are parallel lists: entry i of jld is the grid
						// position, as a string, of course i in downloadids. Both are cleared
						// together after the loop so they stay aligned.
						if(dp==1 && downloadids.size() > 0){
							final SQLiteDatabase db = dbh.getWritableDatabase();//数据库
							ContentValues values = new ContentValues();
							// For each selection, the DownloadManager id is stored in download_id
							// and Download is set to 3. The completion receiver later finds the
							// row by that id. For example, with 2 selected courses, 2 requests are
							// queued and 2 rows move to state 3.
							for(int i = 0; i < downloadids.size(); i++){
								// downloadBegin deletes any earlier <id>.mp4 under /amfa and
								// queues the new request. The course name becomes the notification
								// title.
								values.put("download_id", downloadBegin(downloadids.get(i).getUrl(),""+downloadids.get(i).getName(),downloadids.get(i).getId()));
								values.put("Download", "3");
								db.update("course", values, "Course_id = ?", new String[] {downloadids.get(i).getId()+""});
								values.clear();
								//加载状态
								Log.d("PullService", "op:"+jld.get(i));
								View child_view = video_list_fra.getChildAt(Integer.valueOf(jld.get(i)) - video_list_fra.getFirstVisiblePosition());//取得指定position下的View对象
								if(child_view == null) continue;//不在屏幕上的课件没有View
								ImageView child_iv = (ImageView) child_view.findViewById(R.id.down_loading);
								child_iv.setVisibility(View.VISIBLE);
								Animation operatingAnim = AnimationUtils.loadAnimation(ListActivity.this, R.anim.tip);
								LinearInterpolator lin = new LinearInterpolator();
								operatingAnim.setInterpolator(lin);
								child_iv.setAnimation(operatingAnim);
								//去掉赏号
								ImageView download_ify = (ImageView)child_view.findViewById(R.id.download_type);
								download_ify.setVisibility(View.GONE);
								
							}
							// Clearing both lists makes a further tap on the button do nothing
							// until new items are selected.
							downloadids.clear();jld.clear();
						}
					}
				}else{
					Toast.makeText(ListActivity.this, "需要连接网络", Toast.LENGTH_SHORT).show();
				
				}
			}
		});
		// In delete mode this button deletes every downloaded course. In download mode it toggles
		// select-all.
		all_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 3 is set only by the delete button, so this path is reachable only from the
				// delete overlay.
				if(dp == 3){
					//删除全部已下载课件
					final SQLiteDatabase db = dbh.getWritableDatabase();//数据库
					// Download = 1 marks rows whose file finished downloading, set by the
					// completion receiver.
					Cursor cs = db.rawQuery("select * from course where Download = 1", null);
					if(cs.moveToFirst()){
						do{
							File del_f = new File(Environment.getExternalStorageDirectory().getPath()+"/amfa/"+cs.getString(cs.getColumnIndex("Course_id"))+".mp4");
							Log.d("db", cs.getString(cs.getColumnIndex("Course_id")));
							if(del_f != null){
								del_f.delete();
								// The row goes back to state 2 (not downloaded), so it can be
								// offered for download again.
								db.execSQL("update course set Download = '2' where Course_id = '"+cs.getString(cs.getColumnIndex("Course_id"))+"'");
							}
						}while(cs.moveToNext());
					}
					cs.close();
					// Set to "1" before restarting this screen with the same category. The restart
					// also resets dp, att and the selections, because the new instance starts with
					// its field defaults.
					stmon.key = "1";
					Intent intentmy = new Intent(ListActivity.this,ListActivity.class);
					intentmy.putExtra("letter", catid);
					finish();
					startActivity(intentmy);
				}else{
					// Select-all walks the row icons that the current adapter exposed through liv.
					// It adds every course whose state is 2 (not downloaded), with its position,
					// to the two parallel lists.
					if(att == 0){
						all_true.setImageResource(R.drawable.all_true_on_b);
						att = 1;	
						for(int i = 0; i< liv.size(); i++){
							liv.get(i).setImageResource(R.drawable.here_ob_b);
						}
						downloadids.clear();jld.clear();
						// The lists are rebuilt from scratch each time, so toggling repeatedly
						// never adds duplicates.
						for(int ld = 0; ld < lvg.size(); ld++){
							if(lvg.get(ld).getDownload() == 2){
								downloadids.add(lvg.get(ld));jld.add(ld+"");
							}
						}
					}else{
						all_true.setImageResource(R.drawable.all_true_off_b);
						att = 0;
						for(int i = 0; i< liv.size(); i++){
							liv.get(i).setImageResource(R.drawable.here_off_b);
						}
						downloadids.clear();jld.clear();
					}
				}
			}
		});
		listener();
				
		ImageView list_goback = (ImageView)findViewById(R.id.list_goback);
		list_goback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From the plain grid, back leaves the screen with stmon.key "0". From an overlay
				// it restarts the screen instead, which closes the overlay.
				if(dp == 0){
					stmon.key = "0";
					ListActivity.this.finish();
					downloadids.clear();
				}else{
					stmon.key = "1";
					Intent intentmy = new Intent(ListActivity.this,ListActivity.class);
					intentmy.putExtra("letter", catid);
					finish();
					startActivity(intentmy);
				}
			}
		});

		// Switches to the sibling category set (letters 1-3 and 4-6) for the same catid.
		practice_entance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toFlashi();
			}
		});
	}
	/**
	 * Hides the overlay and returns to mode 0. It does not clear downloadids or jld, and it does
	 * not reset att.
	 */
	private void downloadpageclose(){
		dlf.setVisibility(View.INVISIBLE);
		all_true.setVisibility(View.INVISIBLE);
		list_downloads.setImageResource(R.drawable.downloads_s);
		dp = 0;
	}
	/**
	 * The back key is consumed: it returns true. In mode 1 it only closes the overlay. In every
	 * other mode, including the delete overlay, it finishes the screen. Repeated key events fall
	 * through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ){
			if(dp==1){
				downloadpageclose();
			}else{
				stmon.key = "0";
				finish();
			}
		}else{
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}
	/**
	 * Returns the live list backing the grid, not a copy.
	 */
	public List<VideoGame> getLvg() {
		return lvg;
	}

	/**
	 * Opens the download overlay the same way the download button does in mode 0, but with the
	 * download_page_b image.
	 */
	public void iWant() {
		all_true.setVisibility(View.VISIBLE);
		dlf.setVisibility(View.VISIBLE);
		list_downloads.setImageResource(R.drawable.download_page_b);
		getVideosDow();
		dp = 1;	
	}
	/**
	 * With vof 2 (letters 4 to 6) the target letter equals catid. Otherwise it is catid plus 3.
	 * For example, catid "2" with vof 0 gives letter "5", and catid "2" with vof 2 gives letter
	 * "2". A catid other than "1" to "3" gives "0". The current screen finishes before the new one
	 * starts.
	 */
	private void toFlashi(){
		//这里就决定了是否小 学或其他切换
		if(vof == 2){
			Intent intent = new Intent(this, ListActivity.class);
			String val = "0";
			if(catid.equals("1")){
				val = "1";
			}else if(catid.equals("2")){
				val = "2";
			}else if(catid.equals("3")){
				val = "3";
			}
			intent.putExtra("letter",val);
			ListActivity.this.finish();
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, ListActivity.class);
			String val = "0";
			if(catid.equals("1")){
				val = "4";
			}else if(catid.equals("2")){
				val = "5";
			}else if(catid.equals("3")){
				val = "6";
			}
			intent.putExtra("letter",val);
			ListActivity.this.finish();
			startActivity(intent);
		}
	}
	/**
	 * Letters 1 to 3 set typeid "1". Letters 4 to 6 set typeid "2", switch the top background and
	 * entrance image, and set vof to 2. catid is (letter - 1) % 3 + 1, for example letter 5 gives
	 * catid "2". Any other letter changes nothing.
	 */
	private void titleString(int letter) {
		switch (letter) {
		case 1:
			head1.setText("上学期");
			head2.setText("学数学");
			catid = "1";
			typeid = "1";
			break;
		case 2:
			head1.setText("上学期");
			head2.setText("表达训练");
			catid = "2";
			typeid = "1";
			break;
		case 3:
			head1.setText("上学期");
			head2.setText("主题课程");
			catid = "3";
			typeid = "1";
			break;
		case 4:
			head1.setText("上学期");
			head2.setText("学数学");
			catid = "1";
			typeid = "2";	
			list_top.setBackgroundResource(R.drawable.list_top_s);
			practice_entance.setImageResource(R.drawable.learn_entance_s);
			vof = 2;
			break;
		case 5:
			head1.setText("上学期");
			head2.setText("表达训练");
			catid = "2";
			typeid = "2";
			list_top.setBackgroundResource(R.drawable.list_top_s);
			practice_entance.setImageResource(R.drawable.learn_entance_s);
			vof = 2;
			break;
		case 6:
			head1.setText("上学期");
			head2.setText("主题课程");
			catid = "3";
			typeid = "2";
			list_top.setBackgroundResource(R.drawable.list_top_s);
			practice_entance.setImageResource(R.drawable.learn_entance_s);
			vof = 2;
			break;

		default:
			break;
		}
		
	}
	/**
	 * Runs on the UI thread. It reads every row of the course table without filtering by catid or
	 * month, builds the VideoGame list with the /amfa folder as its path, and then posts what=1 so
	 * the grid is drawn.
	 */
	private void getLearn_offline() {
		//离线课件模块
		final SQLiteDatabase db = dbh.getWritableDatabase();//数据库
		Cursor cs = db.query("course", null, null, null, null, null, null);
		if(cs.moveToFirst()){
			do{
				// Uses the stored Picture path, not the server "src", because no server data is
				// available offline.
				VideoGame vg = new VideoGame(cs.getInt(cs.getColumnIndex("Course_id")),cs.getString(cs.getColumnIndex("Title")),cs.getInt(cs.getColumnIndex("Download")),FileManage.getSDPath()+"/amfa",cs.getString(cs.getColumnIndex("Picture")),cs.getString(cs.getColumnIndex("Url")));
				lvg.add(vg);
			}while(cs.moveToNext());
		}
		cs.close();
		Mess(1, "");
	}
	/**
	 * Asks the server for an update URL on a background thread and hands the result to the
	 * handlers Handler, because dialogs and toasts must be shown on the UI thread. A non-200 reply
	 * or any caught exception ends the thread without any feedback to the user.
	 */
	private void updateApk(){
		if(isNetworkAvailable()){
			new Thread(){
				public void run() {
					try {
						HttpClient httpClient = new DefaultHttpClient();
						String hpurl="http://update.example/pad/book/game?L=1";
						HttpPost httpPost = new HttpPost(hpurl);
						HttpParams par = httpPost.getParams();
						// Connection and read timeouts are both 10 seconds, so an unreachable
						// server ends the thread through the IOException catch.
						HttpConnectionParams.setConnectionTimeout(par, 10000);
						HttpConnectionParams.setSoTimeout(par, 10000);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// Carriage returns are removed before parsing. A missing "result"
							// object throws a JSONException, which is caught below.
							String result=EntityUtils.toString(httpResponse.getEntity()).replaceAll("\r", "");
							JSONObject jbob = new JSONObject(result).getJSONObject("result");  
							//更新地址默认在存储空间+amfagame.apk格式
							String url = jbob.optString("url");
							// optString returns "" when "url" is absent, so a missing key is
							// treated as "no new version".
							if(!url.equals("")){
								// Removes any APK left from a previous update so DownloadTask
								// writes a fresh file at the same fixed path.
								File apkFile = new File(Environment.getExternalStorageDirectory()+"/amfagame.apk");
								if(apkFile.exists()){//删除原始
									apkFile.delete();
								}
				            	Message msg = new Message();
				            	msg.what = 1;
				            	msg.obj = url;
				            	 handlers.sendMessage(msg);
							}else{
								// what is left at its default of 0, so the handler shows obj as a
								// toast instead of the update dialog.
								Message msg = new Message();
				            	msg.obj = "目前已是最新版本";
				            	 handlers.sendMessage(msg);
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			Toast.makeText(ListActivity.this, "请先链接互联网", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Fetches the course list on a background thread, upserts each course into the course table,
	 * queues each VideoGame for lvg on the UI thread, and finally posts what=1. Because
	 * handler.post and sendMessage share one queue, the posted list additions run before the
	 * redraw message. A non-200 reply, a missing "data" object or a parse error leaves lvg
	 * unchanged and posts nothing.
	 */
	private void getLearn(final String mon) {
		new Thread(){
			public void run() {
				// LoginActivity.sy selects the endpoint: 1 uses the trylists endpoint, any other
				// value uses lists.
				String uriAPI="http://api.example/api/game/lists/";

				if(LoginActivity.sy==1){
					//试用版
					uriAPI="http://api.example/api/game/trylists/";
				}
				// Logs the endpoint in use; the full response body is logged after a 200 reply.
				Log.d("MainActivity", uriAPI);
				HttpPost httpRequest =new HttpPost(uriAPI);
				// Sends the credentials loaded by getToken together with the category and type
				// that titleString set.
				List <NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", userid));
				params.add(new BasicNameValuePair("user_token", token));
				params.add(new BasicNameValuePair("user_online", online));
				params.add(new BasicNameValuePair("catid", catid));
				params.add(new BasicNameValuePair("user_username", username));
				params.add(new BasicNameValuePair("user_type", type));
				params.add(new BasicNameValuePair("typeid", typeid));
				//已选择过月份
				if(!stmon.val.equals("0")){
					// "0" means no month has been picked yet, so the server applies its own
					// default.
					params.add(new BasicNameValuePair("month", stmon.val));
				}
				// The form is encoded as UTF-8 because the user name may contain non-ASCII
				// characters.
				try{
					httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
					HttpResponse httpResponse= new DefaultHttpClient().execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() ==200){
						String strResult =EntityUtils.toString(httpResponse.getEntity());
						Log.d("MainActivity", strResult);
						try {								
							JSONObject jsonObject = new JSONObject(strResult);  
							// The payload is nested twice: data.data holds month_range, xueqi and
							// list.
							JSONObject jsonObjectData = jsonObject.optJSONObject("data");
							if(jsonObjectData != null){
								String mc = "";
								final SQLiteDatabase db = dbh.getWritableDatabase();//数据库
								//月和学期
								JSONObject jsonObjectDobou = jsonObjectData.optJSONObject("data");
								// Defaults used when sy is not 0: nowMonth stays "1", and mc and
								// grade stay "", which are then written into newly inserted rows.
								String nowMonth = "1";
								String grade = "";
								//公益版月和学期判断
								if(LoginActivity.sy==0){
									// Every month in month_range is kept so LiveSelectMonth can
									// enable exactly those months.
									JSONArray months = jsonObjectDobou.optJSONArray("month_range");
									monthlist = new ArrayList<String>();
									for(int i = 0; i < months.length(); i ++){
										monthlist.add(months.getString(i));
									}
									//最大当前选择月
									mc = months.getString(months.length()-1);
									nowMonth = months.getString(months.length()-1);
									// A month the user already chose wins over the newest one. For
									// example, stmon.val "10" with range ending "11" selects "10".
									if(stmon.val.equals("0")){
										nowMonth = months.getString(months.length()-1);
									}else{
										nowMonth = stmon.val;
									}
									//设置学期
									grade = jsonObjectDobou.optString("xueqi");
								}
								//课件
								JSONArray jsonArray = jsonObjectDobou.optJSONArray("list");
								// Logs how many courses the server returned.
								Log.d("MainActivity", jsonArray.length()+"");
								// Each entry is written to the database first and then queued for
								// lvg, so the table and the grid hold the same courses.
								for(int i = 0; i <jsonArray.length(); i ++){
									JSONObject jsonObjectOne = jsonArray.getJSONObject(i);
									// The local file name is the last path segment of the server
									// URL.
									String[] videoUrl = jsonObjectOne.getString("url").split("/");//得到视频名称
									String videoName = videoUrl[videoUrl.length-1];
									String videoTrueUrl ="";
									// Each replace acts on every occurrence of the substring, not
									// just the extension. For example, ".../lesson1.swf" becomes
									// "lesson1.mp4", and the playable URL becomes the media base
									// plus "lesson1.mp4".
									videoName = videoName.replace("swf", "mp4");
									videoName = videoName.replace("m3u8", "mp4");
									videoName = videoName.replace("flv", "mp4");
									videoTrueUrl = "http://media.example/flash2mp4/"+videoName;
									//判断数据库
									Cursor cs = db.rawQuery("select * from course where Course_id ="+jsonObjectOne.getInt("id"), null);
									if(cs.moveToFirst()){//空判断
										//已有记录则更新
										ContentValues values = new ContentValues();
										values.put("Title", jsonObjectOne.getString("title"));
										values.put("Url", videoTrueUrl);
										// The picture path points to /amfa/<id>.png, while the
										// VideoGame built below uses the server "src" instead.
										values.put("Picture", FileManage.getSDPath()+"/amfa/"+jsonObjectOne.getString("id")+".png");
										//公益版判断要求
										if(LoginActivity.sy==0){
											// Month and semester are overwritten only in the sy ==
											// 0 case, where mc and grade come from the response.
											values.put("Month", mc);
											values.put("Xueqi", grade);
										}
										values.put("type_id", jsonObjectOne.getInt("type_id"));
										values.put("cat_id", jsonObjectOne.getInt("cat_id"));
										values.put("paging_id", jsonObjectOne.getInt("paging_id"));
										values.put("stage_id", jsonObjectOne.getInt("stage_id"));
										values.put("content", jsonObjectOne.getString("content"));
										values.put("order_id", jsonObjectOne.getInt("order_id"));
										values.put("status", jsonObjectOne.getInt("status"));
										db.update("course", values, "Course_id = ?", new String[] {jsonObjectOne.getString("id")});
									}else{
										//新课件则插入
										ContentValues values = new ContentValues();
										// A new course starts in state 2 (not downloaded) with an
										// empty Path.
										values.put("Course_id", jsonObjectOne.getInt("id"));
										values.put("Title", jsonObjectOne.getString("title"));
										values.put("Download",2);
										values.put("Url", videoTrueUrl);
										values.put("Path", "");
										values.put("Picture", FileManage.getSDPath()+"/amfa/"+jsonObjectOne.getString("id")+".png");
										//公益版判断要求
										values.put("Month", mc);
										values.put("Xueqi", grade);	
										values.put("type_id", jsonObjectOne.getInt("type_id"));
										values.put("cat_id", jsonObjectOne.getInt("cat_id"));
										values.put("paging_id", jsonObjectOne.getInt("paging_id"));
										values.put("stage_id", jsonObjectOne.getInt("stage_id"));
										values.put("content", jsonObjectOne.getString("content"));
										values.put("order_id", jsonObjectOne.getInt("order_id"));
										values.put("status", jsonObjectOne.getInt("status"));
										db.insert("course", null, values);
									}
									// State shown on the grid: the stored Download value when the
									// row already existed, otherwise 2 for a freshly inserted
									// course.
									int dt = 2;
									if(cs.moveToFirst()){
										dt = Integer.valueOf(cs.getString(cs.getColumnIndex("Download")));
									}
									final VideoGame vg = new VideoGame(jsonObjectOne.getInt("id"),jsonObjectOne.getString("title"),dt,FileManage.getSDPath()+"/amfa",jsonObjectOne.getString("src"),videoTrueUrl);						
									handler.post(new Runnable() {public void run() {lvg.add(vg);}});//在界面线程加入列表
									// A what=2 message is sent once per course. monthListVisions
									// redraws the strip each time, but it picks the highlighted
									// label from nowMonth only on its first call.
									if(LoginActivity.sy==0){
										Mess(2, nowMonth);
									}
									// Each course's lookup cursor is closed at the end of its
									// iteration.
									cs.close();
								}
							// Sent once after all courses, and only when "data" was present, so
							// the grid is rebuilt once per response.
							Mess(1, "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};

		}.start();
	}
	/**
	 * First resets all twelve month labels to the unavailable image, then marks and wires the
	 * available ones. On the first call only, it chooses the highlighted label from nowMonth.
	 * Every call then gives lbtv the large highlight. For example, nowMonth "10" highlights the
	 * October label.
	 */
	private void monthListVisions(String nowMonth){
		Log.d("litem", stmon.val+"|");
		// The reset runs before LiveSelectMonth, so any month missing from monthlist keeps the
		// unavailable image.
		KillingAllMonth();
		LiveSelectMonth();
		//首次进入时选中当前月份
		if(nm == 1){
			// nm becomes 2 after the first call, so later what=2 messages keep whatever month the
			// user clicked in lbtv.
			nm++;
			// nowMonth must be an integer string. Values outside 1 to 12 match no case and leave
			// lbtv unchanged.
			int month  = Integer.valueOf(nowMonth);
			switch (month) {
			
			case 1:
				lbtv = (TextView)findViewById(R.id.January);
				break;
			case 2:
				lbtv = (TextView)findViewById(R.id.February);
				break;
			case 3:
				lbtv = (TextView)findViewById(R.id.March);
				break;
			case 4:
				lbtv = (TextView)findViewById(R.id.April);
				break;
			case 5:
				lbtv = (TextView)findViewById(R.id.May);
				break;
			case 6:
				lbtv = (TextView)findViewById(R.id.June);
				break;
			case 7:
				lbtv = (TextView)findViewById(R.id.July);
				break;
			case 8:
				lbtv = (TextView)findViewById(R.id.August);
				break;
			case 9:
				lbtv = (TextView)findViewById(R.id.September);
				break;
			case 10:
				lbtv = (TextView)findViewById(R.id.October);
				break;
			case 11:
				lbtv = (TextView)findViewById(R.id.Novembe);
				break;
			case 12:
				lbtv = (TextView)findViewById(R.id.December);
				break;
			}

                  
		}
		// Applied on every call because KillingAllMonth has just reset this label to the small
		// unavailable image.
		lbtv.setBackgroundResource(R.drawable.life_big_point_s);
	}
	/**
	 * Every month listed in monthlist gets the small available image and a click handler. All
	 * twelve handlers follow the same pattern shown for January. Values outside 1 to 12 are
	 * skipped.
	 */
	private void LiveSelectMonth(){
		for(int i = 0; i < monthlist.size(); i++){
			int live_month = Integer.valueOf(monthlist.get(i));
			switch (live_month) {
			case 1:
				final TextView January = (TextView)findViewById(R.id.January);
				January.setBackgroundResource(R.drawable.life_small_point_s);
				// Repeated calls replace the listener rather than adding another one, because a
				// View holds a single click listener.
				January.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking the month that is already selected does nothing, which avoids a
						// second identical request.
						if(!stmon.val.equals("1")){
							stmon.val = "1";
							// The request thread reads stmon.val, which is set on the line before,
							// for its month filter.
							getLearn("1");
							// Clearing lvg here is safe against the new thread, because its list
							// additions are posted to the UI thread and cannot run until this
							// click handler returns.
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);
							lbtv = January;
							downloadpageclose();
						}
					}
				});
				break;
			case 2:
				final TextView February = (TextView)findViewById(R.id.February);
				February.setBackgroundResource(R.drawable.life_small_point_s);
				February.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!stmon.val.equals("2")){
							stmon.val = "2";
							getLearn("2");
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);	
							lbtv = February;
							downloadpageclose();
						}
					}
				});
				break;
			case 3:
				final TextView March = (TextView)findViewById(R.id.March);
				March.setBackgroundResource(R.drawable.life_small_point_s);
				March.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!stmon.val.equals("3")){
							stmon.val = "3";
							getLearn("3");
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);
							lbtv = March;
							downloadpageclose();
						}
					}
				});
				break;
			case 4:
				final TextView April = (TextView)findViewById(R.id.April);
				April.setBackgroundResource(R.drawable.life_small_point_s);
				April.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!stmon.val.equals("4")){
							stmon.val = "4";
							getLearn("4");
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);
							lbtv = April;
							downloadpageclose();
						}
					}
				});
				break;
			case 5:
				final TextView May = (TextView)findViewById(R.id.May);
				May.setBackgroundResource(R.drawable.life_small_point_s);
				May.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!stmon.val.equals("5")){
							stmon.val = "5";
							getLearn("5");
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);
							lbtv = May;
							downloadpageclose();
						}
					}
				});
				break;
			case 6:
				final TextView June = (TextView)findViewById(R.id.June);
				June.setBackgroundResource(R.drawable.life_small_point_s);
				June.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!stmon.val.equals("6")){
							stmon.val = "6";
							getLearn("6");
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);
							lbtv = June;
							downloadpageclose();
						}
					}
				});
				break;
			case 7:
				final TextView July = (TextView)findViewById(R.id.July);
				July.setBackgroundResource(R.drawable.life_small_point_s);
				July.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!stmon.val.equals("7")){
							stmon.val = "7";
							getLearn("7");
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);
							lbtv = July;
							downloadpageclose();
						}
					}
				});
				break;
			case 8:
				final TextView August = (TextView)findViewById(R.id.August);
				August.setBackgroundResource(R.drawable.life_small_point_s);
				August.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!stmon.val.equals("8")){
							stmon.val = "8";
							getLearn("8");
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);
							lbtv = August;
							downloadpageclose();
						}
					}
				});
				break;
			case 9:
				final TextView September = (TextView)findViewById(R.id.September);
				September.setBackgroundResource(R.drawable.life_small_point_s);
				September.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!stmon.val.equals("9")){
							stmon.val = "9";
							getLearn("9");
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);
							lbtv = September;
							downloadpageclose();
						}
					}
				});
				break;
			case 10:
				final TextView October = (TextView)findViewById(R.id.October);
				October.setBackgroundResource(R.drawable.life_small_point_s);
				October.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!stmon.val.equals("10")){
							stmon.val = "10";
							getLearn("10");
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);
							lbtv = October;
							downloadpageclose();
						}
					}
				});
				break;
			case 11:
				final TextView Novembe = (TextView)findViewById(R.id.Novembe);
				Novembe.setBackgroundResource(R.drawable.life_small_point_s);
				Novembe.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!stmon.val.equals("11")){
							stmon.val = "11";
							getLearn("11");
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);
							lbtv = Novembe;
							downloadpageclose();
						}
					}
				});
				break;
			case 12:
				final TextView December = (TextView)findViewById(R.id.December);
				December.setBackgroundResource(R.drawable.life_small_point_s);
				December.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!stmon.val.equals("12")){
							stmon.val = "12";
							getLearn("12");
							lvg.clear();
							lbtv.setBackgroundResource(R.drawable.life_small_point_s);
							lbtv = December;
							downloadpageclose();
						}
					}
				});
				break;

			default:
				break;
			}	
		}
	}
	/**
	 * Gives every month label the unavailable image and then shows one half-year of six labels
	 * based on today's month. It only sets VISIBLE; the other six keep the visibility the layout
	 * gives them.
	 */
	private void KillingAllMonth(){
//		先全部隐藏但只隐藏月份
		 TextView September = (TextView)findViewById(R.id.September);
		 September.setBackgroundResource(R.drawable.dead_small_point_s);
		 TextView October = (TextView)findViewById(R.id.October);
		 October.setBackgroundResource(R.drawable.dead_small_point_s);
		 TextView Novembe = (TextView)findViewById(R.id.Novembe);
		 Novembe.setBackgroundResource(R.drawable.dead_small_point_s);
		 TextView December = (TextView)findViewById(R.id.December);
		 December.setBackgroundResource(R.drawable.dead_small_point_s);
		 TextView January = (TextView)findViewById(R.id.January);
		 January.setBackgroundResource(R.drawable.dead_small_point_s);
		 TextView February = (TextView)findViewById(R.id.February);
		 February.setBackgroundResource(R.drawable.dead_small_point_s);
		 TextView March = (TextView)findViewById(R.id.March);
		 March.setBackgroundResource(R.drawable.dead_small_point_s);
		 TextView April = (TextView)findViewById(R.id.April);
		 April.setBackgroundResource(R.drawable.dead_small_point_s);
		 TextView May = (TextView)findViewById(R.id.May);
		 May.setBackgroundResource(R.drawable.dead_small_point_s);
		 TextView June = (TextView)findViewById(R.id.June);
		 June.setBackgroundResource(R.drawable.dead_small_point_s);
		 TextView July = (TextView)findViewById(R.id.July);
		 July.setBackgroundResource(R.drawable.dead_small_point_s);
		 TextView August = (TextView)findViewById(R.id.August);
		 August.setBackgroundResource(R.drawable.dead_small_point_s);
		 // Calendar.MONTH counts from 0, so 1 is added. For example, March gives 3, which shows
		 // March to August; November gives 11, which shows September to February.
		 int mMonth = Calendar.getInstance().get(Calendar.MONTH) +1;
		 //九月到二月显示上学期月份，其余显示下学期月份
		 if(mMonth == 9 || mMonth == 10 || mMonth == 11 || mMonth == 12 || mMonth == 1 || mMonth == 2){
				September.setVisibility(View.VISIBLE);October.setVisibility(View.VISIBLE);Novembe.setVisibility(View.VISIBLE);
				December.setVisibility(View.VISIBLE);January.setVisibility(View.VISIBLE);February.setVisibility(View.VISIBLE);
			}else{
					March.setVisibility(View.VISIBLE);April.setVisibility(View.VISIBLE);May.setVisibility(View.VISIBLE);
					June.setVisibility(View.VISIBLE);July.setVisibility(View.VISIBLE);
					August.setVisibility(View.VISIBLE);
			}
	}
	/**
	 * First-call flag for monthListVisions: 1 before the initial highlight and 2 afterwards.
	 */
	private int nm = 1;
	/**
	 * Courses marked for download, kept index-aligned with jld.
	 */
	private List<VideoGame> downloadids = new ArrayList<VideoGame>();
	private List<VideoGame> deletes = new ArrayList<VideoGame>();
	/**
	 * Row selection icons taken from whichever selection adapter was installed last. The
	 * select-all toggle repaints these icons.
	 */
	private List<ImageView> liv;
	/**
	 * down_loading views of the selected rows, added and removed together with each selection.
	 */
	private List<ImageView> livl = new ArrayList<ImageView>();
	/**
	 * Grid positions of the selected courses, stored as strings. Because they are strings,
	 * jld.remove(""+position) uses remove(Object) and removes the matching value, not the element
	 * at that index.
	 */
	private List<String> jld = new ArrayList<String> ();
	/**
	 * Runs on the UI thread for every what=1 message. It installs a new adapter over lvg and wires
	 * item clicks. For typeid "1" a click plays the video. For any other typeid it opens an
	 * animation screen in another package.
	 */
	private void getVideos() {
		// 把所有数据给Adapter
		if(va != null){
			// Notifies the previous adapter, if one exists, just before a new adapter replaces it.
			va.notifyDataSetChanged();
		}
		// typeid is passed through so the adapter can draw rows for this category type.
		va = new vgAdapter(this, lvg, typeid);
		// 给GridView设置监听器
		video_list = (GridView) findViewById(R.id.video_list);
		video_list.setAdapter(va);
		video_list.setOnItemClickListener(new OnItemClickListener() {
		@Override
		 public void onItemClick(AdapterView<?> parent, View v, int position,
		     long id) {
				// hopcAct.pa is set to this screen just before the player starts.
				Intent intent = new Intent(ListActivity.this, PlayVideoActivity.class);
				hopcAct.pa = ListActivity.this;
				//家长端播放视频
				if(typeid.equals("1")){
					// A downloaded course (state 1) plays from <path>/<id>.mp4. Anything else
					// streams from the course URL, but only when a network is available.
					if(lvg.get(position).getDownload() == 1){
						intent.putExtra("url", lvg.get(position).getPath()+"/"+lvg.get(position).getId()+".mp4");
						startActivity(intent);
					}else if(isNetworkAvailable()){
						intent.putExtra("url", getPlayPath(lvg.get(position).getUrl()));
						startActivity(intent);
					}else{
						Toast.makeText(ListActivity.this, "需要联网方可观看",  Toast.LENGTH_SHORT).show();
					}
				}else{
					// Course ids are mapped to animation numbers by the table below. 0 means the
					// id has no mapping, and a toast reports the course as not yet open.
					int flash_id = 0;
					String startactivityName = "";
					// Ids 460 to 562 inclusive append "2" to the target activity class name. For
					// example, id 486 maps to animation 1 and opens StartActivity2, while id 242
					// maps to animation 2 and opens StartActivity.
					if(lvg.get(position).getId()<=562 && lvg.get(position).getId()>=460){
						startactivityName = "2";
					}
					//课件id对应的动画编号
					switch(lvg.get(position).getId()){
					// Ids from 237 to 443 select the StartActivity target.
					case 237:
						flash_id = 18;
						break;
					case 238:
						flash_id = 19;
						break;
					case 239:
						flash_id = 20;
						break;
					case 240:
						flash_id = 21;
						break;
					case 241:
						flash_id = 1;
						break;
					case 242:
						flash_id = 2;
						break;
					case 243:
						flash_id = 3;
						break;
					case 244:
						flash_id = 4;
						break;				
					case 245:
						flash_id = 50;
						break;
					case 246:
						flash_id = 51;
						break;
					case 247:
						flash_id = 52;
						break;
					case 248:
						flash_id = 53;
						break;
					case 249:
						flash_id = 34;
						break;
					case 250:
						flash_id = 35;
						break;
					case 251:
						flash_id = 36;
						break;
					case 252:
						flash_id = 37;
						break;
					case 253:
						flash_id = 82;
						break;
					case 254:
						flash_id = 83;
						break;
					case 255:
						flash_id = 84;
						break;
					case 256:
						flash_id = 85;
						break;
					case 257:
						flash_id = 66;
						break;
					case 258:
						flash_id = 67;
						break;
					case 259:
						flash_id = 68;
						break;
					case 260:
						flash_id = 69;
						break;
					case 268:
						flash_id = 86;
						break;
					case 269:
						flash_id = 87;
						break;
					case 270:
						flash_id = 88;
						break;
					case 271:
						flash_id = 89;
						break;
					case 272:
						flash_id = 54;
						break;
					case 273:
						flash_id = 55;
						break;
					case 274:
						flash_id = 56;
						break;
					case 275:
						flash_id = 57;
						break;
					case 276:
						flash_id = 22;
						break;
					case 277:
						flash_id = 23;
						break;
					case 278:
						flash_id = 24;
						break;
					case 279:
						flash_id = 25;
						break;
					case 280:
						flash_id = 5;
						break;
					case 281:
						flash_id = 6;
						break;
					case 282:
						flash_id = 7;
						break;
					case 283:
						flash_id = 8;
						break;
					case 284:
						flash_id = 38;
						break;
					case 285:
						flash_id = 39;
						break;
					case 286:
						flash_id = 40;
						break;
					case 287:
						flash_id = 41;
						break;
					case 288:
						flash_id = 70;
						break;
					case 289:
						flash_id = 71;
						break;
					case 290:
						flash_id = 72;
						break;
					case 291:
						flash_id = 73;
						break;
					case 318:
						flash_id = 26;
						break;
					case 319:
						flash_id = 27;
						break;
					case 320:
						flash_id = 28;
						break;
					case 321:
						flash_id = 29;
						break;
					case 322:
						flash_id = 9;
						break;				
					case 323:
						flash_id = 10;
						break;
					case 324:
						flash_id = 11;
						break;
					case 325:
						flash_id = 12;
						break;
					case 326:
						flash_id = 58;
						break;
					case 327:
						flash_id = 59;
						break;
					case 328:
						flash_id = 60;
						break;
					case 329:
						flash_id = 61;
						break;
					case 330:
						flash_id = 42;
						break;
					case 331:
						flash_id = 43;
						break;
					case 332:
						flash_id = 44;
						break;
					case 333:
						flash_id = 45;
						break;
					case 334:
						flash_id = 90;
						break;
					case 335:
						flash_id = 91;
						break;
					case 336:
						flash_id = 92;
						break;
					case 337:
						flash_id = 93;
						break;
					case 338:
						flash_id = 74;
						break;
					case 339:
						flash_id = 75;
						break;
					case 340:
						flash_id = 76;
						break;
					case 341:
						flash_id = 77;
						break;
					case 390:
						flash_id = 101;
						break;				
					case 391:
						flash_id = 102;
						break;
					case 392:
						flash_id = 103;
						break;				
					case 395:
						flash_id = 104;
						break;
					case 396:
						flash_id = 105;
						break;
					case 397:
						flash_id = 106;
						break;				
					case 398:
						flash_id = 107;
						break;
					case 417:
						flash_id = 98;
						break;
					case 418:
						flash_id = 99;
						break;
					case 419:
						flash_id = 100;
						break;
					case 420:
						flash_id = 30;
						break;
					case 421:
						flash_id = 31;
						break;
					case 422:
						flash_id = 32;
						break;
					case 423:
						flash_id = 33;
						break;				
					case 424:
						flash_id = 13;
						break;
					case 425:
						flash_id = 14;
						break;
					case 426:
						flash_id = 15;
						break;
					case 427:
						flash_id = 16;
						break;
					case 428:
						flash_id = 62;
						break;
					case 429:
						flash_id = 63;
						break;
					case 430:
						flash_id = 64;
						break;
					case 431:
						flash_id = 65;
						break;
					case 432:
						flash_id = 46;
						break;
					case 433:
						flash_id = 47;
						break;
					case 434:
						flash_id = 48;
						break;
					case 435:
						flash_id = 49;
						break;
					case 436:
						flash_id = 94;
						break;
					case 437:
						flash_id = 95;
						break;
					case 438:
						flash_id = 96;
						break;
					case 439:
						flash_id = 97;
						break;
					case 440:
						flash_id = 78;
						break;
					case 441:
						flash_id = 79;
						break;
					case 442:
						flash_id = 80;
						break;
					case 443:
						flash_id = 81;
						break;				
					// From here on every id lies in the 460 to 562 range, so these numbers are
					// used with the StartActivity2 target.
					case 460:
						flash_id = 40;
						break;
					case 461:
						flash_id = 42;
						break;
					case 462:
						flash_id = 43;
						break;
					case 482:
						flash_id = 6;
						break;
					case 483:
						flash_id = 7;
						break;
					case 484:
						flash_id = 8;
						break;
					case 485:
						flash_id = 9;
						break;				
					case 486:
						flash_id = 1;
						break;
					case 487:
						flash_id = 2;
						break;
					case 488:
						flash_id = 3;
						break;
					case 489:
						flash_id = 4;
						break;
					case 498:
						flash_id = 16;
						break;
					case 499:
						flash_id = 17;
						break;
					case 500:
						flash_id = 18;
						break;
					case 501:
						flash_id = 19;
						break;
					case 502:
						flash_id = 10;
						break;
					case 503:
						flash_id = 11;
						break;
					case 504:
						flash_id = 12;
						break;
					case 514:
						flash_id = 26;
						break;
					case 515:
						flash_id = 27;
						break;
					case 516:
						flash_id = 28;
						break;
					case 517:
						flash_id = 29;
						break;
					case 518:
						flash_id = 20;
						break;
					case 519:
						flash_id = 21;
						break;
					case 520:
						flash_id = 22;
						break;				
					case 521:
						flash_id = 23;
						break;
					}
					if(flash_id == 0){
						Toast.makeText(ListActivity.this, "课件"+lvg.get(position).getId()+"尚未开放", Toast.LENGTH_SHORT).show();
					}else{
						//启动动画应用
						Intent mIntent = new Intent("android.intent.action.MAIN");   
						// The animation number travels as the int extra "flash".
						mIntent.putExtra("flash", flash_id);
						// An explicit component in another package is addressed, so that app must
						// be installed for startActivity to succeed.
						ComponentName comp = new ComponentName("com.pkucollege.myanimationtest", "com.pkucollege.myanimationtest.StartActivity"+startactivityName); 
						mIntent.setComponent(comp);   
						mIntent.addCategory("android.intent.category.LAUNCHER");  
						startActivity(mIntent);
					}
				}
				}
			});
		
	}

	/**
	 * Installs the delete adapter on the overlay grid. A tap on a downloaded course removes its
	 * /amfa/<id>.mp4 file, sets its row back to state 2 and hides the row's delete mark. Taps on
	 * courses in any other state do nothing.
	 */
	private void getVideosDel() {
		vgDelAdapter vda = new vgDelAdapter(this, lvg);
		// liv is taken from this adapter so the all_true handler repaints this adapter's icons.
		liv = vda.getLiv();
		video_list_fra.setAdapter(vda);
		video_list_fra.setOnItemClickListener(new OnItemClickListener() {
		@Override
		 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
//				判断是否可点击以及更换图片
				if(lvg.get(position).getDownload() == 1){
//					数据库与文件删除
						final SQLiteDatabase db = dbh.getWritableDatabase();//数据库
						// The path rule <external>/amfa/<id>.mp4 matches the file name that
						// downloadBegin uses.
						File fil = new File(Environment.getExternalStorageDirectory().getPath()+"/amfa/"+lvg.get(position).getId()+".mp4");
						if(fil != null){
							fil.delete();
						}
						ContentValues values = new ContentValues();
						values.put("Download", "2");
						// Only the database row changes. The VideoGame in lvg keeps the state it
						// was loaded with.
						db.update("course", values, "Course_id = ?", new String[] {""+lvg.get(position).getId()});
						//隐藏删除标记
						ImageView remove_video = (ImageView)v.findViewById(R.id.remove_video);
						remove_video.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	/**
	 * Installs the download-selection adapter. Each tap on a course in state 2 toggles its
	 * membership in downloadids, jld and livl and swaps the row icon. Courses in state 1 or 3
	 * ignore taps.
	 */
	private void getVideosDow() {
		vgDowAdapter vda = new vgDowAdapter(this, lvg);
		liv = vda.getLiv();
		video_list_fra.setAdapter(vda);
		video_list_fra.setOnItemClickListener(new OnItemClickListener() {
		@Override
		 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
//				判断是否可点击以及更换图片
			ImageView downloaded = (ImageView)v.findViewById(R.id.download_type);
			// zd ends up true when this position is already in jld, meaning the tap unselects the
			// course.
			boolean zd = false;
				if(lvg.get(position).getDownload() == 2){
					for(int i = 0; jld.size() > i; i++){
						if(jld.get(i).equals(""+position)){
							zd = true;
						}
					}
					if(zd){
						downloaded.setImageResource(R.drawable.here_off_b);
						// List.remove(Object) removes the first element that equals this
						// VideoGame.
						downloadids.remove(lvg.get(position));
						jld.remove(""+position);
						livl.remove(v.findViewById(R.id.down_loading));
					}else{
						// Selecting adds the same course to all three lists, keeping them aligned
						// for the download loop.
						downloaded.setImageResource(R.drawable.here_ob_b);
						downloadids.add(lvg.get(position));
						jld.add(position+"");
						livl.add((ImageView)v.findViewById(R.id.down_loading));
					}
					
				}
			}
		});
	}
	/**
	 * Creates and sends a message on the UI-thread handler, so it can be called from worker
	 * threads. obj is always a String here; handleMessage reads it with toString for what=2.
	 */
	private void Mess(int what, String obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}
	/**
	 * Loads the saved login fields from the private "userinfo" preferences. A missing key yields
	 * "", which is then sent as-is in the course request.
	 */
	private void getToken() {
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userid=sp.getString("id", "");
		token=sp.getString("token", "");
		online=sp.getString("online", "");
		username=sp.getString("username", "");
		type=sp.getString("type", "");
	}

    /**
     * Queues one DownloadManager request that writes to <external>/amfa/<cid>.mp4 and returns the
     * request id. The caller stores that id in download_id so the completion receiver can match
     * the broadcast to the row.
     */
    public long downloadBegin(String url,String name,int cid) {  
    	Log.d("PullService", url+"|"+name);
        //创建下载任务
        DownloadManager downloadManager = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);  
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));  

        //获取下载文件的目录，使用公有目录
        File folder = new File(Environment.getExternalStorageDirectory().getPath()+"/amfa");
        // When the folder already exists, any earlier copy of this course's file is deleted first.
        // Otherwise the folder is created, so the destination directory exists before the request
        // is queued.
        if(folder.exists() && folder.isDirectory()){
        	File f = new File(Environment.getExternalStorageDirectory().getPath()+"/amfa/"+cid+".mp4");
        	if(f!=null){
        		f.delete();
        	}
        }else{
            folder.mkdirs();
        }
        // The file name is the course id, the same name used for playback, deletion and the
        // completion check.
        request.setDestinationUri(Uri.fromFile(new File(folder, cid+".mp4"))); //下载到amfa文件夹，文件名为课件id
        request.setTitle(name);  
        request.setDescription("电子课件");  
        // enqueue returns at once; the download proceeds in the system service.
        return downloadManager.enqueue(request);  
    }
    private BroadcastReceiver broadcastReceiver;
	/**
	 * Registers, during onCreate, a receiver for DownloadManager completion broadcasts. It matches
	 * the finished id against rows in state 3 and records success or failure. Either outcome
	 * restarts this screen so the grid reloads with the new state.
	 */
	private void listener(){
    	IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    	broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 is the fallback when the broadcast carries no id.
				long ID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// The helper is rebuilt when the static field is null, because the receiver reads
				// the table directly.
				if(dbh == null){
					dbh = new DbHelper(ListActivity.this, "course.db", null, dbhversion);
				}
				List<Saves> lsaves = new ArrayList<Saves>();
				final SQLiteDatabase db = dbh.getWritableDatabase();//数据库
				// Only in-progress rows (state 3) are candidates. Each is collected with its
				// download id, title, expected file path and course id.
				Cursor cursor = db.rawQuery("select * from course where Download = 3", null);
				if(cursor.moveToFirst()){
					do{
						Saves saves = new Saves(cursor.getLong(cursor.getColumnIndex("download_id")),cursor.getString(cursor.getColumnIndex("Title")),Environment.getExternalStorageDirectory().getPath()+"/amfa/"+cursor.getString(cursor.getColumnIndex("Course_id"))+".mp4",cursor.getInt(cursor.getColumnIndex("Course_id")));
						lsaves.add(saves);
					}while(cursor.moveToNext());
				}
				cursor.close();
				// The broadcast id is compared with each in-progress row's stored download_id.
				for(int i = 0; i < lsaves.size(); i++){
					if(ID == lsaves.get(i).getDownloadID()){
						File fileVideo = new File(lsaves.get(i).getPath());
						// A file longer than 0 bytes counts as success. A missing file has length
						// 0, so it takes the failure branch.
						if(fileVideo.length()>0){
							Toast.makeText(getApplicationContext(), lsaves.get(i).getName()+ " 下载成功！", Toast.LENGTH_LONG).show();

							ContentValues values = new ContentValues();
							// On success the row moves to state 1 and records the file path that
							// later playback and deletion use.
							values.put("Download", "1");
							values.put("Path", lsaves.get(i).getPath());
							db.update("course", values, "Course_id = ?", new String[] {lsaves.get(i).getCourseId()+""});
							//加密
								final FileEncryptAndDecrypt fead =  new FileEncryptAndDecrypt();
								// The path is copied into a final local so the encryption thread
								// can use it after the loop moves on.
								final String lgp = lsaves.get(i).getPath();
								// Encryption runs on its own thread so the receiver does not
								// block, and its exceptions are only logged.
								new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										fead.encrypt(lgp, "123");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								}).start();
							// As in the other restarts, stmon.key is set to "1" before this screen
							// is relaunched with the same category.
							stmon.key = "1";
							Intent intentmy = new Intent(ListActivity.this,ListActivity.class);
			    			intentmy.putExtra("letter", catid);
			    			finish();
			    	    	startActivity(intentmy);
						}
						else{
							//数据库修改状态
							ContentValues values = new ContentValues();
							// On failure the row returns to state 2 so the course can be selected
							// again, and the expected path is still stored.
							values.put("Download", "2");
							values.put("Path", lsaves.get(i).getPath());
							db.update("course", values, "Course_id = ?", new String[] {lsaves.get(i).getCourseId()+""});
							Toast.makeText(getApplicationContext(), lsaves.get(i).getName()+"下载失败！", Toast.LENGTH_LONG).show();
							// The failure branch restarts the screen without changing stmon.key.
							Intent intentmy = new Intent(ListActivity.this,ListActivity.class);
			    			intentmy.putExtra("letter", catid);
			    			finish();
			    	    	startActivity(intentmy);
						}
					}
				}
			}
		};
		// The registration happens once per onCreate.
		registerReceiver(broadcastReceiver, intentFilter);
    }
  //判断是否联网
	private boolean  isNetworkAvailable(){  
		// Stays false when there is no active network.
		boolean flag = false;  
		// Looks up the connectivity service and checks the currently active network.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
		if (cwjManager.getActiveNetworkInfo() != null)  
			flag = cwjManager.getActiveNetworkInfo().isAvailable();  
		// Returns true only when an active network exists and reports itself available.
		return flag;    
	} 
}
