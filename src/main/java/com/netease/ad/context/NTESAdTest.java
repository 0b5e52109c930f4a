/*
 * Test activity that starts the ad SDK, opens the splash ad screen, and then shows a debug form
 * for requesting and displaying ads. The Config button rebuilds the shared adController through
 * ConfigClickListener. The Show button reads an ad from that controller through
 * ShowAdClickListener. onCreate presses Config once itself, so a controller exists before the user
 * can press Show. onDestroy releases that controller and then the AdManager.
 */
package com.netease.ad.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.netease.ad.AdController;
import com.netease.ad.AdManager;
import com.netease.ad.AdSplashActivity;
import com.netease.ad.Js4Ad;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.ToolMarker;
import com.zallenex.yyr.R;

public class NTESAdTest extends Activity implements ToolMarker {


	/**
	 * Set by ConfigClickListener, read by ShowAdClickListener, and destroyed in onDestroy.
	 */
	AdController adController;
	static LinearLayout container = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK is set up first, before the splash screen or any controller is requested.
		AdManager.getInstance().init(this, "APP_ID_PLACEHOLDER");

		AppLog.d("NTESAdTest onCreate!");

		Intent intent = new Intent();
		intent.putExtra("category", "STARTUP");
		intent.putExtra("location", "1");
		// The splash screen receives the background drawable's resource id as a decimal string,
		// not as an int extra.
		intent.putExtra("bottom_draw", Integer.toString(R.drawable.bj));
		intent.setClass(this, AdSplashActivity.class);
		startActivity(intent);

		setContentView(R.layout.activity_advice);

		findViewById(R.id.debug_panel).setVisibility(View.VISIBLE);

		EditText provinceview = (EditText) findViewById(R.id.province);
		final EditText categoryview = (EditText) findViewById(R.id.category);
		categoryview.setText("FOCUS2");
		final EditText locationview = (EditText) findViewById(R.id.location);
		locationview.setText("1");

		final TextView textView = (TextView) findViewById(R.id.html);
		final WebView webView = (WebView) findViewById(R.id.view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Js4Ad(), "JSAD");

		RadioButton android = (RadioButton) findViewById(R.id.android);

		Button config = (Button) findViewById(R.id.config);
		config.setOnClickListener(new ConfigClickListener(this, provinceview,
				android, categoryview, locationview));
		Button show = (Button) findViewById(R.id.show);
		show.setOnClickListener(new ShowAdClickListener(this, webView, textView));
		// Runs the Config handler once with the prefilled category "FOCUS2" and location "1", so
		// Show has a controller from the start. This call must come after both listeners are
		// attached.
		config.performClick();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.d("NTESAdTest onDestroy!");
		if (adController != null) {
			adController.destroy();
		}
		AdManager.getInstance().destroy();
	};

}
