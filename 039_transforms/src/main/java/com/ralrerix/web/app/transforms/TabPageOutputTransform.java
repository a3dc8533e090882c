/*
 * Backs a deprecated page-output-options tab for a TabBean whose target may be an RWBean.
 * initializeTransform must run first: it copies six "FormattingPage" properties into string
 * fields. Those properties cover horizontal overflow, the three PDF bookmark and font options, and
 * two graph options. renderContentsBody renders only through the layout hooks, with no fallback.
 * The three deprecated section renderers hand the stored fields to static helpers of
 * TabPageSetupTransform and TabDocumentExportTransform. renderJavascriptLinks loads the
 * page-layout client script named by scriptClassFrame.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * The class is deprecated, and so is each of its three section renderers.
 */
@Deprecated
public class TabPageOutputTransform extends AbstractTabTransform implements LayoutTransform
{
    /**
     * Passed as the source class to every logging call in this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPageOutputTransform";
    
    /**
     * Holds the same set name as the margins tab's public constant; every property read below goes
     * through it.
     */
    private static String PROPERTYSET_NAME_FORMATTING_PAGE = "FormattingPage";
     
    // PDF export option section property definitions

    private static String PROPERTY_NAME_INCLUDE_BOOKMARKS = "IncludeBookmarks";
    private static String PROPERTY_NAME_SHOW_BOOKMARKS = "ShowBookmarks";
    private static String PROPERTY_NAME_EMBED_FONTS = "EmbedFonts";
    // Graphics
    private static String PROPERTY_USE_BITMAPS_GRAPH = "GraphFormat";
    /**
     * GraphFormat and GraphQualityDPI are the stored values behind the bitmap and draft-quality
     * graph choices.
     */
    private static String PROPERTY_USE_DRAFT_QUALITY_GRAPH = "GraphQualityDPI";
 
    /**
     * Stays null unless the tab's target bean is an RWBean.
     */
    private RWBean _rwb;
    private TabBean _layoutBean;
    // Page layout section properties variables
    private String _horizontalOverflow = "";
    // PDF export option section
    // - Include section bookmarks (Page Setup Dialog)
    private String _includeBookmarks = "";
    // - Show section bookmarks (Page Setup Dialog)
    private String _showBookmarks = "";
    // - Embed fonts in PDF (Page Setup Dialog)
    private String _embedFonts = "";
    // Beanname
    private String _beanName = "";
    // Graphics
    private String _useBitmapsGraph = "";
    /**
     * Each property field stays "" until initializeTransform assigns it.
     */
    private String _useDraftQualityGraph = "";
    public TabPageOutputTransform()
    {
        // Marks the imgWait formal parameter as not used by this transform.
        setAnnotation(imgWait, FormalParameterAnnotation.NOT_USED);
    }
    
    /**
     * This method is responsible for rendering out the content for the
     * Page output options Tab.
     * @param   output   MarkupOutput used to output the markup
     */
    @Override
    public void renderContentsBody(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderContentsBody";
            Log.logger.entering(CLASS_NAME, strMethodName, output);
        }
        
        // The result of renderLayout is ignored, so when the hooks render nothing this tab has no
        // body content.
        renderLayout(output);
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderContentsBody";
            Log.logger.exiting(CLASS_NAME, strMethodName);
        }
    }

 
 	/**
	 * Render the page horizontal alignment section.
	 */
     
 	@Deprecated
    public void renderHorizontalFitSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderHorizontalFitSection";
            Log.logger.entering(CLASS_NAME, strMethodName, new Object[]{output});
        }

        // Pure delegation: this transform, the CSS prefix, the tab id and the overflow value go to
        // the shared static renderer.
        TabPageSetupTransform.renderHorizontalFitSection(output, this, _cssPrefix, _beanName, _horizontalOverflow);

        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderHorizontalFitSection";
            Log.logger.exiting(CLASS_NAME, strMethodName);
        }

    }

	/**
	 * Render the graphics section.
	 */
	
 	@Deprecated
    public void renderGraphFormatSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderGraphFormatSection";
            Log.logger.entering(CLASS_NAME, strMethodName, new Object[]{output});
        }
    
        // The fieldset with descriptor 3700 is written before the graph options the helper
        // renders.
        Tag fieldSet = getFieldSetTag(getDescriptor(3700));
        fieldSet.render(output);
        // Graph format options
        TabDocumentExportTransform.renderGraphFormatSection(output, this, _cssPrefix, _beanName, _useBitmapsGraph, _useDraftQualityGraph);
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderGraphFormatSection";
            Log.logger.exiting(CLASS_NAME, strMethodName);
        }
    }

	/**
	 * Render the PDF section.
	 */
	
 	@Deprecated
    public void renderPDFSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderPDFSection";
            // Logs the tab bean as well as the output on entry.
            Log.logger.entering(CLASS_NAME, strMethodName, new Object[]{output, _layoutBean});
        }

        // Here the tab id is the last argument, after the three PDF values, unlike the graph
        // helper's order.
        TabDocumentExportTransform.renderPDFSection(output, this, _cssPrefix, _includeBookmarks, _showBookmarks, _embedFonts, _beanName);

        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "renderPDFSection";
            Log.logger.exiting(CLASS_NAME, strMethodName);
        }
    }

    
    /**
     * This method is responsible for rendering out JavaScript files needed
     * for the Page Layout Tab.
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
        // Scripts are written only when an AppContext is available; otherwise only the superclass
        // links appear.
        AppContext appContext= getAppContext();
        if(appContext != null)
        {
            // render javascript links
            HTMLHelper.generateDynamicScript(output,appContext,  "generalProp.js", "mstrGeneralPropTabImplScript");
            //page layout bone implementation
            HTMLHelper.generateDynamicScript(output,appContext,  "pageLayout.js", "mstrPageLayoutTabImplScript");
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
        
        return "This transform renders the content of the Page output options Tab.";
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
   
        // The superclass runs first, so the frame class and the cleared body class override its
        // defaults.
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
        // This client class name matches the page-layout script loaded in renderJavascriptLinks.
        scriptClassFrame = "mstrPageLayoutTabImpl";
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
        _layoutBean = (TabBean)(_bean);
        
        // Any non-RWBean target leaves _rwb null, and that null is still passed to every property
        // read below.
        if (_layoutBean.getTargetBean() instanceof RWBean) {
            _rwb = (RWBean)_layoutBean.getTargetBean();        
        }
        
        //page layout section
        _horizontalOverflow = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, "SectionHorizontalOverflow");            

        
        // PDF export options section
        _includeBookmarks = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_NAME_INCLUDE_BOOKMARKS);
        // Each value is kept as the raw property string, with no unit conversion or localization.
        _showBookmarks = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_NAME_SHOW_BOOKMARKS);
        _embedFonts = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_NAME_EMBED_FONTS);
                
        //graphics
        _useBitmapsGraph = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_USE_BITMAPS_GRAPH);
        // Both graph values come from the same page property set as the PDF options.
        _useDraftQualityGraph = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_USE_DRAFT_QUALITY_GRAPH);
        // Set last and handed to each section helper along with the stored values.
        _beanName = _layoutBean.getTabId();
        

        if (Log.logger.isLoggable(Level.FINE))
        {
            String strMethodName = "initializeTransform";
            Log.logger.exiting(CLASS_NAME, strMethodName);
        }

    }
}
