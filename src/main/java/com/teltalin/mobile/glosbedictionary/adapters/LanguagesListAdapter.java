/*
 * Keeps two lists: the full one from setLanguages and the one shown now. One lazily created filter
 * scans a snapshot of the full list on the filter's worker thread. It publishes its matches on the
 * main thread only if the full list is still the same object, and otherwise runs the query again.
 * Matching lowercases both the query and the names with the default locale.
 */
package com.teltalin.mobile.glosbedictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.teltalin.mobile.glosbedictionary.model.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Language list of the dictionary chooser. Each row shows the local name of a language over its
 * English name. The adapter keeps the full list given to {@link #setLanguages(List)} and shows
 * either all of it or the part that matches the last filter query.
 */
public class LanguagesListAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;

	/** Everything set by setLanguages; the filter always works on this list (read by its worker thread). */
	private volatile List<Language> allLanguages = Collections.emptyList();

	/** The languages shown now: allLanguages or the filtered part of it. */
	private List<Language> shownLanguages = Collections.emptyList();

	private Filter filter;

	public LanguagesListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the full list and shows all of it. The list is copied, so later changes by the
	 * caller do not reach a filter running in the background.
	 */
	public void setLanguages(List<Language> languages) {
		// Null becomes an empty list. Each call stores a new list object, which is what the
		// identity check in publishResults relies on, so even a list with the same content counts
		// as replaced.
		allLanguages = languages == null ? new ArrayList<Language>() : new ArrayList<Language>(languages);
		// The shown list shares the full list object; neither is modified after this, so sharing
		// is harmless.
		shownLanguages = allLanguages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shownLanguages.size();
	}

	@Override
	public Language getItem(int position) {
		return shownLanguages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// simple_list_item_2 provides the text1 and text2 views filled below.
			view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Language language = getItem(position);
		// A language without a local name shows its English name on both lines.
		String localName = language.getLocalName() != null ? language.getLocalName() : language.getEnglishName();
		((TextView) view.findViewById(android.R.id.text1)).setText(localName);
		((TextView) view.findViewById(android.R.id.text2)).setText(language.getEnglishName());
		return view;
	}

	@Override
	public Filter getFilter() {
		// One filter per adapter, created on first use and reused for every query.
		if (filter == null) {
			filter = new LanguagesFilter();
		}
		return filter;
	}

	/**
	 * True when the query occurs, ignoring case, anywhere in the local or the English name. For
	 * example "pol" matches both "polski" and "Polish", "ish" matches "English".
	 */
	private static boolean matches(Language language, String query) {
		return contains(language.getLocalName(), query) || contains(language.getEnglishName(), query);
	}

	private static boolean contains(String name, String query) {
		// The query arrives already trimmed and lowercased. Only the name is lowered here, with
		// the same default locale, so both sides use the same case mapping.
		return name != null && name.toLowerCase(Locale.getDefault()).contains(query);
	}

	/**
	 * Filters the full list by name in the filter's worker thread. A blank query shows the full
	 * list again.
	 */
	private class LanguagesFilter extends Filter {

		/** Filter results that remember which full list they were computed from. */
		private class LanguagesFilterResults extends FilterResults {
			/**
			 * The allLanguages reference read when filtering started, compared by identity when
			 * publishing.
			 */
			List<Language> source;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			LanguagesFilterResults results = new LanguagesFilterResults();
			// Read once, so the whole pass uses one list even if setLanguages swaps it in the
			// meantime.
			List<Language> source = allLanguages;
			// For example "  Pol " becomes "pol". A null or whitespace-only query becomes empty
			// and shows the full list.
			String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
			List<Language> filtered;
			if (query.length() == 0) {
				// Shares the full list object instead of copying it.
				filtered = source;
			} else {
				filtered = new ArrayList<Language>();
				for (Language language : source) {
					if (matches(language, query)) {
						filtered.add(language);
					}
				}
			}
			results.source = source;
			results.values = filtered;
			results.count = filtered.size();
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// setLanguages may have replaced the full list while this query ran on the old one;
			// the query then runs again on the new list instead of showing stale languages.
			if (((LanguagesFilterResults) results).source != allLanguages) {
				// filter queues the same query on the worker thread again. Until that run
				// publishes, the list set by setLanguages stays shown.
				filter(constraint);
				return;
			}
			shownLanguages = (List<Language>) results.values;
			notifyDataSetChanged();
		}
	}
}
