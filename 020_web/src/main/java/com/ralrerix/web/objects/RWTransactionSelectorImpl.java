/*
 * Adds transaction parsing to an element selector: a write-back form, a match form and a data set,
 * each resolved through "rfd" references in the dependent-object map. TransactionCtlHandler
 * consumes those elements and passes everything else to ElementCtlHandler.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWTransactionSelector;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

class RWTransactionSelectorImpl extends RWElementSelectorImpl implements RWTransactionSelector {
	/**
	 * Keyed by the name of the enclosing container, "wbforms" or "mtchforms", which the two
	 * getters look up.
	 */
	private Map<String, WebAttributeFormImpl> transactionForms = new HashMap<String, WebAttributeFormImpl>();
	private WebObjectInfo dataSet;
	private RWGroupByElementsImpl elements = new RWGroupByElementsImpl();

	RWTransactionSelectorImpl(final String key, final RWUnitDefImpl unit) {
		super(key, unit);
	}

	/** @exclude */
	@Override
	void handleBody(SAXSupport parser, String uri, AttributesXt attrs, WebObjectInfoImpl oiMap) throws SAXException {
		new TransactionCtlHandler(parser, oiMap);
	}

	public WebAttributeForm getWriteBackForm() {
		// Returns null until a form inside "wbforms" has been parsed.
		return transactionForms.get("wbforms");
	}

	public WebAttributeForm getMatchForm() {
		return transactionForms.get("mtchforms");
	}

	public WebObjectInfo getDataSet() {
		return dataSet;
	}

	public RWGroupByElements getAvailableElements() {
		return this.elements;
	}
	
	void handleElements(final SAXSupport parser){
		elements.handleCtlElements(parser, null);
	}

	/** @exclude */
	class TransactionCtlHandler extends ElementCtlHandler {
        /**
         * Name of the form container currently open at depth 2, or null when the current depth-2
         * element is neither container.
         */
        private String txFormName;

        TransactionCtlHandler(final SAXSupport parser, final WebObjectInfoImpl oiMap) {
            super(parser, oiMap);
        }

        /** @exclude */
        @Override
        public void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {


        	if ( depth == 2 ) {
        	    // Every depth-2 element resets the name, so "fm" is captured only while inside one
        	    // of the two containers. Depth-2 elements still fall through to the parent
        	    // handler.
        	    txFormName = null;
        	    if ( "wbforms".equals(localName) || "mtchforms".equals(localName) ) {
        	        txFormName = localName;
        	    }
            	if ("rd".equals(localName)) {
            		String rfd = attrs.getStrValue("rfd", null);
            		if(rfd != null){
            			// The data set comes from the "rfd" of an "rd" element at depth 2.
            			dataSet = _oiMap.getDependent(rfd);
            		}
            	}
            	
            } else if(txFormName!=null){

            	if ("fm".equals(localName)) {
            		String rfd = attrs.getStrValue("rfd", null);
            		if(rfd != null){
            			// A later "fm" in the same container overwrites the earlier one.
            			transactionForms.put(txFormName, (WebAttributeFormImpl) _oiMap.getDependent(rfd));
            		}
            	}

                // Inside a form container, deeper elements are consumed here and never reach the
                // parent handler.
                return;
        	}

        	super.doStartElement(uri, localName, qName, attrs);
        }

	}
}
