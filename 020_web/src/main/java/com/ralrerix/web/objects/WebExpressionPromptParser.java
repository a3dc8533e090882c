/*
 * Fills a WebExpressionPromptImpl as its XML is read. Answer elements become expressions or a
 * folder in the prompt's answer slots. A short answer becomes the current answer. Every "res"
 * element, in the definition or the typical state, goes to a ResHandler. That handler writes the
 * expression type, displayed forms, origin, custom forms, default function and MDX table straight
 * into the prompt's fields.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX parser for expression prompts. It fills the answer slots with expressions (the suggested
 * answers with a folder of objects) and reads the
 * restriction: "res" with the expression type ("et") and, in its "org" child, the origin object
 * by its "rfd" (as the objects prompt names its search in "so").
 */
class WebExpressionPromptParser extends WebPromptParser {

    WebExpressionPromptParser(WebExpressionPromptImpl object) {
        super(object);
    }

    /**
     * The constructor takes only a WebExpressionPromptImpl, so this cast holds.
     */
    WebExpressionPromptImpl getWebExpressionPromptImpl() {
        return (WebExpressionPromptImpl) object;
    }

    /**
     * paNum picks the slot, and each call overwrites it, so a repeated answer element keeps only
     * the last one read.
     */
    void handlePa(SAXSupport parser, int paNum, Attributes attrs) throws SAXException {
        // The suggested answers (slot 3) are a read-only list of objects, as in the objects prompt.
        if (paNum == 3) {
            WebFolderImpl suggested = new WebFolderImpl(getWebExpressionPromptImpl().factory);
            suggested.handleEmbedded(parser);
            // Set after the objects are read in. getSuggestedAnswers makes the folder editable
            // again in definition mode.
            suggested.setReadOnly(true);
            getWebExpressionPromptImpl().answers[paNum] = suggested;
            return;
        }
        // The other slots (current, previous, default) each get an expression owned by this
        // prompt.
        WebExpressionImpl answer = new WebExpressionImpl(getWebExpressionPromptImpl().factory, getWebExpressionPromptImpl());
        answer.handleEmbedded(parser, getWebExpressionPromptImpl());
        getWebExpressionPromptImpl().answers[paNum] = answer;
    }

    void handleTypeSpecific(SAXSupport parser, String qName, Attributes attrs) throws SAXException {
        if ("res".equals(qName)) {
            new ResHandler(parser, attrs);
        }
    }

    /**
     * Handled the same way as handleTypeSpecific, so whichever "res" is read last decides the
     * restriction fields.
     */
    void handleTypeSpecificTypicalState(SAXSupport parser, String qName, Attributes attrs) throws SAXException {
        if ("res".equals(qName)) {
            new ResHandler(parser, attrs);
        }
    }

    /**
     * A short answer always fills slot 0, the current answer.
     */
    void handleShortPa(SAXSupport parser, Attributes attrs) {
        WebExpressionImpl answer = new WebExpressionImpl(getWebExpressionPromptImpl().factory, getWebExpressionPromptImpl());
        try {
            answer.handleShortXML(parser, attrs);
        } catch (SAXSupportException e) {
            // handleShortPa declares no checked exception, so a parse failure leaves as a runtime
            // exception and slot 0 keeps its previous value.
            throw new WebObjectsRuntimeException(e);
        }
        getWebExpressionPromptImpl().answers[0] = answer;
    }

    private class ResHandler extends AbstractHandler {

        ResHandler(SAXSupport parser, Attributes attrs) {
            super(parser);
            // An absent or empty attribute keeps the field's current value. A non-numeric value
            // throws NumberFormatException out of the parse.
            String et = attrs.getValue("et");
            if (et != null && et.length() > 0) {
                getWebExpressionPromptImpl().expressionType = Integer.parseInt(et);
            }
            String displayedForms = attrs.getValue("displayedForms");
            if (displayedForms != null && displayedForms.length() > 0) {
                getWebExpressionPromptImpl().displayedForms = Integer.parseInt(displayedForms);
            }
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            // depth 1 limits this to direct children of "res"; deeper "org" elements are ignored.
            if (depth == 1 && "org".equals(localName) && attrs.getValue("rfd") != null) {
                getWebExpressionPromptImpl().origin = getDependent(attrs.getValue("rfd"));
            }
            // "customForm", "defaultFunction" and "mdxTable" children name their object by "rfd".
            if (depth == 1 && attrs.getValue("rfd") != null) {
                WebExpressionPromptImpl prompt = getWebExpressionPromptImpl();
                if ("customForm".equals(localName)) {
                    WebObjectInfoImpl form = getDependent(attrs.getValue("rfd"));
                    // The folder is created on the first "customForm" even when getDependent gives
                    // null. In that case getCustomDisplayedForms returns an empty folder, not
                    // null.
                    if (prompt.customDisplayedForms == null) {
                        prompt.customDisplayedForms = new WebFolderImpl(prompt.factory);
                    }
                    if (form != null) {
                        prompt.customDisplayedForms.add(form);
                    }
                } else if ("defaultFunction".equals(localName)) {
                    WebObjectInfoImpl function = getDependent(attrs.getValue("rfd"));
                    // A result that is not a WebFunction (including null) clears the default
                    // function. A later "defaultFunction" overwrites an earlier one.
                    prompt.defaultFunction = (function instanceof WebFunction) ? (WebFunction) function : null;
                } else if ("mdxTable".equals(localName)) {
                    WebObjectInfoImpl table = getDependent(attrs.getValue("rfd"));
                    // A result that is not a WebTable leaves mdxTable null, and getMDXDisplayUnit
                    // then returns null for every attribute.
                    prompt.mdxTable = (table instanceof WebTable) ? (WebTable) table : null;
                }
            }
        }
    }
}
