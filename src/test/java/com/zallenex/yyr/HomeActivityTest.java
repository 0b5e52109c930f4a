/*
 * Checks HomeActivity's side menu, with a fresh MagazineApiServer over an empty temp folder for
 * each test. The activity opens on MagazineFragment with the menu closed. Picking each menu entry
 * by its text closes the menu and puts the matching fragment into main_fragment. pick and current
 * both idle the main looper, so fragment transactions are committed before the container is read.
 */
package com.zallenex.yyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.zallenex.yyr.bookshelf.BookFragment;
import com.zallenex.yyr.magazine.MagazineFragment;
import com.zallenex.yyr.stub.MagazineApiServer;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private MagazineApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new MagazineApiServer(Files.createTempDirectory("mags").toFile());
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void menuSwitchesTheFourScreens() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// After setup the activity has recorded a positive screen width.
		assertTrue(HomeActivity.screenX > 0);
		assertTrue(current(activity) instanceof MagazineFragment);
		assertFalse(activity.getResideMenu().isOpened());

		activity.findViewById(R.id.title_bar_left_menu).performClick();
		assertTrue(activity.getResideMenu().isOpened());

		pick(activity, "我的书架");
		assertFalse(activity.getResideMenu().isOpened());
		assertTrue(current(activity) instanceof BookFragment);
		pick(activity, "意见反馈");
		assertTrue(current(activity) instanceof AdviceFragment);
		pick(activity, "关于我们");
		assertTrue(current(activity) instanceof IntroduceFragment);
		// The about page's WebView loads the bundled page2.html asset.
		WebView web = (WebView) current(activity).getView().findViewById(R.id.web);
		assertEquals("file:///android_asset/page2.html", shadowOf(web).getLastLoadedUrl());
		pick(activity, "杂志商店");
		assertTrue(current(activity) instanceof MagazineFragment);
	}

	private static void pick(HomeActivity activity, String entry) {
		// The menu is opened again before every pick because choosing an entry closes it.
		activity.findViewById(R.id.title_bar_left_menu).performClick();
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idling first lets a pending fragment replacement finish, so the container holds the newly
	 * picked fragment.
	 */
	private static Fragment current(HomeActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}
}
