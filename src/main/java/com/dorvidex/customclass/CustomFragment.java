package com.dorvidex.customclass;

import android.app.Fragment;

/**
 * The base of the app's screens.
 */
public class CustomFragment extends Fragment {

	/**
	 * Shows the title as the page title. No caller needs the subtitle or the flags to do anything.
	 */
	public void setupPage(String title, String subtitle, boolean... flags) {
		getActivity().setTitle(title);
	}
}
