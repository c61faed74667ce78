/*
 * Runs the dictionary's search screen. Every edit of the search box queries the database and
 * refills a list of matching entries, and tapping an entry loads its full record into a detail
 * dialog. The options menu shares the app, opens store pages or launches sibling apps; a sibling
 * app that is not installed falls back to its store listing. The database is opened in onCreate
 * and closed in onDestroy.
 */
package com.brinenix.apps.dictionary.kbbi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinenix.api.Utils;
import com.brinenix.apps.dictionary.kbbi.db.MasterDB;
import com.brinenix.apps.dictionary.kbbi.model.Dictionary;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity implements TextWatcher, OnItemClickListener {
	public static final String TAG = MainActivity.class.getSimpleName();
	private MasterDB db;
	private ListAdapter adapter;
	private ListView list;
	private EditText search;
	/**
	 * The inner adapter reads this list directly, so its contents are replaced in place rather
	 * than the list itself.
	 */
	private List<Dictionary> dicts = new ArrayList<Dictionary>();
	private InterstitialAd admob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		list = (ListView) findViewById(R.id.result);
		adapter = new ListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(this);

		db = new MasterDB(this);
		db.openRead();
		search.setHint(R.string.id_search);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.share:
				Utils.share(this, getResources().getString(R.string.share_msg));
				break;
			case R.id.rate:
				// Store links use the market scheme; when no app can handle it, a toast reports
				// the error instead of crashing.
				Uri rateUri = Uri.parse("market://details?id=" + getPackageName());
				Intent rate = new Intent(Intent.ACTION_VIEW, rateUri);
				try {
					startActivity(rate);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.ps_err, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.enid:
				startApp(R.string.enid_pkg);
				break;
			case R.id.idsu:
				startApp(R.string.idsu_pkg);
				break;
			case R.id.idjw:
				startApp(R.string.idjw_pkg);
				break;
			case R.id.more:
				Uri moreUri = Uri.parse(getResources().getString(R.string.more_uri));
				Intent more = new Intent(Intent.ACTION_VIEW, moreUri);
				try {
					startActivity(more);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.ps_err, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	/**
	 * Launches another app by a package name taken from a string resource, assuming its entry
	 * activity is named MainActivity. If none is found, it opens that package's store listing, and
	 * if that fails too it shows an error toast.
	 */
	private void startApp(int id) {
		String pkg = getResources().getString(id);

		try {
			Intent act = new Intent();
			act.setComponent(new ComponentName(pkg, pkg + ".MainActivity"));
			startActivity(act);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "startApp." + e.getMessage());

			Uri uri = Uri.parse("market://details?id=" + pkg);
			Intent market = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(market);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.ps_err, Toast.LENGTH_LONG).show();
			}
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	public void afterTextChanged(Editable s) {
		// The interstitial ad is created once, the first time the query exceeds two characters;
		// later edits keep the same instance.
		if (s.length() > 2 && admob == null)
			admob = Utils.admob(this, "YOUR_ADMOB_UNIT_ID");

		// A null result clears the list just like an empty one.
		List<Dictionary> tdict = db.gets(s.toString());
		dicts.clear();
		if (tdict != null)
			dicts.addAll(tdict);
		adapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped list entry is passed back to the database to fetch the entry shown in the
		// dialog.
		DetailDialog.newInstance(db.get(dicts.get(position)))
			.show(getSupportFragmentManager(), TAG);
	}

	class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return dicts.size();
		}

		public Object getItem(int position) {
			return dicts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a new row and shows the meaning as HTML, cut to three lines with an
		 * ellipsis. It hides the new marker for entries not flagged as new.
		 */
		public View getView(int position, View row, ViewGroup parent) {
			Dictionary dict = dicts.get(position);
			View view = inflater.inflate(R.layout.dict_item, null);

			((TextView) view.findViewById(R.id.word)).setText(dict.getWord());
			TextView meaning = (TextView) view.findViewById(R.id.meaning);
			meaning.setText(Html.fromHtml(dict.getMeaning()));
			meaning.setEllipsize(TextUtils.TruncateAt.END);
			meaning.setMaxLines(3);

			if (!dict.isNew())
				view.findViewById(R.id.mnew).setVisibility(View.GONE);

			return view;
		}
	}
}
