package com.ralrerix.web.objects;

/**
 * The recommendation score of a search result, read from its "score" element.
 */
class WebRecommendationInfoImpl implements WebRecommendationInfo {

    private float recommendationScore;

    WebRecommendationInfoImpl() {
    }

    public float getRecommendationScore() {
        return recommendationScore;
    }

    void setRecommendationScore(float recommendationScore) {
        this.recommendationScore = recommendationScore;
    }
}
