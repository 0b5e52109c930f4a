package com.zallenex.yyr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenu;
import com.zallenex.yyr.bookshelf.BookFragment;
import com.zallenex.yyr.magazine.MagazineFragment;

/**
 * Home screen: a side menu switches the store, bookshelf, feedback and about fragments.
 */
public class HomeActivity extends FragmentActivity {

	/** Screen width in px; set before any fragment is made. */
	public static int screenX;

	private ResideMenu resideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView and showFragment, so any fragment created below can already
		// read it.
		screenX = getResources().getDisplayMetrics().widthPixels;
		setContentView(R.layout.activity_home);
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		// Items appear in the order they are added. The store also comes first because it is the
		// fragment shown at start.
		addMenuItem("杂志商店", MagazineFragment.class);
		addMenuItem("我的书架", BookFragment.class);
		addMenuItem("意见反馈", AdviceFragment.class);
		addMenuItem("关于我们", IntroduceFragment.class);
		showFragment(MagazineFragment.class);
	}

	private void addMenuItem(String title, final Class<? extends Fragment> fragment) {
		TextView item = new TextView(this);
		item.setText(title);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(fragment);
				resideMenu.closeMenu();
			}
		});
		resideMenu.addMenuItem(item);
	}

	/** Each pick shows a new fragment, which loads its screen afresh. */
	private void showFragment(Class<? extends Fragment> fragment) {
		// replace removes whatever main_fragment held. Nothing goes on the back stack, so Back
		// leaves the activity instead of returning to the earlier screen.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, Fragment.instantiate(this, fragment.getName()))
				.commit();
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}
}
