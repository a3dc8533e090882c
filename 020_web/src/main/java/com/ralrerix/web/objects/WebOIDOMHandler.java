package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The DOM side of an object's XML handling: it loads the object from an "oi" element, writes the
 * object into one, and keeps the "prs" elements read from it until the object builds its property
 * sets from them.
 */
class WebOIDOMHandler {

    private final WebObjectInfoImpl object;

    private NodeList psNodeList;

    WebOIDOMHandler(WebObjectInfoImpl object) {
        this.object = object;
    }

    NodeList getPsNodeList() {
        return psNodeList;
    }

    void setPsNodeList(NodeList psNodeList) {
        this.psNodeList = psNodeList;
    }

    void fillOIElement(Element oiElement) {
        // Fields must be loaded first, otherwise the defaults would be written over the real
        // values.
        object.unCache();
        oiElement.setAttribute("did", object.getID());
        oiElement.setAttribute("tp", String.valueOf(object.getType()));
        oiElement.setAttribute("stp", String.valueOf(object.getSubTypeInternally()));
        setAttribute(oiElement, "ab", object.getAbbrevInternally());
        setAttribute(oiElement, "des", object.getDescInternally());
        setAttribute(oiElement, "n", object.getNameInternally());
        setAttribute(oiElement, "nct", object.getCreationTimeInternally());
        setAttribute(oiElement, "nmdt", object.getModificationTimeInternally());
        oiElement.setAttribute("acg", String.valueOf(object.getAccessGrantedInternally()));
        oiElement.setAttribute("sta", String.valueOf(object.getState()));
        if (object.getHiddenInternally()) {
            oiElement.setAttribute("hid", "1");
        } else {
            // Removing hid instead of writing "0" keeps loadFromOI symmetric, since it treats
            // anything but "1" as not hidden.
            oiElement.removeAttribute("hid");
        }

        // An empty display name never clears an existing disp_n attribute.
        String displayName = object.getDisplayNameInternally();
        if (displayName != null && displayName.length() > 0) {
            oiElement.setAttribute("disp_n", displayName);
        }
        WebPropertyGroup propertySets = object.getPropertySetsInternally();
        if (propertySets != null || psNodeList != null) {
            // Existing prs children are removed first so property sets are not duplicated on
            // repeated serialization.
            NodeList removeList = DOMSupport.newInstance().selectNodes(oiElement, "./prs");
            if (removeList != null) {
                for (int i = removeList.getLength() - 1; i >= 0; i--) {
                    oiElement.removeChild(removeList.item(i));
                }
            }

            Document oiDoc = oiElement.getOwnerDocument();
            if (propertySets != null) {
                ((WebPropertyGroupImpl) propertySets).fillOI(oiDoc, oiElement);
            } else {
                for (int i = 0; i < psNodeList.getLength(); i++) {
                    Node ps = psNodeList.item(i);
                    try {
                        oiElement.appendChild(ps);
                    } catch (DOMException dome) {
                        // the node belongs to a different document, so import it
                        oiElement.appendChild(oiDoc.importNode(ps, true));
                    }
                }
            }
        }
    }

    private static void setAttribute(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    void loadFromOI(Element elementData) {
        if (elementData == null) {
            return;
        }

        // Only the exact value "1" means hidden.
        object.setHiddenInternally("1".equals(elementData.getAttribute("hid")));
        object.setAbbreviationInternally(elementData.getAttribute("ab"));
        object.setDescInternally(elementData.getAttribute("des"));
        object.setNameInternally(elementData.getAttribute("n"));
        object.setCreationTimeInternally(elementData.getAttribute("nct"));
        object.setModificationTimeInternally(elementData.getAttribute("nmdt"));

        // A missing or non-numeric stp, acg or sta falls back to 0 instead of failing the whole
        // load, since getAttribute returns "" for an absent attribute.
        object.setSubTypeInternally(parseInt(elementData.getAttribute("stp")));
        object.setAccessGrantedInternall(parseInt(elementData.getAttribute("acg")));
        object.setStateInternally(parseInt(elementData.getAttribute("sta")));

        // Only the first direct ow child gives the owner.
        NodeList children = elementData.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if ("ow".equals(child.getNodeName())) {
                object.setOwnerDIDInternally(((Element) child).getAttribute("did"));
                break;
            }
        }

        this.psNodeList = elementData.getElementsByTagName("prs");

        // An empty disp_n leaves the previous display name in place.
        String aliasNameVal = elementData.getAttribute("disp_n");
        if (aliasNameVal != null && aliasNameVal.length() > 0) {
            object.setDisplayNameInternally(aliasNameVal);
        }

        object.setPopulated(true);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
