/*
 * Shows the current dictionary's name and whether a local copy is usable. With no usable local
 * copy it shows a download button and an online-use notice; otherwise it shows a new-version
 * notice when the local descriptor reports one. Views are looked up once in onCreateView. Every
 * dictionary or data-provider bus event then goes through the same refresh method, which ignores
 * the event and re-reads the state from DictionariesManager. The two buttons open the settings and
 * dictionary management screens, and becoming visible again reports a "home" screen view to
 * analytics.
 */
package com.teltalin.mobile.glosbedictionary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltalin.mobile.glosbedictionary.ManageDictionariesActivity;
import com.teltalin.mobile.glosbedictionary.R;
import com.teltalin.mobile.glosbedictionary.SettingsActivity;
import com.teltalin.mobile.glosbedictionary.events.DataProviderAvailabilityChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionariesChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionariesInformationFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionariesStateChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionaryChangedEvent;
import com.teltalin.mobile.glosbedictionary.model.DictionaryDescriptor;
import com.teltalin.mobile.glosbedictionary.util.DictionariesManager;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;
import com.google.analytics.tracking.android.EasyTracker;

public class HomeScreenFragment extends BaseEventBusAwareFragment {
	/**
	 * These view references stay null until onCreateView runs, and the refresh method checks this
	 * one on behalf of all of them.
	 */
	private TextView currentDictionaryName;
	private Button downloadDictionaryBtn;
	private TextView onlineVersionUsedTv;
	private TextView newVersionAvailableTv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_screen, container, false);
		
		currentDictionaryName = (TextView) view.findViewById(R.id.welcome_screen_dictionary_name);
		ImageButton changeDictionaryBtn = (ImageButton) view.findViewById(R.id.welcome_screen_dictionary_change_btn);
		downloadDictionaryBtn = (Button) view.findViewById(R.id.welcome_screen_dictionary_download_btn);
		onlineVersionUsedTv = (TextView) view.findViewById(R.id.welcome_screen_dictionary_online_used);
		newVersionAvailableTv = (TextView) view.findViewById(R.id.home_screen_new_version_available_message);
		
		// Changing the dictionary goes through the settings screen.
		changeDictionaryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(getActivity(), SettingsActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		downloadDictionaryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(getActivity(), ManageDictionariesActivity.class);
				getActivity().startActivity(intent);
			}
		});	
		
		// Bus events that arrived after onCreate but before this view existed were skipped by the
		// refresh method's null check, so the state is read once here.
		updateDictionaryStatusInfo();
		
		return view;
	}
	
    // This method will be called when a DictionaryChangedEvent is posted
    public void onEventMainThread(DictionaryChangedEvent e){
       updateDictionaryStatusInfo();
    }
    
    /**
     * Each of these handlers ignores the event's content and re-reads the full dictionary state.
     */
    public void onEventMainThread(DictionariesStateChangedEvent e){
    	updateDictionaryStatusInfo();
    }
    
    public void onEventMainThread(DataProviderAvailabilityChangedEvent e){
    	updateDictionaryStatusInfo();
    }
    
    public void onEventMainThread(DictionariesInformationFetchedEvent e){
    	updateDictionaryStatusInfo();
    }
    
    public void onEventMainThread(DictionariesChangedEvent e){
    	updateDictionaryStatusInfo();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	// A screen view is reported only on becoming visible, not when being hidden.
    	if(hidden == false) {
			EasyTracker.getTracker().sendView("home");
		}
    	super.onHiddenChanged(hidden);
    }
    
    private void updateDictionaryStatusInfo() {    	
    	// Events can arrive while the fragment is detached or before its view is built, and both
    	// cases skip the update.
    	if (isAdded() && currentDictionaryName != null) {
    		DictionaryDescriptor descriptor = DictionariesManager.getInstance().getCurrentDictionaryIfAvailable();
        	DictionaryDescriptor remoteDescriptor = DictionariesManager.getInstance().getCurrentDictionaryRemoteDescriptor();
    		
    		currentDictionaryName.setText(InfrastructureUtil.getCurrentDictionaryNameAndLocation());
    		// The new-version notice is hidden first, so it shows only when the local-copy branch
    		// below turns it on again.
    		newVersionAvailableTv.setVisibility(View.GONE);

        	// A null local descriptor means no usable local dictionary, so the user is offered a
        	// download and told the online version is in use.
        	if (descriptor == null) {
        		downloadDictionaryBtn.setVisibility(View.VISIBLE);
        		onlineVersionUsedTv.setVisibility(View.VISIBLE);
        	} else {
        		downloadDictionaryBtn.setVisibility(View.GONE);
        		onlineVersionUsedTv.setVisibility(View.GONE);
        		
        		if(descriptor.hasNewVersion()) {
            		newVersionAvailableTv.setVisibility(View.VISIBLE);
        		}
        	}
    	}
    }
}
