/*
 * Shows one image from the current phrase details, chosen by its position imgPos, together with
 * the image's target phrases and de-duplicated author names, and requests its download over the
 * event bus. onCreateView binds the views and calls init, and a one-shot layout listener calls
 * init again once real sizes are known. init builds both texts, picks an image URL sized to the
 * free space and posts a DownloadWebResourceEvent. The WebResourceDownloadedEvent handler swaps
 * the spinner for the bitmap only when the URL matches the last request. imgPos survives
 * recreation through the saved-state bundle.
 */
package com.teltalin.mobile.glosbedictionary.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltalin.mobile.glosbedictionary.EventBusService;
import com.teltalin.mobile.glosbedictionary.R;
import com.teltalin.mobile.glosbedictionary.events.DownloadWebResourceEvent;
import com.teltalin.mobile.glosbedictionary.events.GetPhraseDetailsEvent;
import com.teltalin.mobile.glosbedictionary.events.PhraseDetailsFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.WebResourceDownloadedEvent;
import com.teltalin.mobile.glosbedictionary.model.Author;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;
import com.teltalin.mobile.glosbedictionary.model.PhraseImage;

import java.util.HashSet;
import java.util.Set;

public class PhraseImageFragment extends BaseEventBusAwareFragment {

	/**
	 * Bundle key under which imgPos is saved and restored.
	 */
	private static final String IMG_POS_KEY = "IMG_POS";
	
	private ImageView imgView;
	/**
	 * Index into the details' image list; it comes from the constructor or from saved state.
	 */
	private int imgPos;
	private TextView authors;
	private TextView phrases;
	/**
	 * Free space in pixels for the image; init passes it to getImageUrl to choose the image size.
	 */
	private int availableWidth;
	private int availableHeight;
	/**
	 * URL of the most recent download request; downloads for any other URL are ignored.
	 */
	private String imageUrl;
	private ProgressBar progressBar;
	private ViewGroup container;
	private View view;

	public PhraseImageFragment(int imgPos) {
		this.imgPos = imgPos;
	}

	/**
	 * Used when the system recreates the fragment; imgPos then starts at 0 until onCreateView
	 * reads it from saved state.
	 */
	public PhraseImageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		if(savedInstanceState != null && savedInstanceState.containsKey(IMG_POS_KEY)) {
			imgPos = savedInstanceState.getInt(IMG_POS_KEY);
		}
		this.container = container;
		view = inflater.inflate(R.layout.fragment_phrase_image, container, false);

		// Before layout these sizes can be zero; the layout listener below measures them again.
		availableWidth = container.getWidth();
		availableHeight = container.getHeight();

		PhraseDetailsFetchedEvent pdfe = EventBusService.getEventSticky(PhraseDetailsFetchedEvent.class);
		if(pdfe == null) {
			return view;
		}

		final PhraseDetails pd = pdfe.getPhraseDetails();
		// Returning here leaves imgView null, so later init calls return at once.
		if(pd == null || pd.getImages().size() <= imgPos) {
			return view;
		}

		imgView = (ImageView) view.findViewById(R.id.phrase_image_image);
		authors = (TextView) view.findViewById(R.id.phrase_image_authors);
		phrases = (TextView) view.findViewById(R.id.phrase_image_phrases);
		this.progressBar = (ProgressBar) view.findViewById(R.id.phrase_image_progressBar);

		// The image stays hidden behind the spinner until its bitmap arrives.
		imgView.setVisibility(View.GONE);
		
		final ViewTreeObserver vto = imgView.getViewTreeObserver(); 
		// Runs after the first layout pass, when the text heights are known, and removes itself so
		// it runs only once; the removal method was renamed in API 16, hence the version check.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			public void onGlobalLayout() { 
				ViewTreeObserver obs = imgView.getViewTreeObserver(); 

