/*
 * Holds the app's static helpers: opening a link in a browser, saving a string preference, and
 * posting commands to the application server at DatabaseConnector.ServerURL. Both
 * receivedNotification and uploadDeviceToken go through sendToServer, which sends the request on
 * the calling thread.
 */
package com.dorvidex.customclass;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UniversalMethods {

	public static void openBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * The value comes before the key. apply() writes the change in the background.
	 */
	public static void storeStringForKey(Context context, String value, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static void receivedNotification(Context context, ContentValues contentValues) {
		sendToServer(contentValues);
	}

	/**
	 * Builds the two pairs _command=uploadDeviceToken and token=<token> and posts them at once.
	 */
	public static void uploadDeviceToken(Context context, String token) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_command", "uploadDeviceToken");
		contentValues.put("token", token);
		sendToServer(contentValues);
	}

	/**
	 * Posts the values, form encoded, to the application server. It blocks the calling thread, and
	 * a failure is only logged.
	 */
	private static void sendToServer(ContentValues contentValues) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs come out in key set order, which need not be insertion order, so readers of
			// the body should match pairs rather than the whole string. Empty values still post an
			// empty body.
			for (String key : contentValues.keySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(contentValues.getAsString(key), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(DatabaseConnector.ServerURL).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
			// Reading the response code makes the connection send the buffered body and wait for
			// the reply.
			connection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection stays null when opening the URL fails, so only an opened one is
			// released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
