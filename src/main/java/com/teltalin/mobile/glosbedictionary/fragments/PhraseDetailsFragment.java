/*
 * Displays one phrase lookup as a flat list of mixed rows. While a lookup is pending it shows a
 * loading placeholder. When the lookup finishes it shows the phrase, then translations, images,
 * examples, similar phrases and declensions, each optional group under a string header row. The
 * choice between the two is made from the sticky request or result event that the bus returns for
 * those two types, so a newly built view restores the last state without waiting for a new event.
 * The list adapter is registered on the bus on its own and replaced each time the view is rebuilt.
 * A footer button re-requests the phrase from the remote provider, and tapping an image row posts
 * a PhraseImageClickedEvent.
 */
package com.teltalin.mobile.glosbedictionary.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.teltalin.mobile.glosbedictionary.EventBusService;
import com.teltalin.mobile.glosbedictionary.GlosbeService;
import com.teltalin.mobile.glosbedictionary.R;
import com.teltalin.mobile.glosbedictionary.adapters.PhraseDetailsContentListAdapter;
import com.teltalin.mobile.glosbedictionary.events.GetPhraseDetailsEvent;
import com.teltalin.mobile.glosbedictionary.events.PhraseDetailsFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.PhraseImageClickedEvent;
import com.teltalin.mobile.glosbedictionary.model.AdditionalFields;
import com.teltalin.mobile.glosbedictionary.model.DeclensionInfo;
import com.teltalin.mobile.glosbedictionary.model.EntityWithLanguageAuthorAndText;
import com.teltalin.mobile.glosbedictionary.model.PhraseAndMeanings;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;
import com.teltalin.mobile.glosbedictionary.model.PhraseImage;
import com.teltalin.mobile.glosbedictionary.model.SimmilarPair;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;
import com.google.analytics.tracking.android.EasyTracker;

public class PhraseDetailsFragment extends BaseEventBusAwareFragment {

