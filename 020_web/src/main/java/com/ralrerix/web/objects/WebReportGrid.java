package com.ralrerix.web.objects;

/**
 * The grid of a report result: the titles and headers of each axis, the data rows and the drill
 * map of the grid.
 */
public interface WebReportGrid extends WebCssFormatContainer {

    public WebGridTitles getRowTitles();

    public WebGridTitles getColumnTitles();

    public WebGridTitles getPageTitles();

    /**
     * Returns the titles of an axis: 1 rows, 2 columns, 3 pages; null for any other axis.
     */
    public WebGridTitles getTitles(int axis);

    /**
     * Returns the title of the given template unit, or null if the grid shows no title for it.
     */
    public WebTitle getTitle(WebTemplateUnit templateUnit) throws WebObjectsException;

    public WebGridHeaders getRowHeaders();

    public WebGridHeaders getColumnHeaders();

    public WebGridHeaders getPageHeaders();

    public WebGridRows getGridRows();

    /**
     * Returns the drill paths that apply to the whole grid.
     */
    public WebDrillMap getDrillMap();
}
