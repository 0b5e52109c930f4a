/*
 * Bookshelf screen that lists downloaded magazines in a BookGridAdapter grid, with an edit mode
 * for deleting them. Each resume waits one second, then reloads the list on a worker thread and
 * hands it to the adapter through a Handler message on the main thread. Tapping an item outside
 * edit mode opens MainActivity with the magazine's folder path.
 */
package com.zallenex.yyr.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zallenex.yyr.FragmentBase;
import com.zallenex.yyr.R;
import com.zallenex.yyr.adapter.BookGridAdapter;
import com.zallenex.yyr.entity.Magazine;
import com.zallenex.yyr.magazine.MainActivity;

import java.io.File;
import java.util.List;

public class BookFragment extends FragmentBase implements Handler.Callback,View.OnClickListener {

	List<Magazine> list;
	Handler mHandler;
	GridView grid;

	public BookGridAdapter gAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread, so handleMessage runs there.
		mHandler = new Handler(this);
	}
	@Override
	public void onResume() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//耗时操作，在子线程加载书本
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Written on the worker thread; the message sent next makes the main
						// thread pick it up.
						list = Magazine.getMagazineList();
						mHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		}, 1000);
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v_book = inflater.inflate(R.layout.fragment_book, null);
		initLeft(v_book);
		initView(v_book);
		return v_book;
	}

	private void initView(View view) {
		grid = (GridView) view.findViewById(R.id.grid);
		// list may still be null here; the adapter shows nothing until handleMessage supplies
		// data.
		gAdapter = new BookGridAdapter(getActivity(), grid, list);
		grid.setAdapter(gAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opening is disabled while the delete icons are shown.
				if(!gAdapter.edit){
				Magazine magazine = list.get(position);
				String path = magazine.getPath();
				File file = new File(path);
				// Items whose folder no longer exists are ignored.
				if (file.exists()) {
					Intent intent = new Intent(getActivity(),MainActivity.class);
					intent.putExtra("path", path);
					startActivity(intent);
				}
				}
			}
		});
		iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
		iv_ok = (ImageView) view.findViewById(R.id.iv_ok);
		
		iv_edit.setOnClickListener(this);
		iv_ok.setOnClickListener(this);
	}
	ImageView iv_edit,iv_ok;
	
	@Override
	public boolean handleMessage(Message arg0) {
		// The view may not have been created yet when the message arrives.
		if(gAdapter!=null){
			gAdapter.setList(list);
			gAdapter.notifyDataSetChanged();
		}
		// Returning false also lets the Handler's own handleMessage run.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// iv_ok is visible only during edit mode, and refreshing the adapter shows or hides the
		// delete icons.
		if(v==iv_edit){
			gAdapter.edit=true;
			iv_ok.setVisibility(View.VISIBLE);
		}else if(v==iv_ok){
			gAdapter.edit=false;
			iv_ok.setVisibility(View.GONE);
		}
		gAdapter.notifyDataSetChanged();
	}
}
