/*
 * Builds the ordered list of grid columns that the owning grid-widths object uses, from the report
 * grid's titles and headers. Titles and subtitles become kind-1 columns. Metric headers become
 * kind-3 columns. With indented template formatting, a title with subtitles becomes one merged
 * column instead. Kind-3 columns take their width from a map of template metrics keyed by metric
 * object, so populateTemplateMetricLookup has to fill that map before header columns are added;
 * otherwise lookups return null and nameless placeholder columns result. compact() then yields a
 * new list with the kind-3 columns moved to the end and repeats dropped.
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

class WebColumnsImpl implements WebColumns {
    /**
     * Owner that supplies the grid, the view instance, the session and the template-formatting
     * property read by mergeAttributeForms.
     */
    private WebGridWidthsImpl _ownerInst;
    private List<WebColumn> _columns;
    /**
     * Filled by populateTemplateMetricLookup and keyed by each template metric's getMetric()
     * object, so lookup depends on that key's equals and hashCode.
     */
    private Map<WebObjectInfo, WebTemplateMetricImpl> _templateMetrics = new HashMap();
    /**
     * When true, mergeAttributeForms returns false without reading the property, so titles with
     * subtitles are split into one column per subtitle rather than merged.
     */
    private boolean suppressOutlineMode;

    WebColumnsImpl(WebGridWidthsImpl gridWidthsInst) {
        this(gridWidthsInst, new ArrayList());
    }


    WebColumnsImpl(WebGridWidthsImpl gridWidthsInst, boolean suppressOutlineMode) {
        this(gridWidthsInst, new ArrayList());
        this.suppressOutlineMode = suppressOutlineMode;
    }

    /**
     * The list passed in is stored as is, not copied, which lets compact hand over the list it has
     * just built.
     */
    private WebColumnsImpl(WebGridWidthsImpl gridWidthsInst, List<WebColumn> columns) throws IllegalArgumentException {
        if (columns == null) {
            throw new IllegalArgumentException("Column list cannot be null");
        } else {
            this._columns = columns;
            this._ownerInst = gridWidthsInst;
        }
    }

    public Enumeration<WebColumn> enumeration() {
        return Collections.enumeration(this._columns);
    }

    public int size() {
        return this._columns.size();
    }

    public WebColumn get(int i) {
        return (WebColumn)this._columns.get(i);
    }

    /**
     * Linear scan by key that returns the first match, so with duplicate keys the later columns
     * are never returned; a null name returns null without scanning.
     */
    public WebColumn get(String name) {
        Iterator itr = this._columns.iterator();
        if (name != null) {
            while(itr.hasNext()) {
                WebColumn column = (WebColumn)itr.next();
                if (name.equals(column.getKey())) {
                    return column;
                }
            }
        }

        return null;
    }

    public String toString() {
        return this._columns.toString();
    }

    /**
     * Reads the owner's "Template Formatting" / "Indented" property, with false as the default.
     */
    private boolean mergeAttributeForms() throws WebObjectsException {
        return this.suppressOutlineMode ? false : this._ownerInst.checkProperty("Template Formatting", "Indented", false);
    }

    /**
     * Rejecting null keeps every stored entry dereferenceable by get(String) and compact.
     */
    void addColumn(WebColumn colInst) throws IllegalArgumentException {
        if (colInst == null) {
            throw new IllegalArgumentException("WebColumn cannot be null");
        } else {
            this._columns.add(colInst);
        }
    }

    /**
     * A title with no target yields one kind-1 column with the title's width. Otherwise the title
     * type picks the branch: 2 expands every subtitle, 4 handles custom-group subtitles, and any
     * other type goes to default.
     */
    void addColumn(WebTitleImpl title) throws WebObjectsException {
        if (title.getTarget() == null) {
            WebColumnImpl col1 = new WebColumnImpl(1, this);
            col1.setWidth(title.getColumnWidth());
            this.addColumn((WebColumn)col1);
        } else {
            WebSubTitlesImpl subs = (WebSubTitlesImpl)title.getGridSubTitles();
            switch(title.getType()) {
            // Type 2: each subtitle is expanded under its own target and name, and the title's
            // name is never prefixed.
            case 2:
                for(int i = 0; i < subs.size(); ++i) {
                    WebSubTitleImpl subTitleInst = (WebSubTitleImpl)subs.get(i);
                    this.addColumn(subTitleInst, subTitleInst.getTarget(), subTitleInst.getName(), false);
                }

                return;
            // Type 4: a null custom-group list adds nothing and an empty list adds one column for
            // the title. A single subtitle adds one column named after the title. More subtitles
            // add getSpan() columns numbered from 1, e.g. title "Region" gives "Region (1)",
            // "Region (2)".
            case 4:
                List customGroupSubTitles = subs.getCustomGroupSubTitles();
                int i;
                WebColumnImpl col2;
                if (customGroupSubTitles != null) {
                    if (customGroupSubTitles.isEmpty()) {
                        col2 = new WebColumnImpl(title.getValue(), title.getTarget(), 1, this);
                        col2.setWidth(title.getColumnWidth());
                        this.addColumn(col2);
                    } else if (customGroupSubTitles.size() == 1) {
                        this.addColumnForCustomGroup((WebSubTitleImpl)customGroupSubTitles.get(0), title.getTarget(), title.getValue());
                    } else {
                        for(i = 0; i < title.getSpan(); ++i) {
                            this.addColumnForCustomGroup((WebSubTitleImpl)customGroupSubTitles.get(i), title.getTarget(), title.getValue() + " (" + (i + 1) + ")");
                        }
                    }
                }

                return;
            // No subtitles gives one column for the title. With indented formatting one merged
            // column covers the whole title. Otherwise each subtitle is expanded, with its name
            // appended only when there are two or more, e.g. "Customer" with "ID" and "Name" gives
            // "Customer ID" and "Customer Name".
            default:
                if (subs.isEmpty()) {
                    col2 = new WebColumnImpl(title.getValue(), title.getTarget(), 1, this);
                    col2.setWidth(title.getColumnWidth());
                    this.addColumn(col2);
                } else if (this.mergeAttributeForms()) {
                    this.addColumnForCustomGroup(title);
                } else {
                    for(i = 0; i < subs.size(); ++i) {
                        this.addColumn((WebSubTitleImpl)subs.get(i), title.getTarget(), title.getValue(), subs.size() > 1);
                    }
                }

            }
        }
    }

    /**
     * Adds one kind-3 column per header, and nothing when the owner has no grid. A type-4 header
     * uses its own target. Otherwise the metric is sought among page titles, then row titles, then
     * column titles, in that priority. If none has metrics, a nameless kind-3 column is added.
     */
    void addColumn(WebHeaderImpl header) throws WebObjectsException {
        WebReportGridImpl grid = (WebReportGridImpl)this.getWebGridWidths().getGrid();
        if (grid == null) {
            return;
        }
        if (header.getHeaderType() == 4) {
            String nm = header.getName();
            WebTemplateMetricImpl metric = this.lookup(header.getTarget());
            this.addColumn(nm, metric);
        } else if (((WebGridTitlesImpl)grid.getPageTitles()).hasMetrics()) {
            this.addColumnMetricHeaderPage(grid);
        } else if (((WebGridTitlesImpl)grid.getRowTitles()).hasMetrics()) {
            this.addColumnMetricHeaderRow(grid);
        } else if (((WebGridTitlesImpl)grid.getColumnTitles()).hasMetrics()) {
            this.addColumnMetricHeaderColumn(header, grid);
        } else {
            this.addColumn((WebColumn)(new WebColumnImpl(3, this)));
        }

    }

    WebGridWidthsImpl getWebGridWidths() {
        return this._ownerInst;
    }

    /**
     * Returns a new list over the same owner: all non-kind-3 columns in their original order,
     * followed by each kind-3 column once (contains uses equals). Example: [A(1), M(3), B(1),
     * M(3)] becomes [A, B, M]. The new instance starts with an empty metric map and
     * suppressOutlineMode false.
     */
    WebColumnsImpl compact() {
        List<WebColumn> cols = new ArrayList();
        List<WebColumn> mergedCols = new ArrayList();

        for(int i = 0; i < this.size(); ++i) {
            WebColumn col = this.get(i);
            if (col.getType() == 3) {
                if (!mergedCols.contains(col)) {
                    mergedCols.add(col);
                }
            } else {
                cols.add(col);
            }
        }

        cols.addAll(mergedCols);
        return new WebColumnsImpl(this._ownerInst, cols);
    }

    /**
     * Uses the nearest type-4 ancestor of the header, and throws unchecked when there is none.
     */
    private void addColumnMetricHeaderColumn(WebHeaderImpl header, WebReportGridImpl grid) throws WebObjectsException, MSTRUncheckedException {
        WebHeaderImpl parent = this.getMetricAncestor(header);
        if (parent != null) {
            this.addColumn(parent.getName(), this.lookup(parent.getTarget()));
        } else {
            throw new MSTRUncheckedException("Could not find a metric ancestor for " + header);
        }
    }

    /**
     * Uses the first type-4 header in the first row-header group and adds nothing when there is
     * none.
     */
    private void addColumnMetricHeaderRow(WebReportGridImpl grid) throws WebObjectsException, MSTRUncheckedException {
        WebHeaderImpl metricHeader = this.getFirstRowMetricHeader();
        if (metricHeader != null) {
            WebTemplateMetricImpl tmpl = this.lookup(metricHeader.getTarget());
            this.addColumn(metricHeader.getName(), tmpl);
        }
    }

    /**
     * Tree-style page headers are followed from the first group down through the children of each
     * currently selected element until a type-4 header appears. Flat page headers are scanned
     * group by group using each group's current element. Only the first metric found adds a
     * column, and none is added if no current element is a metric.
     */
    private void addColumnMetricHeaderPage(WebReportGridImpl grid) throws WebObjectsException {
        WebGridPageHeadersImpl pageHeaders = (WebGridPageHeadersImpl)grid.getPageHeaders();
        if (pageHeaders.isTreeStyle()) {
            WebPageHeadersImpl header = (WebPageHeadersImpl)pageHeaders.get(0);

            while(header != null) {
                int index = header.getCurrentElementIndex();
                WebHeaderImpl pageHeader = (WebHeaderImpl)header.get(index);
                if (header.get(index).getHeaderType() == 4) {
                    this.addColumn(pageHeader.getName(), this.lookup(pageHeader.getTarget()));
                    return;
                }

                header = (WebPageHeadersImpl)pageHeader.getChildren();
            }
        } else {
            for(int i = 0; i < pageHeaders.size(); ++i) {
                WebHeaderImpl pageHeader = (WebHeaderImpl)((WebPageHeadersImpl)pageHeaders.get(i)).getCurrentElement();
                if (pageHeader.getHeaderType() == 4) {
                    this.addColumn(pageHeader.getName(), this.lookup(pageHeader.getTarget()));
                    return;
                }
            }
        }

    }

    /**
     * Only a leaf subtitle adds a column here; one with nested subtitles contributes nothing. The
     * depth is taken from the subtitle's index.
     */
    private void addColumnForCustomGroup(WebSubTitleImpl subTitle, WebObjectInfo target, String name) {
        WebSubTitles sub = subTitle.getSubTitles();
        if (sub == null || sub.isEmpty()) {
            WebColumnImpl col = new WebColumnImpl(name, target, 1, this);
            col.setDepth(subTitle.getIndex());
            col.setWidth(subTitle.getColumnWidth());
            this.addColumn((WebColumn)col);
        }
    }

    private void addColumnForCustomGroup(WebTitleImpl wt) throws WebObjectsException {
        this.addColumn(new WebMergedColumnImpl(wt, this));
    }

    /**
     * Recurses through nested subtitles, extending the name at each level where siblings number
     * more than one. Children are expanded under the parent subtitle's own target rather than the
     * passed target. At a leaf it adds one kind-1 column with the subtitle's index as depth and
     * the subtitle's width.
     */
    private void addColumn(WebSubTitleImpl subTitle, WebObjectInfo target, String name, boolean appendName) throws WebObjectsException {
        if (appendName) {
            name = name + " " + subTitle.getName();
        }

        WebSubTitles sub = subTitle.getSubTitles();
        if (sub != null && !sub.isEmpty()) {
            Enumeration en = sub.elements();

            while(en.hasMoreElements()) {
                WebSubTitleImpl subTitle1 = (WebSubTitleImpl)en.nextElement();
                this.addColumn(subTitle1, subTitle.getTarget(), name, sub.size() > 1);
            }
        } else {
            WebColumnImpl col = new WebColumnImpl(name, target, 1, this);
            col.setDepth(subTitle.getIndex());
            col.setWidth(subTitle.getColumnWidth());
            this.addColumn((WebColumn)col);
        }

    }

    /**
     * With a known template metric, the column carries the metric object and its stored width;
     * otherwise a bare kind-3 column is added with no name or width.
     */
    private void addColumn(String name, WebTemplateMetricImpl tmpl) {
        WebColumnImpl col;
        if (tmpl != null) {
            col = new WebColumnImpl(name, tmpl.getMetric(), 3, this);
            col.setWidth(tmpl.getWidth());
        } else {
            col = new WebColumnImpl(3, this);
        }

        this.addColumn((WebColumn)col);
    }

    /**
     * Checks only ancestors, never the header itself, climbing recursively until a type-4 parent
     * or the root.
     */
    private WebHeaderImpl getMetricAncestor(WebHeader header) {
        WebHeaderImpl parent = (WebHeaderImpl)header.getParent();
        if (parent != null) {
            return parent.getHeaderType() == 4 ? parent : this.getMetricAncestor(parent);
        } else {
            return null;
        }
    }

    /**
     * A non-null target is a plain map lookup, giving null if absent. A null target falls back to
     * the first row metric header's target.
     */
    private WebTemplateMetricImpl lookup(WebObjectInfo metricTarget) throws WebObjectsException {
        WebTemplateMetricImpl wtm = null;
        if (metricTarget != null) {
            wtm = (WebTemplateMetricImpl)this._templateMetrics.get(metricTarget);
        } else {
            WebHeaderImpl header = this.getFirstRowMetricHeader();
            if (header != null) {
                wtm = this.lookup(header.getTarget());
            }
        }

        return wtm;
    }

    /**
     * Searches only the first row-header group, returning the first type-4 header in enumeration
     * order.
     */
    private WebHeaderImpl getFirstRowMetricHeader() throws WebObjectsException, MSTRUncheckedException {
        WebReportGridImpl grid = (WebReportGridImpl)this.getWebGridWidths().getGrid();
        if (grid == null) {
            return null;
        } else {
            WebGridHeaders headers = grid.getRowHeaders();
            if (headers.size() > 0) {
                Enumeration en = headers.get(0).elements();

                while(en.hasMoreElements()) {
                    WebHeaderImpl header = (WebHeaderImpl)en.nextElement();
                    if (header.getHeaderType() == 4) {
                        return header;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Clears and rebuilds the map from the view template's metrics; it must run before header
     * columns are added so that lookup finds widths. A later metric with an equal key replaces an
     * earlier one.
     */
    void populateTemplateMetricLookup() throws WebObjectsException {
        if (this._templateMetrics != null) {
            this._templateMetrics.clear();
        }

        if (this.getWebGridWidths().getViewInstance().getTemplate().hasMetrics()) {
            WebTemplateMetrics metrics = this.getWebGridWidths().getViewInstance().getTemplate().getTemplateMetrics();

            for(int i = 0; i < metrics.size(); ++i) {
                WebTemplateMetricImpl tmpl = (WebTemplateMetricImpl)metrics.get(i);
                this._templateMetrics.put(tmpl.getMetric(), tmpl);
            }
        }

    }

    /**
     * Falls back to 1 when the view isn't a WebViewInstanceImpl, has no result window, or throws
     * while being read.
     */
    public int getStartingColumn() {
        try {
            if (!(this._ownerInst.getViewInstance() instanceof WebViewInstanceImpl)) {
                return 1;
            } else {
                WebViewInstanceImpl viewInst = (WebViewInstanceImpl)this._ownerInst.getViewInstance();
                return viewInst.getResultWindow() == null ? 1 : viewInst.getResultWindow().getGridStartCol();
            }
        } catch (WebObjectsException e) {
            return 1;
        }
    }

    WebSessionInfo getSession() {
        return this._ownerInst.session;
    }
}
