/*
 * Base for classes that query master.db (version 1) through AssetOpenHelper; openRead or openWrite
 * must run first to set db, which subclasses use, and close releases it.
 */
package com.brinenix.apps.dictionary.kbbi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brinenix.api.db.AssetOpenHelper;

public abstract class Database {

    private AssetOpenHelper helper;
    protected SQLiteDatabase db;

    public Database(Context context) {
        helper = new AssetOpenHelper(context, "master.db", 1);
    }

    public Database openRead() {
        db = helper.getReadableDatabase();
        return this;
    }

    public Database openWrite() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        db.close();
    }

}
