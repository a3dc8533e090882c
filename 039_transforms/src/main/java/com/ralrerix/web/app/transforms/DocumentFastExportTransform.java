/*
 * Renders, for a print or export request, a waiting panel with a close link, then an HTML form
 * that an inline script submits to a configured event. transformForRequestSuccessful first picks
 * the feature to check from the document's subtype; if that feature is unavailable it renders an
 * error panel instead. Otherwise it opens a form named printForm, optionally copies request key
 * values onto the forwarded event's arguments, writes the event's hidden inputs, and closes the
 * form before adding the submitting script. Any exception in this path is caught and rendered as
 * an error panel.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * This transform is used for print/export requests. It renders a waiting message
 * and a form that is submitted automatically by a script to the event set in the
 * eventToForwardTo formal parameter.
 */
public class DocumentFastExportTransform extends AbstractDocumentTransform {
    /**
     * This field defines the class name which will be logged as part of log entries in the log
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DocumentFastExportTransform";
    /**
     * Holds the ID of the event to forward to. It is parsed with Integer.valueOf when the form is
     * built, so it must be numeric; otherwise the parse throws and the outer catch renders the
     * error panel.
     */
    public FormalParameter eventToForwardTo;
    /**
     * Boolean flag, default true, that is cast and unboxed directly when rendering; when false,
     * the forwarded event keeps the argument values it already had.
     */
    public FormalParameter setEventArguments;
    public static final String FP_EVENT_TO_FORWARD_TO="eventToForwardTo";
    public static final String FP_EVENT_SET_ARGUMENTS = "setEventArguments";
    

     /**
      * Registers the two formal parameters with their defaults and marks both usable.
      */
     public DocumentFastExportTransform(){
            super();
            
            //define FPs and Anotation
            eventToForwardTo=addFormalParameter(FP_EVENT_TO_FORWARD_TO,1,"",
                    "This is the ID of the event to be executed by the HTML form to be rendered and submitted automatically by this Transform.");
            setAnnotation(eventToForwardTo,FormalParameterAnnotation.USABLE);
            
            setEventArguments = addFormalParameter(FP_EVENT_SET_ARGUMENTS,
                    4, Boolean.TRUE, "Defines if the arguments"
                            + " of the event specified in the formal parameter " + FP_EVENT_TO_FORWARD_TO + " should be set or not. " + "Default is true."); 
            setAnnotation(setEventArguments,FormalParameterAnnotation.USABLE);
            
            
    
     }
    
