/*
 * Static Android helpers: a blocking pause, a null-or-empty string test, handing text to the
 * system share chooser or the clipboard, and requesting an interstitial ad that shows itself as
 * soon as it has loaded.
 */
package com.brinenix.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Utils
{
	/**
	 * Blocks the calling thread for ms milliseconds; an interruption ends the pause early and is
	 * not rethrown.
	 */
	public static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
		}
	}

	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	public static void share(Context context, String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser gets a null title, so the system picks its own heading.
		context.startActivity(Intent.createChooser(intent, null));
	}

	public static void clipboard(Context context, String text)
	{
		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is null; only the text is stored.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	// Requests an interstitial for the unit and shows it once it has loaded
	public static InterstitialAd admob(Activity activity, String unitId)
	{
		// Declared final so the anonymous listener below can call show on this same instance.
		final InterstitialAd ad = new InterstitialAd(activity);
		ad.setAdUnitId(unitId);
		ad.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				ad.show();
			}
		});
		// Loading is asynchronous, so this method returns before onAdLoaded runs and the ad
		// appears only later.
		ad.loadAd(new AdRequest.Builder().build());
		return ad;
	}
}
