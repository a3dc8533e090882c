/*
 * Extends the report XML transform with extra output for mobile clients: a report info block with
 * page-by and cache data, optional incremental-fetch window attributes, drill key and drill link
 * XML, a reduced style section, and drill or hyperlink attributes on header cells.
 * renderDefinition drives most of this output, and the drill XML comes from three helper objects
 * that are built lazily and cached in fields. The hyperlink helper is built around the same
 * elements-map helper that getParentElementIndex uses, so both work from one instance. Document
 * (non-report) instances skip the report-only parts and take visualization properties from the
 * current layout instead.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebCSSHelper;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebReportMessage;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.tasks.MobileTaskUtils;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class IPhoneReportXMLTransform extends ReportXMLTransform
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneReportXMLTransform";

	/**
	 * These helpers are null until their getter first runs, and each getter builds one from the
	 * view bean and then reuses it for later calls.
	 */
	private IPhoneElementsMapHelper _elHelper;

	private IPhoneGridTransformHelpers _hlHelper;

	private IPhoneDrillKeysXMLHelper _dkHelper;

    protected final String IPHONE_METRIC_VALUE_CLASS = "com.ralrerix.web.app.transforms.IPhoneReportGridCellMetricValueImpl";
    protected final String ROW_HEADER_CLASS = "com.ralrerix.web.app.transforms.IPhoneReportGridCellRowHeaderImpl";
    protected final String COL_HEADER_CLASS = "com.ralrerix.web.app.transforms.IPhoneReportGridCellColHeaderImpl";
	
	protected FormalParameter drillRetainParent;
	protected FormalParameter drillRetainThresholds;
	
	public FormalParameter _renderIncrementalFetchInfo;
	public static final String FP_RENDER_IF_INFO = "renderIncrementalFetchInfo";
	
	public IPhoneReportXMLTransform()
	{
		// Both drill parameters are handed to the drill keys helper when that helper is first
		// built, so that helper is where their values are read.
		drillRetainParent = addFormalParameter("drillRetainParent", 1 , "3" ,"This is the FP which tells how to retain the parent while drilling.");
		setAnnotation(drillRetainParent,FormalParameterAnnotation.USABLE);
		
		drillRetainThresholds = addFormalParameter("drillRetainThresholds", 1 , "3" ,"This is the FP which tells whether to retain the thresholds while drilling. If a value is specified here, then the drill Preference on the preference page for the same is ignored. This value can be 1(to retain), 0(to not retain) or 2(to use the drill path for the value). If blank the drill preference is used.");
		setAnnotation(drillRetainThresholds,FormalParameterAnnotation.USABLE);		
		

        // renderDefinition casts this parameter's value to Boolean, so the default and any value
        // set later must be a Boolean.
        _renderIncrementalFetchInfo = addFormalParameter(FP_RENDER_IF_INFO, 4, Boolean.FALSE, "Whether to render incremental fetch info in the XML.");
	}

	// render report state id as a property
	protected void renderProperties(Tag el)
	{
		// The superclass properties are written first, and stateId is only added for reports. If
		// any lookup throws, the exception is swallowed and the attribute is simply left out.
		super.renderProperties(el);
		if (isReport() == false) {
			return;
		}
		try
		{
			WebReportMessage message = getReportBean().getReportInstance().getMessage();
			if (message != null)
			{
				el.setAttribute("stateId", String.valueOf(message.getServerStateID()));
			}
		}
		catch (UnmodifiableException e) {
			// ignore
		}
		catch (WebBeanException e) {
			// ignore
		}
		catch (WebObjectsException e) {
			// ignore
		}
	}
	
	//override the method for adding Properties node
	protected void addVisPropsProperty(Tag prop){
		
		if (isReport()) {
			super.addVisPropsProperty(prop);
		}
		else {
			try {
				// For documents, the visualization properties come from the current layout
				// definition. When there is no layout, no property tag is added.
				RWLayoutSectionDef layout = getRWBean().getRWInstance().getDefinition().getCurrentLayout();
				if (layout != null) {
					//Get the VisualizationSettings
					addPropertyTag(prop, "Visualization", "VisProps", layout.getVisualizationSettings().getProps());         
				}
			} catch (WebObjectsException e) {
				// ignore
			} catch (WebBeanException e) {
				// ignore
			}
		}
	}

	// render report section
	protected void renderDefinition(Tag tag) throws WebObjectsException, WebBeanException
	{
		super.renderDefinition(tag);
		// The incremental-fetch element is appended before the report_info text, and only when the
		// flag parameter is true.
		if(isReport() && ((Boolean) _renderIncrementalFetchInfo.getValue()).booleanValue())
			renderIncrementalFetchInfo(tag);
		if (isReport())
		{
			// page-by information
			XMLBuilder reportInfoBuilder = new XMLBuilder();

			WebReportData reportData = getReportBean().getReportData();

            // Page-by and cache information are written as children of report_info. The element is
            // then closed and its serialized text is added to the tag.
            reportInfoBuilder.addChild("report_info").addAttribute("n", reportData.getReportName());
			MobileTaskUtils.generatePageByInfo(reportInfoBuilder, reportData.getWebReportGrid());
			WebSessionInfo sessionInfo = getViewBean().getSessionInfo();
			MobileTaskUtils.generateCacheInfo(reportInfoBuilder, getReportBean().getResultSetInstance(), sessionInfo);
			reportInfoBuilder.closeElement();
			tag.addTextChild(reportInfoBuilder.getBuffer().toString());
			
			
		}

		// Drill keys and drill links are built into separate buffers and appended only after both
		// succeed. If either one throws, the exception is logged and no partial drill XML reaches
		// the tag.
		StringBuilder drillKeysXML = new StringBuilder();
		StringBuilder drillLinksXML = new StringBuilder();
		
		try
		{
			dumpDrillKeysXML(drillKeysXML);
			dumpDrillLinksXML(drillLinksXML);
			
			MarkupOutput markupOutput = tag.getContent();
			markupOutput.append(drillKeysXML);
			markupOutput.append(drillLinksXML);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTranformContext", "EXCEPTION", e);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTranformContext", "EXCEPTION", e);
        }
    }
	
	private void dumpDrillLinksXML(StringBuilder sb) throws WebBeanException,  WebObjectsException{
		// gdl wraps the drill link XML followed by the attribute XML from the elements-map helper,
		// which is the same instance the hyperlink helper was built with.
		sb.append("<gdl>"); // gdl: grid drill link information 			
		
		getHyperLinkXMLHelper().generateDrillLinkXML(sb);
		
		getElemsMapXMlHelper().generateAttributeXML(sb);
		
		sb.append("</gdl>");
	}
	
	
	/**
	 * The hyperlink helper is built around the shared elements-map helper, so calling this getter
	 * also creates that helper if needed.
	 */
	IPhoneGridTransformHelpers getHyperLinkXMLHelper(){
		if(_hlHelper==null){
			_hlHelper = new IPhoneGridTransformHelpers(getViewBean(), getElemsMapXMlHelper());
		}
		return _hlHelper;
	}
	
	IPhoneElementsMapHelper getElemsMapXMlHelper(){
		if(_elHelper==null){
			_elHelper = new IPhoneElementsMapHelper(getViewBean());
		}
		return _elHelper;
	}
	

	private void dumpDrillKeysXML(StringBuilder sb) throws WebBeanException,  WebObjectsException{

		getDrillKeysXMLHelper().generateDrillKeysXML(sb);
	}
	
	private IPhoneDrillKeysXMLHelper getDrillKeysXMLHelper(){
		if(_dkHelper==null){
			_dkHelper = new IPhoneDrillKeysXMLHelper(getViewBean(), drillRetainParent, drillRetainThresholds);
		}
		return _dkHelper;
	}
	
	/**
	 * ifd holds the grid totals (tr, tc), the window size (wmr, wmc) and the window start (wsr,
	 * wsc). v is 1 when the grid has page headers and 0 otherwise, and stID holds the instance
	 * state id.
	 */
	private void renderIncrementalFetchInfo(Tag tag) throws WebBeanException, XMLBuilderException, WebObjectsException
	{
		XMLBuilder xmlb = new XMLBuilder();
		WebReportData reportData = getReportBean().getReportData();
		ReportPageInfo rpi = getReportBean().getReportPageInfo();
		xmlb.addChild("ifd");
		xmlb.addAttribute("tr", reportData.getGridTotalRows());
		xmlb.addAttribute("wmr", rpi.getRowsPerPage());
		xmlb.addAttribute("tc", reportData.getGridTotalColumns());
		xmlb.addAttribute("wmc", rpi.getColumnsPerPage());
		xmlb.addAttribute("wsr", rpi.getStartingRow());
		xmlb.addAttribute("wsc", rpi.getStartingColumn());
		xmlb.addAttribute("v", reportData.getWebReportGrid().getPageHeaders().size() == 0 ? "0" : "1");
		xmlb.addAttribute("stID", getReportBean().getReportInstance().getStateID());
		xmlb.closeAll();
		tag.getContent().append(xmlb.getBuffer().toString());
	}
	
	/**
	 * Each row starts with a property set name followed by property names. renderStyles writes one
	 * prs element per row and one pr element per name, so only font color is emitted at present.
	 */
	final private String[][] PROPS =
        {   {"FormattingFont", "Color"}
        };
    
    void renderStyles(Tag el) throws WebObjectsException
    	{
        // getFormats receives 1 when only metric number formatting is rendered, and 4095
        // otherwise.
        int format = renderMetricNumberFormattingOnly() ? 1 : 4095;
        Tag styles = el.addChild("styles");
        WebCSSHelper helper = getWebGridData().getCSSHelper();
        Map formats = helper.getFormats(format);
        Set entries = formats.entrySet();
        Iterator iterator = entries.iterator();
        while(iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            String className = (String)entry.getKey();
            
            Tag styleTag = styles.addChild("style");
            // The style id is the format's class name with the CSS helper's suffix appended.
            styleTag.setAttribute("id", className + helper.getSuffix());
            
            WebFormat webFormat = (WebFormat)entry.getValue();
            for (int i = 0; i < PROPS.length; i++)
            {
                String[] values = PROPS[i];
                Tag value = styleTag.addChild("prs");
                value.setAttribute("n", values[0]);
                for (int j = 1; j < values.length; ++j)
                {
                    Tag prop = value.addChild("pr");
                    prop.setAttribute("n", values[j]);
                    String propValue = webFormat.getValue(values[0], values[j]);
                    // Color values are converted from decimal to RGB form before being escaped
                    // into the v attribute.
                    if("Color".equals(values[j]))
                    {
                    	propValue = HTMLHelper.convertColorDecimalToRGB(propValue);
                    }                     
                    prop.setAttribute("v", XMLUtils.escapeString(propValue));
                }
            }  
        }
    }
    
    // render header values
    protected Tag renderHeaderValue(Tag rowEl, WebHeader wh, String value, String style)
    {
        
        Tag cell = super.renderHeaderValue(rowEl, wh, value, style);
        
		try {
			// A header whose template unit has hyperlinks gets link attributes instead of drill
			// attributes. If a WebObjectsException occurs, the cell keeps only what the superclass
			// wrote.
			WebHyperLinks hls = wh.getTitle().getWebTemplateUnit().getHyperLinks();
			if(hls!=null && hls.size() > 0 ){
				generateHyperLinkInfo(cell, wh);
            } else { 
            	generateDrillInfo(cell, wh);
			}
		} catch (WebObjectsException e) {
			// ignore
		}
    	
    	return cell;
    }

    // The drill info needs to be added to the cell even when there is no hyperlink on the element.
    protected void generateDrillInfo(Tag cell, WebHeader wh)
    {
        // The a, d and o attributes are written only when an axis and depth can be found and the
        // header's drill map has high-importance paths.
        AbstractReportGridCellHeader.AxisDepth ad = getAxisDepth(wh);
        if (ad != null){
        	if(hasDrillPathsWithHighImportanceAvailable(wh)){
        		int axis = ad.getAxis();
                int depth = ad.getDepth();
                int index = wh.getOrdinal();
                
                cell.setAttribute("a", String.valueOf(axis));
                cell.setAttribute("d", String.valueOf(depth));
                cell.setAttribute("o", String.valueOf(index));
        	}
        } 

    }
    
    
    private boolean hasDrillPathsWithHighImportanceAvailable(WebHeader wh)
    {
        if (wh == null)
        {
            return false;
        }
        
        // This returns true only when a drill map exists and its high-importance path collection
        // is non-null and non-empty.
        WebDrillMap drillMap = wh.getTitle().getDrillMap();
        
        if(drillMap != null && drillMap.getDrillPathsWithHighImportance()!=null && !drillMap.getDrillPathsWithHighImportance().isEmpty()){
        	return true;
        }else{
        	return false;
        }
    }

    /**
     * This returns null when the header is null, when its title has no template unit, or when a
     * WebObjectsException is thrown.
     */
    protected AbstractReportGridCellHeader.AxisDepth getAxisDepth(WebHeader wh)
    {
        try
        {
            int axis = -1;
            int depth = -1;
            WebTemplateUnit unit = null;
            if (wh != null)
            {
                // header type 4 is a mix header
                if (4 != wh.getHeaderType())
                {
                    // Ordinary headers use their own depth, while mix headers use their mix value
                    // instead.
                    depth = wh.getDepth();
                }
                else
                {
                    depth = wh.getMix();
                }
                unit = wh.getTitle().getWebTemplateUnit();
            }
            if (unit == null)
            {
                return null;
            }
            axis = unit.getAxisIndex();
            
            return new AbstractReportGridCellHeader.AxisDepth(axis, depth);
        }
        catch (WebObjectsException e)
        {
        }
        return null;
    }
    
    protected void generateHyperLinkInfo(Tag cell, WebHeader wh)
    {
    	try {
    		WebTemplateUnit unit = null;
    		unit = wh.getTitle().getWebTemplateUnit();
			int axis = unit.getAxisIndex();
			// Depth here comes from the unit's one-based position, not from the header; for
			// example, position 1 gives d = 0.
			int depth = unit.getPosition()-1;
			Integer defaultIndex = null;
    		WebHyperLinks hls = wh.getTitle().getWebTemplateUnit().getHyperLinks();
			WebHyperLink defaultHyperLink = getDefaultLink(wh, hls);
			if (defaultHyperLink != null) {
				// li is written only when the chosen link is not flagged as default, which covers
				// the case where getDefaultLink fell back to another link. If getDefaultLink
				// returns null, the cell gets no hyperlink attributes at all.
				if (!defaultHyperLink.isDefault()) {
					defaultIndex = findLinkIndex(hls, defaultHyperLink);
				}
				cell.setAttribute("a", String.valueOf(axis));
				cell.setAttribute("d", String.valueOf(depth));
				if (defaultIndex != null) {
					cell.setAttribute("li", defaultIndex.toString());
				}

                // getParentElementIndex always returns a string, so peix is always set. It may be
                // empty when no level in the header chain has an attribute index.
                String parentElementIndex = getParentElementIndex(wh);
                if (parentElementIndex != null)
                {
                    cell.setAttribute("peix", parentElementIndex);
                }
			}
		}catch (WebObjectsException e1) {
			// ignore
		}
    }

	WebHyperLink getDefaultLink(WebHeader wh, WebHyperLinks linkList) {
		WebHyperLink defaultHyperLink = linkList.getDefault();
		// a derived element lacks the context for dynamic answers, so the
		// default link is only kept if it has none
		if (defaultHyperLink == null || !wh.isDerivedElement() || !includeDynAnswer(defaultHyperLink)) {
			return defaultHyperLink;
		}
		// otherwise use the first link without dynamic answers
		defaultHyperLink = null;
		// This fallback returns null when every link in the list uses dynamic answers.
		for (Iterator iter = linkList.elements(); iter.hasNext();) {
			WebHyperLink link = (WebHyperLink) iter.next();
			if (link != null && !includeDynAnswer(link)) {
				defaultHyperLink = link;
				break;
			}
		}
		return defaultHyperLink;
	}
	
	boolean includeDynAnswer(WebHyperLink hyperlink) {
		WebHyperLinkAnswers wa = hyperlink.getAnswers();
		for (int i = 0; i < wa.size(); i++) {
			int answerMode = wa.get(i).getAnswerMode();
			// Answer modes 4, 6 and 7 are the modes treated as dynamic, and a single answer with
			// one of these modes is enough to mark the link.
			if (answerMode == 4
					|| answerMode == 6
					|| answerMode == 7) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This returns the zero-based position of the first link equal to key. A missing key also
	 * returns 0, which cannot be told apart from the first link.
	 */
	int findLinkIndex(WebHyperLinks hls, WebHyperLink key) {
		int counter = 0;
		for (Iterator iter = hls.elements(); iter.hasNext();) {
			if (key.equals(iter.next())) {
				return counter;
			}
			counter++;
		}
		return 0;
	}
    
    protected String getParentElementIndex(WebHeader wh)
    {
        StringBuffer parentsXMLSb = new StringBuffer();
        
        // The header chain is walked from the header up to its last parent, and each level with a
        // non-negative attribute index appends attIndex:elementIndex_. For example, a header at
        // attribute 2, element 5 under a parent at attribute 0, element 1 yields 2:5_0:1_. The
        // header passed in must not be null, because the loop body runs before the first null
        // check.
        do
        {
            IPhoneElementsMapHelper attsHelper = getElemsMapXMlHelper();
            int attIndex = attsHelper.getAttIndex(wh); 
            if (attIndex >= 0) 
            {
                int elementIndex = wh.getWebElementIndex();
                parentsXMLSb.append(attIndex).append(":").append(elementIndex).append("_");
            }
        }
        while ((wh=wh.getParent())!=null);
        
        return parentsXMLSb.toString();
        
    }

    
    
    protected Tag renderValue(Tag rowEl, String valueNodeType, String value, String style, int valueSemantic, String ccl)
    {
        Tag valueElem = super.renderValue(rowEl, valueNodeType, value, style, valueSemantic, ccl);
        
        // sm is added only for a non-zero semantic, and only when the superclass has not already
        // set it.
        if (valueSemantic != 0 && valueElem.getAttribute("sm") == null)
        {
            valueElem.setAttribute("sm", String.valueOf(valueSemantic));
        }
        
        return valueElem;
    }
    
    protected void renderValue(Tag rowEl, WebRowValue webRowValue)
    {
        Tag tag = renderValue(rowEl, "", webRowValue.getValue(), webRowValue.getCssClass(), webRowValue.getSemantics(), null);
        // The superclass is called with a null ccl, and a non-empty ccl from the row value is then
        // written here after conversion to RGB.
        if (StringUtils.isNotEmpty(webRowValue.getCcl()))
        {
            tag.setAttribute("ccl" , HTMLHelper.convertColorDecimalToRGB(webRowValue.getCcl()));
        }        
    }
    
	protected void renderRawData(Tag rawDataEl) throws WebObjectsException, WebBeanException
	{
		super.renderRawData(rawDataEl);
		// After the superclass renders the raw data, a zero _rowCount adds an error child whose
		// text is descriptor 164.
		if (_rowCount == 0)
		{
			rawDataEl.addChild("error").addTextChild(getDescriptor(164));
		}
	}
	
	
}
