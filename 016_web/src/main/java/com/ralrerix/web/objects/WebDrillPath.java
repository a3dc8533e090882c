package com.ralrerix.web.objects;

public interface WebDrillPath {

    /**
     * Creates the actions collection on first access, so getRootActionType sees null until this
     * has been called or actions were set.
     */
    public WebDrillActions getDrillActions();

    public String getName();

    public String getDescription();

    public int getImportance();

    public boolean isDrillWithin();

    public String getSetName();

    public int getID();

    public WebObjectInfo getPathObject();

    /**
     * Builds the flat state key lazily and caches it. Every setter that feeds the key (setIndex,
     * setDrillFlags, setLocation, setMetricIndex, setNodeKeyAndTreetype) resets drillPathKey to
     * null so the next call rebuilds it. The token order here must match the reads in getDrillXML:
     * index, flags, axis, position, metric index, then optionally node key and tree type.
     */
    public String getKey();

    public int getDrillType();

    public int getDisplayMode();
}
