/*
 * Holds the four format definitions (header, grid, subtotal header and subtotal grid) for one
 * parent, which is an axis, a template unit or a template metric. Each format is kept both as a
 * cached XML node and as a WebFormat object that is built lazily on first request. populate must
 * run first, because it supplies the cached nodes and the document that later edits create
 * elements in. Changes go to the built object when one exists; otherwise changeDeltaModifyCache
 * rewrites the cached XML and records the change in the owner template's delta. fillParentNode
 * copies the non-empty caches into an output document, and the recursive variants repeat an edit
 * on child containers.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A format container holds formatting information for an axis, a template
 * unit or a template metric.
 * <p>
 * There are four different type of formats:
 * <ol>
 * <li><strong>Header format</strong>; default name: "header_format";</li>
 * <li><strong>Grid format</strong>; default name: "grid_format";</li>
 * <li><strong>Subtotal Header format</strong>; default name:
 * "subtotal_header_format";</li>
 * <li><strong>Subtotal Grid format</strong>; default name:
 * "subtotal_grid_format".</li>
 * </ol>
 * Both Template Unit and Template Metric have Header format and Grid format;
 * Template Metric has no subtotal formats.
 * </p>
 * 
 * @see WebFormat
 */
class WebFormatContainerImpl implements WebFormatContainer {

    /**
     * Header format object stored in this format container. It is null until
     * it is first requested.
     */
    private WebFormat headerFormat;

    /**
     * Grid, subtotal header and subtotal grid objects follow the same lazy rule as headerFormat,
     * and setDefaultForProperty and setFormatProperty edit them in place only once they are built.
     */
    private WebFormat gridFormat;

    private WebFormat subtotalHeaderFormat;

    private WebFormat subtotalGridFormat;

    /**
     * Records which of the three parent fields is set. It is fixed by the constructor and picks
     * the casts, the delta calls and whether subtotal formats exist.
     */
    private int parentType;

    /**
     * Codes stored in parentType; each constructor assigns exactly one of them.
     */
    private final int PARENT_AXIS = 1;
    private final int PARENT_TU = 2;
    private final int PARENT_TM = 3;

    /**
     * XML form of each format, as passed to populate or as created empty by changeDeltaModifyCache
     * on the first edit. setDefaultFormat sets a cache back to null, and fillParentNode writes out
     * only caches that have child nodes.
     */
    private Node headerFormatCache;
    private Node gridFormatCache;
    private Node subtotalHeaderFormatCache;
    private Node subtotalGridFormatCache;

    /**
     * Document that new cache elements are created in. populate sets it, so changeDeltaModifyCache
     * depends on populate having run first.
     */
    private Document ownerDoc;

    private WebAxis parentAxis;
    private WebTemplateUnit parentTU;
    private WebTemplateMetric parentTM;

    /**
     * Resolved from the parent on first use by getOwnerTemplate and kept afterwards.
     */
    private WebTemplate ownerTemplate;

    private boolean isPopulated;

    private boolean isCollapsed;

    private DOMSupport domSupport;

    private WebObjectsFactory factory;

    private WebObjectsPerfManager perfManager;

    /**
     * Session default format, fetched once by getFormat and then reused for every format this
     * container builds.
     */
    private WebFormat defaultFormat;

    /**
     * reset runs before the parent is stored because it nulls all three parent fields; the other
     * two constructors follow the same order.
     */
    WebFormatContainerImpl(WebObjectsFactory iFactory, WebAxis iParentAxis) {
	reset();

	this.factory = iFactory;
	this.parentAxis = iParentAxis;
	parentType = PARENT_AXIS;
    }

    WebFormatContainerImpl(WebObjectsFactory iFactory, WebTemplateUnit iParent) {
	reset();

	this.factory = iFactory;
	this.parentTU = iParent;
	parentType = PARENT_TU;
    }

    WebFormatContainerImpl(WebObjectsFactory iFactory, WebTemplateMetric iParent) {
	reset();

	this.factory = iFactory;
	this.parentTM = iParent;
	parentType = PARENT_TM;
    }

