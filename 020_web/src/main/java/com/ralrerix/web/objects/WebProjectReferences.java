package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebProjectReferences {

    /**
     * Builds a reference from the project instance's DSS ID and name, appends it, then records a
     * register-project delta with a flag of 0; no check is made for an existing reference with the
     * same ID, so adding twice lists the project twice.
     */
    public WebProjectReference add(WebProjectInstance webprojectinstance);

    /**
     * Matches by project DSS ID rather than identity, so any reference with the same ID removes
     * the stored one; an unknown reference throws IllegalArgumentException from indexOf before the
     * list or delta changes.
     */
    public void remove(WebProjectReference webprojectreference);

    public int size();

    public WebProjectReference get(int i);

    public boolean isEmpty();

    public Enumeration elements();

    /**
     * Exact, case-sensitive name match; returns the first hit. A null name or no match throws
     * IllegalArgumentException instead of returning null.
     */
    public WebProjectReference itemByName(String s) throws IllegalArgumentException;

    /**
     * Exact match on project DSS ID, first hit wins; null or no match throws
     * IllegalArgumentException.
     */
    public WebProjectReference itemByID(String s) throws IllegalArgumentException;

    /**
     * Compares by project DSS ID, so a reference needs a non-null ID or this throws
     * NullPointerException; an absent ID throws IllegalArgumentException rather than returning -1.
     */
    public int indexOf(WebProjectReference webprojectreference);
}
