/*
 * Builds the view tree for one ad inside a DownloadPromptLayout. Style 0 is a text banner with an
 * icon and two marquee titles on the ad's background color; style 1 shows the ad's GifFrame as an
 * image. Both stack the content, a hidden ShadowView tagged "shadow" and a frame drawn from the
 * "ad_frame" drawable; any other style yields an empty layout. One AdItemClickListener serves the
 * layout and the shadow, and its AdItemToggleListener callback shows or hides the shadow. The show
 * and hide scale animations are created on first use and shared.
 */
package com.netease.ad.document;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.ad.AdView;
import com.netease.ad.widget.DownloadPromptLayout;
import com.netease.ad.widget.GifImageView;
import com.netease.ad.widget.MarqueeTextView;
import com.netease.ad.widget.ShadowView;

import java.util.Random;
import java.util.Vector;

public final class AdViewFactory {
	private static Vector framePool = new Vector(5, 2);

	static Random random = new Random();
	static ScaleAnimation showAnimation;
	static ScaleAnimation hideAnimation;

	private static View createFrame(Context context) {
		LinearLayout adFrame = new LinearLayout(context);
		String packageName = context.getPackageName();
		// getIdentifier returns 0 when the host package has no "ad_frame" drawable, and
		// setBackgroundResource(0) then leaves no background.
		int identifier = context.getResources().getIdentifier("ad_frame", "drawable",
				packageName);
		adFrame.setBackgroundResource(identifier);
		return adFrame;
	}

