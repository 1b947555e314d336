/*
 * Holds header strings and dictionary descriptors in one list and picks the row kind with
 * instanceof. getView rebuilds each row completely from its descriptor's state. All
 * state-dependent views are first hidden because rows are recycled. The shared click listeners
 * read the descriptor from the button's tag. They hand deletes and cancels to DictionariesManager
 * and post updates on the bus. Progress events update the matching descriptors in place and redraw
 * the list.
 */
package com.teltalin.mobile.glosbedictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltalin.mobile.glosbedictionary.EventBusService;
import com.teltalin.mobile.glosbedictionary.R;
import com.teltalin.mobile.glosbedictionary.UpdateDictionaryEvent;
import com.teltalin.mobile.glosbedictionary.model.DictionaryDescriptor;
import com.teltalin.mobile.glosbedictionary.model.Language;
import com.teltalin.mobile.glosbedictionary.util.DictionariesManager;
import com.teltalin.mobile.glosbedictionary.util.LanguagesUtils;
import com.teltalin.mobile.glosbedictionary.util.StringUtils;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadProgressEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the dictionaries management screen: header Strings and local dictionaries. A dictionary
 * row shows the language names and the size, and, by state:
 * <ul>
 * <li>DOWNLOADED: a Delete button, and an Update button when the server has a newer version;</li>
 * <li>DOWNLOADING: a progress bar with the percentage and a Cancel button;</li>
 * <li>ERROR: the error message and a Delete button.</li>
 * </ul>
 * Download progress comes from {@link DownloadProgressEvent}s, so the owner registers the adapter
 * on the event bus while it shows the list.
 */
public class DictionariesListAdapter extends BaseAdapter {

	/**
	 * View type ids; they must stay below getViewTypeCount, which returns 2.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_DICTIONARY = 1;

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Mixed rows. Anything that isn't a DictionaryDescriptor is drawn as a header through
	 * String.valueOf.
	 */
	private final List<Object> items = new ArrayList<Object>();

	/**
	 * One listener instance serves every row; the DictionaryDescriptor in the clicked button's tag
	 * tells it which dictionary to act on.
	 */
	private final View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DictionariesManager.getInstance().deleteDictionary((DictionaryDescriptor) v.getTag());
		}
	};

	private final View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DictionariesManager.getInstance().cancelDictionaryDownload((DictionaryDescriptor) v.getTag());
		}
	};

	private final View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The update itself isn't started here; it is left to whichever subscriber handles
			// UpdateDictionaryEvent.
			EventBusService.post(new UpdateDictionaryEvent((DictionaryDescriptor) v.getTag()));
		}
	};

	public DictionariesListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Removes all rows. Call notifyDataSetChanged after the new rows are added.
	 */
	public void clear() {
		items.clear();
	}

	/**
	 * Adds a row: a {@link DictionaryDescriptor}, or a String shown as a header.
	 */
	public void addItem(Object item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows are cleared and added again.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position) instanceof DictionaryDescriptor ? TYPE_DICTIONARY : TYPE_HEADER;
	}

	/** The rows act through their buttons; the list items themselves are not clickable. */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);
		if (getItemViewType(position) == TYPE_HEADER) {
			// Reusing convertView is possible because the list only recycles views of the same
			// view type.
			View view = convertView != null ? convertView : inflater.inflate(R.layout.row_section_header, parent, false);
			((TextView) view.findViewById(R.id.row_section_header_text)).setText(String.valueOf(item));
			return view;
		}

		View view = convertView != null ? convertView : inflater.inflate(R.layout.row_dictionary, parent, false);
		DictionaryDescriptor dd = (DictionaryDescriptor) item;

		((TextView) view.findViewById(R.id.row_dictionary_name)).setText(languageName(dd.getIsoA()) + " - " + languageName(dd.getIsoB()));
		((TextView) view.findViewById(R.id.row_dictionary_size)).setText(StringUtils.printBytesHumanReadable(dd.getSize()));

		TextView status = (TextView) view.findViewById(R.id.row_dictionary_status);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.row_dictionary_progress);
		Button updateBtn = (Button) view.findViewById(R.id.row_dictionary_update_btn);
		Button deleteBtn = (Button) view.findViewById(R.id.row_dictionary_delete_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.row_dictionary_cancel_btn);
		// Tags and listeners are set again on every bind, since a recycled row may still point at
		// another dictionary.
		updateBtn.setTag(dd);
		deleteBtn.setTag(dd);
		cancelBtn.setTag(dd);
		updateBtn.setOnClickListener(updateListener);
		deleteBtn.setOnClickListener(deleteListener);
		cancelBtn.setOnClickListener(cancelListener);

		// Everything state dependent starts hidden; the state turns on what it needs.
		status.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		updateBtn.setVisibility(View.GONE);
		deleteBtn.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.GONE);

		if (dd.getState() == DictionaryDescriptor.State.DOWNLOADED) {
			deleteBtn.setVisibility(View.VISIBLE);
			if (dd.hasNewVersion()) {
				updateBtn.setVisibility(View.VISIBLE);
			}
		} else if (dd.getState() == DictionaryDescriptor.State.DOWNLOADING) {
			// The same percentage drives both the bar and the text, for example "Downloading 25%".
			int percent = percentDownloaded(dd);
			progress.setProgress(percent);
			progress.setVisibility(View.VISIBLE);
			status.setText(context.getString(R.string.Downloading) + " " + percent + "%");
			status.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
		} else if (dd.getState() == DictionaryDescriptor.State.ERROR) {
			// Without an error type, the generic Error string is shown.
			status.setText(dd.getErrorType() != null ? context.getString(dd.getErrorType().messageId) : context.getString(R.string.Error));
			status.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Redraws the list with the progress of a download to one of its dictionaries. A refresh of the
	 * screen builds new descriptors, which read the progress from the file's length.
	 */
	public void onEventMainThread(DownloadProgressEvent e) {
		// The loop doesn't stop at the first match and redraws once per matching descriptor.
		// Descriptors without a path are skipped.
		for (Object item : items) {
			if (item instanceof DictionaryDescriptor) {
				DictionaryDescriptor dd = (DictionaryDescriptor) item;
				// Matching uses the descriptor file's absolute path against the task's destination
				// path, so both must name the file the same way.
				if (dd.getPath() != null && dd.getPath().getAbsolutePath().equals(e.getTask().getDestPath())) {
					dd.setDownloadedBytes(e.getTask().getDownloadedBytes());
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Percentage of the dictionary's size on the device; for example 512 KB of 2 MB gives 25.
	 */
	private static int percentDownloaded(DictionaryDescriptor dd) {
		// A zero or negative size gives 0 instead of dividing by zero. The result is capped at 100
		// in case more bytes than the size were counted.
		return dd.getSize() <= 0 ? 0 : (int) Math.min(100, dd.getDownloadedBytes() * 100 / dd.getSize());
	}

	/** Local name of the language, else its English name, else the code itself. */
	private static String languageName(String iso) {
		// An unknown code makes getLanguageForIsoCode return null, and the raw code is shown
		// instead.
		Language language = LanguagesUtils.getInstance().getLanguageForIsoCode(iso);
		if (language == null) {
			return iso;
		}
		if (language.getLocalName() != null) {
			return language.getLocalName();
		}
		return language.getEnglishName() != null ? language.getEnglishName() : iso;
	}
}
