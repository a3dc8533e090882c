/*
 * Renders limit expressions as a variant of filter elements. Between two nodes it writes a
 * non-breaking space instead of the operator when their limit types differ or either node has
 * unassigned prompts. Operators can be edited only when both nodes share a unit id. The
 * post-aggregation summary and title are suppressed.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebLimitExpressionHelper;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;

public class LimitElementTransform extends FilterElementTransform
{
  @Override
  protected void renderOperator(MarkupOutput mo, WebOperatorNode operator, WebNode leftNode, WebNode rightNode, boolean valueRender, MarkupOutput valueMarkupOutput, boolean parenthesesRender) throws IllegalStateException, IllegalArgumentException
  {
    // When this returns true, the operator markup is replaced entirely by a single non-breaking
    // space.
    if (shouldRenderOperator(leftNode, rightNode, getLimitHelper()))
      mo.append("&nbsp;");
    else
      super.renderOperator(mo, operator, leftNode, rightNode, valueRender, valueMarkupOutput, parenthesesRender);
  }
  
  protected boolean shouldRenderOperator(WebNode leftNode, WebNode rightNode, WebLimitExpressionHelper limitHelper)
  {
    return limitHelper.getNodeLimitType(leftNode) != limitHelper.getNodeLimitType(rightNode) ||
           limitHelper.hasUnussignedPrompts(leftNode) ||
           limitHelper.hasUnussignedPrompts(rightNode);
  }
  
  protected boolean canEditOperator(WebNode leftNode, WebNode rightNode)
  {
    WebLimitExpressionHelper limitHelper = getLimitHelper();
    // Both unit ids must be non-null and equal. For example, "A" and "A" pass, while "A" and null
    // are refused.
    return super.canEditOperator(leftNode, rightNode) &&
    limitHelper.getNodeUnitId(leftNode) != null && limitHelper.getNodeUnitId(rightNode) != null &&
    (StringUtils.isEqual(limitHelper.getNodeUnitId(leftNode), limitHelper.getNodeUnitId(rightNode)));
  }
  
  protected WebLimitExpressionHelper getLimitHelper()
  {
    // The expression's helper is cast, so any helper other than WebLimitExpressionHelper throws
    // ClassCastException.
    return (WebLimitExpressionHelper)getExpressionBean().getExpression().getExpressionHelper();
  }

  @Override
  public void renderPostAggregationLimitSummary(MarkupOutput mo){}

  @Override
  protected boolean shallRenderPostAggregationSummery(WebExpression expression){ return expression != null; }

  @Override
  protected void renderPostAggregationTitle(Tag tag) throws UnmodifiableException{}

  @Override
  protected String getBeanPath(){ return _filterElement.getPath(); }
}
