package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Base of the expression nodes that can be prompt sites. The node keeps its own (embedded)
 * collection of prompt instances, created on first use; it is read from and written to the
 * node's "prompt_instances" element, and the prompt definitions are registered as dependents of
 * the object that holds the expression.
 */
abstract class WebPromptableNodeImpl extends WebNodeImpl implements WebPromptableNode {

    /**
     * Read directly by WebExpressionImpl when it collects the prompt instances of a subtree.
     */
    WebPromptInstancesImpl promptInstances;

    WebPromptableNodeImpl(WebObjectsFactory factory, int et, int nt, int key, WebExpressionImpl ownerExpression) {
        super(factory, et, nt, key, ownerExpression);
    }

    public WebPromptInstances getPromptInstances() {
        if (this.promptInstances == null) {
            this.promptInstances = new WebPromptInstancesImpl(this.factory, this, false);
        }
        return this.promptInstances;
    }

    WebPromptInstancesImpl getPromptInstancesImpl() {
        return this.promptInstances;
    }

    void setPromptInstancesImpl(WebPromptInstancesImpl promptInstances) {
        this.promptInstances = promptInstances;
    }

    public boolean containsPrompts() {
        return containsPrompts(true);
    }

    /**
     * Whether this node, or with checkChildren any node below it, holds prompts.
     */
    boolean containsPrompts(boolean checkChildren) {
        if (this.promptInstances != null && this.promptInstances.hasPrompts()) {
            return true;
        }
        if (checkChildren) {
            for (int i = 0, n = getChildCount(); i < n; i++) {
                if (getChildImpl(i).containsPrompts(true)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsNonSystemPrompts() {
        if (this.promptInstances != null && this.promptInstances.hasNonSystemPrompts()) {
            return true;
        }
        for (int i = 0, n = getChildCount(); i < n; i++) {
            WebNode child = getChild(i);
            if (child instanceof WebPromptableNode && ((WebPromptableNode) child).containsNonSystemPrompts()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the "prompt_instances" element of the node. The prompt definitions it refers to are
     * looked up in the reference map of the object that holds the expression; nodes read from
     * the short format have no such object and read the short form of the prompt instances.
     */
    void handlePromptInstances(SAXSupport parser, String name, AttributesXt atts) throws SAXException {
        WebPromptInstancesImpl pis = (WebPromptInstancesImpl) getPromptInstances();
        WebObjectInfoImpl container = getDependentContainer();
        if (container != null) {
            Map rfdMap = container.getSAXParser().myRfdMap();
            pis.handleState(parser, rfdMap);
        } else {
            pis.handleShort(parser, atts);
        }
    }

    void buildPromptInstancesXMLBody(WebXMLBuilder builder, boolean isIncludePromptXml) {
        if (isIncludePromptXml && this.promptInstances != null) {
            this.promptInstances.buildXMLBody(builder);
        }
    }

    void buildTypeSpecificOis(WebXMLBuilder builder, WebObjectInfoImpl container) {
        if (this.promptInstances != null && container != null) {
            this.promptInstances.buildOis(builder, container);
        }
    }
}
