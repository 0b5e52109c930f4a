/*
 * Tests the bookshelf, which lists magazines found on disk. magazine writes n.zip under
 * Constant.FILE_ROOT and, optionally, a folder and a desc.json under Constant.OPEN_ROOT, and the
 * tests check which combinations count as finished. setUp creates both roots and tearDown deletes
 * them along with the server's temp store, so no files carry over between tests. poll idles the
 * main looper until a condition holds, since the grid fills and shrinks asynchronously.
 */
package com.zallenex.yyr.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zallenex.yyr.Constant;
import com.zallenex.yyr.HomeActivity;
import com.zallenex.yyr.R;
import com.zallenex.yyr.entity.Magazine;
import com.zallenex.yyr.magazine.MainActivity;
import com.zallenex.yyr.stub.MagazineApiServer;
import com.zallenex.yyr.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

	private MagazineApiServer server;
	private File store;

	@Before
	public void setUp() throws Exception {
		server = new MagazineApiServer(store = Files.createTempDirectory("mags").toFile());
		server.start();
		new File(Constant.FILE_ROOT).mkdirs();
		new File(Constant.OPEN_ROOT).mkdirs();
	}

	@After
	public void tearDown() {
		server.stop();
		store.delete();
		FileUtil.delFolder(Constant.FILE_ROOT);
		FileUtil.delFolder(Constant.OPEN_ROOT);
	}

	@Test
	public void shelfListsOpensAndDeletesMagazines() throws Exception {
		magazine("1", true, true);
		magazine("2", true, true);
		magazine("3", true, true);
		// Renaming magazine 3's archive to .download marks it unfinished, so only 1 and 2 are
		// expected on the shelf.
		new File(Constant.FILE_ROOT + "3.zip").renameTo(new File(Constant.FILE_ROOT + "3.zip.download"));

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		activity.findViewById(R.id.title_bar_left_menu).performClick();
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, "我的书架", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Advancing the looper clock by a second runs delayed tasks that may have been posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final GridView grid = (GridView) activity.findViewById(R.id.grid);
		poll(() -> grid.getChildCount() == 2);
		assertEquals("1", number(grid, 0));
		assertEquals("2", number(grid, 1));

		// A tap on cell 1 opens MainActivity with magazine 2's unpacked folder as path.
		tap(grid, 1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Constant.OPEN_ROOT + "2", open.getStringExtra("path"));

		View ok = activity.findViewById(R.id.iv_ok);
		assertEquals(View.GONE, ok.getVisibility());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
		// Edit mode shows the ok button and each cell's delete icon. A delete removes both the
		// archive and the unpacked folder.
		activity.findViewById(R.id.iv_edit).performClick();
		assertEquals(View.VISIBLE, ok.getVisibility());
		poll(() -> grid.getChildAt(0).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		grid.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		poll(() -> grid.getChildCount() == 1 && !new File(Constant.FILE_ROOT + "1.zip").exists()
				&& !new File(Constant.OPEN_ROOT + "1").exists());
		assertEquals("2", number(grid, 0));
		assertTrue(new File(Constant.FILE_ROOT + "2.zip").exists());
		tap(grid, 0);
		// While editing, a tap opens nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// ok leaves edit mode and hides the delete icons, after which taps open magazines again.
		ok.performClick();
		assertEquals(View.GONE, ok.getVisibility());
		poll(() -> grid.getChildAt(0).findViewById(R.id.iv_delete).getVisibility() == View.GONE);
		tap(grid, 0);
		assertEquals(Constant.OPEN_ROOT + "2", shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void listTakesFinishedArchivesWithDescInNameOrder() throws Exception {
		// Only 9 and 10 have an archive, a folder and desc.json. 5 lacks folder and desc, 6 lacks
		// desc, and 7 has only a part file, so the list holds two.
		magazine("9", true, true);
		magazine("10", true, true);
		magazine("5", false, false);
		magazine("6", true, false);
		new File(Constant.FILE_ROOT + "7.zip.download").createNewFile();
		List<Magazine> list = Magazine.getMagazineList();
		assertEquals(2, list.size());
		Magazine first = list.get(0);
		// Numbers are ordered as text, so 10 comes before 9.
		assertEquals("10", first.getNumber());
		assertEquals("10.zip", first.getUrl());
		assertEquals(Constant.FILE_ROOT + "10.zip", first.getZipPath());
		// The cover is a file URL to the first page's thumbnail inside the unpacked folder.
		assertEquals("file://" + Constant.OPEN_ROOT + "10/t1.png", first.getCover());
		assertEquals("9", list.get(1).getNumber());
		// getPath keeps the last path segment up to its first dot, so abc.x.zip gives
		// OPEN_ROOT/abc.
		assertEquals(Constant.OPEN_ROOT + "abc", Magazine.getPath("http://127.0.0.1/m/abc.x.zip"));
	}

	/** Archive n.zip; with folder, OPEN_ROOT/n; with desc, a desc.json there whose first page has thumbnail t1.png. */
	private static void magazine(String n, boolean folder, boolean desc) throws Exception {
		// The archive holds a single empty desc.json entry.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Constant.FILE_ROOT + n + ".zip"));
		zip.putNextEntry(new ZipEntry("desc.json"));
		zip.close();
		File dir = new File(Constant.OPEN_ROOT + n);
		if (folder) {
			dir.mkdirs();
			// The 4x4 t1.png is the thumbnail that desc.json names for page 1.
			FileOutputStream png = new FileOutputStream(new File(dir, "t1.png"));
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
		}
		if (desc) {
			Files.write(new File(dir, "desc.json").toPath(), ("{\"pages\":[{\"page\":1,\"type\":\"html\",\"path\":\"1.html\","
					+ "\"thumbnail\":\"t1.png\"},{\"page\":2,\"type\":\"html\",\"path\":\"2.html\",\"thumbnail\":\"t2.png\"}]}").getBytes("UTF-8"));
		}
	}

	private static String number(GridView grid, int i) {
		// A cell's time view shows the magazine number.
		return ((TextView) grid.getChildAt(i).findViewById(R.id.time)).getText().toString();
	}

	private static void tap(GridView grid, int i) {
		// The cell view and its position are passed as in a real item click.
		grid.performItemClick(grid.getChildAt(i), i, 0);
	}

	/**
	 * Checks up to 200 times with 50 ms sleeps, about ten seconds. It is package-private so other
	 * tests in this package can call it.
	 */
	static void poll(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
