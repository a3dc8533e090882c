package com.ralrerix.web.objects;

/**
 * A header title of a report grid axis, carrying its span, depth, type, position, subtitles and
 * drill maps.
 */
public interface WebTitle extends WebTitleUnit, WebCssFormatContainer {

    /*
     * WebTemplateUnit object for this title.
     * 
     */
    WebTemplateUnit getWebTemplateUnit() throws WebObjectsException;

    /**
     * Get the number of spanning columns and rows for this title.
     * 
     * @return the number of span
     */
    int getSpan();

    /*
     * getDepth() Get the depth position in the grid header
     * 
     * @return the depth integer
     */
    int getDepth();

    /*
     * getHeaderCount() Get the header count for this axis.
     * 
     * @return the header count integer
     */
    int getHeaderCount();

    /**
     * Get the type for this title.
     * 
     * @return the type for this title
     */
    int getType();

    /**
     * Get the position on an axis
     * 
     * @return the position
     */
    int getPosition();

    /**
     * Get the Subtitle collection.
     * 
     * @return the array of WebSubTitle objects.
     */
    WebSubTitles getGridSubTitles();

    /**
     * Get the drill map collection belonging to Subtitles collection.
     * 
     * @return the drill map collection of subtitles.
     */
    WebDrillMap getDrillMap();

    /**
     * Get the web grid drill map collection.
     * 
     * @return the drill map collection
     */
    WebDrillMap getGridDrillMap();

    /**
     * Sometimes the value is blank, so if the user needs it they can get the
     * WebObject.
     * 
     * @return a WebObject object
     * @throws WebObjectsException
     *             Errors from objects package.
     */
    WebObjectInfo getTarget() throws WebObjectsException;

    /*
     * First object in a group returns true.
     * 
     * @return true or false
     */
    boolean isFirst();

    /*
     * Last object in a group returns true.
     * 
     * @return true or false
     */
    boolean isLast();

    /**
     * True when the runtime limit on units was reached for this title.
     */
    public boolean hasRuntimeUnitLimit();
}
