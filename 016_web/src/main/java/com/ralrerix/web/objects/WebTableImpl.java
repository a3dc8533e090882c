/*
 * Holds a table object's attributes and metrics along with its XDA type and flags. handleBody
 * creates a TBHandler on the parser's SAX support. That handler adds "at" and "mt" children at
 * depth 2 to the lists as attribute and metric objects, and reads "xt" and "flags" at depth 1 into
 * the XDA fields. buildXMLBody writes a "tb" element with the ID attribute, and adds "xt" and
 * "flags" children only once an "xt" value has been parsed.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.SAXException;

class WebTableImpl extends WebObjectInfoImpl implements WebTable {

    /**
     * Default type 1 and flags 0 are reported until parsing replaces them; xdaTypeSet records
     * whether "xt" was read.
     */
    private int xdaType = 1;
    private int xdaFlags = 0;
    private boolean xdaTypeSet = false;
    /**
     * getAllAttributes returns a read-only view of this list, but getMetrics returns its list
     * directly, so callers can change the metrics.
     */
    private List<WebAttribute> allAttributes = new ArrayList<WebAttribute>();
    private List<WebMetric> metrics = new ArrayList<WebMetric>();
    private int connectorType = 0;

    // 15 is the table object type
    WebTableImpl(WebObjectsFactory iFactory) {
        // Type 15 is passed to the superclass as the table object type.
        super(iFactory, 15);
    }

    WebTableImpl(WebObjectsFactory iFactory, String idForTable) {
        super(iFactory, idForTable, 15);
    }

    void handleBody(SAXSupport saxSupport, String uri, AttributesXt xmlAtttributes) throws SAXException {
        handleBody(saxSupport, uri, xmlAtttributes, this);
    }

    void handleBody(SAXSupport saxSupport, String uri, AttributesXt xmlAtttributes, WebObjectInfoImpl obj) throws SAXException {
        // The handler is not stored anywhere; constructing it with the SAX support is the whole
        // effect of this call.
        new TBHandler(saxSupport, obj);
    }

    public List<WebAttribute> getAllAttributes() {
        return Collections.unmodifiableList(allAttributes);
    }

    public List<WebMetric> getMetrics() {
        return metrics;
    }

    public int getXDAType() {
        return xdaType;
    }
    
    @Override
    public int getConnectorType () {
        return connectorType;
    }
    
    void setConnectorType(int connectorType) {
        this.connectorType = connectorType;
    }

    public int getXDAFlags() {
        return xdaFlags;
    }

    void buildXMLBody(WebXMLBuilder xmlBuilder) {
          xmlBuilder.addChild ("tb");
          xmlBuilder.addAttribute ("rfd", idAttr);
          // With xt=3 and flags=0 parsed, the output is a "tb" element holding "xt" with text 3
          // and "flags" with text 0; without "xt" it holds only the rfd attribute.
          if (xdaTypeSet)  {
              xmlBuilder .addChild ("xt");
              xmlBuilder.addText (xdaType + "");
              xmlBuilder.closeElement();
              xmlBuilder .addChild ("flags");
              xmlBuilder.addText (xdaFlags + "");
              xmlBuilder.closeElement();
          }
          xmlBuilder.closeElement();
    }    

    private class TBHandler extends WebAbstractHandler {
        
        TBHandler(SAXSupport saxSupportForParent, WebObjectInfoImpl objToSet) {
                super(saxSupportForParent, objToSet);
        }
    
        protected void doStartElement(String uri, String tagName, String name, AttributesXt xmlAttributes) throws SAXException {
            if (depth == 2) {
                if ("at".equals(tagName)) {
                    // Objects that getOi returns as some other class are skipped, so only
                    // WebAttributeImpl and WebMetricImpl instances reach the lists.
                    WebObjectInfoImpl obj = getOi(xmlAttributes);
                    if (obj instanceof WebAttributeImpl) {
                        WebAttributeImpl attr = (WebAttributeImpl) obj;
                        allAttributes.add(attr);
                    }
                } else if ("mt".equals(tagName)) {
                    WebObjectInfoImpl obj = getOi(xmlAttributes);
                    if (obj instanceof WebMetricImpl) {
                        metrics.add((WebMetricImpl) obj);
                    }
                }
            }
        }
            
        protected void doEndElement(String uri, String tagName, String name) throws SAXException {
            // Integer.parseInt throws NumberFormatException on empty or non-numeric text, and this
            // method does not catch it.
            if(depth == 1){
                    if("xt".equals(tagName)){
                        xdaType = Integer.parseInt(getText());
                        // Only "xt" sets this flag, so a "flags" element by itself does not cause
                        // the XDA values to be written back.
                        xdaTypeSet = true;
                    } else if ("flags".equals(tagName)){
                        xdaFlags = Integer.parseInt(getText());
                    }
            }
        }
    }
    
    
    
}
