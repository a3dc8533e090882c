package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.transform.FormalParameter;

import java.net.URLEncoder;

/**
 * Base class for a transform that renders an AJAX/DHTML visualization.
 * It exposes a Url that will return the grid's data via JSON.
 * The default implementation of renderVisualization only renders an <code>iframe</code> with the
 * src attribute pointing to the visualization content.
 * 
 * Be sure to use <pre>getContainerWidth</pre> and <pre>getContainerHeight</pre>
 * when searching for the dimensions to use on an iframe when generating the 
 * visualization.
 */
public class ReportAjaxVisualizationTransform extends AbstractReportDataVisualizationTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportAjaxVisualizationTransform";

    /**
     * The name of the style to use to render the AJAX/DHTML visualization.  
     */
    public FormalParameter _styleName = addFormalParameter("styleName", 1, "", "The name of the style to use to render the AJAX/DHTML visualization.");
    /**
     * Extra attributes for the <code>iframe</code> tag.  They are rendered without HTML encoding.
     */
    public FormalParameter _iframeExtraAttrs = addFormalParameter("iframeExtraAttrs", 1, "", "Extra attributes for the iframe tag.");
    /**
     * The source for the iframe.  Used if the source is static.
     */
    public FormalParameter _iframeSrc = addFormalParameter("iframeSrc", 1, "", "The source for the iframe. Used if the source is static.");
    
    public FormalParameter _viewModes = addFormalParameter("viewModes", 2, 134217727, "The view mode for visualization");
    /**
     * Zoom factor, in percent, for the visualization
     */
    public FormalParameter _zoomFactor = addFormalParameter("zoomFactor", 2, 100, "The zoom factor for visualization");
    
    public FormalParameter _forceShowForm = addFormalParameter("forceShowForm", 4, "false", "Force the grid titles show individual forms.");
    
    
    @Override
    public String getDescription() {
        return "This transform serves as the base for a AJAX/DHTML visualization.  " +
                "It renders an <code>iframe</code> where the AJAX/DHTML visualization will reside. ";
    }
    
    /**
     * Override this method to call the visualization.  By default, this method
     * will render an <code>iframe</code> and link it to <pre>getIframeSource()</pre>.
     */
    @Override
    public void renderVisualization(MarkupOutput out){  
        out.append("<iframe ");
        out.append(" width=\""); 
        out.append(getContainerWidth());
        out.append("\" ");
        out.append(" height=\""); 
        out.append(getContainerHeight());
        out.append("\" ");
        out.append(" src=\"");
        out.append(getIframeSource());
        out.append("\" ");
        // Appended as given, so a value can add any attribute, including quotes and event
        // handlers.
        out.append(getStringValue(_iframeExtraAttrs)); // the extra attributes and not HTML encoded so we can put custom html attributes into the tag
        out.append(" >");
        out.append("</iframe>");
    }
    
    /**
     * This method returns the source for the <code>iframe</code> tag.  You can override this 
     * method to provide a static file.
     */
    protected  String getIframeSource()
    {
        // A non-empty iframeSrc parameter wins; the task URL is built only when it is empty.
        StringBuilder src = new StringBuilder(getStringValue(_iframeSrc));
        if(src.length() == 0)
        { 
            String style = _styleName.getValue().toString();
            
            if (StringUtils.isNotEmpty(style))
            {
                // Sets the style before the task URL is built so the URL carries it; an empty
                // styleName keeps the current style.
                reportXMLStyle.setValue(style);
            }
            
            
            src.append(getTaskURLForReportContent("html")); 
        } 
        return getIframeSourceWithExtraParams(src,getIFrameSrcExtraParameters());
    }

	private String getIframeSourceWithExtraParams(StringBuilder src, HashList<String,String> secondaryExtraParams) {
		StringBuilder iframeSrc = new StringBuilder(src);
        // An empty source gets no query string at all, so no extra parameters are appended to it.
        if(iframeSrc.length() > 0){
        	// Adds "?" only when absent, so a static source that already has a query keeps it and
        	// extra parameters join with "&".
        	if(iframeSrc.indexOf("?")<0){
        		iframeSrc.append("?");
        	}
        	
            for(int i=0; i< secondaryExtraParams.size(); i++)
            {
                // Skips the "&" right after "?" or another "&", e.g. "a?" becomes
                // "a?boneId=x&renderShell=false".
                addAmpersandIfNotLastChar(iframeSrc);
                iframeSrc.append(secondaryExtraParams.getKey(i));
                iframeSrc.append("=");
                // URL Encode is necessary because URL could contain "&"
                iframeSrc.append(URLEncoder.encode((secondaryExtraParams.get(i))));
            } 
            
             
        }  
        return iframeSrc.toString();
	}

    /**
     * Adds "&" to iframe source if the last character is neither "&" nor "?"
     * @param src
     */
    private void addAmpersandIfNotLastChar(StringBuilder src) {
        // Only called after the length check above, so the builder is never empty here.
        char lastChar = src.charAt(src.length()-1);
        if(lastChar != '&' && lastChar !='?'){
            src.append("&");
        }
    }
    
    /**
     * You can override this method to add query string parameters to the end of the url
     */
    protected HashList<String,String> getIFrameSrcExtraParameters(){
        HashList<String,String> map = new HashList<String,String>();
        map.add("boneId", getBoneId());
        // This URL is encoded again when appended, because it holds its own "&" separators.
        map.add("gridJsonUrl", getGridDataUrl().toString());
        map.add("renderShell", "false");
        map.add("containerWidth",getContainerWidth());
        map.add("containerHeight",getContainerHeight());
        return map;
    }
    
    /**
     * Returns the URL used to get the JSON data for the grid of the report this transform
     * is going to render.
     */
    protected ParameterBuilder getGridDataUrl()
    {   
        // The data URL must be absolute for the iframe page to reach it, so the flag is forced to
        // true and then restored to the caller's value.
        Boolean originalValue= (Boolean) (useAbsoluteURLs.getValue()); 
        // force this to be absolute
        useAbsoluteURLs.setValue(true);
        ParameterBuilder url = getTaskURLForReportData("json");
        useAbsoluteURLs.setValue(originalValue); // restore the original value
        return url;
    }
    
    /**
     * Returns the URL used to get the JSON data for the grid.
     * @return the grid data URL
     */
    @Deprecated
    protected String getGridBoneJson()
    {        
        return this.getGridDataUrl().toString();
    }
    
    
    /**
     * Renders the URL used to get the JSON data for the grid of the report this transform
     * is going to render.
     */
	public void renderGridDataUrl(MarkupOutput out)
	{        
        out.append(this.getGridDataUrl().toString());
	}
	     
    /**
     * This will return the width that this visualization is allowed to render.
     * <br>
     * Be sure to use this method when searching for the dimensions to use on an iframe
     * when generating the visualization.
     */
    protected String getContainerWidth(){
    
        String containerWidthString = getStringValue(containerWidth);
        // A container width of "-1" is treated as unset, the same as empty.
        if (StringUtils.isEmpty(containerWidthString) || "-1".equals(containerWidthString)) 
        { 
        	containerWidthString = getStringValue(width); // falls back to the width parameter
        }
        // Final default of 800 when neither containerWidth nor width is set.
        if (StringUtils.isEmpty(containerWidthString)) {
        	containerWidthString = "800";
        }
        
          
        return containerWidthString;
    }
    
    /**
     * This will return the height that this visualization is allowed to render.
     * <br>
     * Be sure to use this method when searching for the dimensions to use on an iframe
     * when generating the visualization.
     */
    protected String getContainerHeight(){
        
        // check container height
        String containerHeightString = getStringValue(containerHeight);
        // As with width, "-1" means unset and falls back to the height parameter.
        if (StringUtils.isEmpty(containerHeightString) || "-1".equals(containerHeightString)) 
        { 
            containerHeightString = getStringValue(height); // falls back to the height parameter
        }
        
        // Final default of 600 when neither containerHeight nor height is set.
        if (StringUtils.isEmpty(containerHeightString)) {
			containerHeightString = "600";
		}
        
        return containerHeightString;        
    }
    
    /**
     * Renders the Container's width.  
     * @param out
     */
    public void renderContainerWidth(MarkupOutput out) { out.append(getContainerWidth()); }
    
    /**
     * Renders the Container's height.  
     * @param out
     */
    public void renderContainerHeight(MarkupOutput out) {  out.append(getContainerHeight()); }

    @Override
    public void transformForRequestSuccessful(MarkupOutput out)
    {
        try {
            // Without a view bean or view instance there is nothing to draw; only the empty grid
            // message may be rendered.
            if (getViewBean() != null && getViewBean().getViewInstance() != null) {
                super.transformForRequestSuccessful(out);
            } else {
                // if it is enabled, then take the empty grid message
                if (showEmptyMessage()) 
                { 
                    renderEmptyGridMessage(out);
                } 
            }
        } catch (WebBeanException e) {
            // Bean errors are logged and swallowed, so the transform outputs what was written
            // before the failure.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", e.getMessage());
        }
        
    }
    
    /**
     * Render empty grid message with HTML, which was generated by GridTransformHelper.getRWEmptyGridMessage()
     * @param out
     */
	private void renderEmptyGridMessage(MarkupOutput out) {
		
		
		String emptyGridMessage =  GridTransformHelper.getRWEmptyGridMessage(this); 
	    // Appended as HTML because the helper returns ready markup.
	    out.appendHtml(emptyGridMessage);
	}
	
	/**
	 * Checks the flag to show message
	 */
	private boolean showEmptyMessage() 
	{ 
	    boolean bShow =  ReportTransformHelper.checkDisplayEmptyReportMessageInRWD(getAppContext().getAppSessionManager().getActiveSession()); 
	    return bShow;
	}
	
    /**
     * Adds the custom properties and the visualization properties of the report
     * to the bone properties.
     */
	@Override
	protected void setBoneProperties(JsonGenerator jsonGen)
	{
		String customPropsStr="";
        // A report bean reads its instance property; otherwise the view bean's format supplies the
        // value, defaulting to "".
        if (getReportBean()!= null ) {
            customPropsStr = (String) ReportTransformHelper.getReportInstancePropertyValue(getReportBean(), 1, "Visualization", "CustomProps");
        } else {
            customPropsStr = getViewBean().getFormat(1).getValue("Visualization", "CustomProps", "");
        }
        getClientSideHelper().getBonePropertiesGenerator().setProperty("customProps",customPropsStr);
		
        String visPropsStr ="";
        if (getReportBean()!= null ) {
            visPropsStr = (String) ReportTransformHelper.getReportInstancePropertyValue(getReportBean(), 1, "Visualization", "VisProps");
        } else {
            // Without a report bean the properties come from the FormattingWidget WidgetProps
            // format instead of Visualization VisProps.
            visPropsStr = (String) getViewBean().getFormat(1).getValue("FormattingWidget", "WidgetProps", "");            
        }
        HashList hVisPropsList = VisualizationsHelper.generateVisPropsList(visPropsStr);
        JsonGenerator visPropsJson = new JsonGenerator();
        for (int i = 0; i < hVisPropsList.size(); i++) {
            // Each property value is HTML-decoded before being placed in the visProps JSON object.
            String propStr = HTMLHelper.decode(hVisPropsList.get(i).toString());
            visPropsJson.setProperty((String)hVisPropsList.getKey(i), propStr);
        }
        jsonGen.setProperty("visProps", visPropsJson);
		// The subclass properties are set first, then the base class adds its own.
		super.setBoneProperties(jsonGen);
	}

}
