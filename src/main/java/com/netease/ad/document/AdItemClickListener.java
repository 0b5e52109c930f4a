/*
 * Click handling for an ad view: a click plays a show-then-hide animation on the view's parent and
 * then carries out the ad's action. performAction first records the click with AdStatManager. It
 * then switches on the item's action code and reads that action's arguments from actionParams.
 * Depending on the code, it opens a web, image, video or audio screen in AdActivity, prefills an
 * SMS, email or dialer, or calls the download callback. ShowAnimationListener and
 * HideAnimationListener chain the two animations and call back into performAction.
 */
package com.netease.ad.document;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.netease.ad.AdActivity;
import com.netease.ad.AdManager;
import com.netease.ad.tool.AppLog;

public final class AdItemClickListener implements View.OnClickListener {

	/**
	 * Taken from AdManager at construction and used to start the intents below.
	 */
	private Context context;

	AdItem item = null;

	private ActionCallback callback;

	/**
	 * Toggled on each download-action click, starting from true.
	 */
	boolean active = true;

	public AdItemClickListener(AdItem item) {
		this.item = item;
		this.context = AdManager.getInstance().getContent();
	}

	public final void performAction() {
		AppLog.c("AdAction", "adview action:" + item.getAction());
		// The click is recorded before the switch, so it counts even when the action is skipped
		// for missing arguments or an unknown code.
		AdStatManager.getInstance().recordClick(item.getId(),
				item.getFlightId());

		switch (item.getAction()) {
		case AdItem.ACTION_OPEN_URL:
			Object tempUrl = item.getActionParams().get("link_url");
			if (item.getActionParams() != null) {
				if (tempUrl != null) {
					Toast.makeText(context, "正在加载", 600).show();
					String url = tempUrl.toString();
					try {
						Intent intent = new Intent();
						// The new-task flag is set because the context is not necessarily an
						// Activity, and starting an activity from any other kind of context
						// requires this flag.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Each AdActivity launch carries a mode string under this extra: web here,
						// and fullpic, video or audio in the cases below.
						intent.putExtra("com.netease.ad.action",
								"com.netease.ad.web");
						intent.setClass(context, AdActivity.class).putExtra(
								"url", url);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			break;

		case AdItem.ACTION_DOWNLOAD:
			if (callback != null)
				callback.onAction();
			active = !active;
			break;
		case AdItem.ACTION_SEND_SMS:
			String phoneNumber = (String) item.getActionParams().get(
					"phone_number");
			String messageContent = (String) item.getActionParams().get(
					"message_content");

			// Absent values become empty strings, so the intent is sent when either the number or
			// the message is present. With both missing, nothing happens.
			if (phoneNumber == null) {
				phoneNumber = "";
			}
			if (messageContent == null) {
				messageContent = "";
			}

			if ((messageContent.length() > 0) || (phoneNumber.length() > 0)) {
				try {
					Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", messageContent);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case AdItem.ACTION_SEND_EMAIL:
			String address = (String) item.getActionParams().get("address");
			String body = (String) item.getActionParams().get("body");
			String title = (String) item.getActionParams().get("title");

			// Address and body are both required; a missing title becomes an empty subject.
			if (address != null && body != null) {
				try {
					String emailAddress = address == null ? "" : address;
					String emailBody = body == null ? "" : body;
					String msgTitle = title == null ? "" : title;

					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/plain");
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
					email.putExtra(Intent.EXTRA_TEXT, emailBody);
					email.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
					context.startActivity(Intent.createChooser(email, "")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case AdItem.ACTION_DIAL: {
			String tel_number = (String) item.getActionParams()
					.get("tel_number");

			// A null or empty tel_number opens nothing.
			if ((tel_number != null) && (tel_number.length() > 0)) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri data = Uri.parse("tel:" + tel_number);
				intent.setData(data);
				context.startActivity(intent);
			}
		}
			break;
		case AdItem.ACTION_SHOW_IMAGE:
			Object imageUrl = item.getActionParams().get("image_url");
			if (imageUrl != null) {
				String url = (String) imageUrl;
				if (url != null && url.length() > 0) {
					String id = item.getId();
					Intent intent = new Intent();
					intent.putExtra("com.netease.ad.action",
							"com.netease.ad.fullpic");
					intent.setClass(AdManager.getInstance().getContent(),
							AdActivity.class).putExtra("url", url);
					intent.putExtra("url", url);
					// The second setClass targets the same AdActivity, and it adds the ad's id
					// alongside the image url.
					intent.setClass(context, AdActivity.class).putExtra("id",
							id);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AdManager.getInstance().getContent().startActivity(intent);
				}
			}
			break;

		case AdItem.ACTION_OPEN_VIDEO:
			Object videoUrl = item.getActionParams().get("media_url");
			if (videoUrl != null) {
				String url = (String) videoUrl;
				if (url != null && url.length() > 0) {
					Intent intent = new Intent();
					intent.putExtra("com.netease.ad.action",
							"com.netease.ad.video");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(AdManager.getInstance().getContent(),
							AdActivity.class);
					intent.putExtra("url", url);
					AdManager.getInstance().getContent().startActivity(intent);
				}
			}

			break;

		case AdItem.ACTION_OPEN_AUDIO:
			Object audioUrl = item.getActionParams().get("audio_url");
			if (audioUrl != null) {
				String url = (String) audioUrl;
				if (url != null && url.length() > 0) {
					Intent intent = new Intent();
					intent.putExtra("com.netease.ad.action",
							"com.netease.ad.audio");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(AdManager.getInstance().getContent(),
							AdActivity.class);
					intent.putExtra("url", url);
					AdManager.getInstance().getContent().startActivity(intent);
				}
			}

			break;
		}

	}

	public final void setCallback(ActionCallback callback) {
		this.callback = callback;
	}

	/**
	 * With a parent view, the action waits for both animations. Show plays on the parent, its end
	 * starts hide on the parent, and the end of hide calls performAction after a 200 ms pause. A
	 * view with no parent acts at once.
	 */
	@Override
	public final void onClick(View v) {
		Animation showAnimation = AdViewFactory.getShowAnimation();
		Animation hideAnimation = AdViewFactory.getHideAnimation();

		View parent = (View) v.getParent();
		if (parent != null) {
			parent.startAnimation(showAnimation);
			showAnimation
					.setAnimationListener(new ShowAnimationListener(this,
							parent, hideAnimation));
			hideAnimation
					.setAnimationListener(new HideAnimationListener(this, v));
		} else {
			performAction();
		}

	}

}