    /**
     * Transform this bean if the event is successful. This method renders a waiting
     * message and a form that submits the event to forward to.
     * @param out the HTML output as defined in com.ralrerix.web.beans.MarkupOutput
     */
    public void transformForRequestSuccessful(MarkupOutput out) {
        final String METHOD_NAME="transformForRequestSuccessful";
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] params = new Object[1];
            params[0] = out;
            Log.logger.entering(CLASS_NAME, METHOD_NAME,params);
        }
        try{
            DocumentBean dbDocument = getDocumentBean();
            RequestKeys requestKeys=((AppContext)dbDocument.getRoot().getBeanContext()).getRequestKeys();
            
            boolean isMethodAvailable = true;
            // Documents of subtype 14081 are gated on the "print" feature; every other subtype is
            // gated on "export".
            if(dbDocument.getObjectInfo().getSubType() == 14081){
                isMethodAvailable = _bean.isFeatureAvailable("print");
            }
            else{
                isMethodAvailable = _bean.isFeatureAvailable("export");
            }
            
            if(isMethodAvailable){
                
                //Render generating export div
                Tag exportDiv = getTagsFactory().newDivTag();
                exportDiv.setCssClass("mstrWait");
                // Processing details go into the outer div's content before the subtitle span and
                // close link are appended as children.
                renderProcessingInfoDetails(exportDiv.getContent());
                Tag generatingExportDIV = exportDiv.addChild(getTagsFactory().newDivTag());
                generatingExportDIV.addChild(getTagsFactory().newTag("br")) ;
                Tag subTitleExportDiv = exportDiv.addChild(getTagsFactory().newSpanTag()) ;
                subTitleExportDiv.setCssClass("subtitle");
                subTitleExportDiv.addTextChild( getDescriptor(4418)) ;
                exportDiv.addChild(generatingExportDIV);
                
                AnchorTag windowClose = generateAnchor(null);
                // The "#" href keeps the browser on the page, and the onclick closes the popup
                // window.
                windowClose.setAttribute("href", "#");
                windowClose.addTextChild(getDescriptor(4419));
                windowClose.setUseIFrame(false);
                windowClose.setAttribute("onclick", "window.close();");
                exportDiv.addChild(windowClose);
                
                exportDiv.render(out);
                
                //Render a form which submits the event to forward to
                DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                Date now = new Date();
                now.setTime(System.currentTimeMillis());
                String uniqueName = timestampFormat.format(now);
                // POST is used only when the excel export format feature is on; otherwise the form
                // uses GET.
                String formMethod = isFeatureAvailable("document-uses-excel-export-format") ? "POST" : "GET";
                // The form is named printForm; the inline script below finds it by that exact
                // name, so the two must stay in sync.
                getEventManager().generateOpenFormForEvent(out, 0, dbDocument.getRoot().getName() + "?name=" + uniqueName,
                        "printForm", formMethod);
                WebEvent forwardEvent = dbDocument.getWebEvent(Integer.valueOf(eventToForwardTo.getValue().toString()));
                if ((Boolean) setEventArguments.getValue()) {
                    // Arguments are copied before the hidden inputs are written, so the inputs
                    // carry the request values.
                    setEventArgumentsFromRequestKeys(forwardEvent, requestKeys);
                }
                HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 1, forwardEvent);
                // Closes the form opened above; the script that follows must come after it so
                // getObj can find the form.
                out.append("</FORM>\n");
                
                //Submit the form for export/print
                StringBuilder script = new StringBuilder();
                script.append("self.oForm = null;\n");
                script.append("oForm = getObj('printForm');\n");
                // submitForm is deferred 10 ms through window.setTimeout, so it runs after the
                // current script block has finished.
                script.append("window.setTimeout('submitForm(oForm)',10);\n");
                ClientSideHelper.addInlineScript(out, getAppContext(), script);
                
            }else{
                // Shown when the gating feature is unavailable; the message names WebExport.
                displayError(out,CLASS_NAME,"",null,getDescriptor(726),getDescriptor(727) + " WebExport<BR><BR>" + getDescriptor(728), true);
            }
            
            
        }catch(Exception e){
            // Markup already written before the failure, such as the waiting panel, stays in the
            // output ahead of the error.
            displayError(out,CLASS_NAME,METHOD_NAME,e,getDescriptor(811) + ": ",e.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
        
    }    
    
    
    /**
     * Walks every key listed for the empty prefix and, for each one, scans all event arguments for
     * a matching name, setting that argument's value by its ID. The cost is keys times arguments.
     * The event passed in is changed in place and returned.
     */
    protected WebEvent setEventArgumentsFromRequestKeys(WebEvent webEvent, RequestKeys requestKeys) {
        final String METHOD_NAME="setEventArgumentsFromRequestKeys";
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] params = new Object[2];
            params[0] = webEvent;
            params[1] = requestKeys;
            Log.logger.entering(CLASS_NAME, METHOD_NAME, params);
        }
        WebEvent rtnEvent = webEvent;
        for (Enumeration enum_ = requestKeys.getKeyListByPrefix(""); enum_.hasMoreElements(); ) {
            String rkName = enum_.nextElement().toString();
    
            for(Enumeration enum2 = webEvent.getArguments(); enum2.hasMoreElements();) {
                WebEvent.Argument arg = (WebEvent.Argument) enum2.nextElement();
                if (arg.getName().equals(rkName)) {
                    String rkValue = requestKeys.getValue(rkName);
                    // A key with exactly two values whose value string is "1,0" or "0,1" collapses
                    // to "1"; other pairs, such as "0,0", pass through unchanged.
                    if(requestKeys.getValueCount(rkName)==2 &&  (rkValue.equals("1,0") || rkValue.equals("0,1"))){
                        rkValue = "1";
                    }
                    rtnEvent.setArgumentValue(arg.getID(), rkValue);
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, rtnEvent.toString());
        }
        // rtnEvent is the same object as webEvent, so callers may ignore the return value.
        return rtnEvent;
    }
    
    
    /**
     * Returns a description of this transform as a String. 
     * @return the description of this transform.
     */
    public String getDescription(){
        final String METHOD_NAME="getDescription";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        String description="This transform displays an HTML to execute a script that submits a form with DocumentBean information to the event specified in eventToForwardTo";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME,description);
        }
        return description;
    }
    
}
