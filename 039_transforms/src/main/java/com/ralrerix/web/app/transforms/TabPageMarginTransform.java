/*
 * Renders a page-setup tab for editing the four page margins of the report behind a TabBean.
 * initializeTransform must run before any rendering, because it fills every field the renderers
 * read. It reads each margin from the "FormattingPage" property set of the target RWBean and lets
 * the current layout's format override it. It then converts each value to the user's preferred
 * units and, when a browser/server locale id exists, localizes it. renderContentsBody tries the
 * layout hooks first and only falls back to renderMarginSection when they render nothing.
 * renderMarginSection builds four text inputs, each with a browser-side check against the page
 * size, the opposite margin and a minimum print area.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.Locale;

/*
 * Provides the transform for the Page Margins Tab of the Page Setup dialog.
 */
public class TabPageMarginTransform extends AbstractTabTransform implements LayoutTransform
{
    /**
     * Passed as the source class to every entering, exiting and logp call below.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPageMarginTransform";
    
    // property set holding the page formatting properties
    public static final String PROPERTYSET_NAME_FORMATTING_PAGE = "FormattingPage";
    // - Margins (Page Setup Dialog)
    public static final String PROPERTY_NAME_MARGIN_LEFT = "MarginLeft";
    public static final String PROPERTY_NAME_MARGIN_RIGHT = "MarginRight";
    public static final String PROPERTY_NAME_MARGIN_TOP = "MarginTop";
    public static final String PROPERTY_NAME_MARGIN_BOTTOM = "MarginBottom";
    
    /**
     * Stays null unless the tab's target bean is an RWBean; it is still handed to
     * RWTransformHelper in initializeTransform either way.
     */
    private RWBean _rwb;
    /**
     * The same object as _bean, cast once to TabBean in initializeTransform.
     */
    private TabBean _marginBean;
    // page margins section
    private String  _marginLeft = "";
    private String  _marginRight = "";
    private String  _marginTop = "";
    private String  _marginBottom = "";
    private Locale  _locale = null;
    /**
     * Holds the tab id, used as the id prefix of the four inputs; the validation expressions find
     * the opposite margin through the same prefix, so both must agree.
     */
    private String _beanName = "";
    private String _prefUnits = "";
    /**
     * The browser's printArea setting in preferred units. It is not localized, because it is
     * pasted directly into the JavaScript arithmetic and the error text.
     */
    private String _minPrintArea;
    /**
     * Starts at 96 and is replaced from the dpiConversion preference, with 96 given to fixInt as
     * the fallback.
     */
    private int _dpi = 96;
    
    /**
     * Page width and height inputs are looked up under this fixed prefix, not under _beanName, so
     * they are found by the ids "pgSetupIdobPageWidth" and "pgSetupIdobPageHeight".
     */
    private static final String pgSetupId = "pgSetupId";
    
    public TabPageMarginTransform()
    {
        // Marks the imgWait formal parameter as not used by this transform.
        setAnnotation(imgWait, FormalParameterAnnotation.NOT_USED);
    }
    
    /**
     * This method is responsible for rendering out the content for the
     * Page margin Tab.
     * @param output  the tranform target MarkupOutput
     */
    @Override
    public void renderContentsBody(MarkupOutput output)
    {
        // The FINE check avoids building the logging arguments when fine logging is off.
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderContentsBody";
            Log.logger.entering(CLASS_NAME, strMethodName, output);
        }
        
