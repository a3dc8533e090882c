/*
 * Keeps the state of an action selector in step with two forms. Changes go out as deltas, each
 * started by startDelta with its own code, filled with value tags and closed by endDelta. Saved
 * state is read back by handleTag and handleBody and written by buildStateAttributes,
 * buildTypeSpecific and buildStateOis. The flag and text setters write a delta only when the value
 * changes, while setSubsequentActionObject writes one on every call. The subsequent object is
 * written as an "rd" reference carrying its idAttr and is resolved from the dependent map when
 * parsed back.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.web.objects.rw.RWActionSelector;

import org.xml.sax.SAXException;

/**
 * Action selector (control type 4): a button-like control that runs the actions flagged in its
 * available actions, then the subsequent actions, optionally opening a subsequent object and
 * asking for confirmation first. Each setter that changes a value records its delta.
 * The attributes of the control tag carry the action flags ("aa", "sac"), the display text
 * ("dptxt") and the confirmation message ("msg"); the subsequent object is an "rd" reference in
 * the control body.
 */
class RWActionSelectorImpl extends RWSelectorControlImpl implements RWActionSelector {

    private int availableActions;
    private int subsequentActions;
    private WebObjectInfo subsequentActionObject;
    private String confirmMessage;
    private String displayText;

    RWActionSelectorImpl(String key, RWUnitDefImpl parent) {
        super(4, key, parent);
    }

    public int getAvailableActions() {
        return availableActions;
    }

    public void setAvailableActions(int actions) {
        if (actions != availableActions) {
            availableActions = actions;
            // Delta code 105 carries the new available-action flags, and setting an equal value
            // writes nothing, so repeated calls do not grow the delta.
            RWDelta delta = startDelta(105);
            delta.addValueTag("flags", actions);
            delta.endDelta();
        }
    }

    public int getSubsequentActions() {
        return subsequentActions;
    }

    public void setSubsequentActions(int actions) {
        if (actions != subsequentActions) {
            subsequentActions = actions;
            // The same pattern, with delta code 107 for the subsequent-action flags.
            RWDelta delta = startDelta(107);
            delta.addValueTag("flags", actions);
            delta.endDelta();
        }
    }

    public WebObjectInfo getSubsequentActionObject() {
        return subsequentActionObject;
    }

    public void setSubsequentActionObject(WebObjectInfo object) {
        subsequentActionObject = object;
        // This delta is written even when the object is unchanged; a null object sends only the
        // control type, without a unit id or type.
        RWDelta delta = startDelta(111);
        delta.addValueTag("rw_control_type", getType());
        if (object != null) {
            delta.addValueTag("unit_id", object.getID());
            delta.addValueTag("unit_type", object.getType());
        }
        delta.endDelta();
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public void setConfirmMessage(String message) {
        if (StringUtils.isNotEqual(confirmMessage, message)) {
            confirmMessage = message;
            // The message is sent under the display_text tag, as the display text is, but with
            // delta code 112 rather than 114.
            RWDelta delta = startDelta(112);
            delta.addValueTag("display_text", message);
            delta.endDelta();
        }
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String text) {
        if (StringUtils.isNotEqual(displayText, text)) {
            displayText = text;
            RWDelta delta = startDelta(114);
            delta.addValueTag("display_text", text);
            delta.endDelta();
        }
    }

    public boolean isMultiSelect() {
        return false;
    }

    public boolean canMultiSelect() {
        return false;
    }

    void copyContent(RWControlImpl other) {
        super.copyContent(other);
        // Precondition: other must be an action selector, or the cast throws ClassCastException.
        // The subsequent object is shared by reference.
        RWActionSelectorImpl source = (RWActionSelectorImpl) other;
        availableActions = source.availableActions;
        subsequentActions = source.subsequentActions;
        subsequentActionObject = source.subsequentActionObject;
        confirmMessage = source.confirmMessage;
        displayText = source.displayText;
    }

    void handleTag(String localName, AttributesXt a, WebObjectInfoImpl info) throws SAXException {
        super.handleTag(localName, a, info);
        // Absent attributes reset the flags to 0 and the texts to null, so a parsed tag replaces
        // earlier values instead of keeping them.
        availableActions = a.getIntValue("aa", 0);
        subsequentActions = a.getIntValue("sac", 0);
        displayText = a.getStrValue("dptxt", null);
        confirmMessage = a.getStrValue("msg", null);
    }

    void handleBody(SAXSupport parser, String localName, AttributesXt a, WebObjectInfoImpl info) throws SAXException {
        // The handler object is not kept; when the body holds an "rd" element, it sets
        // subsequentActionObject.
        new ActionCtlHandler(parser, info);
    }

    void buildStateOis(WebXMLBuilder xml, WebObjectInfoImpl oi, int options) {
        super.buildStateOis(xml, oi, options);
        // Uses the same test as buildTypeSpecific, so every "rd" reference that is written has a
        // dependent registered for it to resolve against.
        if (subsequentActionObject instanceof WebObjectInfoImpl)
            oi.addDependent(xml, (WebObjectInfoImpl) subsequentActionObject);
    }

    void buildStateAttributes(WebXMLBuilder builder) throws XMLBuilderException {
        super.buildStateAttributes(builder);
        // The flags are always written, even when they are 0, while null texts are left out;
        // handleTag reads an absent text back as null, so the round trip keeps it.
        builder.addAttribute("aa", availableActions);
        builder.addAttribute("sac", subsequentActions);
        if (displayText != null)
            builder.addAttribute("dptxt", displayText);
        if (confirmMessage != null)
            builder.addAttribute("msg", confirmMessage);
    }

    void buildTypeSpecific(WebXMLBuilder builder, WebObjectInfoImpl valueCtx, int scope) {
        super.buildTypeSpecific(builder, valueCtx, scope);
        if (subsequentActionObject instanceof WebObjectInfoImpl) {
            builder.addChild("rd");
            // idAttr is the value that the body handler later looks up as "rfd" in the dependent
            // map.
            builder.addAttribute("rfd", ((WebObjectInfoImpl) subsequentActionObject).idAttr);
            builder.closeElement();
        }
    }

    /**
     * Reads the subsequent object ("rd" reference at depth 1) besides the selector body.
     */
    class ActionCtlHandler extends SelectorCtlHandler {
        ActionCtlHandler(SAXSupport parser, WebObjectInfoImpl valueCtx) {
            super(parser, valueCtx);
        }

        public void doStartElement(String uri, String localName, String qName, AttributesXt a) throws SAXException {
            // Only an "rd" directly under the control body is taken. One without "rfd" leaves the
            // current object unchanged, and any other element goes to the selector handler.
            if (depth == 1 && "rd".equals(localName)) {
                String rfd = a.getStrValue("rfd", null);
                if (rfd != null)
                    subsequentActionObject = _oiMap.getDependent(rfd);
            } else
                super.doStartElement(uri, localName, qName, a);
        }
    }
}
