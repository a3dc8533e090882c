/*
 * Holds one element identified by an element ID string and renders it as an "e" XML node, either
 * through a WebXMLBuilder or as a DOM element. The constructors chain down to configureElementID,
 * which asks WebElementHelper for the ID's format and then stores the full ID, a terse ID, or the
 * parts of a three-part ID. Browse form values keyed by base form index are collected by the
 * FvHandler SAX callbacks and are later written back as "fv" nodes or joined into a display name.
 * Equality and hashing use the terse ID when one exists and otherwise an ID derived by
 * WebElementHelper.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringTokenizerWithEscape;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

class WebElementImpl extends WebDisplayUnitImpl
	implements WebElement  
{
	/**
	 * Stays 0 until setKey is called; it is read only by getKey and toString.
	 */
	private int key = 0;
	private int elementType;
	/**
	 * Stays null for format 6, where only terseID is set; getElementID then derives an ID from the
	 * helper instead.
	 */
	private String elementID;
	private String displayName = "";
	private WebObjectsFactory factory;
	/**
	 * Read both by key (getBrowseFormValue, the generate and append methods) and by position
	 * (getBrowseFormValues, getDisplayNameFromBrowseFormValues).
	 */
	private HashList browseFormValues;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebElementImpl";

	private WebObjectInfo source;
	private String terseID;
	private int templateUnitType;
	private WebHeaderImpl header;
	/**
	 * Set only for format 2 IDs; otherwise getCommonElementSourceID falls back to the header's
	 * target.
	 */
	private String commonElementSourceID;

	/**
	 * Leaves elementID, terseID and header null and elementType 0; every public path goes through
	 * configureElementID afterwards.
	 */
	private WebElementImpl(WebObjectsFactory webObjectsFactory, WebObjectInfo webObjectInfoAttribute)
	{
		this.factory = webObjectsFactory;
		this.browseFormValues = new HashList();

		this.source = webObjectInfoAttribute;
	}
	
	
	WebElementImpl(WebObjectsFactory webObjectsFactory, String iElementID, int iElementType)
	{
		this(webObjectsFactory, (WebObjectInfo)null, iElementID, iElementType);
	}

	WebElementImpl(WebObjectsFactory webObjectsFactory, String iElementID)
	{
		this(webObjectsFactory, (WebObjectInfo)null, iElementID);
	}

	WebElementImpl(WebObjectsFactory webObjectsFactory, WebObjectInfo webObjectInfoAttribute, String iElementID, int iElementType)
	{
		// The type is assigned after configureElementID, so the explicit iElementType overrides
		// the type that method derived from the ID.
		this(webObjectsFactory, webObjectInfoAttribute, iElementID);
		this.elementType = iElementType;
	}
	
	WebElementImpl(WebObjectsFactory webObjectsFactory, WebObjectInfo webObjectInfoAttribute, String iElementID)
	{
		this(webObjectsFactory, webObjectInfoAttribute);

		configureElementID(iElementID);
	}
	
	private void configureElementID(String iElementID)
	{
		// Formats 0, 1, 3, 4, 5 and any unknown value keep the ID whole; format 2 splits it;
		// format 6 keeps it only as a terse ID.
		int elementFormat = WebElementHelper.determinePresentation(iElementID); switch (elementFormat) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			default:
				this.elementID = iElementID;
				break;

			case 2:

			{
				// terse ID;common element source ID;display name
				StringTokenizerWithEscape stok = new StringTokenizerWithEscape(iElementID, ';', '\\');
				// Splits on ';' with '\' as escape, so "a;b;c" gives terseID "a",
				// commonElementSourceID "b" and displayName "c", and an escaped "\;" stays inside
				// its part.
				this.terseID = stok.nextToken(false);
				this.commonElementSourceID = stok.nextToken(false);
				this.displayName = stok.nextToken(true);
				this.elementID = iElementID;
				break;
			}

			case 6:
				this.terseID = iElementID;
				break;
		}
		// Runs for every format, so even a terse-only element gets a type derived from its ID.
		this.elementType = WebElementHelper.getElementType(iElementID, false);
		
		// Passes this, so it must run after elementID and terseID are assigned above.
		this.templateUnitType = WebElementHelper.getTemplateUnitType(this);
	}
	

	public int getKey()
	{
		return key;
	}

	public int getElementType()
	{
		return elementType;
	}

	public String getElementID()
	{
		// Only a terse-only element reaches this branch; its ID is rebuilt by the helper in mode
		// 4.
		if (elementID == null && terseID != null)
		{
			return WebElementHelper.getElementID(this,4);
		}
		return elementID;
	}
	
	String getElementIDImpl()
	{
		return elementID;
	}
	
	String getCommonElementSourceID()
	{
		// Fallback order is the stored value, then the header's target ID, then ""; no header, no
		// target, or a WebObjectsException all yield "".
		if (commonElementSourceID != null)
			return commonElementSourceID;
		
		WebObjectInfo attribute = null;
		if (header != null)
		{
			try
			{
				attribute = header.getTargetByUnitIndexDepth();
				return attribute != null ? attribute.getID() : "";
			}
			catch (WebObjectsException e)
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String name)
	{
		displayName = name;
	}

	public int getDisplayUnitType()
	{
		return 0x100000;
	}

	public String getID()
	{
		return getElementID();
	}
	
	public boolean hasDetails()
	{
		return false;
	}
	
	public void addDetails(boolean arg0) throws WebObjectsException
	{
	}
	
	/**
	 * Always logs and throws, so XML output must go through generateDisplayXMLFragment or
	 * generateENode.
	 */
	public String getDisplayXML() throws WebObjectsException
	{
		UnsupportedOperationException e = new UnsupportedOperationException("Method getDisplayXML is not implemented");
		com.ralrerix.web.objects.Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebElementImpl", "getDisplayXML", "EXCEPTION", e);
		throw e;
	}
	
	void generateDisplayXMLFragment(WebXMLBuilder builder) throws WebObjectsException
	{
		builder.addChild("e");
		generateAttributes(builder);
		builder.closeElement();
	}
	
	void generateAttributes(WebXMLBuilder builder) throws WebObjectsException
	{
		// Writes the same attributes as generateENode, except that the flags are written here
		// through addBoolAttribute, whereas the DOM form adds "1" only when a flag is true.
		builder.addAttribute("ei", getElementID());
		builder.addAttribute("emt", getElementType());
		builder.addAttribute("art", WebElementHelper.getElementArity(getElementID()));
		String displayName = getDisplayName();
		if (displayName != null && displayName.length() > 0)
			builder.addAttribute("disp_n", displayName);
		builder.addBoolAttribute("highlight", isHighlighted());
		builder.addBoolAttribute("selected", isSelected());
	}
	
	Element generateDisplayXMLFragment(Node parentNode) throws WebObjectsException
	{
		return generateENode(parentNode);
	}

	Element generateENode(Node parentNode)
		throws WebObjectsException
	{
		Element element = parentNode.getOwnerDocument().createElement("e");
		element.setAttribute("ei", getElementID());
		element.setAttribute("emt", String.valueOf(getElementType()));

		element.setAttribute("art", String.valueOf(WebElementHelper.getElementArity(getElementID())));

		String displayName = getDisplayName();
		if (displayName != null && !displayName.equals(""))
			element.setAttribute("disp_n", displayName);
		
		if (isHighlighted())
			element.setAttribute("highlight", "1");
		
		if (isSelected())
			element.setAttribute("selected", "1");

		parentNode.appendChild(element);
		return element;
	}
	
	void generateBrowseFormNodes(WebXMLBuilder builder) throws WebObjectsException
	{
		// Emits one "fv" child per stored entry, with the base form index in "bfi" and the value
		// as text.
		if (browseFormValues != null && !browseFormValues.isEmpty())
		{
			List baseIndices = browseFormValues.keys();
			for (int i = 0; i < baseIndices.size(); i++)
			{
				String baseIndex = (String)baseIndices.get(i);
				builder.addChild("fv");
				builder.addAttribute("bfi", baseIndex);
				builder.addText((String)browseFormValues.get(baseIndex));
				builder.closeElements("fv", true);
			}
		}
	}
	
	/**
	 * DOM counterpart of generateBrowseFormNodes, appending "fv" elements directly to parentNode.
	 */
	void appendBrowseFomNodes(Node parentNode)
	{
		if (browseFormValues != null && !browseFormValues.isEmpty())
		{		
			Document doc = parentNode.getOwnerDocument();
			List baseIndices = browseFormValues.keys();
			for (int i = 0; i < baseIndices.size(); i++)
			{
				String baseIndex = (String)baseIndices.get(i);
				Element baseFormElement = doc.createElement("fv");
				baseFormElement.setAttribute("bfi", baseIndex);
				Text text = doc.createTextNode((String)browseFormValues.get(baseIndex));
				baseFormElement.appendChild(text);
				parentNode.appendChild(baseFormElement);	
			}
		}
	}

	/**
	 * Compares elements for equality. Elements with a terse ID are equal when their
	 * terse IDs and common element source IDs match; otherwise their element IDs are compared.
	 *
	 * @param obj element we are comparing against
	 * @return true if the elements are equal
	 */
	public boolean equals(Object obj)
	{
		// True for the same instance; false for null or any object that is not a WebElementImpl.
		if (obj == this || obj == null || !(obj instanceof WebElementImpl))
		
			return obj == this;
		
		WebElementImpl element = (WebElementImpl)obj;
		if (terseID != null)
		{
			// The common source ID may come from the header, so two elements with equal terse IDs
			// under different headers are not equal; hashCode still agrees because it hashes only
			// the terse ID.
			return terseID.equals(element.terseID) && getCommonElementSourceID().equals(element.getCommonElementSourceID());
		}
		else
		{			
			// Mode 2 is also the mode hashCode uses, which keeps equal elements on equal hashes.
			String elementIdToTest = WebElementHelper.getElementID(element,2);
			String myElementID = WebElementHelper.getElementID(this,2);
			
			return elementIdToTest.equals(myElementID);
		}
	}

	public int hashCode()
	{
		return terseID != null ?
			terseID.hashCode() :
			WebElementHelper.getElementID(this, 2).hashCode();
	}

	public String toString()
	{
		return "{disp_n="+getDisplayName()+",id="+getElementID()+",tp="+getElementType()+",key="+getKey()+",terse="+getTerseElementID()+"}";
	}

	void setKey(int i)
	{
		key = i;
	}

	public String[] getBrowseFormValues()
	{
		// Copies the values in positional order; an empty map yields an empty array.
		String [] tableTemp = new String[browseFormValues.size()];

		for (int i = 0; i < browseFormValues.size() ; i++)
		{
			tableTemp[i]=(String)browseFormValues.get(i);
		}
		return tableTemp;
	}	

	
 	
	void addBrowseFormValue(String baseFormIndex, String value)
	{
		// Null values are dropped, so a form with no value leaves no entry for its index.
		if (value != null)
		{
		   	browseFormValues.put(baseFormIndex, value);
		}
	}
	  

	private class FvHandler extends AbstractHandler
	{
		/**
		 * The trim preference is read once, when the handler is created, and is not read again for
		 * each value.
		 */
		boolean blnTrimCellPref = ((WebIServerSessionImpl)factory.getIServerSession()).getTrimReportCellPreference();
		String baseFormIndex = "";


		FvHandler(SAXSupport saxSupport)
		{
			super(saxSupport);
		}

		/**
		* Called when starting a new element
		* @param uri Not used
		* @param localName Local name of node
		* @param name Not used
		* @param attributes contains attributes of opening element
		*/
		protected void doStartElement(String uri, String localName, String name, AttributesXt attributes)
				throws SAXException
		{
			// Only "fv" elements at depth 1 count; a missing "bfi" becomes "".
			if (depth==1 && "fv".equals(localName))
			{
				baseFormIndex = attributes.getStrValue("bfi", "");
			}
		}

		/**
		* Called when finished with the current element
		* @param uri Not used
		* @param localName Local name of node
		* @param name Not used
		*/
		protected void doEndElement(String uri, String localName, String name)
				throws SAXException
		{
			if (depth==1 && "fv".equals(localName))
			{
		   		// With trimming on, text " 12 " is stored as "12".
		   		String formValue = blnTrimCellPref?(getText().trim()): (getText());
	
				addBrowseFormValue(baseFormIndex, formValue);
			}
		}
	}

	void handleFormValues(SAXSupport saxSupport){
		// The handler is not stored here; values reach this element only through its doEndElement
		// calling addBrowseFormValue.
		new FvHandler(saxSupport);
  	}	

	String getDisplayNameFromBrowseFormValues()
	{
		// Joins the values with ':' in positional order, so ["A ", "B"] with trimming on becomes
		// "A:B", and no values give "".
		StringBuffer stringBuffer = new StringBuffer();

		if (browseFormValues.size()>0)
			stringBuffer.append(getProperBrowseFormValue((String)browseFormValues.get(0)));

		int sizeBrowseFormValues = browseFormValues.size();
		for (int i = 1 ; i < sizeBrowseFormValues ; i++)
			stringBuffer.append(":").append(getProperBrowseFormValue((String)browseFormValues.get(i)));

		return stringBuffer.toString();
	}

	private String getProperBrowseFormValue(String formValue)
	{
  		// Reads the session preference on each call rather than caching it.
  		return 	(((WebIServerSessionImpl)factory.getIServerSession()).getTrimReportCellPreference())
    		? formValue.trim()
    		: formValue;
	}


	public String getBrowseFormValue(WebAttributeForm attributeForm) throws WebObjectsException
	{
		// Looks up by the form's base form index; the form must be a WebAttributeFormImpl for the
		// cast to succeed.
		return (String)browseFormValues.get(((WebAttributeFormImpl)attributeForm).getBaseFormIndex());
	}
	

	public WebAttribute getAttribute()
	{
		// Returns null both when source is null and when it is some other WebObjectInfo.
		if(source instanceof WebAttribute)
		{
			return (WebAttribute)source;
		}
		else
		{
			return null;
		}
	}

	public WebObjectInfo getTarget()
	{
		return source;
	}

	void setSource(WebObjectInfo webObjectInfoAttribute)
	{
		this.source = webObjectInfoAttribute;
	}

	String getTerseElementID() {
			return terseID;
	}

	void setWebHeader(WebHeaderImpl webHeader)
	{
		header = webHeader;
	}
	
	WebHeaderImpl getHeader()
	{
		return header;
	}
	
	int getTemplateUnitType()
	{
		return templateUnitType;
	}
	
    public String getRawValue() {
         String rawValue = null;
         // Without a header the raw value is null.
         if (header != null)
             rawValue = header.getRawValue();
        return rawValue;
    }


	public boolean isNullElement()
	{
		// True only for a terse-only element, where elementID is null, whose terse ID equals the
		// fixed literal.
		return elementID == null && terseID.equals("h\\N");
	}
	
}
