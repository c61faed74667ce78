/*
 * Provides a SQLite helper whose database comes prebuilt from the app's assets instead of being
 * built by schema code. The constructor copies the asset of the same name into the app's database
 * path when no file is there yet, writing the bitwise complement of every byte it reads. Both
 * database getters then open that file directly by path rather than through the base helper.
 */
package com.brinenix.api.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetOpenHelper extends SQLiteOpenHelper {

	public static final String TAG = AssetOpenHelper.class.getSimpleName();
	private Context mContext;
	private File dbFile;
	private String dbName;

	public AssetOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
		dbName = name;
		dbFile = context.getDatabasePath(dbName);
		mContext = context;

		// Copying happens only on first use, so an existing file, even an old one, is never
		// replaced.
		if (!dbFile.exists()) {
			this.copyDatabase();
		}
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void copyDatabase() {
		try {
			// create the target file
			dbFile.getParentFile().mkdirs();
			dbFile.createNewFile();

			InputStream is = mContext.getAssets().open(dbName);// gets copied
			OutputStream os = new FileOutputStream(dbFile);// copies to

			byte[] b = new byte[1024];
			int l;
			// copying
			while ((l = is.read(b)) > 0) {
				for (int i = 0; i < l; i++)
					b[i] = (byte) ~b[i]; //not (reverse)

				os.write(b, 0, l);
			}

			os.flush();
			os.close();
			is.close();
		} catch (IOException e) {
			Log.e(TAG, dbFile.getAbsolutePath());
			e.printStackTrace();
			// Removing the partial file makes the next construction try the copy again.
			dbFile.delete();
		}
	}
}
