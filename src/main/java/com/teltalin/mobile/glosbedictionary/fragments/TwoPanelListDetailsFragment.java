/*
 * Lays out a two-pane screen and adds the phrase list and the paged details as child fragments
 * into its two containers. The children are added in onActivityCreated, after the view exists, and
 * only when neither saved state nor an existing list child is present, so they are never added
 * twice.
 */
package com.teltalin.mobile.glosbedictionary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.teltalin.mobile.glosbedictionary.R;

/**
 * Large screens: the suggestions list on the left and the phrase details (with their images) on
 * the right, as nested fragments. The two talk through the event bus, so this fragment only lays
 * them out and needs no bus subscription of its own.
 */
public class TwoPanelListDetailsFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_two_panel, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A restored fragment gets its children back from the child fragment manager's state, and
		// a re-attached one still has them.
		if (savedInstanceState == null && getChildFragmentManager().findFragmentById(R.id.two_panel_list_container) == null) {
			// Both children go in one transaction, so checking the list container alone is enough
			// to tell whether they were already added.
			getChildFragmentManager().beginTransaction()
					.add(R.id.two_panel_list_container, new TranslationsListFragment())
					.add(R.id.two_panel_details_container, new PhraseDetailsPagedFragment())
					.commit();
		}
	}
}
