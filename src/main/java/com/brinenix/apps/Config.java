/*
 * Wraps the app's private SharedPreferences file, named after the package, for reading long values
 * and staging new ones in an editor.
 */
package com.brinenix.apps;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
	private SharedPreferences prefs;

	public Config(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	// Commit the returned editor to store the value
	public SharedPreferences.Editor setLong(String key, long value) {
		return prefs.edit().putLong(key, value);
	}
}
