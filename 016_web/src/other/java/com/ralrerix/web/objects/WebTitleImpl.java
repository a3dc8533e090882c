package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControl;

import org.xml.sax.SAXException;

/**
 * <code>WebTitleImpl</code> is the title object returned by a ReportGrid.
 */
class WebTitleImpl extends WebTitleUnitImpl implements WebTitle, Cloneable {

    /**
     * Depth of this title
     */
    private int depth;

    /**
     * Type of this title.
     */
    private int type;

    /**
     * Header Count.
     */
    private int headerCount;

    /**
     * Unit Index on the axis.
     */
    private int ui;

    /**
     * Value of the header. Use only if element
     */
    private String value;

    /**
     * if .oi/ building custom XML, this field preserve original rfd value
     */
    private String rfd;

    /**
     * Collection of subtitles
     */
    private WebSubTitlesImpl subtitles;

    /**
     * WebObject for the title.
     */
    WebObjectInfo target;

    private WebDrillMapImpl drillMap;

    /**
     * this title is first in the header.
     */
    private boolean isFirst;

    /**
     * this title is last in the header.
     */
    private boolean isLast;

    /**
     * Spanning index of this title; internal use only for spanning position
     * management.
     */
    private int spanIndex;

    /**
     * Subtitle container
     * */
    private WebGridTitlesImpl container;

    /**
     * Width of any associated data column
     * */
    private int columnWidth = -1;

    /**
     * Indicates whether the runtime unit limit has reached
     */
    private boolean hasRuntimeUnitLimit;

    /**
     * Constructs a ReportTitle object
     * 
     * @param factory
     *            the parent report object
     * @param container
     *            the parent container
     */
    protected WebTitleImpl(WebReportGridFactory factory,
            WebGridTitlesImpl container) {
        super(factory);
        subtitles = factory.createGridSubTitles();
        drillMap = factory.createWebDrillMap();
        this.container = container;
    }

    /*
     * WebTemplateUnit object for this title.
     *
     * @return the web template unit
     */
    public WebTemplateUnit getWebTemplateUnit() throws WebObjectsException {
        try {
            WebViewInstance vInst = (WebViewInstance) gridFactory.getGridInstance();
            WebTemplate wt = vInst.getTemplate();
            // A title with no reference id is treated as the metrics title and resolves to the
            // template's metrics unit; otherwise the unit is looked up by axis type and unit
            // index.
            if (rfd == null)
                return wt.getTemplateMetrics().getTemplateUnit();
    
            return wt.getTemplateUnit(getAxisType(), ui);
        } catch (NullPointerException e) {
            throw new WebObjectsException(
                    "Failed to retrieve web template unit - object source not initialized: "
                            + LoggerHelper.getStackTrace(e));
        }
    }

    /**
     * Get the depth of this title.
     * 
     * @return the depth
     */
    public int getDepth() {
        return depth;
    }

    /**
     * Get the axis header count.
     * 
     * @return the header count
     */
    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Gets css class
     * 
     * @return the css class with the helper's suffix, or an empty string
     */
    public String getCssClass() {
        // The CSS helper's suffix is appended only when a class is set; with no class an empty
        // string is returned, not the bare suffix.
        return (StringUtils.isNotEmpty(getCssClassInternal())) ? getCssClassInternal()
                + (gridFactory.getCSSHelper()).getSuffix()
                : "";
    }

    /**
     * Get the type of this title.
     * 
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Get the axis position for this title.
     * 
     * @return the axis position
     */
    public int getPosition() {
        return getUnitIndex();
    }

    public WebSubTitles getGridSubTitles() {
        return subtitles;
    }

    public WebSubTitles getSubTitles() {
        return subtitles;
    }

    public WebDrillMap getDrillMap() {
        return drillMap;
    }

    void setDrillMap(WebDrillMap drillMap) {
        this.drillMap = (WebDrillMapImpl) drillMap;
    }

    public WebDrillMap getGridDrillMap() {
        return gridFactory.getWebReportGrid().getDrillMap();
    }

