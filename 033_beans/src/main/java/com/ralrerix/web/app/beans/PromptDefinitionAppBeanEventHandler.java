package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;

class PromptDefinitionAppBeanEventHandler extends EditableObjectAppEventHandler 
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PromptDefinitionAppBeanEventHandler";
	PromptDefinitionAppBean _pdab;
	WebEvent _event = null;
	
    /**
     * Creates new instance of a PromptDefinitionEventHandler.
     */
    public PromptDefinitionAppBeanEventHandler()
    {
        super();
        // Event IDs 92001 to 92003 are handled here; every other event goes to the superclass.
        setHandlerType(92);
    }
    
    /**
     * Process a request from a client through a URL.
     * 
     * @param rk a <code>RequestKeys</code> holding the names and values of
     *            query parameters.
     * @return <code>true</code> if this request is completely processed.
     */
    public boolean processRequest(RequestKeys rk)
        throws WebException
    {
    	boolean result = false;
    	
    	// Get the event from the request.
        _event = getWebEvent(rk);
        
        // With no event the request is reported as unprocessed, and the superclass is not
        // consulted.
        if(_event != null)
        {
        	switch(_event.getID())
        	{
        		case	92001:
        			result = handleChooseRestrictionType();
        			break;
        		case	92002:
        			result = handleOpenSelectionBean();
        			break;
        		case    92003:
        		    result = handleOpenPromptsContainerBean();
        		    break;        		    
        		default:
        			result = super.handleRequest(rk);
        	}
        }
        
        
        return result;
    }
    
    /**
     * Processes the Event to open the prompt editor container
     * @return true
     */
    private boolean handleOpenPromptsContainerBean() throws WebAppException
    {
        try
        {
            // "1" opens the available-list prompt bean and records open state 1. Any other value,
            // including none, opens the default-answer bean and records state 2.
            String isAnsDud = _event.getArgumentValue(92005);
            
            PromptBean pb = null;
            if("1".equals(isAnsDud))
            {
                pb = _pdab.getPromptDefinitionBean().getAvailableListPromptBean();                
                ((PromptDefinitionAppBeanImpl)_pdab).setPromptBeanOpen(1);
            }
            else
            {
                pb = _pdab.getPromptDefinitionBean().getDefaultAnswerPromptBean();
                ((PromptDefinitionAppBeanImpl)_pdab).setPromptBeanOpen(2);
            }
            
            PromptsContainerBean pcb = _pdab.getPromptsContainerBean();
            // The container is initialised with the chosen bean before it is marked open.
            pcb.init(pb);
            pcb.setIsOpen(true);
        }
        catch(WebBeanException wbe)
        {
            throw new WebAppException(wbe);
        }
        return true;
    }

    /**
     * Assign the associated business object to this AppEventHandler
     * @param wc -- WebComponent for PromptDefinitionAppBean
     */
    public void setWebComponent(WebComponent wc)
    {
    	super.setWebComponent(wc);
        // Every handler relies on _pdab, so this must be called before any request is processed.
        _pdab = (PromptDefinitionAppBean) wc;
    }

    /**
     * @return Return the Object Type for this AppEventHandler
     */
    public Class getSupportedWebComponentType()
    {
    	return PromptDefinitionAppBean.class;
    }

    /**
     * Process the request for actions delegated by the beans processed by this
     * handler; closes the prompts container after events 8001 and 4097017.
     * @param rk -- RequestsKeys to extract from request
     * @return whether processed completely or further
     */
    public boolean delegateRequest(RequestKeys rk) throws WebException
    {
        boolean result = super.delegateRequest(rk);
        if(result)
        {
            int id = 0;
            try
            {
                // A missing or non-numeric event name leaves id at 0, so the container is not
                // touched.
                id = Integer.parseInt(rk.getValue(GenericWebEvent.URL_EVENT_NAME));
            }
            catch(Exception e)
            {
            }
            switch(id)
            {
                case 8001:
                case 4097017:
                    // Closing happens only when the superclass reported the request as fully
                    // processed.
                    PromptsContainerBean pcb = _pdab.getPromptsContainerBean();
                    if(pcb != null)
                    {
                        pcb.setIsOpen(false);
                    }
                    break;
            }
        }
        return result;
    }    
    
    /**
     * Processes the Event that lets the user select a restriction type,
     * setting the matching constant prompt data type.
     * @return true
     */
    private boolean handleChooseRestrictionType()
    {
		// A missing or non-numeric argument throws NumberFormatException to the caller.
		int promptTypeInt = Integer.parseInt(_event.getArgumentValue(92001));

		// Only prompt type 1 is mapped; for any other type nothing changes but true is still
		// returned. Choices 1 to 4 set data types 14, 8, 5 and 30; other choices are ignored.
		switch (_pdab.getPromptDefinitionBean().getPromptType()) {
		case 1:
			switch (promptTypeInt)
			{
			case 1:
				_pdab.getPromptDefinitionBean().setConstantPromptDataType(14);
				break;
			case 2:
				_pdab.getPromptDefinitionBean().setConstantPromptDataType(8);
				break;
			case 3:
				_pdab.getPromptDefinitionBean().setConstantPromptDataType(5);
				break;
			case 4:
				_pdab.getPromptDefinitionBean().setConstantPromptDataType(30);
				break;
			default:
				break;
			}			
		}
    	return true;
    }

    /**
     * Processes the event to open the correct Object Selection Bean based upon
     * the id in the request paramaters.  It also make sure that the folder location
     * of the selection bean resides in the appropriate folder id or the folder
     * id specified in the request parameters.
     * @return true
     */
    private boolean handleOpenSelectionBean() throws WebAppException
    {
    	String folderName = null;
    	String folderId = null;
    	// The index must be numeric, otherwise NumberFormatException propagates.
    	int idx = Integer.parseInt(_event.getArgumentValue(92002));
    	ObjectSelectionBean osb = _pdab.getObjectSelectionBean(idx);
    	// A folder given by argument 92004 takes precedence over the folder ID in 92003. It must
    	// be numeric and is resolved to a folder ID through the object source; if resolution
    	// fails, folderId stays null.
    	if(StringUtils.isNotEmpty((folderName = _event.getArgumentValue(92004))))
    	{
    		int folderNamei = Integer.parseInt(folderName);
    		try
            {
                WebObjectSource src = _pdab.getPromptDefinitionBean().getSessionInfo().getFactory().getObjectSource();
                folderId = src.getFolderID(folderNamei);
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "handleOpenSelectionBean", "error resolving folder name: " + e.getMessage());
            }
    	}
    	else
    	{
    		folderId = _event.getArgumentValue(92003);    		
    	}
    	// An empty or unresolved folder ID leaves the bean's current folder in place. The bean is
    	// opened either way.
    	if(StringUtils.isNotEmpty(folderId))
    	{
    		osb.getFolderBean().setObjectID(folderId);
    	}
    	osb.setIsOpen(true);
    	return true;
    }
}
