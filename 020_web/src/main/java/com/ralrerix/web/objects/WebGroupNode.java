package com.ralrerix.web.objects;

/**
 * Expression node (node type 14) that groups the nodes below it; it carries nothing beyond the
 * node itself and its children.
 */
public interface WebGroupNode extends WebNode {
}
