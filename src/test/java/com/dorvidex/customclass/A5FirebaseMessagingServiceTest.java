/*
 * Robolectric tests feed RemoteMessage bundles to the messaging service and check the
 * notifications it posts, the requests that reach a local MockWebServer, wake locks and token
 * storage. setUp points DatabaseConnector.ServerURL at that server and resets the static fields
 * the tests change. receive builds each message, and nextRequest reads what the server got.
 */
package com.dorvidex.customclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvidex.models.PhotoItem;
import com.dorvidex.newgraphics.MainFragmentActivity;
import com.dorvidex.newgraphics.PhotoGalleryFragment;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class A5FirebaseMessagingServiceTest {
	/**
	 * JUnit makes a new instance per test, so every test gets its own service and server.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final A5FirebaseMessagingService service =
			Robolectric.buildService(A5FirebaseMessagingService.class).create().get();
	private final MockWebServer server = new MockWebServer();

	@Before
	public void setUp() {
		((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse());
		DatabaseConnector.ServerURL = server.url("/").toString();
		// These statics outlive a test: one test turns multi-conference on, and another fills the
		// message list.
		DatabaseConnector.isMultiConference = false;
		MainFragmentActivity.notificationMessages = null;
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * Arguments are key/value pairs, so an odd count throws. The list holds every notification
	 * posted so far in the test, not only this message's.
	 */
	private List<Notification> receive(String... keysAndValues) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		service.onMessageReceived(new RemoteMessage(bundle));
		return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private RecordedRequest nextRequest() throws InterruptedException {
		// Waits up to five seconds and returns null on timeout, so a missing request shows up as a
		// NullPointerException at the caller.
		return server.takeRequest(5, TimeUnit.SECONDS);
	}

	@Test
	public void textMessagePostsNotificationThatOpensTheApp() {
		// The id differs in case from "samplebrand", so the test expects matching to ignore case.
		Notification notification = receive("business_id", "SampleBrand", "title", "Sale",
				"message", "Half price today", "sentNotification_id", "42").get(0);
		assertEquals("alerts", notification.getChannelId());
		assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Half price today", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Arrays.asList("Half price today"), MainFragmentActivity.notificationMessages);
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainFragmentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("42", intent.getStringExtra("sentNotification_id"));
	}

	@Test
	public void onlyMessagesForThisBusinessOrItsGroupArePosted() {
		// Because each earlier call posts nothing, the final count of 1 proves that only the group
		// message was posted. The cases are another business, an empty bundle, a missing title,
		// and a business id while multi-conference is on.
		assertTrue(receive("business_id", "other", "title", "t", "message", "m").isEmpty());
		assertTrue(receive().isEmpty());
		assertTrue(receive("business_id", "samplebrand", "message", "no title").isEmpty());
		DatabaseConnector.isMultiConference = true;
		assertTrue(receive("business_id", "samplebrand", "title", "t", "message", "m").isEmpty());
		assertEquals(1, receive("businessGroup_id", "SampleGroup", "title", "t", "message", "m").size());
	}

	@Test
	public void pictureMessageOpensTheGalleryOnItsPhoto() throws Exception {
		// The path is relative, so the test must run from the module directory.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		// One response is for the attachment fetched while building the notification, the other
		// for the gallery's download, in that order.
		server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
		server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
		Notification notification = receive("business_id", "samplebrand", "title", "Photo", "message", "New photo",
				"attachment-url", server.url("/attach/new.png").toString(), "attachment-url-name", "new.png").get(0);
		assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
		assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
		// The first intent is the launcher, kept beneath the gallery in the back stack.
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(MainFragmentActivity.class.getName(), intents[0].getComponent().getClassName());
		assertEquals("new.png", ((PhotoItem) intents[1].getSerializableExtra("photoItem")).imageName);

		ViewGroup content = Robolectric.buildActivity(PhotoGalleryFragment.class, intents[1]).setup()
				.get().findViewById(android.R.id.content);
		// setContentView put the ImageView as the only child of the content frame.
		ImageView imageView = (ImageView) content.getChildAt(0);
		assertEquals("/attach/new.png", nextRequest().getPath());
		assertEquals("/new.png", nextRequest().getPath());
		// The download runs on its own thread and posts back to the main looper, so this polls up
		// to 50 × 100 ms = 5 s, draining the looper each time.
		for (int i = 0; i < 50 && imageView.getDrawable() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(((BitmapDrawable) imageView.getDrawable()).getBitmap());
		server.enqueue(new MockResponse().setResponseCode(404));
		// The test expects a 404 reply to yield null.
		assertNull(A5FirebaseMessagingService.getBitmapFromURL(server.url("/missing").toString()));
	}

	@Test
	public void messageWithIdReportsItsReceipt() throws Exception {
		receive("business_id", "samplebrand", "title", "t", "message", "m", "sentNotification_id", "42");
		// Pair order in the form body is not fixed, so each pair is checked with contains.
		String body = nextRequest().getBody().readUtf8();
		assertTrue(body.contains("_command=receivedNotification"));
		assertTrue(body.contains("sentNotification_id=42"));
	}

	@Test
	public void screenOffTakesWakeLocksForTenSeconds() {
		// Clears wake locks left by earlier tests, so the null check below sees only this one.
		ShadowPowerManager.clearWakeLocks();
		receive("business_id", "samplebrand", "title", "t", "message", "m");
		assertNull(ShadowPowerManager.getLatestWakeLock());
		shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
		receive("business_id", "samplebrand", "title", "t", "message", "m");
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// Held at 9999 ms and released by 10001 ms, so the lock times out after ten seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
		assertTrue(wakeLock.isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void newTokenIsStoredAndUploaded() throws Exception {
		// Creating the launcher first sets the activity that getAppActivity returns before the
		// token arrives.
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		service.onNewToken("abc123");
		assertEquals("abc123", PreferenceManager.getDefaultSharedPreferences(context).getString("token", null));
		String body = nextRequest().getBody().readUtf8();
		assertTrue(body.contains("_command=uploadDeviceToken"));
		assertTrue(body.contains("token=abc123"));
	}
}
