/*
 * Builds the Page Setup tab's HTML form for a report document, using the bean that a TabBean
 * targets. It covers paper type and size, orientation, scaling, and horizontal overflow.
 * initializeTransform must run first, because it fills every rendered field and _beanName. It
 * reads each FormattingPage property from the RWBean instance, then lets the current layout
 * definition override it. It also derives the web paper type and converts width and height into
 * the user's preferred units and locale. renderContentsBody then writes the paper size, scaling
 * and horizontal fit sections in that order, unless renderLayout has already produced the body.
 * Each control carries a cmdid naming its property, plus a handler that calls the client object
 * found by ralrerix.bone with the tab id.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.Locale;

/**
 * This transform renders the content of the Page Setup Tab.
 */
public class TabPageSetupTransform extends AbstractTabTransform implements LayoutTransform {
	
    //Class name used in logging.
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPageSetupTransform";
    
    /**
     * This Property Set contains PropertyNames PaperType, PageWidth, PageHeight, 
     * Orientation.
     */
    public final static String PROPERTYSET_NAME_FORMATTING_PAGE     = "FormattingPage";

    /**
     * This Property contains the PaperType (Legal, Letter, etc.).
     */
    public final static String PROPERTY_NAME_PAPER_TYPE = "PaperType";

    /**
     * This Property has a Paper Width value.
     */
    public final static String PROPERTY_NAME_PAPER_WIDTH = "PageWidth";

    /**
     * This Property has a Paper Height value.
     */
    public final static String PROPERTY_NAME_PAPER_HEIGHT = "PageHeight";

    /**
     * This Property has a Paper Orientation value.
     */
    public final static String PROPERTY_NAME_PAPER_ORIENTATION = "Orientation";

    /**
     * This Property has a Scaling value.
     */
    public final static String PROPERTY_NAME_SCALING = "Scaling";

    /**
     * This Property has a Scale Percentage value.
     */
    public final static String PROPERTY_NAME_SCALE_PERCENTAGE = "ScalePercentage";

    /**
     * This Property has a Scale Pages Wide value.
     */
    public final static String PROPERTY_NAME_SCALE_PAGES_WIDE = "ScalePagesWide";

    /**
     * This Property has a Scale Pages Tall value.
     */
    public final static String PROPERTY_NAME_SCALE_PAGES_TALL = "ScalePagesTall";

    /**
     * This Property has a Scale Header Footer value.
     */
    public final static String PROPERTY_NAME_SCALE_HEADER_FOOTER = "ScalePageHeaderFooter";

    /**
     * This Property has a Use Page Width as Layout Width value.
     */
    public final static String PROPERTY_NAME_USE_PAGEWIDTH_AS_LAYOUTWIDTH = "UsePageWidthAsLayoutWidth";

    /**
     * This Property has a Layout Width Mode value.
     */
    public final static String PROPERTY_NAME_LAYOUT_WIDTH_MODE = "LayoutWidthMode";

    /**
     * This Constant defines the option of "Shrink to percentage"
     */
    public final static String SCALING_SHRINK_FONT_OPTION = "0";

    /**
     * This Constant defines the option of "Fit to page"
     */
    public final static String SCALING_FIT_TO_PAGE_OPTION = "1";
    /**
     * This Property has a Section Horizontal Overflow value.
     */
    public final static String PROPERTY_NAME_SECTION_HORIZONTAL_OVERFLOW = "SectionHorizontalOverflow";
	
	/**
	 * This Constant defines the option of automatically adjusting the layout width 
	 */
	public final static String LAYOUT_WIDTH_MODE_AUTO_OPTION = "0";
	
	/**
     * This Constant defines the option of fixing the layout width
     */
    public final static String LAYOUT_WIDTH_MODE_FIXED_OPTION = "1";
    
    /**
     * Prefix of the margin inputs that the paper width and height validation expressions look up
     * in the page, for example the element pgMarginId + "obMarginLeft"; it must match the ids the
     * margin controls are actually rendered with.
     */
    private static final String pgMarginId = "pgMarginId"; 

