/*
 * Represents one attribute form whose details (use name, use description, data type, base form
 * index, geographic and time roles, base form formula, indexed flag) come from a form-detail (fdt)
 * XML element. populate leaves the object cached with isCached set, and the first getter or setter
 * then calls unCache, which reads the fdt element of the cached object XML into the fields.
 * loadFromOI fills the same fields straight from a given oi element instead. appendFormXML writes
 * the form and its details in the shape WebAttributeFormsImpl reads back, and
 * generateDisplayXMLFragment adds an fdt display element with a chosen display name and a mapped
 * data type.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebAttributeFormImpl extends WebObjectInfoImpl implements WebAttributeForm 
{
    private String useDescription;
    private String useName;
    private String dataType;
    private String baseFormIndex;
    /**
     * True from populate until the first unCache; while true the detail fields still hold their
     * reset values, which is why each accessor calls unCache before reading or writing them.
     */
    private boolean isCached;
    /**
     * Changed only through setIsID; neither reset nor populate touches it.
     */
    private boolean isID;
    private int geoRole;
    private int timeRole;
    private String baseFormFormula;
    private boolean isIndexed;
    
	WebAttributeFormImpl(WebObjectsFactory factory) 
	{
		// 21 is the type code this class passes to its superclass;
		// WebAttributeImpl.findDisplayUnits tests getType() against the same value to recognize
		// forms.
		super(factory, 21);
		reset();
	}

	WebAttributeFormImpl(WebObjectsFactory factory, String id) 
	{
		super(factory, id, 21);
		reset();
	}
	
	/**
	 * Clears the details before each populate, so values from an earlier load do not survive when
	 * the new XML has no fdt element, since unCache only assigns fields when it finds one.
	 */
	private void reset()
	{
		useDescription = "";
		useName = "";
		isCached = false;
		dataType = "";
		baseFormIndex = "";
		geoRole = 0;
		timeRole = 0;
		baseFormFormula = "";
		isIndexed = false;
	}

	public String getUseDescription() 
	{
        if( isCached ) 
        {
        	unCache();
        }
		return useDescription;
	}

	/**
	 * unCache runs before the assignment: if the field were set while still cached, the next
	 * getter would call unCache and overwrite the new value with the one from the cached XML.
	 * setUseName and setDataType follow the same rule.
	 */
	void setUseDescription(String useDescription) 
	{
        if( isCached ) 
        {
        	unCache();
        }
		this.useDescription = useDescription;
	}

	public String getUseName() 
	{
        if( isCached ) 
        {
        	unCache();
        }
		return useName;
	}

	void setUseName(String useName) 
	{
        if( isCached ) 
        {
        	unCache();
        }
		this.useName = useName;
	}

	public void populate( String id ) throws WebObjectsException
	{
		reset();
		// reset comes first and isCached is set only after super.populate returns, so if populate
		// throws, the object stays uncached with empty details.
		super.populate( id );
		isCached = true;
	}
	
	public void populate() throws WebObjectsException
	{
		reset();
		super.populate();
		isCached = true;
	}
	
	/**
	 * Does its work at most once per populate, clearing isCached first and then reading the fdt of
	 * the main object (the oi with mf=1) in the cached XML. DOM getAttribute returns an empty
	 * string for a missing attribute, and the element's text becomes the use name; with no fdt
	 * element the reset values stay.
	 */
	void unCache() 
	{
        if( isCached ) 
        {
        	super.unCache();
        	isCached = false;
        	
            Element fdtNode = (Element)getDomSupport().selectSingleNode(objectXMLCache, "/mi/in/oi[@mf=1]/fdt");
            if( fdtNode != null ) 
            {
            	useDescription = fdtNode.getAttribute("ud");
            	
            	dataType = fdtNode.getAttribute("dt");            	
            	baseFormIndex = fdtNode.getAttribute("bfi");
            	loadRoles(fdtNode);
            
                Node textNode = getDomSupport().selectSingleNode(fdtNode, "./text()");
                if( textNode != null ) 
                {
                	useName = textNode.getNodeValue(); 
                }
            }
        }
	}
	
	/**
	 * The object XML is kept as a document before the parser may drop it, for the fdt details.
	 */
	void unCache(boolean whetherTosaveMem)
	{
		keepObjectXMLDocument();
		super.unCache(whetherTosaveMem);
	}
	
	void appendFormXML(HashMap oiElements, Document doc, Node parent, WebRFDCounter rfdCounter) 
	{
        Node attribForm = doc.createElement( "attribute_form" );
        parent.appendChild( attribForm );
        Element formm = doc.createElement( "fm" );
        attribForm.appendChild( formm );
        Element oi = null;
        int rfdID = 0;
        // reuse the oi already registered for this form, or register a new one with the next rfd id
        Element rfdElem = (Element) oiElements.get(getID());
        if (rfdElem != null)
        {
        	// Example: if a form with the same ID already drew rfd 7, this form's fm also gets
        	// rfd=7 and no second oi is made. A new oi is not appended to doc here, only stored in
        	// oiElements.
        	rfdID = Integer.parseInt(rfdElem.getAttribute("id")); 
        }
        else
        {
        	oi = doc.createElement("oi");
			fillOIElement(oi);
			oiElements.put(getID(), oi);
        
			rfdID = rfdCounter.getNextUniqueID();
			oi.setAttribute("id", String.valueOf(rfdID));
        }        
        formm.setAttribute("rfd", String.valueOf(rfdID));
        formm.appendChild(doc.createTextNode(getName()));

        Element formInfo;
        // While cached, the fdt element of the cached object XML is appended as it is; otherwise a
        // form_details element carries use_name, use_description and base_form_type, the three
        // children that WebAttributeFormsImpl.loadFromTemplate and loadFromWorkingSet read back.
        if (isCached)
        {
        	formInfo = (Element)getDomSupport().selectSingleNode(objectXMLCache, "/mi/in/oi[@mf=1]/fdt");
        }
        else
        {
			formInfo = doc.createElement("form_details");
			WebUtils.addTextOptionToNode(doc, formInfo, "use_name", useName);
			WebUtils.addTextOptionToNode(doc, formInfo, "use_description",useDescription);
			WebUtils.addTextOptionToNode(doc, formInfo, "base_form_type", dataType);
        }
        attribForm.appendChild(formInfo);
	}

	/**
	 * Reads the same fdt details as unCache, but from the given oi's own fdt child, and leaves
	 * isCached unchanged.
	 */
	void loadFromOI(Element oi)
	{
		super.loadFromOI(oi);
        Element fdtNode = (Element)getDomSupport().selectSingleNode(oi, "./fdt");
        if( fdtNode != null ) 
        {
        	useDescription = fdtNode.getAttribute("ud");
        	
        	dataType = fdtNode.getAttribute("dt");            	
        	baseFormIndex = fdtNode.getAttribute("bfi");
        	loadRoles(fdtNode);
        
            Node textNode = getDomSupport().selectSingleNode(fdtNode, "./text()");
            if( textNode != null ) 
            {
            	useName = textNode.getNodeValue(); 
            }
        }
	}
	
	void setDataType(String dataType)
	{
        if( isCached ) 
        {
        	unCache();
        }
		this.dataType = dataType;
	}

	Element generateDisplayXMLFragment(Node parent) throws WebObjectsException 
	{
        if( isCached ) 
        {
        	unCache();
        }
		Element current = super.generateDisplayXMLFragment(parent);
        Document doc = parent.getOwnerDocument(); 
        Element frmEl = doc.createElement("fdt");
        current.appendChild(frmEl);

        // disp_n falls back from use name to use description to the object name: with useName ""
        // and useDescription "Sales", no un is written, while ud and disp_n are both "Sales".
        boolean dspNameSet = false;
        if (useName != null && useName.length() > 0)
        {
        	frmEl.setAttribute("un", useName);
        	frmEl.setAttribute("disp_n", useName);
        	dspNameSet = true;
        }
        
        if (useDescription != null && useDescription.length() > 0)
        {
        	frmEl.setAttribute("ud", useDescription);
        	if (!dspNameSet)
        	{
        		frmEl.setAttribute("disp_n", useDescription);
        		dspNameSet = true;
        	}
        }
        
        if (!dspNameSet)
        {
       		frmEl.setAttribute("disp_n", super.getName());
        }
		if (dataType != null && dataType.length() > 0)
		{
			frmEl.setAttribute("dt", dataType);

			// For example, dt "2" is written with ddt "5".
			frmEl.setAttribute("ddt", mapDTToDDT(dataType));
		}
        return current;
	}
	
	/**
	 * Maps dt codes 1, 2, 3, 8 and 9 to 16, 5, 8, 14 and 15. Any other number, and any non-numeric
	 * text such as "x", gives 8, so the result is always a numeric string.
	 */
	private String mapDTToDDT(String dt)
	{
		int fdtint;
		try
		{
			fdtint = Integer.parseInt(dt);	
			switch (fdtint)
			{
			case 1:
				return String.valueOf(16);
			case 2:
				return String.valueOf(5);
			case 3:
				return String.valueOf(8);
			case 8:
				return String.valueOf(14);
			case 9:
				return String.valueOf(15);
			default:
				return String.valueOf(8);
			}
		}
		catch (NumberFormatException e)
		{
			return String.valueOf(8);
		}
	}

	/**
	 * Reads the geographic role ("gr"), time role ("tr"), base form formula ("bff") and indexed
	 * flag ("idx") of the form details; an absent attribute leaves the empty value.
	 */
	private void loadRoles(Element fdtNode)
	{
		geoRole = parseIntAttribute(fdtNode.getAttribute("gr"));
		timeRole = parseIntAttribute(fdtNode.getAttribute("tr"));
		baseFormFormula = fdtNode.getAttribute("bff");
		String indexed = fdtNode.getAttribute("idx");
		// Accepts "1" or "true" in any letter case, e.g. "TRUE"; anything else, including a
		// missing attribute, gives false.
		isIndexed = "1".equals(indexed) || "true".equalsIgnoreCase(indexed);
	}

	/**
	 * Null, empty or non-numeric text gives 0, so a missing gr or tr attribute reads as role 0,
	 * the same as the reset value.
	 */
	private static int parseIntAttribute(String value)
	{
		if (value == null || value.length() == 0)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public int getGeoRole()
	{
		if (isCached)
		{
			unCache();
		}
		return geoRole;
	}

	public int getTimeRole()
	{
		if (isCached)
		{
			unCache();
		}
		return timeRole;
	}

	public String getBaseFormFormula()
	{
		if (isCached)
		{
			unCache();
		}
		return baseFormFormula;
	}

	public boolean isIndexed()
	{
		if (isCached)
		{
			unCache();
		}
		return isIndexed;
	}

	/**
	 * Takes the use name from the text children, with the last one winning when there are several,
	 * and the use description from ud. The use name is unchanged if there is no text child, and
	 * the other fields and isCached are left as they are.
	 */
	void loadFDTNode(Element fdtNode)
	{
		NodeList children = fdtNode.getChildNodes();
		for(int i=0; i<children.getLength(); i++)
		{
			Node current = children.item(i);
			if(	current.getNodeType() == Node.TEXT_NODE)
				useName = current.getNodeValue();
		}
		useDescription = fdtNode.getAttribute("ud");
	}

	/**
	 * Returns -1 when no data type is known; otherwise it returns the raw dt number, and
	 * non-numeric dt text makes Integer.parseInt throw NumberFormatException.
	 */
	public int getBaseAttributeFormType() 
	{
		if (isCached)
		{
			unCache();
		}
		
		if (dataType == null || dataType.length() == 0)
		{
			return -1;
		}
		
		return Integer.parseInt(dataType);
	}

	/**
	 * Uses the same -1 rule, but the value goes through mapDTToDDT, so non-numeric dt gives 8
	 * instead of throwing.
	 */
	public int getBaseAttributeFormDataType() 
	{
		if (isCached)
		{
			unCache();
		}
		
		if (dataType == null || dataType.length() == 0)
		{
			return -1;
		}

		return Integer.parseInt(mapDTToDDT(dataType));
	}

	public boolean hasBaseAttributeForm() 
	{
		if (isCached)
		{
			unCache();
		}
		
		if (dataType == null || dataType.length() == 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Unlike getBaseAttributeFormType, a non-numeric bfi yields -1 rather than an exception.
	 */
	public int getBaseAttributeFormID()
	{
		String index = getBaseFormIndex();
		if (index == null || index.length() == 0)
		{
			return -1;
		}
		try
		{
			return Integer.parseInt(index);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * The base form index ("bfi" of the form details) that keys browse form values.
	 */
	String getBaseFormIndex()
	{
		if (isCached)
		{
			unCache();
		}
		return baseFormIndex;
	}

	public boolean isIDForm()
	{
		return isID;
	}

	void setIsID(boolean isID)
	{
		this.isID = isID;
	}

	/**
	 * A form can qualify a report limit only once its base form is resolved.
	 */
	public boolean canBeUsedInReportLimits()
	{
		return hasBaseAttributeForm();
	}

	/**
	 * The details loaded for a form (fdt) carry no search marking, so no form reports one.
	 */
	public boolean isSearchForm()
	{
		return false;
	}

	/**
	 * The details loaded for a form (fdt) carry no external key marking, so no form reports one.
	 */
	boolean isExternalKeyForm()
	{
		return false;
	}

}
