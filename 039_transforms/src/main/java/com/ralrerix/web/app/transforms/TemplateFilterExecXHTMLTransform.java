/*
 * Renders a toolbar-style widget for a bean that holds a filter and a template, showing each
 * object's name with an optional link and remove button, plus a button that runs the template with
 * the filter. initializeTransform must run first, because it stores the bean that every render
 * method reads. renderFilterInfo and renderTemplateInfo both go through renderObjectName. Every
 * button is built by renderSimpleButton as an anchor from generateAnchor wrapping an image. Only
 * output format 4 gets real button images from getImageSrc; every other format falls back to a
 * transparent placeholder image.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.TemplateFilterExecBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class TemplateFilterExecXHTMLTransform extends TemplateFilterExecTransform
{
    /**
     * Passed as the source class to the logger's entering and exiting calls.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TemplateFilterExecXHTMLTransform";

    /**
     * Stays null until initializeTransform runs, so calling any render method before that fails.
     */
    private TemplateFilterExecBean _tfeBean;
    
    // the image parameters inherited from the parent transform are not used here
    public TemplateFilterExecXHTMLTransform()
	  {	  
    	setAnnotation(imageFilter, FormalParameterAnnotation.NOT_USED);
    	setAnnotation(imageTemplate, FormalParameterAnnotation.NOT_USED);
    	setAnnotation(imageRemove, FormalParameterAnnotation.NOT_USED);
    }

    public String getDescription()
    {
    	String sDescription = "This transform is used to show the filter-template execution widget as a toolbar.";    	
    	if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value",
                            sDescription);
        }
        return sDescription;    	
    }

    public void initializeTransform(Transformable transformable)
    {
        super.initializeTransform(transformable);
        // Throws ClassCastException if the transformable is not a TemplateFilterExecBean.
        _tfeBean = (TemplateFilterExecBean)transformable;
	    }
    
    public void renderReportInfo(MarkupOutput markupoutput)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderReportInfo", markupoutput);
        }        
        // The bean returns null when it does not offer this event, and then no run button is
        // drawn.
        WebEvent reportFormViewEvent = _tfeBean.getWebEvent(4033);

        // "Run the template with the filter" button
        if (reportFormViewEvent != null && _tfeBean.getFilterId()!=null && _tfeBean.getFilterId().length()>0 &&
        								   _tfeBean.getTemplateId()!=null && _tfeBean.getTemplateId().length()>0)
        {	                           
	        // The ids are stored on the event so the anchor built from it carries both the filter
	        // and the template.
	        reportFormViewEvent.setArgumentValue(4120, _tfeBean.getFilterId());
	        reportFormViewEvent.setArgumentValue(4119, _tfeBean.getTemplateId());
	        
	        // A null image here makes renderSimpleButton substitute the transparent placeholder.
	        String img = _tfeBean.getOutputFormat() == 4 ? getImageSrc("tbRunTF") : null;
	        
        	renderSimpleButton(markupoutput,reportFormViewEvent, getDescriptor(3649), "tbRunTF", img);
        }
                
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderReportInfo", markupoutput);
        }
    }
    
    public void renderFilterInfo(MarkupOutput markupoutput)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderFilterInfo", markupoutput);
        }
            
		// display filter name      
    	if (_tfeBean.getFilterName().length() == 0) {
    		// For an empty name, descriptor text is shown; the null id suppresses the link and the
    		// -1 event id suppresses the remove button.
    		renderObjectName(markupoutput,getDescriptor(3171), null,null, -1);
    	}
    	else {            
    		// The parent ids make the name a link, and event 28003 adds a remove button if the
    		// bean offers it.
    		renderObjectName(markupoutput,_tfeBean.getFilterName(),                    
                       _tfeBean.getFilterParentId(), _tfeBean.getFilterSysParentId(),
                       28003);
    	}

    	if (Log.logger.isLoggable(Level.FINE))
    	{
    		Log.logger.exiting(CLASS_NAME, "renderFilterInfo", markupoutput);
    	}
    }
    
    public void renderTemplateInfo(MarkupOutput markupoutput)
    {
    	if (Log.logger.isLoggable(Level.FINE))
    	{
    		Log.logger.entering(CLASS_NAME, "renderTemplateInfo", markupoutput);
    	}
                       
    	// display template name
    	if ((_tfeBean.getTemplateName().length() == 0)) {
            // Same empty-name handling as the filter, using the template descriptor instead.
            renderObjectName(markupoutput, getDescriptor(3172), null,null,-1);
    	}
    	else {
    		renderObjectName(markupoutput, _tfeBean.getTemplateName(),
                       _tfeBean.getTemplateParentId(), _tfeBean.getTemplateSysParentId(),
                       28004);
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE))
    	{
    		Log.logger.exiting(CLASS_NAME, "renderTemplateInfo", markupoutput);
    	}
    }

    protected AnchorTag generateAnchor(WebEvent event)
    {
    	// The parent's anchor is adjusted for every button and name link in this widget: the
    	// onclick attribute is cleared and the event elements and child state are reset.
    	AnchorTag anchorTag = super.generateAnchor(event);
    	anchorTag.setAttribute("onclick", null);
    	anchorTag.setEventElements(880);
    	anchorTag.setChildStateToInclude(0);
    	return anchorTag; 
    }
    
    private void renderSimpleButton(MarkupOutput markupoutput,
            						WebEvent event, String desc, String id, String imgSrc)
    {
    	if (Log.logger.isLoggable(Level.FINE))
    	{
    		Log.logger.entering(CLASS_NAME, "renderSimpleButton", new Object[] {markupoutput, event, desc, imgSrc});
    	}
    	
    	AnchorTag anchor = null;

    	// default image
    	if ((imgSrc == null) || (imgSrc.length() == 0)) {
    		// Example: when the format is not 4, imgSrc is null and becomes the Image resources
    		// folder plus "1ptrans.gif".
    		imgSrc = getResourcesFolder("Image") + "1ptrans.gif";
    	}

    	// With a null event nothing is rendered, not even the image.
    	if (event != null) {

    		anchor = generateAnchor(event);

    		Tag image = HTMLHelper.newImageTag(imgSrc, null, null, desc);
    		// the accessible output format uses a different css class
    		if (_tfeBean.getOutputFormat() == 4) {
    			image.setCssClass("a508");
    		}
    		// The id is null for remove buttons, so only the run button gets the "tbRunTF" id.
    		image.setId(id);
    		anchor.addChild(image);
    		anchor.render(markupoutput);
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE))
    	{
    		Log.logger.exiting(CLASS_NAME, "renderSimpleButton");
    	}
    }
    
    // image paths used for the accessible output format
    protected String getImageSrc(String imageName){
    	// Stays null for any image name other than the two handled below.
    	String s = null;
    	
        // Example: "tbRunTF" gives the Style resources folder plus "mstr/images/tbRunTFAcc.gif".
        String path = getResourcesFolder("Style") + "mstr/images/";
        if ("tbRunTF".equals(imageName)){
        	s = path + "tbRunTFAcc.gif";
        } else if ("tbRemove".equals(imageName)){
        	s = path +  "x8x8.gif";
        }
        return s;
    }
    
    
    private void renderObjectName(MarkupOutput markupoutput, String name, String id, String appId, int eventId)
    {
    	if (Log.logger.isLoggable(Level.FINE))
    	{
    		Log.logger.entering(CLASS_NAME, "renderObjectName", new Object[]{ markupoutput, name, id, String.valueOf(eventId) });
    	}
    	
    	WebEvent event = null;
    	Tag span = null;
    	Tag nameTag;
    	
    	span = getTagsFactory().newSpanTag();
        // The title always holds the full name, whether the text lands in the span or in a nested
        // anchor.
        span.setAttribute("title", name);
        span.setIsContentInline(false);
        nameTag = span;
        
    	// A link is made only when the id is non-empty and the bean returns event 2001.
    	if ((id != null) && (id.length() > 0)) {
    		event = _tfeBean.getWebEvent(2001);
    	}

        if (event != null) 
        {
            event.setArgumentValue(1001, id);
            event.setArgumentValue(2023, appId);
        	AnchorTag anchor = generateAnchor(event);
        	span.addChild(anchor);
            // The name text now goes inside the anchor, which sits inside the span.
            nameTag = anchor;
        }
        
        nameTag.addTextChild(name);
        // The span is rendered before the remove button, so the button follows the name in the
        // output.
        span.render(markupoutput);
           
        // remove filter/template
        if (eventId > 0) {
        	 event = _tfeBean.getWebEvent(eventId);
			 if (event != null) {	
				 String img = _tfeBean.getOutputFormat() == 4 ? getImageSrc("tbRemove") : null;
				 renderSimpleButton(markupoutput, event, getDescriptor(190),
		                        null, img);
			 }
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.exiting(CLASS_NAME, "renderObjectName");
        }
    }    
}