    /**
     * Returns every field except factory and parentType to its starting state, and creates a fresh
     * DOMSupport and perf manager.
     */
    private void reset() {
	defaultFormat = null;

	isPopulated = false;
	isCollapsed = false;

	parentAxis = null;
	parentTU = null;
	parentTM = null;

	headerFormat = null;
	gridFormat = null;
	subtotalHeaderFormat = null;
	subtotalGridFormat = null;

	headerFormatCache = null;
	gridFormatCache = null;
	subtotalHeaderFormatCache = null;
	subtotalGridFormatCache = null;

	ownerTemplate = null;

	domSupport = DOMSupport.newInstance();
	perfManager = new WebObjectsPerfManager();
    }

    /**
     * Asks whichever parent is set for its owner template, casting it to its Impl class, and keeps
     * the answer; a null result is simply requested again on the next call.
     */
    private WebTemplate getOwnerTemplate() {
	if (ownerTemplate == null) {
	    if (parentType == PARENT_AXIS) {
		ownerTemplate = ((WebAxisImpl) parentAxis).getOwnerTemplate();
	    } else if (parentType == PARENT_TU) {
		ownerTemplate = ((WebTemplateUnitImpl) parentTU)
			.getOwnerTemplate();
	    } else if (parentType == PARENT_TM) {
		ownerTemplate = ((WebTemplateMetricImpl) parentTM)
			.getOwnerTemplate();
	    }
	}

	return ownerTemplate;
    }

    /**
     * Builds a new WebFormat from every "prs" element anywhere below the cached node, together
     * with the default format. When there is no cache, a null list is passed instead.
     */
    private WebFormat getFormat(String formatName, Node cache) {
	WebFormatImpl format = new WebFormatImpl(factory, formatName, this);
	NodeList prsList = null;

	if (cache != null) {
	    prsList = ((Element) cache).getElementsByTagName("prs");
	}

	// Fetched from the session only once, then shared by every later getFormat call.
	if (defaultFormat == null) {
	    defaultFormat = DefaultFormatManager.getDefaultFormat(factory
		    .getIServerSession());
	}

	format.populateFormatPropertyGroup(prsList, defaultFormat);

	return format;
    }

    /**
     * Returns the header format, building it lazily from the cached XML and
     * the default format on first access.
     * 
     * @return WebFormat
     * 
     * @see com.ralrerix.web.objects.WebFormat
     * @see com.ralrerix.web.objects.WebFormatContainer#getHeaderFormat()
     */
    public WebFormat getHeaderFormat() {
	// init and finish bracket each public call, and the finally block closes the measurement even
	// on an early return or an exception.
	perfManager.init("WebFormatContainer.getHeaderFormat");
	try {
	    // Built only once; later calls return the same object, so changes made to it persist, and
	    // later edits to headerFormatCache no longer affect it.
	    if (headerFormat == null) {
		headerFormat = getFormat("header_format", headerFormatCache);
	    }

	    return headerFormat;
	} finally {
	    perfManager.finish();
	}
    }

    public WebFormat getGridFormat() {
	perfManager.init("WebFormatContainer.getGridFormat");
	try {
	    if (gridFormat == null) {
		gridFormat = getFormat("grid_format", gridFormatCache);
	    }

	    return gridFormat;
	} finally {
	    perfManager.finish();
	}
    }

    /**
     * Throws for a template metric parent before anything is built; otherwise the format is built
     * lazily like the header and grid formats.
     */
    public WebFormat getSubtotalHeaderFormat()
	    throws UnsupportedOperationException {
	perfManager.init("WebFormatContainer.getSubtotalHeaderFormat");
	try {
	    // A metric parent never receives subtotal caches from populate, so the request is refused
	    // outright.
	    if (parentType == PARENT_TM) {
		throw new UnsupportedOperationException(
			"Template Metric does not have subtotal header format.");
	    }

	    if (subtotalHeaderFormat == null) {
		subtotalHeaderFormat = getFormat("subtotal_header_format",
			subtotalHeaderFormatCache);
	    }

	    return subtotalHeaderFormat;
	} finally {
	    perfManager.finish();
	}
    }

