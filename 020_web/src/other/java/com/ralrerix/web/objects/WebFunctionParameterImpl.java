/*
 * Holds one function input parameter. Name and description come from the attributes of its "fprm"
 * element. Type and data type come from the first "prmpat" element two levels below it. handleBody
 * starts a ParameterHandler only for "fprm", and that handler fills this object's fields as
 * parsing moves through the element.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebFunctionParameterImpl implements WebFunctionParameter {

	private String name;
	private String description;
	private int type;
	private int dataType;

	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getType() {
		return type;
	}
	
	public int getDataType() {
		return dataType;
	}

	void handleBody(SAXSupport parser, String localName, AttributesXt atts) throws SAXException {
        // Any other element name creates no handler, so the fields keep null and 0.
        if (("fprm").equals(localName)) {             //$NON-NLS-1$
			new ParameterHandler(parser, atts);
		}

	}
	
	void populate(Attributes atts) throws SAXSupportException {
		// Each current value serves as the fallback, so a missing attribute keeps what was already
		// there.
		name = SAXSupport.getStrAttribute(atts, "n", name); //$NON-NLS-1$
		description = SAXSupport.getStrAttribute(atts, "des", description); //$NON-NLS-1$
	}

	public String toString() {
		StringBuffer str = new StringBuffer();

		str.append("Name : "); //$NON-NLS-1$
		str.append(getName());
		str.append("; "); //$NON-NLS-1$
		str.append("Desc : "); //$NON-NLS-1$
		str.append(getDescription());
		str.append("; "); //$NON-NLS-1$
		str.append("Type : "); //$NON-NLS-1$
		str.append(getType());
		str.append("; "); //$NON-NLS-1$
		str.append("Datatype : "); //$NON-NLS-1$
		str.append(getDataType());
		str.append("; "); //$NON-NLS-1$

		return (str.toString());
	}

	
    private class ParameterHandler extends AbstractHandler {
  
        boolean isFirst = true;
        ParameterHandler(SAXSupport parser, Attributes atts) throws SAXSupportException {
            super(parser);
            // The name and description are set from the "fprm" start tag's attributes before any
            // nested element arrives.
            populate(atts);
        }
  
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws SAXException {
 
        	// Only the first "prmpat" at depth 2 counts, because isFirst shuts out later ones. For
        	// example, two such elements with tp 1 and tp 2 leave type at 1. A missing "tp" or
        	// "dt" gives 0.
        	if (  (depth == 2) && 
        		("prmpat".equals(localName)) &&  //$NON-NLS-1$
        		 isFirst) { 
                type = SAXSupport.getIntAttribute("prmpat", atts, "tp", 0); //$NON-NLS-1$ //$NON-NLS-2$
                dataType = SAXSupport.getIntAttribute( "prmpat", atts, "dt", 0);  //$NON-NLS-1$//$NON-NLS-2$
                isFirst = false;
        	}       	
        }
  
        protected void doEndElement(String namespaceURI, String localName, String qName) { 
        }
  
    }

}
