package com.ralrerix.web.objects;

/**
 * Title abstraction for either metric title or general template attribute title.
 */
public interface WebTitle extends WebTitleUnit, WebCssFormatContainer {

    /**
     * Return an object representing the Template Unit associated with this title.
     *
     * @return the associated template unit.
     */
    public WebTemplateUnit getWebTemplateUnit() throws WebObjectsException;


    /**
     * Return the horizontal span for this title.  Spans can be greater than 1 when more than one axis cell has
     * the same associated title.  This is merely an aid to rendering these titles and doesn't imply that the
     * title really extends over multiple cells; i.e., if a developer were to do something like cycle through all
     * the cells associated with the this title and do something to those cells the action would be repeated for the
     * to-be-spanned cells.
     *
     * @return The horizontal span for this title.
     */
    public int getSpan();


    /**
     * Return the nest depth for the attribute associated with this title.
     *
     * @return The nest depth for the attribute associated with this title.
     */
    public int getDepth();


    /**
     * Returns the header count for this title.
     *
     * @return The header count.
     */
    public int getHeaderCount();


    /**
     * Return the type for the title.
     *
     * @return the type for this title
     */
    public int getType();


    /**
     * Return the position of the title.
     *
     * @return The position of this title.
     */
    public int getPosition();


    /**
     * Returns a list of SubTitles (attribute elements) associated with this title.
     *
     * @return A list of subtitles.
     */
    public WebSubTitles getGridSubTitles();


    /**
     * Returns the drill map, which can be used to navigate (drill) on cells in the grid.
     *
     * @return The drill map associated with this title.
     */
    public WebDrillMap getDrillMap();

    /**
     * @return the drill map of the whole grid
     */
    public WebDrillMap getGridDrillMap();


    /**
     * Return an object representing the target for this title.  What makes up the target depends on what the
     * particular title represents: attribute, metrics collection, or metric.
     *
     * @return the target object information.
     */
    public WebObjectInfo getTarget() throws WebObjectsException;


    /**
     * Indicates whether this object is the first in a collection.  For example, is it the first <code>WebTitle</code>
     * in a <code>WebTitleHeaders</code> collection.  Often this isn't used but for example in rendering a grid the
     * first object may need to be handled differently than others.
     *
     * @return True if this object is the first in its collection or false otherwise.
     */
    public boolean isFirst();


    /**
     * Indicates whether this object is the last in a collection.  For example, is it the last <code>WebTitle</code> in
     * a <code>WebTitleHeaders</code> collection.  Often this isn't used but for example in rendering a grid the last
     * object may need to be handled differently than others.
     *
     * @return True if this object is the last in its collection or false otherwise.
     */
    public boolean isLast();

    /**
     * Returns true if this object has runtime limits on its displayable units (which could be SubTitles or some other
     * WebElements.
     *
     * @return true if there is a runtime limit on the displayable units for this object; false otherwise.
     */
    public boolean hasRuntimeUnitLimit();
}
