package com.dorvidex.newgraphics;

import android.app.Activity;
import android.os.Bundle;

import com.dorvidex.models.Section;

import java.util.ArrayList;

/**
 * The launcher activity. It shows the About screen.
 */
public class MainFragmentActivity extends Activity {
	// The messages of the notifications posted so far; null until the first one.
	public static ArrayList<String> notificationMessages;
	private static Activity appActivity;

	public static Activity getAppActivity() {
		return appActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appActivity = this;
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, AboutAnchor5Fragment.newInstance(new Section(), false))
					.commit();
		}
	}
}
