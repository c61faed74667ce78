/*
 * Launcher for this dictionary: names the app, shows the splash for 3000 ms at most once per 7
 * days, then opens MainActivity.
 */
package com.brinenix.apps.dictionary.kbbi;

import android.content.Intent;

import com.brinenix.apps.SplashScreen;

public class KamusKBBI extends SplashScreen {
	public static final String TAG = KamusKBBI.class.getSimpleName();

	@Override
	public void init() {
		setAppName(getResources().getString(R.string.app_name));
		showSplashEvery(7, 3000);
	}

	@Override
	public void start() {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
	}
}
