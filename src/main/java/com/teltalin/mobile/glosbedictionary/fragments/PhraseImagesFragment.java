/*
 * Hosts a ViewPager with one PhraseImageFragment page for each image in the current phrase
 * details. The nested adapter sets its page count from the sticky PhraseDetailsFetchedEvent and
 * GetPhraseDetailsEvent. Both of these events refresh the adapter, and each page also updates
 * itself through its own event handlers. A PhraseImageClickedEvent moves the pager to the clicked
 * image, and the title strip is shown only on large screens.
 */
package com.teltalin.mobile.glosbedictionary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalin.mobile.glosbedictionary.EventBusService;
import com.teltalin.mobile.glosbedictionary.R;
import com.teltalin.mobile.glosbedictionary.events.GetPhraseDetailsEvent;
import com.teltalin.mobile.glosbedictionary.events.PhraseDetailsFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.PhraseImageClickedEvent;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;

public class PhraseImagesFragment extends BaseEventBusAwareFragment {

	private ViewPager mPager;
	private PagerTitleStrip pagerTitleStrip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View view =  inflater.inflate(R.layout.fragment_phrase_images, container, false);
		 
		 mPager = (ViewPager)view.findViewById(R.id.phrase_details_images_pager);
		 pagerTitleStrip = (PagerTitleStrip)view.findViewById(R.id.phrase_details_paged_pager_title_strip);
		 // The pages are nested fragments, so they use the child fragment manager.
		 mPager.setAdapter(new FullScreenImageAdapter(getChildFragmentManager()));
		 if(!InfrastructureUtil.isScreenLarge())
			pagerTitleStrip.setVisibility(View.GONE);
			 
		return view;
	}
	
	public void onEventMainThread(PhraseDetailsFetchedEvent e) {
		updatePager();
	}
	
	public void onEventMainThread(GetPhraseDetailsEvent e) {
		updatePager();
	}
	
	private void updatePager() {
		if(mPager == null || mPager.getAdapter() == null) {
			return;
		}
		
		mPager.getAdapter().notifyDataSetChanged();
	}
	
	public void onEventMainThread(PhraseImageClickedEvent e) {
		// Positions past the current page count are ignored, which also covers a pager with no
		// pages.
		if(mPager == null || mPager.getAdapter() == null || e.getImg().getPos() >= mPager.getAdapter().getCount()) {
			return;
		}
		
		mPager.setCurrentItem(e.getImg().getPos());
	}
	
	/**
	 * The state adapter destroys off-screen pages and keeps only their saved state, which is how
	 * each page gets back its imgPos.
	 */
	public static class FullScreenImageAdapter extends FragmentStatePagerAdapter {

        public FullScreenImageAdapter(FragmentManager fm) {
            super(fm);
            
            // At first, details count only when the fetched event is strictly newer than the
            // request; with a request numbered 5 and a fetch numbered 4, details stay null and the
            // pager has no pages.
            PhraseDetailsFetchedEvent phraseDetailsFetchedEvent = EventBusService.getEventSticky(PhraseDetailsFetchedEvent.class);
			GetPhraseDetailsEvent getPhraseDetailsEvent = EventBusService.getEventSticky(GetPhraseDetailsEvent.class);
			if(phraseDetailsFetchedEvent == null && getPhraseDetailsEvent == null) {
				phraseDetails = null;
				return;
			}

			int phraseDetailsFetchedEventNumber = (phraseDetailsFetchedEvent == null)?Integer.MIN_VALUE:phraseDetailsFetchedEvent.getEventNumber();
			int getPhraseDetailsEventNumber = (getPhraseDetailsEvent == null)?Integer.MIN_VALUE:getPhraseDetailsEvent.getEventNumber();
			if(getPhraseDetailsEventNumber < phraseDetailsFetchedEventNumber) {
				phraseDetails = phraseDetailsFetchedEvent.getPhraseDetails();
			} else {
				phraseDetails = null;
			}
        }        
 
        @Override
        public int getCount() {
            // No details means no pages.
            return (phraseDetails == null)?0:phraseDetails.getImages().size();
        }
 
        @Override
        public Fragment getItem(int position) {
            // Each page gets only its index and reads the details itself from the sticky event.
            return new PhraseImageFragment(position);
        }
        
        /**
         * Field initializers run after super(fm) and before the rest of the constructor body, so
         * this null does not overwrite the constructor's assignment.
         */
        private PhraseDetails phraseDetails = null;
        
        @Override
        public void notifyDataSetChanged() {
        	// Unlike the constructor, this takes the latest fetched details without comparing
        	// event numbers, and it keeps the previous details when no fetched event exists.
        	PhraseDetailsFetchedEvent pdfe = EventBusService.getEventSticky(PhraseDetailsFetchedEvent.class);
			if(pdfe != null) {
				phraseDetails = pdfe.getPhraseDetails();
			}
			
	        // The base adapter re-reads getCount; existing pages are kept because getItemPosition
	        // is not overridden.
	        super.notifyDataSetChanged();
        }
    }
	
}
