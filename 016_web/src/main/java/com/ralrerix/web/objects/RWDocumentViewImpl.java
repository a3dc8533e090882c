/*
 * Represents one document view, made up of a name, an x and y resolution, a density and an
 * orientation. DocumentViewHandler fills these fields when each child element ends. buildBody
 * writes them back under the same tag names, so the read and the write match. The index is not
 * stored; it is looked up from the view's position in the owning definition.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

class RWDocumentViewImpl implements RWDocumentView {

    private RWDefinitionImpl _rwDef;

    private String _name;

    private int _resolutionX;

    private int _resolutionY;

    private int _density;

    private int _orientation;

    RWDocumentViewImpl(RWDefinitionImpl rwDef) {
        _rwDef = rwDef;
    }

    public String getName() {
        return _name;
    }

    void setName(String name) {
        _name = name;
    }

    public int getDensity() {
        return _density;
    }

    public int getIndex() {
        // Looks up the position by equality in the definition's view list on every call, and
        // returns -1 if this view was never added to that list.
        return _rwDef.getDocumentViews().indexOf(this);
    }

    public int getOrientation() {
        return _orientation;
    }

    public int getResolutionX() {
        return _resolutionX;
    }

    public int getResolutionY() {
        return _resolutionY;
    }

    void setDensity(int density) {
        _density = density;
    }

    void setOrientation(int orientation) {
        _orientation = orientation;
    }

    void setResolutionX(int resolutionX) {
        _resolutionX = resolutionX;
    }

    void setResolutionY(int resolutionY) {
        _resolutionY = resolutionY;
    }

    void handle(SAXSupport parser) {
        // The handler is created over the parser and is not kept; the parsed values reach this
        // object through the setters.
        new DocumentViewHandler(parser);
    }

    void buildBody(WebXMLBuilder xmlBuilder) {
        // The tag names written here are the same ones DocumentViewHandler matches, so output
        // built here can be parsed back into an equal view.
        xmlBuilder.addChild("docview");

        xmlBuilder.addValueTag("name", _name);
        xmlBuilder.addValueTag("srx", _resolutionX);
        xmlBuilder.addValueTag("sry", _resolutionY);
        xmlBuilder.addValueTag("sd", _density);
        xmlBuilder.addValueTag("ori", _orientation);

        xmlBuilder.closeElement();
    }

    class DocumentViewHandler extends AbstractHandler {

        public DocumentViewHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doEndElement(String namespaceURI, String localName, String qName)
                throws Exception {
            // getText returns the text of the element that just ended, which is why the values are
            // read at end-element time rather than at start.
            String value = getText();
            if ("name".equals(localName)) {
                setName(value);
            } else if ("srx".equals(localName)) {
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text, so a
                // bad "srx", "sry", "sd" or "ori" value aborts the parse.
                int sx = Integer.parseInt(value);
                setResolutionX(sx);
            } else if ("sry".equals(localName)) {
                int sy = Integer.parseInt(value);
                setResolutionY(sy);
            } else if ("sd".equals(localName)) {
                int density = Integer.parseInt(value);
                setDensity(density);
            } else if ("ori".equals(localName)) {
                int orientation = Integer.parseInt(value);
                setOrientation(orientation);
            }
        }
    }

}
