package com.ralrerix.web.objects;

import java.util.Enumeration;
import java.util.List;

public interface WebTitleUnit extends WebCssFormatContainer {

    /**
     * Return the horizontal span for this title.  The span can be greater than one if there are "blank" cells or
     * multiple cells with the same associated title.  This is merely an aid to rendering these titles and doesn't
     * imply that the title really extends over multiple cells; i.e., if a developer were to do something like cycle
     * through all the cells associated with the this title and do something to those cells the action would be
     * repeated for the to-be-spanned cells.

     * @return The span for this title.

     */
    public int getSpan();

    /**
     * Return the vertical span for the title, which is one for axis type 1 and equal to #getSpan() otherwise.

     * @return The vertical span for this title.

     */
    public int getRowSpan();

    /**
     * Return the horizontal span for the title, which is one for axis type 2 and equal to #getSpan() otherwise.

     * @return The horizontal span for this title.

     */
    public int getColumnSpan();

    /**
     * Returns the list of web elements associated with this title.

     * @return A list of WebElement objects.

     */
    public List getWebElements();

    public Enumeration getChildEnum();

    /**
     * Returns a list of SubTitles (attribute elements) associated with this object.
     *
     * @return A list of subtitles.
     */
    public WebSubTitles getSubTitles();

    /**
     * Returns the index set in #setResolvedTitleUnitsIndex.
     *
     * @return The resolved title units index of this title unit or -1 if it has not been set.
     */
    public int getResolvedTitleUnitsIndex();

    public WebObjectInfo getTarget() throws WebObjectsException;

    public WebTitleUnit getParent();

    public int getAxisType();

    public String getDisplayName();

    public boolean isCurrentSelectorElement();
}
