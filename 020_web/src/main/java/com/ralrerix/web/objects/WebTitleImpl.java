/*
 * A grid title on a row or column axis, filled in by setters and read through the WebTitle
 * interface. It owns a subtitle list and a drill map created from the grid factory. It resolves
 * its template unit through the factory's grid instance, where the reference id set by setRefId
 * chooses between the template's metrics unit and the unit at this title's axis type and unit
 * index. The container supplies the axis type, so it must be present before setUnitIndex for the
 * drill map to get the right axis.
 */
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
 * WebTitle Implementation.
 */
class WebTitleImpl extends WebTitleUnitImpl implements WebTitle, Cloneable {
	private int depth;
	private int type;
	private int headerCount;
	/**
	 * Unit index, returned by getPosition and used with the axis type to find the template unit.
	 */
	private int ui;
	private String value;
	/**
	 * Reference id, which stays null until setRefId receives a non-null value; null makes the
	 * title resolve to the template's metrics unit.
	 */
	private String rfd;
	private WebSubTitlesImpl subtitles;
	WebObjectInfo target;
	private WebDrillMapImpl drillMap;
	private boolean isFirst;
	private boolean isLast;
	private int spanIndex;
	private WebGridTitlesImpl container;
	private int columnWidth = -1;
	private boolean hasRuntimeUnitLimit;

	protected WebTitleImpl(WebReportGridFactory factory,WebGridTitlesImpl container) {
		super(factory);

		subtitles = factory.createGridSubTitles();
		drillMap = factory.createWebDrillMap();
		this.container = container;
	}

	/**
	 * Return an object representing the template unit associated with this title.

	 * @return an object representing the template unit associated with this title.

	 */
	public WebTemplateUnit getWebTemplateUnit() throws WebObjectsException {
		WebTemplate template;
		try {

			WebViewInstance instance = (WebViewInstance)gridFactory.getGridInstance();
			template = instance.getTemplate();
			// With no reference id the metrics unit is returned; otherwise the unit is looked up
			// by axis type and the unit index ui.
			return rfd == null ? template.getTemplateMetrics().getTemplateUnit()
					: template.getTemplateUnit(getAxisType(), ui);
		} catch (NullPointerException npe) {
			// A null anywhere along the chain, such as a missing grid instance or template,
			// surfaces as a NullPointerException and is rethrown here as a WebObjectsException
			// carrying its stack trace.
			throw new WebObjectsException("Failed to retrieve web template unit - object source not initialized: " + LoggerHelper.getStackTrace(npe));
		}
	}

	public int getDepth() {
		return depth;
	}

	public int getHeaderCount() {
		return headerCount;
	}

	public String getCssClass() {
		// A non-empty internal class gets the CSS helper's suffix appended, so a class "t1"
		// becomes "t1" followed by that suffix. An empty one yields an empty string rather than
		// the bare suffix.
		return StringUtils.isNotEmpty(getCssClassInternal()) ? getCssClassInternal() + gridFactory.getCSSHelper().getSuffix() : "";
	}

	public int getType() {
		return type;
	}

	public int getPosition() {
		return getUnitIndex();
	}

	public WebSubTitles getGridSubTitles() {
		return subtitles;
	}

    /**
     * Returns a list of SubTitles (attribute elements) associated with this title.
     *
     * @return A list of subtitles.
     */
    public WebSubTitles getSubTitles() {
        return subtitles;
    }

	public WebDrillMap getDrillMap() {
		return drillMap;
	}

	public WebDrillMap getGridDrillMap() {
		return gridFactory.getWebReportGrid().getDrillMap();
	}