    /**
     * Set only when the tab's target bean is an RWBean; otherwise it stays null and is still
     * passed to every RWTransformHelper lookup in initializeTransform.
     */
    private RWBean _rwb;
    private Locale _locale;
    private String _prefUnits;
    /**
     * 96 is only the starting value; initializeTransform replaces it from the dpiConversion
     * preference, giving 96 as the fallback, and it feeds every unit conversion.
     */
    private int _dpi = 96;
    private String _beanName;
    /**
     * Paper picker list from the system picker list. It stays null when there is no application
     * context, and it is used both to derive _webPaperType and to fill the paper type combo.
     */
    private ShortcutList _paperSizesList = null;
    	
    // Properties that we will render
    private String _paperType = "";
    private String _paperWidth = "";
    private String _paperHeight = "";
    /**
     * The value the paper type combo preselects. It is derived from the stored type, width and
     * height, and is not the raw PaperType property.
     */
    private String _webPaperType = "";
    private String _orientation = "";
    
    /**
     * Browser/server locale id; when non-empty, the converted width and height are reformatted
     * with it so the text boxes show locale-style decimals.
     */
    private String _localeID = "";

    private String _scaling = "";
    private String _scalePercentage = "";
    private String _scalePagesTall = "";
    private String _scalePagesWide = "";
    private String _scaleHeaderFooter = "";
    
    /**
     * Holds the fixed amount 0.5 already converted into the preferred units, so it can be added to
     * the margin values in the size validation and inserted into its error message.
     */
    private String _minPrintArea = "";	// the minimum print area on the page for useful printing
    /**
     * Expected to be "1" or "2"; any other value leaves no horizontal overflow option marked
     * selected.
     */
    private String _horizontalOverflow = "";

	/**
	 * Public constructor.
	 */
	public TabPageSetupTransform() {
		super();
		// Marks the imgWait formal parameter as NOT_USED for this transform.
		setAnnotation(imgWait, FormalParameterAnnotation.NOT_USED);
	}
	
