/*
 * Shows a magazine stored in the folder named by the "path" intent extra. initFile reads
 * desc.json's "pages" array into pageList, and initUI then builds a ViewPager of WebPageFragment
 * pages, a thumbnail Gallery and a SeekBar over that same list. The pager, bar and gallery stay in
 * step through the shared pos field: selecting a page sets the bar's progress, dragging the bar
 * moves the gallery, and releasing it moves the pager. Page HTML reaches tap, nav, magvideo,
 * magbgaudio, downloadimg and the touch-prevention methods through WebPageFragment's link handler.
 * One MediaPlayer, created in initUI and released in onDestroy, plays background audio.
 */
package com.zallenex.yyr.magazine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallenex.yyr.BaseApplication;
import com.zallenex.yyr.BaseF;
import com.zallenex.yyr.R;
import com.zallenex.yyr.entity.MagazinePage;
import com.zallenex.yyr.view.MineWebView;
import com.zallenex.yyr.view.ParentViewOnViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends BaseF implements ViewPager.OnPageChangeListener {

	private ParentViewOnViewPager mVg;
	private ViewPager viewPager;
	private LinearLayout magazine_toolslinearlayout;
	private ImageView magazine_backbtn;
	private ImageView magazine_listbtn;
	private ImageView magazine_sharebtn;
	private File magazineFolder;
	private SeekBar seekBar;

	GalleryAdapter gAdapter;
	Gallery gallery;
	LinearLayout lin_seekBar;

	MediaPlayer mp;

	/**
	 * Filled once by initFile and shared by both adapters and the seek bar; pager position i shows
	 * JSON element i, whatever its "page" value.
	 */
	private List<MagazinePage> pageList = new ArrayList<MagazinePage>();

	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Set only when magbgaudio pauses a playing track, so a later call resumes that track instead
	 * of loading a new source.
	 */
	private boolean paused = false;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Wraps the inflated layout so the touch-prevention methods can reach this container
		// through getParentViewOnViewPager.
		mVg = new ParentViewOnViewPager(this);
		View other = View.inflate(this, R.layout.activity_main, null);
		mVg.addView(other);
		setContentView(mVg);
		// Root folder for desc.json and for every page, thumbnail, video, audio and image path
		// built below.
		String path = getIntent().getStringExtra("path");
		magazineFolder = new File(path);
		// Must run before initUI: the pager, gallery and seek bar all size themselves from
		// pageList.
		initFile();
		initUI();
	}
	
	public ParentViewOnViewPager getParentViewOnViewPager()
	{
		return mVg;
	}

	@Override
	protected void onDestroy() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);

		magazine_toolslinearlayout = (LinearLayout) findViewById(R.id.magazine_toolslinearlayout);
		magazine_backbtn = (ImageView) findViewById(R.id.magazine_backbtn);
		magazine_listbtn = (ImageView) findViewById(R.id.magazine_listbtn);
		magazine_sharebtn = (ImageView) findViewById(R.id.magazine_sharebtn);

		ButtonClickListener bcl = new ButtonClickListener();
		this.magazine_backbtn.setOnClickListener(bcl);
		this.magazine_listbtn.setOnClickListener(bcl);
		this.magazine_sharebtn.setOnClickListener(bcl);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// The maximum is the last index, so progress maps one-to-one to a page index: 12 pages
		// give progress 0 to 11.
		seekBar.setMax(pageList.size() - 1);
		lin_seekBar = (LinearLayout) findViewById(R.id.lin_seekBar);
		gallery = (Gallery) findViewById(R.id.gallery);
		gAdapter = new GalleryAdapter();
		gallery.setAdapter(gAdapter);
		// A drag shows the gallery at the current page, moves its selection on each progress
		// change, then on release jumps the pager there and hides the gallery; the jump fires
		// onPageSelected, which writes pos back to the bar.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				viewPager.setCurrentItem(pos);
				gallery.setVisibility(View.GONE);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				gallery.setVisibility(View.VISIBLE);
				gallery.setSelection(pos);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				pos = progress;
				gallery.setSelection(pos, true);
			}
		});

		mp = new MediaPlayer();
		// Restarts the player whenever the track ends, so the background audio loops.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp != null) {
					try {
						mp.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

	}

	/**
	 * 初始化文件
	 */
	private void initFile() {
		// desc.json sits at the folder root and holds a "pages" array of objects with type, page,
		// path and thumbnail keys.
		String jsonPath = magazineFolder.getPath() + "/" + "desc.json";
		File jsonFile = new File(jsonPath);
		FileInputStream fin;
		try {
			fin = new FileInputStream(jsonFile);
			// The buffer is sized from available() and filled by a single read call.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			fin.close();
			String jsonString = EncodingUtils.getString(buffer, "UTF-8");
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONObject desc = (JSONObject) jsonParser.nextValue();
			JSONArray array = desc.getJSONArray("pages");
			// A missing key or a non-object entry throws into the catch below, leaving only the
			// pages parsed before it in pageList.
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = (JSONObject) array.get(i);
				String type = item.getString("type");
				int page = item.getInt("page");
				String path = item.getString("path");
				String thumbnail = item.getString("thumbnail");
				pageList.add(new MagazinePage(page, type, path, thumbnail));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示或隐藏工具栏
	 */
	public void tap() {
		// Picks the direction from isShown; both views change visibility together, only when the
		// toolbar's animation ends.
		if (magazine_toolslinearlayout.isShown()) {
			Animation toolsAnim = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_top);
			Animation seekAnim = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_bottom);
			magazine_toolslinearlayout.startAnimation(toolsAnim);
			lin_seekBar.startAnimation(seekAnim);
			toolsAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					magazine_toolslinearlayout.setVisibility(View.GONE);
					lin_seekBar.setVisibility(View.GONE);
				}
			});
		} else {
			Animation toolsAnim = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_top);
			Animation seekAnim = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_bottom);
			magazine_toolslinearlayout.startAnimation(toolsAnim);
			lin_seekBar.startAnimation(seekAnim);
			toolsAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					magazine_toolslinearlayout.setVisibility(View.VISIBLE);
					lin_seekBar.setVisibility(View.VISIBLE);
				}
			});
		}

	}

	public void nav(String str) {
		try {
			int index = Integer.parseInt(str);
			viewPager.setCurrentItem(index - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void magvideo(String str) {
		// Refuses names that resolve outside the magazine folder, such as "../x.mp4".
		if (!isInMagazineFolder(new File(magazineFolder + "/" + str))) {
			return;
		}
		// Hands the file to whatever app handles ACTION_VIEW for video/mp4.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = "video/mp4";
		Uri uri = Uri.parse(magazineFolder + "/" + str);
		intent.setDataAndType(uri, type);
		startActivity(intent);
	}

	public void magbgaudio(String str) {
		// Three cases: playing pauses and marks paused; paused resumes; otherwise the named file
		// is loaded and started. The file name is used only in that last case.
		if (mp.isPlaying()) {
			mp.pause();
			paused = true;
		} else if (!paused) {
			if (!isInMagazineFolder(new File(magazineFolder + "/" + str))) {
				return;
			}
			try {
				mp.setDataSource(magazineFolder + "/" + str);
				mp.prepare();
				mp.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			mp.start();
		}
	}

	public void downloadimg(String path) {
		File file = new File(path);
		// The path arrives already joined to the folder by WebPageFragment; it must exist and
		// resolve inside the folder before the image is inserted and the toast shown.
		if (file.exists() && isInMagazineFolder(file)) {
			insertImage(getContentResolver(), path, file.getName(), "");
			Toast.makeText(MainActivity.this, "已保存", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. Adding a trailing separator stops a
	 * sibling folder passing the prefix test: base /sd/mag and target /sd/mag10/a.png compare
	 * "/sd/mag/" with "/sd/mag10/...", so it is rejected. Any IOException returns false.
	 */
	private boolean isInMagazineFolder(File file) {
		try {
			String base = magazineFolder.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 防止window的原生滑动
	 * 
	 * @param view
	 */
	public void preventtouchevent(WebView view) {
		getParentViewOnViewPager().preventParentTouchEvent(view);
	}

	/**
	 * 屏蔽禁止滑动功能
	 * 
	 * @param view
	 */
	public void stoppreventtouchevent(WebView view) {
		// Passes null in place of the web view; the view argument is not used.
		getParentViewOnViewPager().preventParentTouchEvent(null);
	}

	/**
	 * Back returns to the first page, the list button closes the activity, and share sends a
	 * screenshot.
	 */
	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.magazine_backbtn:
				viewPager.setCurrentItem(0);
				break;
			case R.id.magazine_listbtn:
				finish();
				break;
			case R.id.magazine_sharebtn:
				// Shares a fresh screenshot of the current window as image/png, the format it is
				// saved in.
				String path = getAndSaveCurrentImage();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				intent.setType("image/png");
				startActivity(Intent.createChooser(intent, getTitle()));
				break;
			}
		}

	}

	/**
	 * Index of the current page, written by onPageSelected and by seek bar drags and read by the
	 * seek bar callbacks and onKeyDown.
	 */
	private int pos;

	/**
	 * Thumbnail strip shown while dragging the seek bar; the position is the only key, so getItem
	 * returns null and every id is 0.
	 */
	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row when the Gallery supplies one and inflates only when it does
			// not.
			if (view == null) {
				view = View.inflate(MainActivity.this, R.layout.image, null);
			}
			MagazinePage magazinePage = pageList.get(position);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_img);
			try {
				imageLoader.displayImage(
						"file:///" + magazineFolder + "/"
								+ magazinePage.thumbnail, iv,
						BaseApplication.options);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment is tagged for a position yet, and
	 * tags each one "android:switcher:<viewId>:<position>", the name onKeyDown rebuilds to find
	 * the current page.
	 */
	class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return WebPageFragment.newInstance(pageList.get(position),
					magazineFolder);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageList.get(position).type;
		}

		@Override
		public int getCount() {
			return pageList.size();
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps pos and the bar in step whether the page changed by swipe, nav link or back
		// button; setProgress also fires onProgressChanged, which moves the gallery selection.
		pos = position;
		seekBar.setProgress(pos);
		System.err.println("pos:" + pos);
	}

	/**
	 *	截屏，并返回图片路径
	 */
	public String getAndSaveCurrentImage() {
		// Captures the decor view's drawing cache; the returned path is empty when saving fails.
		String imgPath = "";
		View decorview = this.getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		decorview.buildDrawingCache();
		Bitmap bitmap = decorview.getDrawingCache();
		try {
			String savePath = getSDCardPath() + "/yyr/screen";
			File path = new File(savePath);
			// The name is the current time in milliseconds, so successive screenshots get separate
			// files.
			imgPath = savePath + "/" + new Date().getTime() + ".png";
			File file = new File(imgPath);
			if (!path.exists()) {
				path.mkdirs();
			}
			// Deleting and recreating an existing file leaves an empty file for the stream to
			// write into.
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so Bitmap.compress ignores the quality value 90.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			decorview.destroyDrawingCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgPath;
	}

	private String getSDCardPath() {
		File sdcardDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		// Back first steps back through the current page's web history; only when that page has
		// none, or no fragment is found, does the default key handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 String tag = makeFragmentName(R.id.viewPager, pos);
			 WebPageFragment f=(WebPageFragment) getSupportFragmentManager()
			 .findFragmentByTag(tag);

			 if (f != null)
			 {
			 MineWebView web= f.wView;
			 if (web != null && web.canGoBack())
			 {
			 web.goBack(); // goBack()表示返回WebView的上一页面
			 return true;
			 } 
			 
			 }

		}
		return super.onKeyDown(keyCode, event);

	};

	/**
	 * Must match the tag format FragmentPagerAdapter gives its fragments, or findFragmentByTag
	 * finds nothing.
	 */
	public static String makeFragmentName(int viewId, int index) {
		return "android:switcher:" + viewId + ":" + index;
	}
}