	void setDrillMap(WebDrillMap d) {
		drillMap = (WebDrillMapImpl)d;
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

    public int getAxisType()
    {
        // Without a container the axis type falls back to 0.
        return container != null ? container.getAxisType() : 0;
    }

    void doStartGridSubTitles(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
		subtitles.doStart(this,parser,localName,attrs);
	}

	void doStartDrillMap(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
		drillMap.doStart(parser,localName,attrs);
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

	String getValue() {
		return value;
	}

	void setDepth(int depth) {
		this.depth = depth;
	}

	// maps the grid axis type code to the title type
	void setType(int type) {
		// For example, an input of 1 stores 3, 2 stores 5, 3 stores 4 and 4 stores 2; any other
		// value, including 0, stores 1. getDisplayName treats a stored 3 specially.
		switch (type) {
			case 1:
				this.type = 3;
				break;
			case 2:
				this.type = 5;
				break;
			case 3:
				this.type = 4;
				break;
			case 4:
				this.type = 2;
				break;
			default:
				this.type = 1;
				break;
		}
	}

	void setHeaderCount(int headerCount) {
		this.headerCount = headerCount;
	}

	void setValue(String value) {
		this.value = value;
	}

	void setUnitIndex(int unitIndex) {
		ui = unitIndex;
		// The drill map is told the axis and position here, so a drill map set later through
		// setDrillMap does not get them from this call.
		drillMap.setAxisAndPosition(getAxisType(), unitIndex);
	}

	void setRefId(String target) throws WebObjectsException {
		// A null target leaves both the reference id and the target unchanged.
		if (target != null) {
			rfd = target;
			this.target = gridFactory.getWebObjectInfo(target);
		}
	}

	/**
	 * These flags can only be turned on; nothing here resets them to false.
	 */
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

	void setSpanIndex(int index) {
		spanIndex = index;
	}

	WebGridTitlesImpl getContainer() {
		return container;
	}

	void setContainer(WebGridTitlesImpl tc) {
		container = tc;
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

	public String toString() {
		return new StringBuilder().append("[tp=").append(type)
				.append(" spn=").append(getSpan()).append(" dpt=").append(depth)
				.append(" hc=").append(headerCount).append(" target=").append(target)
				.append(" spanIndex=").append(spanIndex)
				.append(" (").append(value).append(") ").append(subtitles).append("]")
				.toString();
	}

	public Object clone() {
		WebTitleImpl copy = null;
		try {
			copy = (WebTitleImpl)super.clone();
		} catch (CloneNotSupportedException cnse) {
		}
		return copy;
	}

	public WebTitleUnit getParent() {
		return null;
	}

	public String getDisplayName() {
		try {
			// Type 3, stored when setType receives 1, shows the factory descriptor if descriptors
			// exist and the fixed text "Metrics" otherwise. Other types show the template unit's
			// alias, and a failed lookup gives an empty string.
			if (getType() == 3) {
				WebObjectsFactory f = gridFactory.getFactory();
				return f.hasDescriptors() ? f.getDescriptor("mstrWeb.1158") : "Metrics";
			}
			return getWebTemplateUnit().getAlias();
		} catch (WebObjectsException e) {
		}
		return "";
	}

    /**
     * Returns true if one of the current elements of the selector control of this title's template unit is of
     * element type 14.
     *
     * @return True if such a current element exists or false otherwise.
     */
    public boolean isCurrentSelectorElement()
    {
        boolean bCurrentlySelected = false;
        RWControl control = null;

        try {
            // A failure to resolve the template unit leaves control null, so the method returns
            // false.
            control = getWebTemplateUnit().getControl();
        } catch (WebObjectsException e) {
        }

        if (control != null)
        {
            // The control is cast to a selector control, and the loop stops at the first current
            // element whose ID maps to element type 14.
            RWGroupByElements elements = ((RWSelectorControl)control).getCurrentElements();
            if (elements != null)
            {
                int size = elements.size();
                for (int ii=0; ii<size; ii++)
                {
                    int type = WebElementHelper.getElementType(elements.get(ii).getID());
                    if (type == 14) {
                        bCurrentlySelected = true;
                        break;
                    }
                }
            }
        }
        return bCurrentlySelected;
    }

    public  boolean hasRuntimeUnitLimit()
    {
       return  hasRuntimeUnitLimit;
    }
}
