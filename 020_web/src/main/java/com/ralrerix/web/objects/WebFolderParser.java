package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

/**
 * Reads the contents of a folder from its object XML: the "fct" element holds one child per
 * object of the folder, each pointing by its "rfd" attribute at the "oi" element of the "in"
 * block that defines the object; "cc" is the number of children of the whole folder and "fcn"
 * the number of folders among them (the answer may hold only a block of them).
 */
class WebFolderParser extends WebOISAXParser {

    WebFolderParser(WebFolderImpl folder) {
        super(folder);
    }

    WebFolderImpl getWebFolderImpl() {
        return (WebFolderImpl) object;
    }

    @Override
    void handleBody(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
        if ("fct".equals(localName)) {
            new FctHandler(parser, attrs);
        } else {
            super.handleBody(parser, localName, attrs);
        }
    }

    private class FctHandler extends WebObjectHandlerBase {

        private final int childCount;

        private final int folderCount;

        /** the display id of the next child without a "disp_id" */
        private int nextKey = 1;

        FctHandler(SAXSupport parser, AttributesXt attrs) throws SAXSupportException {
            super(parser);
            WebFolderImpl folder = getWebFolderImpl();
            // the answer replaces what the folder held
            folder.objectCollection = folder.new FolderUnits();
            childCount = attrs.getIntValue("cc", -1);
            folderCount = attrs.getIntValue("fcn", -1);
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            if (depth == 1) {
                WebObjectInfoImpl child = getOi(attrs);
                WebFolderImpl folder = getWebFolderImpl();
                if (child != null && folder.canAdd(child)) {
                    int key = attrs.getIntValue("disp_id", nextKey);
                    folder.objectCollection.addInternalUnique(child, key);
                    nextKey = key + 1;
                }
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName) {
            if (depth == 0) {
                WebFolderImpl folder = getWebFolderImpl();
                if (childCount != -1) {
                    folder.setChildCount(childCount);
                }
                // after the children, as the folder count keeps the part outside this block
                if (folderCount != -1) {
                    folder.objectCollection.setFolderCount(folderCount);
                }
            }
        }
    }
}
