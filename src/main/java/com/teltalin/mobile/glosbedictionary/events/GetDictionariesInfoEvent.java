package com.teltalin.mobile.glosbedictionary.events;

/**
 * Requests {@link DictionaryDescriptor}s with the given language ids.
 * <br/><strong>Either</strong> a [from,dest] pair <strong>or</strong> an odd number (tail or suffix stands for regions) <strong>or</strong> a list of odd number. 
 */
public class GetDictionariesInfoEvent {

	public final String[] langsFromTo;

	/**
	 * An explicit null array becomes an empty one, so langsFromTo is never null; calling with no
	 * arguments also gives an empty array.
	 */
	public GetDictionariesInfoEvent(String ...langsFromTo) {
		super();
		if(langsFromTo != null){
			this.langsFromTo = langsFromTo;
		}else{
			this.langsFromTo = new String[]{};
		}
	}

}
