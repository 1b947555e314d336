/*
 * Holds a mixed list of objects and maps each class to one of eight view types. layoutFor maps
 * each type to a layout, and getView binds the item. add posts a DownloadWebResourceEvent for
 * every image, which GlosbeService downloads apart from the dictionary queue. The resulting
 * WebResourceDownloadedEvent is stored in the thumbnails map under its URL, and the list is
 * redrawn. Image rows are the only enabled rows and carry their PhraseImage as the view tag for
 * click handling.
 */
package com.teltalin.mobile.glosbedictionary.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalin.mobile.glosbedictionary.EventBusService;
import com.teltalin.mobile.glosbedictionary.R;
import com.teltalin.mobile.glosbedictionary.events.DownloadWebResourceEvent;
import com.teltalin.mobile.glosbedictionary.events.GetPhraseDetailsEvent;
import com.teltalin.mobile.glosbedictionary.events.WebResourceDownloadedEvent;
import com.teltalin.mobile.glosbedictionary.model.DeclensionInfo;
import com.teltalin.mobile.glosbedictionary.model.EntityWithLanguageAuthorAndText;
import com.teltalin.mobile.glosbedictionary.model.Meaning;
import com.teltalin.mobile.glosbedictionary.model.PhraseAndMeanings;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;
import com.teltalin.mobile.glosbedictionary.model.PhraseImage;
import com.teltalin.mobile.glosbedictionary.model.SimmilarPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the phrase details page. The row kind follows the class of the added object:
 * <ul>
 * <li>{@link PhraseDetails}: the phrase in large text with its "from → dest" codes;</li>
 * <li>{@link GetPhraseDetailsEvent}: a loading row while the details are fetched;</li>
 * <li>{@link String}: a section header such as "Images" or "Not found";</li>
 * <li>{@link PhraseAndMeanings}: a translation with its meanings;</li>
 * <li>{@link PhraseImage}: an image row with a thumbnail, tagged with its PhraseImage for clicks;</li>
 * <li>{@link Pair} of {@link EntityWithLanguageAuthorAndText}: an example sentence and its translation;</li>
 * <li>{@link SimmilarPair}: "phrase — translation";</li>
 * <li>{@link DeclensionInfo}: "form [value]".</li>
 * </ul>
 * Thumbnails are asked for on the event bus when an image is added, so the owner must register
 * the adapter on the bus while it is in use.
 */
public class PhraseDetailsContentListAdapter extends BaseAdapter {

	/** Edge of the thumbnails asked for, in pixels. */
	private static final int THUMBNAIL_SIZE = 64;

	/**
	 * View type ids from 0 upward; TYPE_COUNT must stay one above the highest, since
	 * getViewTypeCount returns it and every type must be below it.
	 */
	private static final int TYPE_PHRASE = 0;
	private static final int TYPE_LOADING = 1;
	private static final int TYPE_HEADER = 2;
	private static final int TYPE_TRANSLATION = 3;
	private static final int TYPE_IMAGE = 4;
	private static final int TYPE_EXAMPLE = 5;
	private static final int TYPE_SIMILAR = 6;
	private static final int TYPE_DECLENSION = 7;
	private static final int TYPE_COUNT = 8;

	private final Context context;
	private final LayoutInflater inflater;
	private final List<Object> items = new ArrayList<Object>();

	/** Downloaded thumbnails of the images in the list, by URL. */
	private final Map<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

	public PhraseDetailsContentListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Removes all rows and forgets the thumbnails. Call notifyDataSetChanged after the new rows are
	 * added.
	 */
	public void clear() {
		// A download still running after this finishes later, and its event is dropped unless a
		// newly added image has the same URL.
		items.clear();
		thumbnails.clear();
	}

	/**
	 * Adds a row for the item; for an image, its thumbnail is requested at once.
	 */
	public void add(Object item) {
		items.add(item);
		if (item instanceof PhraseImage) {
			// Every add posts its own request, so adding the same image twice downloads it twice.
			EventBusService.post(new DownloadWebResourceEvent(thumbnailUrl((PhraseImage) item)));
		}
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
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = items.get(position);
		if (item instanceof PhraseDetails) {
			return TYPE_PHRASE;
		} else if (item instanceof GetPhraseDetailsEvent) {
			return TYPE_LOADING;
		} else if (item instanceof PhraseAndMeanings) {
			return TYPE_TRANSLATION;
		} else if (item instanceof PhraseImage) {
			return TYPE_IMAGE;
		} else if (item instanceof Pair) {
			return TYPE_EXAMPLE;
		} else if (item instanceof SimmilarPair) {
			return TYPE_SIMILAR;
		} else if (item instanceof DeclensionInfo) {
			return TYPE_DECLENSION;
		}
		// Strings, and anything else shown through its toString.
		return TYPE_HEADER;
	}

