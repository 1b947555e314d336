// Stand-in for droidparts' sherlock DialogFragment (not served): a SherlockDialogFragment whose
// onCreateView hands on to the droidparts signature with the Bundle first.
package org.droidparts.fragment.sherlock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class DialogFragment extends SherlockDialogFragment {
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike droidparts, no injection runs on the returned view here.
		return onCreateView(savedInstanceState, inflater, container);
	}

	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		return null;
	}
}
