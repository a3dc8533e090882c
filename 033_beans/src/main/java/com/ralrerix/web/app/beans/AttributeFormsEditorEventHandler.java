/*
 * Runs the attribute-forms editor: it changes the editor bean's list of form entries in response
 * to request events and, on apply, sends the final layout to the report. processRequest sends five
 * event IDs to local handlers and passes all other IDs to the superclass. The move handlers parse
 * each string in the bean's vector into an AttributeFormsElement, change its position or flags,
 * and write it back with toString. A positive position is a place on the grid, and -1 marks a form
 * taken off it. setWebComponent must run before any handler, and handleApply calls
 * initializeProperties to find the report and view beans it sends to.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.AttributeFormsElement;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.Hashtable;
import java.util.Vector;

class AttributeFormsEditorEventHandler extends AbstractEditorEventHandler
{
    /**
     * Passed as the source class to every logger entering, exiting and logp call here.
     */
    private static final String CLASS_NAME = com.ralrerix.web.app.beans.AttributeFormsEditorEventHandler.class.getName();
    /**
     * Holds one form's ID and its "1" or "0" view flag; handleApply files these by position string
     * before turning them into the apply argument.
     */
    static class AttributeFormsEntry {
    	private String attFormId;
    	private String isOnView;

    	/**
         * Constructor.
         * @param attFormId 	- an 'ID' of AttributeForm (one, which is displayed)
         * @param isOnView		- with two possible values (0 or 1),
         * identifies, if this AttributeForm should be displayed on "Attribute Forms" grid
         */
    	public AttributeFormsEntry(String attFormId, String isOnView)
    	{
    		this.attFormId = attFormId;
    		this.isOnView = isOnView;
    	}
    	
    	public String getAttFormId()
    	{
    		return this.attFormId;
    	}
    	
    	public String getIsOnView()
    	{
    		return this.isOnView;
    	}
    }
    
    /**
     * Set only by setWebComponent; every handler reads it, so that call must come first.
     */
    private AttributeFormsEditorBean _attributeFormsBean;
    /**
     * Filled, with _rb, only by initializeProperties, and only when the editor's target bean is a
     * ReportBean; otherwise both keep their earlier values, which are null on first use.
     */
    private ViewBean _vb;
    private ReportBean _rb;

    AttributeFormsEditorEventHandler () {
        setHandlerType(71);
    }


    public void setWebComponent(WebComponent param0) {
        if(Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "setWebComponent", new Object[] {param0});}
        super.setWebComponent(param0);
        // The cast requires the same type that getSupportedWebComponentType reports.
        _attributeFormsBean = (AttributeFormsEditorBean)param0;
        if(Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "setWebComponent");}
    }

    public WebComponent getWebComponent() {
        if(Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "getWebComponent");}
        if(Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "getWebComponent",_attributeFormsBean);}
        // Returns the typed field kept by setWebComponent.
        return _attributeFormsBean;
    }

    private void initializeProperties(RequestKeys requestkeys)
    {
        if(Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "initializeProperties", new Object[] {requestkeys});}

        try{
	        // A target bean that is not a ReportBean is skipped silently and leaves the fields as
	        // they were.
	        if(_attributeFormsBean.getTargetBean() instanceof ReportBean)
			{
				ReportBean rb = (ReportBean)_attributeFormsBean.getTargetBean();
				if(rb != null)
				{
						_rb = rb;
						_vb = (ViewBean)rb.getViewBean();
				}
			}
        }
        catch (NumberFormatException nfe)
        {
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeProperties", "no selectedElementIndex in request keys");
        }
        catch(WebBeanException wbe)
        {
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeProperties", "problems initializing bean");
        }

        if(Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "initializeProperties"); }
    }

    /**
     * Returns false when there are no keys or no event; otherwise returns the result of the chosen
     * handler or of the superclass.
     */
    public boolean processRequest(RequestKeys requestkeys)
        throws WebException
    {      
        boolean flag = false;
        if(requestkeys != null)
        {
            WebEvent webevent = getWebEvent(requestkeys);
            if(webevent != null)
            {
                switch(webevent.getID())
                {
                case 69002:
                    flag = handleChangeSelectedAttribute(requestkeys);
                    break;
                case 69003:
                    flag = handleMoveRight(requestkeys);
                    break;
                case 69004:
                    flag = handleMoveLeft(requestkeys);
                    break;
                case 69005:
                    flag = handleMoveUp(requestkeys);
                    break;
                case 69006:
                    flag = handleMoveDown(requestkeys);
                    break;
                default:
                    flag = super.processRequest(requestkeys);
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Leaves the selection unchanged when "fbAttribute" is absent; always returns true.
     */
    public boolean handleChangeSelectedAttribute(RequestKeys requestkeys) 
    {
      
		String attributeId = requestkeys.getValue("fbAttribute");
		if (attributeId != null) {
			_attributeFormsBean.setAttributeId(attributeId);
		}
	
		return true;
    }

    /**
     * Puts the form named by "AvailableForms" at the end of the grid and marks it shown on both
     * flags. Example: positions 1, 2, -1 with the chosen form at -1 give max 2, so that form
     * becomes 3. The ID match ignores case; if several entries match, the last one found is used.
     * The bean's vector is changed in place.
     */
    public boolean handleMoveRight(RequestKeys requestkeys) 
    {
    	String attFormId = requestkeys.getValue("AvailableForms");
    	AttributeFormsElement afTmp;
    	if(attFormId != null)
    	{
    		Vector attributeFormsVector = _attributeFormsBean.getAttFormsVector();
    		AttributeFormsElement lastEl = null;
    		int lastInd = 0;
    		int maxPosition = 0;
    		// A single pass both finds the entry and collects the largest position, counting -1
    		// entries too.
    		for(int i = 0; i < attributeFormsVector.size(); i++)
    		{
    			afTmp = new AttributeFormsElement((String) attributeFormsVector.get(i));
    			if(afTmp.getAttributeFormId().equalsIgnoreCase(attFormId))
    			{
    				lastEl = afTmp;
    				lastInd = i;
    			}
    			
    			// The loop to identify current maximum position
    			int c_pos = Integer.valueOf(afTmp.getPosition());
    			if(maxPosition < c_pos)
    				maxPosition = c_pos;
    		}

    		if(lastEl != null) // if lastEl == null, we will not do anything
    		{
	    		lastEl.setIsOnWs(true);
	    		lastEl.setIsOnView(true);
	    		//Update the position to be the "max position +1"
	    		lastEl.setPosition(String.valueOf(maxPosition + 1));
	    		// Update the last element in the Vector
	    		attributeFormsVector.set(lastInd, lastEl.toString());
    		}
    	}
    	return true;
    }

    
    /**
     * Takes the form at "attFormPosition" off the grid and closes the gap. Example: positions 1,
     * 2, 3 with 2 removed give 1, -1, 2.
     */
    public boolean handleMoveLeft(RequestKeys requestkeys) 
    {
    	String st_attFormPos = requestkeys.getValue("attFormPosition");
    	
    	if (st_attFormPos != null) {
    		AttributeFormsElement afTmp;
    		int attFormPos = Integer.valueOf(st_attFormPos);
    		int numTmp = 0;

    		Vector attributeFormsVector = _attributeFormsBean.getAttFormsVector();

    		// Set IsOnWS to false
    		for (int i = 0; i < attributeFormsVector.size(); i++) {
    			afTmp = new AttributeFormsElement((String) attributeFormsVector.get(i));
    			numTmp = Integer.valueOf(afTmp.getPosition());
    			// Requiring numTmp > 0 keeps removed forms at -1 from matching; the break stops at
    			// the first match.
    			if(numTmp > 0 && numTmp == attFormPos) {
    				afTmp.setIsOnView(false);
    				afTmp.setIsOnWs(false);
    				// Set the position to -1
    				afTmp.setPosition(String.valueOf(-1));
    				//Update the list of attribute forms
    				attributeFormsVector.set(i, afTmp.toString());
    				break;
    			}
    		}

    		// Update elements in the vector
    		for (int j = 0; j < attributeFormsVector.size(); j++) {
    			afTmp = new AttributeFormsElement((String) attributeFormsVector.get(j));
    			
    			String isOnView = String.valueOf(
    					OptionsHelper.getCheckboxOptionValueFromRK(requestkeys, 
    							afTmp.getAttributeFormId() + "_view"));
    			numTmp = Integer.valueOf(afTmp.getPosition());
    			// Forms off the grid, including the one just removed, are not rewritten.
    			if(numTmp > 0) {
    				if (isOnView.equalsIgnoreCase("true") || isOnView.equalsIgnoreCase("1"))
    					afTmp.setIsOnView(true);
    				else
    					afTmp.setIsOnView(false);
    				
    				// Update all attribute form elements above removed one
    				if (numTmp > attFormPos) {
    					afTmp.setPosition(String.valueOf(numTmp - 1));
    				}
    				
    				//Update the list of attribute forms
    				attributeFormsVector.set(j, afTmp.toString());
    			}
       		}
    	}
    	return true;
    }

    
    /**
     * Swaps the form at "attFormPosition" with the one just above it; position "1" is refused
     * because nothing is above it. Example: for 3, the form at 3 becomes 2 and the form at 2
     * becomes 3, and both take their view flags from their checkboxes.
     */
    public boolean handleMoveUp(RequestKeys requestkeys) 
    {
    	String st_attFormPos = requestkeys.getValue("attFormPosition");

    	if(st_attFormPos != null && !st_attFormPos.equalsIgnoreCase("1"))
    	{
    		AttributeFormsElement afTmp;
    		int attFormPos = Integer.valueOf(st_attFormPos);
    		Vector attributeFormsVector = _attributeFormsBean.getAttFormsVector();
    		int position = 0;

    		for (int i = 0; i < attributeFormsVector.size(); i++) {
    			afTmp = new AttributeFormsElement((String) attributeFormsVector.get(i));
    			position = Integer.valueOf(afTmp.getPosition());
    			String isOnView = String.valueOf(
        					OptionsHelper.getCheckboxOptionValueFromRK(requestkeys, 
        							afTmp.getAttributeFormId() + "_view"));
    			// Forms at -1 and all other positions are left untouched.
    			if (position > 0) {
                    if (position == attFormPos){
    					afTmp.setPosition(String.valueOf(attFormPos-1));
    					if (isOnView.equalsIgnoreCase("true") || isOnView.equalsIgnoreCase("1"))
    						afTmp.setIsOnView(true);
    					else
    						afTmp.setIsOnView(false);
    					attributeFormsVector.set(i, afTmp.toString());
    				}
                    else{
    					if (position == (attFormPos - 1)) {
    						afTmp.setPosition(String.valueOf(attFormPos));
    						if (isOnView.equalsIgnoreCase("true") || isOnView.equalsIgnoreCase("1"))
        						afTmp.setIsOnView(true);
        					else
        						afTmp.setIsOnView(false);
    						attributeFormsVector.set(i, afTmp.toString());
    					} 
    				}
    			}
    		}
    	}
    	return true;
    }
    
    /**
     * Swaps the form at "attFormPosition" with the one just below it. Example: for 2, the form at
     * 2 becomes 3 and the form at 3 becomes 2. When no form sits at pos+1 (the last row), nothing
     * is written.
     */
    public boolean handleMoveDown(RequestKeys requestkeys) 
    {
    	String st_attFormPos = requestkeys.getValue("attFormPosition");
    	AttributeFormsElement afTmp;

    	if(st_attFormPos != null)
    	{
    		int attFormNewPos = Integer.valueOf(st_attFormPos);
    		Vector attributeFormsVector = _attributeFormsBean.getAttFormsVector();
    		AttributeFormsElement noUse = null;
    		AttributeFormsElement downEl = null;
    		int downInd = 0;
    		int noUseInd = 0;

    		for (int i = 0; i < attributeFormsVector.size(); i++) {
    			afTmp = new AttributeFormsElement((String) attributeFormsVector.get(i));
    			int pos = Integer.valueOf(afTmp.getPosition());
    			String isOnView = String.valueOf(
    					OptionsHelper.getCheckboxOptionValueFromRK(requestkeys, 
					afTmp.getAttributeFormId() + "_view"));
    			// View flags are set on the parsed copies here but reach the vector only if the
    			// swap below happens.
    			if (pos > 0) {
    				if (pos == attFormNewPos) {
    					noUse = afTmp;
    					if (isOnView.equalsIgnoreCase("true") || isOnView.equalsIgnoreCase("1"))
    						noUse.setIsOnView(true);
    					else
    						noUse.setIsOnView(false);
    					noUseInd = i;
    				} else if (pos == (attFormNewPos + 1)) {
    					downEl = afTmp;
    					if (isOnView.equalsIgnoreCase("true") || isOnView.equalsIgnoreCase("1"))
    						downEl.setIsOnView(true);
    					else
    						downEl.setIsOnView(false);
    					downInd = i;
    				}
    			}
    		}

    		// Swapping these elements
    		if(downEl != null && noUse != null)
    		{
    			// downEl's position is attFormNewPos+1; downEl takes the original request string.
    			noUse.setPosition(downEl.getPosition());
    			attributeFormsVector.set(noUseInd, noUse.toString());
    			downEl.setPosition(st_attFormPos);
    			attributeFormsVector.set(downInd, downEl.toString());
    		}
    	}
    	return true;
    }

    /**
     * Returns false when no attribute is selected or when a bean or object error is logged;
     * otherwise returns the report bean's result, or false if it has no event to send.
     */
    public boolean handleApply(RequestKeys requestkeys) 
        throws WebException
    {
    	
        if(Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "handleApply", new Object[] {requestkeys});}
 
        boolean retBool = false;

        WebAttributeForms gridAF = null;
        WebAttribute selAt = null;
        boolean isOneShownOnView = false;
        
        
        // Must run before _vb and _rb are used below.
        initializeProperties(requestkeys);
        Hashtable AttributeFormsCollection = null;
        
        if(_attributeFormsBean.getSelectedAttribute() != null)
        	selAt = (WebAttribute)_attributeFormsBean.getSelectedAttribute();

        if (selAt != null) {
        	try {

        		// Each form ID of the selected attribute is also a request key whose value is that
        		// form's grid position.
        		gridAF = (WebAttributeForms)_vb.getViewInstance().getWorkingSet().getAllForms(selAt);
        		int attFormsNum = gridAF.size();
        		String attFormId;

        		AttributeFormsCollection = new Hashtable();

        		
        		for (int i=0; i < attFormsNum; i++) {
        			attFormId = gridAF.get(i).getID();

						// Forms missing from the request are left out; two forms sent with the
						// same position leave only the last one in the table.
						if (requestkeys.getValue(attFormId) != null) {
							String attFormPos = requestkeys.getValue(attFormId);
							String isOnView = String.valueOf(
									OptionsHelper.getCheckboxOptionValueFromRK(requestkeys, 
											attFormId + "_view"));
							if (isOnView.equalsIgnoreCase("true") || isOnView.equalsIgnoreCase("1")){
								isOnView = "1";
								isOneShownOnView = true;
							}
							else
								isOnView = "0";
							AttributeFormsCollection.put(attFormPos, new AttributeFormsEntry(attFormId, isOnView));
						}
        		}
        		        		
				// At least one checked form is required; with none, a WebException is thrown,
				// using fallback text when no message bundle is reachable.
				if(!isOneShownOnView) {
					retBool = false;
	        		BeanContext localContext = getWebComponent().getBeanContext();
					Messages localMessages = (localContext != null) 
						? localContext.getMessages() 
						: null;
					String errInstruct =
						(localMessages != null)
							? localMessages.getString("mstrWeb.3613")
							: "*There should be at least one attribute form displayed on the grid*";
		
					throw new WebException(errInstruct);

				} else {
						WebEvent param = _rb.getWebEvent(4067);
						if(param != null){			
							StringRequestKeys rk;
							// Argument 4167 carries the selected attribute's ID, and 4196 carries
							// the form list built below.
							param.setArgumentValue(4167, selAt.getID());

							StringBuffer str = new StringBuffer();
							// Positions in the collection are 1-based
							for (int i = 1;i<=AttributeFormsCollection.size();i++){
								AttributeFormsEntry afe = (AttributeFormsEntry)AttributeFormsCollection.get(String.valueOf(i));
								str.append(afe.getAttFormId());
								str.append("!");
								str.append(afe.getIsOnView());
								if (i < AttributeFormsCollection.size())
									str.append(";");
							}
							param.setArgumentValue(4196, str.toString());
							// The report bean handles the wrapped event, and its result is
							// returned.
							rk = new StringRequestKeys(param, 352);
							retBool = _rb.handleRequest(rk);
						}

						// Reset runs even when the report bean gave no event.
						_attributeFormsBean.reset();

				}

        	}
        	catch (WebException e)
        	{
        		throw e;
        	}    
        	catch (WebBeanException wbe) 
			{
	            	Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleApply", wbe.getMessage());
			}
        	catch (WebObjectsException e) 
        	{
	            Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleApply", e.getMessage());
        	}
		}
 
        if(Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "handleApply", String.valueOf(retBool));}
        
        return retBool;
    }

    public Class getSupportedWebComponentType()
    {
        return com.ralrerix.web.app.beans.AttributeFormsEditorBean.class;
    }
}
