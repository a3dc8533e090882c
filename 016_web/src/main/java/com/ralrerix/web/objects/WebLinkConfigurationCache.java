package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.List;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

/**
 * Per Intelligence Server, the search engine properties that configure the quick search, such as
 * the stop words of each locale that a search leaves out.
 */
public class WebLinkConfigurationCache extends ServerCacheBase {

	private static final WebLinkConfigurationCache _instance = new WebLinkConfigurationCache();

	private WebLinkConfigurationCache() {
		super("wlcfg");
	}

	public static WebLinkConfigurationCache getInstance() {
		return _instance;
	}

	protected Object load(CacheHint hint) throws CacheException {
		WebIServerSession session = (WebIServerSession) hint;
		try {
			return session.getFactory().getObjectSource().getSearchEngineProperties();
		} catch (WebObjectsException e) {
			throw new CacheException(e);
		}
	}

	/**
	 * Returns the stop words of the session's locale; the stop word text of a locale holds the
	 * words separated by commas or white space. Empty when the locale has none.
	 */
	public String[] getStopWords(WebIServerSession session) throws CacheException {
		SearchEngineProperties properties = (SearchEngineProperties) get(session);
		HashList<String, String> stopWords = (properties == null) ? null : properties.getStopWords();
		String text = (stopWords == null) ? null : stopWords.get(String.valueOf(session.getLocaleID()));
		List<String> words = new ArrayList<String>();
		if (text != null) {
			for (String word : text.split("[,\\s]+")) {
				if (word.length() > 0) {
					words.add(word);
				}
			}
		}
		return words.toArray(new String[words.size()]);
	}
}
