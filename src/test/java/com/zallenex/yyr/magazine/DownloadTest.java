/*
 * Tests downloading a magazine from the store grid. MagazineApiServer serves m1.zip and m2.zip
 * from a temp folder, show(2) brings up HomeActivity with the grid, and a release on a cell's
 * download icon starts the download. Progress is observed through the download local broadcast:
 * watchArc draws the cell's progress view into a recording canvas for each status-200 intent. Each
 * test then checks the finished archive, its unpacking under Constant.OPEN_ROOT, the removal of
 * part files, or the failure path. tearDown destroys the activity before stopping the server and
 * deleting both roots and the temp folder.
 */
package com.zallenex.yyr.magazine;

import static com.zallenex.yyr.magazine.MagazineStoreTest.delete;
import static com.zallenex.yyr.magazine.MagazineStoreTest.show;
import static com.zallenex.yyr.magazine.MagazineStoreTest.until;
import static com.zallenex.yyr.magazine.MagazineStoreTest.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.zallenex.yyr.Constant;
import com.zallenex.yyr.HomeActivity;
import com.zallenex.yyr.R;
import com.zallenex.yyr.stub.MagazineApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	File dir;
	MagazineApiServer server;
	ActivityController<HomeActivity> ctl;
	GridView grid;
	byte[] archive;

	@Before
	public void setUp() throws Exception {
		new File(Constant.FILE_ROOT).mkdirs();
		new File(Constant.OPEN_ROOT).mkdirs();
		dir = Files.createTempDirectory("mags").toFile();
		// 300000 bytes from a Random seeded with 1 give the same archives on every run. They also
		// make the download long enough for several progress steps.
		byte[] data = new byte[300000];
		new Random(1).nextBytes(data);
		// m1 contains desc.json and p.bin, while m2 has only p.bin. archive keeps m1's bytes to
		// compare the downloaded copy against.
		zip(new File(dir, "m1.zip"), data, "desc.json", "p.bin");
		zip(new File(dir, "m2.zip"), data, "p.bin");
		archive = Files.readAllBytes(new File(dir, "m1.zip").toPath());
		server = new MagazineApiServer(dir);
		server.start();
		ctl = show(2);
		grid = ctl.get().findViewById(R.id.grid);
	}

	@After
	public void tearDown() {
		ctl.destroy();
		server.stop();
		delete(dir);
		delete(new File(Constant.FILE_ROOT));
		delete(new File(Constant.OPEN_ROOT));
	}

	@Test
	public void tapDownloadsWithGrowingArcUnpacksAndOpens() throws Exception {
		View cell = grid.getChildAt(0);
		List<Float> arcs = watchArc(cell);
		tap(cell);
		until(() -> !cell.findViewById(R.id.iv_progress).isShown());
		// The sweep starts at 0 and ends at 360 degrees, takes more than three distinct values and
		// never shrinks.
		assertEquals(0f, arcs.get(0), 0);
		assertEquals(360f, arcs.get(arcs.size() - 1), 0);
		assertTrue(new HashSet<Float>(arcs).size() > 3);
		for (int i = 1; i < arcs.size(); i++) {
			assertTrue(arcs.get(i) >= arcs.get(i - 1));
		}
		assertArrayEquals(archive, Files.readAllBytes(new File(Constant.FILE_ROOT + "m1.zip").toPath()));
		// Once complete, no .download part is left, desc.json is unpacked and the download icon is
		// hidden.
		assertFalse(new File(Constant.FILE_ROOT + "m1.zip.download").exists());
		assertTrue(new File(Constant.OPEN_ROOT + "m1/desc.json").exists());
		assertFalse(cell.findViewById(R.id.iv_downStatus).isShown());

		grid.performItemClick(cell, 0, 0);
		Intent open = shadowOf(ctl.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Constant.OPEN_ROOT + "m1", open.getStringExtra("path"));
	}

	@Test
	public void archiveWithoutDescIsRemovedAndAMissingOneFails() throws Exception {
		View cell = grid.getChildAt(1);
		tap(cell);
		until(() -> !cell.findViewById(R.id.iv_progress).isShown());
		// Without desc.json the archive is still unpacked, but the zip itself is deleted.
		assertTrue(new File(Constant.OPEN_ROOT + "m2/p.bin").exists());
		assertFalse(new File(Constant.FILE_ROOT + "m2.zip").exists());

		// an earlier download left a part; the server no longer has the archive
		Files.write(new File(Constant.FILE_ROOT + "m1.zip.download").toPath(), Arrays.copyOf(archive, 1000));
		new File(dir, "m1.zip").delete();
		tap(grid.getChildAt(0));
		// The failed download shows the failure toast and removes the part file, leaving no
		// archive.
		until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Constant.FILE_ROOT + "m1.zip.download").exists());
		assertFalse(new File(Constant.FILE_ROOT + "m1.zip").exists());
	}

	@Test
	public void partFileIsCompletedFromItsLength() throws Exception {
		// The part file holds the first half of the archive, so the first drawn sweep is about 180
		// degrees (half of 360, within one degree). The download thus resumes from the part's
		// length and still ends equal to the full archive.
		Files.write(new File(Constant.FILE_ROOT + "m1.zip.download").toPath(),
				Arrays.copyOf(archive, archive.length / 2));
		View cell = grid.getChildAt(0);
		List<Float> arcs = watchArc(cell);
		tap(cell);
		until(() -> !cell.findViewById(R.id.iv_progress).isShown());
		assertEquals(180f, arcs.get(0), 1);
		assertArrayEquals(archive, Files.readAllBytes(new File(Constant.FILE_ROOT + "m1.zip").toPath()));
		assertTrue(new File(Constant.OPEN_ROOT + "m1/desc.json").exists());
	}

	/** Releases a finger on the cell's download icon. */
	static void tap(View cell) {
		View icon = cell.findViewById(R.id.iv_downStatus);
		// Only an ACTION_UP at the icon's centre is dispatched, with no down event before it.
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, icon.getWidth() / 2f, icon.getHeight() / 2f, 0));
	}

	/** The sweep of the arc the cell's Progress draws after each progress broadcast. */
	static List<Float> watchArc(View cell) {
		List<Float> arcs = new ArrayList<Float>();
		View progress = cell.findViewById(R.id.iv_progress);
		float[] last = new float[1];
		// The canvas subclass draws nothing and keeps the sweep of the latest drawArc call in
		// last.
		Canvas canvas = new Canvas() {
			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
				last[0] = sweep;
			}
		};
		LocalBroadcastManager.getInstance(cell.getContext()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only status-200 broadcasts are recorded; each one draws the progress view and
				// appends the sweep it used.
				if (intent.getIntExtra("status", 0) == 200) {
					progress.draw(canvas);
					arcs.add(last[0]);
				}
			}
		}, new IntentFilter("download"));
		return arcs;
	}
}
