/*
 * Shows a phrase list built from phrase-fetch events and extended at either end on demand. The
 * phrases list backs the adapter and outlives the view, so events handled while there is no view
 * still update it, and pendingSelection carries the wanted position to the next onCreateView.
 * loadMore and the MorePhrasesLoadedEvent handler share the pending and noMore fields, so each end
 * has at most one request outstanding and stops asking once an answer brings nothing new.
 * showPhrases resets all of that state whenever a new list replaces the old one.
 */
package com.teltalin.mobile.glosbedictionary.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltalin.mobile.glosbedictionary.EventBusService;
import com.teltalin.mobile.glosbedictionary.R;
import com.teltalin.mobile.glosbedictionary.events.LoadMorePhrasesEvent;
import com.teltalin.mobile.glosbedictionary.events.MorePhrasesLoadedEvent;
import com.teltalin.mobile.glosbedictionary.events.PhrasesFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.TranslationsListItemSelectedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions page: the phrases around the typed query, the query's place selected. The list
 * comes from the (sticky) {@link PhrasesFetchedEvent}; scrolling to either end asks for more with
 * a {@link LoadMorePhrasesEvent} and the {@link MorePhrasesLoadedEvent} answers grow the list at
 * that end. A click on a phrase posts a {@link TranslationsListItemSelectedEvent}.
 */
public class TranslationsListFragment extends BaseEventBusAwareFragment {

	/** The phrases shown; kept while the fragment has no view, so events are never lost. */
	private final List<String> phrases = new ArrayList<String>();

	/** Number of the PhrasesFetchedEvent the list was built from, 0 before any. */
	private int shownEventNumber = 0;

	/** Position to select once the list has a view, -1 for none. */
	private int pendingSelection = -1;

	/** The end phrase for which more phrases were asked and no answer came yet, else null. */
	private String pendingRequestAfter;
	private String pendingRequestBefore;

	/** Set when the last answer for that end was empty: there is nothing more to load there. */
	private boolean noMoreAfter;
	private boolean noMoreBefore;