    public WebFormat getSubtotalGridFormat()
	    throws UnsupportedOperationException {
	perfManager.init("WebFormatContainer.getSubtotalGridFormat");
	try {
	    if (parentType == PARENT_TM) {
		throw new UnsupportedOperationException(
			"Template Metric does not have subtotal grid format.");
	    }

	    if (subtotalGridFormat == null) {
		subtotalGridFormat = getFormat("subtotal_grid_format",
			subtotalGridFormatCache);
	    }

	    return subtotalGridFormat;
	} finally {
	    perfManager.finish();
	}
    }

    public void setDefaultFormats() {
	setDefaultFormats(false);
    }

    /**
     * Resets each format type this parent supports; a template metric skips types 3 and 4, which
     * would otherwise throw.
     */
    public void setDefaultFormats(boolean recursive) {
	perfManager.init("WebFormatContainer.setDefaultFormats");
	try {
	    // 1: header, 2: grid, 3: subtotal header, 4: subtotal grid
	    setDefaultFormat(1, recursive);
	    setDefaultFormat(2, recursive);

	    if (parentType != PARENT_TM) {
		setDefaultFormat(3, recursive);
		setDefaultFormat(4, recursive);
	    }
	} finally {
	    perfManager.finish();
	}
    }

    public void setDefaultFormat(int formatType)
	    throws IllegalArgumentException {
	setDefaultFormat(formatType, false);
    }

    /**
     * Format types are 1 header, 2 grid, 3 subtotal header and 4 subtotal grid. When the cache
     * holds child nodes, an unbuilt format is cleared through the template delta, while a built
     * one has every property flagged to use its default. In both cases the cache is then dropped.
     */
    public void setDefaultFormat(int formatType, boolean recursive)
	    throws IllegalArgumentException {
	perfManager.init("WebFormatContainer.setDefaultFormat");
	try {
	    switch (formatType) {
	    case 1: // header format
		// A missing or empty cache has nothing to clear, so no delta entry is written for it.
		if (headerFormatCache != null
			&& headerFormatCache.hasChildNodes()) {
		    if (headerFormat == null) {
			clearFormat("header_format");
		    } else {
			setFormatDefaultProp(headerFormat);
		    }
		}

		// Dropped even when it was already empty, so fillParentNode skips this type and the next
		// cache edit starts from a fresh element.
		headerFormatCache = null;
		break;
	    case 2: // grid format
		if (gridFormatCache != null && gridFormatCache.hasChildNodes()) {
		    if (gridFormat == null) {
			clearFormat("grid_format");
		    } else {
			setFormatDefaultProp(gridFormat);
		    }
		}

		gridFormatCache = null;
		break;
	    case 3: // subtotal header format
		// For a metric parent, cases 3 and 4 throw before any cache is read or changed.
		if (parentType == PARENT_TM) {
		    throw new UnsupportedOperationException(
			    "Template Metric does not have subtotal header format.");
		}

		if (subtotalHeaderFormatCache != null
			&& subtotalHeaderFormatCache.hasChildNodes()) {
		    if (subtotalHeaderFormat == null) {
			clearFormat("subtotal_header_format");
		    } else {
			setFormatDefaultProp(subtotalHeaderFormat);
		    }
		}

		subtotalHeaderFormatCache = null;
		break;
	    case 4: // subtotal grid format
		if (parentType == PARENT_TM) {
		    throw new UnsupportedOperationException(
			    "Template Metric does not have subtotal grid format.");
		}

		if (subtotalGridFormatCache != null
			&& subtotalGridFormatCache.hasChildNodes()) {
		    if (subtotalGridFormat == null) {
			clearFormat("subtotal_grid_format");
		    } else {
			setFormatDefaultProp(subtotalGridFormat);
		    }
		}

		subtotalGridFormatCache = null;
		break;
	    // Any other number, such as 0 or 5, is rejected.
	    default:
		throw new IllegalArgumentException("Unknown format type.");
	    }

	    // Template metric parents have no case here, so recursion stops at them.
	    if (recursive) {
		switch (parentType) {
		// Each axis element's container repeats the same call with recursive true, so the reset
		// can continue further down.
		case PARENT_AXIS:
		    for (int i = 0; i < parentAxis.size(); i++) {
			parentAxis.get(i).getFormatContainer()
				.setDefaultFormat(formatType, true);
		    }
		    break;

		case PARENT_TU:
		    // unit type 3: template metrics; grid format of the metrics
		    // unit maps to the header format of each metric
		    if (parentTU.getUnitType() == 3 && formatType == 2) {
			WebTemplateMetrics ins = (WebTemplateMetrics) parentTU
				.getTarget();
			for (int i = 0; i < ins.size(); i++) {
			    ins.get(i).getFormatContainer()
				    .setDefaultFormat(1, true);
			}
		    }
		    break;
		}
	    }
	} finally {
	    perfManager.finish();
	}
    }

