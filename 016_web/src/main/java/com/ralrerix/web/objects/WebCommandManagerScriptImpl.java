/*
 * Holds a command-manager script object of object type 76 and converts it to and from XML. The
 * script setters flag the body as dirty. buildXMLBody writes a cmscript element with two type
 * attributes, display_text content, an optional srenv id and an optional scvars list. handleBody
 * reads the cmscript attributes and creates ScriptHandler, which picks up the runtime id and text.
 * On scvars it starts a fresh variable list, which ScriptVariableHandler fills.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebCommandManagerScriptImpl extends WebObjectInfoImpl implements
        WebCommandManagerScript {
    private String scriptContent;
    private int scriptType;
    /**
     * 0 matches the default that handleBody uses when a parsed cmscript has no sut attribute.
     */
    private int scriptUsageType = 0;
    private String scriptRuntimeEnvId;
    /**
     * Stays null until it is set or an scvars element is parsed; buildXMLBody skips a null or
     * empty list.
     */
    private List<WebScriptVariable> scriptVariables;

    WebCommandManagerScriptImpl(WebObjectsFactory factory) {
        super(factory, 76);
    }

    WebCommandManagerScriptImpl(WebObjectsFactory factory, String name) {
        super(factory, name, 76);
    }

    public String getScriptContent() {
        return this.scriptContent;
    }

    public int getScriptType() {
        return this.scriptType;
    }

    public void setScriptType(int scriptType) {
        this.setBodyDirty(true);
        this.scriptType = scriptType;
    }

    public void setScriptContent(String scriptContent) {
        this.setBodyDirty(true);
        this.scriptContent = scriptContent;
    }

    /**
     * Delegates to setNameImpl; no body-dirty flag is set in this method.
     */
    public void setName(String name) {
        super.setNameImpl(name);
    }

    /**
     * display_text, srenv and scvars are written as direct children of cmscript, the level that
     * ScriptHandler matches at depth 1. Null content is written as empty text.
     */
    void buildXMLBody(WebXMLBuilder bob) {
        bob.addChild("cmscript");
        bob.addAttribute("cmst", this.scriptType);
        bob.addAttribute("sut", this.scriptUsageType);
        bob.addChild("display_text");
        bob.addText(this.scriptContent == null ? "" : this.scriptContent);
        bob.closeElements("display_text", true);
        // Omitted for a null or empty id, so parsing leaves the id unset.
        if (this.scriptRuntimeEnvId != null && !this.scriptRuntimeEnvId.isEmpty()) {
            bob.addChild("srenv");
            bob.addAttribute("id", this.scriptRuntimeEnvId);
            bob.closeElements("srenv", true);
        }

        if (this.scriptVariables != null && !this.scriptVariables.isEmpty()) {
            bob.addChild("scvars");
            Iterator iterator = this.scriptVariables.iterator();

            while (iterator.hasNext()) {
                WebScriptVariable variable = (WebScriptVariable) iterator.next();
                // Each variable writes its own element inside scvars.
                variable.buildXMLBody(bob);
            }

            bob.closeElements("scvars", true);
        }

        bob.closeElements("cmscript", true);
    }

    /**
     * Reacts only to cmscript. cmst is read without a default, while sut falls back to 0. The
     * ScriptHandler is created for its effect on the parser, and its reference is not kept.
     */
    void handleBody(SAXSupport parser, String localname,
                    AttributesXt attributes) throws SAXException {
        if ("cmscript".equals(localname)) {
            this.scriptType = attributes.getIntValue("cmst");
            this.scriptUsageType = attributes.getIntValue("sut", 0);
            new ScriptHandler(parser);
        }

    }

    public int getScriptUsageType() {
        return this.scriptUsageType;
    }

    public void setScriptUsageType(int scriptUsageType) {
        this.setBodyDirty(true);
        this.scriptUsageType = scriptUsageType;
    }

    public String getScriptRuntimeId() {
        return this.scriptRuntimeEnvId;
    }

    public void setScriptRuntimeId(String scriptRuntimeEnvId) {
        this.setBodyDirty(true);
        this.scriptRuntimeEnvId = scriptRuntimeEnvId;
    }

    public void setVariables(List<WebScriptVariable> scriptVariables) {
        this.setBodyDirty(true);
        this.scriptVariables = scriptVariables;
    }

    public List<WebScriptVariable> getVariables() {
        return this.scriptVariables;
    }

    /**
     * Creates one variable per scvar element from its attributes. An orf element that follows sets
     * that variable's reference id from did and its reference type from tp.
     */
    class ScriptVariableHandler extends AbstractHandler {
        private WebScriptVariable webScriptVariable;

        ScriptVariableHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localname, String name,
                                      Attributes attrs) throws SAXException {
            if ("scvar".equals(localname)) {
                this.webScriptVariable = WebScriptVariable.createWebScriptVariable(attrs);
            } else if ("orf".equals(localname) && this.webScriptVariable != null) {
                this.webScriptVariable.setRefId(attrs.getValue("did"));
                // tp is parsed as an integer string.
                this.webScriptVariable.setRefType(Integer.valueOf(attrs.getValue("tp")));
            }

        }

        /**
         * On scvar close, appends the variable to the list that ScriptHandler created when scvars
         * opened.
         */
        protected void doEndElement(String uri, String localname, String name) throws Exception {
            if ("scvar".equals(localname)) {
                WebCommandManagerScriptImpl.this.scriptVariables.add(this.webScriptVariable);
            }

        }
    }

    class ScriptHandler extends AbstractHandler {
        ScriptHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localname, String name,
                                      Attributes attrs) throws SAXException {
            // Depth 1 limits matches to direct children of cmscript. Each scvars element replaces
            // any earlier list with a new empty one.
            if (this.depth == 1 && "srenv".equals(localname)) {
                WebCommandManagerScriptImpl.this.scriptRuntimeEnvId = attrs.getValue("id");
            } else if (this.depth == 1 && "scvars".equals(localname)) {
                WebCommandManagerScriptImpl.this.scriptVariables = new ArrayList();
                new WebCommandManagerScriptImpl.ScriptVariableHandler(this.parser);
            }

        }

        protected void doEndElement(String uri, String localname, String name) throws Exception {
            // The text is taken when display_text closes, once its content has been collected.
            if (this.depth == 1 && "display_text".equals(localname)) {
                WebCommandManagerScriptImpl.this.scriptContent = this.getText();
            }

        }
    }
}
