/*
 * Builds the ordered list of grid columns for a grid-widths owner, turning grid titles and headers
 * into column objects with a type, name, depth and width. Title columns come from
 * addColumn(WebTitleImpl), which walks subtitles recursively and may merge attribute forms into
 * one column. Header columns come from addColumn(WebHeaderImpl), which finds a metric header on
 * the header itself or on the page, row or column axis, and takes the width from a per-metric
 * table. populateTemplateMetricLookup fills that table, and lookup only reads it, so it has to run
 * before header columns are added. compact returns a new instance in which type 3 columns follow
 * all the others.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class WebColumnsImpl implements WebColumns
{
    private WebGridWidthsImpl _ownerInst;
    private List<WebColumn> _columns;

    /**
     * Maps a metric to its template metric; filled by populateTemplateMetricLookup and read by
     * lookup to give metric columns their width. Lookups use the keys' equals and hashCode, as
     * with any HashMap.
     */
    private Map<WebObjectInfo, WebTemplateMetricImpl> _templateMetrics;
	/**
	 * When true, attribute forms are never merged into one column, whatever the template
	 * formatting property says.
	 */
	private boolean suppressOutlineMode;

    WebColumnsImpl(WebGridWidthsImpl owner)
    {
        this(owner, new ArrayList<WebColumn>());
    }
    
	WebColumnsImpl(WebGridWidthsImpl owner, boolean suppressOutlineMode){
		this(owner, new ArrayList<WebColumn>());
		this.suppressOutlineMode = suppressOutlineMode;
	}

    /**
     * Each instance gets its own empty metric table, so the copy made by compact starts with no
     * lookup entries and with suppressOutlineMode false.
     */
    private WebColumnsImpl(WebGridWidthsImpl owner, List<WebColumn> columns) throws IllegalArgumentException
    {
        this._templateMetrics = new HashMap<WebObjectInfo, WebTemplateMetricImpl>();
        if (columns == null)
        {
            throw new IllegalArgumentException("Column list cannot be null");
        }

        this._columns = columns;
        this._ownerInst = owner;
    }


    public Enumeration<WebColumn> enumeration()
    {
        return Collections.enumeration(_columns);
    }


    public int size()
    {
        return _columns.size();
    }

    public WebColumn get(int i)
    {
        return _columns.get(i);
    }
    
	/**
	 * Linear scan returning the first column whose key equals columnKey; a null key or no match
	 * returns null.
	 */
	public WebColumn get(String columnKey) {
		for (Iterator it = _columns.iterator(); it.hasNext();) {
			WebColumn column = (WebColumn) it.next();
			if (columnKey != null && columnKey.equals(column.getKey())) {
				return column;
			}
		}

		return null;
	}
    
    @Override
    public String toString()
    {
        return _columns.toString();
    }

    private boolean mergeAttributeForms() throws WebObjectsException {
		/*
		 * Attribute forms are merged into one column when outline mode is not
		 * suppressed and the "Indented" template formatting property is set.
		 */
		return !suppressOutlineMode &&
				_ownerInst.checkProperty("Template Formatting", "Indented", false);
	}
	
    void addColumn(WebColumn column) throws IllegalArgumentException
    {
        if (column == null)
        {
            throw new IllegalArgumentException("WebColumn cannot be null");
        }

        this._columns.add(column);
    }

    /**
     * A title with no target gives a single type 1 column carrying only the title's width;
     * otherwise the title type decides how its subtitles become columns.
     */
    void addColumn(WebTitleImpl title) throws WebObjectsException
    {
        if (title.getTarget() == null)
        {
            WebColumnImpl column = new WebColumnImpl(1, this);
            column.setWidth(title.getColumnWidth());
            this.addColumn(column);
        }
        else
        {
            WebSubTitlesImpl gridSubTitles = (WebSubTitlesImpl) title.getGridSubTitles();

            switch (title.getType())
            {
                // Each subtitle becomes its own column named after the subtitle itself, without
                // suffixing.
                case 2:
                    for (int i = 0; i < gridSubTitles.size(); i++)
                    {
                        WebSubTitleImpl subTitle = (WebSubTitleImpl) gridSubTitles.get(i);
                        this.addColumn(subTitle, subTitle.getTarget(), subTitle.getName(), false);
                    }
                    break;

                // An empty custom-group list gives one column for the title itself, and a single
                // entry gives one column named with the title value. Several entries give
                // title.getSpan() numbered columns. A null list adds nothing.
                case 4:
                    List customGroupSubTitles = gridSubTitles.getCustomGroupSubTitles();
                    if (customGroupSubTitles != null)
                    {
                        if (customGroupSubTitles.isEmpty())
                        {
                            WebColumnImpl column = new WebColumnImpl(title.getValue(), title.getTarget(), 1, this);
                            column.setWidth(title.getColumnWidth());
                            this.addColumn(column);
                        }
                        else if (customGroupSubTitles.size() == 1)
                        {
                            this.addColumnForCustomGroup((WebSubTitleImpl) customGroupSubTitles.get(0), title.getTarget(), title.getValue());
                        }
                        else
                        {
                            // Numbering starts at 1: value "Region" with span 2 gives "Region (1)"
                            // and "Region (2)". Entries that have subtitles of their own add no
                            // column.
                            for (int i = 0; i < title.getSpan(); i++)
                            {
                                this.addColumnForCustomGroup((WebSubTitleImpl) customGroupSubTitles.get(i), title.getTarget(), title.getValue() + " (" + (i + 1) + ")");
                            }
                        }
                    }
                    break;

                default:
                    // With no subtitles the title becomes one column; otherwise it becomes one
                    // merged column, or one column per subtitle, with the subtitle name appended
                    // to the title value only when there are two or more subtitles.
                    if (gridSubTitles.isEmpty())
                    {
                        WebColumnImpl column = new WebColumnImpl(title.getValue(), title.getTarget(), 1, this);
                        column.setWidth(title.getColumnWidth());
                        this.addColumn(column);
                    }else{						
						if (mergeAttributeForms()){
							this.addColumnForCustomGroup(title);
						}else{
	                        for (int i = 0; i < gridSubTitles.size(); i++)
	                        {
	
	                            this.addColumn((WebSubTitleImpl)gridSubTitles.get(i), title.getTarget(), title.getValue(), gridSubTitles.size() > 1);
	                        }
		                }
                    }

                    break;
            }
        }
    }

    /**
     * Picks the width source in this order: the header itself if it is a metric header, then the
     * first metric found on the page axis, row axis or column axis. With no metrics anywhere it
     * adds a bare type 3 column. An owner with no grid adds nothing.
     */
    void addColumn(WebHeaderImpl header) throws WebObjectsException
    {
        WebReportGridImpl grid = getWebGridWidths().getGrid();
		if (grid == null) {
			return;
		}
        
        // header type 4 is a metric header
        if(header.getHeaderType() == 4){
        	addColumn(header.getName(), lookup(header.getTarget()));
        }else if (((WebGridTitlesImpl) (grid.getPageTitles())).hasMetrics())
        {
            addColumnMetricHeaderPage(grid);
        }
        else if (((WebGridTitlesImpl) (grid.getRowTitles())).hasMetrics())
        {
            addColumnMetricHeaderRow(grid);
        }
        else if (((WebGridTitlesImpl) (grid.getColumnTitles())).hasMetrics())
        {
            // The column-axis case needs a metric header above this header; when there is none,
            // addColumnMetricHeaderColumn throws MSTRUncheckedException.
            addColumnMetricHeaderColumn(header, grid);
        }
        else
        {
            addColumn(new WebColumnImpl(3, this));
        }
    }

    WebGridWidthsImpl getWebGridWidths()
    {
        return this._ownerInst;
    }

    /**
     * Builds a new instance instead of reordering in place. Columns of any other type keep their
     * order, then type 3 columns follow in first-seen order, with equal ones kept once. For
     * example A(1), M(3), B(1), M(3) becomes A, B, M.
     */
    WebColumnsImpl compact()
    {
        List regular = new ArrayList();
        List typeThree = new ArrayList();

        for (int i = 0; i < this.size(); i++)
        {
            WebColumn column = this.get(i);
            if (column.getType() == 3)
            {
                if (!typeThree.contains(column))
                {
                    typeThree.add(column);
                }
            }
            else
            {
                regular.add(column);
            }
        }

        regular.addAll(typeThree);
        return new WebColumnsImpl(this._ownerInst, regular);
    }

    private void addColumnMetricHeaderColumn(WebHeaderImpl header, WebReportGridImpl grid) throws WebObjectsException, MSTRUncheckedException
    {
        WebHeaderImpl metricAncestor = this.getMetricAncestor(header);
        if (metricAncestor != null)
        {
            this.addColumn(metricAncestor.getName(), lookup(metricAncestor.getTarget()));
        }
        else
        {
            throw new MSTRUncheckedException("Could not find a metric ancestor for " + header);
        }
    }

    private void addColumnMetricHeaderRow(WebReportGridImpl grid) throws WebObjectsException, MSTRUncheckedException
    {
        // Uses the first metric header of the first row dimension, the same header lookup falls
        // back to when a target is null.
        WebHeaderImpl rowHeader = this.getFirstRowMetricHeader();
        WebTemplateMetricImpl templateMetric = lookup(rowHeader.getTarget());
        this.addColumn(rowHeader.getName(), templateMetric);
    }

    private void addColumnMetricHeaderPage(WebReportGridImpl grid) throws WebObjectsException
    {
        WebGridPageHeadersImpl pageHeaders = (WebGridPageHeadersImpl) grid.getPageHeaders();

        // In tree style the page headers form a chain: start at the first dimension, follow the
        // children of each current element, and stop at the first metric element. Otherwise the
        // current element of each dimension is checked in order. If no metric is found, no column
        // is added.
        if (pageHeaders.isTreeStyle())
        {
            WebPageHeadersImpl pageHeader = (WebPageHeadersImpl) pageHeaders.get(0);

            while (pageHeader != null)
            {
                int currentElementIndex = pageHeader.getCurrentElementIndex();
                WebHeaderImpl currentElem = (WebHeaderImpl) pageHeader.get(currentElementIndex);
                if (pageHeader.get(currentElementIndex).getHeaderType() == 4)
                {
                    this.addColumn(currentElem.getName(), lookup(currentElem.getTarget()));
                    return;
                }

                pageHeader = (WebPageHeadersImpl) currentElem.getChildren();
            }
        }
        else
        {
            for (int i = 0; i < pageHeaders.size(); i++)
            {
                WebPageHeadersImpl pageHeaderDim = (WebPageHeadersImpl) pageHeaders.get(i);
                WebHeaderImpl currentElem = (WebHeaderImpl) pageHeaderDim.getCurrentElement();
                if (currentElem.getHeaderType() == 4)
                {
                    this.addColumn(currentElem.getName(), lookup(currentElem.getTarget()));
                    return;
                }
            }
        }
    }
    
    /**
     * Adds a column only for a leaf subtitle; a subtitle with subtitles of its own adds nothing,
     * unlike addColumn(WebSubTitleImpl, ...), which recurses into them.
     */
    private void addColumnForCustomGroup(WebSubTitleImpl subTitle, WebObjectInfo target, String value)
    {
        WebSubTitles subTitles = subTitle.getSubTitles();
        if (subTitles == null || subTitles.isEmpty())
        {
            WebColumnImpl column = new WebColumnImpl(value, target, 1, this);
            column.setDepth(subTitle.getIndex());
            column.setWidth(subTitle.getColumnWidth());
            this.addColumn(column);
        }
    }
    
    private void addColumnForCustomGroup(WebTitleImpl title) throws WebObjectsException
    {
    	WebMergedColumnImpl mergedAttrColumn = new WebMergedColumnImpl(title, this);
    	this.addColumn(mergedAttrColumn);
    }

    /**
     * Recurses through nested subtitles and turns each leaf into a type 1 column whose depth is
     * the subtitle's index. At every level with more than one sibling the subtitle name is
     * appended: value "Year" with leaf subtitles "Q1" and "Q2" gives "Year Q1" and "Year Q2".
     */
    private void addColumn(WebSubTitleImpl subTitle, WebObjectInfo target, String value, boolean suffixName) throws WebObjectsException
    {
        if (suffixName)
        {
            value += " " + subTitle.getName();
        }

        WebSubTitles subTitles = subTitle.getSubTitles();
        if (subTitles == null || subTitles.isEmpty())
        {
            WebColumnImpl column = new WebColumnImpl(value, target, 1, this);
            column.setDepth(subTitle.getIndex());
            column.setWidth(subTitle.getColumnWidth());
            this.addColumn(column);
        }
        else
        {
            Enumeration keys = subTitles.elements();
            while (keys.hasMoreElements())
            {
                // Children use the parent subtitle's target, not the target passed in.
                this.addColumn((WebSubTitleImpl) keys.nextElement(), subTitle.getTarget(), value, subTitles.size() > 1);
            }
        }
    }

    /**
     * Without a template metric the column is a bare type 3 column, with no name, metric or width
     * set here.
     */
    private void addColumn(String columnName, WebTemplateMetricImpl webTemplateMetric)
    {
        WebColumnImpl column;
        if (webTemplateMetric != null)
        {
            column = new WebColumnImpl(columnName, webTemplateMetric.getMetric(), 3, this);
            column.setWidth(webTemplateMetric.getWidth());
        }
        else
        {
            column = new WebColumnImpl(3, this);
        }
        
        this.addColumn(column);
    }

    /**
     * Walks the parents upward and returns the nearest metric header, or null once the root is
     * passed; the starting header itself is never checked.
     */
    private WebHeaderImpl getMetricAncestor(WebHeader header)
    {
        WebHeaderImpl parent = (WebHeaderImpl) header.getParent();

        if (parent != null)
        {
            if (parent.getHeaderType() == 4)
            {
                return parent;
            }
            else
            {
                return this.getMetricAncestor(parent);
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * A known target is looked up directly and gives null if populateTemplateMetricLookup did not
     * store it. A null target falls back to the target of the first metric header in the first row
     * dimension.
     */
    private WebTemplateMetricImpl lookup(WebObjectInfo target) throws WebObjectsException
    {
        WebTemplateMetricImpl templateMetric = null;
        if (target != null)
        {
            templateMetric = this._templateMetrics.get(target);
        }
        else
        {
            WebHeaderImpl rowHeader = getFirstRowMetricHeader();
            if (rowHeader != null)
            {
                templateMetric = lookup(rowHeader.getTarget());
            }
        }
        return templateMetric;
    }

    private WebHeaderImpl getFirstRowMetricHeader() throws WebObjectsException, MSTRUncheckedException
    {
        WebReportGrid grid = getWebGridWidths().getGrid();
        if (grid == null) {
        	return null;
        }
        
        WebGridHeaders rowHeaderDimensions = grid.getRowHeaders();

        // Only the first row dimension is searched, with its headers taken in enumeration order.
        if (rowHeaderDimensions.size() > 0)
        {
            WebHeaders firstRowDim = rowHeaderDimensions.get(0);
            Enumeration keys = firstRowDim.elements();

            while (keys.hasMoreElements())
            {
                WebHeaderImpl header = (WebHeaderImpl) keys.nextElement();

                if (header.getHeaderType() == 4)
                {
                    return header;
                }
            }
        }

        return null;
    }

    void populateTemplateMetricLookup() throws WebObjectsException
    {
        // Cleared first, so a rebuild leaves no stale metrics; a template without metrics ends
        // with an empty table.
        if (_templateMetrics != null)
        {
            _templateMetrics.clear();
        }

        if (getWebGridWidths().getViewInstance().getTemplate().hasMetrics())
        {
            WebTemplateMetrics templateMetrics = getWebGridWidths().getViewInstance().getTemplate().getTemplateMetrics();
            for (int i = 0; i < templateMetrics.size(); i++)
            {
                WebTemplateMetricImpl templateMetric = (WebTemplateMetricImpl) templateMetrics.get(i);
                // If two template metrics share a metric, the later one replaces the earlier.
                _templateMetrics.put(templateMetric.getMetric(), templateMetric);
            }
        }
    }

    /**
     * Reads the grid start column from the view's result window. Falls back to 1 when the view is
     * not a WebViewInstanceImpl, has no result window, or throws WebObjectsException.
     */
    public int getStartingColumn()
    {
        try
        {
            if (_ownerInst.getViewInstance() instanceof WebViewInstanceImpl)
            {
                WebViewInstanceImpl viewInstance = (WebViewInstanceImpl) _ownerInst.getViewInstance();
                if (viewInstance.getResultWindow() != null)
                {
                    return viewInstance.getResultWindow().getGridStartCol();
                }
            }
        }
        catch (WebObjectsException e)
        {
        	// do nothing
        }

        return 1;
    }
    
    /**
     * Returns the session associated with this object
     * @return    the session associated with this object
     */
    WebSessionInfo getSession()
    {
        return _ownerInst.session;
    }
}