    public WebObjectInfo getTarget() throws WebObjectsException {
        return target;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isLast() {
        return isLast;
    }

    /**
     * Gets axis type
     * 
     * @return the container's axis type, or 0 if there is no container
     */
    public int getAxisType() {
        if (container != null)
            return container.getAxisType();
        else
            return 0;
    }

    void doStartGridSubTitles(SAXSupport p, String s, AttributesXt attrs)
            throws SAXException {
        subtitles.doStart(this, p, s, attrs);
    }

    void doStartDrillMap(SAXSupport p, String s, AttributesXt attrs)
            throws SAXException {
        drillMap.doStart(p, s, attrs);
    }

    WebDrillMapImpl getDrillMapImpl() {
        return drillMap;
    }

    int getUnitIndex() {
        return ui;
    }

    int getSpanIndex() {
        return spanIndex;
    }

    /**
     * Get the value for this title
     * 
     * @return the value
     */
    String getValue() {
        return value;
    }

    void setDepth(int d) {
        depth = d;
    }

    void setType(int t) {
        // Maps the incoming type code onto the stored type: 1→3, 2→5, 3→4, 4→2, and any other
        // value to 1.
        switch (t) {
        case 1:
            type = 3;
            break;
        case 2:
            type = 5;
            break;
        case 3:
            type = 4;
            break;
        case 4:
            type = 2;
            break;
        default:
            type = 1;
            break;
        }
    }

    void setHeaderCount(int hc) {
        headerCount = hc;
    }

    void setValue(String v) {
        value = v;
    }

    void setUnitIndex(int u) {
        ui = u;
        // The drill map is updated with the axis type taken at this moment, so the container must
        // be set before the unit index for the drill map to get the right axis.
        drillMap.setAxisAndPosition(getAxisType(), ui);
    }

    void setRefId(String rf) throws WebObjectsException {
        // A null reference id is ignored and leaves both rfd and target unchanged.
        if (rf != null) {
            rfd = rf; 
            // rfd being non-null later decides that getWebTemplateUnit looks the unit up by axis
            // and index.
            target = gridFactory.getWebObjectInfo(rf);
        }
    }

    void setIsFirst() {
        isFirst = true;
    }

    void setIsLast() {
        isLast = true;
    }

    void setHasRuntimeUnitLimit(boolean hasRuntimeUnitLimit) {
        this.hasRuntimeUnitLimit = hasRuntimeUnitLimit;
    }

    int getIndex() {

        return 0;
    }

    void setSpanIndex(int spanIndex) {
        this.spanIndex = spanIndex;
    }

    WebGridTitlesImpl getContainer() {
        return container;
    }

    void setContainer(WebGridTitlesImpl container) {
        this.container = container;
    }

    int getColumnWidth() {
        return columnWidth;
    }

    void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public String toSuperString() {
        return super.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "[tp=" + type + " spn=" + getSpan() + " dpt=" + depth + " hc="
                + headerCount + " target=" + target + " spanIndex="
                + spanIndex + " (" + value + ") " + subtitles + "]";
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        WebTitleImpl aTitle = null;
        try {
            // Shallow clone: the copy shares subtitles, drill map, target and container with this
            // title.
            aTitle = (WebTitleImpl) super.clone();
        } catch (CloneNotSupportedException e) {
            aTitle = null;
        }
        return aTitle;
    }

    public WebTitleUnit getParent() {
        return null;
    }

    public String getDisplayName() {
        try {
            // metrics title
            if (getType() == 3) {
                WebObjectsFactory objFactory = this.gridFactory.getFactory();
                return objFactory.hasDescriptors() ? objFactory.getDescriptor("mstrWeb.1158") : "Metrics";
            } else
                return (getWebTemplateUnit().getAlias());
        } catch (WebObjectsException e) {
            // Any lookup failure yields an empty name, not an exception.
            return "";
        }
    }

    /**
     * Returns true if the selector control of the template unit has a
     * current element among its current elements.
     * 
     * @return true if a current element is selected
     */
    public boolean isCurrentSelectorElement() {
        boolean isCurrent = false;
        RWControl rwc = null;
        try {
            rwc = getWebTemplateUnit().getControl();
        } catch (WebObjectsException e) {
            isCurrent = false;
        }
        if (rwc != null) {
            // The control is cast to a selector control with no check, so any other kind of
            // control throws ClassCastException.
            RWSelectorControl selector = (RWSelectorControl) rwc;
            RWGroupByElements rwg = selector.getCurrentElements();
            if (rwg != null) {
                int len = rwg.size();
                for (int j = 0; j < len; j++) {
                    // element type 14: current element
                    if (WebElementHelper.getElementType(rwg.get(j).getID()) == 14) {
                        return true;
                    }
                }
            }
        }
        return isCurrent;
    }

    public boolean hasRuntimeUnitLimit() {
        return hasRuntimeUnitLimit;
    }
}
