/*
 * Renders a page-by panel for a PageByBean as an HTML form. It has a title bar with the
 * upper-cased title, help and close buttons and a summary of the current selections. While the
 * bean is open it also has a body listing each page-by unit with sort buttons, alias, element
 * drop-downs, pivot and remove buttons, and an apply button. initializeTransform must run first:
 * it stores the bean in _pb, which every render path reads, and forces document data retrieval.
 * transformForRequestSuccessful then builds the form, adds hidden inputs for the main event and
 * registers client script. Buttons take one of two encodings chosen by isDhtml(): outside DHTML,
 * image inputs whose names pack a generic event and action code; in DHTML, spans or images
 * carrying cmdid/cmdvl attributes.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.PageByBean;
import com.ralrerix.web.app.beans.PageByElement;
import com.ralrerix.web.app.beans.PageByElementList;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.beans.PageByUnitReportFaked;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * The PageByTransform class is a default transform, rendering for PageByBean.
 *
 */

public class PageByTransform extends AbstractAppTransform implements LayoutTransform {

    /**
     * Passed as the source class name to every logger entering, exiting and logp call in this
     * class.
     */
    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.PageByTransform";

    /**
     * Assigned only in initializeTransform; every render and event helper dereferences it, so none
     * of them may run before initialization.
     */
    private PageByBean _pb = null;
    /**
     * Built lazily by getEditor and reused afterwards, so the help and close buttons share one
     * Editor configured with the title current at first use.
     */
    private Editor _editor;

    /**
     * Prefix set by initializeJavascript and joined with a unit key to form each unit's HTML id;
     * unit key "u1" gives id "pbku1".
     */
    private String _jsGroupByKey;

    /**
     * Empty until initializeCss prefixes them with _cssPrefix; getAttributesUnit overwrites
     * _cssGroupBy and _cssGroupByMouseOver in design mode, and those new values persist for every
     * later unit.
     */
    private String _cssEditor = "";
    private String _cssBody = "";
    private String _cssSpacer = "";
    private String _cssTitleBar = "";
    private String _cssTitle = "";
    private String _cssButtons = "";
    private String _cssSummary = "";
    private String _cssGroupBy = "";
    private String _cssGroupByMouseOver = "";

    /**
     * Bare file names; initializeImages prepends the style resources folder and the shared images
     * subfolder to each, and every call prepends again.
     */
    private String _imgPivotLeft = "pivotLeft.gif";
    private String _imgPivotRight = "pivotRight.gif";
    private String _imgPivotToRows = "pivotToRows.gif";
    private String _imgPivotToCols = "pivotToCols.gif";
    private String _imgRemove = "remove.gif";
    private String _imgSortAsc = "arrowSortAsc.gif";
    private String _imgSortDsc = "arrowSortDsc.gif";
    private String _imgSortAscSelected = "arrowSortAscSelected.gif";
    private String _imgSortDscSelected = "arrowSortDscSelected.gif";
    private String _imgAppy = "Apply.gif";
    /**
     * Text of the extra drop-down option whose value is "RemovePageByUnit", added by
     * renderElementList when unused attributes are shown.
     */
    protected String _removeOptionString = "Remove";

    /**
     * Only one of the conditions read by isDragAndDropEnabled(), which also needs DHTML output and
     * the "web-pivot" feature.
     */
    protected FormalParameter isDragAndDropEnabled;

    /**
     * Although deprecated, its value is still ANDed with the inherited check in
     * isContextMenusEnabled, so setting it false still turns off context menu attributes.
     */
    @Deprecated
    protected FormalParameter isContextMenuEnabled;

    /**
     * Created in a field initializer, so it is registered before the parameters added in the
     * constructor body; isAutoSubmitEnabled() honours it only with DHTML output and the
     * "auto-pageby" feature.
     */
    protected FormalParameter isAutoSubmitEnabled = addFormalParameter("isAutoSubmitEnabled", 4, Boolean.TRUE, "This is the flag used in the transform to specify whether the dropdown lists will submit form immediately when user changes it.");
    // Ability to keep page-by summary after closing panel
    protected FormalParameter isSummaryWhenClosedEnabled;
    /**
     * ANDed with _pb.canEdit() in isEditable(); that result gates the pivot and sort buttons and
     * the hover handlers on each unit.
     */
    protected FormalParameter isEditable;

    // Advanced drilling for documents
    protected FormalParameter showDrillPathSetNamesSubMenuAtTopLevel;
    protected FormalParameter advancedDrillingContextMenuDisplay;
    protected FormalParameter sortSetNamesAndDrillPaths;
    protected FormalParameter groupContextMenuDrillPathsByType;

    // These FPs are marked as IGNORED in PageByTransform constructor.
    protected FormalParameter showDrillRMC;
    protected FormalParameter showDrillAdvanced;
    protected FormalParameter showDrillDownOnly;
    protected FormalParameter showDrillMetric;
    protected FormalParameter showDrillRMCMetric;

    /**
     * Read as strings and handed to HelpHelper.renderHelpButton; defaults are "user" for the type
     * and an empty topic.
     */
    public FormalParameter helpType;
    public FormalParameter helpTopic;

    // constructor
    public PageByTransform() {

        // Each addFormalParameter call registers the parameter with its name, type code, default
        // and description, and returns the handle kept in the field for later isTrue or
        // getStringValue reads.
        isDragAndDropEnabled = addFormalParameter("isDragAndDropEnabled", 4, Boolean.TRUE, "This is the flag used in the transform to specify whether to enable drag and drop functionality.");
        isContextMenuEnabled = addFormalParameter("isContextMenuEnabled", 4, Boolean.TRUE, "This is the flag used in the transform to specify whether to enable context menu functionality.");
        // The deprecation only annotates the parameter; its value is still consulted at render
        // time.
        setDeprecated(isContextMenuEnabled, "To customize context-menus use the xml-definition specified by contextMenus");

        // Ability to keep page-by summary after closing panel
        isSummaryWhenClosedEnabled = addFormalParameter("isSummaryWhenClosedEnabled", 4, Boolean.TRUE, "This flag indicates the Transform to render the summary section, even if the even is closed.");
        isEditable = addFormalParameter("isEditable", 4, Boolean.TRUE, "This flag indicates the page by attributes can be arranged or removed from the panel.");

        // Advanced drilling for documents
        showDrillPathSetNamesSubMenuAtTopLevel = addFormalParameter("showDrillPathSetNamesSubMenuAtTopLevel", 4, Boolean.TRUE, "This is the FP which tells whether to show the set names submenu at the root level in the Drilling RMC or one level lower.");
        // The USABLE and IGNORED annotations mark each parameter's status and do not change the
        // values read by this class.
        setAnnotation(showDrillPathSetNamesSubMenuAtTopLevel, FormalParameterAnnotation.USABLE);
        advancedDrillingContextMenuDisplay = addFormalParameter("advancedDrillingContextMenuDisplay", 2, Integer.valueOf("1"), "This is the FP which tells whether to show the advanced drilling options in the editor or context menu.");
        setAnnotation(advancedDrillingContextMenuDisplay, FormalParameterAnnotation.USABLE);
        sortSetNamesAndDrillPaths = addFormalParameter("sortSetNamesAndDrillPaths", 4, Boolean.FALSE, "This is the FP which tells whether to show the set names and drill paths alphabetically sorted.");
        setAnnotation(sortSetNamesAndDrillPaths, FormalParameterAnnotation.USABLE);
        groupContextMenuDrillPathsByType = addFormalParameter("groupContextMenuDrillPathsByType", 4, Boolean.FALSE, "This is the FP which tells whether to group the drill paths by type in the drill context menu.");
        setAnnotation(groupContextMenuDrillPathsByType, FormalParameterAnnotation.USABLE);

        showDrillRMC = addFormalParameter("showDrillRMC", 4, Boolean.TRUE, "It is used in the transform to specify whether to show Right Mouse Click menu for drill.");
        setAnnotation(showDrillRMC, FormalParameterAnnotation.IGNORED);
        showDrillAdvanced = addFormalParameter("showDrillAdvanced", 4, Boolean.TRUE, "It is used in the transform to specify whether to allow advanced drilling.");
        setAnnotation(showDrillAdvanced, FormalParameterAnnotation.IGNORED);
        showDrillDownOnly = addFormalParameter("showDrillDownOnly", 4, Boolean.FALSE, "It is used in the transform to specify whether to allow drilling to the child only.");
        setAnnotation(showDrillDownOnly, FormalParameterAnnotation.IGNORED);
        showDrillMetric = addFormalParameter("showDrillMetric", 4, Boolean.TRUE, "It is used in the transform to specify whether to allow drilling on metrics.");
        setAnnotation(showDrillMetric, FormalParameterAnnotation.IGNORED);
        showDrillRMCMetric = addFormalParameter("showDrillRMCMetric", 4, Boolean.TRUE, "It is used in the transform to specify whether to show Right Mouse Click menu for drill for metrics.");
        setAnnotation(showDrillRMCMetric, FormalParameterAnnotation.IGNORED);

        // set the FPs as USABLE
        setAnnotation(isAutoSubmitEnabled, FormalParameterAnnotation.USABLE);
        setAnnotation(isDragAndDropEnabled, FormalParameterAnnotation.USABLE);
        setAnnotation(isSummaryWhenClosedEnabled, FormalParameterAnnotation.USABLE);
        setAnnotation(isEditable, FormalParameterAnnotation.USABLE);
        // scriptClass is inherited; getScriptClass below picks the client class from the target
        // bean type instead of from this parameter.
        setAnnotation(scriptClass, FormalParameterAnnotation.IGNORED);

        // A String default is used here, while the flag parameters above take Boolean defaults and
        // advancedDrillingContextMenuDisplay an Integer.
        helpType = addFormalParameter("helpType", 1, "user", "Indicates the type of help.");
        setAnnotation(helpType, FormalParameterAnnotation.USABLE);
        helpTopic = addFormalParameter("helpTopic", 1, "", "Indicates the help topic for the help.");
        setAnnotation(helpTopic, FormalParameterAnnotation.USABLE);
    }// end PageByTransform

