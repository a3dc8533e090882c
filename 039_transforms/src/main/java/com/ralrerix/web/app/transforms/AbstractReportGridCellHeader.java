/*
 * Renders one header cell of a report grid, either an attribute or element header or a metric
 * header, as HTML with the anchor, attributes and context-menu data that client scripts use.
 * generateContent asks generateElementAnchor for one anchor, trying control selection first, then
 * hyperlink, then drill, and wraps the header text in it. The cell caches several answers between
 * calls: the control check, the filter check, the metric position data in MetricProperties and the
 * last rendered axis, depth and ordinal. When isHeaderMVJsonMovable holds, per-header values go
 * into the transform's shared header JSON map, keyed by axis and depth, instead of onto each cell.
 * reset clears the cached header, metric, URL buffer, metric data and control state.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeHeader;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebDimensionHeader;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractReportGridCellHeader extends
		AbstractReportGridDisplayCell implements ReportGridCellHeader,
		GridTransformHelper.ControlSelectionCheck {
	/**
	 * Fully qualified class name.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractReportGridCellHeader";
	private WebHeader _header;
	private WebTemplateMetric _metric;
	/**
	 * Lazily created by getURLBuffer; when it holds text, generateDrillAnchor uses that text as
	 * the drill call parameters instead of building them.
	 */
	private StringBuffer _urlBuffer;
	/**
	 * Built on first use from the template, the stored metric and the header; holds position, key,
	 * count of template metrics and possibly a metric found from the header.
	 */
	private MetricProperties _metricProperties;
	/**
	 * Unit types whose presence on another axis makes getInsertMetricPercentToTotalEvent return
	 * null; checked by hasUnitType against every unit of that axis.
	 */
	private static final int[] PERCENT_TO_TOTAL_EXCLUSION_FILTER = { 4 };
	/**
	 * Cached result of isControl; MAYBE means not yet computed, and reset puts it back to MAYBE.
	 */
	private EnumTriStateIndicator _control = EnumTriStateIndicator.MAYBE;
	/**
	 * Axis, depth and ordinal of the last cell that drew a tree button in generateRAPreContent,
	 * used to skip drawing it again for the same header position.
	 */
	private HashMap<String, Integer> lastTdInfo;
	/**
	 * Cached design-mode part of canFilter; computed once from isDesignMode and then reused.
	 */
	private EnumTriStateIndicator _canFilterOn = EnumTriStateIndicator.MAYBE;

	/**
	 * Clears the per-header state so the same object can be initialized for another cell; each
	 * cache listed here is recomputed on next use.
	 */
	public void reset() {
		super.reset();
		_header = null;
		_metric = null;
		_urlBuffer = null;
		_metricProperties = null;
		this._control = EnumTriStateIndicator.MAYBE;
	}

	/**
	 * Returns the URL buffer, creating an empty one on first call so callers never get null.
	 */
	@Deprecated
	protected StringBuffer getURLBuffer() {
		if (this._urlBuffer == null)
			this._urlBuffer = new StringBuffer();
		return this._urlBuffer;
	}

	protected void setWebHeader(WebHeader header) {
		this._header = header;
	}

	public WebHeader getWebHeader() {
		return this._header;
	}

	public WebTemplateMetric getWebTemplateMetric() {
		return getWebTemplateMetric(false);
	}

	/**
	 * Without forcing, only the metric passed to init or setWebTemplateMetric is returned. With
	 * forcing, MetricProperties is built if absent, and when no metric was set its metric is
	 * returned instead, which may be found from a metric header on an axis holding metrics. The
	 * no-argument call inside passes the stored metric, so building MetricProperties does not
	 * recurse. If MetricProperties was already built by getPosition, getKey or getMaxPosition, a
	 * forced call returns that object's metric.
	 */
	public WebTemplateMetric getWebTemplateMetric(boolean isForceInitialize) {
		if ((this._metricProperties == null) && (isForceInitialize)) {
			this._metricProperties = new MetricProperties(getTemplate(),
					getWebTemplateMetric(), getWebHeader());
		}
		if ((this._metric == null) && (this._metricProperties != null)
				&& (isForceInitialize)) {
			return this._metricProperties.getWebTemplateMetric();
		}
		return this._metric;
	}

	protected void setWebTemplateMetric(WebTemplateMetric metric) {
		this._metric = metric;
	}

	/**
	 * Sets the metric before the text so later calls see it; the description comes from the metric
	 * when present and otherwise from its prompt, so a metric with neither throws.
	 */
	public void init(TransformContext context, WebTemplateMetric metric) {
		super.init(context);
		initCell();
		setWebTemplateMetric(metric);
		setText(HTMLHelper.encode(metric.getAlias()));
		setDescription(HTMLHelper
				.encode(metric.getMetric() != null ? metric.getMetric()
						.getDescription() : metric.getPrompt().getDescription()));
	}

	/**
	 * Unlike the context-based init, this one reads the description from getMetric without
	 * checking for a prompt, so the metric object must be present.
	 */
	@Deprecated
	public void init(WebComponent component, WebTemplateMetric metric,
			HashMap formValues) {
		super.init(component, formValues);
		initCell();
		setWebTemplateMetric(metric);
		setText(HTMLHelper.encode(metric.getAlias()));
		setDescription(HTMLHelper.encode(metric.getMetric().getDescription()));
	}

	protected void generateText(MarkupOutput output) {
		output.append(getHeaderContent(getWebHeader()));
	}

	protected abstract boolean isDrillPathAvailable(
			WebHeader paramWebHeader);

	/**
	 * Drilling is enabled only when a drill path is available and either the view is a report view
	 * or the header has no derived elements with parents. It then takes the first drillable
	 * high-importance path. In DHTML it builds parameters and a drill key; otherwise it builds a
	 * server drill event when the metric is drillable. A drill event wins; otherwise a linked
	 * anchor is built only when the drill key is non-empty. It returns null when both header and
	 * metric are missing.
	 */
	protected AnchorTag generateDrillAnchor() {
		AnchorTag anchorTag = null;
		boolean enabled = false;
		boolean linked = false;
		WebDrillPath drillPath = null;
		WebHeader webHeader = getWebHeader();
		StringBuffer URLStringBuffer = getURLBuffer();
		String jsOnclickParameters = "";
		String drillPathKey = "";
		boolean drillPathKeyForDHTMLPresent = false;
		WebEvent drillEvent = null;
		WebWorkingSet ws = getWebWorkingSet();
		boolean isDrillPathAvailable = isDrillPathAvailable(webHeader);
		if ((isDrillPathAvailable)
				&& ((isViewReport()) || 
				(!GridTransformHelper.hasDerivedElementsWithParents(webHeader,
						ws)))) {
			enabled = true;
		}
		if (enabled) {
			drillPath = getDrillPathWithHighImportance();
		}
		if ((enabled) && (drillPath != null)) {
			// An empty buffer means the parameters must be built here; text already in the buffer
			// is used as the parameters directly.
			if (URLStringBuffer.length() == 0) {
				if (isDhtml()) {
					jsOnclickParameters = getDrillParametersForDHTML(drillPath);
					drillPathKey = getDrillKeyParameterForDHTML(drillPath);
					linked = true;
					drillPathKeyForDHTMLPresent = true;
				} else {
					if (isMetricDrillable(webHeader, drillPath)) {
						drillEvent = getDrillEvent(drillPath,
								webHeader.getDrillElement(), webHeader.getTitle());
					}
					linked = false;
				}
			} else {
				jsOnclickParameters = URLStringBuffer.toString();
				linked = true;
			}
		}
		if ((getWebHeader() == null) && (getWebTemplateMetric() == null)) {
			return anchorTag;
		}
		if (drillEvent != null) {
			anchorTag = generateAnchor(drillEvent);
		} else if ((linked) && (StringUtils.isNotEmpty(drillPathKey))) {
			// Reuses _blankDrillAnchorTag instead of creating a new tag, so the onclick, style and
			// href set below are written onto that instance.
			anchorTag = _blankDrillAnchorTag;
			String jsOnclick = "";
			// In JSON mode the drill key and display mode go once into the header map under "dk"
			// and "dm", and the onclick only passes the display mode; otherwise the whole
			// parameter string is inlined into the onclick call.
			if ((drillPathKeyForDHTMLPresent) && (isHeaderMVJsonMovable())) {
				addToHeaderMetricValueJsonMap("dk", drillPathKey);
				addToHeaderMetricValueJsonMap("dm", "" + drillPath.getDisplayMode());
				jsOnclick = getOnClickAttForDrillPath(drillPath);
			} else if (StringUtils.isNotEmpty(jsOnclickParameters)) {
				// Both script forms pass the parameters, then the header's drill element quoted;
				// the RW form adds the drill-within value before the anchor argument.
				if (isRW()) {
					jsOnclick = new StringBuffer("return rwDrl(")
							.append(jsOnclickParameters).append(",'")
							.append(webHeader.getDrillElement()).append("','")
							.append(getDrillWithin(drillPath, true))
							.append("',this);").toString();
				} else {
					jsOnclick = new StringBuffer("return Drill(")
							.append(jsOnclickParameters).append(",'")
							.append(webHeader.getDrillElement()).append("',this);")
							.toString();
				}
			}
			if (jsOnclick != null) {
				anchorTag.setAttribute("onclick", jsOnclick);
			}
			anchorTag.setAttribute("style", getExtraStyle());
			anchorTag.setAttribute("href", "#");
		}
		return anchorTag;
	}

	/**
	 * Builds the onclick for the JSON drill mode from the display mode alone; for example display
	 * mode 1 gives "return optDrl('1',this);" and in RW the drill-within value is appended as a
	 * third quoted argument.
	 */
	protected String getOnClickAttForDrillPath(WebDrillPath drillPath) {
		String jsOnclick;
		if (isRW()) {
			jsOnclick = new StringBuffer("return optDrl('")
				.append(drillPath.getDisplayMode()).append("',this,'")
				.append(getDrillWithin(drillPath, true))
				.append("');").toString();
		} else {
			jsOnclick = new StringBuffer(
					"return optDrl('")
			.append(drillPath.getDisplayMode())
			.append("',this);").toString();
		}
		return jsOnclick;
	}

	/**
	 * Returns null when the interactive view feature is off or the output is an HTML export.
	 * Otherwise the first non-null of control anchor, hyperlink anchor and drill anchor is used,
	 * so a control selection hides links and drills on the same header.
	 */
	protected AnchorTag generateElementAnchor() {
		AnchorTag anchorTag = null;
		if ((!getReportGridTransform()
				.isFeatureAvailable("rw-interactive-view-mode-eplus"))
				|| (isHTMLExport())) {
			return anchorTag;
		}
		anchorTag = isControl() ? generateControlAnchor() : null;
		if (anchorTag == null) {
			anchorTag = generateHyperLinkAnchor();
		}
		if (anchorTag == null) {
			anchorTag = generateDrillAnchor();
		}
		return anchorTag;
	}

	/**
	 * Builds a plain href anchor for the default link when its link type is 0 or 2; other types,
	 * no link, a null header or a lookup failure give null. Metric headers read links from the
	 * template metric, others from the title's template unit.
	 */
	protected AnchorTag generateStaticHyperLinkAnchor() {
		WebHeader webHeader = getWebHeader();
		if (webHeader == null) {
			return null;
		}
		try {
			WebHyperLinks hyperLinks = null;
			if (isTypeMetric()) {
				hyperLinks = getWebTemplateMetric(true).getHyperLinks();
			} else {
				hyperLinks = webHeader.getTitle().getWebTemplateUnit()
						.getHyperLinks();
			}
			WebHyperLink staticLink = getDefaultLink(hyperLinks);

			if ((staticLink == null)
					|| ((staticLink.getLinkType() != 0) && 
					(staticLink.getLinkType() != 2))) {
				return null;
			}
			AnchorTag anchor = TagsFactory.getInstance().newAnchorTag();
			String hrefURL = staticLink.getURL();
			WebElement ctxtElement = webHeader.getWebElement();
			// The element ID is URL-encoded in UTF-8 before it replaces the escaped CurrentElement
			// placeholder in the link URL; with no element the URL is used unchanged.
			if (ctxtElement != null) {
				String encodedID = WebURLEncoder.encode(ctxtElement.getID(),
						"UTF-8");
				hrefURL = hrefURL.replaceAll("\\{&#38;CurrentElement\\}",
						encodedID);
			}
			anchor.setAttribute("href", hrefURL);

			if (hyperLinks.getOpenInNewWindow()) {
				anchor.setAttribute("target", "_blank");
			}
			return anchor;
		} catch (WebObjectsException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	/**
	 * All of these must hold: some header hyperlink exists in the grid, not design mode, the
	 * header is not a total, and the current HTML mode allows links. A metric header under a total
	 * parent gets no links. The result is true only when the link collection is non-null and
	 * non-empty; a checked exception gives false.
	 */
	public boolean canHyperLink() {
		if ((!getReportGridTransform().getHyperLinkHelper()
				.hyperlinkExistsOnHeader()) || (isDesignMode())
				|| (ReportTransformHelper.isTotal(this._header))
				|| (this._header == null)) {
			return false;
		}
		if (!canHyperlinkForCurrentHTMLMode()) {
			return false;
		}
		try {
			WebHyperLinks hyperLinks = null;
			if (isTypeMetric()) {
				WebTemplateMetric metric = getWebTemplateMetric(true);
				if ((metric != null)
						&& ((this._header.getParent() == null) || (!this._header
								.getParent().isTotal()))) {
					hyperLinks = metric.getHyperLinks();
				}
			} else {
				hyperLinks = this._header.getTitle().getWebTemplateUnit()
						.getHyperLinks();
			}
			return (hyperLinks != null) && (hyperLinks.size() > 0);
		} catch (MSTRCheckedException e) {
		}
		return false;
	}

	/**
	 * Links are allowed only in DHTML here; subclasses can override this to allow other modes.
	 */
	protected boolean canHyperlinkForCurrentHTMLMode() {
		return isDhtml();
	}

	/**
	 * Adds "peix" and "pfvix" as extra cell attributes, each only when its builder returns
	 * non-null.
	 */
	protected void processHyperLinkNavigationInfo() {
		String peix = getParentElementIndex();
		if (peix != null) {
			addExtraAttribute("peix", peix);
		}
		String pfvix = getParentFormValueIndex();
		if (pfvix != null)
			addExtraAttribute("pfvix", pfvix);
	}

	/**
	 * Asks the elements map helper whether the header's target object needs a parent element
	 * index; false when there is no header or target.
	 */
	private boolean shouldGenerateParentElementIndex() {
		boolean doesTargetSupportPEIX = false;
		WebHeader curHeader = getWebHeader();
		if (curHeader != null) {
			WebObjectInfo webTarget = curHeader.getTarget();
			if (webTarget != null) {
				doesTargetSupportPEIX = getReportGridTransform()
						.getElemsMapHelper().shouldGenerateParentElementIndex(
								webTarget.getID());
			}
		}
		return doesTargetSupportPEIX;
	}

	/**
	 * Same check as shouldGenerateParentElementIndex, but for the form value index list.
	 */
	private boolean canChildrenPFVIX() {
		boolean canHLBasedOnTargetObject = false;
		WebHeader curHeader = getWebHeader();
		if (curHeader != null) {
			WebObjectInfo target = curHeader.getTarget();
			if (target != null)
				canHLBasedOnTargetObject = getReportGridTransform()
						.getElemsMapHelper().shouldGeneratePFVIX(
								target.getID());
		}
		return canHLBasedOnTargetObject;
	}

	/**
	 * Walks from this header up through its parents. Each attribute header (type 2) or dimension
	 * header (type 3) whose form index is zero or more adds "formIndex:elementIndex_". For example
	 * a header with form index 1 and element index 3 under a parent with form index 0 and element
	 * index 5 gives "1:3_0:5_". Headers of other types are skipped but the walk continues. It
	 * returns an empty string when nothing matches, and null when neither check allows it or a
	 * lookup throws.
	 */
	protected String getParentFormValueIndex() {
		if ((canHyperLink()) || (canChildrenPFVIX())) {
			WebHeader wHdr = getWebHeader();
			try {
				StringBuffer result = new StringBuffer();
				do {
					WebAttribute attr = null;
					WebAttributeForm attrForm = null;
					if (wHdr != null) {
						if ((wHdr.getHeaderType() == 2)
								&& ((wHdr instanceof WebAttributeHeader))) {
							WebAttributeHeader thisHdr = (WebAttributeHeader) wHdr;
							attr = thisHdr.getWebAttribute();
							attrForm = thisHdr.getWebAttributeForm();
						} else if ((wHdr.getHeaderType() == 3)
								&& ((wHdr instanceof WebDimensionHeader))) {
							WebDimensionHeader thisHdr = (WebDimensionHeader) wHdr;
							attr = thisHdr.getWebAttribute();
							attrForm = thisHdr.getWebAttributeForm();
						}
					}
					if ((attr != null) && (attrForm != null)) {
						int formIndex = getReportGridTransform()
								.getElemsMapHelper().getFormIndex(attr,
										attrForm);
						if (formIndex >= 0) {
							result.append(formIndex).append(":")
									.append(wHdr.getWebElementIndex(
											Boolean.valueOf(true))).append("_");
						}
					}
				} while ((wHdr != null)
						&& ((wHdr = wHdr.getParent()) != null));
				return result.toString();
			} catch (WebObjectsException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Walks the header and its parents the same way as getParentFormValueIndex, but adds
	 * "attIndex:elementIndex_" for each header with an attribute index of zero or more; for
	 * example indexes 2 and 4 on the header and 0 and 1 on its parent give "2:4_0:1_".
	 */
	protected String getParentElementIndex() {
		if ((!canHyperLink()) && (!shouldGenerateParentElementIndex())) {
			return null;
		}
		WebHeader wHdr = getWebHeader();
		if (wHdr == null) {
			return null;
		}
		StringBuffer deixArray = new StringBuffer();
		do {
			int attIx = getReportGridTransform().getElemsMapHelper()
					.getAttIndex(wHdr);
			if (attIx >= 0) {
				deixArray.append(attIx).append(":")
						.append(wHdr.getWebElementIndex()).append("_");
			}
		} while ((wHdr = wHdr.getParent()) != null);
		return deixArray.toString();
	}

	/**
	 * The onclick calls processHL on the grid's client object with an axis index and a zero-based
	 * unit position. For a non-metric unit on axis 1 at position 3 this gives "processHL(1, 2,
	 * this)". A metric header with a template metric uses axis 0 and the metric's own position
	 * instead, so the metric at position 2 gives "processHL(0, 1, this)". A non-default link adds
	 * its index in the link list as a fourth argument.
	 */
	protected AnchorTag generateHyperLinkAnchor() {
		WebHeader webHeader = getWebHeader();
		if (!canHyperLink()|| !isFeatureAvailable("web-drill-and-link")
				|| (webHeader == null)) {
			return null;
		}
		try {
			WebHyperLinks hyperLinks = null;
			WebTemplateMetric tplMetric = null;
			WebTemplateUnit webTemplateUnit = webHeader.getTitle()
					.getWebTemplateUnit();
			int axisIndex = webTemplateUnit.getAxisIndex();
			int webTemplateUnitPos = webTemplateUnit.getPosition() - 1;
			if (isTypeMetric()) {
				tplMetric = getWebTemplateMetric(true);
				if (tplMetric != null) {
					hyperLinks = tplMetric.getHyperLinks();
				}
			}
			// A metric header with no template metric, or one whose metric gives null links, falls
			// back to the title unit's links.
			if (hyperLinks == null) {
				hyperLinks = webHeader.getTitle().getWebTemplateUnit()
						.getHyperLinks();
			}
			WebHyperLink hyperLink = getDefaultLink(hyperLinks);
			if (hyperLink == null) {
				return null;
			}
			AnchorTag anchor = generateAnchor(null);
			if (tplMetric != null) {
				axisIndex = 0;
				webTemplateUnitPos = getPosition() - 1;
			}
			String jsOnclick;
			if (hyperLink.isDefault()) {
				jsOnclick = "ralrerix.bone('"
						+ ((ReportGridDisplayCell.Context)getContext()).getReportGridTransform().getBoneId()
						+ "').processHL(" + axisIndex + ", " + webTemplateUnitPos
						+ ", this)";
			} else {
				int hlIx = findLinkIndex(hyperLinks, hyperLink);
				jsOnclick = "ralrerix.bone('"
						+ ((ReportGridDisplayCell.Context) getContext()).getReportGridTransform().getBoneId()
						+ "').processHL(" + axisIndex + ", " + webTemplateUnitPos
						+ ", this, " + hlIx + ")";
			}
			anchor.setAttribute("onclick", jsOnclick);
			anchor.setAttribute("href", "#");
			return anchor;
		} catch (WebObjectsException e) {
		}
		return null;
	}

	/**
	 * Computes once and caches in _control; it is set to NO before the lookup, so a missing header
	 * or a failed control lookup stays NO, and YES needs GridTransformHelper to accept the header
	 * and control.
	 */
	private boolean isControl() {
		if (this._control == EnumTriStateIndicator.MAYBE) {
			RWControl control = null;
			WebHeader header = getWebHeader();
			this._control = EnumTriStateIndicator.NO;
			if (header != null) {
				try {
					control = header.getTitle().getWebTemplateUnit()
							.getControl();
				} catch (WebObjectsException e) {
				}
				if (GridTransformHelper.isValidControlSelection(header, control,
						this)) {
					this._control = EnumTriStateIndicator.YES;
				}
			}
		}
		return this._control.mapToBoolean();
	}

	/**
	 * In DHTML the anchor slices through client script and highlights on mouse-over; otherwise it
	 * carries the server selector event.
	 */
	protected AnchorTag generateControlAnchor() {
		AnchorTag anchor = null;
		WebHeader webHeader = getWebHeader();
		if (isControl()) {
			if (isDhtml()) {
				anchor = generateAnchor(null);
				anchor.setAttribute("onclick", getSliceJS(webHeader));
				anchor.setAttribute("href", "#");
				anchor.setAttribute("onmouseover", "ralrerix.bone('"
						+ ((ReportGridDisplayCell.Context)getContext()).getReportGridTransform().getBoneId()
						+  "').mouseOverSelector(this)");
			} else {
				anchor = generateAnchor(getSelectorEvent());
			}
		}

		return anchor;
	}

	/**
	 * Extends the base selector event with a label: the element ID for header types 1 and 2, "CD:"
	 * plus the metric ID for metric headers, and an empty label with a warning for other types.
	 * The label is set only when a header exists.
	 */
	protected WebEvent getSelectorEvent() {
		WebEvent renameEvent = super.getSelectorEvent();
		String selLabel = "";
		WebHeader webHeader = getWebHeader();

		if (webHeader != null) {
			switch (webHeader.getHeaderType()) {
			case 1:
			case 2:
				selLabel = webHeader.getWebElement() != null ? webHeader
						.getWebElement().getElementID() : "";
				break;
			case 4:
				selLabel = "CD:"
						+ ((WebMetricHeader) webHeader).getWebMetric().getID();
				break;
			default:
				Log.logger
						.logp(Level.WARNING,
								"com.ralrerix.web.app.transforms.AbstractReportGridCellHeader",
								"getSelectorEvent",
								"Slice Arguments could not be formed ");
			}

			renameEvent.setArgumentValue(2048127, selLabel);
		}

		return renameEvent;
	}

	/**
	 * The control argument is not used; the answer comes from the header alone.
	 */
	boolean isCurrentSelectorElement(RWControl rwc) {
		return (this._header != null) && (this._header.isCurrentSelectorElement());

	}

	RWControl getControl() throws WebObjectsException {
		RWControl theControl = null;
		if ((this._header != null) && (this._header.getTitle() != null)) {
			theControl = this._header.getTitle().getWebTemplateUnit()
					.getControl();
		}
		return theControl;
	}

	/**
	 * Builds the client call. Element headers (types 1 and 2) call sliceElem with axis type, title
	 * position, attribute index and element index. Metric headers call sliceMetric with "CD:" plus
	 * the metric ID, and when the container ID is non-empty ":containerID:containerType" is added,
	 * so metric M1 in container C1 of type 3 gives "CD:M1:C1:3". Other types log a warning and
	 * leave the argument array null.
	 */
	private String getSliceJS(WebHeader header) {
		String retStr = "";
		String metName = "ralrerix.bone('"
				+ ((ReportGridDisplayCell.Context)getContext()).getReportGridTransform().getBoneId()
				+ "').";
		String funcName = "sliceElem";
		String[] fnArgs = null;
		switch (header.getHeaderType()) {
		case 1:
		case 2:
			int attIndex = getReportGridTransform().getElemsMapHelper()
					.getAttIndex(header);
			fnArgs = new String[] {
					String.valueOf(header.getTitle().getAxisType()),
					String.valueOf(header.getTitle().getPosition()),
					String.valueOf(attIndex),
					String.valueOf(header.getWebElementIndex()) };
			break;

		case 4:
			funcName = "sliceMetric";
			WebMetric met = ((WebMetricHeader) header).getWebMetric();
			String did = "CD:" + met.getID();
			if (!StringUtils.isEmpty(met.getContainerDid())) {
				did = did + ":" + met.getContainerDid() + ":"
						+ met.getContainerType();
			}
			fnArgs = new String[] { did };
			break;
		default:
			Log.logger
					.logp(Level.WARNING,
							"com.ralrerix.web.app.transforms.AbstractReportGridCellHeader",
							"getSliceJS", "Slice Arguments could not be formed ");
		}

		retStr = HTMLHelper.generateJavaScriptMethodCall(metName + funcName,
				fnArgs, false, 0);

		return retStr;
	}

	protected abstract boolean isDrillAvailable();

	/**
	 * Adds menu data only when context menus are enabled. When drill, filter on selection, expand
	 * or collapse, or quick group is possible, JSON mode sends just the header ordinal as "o".
	 * Otherwise the drill element is sent as "D1", and only when one of the first three is
	 * possible, not for quick group alone.
	 */
	protected void addContextMenuAttributes(Map params) {
		if (isContextMenusEnabled()) {
			addContextMenuAttributes(params, "header", 1);

			boolean isEnabled = (isDrillAvailable()
					|| canFilterOnSelection() || (canExpandCollapse()));

			if ((isEnabled) || (canQuickGroup())) {
				if (isHeaderMVJsonMovable()) {
					params.put("o", "" + getWebHeader().getOrdinal());
				} else {
					if (isEnabled) {
						String delem = getWebHeader().getDrillElement();
						params.put("D1", delem);
					}
				}
			}
		}
	}

	/**
	 * Decides whether per-header values move to the shared JSON map: the preference must be on,
	 * DHTML, not design mode, not a total, a non-metric header with an axis depth, and not a
	 * derived element.
	 */
	protected boolean isHeaderMVJsonMovable() {
		return (isFPTrue("headerMetricValueOptimized"))
				&& (isDhtml()) && (!isDesignMode())
				&& (!isTotal()) && (getWebHeader() != null)
				&& (!isTypeMetric())
				&& (getAxisDepth() != null)
				&& (!getWebHeader().isDerivedElement());
	}

	/**
	 * The map is indexed by axis and zero-based depth, so a header at depth 2 uses index 1.
	 */
	boolean containsKeyInHeaderMetricValueJsonMap(String key) {
		AxisDepth axisDepth = getAxisDepth();
		if (axisDepth == null) {
			return false;
		}
		HeaderMetricValueJsonMap headerMetricValueJsonMap = getReportGridTransform()
				.getHeaderMetricValueJsonMap();
		return headerMetricValueJsonMap.containsKey(axisDepth.getAxis(),
				axisDepth.getDepth() - 1, key);
	}

	/**
	 * Writes only when the key is absent, so the first header at an axis and depth sets the value
	 * and later headers there do not change it.
	 */
	protected void addToHeaderMetricValueJsonMap(String key, String value) {
		AxisDepth axisDepth = getAxisDepth();
		if (axisDepth == null) {
			return;
		}
		HeaderMetricValueJsonMap headerMetricValueJsonMap = getReportGridTransform()
				.getHeaderMetricValueJsonMap();
		if (!headerMetricValueJsonMap.containsKey(axisDepth.getAxis(),
				axisDepth.getDepth() - 1, key)) {
			headerMetricValueJsonMap.put(axisDepth.getAxis(),
					axisDepth.getDepth() - 1, key, value);
		}
	}

	/**
	 * Adds "i" as axis, "A", depth; axis 1 depth 2 gives "1A2". Derived elements get it even when
	 * JSON mode is off.
	 */
	private void addHeaderMapIndex(Map<String, String> params) {
		if ((isHeaderMVJsonMovable())
				|| ((getWebHeader() != null) && 
				(getWebHeader().isDerivedElement()))) {
			params.put("i", getAxisDepth().getAxis() + "A"
					+ getAxisDepth().getDepth());
		}
	}

	/**
	 * Returns the title's template unit, or null when there is no header or title or the lookup
	 * throws, which is logged.
	 */
	private WebTemplateUnit getWebTemplateUnit() {
		WebTemplateUnit webTemplateUnit = null;
		WebHeader webHeader = getWebHeader();
		try {
			if ((webHeader != null) && (webHeader.getTitle() != null)) {
				webTemplateUnit = webHeader.getTitle().getWebTemplateUnit();
			}
		} catch (WebObjectsException e) {
			Log.logger
					.logp(Level.WARNING,
							"com.ralrerix.web.app.transforms.AbstractReportGridCellHeader",
							"getWebTemplateUnit", "EXCEPTION", e);
		}
		return webTemplateUnit;
	}

	/**
	 * In JSON mode the title position goes under "p" and the unit position under "tup" only when
	 * they differ from the axis depth, so for example title position 3 at depth 2 records "p" as
	 * "3". Otherwise, in DHTML outside design mode, totals get CTY "3" and the unit gives UPT as
	 * "axisIndex,position", such as "1,2".
	 */
	protected void getCellLevelAttributes(Map attributeMap) {
		if (isHeaderMVJsonMovable()) {
			if ((getWebHeader() != null)
					&& (getWebHeader().getTitle() != null)) {
				int position = getWebHeader().getTitle()
						.getPosition();
				if (position != getAxisDepth().getDepth()) {
					addToHeaderMetricValueJsonMap("p", String
							.valueOf(position));
				}
			}
			WebTemplateUnit webTemplateUnit = getWebTemplateUnit();
			if (webTemplateUnit != null) {
				int position = webTemplateUnit.getPosition();
				if (webTemplateUnit.getPosition() != getAxisDepth()
						.getDepth()) {
					addToHeaderMetricValueJsonMap("tup", 
							String.valueOf(position));
				}
			}
		} else if ((isDhtml()) && (!isDesignMode())) {
			if (isTotal()) {
				attributeMap.put("CTY", "3");
			}
			WebTemplateUnit webTemplateUnit = getWebTemplateUnit();
			if (webTemplateUnit != null)
				attributeMap.put("UPT", webTemplateUnit.getAxisIndex() + ","
						+ webTemplateUnit.getPosition());
		}
	}

	/**
	 * Metric headers get the generic tooltip. For other headers it returns empty when the
	 * interactive or drill-and-link features are off, for totals and for control selections.
	 * Otherwise it returns the static link's display text if there is a default link, and failing
	 * that descriptor 183 followed by the XML-encoded drill path when drilling is allowed.
	 */
	protected String generateTooltipContent() {
		if ((!hasWebObject()) || (isAccessibilityMode())) {
			return "";
		}
		if (isMetric()) {
			return buildGenericTooltipInformation();
		}
		if ((!getReportGridTransform().isFeatureAvailable(
				"rw-interactive-view-mode-eplus"))
				|| (!isFeatureAvailable("web-drill-and-link"))
				|| (isTotal()) || (isControl())) {
			return "";
		}
		try {
			if (getWebHeader() != null) {
				WebHyperLink staticLink = getDefaultLink(getWebHeader()
						.getTitle().getWebTemplateUnit().getHyperLinks());
				if (staticLink != null) {
					return staticLink.getDisplayText();
				}
			}
		} catch (WebObjectsException e) {
		}
		if ((getDrillPath() == null) || (getDrillPath().length() <= 0)
				|| (!canDrill())) {
			return "";
		}
		StringBuffer handlerMessage = new StringBuffer();
		handlerMessage.append(getDescriptor(183)).append(" ")
				.append(XMLUtils.encodeXMLAttribute(getDrillPath()));
		return handlerMessage.toString();
	}

	/**
	 * Returns the zero-based position of the link by equals; a link not found also gives 0, the
	 * same as the first link.
	 */
	int findLinkIndex(WebHyperLinks hls, WebHyperLink hlToFind) {
		int ix = 0;
		Iterator itr = hls.elements();
		while (itr.hasNext()) {
			Object curHL = itr.next();
			if (hlToFind.equals(curHL)) {
				return ix;
			}
			ix++;
		}
		return 0;
	}

	/**
	 * Reads _header directly, so the header must be set before links are checked.
	 */
	WebHyperLink getDefaultLink(WebHyperLinks links) {
		WebHyperLink defLink = links.getDefault();
		// on a derived element, fall back to the first link without dynamic answers
		if ((defLink != null) && (this._header.isDerivedElement())
				&& (includeDynAnswer(defLink))) {
			defLink = null;
			Iterator itr = links.elements();
			while (itr.hasNext()) {
				WebHyperLink nextLink = (WebHyperLink) itr.next();
				if ((nextLink != null) && (!includeDynAnswer(nextLink))) {
					defLink = nextLink;
					break;
				}
			}
		}
		return defLink;
	}

	/**
	 * True when any answer of the link has mode 4, 6, 7 or 9; a link with no answers gives false.
	 */
	boolean includeDynAnswer(WebHyperLink link) {
		WebHyperLinkAnswers ans = link.getAnswers();
		for (int i = 0; i < ans.size(); i++) {
			int aType = ans.get(i).getAnswerMode();
			if ((aType == 4) || (aType == 6) || (aType == 7)
					|| (aType == 9)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the template metric has no metric object.
	 */
	protected String getMetricID() {
		if (getWebTemplateMetric(true).getMetric() != null) {
			return getWebTemplateMetric(true).getMetric().getID();
		}
		return null;
	}

	public WebEvent getRenameEvent() {
		return super.getRenameEvent(getKey());
	}

	public WebEvent getDerivedElementsEvent() {
		return super.getDerivedElementsEvent(getKey());
	}

	public WebEvent getInsertMetricPercentToTotalEvent(int relativePosition) {
		return getInsertMetricPercentToTotalEvent(relativePosition, null);
	}

	/**
	 * True when the axis has two or more units, or exactly one unit that is not metrics. For
	 * example an axis holding only the metrics unit gives false, and an empty axis gives false.
	 */
	private boolean hasNonMetricUnits(WebAxis pageAxis) {
		return (pageAxis.size() > 0)
				&& ((pageAxis.size() > 1) || (!pageAxis.containsMetrics()));
	}

	/**
	 * True when any unit on the axis has one of the given unit types; a match ends only the inner
	 * loop, and a null axis gives false.
	 */
	private boolean hasUnitType(WebAxis axis, int[] unitType) {
		boolean blnDens = false;
		if (axis != null) {
			Enumeration enumUnits = axis.elements();
			WebTemplateUnit templateUnit = null;
			while (enumUnits.hasMoreElements()) {
				templateUnit = (WebTemplateUnit) enumUnits.nextElement();
				if (templateUnit != null) {
					for (int i = 0; i < unitType.length; ++i) {
						if (templateUnit.getUnitType() == unitType[i]) {
							blnDens = true;
							break;
						}
					}
				}
			}
		}
		return blnDens;
	}

	/**
	 * Returns null when the view instance lookup throws; the exception is logged.
	 */
	private WebTemplate getTemplate() {
		WebTemplate template = null;

		try {
			template = getViewBean().getViewInstance().getTemplate();
		} catch (MSTRCheckedException e) {
			Log.logger
					.logp(Level.WARNING,
							"com.ralrerix.web.app.transforms.AbstractReportGridCellHeader",
							"getTemplate", "EXCEPTION", e);
		}

		return template;
	}

	/**
	 * Position 3 and unknown positions give null. Positions 1, 2 and 4 require non-metric units on
	 * rows, columns or pages respectively, and none of the excluded unit types on the other two
	 * axes. Position 0 with no attribute ID becomes 4 when the view uses the page axis for grand
	 * totals; this change happens inside case 0, so the page-axis checks of case 4 are not run for
	 * it. The event carries the metric ID, the final position and, when given, the attribute ID.
	 */
	public WebEvent getInsertMetricPercentToTotalEvent(
			int relativePosition, String attributeID) {
		WebEvent event = null;
		boolean isAttributeIDEmpty = StringUtils.isEmpty(attributeID);
		WebTemplate template = getTemplate();
		if (template == null) {
			return null;
		}
		switch (relativePosition) {
		case 0:
			if (isAttributeIDEmpty) {
				ViewBean viewInstance = getViewBean();
				if ((viewInstance != null)
						&& (viewInstance.usePageAxisForGrandTotal())) {
					relativePosition = 4;
				} else {
					break;
				}
			}
			break;
		case 1:
			if ((!hasNonMetricUnits(template.getRows()))
					|| (hasUnitType(template.getColumns(),
							PERCENT_TO_TOTAL_EXCLUSION_FILTER))
					|| (hasUnitType(template.getPages(),
							PERCENT_TO_TOTAL_EXCLUSION_FILTER)))
				return null;
			break;
		case 2:
			if  ((!hasNonMetricUnits(template.getColumns()))
					|| (hasUnitType(template.getRows(),
							PERCENT_TO_TOTAL_EXCLUSION_FILTER))
					|| (hasUnitType(template.getPages(),
							PERCENT_TO_TOTAL_EXCLUSION_FILTER)))
				return null;
			break;
		case 4:
			if ((!hasNonMetricUnits(template.getPages()))
					|| (hasUnitType(template.getRows(),
							PERCENT_TO_TOTAL_EXCLUSION_FILTER))
					|| (hasUnitType(template.getColumns(),
							PERCENT_TO_TOTAL_EXCLUSION_FILTER)))
				return null;
			break;
		case 3:
		default:
			return null;
		}

		event = getBaseBean().getWebEvent(4096045);
		if (event != null) {
			event.setArgumentValue(4122, getMetricID());
			event.setArgumentValue(4176,
					String.valueOf(relativePosition));
			if (StringUtils.isNotEmpty(attributeID)) {
				event.setArgumentValue(4165, attributeID);
			}
		}
		return event;
	}

	/**
	 * Returns null without a template, and also when the transformation feature is off or the view
	 * bean gives no event.
	 */
	public WebEvent getInsertMetricTransformationEvent(
			String transform, int transformPosition) {
		WebEvent event = null;
		if (getTemplate() == null) {
			return null;
		}
		if (isFeatureAvailable("insert-transformation-metrics")) {
			event = getViewBean().getWebEvent(4096044);
			if (event != null) {
				event.setArgumentValue(4122, getMetricID());
				event.setArgumentValue(4175, transform);
				event.setArgumentValue(4032, String.valueOf(transformPosition));
			}
		}
		return event;
	}

	/**
	 * Fills the rank event with the metric ID, rank-by unit and rank function; argument 4012 is
	 * set twice and the later rank function value is what remains.
	 */
	public WebEvent getInsertMetricRankEvent(String rankBy,
			int rankFunction) {
		WebEvent event = getViewBean().getWebEvent(4096043);
		if (event != null) {
			event.setArgumentValue(4012, "1");
			event.setArgumentValue(4122, getMetricID());
			event.setArgumentValue(4165, rankBy);
			event.setArgumentValue(4012, String
					.valueOf(rankFunction));
		}
		return event;
	}

	/**
	 * Returns an empty string when there is no header or the metric is not drillable along the
	 * path.
	 */
	protected String getDrillParametersForDHTML(WebDrillPath dp) {
		String jsOnClickParameters = "";
		if (isHeaderDrillable(dp)) {
			jsOnClickParameters = getDrillParametersForDHTML(dp,
					getWebHeader().getTitle());
		}
		return jsOnClickParameters;
	}

	/**
	 * Same guard as getDrillParametersForDHTML; the key is built from the path, the header's title
	 * and the view bean.
	 */
	String getDrillKeyParameterForDHTML(WebDrillPath dp) {
		String drillPathKey = "";
		if (isHeaderDrillable(dp)) {
			drillPathKey = getDrillPathKey(dp, 
					getWebHeader().getTitle(), getViewBean());
		}
		return drillPathKey;
	}

	private boolean isHeaderDrillable(WebDrillPath dp) {
		WebHeader webHeader = getWebHeader();
		return (webHeader != null) && (super.isMetricDrillable(webHeader, dp));
	}

	/**
	 * Totals never get a box. Metric headers get one only when the showDrillMetric preference is
	 * on and some drill path of importance 1 or 2 is drillable. Other headers always qualify. An
	 * MDX report gets a radio button with a click handler, others a checkbox; both use argument
	 * 23002 of the default drill editor event as name and the drill element as value, and no event
	 * means no tag.
	 */
	protected Tag generateDrillCheckBoxTag() {
		Tag inputTag = null;
		WebEvent event = null;
		String inputID = null;
		WebHeader webHeader = getWebHeader();
		if (webHeader == null) {
			return inputTag;
		}
		boolean fShowDrillCheckbox = false;
		WebTitle title = webHeader.getTitle();
		if (ReportTransformHelper.isTotal(webHeader)) {
			return inputTag;
		}
		if (webHeader.getHeaderType() == 4) {
			if (isFPTrue("showDrillMetric")) {
				Enumeration elems = title.getDrillMap().elements();

				while (elems.hasMoreElements()) {
					WebDrillPath drillPath = (WebDrillPath) elems
							.nextElement();
					if (((drillPath.getImportance() == 1) || 
							(drillPath.getImportance() == 2))
							&& (isMetricDrillable(webHeader, drillPath))) {
						fShowDrillCheckbox = true;
						break;
					}
				}
			} else {
				fShowDrillCheckbox = false;
			}
		} else {
			fShowDrillCheckbox = true;
		}

		if (fShowDrillCheckbox) {
			event = null;
			event = getDefaultDrillEditorProcessEvent();
			if (event != null) {
				inputID = null;
				inputID = webHeader.getDrillElement();
				if (isFeatureAvailable("xda-mdx-report")) {
					inputTag = HTMLHelper.newInputRadio(
							event.getArgumentName(23002), inputID, false,
							newNamespaceEncoder());

					inputTag.setAttribute("onclick",
							"radioClickedInReportEditorGrid();");
				} else {
					inputTag = HTMLHelper.newInputCheck(
							event.getArgumentName(23002), inputID, false,
							newNamespaceEncoder());
				}
			}

		}

		return inputTag;
	}

	/**
	 * Gives the same answer as the inherited check.
	 */
	public boolean isMetricDrillable(WebHeader header, WebDrillPath dPath) {
		boolean isDrillable = super.isMetricDrillable(header, dPath);
		if (isDrillable) {
			return true;
		}
		return false;
	}

	/**
	 * Picks the first high-importance path that is drillable for this header; null when there is
	 * no header, no drill map, no such paths or none is drillable. The header's title must be
	 * non-null here.
	 */
	public WebDrillPath getDrillPathWithHighImportance() {
		WebDrillPath selectedDP = null;
		WebHeader webHeader = getWebHeader();
		if ((webHeader == null)
				|| (webHeader.getTitle().getDrillMap() == null)
				|| (!hasDrillPathsWithHighImportanceAvailable(webHeader.getTitle().getDrillMap()))) {
			return selectedDP;
		}
		Enumeration elems = webHeader.getTitle().getDrillMap().getDrillPathsWithHighImportance().elements();
		while (elems.hasMoreElements()) {
			WebDrillPath drillPath = (WebDrillPath) elems.nextElement();
			if (isMetricDrillable(webHeader, drillPath)) {
				selectedDP = drillPath;
				break;
			}
		}

		return selectedDP;
	}

	/**
	 * Only non-total, non-metric headers get a box; its name is argument 30001 of the default
	 * filter-on-selection event and its value is the drill element.
	 */
	protected Tag generateFilterOnSelectionCheckBoxTag() {
		InputTag inputTag = null;
		WebEvent event = null;
		String inputID = null;
		WebHeader webHeader = getWebHeader();
		if ((webHeader == null) || (ReportTransformHelper.isTotal(webHeader))) {
			return inputTag;
		}

		if (webHeader.getHeaderType() == 4) {
			return inputTag;
		}

		event = null;
		event = getDefaultDrillFilterOnSelectionEvent();
		if (event != null) {
			inputID = null;
			inputID = webHeader.getDrillElement();
			inputTag = HTMLHelper.newInputCheck(
					event.getArgumentName(30001), inputID, false,
					newNamespaceEncoder());
		}

		return inputTag;
	}

	/**
	 * True only when the title's drill map has high-importance drill paths available.
	 */
	protected boolean cellNeedsLink() {
		boolean needsLink = false;

		WebHeader wHeader = getWebHeader();
		if (wHeader != null) {
			WebTitle wTitle = wHeader.getTitle();
			if (wTitle != null) {
				needsLink = hasDrillPathsWithHighImportanceAvailable(wTitle.getDrillMap());
			}

		}

		return needsLink;
	}

	private boolean isTemplateMetrics() {
		WebTitle title = getWebHeader() != null ? getWebHeader().getTitle() : null;
		return (title != null) && (title.getType() == 3);
	}

	/**
	 * Advanced drilling is turned off for metric headers and for titles of type 3.
	 */
	public boolean canDrillAdvanced() {
		return (super.canDrillAdvanced()) && 
				(!isMetric()) && (!isTemplateMetrics());
	}

	public boolean canFilterOn() {
		return false;
	}

	/**
	 * The design-mode part is cached in _canFilterOn, while the embedded-template-node feature is
	 * checked on every call.
	 */
	protected boolean canFilter() {
		if (this._canFilterOn == EnumTriStateIndicator.MAYBE) {
			this._canFilterOn = EnumTriStateIndicator.mapFromBoolean(!isDesignMode());
		}
		return (this._canFilterOn.mapToBoolean()) && (isFeatureAvailable("embedded-template-node"));
	}

	public WebEvent getFilterOnEvent() {
		WebEvent event;
		if (getWebTemplateMetric(true) != null) {
			WebTemplateMetric tMetric = getWebTemplateMetric(true);
			event = getFilterOnEvent(tMetric.getMetric(), tMetric.getAlias());
		} else {
			event = null;
		}
		return event;
	}

	/**
	 * Header text is placed inside the chosen anchor when there is one, else appended as plain
	 * text; entry and exit are logged only at FINE level.
	 */
	protected void generateContent(MarkupOutput buffer) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(
							"com.ralrerix.web.app.transforms.AbstractReportGridCellHeader",
							"generateContent", buffer);
		}
		AnchorTag anchor = generateElementAnchor();
		if (anchor != null) {
			anchor.addTextChild(getHeaderContent(getWebHeader()));
			anchor.render(buffer);
		} else {
			buffer.append(getHeaderContent(getWebHeader()));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.exiting(
							"com.ralrerix.web.app.transforms.AbstractReportGridCellHeader",
							"generateContent");
		}
	}

	/**
	 * Beyond the inherited check, only metrics or the last attribute row of a pivoted title area
	 * can be removed from the grid.
	 */
	public boolean canRemoveFromGrid() {
		return (super.canRemoveFromGrid()) && 
				((isMetric()) || (showPivotForLastAttrRowInCol()));
	}

	/**
	 * A metric can be removed when the inherited check allows it or when its metric is derived; a
	 * last attribute row shown for pivot can always be removed.
	 */
	public boolean canRemoveFromReport() {
		return ((isMetric()) && 
				((super.canRemoveFromReport()) || 
						(isDerivedMetric(getWebTemplateMetric(true).getMetric()))))
				|| (showPivotForLastAttrRowInCol());
	}

	public boolean isDerivedMetric() {
		return (isMetric()) && 
				(super.isDerivedMetric(getWebTemplateMetric(true).getMetric()));
	}

	public boolean canModifyAttributeForm() {
		return false;
	}

	public boolean canRename() {
		return (getReportGridTransform() != null)
				&& (getReportGridTransform().canRename()) && (isMetric());
	}

	public boolean canAddThresholds() {
		return (getReportGridTransform() != null)
				&& (getReportGridTransform().canAddThresholds())
				&& (isMetric());
	}

	public boolean canFormat() {
		return (isMetric())
				&& (getReportGridTransform() != null)
				&& (getReportGridTransform().canFormat());
	}

	public boolean canHaveDerivedElements() {
		return false;
	}

	/**
	 * Quick grouping needs a non-metric header with no runtime unit limit, editable derived
	 * elements, a target that can have derived elements, and permission to define them. A control
	 * whose target type is 1 turns it off; a failed control lookup leaves the result unchanged.
	 */
	public boolean canQuickGroup() {
		boolean retval = (!isMetric())
				&& (!hasRuntimeUnitLimit())
				&& (isDeEditable())
				&& (canHaveDerivedElements(GridTransformHelper
						.getTitleTarget(this._header))) && 
				(canDefineDerivedElements());
		try {
			if (getControl() != null) {
				retval = retval
						&& (getControl().getTargetType() != 1);
			}
		} catch (WebObjectsException localWebObjectsException) {
		}
		return retval;
	}

	/**
	 * True by default, including when there is no header. A unit limit makes it false, and for an
	 * attribute target the derived elements must also be editable. An exception keeps whatever
	 * value was reached before it.
	 */
	private boolean isDeEditable() {
		boolean retval = true;
		try {
			if (this._header == null) {
				return retval;
			}
			WebTemplateUnit unit = this._header.getTitle().getWebTemplateUnit();

			if (unit != null) {
				retval = !unit.hasUnitLimit();
				Object target = unit.getTarget();

				if ((target instanceof WebTemplateAttribute)) {
					WebAttribute att = (WebAttribute) ((WebTemplateAttribute) target)
							.getAttributeInfo();
					WebDerivedElements wde = getViewBean().getDerivedElements(att);
					if (wde != null) {
						retval = (retval) && (wde.isEditable());
					}
				}
			}
		} catch (WebObjectsException e) {
		} catch (WebBeanException e) {
		}
		return retval;
	}

	public boolean canOpenAlerts() {
		return (isMetric())
				&& (!getReportGridTransform().isFeatureAvailable(
						"check-design-mode"));
	}

	public WebEvent getOpenFormatEditorEvent() {
		return super.getOpenFormatEditorEvent();
	}

	/**
	 * Needs both a header and a template metric; the target is "index,-1" with the metric's
	 * zero-based position, so position 3 gives "2,-1".
	 */
	public WebEvent getSetFormatEditorTargetEvent() {
		if ((getWebHeader() != null)
				&& (getWebTemplateMetric(true) != null)) {
			WebEvent event = super.getSetFormatEditorTargetEvent();
			if (event != null) {
				int index = getPosition() - 1;
				event.setArgumentValue(72001, index + "," + -1);
			}
			return event;
		}
		return null;
	}

	/**
	 * MetricProperties is built on first call and kept until reset, so these positions stay fixed
	 * even if the metric is set later; with no metric found, all three values are 1.
	 */
	protected int getMaxPosition() {
		if (this._metricProperties == null) {
			this._metricProperties = new MetricProperties(getTemplate(),
					getWebTemplateMetric(), getWebHeader());
		}

		return this._metricProperties.getMaxPosition();
	}

	protected int getPosition() {
		if (this._metricProperties == null) {
			this._metricProperties = new MetricProperties(getTemplate(),
					getWebTemplateMetric(), getWebHeader());
		}

		return this._metricProperties.getPosition();
	}

	public int getKey() {
		if (this._metricProperties == null) {
			this._metricProperties = new MetricProperties(getTemplate(),
					getWebTemplateMetric(), getWebHeader());
		}

		return this._metricProperties.getKey();
	}

	/**
	 * Reads _header directly, so it expects a header to be set; type 4 is the metric header type
	 * cast to WebMetricHeader elsewhere in this class.
	 */
	public boolean isTypeMetric() {
		return this._header.getHeaderType() == 4;
	}

	public boolean isMetric() {
		return getWebTemplateMetric(true) != null;
	}

	public boolean isTemplateMetric(WebHeader webHeader) {
		assert (webHeader == getWebHeader());
		return isMetric();
	}

	/**
	 * Adds a usage check on the metric object to the inherited filter check; a null template
	 * metric here throws.
	 */
	public boolean canMetricFilterOn() {
		if (super.canMetricFilterOn()) {
			return canUse(getWebTemplateMetric(true).getMetric());
		}
		return false;
	}

	public boolean hasMetricFilterCondition() {
		return getWebTemplateMetric(true).hasUnitLimit();
	}

	public boolean canEditControl() {
		return false;
	}

	protected boolean isTotal() {
		boolean isTotal = false;
		if (getWebHeader() != null) {
			isTotal = ReportTransformHelper.isTotal(getWebHeader());
		}
		return isTotal;
	}

	/**
	 * After the inherited attributes, derived elements get "ide" 1 and empty elements "emp" 1.
	 * Metric headers get "acl" with the metric's granted access unless the working set says the
	 * metric is derived; any lookup failure counts as not derived, so "acl" is still added.
	 * Semantics 7 gets "ts" 7. The title and header map index attributes are added last in every
	 * case.
	 */
	protected void getCellAttributes(Map attributeMap) {
		super.getCellAttributes(attributeMap);
		if (this._header != null) {
			if (this._header.isDerivedElement()) {
				attributeMap.put("ide", "1");
			}
			if (GridTransformHelper.isElementEmpty(this._header)) {
				attributeMap.put("emp", "1");
			}
			if ((this._header instanceof WebMetricHeader)) {
				boolean isDerived = false;
				try {
					WebWorkingSet wis = getViewBean().getViewInstance()
							.getWorkingSet();
					WebMetric wmet = ((WebMetricHeader) this._header)
							.getWebMetric();
					isDerived = wis != null ? wis.isDerivedMetric(wmet)
							: false;
				} catch (WebObjectsException localWebObjectsException) {
				} catch (WebBeanException localWebBeanException) {
				} catch (IllegalArgumentException localIllegalArgumentException) {
				}
				if (!isDerived) {
					int accessGranted = ((WebMetricHeader) this._header).getWebMetric().getAccessGranted();
					attributeMap.put("acl", String
							.valueOf(accessGranted));
				}
			}
			if (this._header.getSemantics() == 7) {
				attributeMap.put("ts", String.valueOf(7));
			}
		}
		addAttributesForMissingWebTitle(attributeMap);
		addHeaderMapIndex(attributeMap);
	}

	void addAttributesForMissingWebTitle(Map attributeMap) {
	}
	
	/**
	 * Drilling also needs a report view or a header with no derived elements that have parents.
	 */
	public boolean canDrill() {
		WebHeader webHeader = getWebHeader();
		WebWorkingSet ws = getWebWorkingSet();
		return (super.canDrill())
				&& ((isViewReport()) 
						|| (!GridTransformHelper.hasDerivedElementsWithParents(
								webHeader, ws)));
	}

	protected boolean canExpandCollapse() {
		WebHeader webHeader = getWebHeader();
		if (webHeader != null) {
			try {
				return webHeader.canExpandCollapse();
			} catch (WebObjectsException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Filtering on selection needs a non-total, non-metric header, the same derived-elements rule
	 * as drilling, and no title of type 4 or 5 on the header or any parent.
	 */
	public boolean canFilterOnSelection() {
		WebHeader webHeader = getWebHeader();
		WebWorkingSet ws = getWebWorkingSet();
		return (webHeader != null)
				&& (!ReportTransformHelper.isTotal(webHeader))
				&& (webHeader.getHeaderType() != 4)
				&& ((isViewReport()) || 
						(!GridTransformHelper.hasDerivedElementsWithParents(
								webHeader, ws)))
				&& (!isElemOrParentConsolidationOrCG());
	}

	/**
	 * Walks from the header up its parents and stops at the first one without a title.
	 */
	private boolean isElemOrParentConsolidationOrCG() {
		WebHeader webHeader = getWebHeader();
		while ((webHeader != null) && (webHeader.getTitle() != null)) {
			int type = webHeader.getTitle().getType();
			if ((type == 5) || (type == 4)) {
				return true;
			}
			webHeader = webHeader.getParent();
		}
		return false;
	}

	/**
	 * Metric headers use their mix as depth, others their depth; a missing header leaves depth at
	 * -1. It returns null when there is no template unit, since the axis comes from that unit.
	 */
	protected AxisDepth getAxisDepth() {
		int depth = -1;
		int axis = -1;
		WebHeader webHeader = getWebHeader();
		if (webHeader != null) {
			if (4 != webHeader.getHeaderType())
				depth = webHeader.getDepth();
			else
				depth = webHeader.getMix();
		}
		WebTemplateUnit webTemplateUnit = getWebTemplateUnit();
		if (webTemplateUnit != null) {
			axis = webTemplateUnit.getAxisIndex();
			AxisDepth axisDepth = new AxisDepth(axis, depth);
			return axisDepth;
		}
		return null;
	}

	/**
	 * True only in title-overlap view for a non-metric header in the last row, deeper than 1, when
	 * the grid has row titles; a checked exception is logged and gives false.
	 */
	protected boolean showPivotForLastAttrRowInCol() {
		try {
			return (isTitleOverlapViewMode())
					&& (!isMetric())
					&& (getWebHeader().isLastRow())
					&& (getWebHeader().getDepth() > 1)
					&& (getViewBean().getViewInstance().getGridData()
							.getWebReportGrid().getRowTitles().size() > 0);
		} catch (MSTRCheckedException e) {
			Log.logger
					.logp(Level.WARNING,
							"com.ralrerix.web.app.transforms.AbstractReportGridCellHeader",
							"showPivotForLastAttrRowInCol", "EXCEPTION", e);
		}
		return false;
	}

	/**
	 * Server highlighting also requires the header to be a valid control selection.
	 */
	protected boolean shouldHiliteOnServer() {
		return ((isControl()) && (super.shouldHiliteOnServer()));
	}

	/**
	 * Runtime unit limits are checked only when the view's parent is an RW bean; other views
	 * report false.
	 */
	protected boolean hasRuntimeUnitLimit() {
		if (((getViewBean().getParent() instanceof RWBean))
				&& (this._header != null) && (this._header.getTitle() != null)) {
			return this._header.getTitle().hasRuntimeUnitLimit();
		}
		return false;
	}

	/**
	 * Draws the expand or contract button of the outline tree before the header text. Totals, a
	 * missing view bean or header, and design mode draw nothing. A cell at the same axis, depth
	 * and ordinal as the last drawn one is skipped, and the stored info is updated before drawing.
	 * A header without children still gets the span but hidden. The image is expand.gif with expd
	 * 1 when the header is not expanded, else contract.gif with expd 0.
	 */
	protected void generateRAPreContent(MarkupOutput buffer) {
		if (isTotal()) {
			return;
		}
		if ((getViewBean() == null) || (getWebHeader() == null)
				|| (isDesignMode())) {
			return;
		}
		if (isSameWithLastTdInfo()) {
			return;
		}
		updateLastTdInfo();
		try {
			// The returned grid is not used; the call only matters for the checked exception it
			// can raise.
			getViewBean().getViewInstance().getGridData().getWebReportGrid();
			WebHeader h = getWebHeader();
			boolean showNode = h.hasRaChildren();
			boolean expanded = !h.isRaExpanded();
			String imgName = expanded ? "expand.gif" : "contract.gif";

			TagsFactory tagFactory = TagsFactory.getInstance();
			Tag insideSpan = tagFactory.newSpanTag();
			insideSpan.setCssClass(getFPStringValue("cssPrefix")
					+ getFPStringValue("cssOutlineModeContractImage"));
			if (!showNode) {
				insideSpan.setStyle("visibility: hidden;");
			}
			insideSpan.setAttribute("lvl", String.valueOf(h.getRALevel()));
			insideSpan.setAttribute("sty", "raBtn");
			ImageTag imgTag = tagFactory.newImageTag();
			imgTag.setSrc(_imgBasePath + imgName);
			imgTag.setWidth("9");
			imgTag.setHeight("16");
			imgTag.setAttribute("ALIGN", "ABSMIDDLE");
			imgTag.setAttribute("expd", expanded ? "1" : "0");
			insideSpan.addChild(imgTag);
			insideSpan.render(buffer);
		} catch (MSTRCheckedException e) {
			Log.logger
					.logp(Level.WARNING,
							"com.ralrerix.web.app.transforms.AbstractReportGridCellHeader",
							"generateTreeNodeImage", "EXCEPTION", e);
		}
	}

	/**
	 * Copies the current axis, depth and ordinal into lastTdInfo, creating the map on first use.
	 */
	private void updateLastTdInfo() {
		if (this.lastTdInfo == null) {
			this.lastTdInfo = new HashMap();
		}
		HashMap currentTdInfo = getCurrentTdInfo();
		for (String key : (Set<String>) currentTdInfo.keySet()) {
			this.lastTdInfo.put(key, (Integer) currentTdInfo.get(key));
		}
	}

	/**
	 * False before any button has been drawn; otherwise true only when each current value equals
	 * the stored one.
	 */
	private boolean isSameWithLastTdInfo() {
		HashMap currentTdInfo = getCurrentTdInfo();
		if (this.lastTdInfo == null) {
			return false;
		}
		for (String key : (Set<String>) currentTdInfo.keySet()) {
			if (!((Integer) currentTdInfo.get(key)).equals(this.lastTdInfo
					.get(key))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls getAxisDepth and getWebHeader without null checks, so it needs a header and a template
	 * unit.
	 */
	private HashMap<String, Integer> getCurrentTdInfo() {
		HashMap tdInfo = new HashMap();
		tdInfo.put("axis", Integer.valueOf(getAxisDepth().axis));
		tdInfo.put("depth", Integer.valueOf(getAxisDepth().depth));
		tdInfo.put("ordinal", Integer.valueOf(getWebHeader().getOrdinal()));
		return tdInfo;
	}

	/**
	 * Plain holder for an axis index and a depth as computed by getAxisDepth.
	 */
	protected static class AxisDepth {
		private int axis;
		private int depth;

		public AxisDepth(int axis, int depth) {
			this.axis = axis;
			this.depth = depth;
		}

		public int getAxis() {
			return this.axis;
		}

		public void setAxis(int axis) {
			this.axis = axis;
		}

		public int getDepth() {
			return this.depth;
		}

		public void setDepth(int depth) {
			this.depth = depth;
		}
	}

	/**
	 * Position data for a metric header: one-based position, key and the number of template
	 * metrics, each 1 when no metric is found, plus the metric found.
	 */
	private static class MetricProperties {
		private int _maxPos = 1;
		private int _pos = 1;
		private int _key = 1;
		private WebTemplateMetric _metric;
		private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractReportGridCellHeader$MetricProperties";

		public int getMaxPosition() {
			return this._maxPos;
		}

		public int getPosition() {
			return this._pos;
		}

		public int getKey() {
			return this._key;
		}

		public WebTemplateMetric getWebTemplateMetric() {
			return this._metric;
		}

		public MetricProperties(WebTemplate template, WebTemplateMetric metric, WebHeader header) {
			initializeProperties(template, metric, header);
		}

		/**
		 * A metric given directly supplies its own position and key, and the count of template
		 * metrics becomes the maximum. Otherwise the metric header's metric is found by key in the
		 * template metrics and then fetched by its zero-based position; for the third of five
		 * metrics that is position 3, maximum 5 and index 2. An index failure is logged and leaves
		 * the metric null.
		 */
		private void initializeProperties(WebTemplate template, WebTemplateMetric metric, WebHeader header) {
			this._metric = metric;

			if (metric != null) {
				this._pos = metric.getPosition();
				this._key = metric.getKey();
				this._maxPos = template.getTemplateMetrics().size();
			}
			// metric header on a column or row axis that holds the metrics
			else if ((header != null) && (header.getHeaderType() == 4)
					&& (((header.getTitle().getAxisType() == 2) && (template.getAxis(2).containsMetrics())) || ((header
							.getTitle().getAxisType() == 1) && (template.getAxis(1).containsMetrics())))) {
				WebMetric webMetric = ((WebMetricHeader) header).getWebMetric();
				WebTemplateMetrics metrics = template.getTemplateMetrics();
				this._key = metrics.keyOf(webMetric);
				this._pos = metrics.getItemByKey(this._key).getPosition();
				this._maxPos = metrics.size();
				try {
					this._metric = template.getTemplateMetrics().get(
							this._pos - 1);
				} catch (IndexOutOfBoundsException e) {
					Log.logger
							.logp(Level.WARNING,
									"com.ralrerix.web.app.transforms.AbstractReportGridCellHeader$MetricProperties",
									"initializeProperties", "EXCEPTION", e);
				}
			}
		}
	}
}
