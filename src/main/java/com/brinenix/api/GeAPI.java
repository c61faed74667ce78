/*
 * Sends JSON payloads to a configured HTTP endpoint as form-encoded POST bodies, starting a new
 * background thread for each call. setURL and setKey must be called first, because send and
 * request check both static fields on the caller's thread and throw before any thread starts. The
 * JSON text goes through Security.encode with the key, is Base64-encoded in URL-safe form and is
 * written as the "data" field. request then reads the whole reply, reverses those steps and hands
 * the object, or null on any failure, to the handler on the worker thread.
 */
package com.brinenix.api;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GeAPI
{
	public static final String TAG = GeAPI.class.getSimpleName();
	/**
	 * Shared by every call; KEY is read again inside encode and decode on the worker thread, so
	 * changing it while requests are in flight affects them.
	 */
	private static String KEY, URL;

	public interface ResponseHandler
	{
		/**
		 * Runs on the background thread, not the caller's, and receives null when sending, reading
		 * or decoding failed.
		 */
		void response(JSONObject response);
	}

	public static void setURL(String url)
	{
		GeAPI.URL = url;
	}

	public static void setKey(String key)
	{
		GeAPI.KEY = key;
	}

	public static void send(final JSONObject data)
	{
		if(URL == null)
		{
			throw new IllegalStateException("API's URL is not set");
		}
		else if(KEY == null)
		{
			throw new IllegalStateException("Security key is not set");
		}
		else if(data == null)
		{
			throw new NullPointerException("Null parameter passed");
		}

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				apiSend(data, true);
			}
		}).start();
	}

	/**
	 * Configuration errors throw here at once, while network and decoding errors only show up as a
	 * null passed to the handler.
	 */
	public static void request(final JSONObject data, final ResponseHandler handler)
	{
		if(URL == null)
		{
			throw new IllegalStateException("API's URL is not set");
		}
		else if(KEY == null)
		{
			throw new IllegalStateException("Security key is not set");
		}
		else if(data == null)
		{
			throw new NullPointerException("Null parameter passed");
		}

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				handler.response(apiRequest(data));
			}
		}).start();
	}

	/**
	 * Returns the server's response stream, or null if any I/O step throws; the caller owns the
	 * returned stream.
	 */
	private static InputStream apiSend(final JSONObject data, final boolean output)
	{
		InputStream response = null;
		// PASS USER DATA TO SERVER AND AWAIT RESPONSE
		try
		{
			URL url = new URL(GeAPI.URL);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setDoOutput(output);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestMethod("POST");
			OutputStreamWriter req = new OutputStreamWriter(con.getOutputStream());
			req.write("data=" + encode(data));
			req.flush();
			req.close();
			// Opening the input stream after the body is written is what completes the exchange
			// and exposes the reply.
			response = con.getInputStream();
		}
		catch(IOException e)
		{
			Log.e(TAG, "apiSend." + e.getMessage());
		}
		return response;
	}

	private static JSONObject apiRequest(final JSONObject data)
	{
		JSONObject response = null;

		try
		{
			// A null stream from apiSend makes the InputStreamReader constructor throw
			// NullPointerException, which is caught below so the result stays null.
			InputStream res = apiSend(data, true);
			InputStreamReader input = new InputStreamReader(res);
			BufferedReader reader = new BufferedReader(input);
			String line, enc = "";
			while((line = reader.readLine()) != null)
				enc += line + "\n";
			reader.close();

			// Malformed JSON, bad Base64 or a failed digest check in Security.decode all end in a
			// caught exception and a null result.
			response = decode(enc);
		}
		catch(NullPointerException e)
		{
			Log.e(TAG, "apiRequest." + e.getMessage());
		}
		catch(IOException e)
		{
			Log.e(TAG, "apiRequest." + e.getMessage());
		}
		catch(JSONException e)
		{
			Log.e(TAG, "apiRequest." + e.getMessage());
		}
		catch(IllegalArgumentException e)
		{
			Log.e(TAG, "apiRequest." + e.getMessage());
		}
		return response;
	}

	private static String encode(final JSONObject data)
	{
		if(data == null)
		{
			throw new NullPointerException("Null parameter passed");
		}
		// JSON text becomes keyed bytes, then Base64 text using '-' and '_' in place of '+' and
		// '/'.
		return Base64.encodeToString(new Security(KEY).encode(data.toString()), Base64.URL_SAFE);
	}

	private static JSONObject decode(final String data) throws JSONException
	{
		if(data == null)
		{
			throw new NullPointerException("Null parameter passed");
		}
		// A new Security is built for each call, so an empty KEY throws IllegalArgumentException
		// here rather than in setKey.
		return new JSONObject(new Security(KEY).decode(Base64.decode(data, Base64.URL_SAFE)));
	}
}
