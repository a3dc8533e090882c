package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWAttributeLinks;

import java.util.ArrayList;
import java.util.List;

/**
 * The attribute links of a document definition, read from its "als" element: each "al" element
 * links two attributes, given by the "atid" of its two "at" children, the source first and the
 * target second (the form the link manipulation writes).
 */
class RWAttributeLinksImpl implements RWAttributeLinks {

    private final List<RWAttributeLink> links = new ArrayList<RWAttributeLink>();

    public int size() {
        return links.size();
    }

    public RWAttributeLink get(int index) {
        return links.get(index);
    }

    /**
     * True when the object is the source or the target of a link.
     */
    public boolean hasAttributeLinks(WebObjectInfo object) {
        if (object == null || object.getID() == null) {
            return false;
        }
        for (int i = 0; i < links.size(); i++) {
            RWAttributeLink link = links.get(i);
            if (object.getID().equals(link.getSourceId()) || object.getID().equals(link.getTargetId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the "als" element being started; the links read are added to those held.
     */
    void handle(SAXSupport parser) {
        new LinksHandler(parser);
    }

    private static class AttributeLink implements RWAttributeLink {
        private final String sourceId;
        private final String targetId;

        AttributeLink(String sourceId, String targetId) {
            this.sourceId = sourceId;
            this.targetId = targetId;
        }

        public String getSourceId() {
            return sourceId;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    private class LinksHandler extends AbstractHandler {
        /** the attribute IDs of the "at" children of the current "al" */
        private final List<String> attributeIds = new ArrayList<String>();

        LinksHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) {
            if (depth == 1 && "al".equals(localName)) {
                attributeIds.clear();
            } else if (depth == 2 && "at".equals(localName)) {
                attributeIds.add(attrs.getStrValue("atid", null));
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName) {
            // a link needs both its attributes
            if (depth == 1 && "al".equals(localName) && attributeIds.size() >= 2) {
                links.add(new AttributeLink(attributeIds.get(0), attributeIds.get(1)));
            }
        }
    }
}
