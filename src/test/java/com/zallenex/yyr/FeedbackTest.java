/*
 * Drives the feedback screen of HomeActivity end to end. setUp starts MagazineApiServer and a
 * GreenMail SMTP server, points the mailutil.smtp system properties at GreenMail, then opens the
 * side menu and taps the entry that puts the page into main_fragment. Photos are added through
 * pick, which answers the ACTION_PICK request a slot starts. Results are checked through toasts
 * and the messages GreenMail received, with awaitToast idling the main looper until the expected
 * text shows. tearDown clears the properties before stopping both servers, so no later test
 * inherits them.
 */
package com.zallenex.yyr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zallenex.yyr.stub.MagazineApiServer;

import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimePartDataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private MagazineApiServer api;
	private GreenMail mail;
	private HomeActivity activity;
	private View page;

	@Before
	public void setUp() throws Exception {
		api = new MagazineApiServer(Files.createTempDirectory("mags").toFile());
		api.start();
		// Port 0 binds SMTP to a free port on loopback, and the configured user is one the server
		// accepts.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)).withConfiguration(
				GreenMailConfiguration.aConfig().withUser("sender@example.com", "PASSWORD_PLACEHOLDER"));
		mail.start();
		// These properties steer where the screen's mail goes; noServerToastsFailure swaps the
		// port for a closed one.
		System.setProperty("mailutil.smtp.host", "127.0.0.1");
		System.setProperty("mailutil.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		activity.findViewById(R.id.title_bar_left_menu).performClick();
		ArrayList<View> found = new ArrayList<View>();
		// The menu entry is found by its visible text, and the first match is tapped.
		activity.getWindow().getDecorView().findViewsWithText(found, "意见反馈", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
		page = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView();
	}

	@After
	public void tearDown() {
		System.clearProperty("mailutil.smtp.host");
		System.clearProperty("mailutil.smtp.port");
		mail.stop();
		api.stop();
	}

	@Test
	public void sendsTextAndPhotoAsOneMail() throws Exception {
		// Sending with empty text only shows the prompt toast. The 300 ms pause gives a stray send
		// time to arrive before the test checks that nothing came.
		page.findViewById(R.id.iv_fk).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertEquals(0, mail.getReceivedMessages().length);

		addPhoto();
		((EditText) page.findViewById(R.id.et_advice)).setText("封面太暗");
		page.findViewById(R.id.iv_fk).performClick();
		awaitToast("反馈成功");
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("意见反馈", got[0].getSubject());
		// parsed from the raw source: the sandbox can't load JavaMail's content handlers
		MimeMultipart parts = new MimeMultipart(new MimePartDataSource(got[0]));
		// There are two parts: the text, read back whole as UTF-8 through the \A delimiter, and
		// the photo as an attachment.
		assertEquals(2, parts.getCount());
		assertEquals("封面太暗", new Scanner(parts.getBodyPart(0).getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertEquals(Part.ATTACHMENT, parts.getBodyPart(1).getDisposition());
		// A successful send clears the text field and the photo slot.
		assertEquals("", ((EditText) page.findViewById(R.id.et_advice)).getText().toString());
		assertSlotEmpty();
	}

	@Test
	public void tapOnPhotoAsksToDeleteIt() {
		addPhoto();
		// A filled slot answers a tap with a confirmation dialog, and confirming empties the slot.
		page.findViewById(R.id.image1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除照片?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertSlotEmpty();
	}

	@Test
	public void noServerToastsFailure() throws Exception {
		// Binding port 0 and closing at once yields a port nothing listens on, so the send fails
		// and the failure toast shows.
		ServerSocket free = new ServerSocket(0);
		free.close();
		System.setProperty("mailutil.smtp.port", String.valueOf(free.getLocalPort()));
		((EditText) page.findViewById(R.id.et_advice)).setText("打不开");
		page.findViewById(R.id.iv_fk).performClick();
		awaitToast("反馈失败");
	}

	@Test
	public void aBitmapAnswerLeavesAPickedGalleryFileAlone() throws Exception {
		File gallery = File.createTempFile("gallery", ".jpg");
		Files.write(gallery.toPath(), new byte[] { 1, 2, 3 });
		// The content resolver returns this cursor for its query. Every column maps to index 0 and
		// reads as the temp file path, so the content URI resolves to gallery.
		shadowOf(activity.getContentResolver()).setCursor(new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return gallery.getPath();
			}
		});
		pick(R.id.image1, new Intent().setData(Uri.parse("content://gallery/images/1")));
		// A bitmap answer for the second slot must not write into the file the first slot took
		// from the gallery; its three bytes stay unchanged.
		addPhoto(R.id.image2);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(gallery.toPath()));
	}

	private void addPhoto() {
		addPhoto(R.id.image1);
	}

	/** Taps a slot and answers the picker with a bitmap, as a camera-style picker does. */
	private void addPhoto(int slot) {
		pick(slot, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Taps the slot and checks that it asked for ACTION_PICK for a result. It then returns answer
	 * as RESULT_OK and idles so the fragment handles it.
	 */
	private void pick(int slot, Intent answer) {
		page.findViewById(slot).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, answer);
		idle();
	}

	/** An empty slot answers a tap with the picker, not the delete question. */
	private void assertSlotEmpty() {
		page.findViewById(R.id.image1).performClick();
		// getNextStartedActivity takes the pick intent the tap queued; a filled slot would open a
		// dialog instead.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, next.getAction());
	}

	/**
	 * Idles and sleeps 50 ms up to 200 times, about ten seconds, before asserting the latest
	 * toast.
	 */
	private static void awaitToast(String text) throws InterruptedException {
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
