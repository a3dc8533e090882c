package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

import org.xml.sax.SAXException;

/**
 * Holds the unit data of a template unit or template metric: the hyperlinks XML carried in the "ud"
 * attribute of the unit's element. The hyperlink collection is created from that XML on first use;
 * once created, the unit data is written from the collection.
 */
abstract class WebUnitDataHelper {

    private String udXML = "";

    private WebHyperLinksImpl links;

    /**
     * Creates the empty hyperlink collection of the owning unit.
     */
    abstract WebHyperLinksImpl createHyperLink();

    /**
     * Reads the unit data from the attributes of the unit's element; a parse replaces any
     * collection built earlier.
     */
    void handle(com.ralrerix.utils.xml.AttributesXt attrs) {
        udXML = attrs.getStrValue("ud", "");
        links = null;
    }

    /**
     * Writes the unit data as the "ud" attribute of the element being built; nothing when empty.
     */
    void buildXML(WebXMLBuilder xb) {
        String xml = getUdXML();
        if (StringUtils.isNotEmpty(xml)) {
            xb.addAttribute("ud", xml);
        }
    }

    WebHyperLinksImpl getHyperLinksImpl() throws WebObjectsException {
        if (links == null) {
            WebHyperLinksImpl created = createHyperLink();
            if (StringUtils.isNotEmpty(udXML)) {
                try {
                    created.handleStandalone(udXML);
                } catch (SAXException e) {
                    throw new WebObjectsException(e);
                }
            }
            links = created;
        }
        return links;
    }

    /**
     * The unit data XML: the stored value until the hyperlinks are loaded, then the collection's
     * state, empty when it holds no link.
     */
    String getUdXML() {
        if (links == null) {
            return udXML;
        }
        if (links.size() == 0) {
            return "";
        }
        WebXMLBuilder builder = new WebXMLBuilder();
        links.saveXMLState(builder);
        return builder.getBuffer().toString();
    }
}
