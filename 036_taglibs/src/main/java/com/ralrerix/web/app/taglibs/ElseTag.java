package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This class represents the <strong>mstr:else</strong> JSP tag.
 * This tag represents the 'else' for an <ifTag> JSP tag.
 * If the <ifTag> condition returns false, the <elseTag> condition returns true.
 * If the <ifTag> condition returns true, the <elseTag> condition returns false.
 * This tag is used to define output alternatives depending on the result of the <ifTag> condition.
 * 
 * @sources ElseTag.java
 * @classes ElseTag
 */
public class ElseTag extends BodyTagSupport
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ElseTag";

    private static final long serialVersionUID = 1L;

    /**
     * Shows the body only when the nearest enclosing if tag's condition is false. With no such
     * ancestor, `it` is null and this throws.
     */
    public int doStartTag() throws JspException
    {
        final String METHOD_NAME = "doStartTag";
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        AbstractIfTag it = (AbstractIfTag) findAncestorWithClass(this, AbstractIfTag.class);
        final int condition = it.getCondition() ? SKIP_BODY : EVAL_BODY_INCLUDE;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(condition));
        }

        return condition;
    }

}
