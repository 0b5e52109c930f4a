/*
 * Fills a three-column grid of locally stored magazines. Each cell gets a fixed height, a cover
 * image, the magazine's number, and a delete icon that shows only while edit is true. Tapping that
 * icon drops the item from the list at once, and DeleteThread removes its files from disk on a
 * separate thread. The list is the same object the caller passes in or sets, so removals are
 * visible to the caller too.
 */
package com.zallenex.yyr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallenex.yyr.BaseApplication;
import com.zallenex.yyr.HomeActivity;
import com.zallenex.yyr.R;
import com.zallenex.yyr.entity.Magazine;
import com.zallenex.yyr.util.DimenUtil;
import com.zallenex.yyr.util.FileUtil;

import java.io.File;
import java.util.List;

public class BookGridAdapter extends BaseAdapter {

	List<Magazine> list;
	Context mContext;
	GridView gridview;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Cell height in pixels, fixed at construction.
	 */
	int height ;
	
	/**
	 * Read in getView, so callers must call notifyDataSetChanged after changing it for the delete
	 * icons to update.
	 */
	public boolean edit=false;

	public BookGridAdapter(Context mContext, GridView gridview,List<Magazine> list) {
		this.mContext = mContext;
		this.gridview = gridview;
		this.list = list;
		// Three cells share the screen width minus a 30 dp margin, and each cell is 1.45 times as
		// tall as it is wide; e.g. with screenX 1080 and a 90 px margin, 990 / 3 * 1.45 = 478.5,
		// truncated to 478.
		height= (int)  ((HomeActivity.screenX - DimenUtil.dip2px(mContext, 10*3)) / 3*1.45);
	}
	public void setList(List<Magazine> list){
		this.list=list;
	}
	@Override
	public int getCount() {
		// A null list, before data arrives, shows an empty grid.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = View.inflate(mContext, R.layout.book_grid_item, null);

		}
		
		RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.root); 
		// Reapplied on every call, so recycled views also get the height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		rl_root.setLayoutParams(params);
		
		final Magazine magazine = list.get(position);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		try {
			imageLoader.displayImage(magazine.getCover(), iv,
					BaseApplication.options);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		view.setTag(magazine.getUrl());
		TextView time = (TextView) view.findViewById(R.id.time);
		time.setText(magazine.getNumber());
		
		
		
		ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		if(edit){
			iv_delete.setVisibility(View.VISIBLE);
		}else{
			iv_delete.setVisibility(View.GONE);
		}
		iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// magazine is captured before the removal, so the worker still knows which files
				// to delete.
				new Thread(new DeleteThread(magazine)).start();
				// Removal happens on the UI thread immediately, without waiting for the file
				// deletion to finish.
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		return view;
	}
	
	class DeleteThread implements Runnable{

		Magazine magazine;
		public DeleteThread(Magazine magazine) {
			this.magazine=magazine;
		}
		
		@Override
		public void run() {
			File zip = new File(magazine.getZipPath());
			if(zip.exists()){
				zip.delete();
			}
			String path = magazine.getPath();
			FileUtil.delFolder(path);
		}
		
	}
}
