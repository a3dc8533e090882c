package com.ralrerix.web.objects;

/**
 * A search term the server suggests for a typed prefix, with how often it was searched.
 */
public interface WebSearchSuggestion {

    public String getKey();

    public int getFrequency();
}