	private ListView phraseDetailsContentList;
	private PhraseDetailsContentListAdapter phraseDetailsContentListAdapter;
	/**
	 * Details last passed to showPhraseDetails, used by the footer button's remote lookup; null
	 * until then or after a null result.
	 */
	private PhraseDetails phraseDetails;
	private Button checkPhraseOnline;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_phrase_details, container, false);
		
		// A view built again drops the adapter of the previous view from the bus.
		if (phraseDetailsContentListAdapter != null) {
			EventBusService.unregister(phraseDetailsContentListAdapter);
		}
		phraseDetailsContentListAdapter = new PhraseDetailsContentListAdapter(getActivity());
		EventBusService.register(phraseDetailsContentListAdapter);
		
		phraseDetailsContentList = (ListView) view.findViewById(R.id.phraseDetails_contentList);
		
		// The footer button is created in code and starts hidden; only showPhraseDetails can make
		// it visible.
		checkPhraseOnline = new Button(getActivity());
        checkPhraseOnline.setVisibility(View.GONE);
        checkPhraseOnline.setText(R.string.Check_in_online_Glosbe);
        checkPhraseOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until details have been shown. The request is posted sticky, so
				// this fragment's handler switches to the loading view and the request can be read
				// back later with getEventSticky.
				if (phraseDetails != null) {    				
    				EasyTracker.getTracker().sendEvent("Dictionary", "sync phrase", "/REMOTE/" + phraseDetails.getLang() + "/" + phraseDetails.getDestLang() + "/" + phraseDetails.getText(), null);
    				
    				EventBusService.postSticky(new GetPhraseDetailsEvent(phraseDetails.getText(), GlosbeService.AvailableDataProviders.REMOTE));
    			}
			}
		});
        
        // The footer is added before setAdapter because ListView on older Android versions rejects
        // addFooterView once an adapter is set.
        phraseDetailsContentList.addFooterView(checkPhraseOnline);
		
		phraseDetailsContentList.setAdapter(phraseDetailsContentListAdapter);
		phraseDetailsContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows whose view is tagged with a PhraseImage react. The click becomes an
				// event that the paged container uses to jump to that image's page.
				Object tag = view.getTag();
				if (tag instanceof PhraseImage) {
					PhraseImage img = (PhraseImage) tag;
					EventBusService.post(new PhraseImageClickedEvent(img));
				}
			}
		});
		// Restores the last loading or result state right away instead of waiting for the next
		// event.
		showProperViewForEvents();
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter was registered separately in onCreateView, so it is unregistered here as
		// well. Nulling the list turns showLoadingPhrase and showPhraseDetails into no-ops from
		// now on.
		EventBusService.unregister(phraseDetailsContentListAdapter);
		phraseDetailsContentListAdapter = null;
		phraseDetailsContentList = null;
	}
	
	// This method will be called when a PhraseDetailsFetchedEvent is posted
    public void onEventMainThread(PhraseDetailsFetchedEvent phraseDetails){
    	showProperViewForEvents();
    }

	// This method will be called when a GetPhraseDetailsEvent is posted
    public void onEventMainThread(GetPhraseDetailsEvent getPhraseDetails){
    	showProperViewForEvents();
    }

	private void showProperViewForEvents() {
		// A returned request event means a lookup is pending. A returned result event means the
		// lookup has finished.
		Object event = EventBusService.getLatestStickyEventForTypes(GetPhraseDetailsEvent.class, PhraseDetailsFetchedEvent.class);
    	if (event != null) {
    		if (event.getClass() == GetPhraseDetailsEvent.class) {
    			showLoadingPhrase((GetPhraseDetailsEvent) event);
    		} else {
    			PhraseDetailsFetchedEvent pdfEvent = (PhraseDetailsFetchedEvent)event;
    			
    			// A result with null details still goes to showPhraseDetails, which leaves the
    			// list empty. It is also reported to analytics with the pending request's phrase
    			// and language pair.
    			if (pdfEvent.phraseDetails == null) {
    				GetPhraseDetailsEvent gpdEvent = EventBusService.getEventSticky(GetPhraseDetailsEvent.class);
    				if (gpdEvent != null) {
    					EasyTracker.getTracker().sendException("Phrase details is null for " + gpdEvent.getPhrase() + "\t" + InfrastructureUtil.getFromLanguage() + "-" + InfrastructureUtil.getDestLanguage(), false);
    				}
    			}
				showPhraseDetails(pdfEvent.phraseDetails, pdfEvent.dataProvider);
    		}
    	}
	}

	/**
	 * Public, and does nothing without a view. It replaces the list with two rows: a PhraseDetails
	 * carrying only the phrase text, followed by the request event itself. The footer is hidden
	 * because the old result no longer applies.
	 */
	public void showLoadingPhrase(GetPhraseDetailsEvent getPhraseDetailsEvent) {
		if (phraseDetailsContentList != null) {
			checkPhraseOnline.setVisibility(View.GONE); //hide check on line button
			hideKeyboardOnSmallScreen();

			PhraseDetails pd = new PhraseDetails();
			pd.setText(getPhraseDetailsEvent.getPhrase());
			
			phraseDetailsContentListAdapter.clear();
			phraseDetailsContentListAdapter.add(pd);
			phraseDetailsContentListAdapter.add(getPhraseDetailsEvent);
			phraseDetailsContentListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stores the details for the footer button before clearing the list. With null details the
	 * list stays empty, and neither the footer visibility nor analytics is touched.
	 */
	private void showPhraseDetails(PhraseDetails phraseDetails, GlosbeService.AvailableDataProviders dataProvider) {
		if (phraseDetailsContentList != null) {
			this.phraseDetails = phraseDetails;
			hideKeyboardOnSmallScreen();
			
			phraseDetailsContentListAdapter.clear();
			
			if (phraseDetails != null) {
				
				phraseDetailsContentListAdapter.add(phraseDetails);
				
				// An empty translation list gets a single "not found" text row right after the
				// phrase row; the loop below then adds nothing.
				if (phraseDetails.getTranslations().isEmpty()) {
					phraseDetailsContentListAdapter.add(getResources().getString(R.string.Not_found));
				}
				
				for (PhraseAndMeanings item : phraseDetails.getTranslations()) {
					phraseDetailsContentListAdapter.add(item);
				}
				
				// Each optional group adds a string header row followed by its items, and is
				// skipped entirely when empty.
				if (!phraseDetails.getImages().isEmpty()) {
					phraseDetailsContentListAdapter.add(getResources().getString(R.string.Images));
					for (PhraseImage img : phraseDetails.getImages()) {
						phraseDetailsContentListAdapter.add(img);
					}
	
				}
				
				if (!phraseDetails.getTmemPairs().isEmpty()) {
					phraseDetailsContentListAdapter.add(getResources().getString(R.string.Examples));
					for (Pair<EntityWithLanguageAuthorAndText, EntityWithLanguageAuthorAndText> item : phraseDetails.getTmemPairs()) {
						phraseDetailsContentListAdapter.add(item);
					}
				}
				
				if (!phraseDetails.getSimmilarTranslations().isEmpty()) {
					phraseDetailsContentListAdapter.add(getResources().getString(R.string.Similar));
					// At most 10 similar pairs are shown. The counter is decremented before each
					// add, so items 1 to 10 bring it from 9 down to 0 and are added, and item 11
					// drives it to -1 and ends the loop.
					int maxSimmilarTranslations = 10;
					for (SimmilarPair item : phraseDetails.getSimmilarTranslations()) {
						--maxSimmilarTranslations;
						if (maxSimmilarTranslations < 0) {
							break;
						}
						phraseDetailsContentListAdapter.add(item);
					}
				}
				
				AdditionalFields fields = phraseDetails.getFields();
				// The declension group appears when either list is non-null and non-empty. Both
				// lists are then added under one header, each null-checked on its own since only
				// one may be present, and every entry is wrapped with a null second value.
				if (fields != null && ((fields.getDeclension() != null && !fields.getDeclension().isEmpty()) || (fields.getDeclensionForms() != null && !fields.getDeclensionForms().isEmpty()))) {
					phraseDetailsContentListAdapter.add(getResources().getString(R.string.Declension));
					if (fields.getDeclension() != null) {
						for (String declension: fields.getDeclension()) {
							phraseDetailsContentListAdapter.add(new DeclensionInfo(declension, null));
						}
					}
					if (fields.getDeclensionForms() != null) {
						for (String declension: fields.getDeclensionForms()) {
							phraseDetailsContentListAdapter.add(new DeclensionInfo(declension, null));
						}
					}
				}
				
				phraseDetailsContentListAdapter.notifyDataSetChanged();
				
				// Returns to the top of the list so a new phrase does not open at the previous
				// scroll position.
				phraseDetailsContentList.setSelectionAfterHeaderView();
				// Remote checking is offered only when a local database is in use, the network is
				// available and these details did not come from the remote provider. A null
				// provider counts as not remote.
				if (InfrastructureUtil.isUsingLocalDatabase() && InfrastructureUtil.isNetworkAvailable() && (dataProvider == null || dataProvider != GlosbeService.AvailableDataProviders.REMOTE)) {
	        		checkPhraseOnline.setVisibility(View.VISIBLE);
	        	} else {
	        		checkPhraseOnline.setVisibility(View.GONE);
	        	}
				// The view path is built from the service's current data provider name, both
				// language codes and the phrase text, as in /provider/from/to/phrase.
				EasyTracker.getTracker().sendView("/" + GlosbeService.getInstance().getAvailableDataProviders().name() + "/" + InfrastructureUtil.getFromLanguage().getCode() + "/" + InfrastructureUtil.getDestLanguage().getCode() + "/" + phraseDetails.getText());
			}
		}
	}

	private void hideKeyboardOnSmallScreen() {
		// Runs only on screens that are not large and only while attached with a view, because the
		// window token comes from that view.
		if (!InfrastructureUtil.isScreenLarge() && getView() != null && isAdded()) {
			InfrastructureUtil.getInputMethodManager().hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}
	
}
