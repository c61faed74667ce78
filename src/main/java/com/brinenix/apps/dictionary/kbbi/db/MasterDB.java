/*
 * Searches the kbbi table of master.db and turns each row into a Dictionary. gets runs a LIKE
 * search capped at 100 rows with shortened meanings for listing, and get reloads one entry by id
 * with its full meaning. Both rely on db having been opened through Database first.
 */
package com.brinenix.apps.dictionary.kbbi.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.brinenix.api.Utils;
import com.brinenix.apps.dictionary.kbbi.model.Dictionary;

import java.util.ArrayList;
import java.util.List;

public class MasterDB extends Database {

    private static final String TAG = MasterDB.class.getSimpleName();

    private static final String DB_TABLE = "kbbi";

    private static final String COL_ID = "_id";
    private static final String COL_WORD = "word";
    private static final String COL_MEANING = "meaning";
    private static final String COL_NEW = "new";
    /**
     * The alias names the shortened text meaning again, so gets can read it under COL_MEANING like
     * a full row.
     */
    private static final String SUB_MEANING = "SUBSTR(meaning, 0, 256) [meaning]";

    private static String[] subColumns = {COL_ID, COL_WORD, COL_NEW, SUB_MEANING};
    private static String[] allColumns = {COL_ID, COL_WORD, COL_MEANING, COL_NEW};

    public MasterDB(Context context) {
        super(context);
    }

    public List<Dictionary> gets(String kueri) {
        if (Utils.isEmpty(kueri)) return null;

        // Input without LIKE wildcards becomes a prefix match, so "rumah" searches "rumah%"; input
        // already holding _ or % is used unchanged.
        if (!(kueri.contains("_") || kueri.contains("%")))
            kueri += "%";

        Cursor cs;
        try {
            cs = db.query(DB_TABLE, subColumns, "word LIKE ?",
                    new String[] { kueri }, null, null,
                    null, "100");

        } catch (Exception e) {
            Log.e(TAG, "gets." + e.getMessage());
            e.printStackTrace();
            return null;
        }

        List<Dictionary> list = new ArrayList<>();
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            Dictionary item = new Dictionary()
                    .setId(cs.getInt(cs.getColumnIndex(COL_ID)))
                    .setWord(cs.getString(cs.getColumnIndex(COL_WORD)))
                    .setMeaning(cs.getString(cs.getColumnIndex(COL_MEANING)))
                    .setNew(cs.getInt(cs.getColumnIndex(COL_NEW)) != 0);
            list.add(item);
        }
        cs.close();

        // An empty result returns null, as empty input and a failed query do, so callers test for
        // null instead of an empty list.
        return list.size() > 0 ? list : null;
    }

    /**
     * Only the id of d is used, and a new object is returned. If no row matches, moveToFirst
     * leaves the cursor before any row, the column reads throw, and the catch returns null.
     */
    public Dictionary get(Dictionary d) {
        if (d == null) return null;

        Dictionary mDic = null;
        try {
            Cursor cs = db.query(DB_TABLE, allColumns, COL_ID + " = ?",
                    new String[] { d.getId() + "" }, null, null,
                    null);
            cs.moveToFirst();

            mDic = new Dictionary()
                    .setId(cs.getInt(cs.getColumnIndex(COL_ID)))
                    .setWord(cs.getString(cs.getColumnIndex(COL_WORD)))
                    .setMeaning(cs.getString(cs.getColumnIndex(COL_MEANING)))
                    .setNew(cs.getInt(cs.getColumnIndex(COL_NEW)) != 0);
            cs.close();
        } catch (Exception e) {
            Log.e(TAG, "get." + e.getMessage());
            mDic = null;
        }

        return mDic;
    }

}
