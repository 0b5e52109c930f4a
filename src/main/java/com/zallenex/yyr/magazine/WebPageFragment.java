/*
 * Shows one magazine page inside the ViewPager: newInstance stores the page and folder in the
 * arguments, and onCreateView reads them back before building the view. Pages of type "html" load
 * into a JavaScript-enabled web view whose link handler turns custom scheme URLs into calls on
 * MainActivity; any other type loads its file as an image. Taps on the root view toggle the
 * activity's toolbars. wView is public so MainActivity's back key handling can step through the
 * page's web history.
 */
package com.zallenex.yyr.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallenex.yyr.BaseApplication;
import com.zallenex.yyr.R;
import com.zallenex.yyr.entity.MagazinePage;
import com.zallenex.yyr.view.MineWebView;

import java.io.File;

public class WebPageFragment extends Fragment {

	MagazinePage page;
	public MineWebView wView;
	File magazineFolder;
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.magazineview, null);
		page = (MagazinePage) getArguments().getSerializable("page");
		magazineFolder = (File) getArguments().getSerializable("magazineFolder");
		initView(view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getActivity is null once the fragment is detached, and the cast assumes the host
				// is MainActivity.
				MainActivity m = (MainActivity) getActivity();
				if (m != null) {
					m.tap();
				}
			}
		});
		return view;
	}

	int PIC_WIDTH = 640;

	private int getScale() {
		Display display = ((WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		return (int) ((double) width / PIC_WIDTH * 100);
	}

	private void initView(View view) {
		if (page != null) {
			final ImageView imageView = (ImageView) view.findViewById(R.id.image);
			wView = (MineWebView) view.findViewById(R.id.webview);
			wView.setHorizontalScrollBarEnabled(false);// 水平不显示
			wView.setVerticalScrollBarEnabled(false); // 垂直不显示

			final WebSettings wSet = wView.getSettings();
			wSet.setJavaScriptEnabled(true);
			wView.setPadding(0, 0, 0, 0);
			wView.setInitialScale(getScale()+1);
			wView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return false;
				}
			});
			// Only "html" pages use the web view; every other type goes to the image view.
			if (page.type.equals("html")) {
				
				wView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// The image view is hidden once the HTML has finished loading.
						imageView.setVisibility(View.GONE);
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Returning true stops the web view from loading the URL itself; unmatched
						// URLs return false and load normally. The wide viewport settings are
						// applied on every link, matched or not.
						boolean flag = false;
						wSet.setUseWideViewPort(true);
						wSet.setLoadWithOverviewMode(true);
						
						if (url.contains("tap://")) {
							MainActivity m = (MainActivity) getActivity();
							if (m != null) {
								m.tap();
							}
							flag = true;
						} else if (url.contains("nav://")) {
							String str = url.replace("nav://", "");
							MainActivity m = (MainActivity) getActivity();
							if (m != null) {
								m.nav(str);
							}
							flag = true;
						} else if (url.contains("magvideo://")) {
							String str = url.replace("magvideo://", "");
							MainActivity m = (MainActivity) getActivity();
							if (m != null) {
								m.magvideo(str);
							}
							flag = true;
						}else if(url.contains("magaudio://")){
							flag = true;
						} else if (url.contains("downloadimg://")) {
							String str = url.replace("downloadimg://", "");
							MainActivity m = (MainActivity) getActivity();
							if (m != null) {
								// Unlike magvideo and magbgaudio, downloadimg receives a path
								// already joined to the magazine folder.
								m.downloadimg(magazineFolder + "/" + str);
							}

							flag = true;
						} else if (url.contains("magbgaudio://")) {
							String str = url.replace("magbgaudio://", "");
							MainActivity m = (MainActivity) getActivity();
							if (m != null) {
								m.magbgaudio(str);
							}

							flag = true;
						}else if(url.contains("stoppreventtouchevent://")){
							// 须先于preventtouchevent://判断，因其包含该子串
							MainActivity m = (MainActivity) getActivity();
							if (m != null) {
								m.stoppreventtouchevent(view);
							}
							flag = true;
						}else if(url.contains("preventtouchevent://")){
							MainActivity m = (MainActivity) getActivity();
							if (m != null) {
								m.preventtouchevent(view);
							}
							flag = true;
						}
						return flag;

					};
				});
				
				Log.e("WY", "file:///" + magazineFolder + "/" + page.path);
				// Page paths in desc.json are relative to the magazine folder and load as file
				// URLs.
				wView.loadUrl("file:///" + magazineFolder + "/" + page.path);
			} else {
				try {
					Log.e("WY", "file:///" + magazineFolder + "/" + page.path);
					imageLoader.displayImage("file:///" + magazineFolder + "/"
							+ page.path, imageView,
							BaseApplication.options);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Values are kept in the arguments, so a fragment recreated by the system shows its page again.
	 */
	public static WebPageFragment newInstance(MagazinePage page, File magazineFolder) {
		WebPageFragment fragment = new WebPageFragment();
		Bundle args = new Bundle();
		args.putSerializable("page", page);
		args.putSerializable("magazineFolder", magazineFolder);
		fragment.setArguments(args);
		return fragment;
	}

}
