/*
 * Robolectric tests of the ad screens: the NTESAdTest debug activity with its cached ads and
 * config panel, AdView click actions, the AdActivity browser with its buttons, retries and
 * downloads, and the timed AdSplashActivity. Each test starts from an AdManager initialised with
 * the test application. The show helper builds an AdView in a throwaway host activity. The main
 * looper is idled by hand, so posted work, animations and delayed finishes run at controlled
 * points.
 */
package com.netease.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ad.context.NTESAdTest;
import com.netease.ad.document.AdFileCache;
import com.netease.ad.document.AdSettings;
import com.netease.ad.document.AdViewFactory;
import com.netease.ad.util.AdItemCodec;
import com.zallenex.yyr.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

	/**
	 * Runs before every test, so each one starts from an AdManager bound to the test application.
	 */
	@Before
	public void init() {
		AdManager.getInstance().init(RuntimeEnvironment.getApplication(), "test");
	}

	@Test
	public void adTestStartsSplashThenShowsCachedAdsInTurn() throws Exception {
		// Two ads in lenient JSON, with unquoted keys and values, that differ in style, title and
		// image so each shown page can be told apart.
		JSONArray items = new JSONArray("[{id:a1,style:1,main_title:T1,res_url:['http://127.0.0.1/1.png']},"
				+ "{id:a2,style:0,main_title:T2,res_url:['http://127.0.0.1/2.png']}]");
		// The cache key joins category and location, as the next test's OTHER_2 shows with
		// category OTHER and location 2; FOCUS2_1 is what the activity shows before any config.
		AdFileCache.saveCache(items.toString().getBytes("UTF-8"), "FOCUS2_1");
		NTESAdTest activity = Robolectric.buildActivity(NTESAdTest.class).setup().get();

		// Setup starts the splash screen at once, passing the bottom image's resource id as a
		// string extra.
		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdSplashActivity.class.getName(), splash.getComponent().getClassName());
		assertEquals(Integer.toString(R.drawable.bj), splash.getStringExtra("bottom_draw"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.debug_panel).getVisibility());

		WebView web = (WebView) activity.findViewById(R.id.view);
		TextView html = (TextView) activity.findViewById(R.id.html);
		// Each click on show moves to the next cached ad: first a1 with T1 and 1.png, then a2 with
		// T2 and 2.png.
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.show).performClick();
			String data = shadowOf(web).getLastLoadData().data;
			assertTrue(data, data.contains("T" + (i + 1)) && data.contains((i + 1) + ".png"));
			// The expected panel text uses the codec's own JSON of the round-tripped item, not the
			// raw input string.
			String json = AdItemCodec.toJson(AdItemCodec.fromJson(items.getJSONObject(i)));
			assertEquals("全部广告:a1 a2 \n当前广告： " + json, html.getText().toString());
		}
	}

	@Test
	public void configMakesControllerForOtherCategoryAndEmptyShowsEmpty() throws Exception {
		// Only an OTHER_2 cache exists, so the default category finds nothing and the panel reads
		// Empty!!!.
		AdFileCache.saveCache("[{id:b1,main_title:Other}]".getBytes("UTF-8"), "OTHER_2");
		NTESAdTest activity = Robolectric.buildActivity(NTESAdTest.class).setup().get();
		TextView html = (TextView) activity.findViewById(R.id.html);
		activity.findViewById(R.id.show).performClick();
		assertEquals("Empty!!!", html.getText().toString());

		((EditText) activity.findViewById(R.id.province)).setText("zhejiang");
		// The ios button and the text fields take effect when config is clicked, as the AdSettings
		// checks confirm.
		activity.findViewById(R.id.ios).performClick();
		((EditText) activity.findViewById(R.id.category)).setText("OTHER");
		((EditText) activity.findViewById(R.id.location)).setText("2");
		activity.findViewById(R.id.config).performClick();
		assertEquals("zhejiang", AdSettings.province);
		assertEquals("ios", AdSettings.platform);
		// After config, show reads the OTHER_2 cache and lists b1.
		activity.findViewById(R.id.show).performClick();
		assertTrue(html.getText().toString().startsWith("全部广告:b1 \n"));
	}

	@Test
	public void clickOnUrlAdAnimatesThenOpensBrowser() throws Exception {
		String url = "http://127.0.0.1/landing";
		// Action 1 carries the landing url in link_url.
		AdView adView = show("{id:u1,style:1,action:1,action_params:{link_url:'" + url + "'}}");
		long clicked = SystemClock.uptimeMillis();
		adView.getChildAt(0).performClick();
		assertSame(AdViewFactory.getShowAnimation(), adView.getAnimation());
		// No activity starts at click time, because the show animation runs first.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// Idling runs the animations: the hide animation starts at least 150 ms after the show
		// one, and only once it has ended is AdActivity started with the url.
		shadowOf(Looper.getMainLooper()).idle();
		long shown = AdViewFactory.getShowAnimation().getStartTime();
		assertTrue(shown >= clicked && AdViewFactory.getHideAnimation().getStartTime() >= shown + 150);
		assertTrue(AdViewFactory.getHideAnimation().hasEnded());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(url, started.getStringExtra("url"));

		// The started intent builds the browser; its web view is the first child of the first
		// child of the content root.
		AdActivity ad = Robolectric.buildActivity(AdActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup browser = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) ((ViewGroup) browser.getChildAt(0)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// The browser's buttons are found by numeric id: 102 reloads, 100 goes back, 101 goes
		// forward and 104 closes.
		ad.findViewById(102).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// a page that fails to load is loaded once more; when that fails too, nothing more is loaded
		for (String loaded : new String[] { url, "about:blank" }) {
			web.loadUrl("about:blank");
			shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
			assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
		}
		// the shadow web view keeps no history of its own: record the two pages as a browser would
		shadowOf(web).pushEntryToHistory(url);
		// A link followed inside the browser loads in the same web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/b");
		assertEquals("http://127.0.0.1/b", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
		ad.findViewById(100).performClick();
		assertEquals(url, web.getUrl());
		assertEquals("后退", ShadowToast.getTextOfLatestToast());
		ad.findViewById(101).performClick();
		assertEquals("http://127.0.0.1/b", web.getUrl());
		// Back walks the history first; with none left, the first back only shows a toast and the
		// activity keeps running.
		ad.onBackPressed();
		assertEquals(url, web.getUrl());
		ad.onBackPressed();
		assertEquals("再次按键返回", ShadowToast.getTextOfLatestToast());
		assertFalse(ad.isFinishing());
		// The close button finishes the activity.
		ad.findViewById(104).performClick();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void browserDownloadFetchesTheApkAndOffersToInstallIt() throws Exception {
		// A local server on a free port serves a 3-byte body at /app.apk; no handler matches
		// /missing.apk, so the server answers 404 and that download fails.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("apk".getBytes());
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		// The extras open AdActivity directly in its web mode at the server root.
		Intent intent = new Intent().putExtra("com.netease.ad.action", "com.netease.ad.web").putExtra("url", url);
		AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
		ViewGroup browser = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) ((ViewGroup) browser.getChildAt(0)).getChildAt(0);
		for (String path : new String[] { "/app.apk", "/missing.apk" }) {
			// Starts each download the way the web view's download listener would be called.
			shadowOf(web).getDownloadListener().onDownloadStart(url + path, "", "", "", 3);
			// Polls up to 100 times, 50 ms apart, for about 5 s in all, while the latest toast
			// still reads 开始下载, idling the looper so the background result can post its toast.
			for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast().equals("开始下载"); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		server.stop(0);
		// The failing path runs last, so its toast is the latest; the first path's success has
		// already queued the install intent.
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file holds exactly the three served bytes.
		assertEquals("apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void clickActionsStartTheirIntentsAndDownloadTogglesShadow() throws Exception {
		// Each case gives an action number, its action_params, and the started intent's action,
		// data and ad-action extra joined by spaces, where null marks a missing part.
		String[][] cases = {
				{ "3", "phone_number:'10086',message_content:'hi'", "android.intent.action.SENDTO smsto:10086 null" },
				{ "4", "address:'a@b.c',body:'hi'", "android.intent.action.CHOOSER null null" },
				{ "5", "tel_number:'10086'", "android.intent.action.DIAL tel:10086 null" },
				{ "6", "image_url:'http://127.0.0.1/a.png'", "null null com.netease.ad.fullpic" },
				{ "7", "media_url:'http://127.0.0.1/a.mp4'", "null null com.netease.ad.video" },
				{ "8", "audio_url:'http://127.0.0.1/a.mp3'", "null null com.netease.ad.audio" } };
		for (String[] c : cases) {
			AdView ad = show("{id:x" + c[0] + ",style:1,action:" + c[0] + ",action_params:{" + c[1] + "}}");
			ad.getChildAt(0).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(c[2], started.getAction() + " " + started.getDataString() + " "
					+ started.getStringExtra("com.netease.ad.action"));
		}

		// Action 2 downloads from source_url; its view holds an overlay tagged shadow that stays
		// hidden until the ad is clicked.
		AdView download = show("{id:p1,style:1,action:2,action_params:{source_url:'http://127.0.0.1/a.apk'}}");
		View shadow = download.findViewWithTag("shadow");
		assertEquals(View.GONE, shadow.getVisibility());
		download.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, shadow.getVisibility());
		// a tap on the shadow beside its icon reaches the shadow itself, which hides it again
		View layout = download.getChildAt(0);
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idling past the tap timeout lets the shadow show its pressed state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shadow.isPressed());
		// Releases at the same point 200 ms later, which completes a tap on the shadow.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, shadow.getVisibility());
	}

	@Test
	public void splashShowsBottomImageAndFinishesAfterThreeSeconds() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdSplashActivity.class)
				.putExtra("category", "STARTUP").putExtra("location", "1")
				.putExtra("bottom_draw", Integer.toString(R.drawable.bj));
		// The bottom image is the third child of the splash's root layout.
		Activity splash = Robolectric.buildActivity(AdSplashActivity.class, intent).setup().get();
		ImageView bottom = (ImageView) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(2);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertEquals(R.drawable.bj, shadowOf(bottom.getDrawable()).getCreatedFromResId());
		// At 2900 ms the splash is still open; 200 ms more passes the 3 s mark and it finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
	}

	/**
	 * Builds an AdView from lenient JSON inside a bare new activity, passing opaque black and
	 * white as the two colours. It then idles the looper so layout and posted work finish before
	 * the test clicks.
	 */
	private static AdView show(String json) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(host, AdItemCodec.parseAdItem(json), 0xff000000, 0xffffffff);
		host.setContentView(adView);
		shadowOf(Looper.getMainLooper()).idle();
		return adView;
	}
}
