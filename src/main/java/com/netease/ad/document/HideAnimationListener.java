/*
 * Final step of the click animation chain: when the hide animation ends, it waits 200 ms and then
 * runs the owner's ad action. It does nothing if the owner has no item.
 */
package com.netease.ad.document;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener {
	final AdItemClickListener owner;
	private final View view;

	HideAnimationListener(AdItemClickListener o, View v) {
		owner = o;
		view = v;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (owner.item == null) {
			return;
		}
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		owner.performAction();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
