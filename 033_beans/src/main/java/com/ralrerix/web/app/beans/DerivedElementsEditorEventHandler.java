package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.FormatBeanHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDerivedElementsEditorObject;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.Preferences;

/**
 * <p>
 * This class is a event handler for the DerivedElementsEditorBean.
 * </p>
 */ 
class DerivedElementsEditorEventHandler extends
		AbstractEditorEventHandler implements EnumDerivedElementsEditorEvents
{
//Log variables
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DerivedElementsEditorEventHandler";
	
	//	the cached WebComponent
	private DerivedElementsEditorBean _myBean;

	
	
	/**
	 * Constructor
	 */
	DerivedElementsEditorEventHandler()
	{
		super();
		// Handler type 109, which pairs with event IDs 109001 to 109015 dispatched in
		// processRequest.
		setHandlerType(109);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.IWebChildComponent#setWebComponent(com.ralrerix.web.beans.WebComponent)
	 */
	public void setWebComponent(WebComponent webComponent)
	{
		super.setWebComponent(webComponent);
		this._myBean = (DerivedElementsEditorBean)webComponent;	
	}

    public boolean processRequest (RequestKeys requestKeys) throws WebException
    {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processRequest", new Object[] {requestKeys});
		}
	
    	boolean rc = false;
		
		// Every exception is wrapped in a new WebException, logged at SEVERE and rethrown,
		// including an existing WebException and the IllegalArgumentException thrown by getDe.
		try	{
			if (requestKeys != null)
			{
				WebEvent event = getWebEvent(requestKeys);
									
	    		if (event != null)
	    		{
	    	        switch (event.getID())
		    	    {
		    	        case 109001: // set the current element
		    	        	rc = handleSetCurrentElement(event, requestKeys);;
		    		        break;
	    	        
	    	            case 109002: // add a list element
	    	            	rc = handleAddListElement(event, requestKeys);;
	    				    break;
						case 109003: // add a calculation element
							rc = handleAddCalculationElement(event, requestKeys);;
							break;
						case 109004: // add a filter element
							rc = handleAddFilterElement(event, requestKeys);;
							break;
						case 109005: // show children
							rc = handleToggleShowChildren(event, requestKeys);
							break;
						case 109006: // show parent
							rc = handleToggleShowParent(event, requestKeys);
							break;
						case 109007: // set the name of the derived element
							rc = handleSetName(event, requestKeys);
							break;
						case 109008: // remove the current element
							rc = handleRemove(event, requestKeys);
							break;
						case 109009: // remove all elements
							rc = handleRemoveAll(event, requestKeys);
							break;
						case 109010: // open format editor 
							rc = handleOpenFormatEditor(event, requestKeys);
							break;
						case 109011: // update format of the current element
							rc = handleUpdateFormat(event, requestKeys);
							break;
						case 109012: // toggle visible
							rc = handleToggleVisible(event, requestKeys);
							break;
						case 109013: // open the save as dialog
							rc = handleOpenSaveAs(requestKeys);
							break;
						case 109014: // open the import tool
							rc = handleOpenImport(requestKeys);
							break;
						case 109015: // add an element according to the editor mode
							rc = handleAddElement(event, requestKeys);
							break;
                        default:
                            rc = super.processRequest (requestKeys);
		    	    }	    			
	    		}			
			}
		} catch (Exception e) {
			WebException we = new WebException (e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "EXCEPTION", we);
			throw we;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(true));
			}
		}

		return rc;
	 }

    /**
     * Update the current element with editting state on client side. 
     * @return True if the changes made on the element are accepted.
     * @throws WebException
     */
    private boolean acceptChanges(RequestKeys requestKeys) throws WebException
    {
		// With no current element there is nothing pending, and the result is true. Otherwise the
		// request's event name is rewritten to 516005 so the element bean handles the same keys as
		// its own event. The rewrite stays in requestKeys for anything read afterwards.
		boolean rc = true;
    	// if the client editing is on the calc element
    	if(_myBean.getCurrentElement() != null)
    	{
    		// pass the request on to the current element bean
	    	requestKeys.setValue(GenericWebEvent.URL_EVENT_NAME, String.valueOf(516005), 0);
	    	_myBean.getCurrentElementBean().handleRequest(requestKeys);
	    	// if there are validation exceptions loading the expression, stay on
	    	// the calc element editor
	    	if ( _myBean.getCurrentElementBean().getValidationErrorInfo() != null )
	    	{
	    	    // The error moves from the element bean to the editor bean and is cleared on the
	    	    // element, so it is reported once. Returning false stops the caller's follow-up
	    	    // step.
	    	    _myBean.setValidationErrorInfo(_myBean.getCurrentElementBean().getValidationErrorInfo());
	    	    _myBean.getCurrentElementBean().setValidationErrorInfo(null);
	    	    rc = false;
	    	}
	    	else {
	    		_myBean.acceptElementChanges();
	    	}
    	}
    	return rc;
    }

    /**
     * Toggle the property "show children" of an element.
     * @param event
     * @param requestKeys
     * @return
     * @throws WebException
     */
    protected boolean handleToggleShowChildren (WebEvent event, RequestKeys requestKeys) throws WebException
    {
    	boolean rc = true;
    	
    	// getDe uses the current element when argument 109001 is empty and throws
    	// IllegalArgumentException for an unknown ID. The same holds for the other toggles and for
    	// handleSetName.
    	WebDerivedElement element = getDe(event);
    	
    	element.setShowChildren(!element.getShowChildren());
    	
    	return rc;
    }

    /**
     * Toggle the property "shown parent" of an element.
     * @param event
     * @param requestKeys
     * @return
     * @throws WebException
     */
    protected boolean handleToggleShowParent (WebEvent event, RequestKeys requestKeys) throws WebException
    {
    	boolean rc = true;
    	
    	WebDerivedElement element = getDe(event);
    	
    	element.setShowParent(!element.getShowParent());
    	
    	return rc;
    }

    /**
     * Toggle the property "visible" of an element.
     * @param event
     * @param requestKeys
     * @return
     * @throws WebException
     */
    protected boolean handleToggleVisible (WebEvent event, RequestKeys requestKeys) throws WebException
    {
    	boolean rc = true;
    	
    	WebDerivedElement element = getDe(event);
    	
    	element.setVisible(!element.isVisible());
    	
    	return rc;
    }
    
    /**
     * Set the value of name property into derived elements.
     * @param event
     * @param requestKeys
     * @return
     * @throws WebException
     */
    protected boolean handleSetName (WebEvent event, RequestKeys requestKeys) throws WebException
    {
    	boolean rc = true;

    	WebDerivedElement element = getDe(event);
    	// The new name comes from argument 109002. The element is chosen by argument 109001.
    	element.setName(event.getArgumentValue(109002));
    	return rc;
    }

    /**
     * Remove the element from the DE list.
     * @param event
     * @param requestKeys
     * @return
     * @throws WebException
     */
    protected boolean handleRemove (WebEvent event, RequestKeys requestKeys) throws WebException
    {
    	boolean rc = true;
    	
    	WebDerivedElement element = getDe(event);
    	// Pending client edits are accepted only when another element is removed; removing the
    	// current element drops them. The acceptChanges result is ignored, so removal goes ahead
    	// even after a validation error.
    	if (element != _myBean.getCurrentElement()) {
    		acceptChanges(requestKeys);
    	}

    	_myBean.remove(element.getID());
    	return rc;
    }
    
    /**
     * Remove all elements from the DE list.
     * @param event
     * @param requestKeys
     * @return
     * @throws WebException
     */
    protected boolean handleRemoveAll (WebEvent event, RequestKeys requestKeys) throws WebException, WebBeanException
    {
		boolean rc = true;
    	
    	// Pending client edits are not accepted before everything is removed.
    	_myBean.removeAll();
    	return rc;
    }

    /**
     * Open the format editor to set the format of an element.
     * @param event
     * @param requestKeys
     * @return
     * @throws WebException
     */
    protected boolean handleOpenFormatEditor(WebEvent event, RequestKeys requestKeys) throws WebException
    {
		boolean rc = true;
		// The acceptChanges result is ignored, so the format editor opens even after a validation
		// error. A null format editor opens nothing, but true is still returned.
		acceptChanges(requestKeys);
    	AppComponent formatEditor = _myBean.getFormatEditor();		
		if(formatEditor != null)
		{
			formatEditor.setIsOpen(true);
			formatEditor.setChanged(true);
		}
        
    	return rc;
    }

    /**
     * This method supposedly could handle two format update:
     * 1.When format dialog has been changed, client will update server by this method.
     * 2.The element being edited in the format dialog be changed by up/down arrow. 
     * Client will use ajax to update sever format because the derivedelements already be changed on server.
     * @param event
     * @param requestKeys
     * @return
     * @throws WebException
     * @throws WebObjectsException
     */
    protected boolean handleUpdateFormat(WebEvent event, RequestKeys requestKeys) throws WebException, WebObjectsException
    {
    	boolean rc = true;
    	
        // Argument 109003 indexes getFormats() of the current element. A non-numeric value, an
        // out-of-range index or no current element throws, and processRequest wraps the exception.
        int formatType = Integer.parseInt(event.getArgumentValue(109003));   
	    String formatAsXML = event.getArgumentValue(109004);   
        
        FormatBeanHelper.updateFormat(_myBean.getCurrentElement().getFormats()[formatType], formatAsXML);
        
    	return rc;
    }

	/**
	 * Set current derived element.
	 * @param event
	 * @param requestKeys
	 * @return
	 * @throws WebException
	 */
	private boolean handleSetCurrentElement(WebEvent event, RequestKeys requestKeys) throws WebException
    {
		// The current element changes only after its pending edits are accepted. On a validation
		// error the old element stays current.
		boolean rc = acceptChanges(requestKeys);
		if(rc)
		{
			String id = event.getArgumentValue(109001);
			_myBean.setCurrentElement(id);
		}
		return rc;
	}
		
	/**
	 * Create list element.
	 * @param event
	 * @param requestKeys
	 * @return
	 * @throws WebException
	 */
	private boolean handleAddListElement(WebEvent event, RequestKeys requestKeys) throws WebException, WebObjectsException
    {
		boolean rc = acceptChanges(requestKeys);
		if(rc)
		{
			_myBean.addElement(1);
		}
		return rc;
	}
	
	/**
	 * Create an element according to the editor mode.
	 * @param event
	 * @param requestKeys
	 * @return
	 * @throws WebException
	 * @throws WebObjectsException
	 */
	private boolean handleAddElement(WebEvent event, RequestKeys requestKeys) throws WebException, WebObjectsException
	{
		// source mode 1 is the calculation mode
		if(_myBean.getSourceMode() == 1)
		{
			return handleAddCalculationElement(event, requestKeys);
		}
		else
		{
			return handleAddListElement(event, requestKeys);
		}
			
	}

	/**
	 * Create calculation element.
	 * @param event
	 * @param requestKeys
	 * @return
	 * @throws WebException
	 * @throws WebObjectsException
	 */
	private boolean handleAddCalculationElement(WebEvent event, RequestKeys requestKeys) throws WebException, WebObjectsException
	{
		// In calculation mode only the current element's edits are accepted. Otherwise a full
		// handleApply runs, which can open the convert dialog and return false. In that case no
		// element is added.
		boolean rc = false;
		// accept the changes in calculation mode; in any other mode apply them
		if(_myBean.getSourceMode() == 1)
		{
			rc = acceptChanges(requestKeys);
		}
		else
		{
			rc = handleApply(requestKeys);
		}

		if(rc)
		{
			_myBean.addElement(2);
		}
		return rc;
	}

	/**
	 * Create filter element.
	 * @param event
	 * @param requestKeys
	 * @return
	 * @throws WebException
	 * @throws WebObjectsException
	 */
	private boolean handleAddFilterElement(WebEvent event, RequestKeys requestKeys) throws WebException, WebObjectsException
    {
		boolean rc = acceptChanges(requestKeys);	
		if(rc)
		{
			_myBean.addElement(3);
		}	
		return rc;
	}

    /**
     * Override the default implementation to take into account the changes of elements and to 
     * prompt user whether it needs to save the changes to the linked derived element object.
     */
    public boolean handleApply(RequestKeys requestKeys)
    		throws WebException
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
		    Log.logger.entering(CLASS_NAME, "handleApply", requestKeys);	
		}

		boolean rc = false;
		try
		{
			// The event ID must be read before acceptChanges, because acceptChanges rewrites the
			// event name in requestKeys.
			int eventId =  getWebEvent( requestKeys ).getID();
			rc = acceptChanges(requestKeys);

			if(rc)
			{
				WebDerivedElementsEditorObject elementsData = (WebDerivedElementsEditorObject)_myBean.getDerivedElements();
				// Local elements are applied directly. Linked elements take the element changes
				// first. If anything changed, they are either converted to local or the convert
				// dialog opens; otherwise they are applied.
				if(elementsData.isLinked() == false)
				{
					// local element we can just call the apply changes
					_myBean.applyChanges();
				}
				else
				{
					_myBean.acceptElementChanges();
					if(elementsData.hasChanges())
					{
						// The default stays when there is no context or no preferences. A null
						// preference value is not "1", so the elements are converted without
						// asking.
						String doNotAsk = "1"; // default to show the prompt
						AppContext appContext = (AppContext)_myBean.getBeanContext();
						if(appContext != null)
						{
							Preferences pref = appContext.getPreferences();
							if(pref != null)
							{
								doNotAsk = pref.getValue("askBeforeLinkedDEsChanges");
							}
						}
						if("1".equals(doNotAsk))
						{
							DerivedElementsConvertDialogBean convertDialog = (DerivedElementsConvertDialogBean)_myBean.getRoot().getChildByClass(DerivedElementsConvertDialogBeanImpl.class);
							convertDialog.setIsOpen(true);
							// The dialog keeps the ID of the event that triggered it. Returning
							// false stops that event's follow-up, for example adding an element,
							// until the dialog is confirmed.
							convertDialog.setEditorEventId(eventId);
							rc = false;
						}
						else
						{
							_myBean.convertToLocalElements();
							rc = true;
						}
					}
					else
					{
						_myBean.applyChanges();
					}
				}
				
			}
	    }
		catch(WebBeanException bex)
		{
			// Bean and objects errors both become the editor's validation error, and false is
			// returned.
			_myBean.setValidationErrorInfo(new WebAppBeanErrorImpl(bex));
			rc = false;
		}
		catch(WebObjectsException bex)
		{
			_myBean.setValidationErrorInfo(new WebAppBeanErrorImpl(bex));
			rc = false;
		}
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "handleApply", String.valueOf(rc));	
		}
		return rc;
	}
    
    /**
     * Override the default implementation to discard the changes made in the
     * editor before cancelling.
     */
    protected  boolean handleCancel(RequestKeys requestKeys)
    {	    
		if(Log.logger.isLoggable(Level.FINE))
		{
		    Log.logger.entering(CLASS_NAME, "handleCancel", requestKeys);	
		}

		boolean rc = true;

		// Changes are discarded before the parent's cancel runs. True is returned whatever the
		// parent does.
		_myBean.cancellChanges();
		
		super.handleCancel(requestKeys);
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "handleCancel", String.valueOf(rc));	
		}
	
	    return rc;
	}

    /**
     * Get the element from current event. If id does not exists in event, get
     * it from the current element.
     * @param event
     * @return
     */
	private WebDerivedElement getDe(WebEvent event)
	{
		// An empty argument 109001 selects the current element. A missing current element or an
		// unknown ID throws IllegalArgumentException, which processRequest wraps in a
		// WebException.
		WebDerivedElement element = null;
		String id = event.getArgumentValue(109001);
		if(StringUtils.isEmpty(id))
		{
			element = _myBean.getCurrentElement();
			if(element == null)
			{
				throw new IllegalArgumentException("No current element exist.");
			}
		}
		else
		{
			element = (WebDerivedElement)_myBean.getElementList().get((id));
			if(element == null)
			{
				throw new IllegalArgumentException("Could not find the derived element with ID "+id);
			}
		}
		return element;
	}
	
	
	
	/**
	 * Opens the save as dialog for incoming request
	 * 
	 * @param requestKeys
	 * @return
	 */
	protected boolean handleOpenSaveAs (RequestKeys requestKeys)
			throws WebException, WebBeanException
	{
		// accept the pending element changes before saving
		acceptChanges(requestKeys);
		
		// The save-as dialog is found under the root bean. It opens even if acceptChanges reported
		// a validation error.
		SaveObjectAsDialogBean saveAsDlg = (SaveObjectAsDialogBean) _myBean
				.getRoot().getChildByClass(SaveObjectAsDialogBean.class);

		// Type, subtype, name and description are reset each time the dialog opens, so no earlier
		// values carry over.
		saveAsDlg.setObjectType(48);
		saveAsDlg.setObjectSubType(12288);
		saveAsDlg.setObjectName("");
		saveAsDlg.setObjectDescription("");

		saveAsDlg.open();

		return true;
	}
	
	
	/**
	 * Handles the Import Elements menu item click event.
	 * @param theRequestKeys
	 * @return
	 */
	protected boolean handleOpenImport(RequestKeys theRequestKeys) throws WebBeanException
	{
		// Pending client edits are not accepted before the import tool opens. The tool is looked
		// up under the root bean by its implementation class.
		ImportDerivedElementsBeanImpl importTool = (ImportDerivedElementsBeanImpl) _myBean.getRoot().getChildByClass(ImportDerivedElementsBeanImpl.class);
		importTool.open();
		
		return true;
	}
	
}