    /**
     * Flags every property in every property set of the built format to use its default. A
     * WebObjectsException from reading the sets is rethrown unchecked, keeping its message and
     * error code.
     */
    private void setFormatDefaultProp(WebFormat format) {
	if (format == null) {
	    return;
	}

	WebPropertyGroup psList = null;
	try {
	    psList = format.getPropertySets();
	} catch (WebObjectsException e) {
	    throw new WebObjectsRuntimeException(e.getMessage(),
		    e.getErrorCode());
	}

	for (int i = 0; i < psList.size(); i++) {
	    WebPropertySet ps = psList.get(i);

	    for (int j = 0; j < ps.size(); j++) {
		WebProperty p = ps.get(j);
		p.setUseDefault(true);
	    }
	}
    }

    /**
     * Records a clear of one named format in the owner template's delta. An axis is identified by
     * its index, a type 3 unit through the metrics-wide call, any other unit by its target's ID
     * and type, and a metric by its metric's ID and type.
     */
    private void clearFormat(String formatName) {
	switch (parentType) {
	case PARENT_AXIS:
	    ((WebTemplateImpl) getOwnerTemplate()).getTemplateDelta()
		    .appendClearFormatAxisToDelta(
			    String.valueOf(parentAxis.getIndex()), formatName);
	    break;

	case PARENT_TU:
	    if (parentTU.getUnitType() == 3) {
		((WebTemplateImpl) getOwnerTemplate()).getTemplateDelta()
			.appendClearFormatMetricsToDelta(formatName);
	    } else {
		((WebTemplateImpl) getOwnerTemplate())
			.getTemplateDelta()
			.appendClearFormatUnitToDelta(
				String.valueOf(((WebTemplateUnitImpl) parentTU)
					.getOITarget().getID()),
				String.valueOf(((WebTemplateUnitImpl) parentTU)
					.getOITarget().getType()), formatName);
	    }
	    break;

	case PARENT_TM:
	    ((WebTemplateImpl) getOwnerTemplate()).getTemplateDelta()
		    .appendClearFormatUnitToDelta(
			    String.valueOf(parentTM.getMetric().getID()),
			    String.valueOf(parentTM.getMetric().getType()),
			    formatName);
	    break;
	}
    }

    public void setDefaultForProperty(int formatType, String propertySetName,
	    String propertyName) throws IllegalArgumentException,
	    UnsupportedOperationException {
	setDefaultForProperty(formatType, propertySetName, propertyName, false);
    }

