package com.ralrerix.web.objects;

/**
 * How strongly a search recommends an object it found.
 */
public interface WebRecommendationInfo {

    /**
     * Returns the score the search gave the object.
     */
    public float getRecommendationScore();
}