    /**
     * Renders the body of the Page Setup tab: the paper size, scaling and
     * horizontal fit sections, unless a layout has rendered the body.
     * @param output The output stream to write to.
     */
    public void renderContentsBody(final MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                "renderContentsBody", 
                output);
        }
        // renderLayout returns true when a layout has written the body; only when it returns false
        // are the three default sections rendered, in paper size, scaling, horizontal fit order.
        if (!renderLayout(output)) {
            renderPaperSizeSection(output);
            renderScalingSection(output);
            renderHorizontalFitSection(output);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderContentsBody");
        }
    }

	/**
	 * Descriptor ids passed to getDescriptor for field set titles, labels and the checkbox text;
	 * fsHorizontalFit is also used by the static renderer, which is why these are static.
	 */
	private static final int fsHorizontalFit = 3002;
    private static final int fsFieldSetScaling = 3019;
    private static final int lbl2PageWide = 3024;
    private static final int lbl2PageTall = 3025;
    private static final int chkPageHeaderFooter = 3026;
    private static final int rdShrink = 3022;
    
    /**
     * This method renders the horizontal fit field set.
     * @param output The output stream to which data should be sent.
     */
    public void renderHorizontalFitSection(final MarkupOutput output) {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderHorizontalFitSection", 
                new Object[] {output});
        }
        // Delegates to the static overload, passing this transform for descriptors and tags, and
        // the tab id held in _beanName as the element id prefix.
        renderHorizontalFitSection(output, this, _cssPrefix, _beanName, _horizontalOverflow);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderHorizontalFitSection", null);
        }
    }
    
    /**
     * This method renders the Scaling field set.
     * @param output The output stream to which data should be sent.
     */
    public void renderScalingSection(final MarkupOutput output) {
        InputTag inputTag;
        Tag tag;
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderScalingSection", 
                new Object[] {output});
        }
        
        // Add the scaling box to a field set
        Tag fieldSet = getFieldSetTag(getDescriptor(fsFieldSetScaling));

        // Add scaling elements to the content box
        Tag ul = fieldSet.addChild("ul");
        
        // Shrink to Percentage 
        Tag li = ul.addChild("li");
        // Both scaling radios share the name _beanName + "obScaling", so the browser keeps only
        // one selected. This one is checked only when _scaling equals "0"; a null or unknown value
        // leaves both unchecked.
        inputTag = HTMLHelper.newInputRadio (_beanName + "obScaling", 
                                                SCALING_SHRINK_FONT_OPTION, 
                                                ((_scaling != null) && (_scaling.equals(SCALING_SHRINK_FONT_OPTION))), 
                                                newNamespaceEncoder());
        // A distinct id is needed even though the name is shared, because the label's for
        // attribute points at it.
        inputTag.setAttribute("id", _beanName + "obScalingShrink");                                                                                             
        inputTag.setAttribute("cmdid", PROPERTY_NAME_SCALING);
        // Clicking reports the change to the client-side tab object looked up by tab id; the cmdid
        // attribute set just before tells it which property changed.
        inputTag.setAttribute("onclick", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateCheck(this);");
        li.addChild(inputTag);
        li.addTextChild("&nbsp;");

        // The label's for value must equal the radio id set above, so clicking the text selects
        // the radio.
        tag = getTagsFactory().newTag("label");
        tag.setAttribute("for", _beanName + "obScalingShrink");
        tag.setAttribute("id", _beanName + "obScalingShrink_label");        
        tag.addTextChild(getDescriptor(rdShrink));        
        li.addChild(tag);
        
        li.addTextChild("&nbsp;");
        // Percentage text box sits on the same line as the shrink radio and is pre-filled with the
        // ScalePercentage value; "4" is passed alongside the value to HTMLHelper.newInputText.
        inputTag = HTMLHelper.newInputText (_beanName + "obScalePercentage", 
                                        _scalePercentage, 
                                        "4",
                                        "",
                                        newNamespaceEncoder());
        inputTag.setAttribute("cmdid", PROPERTY_NAME_SCALE_PERCENTAGE);
        inputTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateText(this);");
        // Attaches client-side validation to the percentage box, passing "2", then "10" and
        // "1000", and descriptor 3309 as its arguments.
        addJSValidationInfo(inputTag, "2", "10", "1000", getDescriptor(3309), "");
        li.addChild(inputTag);
        li.addTextChild("%");

        // Fit to page
        li = ul.addChild("li");
        // Second member of the obScaling radio group, checked only when _scaling equals "1".
        inputTag = HTMLHelper.newInputRadio (_beanName + "obScaling", 
                                                SCALING_FIT_TO_PAGE_OPTION, 
                                                ((_scaling != null) && (_scaling.equals(SCALING_FIT_TO_PAGE_OPTION))), 
                                                newNamespaceEncoder());
        inputTag.setAttribute("id", _beanName + "obScalingFitToPage");
        inputTag.setAttribute("cmdid", PROPERTY_NAME_SCALING);
        inputTag.setAttribute("onclick", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateCheck(this);");
        li.addChild(inputTag);
        
        li.addTextChild("&nbsp;");
        
        tag = getTagsFactory().newTag("label");
        tag.setAttribute("for", _beanName + "obScalingFitToPage");       
        tag.setAttribute("id", _beanName + "obScalingFitToPage_label");
        tag.addTextChild(getDescriptor(3023));        
        li.addChild(tag);
        
        li.addTextChild("&nbsp;");
        
        // Pages wide and pages tall boxes follow the fit-to-page radio on the same list item, with
        // the descriptor text placed between and after them.
        inputTag = HTMLHelper.newInputText (_beanName + "obScalePagesWide", 
                                        _scalePagesWide, 
                                        "3",
                                        "",
                                        newNamespaceEncoder());
        inputTag.setAttribute("cmdid", PROPERTY_NAME_SCALE_PAGES_WIDE);
        inputTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateText(this);");
        // Unlike the other calls, an empty string is passed after "1" here; the pages tall box
        // passes "9999" in that position.
        addJSValidationInfo(inputTag, "2", "1", "", getDescriptor(3201), "");
        li.addChild(inputTag);

        li.addTextChild(" " + getDescriptor(lbl2PageWide) + " ");
        
        // The value comes from ScalePagesTall, which initializeTransform may have taken from the
        // layout definition.
        inputTag = HTMLHelper.newInputText (_beanName + "obScalePagesTall", 
                                        _scalePagesTall, 
                                        "3",
                                        "",
                                        newNamespaceEncoder());
        inputTag.setAttribute("cmdid", PROPERTY_NAME_SCALE_PAGES_TALL);
        inputTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateText(this);");
        AddJSValidationInfo(inputTag, "2", "1", "9999", getDescriptor(3202), "");
        li.addChild(inputTag);

        li.addTextChild(" " + getDescriptor(lbl2PageTall) + " ");
        
        // Add the scale header/footer option
        li = ul.addChild("li");
        // The checkbox is checked only when the stored value is exactly "-1"; the same stored
        // string is also used as the checkbox value.
        inputTag = HTMLHelper.newInputCheck(_beanName + "obScalePageHeaderFooter", 
                                                _scaleHeaderFooter, 
                                                ((_scaleHeaderFooter != null) && (_scaleHeaderFooter.equals("-1"))), 
                                                newNamespaceEncoder());
        inputTag.setAttribute("cmdid", PROPERTY_NAME_SCALE_HEADER_FOOTER);
        inputTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateCheck(this);");
        li.addChild(inputTag);
        
        li.addTextChild("&nbsp;");
        
        tag = getTagsFactory().newTag("label");
        tag.setAttribute("for", _beanName + "obScalePageHeaderFooter");
        tag.setAttribute("id", _beanName + "obScalePageHeaderFooter_label");
        tag.addTextChild(getDescriptor(chkPageHeaderFooter));        
        li.addChild(tag);
        
        // Nothing is written until the whole field set tree has been built; render then sends it
        // to the output in one step.
        fieldSet.render(output);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderScalingSection");
        }
    }
	
    /**
     * This method renders the paper size field set.
     * @param output The output stream to which data should be sent.
     */
    public void renderPaperSizeSection(final MarkupOutput output) {
        InputTag inputTag;
        Tag tag;
        TableTag tableTag;
        RowTag rowTag;
        CellTag cellTag;
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderPaperSizeSection", 
                new Object[] {output});
        }
        
        // One br tag object is created here and added after each group in this section.
        Tag lineBreak = getTagsFactory().newTag("br");
        
        // Outer two-cell layout table: the left cell holds paper type and size, and the right cell
        // holds orientation. Padding, spacing and border are set to null rather than to a value.
        tableTag = getTagsFactory().newTableTag();
        tableTag.setCellPadding(null);
        tableTag.setCellSpacing(null);
        tableTag.setBorder(null);
        tableTag.setCssClass(_cssPrefix + "tabLy");
        // A col element with the "first" class styles the left column.
        tag = getTagsFactory().newTag("col");
        tag.setCssClass(_cssPrefix + "first");
        tableTag.addChild(tag);
        
        rowTag = tableTag.addRow();
        
        // Paper Type
        cellTag = rowTag.addCell();
        cellTag.addTextChild(getDescriptor(3027));
        
        cellTag.addChild(lineBreak);
        
        // The combo is built from the picker list with _webPaperType preselected; the returned tag
        // is cast to SelectTag so attributes can be added after it has been attached to the cell.
        SelectTag selectTag = (SelectTag)cellTag.addChild(HTMLHelper.fillComboPaperList(_beanName + "obPaperType", 
                                                                    _webPaperType, 
                                                                    _paperSizesList, 
                                                                    getAppContext()));
        selectTag.setAttribute("cmdid", PROPERTY_NAME_PAPER_TYPE);
        selectTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateList(this);");
        
        cellTag.addChild(lineBreak);

        // Nested table inside the left cell, with one row per dimension: label cell first, then
        // the input and units cell.
        TableTag tableTag2 = getTagsFactory().newTableTag();
        tableTag2.setCellPadding(null);
        tableTag2.setCellSpacing(null);
        tableTag2.setBorder(null);
        tableTag2.setCssClass(_cssPrefix + "color");
        RowTag rowTag2 = tableTag2.addRow();
        CellTag cellTag2 = rowTag2.addCell();
        // Paper Width
        tag = getTagsFactory().newTag("label");
        tag.setAttribute("for", _beanName + "obPageWidth");
        tag.setAttribute("id", _beanName + "obPageWidth_label");
        tag.addTextChild(getDescriptor(3003));        
        cellTag2.addChild(tag);
        
        CellTag cellTag3 = rowTag2.addCell();
        // Paper Width
        inputTag = HTMLHelper.newInputText (_beanName + "obPageWidth", 
                                        _paperWidth, 
                                        "5",
                                        "",
                                        newNamespaceEncoder());
        // Width shown here is already converted to the preferred units and possibly localized, not
        // the raw stored value.
        inputTag.setAttribute("cmdid", PROPERTY_NAME_PAPER_WIDTH);
        inputTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateText(this);");
        cellTag3.addChild(inputTag);
        
        cellTag3.addTextChild("&nbsp;");
        // One error message is built here and reused for both the width and height validations.
        String errMsg = getDescriptor(3203);
        // The units are resolved from the message locale together with the units preference, and
        // the resulting label is shown after both inputs.
        String measurementUnits = LocaleInfo.getInstance(_bean.getBeanContext().getMessages().getLocale()).resolveMeasurementUnits(_prefUnits);
        String pixelsText = getUnitsLabel(measurementUnits);
        cellTag3.addTextChild(pixelsText);
        // "###" must be replaced before "##": with a message containing "## ###", replacing "##"
        // first with "0.5" would turn "###" into "0.5#" and lose the units.
        errMsg = StringUtils.replaceString(errMsg, "###", pixelsText);
        errMsg = StringUtils.replaceString(errMsg, "##", _minPrintArea);
        // The lower bound is a JavaScript expression evaluated in the browser: left margin plus
        // right margin plus _minPrintArea. For example, margins of 1 and 1 with a minimum of 0.5
        // require a width of at least 2.5.
        addJSValidationInfo(inputTag, "2", "parseFloat(document.getElementById('" + pgMarginId + "obMarginLeft').value) + parseFloat(document.getElementById('" + pgMarginId + "obMarginRight').value) + " + _minPrintArea, "", getDescriptor(2985), errMsg);
        
        // A second row of the nested table holds the height; cellTag2 and cellTag3 are reassigned
        // to the new cells.
        rowTag2 = tableTag2.addRow();
        cellTag2 = rowTag2.addCell();
        // Paper Height
        tag = getTagsFactory().newTag("label");
        tag.setAttribute("for", _beanName + "obPageHeight");
        tag.setAttribute("id", _beanName + "obPageHeight_label");
        tag.addTextChild(getDescriptor(2982));        
        cellTag2.addChild(tag);
        
        cellTag3 = rowTag2.addCell();
        // Paper Height
        inputTag = HTMLHelper.newInputText (_beanName + "obPageHeight", 
                                        _paperHeight, 
                                        "5",
                                        "",
                                        newNamespaceEncoder());
        inputTag.setAttribute("cmdid", PROPERTY_NAME_PAPER_HEIGHT);
        inputTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateText(this);");
        cellTag3.addChild(inputTag);

        cellTag3.addTextChild("&nbsp;");
        // The same units label as the width row, recomputed from the same resolved units.
        cellTag3.addTextChild(getUnitsLabel(measurementUnits));

        // Height uses the same rule as width, but sums the top and bottom margin inputs instead of
        // left and right.
        addJSValidationInfo(inputTag, "2", "parseFloat(document.getElementById('" + pgMarginId + "obMarginTop').value) + parseFloat(document.getElementById('" + pgMarginId + "obMarginBottom').value) + " + _minPrintArea, "", getDescriptor(2983), errMsg);
        // The nested size table is attached to the left cell only after both rows are complete;
        // cellTag still refers to that left cell at this point.
        cellTag.addChild(tableTag2);
        
        // Second cell of the outer row, which holds the orientation radios.
        cellTag = rowTag.addCell();
        cellTag.addTextChild(getDescriptor(3028));
        
        cellTag.addChild(lineBreak);

        // Orientation
        inputTag = HTMLHelper.newInputRadio(_beanName + "obOrientation", 
                                                "0", 
                                                ((_orientation != null) && (_orientation.equals("0"))), 
                                                newNamespaceEncoder());
        // Orientation radios share the name obOrientation. This one has the value "0" and is
        // checked when _orientation equals "0"; its text is plain text after it, not a label
        // element.
        inputTag.setAttribute("id", _beanName + "obOrientationPortrait");
        inputTag.setAttribute("cmdid", PROPERTY_NAME_PAPER_ORIENTATION);
        inputTag.setAttribute("onclick", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateCheck(this);");
        cellTag.addChild(inputTag);
        cellTag.addTextChild("&nbsp;");
        cellTag.addTextChild(getDescriptor(3029));
        
        cellTag.addChild(lineBreak);

        // The second orientation radio has the value "1"; if _orientation is neither "0" nor "1",
        // neither radio is checked.
        inputTag = HTMLHelper.newInputRadio(_beanName + "obOrientation", 
                                                "1", 
                                                ((_orientation != null) && (_orientation.equals("1"))), 
                                                newNamespaceEncoder());
        inputTag.setAttribute("id", _beanName + "obOrientationLandscape");
        inputTag.setAttribute("cmdid", PROPERTY_NAME_PAPER_ORIENTATION);
        inputTag.setAttribute("onclick", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateCheck(this);");
        cellTag.addChild(inputTag);
        cellTag.addTextChild("&nbsp;");
        cellTag.addTextChild(getDescriptor(3030));
        
        cellTag.addChild(lineBreak);
        
        cellTag.addChild(lineBreak);

        // The complete table, including the nested size table, is written in one call.
        tableTag.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderPaperSizeSection");
        }
    }

    /**
     * Inserts the HTML code needed to include the JavaScript implementation
     * files.
     * @param output The output stream to write to.
     */
    public void renderJavascriptLinks(final MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", 
                output);
        }
        // Superclass script links come first; the general properties script and then the page
        // setup script are added only when an application context exists.
        super.renderJavascriptLinks(output);        
        final AppContext appContext = getAppContext();
        
        if (appContext != null) {
            HTMLHelper.generateDynamicScript(output, appContext, "generalProp.js", 
                                        "mstrGeneralPropTabImplScript");
            HTMLHelper.generateDynamicScript(output, appContext, "pageSetup.js", 
                                "mstrPageSetupTabImplScript");                                                          
        }
        if (Log.logger.isLoggable(Level.FINE)) {        
            Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
        }
    }
    
    /**
     * Returns the class type of the bean this transform supports.
     * @return The TabBean class as a class type.
     */
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {                                            
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", 
                "Property value");
        }
        // The framework uses this type; initializeTransform and the renderers cast _bean to
        // TabBean.
        return TabBean.class;
    }
    
    /**
     * Returns a description of this transform.
     * @return The description of this transform.
     */
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {                                            
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", 
                "Property value");
        }
        return "This transform renders the content of the Page Setup Tab.";
    }

    /**
     * Initialize the CSS style style names used in this class. We load the
     * values in here rather than as static methods because this way, CSS
     * styles can be configured at transform setup time. Thus clients can
     * use their own style names.
     */
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }
        // The superclass runs first so the frame and body settings below replace its values.
        super.initializeCss();
        
        // cssBody is set to null after the superclass has assigned it.
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    /**
     * Initialize the JavaScript attributes used in this class.
     */
    public void initializeJavaScriptAttributes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
        }
        // The superclass runs first so the frame settings below take precedence.
        super.initializeJavaScriptAttributes();

        styFrame = "tabSection";
        tyFrame = null;

        // Client-side implementation class name for this tab's frame.
        scriptClassFrame = "mstrPageSetupTabImpl";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
        }
    }

    /**
     * Initializes the transform with the bean whose contents are to be
     * rendered by the transform.
     * @param transformable The bean to be rendered with this transform.
     */
    public void initializeTransform(final Transformable transformable) {
        if (Log.logger.isLoggable(Level.FINE)) {            
            Log.logger.entering(CLASS_NAME, "initializeTransform", 
                new Object[] {transformable});
        }
        
        // The superclass sets up _bean, which is read right after to get the locale, preferences
        // and target bean.
        super.initializeTransform(transformable);

        RWLayoutSectionDef layoutDef = null;
        // This locale, together with _prefUnits and _dpi, drives every unit conversion below.
        _locale = _bean.getBeanContext().getMessages().getLocale();
        _prefUnits = getPreferenceValue("units");
        // Unparseable or missing preference values are handed to fixInt with 96 as the fallback.
        _dpi = HTTPHelper.fixInt(getPreferenceValue("dpiConversion"), 96);
        TabBean tab = (TabBean)_bean;
        Object bean = tab.getTargetBean();
        // A target that is not an RWBean leaves _rwb null and layoutDef null, so only the instance
        // lookups run, with a null bean.
        if (bean instanceof RWBean) {
            _rwb = (RWBean)bean;
            // Either exception leaves layoutDef null, which skips the layout override block below.
            try {
                layoutDef = _rwb.getRWInstance().getDefinition().getCurrentLayout();
            }
            catch(WebBeanException e) {
                // layout definition stays unavailable
            }
            catch(WebObjectsException e) {
                // layout definition stays unavailable
            }
        }

		// Without an application context, the picker list stays null.
		if (getAppContext() != null) {
			_paperSizesList = getAppContext().getPageManager().getSystemPickerList().getPicker("paperTypesPicker");
		}

        // Get values from the RW Instance
        _paperType = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                                PROPERTY_NAME_PAPER_TYPE);
        _paperWidth = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                                PROPERTY_NAME_PAPER_WIDTH);
        _paperHeight = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                                PROPERTY_NAME_PAPER_HEIGHT);  
        // The fixed minimum print area is converted with the same locale, units and dpi as the
        // paper size, so the validation sums compare like with like.
        _minPrintArea = OptionsHelper.convertUnits("0.5", _locale, _prefUnits, _dpi);
        _orientation = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                                PROPERTY_NAME_PAPER_ORIENTATION);
        _scaling = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                                PROPERTY_NAME_SCALING);
        _scalePercentage = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                                PROPERTY_NAME_SCALE_PERCENTAGE);
        _scalePagesTall = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                                PROPERTY_NAME_SCALE_PAGES_TALL);
        _scalePagesWide = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                                PROPERTY_NAME_SCALE_PAGES_WIDE);
        
        // Add the ScalePageHeaderFooter
        _scaleHeaderFooter = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                                PROPERTY_NAME_SCALE_HEADER_FOOTER);
                                                                
        // All instance values are read before the layout override so that each can serve as the
        // fallback for the layout lookup.
        _horizontalOverflow = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                                PROPERTY_NAME_SECTION_HORIZONTAL_OVERFLOW);

        // Now bring in the RW Layout Def
        if (layoutDef != null) {
            // Get values from the RW Layout Def
            _paperType = layoutDef.getFormat().getValue (PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                            PROPERTY_NAME_PAPER_TYPE, 
                                                            _paperType);
            _paperWidth = layoutDef.getFormat().getValue (PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                            PROPERTY_NAME_PAPER_WIDTH, 
                                                            _paperWidth);
            _paperHeight = layoutDef.getFormat().getValue (PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                            PROPERTY_NAME_PAPER_HEIGHT, 
                                                            _paperHeight);
            _orientation = layoutDef.getFormat().getValue (PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                            PROPERTY_NAME_PAPER_ORIENTATION, 
                                                            _orientation);
            _scaling = layoutDef.getFormat().getValue (PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                            PROPERTY_NAME_SCALING, 
                                                            _scaling);
            _scalePercentage = layoutDef.getFormat().getValue (PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                            PROPERTY_NAME_SCALE_PERCENTAGE, 
                                                            _scalePercentage);
            _scalePagesTall = layoutDef.getFormat().getValue (PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                            PROPERTY_NAME_SCALE_PAGES_TALL, 
                                                            _scalePagesTall);
            _scalePagesWide = layoutDef.getFormat().getValue (PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                            PROPERTY_NAME_SCALE_PAGES_WIDE, 
                                                            _scalePagesWide);
            _scaleHeaderFooter = layoutDef.getFormat().getValue (PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                            PROPERTY_NAME_SCALE_HEADER_FOOTER, 
                                                            _scaleHeaderFooter);
            _horizontalOverflow = layoutDef.getFormat().getValue (PROPERTYSET_NAME_FORMATTING_PAGE, 
                                                            PROPERTY_NAME_SECTION_HORIZONTAL_OVERFLOW, 
                                                            _horizontalOverflow);
        }
        // The web paper type is derived from the stored type, height and width before the
        // conversion below, so it sees the values in their original units.
        _webPaperType = OptionsHelper.getWebPaperSize(_paperSizesList, _paperType, _paperHeight, _paperWidth);
        // Conversion overwrites the raw values, so anything needing them must come earlier, as the
        // paper type derivation does.
        _paperWidth = OptionsHelper.convertUnits(_paperWidth, _locale, _prefUnits, _dpi);
        _paperHeight = OptionsHelper.convertUnits(_paperHeight, _locale, _prefUnits, _dpi);

        // Localization runs only for a non-null, non-empty id and is applied to already converted
        // values.
        _localeID = tab.getAppContext().getBrowserServerLocaleId();
        if (_localeID != null && _localeID.length() > 0) {
            _paperWidth = OptionsHelper.localizeDouble(_paperWidth, _localeID);
            _paperHeight = OptionsHelper.localizeDouble(_paperHeight, _localeID);
        }
       
        // Set last; every element id and name built during rendering is prefixed with this tab id,
        // so rendering before initialization would use "null" as the prefix.
        _beanName = tab.getTabId();

        if (Log.logger.isLoggable(Level.FINE)) {                                            
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }	

    /**
     * This method renders the horizontal fit field set.
     * @param output The output stream to which data should be sent.
     * @param transform The transform to use to get information from
     * @param cssPrefix The prefix to use for css class names
     * @param tabId The ID of the element
     * @param horizontalOverflow The selected option value, "1" or "2"
     */
    public static void renderHorizontalFitSection(final MarkupOutput output, 
                                      final AbstractTabTransform transform, 
                                      final String cssPrefix,
                                      final String tabId, 
                                      final String horizontalOverflow) {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderHorizontalFitSection", 
                new Object[] {output, transform});
        }

        // Add the horizontal fit box to a field set
        Tag fieldSet = transform.getFieldSetTag(transform.getDescriptor(fsHorizontalFit));

        // Add horizontal fit elements to the content box
        Tag ul = fieldSet.addChild("ul");
        
        Tag li;
        SelectTag selectTag;
        
        // Horizontal Fit Options
        
        // Description
        li = ul.addChild("li");
        li.addTextChild(transform.getDescriptor(3011) + "&nbsp;");
        
        // List
        selectTag = transform.getTagsFactory().newSelectTag();
        // The static version builds its select by hand, so the tab id is used both as the name and
        // id prefix and inside the onchange handler.
        selectTag.setAttribute("size", "1");
        selectTag.setAttribute("name", tabId + "obSectionHorizontalOverflow");
        selectTag.setAttribute("id", tabId + "obSectionHorizontalOverflow");
        selectTag.setAttribute("cmdid", PROPERTY_NAME_SECTION_HORIZONTAL_OVERFLOW);
        selectTag.setAttribute("onchange", "ralrerix.bone('" + tabId + "').updateList(this);");
        // Option "1" is marked selected only when horizontalOverflow equals "1"; a null value
        // selects neither, so the browser shows the first option.
        Tag optionTag = selectTag.addOption();
        optionTag.setAttribute("value", "1");
        if (horizontalOverflow != null && horizontalOverflow.equals("1")) {
	        optionTag.setAttribute("selected", "1");
        }
        optionTag.addTextChild(transform.getDescriptor(3012));
        // Option "2" follows the same rule, matching only the string "2".
        optionTag = selectTag.addOption();
        optionTag.setAttribute("value", "2");
        if (horizontalOverflow != null && horizontalOverflow.equals("2")) {
	        optionTag.setAttribute("selected", "1");
        }
        optionTag.addTextChild(transform.getDescriptor(3013));
        // The select is attached after both options are built, then the field set is rendered.
        li.addChild(selectTag);

        // Render the field set
        fieldSet.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderHorizontalFitSection");
        }        
    }
}
