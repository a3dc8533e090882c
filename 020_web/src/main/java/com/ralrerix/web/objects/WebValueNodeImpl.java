package com.ralrerix.web.objects;

/**
 * Base of the value nodes (constant, time and big-decimal). The value itself and its XML form are
 * kept by each subclass; prompts placed on the value are kept by WebPromptableNodeImpl.
 */
abstract class WebValueNodeImpl extends WebPromptableNodeImpl implements WebValueNode {

    WebValueNodeImpl(WebObjectsFactory factory, int et, int nt, int key, WebExpressionImpl ownerExpression) {
        super(factory, et, nt, key, ownerExpression);
    }
}
