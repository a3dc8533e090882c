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
 * tag is visible, the body is evaluated into a buffer (again while the helper asks to repeat it); at the
 * end of the tag the helper's head, the body and the helper's tail are written. The head is generated
 * after the body, so nested tags (such as event arguments) have set up the helper by then.
 */
public abstract class AbstractBodyTag extends BodyTagSupport {

    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.AbstractBodyTag";

    private static final long serialVersionUID = 1L;

    /**
     * Whether the current use of the tag is rendered; set in doStartTag.
     */
    private boolean _visible = false;

    /**
     * The evaluated body of the current use of the tag.
     */
    private final StringBuilder _body = new StringBuilder();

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
        _body.setLength(0);
        int result = _visible ? EVAL_BODY_BUFFERED : SKIP_BODY;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(result));
        }
        return result;
    }

    /**
     * Keeps the evaluated body until the end of the tag.
     * @return EVAL_BODY_AGAIN while the helper asks to repeat the body, else SKIP_BODY.
     */
    @Override
    public int doAfterBody() throws JspException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doAfterBody");
        }

        BodyContent bodyContent = getBodyContent();
        if (bodyContent != null) {
            _body.append(bodyContent.getString());
            bodyContent.clearBody();
        }
        int result = getHelper().shallRepeatTag() ? EVAL_BODY_AGAIN : SKIP_BODY;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doAfterBody", String.valueOf(result));
        }
        return result;
    }

    /**
     * Writes the head, the body and the tail of a visible tag, then cleans the helper's state so this
     * tag instance can be reused.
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
                JspWriter out = pageContext.getOut();
                write(helper.getContentHead(), out);
                out.write(_body.toString());
                write(helper.getContentTail(), out);
            }
        } catch (IOException ioe) {
            throw newJspException("doEndTag", ioe);
        } finally {
            _visible = false;
            _body.setLength(0);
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
        _body.setLength(0);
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
