/*
 * Hosts the phrase details list and one full-screen page per phrase image in a swipeable pager:
 * page 0 is always the details fragment and page n shows image n-1. The adapter reads its phrase
 * details from the sticky result event when it is built and again on every notifyDataSetChanged,
 * so the page count follows the latest result. A new result refreshes the adapter, returns to the
 * details page and shows the title strip only when there are images. An image click in the details
 * list jumps straight to that image's page.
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

public class PhraseDetailsPagedFragment extends BaseEventBusAwareFragment {
	private ViewPager mPager;
	private PagerTitleStrip pagerTitleStrip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phrase_images, container, false);
		mPager = (ViewPager) view.findViewById(R.id.phrase_details_images_pager);
		pagerTitleStrip = (PagerTitleStrip) view.findViewById(R.id.phrase_details_paged_pager_title_strip);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mPager.setAdapter(new FullScreenImageAdapter(getChildFragmentManager()));
        return view;
	}

    public void onEventMainThread(PhraseDetailsFetchedEvent e) {
    	// Events that arrive before the view and adapter exist are skipped.
    	if (mPager != null && mPager.getAdapter() != null) {	    	
    		if (e.getPhraseDetails() != null && e.getPhraseDetails().getImages() != null && !e.getPhraseDetails().getImages().isEmpty()) {
    			pagerTitleStrip.setVisibility(View.VISIBLE);
    		} else {
    			pagerTitleStrip.setVisibility(View.GONE);
    		}
            // The refresh re-reads the sticky result. The pager then returns to the details page
            // so it is not left on an index that the new image count may not have.
            mPager.getAdapter().notifyDataSetChanged();
        	mPager.setCurrentItem(0);
    	}
    }
    
    public void onEventMainThread(PhraseImageClickedEvent e) {
    	if (mPager != null && mPager.getAdapter() != null) {
	    	// A count of 1 means only the details page exists, so there is nothing to jump to.
	    	// Otherwise the image's position is shifted past the details page: pos 0 goes to page
	    	// 1.
	    	if (mPager.getAdapter().getCount() > 1) {
	    		mPager.setCurrentItem(e.getImg().getPos() + 1);
	    	}
    	}
    }
	
	public static class FullScreenImageAdapter extends FragmentStatePagerAdapter {
		/**
		 * Null until a result event has been read, and while it is null the pager shows only the
		 * details page.
		 */
		private PhraseDetails phraseDetails = null;
		
		public FullScreenImageAdapter(FragmentManager fm) {
            super(fm);
            
            // Only a result event supplies details. If a request event is returned instead, a
            // lookup is still pending and the pager starts with the details page alone.
            Object event = EventBusService.getLatestStickyEventForTypes(PhraseDetailsFetchedEvent.class, GetPhraseDetailsEvent.class);
    		if (event != null && event.getClass() == PhraseDetailsFetchedEvent.class) {
    			phraseDetails = ((PhraseDetailsFetchedEvent)event).getPhraseDetails();
    		}
        }
 
        @Override
        public int getCount() {
            // One details page plus one per image: 3 images give 4 pages.
            return phraseDetails == null ? 1 : phraseDetails.getImages().size() + 1;
        }
 
        @Override
        public Fragment getItem(int position) {
           // Image pages receive a zero-based image index, so page 1 shows image 0.
           return position == 0 ? new PhraseDetailsFragment() : new PhraseImageFragment(position - 1);
        }
        
        @Override
        public CharSequence getPageTitle( int position )
        {
        	String title = "";
        	
        	if (position == 0) {
        		title = InfrastructureUtil.getLocalizedString(R.string.Details);
        	} else {
        		StringBuilder stringBuilder = new StringBuilder();
        		stringBuilder.append(InfrastructureUtil.getLocalizedString(R.string.Image));
        		
        		// An image title is the localized word for image, followed by the image's first
        		// target phrase in quotes when it has one.
        		if (phraseDetails.getImages().get(position - 1) != null
        				&& phraseDetails.getImages().get(position - 1).getTargetPhrases() != null
        				&& !phraseDetails.getImages().get(position - 1).getTargetPhrases().isEmpty()) {
        			stringBuilder.append(" \"");
        			stringBuilder.append(phraseDetails.getImages().get(position - 1).getTargetPhrases().get(0));
        			stringBuilder.append("\"");
        		}
        		title = stringBuilder.toString();
        	}
        	 
        	return title;
        }
        
        @Override
        public void notifyDataSetChanged() {
        	// Takes the newest stored result before the base class recounts pages, so getCount
        	// matches it. If no result is stored, the previous details are kept.
        	PhraseDetailsFetchedEvent pdfe = EventBusService.getEventSticky(PhraseDetailsFetchedEvent.class);
        	if (pdfe != null) {
        		phraseDetails = pdfe.getPhraseDetails();
        	}
        	super.notifyDataSetChanged();
        }
    }
}
