/*
 * Adapter that fills download_item rows from VideoGame entries and tracks the views of queued
 * rows. For status 2 it records the row's type icon and loading icon in liv and livl, which
 * callers read through the getters. Status 3 shows a looping animation on the loading icon, and
 * status 1 hides the type icon. A recycled row is reset and removed from both lists before its new
 * item is applied.
 */
package com.belriza.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.util.ArrayList;
import java.util.List;

public class vgDowAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<VideoGame> lvg;
	private Context context;
	/**
	 * liv and livl are filled in step, so index i in each belongs to the same row, because adds
	 * and removes always happen in pairs.
	 */
	private List<ImageView> liv = new ArrayList<ImageView>();
	private List<ImageView> livl = new ArrayList<ImageView>(); 
	private CommunicationNetwork cn;
	class ViewHolder {
		public ImageView video_picture;
		public TextView video_name;
		public ImageView downloaded;
		public ImageView download_type;
		public ImageView down_loading;
	}

	public vgDowAdapter(Context context, List<VideoGame> lvg) {
		this.context = context;
		this.lvg = lvg;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_item, null);
			viewHolder = new ViewHolder();

			viewHolder.video_picture = (ImageView) convertView.findViewById(R.id.video_picture);	
			viewHolder.video_name = (TextView) convertView.findViewById(R.id.video_name);
			viewHolder.download_type = (ImageView) convertView.findViewById(R.id.download_type);
			viewHolder.down_loading = (ImageView) convertView.findViewById(R.id.down_loading);
			viewHolder.downloaded = (ImageView) convertView.findViewById(R.id.downloaded);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Only recycled rows are reset here; a freshly inflated row starts from the layout's
			// own visibility.
			viewHolder.downloaded.setVisibility(View.VISIBLE);
			viewHolder.download_type.setVisibility(View.VISIBLE);
			viewHolder.down_loading.clearAnimation();
			viewHolder.down_loading.setVisibility(View.INVISIBLE);
			// Without these removes, a reused row's icons would stay listed for an item that is no
			// longer queued, and could be listed twice if the new item is also status 2.
			liv.remove(viewHolder.download_type);
			livl.remove(viewHolder.down_loading);
		}

		if( lvg.get(position).getDownload()==1 )//已经下载完成
		{
			viewHolder.download_type.setVisibility(View.INVISIBLE);
		}
		else if( lvg.get(position).getDownload()==2 ){
			liv.add(viewHolder.download_type);
			livl.add(viewHolder.down_loading);
		}
		else if( lvg.get(position).getDownload() == 3)//正在下载的要加载
		{
			viewHolder.download_type.setVisibility(View.INVISIBLE);
			viewHolder.down_loading.setVisibility(View.VISIBLE);
			Animation operatingAnim = AnimationUtils.loadAnimation(context,
					R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			viewHolder.down_loading.setAnimation(operatingAnim);
		}
		
		
		// decodeFile returns null when the cached picture is missing, leaving the image empty.
		Bitmap bit = BitmapFactory.decodeFile(FileManage.getSDPath()
				+ "/amfa/"+lvg.get(position).getId()+".png");

		
		viewHolder.video_picture.setImageBitmap(bit);
		viewHolder.video_name.setText(lvg.get(position).getName());

		return convertView;
	}

	public List<ImageView> getLiv() {
		return liv;
	}
	public List<ImageView> getLivl() {
		return livl;
	}
}
