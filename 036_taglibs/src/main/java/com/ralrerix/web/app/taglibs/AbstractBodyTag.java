package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.MarkupOutput;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base class of the tags with a body: a pass-thru to an AbstractBodyTagHelper. When the helper says the
 * tag is visible, its head is written, then the buffered body (again while the helper asks to repeat it),
 * then its tail.
 */
public abstract class AbstractBodyTag extends BodyTagSupport {

    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.AbstractBodyTag";

    private static final long serialVersionUID = 1L;

    /**
     * Whether the current use of the tag is rendered; set in doStartTag.
     */
    private boolean _visible = false;

    /**
     * Getter method for the embedded helper object.
     * @return the helper of this tag.
     */
    public abstract AbstractBodyTagHelper getHelper();

    @Override
    public int doStartTag() throws JspException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doStartTag");
        }

        AbstractBodyTagHelper helper = getHelper();
        helper.setPageComponent((PageComponent) pageContext.getRequest().getAttribute("mstrPage"));
        _visible = helper.isTagVisible();
        int result = SKIP_BODY;
        if (_visible) {
            try {
                write(helper.getContentHead(), pageContext.getOut());
            } catch (IOException ioe) {
                throw newJspException("doStartTag", ioe);
            }
            result = EVAL_BODY_BUFFERED;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(result));
        }
        return result;
    }

    /**
     * Writes the evaluated body to the enclosing writer.
     * @return EVAL_BODY_AGAIN while the helper asks to repeat the body, else SKIP_BODY.
     */
    @Override
    public int doAfterBody() throws JspException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doAfterBody");
        }

        BodyContent bodyContent = getBodyContent();
        if (bodyContent != null) {
            try {
                bodyContent.writeOut(getPreviousOut());
                bodyContent.clearBody();
            } catch (IOException ioe) {
                throw newJspException("doAfterBody", ioe);
            }
        }
        int result = getHelper().shallRepeatTag() ? EVAL_BODY_AGAIN : SKIP_BODY;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doAfterBody", String.valueOf(result));
        }
        return result;
    }

    /**
     * Writes the tail of a visible tag and cleans the helper's state so this tag instance can be reused.
     * @return EVAL_PAGE to continue with the page.
     */
    @Override
    public int doEndTag() throws JspException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doEndTag");
        }

        AbstractBodyTagHelper helper = getHelper();
        try {
            if (_visible) {
                write(helper.getContentTail(), pageContext.getOut());
            }
        } catch (IOException ioe) {
            throw newJspException("doEndTag", ioe);
        } finally {
            _visible = false;
            helper.cleanState();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doEndTag", String.valueOf(EVAL_PAGE));
        }
        return EVAL_PAGE;
    }

    @Override
    public void release() {
        super.release();
        _visible = false;
        getHelper().cleanState();
    }

    private static void write(MarkupOutput content, JspWriter out) throws IOException {
        if (content != null) {
            content.send(out);
        }
    }

    private static JspException newJspException(String methodName, IOException ioe) {
        JspException e = new JspException("error in " + CLASS_NAME + "." + methodName + ": " + ioe, ioe);
        Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "EXCEPTION", e);
        return e;
    }
}
