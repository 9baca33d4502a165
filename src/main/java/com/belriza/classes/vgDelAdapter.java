/*
 * Adapter that fills download_item rows from VideoGame entries for a removal view: a remove icon
 * appears only for downloaded entries, and each row shows the cached picture amfa/<id>.png and the
 * name. Two ImageView lists are kept in fields and handed out through getters.
 */
package com.belriza.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriza.amfa.R;

import java.util.ArrayList;
import java.util.List;

public class vgDelAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<VideoGame> lvg;
	private Context context;
	private List<ImageView> liv = new ArrayList<ImageView>();
	private List<ImageView> livl = new ArrayList<ImageView>(); 
	private CommunicationNetwork cn;
	class ViewHolder {
		public ImageView video_picture;
		public TextView video_name;
		public ImageView downloaded;
		public ImageView down_loading;
		public ImageView remove_video;
	}

	public vgDelAdapter(Context context, List<VideoGame> lvg) {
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
			viewHolder.downloaded = (ImageView) convertView.findViewById(R.id.download_type);
			viewHolder.down_loading = (ImageView) convertView.findViewById(R.id.down_loading);
			viewHolder.remove_video = (ImageView) convertView.findViewById(R.id.remove_video);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// Both branches set both views, so a recycled row never keeps the previous item's state;
		// the download_type view is hidden in either case.
		if( lvg.get(position).getDownload()==1 )
		{
			viewHolder.downloaded.setVisibility(View.GONE);
			viewHolder.remove_video.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.downloaded.setVisibility(View.GONE);
			viewHolder.remove_video.setVisibility(View.INVISIBLE);
		}

		// When the cache file is missing, decodeFile returns null, which clears the row's image
		// rather than leaving the recycled one.
		Bitmap bit = BitmapFactory.decodeFile(FileManage.getSDPath()
				+ "/amfa/"+lvg.get(position).getId()+".png");

		viewHolder.video_picture.setImageBitmap(bit);

		viewHolder.video_name.setText(lvg.get(position).getName());

		return convertView;
	}

	/**
	 * Returns the list itself, so callers share and can change the adapter's state.
	 */
	public List<ImageView> getLiv() {
		return liv;
	}
	public List<ImageView> getLivl() {
		return livl;
	}
}
