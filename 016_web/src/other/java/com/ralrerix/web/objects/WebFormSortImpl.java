/*
 * Sorts by one form of a target object, holding the target and the form as two references. The
 * setters reject null and flag the owning sorts as modified. To write XML, buildOis registers both
 * objects as dependents of the owner's container. buildBody then writes a target element, named by
 * the sort type, and an "fm" element, each carrying the object's reference ID and name.
 * appendTypeSpecificDelta writes the same IDs as text options. FormSortHandler does the reverse
 * when parsing, resolving the "rfd" references back into the two fields. belongsTo decides whether
 * the sort fits a given working set.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebFormSortImpl extends WebSortImpl implements WebFormSort
{
	
	/**
	 * Both stay null until set or parsed. buildOis, buildBody and appendTypeSpecificDelta skip
	 * whichever one is null.
	 */
	private WebObjectInfo targetOI = null;
	private WebAttributeForm formOI = null;
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebFormSortImpl";
	
	WebFormSortImpl(WebObjectsFactory fac, int band, WebSorts meritOwner)
	{
		super (fac, band, meritOwner);
	}
	
	public WebObjectInfo getTarget()
	{
		// The finally block logs the value after it has been read, so entry and return are both
		// traced at FINE. getForm follows the same pattern.
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
				"getTarget", "ENTRY");
		try
		{
			return targetOI;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
					"getTarget", "RETURN", targetOI);
		}
	}
	
	public void setTarget(WebObjectInfo target) throws IllegalArgumentException
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
		"setTarget", "Property value", target);	
		// A null target is logged and thrown before any state changes. Otherwise the owning sorts
		// are flagged as modified, not this object alone. setForm follows the same rule.
		if (target == null)
		{
			IllegalArgumentException a = new IllegalArgumentException("Target is null");
			Log.logger.logp(Level.SEVERE, CLASSNAME,
						"setTarget", "EXCEPTION", a);
			throw a;
		} 
		targetOI = target;
        setSortsModified(true);
	}
	
	public WebAttributeForm getForm()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
				"getForm", "ENTRY");
		try
		{
			return formOI;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
					"getForm", "RETURN", formOI);
		}
	}
	
	public void setForm(WebAttributeForm newForm) throws IllegalArgumentException
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
		"setForm", "Property value", newForm);	
		if (newForm == null)
		{
			IllegalArgumentException a = new IllegalArgumentException("input parameter is null");
			Log.logger.logp(Level.SEVERE, CLASSNAME,
						"setForm", "EXCEPTION", a);
			throw a;
		}
		formOI = newForm;
        setSortsModified(true);
	}
	
	void handleSortChildren(SAXSupport parser, WebObjectInfoImpl parentOObj )
	{
	
		// No reference to the new handler is kept. Its parse results are written directly into
		// targetOI and formOI.
		new FormSortHandler(parser, parentOObj);
		
	}

	void buildOis(WebXMLBuilder xmlBuilder )
	{
		super.buildOis(xmlBuilder);
		
		// The target and form are added to the owner sorts' dependent container, after the base
		// class has written its own dependents.
		WebObjectInfoImpl oiDependents = getOwnerSorts().getDependentContainer();

		if (targetOI != null)
			oiDependents.addDependent(xmlBuilder,(WebObjectInfoImpl)targetOI);
		
		if (formOI != null)
			oiDependents.addDependent(xmlBuilder,(WebObjectInfoImpl)formOI);
	}
	
	void buildBody(WebXMLBuilder xmlBuilder)
	{
		super.buildBody(xmlBuilder);
		
		String targetElementName;
		// The target element name depends on sortType: 2 gives "at", 8 gives "dm", 24 gives "con".
		// Any other value is logged and thrown after the base body has been written but before
		// either element here.
		switch (sortType)
		{
		case 2:
			targetElementName = "at";
			break;
		case 8:
			targetElementName = "dm";
			break;
		case 24:
		    targetElementName = "con";
		    break;
    	default:
    		WebObjectsRuntimeException a = new WebObjectsRuntimeException("Unexpected sort type in Form Sort. Type is " + sortType + ".");
        	Log.logger.logp(Level.SEVERE, CLASSNAME,
                "buildBody", "EXCEPTION", a);
        	throw a;   			
		}
		
		if (targetOI != null )
		{
			// Each element carries the object's idAttr as "rfd" and the object's name as text.
			xmlBuilder.addChild(targetElementName);
			xmlBuilder.addAttribute("rfd", ((WebObjectInfoImpl)targetOI).idAttr);
			xmlBuilder.addText(targetOI.getName());
			xmlBuilder.closeElements(targetElementName, true);	
		}	
			
		if (formOI != null )
		{
			xmlBuilder.addChild("fm");
            xmlBuilder.addAttribute("rfd", ((WebObjectInfoImpl)formOI).idAttr);
            xmlBuilder.addText(formOI.getName());
			xmlBuilder.closeElements("fm", true);
		}	
	}
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSortImpl#appendTypeSpecificDelta(com.ralrerix.web.objects.WebXMLBuilder)
     */
    void appendTypeSpecificDelta(WebXMLBuilder deltaXb)
    {
        // Writes the target's ID and type as "unit_id" and "unit_type", and the form's ID as
        // "form_id". Each option is skipped when its object is null.
        if (targetOI != null)
        {
            WebUtils.addTextOptionToBuilder(deltaXb, "unit_id", String.valueOf(targetOI.getID()));
            WebUtils.addTextOptionToBuilder(deltaXb, "unit_type", String.valueOf(targetOI.getType()));
        }
        
        if(formOI != null){
            WebUtils.addTextOptionToBuilder(deltaXb, "form_id", String.valueOf(formOI.getID()));
        }
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSortImpl#belongsTo(com.ralrerix.web.objects.WebWorkingSetImpl)
     */
    boolean belongsTo(WebWorkingSetImpl workingSet)
    {
        // A target missing from the working set means the sort does not belong. An attribute
        // target also requires its form to be on the working set. Any other target type only needs
        // to be present.
        if(workingSet.getObjectInfoInWorkingSet(this.targetOI)==null){
            return false;
        } else if(this.targetOI instanceof WebAttribute){
            //if the form is not on the working set for the attribute, the sort does not belong to the working set.
            if (!workingSet.isFormOnWorkingSet((WebAttribute)this.targetOI, this.formOI)){
                return false;
            }
        }
        
        return true;
    }
		
	protected  class FormSortHandler extends BasicSortHandler
	{
		String targetName;
		
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebFormSortImpl" + "$" + "FormSortHandler";
		
		FormSortHandler(SAXSupport parser, WebObjectInfoImpl parentOObj)
		{
			super(parser, parentOObj);
			// Parsing also accepts sort types 2052, which maps to "at", and 2053, which maps to
			// "con". An unknown type is thrown from the constructor.
			switch (sortType)
			{
			case 2:
			case 2052:
				targetName = "at";
				break;
			case 8:
				targetName = "dm";
			    break;
        	case 24:
        	case 2053:
        		targetName = "con";
        	    break;        	    
        	default:
        		WebObjectsRuntimeException a = new WebObjectsRuntimeException("Unexpected sort type in Form Sort object. Type is " + sortType + ".");
            	Log.logger.logp(Level.SEVERE, CLASSNAME,
                    "<init>", "EXCEPTION", a);
            	throw a;   			
			}
		}
		
		protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXException
		{
			super.doStartElement(uri, localName, qName, atts); 
			
			// Only direct children at depth 1 are read. The matching element's "rfd" is resolved
			// through dependentContainer into the target or the form.
			if (depth == 1)
			{
				//handle the targetOI
				if (targetName.equals(localName))
				{
					targetOI = dependentContainer.getDependent(atts.getStrValue("rfd"));
				}
				else if ("fm".equals(localName))
				{
					formOI = (WebAttributeForm)dependentContainer.getDependent(atts.getStrValue("rfd"));	
				}
			}	
		}
		
		protected void doEndElement(String uri, String localName, String qName) throws SAXException
		{
			super.doEndElement(uri, localName, qName);
		}
	}
}