    /**
     * Resets one property to its default in the chosen format, with the same format type checks as
     * setDefaultFormat.
     */
    public void setDefaultForProperty(int formatType, String propertySetName,
	    String propertyName, boolean recursive)
	    throws IllegalArgumentException, UnsupportedOperationException {
	perfManager.init("WebFormatContainer.setDefaultForProperty");
	try {
	    WebFormat format;

	    switch (formatType) {
	    case 1: // header format
		format = headerFormat;
		break;

	    case 2: // grid format
		format = gridFormat;
		break;

	    case 3: // subtotal header format
		if (parentType == PARENT_TM) {
		    throw new UnsupportedOperationException(
			    "Template Metric does not have subtotal header format.");
		}

		format = subtotalHeaderFormat;
		break;

	    case 4: // subtotal grid format
		if (parentType == PARENT_TM) {
		    throw new UnsupportedOperationException(
			    "Template Metric does not have subtotal grid format.");
		}

		format = subtotalGridFormat;
		break;

	    default:
		throw new IllegalArgumentException("Unknown format type.");
	    }

	    // Reads the field instead of calling the getter, so this never builds the format. An
	    // unbuilt format has its cache XML and the delta updated instead, with an empty value and
	    // defaultProp set to true.
	    if (format != null) {
		try {
		    // A WebObjectsException from any lookup in this chain is rethrown unchecked with its
		    // message and error code.
		    format.getPropertySets()
			    .getItemByName(propertySetName)
			    .getItemByName(propertyName).setUseDefault(true);
		} catch (WebObjectsException e) {
		    throw new WebObjectsRuntimeException(e.getMessage(),
			    e.getErrorCode());
		}
	    } else {
		changeDeltaModifyCache(formatType, propertySetName,
			propertyName, "", true);
	    }

	    // Recursion follows the same rules as in setDefaultFormat: every axis element gets the
	    // same type, and the grid format of a type 3 unit maps to each metric's header format.
	    if (recursive) {
		switch (parentType) {
		case PARENT_AXIS:
		    for (int i = 0; i < parentAxis.size(); i++) {
			parentAxis
				.get(i)
				.getFormatContainer()
				.setDefaultForProperty(formatType,
					propertySetName, propertyName, true);
		    }
		    break;

		case PARENT_TU:
		    if (parentTU.getUnitType() == 3 && formatType == 2) {
			WebTemplateMetrics ins = (WebTemplateMetrics) parentTU
				.getTarget();
			for (int i = 0; i < ins.size(); i++) {
			    ins.get(i)
				    .getFormatContainer()
				    .setDefaultForProperty(1,
					    propertySetName, propertyName,
					    true);
			}
		    }
		    break;
		}
	    }
	} finally {
	    perfManager.finish();
	}
    }

    public void setFormatProperty(int formatType, String propertySetName,
	    String propertyName, String value)
	    throws IllegalArgumentException, UnsupportedOperationException {
	setFormatProperty(formatType, propertySetName, propertyName, value,
		false);
    }

    /**
     * Sets one property value, using the same format type checks, in-place edit or cache fallback,
     * and recursion as setDefaultForProperty. The cache fallback passes defaultProp false, so the
     * property is added to the XML or updated there.
     */
    public void setFormatProperty(int formatType, String propertySetName,
	    String propertyName, String value, boolean recursive) {
	perfManager.init("WebFormatContainer.setFormatProperty");
	try {
	    WebFormat format;

	    switch (formatType) {
	    case 1: // header format
		format = headerFormat;
		break;

	    case 2: // grid format
		format = gridFormat;
		break;

	    case 3: // subtotal header format
		if (parentType == PARENT_TM) {
		    throw new UnsupportedOperationException(
			    "Template Metric does not have subtotal header format.");
		}

		format = subtotalHeaderFormat;
		break;

	    case 4: // subtotal grid format
		if (parentType == PARENT_TM) {
		    throw new UnsupportedOperationException(
			    "Template Metric does not have subtotal grid format.");
		}

		format = subtotalGridFormat;
		break;

	    default:
		throw new IllegalArgumentException("Unknown format type.");
	    }

	    if (format != null) {
		try {
		    format.getPropertySets()
			    .getItemByName(propertySetName)
			    .getItemByName(propertyName).setValue(value);
		} catch (WebObjectsException e) {
		    throw new WebObjectsRuntimeException(e.getMessage(),
			    e.getErrorCode());
		}
	    } else {
		changeDeltaModifyCache(formatType, propertySetName,
			propertyName, value, false);
	    }

	    if (recursive) {
		switch (parentType) {
		case PARENT_AXIS:
		    for (int i = 0; i < parentAxis.size(); i++) {
			parentAxis
				.get(i)
				.getFormatContainer()
				.setFormatProperty(formatType, propertySetName,
					propertyName, value, true);
		    }
		    break;

		case PARENT_TU:
		    if (parentTU.getUnitType() == 3 && formatType == 2) {
			WebTemplateMetrics ins = (WebTemplateMetrics) parentTU
				.getTarget();
			for (int i = 0; i < ins.size(); i++) {
			    ins.get(i)
				    .getFormatContainer()
				    .setFormatProperty(1,
					    propertySetName, propertyName,
					    value, true);
			}
		    }
		    break;
		}
	    }
	} finally {
	    perfManager.finish();
	}
    }

