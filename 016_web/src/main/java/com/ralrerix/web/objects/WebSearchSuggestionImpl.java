package com.ralrerix.web.objects;

/**
 * One "sg" element of the server's search suggestions: its key and frequency.
 */
class WebSearchSuggestionImpl implements WebSearchSuggestion {

    private final String key;

    private final int frequency;

    WebSearchSuggestionImpl(String key, int frequency) {
        this.key = key;
        this.frequency = frequency;
    }

    public String getKey() {
        return key;
    }

    public int getFrequency() {
        return frequency;
    }
}