	/** Only image rows react to clicks; the others are plain text. */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_IMAGE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(layoutFor(type), parent, false);
		}
		Object item = items.get(position);
		// Only image rows carry a tag, which the details page reads on a click.
		view.setTag(type == TYPE_IMAGE ? item : null);

		switch (type) {
		case TYPE_PHRASE:
			PhraseDetails details = (PhraseDetails) item;
			setText(view, R.id.row_phrase_header_text, details.getText());
			TextView languages = (TextView) view.findViewById(R.id.row_phrase_header_languages);
			// The codes show only when both are known; otherwise the view is emptied and hidden,
			// so a recycled row doesn't keep old codes.
			if (details.getLang() != null && details.getDestLang() != null) {
				languages.setText(details.getLang() + " → " + details.getDestLang());
				languages.setVisibility(View.VISIBLE);
			} else {
				languages.setText(null);
				languages.setVisibility(View.GONE);
			}
			break;
		case TYPE_LOADING:
			// The layout holds the spinner and the "Loading…" text; nothing depends on the item.
			break;
		case TYPE_TRANSLATION:
			PhraseAndMeanings translation = (PhraseAndMeanings) item;
			setText(view, R.id.row_translation_text, translation.getText());
			StringBuilder meanings = new StringBuilder();
			// Meanings with null or empty text are skipped and the rest are joined with "; ", so
			// "a", "" and "b" give "a; b". An empty result hides the view.
			for (Meaning meaning : translation.getMeanings()) {
				if (meaning.getText() == null || meaning.getText().length() == 0) {
					continue;
				}
				if (meanings.length() > 0) {
					meanings.append("; ");
				}
				meanings.append(meaning.getText());
			}
			TextView meaningsView = (TextView) view.findViewById(R.id.row_translation_meanings);
			meaningsView.setText(meanings);
			meaningsView.setVisibility(meanings.length() > 0 ? View.VISIBLE : View.GONE);
			break;
		case TYPE_IMAGE:
			PhraseImage image = (PhraseImage) item;
			setText(view, R.id.row_phrase_image_text, imageTitle(image));
			// Until its bitmap arrives the thumbnail stays empty.
			((ImageView) view.findViewById(R.id.row_phrase_image_thumbnail)).setImageBitmap(thumbnails.get(thumbnailUrl(image)));
			break;
		case TYPE_EXAMPLE:
			Pair<?, ?> example = (Pair<?, ?>) item;
			setText(view, R.id.row_example_first, entityText(example.first));
			setText(view, R.id.row_example_second, entityText(example.second));
			break;
		case TYPE_SIMILAR:
			SimmilarPair similar = (SimmilarPair) item;
			setText(view, R.id.row_text, similar.getTranslation() == null ? similar.getPhrase()
					: similar.getPhrase() + " — " + similar.getTranslation());
			break;
		case TYPE_DECLENSION:
			DeclensionInfo declension = (DeclensionInfo) item;
			// For example form "f" and value "v" give "f [v]"; without a value only the form is
			// shown.
			setText(view, R.id.row_text, declension.getValue() == null ? declension.getForm()
					: declension.getForm() + " [" + declension.getValue() + "]");
			break;
		default:
			setText(view, R.id.row_section_header_text, String.valueOf(item));
			break;
		}
		return view;
	}

	/**
	 * Keeps the thumbnail when it belongs to an image in the list; downloads asked for by others
	 * (full-size images) are ignored.
	 */
	public void onEventMainThread(WebResourceDownloadedEvent e) {
		// Ignores failed decodes, which arrive as null data, and events without a URL.
		if (!(e.getData() instanceof Bitmap) || e.getUrl() == null) {
			return;
		}
		for (Object item : items) {
			// Stops at the first match, because a single map entry serves every row with that URL.
			if (item instanceof PhraseImage && e.getUrl().equals(thumbnailUrl((PhraseImage) item))) {
				thumbnails.put(e.getUrl(), (Bitmap) e.getData());
				notifyDataSetChanged();
				return;
			}
		}
	}

	private static int layoutFor(int type) {
		switch (type) {
		case TYPE_PHRASE:
			return R.layout.row_phrase_header;
		case TYPE_LOADING:
			return R.layout.row_loading;
		case TYPE_TRANSLATION:
			return R.layout.row_translation;
		case TYPE_IMAGE:
			return R.layout.row_phrase_image;
		case TYPE_EXAMPLE:
			return R.layout.row_example;
		case TYPE_SIMILAR:
		// Similar pairs and declensions share one layout but keep separate view types.
		case TYPE_DECLENSION:
			return R.layout.row_text;
		default:
			return R.layout.row_section_header;
		}
	}

	private static void setText(View row, int textViewId, CharSequence text) {
		((TextView) row.findViewById(textViewId)).setText(text);
	}

	private static String thumbnailUrl(PhraseImage image) {
		// A square thumbnail: the same size is passed for width and height.
		return image.getImageUrl(THUMBNAIL_SIZE, THUMBNAIL_SIZE);
	}

	/**
	 * "Image 2" for the image at position 1, followed by its first target phrase in quotes when it
	 * has one, e.g. Image 1 "pies".
	 */
	private String imageTitle(PhraseImage image) {
		StringBuilder title = new StringBuilder(context.getString(R.string.Image));
		// getPos counts from zero, so the title counts from one.
		title.append(' ').append(image.getPos() + 1);
		List<String> targetPhrases = image.getTargetPhrases();
		// Skips an empty list, a null first phrase and the literal text "null".
		if (!targetPhrases.isEmpty() && targetPhrases.get(0) != null && !"null".equals(targetPhrases.get(0))) {
			title.append(" \"").append(targetPhrases.get(0)).append('"');
		}
		return title.toString();
	}

	private static String entityText(Object entity) {
		if (entity instanceof EntityWithLanguageAuthorAndText) {
			return ((EntityWithLanguageAuthorAndText) entity).getText();
		}
		// Null stays null, which leaves the TextView empty; other objects are shown through
		// toString.
		return entity == null ? null : entity.toString();
	}
}
