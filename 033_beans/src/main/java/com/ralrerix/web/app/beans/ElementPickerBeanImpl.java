/*
 * Backs an element picker for a single prompt. doCollectData finds the prompt object at the stored
 * position in the prompts bean and treats its first available display unit as an attribute. It
 * then sets up block paging and loads that attribute's child elements and qualification form into
 * fields read by the getters. The prompts bean is looked up lazily from the target bean, which may
 * be a result set, schedule or subscription bean, and is then cached. doFlatState saves and
 * restores only the prompt position, selected text, attribute id and operator; the collected
 * elements and paging values are not part of that state.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.ScheduleBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.StringTokenizer;

/**
 * Implementation of the Element Picker bean
 */
public class ElementPickerBeanImpl extends AbstractPersistableAppComponent implements ElementPickerBean 
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ElementPickerBeanImpl";
    
    /**
     * Null until getPromptsBean finds a prompts bean on the target bean; after that the cached
     * value is returned.
     */
    private PromptsBean promptsBean; // the PromptsBean
    private String attributeId;
    private String selectedText;
    private int promptPosition;
    /**
     * Holds only the text before the first "~" of the value given to setSelectedOperator, and
     * isMultiSelectAvailable parses it as an int.
     */
    private String operator; // the selected qualification operator
    private WebAttribute _attribute;
    /**
     * Starts at 1 and is replaced by the element source's block begin whenever an element source
     * is present.
     */
    private int blockBegin = 1;
    /**
     * Starts at 30 and is overridden by the "elementsBlockCount" preference only when that
     * preference exists; 30 is also the fallback passed to getIntValue.
     */
    private int blockCount = 30;
    /**
     * Stays 0 until an element list is loaded.
     */
    private int childCount = 0;
    // The element list that will be returned back to the picker for display.
    WebDisplayUnits _elementList = null;
    
    // Represents the attribute form to use for qualification.  Normally this 
    // should be the DESC Attribute Form.
    private WebAttributeForm _qualificationAttrForm = null;	
	/**
     * @see com.ralrerix.web.beans.WebComponentImpl#doCollectData()
     */
    public void doCollectData( )
    {
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.entering( CLASS_NAME, "doCollectData");
        }
        
        WebDisplayUnit unit = null;
		try 
		{
			// get prompt object 
			PromptObject po = getPromptsBean().getPromptObject(getPromptPosition());

			WebAttributeForm attrForm = null;
			WebAttributeForms attributeForms = null;
			
			// get the attribute 
            unit = po.getDisplayHelper().getAvailableDisplayUnits().get(0);
            // Only the first available display unit is used, and it is cast to an attribute, so
            // the prompt's first unit must be a WebAttribute.
            _attribute = (WebAttribute)unit;
            
            // With no element source, blockBegin keeps its previous value and no block count is
            // pushed down.
            WebElementSource elemSrc = _attribute.getElementSource();
            if (elemSrc != null)
                blockBegin = elemSrc.getBlockBegin();
            
            // Each step of the context-to-preferences chain is null-checked, so a missing context
            // or preferences object leaves blockCount unchanged.
            if (getAppContext() != null && getAppContext().getPreferences() != null &&
            	getAppContext().getPreferences().containsPreference("elementsBlockCount"))
            {
            	blockCount = getAppContext().getPreferences().getIntValue("elementsBlockCount", 30); 
            }
            
            // The block count is set on the element source before details and child units are read
            // below.
            if (elemSrc != null)
                elemSrc.setBlockCount(blockCount);

            // Details are added only when the unit does not already have them, so repeated
            // collections do not add them again.
            if (!unit.hasDetails())
                unit.addDetails(true);
            
            // get the elements associated with the attribute
            _elementList = _attribute.getChildUnits();
            
            // A null element list leaves childCount at its previous value.
            if (_elementList != null)
                childCount = _elementList.getChildCount();
            
            // get the Desc Attribute Form associated with the attribute (form type 3)
            attributeForms = _attribute.getForms(3);
            // Only the first form of the returned set is kept; if no forms come back,
            // _qualificationAttrForm keeps its previous value, initially null.
            if ( attributeForms != null )
            {
                attrForm = attributeForms.get(0);
                _qualificationAttrForm = attrForm;
            }
		}
        catch (WebBeanException e) 
		{
        	// Errors are logged and not rethrown, so fields assigned before the failure keep their
        	// new values while later ones keep their old values.
        	Log.logger.logp ( Level.WARNING, CLASS_NAME, "doCollectData", e.getMessage());
		}
		catch (WebObjectsException e) {
        	Log.logger.logp ( Level.WARNING, CLASS_NAME, "doCollectData", e.getMessage());
		}
        
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.exiting( CLASS_NAME, "doCollectData" );
        }
    }
    
    /**
     * Save or restore the bean state
     */
    protected void doFlatState( FlatStateSerializer serializer, int mode, FlatStateTokenizer tok )
    {
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.entering( CLASS_NAME, "doFlatState", new Object[]{ serializer, Integer.toString( mode ), tok } );
        }
        
        // The superclass state is handled first, so its tokens come before these four in both
        // directions.
        super.doFlatState( serializer, mode, tok );

        // A non-null serializer means save; otherwise state is read back from tok.
        boolean saveState = serializer != null;
        if ( saveState )
        {
        	//Saving state needs to have the same order as retrieving state.
            serializer.addStr( Integer.toString( this.promptPosition ) );
            // The four values are written in a fixed order, position first as a decimal string;
            // for example, position 2 is written as "2".
            serializer.addStr( this.selectedText );
            serializer.addStr( this.attributeId );
            serializer.addStr( this.operator );
        }
        else
        {
        	//Retrieving state needs to have the same order as saving state.
            setPromptPosition( Integer.parseInt( tok.nextStr() ) );
            // Restoring goes through the setters, so the operator is split on "~" again; a value
            // saved without "~" comes back unchanged.
            setSelectedText( tok.nextStr() );
            setSelectedAttributeId( tok.nextStr() );
            setSelectedOperator( tok.nextStr() );
        }

        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.exiting( CLASS_NAME, "doFlatState" );
        }
    }
	
    public boolean isMultiSelectAvailable()
	{
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.entering( CLASS_NAME, "isMultiSelectAvailable" );
        }
        
	    boolean returnVal = false;
	    // The operator is parsed on every call, so it must hold a numeric string here.
	    int operatorNumber = Integer.parseInt(operator);
        // operators that accept more than one element
        switch(operatorNumber) 
        {
            // Only these four operator numbers give a multi-select picker; every other value
            // returns false.
            case 17:
            case 22:
            case 44:
            case 57:
                returnVal = true;
                break;
        }
        
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.exiting( CLASS_NAME, "isMultiSelectAvailable", String.valueOf(returnVal) );
        }
	    return returnVal; 
	}
    
	public PromptsBean getPromptsBean() 
	{
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.entering( CLASS_NAME, "getPromptsBean" );
        }
        
        // If the target bean is none of the three types, promptsBean stays null and the lookup is
        // repeated on the next call.
        if (promptsBean == null) {
            if (getTargetBean() instanceof ResultSetBean) {
                promptsBean = ((ResultSetBean)this.getTargetBean()).getPromptsBean();
            }
            else if (getTargetBean() instanceof ScheduleBean) {
                promptsBean = ((ScheduleBean)this.getTargetBean()).getPromptsBean();
            }
            else if (getTargetBean() instanceof SubscriptionBean) {
                promptsBean = ((SubscriptionBean)this.getTargetBean()).getPromptsBean();
            }
        }
        
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.exiting( CLASS_NAME, "getPromptsBean", promptsBean );
        }
        return promptsBean;
	}
    
    /**
     * Returns the list from the last doCollectData, or null if no list has been loaded yet.
     */
    public WebDisplayUnits getAvailableElements()
    {
        return _elementList;
    }

	public void setPromptPosition(int _promptPosition) {
		this.promptPosition = _promptPosition;
	}
	
	public int getPromptPosition() {
		return this.promptPosition;
	}

	public void setSelectedText(String _text) {
        this.selectedText = _text;
	}
	
	public void setSelectedAttributeId(String _strAttributeID)
	{
		this.attributeId = _strAttributeID;
	}

	public void setSelectedOperator(String _operator) {
        // For example, "17~abc" stores "17". An empty string or one made only of "~" yields no
        // token and leaves the previous operator in place.
        StringTokenizer st =  new StringTokenizer(_operator, "~");
        if ( st.hasMoreTokens() ) {
            this.operator = st.nextToken();
        }
	}

	public String getSelectedText() {
		return selectedText;
	}
	
	public String getSelectedAttributeId() {
		return this.attributeId;
	}

	public String getSelectedOperator() {
		return this.operator;
	}
    
    /**
     * Function to get the block begin value.
     * 
     * @return int value 
     */
    public int getElementBlockBegin()
    {
    	// Reflects the element source's block begin from the last doCollectData, or 1 if none was
    	// read.
    	return blockBegin;
    }

    /**
     * Function to get the block count value.
     * 
     * @return int value 
     */
    public int getElementBlockCount()
    {
    	// Either 30 or the "elementsBlockCount" preference value read during doCollectData.
    	return blockCount;
    }
    
    /**
     * Function to get the child count value.
     * 
     * @return int value 
     */
    public int getElementChildCount()
    {
    	// Child count of the last loaded element list, or 0.
    	return childCount;
    }
    
    /**
     * Function to get the qualification attribute forms.
     * 
     * @return WebAttributeForm value 
     */
    public WebAttributeForm getQualificationAttributeForm()
    {
    	// The first form from getForms(3) in the last doCollectData, or null.
    	return _qualificationAttrForm;
    }
}
