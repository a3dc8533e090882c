/*
 * Builds the objects list, template axis units, styles and property tags of a simplified XML form
 * of a report or view grid. For each unit on an axis it adds an entry under an objects tag and,
 * unless the page-by XML places that unit on the page-by, a unit element on the axis tag. One
 * RefIDCounter per pass hands out consecutive rfd numbers, and the rfds map keeps the
 * object-id-to-rfd link so axis units can point back at their object entries. The pageByXML
 * parameter is parsed lazily into a PageByInfo. Subclasses supply metric and custom group output
 * and pick mobile-optimized or number-only style output.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebCSSHelper;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebFormatIterator;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebSubTitles;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Map;

import org.xml.sax.SAXException;

abstract class AbstractSimplifiedReportXMLTransform extends AbstractReportXMLTransform {
    private static final String CLASS_NAME = AbstractSimplifiedReportXMLTransform.class.getName();
    private PageByInfo _pageByInfo;
    /**
     * Maps the key parentID + id (parentID is empty for top-level objects) to the rfd string given
     * to that object, filled by both element-adding methods and read when an attribute unit is put
     * on an axis.
     */
    HashList rfds;
    /**
     * Holds the page-by XML text; an empty value, the default, means no page-by info, and
     * isPageByInfoSet tests exactly that.
     */
    public FormalParameter _pageByXml;
    public static final String FP_PAGE_BY_XML = "pageByXML";
    /**
     * Boolean parameter, false by default, that decides whether unit formats are written under
     * each unit element.
     */
    private FormalParameter _includeMDProperties;
    public static final String FP_INCLUDE_MD_PROPERTIES = "includeMDProperties";
    private static final String EMPTY_GUID = "00000000000000000000000000000000";
    /**
     * The position of each name in this array is the numeric property-set id written in
     * mobile-optimized styles, so the order set in the static block must stay fixed.
     */
    private static final String[] mobileFormatPropertySetNames;

    /**
     * Registers both formal parameters with their defaults; the rfds map starts empty for each
     * transform instance.
     */
    public AbstractSimplifiedReportXMLTransform() {
        rfds = new HashList();
        _pageByXml = addFormalParameter("pageByXML", 1, "",
                "Page-by information in the form of an XML");
        _includeMDProperties = addFormalParameter("includeMDProperties", 4, Boolean.FALSE,
                "Whether to include MD properties in the XML.");
    }

    /**
     * When true, renderStyles writes numeric ids instead of names, skips default-valued
     * properties, and getPropSetId drops property sets missing from mobileFormatPropertySetNames.
     */
    abstract boolean isOptimizeMobileXML();

    /**
     * When true, renderStyles asks the CSS helper for format type 1 only and writes only the
     * FormattingNumber property set.
     */
    abstract boolean renderMetricNumberFormattingOnly();

    /**
     * Walks the axis units in order and dispatches on the unit type code: 3 metrics, 1 attribute,
     * 2 dimension, 4 custom group, 5 consolidation; any other code adds nothing. All calls share
     * rIDCounter, so the order of units fixes the rfd numbers.
     */
    void addAxisEltsToObjectsAndAxis(WebAxis axis, Tag objects, Tag axisElt, RefIDCounter rIDCounter)
            throws WebObjectsException, WebBeanException {
        for (int i = 0; i < axis.size(); i++) {
            WebTemplateUnit unit = axis.get(i);
            Tag unitElt = null;
            switch (unit.getUnitType()) {
                case 3:
                    unitElt = addMetricsToObjectsAndAxis(objects, axisElt, rIDCounter);
                    break;

                case 1:
                    unitElt = addAttributeToObjectsAndAxis(unit, objects, axisElt, rIDCounter);
                    break;

                case 2:
                    unitElt = addDimensionToObjectsAndAxis(unit, objects, axisElt, rIDCounter);
                    break;

                case 4:
                    unitElt = addCustomGroupToObjectsAndAxis(unit, objects, axisElt, rIDCounter);
                    break;

                case 5:
                    unitElt = addConsolidationToObjectsAndAxis(unit, objects, axisElt, rIDCounter);
                    break;
            }
            // The page-by hook runs only for page-by axes (index 3) and only when a unit element
            // was made; dimensions always return null and call the hook themselves for each
            // sub-attribute.
            if (unitElt != null && axis.getIndex() == 3) addPageByInformation(unitElt, unit);
        }

    }

    /**
     * Empty hook that subclasses can override to add page-by details to a unit element on the
     * page-by axis.
     */
    void addPageByInformation(Tag unitElt, WebTemplateUnit webTemplateUnit) {
    }

    abstract Tag addMetricsToObjectsAndAxis(Tag tag, Tag tag1, RefIDCounter refidcounter)
            throws WebObjectsException, WebBeanException;

    abstract Tag addCustomGroupToObjectsAndAxis(WebTemplateUnit webtemplateunit, Tag tag, Tag tag1, RefIDCounter refidcounter)
            throws WebObjectsException, WebBeanException;

    /**
     * Adds the attribute entry, then one form entry per form, each taking the next rfd. With the
     * counter at 5, the attribute gets rfd 5 and two forms get 6 and 7. The page-by check uses the
     * rfd read before any increment, which is the one the attribute receives.
     */
    private Tag addAttributeToObjectsAndAxis(WebTemplateUnit unit, Tag objects, Tag axisElt, RefIDCounter rIDCounter)
            throws WebObjectsException, WebBeanException {
        Tag unitElt = null;
        WebTemplateAttribute attribute = (WebTemplateAttribute) unit.getTarget();
        WebObjectInfo info = attribute.getAttributeInfo();
        int currentRfdCounter = rIDCounter.getCurrentRefID();
        Tag o = addElementToObjectsTag(objects, "attribute", info.getType(), info.getID(), getTemplateUnitName(unit),
                rIDCounter.getAndIncrementRefID());

        addAttributeFormsToObjectsTag(o, attribute, rIDCounter);
        // The unit's rfd comes from the rfds entry just stored under the attribute id with an
        // empty parent, so in the example above the unit carries rfd 5.
        if (!isUnitInPageBy(info, currentRfdCounter)) {
            unitElt = addUnitToTemplateAxis(axisElt, unit, 1, rfds
                    .get(((WebTemplateAttribute) unit.getTarget()).getAttributeInfo().getID()).toString());
        }
        return unitElt;
    }


    /**
     * Forms are keyed in rfds as attribute ID + form ID, so the same form id under two attributes
     * stays apart; a null forms collection adds nothing and uses no rfd.
     */
    protected void addAttributeFormsToObjectsTag(Tag objects, WebTemplateAttribute attribute, RefIDCounter rIDCounter) {
        WebAttributeForms attrForms = attribute.getForms();
        if (attrForms != null) {
            WebObjectInfo attrInfo = attribute.getAttributeInfo();

            for (int i = 0; i < attrForms.size(); i++) {
                WebAttributeForm form = attrForms.get(i);
                addAttributeFormToObjectsTag(objects, form.getID(), form.getUseName(), rIDCounter.getAndIncrementRefID(),
                        attrInfo.getID(), form.getBaseAttributeFormType(), form.isIDForm());
            }

        }
    }
    
    /**
     * Checks page-by and adds the unit before the counter moves, then getAndIncrementRefID returns
     * that same number for the object entry, so the unit and the consolidation share one rfd.
     */
    private Tag addConsolidationToObjectsAndAxis(WebTemplateUnit unit, Tag objects, Tag axisElt, RefIDCounter rIDCounter)
            throws WebObjectsException, WebBeanException {
        Tag unitElt = null;
        WebObjectInfo info = ReportTransformHelper.getWebObjectInfo(unit);
        if (!isUnitInPageBy(info, rIDCounter.getCurrentRefID()))
            unitElt = addUnitToTemplateAxis(axisElt, unit, 5, String.valueOf(rIDCounter.getCurrentRefID()));
        addElementToObjectsTag(objects, "consolidation", info.getType(), info.getID(), getTemplateUnitName(unit),
                rIDCounter.getAndIncrementRefID());
        return unitElt;
    }

    /**
     * The axis index picks the grid titles: 1 rows, 2 columns, 3 page-by; any other index writes
     * nothing. Each sub-title attribute becomes its own type-1 unit, and its forms are nested
     * under the attribute entry.
     */
    private Tag addDimensionToObjectsAndAxis(WebTemplateUnit unit, Tag objects, Tag axisElt, RefIDCounter rIDCounter)
            throws WebObjectsException, WebBeanException {
        WebGridTitles gridTitles = null;
        switch (unit.getAxisIndex()) {
            case 1:
                gridTitles = getWebReportGrid().getRowTitles();
                break;

            case 2:
                gridTitles = getWebReportGrid().getColumnTitles();
                break;

            case 3:
                gridTitles = getWebReportGrid().getPageTitles();
                break;
        }
        if (gridTitles != null) {
            // Unit positions are 1-based while the titles list is 0-based, hence the minus one.
            WebSubTitles subTitles = gridTitles.get(unit.getPosition() - 1).getGridSubTitles();
            for (int i = 0; i < subTitles.size(); i++) {
                WebSubTitle subTitle = subTitles.get(i);
                WebObjectInfo attr = subTitle.getTarget();
                Tag unitElt = null;
                if (!isUnitInPageBy(attr, rIDCounter.getCurrentRefID())) {
                    // Uses the current rfd without moving the counter; the attribute entry below
                    // then takes that same value, tying the unit to it.
                    unitElt = addUnitToTemplateAxis(axisElt, unit, 1, String.valueOf(rIDCounter.getCurrentRefID()));
                    if (unit.getAxisIndex() == 3) addPageByInformation(unitElt, unit);
                }
                Tag attrElt = addElementToObjectsTag(objects, "attribute", attr.getType(), attr.getID(), subTitle.getName(),
                        rIDCounter.getAndIncrementRefID());
                WebSubTitles _subTitles = subTitle.getSubTitles();
                for (int k = 0; k < _subTitles.size(); k++) {
                    WebSubTitle _subTitle = _subTitles.get(k);
                    // Form rfds are keyed by the attribute ID + form ID, like the forms in
                    // addAttributeFormsToObjectsTag.
                    addElementToObjectsTag(attrElt, "form", _subTitle.getTarget().getType(), _subTitle.getTarget().getID(),
                            _subTitle.getName(), rIDCounter.getAndIncrementRefID(), attr.getID());
                }

            }

        }
        // Always null, so the caller's page-by hook does not run a second time for a dimension.
        return null;
    }

    /**
     * The alias wins when it is non-empty; otherwise the unit's own name is used.
     */
    String getTemplateUnitName(WebTemplateUnit unit) {
        return StringUtils.isNotEmpty(unit.getAlias()) ? unit.getAlias() : unit.getName();
    }

    /**
     * An empty rfd gives a unit element with only unit_type, and neither rfd nor format; the
     * format is also skipped when unit is null.
     */
    Tag addUnitToTemplateAxis(Tag axisTag, WebTemplateUnit unit, int unitType, String rfd) throws WebObjectsException,
            WebBeanException {
        Tag unitTag = axisTag.addChild("unit");
        unitTag.setAttribute("unit_type", String.valueOf(unitType));
        if (StringUtils.isNotEmpty(rfd)) {
            unitTag.setAttribute("rfd", rfd);
            if (unit != null) renderTemplateUnitFormat(unitTag, unit);
        }
        return unitTag;
    }

    /**
     * The four child elements are added header, grid, subtotal header, subtotal grid, and that add
     * order sets their order in the XML, not the order they are filled below.
     */
    private void renderTemplateUnitFormat(Tag unitTag, WebTemplateUnit unit) throws WebObjectsException, WebBeanException {
        if (isIncludeMDProperties()) {
            WebFormat gridFormat = unit.getFormatContainer().getGridFormat();
            WebFormat headerFormat = unit.getFormatContainer().getHeaderFormat();
            WebFormat subtotalGridFormat = unit.getFormatContainer().getSubtotalGridFormat();
            WebFormat subtotalHeaderFormat = unit.getFormatContainer().getSubtotalHeaderFormat();
            Tag headerFormatElt = unitTag.addChild("header_format");
            Tag gridFormatElt = unitTag.addChild("grid_format");
            Tag subtotalsHeaderFormatElt = unitTag.addChild("subtotal_header_format");
            Tag subtotalsGridFormatElt = unitTag.addChild("subtotal_grid_format");
            renderFormat(gridFormatElt, gridFormat);
            renderFormat(headerFormatElt, headerFormat);
            renderFormat(subtotalsGridFormatElt, subtotalGridFormat);
            renderFormat(subtotalsHeaderFormatElt, subtotalHeaderFormat);
        }
    }

    boolean isIncludeMDProperties() {
        // Casts to Boolean, matching the Boolean.FALSE default registered in the constructor.
        return ((Boolean) _includeMDProperties.getValue()).booleanValue();
    }

    /**
     * Walks each property set and each property within it. A prs element is made only on the first
     * non-default property, so a set with all defaults writes nothing. A null format leaves the
     * parent empty.
     */
    void renderFormat(Tag parentTag, WebFormat format) throws WebObjectsException, WebBeanException {
        if (format == null) return;
        WebFormatIterator iterator = format.getIterator();
        do {
            if (!iterator.nextPropertySet()) break;
            Tag propSetTag = null;
            do {
                if (!iterator.nextProperty())
                    break;
                if (iterator.getUseDefault())
                    continue;
                if (propSetTag == null) {
                    propSetTag = parentTag.addChild("prs");
                    propSetTag.setAttribute("n", iterator.getPropertySetName());
                }
                Tag propTag = propSetTag.addChild("pr");
                propTag.setAttribute("pri", String.valueOf(iterator.getPropertyID()));
                propTag.setAttribute("v", XMLUtils.escapeString(iterator.getValue()));
            } while (true);
        } while (true);
    }

    /**
     * Passes an empty parentID, so the rfds key is just the element id.
     */
    Tag addElementToObjectsTag(Tag objects, String type, int eleType, String eleID, String eleName, int rIDCounter) {
        return addElementToObjectsTag(objects, type, eleType, eleID, eleName, rIDCounter, "");
    }

    /**
     * Form entries always carry type "21"; id_form="1" is written only for ID forms and left out
     * otherwise.
     */
    protected Tag addAttributeFormToObjectsTag(Tag objects, String id, String name, int rfd, String parentID, int baseFormType, boolean isIDForm) {
        Tag attrFormTag = objects.addChild("form");
        attrFormTag.setAttribute("type", "21");
        attrFormTag.setAttribute("base_form_type", String.valueOf(baseFormType));
        attrFormTag.setAttribute("id", id);
        // Names are escaped because they are free text placed into XML attributes.
        attrFormTag.setAttribute("name", XMLUtils.escapeString(name));
        attrFormTag.setAttribute("rfd", String.valueOf(rfd));
        if (isIDForm) {
            attrFormTag.setAttribute("id_form", "1");
        }
        rfds.put(new StringBuilder().append(parentID).append(id).toString(), String.valueOf(rfd));
        return attrFormTag;
    }

    private Tag addElementToObjectsTag(Tag objects, String elementName, int type, String id, String name, int rfd,
            String parentID) {
        Tag objectTag = objects.addChild(elementName);
        objectTag.setAttribute("type", String.valueOf(type));
        objectTag.setAttribute("id", id);
        objectTag.setAttribute("name", XMLUtils.escapeString(name));
        objectTag.setAttribute("rfd", String.valueOf(rfd));
        rfds.put(new StringBuilder().append(parentID).append(id).toString(), String.valueOf(rfd));
        return objectTag;
    }

    /**
     * Returns false for a null object or when no page-by XML is set; otherwise PageByInfo decides
     * using the object and the rfd it will carry.
     */
    boolean isUnitInPageBy(WebObjectInfo objectInfo, int currRfd) {
        if (objectInfo == null)
            return false;
        boolean rc = false;
        if (isPageByInfoSet())
            rc = getPageByInfo().isInPageBy(objectInfo, currRfd);
        return rc;
    }

    boolean isPageByInfoSet() {
        boolean rc = false;
        if (StringUtils.isNotEmpty(_pageByXml.getValue().toString()))
            rc = true;
        return rc;
    }

    /**
     * Parses the XML once and caches the result. If parsing throws SAXException, a warning is
     * logged and null is returned, and because the field is still null the next call tries to
     * parse again.
     */
    PageByInfo getPageByInfo() {
        if (_pageByInfo == null && isPageByInfoSet()) try {
            _pageByInfo = new PageByInfo(_pageByXml.getValue().toString());
        } catch (SAXException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getPageByInfo", e.getLocalizedMessage());
        }
        return _pageByInfo;
    }

    /**
     * stid is written only when non-empty; rfd is always written.
     */
    Tag addOITag(Tag parentTag, String rfd, String stid) {
        Tag oiTag = parentTag.addChild("oi");
        if (StringUtils.isNotEmpty(stid))
            oiTag.setAttribute("stid", stid);
        oiTag.setAttribute("rfd", String.valueOf(rfd));
        return oiTag;
    }

    /**
     * Only reports can merge row headers. The result flag bit 0x40000 turns it off: flags 0x40001
     * & 0x40000 give 0x40000 > 0, so false. Otherwise the system preference decides, defaulting to
     * true when it is missing, when no preferences exist, or when reading them fails.
     */
    protected boolean isMergeRowHeaders() {
        if (isReport()) {
            if ((getReportBean().getResultFlags() & 0x40000) > 0) {
                return false;
            } else {
                try {
                    Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
                    if (prefs == null || prefs.getBooleanValue("isMergeRowHeadersNewBehavior", true)) return true;
                    return false;
                } catch (PreferencesException pe) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "isMergeRowHeaders", "EXCEPTION", pe);
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * False whenever no page-by XML is set; otherwise PageByInfo decides.
     */
    boolean metricsAreOnPageBy() {
        boolean rval = false;
        if (isPageByInfoSet())
            rval = getPageByInfo().hasMetricsOnPageBy();
        return rval;
    }

    /**
     * Uses only the metric's grid format, not its header or subtotal formats.
     */
    void addMetricFormattingProperties(WebTemplateMetric metric, Tag tag) throws WebObjectsException {
        addMetricFormattingProperties(metric.getFormatContainer().getGridFormat(), tag);
    }

    void addMetricFormattingProperties(WebFormat format, Tag tag) throws WebObjectsException {
        if (format != null) {
            // The number format string becomes the text of the format element, and the other
            // FormattingNumber values become attributes; currency symbol and thousand separator
            // are escaped since they can hold any character.
            Tag formatTag = tag.addChild("format");
            formatTag.addTextChild(format.getValue("FormattingNumber", "Format"), true);
            formatTag.setAttribute("dp", format.getValue("FormattingNumber", "DecimalPlaces"));
            formatTag.setAttribute("nn", format.getValue("FormattingNumber", "NegativeNumbers"));
            formatTag.setAttribute("cs", XMLUtils.escapeString(format.getValue("FormattingNumber", "CurrencySymbol")));
            formatTag.setAttribute("cp", format.getValue("FormattingNumber", "CurrencyPosition"));
            formatTag.setAttribute("ts", XMLUtils.escapeString(format.getValue("FormattingNumber", "ThousandSeparator")));
            formatTag.setAttribute("cat", format.getValue("FormattingNumber", "Category"));
        }
    }

    public TagsFactory getTagsFactory() {
        return TagsFactory.getInstance();
    }

    /**
     * Reports give their object name, and anything else gives the view bean's view name.
     */
    String getGridName() throws WebBeanException {
        if (isReport())
            return getReportBean().getObjectName();
        else
            return getViewBean().getViewName();
    }

    /**
     * A report whose object ID is empty returns the same constant as EMPTY_GUID, so the ID
     * attribute is never empty; non-reports return the view bean's name.
     */
    String getGridID() throws WebBeanException {
        if (isReport()) {
            String objectID = getReportBean().getObjectID();
            if (StringUtils.isEmpty(objectID))
                objectID = "00000000000000000000000000000000";
            return objectID;
        } else {
            return getViewBean().getName();
        }
    }

    /**
     * Lookup exceptions are swallowed, so a failed lookup just writes no tag.
     */
    void addPropertyTag(Tag tag, String propSetName, String name) {
        try {
            addPropertyTag(tag, propSetName, name, getPropertyValue(propSetName, name));
        } catch (WebObjectsException wox) {
        } catch (WebBeanException wbe) {
        }
    }

    /**
     * A null value, meaning the property was not found, writes no element.
     */
    void addPropertyTag(Tag tag, String propSetName, String name, String value) {
        if (value != null) {
            Tag propTag = tag.addChild("pr");
            propTag.setAttribute("psn", propSetName);
            propTag.setAttribute("n", name);
            propTag.setAttribute("v", XMLUtils.escapeString(value));
        }
    }

    /**
     * Returns null when there is no view bean, no template property set with that name, or no item
     * with that name in it.
     */
    String getPropertyValue(String propSetName, String name) throws WebBeanException, WebObjectsException {
        String value = null;
        if (getViewBean() == null)
            return value;
        WebPropertySet propertySet = getViewBean().getViewInstance().getTemplatePropertySet(propSetName);
        if (propertySet != null && propertySet.hasItemByName(name))
            value = propertySet.getItemByName(name).getValue();
        return value;
    }

    /**
     * Writes only properties that are set explicitly; default-valued ones and a null property set
     * write nothing.
     */
    void renderPropertySet(WebPropertySet propertySet, Tag tag) {
        if (propertySet != null)
            for (int i = 0; i < propertySet.size(); i++) {
                WebProperty prop = propertySet.get(i);
                if (!prop.getUseDefault()) {
                    Tag propTag = tag.addChild("pr");
                    propTag.setAttribute("n", prop.getName());
                    propTag.setAttribute("v", XMLUtils.escapeString(prop.getValue()));
                }
            }

    }

    /**
     * Writes one style element per CSS format, with an id of the format key plus the helper's
     * suffix. Property sets with a negative id (mobile mode, unknown name) are skipped, as is
     * every set but FormattingNumber in number-only mode. Outside mobile mode, default values are
     * written too.
     */
    void renderStyles(Tag root) throws WebObjectsException {
        int types = renderMetricNumberFormattingOnly() ? 1 : 4095;
        Tag formatsTag = root.addChild("styles");
        WebCSSHelper cssHelper = getWebGridData().getCSSHelper();
        Map styles = cssHelper.getFormats(types);
        for (Object item : styles.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Tag formatTag = formatsTag.addChild("style");
            formatTag.setAttribute("id", new StringBuilder().append((String) entry.getKey()).append(cssHelper.getSuffix()).toString());
            WebFormatIterator iterator = ((WebFormat) entry.getValue()).getIterator();
            do {
                if (!iterator.nextPropertySet())
                    break;
                String propSetName = iterator.getPropertySetName();
                int propSetID = getPropSetId(propSetName);
                if (propSetID >= 0 && (!renderMetricNumberFormattingOnly() || propSetName.equals("FormattingNumber"))) {
                    boolean _propSetTagExists = false;
                    Tag propSetTag = null;
                    do {
                        if (!iterator.nextProperty())
                            break;
                        // mobile-optimized output skips default values and uses numeric ids instead of names
                        if (!isOptimizeMobileXML() || !iterator.getUseDefault()) {
                            // The prs element is made lazily, so a set whose properties are all
                            // skipped adds no empty element.
                            if (!_propSetTagExists) {
                                _propSetTagExists = true;
                                propSetTag = formatTag.addChild("prs");
                                if (isOptimizeMobileXML())
                                    propSetTag.setAttribute("id", String.valueOf(propSetID));
                                else propSetTag.setAttribute("n", propSetName);
                            }
                            Tag propTag = propSetTag.addChild("pr");
                            if (isOptimizeMobileXML())
                                propTag.setAttribute("id", String.valueOf(iterator.getPropertyID()));
                            else propTag.setAttribute("n", iterator.getPropertyName());
                            propTag.setAttribute("v", XMLUtils.escapeString(iterator.getValue()));
                        }
                    } while (true);
                }
            } while (true);
        }
    }

    /**
     * Outside mobile mode the id is always 1, so no set is filtered out. In mobile mode it is the
     * index in mobileFormatPropertySetNames, such as 3 for "FormattingNumber", or -1 when the name
     * is absent.
     */
    protected int getPropSetId(String propSetName) {
        int propSetID = 1;
        if (isOptimizeMobileXML()) {
            propSetID = -1;
            for (int i = 0; i < mobileFormatPropertySetNames.length; i++)
                if (mobileFormatPropertySetNames[i].equals(propSetName)) propSetID = i;

        }
        return propSetID;
    }

    boolean isDate(int elementType) {
        return elementType == 8 || elementType == 1;
    }

    /**
     * Only for reports that have session info: the message's modification time is parsed with the
     * locale's date-time display format and written as epoch milliseconds in crt. A parse failure
     * writes 0, and an MSTRCheckedException writes no attribute.
     */
    void addCreationTimeAttribute(Tag element) {
        if (isReport()) try {
            WebSessionInfo sessionInfo = getReportBean().getSessionInfo();
            if (sessionInfo != null) {
                // The shared DateFormat is cloned before parsing because DateFormat keeps mutable
                // state and is not thread-safe.
                DateFormat dateFormat = (DateFormat) FormatUtils.getDateTimeDisplayFormat(sessionInfo.getLocale()).clone();
                long creationTime = 0L;
                WebMessage webMsg = getReportBean().getReportInstance().getMessage();
                try {
                    creationTime = dateFormat.parse(webMsg.getModificationTime()).getTime();
                } catch (ParseException pe) {
                    creationTime = 0L;
                }
                element.setAttribute("crt", String.valueOf(creationTime));
            }
        } catch (MSTRCheckedException e) {
        }
    }

    static {
        mobileFormatPropertySetNames = (new String[] { "FormattingPatterns", "FormattingBorder", "FormattingFont",
                "FormattingNumber", "FormattingAlignment" });
    }

    /**
     * Hands out rfd numbers starting at 0; getAndIncrementRefID returns the current value and then
     * adds one, so the first call returns 0 and getCurrentRefID then returns 1.
     */
    static class RefIDCounter {
        private int _currID;

        public int getCurrentRefID() {
            return _currID;
        }

        public int getAndIncrementRefID() {
            return _currID++;
        }

        RefIDCounter() {
            _currID = 0;
        }
    }
}
