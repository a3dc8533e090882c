package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.MarkupOutput;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base class of the tags without a body: a pass-thru to an AbstractNoBodyTagHelper, which receives the
 * page component of the request (attribute "mstrPage") and produces the markup written in place of the tag.
 */
public abstract class AbstractNoBodyTag extends TagSupport {

    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.AbstractNoBodyTag";

    private static final long serialVersionUID = 1L;

    /**
     * Getter method for the embedded helper object.
     * @return the helper of this tag.
     */
    public abstract AbstractNoBodyTagHelper getHelper();

    /**
     * Passes the page component to the helper and writes its content.
     * @return SKIP_BODY, the body of this tag is ignored.
     * @throws JspException encompassing any exceptions thrown when writing.
     */
    @Override
    public int doStartTag() throws JspException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doStartTag");
        }

        AbstractNoBodyTagHelper helper = getHelper();
        helper.setPageComponent((PageComponent) pageContext.getRequest().getAttribute("mstrPage"));
        try {
            MarkupOutput content = helper.getContent();
            if (content != null) {
                content.send(pageContext.getOut());
            }
        } catch (IOException ioe) {
            JspException e = new JspException("error in " + CLASS_NAME + ".doStartTag: " + ioe, ioe);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "doStartTag", "EXCEPTION", e);
            throw e;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(SKIP_BODY));
        }
        return SKIP_BODY;
    }

    /**
     * Cleans the helper's state so this tag instance can be reused.
     * @return EVAL_PAGE to continue with the page.
     */
    @Override
    public int doEndTag() throws JspException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doEndTag");
        }
        getHelper().cleanState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doEndTag", String.valueOf(EVAL_PAGE));
        }
        return EVAL_PAGE;
    }

    @Override
    public void release() {
        super.release();
        getHelper().cleanState();
    }
}