        // If RWLayout section does not render from hooks, we render the section independently.
        if (!renderLayout(output) ) {

            // margins
            renderMarginSection(output);	
        }
        // By this point the content came either from the layout hooks or from renderMarginSection,
        // never from both.
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderContentsBody";
            Log.logger.exiting(CLASS_NAME, strMethodName);
        }
    }
    
    /**
     * Render the page Margins section.
     */
    public void renderMarginSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderMarginSection";
            Log.logger.entering(CLASS_NAME, strMethodName, new Object[]{output});
        }
      
        // Builds one table row with two cells: the left cell holds the Left then Top margins, the
        // right cell holds Right then Bottom. Each entry is a label, a line break, a five-wide
        // input and the units label.
        TableTag table = getTagsFactory().newTableTag();
        table.setCellPadding(null);
        table.setCellSpacing(null);
        table.setBorder(null);
        table.setCssClass(_cssPrefix + "tabLy");
        Tag tag = getTagsFactory().newTag("col");
        tag.setCssClass(_cssPrefix + "first");
        table.addChild(tag);
        RowTag rowTag = table.addRow();
        CellTag cellTag = rowTag.addCell();
        Tag tagUl = getTagsFactory().newTag("ul");
        
        tagUl.addTextChild(getDescriptor(2979));
        tag = getTagsFactory().newTag("br");
        tagUl.addChild(tag);
        // The id is the tab id plus "obMarginLeft", which is the name the Right margin's check
        // reads back.
        InputTag input = HTMLHelper.newInputText(_beanName + "obMarginLeft", _marginLeft, "5", "", newNamespaceEncoder());
        // cmdid carries the property name, and the onchange handler passes the input itself to the
        // tab's client object through updateText.
        input.setAttribute("cmdid", PROPERTY_NAME_MARGIN_LEFT);
        input.setAttribute("class", "inches");
        input.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateText(this);");
        tagUl.addChild(input);
        tagUl.addTextChild("&nbsp;");
        String textRule3133 = getDescriptor(3203);
        // Units are resolved once through the message locale's LocaleInfo, and the same resolved
        // value labels all four inputs.
        String resUnits = LocaleInfo.getInstance(_bean.getBeanContext().getMessages().getLocale()).resolveMeasurementUnits(this._prefUnits);
        String pageUnitsTrans = getUnitsLabel(resUnits);
        tagUl.addTextChild(pageUnitsTrans);
        // the message template takes the units label for "###" and the minimum print area for "##"
        String errorMsg = StringUtils.replaceString(StringUtils.replaceString(textRule3133, "###", pageUnitsTrans), "##", _minPrintArea);
        // The expression is evaluated in the browser: page width minus the right margin minus the
        // minimum print area. For example, with width 8.5, right margin 1 and print area 0.5, it
        // yields 7. All four inputs share the same errorMsg.
        addJSValidationInfo(input, "2", "0",
                "parseFloat(document.getElementById('" + pgSetupId + "obPageWidth').value) - parseFloat(document.getElementById('" + _beanName + "obMarginRight').value) - " + _minPrintArea,
                getDescriptor(3204),
                errorMsg);
        tagUl.addChild(tag);
        tagUl.addChild(tag);
        tagUl.addTextChild(getDescriptor(3017));
        // The Top block gets its own br instance, tag3, which is added again after the Top input.
        Tag tag3 = getTagsFactory().newTag("br");
        tagUl.addChild(tag3);
        InputTag input2 = HTMLHelper.newInputText(_beanName + "obMarginTop", _marginTop, "5", "", newNamespaceEncoder());
        input2.setAttribute("cmdid", PROPERTY_NAME_MARGIN_TOP);
        input2.setAttribute("class", "inches");
        input2.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateText(this);");
        tagUl.addChild(input2);
        tagUl.addTextChild("&nbsp;");
        tagUl.addTextChild(getUnitsLabel(resUnits));
        // Top is checked against page height minus the bottom margin, mirroring the Left check on
        // the vertical axis.
        addJSValidationInfo(input2, "2", "0",
                "parseFloat(document.getElementById('" + pgSetupId + "obPageHeight').value) - parseFloat(document.getElementById('" + _beanName + "obMarginBottom').value) - " + _minPrintArea,
                getDescriptor(3206),
                errorMsg);
        tagUl.addChild(tag3);
        cellTag.addChild(tagUl);
        cellTag = rowTag.addCell();
        // A fresh ul starts the second cell, so Right and Bottom are not appended to the first
        // list.
        tagUl = getTagsFactory().newTag("ul");
        
        tagUl.addTextChild(getDescriptor(3016));
        tag = getTagsFactory().newTag("br");
        tagUl.addChild(tag);
        InputTag input3 = HTMLHelper.newInputText(_beanName + "obMarginRight", _marginRight, "5", "", newNamespaceEncoder());
        input3.setAttribute("cmdid", PROPERTY_NAME_MARGIN_RIGHT);
        input3.setAttribute("class", "inches");
        input3.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateText(this);");
        tagUl.addChild(input3);
        tagUl.addTextChild("&nbsp;");
        tagUl.addTextChild(getUnitsLabel(resUnits));
        // Right mirrors Left: page width minus the left margin minus the minimum print area.
        addJSValidationInfo(input3, "2", "0",
                "parseFloat(document.getElementById('" + pgSetupId + "obPageWidth').value) - parseFloat(document.getElementById('" + _beanName + "obMarginLeft').value) - " + _minPrintArea,
                getDescriptor(3205), errorMsg);
        tagUl.addChild(tag);
        tagUl.addChild(tag);
        tagUl.addTextChild(getDescriptor(3018));
        tag = getTagsFactory().newTag("br");
        tagUl.addChild(tag);
        InputTag input4 = HTMLHelper.newInputText(_beanName + "obMarginBottom", _marginBottom, "5", "", newNamespaceEncoder());
        input4.setAttribute("cmdid", PROPERTY_NAME_MARGIN_BOTTOM);
        input4.setAttribute("class", "inches");
        input4.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateText(this);");
        tagUl.addChild(input4);
        tagUl.addTextChild("&nbsp;");
        tagUl.addTextChild(getUnitsLabel(resUnits));
        // Bottom mirrors Top: page height minus the top margin minus the minimum print area.
        addJSValidationInfo(input4, "2", "0",
                "parseFloat(document.getElementById('" + pgSetupId + "obPageHeight').value) - parseFloat(document.getElementById('" + _beanName + "obMarginTop').value) - " + _minPrintArea,
                getDescriptor(3207), errorMsg);
        tagUl.addChild(tag);
        cellTag.addChild(tagUl);
        
        // The table writes to output only here, after all four inputs and their validation data
        // are attached.
        table.render(output);

        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderMarginSection";
            Log.logger.exiting(CLASS_NAME, strMethodName);
        }
    }

    /**
     * This method is responsible for rendering out JavaScript files needed
     * for the Page Margins Tab.
     * @param   output   MarkupOutput used to output the markup
     */
    @Override
    public void renderJavascriptLinks(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderJavascriptLinks";
            Log.logger.entering(CLASS_NAME, strMethodName, output);
        }
        
        super.renderJavascriptLinks(output);
        
        // The two scripts are emitted only when the bean context is an AppContext; otherwise only
        // the superclass links are written.
        BeanContext context = _bean.getBeanContext();
        if (context instanceof AppContext)
        {
            AppContext appContext = (AppContext)context;
            // render javascript links
            HTMLHelper.generateDynamicScript(output,appContext,  "generalProp.js", "mstrGeneralPropTabImplScript");
            // page margin bone implementation
            HTMLHelper.generateDynamicScript(output,appContext,  "pageMargins.js", "mstrPageMarginsTabImplScript");
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderJavascriptLinks";
            Log.logger.exiting(CLASS_NAME, strMethodName);
        }
    }

    @Override
    public Class getSupportedBeanType()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "getSupportedBeanType";
            Log.logger.logp(Level.FINE, CLASS_NAME, strMethodName, "Property value");
        }
        
        // initializeTransform casts _bean to TabBean, which depends on this declared type.
        return TabBean.class;
    }
    
    /**
     * @return the description of this Transform.
     */
    @Override
    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "getDescription";
            Log.logger.logp(Level.FINE, CLASS_NAME, strMethodName, "Property value");
        }
        
        return "This transform renders the content of the Page Margins Tab.";
    }
    
    /**
     * Initializes the CSS classes used by this transform
     */
    @Override
    public void initializeCss()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "initializeCss";
            Log.logger.entering(CLASS_NAME, strMethodName);
        }
   
        // The superclass runs first, so the frame class and the cleared body class below override
        // its defaults.
        super.initializeCss();
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "initializeCss";
            Log.logger.exiting(CLASS_NAME, strMethodName);
        }
    }
    
    @Override
    public void initializeJavaScriptAttributes()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "initializeJavaScriptAttributes";
            Log.logger.entering(CLASS_NAME, strMethodName);
        }
        
        super.initializeJavaScriptAttributes();
        styFrame = "tabSection";
        tyFrame = null;
        // This client class name matches the page-margins script emitted in renderJavascriptLinks.
        scriptClassFrame = "mstrPageMarginsTabImpl";
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "initializeJavaScriptAttributes";
            Log.logger.exiting(CLASS_NAME, strMethodName);
        }
    }

    //
    // Class initialization
    //
    
    /**
     * Initializes this transform
     * @param bean the target of this transform
     */
    @Override
    public void initializeTransform(Transformable bean)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "initializeTransform";
            Log.logger.entering(CLASS_NAME, strMethodName, new Object[]{bean});
        }

        // Everything below reads _bean, so the superclass initialization comes first.
        super.initializeTransform(bean);
                
        // _bean is a TabBean which has a target bean that is possible of
        // being a RWBean 
        RWLayoutSectionDef rdef = null;
        _marginBean = (TabBean)(_bean);
        
        // Only an RWBean target yields _rwb and a layout lookup; for any other target rdef stays
        // null.
        if (_marginBean.getTargetBean() instanceof RWBean) {
            _rwb = (RWBean)_marginBean.getTargetBean();

            // without a layout definition only the document properties are used
            try {
                // Either exception is swallowed and leaves rdef null, so the document-level
                // margins read next stay in effect.
                rdef = _rwb.getRWInstance().getDefinition().getCurrentLayout();
            } catch(WebBeanException webexp) {
            }catch(WebObjectsException webexp){
            }
        }
                
        _prefUnits = getPreferenceValue("units");
        // dpi feeds each unit conversion below.
        _dpi = HTTPHelper.fixInt(getPreferenceValue("dpiConversion"), 96);
       
        // page margins section
        _marginLeft = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_NAME_MARGIN_LEFT);
        // Document-level values are read first, so they serve as fallbacks for the layout
        // override.
        _marginRight = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_NAME_MARGIN_RIGHT);
        _marginTop = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_NAME_MARGIN_TOP);
        _marginBottom= RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_NAME_MARGIN_BOTTOM);
        // the current layout's values override the document's
        if (rdef != null) {
            // The document value is passed as the last argument of getValue, alongside the
            // layout's own FormattingPage margin.
            _marginLeft = rdef.getFormat().getValue(PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_NAME_MARGIN_LEFT, _marginLeft);
            _marginRight = rdef.getFormat().getValue(PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_NAME_MARGIN_RIGHT, _marginRight);
            _marginTop = rdef.getFormat().getValue(PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_NAME_MARGIN_TOP, _marginTop);
            _marginBottom = rdef.getFormat().getValue(PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_NAME_MARGIN_BOTTOM, _marginBottom);
        }
        
        _locale = _bean.getBeanContext().getMessages().getLocale();
        // Convert to the preferred units
        _marginLeft = OptionsHelper.convertUnits(_marginLeft, _locale, _prefUnits, _dpi);
        _marginRight = OptionsHelper.convertUnits(_marginRight, _locale, _prefUnits, _dpi);
        _marginTop = OptionsHelper.convertUnits(_marginTop, _locale, _prefUnits, _dpi);
        _marginBottom = OptionsHelper.convertUnits(_marginBottom, _locale, _prefUnits, _dpi);

        // Read from the browser settings, not from the report, and converted with the same locale,
        // units and dpi as the margins.
        String printArea = getAppContext().getBrowserSettings().getValue("printArea");
        _minPrintArea = OptionsHelper.convertUnits(printArea, _locale, _prefUnits, _dpi);      

        String appLocaleId = _marginBean.getAppContext().getBrowserServerLocaleId();
     
        // Localization is skipped when the browser/server locale id is null or empty, leaving the
        // converted text as is.
        if (appLocaleId != null && appLocaleId.length() > 0) {
            //page margins
            _marginLeft = OptionsHelper.localizeDouble(_marginLeft, appLocaleId);
            _marginRight = OptionsHelper.localizeDouble(_marginRight, appLocaleId);
            _marginTop = OptionsHelper.localizeDouble(_marginTop, appLocaleId);
            _marginBottom = OptionsHelper.localizeDouble(_marginBottom, appLocaleId);
        }
        
        // Set last; renderMarginSection uses it both for input ids and for the cross-references in
        // the validation expressions.
        _beanName = _marginBean.getTabId();
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "initializeTransform";
            Log.logger.exiting(CLASS_NAME, strMethodName);
        }
    }
}
