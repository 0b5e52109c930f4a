/*
 * Shows a two-column grid of magazines whose cells reflect download state read from the file
 * system: a finished file under Constant.FILE_ROOT, a ".download" partial file, or neither.
 * Touching the download icon hands the magazine to MagazineFragment.down and switches the cell to
 * its progress view. Progress and completion are pushed back in later. updateView sets a visible
 * cell's Progress from its adapter position, and mHandler looks a cell up by its URL tag and marks
 * it finished. Both rely on getView tagging each cell with its magazine URL.
 */
package com.zallenex.yyr.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallenex.yyr.BaseApplication;
import com.zallenex.yyr.Constant;
import com.zallenex.yyr.HomeActivity;
import com.zallenex.yyr.R;
import com.zallenex.yyr.entity.Magazine;
import com.zallenex.yyr.magazine.MagazineFragment;
import com.zallenex.yyr.util.DimenUtil;
import com.zallenex.yyr.util.NetworkUtils;
import com.zallenex.yyr.view.Progress;

import java.io.File;
import java.util.List;

public class GridAdapter extends BaseAdapter {

	List<Magazine> list;
	Context mContext;
	GridView gridview;
	ImageLoader imageLoader = ImageLoader.getInstance();
	int height ;
	MagazineFragment fragment ;

	public GridAdapter(Context mContext, GridView gridview,List<Magazine> list,MagazineFragment fragment) {
		this.mContext = mContext;
		this.gridview = gridview;
		this.list = list;
		this.fragment=fragment;
		// Two columns share the screen width minus 37.3 dp, and each cell is 1.45 times as tall as
		// it is wide; e.g. 1080 px with a 112 px margin gives 968 / 2 * 1.45 = 701.8, truncated to
		// 701.
		height= (int)  ((HomeActivity.screenX - DimenUtil.dip2px(mContext, 37.3f)) / 2*1.45);
	}
	public void setList(List<Magazine> list){
		this.list=list;
	}
	@Override
	public int getCount() {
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
			view = View.inflate(mContext, R.layout.grid_item, null);
			// Set only on inflation; recycled views keep the height they were given here.
			AbsListView.LayoutParams params= new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			view.setLayoutParams(params);
			
		}
		
		final Magazine magazine = list.get(position);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		final TextView time = (TextView) view.findViewById(R.id.time);
		final ImageView iv_downStatus = (ImageView) view.findViewById(R.id.iv_downStatus);
		final Progress iv_progress = (Progress) view.findViewById(R.id.iv_progress);
		try {
			imageLoader.displayImage(magazine.getCover(), iv,
					BaseApplication.options);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Lets mHandler find this cell with findViewWithTag(url).
		view.setTag(magazine.getUrl());
		
		
		time.setText(magazine.getName());
		
		
		Log.e("MM",iv_progress+"@@@@");
		
		iv_downStatus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Reacts only to a release strictly inside the icon's bounds, so a finger dragged
				// off the icon does not start a download. Returning false lets normal touch
				// handling continue.
				if(event.getAction()==MotionEvent.ACTION_UP&&event.getX()<v.getMeasuredWidth()&&event.getX()>0&&event.getY()<v.getMeasuredHeight()&&event.getY()>0){
					iv_downStatus.setVisibility(View.GONE);
        			iv_progress.setVisibility(View.VISIBLE);
        			fragment.down(magazine);
				}
				return false;
			}
		});
		// The empty listener makes the icon clickable, so it claims ACTION_DOWN and the later
		// ACTION_UP still reaches the touch listener above.
		iv_downStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		
		
		String fileName = NetworkUtils.getFileNameFromUrl(magazine.getUrl());
		File file = new File(Constant.FILE_ROOT+fileName);
		System.err.println(position + ":" + fileName + ":" + file.exists());
		// State is read from disk on every bind, so recycled cells match the current files.
		if (file.exists()) {
			iv_downStatus.setVisibility(View.GONE);
			iv_progress.setVisibility(View.GONE);
			time.setBackgroundColor(0x7B5AB188);
		} else {
			// A ".download" file next to the target marks a download that is still under way.
			File file2 = new File(Constant.FILE_ROOT+fileName+".download");
			if(file2.exists()){
				time.setBackgroundColor(0x7B605855);
				iv_downStatus.setVisibility(View.GONE);
				iv_progress.setVisibility(View.VISIBLE);
			}else{
				time.setBackgroundColor(0x7B605855);
				iv_downStatus.setVisibility(View.VISIBLE);
				iv_progress.setVisibility(View.GONE);
			}
		}
		
		return view;
	}

	/**
	 * Runs on the thread that created the adapter. msg.obj must be the finished magazine's URL;
	 * null or empty URLs, and URLs with no matching cell in the grid, change nothing.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String url = (String) msg.obj;
			if(!TextUtils.isEmpty(url)){
				if(gridview!=null){
				View view = gridview.findViewWithTag(url);
				if(view!=null){
					Progress pro = (Progress)view.findViewById(R.id.iv_progress);
					pro.setVisibility(View.GONE);
					TextView time = (TextView) view.findViewById(R.id.time);
					time.setBackgroundColor(0x7B5AB188);
					
				}
				}
			}
			super.handleMessage(msg);
		};
	};
	
	
	
	public void updateView(int pos,float f_pro) {
		int visiblePosition = gridview.getFirstVisiblePosition();
		// Grid children exist only for visible cells, so the adapter position is shifted by the
		// first visible one; e.g. pos 10 with first visible 8 is child 2.
		int childIndex = pos - visiblePosition; 
		 View child = gridview.getChildAt(childIndex);
		 // the item may be scrolled out of the visible range
		 if (child == null) {
			 return;
		 }
		 Progress progress = (Progress) child.findViewById(R.id.iv_progress);
		 progress.setSweep(f_pro);
		
	}
}
