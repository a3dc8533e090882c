/*
 * A SAX handler that, on each "mi" start element, hands its parser to a new WebObjectInfoImpl to
 * read the embedded block and keeps the resulting rfd map in rfdMap. A later "mi" replaces the
 * earlier map, and end elements are ignored.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import java.util.Map;

import org.xml.sax.SAXException;

class OIStructureHandler extends AbstractHandler{
	WebObjectsFactory factory;
	Map rfdMap;

	OIStructureHandler(WebObjectsFactory factory) {
	    this.factory = factory;
    }

	protected void doEndElement(String arg0, String arg1, String arg2) throws Exception 
	{
		
	}

	protected void doStartElement(String uri, String localName, String name,
			AttributesXt a) throws SAXException {
		if(localName.equals("mi")) {
			WebObjectInfoImpl impl = new WebObjectInfoImpl(factory, 50);
			impl.getSAXParser().handleEmbeddedMi(parser);
			rfdMap = impl.getSAXParser().myRfdMap();
		}
				
	}
	

}
