/*
 * Shows a paged grid of magazines under an auto-scrolling ad banner, loads pages from a signed
 * HTTP API, and downloads and unpacks magazines. onCreate registers a local receiver for
 * "download" broadcasts and requests the first page, and onCreateView builds the banner and the
 * grid. getData either replaces or appends to the shared list, and scrollBottom asks for the next
 * page. down() streams a file under a ".download" name and broadcasts progress, success or
 * failure. Receive turns those broadcasts into cell updates and renames the file, an UnZip thread
 * unpacks it, and mHandler marks the cell finished on the main thread.
 */
package com.zallenex.yyr.magazine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zallenex.yyr.Constant;
import com.zallenex.yyr.FragmentBase;
import com.zallenex.yyr.HomeActivity;
import com.zallenex.yyr.MagazineResult;
import com.zallenex.yyr.R;
import com.zallenex.yyr.adapter.GridAdapter;
import com.zallenex.yyr.adapter.ImagePagerAdapter;
import com.zallenex.yyr.download.HttpException;
import com.zallenex.yyr.download.HttpUtils;
import com.zallenex.yyr.download.http.ResponseInfo;
import com.zallenex.yyr.download.http.callback.RequestCallBack;
import com.zallenex.yyr.entity.ADEntity;
import com.zallenex.yyr.entity.Magazine;
import com.zallenex.yyr.refreshview.PullToRefreshBase;
import com.zallenex.yyr.refreshview.PullToRefreshScrollView;
import com.zallenex.yyr.util.NetworkUtils;
import com.zallenex.yyr.util.ZipUtil;
import com.zallenex.yyr.view.AutoScrollViewPager;
import com.zallenex.yyr.view.MyScrollView;
import com.zallenex.yyr.view.Progress;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

import org.apache.http.Header;

/**
 * Acts as the banner's page listener to move the indicator dots, and as the scroll view's bottom
 * listener to page in more magazines.
 */
