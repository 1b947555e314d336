/*
 * Answers dictionary queries online: each public query builds an API path, fetches its JSON text
 * through get and maps it into model objects. Query values are URL-encoded with encode, and get
 * prefixes the API base URL and uses the response cache only while caching is on. Any
 * JSONException becomes a GlosbeException that names the phrase, while errors raised inside get
 * pass through unchanged. Translation memory is not offered, so its method always throws, and
 * availability follows the network state alone.
 */
package com.teltalin.mobile.glosbedictionary.dataproviders;

import android.util.Pair;

import com.teltalin.mobile.glosbedictionary.GlosbeException;
import com.teltalin.mobile.glosbedictionary.dataproviders.cache.DictionaryCacheService;
import com.teltalin.mobile.glosbedictionary.model.AdditionalFields;
import com.teltalin.mobile.glosbedictionary.model.Author;
import com.teltalin.mobile.glosbedictionary.model.EntityWithLanguageAuthorAndText;
import com.teltalin.mobile.glosbedictionary.model.Language;
import com.teltalin.mobile.glosbedictionary.model.Meaning;
import com.teltalin.mobile.glosbedictionary.model.PhraseAndMeanings;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;
import com.teltalin.mobile.glosbedictionary.model.PhraseImage;
import com.teltalin.mobile.glosbedictionary.model.SimmilarPair;
import com.teltalin.mobile.glosbedictionary.model.TranslationMemory;
import com.teltalin.mobile.glosbedictionary.util.GlosbeConstants;
import com.teltalin.mobile.glosbedictionary.util.HttpUtil;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online provider: asks the dictionary API over HTTP. Answers are cached by their URL while the
 * cache setting is on.
 */
public class RemoteDataProvider implements DataProvider {

	@Override
	public boolean isAvailable() {
		// Availability is decided from network state only; it does not check whether the API
		// actually answers.
		return InfrastructureUtil.isNetworkAvailable();
	}

	@Override
	public boolean getSupportsPhraseDetails() {
		return true;
	}

	@Override
	public PhraseDetails getPhraseDetails(String phrase, Language from, Language toLang)
			throws GlosbeException {
		try {
			// Only the phrase is URL-encoded; the language codes go into the query as they are.
			JSONObject json = new JSONObject(get("/translate?from=" + from.getCode() + "&dest="
					+ toLang.getCode() + "&phrase=" + encode(phrase)));
			PhraseDetails details = new PhraseDetails();
			// Text and both languages are taken from the response rather than from the arguments,
			// so they show whatever the API reports back.
			details.setText(json.getString("phrase"));
			details.setLang(json.getString("from"));
			details.setDestLang(json.getString("dest"));
			// getJSONArray throws when a key is missing, so every array read here (translations,
			// images, examples, similar, declension, declensionForms) must be present, even if
			// empty, or the whole call fails with a GlosbeException.
			JSONArray translations = json.getJSONArray("translations");
			for (int i = 0; i < translations.length(); i++) {
				JSONObject item = translations.getJSONObject(i);
				PhraseAndMeanings translation = new PhraseAndMeanings(item.getString("text"));
				JSONArray meanings = item.getJSONArray("meanings");
				for (int j = 0; j < meanings.length(); j++) {
					// Each meaning keeps the language given for it in the response, which need not
					// be either of the query languages.
					translation.getMeanings().add(new Meaning(meanings.getJSONObject(j).getString("language"),
							meanings.getJSONObject(j).getString("text")));
				}
				details.getTranslations().add(translation);
			}
			JSONArray images = json.getJSONArray("images");
			for (int i = 0; i < images.length(); i++) {
				JSONObject item = images.getJSONObject(i);
				// The image's first argument is its index in the response array, so images are
				// numbered 0, 1, 2 in response order.
				PhraseImage image = new PhraseImage(i, item.getString("id"));
				image.getTargetPhrases().addAll(toList(item.getJSONArray("targetPhrases")));
				JSONArray authors = item.getJSONArray("authors");
				for (int j = 0; j < authors.length(); j++) {
					image.getAuthors().add(new Author(authors.getJSONObject(j).getInt("id"),
							authors.getJSONObject(j).getString("name")));
				}
				details.getImages().add(image);
			}
			JSONArray examples = json.getJSONArray("examples");
			for (int i = 0; i < examples.length(); i++) {
				// The 'first' object becomes the pair's first element and 'second' its second;
				// each side needs language, an int author and text.
				details.getTmemPairs().add(new Pair<EntityWithLanguageAuthorAndText, EntityWithLanguageAuthorAndText>(
						toEntity(examples.getJSONObject(i).getJSONObject("first")),
						toEntity(examples.getJSONObject(i).getJSONObject("second"))));
			}
			JSONArray similar = json.getJSONArray("similar");
			for (int i = 0; i < similar.length(); i++) {
				details.getSimmilarTranslations().add(new SimmilarPair(
						similar.getJSONObject(i).getString("first"), similar.getJSONObject(i).getString("second")));
			}
			// The two grammar lists go into a fresh AdditionalFields that replaces whatever the
			// details held.
			AdditionalFields fields = new AdditionalFields();
			fields.getDeclension().addAll(toList(json.getJSONArray("declension")));
			fields.getDeclensionForms().addAll(toList(json.getJSONArray("declensionForms")));
			details.setFields(fields);
			return details;
		} catch (JSONException e) {
			// Only parse failures are wrapped here; a failing HTTP request surfaces from get as
			// its own exception.
			throw new GlosbeException("Can't parse phrase details of " + phrase, e);
		}
	}

