/*
 * Shows a bundled asset HTML page in a WebView under the shared title bar.
 */
package com.zallenex.yyr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class IntroduceFragment extends FragmentBase{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_intro, null);
		initLeft(view);
		WebView web = (WebView) view.findViewById(R.id.web);
		
				WebSettings wSet = web.getSettings();	
				// 设置适应屏幕
				wSet.setUseWideViewPort(true);
				wSet.setLoadWithOverviewMode(true);
				web.loadUrl("file:///android_asset/page2.html");
		return view;
	}
}
