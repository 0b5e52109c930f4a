/*
 * Exercises the ad library under Robolectric: image loading through memory, file and network
 * tiers, the size limit of the file cache, batching of show and click statistics into shared
 * preferences, and a JSON round trip of an ad item. init runs before each test, initialising
 * AdManager with the application and emptying cache directory 0. Because of that, every test
 * starts with no cached files, and the image test can count server hits from zero. Tests that wait
 * on background work idle the main looper so that posted callbacks run.
 */
package com.netease.ad.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import com.netease.ad.AdManager;
import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.tool.AdUtils;
import com.netease.ad.util.AdItemCodec;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

	@Before
	public void init() {
		AdManager.getInstance().init(RuntimeEnvironment.getApplication(), "APP_ID");
		// Clearing cache directory 0 means each test starts without files; the fifty-file count
		// and the hit counts depend on this.
		for (File f : new File(AdFileCache.getCacheDir(0)).listFiles())
			f.delete();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes like a device: bytes that are no picture give null
	public void loadImageFromServerThenMemoryThenFileAndNullOnFailure() throws Exception {
		// The 4x4 PNG encoded here is the body the local server returns, so a successful decode
		// yields a real image.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port. The handler counts each request in hits and
		// answers /ad.png with the PNG. Every other path gets a 404 with no body (length -1).
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().equals("/ad.png");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			String url = base + "/ad.png";
			List<Object[]> got = new ArrayList<Object[]>();
			// The listener records each frame and tag in order, so entry n of got answers the load
			// made n-th from zero.
			RequestImageListener listener = (frame, tag) -> got.add(new Object[] { frame, tag });

			// The first load finds nothing cached, asks the server and answers from another
			// thread, hence waitFor. It also stores the bytes in the file cache under the MD5 of
			// the URL.
			AdImageCache.loadImage(url, listener, "t1");
			waitFor(got, 1);
			GifFrame first = (GifFrame) got.get(0)[0];
			assertNotNull(first.image);
			assertEquals("t1", got.get(0)[1]);
			assertEquals(1, hits.get());
			assertTrue(AdFileCache.getCacheSize(AdUtils.md5(url)) != -1);

			// The second load is read back at once without waiting, so a memory hit answers
			// synchronously and with the very same GifFrame object.
			AdImageCache.loadImage(url, listener, "t2");
			assertSame(first, got.get(1)[0]);

			// With memory cleared, the third load is served from the file. It answers
			// synchronously with a new frame whose imageName is the cache path, and hits stays at
			// 1.
			AdImageCache.clearMemory();
			AdImageCache.loadImage(url, listener, "t3");
			GifFrame fromFile = (GifFrame) got.get(2)[0];
			assertNotSame(first, fromFile);
			assertNotNull(fromFile.image);
			assertEquals(AdFileCache.cachePath(url), fromFile.imageName);
			assertEquals("t3", got.get(2)[1]);
			assertEquals(1, hits.get());

			String missing = base + "/missing.png";
			// A 404 gives a null frame with the tag still passed through, one more hit, and no
			// cache file.
			AdImageCache.loadImage(missing, listener, "t4");
			waitFor(got, 4);
			assertNull(got.get(3)[0]);
			assertEquals("t4", got.get(3)[1]);
			assertEquals(2, hits.get());
			assertEquals(-1, AdFileCache.getCacheSize(AdUtils.md5(missing)));

			// Three bytes stored under the MD5 of an unserved URL form a cached file that decodes
			// to nothing. The listener gets null at once and the server is not asked, so hits
			// stays at 2.
			String damaged = base + "/damaged.png";
			AdFileCache.saveCache(new byte[] { 1, 2, 3 }, AdUtils.md5(damaged));
			AdImageCache.loadImage(damaged, listener, "t5");
			assertNull(got.get(4)[0]);
			assertEquals("t5", got.get(4)[1]);
			assertEquals(2, hits.get());
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	/**
	 * Polls at most 200 times with 50 ms sleeps, about ten seconds, idling the main looper each
	 * round so callbacks posted from other threads run. It then fails unless exactly size answers
	 * have arrived.
	 */
	private static void waitFor(List<?> got, int size) throws InterruptedException {
		for (int i = 0; i < 200 && got.size() < size; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(size, got.size());
	}

	@Test
	public void saveCachePastFiftyFilesRemovesTheOldestFifth() {
		// The files f0 to f50 get modification times 10 s apart with f0 oldest, so age order
		// equals number order.
		File dir = new File(AdFileCache.getCacheDir(0));
		long start = System.currentTimeMillis() - 1000000000L;
		for (int i = 0; i <= 50; i++) {
			assertTrue(AdFileCache.saveCache(new byte[] { 1 }, "f" + i));
			assertTrue(new File(dir, "f" + i).setLastModified(start + i * 10000L));
		}
		assertEquals(51, dir.listFiles().length);

		// The fifty-second save goes past the limit. The ten oldest, f0 to f9, are deleted, so 52
		// minus 10 leaves 42, and the new f51 survives.
		AdFileCache.saveCache(new byte[] { 1 }, "f51");
		assertEquals(42, dir.listFiles().length);
		assertFalse(new File(dir, "f9").exists());
		assertTrue(new File(dir, "f10").exists());
		assertTrue(new File(dir, "f51").exists());
	}

	@Test
	public void statsAreCountedStoredSentAndRemovedWhenEchoed() throws Exception {
		AdStatManager stats = AdStatManager.getInstance();
		// Five records fall on three id/fid pairs; repeats on the same pair add up instead of
		// making new entries.
		stats.recordShow("1", "a");
		stats.recordShow("1", "a");
		stats.recordClick("1", "a");
		stats.recordShow("1", "b");
		stats.recordClick("2", "a");
		// release writes the counts into the ntesadstat preferences as a single entry holding a
		// JSON array with one object per pair.
		stats.release();

		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("ntesadstat", 0);
		Map<String, ?> stored = prefs.getAll();
		assertEquals(1, stored.size());
		JSONArray batch = new JSONArray(stored.values().iterator().next().toString());
		assertEquals(3, batch.length());
		List<String> counts = new ArrayList<String>();
		for (int i = 0; i < batch.length(); i++) {
			JSONObject o = batch.getJSONObject(i);
			// Each object is reduced to id_fid:show/click, so two shows and one click on 1/a give
			// 1_a:2/1.
			counts.add(o.getString("id") + "_" + o.getString("fid") + ":"
					+ o.getInt("show") + "/" + o.getInt("click"));
		}
		assertTrue(counts.contains("1_a:2/1"));
		assertTrue(counts.contains("1_b:1/0"));
		assertTrue(counts.contains("2_a:0/1"));

		// Running the queued main-thread work empties the stored batch.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void parsedItemWritesBackTheSameFields() throws Exception {
		JSONObject in = new JSONObject("{\"id\":\"ad7\",\"flight_id\":\"f3\",\"ratio\":1.5,"
				+ "\"style\":\"2\",\"main_title\":\"Main\",\"sub_title\":\"Sub\","
				+ "\"location\":\"1\",\"show_num\":3,\"show_time\":\"5\",\"ad_loc\":4,"
				+ "\"category\":\"FOCUS2\",\"monitor\":\"m\",\"monitorShowUrl\":\"http://h/s\","
				+ "\"monitorClickUrl\":\"http://h/c\",\"content\":\"C\","
				+ "\"res_url\":[\"http://h/a.png\",\"http://h/b.png\"],\"action\":1,"
				+ "\"action_params\":{\"url\":\"http://h/x\",\"title\":\"T\"}}");
		// The input sets every field the codec writes back; the first entry of res_url becomes the
		// image URL.
		AdItem item = AdItemCodec.parseAdItem(in.toString());
		assertEquals("http://h/a.png", item.getImgURL());
		JSONObject out = new JSONObject(AdItemCodec.toJson(item));

		// Equal key counts mean toJson neither adds nor drops a field.
		assertEquals(in.length(), out.length());
		JSONArray names = in.names();
		for (int i = 0; i < names.length(); i++) {
			String key = names.getString(i);
			// getString turns numbers and arrays into text, so 1.5, 3 and the res_url array must
			// come back with the same textual form. action_params is compared key by key below
			// instead.
			if (!key.equals("action_params"))
				assertEquals(key, in.getString(key), out.getString(key));
		}
		JSONObject params = out.getJSONObject("action_params");
		assertEquals(2, params.length());
		assertEquals("http://h/x", params.getString("url"));
		assertEquals("T", params.getString("title"));
	}
}
