/*
 * Fills a WebFunctionImpl from its XML. After the base handling, a "fin" element starts
 * FunctionInfoHandler, which copies scalar attributes into the function through its setters.
 * Inside "fin", a depth-1 "fprms" gets a new parameter list and a ParamsHandler that adds one
 * WebFunctionParameterImpl per "fprm". A depth-1 "prs" gets a new property list and a
 * PropertiesHandler that adds one WebFunctionPropertyImpl per "pr". The handlers write straight
 * into the function's package fields, so each new list replaces the one before it.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebFunctionParser extends WebOISAXParser {

	WebFunctionImpl functionImpl = null;

	WebFunctionParser(WebFunctionImpl objectInfo) {
		super(objectInfo);
		functionImpl = objectInfo; 
	}

	void handleBody(SAXSupport parser, String localName, AttributesXt atts)
		throws SAXException {
		super.handleBody(parser, localName, atts);
		if (("fin").equals(localName)) { //$NON-NLS-1$
			new FunctionInfoHandler(parser, atts);
		} 
	}

	private class FunctionInfoHandler extends AbstractHandler {

		FunctionInfoHandler(SAXSupport parser, AttributesXt atts) 
			throws SAXSupportException {
			
			super(parser);

			// Missing attributes fall back to fnt 0, sqltp 0, ipfx true, idbo false, ios false and
			// rprm 0. A missing "fnt" therefore overwrites the ID-based kind code set by init with
			// 0.
			functionImpl.setFunctionType(
							atts.getIntValue("fnt", //$NON-NLS-1$
											 0));
			functionImpl.setSQLType(
							atts.getIntValue("sqltp", //$NON-NLS-1$
											 0));
			functionImpl.setIsPrefix(
							atts.getBoolValue("ipfx", //$NON-NLS-1$
											  true)); 
			functionImpl.setIsDBOnly(
							atts.getBoolValue("idbo", //$NON-NLS-1$
											  false));	
			functionImpl.setIsOrderSignificant(
							atts.getBoolValue("ios", //$NON-NLS-1$
											  false));	
			functionImpl.setRepeatedParameterCount(
							atts.getIntValue("rprm", //$NON-NLS-1$
											  0));

		}

		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws Exception {
			if (depth == 1) {
			    if (("fprms").equals(localName)) { //$NON-NLS-1$
			    	// "cn" only sets the starting capacity and defaults to 0, since the list grows
			    	// as needed. A fresh ArrayList is required here, because the function's
			    	// initial empty list rejects add.
			    	functionImpl.functionParameters = new ArrayList(atts.getIntValue("cn", 0));  //$NON-NLS-1$
					new ParamsHandler(parser, atts);
			    } else if (("prs").equals(localName)) { //$NON-NLS-1$
					functionImpl.functionProperties = new ArrayList();
					new PropertiesHandler(parser, atts);
			    }
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
		}

	}
	
    private class ParamsHandler extends AbstractHandler {
	    WebFunctionParameterImpl functionParam;

	    ParamsHandler(SAXSupport parser, Attributes atts) throws SAXSupportException {
	        super(parser);
	    }

	    protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws SAXException {
	        // The parameter is created at its start tag, reads its nested content through its own
	        // handler, and is added at the matching end tag.
	        if ((depth == 1) && ("fprm".equals(localName))) { //$NON-NLS-1$
	        	functionParam = new WebFunctionParameterImpl();
	        	functionParam.handleBody(parser, localName, atts);
	        }	       
	    }

		protected void doEndElement(String namespaceURI, String localName, String qName) {
	    	if ((depth == 1) && ("fprm".equals(localName))) { //$NON-NLS-1$
	    		// functionParam is still null only if no depth-1 "fprm" start has been seen.
	    		if (functionParam != null) {
	    			functionImpl.functionParameters.add(functionParam);
	    		}
    		}
	    }

	}    

    private class PropertiesHandler extends AbstractHandler {
  
        PropertiesHandler(SAXSupport parser, Attributes atts) throws SAXSupportException {
            super(parser);
        }
  
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws SAXException {
 
        	// A "pr" element is complete in its attributes, so the property is built and added at
        	// its start tag.
        	if ((depth == 1) && ("pr".equals(localName))) { //$NON-NLS-1$
                WebFunctionPropertyImpl prop = new WebFunctionPropertyImpl();
                prop.populate(atts);
        		functionImpl.functionProperties.add(prop);        		
        	}       	
        }
  
        protected void doEndElement(String namespaceURI, String localName, String qName) { 
        }
  
    }
	    
}
