/*
 * Opens MainActivity, the magazine reader, on a temporary folder whose desc.json lists two HTML
 * pages and one image page. Links are fed straight to a page web view's client, and buttons and
 * keys are pressed on the activity. The tests check paging through nav links, toolbar toggling,
 * screenshots for sharing, saving images to MediaStore, opening videos, the back key and
 * recreation. They also check that save and video links cannot reach files outside the folder. A
 * last test checks the page web view's touch interception by itself.
 */
package com.zallenex.yyr.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.zallenex.yyr.R;
import com.zallenex.yyr.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/**
	 * base is the temporary root and dir its mag subfolder; only magazine() sets them.
	 */
	private File base, dir;

	@After
	public void tearDown() {
		// base stays null in the test that builds no folder, so nothing is deleted then.
		if (base != null)
			FileUtil.delFolder(base.getPath());
	}

	@Test
	public void readerShowsPagesLinksAndToolBars() throws Exception {
		MainActivity activity = open(magazine());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		// Three entries in desc.json give three pager items and a seek bar from 0 to 2.
		assertEquals(3, pager.getAdapter().getCount());
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
		assertEquals(0, seekBar.getMin());
		assertEquals(2, seekBar.getMax());
		WebView web = web(activity, 0);
		assertEquals("file:///" + dir + "/p1.html", shadowOf(web).getLastLoadedUrl());

		assertTrue(link(web, "nav://3"));
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, seekBar.getProgress());

		View tools = activity.findViewById(R.id.magazine_toolslinearlayout);
		View seek = activity.findViewById(R.id.lin_seekBar);
		link(web, "tap://");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, tools.getVisibility());
		assertEquals(View.GONE, seek.getVisibility());
		link(web, "tap://");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, tools.getVisibility());
		assertEquals(View.VISIBLE, seek.getVisibility());

		// With storage mounted, the share screenshot is written under yyr/screen on external
		// storage and shared as a PNG stream.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent shared = share(activity);
		assertEquals("image/png", shared.getType());
		String shot = ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
		assertTrue(shot, shot.startsWith(Environment.getExternalStorageDirectory() + "/yyr/screen/"));

		// The back button returns to the first page and keeps the reader open, while the list
		// button closes it.
		activity.findViewById(R.id.magazine_backbtn).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.magazine_listbtn).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Native graphics runs Android's real bitmap code, so the PNG fixtures and the saved image
	 * hold real pixels and bytes.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void linksReachOnlyFilesInTheFolderAndShareNeedsNoCard() throws Exception {
		MainActivity activity = open(magazine());
		WebView web = web(activity, 1);
		// ../ leads out of the mag folder to x.png, which does exist; the link is still consumed,
		// but no toast appears.
		assertTrue(link(web, "downloadimg://../x.png"));
		assertNull(ShadowToast.getTextOfLatestToast());
		ShadowContentResolver store = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		// the resolver numbers rows from 1; the image is written into this stream
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		store.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
		// Saving p3.png inserts one row into external images, deletes none, writes bytes to the
		// registered stream and toasts its saved message.
		assertTrue(link(web, "downloadimg://p3.png"));
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store.getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, store.getInsertStatements().get(0).getUri());
		assertTrue(store.getDeletedUris().isEmpty());
		assertTrue(saved.size() > 0);

		// A video path leaving the folder starts nothing, while one inside starts a view intent
		// typed video/mp4 on the file's plain path.
		assertTrue(link(web, "magvideo://../x.mp4"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(link(web, "magvideo://v.mp4"));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());
		assertEquals(dir + "/v.mp4", video.getData().toString());

		// This test never sets the storage state to mounted, yet sharing still yields a PNG
		// intent.
		assertEquals("image/png", share(activity).getType());
	}

	@Test
	public void backKeyGoesBackInThePageFirstRecreatedPageShowsAgainAndEmptyFolderHasNoPages() throws Exception {
		MainActivity activity = open(magazine());
		WebView web = web(activity, 0);
		// Two history entries give goBack one step, from p2 to p1.
		shadowOf(web).pushEntryToHistory("file:///" + dir + "/p1.html");
		shadowOf(web).pushEntryToHistory("file:///" + dir + "/p2.html");
		// The first back key goes back in the web view; the second finds no history left and
		// finishes the activity without another goBack.
		back(activity);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals("file:///" + dir + "/p1.html", web.getUrl());
		assertFalse(activity.isFinishing());
		back(activity);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(activity.isFinishing());

		// A fresh activity on the same intent is recreated, and its first page still loads p1.
		activity = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///" + dir + "/p1.html", shadowOf(web(activity, 0)).getLastLoadedUrl());

		// Without desc.json the same folder opens with no pages.
		new File(dir, "desc.json").delete();
		activity = open(dir);
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	@Test
	public void pageWebViewLetsThePagerSwipeOnlyAtItsEdges() {
		FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
		MyWebView web = new MyWebView(RuntimeEnvironment.getApplication()) {
			@Override
			protected int computeHorizontalScrollRange() {
				return 300; // the page's content width
			}
		};
		pager.addView(web);
		web.setTouchLayout(web);
		web.setRight(100); // a WebView hands its layout to its provider, which does nothing here
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0);
		// Content 300 wide in a view 100 wide scrolls from 0 to 200; the web view intercepts only
		// between the edges (x 100) and leaves the event to its parent at 0 and 200.
		for (int x : new int[] { 0, 100, 200 }) {
			web.scrollTo(x, 0);
			assertEquals("scrolled to " + x, x == 100, web.onInterceptTouchEvent(down));
		}
	}

	/** A folder mag with two html pages and an image page, their thumbnails, a video, and x.png beside it. */
	private File magazine() throws Exception {
		base = Files.createTempDirectory("reader").toFile();
		dir = new File(base, "mag");
		dir.mkdirs();
		write(new File(dir, "desc.json"), "{\"pages\":[" + page(1, "html", "p1.html") + "," + page(2, "html", "p2.html")
				+ "," + page(3, "image", "p3.png") + "]}");
		write(new File(dir, "p1.html"), "<a href=\"nav://3\">3</a>");
		write(new File(dir, "p2.html"), "<a href=\"tap://\">tap</a>");
		write(new File(dir, "v.mp4"), "mp4");
		// x.png goes in base, beside mag, as the target of the ../ links, and the others go in
		// mag; each is a 4 by 4 PNG.
		for (String png : new String[] { "mag/p3.png", "mag/t1.png", "mag/t2.png", "mag/t3.png", "x.png" }) {
			FileOutputStream out = new FileOutputStream(new File(base, png));
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return dir;
	}

	/**
	 * For example page(1, "html", "p1.html") gives
	 * {"page":1,"type":"html","path":"p1.html","thumbnail":"t1.png"}.
	 */
	private static String page(int n, String type, String path) {
		return "{\"page\":" + n + ",\"type\":\"" + type + "\",\"path\":\"" + path + "\",\"thumbnail\":\"t" + n + ".png\"}";
	}

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static MainActivity open(File folder) {
		// The reader takes its folder from the "path" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("path", folder.getPath());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Idling lets work posted during setup run before the test looks at the views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void back(MainActivity activity) {
		// A full press: down, then up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static Intent share(MainActivity activity) {
		activity.findViewById(R.id.magazine_sharebtn).performClick();
		// Sharing starts a chooser, and the intent it wraps is returned for checking.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static WebView web(MainActivity activity, int i) {
		// Finds page i's fragment by the tag built from the pager id and the index, and takes its
		// wView.
		return ((WebPageFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.makeFragmentName(R.id.viewPager, i))).wView;
	}

	private static boolean link(WebView web, String url) {
		// Asks the page's client directly, without loading anything; true means the app handled
		// the URL itself.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}
}
