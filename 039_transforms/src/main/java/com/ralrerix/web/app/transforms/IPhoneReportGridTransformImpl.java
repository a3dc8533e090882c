package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tasks.MobileTaskUtils;

/**
 * Grid transform for iPhone output: renders the base grid, then hidden divs holding drill keys,
 * drill links, report meta info and display properties as XML inside HTML comments.
 */
public class IPhoneReportGridTransformImpl extends ReportGridTransformImpl
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneReportGridTransformImpl";
    private IPhoneElementsMapHelper _elHelper;
    private IPhoneGridTransformHelpers _hlHelper;

    private IPhoneDrillKeysXMLHelper _dkHelper;
    
    protected final String IPHONE_METRIC_VALUE_CLASS = "com.ralrerix.web.app.transforms.IPhoneReportGridCellMetricValueImpl";
    protected final String ROW_HEADER_CLASS = "com.ralrerix.web.app.transforms.IPhoneReportGridCellRowHeaderImpl";
    protected final String COL_HEADER_CLASS = "com.ralrerix.web.app.transforms.IPhoneReportGridCellColHeaderImpl";
    
    private static final String PROPERTYSET_NAME_MOBILE							= "Mobile";
    private static final String PROPERTY_MOBILE_ALLOW_ZOOM						= "AllowZoom";
    
    
    /**
     * Keeps the base cell classes and replaces only the row header, column header and metric value
     * cells with their iPhone variants.
     */
    protected void initializeCellClasses()
    {
    	super.initializeCellClasses();
    	
    	//rowHeader cell
    	setGridCellClass(null, "rowHeader", ROW_HEADER_CLASS);
    	
    	//colHeader cell
    	setGridCellClass(null, "colHeader", COL_HEADER_CLASS);
    	
    	//metricValue cell
    	setGridCellClass(null, "metricValue", IPHONE_METRIC_VALUE_CLASS);
    }
  
    // override to return no event
    public WebEvent getOpenAccordionEvent() {
        return null;
    }

    // override to render nothing
    protected void renderRegisterBone(MarkupOutput out) {
    }
    
    
    /**
     * Overridden to add data used to support IPhone report features
     * like drilling.
     */
    public void renderGrid(MarkupOutput out){
    	// The base grid is written first, so the hidden data divs always follow the grid markup in
    	// the output.
    	super.renderGrid(out);
    	
    	// Drill data is rendered before meta info and display properties; each block catches its
    	// own exceptions, so a failure in one still lets the others render.
    	renderDrillingInfo(out);
    	
    	renderMetaInfo(out);
    	renderGridDisplayProps(out);
    }
    
    
    /**
     * Render grid display property info
     */
    private void renderGridDisplayProps(MarkupOutput out) 
    {
        //use a hidden <div> element to hold the properties
        final Tag divTag = getTagsFactory().newDivTag();
        // Both the style and the id stay fixed for every grid, since "iPhDProps" is the id this
        // div is rendered under.
        divTag.setStyle("display:none");
        divTag.setId("iPhDProps");

        // now get the properties themselves(prs tag)
        final StringBuilder xmlBuilder = new StringBuilder();
        // On a bean or objects exception the warning is logged and the div is still rendered,
        // holding whatever XML was built before the failure, possibly an empty comment.
        try {
            dumpGridPropsXML(xmlBuilder);
        }
        catch (WebBeanException e) {
            // do log
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDrillingInfo", "EXCEPTION", e);
        }
        catch (WebObjectsException e) {
            // do log
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDrillingInfo", "EXCEPTION", e);
        }

        //enclose the XML in HTML comment tags
        divTag.addTextChild("<!--" + xmlBuilder.toString() + "-->");
        
        divTag.render(out);
	}
    
    
    
    /**
     * Render drill information
     */
    private void renderDrillingInfo(MarkupOutput out){
    	//use a hidden <div> element to hold the drill keys
        final Tag divTag = getTagsFactory().newDivTag();
        divTag.setStyle("display:none");
        divTag.setId("iPhDrMp");
        
    	//use another hidden <div> element to hold the drill links info
        final Tag divTag2 = getTagsFactory().newDivTag();
        divTag2.setStyle("display:none");
        divTag2.setId("iPhLkMp");
        
        // now get the drill keys and drill links info
    	final StringBuilder xmlBuilder = new StringBuilder();
    	final StringBuilder xmlBuilderForLinkInfo = new StringBuilder();
        try {
			// If the drill key dump throws, the link dump is skipped, and both divs are still
			// rendered with whatever was collected.
			dumpDrillKeysXML(xmlBuilder);
			dumpDrillLinksXML(xmlBuilderForLinkInfo);
		} catch (WebBeanException e) {
			// do log
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"renderDrillingInfo", "EXCEPTION", e);
		} catch (WebObjectsException e) {
			// do log
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"renderDrillingInfo", "EXCEPTION", e);
		}


        //enclose the XML in HTML comment tags
        divTag.addTextChild("<!--" + xmlBuilder.toString() + "-->");
        divTag.render(out);
        
        //add the xml for link info
        divTag2.addTextChild("<!--" + xmlBuilderForLinkInfo.toString() + "-->");
        divTag2.render(out);
    }

    
	/**
	 * Render report meta information: page-by and cache info.
	 */
	private void renderMetaInfo(MarkupOutput out)
	{
		final Tag divTag = getTagsFactory().newDivTag();
        divTag.setStyle("display:none");
        divTag.setId("iPhMeta");
        
        // The builder is shared by the report_info element and the page-by and cache helpers, so
        // their output ends up inside report_info.
        final XMLBuilder builder = new XMLBuilder();
        try
        {
        	ViewBean viewBean = (ViewBean)getViewBean();
        	WebViewInstance viewInstance = (WebViewInstance)viewBean.getViewInstance();

        	builder.addChild("report_info").addAttribute("n", viewBean.getViewName());
        	
            // generate the page by information.
        	MobileTaskUtils.generatePageByInfo(builder, viewInstance.getGridData().getWebReportGrid());
        	
            // generate the cache information
            ReportBean reportBean = (ReportBean)_bean.getParent();
            WebSessionInfo sessionInfo = viewBean.getSessionInfo();
            MobileTaskUtils.generateCacheInfo(builder, reportBean.getReportInstance(), sessionInfo);
            // Closes report_info; an exception before this point leaves it unclosed in the emitted
            // comment.
            builder.closeElement();
        }
        catch (WebBeanException e)
        {
            // do log
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMetaInfo", "EXCEPTION", e);
        }
        catch (WebObjectsException e)
        {
            // do log
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMetaInfo", "EXCEPTION", e);
        }
        
        //enclose the XML in HTML comment tags
        divTag.addTextChild("<!--" + builder.toString() + "-->");
        
        divTag.render(out);
	}
    
	
	
	/**
	 * Populate grid display properties in xml builder
	 */
	private void dumpGridPropsXML(StringBuilder xmlBuilder) throws WebBeanException, WebObjectsException
	{
        final XMLBuilder builder = new XMLBuilder();
        
        //add open tags
        builder.addChild("display");
        builder.addChild("prs");
        
        // The allowZoom property is written only when the view bean's parent is a report bean;
        // otherwise the prs element stays empty.
        if(getViewBean().getParent() instanceof ReportBean)
        {
        	ReportBean bean = (ReportBean)getViewBean().getParent();

        	// get allowzoom property
            WebProperty allowZoom = null;
        	// "-1" is written when the Mobile property set has no AllowZoom item.
        	String value = "-1";
            
            // Property set type 1 is looked up twice, once to test for the item and once to fetch
            // it.
            if (bean.getReportInstance().getPropertySet(1, PROPERTYSET_NAME_MOBILE).hasItemByName(PROPERTY_MOBILE_ALLOW_ZOOM))
            {
            	allowZoom = bean.getReportInstance().getPropertySet(1, PROPERTYSET_NAME_MOBILE).getItemByName(PROPERTY_MOBILE_ALLOW_ZOOM);
            }
        	
            if (allowZoom != null)
            {
            	value = allowZoom.getValue();
            }
            
            addProp("allowZoom", value, builder);
        }
        
        //close all open tags and append to original xmlBuilder
        builder.closeAll();
        // The builder's buffer is appended to the caller's buffer only after closeAll, so the
        // display and prs elements are both closed.
        xmlBuilder.append(builder.getBuffer());
        
	}
	
	private void addProp(String name, String value, XMLBuilder builder)
	{
		// Writes one pr element, for example n="allowZoom" v="-1" when the property is absent.
		builder.addChild("pr");
        builder.addAttribute("n", name);
        builder.addAttribute("v", value);
        builder.closeElement();
	}
	
	
	
	private void dumpDrillLinksXML(StringBuilder xmlData) throws WebBeanException, WebObjectsException {
		// put dl container here
		xmlData.append("<gdl>");
        // Drill links come first, then attribute and element info, all inside one gdl element; an
        // exception leaves gdl unclosed.
        getHyperLinkXMLHelper().generateDrillLinkXML(xmlData);
		
		
		// put all the attr/elem info needed for hyperlinks and drilling here
        getElemsMapXMlHelper().generateAttributeXML(xmlData);
        
        // put dl container ends here
		xmlData.append("</gdl>");
	}
	
    /**
     * Created lazily, once per transform, and shares the element map helper so both work from the
     * same instance.
     */
    IPhoneGridTransformHelpers getHyperLinkXMLHelper() {
        if (_hlHelper == null) {
            _hlHelper = new IPhoneGridTransformHelpers(getViewBean(), getElemsMapXMlHelper());
        }
        return _hlHelper;
    }
    
    IPhoneElementsMapHelper getElemsMapXMlHelper(){
    	if (_elHelper == null){
    		_elHelper = new IPhoneElementsMapHelper(getViewBean());
    	}
    	return _elHelper;
    }
    
    
    private void dumpDrillKeysXML(StringBuilder xmlData) throws WebBeanException, WebObjectsException {
       getDrillKeysXMLHelper().generateDrillKeysXML(xmlData);
    }

    private IPhoneDrillKeysXMLHelper getDrillKeysXMLHelper() {
        if (_dkHelper == null) {
            // Created on first use with the current drill retain settings; later changes to those
            // fields do not reach the cached helper.
            _dkHelper = new IPhoneDrillKeysXMLHelper(getViewBean(), drillRetainParent, drillRetainThresholds);
        }
        return _dkHelper;
    }
    
}
