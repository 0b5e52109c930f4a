/*
 * initLeft makes a view's title-bar left button open the host's ResideMenu. The layout must
 * contain that button, and the host must be a HomeActivity or the cast fails.
 */
package com.zallenex.yyr;

import android.support.v4.app.Fragment;
import android.view.View;

public class FragmentBase extends Fragment{
	public void initLeft(View view) {
		view.findViewById(R.id.title_bar_left_menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((HomeActivity) getActivity()).getResideMenu()
								.openMenu(0);
					}
				});
	}
}
