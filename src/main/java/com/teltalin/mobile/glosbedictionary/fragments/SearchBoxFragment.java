/*
 * Search box that turns typing into sticky GetPhrasesListEvent posts for suggestions and turns the
 * search action or search button into sticky GetPhraseDetailsEvent posts. lastPhrase holds the
 * last text sent as a list request, so unchanged text is not sent again, and it is saved and
 * restored across recreation. isEventInsideEditText tests a touch point against the field's
 * on-screen rectangle.
 */
package com.teltalin.mobile.glosbedictionary.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.teltalin.mobile.glosbedictionary.EventBusService;
import com.teltalin.mobile.glosbedictionary.R;
import com.teltalin.mobile.glosbedictionary.events.GetPhraseDetailsEvent;
import com.teltalin.mobile.glosbedictionary.events.GetPhrasesListEvent;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;

import org.apache.commons.lang.StringUtils;

public class SearchBoxFragment extends SherlockFragment {

	private static final String LAST_PHRASE_KEY = "LAST_PHRASE_KEY";
	
	private ImageButton searchButton;
	private EditText phraseInput;
	/**
	 * Raw, untrimmed text of the last posted list request.
	 */
	private String lastPhrase;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_box, container, false);

		searchButton = (ImageButton) view.findViewById(R.id.searchBox_searchButton);
		phraseInput = (EditText) view.findViewById(R.id.searchBox_textEdit);

		// Focusing the field and restarting input connects the soft keyboard to it right away.
		phraseInput.requestFocus();

		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.restartInput(phraseInput);

		phraseInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text that is the same as the last post, or blank after trimming, is skipped;
				// "cat" then "cat " are different raw strings, so a second request is posted with
				// the trimmed "cat".
				if(s.toString().equals(lastPhrase) || 
						phraseInput.getText().toString().trim().length() <= 0) {
					return;
				}
				
				// Sticky, so a subscriber that registers later still gets the latest query.
				EventBusService.postSticky(new GetPhrasesListEvent(s.toString().trim()));
				lastPhrase = s.toString();
			}
			
		});
		
		phraseInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Only the IME search action triggers a lookup; returning false leaves the event
				// unconsumed, so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(phraseInput.getText().toString().trim().length() > 0)
						EventBusService.postSticky(new GetPhraseDetailsEvent(phraseInput.getText().toString().trim()));
				}
				return false;
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank input posts nothing.
				if(phraseInput.getText().toString().trim().length() > 0)
					EventBusService.postSticky(new GetPhraseDetailsEvent(phraseInput.getText().toString()));
			}
		});
		
		// lastPhrase is restored here, before the field's own saved text is put back, so when that
		// text fires afterTextChanged it equals lastPhrase and is not posted again.
		if(savedInstanceState != null && savedInstanceState.containsKey(LAST_PHRASE_KEY)) {
			lastPhrase = savedInstanceState.getString(LAST_PHRASE_KEY);
		}
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Blank phrases are not saved, so after recreation lastPhrase stays null.
		if(StringUtils.isNotBlank(lastPhrase))
			outState.putString(LAST_PHRASE_KEY, lastPhrase);
	}

	/**
	 * Edges count as inside; with the field at (10, 100), 200 wide and 50 high, x must lie in [10,
	 * 210] and y in [100, 150].
	 */
	public boolean isEventInsideEditText(MotionEvent ev) {
		int[] location = new int[2];
		phraseInput.getLocationOnScreen(location);
		return ev.getX() >= location[0] && ev.getX() <= (location[0]+phraseInput.getWidth()) &&
				ev.getY() >= location[1] && ev.getY() <= (location[1]+phraseInput.getHeight());
	}
	
	private void hideKeyboardOnSmallScreen() {
		// The keyboard is hidden only on small screens, using the field's window token.
		if(!InfrastructureUtil.isScreenLarge()) {
			InputMethodManager inputManager = InfrastructureUtil.getInputMethodManager(); 
			inputManager.hideSoftInputFromWindow(phraseInput.getWindowToken(), 0);
		}
	}
}
