/*
 * Handles the Config button: it copies province and platform from the form into the static
 * AdSettings fields, builds a category/location map from the two text inputs, and installs a new
 * AdController built from that map on the owning NTESAdTest.
 */
package com.netease.ad.context;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.netease.ad.AdManager;
import com.netease.ad.document.AdSettings;

import java.util.HashMap;

final class ConfigClickListener implements View.OnClickListener {

	final NTESAdTest activity;
	private final EditText provinceInput;
	private final RadioButton platformButton;
	private final EditText categoryInput;
	private final EditText locationInput;

	ConfigClickListener(NTESAdTest adTest, EditText province,
			RadioButton android, EditText category, EditText location) {
		activity = adTest;
		provinceInput = province;
		platformButton = android;
		categoryInput = category;
		locationInput = location;
	}

	@Override
	public final void onClick(View v) {
		AdSettings.province = provinceInput.getText().toString();
		AdSettings.platform = platformButton.isChecked()?"android":"ios";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("category", categoryInput.getText().toString());
		hashMap.put("location", locationInput.getText().toString());
		// The previous controller is destroyed before its reference is overwritten, so the old one
		// is released rather than left running alongside the new one.
		if(activity.adController != null){
			activity.adController.destroy();
		}
		activity.adController = AdManager.getInstance().creatAdController(
				hashMap);
	}

}