    /**
     * Initializes the default case.
     * @see AppTransform#initializeTransform(com.ralrerix.web.beans.Transformable)
     */
    @Override
    public void initializeTransform(Transformable bean) {
        // Superclass setup runs before the cast; a bean that is not a PageByBean throws
        // ClassCastException here.
        super.initializeTransform(bean);
        _pb = (PageByBean) bean;

        // Force the data of the parent document to be retrieved in order to
        // get the page by dataset.
        // For FlashMode in Embedded Document mode, we do not want to force retrieval of data
        if (isTargetRW()) {
            // Data retrieval is forced so the page-by dataset of the document exists before
            // rendering; design mode and embedded binary mode skip it.
            RWBean rwBean = (RWBean) _pb.getTargetBean();
            if (!isDesignMode() && !isFlashBinaryMode(rwBean)) {
                try {
                    // Both exception types are swallowed, so a failed retrieval does not stop
                    // rendering; the panel then shows whatever units the bean already has.
                    rwBean.getRWInstance().getData();
                } catch (WebObjectsException e) {
                    ;
                } catch (WebBeanException e) {
                    ;
                }
            }
        }

        // Must run before getAttributesUnit, which reads _jsGroupByKey to build unit ids.
        this.initializeJavascript();
    }// end initializeTransform

    @Override
    protected boolean
        shouldDisplay() {
        // Report targets keep the inherited decision unchanged; only document targets get the
        // extra rules below.
        boolean shouldDisplay = super.shouldDisplay();
        if (isTargetRW()) {
            RWBean rwBean = (RWBean) _pb.getTargetBean();
            // An iframe request with active units forces display even when the inherited check
            // said no.
            shouldDisplay = shouldDisplay || (isIFrameRequest() && _pb.hasActiveUnits());
            // Partial display with any invalid unit hides the panel regardless of the previous
            // result; for example, super true plus invalid units under partial display gives
            // false.
            if (rwBean.isPartialDisplayEnabled()) {
                if (_pb.hasInvalidUnits()) {
                    shouldDisplay = false;
                }
            }
        }
        return shouldDisplay;
    }

    /**
     * Returns true if the selector is rendered in embedded binary mode.
     */
    private boolean isFlashBinaryMode(RWBean rwBean) {
        try {
            boolean isFlashBinaryEmbedded = false;
            // Only a document nested in an RWFrameBean can be in this mode; any other parent
            // yields false.
            if (rwBean.getParent() instanceof RWFrameBean) {
                RWFrameBean frameBean = (RWFrameBean) rwBean.getParent();
                // True when the frame's view media is 1 or 2 and the document's visualization view
                // mode is 50.
                isFlashBinaryEmbedded = (frameBean.getCurrentViewMedia() == 2 || frameBean.getCurrentViewMedia() == 1) && rwBean.getVisualizationViewMode() == 50;
            }
            return isFlashBinaryEmbedded;
        } catch (WebBeanException e) {
            // Any WebBeanException from these getters counts as not embedded, so
            // initializeTransform then goes ahead with data retrieval.
            return false;
        } // end catch

    } // end isFlashBinaryMode

    /**
     * initializeJavascript
     */
    private void initializeJavascript() {
        // The level check avoids building trace records unless FINE logging is on; the same guard
        // wraps the other entering and exiting calls.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeJavascript");
        }

