/*
 * Handles incoming push data messages and new push tokens for the app. onMessageReceived keeps
 * only messages whose business or business group id matches DatabaseConnector's settings, may
 * download an attached image, reports receipt through UniversalMethods, then calls
 * sendNotification. The two methods share state through instance fields: onMessageReceived must
 * set sentNotification_id, notificationImageName, hasImage and notificationImage before
 * sendNotification reads them. onNewToken saves each refreshed token and uploads it.
 */
package com.dorvidex.customclass;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvidex.models.PhotoItem;
import com.dorvidex.newgraphics.MainFragmentActivity;
import com.dorvidex.newgraphics.PhotoGalleryFragment;
import com.dorvidex.newgraphics.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public  class A5FirebaseMessagingService extends FirebaseMessagingService {

	private NotificationManager mNotificationManager;
    private static final String TAG = "MyFirebaseMsgService";
	/**
	 * A single fixed id means each new notify call updates the one notification already shown
	 * instead of adding another beside it.
	 */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * The image fields and sentNotification_id carry data for one message from onMessageReceived
	 * into sendNotification.
	 */
	Bitmap notificationImage;
	String notificationImageName;
	boolean hasImage;
	String sentNotification_id;

	Notification.Builder builder;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// These two are reset for each message, so a message without an id puts "" into the intent
		// extra and the image name stays null unless the message names one.
		sentNotification_id = "";
		notificationImageName = null;
		// This block only logs the payload as JSON, and any exception is swallowed, so a failure
		// here skips the log and nothing else.
		try
		{
			Map<String,String> notificationData = remoteMessage.getData();
				JSONObject jsonObject = new JSONObject(notificationData);
				System.out.println("JSON_OBJECT" + jsonObject.toString());
		}
		catch(Exception e)
		{

		}
     // only handle messages addressed to this business (or business group in multi-conference mode)
     if(!remoteMessage.getData().isEmpty() && ((DatabaseConnector.isMultiConference && remoteMessage.getData().get("businessGroup_id") !=null && remoteMessage.getData().get("businessGroup_id").equalsIgnoreCase(DatabaseConnector.BusinessGroupId ))|| (!DatabaseConnector.isMultiConference && remoteMessage.getData().get("business_id") !=null && remoteMessage.getData().get("business_id").equalsIgnoreCase(DatabaseConnector.BusinessId )))) {
         // The image is fetched only when the message has an "attachment-url" key. Its display
         // name comes from a separate optional key.
         if (remoteMessage.getData().get("attachment-url") != null) {
             // The download blocks until done, before the notification is posted. notificationImage is null
             // if the download fails or the data cannot be decoded.
             notificationImage = getBitmapFromURL(remoteMessage.getData().get("attachment-url"));
             if (remoteMessage.getData().get("attachment-url-name") != null) {
                 notificationImageName = remoteMessage.getData().get("attachment-url-name");
             }
             // hasImage depends only on the key being present, not on the download result, so the
             // big-picture branch is chosen whenever the key exists.
             hasImage = true;
         } else {
             hasImage = false;
         }
         // Receipt is reported with the command "receivedNotification". The same id is kept for
         // the intent extra set in sendNotification.
         if (remoteMessage.getData().get("sentNotification_id") != null) {
             ContentValues contentValues = new ContentValues();
             contentValues.put("_command", "receivedNotification");
             contentValues.put("sentNotification_id", remoteMessage.getData().get("sentNotification_id"));
             sentNotification_id = remoteMessage.getData().get("sentNotification_id");
             UniversalMethods.receivedNotification(null, contentValues);
         }
         // Arguments go message first, then title.
         this.sendNotification(remoteMessage.getData().get("message"), remoteMessage.getData().get("title"));
     }
	}

	@SuppressLint("Wakelock")
	private void sendNotification(String message, String title) {
		// If either text is missing, nothing is posted. A receipt may already have been reported
		// in onMessageReceived by this point.
		if(message != null  && title != null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(this, MainFragmentActivity.class);
			intent.putExtra("sentNotification_id", sentNotification_id);

			// The request code is the current time cast to int, so successive intents do not
			// overwrite each other. From Android S a mutability flag is required, so
			// FLAG_IMMUTABLE is added there.
			PendingIntent contentIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
					? PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
					intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
					: PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

			// The shared list is created on first use because it may still be null when this
			// service runs before the activity has set it.
			if (MainFragmentActivity.notificationMessages == null) {
				MainFragmentActivity.notificationMessages = new ArrayList<>();
			}
			// The list grows by one entry for each notification posted.
			MainFragmentActivity.notificationMessages.add(message);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				// This id must match the "alerts" string passed to the O-and-later builders below.
				String channelId = "alerts";
				String channelName = "Alerts";
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
				mChannel.setDescription("General notifications for updates or offers.");
				// Register the channel with the system; you can't change the importance
				// or other notification behaviors after this
				NotificationManager notificationManager = getSystemService(NotificationManager.class);
				notificationManager.createNotificationChannel(mChannel);
			}
			//if it has an image then make it a big picture style notification, otherwise make it text only
			if (hasImage) {
				// In the image case, the plain activity intent built above is replaced by a
				// task-stack intent that opens PhotoGalleryFragment. That intent carries a
				// one-item list and the same PhotoItem, which holds only the image name.
				Intent resultIntent = new Intent(this, PhotoGalleryFragment.class);
				PhotoItem p = new PhotoItem();
				p.imageName = notificationImageName;
				ArrayList<PhotoItem> photoItems = new ArrayList<>();
				photoItems.add(p);

				resultIntent.putExtra("photoItems", photoItems);
				resultIntent.putExtra("photoItem", p);

				// The stack builder object will contain an artificial back stack for the
				// started Activity.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				// Adds the back stack for the Intent (but not the Intent itself)
				stackBuilder.addParentStack(PhotoGalleryFragment.class);
				// Both branches build the same stack with request code 0. They differ only in
				// adding FLAG_IMMUTABLE from S on. FLAG_UPDATE_CURRENT makes a later image
				// notification refresh the extras of this same PendingIntent.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					// Adds the Intent that starts the Activity to the top of the stack
					stackBuilder.addNextIntent(resultIntent);
					contentIntent = stackBuilder.getPendingIntent(0,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				}
				else{
					stackBuilder.addNextIntent(resultIntent);
					contentIntent = stackBuilder.getPendingIntent(0,
							PendingIntent.FLAG_UPDATE_CURRENT);

				}

				// From O on, the builder must name a channel. Older versions use the constructor
				// without one, because channels do not exist there.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

					// The downloaded bitmap serves as both the expanded picture and the large icon
					// shown when the notification is expanded.
					builder = new Notification.Builder(this, "alerts")
							.setSmallIcon(R.drawable.ic_launcher) // required
							.setContentTitle(title).setAutoCancel(true)
							.setStyle(new Notification.BigPictureStyle().bigLargeIcon(notificationImage).bigPicture(notificationImage))
							.setContentText(message);   // required
				} else {
					builder = new Notification.Builder(this)
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(title).setAutoCancel(true)
							.setStyle(new Notification.BigPictureStyle().bigLargeIcon(notificationImage).bigPicture(notificationImage))
							.setContentText(message);
				}

			} else {
				// Without an image, BigTextStyle lets long messages expand past the one-line
				// content text.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					builder = new Notification.Builder(this, "alerts")
							.setSmallIcon(R.drawable.ic_launcher) // required
							.setContentTitle(title).setAutoCancel(true)
							.setStyle(new Notification.BigTextStyle()
									.bigText(message))
							.setContentText(message); // required
				} else {
					builder = new Notification.Builder(this)
							.setSmallIcon(R.drawable.ic_launcher) // required
							.setContentTitle(title).setAutoCancel(true)
							.setStyle(new Notification.BigTextStyle()
									.bigText(message))
							.setContentText(message); // required
				}
			}

			// This content intent is either the time-coded activity intent or, when there is an
			// image, the gallery stack intent.
			builder.setContentIntent(contentIntent);
			//notify the notification manager that we have a notification ready
			mNotificationManager.notify(NOTIFICATION_ID, builder.build());
			//if the screen is off, hold wake locks for 10 seconds

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			//for 20 and up
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
			{
				// With the screen off, the full lock with ACQUIRE_CAUSES_WAKEUP turns the screen
				// on, and the partial lock keeps the CPU running. The 10000 ms timeout on each
				// acquire releases them automatically, so no release call is needed.
				if (!pm.isInteractive()) {
					@SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
					wl.acquire(10000);
					@SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl_cpu =
							pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
					wl_cpu.acquire(10000);
				} }
			else //for below 20
				{ if (!pm.isScreenOn()) {
				// The same pair of timed locks is used here, with isScreenOn used for the check
				// instead of isInteractive.
				@SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
				wl.acquire(10000);
				@SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl_cpu =
						pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
				wl_cpu.acquire(10000);
			} }
		}
	}



	@Override
	public void onNewToken(String s) {
		// The token is saved locally under the key "token" before it is uploaded. Both calls take
		// their context from MainFragmentActivity.getAppActivity.
		Log.d(TAG, "Refreshed token");

		// Save the token.
		UniversalMethods.storeStringForKey(MainFragmentActivity.getAppActivity(), s, "token");
		// Send the token to the application server.
		UniversalMethods.uploadDeviceToken(MainFragmentActivity.getAppActivity(), s);
	}

	/**
	 * Fetches over HTTP on the calling thread and decodes the response stream into a Bitmap. It
	 * returns null on an IOException or when BitmapFactory cannot decode the data. The finally
	 * block disconnects on both success and failure.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();

			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}
