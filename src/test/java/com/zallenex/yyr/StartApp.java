/*
 * Launches the activity named by start.activity, HomeActivity by default, lets it run, then prints
 * the visible text and saves a screenshot. The server is stopped in finally even when launching or
 * drawing fails.
 */
package com.zallenex.yyr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zallenex.yyr.stub.MagazineApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): runs one activity under Robolectric as Android would, with the magazine
 * API stand-in on 127.0.0.1 over the folder given as start.magazines (none: an empty store), prints
 * what the screen shows and writes a PNG screenshot into target/. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		String name = System.getProperty("start.activity", "com.zallenex.yyr.HomeActivity");
		// An empty start.magazines gives the server a fresh temp folder; otherwise it serves the
		// named folder.
		String folder = System.getProperty("start.magazines", "");
		MagazineApiServer server = new MagazineApiServer(folder.isEmpty()
				? Files.createTempDirectory("magazines").toFile() : new File(folder));
		server.start();
		try {
			Activity activity = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(name)).setup().get();
			// Forty rounds of idling with 100 ms sleeps give loading work about four seconds to
			// settle before the screen is read.
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + name + " shows:");
			print(root);
			int width = activity.getResources().getDisplayMetrics().widthPixels;
			int height = activity.getResources().getDisplayMetrics().heightPixels;
			// Measuring and laying out at exactly the display size makes the view tree fill the
			// bitmap it is drawn into below.
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// start.out chooses the output folder, target by default. The file is named after the
			// activity class, for example start-HomeActivity.png.
			File png = new File(System.getProperty("start.out", "target"),
					"start-" + activity.getClass().getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the tree depth first and skips views that are not shown. A TextView with text prints
	 * that text and a WebView prints its last loaded URL. Only other ViewGroups are descended
	 * into, so a WebView's children are never printed.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof WebView) {
			System.out.println("[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