        // Fixed prefix; getAttributesUnit adds the unit key to it.
        _jsGroupByKey = "pbk";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeJavascript");
        }
    }// end initializeJavascript

    /**
     * Initializes image file names. Specific for this transform.
     */
    @Override
    public void initializeImages() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeImages");
        }

        // The superclass runs first, presumably setting _imgBlank, which getActionImage and
        // renderSubmitButton use alongside these paths.
        super.initializeImages();

        // Use shared mstr/images/ folder
        String pageFolder = getResourcesFolder("Style") + "mstr/images/";

        _imgPivotLeft = pageFolder + _imgPivotLeft;
        _imgPivotRight = pageFolder + _imgPivotRight;
        _imgPivotToRows = pageFolder + _imgPivotToRows;
        _imgPivotToCols = pageFolder + _imgPivotToCols;
        _imgRemove = pageFolder + _imgRemove;
        _imgSortAsc = pageFolder + _imgSortAsc;
        _imgSortAscSelected = pageFolder + _imgSortAscSelected;
        _imgSortDsc = pageFolder + _imgSortDsc;
        _imgSortDscSelected = pageFolder + _imgSortDscSelected;
        // The field keeps its spelling; renderSubmitButton reads it for the apply image in 508
        // mode.
        _imgAppy = pageFolder + _imgAppy;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeImages");
        }
    }// end initializeImages

    /**
     * Initializes CSS file names. Specific for this transform.
     */
    @Override
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }

        // _cssPrefix comes from the superclass and is applied to every class name below.
        super.initializeCss();

        _cssEditor = _cssPrefix + "mstrPanelPortrait";
        _cssBody = _cssPrefix + "body";
        _cssSpacer = _cssPrefix + "mstrSpacer";
        _cssTitle = _cssPrefix + "title";
        _cssTitleBar = _cssPrefix + "titlebar";
        _cssButtons = _cssPrefix + "buttons";
        _cssSummary = _cssPrefix + "info";
        _cssGroupBy = _cssPrefix + "pgby";
        // Holds two class names separated by a space; the onmouseover handler assigns this whole
        // string to className.
        _cssGroupByMouseOver = _cssPrefix + "pgby pgbyHover";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }// end initializeCss

    /**
     * Returns whether the panel is open.
     * @return boolean is Panel open?
     */
    @Override
    protected boolean
        isOpen() {
        int countOfSelected = 0;

        boolean isPanelOpen;

        /**
         * The panel is open only if the bean is open and the feature 'not-datamart' is available.
         */
        if (_pb.isOpen() && isFeatureAvailable("not-datamart")) {
            isPanelOpen = true;
        } else {
            isPanelOpen = false;
            // if the property is enabled, the summary of selected page by elements
            // is always shown
            if (isTrue(isSummaryWhenClosedEnabled)) {
                if (!isDesignMode() && !isListEmpty()) {
                    isPanelOpen = true;
                }
            }
        }
        // transformForRequestSuccessful checks _pb.isOpen() directly to decide on the body, not
        // this result.
        return isPanelOpen;
    }// end isOpen

    public boolean isListEmpty()
    {
        // Takes a fresh enumeration and checks only whether it has a first unit.
        return (!_pb.getUnits().hasMoreElements());
    }

    /**
     * Renders the bar with panel name, summary and controls (Help and Close). Invoked from the superclass.
     * @param MarkupOutput Output device.
     */
    public void renderTitle(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTitle", new Object[] { out });
        }

        // first init all tags
        Tag div = this.getTagsFactory().newDivTag();
        // Children render in the order added: title, then buttons, then summary.
        Tag spanTitle = div.addChild("span");
        Tag spanButtons = div.addChild("span");
        Tag spanSummary = div.addChild("span");

        // fillup the title bar tag
        div.setCssClass(_cssTitleBar);
        // A new map is returned by each getAttributesTitle call, so later changes to it do not
        // leak between renders.
        div.setAttributes(this.getAttributesTitle());
        spanTitle.setCssClass(_cssTitle);
        spanButtons.setCssClass(_cssButtons);
        spanSummary.setCssClass(_cssSummary);

        this.renderEditorTitle(spanTitle.getContent());
        // Help is written before close into the same buttons span, which fixes their order on
        // screen.
        this.renderHelpButton(spanButtons.getContent());
        this.renderCloseButton(spanButtons.getContent());
        this.renderSummary(spanSummary.getContent());

        // render all tags
        div.render(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTitle");
        }

    }// end renderTitle

    public void renderBody(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderBody", new Object[] { out });
        }

        Tag div = this.getTagsFactory().newDivTag();
        // fillup the body tag
        div.setCssClass(_cssBody);
        // Relative positioning is set inline as well as through the CSS class.
        div.setStyle("position: relative;");
        div.setAttributes(getAttributesBody());

        // Exactly one of the empty message or the unit list goes into the body.
        if (this.isListEmpty()) {
            this.renderEmptyList(div.getContent());
        } else {
            this.renderList(div.getContent());
        }

        // render spacer (required for image buttons)
        Tag divSpacer = div.addChild("div");
        divSpacer.setCssClass(_cssSpacer);

        // and finally render
        div.render(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderBody");
        }

    }// end renderBody

    public boolean isDesignMode() {
        // View mode 1 counts as design mode, which suppresses the summary, the colon after aliases
        // and the submit button, and changes unit CSS classes.
        return _pb.getViewMode() == 1;
    }

    public Map getAttributesTitle() {
        Hashtable attributes = new Hashtable();
        attributes.put("sty", "titl");
        return attributes;
    }

    public Map getAttributesBody() {
        Hashtable attributes = new Hashtable();
        attributes.put("sty", "body");
        return attributes;
    }

    /**
     * Returns title for the editor, which depends on whether the target is a document or a report.
     * @return String The title.
     */
    public String getEditorTitle() {
        // Document targets use one descriptor; report targets and any other target type use the
        // other.
        return isTargetRW() ? getDescriptor(2941) : getDescriptor(858);
    }

    /**
     * Renders summary info. Generates a SPAN tag for each unit.
     * @param MarkupOutput Output device.
     */
    public void renderSummary(MarkupOutput out) {
        Enumeration units = _pb.getUnits();

        // Design mode writes nothing, but the enumeration above is already fetched.
        if (isDesignMode()) {
            return; //Design mode has no extra label information displayed.
        }

        while (units.hasMoreElements()) {
            PageByUnit unit = (PageByUnit) units.nextElement();
            Enumeration elementLists = unit.getElementLists();

            // add code to add alias into span tag.
            Tag span = this.getTagsFactory().newSpanTag();
            Tag spanLabel = span.addChild("label");
            // The alias is HTML-encoded before the ": " separator is added.
            spanLabel.getContent().append(HTMLHelper.encode(unit.getAlias()) + ": ");

            Tag spanXY = null;

            while (elementLists.hasMoreElements()) {
                PageByElementList elementList = (PageByElementList) elementLists.nextElement();
                // The first element list creates the inner span; each later one adds "; " first.
                // Two lists with current elements A and B give "Alias: A; B".
                if (spanXY == null) {
                    spanXY = span.addChild("span");
                } else {
                    spanXY.getContent().append("; ");
                }
                // A list without a current element still adds its "; " separator but no name.
                if (elementList.getCurrentElement() != null) {
                    spanXY.getContent().appendHtml(elementList.getCurrentElement().getDisplayName());
                }
            } // end while elementLists

            span.render(out);

        }// end while units

    }// end renderSummary

    /**
     * Stops at the first element list in any unit whose current element is the "all" element;
     * renderJavascript uses the result to flag hasAllSelected.
     */
    private boolean hasAllSelected() {
        Enumeration units = _pb.getUnits();

        while (units.hasMoreElements()) {
            PageByUnit unit = (PageByUnit) units.nextElement();
            Enumeration elementLists = unit.getElementLists();

            while (elementLists.hasMoreElements()) {
                PageByElementList elementList = (PageByElementList) elementLists.nextElement();
                PageByElement currentElement = elementList.getCurrentElement();
                if (currentElement != null && currentElement.isAllElement()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Renders panel title in upper case, followed by a colon.
     * @param MarkupOutput Output device.
     */
    public void renderEditorTitle(MarkupOutput out) {
        Locale differLocale = Locale.ENGLISH;
        try {
            if (getAppContext() != null) {
                // The browser locale id is a numeric LCID string converted to a Java Locale; with
                // no app context the title stays English.
                differLocale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(getAppContext().getBrowserLocaleId()));
            }
        } catch (NumberFormatException e) {
            // A non-numeric locale id falls back to English instead of failing the render.
            differLocale = Locale.ENGLISH;

        }
        // Upper-casing depends on the locale, so the same title can differ by language, for
        // example in how the letter i is upper-cased.
        out.append(getEditorTitle().toUpperCase(differLocale));
        out.append(":");
    }

    /**
     * Renders Close button.
     * @param MarkupOutput Output device.
     */
    public void renderCloseButton(MarkupOutput out) {
        // Both a server event and a client-side script call are passed, and the script addresses
        // this transform's ID; canClose also hides the button for closed panels.
        if (this.canClose()) {
            Editor editor = this.getEditor();
            editor.renderCloseButton(out, getCloseEvent(), "ralrerix.bone('" + getID() + "').closeEditor();");
        }
    }

    /**
     * Renders Help button.
     * @param MarkupOutput Output device.
     */
    public void renderHelpButton(MarkupOutput out) {
        HelpHelper.renderHelpButton(out, getStringValue(helpType), getStringValue(helpTopic), this.getEditor());
    }

    protected Editor getEditor() {
        if (_editor == null) {
            // Set up once with the bean, the image folder and the title; the title is not
            // refreshed on later calls.
            _editor = GuiElementFactory.getInstance().newEditor(getAppContext());
            _editor.setWebComponent(_pb);
            _editor.setImageBasePath(this.getResourcesFolder("Image"));
            _editor.setTitle(this.getEditorTitle());
        }
        return _editor;
    }

    /**
     * Renders empty list message. Generates just a text.
     * @param MarkupOutput Output device.
     */
    public void renderEmptyList(MarkupOutput out) {
        // When unused attributes are shown, the empty-list message is omitted.
        if (showFakedUnits()) {
            return;
        }
        // The message text is a localized descriptor.
        out.append(getDescriptor(2020));
    }

    /**
     * Renders page by units inside a "div" tag, followed by the submit button.
     * @param MarkupOutput Output device.
     */
    public void renderList(MarkupOutput out) {
        Tag divList = this.getTagsFactory().newTag("div");

        Enumeration units = _pb.getUnits();
        while (units.hasMoreElements()) {
            PageByUnit unit = (PageByUnit) units.nextElement();
            renderUnit(divList.getContent(), unit);
        }// end while

        // Appended after all units inside the same div; renderSubmitButton decides for itself
        // whether anything is written.
        this.renderSubmitButton(divList.getContent());
        divList.render(out);

    }// end renderList

    /**
     * Renders an unit with its elements inside a SPAN tag.
     * @param MarkupOutput Output device.
     * @param PageByUnit Unit itself.
     */
    public void renderUnit(MarkupOutput out, PageByUnit unit) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderUnit", new Object[] { out, unit });
        }

        Tag span = this.getTagsFactory().newSpanTag();

        // Fixed order inside the span: sort buttons, alias, element lists, pivot buttons.
        span.setCssClass(_cssGroupBy);
        span.setAttributes(this.getAttributesUnit(unit));

        this.renderSortButtons(span.getContent(), unit);
        this.renderAlias(span.getContent(), unit);
        this.renderElements(span.getContent(), unit);
        this.renderPivotButtons(span.getContent(), unit);

        span.render(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderUnit");
        }

    }// end renderUnit

    /**
     * Renders the sort button of the unit.
     * @param MarkupOutput Output device.
     * @param PageByUnit unit page-by unit to be rendered.
     */
    public void renderSortButtons(MarkupOutput out, PageByUnit unit) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSortButtons", new Object[] { out, unit });
        }

        // Requires editability, the "check-show-sort-buttons" feature and sort support on the
        // unit.
        if (showSortButtons() && unit.isSortAvailable()) {
            String class_name = "";
            String image_name = "";
            String tooltip_name = "";

            int sortType = unit.getSortType();

            // Sort type 2 shows the selected ascending icon and 3 the selected descending one; any
            // other value shows the unselected ascending icon. Types 3 and the default share one
            // tooltip descriptor.
            switch (sortType) {
                case 2:
                    class_name = "pgbySortAscSelected";
                    image_name = _imgSortAscSelected;
                    tooltip_name = this.getDescriptor(192);
                    break;

                case 3:
                    class_name = "pgbySortDscSelected";
                    image_name = _imgSortDscSelected;
                    tooltip_name = this.getDescriptor(191);
                    break;

                default:
                    class_name = "pgbySortAsc";
                    image_name = _imgSortAsc;
                    tooltip_name = this.getDescriptor(191);
                    break;
            } // end switch

            this.renderSortImage(out, unit, class_name, image_name, tooltip_name);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSortButtons");
        }

    }// end renderSortButtons

    /**
     * Renders the alias of the unit as simple text.
     * @param MarkupOutput Output device.
     * @param PageByUnit Unit itself.
     */
    public void renderAlias(MarkupOutput out, PageByUnit unit) {
        // The alias goes through appendHtml; a non-breaking space always follows it, with a colon
        // before it outside design mode.
        out.appendHtml(unit.getAlias());
        if (!isDesignMode()) // Designer Mode doesn't append ":" to label
        {
            out.append(":");
        }
        out.append("&nbsp;");
    }// end renderAlias

    /**
     * Renders pivot/remove buttons, each one if it is available for the unit.
     * @param MarkupOutput Output device.
     * @param PageByUnit Unit itself.
     */
    public void renderPivotButtons(MarkupOutput out, PageByUnit unit) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderPivotButtons", new Object[] { out, unit });
        }
        if (showPivotButtons()) {

            // Left needs both pivot type 3 and a unit that is not first, right a unit that is not
            // last; with three units the first gets only right, the middle both and the last only
            // left.
            if (unit.isPivotAvailable(3) && !unit.isFirst()) {
                renderPivotImage(out, unit, "l", "pivotLeft", _imgPivotLeft, this.getDescriptor(142));
            }// end if

            if (unit.isPivotAvailable(3) && !unit.isLast()) {
                renderPivotImage(out, unit, "r", "pivotRight", _imgPivotRight, this.getDescriptor(143));
            }// end if

            // Pivot types 1 and 2 each add their own button, independently of the unit's position.
            if (unit.isPivotAvailable(1)) {
                renderPivotImage(out, unit, "tr", "pivotToRows", _imgPivotToRows, this.getDescriptor(137));
            }

            if (unit.isPivotAvailable(2)) {
                renderPivotImage(out, unit, "tc", "pivotToCols", _imgPivotToCols, this.getDescriptor(141));
            }

            // Remove takes precedence, so at most one of the remove and delete buttons appears.
            if (unit.isRemoveAvailable()) {
                renderRemoveImage(out, unit);
            } else if (unit.isDeleteAvailable()) {
                renderDeleteImage(out, unit);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderPivotButtons");
        }

    }// end renderPivot

    private boolean showPivotButtons() {
        // Without editability no pivot buttons appear, whatever the features; otherwise the
        // "check-show-pivot-buttons" feature, or design mode without DHTML, enables them.
        if (!isEditable())
            return false;
        if (isFeatureAvailable("check-show-pivot-buttons"))
            return true;
        if (isDesignMode() && !isDhtml())
            return true;
        return false;
    }

    private boolean isEditable() {
        return _pb.canEdit() && isTrue(isEditable);
    }

    private boolean showSortButtons() {
        if (!isEditable())
            return false;
        // Sort buttons need only editability plus their feature flag; design mode does not enable
        // them.
        return isFeatureAvailable("check-show-sort-buttons");
    }

    private void
        renderPivotButton(MarkupOutput out, String className, String tooltip, String cmdid, String cmdvl) {

        Tag tag = getTagsFactory().newSpanTag();
        // A span with no image; the two classes style it, and cmdid/cmdvl carry the command and
        // its value for the client.
        tag.setCssClass("mstrIconPivot " + className);
        tag.setAttribute("title", tooltip);
        tag.setAttribute("cmdid", cmdid);
        tag.setAttribute("cmdvl", cmdvl);
        tag.render(out);

    }

    protected void renderPivotImage(MarkupOutput out, PageByUnit unit, String direction, String className, String tooltip) {
        // With a null image, getActionImage falls back to the blank image even under
        // accessibility.
        renderPivotImage(out, unit, direction, className, null, tooltip);
    }

    protected void renderPivotImage(MarkupOutput out, PageByUnit unit, String direction, String className, String image, String tooltip) {
        // Outside DHTML the button is an image input whose name encodes action code 0 and the
        // direction, for example "l" or "tc".
        if (this.useGenericEvent()) {
            this.getActionInput(unit, className, image, tooltip, 0, direction).render(out);
        } else if (isDhtml()) {
            // For new rendering, directly render a span instead of the underlying image
            renderPivotButton(out, className, tooltip, "move", direction);
        } else if (!this.useGenericEvent()) {
            Tag imageTag = getActionImage(className, image, tooltip, "move", direction);
            WebEvent event = this.getPivotEvent(unit, direction);

            if (event == null) {
                imageTag.render(out);
            } else {
                Tag a = generateAnchor(event);
                a.addChild(imageTag);
                a.render(out);
            }
        }
    }

    protected void renderRemoveImage(MarkupOutput out, PageByUnit unit) {
        if (this.useGenericEvent()) {
            // The generic form uses action code 3 with "x"; the DHTML span uses command "rmv".
            this.getActionInput(unit, "pivotRemove", _imgRemove, getRemoveTooltip(), 3, "x").render(out);
        } else if (isDhtml()) {
            // For new rendering, directly render a span instead of the underlying image
            renderPivotButton(out, "pivotRemove", getRemoveTooltip(), "rmv", "x");
        } else {
            WebEvent event = this.getRemoveEvent(unit);
            Tag imageTag = getActionImage("pivotRemove", _imgRemove, getRemoveTooltip(), "rmv", "x");
            if (event == null) {
                imageTag.render(out);
            } else {
                Tag a = generateAnchor(event);
                a.addChild(imageTag);
                a.render(out);
            }
        }
    }

    protected void renderDeleteImage(MarkupOutput out, PageByUnit unit) {
        if (this.useGenericEvent()) {
            String information = "";
            // Metrics units send "METRICS"; other units send id, type and subtype joined by "~"
            // with a trailing "~". Id "ABC", type 12 and subtype 3 give "ABC~12~3~".
            if (unit.getUnitType() == 3) {
                information = "METRICS";
            } else {
                WebObjectInfo wo = unit.getTarget();
                information =
                    new StringBuffer().append(wo.getID()).append("~").append(wo.getType()).append("~").append(wo.getSubType()).append("~").toString();
            }
            // Action code 5 distinguishes delete from the remove action 3 in the encoded input
            // name.
            this.getActionInput(unit, "pivotRemove", _imgRemove, this.getDescriptor(2216), 5, information).render(out);
        } else {
            // This image is built in both sub-branches but rendered only when DHTML is off.
            Tag imageTag = getActionImage("pivotRemove", _imgRemove, this.getDescriptor(2216), "rmvx", "x");

            if (isDhtml()) {
                // DHTML uses command "rmvx", different from remove's "rmv".
                renderPivotButton(out, "pivotRemove", this.getDescriptor(2216), "rmvx", "x");
            } else {
                WebEvent event = this.getDeletetEvent(unit);
                if (event == null) {
                    imageTag.render(out);
                } else {
                    Tag a = generateAnchor(event);
                    a.addChild(imageTag);
                    a.render(out);
                }
            }
        }
    }

    /**
     * Renders a 'toggle' sort button.
     * @param MarkupOutput Output device.
     */
    protected void renderSortImage(MarkupOutput out, PageByUnit unit, String className, String tooltip) {
        // Passes a null image, so the blank image is used as in the other overload.
        this.renderSortImage(out, unit, className, null, tooltip);
    }

    protected void renderSortImage(MarkupOutput out, PageByUnit unit, String className, String image, String tooltip) {
        if (this.useGenericEvent()) {
            // Outside DHTML, action code 1 with an empty parameter string, so the encoded name
            // ends with "~".
            this.getActionInput(unit, className, image, tooltip, 1, "").render(out);
        } else {
            // In DHTML the image itself carries cmdid "sort" and no cmdvl; the unit comes from the
            // enclosing span's attributes.
            Tag imageTag = getActionImage(className, image, tooltip, "sort", null);
            if (isDhtml()) {
                imageTag.render(out);
            } else {
                WebEvent event = this.getSortEvent(unit);
                if (event == null) {
                    imageTag.render(out);
                } else {
                    Tag a = generateAnchor(event);
                    a.addChild(imageTag);
                    a.render(out);
                }
            }
        }
    }

    private Tag getActionImage(String className, String image, String tooltip, String cmdid, String cmdvl) {
        ImageTag tag = getTagsFactory().newImageTag();

        // With accessibility the class gets an "Acc" suffix and the real image is used as src
        // (blank when null); otherwise the src is always blank and the class alone differs per
        // button.
        if (isFeatureAvailable("accessibility")) {
            tag.setCssClass(className + "Acc");
            tag.setSrc(image == null ? this._imgBlank : image);
        } else {
            tag.setSrc(this._imgBlank);
            tag.setCssClass(className);
        }

        // The tooltip doubles as alt text in every case.
        tag.setAlt(tooltip);
        // Command attributes are added only for DHTML output; the generic fallback passes nulls
        // for them.
        if (isDhtml()) {
            tag.setAttribute("cmdid", cmdid);
            tag.setAttribute("cmdvl", cmdvl);
        }
        return tag;
    }

    private Tag getActionInput(PageByUnit unit, String className, String image, String tooltip, int action, String parms) {
        WebEvent event = this.getGenericEvent();
        // Without a generic event on the bean the button degrades to a plain image with no command
        // attached.
        if (event == null) {
            return getActionImage(className, image, tooltip, null, null);
        } else {
            String argumentValue = "";
            if (isFeatureAvailable("accessibility")) {
                argumentValue = image;
            } else {
                argumentValue = this._imgBlank;
            }
            // The input name is the event's argument name, action code, unit key and parameters
            // joined by "~"; argument "a", action 0, key "u1" and direction "l" give "a~0~u1~l".
            InputTag inputTag =
                HTMLHelper.newInputImage((event.getArgumentName(20010) + "~" + action + "~" + unit.getKey() + "~" + parms),
                    argumentValue, "", "", tooltip, this.newNamespaceEncoder());
            // The class is set without the "Acc" suffix that getActionImage uses under
            // accessibility.
            inputTag.setCssClass(className);
            return inputTag;
        }
    }

    protected String getRemoveTooltip() {
        String tooltip = "";
        // Report targets get one descriptor; documents and any other target get another.
        if (isTargetReport()) {
            tooltip = this.getDescriptor(2214);
        } else {
            tooltip = this.getDescriptor(190);
        }
        return tooltip;
    }

    /**
     * Renders all elements of the unit Uses simple text.
     * @param MarkupOutput Output device.
     * @param PageByUnit Unit itself.
     */
    public void renderElements(MarkupOutput out, PageByUnit unit) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderElements", new Object[] { out, unit });
        }

        // The first element list is written without a prefix; each later list is preceded by a
        // non-breaking space and, if its alias is non-empty, "alias:" plus a space, for example
        // "Year: A&nbsp;Month:&nbsp;B".
        boolean isFirstElement = true;

        Enumeration elementLists = unit.getElementLists();
        while (elementLists.hasMoreElements()) {
            PageByElementList elementList = (PageByElementList) elementLists.nextElement();

            if (!isFirstElement) {
                out.append("&nbsp;");
                String tempAlias = elementList.getAlias();
                if (StringUtils.isNotEmpty(tempAlias)) {
                    out.appendHtml(tempAlias);
                    out.append(":&nbsp;");
                }
            }

            this.renderElementList(out, elementList);
            isFirstElement = false;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderElements");
        }

    }// end renderElements

    /**
     * Renders the selected elements of the unit as simple text.
     * @param MarkupOutput Output device.
     * @param PageByUnit Unit itself.
     */
    public void renderSelectedElementLabel(MarkupOutput out, PageByUnit unit) {
        // Same separator layout as renderElements, but each list shows only its current element;
        // the trace records use the name "renderElements".
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderElements", new Object[] { out, unit });
        }

        boolean isFirstElement = true;

        Enumeration elementLists = unit.getElementLists();
        while (elementLists.hasMoreElements()) {
            PageByElementList elementList = (PageByElementList) elementLists.nextElement();

            if (!isFirstElement) {
                out.append("&nbsp;");
                String tempAlias = elementList.getAlias();
                if (StringUtils.isNotEmpty(tempAlias)) {
                    out.appendHtml(tempAlias);
                    out.append(":&nbsp;");
                }
            }

            this.renderSelectedElement(out, elementList);
            isFirstElement = false;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderElements");
        }

    }// end renderSelectedElementLabel

    /**
     * Renders list of attribute's elements. Generates a SELECT tag with nested list of OPTION items.
     * Preselects the active element (item).
     * @param MarkupOutput Output device.
     * @param PageByElementList List itself, comprises of all elements.
     */
    public void renderElementList(MarkupOutput out, PageByElementList elementList) {
        Enumeration elements = elementList.getElements();

        // A list with no elements writes nothing, not even an empty drop-down.
        if (!elements.hasMoreElements()) {
            return;
        }

        WebEvent event = getMainEvent();

        // Without the "switch-pageby-element" feature or a main event, only the current element's
        // name is shown; such a list must have a current element, because it is dereferenced
        // without a null check.
        if (!isFeatureAvailable("switch-pageby-element") || event == null) {
            out.appendHtml(elementList.getCurrentElement().getDisplayName());
            return;
        }

        // The select's id is the main event's argument name for 20005.
        String argumentName = event.getArgumentName(20005);

        SelectTag selectTag = this.getTagsFactory().newDropDownBoxTag();
        // Requests an explicit closing tag for the select.
        selectTag.setIsClosedRequired(true);
        selectTag.setId(argumentName);
        Tag optionTag;

        while (elements.hasMoreElements()) {
            PageByElement element = (PageByElement) elements.nextElement();

            optionTag = selectTag.addOption();

            // The current element is pre-selected, and each option's value is the element ID sent
            // back on submit.
            if (element.isCurrent()) {
                optionTag.setAttribute("selected", "1");
            }
            optionTag.setAttribute("value", element.getID());

            // Semantics 7 marks HTML content; it goes out through append, without appendHtml, only
            // when the server does not both restrict and encode HTML and the target allows HTML
            // execution.
            if (element.getSemantics() == 7)
            {
                // HTML content is rendered as is only when HTML execution is allowed
                boolean isDHTMLTagsOn = !((isFeatureAvailable("server-can-restrict-html-content") && isFeatureAvailable("encode-html-content")) || (!AbstractReportGridDisplayCell.isHTMLExecutionAllowed(_pb.getTargetBean())));

                if (isDHTMLTagsOn) {
                    optionTag.getContent().append(element.getDisplayName());
                } else {
                    optionTag.getContent().appendHtml(element.getDisplayName());
                }
            } else if (element.isAllElement()) {
                // The "all" element shows a localized message instead of its display name.
                optionTag.getContent().appendHtml(getAppContext().getMessages().getString("mstrWeb.4928"));
            } else {
                optionTag.getContent().appendHtml(element.getDisplayName());
            }
        }// end while elements

        // option for removing the unit when unused attributes are shown
        if (this.showFakedUnits()) {
            optionTag = selectTag.addOption();
            optionTag.setAttribute("value", "RemovePageByUnit");
            optionTag.getContent().append(_removeOptionString);
        }

        selectTag.render(out);
    }// end renderElementList

    /**
     * Renders the current element of an attribute list, without the <code>selecttag</code>.
     * @param MarkupOutput Output device.
     * @param PageByElementList List itself, comprises of all elements.
     */
    public void renderSelectedElement(MarkupOutput out, PageByElementList elementList) {
        Enumeration elements = elementList.getElements();

        if (!elements.hasMoreElements()) {
            return;
        }

        WebEvent event = getMainEvent();

        if (!isFeatureAvailable("switch-pageby-element") || event == null) {
            out.appendHtml(elementList.getCurrentElement().getDisplayName());
            return;
        }

        // The argument name is requested but not used by this method.
        event.getArgumentName(20005);

        // Only the first current element is written, wrapped in bold tags; with no current element
        // nothing is written.
        while (elements.hasMoreElements()) {
            PageByElement element = (PageByElement) elements.nextElement();
            if (element.isCurrent()) {
                out.append("<b>");

                // Unlike renderElementList, HTML-semantics names always go through appendHtml
                // here.
                if (element.getSemantics() == 7) {
                    out.appendHtml(element.getDisplayName());
                } else if (element.isAllElement()) {
                    out.appendHtml(getAppContext().getMessages().getString("mstrWeb.4928"));
                } else {
                    out.appendHtml(element.getDisplayName());
                }
                out.append("</b>");
                break;
            }
        }// end while elements
    }// end renderSelectedElement

    /**
     * Renders a submit button for editor. It is not rendered when the list is empty,
     * auto submit is enabled or in design mode.
     * @param MarkupOutput Output device.
     */
    public void renderSubmitButton(MarkupOutput out) {
        // The early returns check, in order, an empty list, auto submit, design mode and then the
        // feature and event; any one of them suppresses the button.
        if (isListEmpty())
            return;

        if (isAutoSubmitEnabled()) {
            return;
        }

        if (isDesignMode()) {
            return;
        }

        WebEvent event = this.getMainEvent();

        if (!isFeatureAvailable("switch-pageby-element") || event == null) {
            return;
        }

        String argumentValue = "";
        if (useGenericEvent()) {
            // In generic mode the name is the generic argument plus "~2", so argument "a" gives
            // "a~2"; in DHTML it is the argument name for 20009.
            argumentValue = this.getActionArgumentId(event, 2);
        } else {
            argumentValue = event.getArgumentName(20009);
        }

        InputTag inputImage = HTMLHelper.newInputImage(argumentValue, this._imgBlank, "", "", getDescriptor(110), this.newNamespaceEncoder());

        // In 508 mode the visible apply image replaces the blank src; otherwise CSS icon classes
        // are used.
        if (is508()) {
            inputImage.setAttribute("src", this._imgAppy);
        } else {
            inputImage.setCssClass("mstrIcon-ls mstrIconApply");
        }

        inputImage.render(out);

    }// end renderSubmitButton

    private String getActionArgumentId(WebEvent event, int value) {
        return event.getArgumentName(20010) + "~" + value;
    }

    private boolean useGenericEvent() {
        // The generic-event path is exactly the non-DHTML path, so every "useGenericEvent" branch
        // above is decided by isDhtml().
        return (!isDhtml());
    }

    protected WebEvent getSortEvent(PageByUnit unit) {
        // Each event helper returns null when the bean lacks that event, and callers then render a
        // bare image without a command.
        WebEvent event = _pb.getWebEvent(20002);
        if (event != null) {
            event.setArgumentValue(20001, unit.getKey());
        }
        return event;
    }

    protected WebEvent getPivotEvent(PageByUnit unit, String direction) {
        WebEvent event = _pb.getWebEvent(20001);
        if (event != null) {
            event.setArgumentValue(20001, unit.getKey());
            // The direction is one of the codes passed by renderPivotButtons: "l", "r", "tr" or
            // "tc".
            event.setArgumentValue(20004, direction);
        }
        return event;
    }

    protected WebEvent getRemoveEvent(PageByUnit unit) {
        Tag tag = null;
        WebEvent event = _pb.getWebEvent(20004);
        if (event != null) {
            event.setArgumentValue(20001, unit.getKey());
        }
        return event;
    }

    protected WebEvent getDeletetEvent(PageByUnit unit) {
        Tag tag = null;
        WebEvent event = _pb.getWebEvent(20007);
        if (event != null) {
            // A metrics unit sends "METRICS" instead of an object id, as in the generic form in
            // renderDeleteImage.
            if (unit.getUnitType() == 3) {
                event.setArgumentValue(20007, "METRICS");
            } else {
                WebObjectInfo wo = unit.getTarget();
                event.setArgumentValue(20007, wo.getID());
                event.getArgumentValue(20008, wo.getType());
                event.getArgumentValue(20012, wo.getSubType());
            }
        }
        return event;
    }

    /**
     * showRemoveFromReport - return true if the remove should appear on the report:
     * always in design mode, otherwise when the working set holds more objects than the template metrics
     * @return whether the remove should appear
     */
    @Deprecated
    protected boolean showRemoveFromReport() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "showRemoveFromReport");
        }

        boolean ret = false;
        try {
            // Design mode always allows removal; the working-set check applies only to report
            // targets.
            if (isDesignMode()) {
                ret = true;
            } else {
                if (_pb.getTargetBean() instanceof ReportBean) {
                    ReportBean reportBean = (ReportBean) _pb.getTargetBean();

                    // check working set and template size to decide if to display the remove 
                    if (reportBean != null) {
                        ViewBean vBean = reportBean.getViewBean();
                        WebTemplate wTemplate = vBean.getViewInstance().getTemplate();
                        WebWorkingSet wSet = vBean.getViewInstance().getWorkingSet();
                        if (wSet != null && wTemplate != null) {
                            int tSize = wTemplate.getTemplateMetrics().size();
                            int wSize = wSet.getWorkingSetObjects().size();

                            // display remove only if working set bigger then template
                            // or if template is empty and working set is more then
                            // one item
                            if (tSize > 0) {
                                ret = wSize > tSize;
                            } else {
                                ret = wSize > 1;
                            }
                        }
                    }
                } else {
                    ret = false;
                }
            }
        } catch (WebBeanException we) {
            // A failed lookup is only logged, and ret stays false because it is assigned only
            // after both sizes are read.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "showRemoveFromReport", "EXCEPTION", we);
        } catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "showRemoveFromReport", "EXCEPTION", woe);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "showRemoveFromReport", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * Retrieves event for selecting elements: the generic event when not in DHTML,
     * otherwise the change selected element event.
     * @return WebEvent event for selecting elements.
     */
    protected WebEvent getMainEvent() {
        WebEvent rtn;
        if (this.useGenericEvent()) {
            rtn = this.getGenericEvent();
        } else {
            rtn = this.getChangeSelectedElementEvent();
        }
        return rtn;
    }

    protected WebEvent getChangeSelectedElementEvent() {
        WebEvent event = _pb.getWebEvent(20003);
        // With auto submit active, argument 20006 is set to "1" on the returned event.
        if (event != null && isAutoSubmitEnabled()) {
            event.setArgumentValue(20006, "1");
        }

        return event;
    }

    protected WebEvent getGenericEvent() {
        return _pb.getWebEvent(20006);
    }

    /**
     * Retrieves event to close the panel.
     * @return WebEvent close event
     */
    protected WebEvent getCloseEvent() {
        WebEvent event = _pb.getWebEvent(5010);
        if (event != null) {
            // The argument values are "false" and the bean's name.
            event.setArgumentValue(5017, "false");
            event.setArgumentValue(5018, _pb.getName());
        }

        return event;
    }

    /**
     * Retrieves event to open the help page.
     * @return WebEvent help event
     */
    @Deprecated
    protected WebEvent getHelpEvent() {
        WebEvent event = _pb.getWebEvent(3046);
        if (event != null) {
            // Document targets point to one help page and report targets to another.
            if (isTargetRW()) {
                event.setArgumentValue(3037, "DocumentSortingandGrouping.html");
            } else {
                event.setArgumentValue(3037, "PageBy.htm");
            }
        }
        return event;
    }

    /**
     * Returns a set of attributes for page by unit
     * @param unit
     * @return Map of HTML attributes for the unit
     */
    public Map getAttributesUnit(PageByUnit unit) {
        Hashtable attributes = new Hashtable();
        // "nowrap" is the only attribute added outside DHTML; everything below needs the isDHTML
        // field to be true.
        attributes.put("nowrap", "1");

        if (isDHTML) {
            // The id joins the "pbk" prefix with the unit key, and "ty" marks the span as a
            // page-by element for the client.
            attributes.put("id", _jsGroupByKey + unit.getKey());
            attributes.put("ty", "pbel");

            if (isDesignMode()) {
                // These assignments change shared fields, so later units rendered by this
                // transform, and the hover handlers below, use the design classes.
                _cssGroupBy = "pgbyDesign";
                _cssGroupByMouseOver = "pgbyDesign pgbyHover";
                attributes.put("class", _cssGroupBy);
            }

            // Hover class swapping is added only when the unit can be edited and pivoted or
            // removed; on mouse-out the class returns to _cssGroupBy.
            if (isEditable() && (unit.isPivotAvailable() || unit.isRemoveAvailable())) {
                attributes.put("onmouseover", "this.className='" + _cssGroupByMouseOver + "'");
                attributes.put("onmouseout", "this.className='" + _cssGroupBy + "'");

                // disable images for templates that have the locked flag set
                if (unit.getUnit() instanceof WebTemplateUnit) {
                    WebTemplateUnit tu = (WebTemplateUnit) unit.getUnit();
                    if (tu.isLocked()) {
                        // Locked template units get "ilk" set to "-1".
                        attributes.put("ilk", "-1");
                    }
                }

            }

            // Drag-and-drop and context-menu maps are merged last, so their keys override any
            // same-named entries set above.
            attributes.putAll(this.getDragAndDropAttributes(unit));
            attributes.putAll(this.getContextMenuAttributes(unit));
        }

        return attributes;
    }

    /**
     * Retrieves group by drag and drop attributes
     * @param unit
     * @return Map group by drag and drop specific HTML attributes
     */
    protected Map getDragAndDropAttributes(PageByUnit unit) {
        WebTemplateUnit tUnit = null;
        Map attributes = new HashMap();
        // When drag and drop is off, an empty map is returned and nothing else is computed.
        if (isDragAndDropEnabled()) {
            attributes.put("DG", "TRUE");

            attributes.put("TG", "TRUE");
            attributes.put("AX", String.valueOf(3));
            attributes.put("DPT", unit.getKey());
            attributes.put("STY", "ATT");
            WebObjectInfo wOinfo = unit.getTarget();
            // Units of type 6 with no target get their object info from the template unit's
            // target, checked as attribute, dimension, custom group or consolidation; oid and oty
            // are added only if one matches.
            if (wOinfo == null && unit.getUnitType() == 6) {
                tUnit = (WebTemplateUnit) unit.getUnit();
                if (tUnit != null) {
                    Object target = tUnit.getTarget();
                    if (target instanceof WebTemplateAttribute) {
                        wOinfo = ((WebTemplateAttribute) target).getAttributeInfo();
                    } else if (target instanceof WebTemplateDimension) {
                        wOinfo = ((WebTemplateDimension) target).getDimensionInfo();
                    } else if (target instanceof WebTemplateCustomGroup) {
                        wOinfo = ((WebTemplateCustomGroup) target).getCustomGroupInfo();
                    } else if (target instanceof WebTemplateConsolidation) {
                        wOinfo = ((WebTemplateConsolidation) target).getConsolidationInfo();
                    }

                    if (wOinfo != null) {
                        attributes.put("oid", wOinfo.getID());
                        attributes.put("oty", String.valueOf(wOinfo.getType()));
                    }
                }
            } else {
                // A metrics unit on a report gets empty oid and oty, MH "TRUE" and a "mid" list
                // built from the template metrics.
                if (this.isTargetReport() && unit.getUnitType() == 3) {
                    attributes.put("oid", "");
                    attributes.put("oty", "");
                    attributes.put("MH", "TRUE");
                    attributes.put("DS", XMLUtils.encodeXMLAttribute(unit.getAlias()));

                    WebTemplateMetrics tms = null;
                    tms = getMetrics();
                    if (tms != null) {
                        StringBuffer mids = new StringBuffer("");
                        for (int m = 0; m < tms.size(); m++) {
                            String alias = "";
                            String mid = "";
                            WebMetric metric = tms.get(m).getMetric();
                            if (metric != null) {
                                mid = metric.getID();
                                alias = metric.getDisplayName();
                            } else {
                                // A slot without a metric uses its prompt's id and name; with
                                // neither, the entry is just "|".
                                if (tms.get(m).getPrompt() != null) {
                                    mid = tms.get(m).getPrompt().getID();
                                    alias = tms.get(m).getPrompt().getDisplayName();
                                }
                            }

                            // Entries are "id|alias" joined by "~"; metrics M1 "Revenue" and M2
                            // "Cost" give "M1|Revenue~M2|Cost".
                            if (m > 0) {
                                mids.append("~");
                            }
                            mids.append(mid);
                            mids.append("|");
                            mids.append(XMLUtils.encodeXMLAttribute(alias));
                        }
                        // The list is non-empty whenever the template has at least one metric,
                        // since each entry adds at least "|".
                        if (mids.length() > 0) {
                            attributes.put("mid", mids.toString());
                        }
                    }
                } else {
                    // Every other unit must have a non-null target, because its id and type are
                    // read here without a check.
                    attributes.put("oid", unit.getTarget().getID());
                    attributes.put("oty", String.valueOf(unit.getTarget().getType()));
                    attributes.put("DS", XMLUtils.encodeXMLAttribute(unit.getAlias()));
                    if (isTargetReport()) {
                        // Retrieve all forms and add them as delimited lists of ids and names.
                        if (unit.getUnitType() == 1) {
                            StringBuffer formids = new StringBuffer();
                            StringBuffer formnames = new StringBuffer();
                            WebTemplateAttribute wta = (WebTemplateAttribute) ((WebTemplateUnit) unit.getUnit()).getTarget();
                            WebAttributeForms forms = wta.getForms();
                            if (forms != null) {
                                for (int intAttFormCount = 0; intAttFormCount < forms.size(); intAttFormCount++) {
                                    WebAttributeForm wForm = forms.get(intAttFormCount);
                                    // Add a delimiter if current is not the first WebAttributeForm.
                                    if (intAttFormCount > 0) {
                                        // Form ids and names are joined by the ASCII unit
                                        // separator character; two forms F1 and F2 give ids "F1",
                                        // separator, "F2".
                                        formids.append("\u001f");
                                        formnames.append("\u001f");
                                    }
                                    formids.append(wForm.getID());
                                    formnames.append(XMLUtils.encodeXMLAttribute(wForm.getUseName()));
                                }
                                // Both form attributes are omitted when the attribute has no
                                // forms.
                                if (forms.size() > 0) {
                                    attributes.put("FRMID", formids.toString());
                                    attributes.put("FRMNAME", formnames.toString());
                                }
                            }
                        }
                    }

                }
            }
        }
        return attributes;
    }

    /**
     * Get the template metrics of the target report
     * @return metrics of the report, or null
     */
    private WebTemplateMetrics getMetrics() {
        WebTemplateMetrics metrics = null;

        // check if target is report
        if (_pb.getTargetBean() instanceof ReportBean) {
            ReportBean report = (ReportBean) _pb.getTargetBean();
            try {
                metrics = report.getReportInstance().getTemplate().getTemplateMetrics();
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getMetrics", "Couldn't retrieve metrics from bean " + _pb.getTargetBean().getName(), e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getMetrics", "Couldn't retrieve metrics from bean " + _pb.getTargetBean().getName(), e);
            }
        }

        return metrics;
    }

    /**
     * Method to get context menu tag attributes 
     * @param unit to show the context menu.
     * @return Map of attributes for the context menu.
     *
     */
    protected Map getContextMenuAttributes(PageByUnit unit) {
        Map attributes = new HashMap();
        if (isContextMenusEnabled()) {
            // The unit is stored in this transform's Context before the "unit" context menu is
            // built, so the menu definition can read it through getPageByUnit; it stays set until
            // the next call.
            Context ctx = (Context) getContext();
            ctx.setPageByUnit(unit);
            attributes = this.getContextMenu("unit").getTagAttributes();
        }
        return attributes;
    }

    /**
     * Retrieves whether the drag drop feature enabled
     * @return Boolean whether the drag drop feature is enabled
     */
    protected boolean isDragAndDropEnabled() {
        boolean enabled = false;
        if (isTrue(isDragAndDropEnabled)) {
            // All of these must hold: the parameter is true, output is DHTML, "web-pivot" is
            // available, and a report target is not in "is-visualization-mode"; document targets
            // skip that last check.
            enabled = isDhtml() && isFeatureAvailable("web-pivot") && (!isTargetReport() || !_pb.getTargetBean().isFeatureAvailable("is-visualization-mode"));
        }
        return enabled;
    }

    /**
     * Retrieves whether the context menu feature enabled
     * @return Boolean whether the context menu feature is enabled
     */
    @Deprecated
    protected boolean isContextMenuEnabled() {
        return isContextMenusEnabled();
    }

    @Override
    public boolean isContextMenusEnabled() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isContextMenusEnabled", "Property value");
        }
        // Both the inherited context menu setting and this transform's deprecated parameter must
        // be true.
        return super.isContextMenusEnabled() && isTrue(isContextMenuEnabled);
    }

    /**
     * Retrieves whether the auto submit feature enabled
     * @return Boolean whether the auto submit feature is enabled
     */
    protected boolean isAutoSubmitEnabled() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isAutoSubmitEnabled", "Property value");
        }
        boolean enabled = false;
        if (isTrue(isAutoSubmitEnabled)) {
            // The parameter alone is not enough; DHTML output and the "auto-pageby" feature are
            // also required.
            enabled = isDhtml() && isFeatureAvailable("auto-pageby");
        }
        return enabled;
    }

    /**
     * Retrieves whether the element can be closed / minimized
     * @return Boolean value to decide if the panel can be closed
     */
    protected boolean canClose() {
        // Report targets in design mode can never be closed; otherwise the close button follows
        // the bean's open flag, so a closed panel has none.
        if (this.isTargetReport() && this.isDesignMode()) {
            return false;
        }
        return _pb.isOpen();
    }

    /**
     * Returns the name of the JavaScript class
     * @return String name of the JS class
     * @see AbstractWebElementTransform#getScriptClass()
     */
    @Override
    protected String getScriptClass() {
        String rtn;
        // Any non-report target is cast to RWBean, so a target of another type throws
        // ClassCastException here.
        if (isTargetReport()) {
            rtn = "mstrPageByReportImpl";
        } else if (((RWBean) _pb.getTargetBean()).isFeatureAvailable("rw-editable-view-mode-eplus")) {
            rtn = "mstrPageByImpl";
        } else {
            rtn = "mstrStaticPageBy";
        }

        return rtn;
    }// END getScriptClass

    /**
     * Renders the JavaScript required to interact with the JavaScript classes.
     * @param out to write the output to
     */
    protected void renderJavascript(MarkupOutput out) {
        // Client script is registered only for DHTML output.
        if (!isDhtml())
            return;

        // Reports load both the mapper and report implementations; documents always load the
        // static class and add the mapper and editable implementation only with the
        // "rw-editable-view-mode-eplus" feature.
        if (isTargetReport()) {
            addDynamicScriptClass("mstrPageByMapperImpl");
            addDynamicScriptClass("mstrPageByReportImpl");
        } else if (isTargetRW()) {
            addDynamicScriptClass("mstrStaticPageBy");
            if (((RWBean) _pb.getTargetBean()).isFeatureAvailable("rw-editable-view-mode-eplus")) {
                addDynamicScriptClass("mstrPageByMapperImpl");
                addDynamicScriptClass("mstrPageByImpl");
            }
        }

        JsonGenerator props = new JsonGenerator();
        JsonGenerator generator = getClientSideHelper().getBonePropertiesGenerator();

        // The two feature flags are read from _bean and nested under "features" in the bone
        // properties.
        props.setProperty("web-pivot", _bean.isFeatureAvailable("web-pivot"));
        props.setProperty("documents-design-mode", _bean.isFeatureAvailable("documents-design-mode"));
        generator.setProperty("features", props);

        // hasAllSelected is set only when true and outside design mode; otherwise the property is
        // left unset.
        if (!isDesignMode()) {
            if (hasAllSelected()) {
                generator.setProperty("hasAllSelected", true);
            }
        }

        // Registration comes after the properties are set, so the registered bone includes them.
        renderRegisterBone(out);

    }

    public void renderFakedUnits(MarkupOutput out, PageByUnitReportFaked unit) {
        // Writes nothing unless unused attributes are shown; the unit must have a non-null target
        // for oid and oty.
        if (showFakedUnits()) {
            Tag tag = getTagsFactory().newSpanTag();
            tag.setAttribute("oid", unit.getTarget().getID());
            tag.setAttribute("oty", String.valueOf(unit.getTarget().getType()));
            tag.setAttribute("class", "pgby");
            tag.setAttribute("ty", "fkpbel");

            ImageTag imageTag = getTagsFactory().newImageTag();
            // The image carries cmdid "addPage", and the encoded alias follows it inside the span.
            imageTag.setSrc("../images/1ptrans.gif");
            imageTag.setAttribute("cmdid", "addPage");
            imageTag.setAttribute("class", "insertBtn");
            tag.addChild(imageTag);

            tag.addTextChild(HTMLHelper.encode(unit.getAlias()));
            tag.render(out);
        }
    }

    protected boolean showFakedUnits() {
        // Requires DHTML and a preference value of exactly "1"; a null preference gives false
        // because the literal is on the left of equals.
        return isDhtml() && "1".equals(this.getPreferenceValue("showUnusedAttributes"));
    }

    /**
     * Retrieve if a page by object has faked units
     * @return whether there are faked units
     */
    public boolean hasFakedUnits() {
        // A null faked-unit enumeration counts as having none; the getter is called twice, once
        // for the null check and once for the element check.
        return (_pb.getFakedUnits() != null && _pb.getFakedUnits().hasMoreElements());
    }

    /**
     * Returns the associated bean
     * @return the PageByBean object associated with this transform
     */
    public PageByBean getPageByBean() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getPageByBean", "Property value");
        }

        return _pb;
    }// end getPageByBean

    /**
     * Returns a description of the Transform. This string can be used in a generic transform editor.
     * @return description of current transform
     */
    public String getDescription() {
        return "This is the default Transform for the PageByBean.";
    }// end getDescription

    /**
     * Renders the transformation for the case when the request is successful.
     * @param out to render the web output to
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[] { out });
        }

        // the pageBy panel is rendered inside a form
        Tag formTag = this.getEventManager().generateForm(_bean, true);

        // When renderLayout returns false, the default editor div is built; the title is always
        // rendered, but the body only when the bean itself is open.
        if (!this.renderLayout(formTag.getContent())) {
            Tag divTag = formTag.addChild(this.getTagsFactory().newDivTag());

            // fillup the editor tag
            divTag.setCssClass(_cssEditor);

            divTag.setStyle("position: relative;");
            this.renderTitle(divTag.getContent());

            if (_pb.isOpen()) {
                this.renderBody(divTag.getContent());
            }
        }

        // Hidden inputs for the main event are added inside the form after the panel content.
        HTMLHelper.generateHiddenInputsForEvent(formTag.getContent(), newHiddenInputBuilder(), 0, getMainEvent(), isDhtml(), 1);
        // The form is written before the script, so the registration script follows the panel
        // markup.
        formTag.render(out);

        // and finally register the objects
        this.renderJavascript(out);
    }// end transformForRequestSuccessful

    /**
     * Returns the class of the bean the Transform is written for.
     * @return the class of the bean the Transform is written for
     */
    @Override
    public Class getSupportedBeanType() {
        return PageByBean.class;
    }// end getSupportedBeanType

    protected boolean isTargetReport() {
        // Both target checks are false for target beans that are neither reports nor documents.
        return (_pb.getTargetBean() instanceof ReportBean);
    }

    protected boolean isTargetRW() {
        return (_pb.getTargetBean() instanceof RWBean);
    }

    @Override
    protected TransformContext newContext() {
        // Supplies the Context subclass that getContextMenuAttributes casts getContext() to.
        return new Context();
    }

    /**
     * Per-render context that carries the page-by unit currently being given context menu
     * attributes.
     */
    public class Context extends AbstractAppTransform.Context {
        /**
         * Null until getContextMenuAttributes sets it for the first unit.
         */
        private PageByUnit _unit = null;

        public Context() {
            super();
        }

        public void setPageByUnit(PageByUnit unit) {
            _unit = unit;
        }

        public PageByUnit getPageByUnit() {
            return _unit;
        }
    }// end Context
}
