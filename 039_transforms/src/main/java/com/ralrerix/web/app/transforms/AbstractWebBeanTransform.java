/*
 * Renders a "job expired" error section through HTMLHelper and, when a re-execute event is
 * available, a form with a submit button that fires it. The message, event, event arguments,
 * button label and iframe output come from overridable hooks. By default these return empty
 * strings or null or do nothing, so without overrides the section shows an empty message and no
 * button. getTaskProcessorBaseURL separately resolves a controller from the object registry.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.controller.TaskProcessorController;
import com.ralrerix.web.tags.Tag;

public abstract class AbstractWebBeanTransform extends AbstractAppTransform
{
    
    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractWebBeanTransform";
    
    //render the message to let the user know the page they tried to access has expired
    public void renderJobExpiredSection(MarkupOutput output, String subHeader, Tag pDetails)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderJobExpiredSection", new Object[]{output});

        String jobExpiredMessage = getJobExpiredMessage();

        String errorDetail = null;
        
        // Null when there is no bean, when getWebReexecuteEvent supplies nothing, or when setting
        // its arguments fails; in each case no button is rendered.
        WebEvent event = getReexcuteEventFromBean();

        //see if we have a function to try and reexecute the request
        if (event != null)
        {
            // The caller's pDetails is replaced by a fresh form only when an event exists;
            // otherwise the passed tag reaches displayError unchanged.
            pDetails = getEventManager().generateForm();
            pDetails.setAttribute("onsubmit", "");
            Tag button = HTMLHelper.newInputSubmit( String.valueOf(event.getID()), getReexecuteButtonDescription(), newNamespaceEncoder());
            button.setCssClass("mstrButton");
            pDetails.addChild(button);
            // Adds hidden inputs for the event's arguments so they are posted along with the
            // submit button, which is named by the event's ID.
            HTMLHelper.generateHiddenInputsForEvent(pDetails.getContent(), newHiddenInputBuilder(), 0, event, false, 0, false);
        }
        
        //output the message
        HTMLHelper.displayError(output, CLASS_NAME, "transformForRequestInError", null, subHeader, errorDetail, jobExpiredMessage, "", pDetails);

        // The iframe hook runs only for beans offering the "i-frame" feature, and its default body
        // writes nothing.
        if(_bean.isFeatureAvailable("i-frame")) 
        {
            generateErrorForIframe(output, subHeader, errorDetail, jobExpiredMessage, "", pDetails);
        }

        
        //add the error debug flags to the current debug flags
        debugFlags.setValue(getIntValue(debugFlags) | getIntValue(debugErrorFlags));

        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderJobExpiredSection");
    }
    
    public String getJobExpiredMessage()
    {
        return "";
    }
    
    // if we want to give the user the option to attempt to re-execute the request
    // we need to return a re-execute event
    public WebEvent getReexcuteEventFromBean()
    { 
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getReexcuteEventFromBean");

        WebEvent retval = null;
        
        try
        {
            // With no bean, neither hook is called and null is returned.
            if (_bean != null)
            {
                retval = getWebReexecuteEvent();
                
                if (retval != null)
                {
                    // Arguments are set before the event is returned, so the caller gets an event
                    // that is ready to render.
                    setWebReexecuteEventArguments(retval);
                }
            }
        }
        catch (WebBeanException e)
        {
            // On failure the event is dropped rather than returned half-configured.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getReexcuteEventFromBean", e.getLocalizedMessage());
            retval = null;
        }
                   
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getReexcuteEventFromBean");

        return retval;
    }

    public void generateErrorForIframe(MarkupOutput pOutput, String pSubHeader, String pErrorDetail, String pJobExpirationMessage, String pErrorCodeHTML, Tag pDetails)
    {
    }
    
    public WebEvent getWebReexecuteEvent()
    {
        return null;
    }
    
    public void setWebReexecuteEventArguments(WebEvent pEvent) throws WebBeanException
    {
    }
    
    public String getReexecuteButtonDescription()
    {
        return "";
    }

    protected String getTaskProcessorBaseURL()
    {
        // Returns null when no controller is registered under this key; otherwise the base URL is
        // derived from the container services.
        TaskProcessorController tpController = (TaskProcessorController) ObjectRegistry.getInstance().lookup("com.ralrerix.web.controller.AppController.TaskProcessor");
        if (tpController == null)
            return null;
        else
            return tpController.getBaseURL(getAppContext().getContainerServices());
    }
}