	private ListView listView;
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_translations_list, container, false);
		listView = (ListView) view.findViewById(R.id.translationsList);
		// The adapter wraps the phrases list itself, so changing the list and calling
		// notifyDataSetChanged is enough to refresh the view.
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, phrases);

		// A newer result than the one shown (or the first one) replaces the list; otherwise the
		// list is kept with the phrases loaded at its ends.
		PhrasesFetchedEvent sticky = EventBusService.getEventSticky(PhrasesFetchedEvent.class);
		if (sticky != null && sticky.getEventNumber() != shownEventNumber) {
			showPhrases(sticky);
		}
		listView.setAdapter(adapter);
		// A selection stored while there was no view is applied now, then cleared so it is not
		// applied again.
		if (pendingSelection >= 0) {
			listView.setSelection(pendingSelection);
			pendingSelection = -1;
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes phrases directly, because the adapter shows that same list.
				EventBusService.post(new TranslationsListItemSelectedEvent(position, phrases.get(position)));
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With no rows there is no end to extend, which also avoids a request before any
				// data has arrived.
				if (totalItemCount == 0 || visibleItemCount == 0) {
					return;
				}
				// A short list that fits on screen fires both checks and asks at both ends; the
				// pending marks in loadMore stop repeats while onScroll keeps firing.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore(true);
				}
				if (firstVisibleItem == 0) {
					loadMore(false);
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling the view references tells the handlers that there is no view; the phrases and
		// the request state are kept.
		listView = null;
		adapter = null;
	}

	/** A new list of suggestions replaces the shown one. */
	public void onEventMainThread(PhrasesFetchedEvent e) {
		// A newly posted result always replaces the list, while onCreateView only applies a sticky
		// result that has not been shown yet.
		showPhrases(e);
	}

	/**
	 * Adds the loaded phrases at the end they were asked for. Answers for a phrase that is no
	 * longer at that end (the list was replaced or grew meanwhile) are dropped.
	 */
	public void onEventMainThread(MorePhrasesLoadedEvent e) {
		if (e.wordsAfterPhrase) {
			// The pending mark is cleared only by the answer to the current request, so an older
			// answer cannot unblock a newer one.
			if (e.phrase != null && e.phrase.equals(pendingRequestAfter)) {
				pendingRequestAfter = null;
			}
			// The answer is used only if its phrase is still the last one; e.g. with the list
			// ending in "cat" an answer for "cat" is appended, but one for "car" is dropped.
			if (phrases.isEmpty() || !phrases.get(phrases.size() - 1).equals(e.phrase)) {
				return;
			}
			List<String> more = withoutPhrase(e.phrases == null ? null : e.phrases.second, e.phrase);
			if (more.isEmpty()) {
				// Nothing new means the end is reached; this end is not asked again until
				// showPhrases clears the flag.
				noMoreAfter = true;
				return;
			}
			phrases.addAll(more);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			// Same rule for the front of the list: only the current request's answer clears its
			// pending mark.
			if (e.phrase != null && e.phrase.equals(pendingRequestBefore)) {
				pendingRequestBefore = null;
			}
			if (phrases.isEmpty() || !phrases.get(0).equals(e.phrase)) {
				return;
			}
			List<String> more = withoutPhrase(e.phrases == null ? null : e.phrases.first, e.phrase);
			if (more.isEmpty()) {
				noMoreBefore = true;
				return;
			}
			// The answer is inserted in its own order at the front, so an ascending first list
			// keeps the whole list ascending.
			phrases.addAll(0, more);
			if (adapter != null && listView != null) {
				// The rows on screen move down by the number inserted; selecting the same row at
				// the same offset keeps them where the user sees them.
				int firstVisible = listView.getFirstVisiblePosition();
				View firstChild = listView.getChildAt(0);
				int top = firstChild == null ? 0 : firstChild.getTop();
				// The offsets were read before this call, because afterwards the rows may already
				// show the shifted data.
				adapter.notifyDataSetChanged();
				// E.g. the first visible row 0 at top -5 with 10 phrases inserted becomes row 10,
				// still at -5.
				listView.setSelectionFromTop(firstVisible + more.size(), top);
			} else if (pendingSelection >= 0) {
				// Without a view, the stored selection shifts by the same count, e.g. 3 becomes 13
				// after 10 insertions.
				pendingSelection += more.size();
			}
		}
	}

	/**
	 * Shows phrases before the query followed by those from the query on, with the query's
	 * position (the first of the second list) selected. Requests pending for the old list are
	 * forgotten.
	 */
	private void showPhrases(PhrasesFetchedEvent e) {
		// Recorded so that onCreateView does not apply this same sticky event a second time.
		shownEventNumber = e.getEventNumber();
		pendingRequestAfter = null;
		pendingRequestBefore = null;
		noMoreAfter = false;
		noMoreBefore = false;

		phrases.clear();
		Pair<List<String>, List<String>> pair = e.getPhrases();
		// E.g. 10 phrases before and 10 from the query on give 20 rows with selection 10, the
		// query; 10 before and none after clamp to 9; no phrases give 0.
		int selection = 0;
		if (pair != null) {
			if (pair.first != null) {
				phrases.addAll(pair.first);
				selection = pair.first.size();
			}
			if (pair.second != null) {
				phrases.addAll(pair.second);
			}
		}
		// With nothing from the query on, the last phrase is the nearest one.
		selection = Math.max(0, Math.min(selection, phrases.size() - 1));

		if (adapter != null && listView != null) {
			adapter.notifyDataSetChanged();
			listView.setSelection(selection);
		} else {
			// Applied in onCreateView once a view exists.
			pendingSelection = selection;
		}
	}

	/**
	 * Asks for more phrases after the last one (after = true) or before the first one, unless a
	 * request for that end is pending or its last answer was empty.
	 */
	private void loadMore(boolean after) {
		// Without phrases there is no end phrase to ask from.
		if (phrases.isEmpty()) {
			return;
		}
		if (after) {
			if (pendingRequestAfter != null || noMoreAfter) {
				return;
			}
			// The end phrase is both the request's argument and the marker its answer must match.
			pendingRequestAfter = phrases.get(phrases.size() - 1);
			EventBusService.post(new LoadMorePhrasesEvent(true, pendingRequestAfter));
		} else {
			if (pendingRequestBefore != null || noMoreBefore) {
				return;
			}
			pendingRequestBefore = phrases.get(0);
			EventBusService.post(new LoadMorePhrasesEvent(false, pendingRequestBefore));
		}
	}

	/**
	 * The loaded phrases without the end phrase they were asked for, so an answer that repeats it
	 * can neither show it twice nor make the list ask for the same end for ever.
	 */
	private static List<String> withoutPhrase(List<String> loaded, String endPhrase) {
		List<String> result = new ArrayList<String>();
		if (loaded != null) {
			for (String phrase : loaded) {
				// Null entries are dropped too; e.g. end "cat" and loaded [cat, cow] give [cow].
				if (phrase != null && !phrase.equals(endPhrase)) {
					result.add(phrase);
				}
			}
		}
		return result;
	}
}
