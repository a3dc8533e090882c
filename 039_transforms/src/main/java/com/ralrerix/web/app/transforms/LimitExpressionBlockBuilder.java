/*
 * Builds expression node blocks as the parent does, then adds each node's limit unit id under the
 * "mdxUnitId" property. The unit id comes from a helper created from the same view instance and
 * filter that the builder was given.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.RWViewLimitHelper;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebViewInstance;

import java.util.Locale;

public class LimitExpressionBlockBuilder extends ExpressionBlockBuilder
{
  private RWViewLimitHelper helper;
  private static final String BLP_LIMIT_UNIT_ID = "mdxUnitId";
  
  public LimitExpressionBlockBuilder(WebViewInstance viewInstance, WebExpression filter, AppContext appCtx, Locale locale)
  {
    super(filter, appCtx, locale);
    this.helper = new RWViewLimitHelper(viewInstance, filter);
  }
  
  protected void buildExpNodeProperties(Block expNodeBlock, WebNode node) throws Exception
  {
    super.buildExpNodeProperties(expNodeBlock, node);
    // The block must already have a "mdxUnitId" property, because only its value is set here.
    expNodeBlock.getProperty(BLP_LIMIT_UNIT_ID).setValue(this.helper.getNodeUnitId(node));
  }
  
}