    /**
     * Accepts the parent's four format nodes, any of which may be null. ownerDoc comes from the
     * first non-null node in header, grid, subtotal header, subtotal grid order, or is a new empty
     * document if all four are null. WebFormat objects that are already built are left untouched.
     */
    void populate(Node format_header, Node format_grid,
	    Node subtotal_header_format, Node subtotal_grid_format) {
	if (format_header != null) {
	    ownerDoc = format_header.getOwnerDocument();
	} else if (format_grid != null) {
	    ownerDoc = format_grid.getOwnerDocument();
	} else if (subtotal_header_format != null) {
	    ownerDoc = subtotal_header_format.getOwnerDocument();
	} else if (subtotal_grid_format != null) {
	    ownerDoc = subtotal_grid_format.getOwnerDocument();
	} else {
	    ownerDoc = domSupport.newDocument();
	}

	this.headerFormatCache = format_header;
	this.gridFormatCache = format_grid;

	// A template metric keeps its subtotal caches null whatever nodes are passed.
	if (parentType == PARENT_AXIS || parentType == PARENT_TU) {
	    this.subtotalHeaderFormatCache = subtotal_header_format;
	    this.subtotalGridFormatCache = subtotal_grid_format;
	}

	isPopulated = true;
	isCollapsed = false;
    }

    /**
     * Finds which built format of this container the object is by reference identity, then
     * forwards the property's set name, name, value and use-default flag. An object matching none
     * of the four throws.
     */
    void changeDeltaModifyCache(WebFormat format, WebProperty property) {
	int formatType = 0;

	if (format == headerFormat) {
	    formatType = 1;
	} else if (format == gridFormat) {
	    formatType = 2;
	} else if (format == subtotalHeaderFormat) {
	    formatType = 3;
	} else if (format == subtotalGridFormat) {
	    formatType = 4;
	} else {
	    throw new WebObjectsRuntimeException(
		    "Input parameter is not a format object in this container.");
	}

	changeDeltaModifyCache(
		formatType,
		((WebPropertyImpl) property).parentPS.getName(),
		property.getName(),
		property.getValue(),
		property.getUseDefault()
			);
    }

