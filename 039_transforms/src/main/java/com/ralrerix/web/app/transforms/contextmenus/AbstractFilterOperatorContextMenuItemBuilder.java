/*
 * Builds an expression-editor menu item that switches the operator between two operands to the
 * subclass's toggle function. The item is offered only when the context has left, right and
 * current nodes, the current node is an operator node, and its normalized operator differs from
 * the toggle target. Clicking runs a script that starts expression editing, optionally restores
 * state, sends a toggle event naming both operand keys and the new function, optionally sends an
 * apply event, and finally submits the queued update-manager changes.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.ExpressionGenericTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebOperatorNode;

public abstract class AbstractFilterOperatorContextMenuItemBuilder
  extends ContextMenu.DefaultContextMenuItemBuilder
{
  public AbstractFilterOperatorContextMenuItemBuilder(Shortcut shortcut)
  {
    super(shortcut);
  }

  public boolean isItemAvailable(TransformContext context)
  {
    boolean isAvailable = false;
    if ((context instanceof ExpressionGenericTransform.Context)) {
      ExpressionGenericTransform.Context ctx = (ExpressionGenericTransform.Context)context;
      // Any missing node, or a current node that is not of type 4 (the type cast to
      // WebOperatorNode below), hides the item.
      if ((ctx.getLeftNode() == null) || (ctx.getRightNode() == null) || (ctx.getNode() == null) || (ctx.getNode().getNodeType() != 4)) {
        isAvailable = false;
      } else {
        isAvailable = getOperatorType(ctx) != getToggleFunction();
      }
    }
    return isAvailable;
  }

  /**
   * Normalizes the operator: functions 19 and 20 become 1 and 2, or 3 and 4 when the right operand
   * is an operator node with function 21. For example, function 20 with a right operand of
   * function 21 yields 4. Other functions pass through unchanged, and a non-operator node gives
   * -1. For 19 and 20 the right node must be non-null.
   */
  protected int getOperatorType(ExpressionGenericTransform.Context ctx) {
    if ((ctx.getNode() == null) || (ctx.getNode().getNodeType() != 4)) {
      return -1;
    }
    WebOperatorNode node = (WebOperatorNode)ctx.getNode();
    WebNode rightNode = ctx.getRightNode();

    int result = node.getFunction();
    switch (node.getFunction()) {
    case 19: 
      result = 1;
      if ((rightNode.getNodeType() == 4) && (((WebOperatorNode)rightNode).getFunction() == 21)) {
        result = 3;
      }
      break;
    case 20: 
      result = 2;
      if ((rightNode.getNodeType() == 4) && (((WebOperatorNode)rightNode).getFunction() == 21)) {
        result = 4;
      }
      break;
    }

    return result;
  }

  public abstract int getToggleFunction();

  public ContextMenuItem createItem(TransformContext context) {
    ContextMenuItem item = super.createItem(context, getTransform(context).getOperatorName(getToggleFunction()));
    item.setJSCode(getJSCode(context));
    return item;
  }

  /**
   * Assumes the context is an ExpressionGenericTransform.Context. Calls are appended in the order
   * edit, restore, toggle, apply, with submitUpdateManagerChanges always appended last.
   */
  protected String getJSCode(TransformContext context) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("javascript:");
    ExpressionGenericTransform transform = getTransform(context);
    ExpressionGenericTransform.Context ctx = (ExpressionGenericTransform.Context)context;

    String expBeanKey = transform.getExpBeanPath();

    WebNode leftNode = ctx.getLeftNode();
    WebNode rightNode = ctx.getRightNode();
    WebEvent restoreStateEvent = transform.getRestoreStateEvent();
    WebEvent toggleOperatorEvent = transform.getToggleOperatorEvent();
    WebEvent applyEvent = transform.getApplyEvent();

    buffer.append(transform.getEditExpressionJS());
    if (restoreStateEvent != null) {
      generateUpdateManagerEventJSString(buffer, expBeanKey, restoreStateEvent, new String[] { String.valueOf(262144036), "0" });
    }
    // Pairs three parameter keys with the left operand key, the right operand key and the toggle
    // function number.
    generateUpdateManagerEventJSString(buffer, expBeanKey, toggleOperatorEvent, new String[] { String.valueOf(262144008), getNodeKey(leftNode), String.valueOf(262144009), getNodeKey(rightNode), String.valueOf(262144010), String.valueOf(getToggleFunction()) });

    if (transform.isAutoSynchronizeEnabled()) {
      generateUpdateManagerEventJSString(buffer, expBeanKey, applyEvent, new String[] { String.valueOf(262144034), transform.getAutoApply() ? "1" : "0" });
    }

    buffer.append("submitUpdateManagerChanges();");
    return buffer.toString();
  }

  /**
   * For an operator node with function 21, the key of its first child is sent instead of the
   * node's own key.
   */
  private String getNodeKey(WebNode node) {
    int key = node.getKey();
    if ((node.getNodeType() == 4) && (((WebOperatorNode)node).getFunction() == 21))
    {
      key = node.getFirstChild().getKey();
    }
    return String.valueOf(key);
  }

  /**
   * Splits params, read as alternating key/value pairs, into two arrays: even indices go unquoted
   * into the first and odd indices go quoted into the second. For example, params {"5", "0"} with
   * event ID 7 append submitUpdateManagerEvent(this, 'k', 7, [5], ['0']); and null params gives
   * two empty arrays.
   */
  protected final void generateUpdateManagerEventJSString(StringBuffer buffer, String expBeanKey, WebEvent event, String[] params) {
    buffer.append(" submitUpdateManagerEvent(this, '");
    buffer.append(expBeanKey);
    buffer.append("', ");
    buffer.append(event.getID());
    buffer.append(", [");
    if (params != null) {
      for (int i = 0; i < params.length; i += 2) {
        if (i != 0) {
          buffer.append(", ");
        }
        buffer.append(params[i]);
      }
    }
    buffer.append("], [");
    if (params != null) {
      for (int i = 1; i < params.length; i += 2) {
        if (i != 1) {
          buffer.append(", ");
        }
        buffer.append("'" + params[i] + "'");
      }
    }

    buffer.append("]);");
  }

  protected ExpressionGenericTransform getTransform(TransformContext context)
  {
    return (ExpressionGenericTransform)((ExpressionGenericTransform.Context)context).getTransform();
  }
}
