/*
 * Runs the app's home screen under Robolectric against a local MagazineApiServer that serves five
 * empty magazine archives, a to e, from a temporary folder, with the page size cut to four. The
 * tests cover paging at the scroll bottom, pull-to-refresh, recovery from a wrong signature, and
 * the ad banner's dots. Cells are read back as a string of their time labels, so "abcd" means the
 * first page. Every wait goes through until, which idles the main looper between polls, and
 * tearDown restores the two static Constant values a test may change.
 */
package com.zallenex.yyr.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenex.yyr.Constant;
import com.zallenex.yyr.HomeActivity;
import com.zallenex.yyr.R;
import com.zallenex.yyr.refreshview.PullToRefreshScrollView;
import com.zallenex.yyr.stub.MagazineApiServer;
import com.zallenex.yyr.util.DimenUtil;
import com.zallenex.yyr.view.MyScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagazineStoreTest {

	/**
	 * Read when the test instance is built, before setUp or the test overwrite the static Constant
	 * values, so tearDown can put them back for the next test.
	 */
	final int pageNum = Constant.pageNum;
	final String salt = Constant.salt;
	File dir;
	MagazineApiServer server;
	ActivityController<HomeActivity> ctl;
	GridView grid;
	View footer;
	MyScrollView scroll;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("mags").toFile();
		// On Java 8 and later, splitting on the empty string yields the five one-letter names with
		// no leading empty entry.
		for (String n : "abcde".split("")) {
			// Each archive holds a single desc.json entry with no bytes in it.
			zip(new File(dir, n + ".zip"), new byte[0], "desc.json");
		}
		// Four cells per page: a to d fill page 1, e alone fills page 2, and page 3 comes back
		// empty.
		Constant.pageNum = 4;
		server = new MagazineApiServer(dir);
		server.start();
	}

	@After
	public void tearDown() {
		// Every test sets ctl, so the activity is destroyed here before the server it talks to is
		// stopped.
		ctl.destroy();
		server.stop();
		delete(dir);
		Constant.pageNum = pageNum;
		Constant.salt = salt;
	}

	void show() throws Exception {
		ctl = show(4);
		grid = ctl.get().findViewById(R.id.grid);
		footer = ctl.get().findViewById(R.id.footer);
		// The scrolling view sits inside the pull-to-refresh root, and scrolling it to the bottom
		// is what asks for the next page here.
		scroll = ((PullToRefreshScrollView) ctl.get().findViewById(R.id.root)).getRefreshableView();
	}

	@Test
	public void pagesLoadAtTheBottomUntilAnEmptyPageAndPullRefreshes() throws Exception {
		show();
		assertEquals("abcd", names(grid));
		// 9999 overshoots any content height, so this lands at the bottom and shows the footer
		// while page 2 loads.
		scroll.scrollTo(0, 9999);
		assertTrue(footer.isShown());
		until(() -> names(grid).equals("abcde"));
		assertFalse(footer.isShown());

		scroll.scrollTo(0, 9999); // page 3 is empty
		assertTrue(footer.isShown());
		// Once page 3 comes back empty the footer hides and paging stops, which the next scroll to
		// the bottom confirms.
		until(() -> !footer.isShown());
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 9999);
		assertFalse(footer.isShown());
		assertEquals("abcde", names(grid));

		scroll.scrollTo(0, 0);
		pull(ctl.get().findViewById(R.id.root));
		until(() -> names(grid).equals("abcd"));
		scroll.scrollTo(0, 9999); // the refresh starts paging anew
		assertTrue(footer.isShown());
		until(() -> names(grid).equals("abcde"));

		for (String entry : new String[] { "我的书架", "杂志商店" }) { // the store comes back on page 1
			// Opens the left menu and clicks the first view whose text matches the entry, going to
			// the shelf and then back to the store.
			ctl.get().findViewById(R.id.title_bar_left_menu).performClick();
			ArrayList<View> found = new ArrayList<View>();
			ctl.get().getWindow().getDecorView().findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
			found.get(0).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The grid is fetched afresh after the switch rather than reusing the field.
		GridView again = ctl.get().findViewById(R.id.grid);
		until(() -> names(again).equals("abcd"));
	}

	@Test
	public void wrongSignToastsOnFirstLoadAndRefreshKeepingTheCellsAndShowsFooterRetryWhilePaging() throws Exception {
		// With a wrong salt the first page load fails with a signature-error toast, and the footer
		// hint shows its retry text.
		Constant.salt = "wrong";
		ctl = Robolectric.buildActivity(HomeActivity.class).setup();
		until(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
		TextView hint = ctl.get().findViewById(R.id.footer_hint_textview);
		assertEquals("加载失败,点击加载更多", hint.getText().toString());
		// The salt is restored before the tap so the retry succeeds; the hint switches to its
		// loading text at once, before the load ends.
		Constant.salt = salt;
		ctl.get().findViewById(R.id.footer_content).performClick();
		assertEquals("正在加载更多...", hint.getText().toString());
		GridView grid = ctl.get().findViewById(R.id.grid);
		until(() -> names(grid).equals("abcd"));

		Constant.salt = "wrong"; // a failed refresh keeps the cells, and a tap on one still works
		ShadowToast.reset();
		pull(ctl.get().findViewById(R.id.root));
		until(() -> ShadowToast.shownToastCount() == 1);
		// The four cells from before the failed refresh stay in the adapter.
		assertEquals(4, grid.getAdapter().getCount());
		// The click must not throw even though the last refresh failed.
		grid.performItemClick(grid.getChildAt(0), 0, 0);

		ShadowToast.reset();
		((PullToRefreshScrollView) ctl.get().findViewById(R.id.root)).getRefreshableView().scrollTo(0, 9999);
		until(() -> hint.getText().toString().equals("加载失败,点击加载更多"));
		assertTrue(ctl.get().findViewById(R.id.footer).isShown());
		assertEquals(0, ShadowToast.shownToastCount());
		Constant.salt = salt;
		ctl.get().findViewById(R.id.footer_content).performClick();
		// With the salt restored, tapping the footer loads page 2 and adds e.
		until(() -> names(grid).equals("abcde"));
	}

	@Test
	public void bannerShowsOneDotPerAdTurnsByItselfAndTheSelectedDotFollowsThePage() throws Exception {
		// Two empty files named as ad images go beside the archives; the banner shows one dot for
		// each.
		new File(dir, "ad1.png").createNewFile();
		new File(dir, "ad2.png").createNewFile();
		show();
		ViewGroup dots = ctl.get().findViewById(R.id.viewGroup);
		until(() -> dots.getChildCount() == 2);
		ViewPager pager = ctl.get().findViewById(R.id.pager);
		// Five seconds of looper time lets the banner turn once by itself, from item 0 to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		// The selected dot is page % 2, so pages 2 and 3 select dots 0 and 1 again; page 3, for
		// example, selects dot 1 and leaves dot 0 normal.
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page);
			for (int i = 0; i < 2; i++) {
				assertEquals(i == page % 2 ? R.drawable.bd_wallet_indic_selected : R.drawable.bd_wallet_indic_normal,
						shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
			}
		}
	}

	/** Starts the app as the launcher does, once the store's grid shows the given number of cells. */
	static ActivityController<HomeActivity> show(int cells) throws Exception {
		// setup runs create, start and resume; the wait then covers the first page arriving from
		// the server.
		ActivityController<HomeActivity> ctl = Robolectric.buildActivity(HomeActivity.class).setup();
		GridView grid = ctl.get().findViewById(R.id.grid);
		until(() -> grid.getChildCount() == cells);
		return ctl;
	}

	/** Pulls the store down far enough to refresh it. */
	static void pull(View root) {
		// The pointer goes down at y 10 and moves 70 dp further down, with event times 0, 50 and
		// 100 ms.
		float y = 10 + DimenUtil.dip2px(root.getContext(), 70);
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, y, 0));
	}

	/**
	 * Joins each visible cell's time label in child order, so cells a to e give "abcde" and an
	 * empty grid gives "".
	 */
	static String names(GridView grid) {
		String names = "";
		for (int i = 0; i < grid.getChildCount(); i++) {
			names += ((TextView) grid.getChildAt(i).findViewById(R.id.time)).getText();
		}
		return names;
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about ten seconds, idling the main looper each time
	 * so posted results reach the views; the final idle and assert fail the test if the condition
	 * never held.
	 */
	static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** A zip archive with the given entries, each holding data. */
	static void zip(File file, byte[] data, String... entries) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (String entry : entries) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(data);
		}
		zip.close();
	}

	/**
	 * Depth-first: listFiles gives null for a plain file, so the loop is skipped and only the file
	 * is deleted, while folders are emptied before their own delete.
	 */
	static void delete(File file) {
		File[] inside = file.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++) {
			delete(inside[i]);
		}
		file.delete();
	}
}