	public static View createAdView(AdView adViewRef) {
		Context context = adViewRef.getContext();
		int adStyle = adViewRef.getAdItem().getStyle();
		AdItem adItem = adViewRef.getAdItem();
		DownloadPromptLayout adLayout = new DownloadPromptLayout(context);
		adLayout.setTag(adItem);
		AdItemClickListener adItemClickListener = new AdItemClickListener(
				adItem);
		adLayout.setOnClickListener(adItemClickListener);

		if (adStyle == 0) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, AdSizeConfig.adHeight + 6);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(params);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setMinimumHeight(AdSizeConfig.adHeight);
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					AdSizeConfig.adHeight, AdSizeConfig.adHeight);
			iconParams.leftMargin = 3;
			imageView.setLayoutParams(iconParams);
			LinearLayout titleLayout = new LinearLayout(context);
			titleLayout.setOrientation(LinearLayout.VERTICAL);
			MarqueeTextView mainTitle = new MarqueeTextView(context);
			mainTitle.setTextSize(20);
			mainTitle.setTextColor(adViewRef.getTextColor());
			MarqueeTextView subTitle = new MarqueeTextView(context);
			subTitle.setTextSize(16);
			subTitle.setTextColor(adViewRef.getTextColor());
			titleLayout.addView(mainTitle);
			titleLayout.addView(subTitle);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleParams.leftMargin = 10;
			titleLayout.setLayoutParams(titleParams);
			linearLayout.addView(imageView);
			linearLayout.addView(titleLayout);
			if (adItem.getGifFrame() != null)
				imageView.setImageBitmap(adItem.getGifFrame().image);
			else {
				imageView.setImageBitmap(null);
			}
			mainTitle.setText(adItem.getMainTitle());
			subTitle.setText(adItem.getSubTitle());
			RectShape shape = new RectShape();
			ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
			// gradient colors blended half way between gray tones and the background
			int r = ((Color.red(Color.LTGRAY) / 2 + Color.red(adViewRef
					.getBgColor()) / 2) << 16);
			int g = ((Color.green(Color.LTGRAY) / 2 + Color.green(adViewRef
					.getBgColor()) / 2) << 8);
			int b = (Color.blue(Color.LTGRAY) / 2 + Color.blue(adViewRef
					.getBgColor()) / 2);
			int color1 = 0xFF000000 | r | g | b;
			r = ((Color.red(Color.DKGRAY) / 2 + Color.red(adViewRef.getBgColor()) / 2) << 16);
			g = ((Color.green(Color.DKGRAY) / 2 + Color.green(adViewRef
					.getBgColor()) / 2) << 8);
			b = (Color.blue(Color.DKGRAY) / 2 + Color.blue(adViewRef.getBgColor()) / 2);
			int color2 = 0xFF000000 | r | g | b;
			// The gradient runs vertically over the ad height and clamps to the end colors beyond
			// it.
			LinearGradient linearGradient = new LinearGradient(0.0F, 0.0F,
					0.0F, AdSizeConfig.adHeight, color1, color2,
					Shader.TileMode.CLAMP);
			shapeDrawable.getPaint().setShader(linearGradient);
			linearLayout.setBackgroundColor(adViewRef.getBgColor());
			linearLayout.setTag(adItem);
			adLayout.addView(linearLayout);

			// The shadow reuses the content's layout params so it covers the same area, and stays
			// hidden until the toggle callback shows it.
			ShadowView shadowView = new ShadowView(context);
			shadowView.setLayoutParams(params);
			shadowView.setTag("shadow");
			shadowView.setVisibility(View.GONE);
			shadowView.setOnClickListener(adItemClickListener);
			adLayout.addView(shadowView);

			// Added last, the frame draws above both the content and the shadow.
			View frame = createFrame(context);

			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, AdSizeConfig.adHeight + 6);
			frame.setLayoutParams(frameParams);
			adLayout.addView(frame);

		} else {
			if (adStyle == 1) {
				LinearLayout adPicLayout = new LinearLayout(context);
				adPicLayout.setGravity(Gravity.CENTER_VERTICAL);
				int height = AdSizeConfig.adHeight + 6;

				LinearLayout.LayoutParams adPicParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height);
				adPicLayout.setLayoutParams(adPicParams);
				// With 3 pixels of padding top and bottom, the image gets exactly the ad height
				// inside the taller row.
				adPicLayout.setPadding(0, 3, 0, 3);
				adPicLayout.setOrientation(LinearLayout.VERTICAL);
				GifImageView gifImageView = new GifImageView(context);
				LinearLayout.LayoutParams gifParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				gifImageView
						.setScaleType(ImageView.ScaleType.FIT_CENTER);
				gifImageView.setLayoutParams(gifParams);
				gifImageView.showFrame(adItem.getGifFrame());
				adPicLayout.addView(gifImageView);
				adPicLayout.setTag(adItem);
				adLayout.addView(adPicLayout);

				ShadowView shadowView = new ShadowView(context);
				shadowView.setLayoutParams(adPicParams);
				shadowView.setTag("shadow");
				shadowView.setVisibility(View.GONE);
				shadowView.setOnClickListener(adItemClickListener);
				adLayout.addView(shadowView);
				View frame = createFrame(context);

				if ((adItem.getGifFrame() != null)
						&& (adItem.getGifFrame().image != null)) {
					// Keeps the image's aspect ratio at ad height, multiplying before the integer
					// division, e.g. a 640x100 image at height 75 gives a frame 480 wide, centered
					// horizontally.
					int width = adItem.getGifFrame().image.getWidth()
							* AdSizeConfig.adHeight
							/ adItem.getGifFrame().image.getHeight();
					int finalHeight = AdSizeConfig.adHeight + 6;
					FrameLayout.LayoutParams finalParams = new FrameLayout.LayoutParams(
							width, finalHeight);
					finalParams.gravity = Gravity.CENTER_HORIZONTAL
							| Gravity.TOP;
					adLayout.addView(frame, finalParams);
				} else {
					// Without a decoded image the frame fills the whole layout.
					adLayout.addView(frame);
				}
			}

		}

		// The callback is attached only after the tree is built, so the toggle always finds its
		// shadow view.
		adItemClickListener.setCallback(new AdItemToggleListener(adLayout));
		return adLayout;
	}

	public static ScaleAnimation getShowAnimation() {
		if (showAnimation == null) {
			// Scales from 1.0 to 1.1 around the view's center over 150 ms; the hide animation runs
			// the same path in reverse.
			showAnimation = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			showAnimation.setDuration(150L);
			showAnimation.setInterpolator(new AccelerateInterpolator());
		}
		return showAnimation;
	}

	public static ScaleAnimation getHideAnimation() {
		if (hideAnimation == null) {
			hideAnimation = new ScaleAnimation(1.1F, 1.0F, 1.1F, 1.0F,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			hideAnimation.setDuration(150L);
			hideAnimation.setInterpolator(new AccelerateInterpolator());
		}
		return hideAnimation;
	}

}
