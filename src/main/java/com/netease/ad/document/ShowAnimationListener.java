/*
 * Middle step of the click animation chain: when the show animation ends, it starts the stored
 * hide animation on the same parent view. The hide animation's own listener then performs the ad
 * action.
 */
package com.netease.ad.document;

import android.view.View;
import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener {

	final AdItemClickListener owner;
	private final View view;
	private final Animation animation;

	ShowAnimationListener(AdItemClickListener adItemClickListener, View v,
			Animation a) {
		owner = adItemClickListener;
		view = v;
		animation = a;
	}

	@Override
	public final void onAnimationEnd(Animation arg0) {
		view.startAnimation(animation);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}

}
