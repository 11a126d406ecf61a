/*
 * Robolectric tests start the launcher activity, which shows the About screen. They check its
 * title, that the two link texts are fully underlined, and that clicking each one starts a view
 * intent for its web address.
 */
package com.dorvidex.newgraphics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutAnchor5FragmentTest {
	/**
	 * setup() runs the activity through create, start and resume, so the fragment's views exist.
	 */
	private final Activity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

	@Test
	public void startShowsTheAboutScreen() {
		assertEquals("About Sample Brand", activity.getTitle().toString());
		assertUnderlined("samplebrand.example", activity.findViewById(R.id.emailTextView));
		assertUnderlined("View Privacy Policy", activity.findViewById(R.id.privacyPolicyTextView));
	}

	@Test
	public void linksOpenTheBrowser() {
		activity.findViewById(R.id.emailTextView).performClick();
		assertBrowserOpened("http://www.samplebrand.example");
		activity.findViewById(R.id.privacyPolicyTextView).performClick();
		assertBrowserOpened("https://www.sampleco.example/services/custom-loyalty-app/privacy-policy");
	}

	private static void assertUnderlined(String text, TextView textView) {
		Spanned spanned = (Spanned) textView.getText();
		// Takes the first underline span and expects it to cover the whole text. For "View Privacy
		// Policy" that is 0 to 19.
		UnderlineSpan span = spanned.getSpans(0, spanned.length(), UnderlineSpan.class)[0];
		assertEquals(text, spanned.toString());
		assertEquals(0, spanned.getSpanStart(span));
		assertEquals(text.length(), spanned.getSpanEnd(span));
	}

	private void assertBrowserOpened(String url) {
		// Started intents come out in order, so the two clicks are checked in turn. A click that
		// starts nothing yields null here.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
