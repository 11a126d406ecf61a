/*
 * Builds an about screen whose web-address line and privacy-policy line are underlined and open a
 * page in a browser when tapped. newInstance stores the section and a flag in the argument bundle,
 * and onCreateView inflates the layout, sets the text and listeners, then calls setupPage before
 * returning the view.
 */
package com.dorvidex.newgraphics;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;

public class AboutAnchor5Fragment extends CustomFragment {
	private static final long serialVersionUID = -1715555674924051655L;

	/**
	 * Arguments go in the bundle so the framework can restore them when it recreates the fragment,
	 * which means section must be Serializable.
	 */
	public static AboutAnchor5Fragment newInstance(Section section, boolean ignorePageUpdates) {
		AboutAnchor5Fragment aboutAnchor5Fragment = new AboutAnchor5Fragment();
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", section);
		bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
		aboutAnchor5Fragment.setArguments(bundle);
		
		return aboutAnchor5Fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.about_anchor_fragment, container, false);
		
		TextView phoneTextView = (TextView) view.findViewById(R.id.phoneTextView);
		
		TextView emailTextView = (TextView) view.findViewById(R.id.emailTextView);
		TextView privacyPolicyTextView = (TextView) view.findViewById(R.id.privacyPolicyTextView);
		
		String emailStr = "samplebrand.example";
		SpannableString emailSpan = new SpannableString(emailStr);
		// The span runs from 0 to the full length, so the whole string is underlined; the tap is
		// handled by the listener below, not by the span.
		emailSpan.setSpan(new UnderlineSpan(), 0, emailStr.length(), 0);
		emailTextView.setText(emailSpan);
		
		String viewStr = "View Privacy Policy";
		SpannableString viewSpannableString = new SpannableString(viewStr);
		viewSpannableString.setSpan(new UnderlineSpan(), 0, viewStr.length(), 0);
		privacyPolicyTextView.setText(viewSpannableString);
		
		emailTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getActivity() is read when the tap happens, while the fragment is attached.
				UniversalMethods.openBrowser(getActivity(), "http://www.samplebrand.example");
			}
		});
		
		privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UniversalMethods.openBrowser(getActivity(), "https://www.sampleco.example/services/custom-loyalty-app/privacy-policy");
			}
		});
		
		// Runs after the views are filled, just before the view is returned.
		setupPage("About Sample Brand", null, true, false, true);
		
		return view;
	}
	
	@Override
	public void onResume() {
		// Only delegates, so resuming behaves as in CustomFragment.
		super.onResume();
	}
	
}
