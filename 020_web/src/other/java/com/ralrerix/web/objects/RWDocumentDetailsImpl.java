/*
 * Builds a document's details from SAX-parsed XML and collects the details of each of its
 * datasets. handle() creates a DetailsHandler, which dispatches on element name and nesting depth.
 * A depth-1 "rwlevdts" fills the common attributes, a depth-2 "fd" gives the parent folder, a
 * depth-1 "dslevdts" allocates the dataset list, and each depth-2 "rwds" parses its own dataset
 * details, which are added to the list when that element ends. The message object is fetched from
 * the instance on first request and then cached.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWDataSetDetails;
import com.ralrerix.web.objects.rw.RWDocumentDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWDocumentDetailsImpl extends RWDetailsImpl implements RWDocumentDetails {
	
	private RWMessageImpl message;

	/**
	 * This empty default does not accept add, so a "dslevdts" element must replace it before any
	 * "rwds" element ends.
	 */
	private List<RWDataSetDetails> dataSetDetailsList = Collections.emptyList();

	public RWDocumentDetailsImpl(RWInstanceImpl instance) {
		super(instance);
	}
	
	/**
	 * A WebObjectsException leaves the message null, so the next call tries to fetch it again;
	 * callers must handle a null result.
	 */
	RWMessageImpl getMessageImpl() {
		if(message == null) {
			try {
				message = (RWMessageImpl) rwInstance.getMessageObject(true);
			} catch (WebObjectsException e) {
				// message stays null
			}
		}
		return message;
	}
	
	protected WebMessage getMessage() {
		if(message == null) {
			message = getMessageImpl();
		}
		return message;
	}
	
	public List<RWDataSetDetails> getDataSetDetails() {
		return dataSetDetailsList;
	}

	void handle(SAXSupport parser, String elementName, Attributes attributes) throws SAXException {
		WebObjectInfoImpl dependentInfo = rwInstance.getDependentContainer();
		// The handler is created only for its effect on the parser; no reference to it is kept.
		new DetailsHandler(parser, dependentInfo);
	}

	private class DetailsHandler extends WebAbstractHandler {
		
		/**
		 * Holds the most recent "rwds" details until that element ends.
		 */
		RWDataSetDetailsImpl dsDetailsImpl;

		public DetailsHandler(SAXSupport parser, WebObjectInfoImpl oiMap) {
			super(parser, oiMap);
		}

		protected void doStartElement(String nsURI, String localName, String qName, AttributesXt attributes) throws Exception {
			if(depth == 1 && "rwlevdts".equals(localName)) {
				handleCommonAttributes(attributes);
			} else if(depth == 2 && "fd".equals(localName)) {
				handleParentFolder(parser, _oiMap, attributes);
			} else if(depth == 1 && "dslevdts".equals(localName)) {
				// "cn" only sets the initial capacity; the list starts empty and grows as "rwds"
				// elements end.
				dataSetDetailsList = new ArrayList<RWDataSetDetails>(attributes.getIntValue("cn"));
			} else if(depth == 2 && "rwds".equals(localName)) {				
				dsDetailsImpl = new RWDataSetDetailsImpl(rwInstance, RWDocumentDetailsImpl.this);				
				dsDetailsImpl.handle(parser, localName, attributes);				
			}		
		}

		protected void doEndElement(String nsURI, String localName, String qName) throws Exception {
			if("rwds".equals(localName) && dsDetailsImpl != null) {
				dataSetDetailsList.add(dsDetailsImpl);							
			}		
			
		}
	}

}