	@Override
	public boolean getSupportsGetTranslationMemory() {
		return false;
	}

	@Override
	public TranslationMemory getTranslationMemory(String phrase, Language from, Language toLang)
			throws GlosbeException {
		// Always throws; getSupportsGetTranslationMemory returns false so callers can check before
		// calling.
		throw new GlosbeException("Method not supported");
	}

	@Override
	public boolean getSupportsGetLanguages() {
		return true;
	}

	/**
	 * Languages whose name or code matches the query; an empty query gives all of them.
	 */
	@Override
	public List<Language> getLanguages(String item, Language language) throws GlosbeException {
		try {
			// A null item is sent as an empty query, which gives all languages.
			JSONArray json = new JSONArray(get("/languages?query=" + encode(item == null ? "" : item)));
			List<Language> languages = new ArrayList<Language>();
			for (int i = 0; i < json.length(); i++) {
				JSONObject lang = json.getJSONObject(i);
				// All four string fields are required for every language; a single missing one
				// fails the whole list.
				languages.add(new Language(lang.getString("iso"), lang.getString("code"),
						lang.getString("englishName"), lang.getString("localName")));
			}
			return languages;
		} catch (JSONException e) {
			throw new GlosbeException("Can't parse languages", e);
		}
	}

	@Override
	public boolean getSupportsGetPhrases() {
		return true;
	}

	/**
	 * First: phrases before the given one; second: phrases from it on (after it for AFTER).
	 */
	@Override
	public Pair<List<String>, List<String>> getPhrases(String phrase, GetPhrasesFetchType fetch,
			Language languageFrom, Language languageTo) throws GlosbeException {
		try {
			// The fetch type is sent under its enum constant name, such as DEFAULT, AFTER or
			// BEFORE.
			JSONObject json = new JSONObject(get("/phrases?from=" + languageFrom.getCode() + "&dest="
					+ languageTo.getCode() + "&phrase=" + encode(phrase) + "&fetch=" + fetch.name()));
			// The response's "before" array becomes the pair's first list and "after" its second.
			return new Pair<List<String>, List<String>>(toList(json.getJSONArray("before")),
					toList(json.getJSONArray("after")));
		} catch (JSONException e) {
			throw new GlosbeException("Can't parse phrases around " + phrase, e);
		}
	}

	private String get(String path) throws GlosbeException {
		// The full URL serves as both the request and the cache key, so identical queries share
		// one cache entry.
		String url = GlosbeConstants.GLOSBE_API_REMOTE_URL + path;
		// The setting is read once per call, so the lookup and the store below agree even if it
		// changes meanwhile.
		boolean cacheEnabled = InfrastructureUtil.isCacheEnabled();
		// With caching off the cache is neither read nor written.
		String response = cacheEnabled ? DictionaryCacheService.getCachedResponse(url) : null;
		if (response == null) {
			// A null from the cache counts as a miss and triggers the HTTP fetch; the fresh answer
			// is stored only when caching is on.
			response = HttpUtil.getResponseContent(url);
			if (cacheEnabled) {
				DictionaryCacheService.putResponseIntoCache(url, response);
			}
		}
		return response;
	}

	private static String encode(String value) {
		try {
			// UTF-8 must be supported by every Java platform, so the catch only turns the checked
			// exception into an unchecked one; spaces become '+', e.g. "ice cream" is sent as
			// "ice+cream".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String> toList(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// Elements are copied in array order into a new list.
			list.add(array.getString(i));
		}
		return list;
	}

	private static EntityWithLanguageAuthorAndText toEntity(JSONObject json) throws JSONException {
		// The author is read as an int id, not a name.
		return new EntityWithLanguageAuthorAndText(json.getString("language"), json.getInt("author"),
				json.getString("text"));
	}
}