				availableWidth = container.getWidth();
				availableHeight = container.getHeight()-authors.getHeight()-phrases.getHeight();

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeOnGlobalLayoutListener(this); 
				} else { 
					obs.removeGlobalOnLayoutListener(this); 
				}

				// Reads the sticky event again instead of using pd, so details that arrived in the
				// meantime are used.
				PhraseDetailsFetchedEvent pdfe = EventBusService.getEventSticky(PhraseDetailsFetchedEvent.class);
				if(pdfe != null && pdfe.getPhraseDetails().getImages().size() > imgPos) {
					init(pdfe.getPhraseDetails());
				}
			}
		});

		// This first call may use zero sizes; the layout pass calls init again and posts a request
		// for a re-sized URL, and since imageUrl is replaced only that download is shown.
		init(pd);
		
		return view;
	}

	private void init(PhraseDetails pd) {
		if(imgView == null || authors == null || phrases == null) {
			return;
		}

		PhraseDetailsFetchedEvent phraseDetailsFetchedEvent = EventBusService.getEventSticky(PhraseDetailsFetchedEvent.class);
		GetPhraseDetailsEvent getPhraseDetailsEvent = EventBusService.getEventSticky(GetPhraseDetailsEvent.class);
		if(phraseDetailsFetchedEvent == null && getPhraseDetailsEvent == null) {
			return;
		}

		// A missing event counts as Integer.MIN_VALUE, so any real number is newer; e.g. only a
		// request numbered 7 gives MIN_VALUE < 7.
		int phraseDetailsFetchedEventNumber = phraseDetailsFetchedEvent == null?Integer.MIN_VALUE:phraseDetailsFetchedEvent.getEventNumber();
		int getPhraseDetailsEventNumber = getPhraseDetailsEvent == null?Integer.MIN_VALUE:getPhraseDetailsEvent.getEventNumber();
		// A search request newer than the fetched details means a result is pending, so the old
		// bitmap is cleared and the texts are left as they are.
		if(phraseDetailsFetchedEventNumber < getPhraseDetailsEventNumber) {
			imgView.setImageBitmap(null);
			return;
		}

		// With no details or no image at this position, the texts are cleared and the spinner
		// keeps showing.
		if(pd == null || pd.getImages().size() <= imgPos) {
			imgView.setImageDrawable(null);
			authors.setText(null);
			phrases.setText(null);
			progressBar.setVisibility(View.VISIBLE);
			return;
		}
		// Recomputed on every call so the URL matches the current container size.
		availableWidth = container.getWidth();
		availableHeight = container.getHeight()-authors.getHeight()-phrases.getHeight();

		//now we have phrase details
		PhraseImage phraseImage = pd.getImages().get(imgPos);

		StringBuilder targetPhrasesSb = new StringBuilder();
		// Null entries and the literal text "null" are skipped; ["a", null, "b"] becomes "a, b".
		for (String phrase : phraseImage.getTargetPhrases()) {
			if(phrase == null || "null".equals(phrase))
				continue;
			if(targetPhrasesSb.length() > 0)
				targetPhrasesSb.append(", ");
			targetPhrasesSb.append(phrase);
		}
		phrases.setText(targetPhrasesSb);

		// Authors are de-duplicated by id and the first name for an id wins; ids 1, 2, 1 give two
		// names.
		Set<Integer> usedAuthors = new HashSet<Integer>();
		StringBuilder authorsSb = new StringBuilder();
		for (Author author : phraseImage.getAuthors()) {
			if(usedAuthors.contains(author.getId()))
				continue;
			usedAuthors.add(author.getId());
			if(authorsSb.length() > 0)
				authorsSb.append(", ");
			authorsSb.append(author.getName());
		}
		authors.setText(authorsSb);

		imageUrl = phraseImage.getImageUrl(availableWidth, availableHeight);
		progressBar.setVisibility(View.VISIBLE);
		imgView.setVisibility(View.GONE);
		EventBusService.post(new DownloadWebResourceEvent(imageUrl));		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(IMG_POS_KEY, imgPos);
	}

	/**
	 * Every downloaded resource on the bus reaches this handler, so the URL check keeps other
	 * pages' images out.
	 */
	public void onEventMainThread(WebResourceDownloadedEvent e) {
		if(!e.getUrl().equals(imageUrl)) {
			return;
		}

		Bitmap bitmap = (Bitmap) e.getData();
		
		imgView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		imgView.setImageBitmap(bitmap);
	}
	
	/**
	 * New details rebuild the texts and request a new image for this position.
	 */
	public void onEventMainThread(PhraseDetailsFetchedEvent e) {
		init(e.getPhraseDetails());
	}
	
}
