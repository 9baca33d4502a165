/*
 * Adapter that fills play_item rows from a list of VideoGame entries, showing a downloaded badge
 * or an animated loading icon according to status, plus a name and a picture. When online and the
 * cached image amfa/<id>.png is missing, it fetches the picture on a worker thread. The picture is
 * written beside the cache under a temporary name, renamed into place, and notifyDataSetChanged is
 * posted so the row redraws from the cache. The loading set stops any id from being fetched twice.
 */
package com.belriza.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriza.amfa.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class vgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<VideoGame> lvg;
	private Context context;
	private CommunicationNetwork cn;
	private String typeid ;
	/**
	 * Ids are only ever added, never removed, so each picture is fetched at most once per adapter
	 * instance, even if that fetch fails.
	 */
	private Set<Integer> loading = new HashSet<Integer>();//正在下载图片的课件
	class ViewHolder {
		public ImageView video_picture;
		public TextView video_name;
		public ImageView downloaded;
		public ImageView play_button_center_list;
	}

	public vgAdapter(Context context, List<VideoGame> lvg,String typeid) {
		this.context = context;
		this.lvg = lvg;
		this.typeid = typeid;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lvg.size();
	}

	@Override
	public Object getItem(int position) {
		return lvg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.play_item, null);
			viewHolder = new ViewHolder();

			viewHolder.video_picture = (ImageView) convertView.findViewById(R.id.video_picture);
			viewHolder.video_name = (TextView) convertView.findViewById(R.id.video_name);
			viewHolder.downloaded = (ImageView) convertView.findViewById(R.id.downloaded);
			viewHolder.play_button_center_list = (ImageView) convertView.findViewById(R.id.play_button_center_list);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Recycled rows keep the previous item's badge and animation, so both are reset before
		// this item's status is applied.
		viewHolder.downloaded.setVisibility(View.GONE);
		viewHolder.play_button_center_list.clearAnimation();
		viewHolder.play_button_center_list.setVisibility(View.INVISIBLE);
		
		if( lvg.get(position).getDownload()==1 )
		{
			viewHolder.downloaded.setVisibility(View.VISIBLE);
		}
		else if( lvg.get(position).getDownload() == 3)
		{
			viewHolder.downloaded.setVisibility(View.INVISIBLE);
			viewHolder.play_button_center_list
					.setImageResource(R.drawable.down_loading_gif_b);
			viewHolder.play_button_center_list.setVisibility(View.VISIBLE);
			// The tip animation, given a linear interpolator, runs at a constant rate on the
			// loading icon.
			Animation operatingAnim = AnimationUtils.loadAnimation(context,
					R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			viewHolder.play_button_center_list.setAnimation(operatingAnim);
		}
		

		// Offline, the picture field is decoded as a local file path; online, this result is
		// replaced below unless a fetch has just been started.
		Bitmap bit = BitmapFactory.decodeFile(lvg.get(position).getPicture());


		Log.d("ZipControl", lvg.get(position).getPicture());
		if( isNetworkAvailable() ){//联网时本地图片为空则在后台下载并保存后刷新，否则读取本地图片
			final File f = new File(FileManage.getSDPath() + "/amfa/"
					+ lvg.get(position).getId() + ".png");
			final VideoGame vg = lvg.get(position);
			// length() is 0 for a missing file, and add returns false for an id already queued, so
			// a second row showing the same item falls into the else branch and decodes whatever
			// is cached.
			if(f.length() <= 0 && loading.add(vg.getId())){
				new Thread() {
					public void run() {
						//写完再改名，界面不会读到写了一半的图片
						new File(FileManage.SaveImage(futurePicture(vg.getPicture()),f.getParent(), vg.getId() + ".part")).renameTo(f);
						// post runs notifyDataSetChanged on the UI thread through the list's
						// message queue, because the adapter must not notify from this worker
						// thread.
						parent.post(new Runnable() {public void run() {notifyDataSetChanged();}});
					}
				}.start();
			}
			else{
				bit = BitmapFactory.decodeFile(f.getPath());
			}
		}
		

		viewHolder.video_picture.setImageBitmap(bit);

		viewHolder.video_name.setText(lvg.get(position).getName());
		
		// Placed after the status branches so it wins over a status-1 badge.
		if( typeid.equals("2") ){//typeid为2时不显示已下载标签
			viewHolder.downloaded.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	/**
	 * 截取网页图片显示（线程）
	 */
	private Bitmap futurePicture(String imgurl) {
		// Runs a CommunicationNetwork callable on its own thread and blocks on get, so it must be
		// called off the UI thread, as getView does; an interruption or failure yields null.
		Bitmap bit = null;
		Callable<Bitmap> pAccount = new CommunicationNetwork(imgurl, 1);
		FutureTask<Bitmap> futureTask = new FutureTask<Bitmap>(pAccount);
		Thread pAccountThread = new Thread(futureTask);
		pAccountThread.start();
		try {
			bit = futureTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return bit;
	}
	// 判断网络是否可用
	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null) {
			return manager.getActiveNetworkInfo().isAvailable();
		} else {
			return false;
		}
	}
}
