/*
 * Holds a document's detail data as read from the XML the server sends. handle passes the parser
 * to a new DetailsHandler, which the code does not keep. The handler reads the common attributes
 * from "rwlevdts" and the parent folder from "fd". It sizes a new list from the "cn" count on
 * "dslevdts". For each "rwds" it creates an RWDataSetDetailsImpl and adds it to the list when that
 * element ends. The message object is fetched from the instance on first use.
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
     * This starts as an immutable empty list, which getDataSetDetails returns unchanged when no
     * "dslevdts" element was parsed. A "dslevdts" element has to come before any "rwds" element,
     * because adding to this list would throw UnsupportedOperationException.
     */
    private List<RWDataSetDetails> dataSetDetailsList = Collections.emptyList();

    public RWDocumentDetailsImpl(RWInstanceImpl rwInstance) {
        super(rwInstance);
    }

    /**
     * Fetches the message lazily and ignores any WebObjectsException. After a failed fetch the
     * field stays null, so the method returns null and tries the fetch again on the next call.
     */
    RWMessageImpl getMessageImpl() {
        if (message == null) {
            try {
                message = (RWMessageImpl) rwInstance.getMessageObject(true);
            } catch (WebObjectsException e) {
            }
        }
        return message;
    }

    @Override
    protected WebMessage getMessage() {
        if (message == null) {
            // Goes through getMessageImpl so that both getters share the same lazy fetch and the
            // same cached field.
            message = this.getMessageImpl();
        }
        return message;
    }

    @Override
    public List<RWDataSetDetails> getDataSetDetails() {
        return dataSetDetailsList;
    }

    void handle(SAXSupport parser, String localName, Attributes attributes) throws SAXException {
        // The instance's dependent container serves as the object-info map, which the handler uses
        // to resolve references such as the parent folder.
        WebObjectInfoImpl ownerOiMap = rwInstance.getDependentContainer();
        new DetailsHandler(parser, ownerOiMap);
    }

    private class DetailsHandler extends WebAbstractHandler {
        RWDataSetDetailsImpl dsDetailsImpl;

        public DetailsHandler(SAXSupport parser, WebObjectInfoImpl ownerOiMap) {
            super(parser, ownerOiMap);
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if (depth == 1 && "rwlevdts".equals(localName)) {
                handleCommonAttributes(attrs);
            } else if (depth == 2 && "fd".equals(localName)) {
                handleParentFolder(parser, _oiMap, attrs);
            } else if (depth == 1 && "dslevdts".equals(localName)) {
                // "cn" only sets the initial capacity; the list still grows if more "rwds"
                // elements follow.
                int childCount = attrs.getIntValue("cn");
                dataSetDetailsList = new ArrayList<>(childCount);
            } else if (depth == 2 && "rwds".equals(localName)) {
                // Each "rwds" element gets its own details object, which is handed the parser so
                // it can read its own attributes and children.
                dsDetailsImpl = new RWDataSetDetailsImpl(rwInstance, RWDocumentDetailsImpl.this);
                dsDetailsImpl.handle(parser, localName, attrs);
            }

        }

        @Override
        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
            // dsDetailsImpl keeps pointing at the last data set created, and the null check only
            // skips an "rwds" end tag that arrives before any start tag was handled.
            if ("rwds".equals(localName) && dsDetailsImpl != null) {
                dataSetDetailsList.add(dsDetailsImpl);
            }
        }
    }
}
