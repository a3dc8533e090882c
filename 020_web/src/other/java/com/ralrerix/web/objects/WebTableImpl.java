/*
 * Table object info that passes 15 to its superclass and tracks an XDA type, which defaults to 1,
 * plus a flag saying whether that type was read from XML. handleBody installs a handler that
 * parses the text of a direct "xt" child into xdaType and sets the flag. buildXMLBody writes a
 * "tb" element carrying the id and emits "xt" only when the flag is set, so the default is never
 * serialized.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebTableImpl extends WebObjectInfoImpl implements WebTable {

    private int xdaType;

    /**
     * Separates a parsed value from the default; without it, buildXMLBody would have to write 1
     * even when nothing was read.
     */
    private boolean xdaTypeSet;

    WebTableImpl(WebObjectsFactory f) {
        super(f, 15);
        xdaType = 1;
        xdaTypeSet = false;
    }

    WebTableImpl(WebObjectsFactory f, String id) {
        super(f, id, 15);
        xdaType = 1;
        xdaTypeSet = false;
    }

    void handleBody(SAXSupport sax, String string, AttributesXt attributesxt)
            throws SAXException {
        new TBHandler(sax);
    }

    public int getXDAType() {
        return xdaType;
    }

    void buildXMLBody(WebXMLBuilder self) {
        // <tb rfd="...">
        self.addChild("tb");
        self.addAttribute("rfd", idAttr);
        // <xt>xdaType</xt>
        if (xdaTypeSet) {
            self.addChild("xt");
            self.addText(String.valueOf(xdaType));
            self.closeElement();
        }
        self.closeElement();
    }

    private class TBHandler extends AbstractHandler {

        TBHandler(SAXSupport sax) {
            super(sax);
        }

        protected void doStartElement(String s, String s1, String s2,
                AttributesXt attrs) throws SAXException {

        }


        protected void doEndElement(String s, String s1, String s2)
                throws SAXException {

            // A depth of 1 limits this to direct children. Text that is not a number makes
            // parseInt throw NumberFormatException before either field changes.
            if (depth == 1 && "xt".equals(s1)) {
                xdaType = Integer.parseInt(getText());
                xdaTypeSet = true;
            }

        }

    }

}