    /**
     * Applies one property change to the cached XML, then appends the same change to the owner
     * template's delta. If the cache for the format type is missing, it is first created as an
     * empty element in ownerDoc.
     */
    void changeDeltaModifyCache(int formatType, String setName,
	    String propertyName, String value, boolean defaultProp) {
	Node cache = null;

	if (formatType == 1) {
	    if (headerFormatCache == null) {
		headerFormatCache = ownerDoc.createElement("header_format");
	    }
	    cache = headerFormatCache;
	} else if (formatType == 2) {
	    if (gridFormatCache == null) {
		gridFormatCache = ownerDoc.createElement("grid_format");
	    }
	    cache = gridFormatCache;
	} else if (formatType == 3) {
	    if (subtotalHeaderFormatCache == null) {
		subtotalHeaderFormatCache = ownerDoc
			.createElement("subtotal_header_format");
	    }
	    cache = subtotalHeaderFormatCache;
	} else if (formatType == 4) {
	    if (subtotalGridFormatCache == null) {
		subtotalGridFormatCache = ownerDoc
			.createElement("subtotal_grid_format");
	    }
	    cache = subtotalGridFormatCache;
	} else {
	    throw new WebObjectsRuntimeException(
		    "Input parameter is not a format object in this container.");
	}

	// After the search, e_prs and e_pr still refer to the last elements examined. The two flags,
	// not null checks, decide whether those elements are the matches.
	Element e_pr = null;
	Element e_prs = null;
	WebProperty p = null;
	boolean propertySetExist = false;
	boolean propertyExist = false;

	// find property set
	NodeList nl_prs = cache.getChildNodes();
	// Only direct "prs" children whose n attribute equals setName count. The first match ends the
	// search, even when the property is not found inside it.
	for (int i = 0; i < nl_prs.getLength(); i++) {
	    e_prs = (Element) nl_prs.item(i);

	    if (!"prs".equals(e_prs.getNodeName())) {
		continue;
	    }

	    if (e_prs.getAttribute("n").equals(setName)) {
		propertySetExist = true;
		// find property
		NodeList nl_pr = e_prs.getChildNodes();
		for (int j = 0; j < nl_pr.getLength(); j++) {
		    e_pr = (Element) nl_pr.item(j);

		    if (!"pr".equals(e_pr.getNodeName())) {
			continue;
		    }

		    if (e_pr.getAttribute("n").equals(propertyName)) {
			propertyExist = true;
			break;
		    }
		}
		break;
	    }
	}

	// These values come from the matched XML or from the session default format, and all of them
	// feed the delta call at the end.
	String set_ID = null;
	String set_PCC = null;
	String pr_PRI = null;
	String pr_DT = null;

	if (propertySetExist) {
	    set_ID = e_prs.getAttribute("did");
	    set_PCC = e_prs.getAttribute("cc");

	    if (propertyExist) {
		pr_PRI = e_pr.getAttribute("pri");
		pr_DT = e_pr.getAttribute("dt");

		// Resetting to the default removes the pr element. The pcc count drops by one, for example
		// from "3" to "2".
		if (defaultProp) {
		    // remove property
		    e_prs.removeChild(e_pr);
		    try {
			int iPCC = Integer.parseInt(e_prs.getAttribute("pcc"));
			e_prs.setAttribute("pcc", String.valueOf(iPCC - 1));
		    } catch (NumberFormatException ex) {
			// invalid count is left unchanged
		    }

		    // The set is removed only when it has no child node of any kind.
		    if (!e_prs.hasChildNodes()) {
			// remove property set
			cache.removeChild(e_prs);
		    }
		} else {
		    // modify property
		    e_pr.setAttribute("v", value);
		    e_pr.setAttribute("pru", "0");
		}
	    } else {
		// get some info from Int server
		try {
		    // The set exists but the property does not, so the property's ID, type, name and
		    // default value are read from the session default format. With defaultProp true the
		    // XML stays unchanged, but the delta still records the reset.
		    p = DefaultFormatManager
			    .getDefaultFormat(factory.getIServerSession())
			    .getPropertySets().getItemByName(setName)
			    .getItemByName(propertyName);
		} catch (WebObjectsException e) {
		    throw new WebObjectsRuntimeException(e.getMessage(),
			    e.getErrorCode());
		}
		pr_PRI = String.valueOf(p.getID());
		pr_DT = String.valueOf(p.getType());
		if (!defaultProp) {
		    // add property
		    e_pr = ownerDoc.createElement("pr");

		    e_pr.setAttribute("n", p.getName());
		    e_pr.setAttribute("pri", String.valueOf(p.getID()));
		    e_pr.setAttribute("dt", String.valueOf(p.getType()));
		    e_pr.setAttribute("v", value);
		    e_pr.setAttribute("pdv", p.getDefaultValue());
		    e_pr.setAttribute("pru", "0");

		    // The new property is appended to the matched set, and pcc rises by one, for example
		    // from "2" to "3".
		    e_prs.appendChild(e_pr);

		    // change pcc
		    try {
			int iPCC = Integer.parseInt(e_prs.getAttribute("pcc"));
			e_prs.setAttribute("pcc", String.valueOf(iPCC + 1));
		    } catch (NumberFormatException ex) {
			// invalid count is left unchanged
		    }
		}
	    }
	} else {
	    // No matching set exists. The set's did comes from the default format, and cc is the
	    // number of properties in that set, so a set of 12 gives "12". With defaultProp false, a
	    // new prs is built with pcc "1" that holds only this property.
	    WebPropertySet p_set = null;
	    // get some info from Int server
	    try {
		p_set = DefaultFormatManager
			.getDefaultFormat(factory.getIServerSession())
			.getPropertySets().getItemByName(setName);
	    } catch (WebObjectsException e) {
		throw new WebObjectsRuntimeException(e.getMessage(),
			e.getErrorCode());
	    }
	    set_ID = p_set.getID();
	    set_PCC = String.valueOf(p_set.size());

	    p = p_set.getItemByName(propertyName);
	    pr_PRI = String.valueOf(p.getID());
	    pr_DT = String.valueOf(p.getType());
	    if (!defaultProp) {
		// create property set
		e_prs = ownerDoc.createElement("prs");

		e_prs.setAttribute("n", setName);
		e_prs.setAttribute("cc", set_PCC);
		e_prs.setAttribute("pcc", "1");
		e_prs.setAttribute("did", set_ID);

		cache.appendChild(e_prs);

		// create property
		e_pr = ownerDoc.createElement("pr");

		e_pr.setAttribute("n", p.getName());
		e_pr.setAttribute("pri", String.valueOf(p.getID()));
		e_pr.setAttribute("dt", String.valueOf(p.getType()));
		e_pr.setAttribute("v", value);
		e_pr.setAttribute("pdv", p.getDefaultValue());
		e_pr.setAttribute("pru", "0");

		e_prs.appendChild(e_pr);
	    }
	}

	// change delta
	switch (parentType) {
	// Every path ends here, including a reset that removed nothing from the XML. The target is
	// addressed as in clearFormat, and the numeric type is turned back into its element name.
	case PARENT_AXIS:
	    ((WebTemplateImpl) getOwnerTemplate()).getTemplateDelta()
		    .appendFormatAxisToDelta(
			    String.valueOf(parentAxis.getIndex()),
			    translateFormatName(formatType), setName, set_ID,
			    set_PCC, propertyName, pr_PRI, pr_DT, value,
			    defaultProp);
	    break;

	case PARENT_TU:
	    if (parentTU.getUnitType() == 3) {
		((WebTemplateImpl) getOwnerTemplate())
			.getTemplateDelta()
			.appendFormatMetricsToDelta(
				translateFormatName(formatType), setName,
				set_ID, set_PCC, propertyName, pr_PRI, pr_DT,
				value, defaultProp);
	    } else {
		WebObjectInfo oi = ((WebTemplateUnitImpl) parentTU).getOITarget();

		((WebTemplateImpl) getOwnerTemplate())
			.getTemplateDelta()
			.appendFormatUnitToDelta(String.valueOf(oi.getID()),
				String.valueOf(oi.getType()),
				translateFormatName(formatType), setName,
				set_ID, set_PCC, propertyName, pr_PRI, pr_DT,
				value, defaultProp);
	    }
	    break;

	case PARENT_TM:
	    ((WebTemplateImpl) getOwnerTemplate()).getTemplateDelta()
		    .appendFormatUnitToDelta(
			    String.valueOf(parentTM.getMetric().getID()),
			    String.valueOf(parentTM.getMetric().getType()),
			    translateFormatName(formatType), setName, set_ID,
			    set_PCC, propertyName, pr_PRI, pr_DT, value,
			    defaultProp);
	    break;
	}
    }