public class MagazineFragment extends FragmentBase implements
		ViewPager.OnPageChangeListener ,MyScrollView.ScrollBottomListener{


	AutoScrollViewPager pager;
	LinearLayout viewGroup;
	GridView grid;
	/**
	 * Static, so it is shared by all instances; download callbacks broadcast through it and skip
	 * the broadcast while it is null.
	 */
	public static Context myContext;
	AsyncHttpClient client=new AsyncHttpClient();
	/**
	 * Next page to request; it starts at 1 and is set to page+1 only after a successful answer, so
	 * a retry asks for the same page again.
	 */
	public int  currentPage=1;
	List<Magazine> list=new ArrayList<Magazine>();
	GridAdapter gAdapter;
	/**
	 * Set once a successful answer carries an empty release list, which stops scrollBottom from
	 * paging; pull-to-refresh clears it.
	 */
	public boolean all=false;
	RelativeLayout footer;
	PullToRefreshScrollView root;
	/**
	 * Null until the first ad answer arrives; initPager returns early while it is null.
	 */
	List<ADEntity> listAd;
	/**
	 * One indicator dot per ad, at the same index as in listAd.
	 */
	ImageView[] images;
	
	Receive receive;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext=getActivity();
		receive=new Receive();
		IntentFilter intent=new IntentFilter("download");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receive, intent);
		// Requests the first page before any view exists; the response arrives later on the
		// handler's callback.
		getData(true, currentPage);
	}

	@Override
	public void onDestroy() {
		if(getActivity()!=null&&receive!=null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receive);
		}
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_magazine, null);
		initLeft(v);
		initView(v);
		return v;
	}

	public void initView(View v) {
		pager = (AutoScrollViewPager) v.findViewById(R.id.pager);

		viewGroup = (LinearLayout) v.findViewById(R.id.viewGroup);
		pager.setOnPageChangeListener(this);

		// initPager here draws from whatever listAd already holds, which is null on first entry,
		// so it only clears the dots; getAd's success calls initPager again with the fetched ads.
		getAd();
		initPager();

		grid = (GridView) v.findViewById(R.id.grid);
		Log.e("MM", grid+"最新的");
		gAdapter = new GridAdapter(getActivity(), grid, list,this);
		grid.setAdapter(gAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Magazine mg=list.get(position);
				String path=Magazine.getPath(mg.getUrl());
				File file=new File(path);
				// Opens the reader only when the local file exists and the cell's progress view is
				// hidden, so a cell that is still downloading does nothing on tap.
				if(file.exists()&&!view.findViewById(R.id.iv_progress).isShown()){
					Intent intent=new Intent(getActivity(),MainActivity.class);
					intent.putExtra("path", path);
					startActivity(intent);
				}
			}
		});

		root = (PullToRefreshScrollView) v.findViewById(R.id.root);
		root.smoothScrollTo(0, 0);
		// Scrolls back to the top a second time after 1000 ms, on both the pull-to-refresh wrapper
		// and its inner scroll view.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				root.smoothScrollTo(0, 0);
				root.getRefreshableView().smoothScrollTo(0, 0);
			}
		}, 1000);
		root.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<MyScrollView> refreshView) {
				// A pull clears the end-of-list flag, reloads the ads and requests page 1 with
				// refresh set, so the grid is replaced rather than extended.
				all=false;
				getAd();
				getData(true, 1);
			}
		});
		((HomeActivity)getActivity()).getResideMenu().addIgnoredView(pager);
		footer = (RelativeLayout) v.findViewById(R.id.footer);
		MyScrollView scrollview=root.getRefreshableView();
		scrollview.setScrollBottomListener(this);
	}
	
	public void getData(final boolean refresh,final int page){
		RequestParams param = new RequestParams();
		param.put("platform", Constant.platform);
		param.put("page", page);
		param.put("page.size", Constant.pageNum);
		// The sign is the MD5 of platform, page, page size and salt joined in this order, so it
		// changes with every page; the same values are also sent as plain parameters above.
		String str = Constant.platform + page+Constant.pageNum
				+ Constant.salt;
		String sign = md5(str);
		param.put("sign", sign);
		client.get(Constant.baseUrl, param, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MagazineResult result;
				// Decodes the body with the platform's default charset.
				String str=new String(responseBody);
				try {
					Gson gson=new Gson();
					result = gson.fromJson(str, new TypeToken<MagazineResult>() {
					}.getType());
					// Only code 1 counts as success; any other code, or an unparsable body, takes
					// the failure path.
					if (result != null&&result.code==1) {
						// A refresh clears the list on a good answer, so page 1 replaces the grid
						// instead of being appended to it, and a failed refresh keeps what it shows.
						if(refresh){
							list.clear();
						}
						if(footer!=null){
							footer.setVisibility(View.GONE);
						}
						// A null releases field leaves both the list and the end flag untouched;
						// only an empty list marks the end.
						List<Magazine> magazines=result.releases;
						if(magazines!=null){
							if(magazines.size()>0){
								list.addAll(magazines);
							}else{
								all=true;
							}
						}
						
						gAdapter.setList(list);
						gAdapter.notifyDataSetChanged();
						currentPage=page+1;
						root.invalidate();
					}else{
						// Turns the footer into a retry button that requests currentPage again
						// without refresh.
						if(footer!=null){
							final LinearLayout footer_content=(LinearLayout) footer.findViewById(R.id.footer_content);
							final TextView footer_hint_textview=(TextView) footer.findViewById(R.id.footer_hint_textview);
							footer_content.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									footer_hint_textview.setText("正在加载更多...");
									getData(false,currentPage);
								}
							});
							footer_hint_textview.setText("加载失败,点击加载更多");
							// The toast appears only when the footer is off screen; while it is
							// visible, its text is the only sign of the error.
							if(!footer.isShown()){
								String toast="网络错误";
								if(result!=null&&result.msg!=null){
									toast=result.msg;
								}
								if(getActivity()!=null){
									Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions from parsing or from the UI updates are routed to the same footer
					// and toast handling as a network failure.
					onFailure(statusCode, headers, responseBody, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if(footer!=null){
					final LinearLayout footer_content=(LinearLayout) footer.findViewById(R.id.footer_content);
					final TextView footer_hint_textview=(TextView) footer.findViewById(R.id.footer_hint_textview);
					footer_content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							footer_hint_textview.setText("正在加载更多...");
							getData(false,currentPage);
						}
					});
					footer_hint_textview.setText("加载失败,点击加载更多");
					if(!footer.isShown()){
						if(getActivity()!=null)
						Toast.makeText(getActivity(), "网络错误",Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the refresh spinner always stops.
				if (root != null)
					root.onRefreshComplete();
				super.onFinish();
			}
		});
	}
	/**
	 * Returns the digest as 32 lowercase hex characters. Masking with 0xFF stops negative bytes
	 * from sign-extending, so byte -1 becomes 255, which is "ff". The padding check makes 0x0A
	 * print as "0a", not "a".
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
	
	/**
	 * On success the ads are replaced and the banner is rebuilt; a failure is ignored, so the
	 * previous ads stay.
	 */
	public void getAd(){
		client.get(Constant.GETAD, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str=new String(responseBody);
				listAd=ADEntity.getAdList(str);
				initPager();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				
			}
		});
		
	}
	
	public void initPager(){
		if(viewGroup!=null){
			// Clears the old dots first, so repeated calls do not stack up indicators.
			viewGroup.removeAllViews();
		}
		if(listAd==null||getActivity()==null){
			return;
		}
		images=new ImageView[listAd.size()];
		for(int i=0;i<listAd.size();i++){
			ImageView image=new ImageView(getActivity());
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity=Gravity.CENTER_VERTICAL;
			int rightMargin=8;
			// The last dot gets no right margin, so the row has no trailing gap.
			if(i==listAd.size()-1){
				rightMargin=0;
			}
			lp.rightMargin=rightMargin;
			lp.bottomMargin=8;
			lp.topMargin=8;
			
			image.setLayoutParams(lp);
			images[i]=image;
			if(i==0){
				images[i].setImageResource(R.drawable.bd_wallet_indic_selected);
			}else{
				images[i].setImageResource(R.drawable.bd_wallet_indic_normal);
			}
			// Dots are created for every ad but shown only when there is more than one.
			if(listAd.size()>1){
				viewGroup.addView(images[i]);
			}
		}
		boolean autoScroll = true;
		// With no ads the pager is left untouched; a single ad gets an adapter but no auto-scroll.
		if(listAd.size()>0){
			if(listAd.size()==1){
				autoScroll=false;
			}
			// The adapter loops without end, so pager positions can exceed the ad count;
			// onPageSelected maps them back with a modulo.
			pager.setAdapter(new ImagePagerAdapter(getActivity(), listAd).setInfiniteLoop(true));
			if (autoScroll) {
				pager.setInterval(5000L);
				pager.startAutoScroll();
			}
		}
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		if(listAd==null){
			return;
		}
		// Each index is compared with position modulo ImagePagerAdapter.getSize(listAd); if that
		// size is 3, position 7 gives 1 and lights the second dot.
		for(int i=0;i<listAd.size();i++){   
			if(position%ImagePagerAdapter.getSize(listAd)==i){
				images[i].setImageResource(R.drawable.bd_wallet_indic_selected);
			}else{
				images[i].setImageResource(R.drawable.bd_wallet_indic_normal);
			}
		}
	}


	@Override
	public void scrollBottom() {
		// The footer works as an in-flight flag: it is shown here and hidden only on success.
		// After a failure it stays visible, so further bottom hits do nothing until the footer is
		// tapped.
		if(footer!=null&&!footer.isShown()&&!all){
			footer.setVisibility(View.VISIBLE);
			getData(false, currentPage);
		}
	}


	/**
	 * Writes to FILE_ROOT plus the URL's file name plus ".download". Each callback broadcasts
	 * "download" with the url and a status: 200 for progress, 100 for done and -1 for failure.
	 */
	public void down(Magazine mg){
		HttpUtils httpUtils=new HttpUtils();
		final String url=mg.getUrl();
		String local_url=Constant.FILE_ROOT+NetworkUtils.getFileNameFromUrl(url)+".download";
		httpUtils.download(url, local_url, true, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				Intent intent=new Intent("download");
				intent.putExtra("url", url);
				intent.putExtra("status", 100);
				if(myContext!=null)
					LocalBroadcastManager.getInstance(myContext).sendBroadcast(intent);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Intent intent=new Intent("download");
				intent.putExtra("url", url);
				intent.putExtra("status", -1);
				if(myContext!=null)
					LocalBroadcastManager.getInstance(myContext).sendBroadcast(intent);
			}
			@Override
			public void onCancelled() {
				super.onCancelled();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Converts progress to an arc angle: 25 of 100 bytes gives 0.25 * 360 = 90
				// degrees. When total is zero, the float division yields NaN or infinity.
				float value=((float)current)/total;
				float sweep=value*360;
				Intent intent=new Intent("download");
				intent.putExtra("url", url);
				intent.putExtra("value", sweep);
				intent.putExtra("status", 200);
				if(myContext!=null)
				LocalBroadcastManager.getInstance(myContext).sendBroadcast(intent);
				super.onLoading(total, current, isUploading);
			}
		});
	}
	

	
	
	/**
	 * Runs on the main thread through the local broadcast manager and finds each grid cell by its
	 * tag, which equals the magazine URL.
	 */
	class Receive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent data) {
			if(data!=null){
				String action=data.getAction();
				if(action!=null&&action.equals("download")){
					int status=data.getIntExtra("status", 0);
					String url=data.getStringExtra("url");
					float value=data.getFloatExtra("value", 0);
					// Progress hides the download icon, shows the progress ring and sets its arc;
					// a cell scrolled out of view is simply skipped.
					if(status==200){
						if(grid!=null){
							View v=grid.findViewWithTag(url);
							if(v!=null){
								Progress pro=(Progress) v.findViewById(R.id.iv_progress);
								Log.e("MM", pro+"!!!");
								ImageView down=(ImageView) v.findViewById(R.id.iv_downStatus);
								down.setVisibility(View.GONE);
								pro.setVisibility(View.VISIBLE);
								pro.setSweep(value);
								grid.invalidate();
							}
						}
					}else if(status==100){
						// Removes the ".download" suffix so the finished archive carries its final
						// name, then unpacks it off the main thread.
						renameFile(Constant.FILE_ROOT, NetworkUtils.getFileNameFromUrl(url)+".download", NetworkUtils.getFileNameFromUrl(url));
						new Thread(new UnZip(url)).start();
					}else if(status==-1){
						if(getActivity()!=null)
						Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
						// On failure the partial file is deleted and the grid is redrawn.
						File file=new File(Constant.FILE_ROOT+NetworkUtils.getFileNameFromUrl(url)+".download");
						if(file.exists()){
							file.delete();
						}
						if(gAdapter!=null){
							gAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	
	
	 /**
	  * Does nothing when the names match, when the source is missing or when the target already
	  * exists; otherwise it renames within the same directory.
	  */
	 public void renameFile(String path,String oldname,String newname){  
	        if(!oldname.equals(newname)){//新的文件名和以前文件名不同时,才有必要进行重命名  
	            File oldfile=new File(path+"/"+oldname);  
	            File newfile=new File(path+"/"+newname);  
	            if(!oldfile.exists()){  
	            	//重命名文件不存在  
	                return;  
	            }  
	            if(newfile.exists())//若在该目录下已经有一个文件和新文件名相同，则不允许重命名  
	                System.out.println(newname+"已经存在！"); 
	            else{  
	                oldfile.renameTo(newfile);  
	            }  
	        }else{  
	            System.out.println("新文件名和旧文件名相同...");  
	        }  
	    }  
	 
	 
	 
	 
	 /**
	  * Unpacks a downloaded archive into OPEN_ROOT under a folder named after the file up to its
	  * first dot, so "abc.zip" goes into "abc".
	  */
	 class UnZip implements Runnable{
		 String url;
		 public UnZip(String url) {
			this.url=url;
		}
		@Override
		public void run() {
			String path=NetworkUtils.getFileNameFromUrl(url);
			// Splitting a name with no dot yields one element, the whole name, so fold stays the
			// full file name.
			String []arr=path.split("\\.");
			String fold=path;
			if(arr!=null&&arr.length>=1){
				fold=arr[0];
			}
			File file=new File(Constant.FILE_ROOT+path);
				if(file.exists()){
					try {
						File f=new File(Constant.OPEN_ROOT+fold);
						f.mkdir();
						ZipUtil.upZipFile(file, f.getAbsolutePath());
						File des=new File(Constant.OPEN_ROOT+fold+File.separator+"desc.json");
						// An archive that unpacks without a desc.json is deleted, but the cell is
						// still marked finished below.
						if(!des.exists()){
							file.delete();
						}
					} catch (ZipException e) {
						e.printStackTrace();
						file.delete();
						// runs on a worker thread, so the toast goes through the main-thread handler
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(getActivity()!=null)
								Toast.makeText(getActivity(), "文件异常,解压出错", Toast.LENGTH_SHORT).show();
							}
						});
						// Both exception paths return before the message is sent, so the progress
						// ring stays visible on those cells.
						return;
					}catch(IOException e){
						e.printStackTrace();
						return;
					}
					
				}
				// Also reached when the archive is missing, which marks the cell finished anyway.
				Message msg=mHandler.obtainMessage();
				msg.obj=url;
				mHandler.sendMessage(msg);
			
		}
	 }
	 /**
	  * Created without a looper argument, so it binds to the thread that builds the fragment, and
	  * handleMessage and the posted toasts run there.
	  */
	 Handler mHandler=new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			 String url=(String) msg.obj;
			 if(grid!=null){
			 View cell=grid.findViewWithTag(url);
			 	if(cell!=null){
					cell.findViewById(R.id.iv_progress).setVisibility(View.GONE);
					TextView time=(TextView) cell.findViewById(R.id.time);
					// Tints the time label as the visible mark that the magazine is downloaded and
					// unpacked.
					time.setBackgroundColor(0x7B5AB188);
				}
		    }
			
			super.handleMessage(msg);
		}
	 };
}
