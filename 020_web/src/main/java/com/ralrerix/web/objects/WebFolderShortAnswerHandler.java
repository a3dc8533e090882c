package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Reads a folder given as a short answer: the "fct" element holds one short object element per
 * object of the folder (as WebFolderImpl.buildShortXML writes it), with its display id in
 * "disp_id". Started on the "fct" element; the objects read replace what the folder held.
 */
class WebFolderShortAnswerHandler extends AbstractHandler {

    private final WebFolderImpl folder;

    /** the display id of the next object without a "disp_id" */
    private int nextKey = 1;

    WebFolderShortAnswerHandler(SAXSupport parser, WebFolderImpl folder) {
        super(parser);
        this.folder = folder;
        folder.objectCollection = folder.new FolderUnits();
    }

    @Override
    protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs) throws SAXException {
        if (depth == 1) {
            WebObjectInfoImpl child = WebObjectInfoImpl.handleShortObjectElt(localName, attrs, folder.getFactory());
            if (child != null && folder.canAdd(child)) {
                int key = attrs.getIntValue("disp_id", nextKey);
                folder.objectCollection.addInternalUnique(child, key);
                nextKey = key + 1;
            }
        }
    }
}
