package com.ralrerix.web.objects;

/**
 * Holds the transformation that restricts report or cube data for one user.
 */
public class WebInstancePersonalization {
    /*
     * Use to encapsulate transformation for constraining data for a specific
     * user on Intelligent Cube/Report
     */
    WebInstancePersonalizationTransformation mInstancePersonalizationTrans;
}
