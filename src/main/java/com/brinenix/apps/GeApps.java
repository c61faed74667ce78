/*
 * Holds suite-wide constants: a base web address and a save folder on external storage.
 */
package com.brinenix.apps;

import android.os.Environment;

public class GeApps {
	public static final String TAG = GeApps.class.getSimpleName();
	public static final String URL = "http://apps.example/";
	public static final String SAVE_DIRECTORY = Environment.getExternalStorageDirectory() + "/Example Suite/";
}
