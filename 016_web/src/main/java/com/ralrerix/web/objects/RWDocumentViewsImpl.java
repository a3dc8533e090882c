/*
 * Keeps an ordered list of document views together with a zero-based current index. handle turns
 * the 1-based "cview" attribute into the index. It then registers a handler that creates one
 * RWDocumentViewImpl for each "docview" start tag, appends it and lets the view parse its own
 * children. buildBody writes "cview" back as 1-based and then the views in list order, so list
 * order is what defines each view's index.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public class RWDocumentViewsImpl implements RWDocumentViews {

    private List<RWDocumentView> rwDocumentViews;
    private int _curRWDocumentViewIndex;
    private RWDefinitionImpl rwDefinitionImpl;

    public RWDocumentViewsImpl(RWDefinitionImpl rwDefinitionImpl) {
        this.rwDefinitionImpl = rwDefinitionImpl;
        rwDocumentViews = new ArrayList<>();
        _curRWDocumentViewIndex = 0;
    }

    public int getCurrentIndex() {
        return _curRWDocumentViewIndex;
    }

    public void setCurrentIndex(int index) {
        // The index is not range-checked, so a bad value fails only later, for example when passed
        // to get, which throws IndexOutOfBoundsException.
        _curRWDocumentViewIndex = index;
    }

    public Iterator<RWDocumentView> iterator() {
        return rwDocumentViews.iterator();
    }

    public RWDocumentView get(int index) {
        return rwDocumentViews.get(index);
    }

    public int indexOf(RWDocumentView docView) {
        return rwDocumentViews.indexOf(docView);
    }

    public int size() {
        return rwDocumentViews.size();
    }

    void buildBody(WebXMLBuilder xmlBuilder) {
        xmlBuilder.addChild("docviews");
        // For example, a current index of 0 is written as cview="1".
        xmlBuilder.addAttribute("cview", _curRWDocumentViewIndex + 1); // View ID index starting from 1

        // The list is typed by the interface, but the handler only ever adds RWDocumentViewImpl,
        // so this cast lets the code reach the package-private buildBody.
        for (RWDocumentViewImpl rwDocumentView : (List<RWDocumentViewImpl>) (List) rwDocumentViews) {
            rwDocumentView.buildBody(xmlBuilder);
        }

        xmlBuilder.closeElement();
    }

    void handle(SAXSupport parser, AttributesXt attrs) throws SAXSupportException {
        // When "cview" is missing it defaults to 1, which gives index 0; cview="3" gives index 2.
        _curRWDocumentViewIndex = (attrs.getIntValue("cview", 1)) - 1; //View ID index starting from 1
        new DocumentViewsHandler(parser);
    }

    private class DocumentViewsHandler extends AbstractHandler {

        DocumentViewsHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
                throws SAXException {
            if ("docview".equals(localName)) {
                // Each view is built with the definition so that its getIndex can find itself in
                // the definition's list.
                RWDocumentViewImpl rwDocumentView = new RWDocumentViewImpl(rwDefinitionImpl);
                rwDocumentViews.add(rwDocumentView);

                rwDocumentView.handle(parser);
            }
        }

        /**
         * Nothing happens on end tags; each view reads its own content in its own handler.
         */
        protected void doEndElement(String namespaceURI, String localName, String qName) {
        }
    }
}
