/*
 * Represents one layout of a document definition, read from XML through SAX handlers. While the
 * body is parsed, LayoutSectionHandler checks each "rwn" node at depth 1. The node is skipped if
 * this layout is not the definition's current layout and either the instance's execution mode or
 * its data settings' multi-layout mode equals 2. Otherwise parsing continues in the group-by
 * handler. A skipped node and its nested "rwn"/"rwf" elements only pass their keys to adjustKey.
 * The layout name is stored as the FormattingView "Title" format value.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Internal implementation of the RWLayoutSectionDef interface.
 */
class RWLayoutSectionDefImpl extends RWGroupBySectionDefImpl implements
        RWLayoutSectionDef {
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWLayoutSectionDefImpl";

    static final int RWUINT_LAYOUT = 0xffffffff;

    /**
     * Stays false until handleTag reads the "hgb" attribute of the section tag.
     */
    private boolean hasGroupBys = false;

    class LayoutSectionHandler extends GroupBySectionHandler {
        public LayoutSectionHandler(SAXSupport parser, WebObjectInfoImpl webObjectInfoImpl) {
            super(parser, webObjectInfoImpl);
        }

        protected void doStartElement(String uri, String localName,
                                      String qName, AttributesXt attributes) throws SAXException {
            if ((depth == 1) && ("rwn".equals(localName)) && (shallSkipNode())) {
                // The node key is passed on before skipping, so the definition's key bookkeeping
                // still sees nodes this layout does not build.
                getRwDefImpl().adjustKey(attributes.getValue("nk"));
                new SkipHandler(parser);
            } else {
                super.doStartElement(uri, localName, qName, attributes);
            }
        }

        /**
         * check if we should skip nodes
         */
        private boolean shallSkipNode() {
            // Starts as false and becomes true only when this layout is not current. So the
            // current layout never skips nodes, whatever the modes are.
            boolean result = false;

            // not current layout
            if (!isCurrent()) {
                // single or grid data
                if (getRwDefImpl().getRwInstanceImpl().getExecutionMode() == 2) {
                    result = true;
                } else if (getRwDefImpl().getRwInstanceImpl().getDataSettings()
                        .getMultiLayoutMode() == 2) {
                    result = true;
                }
            }

            return result;
        }
    } // end class

    class SkipHandler extends AbstractHandler {
        public SkipHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName,
                                      String qName, AttributesXt attributes) throws SAXException {
            // Inside a skipped subtree, node keys come from "nk" and field keys from "fk". No
            // definition objects are created from these elements.
            if (("rwn".equals(localName)) && !isCurrent()) {
                getRwDefImpl().adjustKey(attributes.getValue("nk"));
            }
            else if (("rwf".equals(localName)) && !isCurrent()) {
                getRwDefImpl().adjustKey(attributes.getValue("fk"));
            }
        } // end doStartElement()

        protected void doEndElement(String s, String s1, String s2)
                throws Exception {
        } // end doEndElement()
    } // end class SkipHandler

    RWLayoutSectionDefImpl(String strName, RWDefinitionImpl rwDefImpl) {
        super(strName, rwDefImpl);

    }

    public boolean isCurrent() {
        // Compares by reference, so only this exact object counts as the current layout.
        return getRwDefImpl().getCurrentLayout() == this;
    }

    public void setName(String name) {
        super.setName(name);
        try {
            // Only an empty title is replaced. Once a title exists, setName leaves it alone, and
            // getName keeps returning that title.
            if (StringUtils.isEmpty(getFormat().getValue("FormattingView", "Title"))) {
                getFormat().setValue("FormattingView", "Title", name);
            }
        } catch (WebObjectsException e) {

        }
    }

    public String getName() {
        try {
            return getFormat().getValue("FormattingView", "Title");
        } catch (WebObjectsException e) {
        } catch (IllegalArgumentException e) {
        }
        // Reached when reading the format throws WebObjectsException or IllegalArgumentException.
        // The name then falls back to the empty string.
        return "";
    }

    void buildUnitTag(WebXMLBuilder upDateBuffer, WebObjectInfoImpl objectInfo,
                      int nFlags) {
        super.buildUnitTag(upDateBuffer, objectInfo, nFlags);
    }

    void handleTag(SAXSupport parser, String localName, Attributes attributes,
                   WebObjectInfoImpl webObjectInfoImpl) throws SAXException {
        super.handleTag(parser, localName, attributes, webObjectInfoImpl);
        // Runs after the base tag handling. Any value other than "1", including a missing
        // attribute, gives false.
        this.hasGroupBys = "1".equals(attributes.getValue("hgb"));

    } // end handleTag()

    void handleBody(SAXSupport parser, String localName,
                    Attributes attributes, WebObjectInfoImpl webObjectInfoImpl) throws SAXException {

        new LayoutSectionHandler(parser, webObjectInfoImpl);

    }

    /**
     * @return true if this layer uses group bys.
     */
    public boolean hasGroupBys() {
        return this.hasGroupBys;
    }
}
