/*
 * Dialog fragment whose whole content is the download-dictionary layout; it adds nothing beyond
 * inflating that view.
 */
package com.teltalin.mobile.glosbedictionary.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalin.mobile.glosbedictionary.R;

import org.droidparts.fragment.sherlock.DialogFragment;

public class DownloadDictionaryDialog extends DialogFragment{

	@Override
	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.dialog_fragment_download_dictionary, container, false);
	}
	
}
