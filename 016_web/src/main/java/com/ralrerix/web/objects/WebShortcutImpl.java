/*
 * Models a shortcut object that points at another object info, and reports itself dirty when
 * either the superclass state or its target changed. setTarget and XML parsing both set ref;
 * isDirty combines the superclass flag with isTargetChanged, and markAsUnmodified resets both. On
 * output, buildOis adds the target's object info, and buildXMLBody writes a shct element holding
 * the target's id, name, type and subtype, followed by the target's own object node. On input,
 * handleBody clears ref and starts ShortCutParser only when both did and tp are present; the
 * parser then resolves ref from the first nested rfd through getDependent.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilderException;

import org.xml.sax.SAXException;

class WebShortcutImpl extends WebObjectInfoImpl implements WebShortcut {

    /**
     * Target of the shortcut, null until set or parsed; setTarget rejects targets of type 18.
     */
    private WebObjectInfoImpl ref;
    /**
     * Set only by setTarget when the target really changes; parsing leaves it false.
     */
    private boolean isTargetChanged;

    WebShortcutImpl(WebObjectsFactory factory) {
        // Type code 18 is the same code that setTarget refuses as a target, so a shortcut cannot
        // point at another instance of this class.
        super(factory, 18);
        init();
    }

    WebShortcutImpl(WebObjectsFactory factory, String type) {
        super(factory, type, 18);
        init();
    }

    private void init() {
        ref = null;
        isTargetChanged = false;
    }

    public WebObjectInfo getTarget() {
        return ref;
    }

    public void setTarget(WebObjectInfo webobjectinfo) {
        if (webobjectinfo == null) throw new IllegalArgumentException("input is null");
        if (webobjectinfo.getType() == 18) {
            throw new IllegalArgumentException("Shortcut cannot refer to shortcut.");
        }
        // Comparing with equals means setting the same target again does not flag a change; the
        // cast requires a WebObjectInfoImpl.
        if (!webobjectinfo.equals(ref)) {
            ref = (WebObjectInfoImpl) webobjectinfo;
            isTargetChanged = true;
        }
    }

    public String getDisplayName() {
        // Fallback order is own display name, then name, then the target's display name, then "".
        // For example, empty displayName, null name and a target shown as "Sales" returns "Sales".
        if (this.displayName == null || this.displayName.length() == 0) {
            if (!StringUtils.isEmpty(getName())) {
                return getName();
            }
            return ref != null ? ref.getDisplayName() : "";
        }
        return this.displayName;
    }

    public boolean isDirty() {
        return super.isDirty() || isTargetChanged;
    }

    void markAsUnmodified() {
        super.markAsUnmodified();
        isTargetChanged = false;
    }

    void handleBody(SAXSupport saxsupport, String nodeName, AttributesXt attribs) throws SAXException {
        handleShctNode(saxsupport, attribs);
    }

    private void handleShctNode(SAXSupport saxsupport, AttributesXt attributesxt) throws SAXException,
            IllegalArgumentException, SAXSupportException {
        // Clearing first means a shct element lacking did or tp leaves no stale target from an
        // earlier load.
        ref = null;
        String refId = attributesxt.getStrValue("did", null);
        int objectTypeId = attributesxt.getIntValue("tp", -1);
        if (refId != null) {
            if (objectTypeId != -1) {
                new ShortCutParser(saxsupport);
            }
        }
    }

    void buildOis(WebXMLBuilder webxmlbuilder) {
        super.buildOis(webxmlbuilder);
        if (ref != null) ref.addOi(webxmlbuilder, false);
    }

    void buildXMLBody(WebXMLBuilder webxmlbuilder) {
        super.buildXMLBody(webxmlbuilder);
        webxmlbuilder.addChild("shct");
        buildTargetInfo(webxmlbuilder);
        webxmlbuilder.closeElements("shct", true);
    }

    private void buildTargetInfo(WebXMLBuilder webxmlbuilder) throws XMLBuilderException {
        // Attributes must be added before buildObjectNode opens the nested child element, or they
        // would land on the wrong element.
        if (ref != null) {
            webxmlbuilder.addAttribute("did", ref.getID());
            webxmlbuilder.addAttribute("n", ref.getName());
            webxmlbuilder.addAttribute("tp", ref.getType());
            webxmlbuilder.addAttribute("stp", ref.getSubType());
            ref.buildObjectNode(webxmlbuilder);
        }
    }

    void buildObjectNode(WebXMLBuilder webxmlbuilder, int disp_id) {
        webxmlbuilder.addChild(WebUtils.getObjectNodeName(18));
        webxmlbuilder.addAttribute("rfd", idAttr);
        // The disp_id attribute is written only for positive ids, so passing 0 omits it.
        if (disp_id > 0) {
            webxmlbuilder.addAttribute("disp_id", disp_id);
        }
        buildXML(webxmlbuilder);
        webxmlbuilder.closeElement();
    }

    protected boolean checkAccessRights(String s) {
        int accessControlType = 0;
        boolean isOK = false;
        // Only the shortcut-creation right is checked against the target's access flags, using
        // mask 64; every other right goes to the superclass check.
        if ("object-create-shortcut".equals(s)) {
            accessControlType = 64;
            isOK = ref.checkAccessFlags(accessControlType);
        } else {
            isOK = super.checkAccessRights(s);
        }
        return isOK;
    }

    class ShortCutParser extends AbstractHandler {

        ShortCutParser(SAXSupport saxsupport) {
            super(saxsupport);
        }

        protected void doEndElement(String s, String s1, String s2) {
        }

        protected void doStartElement(String s, String s1, String s2, AttributesXt attributesxt) throws Exception {
            // At depth 1 the element's rfd is looked up as a dependent, and that result becomes
            // the shortcut's target.
            if (depth == 1) {
                String refId = attributesxt.getStrValue("rfd");
                ref = (WebObjectInfoImpl) getDependent(refId);
            }
            // Any mi element is handed to the target, so it must follow the depth-1 element that
            // set ref.
            if ("mi".equals(s1)) {
                ref.handleEmbeddedMi(parser);
            }
        }
    }

}