    /**
     * Any number outside 1 to 4 throws, although changeDeltaModifyCache has already rejected such
     * values before it reaches this point.
     */
    private String translateFormatName(int formatType) {
	switch (formatType) {
	case 1:
	    return "header_format";

	case 2:
	    return "grid_format";

	case 3:
	    return "subtotal_header_format";

	case 4:
	    return "subtotal_grid_format";
	}

	throw new WebObjectsRuntimeException("Invalid format type.");
    }

    /**
     * Deep-copies each cache that has child nodes into doc with importNode, so the copies can be
     * attached to parentNode even when doc differs from ownerDoc. Caches are written in header,
     * grid, subtotal header, subtotal grid order and are not themselves modified.
     */
    void fillParentNode(Document doc, Node parentNode) {
	Node n = null;

	if (headerFormatCache != null && headerFormatCache.hasChildNodes()) {
	    n = doc.importNode(headerFormatCache, true);
	    parentNode.appendChild(n);
	}

	if (gridFormatCache != null && gridFormatCache.hasChildNodes()) {
	    n = doc.importNode(gridFormatCache, true);
	    parentNode.appendChild(n);
	}

	if (subtotalHeaderFormatCache != null
		&& subtotalHeaderFormatCache.hasChildNodes()) {
	    n = doc.importNode(subtotalHeaderFormatCache, true);
	    parentNode.appendChild(n);
	}

	if (subtotalGridFormatCache != null
		&& subtotalGridFormatCache.hasChildNodes()) {
	    n = doc.importNode(subtotalGridFormatCache, true);
	    parentNode.appendChild(n);
	}
    }
}
