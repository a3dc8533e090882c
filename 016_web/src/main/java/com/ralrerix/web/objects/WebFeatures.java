package com.ralrerix.web.objects;

/**
 * Tells whether a feature, named by its ID, is available. Implemented by the objects whose
 * features depend on privileges or rights and by the application's feature managers.
 */
public interface WebFeatures {

    /**
     * Returns true if and only if the specified feature is available.
     */
    public boolean isFeatureAvailable(String featureID);

    /**
     * Returns true if and only if the specified feature is available; the second argument
     * gives the implementation extra context, and may be null.
     */
    public boolean isFeatureAvailable(String featureID, Object context);
}
