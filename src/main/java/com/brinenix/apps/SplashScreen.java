/*
 * Serves as a launcher base class. Subclasses supply the name and the splash and expiry settings
 * from init(), and onCreate then either shows a splash layout for a set time or goes straight on.
 * startActivity() checks the optional expiry time and shows an update screen once that time has
 * passed. Otherwise it calls the subclass's start() and finishes the launcher.
 */
package com.brinenix.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinenix.R;
import com.brinenix.api.Utils;

public abstract class SplashScreen extends Activity {
	public static final String TAG = SplashScreen.class.getSimpleName();
	private String mAppName, key;
	private int mDays, splashMs;
	private Config config;
	private boolean mayExpire = false, useSplash = false, destroyed = false;
	private long expiryMs;

	@SuppressLint("DefaultLocale")
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		config = new Config(getApplicationContext());
		init();	// Initialize app-specific information from here as well
		if (mAppName == null)
			throw new IllegalStateException("Application Name is not set");

		int version = 0;
		try {
			version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {

		}

		// For the name "Kamus KBBI!" at version 3 the key is "KAMUSKBBI3", so each new version
		// code gets its own splash timer.
		key = mAppName.replaceAll("[^A-Za-z0-9]", "").toUpperCase() + version;

		// The 24L keeps the day-to-millisecond product in long arithmetic; 7 days adds 604800000
		// ms to the stored time.
		if (useSplash && (config.getLong(key, 0L) + (mDays * 24L * 60 * 60 * 1000) < 
				System.currentTimeMillis())) {
			setContentView(R.layout.splash_screen);
			((TextView) findViewById(R.id.app_name)).setText(mAppName);

			new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.sleep(splashMs);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!destroyed)
								startActivity();
						}
					});
					
					// The time is stored after the splash ends, even when the activity was already
					// destroyed.
					config.setLong(key, System.currentTimeMillis()).commit();
				}
			}).start();
		} else
			startActivity();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	public void setAppName(final String pName) {
		mAppName = pName;
	}

	public void expiredOn(long ms) {
		mayExpire = true;
		expiryMs = ms;
	}

	public void showSplashEvery(int days, int milis) {
		useSplash = true;
		mDays = days;
		splashMs = milis;	
	}

	public void startActivity() {
		// expiryMs is an absolute time in milliseconds, compared directly with the current clock.
		if (mayExpire && System.currentTimeMillis() > expiryMs) {
			setContentView(R.layout.please_update);
			findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		} else {
			start();
			finish();
		}
	}

	// App-specific configurations and information
	public abstract void init();

	// Starts the app once the splash screen is done
	public abstract void start();
}
