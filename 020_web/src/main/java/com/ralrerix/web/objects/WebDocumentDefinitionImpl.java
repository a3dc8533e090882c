/*
 * Builds the dataset information of a document definition while its definition XML is parsed. The
 * parser from createSAXParser watches the body for an "rwdss" element, which starts a fresh list
 * and hands parsing to a nested handler. That handler turns each "rwds" element into a dataset
 * entry and attaches the object named by an "rd" element to the entry most recently started.
 * getDataSetsInfo returns the list, which stays null until such parsing runs.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

class WebDocumentDefinitionImpl extends WebAnnotatableImpl implements WebDocumentDefinition {
    private List<RWDataSetInfo> _dataSetsInfoList = null;

    WebDocumentDefinitionImpl(WebObjectsFactory session, String id, int subType) {
        super(session, id, subType);
    }

    WebLinkCache getLinkCache()
    {
        return WebLinkCaches.getInstance().getDocumentAnnotationsLinkCache();
    }


    /**
     * Returns null if no "rwdss" element has been parsed. Html documents are refused before the
     * list is read.
     */
    public List<RWDataSetInfo> getDataSetsInfo() {
        // subtype 14080 is an html document
        if (getSubType() == 14080)
            throw new UnsupportedOperationException ("Dataset is not supported for html documents.");
        return _dataSetsInfoList;
    }

    @Override
    protected
    WebOISAXParser createSAXParser() {
        return new WebDocumentDefParser(this);
    }

    private class WebDocumentDefParser extends WebOISAXParser
    {
        WebDocumentDefParser(WebDocumentDefinitionImpl wdoi)
        {
            super(wdoi);
        }
        @Override
        void handleBody(SAXSupport parser, String name, AttributesXt atts)
                throws SAXException
        {
            if (name.equals("rwdss"))
            {
                // Create the list of datasets and parse the datasets into it
                _dataSetsInfoList = new ArrayList<RWDataSetInfo>();
                // Both "dfix" here and each dataset's "ix" default to 1, so a dataset lacking both
                // attributes is marked as the default.
                new WebDocumentDataSetsParser(parser, SAXSupport.getIntAttribute("rwdss", atts, "dfix", 1));
            }
        }
    }

    private class WebDocumentDataSetsParser extends AbstractHandler
    {
        // The dataset instance currently being parsed
        private RWDataSetInfoImpl _dataset;
        // The default selected dataset
        private int _defaultIx;

        WebDocumentDataSetsParser(SAXSupport parser, int defaultIx)
        {
            super(parser);
            _defaultIx = defaultIx;
        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts)
                throws Exception
        {
            if ("rwds".equals(localName))
            {
                _dataset = new RWDataSetInfoImpl();

                // The ipm attribute may be absent; it then defaults to false.
                _dataset.setJoinPrimary(SAXSupport.getBoolAttribute(atts, "ipm", false));
                // Worked example: with dfix 2, a dataset with ix 2 becomes the default and one
                // with ix 1 does not.
                _dataset.setDefault(_defaultIx == SAXSupport.getIntAttribute("rwds", atts, "ix", 1));
                _dataset.setCubeID(atts.getValue("cbid"));

                // Entries keep the document order of the "rwds" elements.
                _dataSetsInfoList.add(_dataset);
            }
            else if (localName.equals("rd"))
            {
                String rdID = atts.getValue("rfd");

                // The "rfd" ID is resolved through getDependent, and the result goes to the
                // dataset started by the latest "rwds" element.
                WebObjectInfoImpl dataset = getDependent(rdID);
                _dataset.setSourceObject(dataset);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName)
                throws Exception
        {
            // no-op
        }
    }

}
