package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * Event handler of a document view limit bean: the expression events of the limit are handled as for any expression; a
 * qualification accepted on the active node (262144016 for a form qualification, 262144017 for
 * an elements qualification) is then taken into the limit through
 * {@link LimitExpressionBean#acceptChange(WebNode)}.
 */
class RWViewLimitEventHandler extends ExpressionEventHandlerImpl
{
    RWViewLimitEventHandler()
    {
        super();
    }

    public Class getSupportedWebComponentType()
    {
        return LimitExpressionBean.class;
    }

    protected boolean handleEvent(int event) throws WebException, WebObjectsException, WebBeanException
    {
        boolean valid = super.handleEvent(event);
        if (valid && (event == 262144016 || event == 262144017) && _eb instanceof LimitExpressionBean)
        {
            WebNode node = _eb.getExpression().findNode(_eb.getActiveOperatorNodeKey());
            if (node != null)
            {
                ((LimitExpressionBean) _eb).acceptChange(node);
            }
        }
        return valid;
    }
}
