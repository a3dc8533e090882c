package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base class of the conditional tags. The condition is evaluated by the helper when the tag starts; the
 * body is included and its then and else tags show their own body according to getCondition().
 */
public abstract class AbstractIfTag extends BodyTagSupport {

    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.AbstractIfTag";

    private static final long serialVersionUID = 1L;

    /**
     * The condition evaluated by doStartTag.
     */
    private boolean _condition = false;

    /**
     * Getter method for the embedded helper object.
     * @return the helper of this tag.
     */
    public abstract AbstractIfTagHelper getHelper();

    /**
     * @return the condition evaluated when this tag started.
     */
    public boolean getCondition() {
        return _condition;
    }

    @Override
    public int doStartTag() throws JspException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doStartTag");
        }

        AbstractIfTagHelper helper = getHelper();
        helper.setPageComponent((PageComponent) pageContext.getRequest().getAttribute("mstrPage"));
        try {
            _condition = helper.checkCondition();
        } catch (MSTRCheckedException mce) {
            JspException e = new JspException("error in " + CLASS_NAME + ".doStartTag: " + mce, mce);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTag", "EXCEPTION", e);
            throw e;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(_condition));
        }
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Cleans the helper's state so this tag instance can be reused.
     * @return EVAL_PAGE to continue with the page.
     */
    @Override
    public int doEndTag() throws JspException {
        getHelper().cleanState();
        return EVAL_PAGE;
    }
}
