/*
 * Robolectric tests of MainActivity's search list, entry dialog, menu actions and ad request, plus
 * two checks of how the bundled master.db asset is opened. The helpers drive the UI. search types
 * into the field and reads the word of every row the adapter then holds, and openDetail clicks the
 * first result and returns the newest dialog. press clicks one of that dialog's buttons, and
 * started reads the next started intent as share text, a component class or a data URI.
 */
package com.brinenix.apps.dictionary.kbbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinenix.api.db.AssetOpenHelper;
import com.brinenix.apps.dictionary.kbbi.db.MasterDB;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.result);
	}

	/**
	 * The rows are read right after setText with no looper idle, so the adapter must update
	 * synchronously with the text change.
	 */
	private List<String> search(String text) {
		((EditText) activity.findViewById(R.id.search)).setText(text);
		List<String> words = new ArrayList<String>();
		// A null convertView makes getView build a fresh row for each index.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			words.add(text(list.getAdapter().getView(i, null, list), R.id.word));
		return words;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private AlertDialog openDetail(String word) {
		search(word);
		// Clicks row 0 and then idles the looper so the dialog that was posted is actually shown.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void press(String word, int button) {
		openDetail(word).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String started() {
		// Returns null when nothing was started and the next line would then fail, so tests that
		// expect no start call getNextStartedActivity directly.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Shares go through a chooser that wraps the ACTION_SEND intent, so the inner EXTRA_TEXT
		// is returned.
		if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
			return ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Explicit intents give their class name, and implicit ones such as market links give
		// their URI.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	@Test
	public void searchListsPrefixOrPatternMatchesAndEmptiesOtherwise() {
		// The expected order is not alphabetical (makam would come before makan), so it follows
		// the order of the query results.
		assertEquals(Arrays.asList("makan", "makanan", "makam", "makmur"), search("mak"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("v memasukkan makanan ke dalam mulut lalu mengunyah dan menelannya", text(row, R.id.meaning));
		// List rows cut the meaning to 3 lines, while the detail dialog below shows all of it.
		assertEquals(3, ((TextView) row.findViewById(R.id.meaning)).getMaxLines());
		// mnew is hidden for this entry and shown only for entries flagged as new, such as
		// swafoto.
		assertEquals(View.GONE, row.findViewById(R.id.mnew).getVisibility());

		assertEquals(Arrays.asList("swafoto"), search("swa"));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.mnew).getVisibility());

		// '_' matches one character and '%' any run, as in SQL LIKE.
		assertEquals(Arrays.asList("mata"), search("_ata"));
		assertEquals(Arrays.asList("makan", "makanan"), search("%an"));
		assertEquals(0, search("xyz").size());
		search("mak");
		// Clearing the field after a hit empties the list rather than listing every word.
		assertEquals(0, search("").size());
	}

	@Test
	public void detailShowsTheWholeEntry() {
		AlertDialog dialog = openDetail("mata");
		assertEquals("Kamus KBBI", shadowOf(dialog).getTitle().toString());
		View view = dialog.getWindow().getDecorView();
		assertEquals("mata", text(view, R.id.word));
		// The dialog shows all 5 lines of the meaning for mata.
		assertEquals(5, text(view, R.id.meaning).split("\n").length);
		assertEquals(View.GONE, dialog.findViewById(R.id.mnew).getVisibility());
		assertEquals(View.VISIBLE, openDetail("swafoto").findViewById(R.id.mnew).getVisibility());
	}

	@Test
	public void shareEntrySendsWordMeaningAndShareItem() {
		press("swafoto", AlertDialog.BUTTON_POSITIVE);
		// The share text is "word : meaning", a blank line, then the app credit.
		assertEquals("swafoto : n foto diri yang diambil sendiri\n\nDari aplikasi Kamus KBBI", started());
	}

	@Test
	public void copyEntryPutsItOnTheClipboard() {
		press("swafoto", AlertDialog.BUTTON_NEGATIVE);
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying uses the same "word : meaning" text without the credit and confirms it with a
		// toast.
		assertEquals("swafoto : n foto diri yang diambil sendiri", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Disalin ke papan klip", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuSharesTheApp() {
		shadowOf(activity).clickMenuItem(R.id.share);
		assertEquals(activity.getString(R.string.share_msg), started());
	}

	@Test
	public void menuRateAndMoreOpenMarketOrToast() {
		shadowOf(activity).clickMenuItem(R.id.rate);
		assertEquals("market://details?id=com.brinenix.apps.dictionary.kbbi", started());
		shadowOf(activity).clickMenuItem(R.id.more);
		assertEquals("market://search?q=com.brinenix.apps", started());

		// With checkActivities on, Robolectric starts only intents that resolve, and here no store
		// app does, so both items fall back to the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.rate);
		assertEquals("Toko aplikasi tidak ditemukan", ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion proves that "more" showed its own toast.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.more);
		assertEquals("Toko aplikasi tidak ditemukan", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuSiblingAppsStartAppOrMarketOrToast() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String enid = "com.brinenix.apps.dictionary.enid";
		// An installed sibling app is launched directly by its component.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(enid, enid + ".MainActivity"));
		shadowOf(activity).clickMenuItem(R.id.enid);
		assertEquals(enid + ".MainActivity", started());

		Uri idsu = Uri.parse("market://details?id=com.brinenix.apps.dictionary.idsu");
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Main";
		// idsu is not installed, but a store resolves its market link, so the store page opens
		// instead.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, idsu), store);
		shadowOf(activity).clickMenuItem(R.id.idsu);
		assertEquals(idsu.toString(), started());

		// idjw is neither installed nor resolvable, so nothing starts and the toast appears.
		shadowOf(activity).clickMenuItem(R.id.idjw);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Toko aplikasi tidak ditemukan", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstLongQueryRequestsTheAdOnce() throws Exception {
		// Reflection reads MainActivity's private admob field.
		Field field = MainActivity.class.getDeclaredField("admob");
		field.setAccessible(true);
		// A two-letter query requests no ad, a three-letter one creates it, and later queries keep
		// that same instance.
		search("ma");
		assertNull(field.get(activity));
		search("mak");
		InterstitialAd ad = (InterstitialAd) field.get(activity);
		assertNotNull(ad);
		assertEquals("YOUR_ADMOB_UNIT_ID", ad.getAdUnitId());
		assertEquals(Arrays.asList("makan", "makanan"), search("makan"));
		assertSame(ad, field.get(activity));
	}

	@Test
	public void existingDatabaseFileIsNotOverwritten() {
		Context context = RuntimeEnvironment.getApplication();
		// Deleted first so that only this hand-made file exists when MasterDB opens.
		context.deleteDatabase("master.db");
		SQLiteDatabase own = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("master.db"), null);
		own.execSQL("CREATE TABLE kbbi (_id INTEGER PRIMARY KEY, word TEXT, meaning TEXT, new INTEGER)");
		own.execSQL("INSERT INTO kbbi VALUES (1, 'zebra', 'kuda belang', 0)");
		own.close();

		MasterDB db = new MasterDB(context);
		db.openRead();
		assertEquals("zebra", db.gets("ze").get(0).getWord());
		// Finding zebra but not mak shows the existing file was used as is rather than replaced by
		// the asset; gets returns null, not an empty list, when nothing matches.
		assertNull(db.gets("mak"));
		db.close();
	}

	@Test
	public void failedCopyLeavesNoDatabaseFile() {
		Context context = RuntimeEnvironment.getApplication();
		// Constructing the helper attempts the copy, and with no such asset it must leave no
		// partial database file behind.
		new AssetOpenHelper(context, "missing.db", 1);
		assertFalse(context.getDatabasePath("missing.db").exists());
	}
}
