package com.ralrerix.web.objects;

import java.util.Enumeration;
import java.util.List;

/**
 * The titles of one grid axis (rows, columns or pages), in unit order.
 */
public interface WebGridTitles extends WebCssFormatContainer {

    public int size();

    public WebTitle get(int index);

    public Enumeration elements();

    public boolean isEmpty();

    /**
     * Returns true if one of the titles is the metrics title.
     */
    public boolean hasMetrics();

    /**
     * Returns the title units as the grid shows them: a title whose attribute forms are shown
     * stands as its subtitles, any other title as itself.
     */
    public List<? extends WebTitleUnit> getResolvedTitleUnits() throws WebObjectsException;

    /**
     * As getResolvedTitleUnits(), showing the attribute forms of every title when forceShowForm
     * is true.
     */
    public List<? extends WebTitleUnit> getResolvedTitleUnits(boolean forceShowForm) throws WebObjectsException;
}
