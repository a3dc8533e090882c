package com.ralrerix.web.app.taglibs;

import com.ralrerix.web.beans.MarkupOutput;

import java.io.IOException;

/**
 * Superclass of the helpers of tags with a body. The tag writes the head before the body and the tail
 * after it, and evaluates the body only when the tag is visible.
 */
public abstract class AbstractBodyTagHelper extends MstrPageTagHelper {

    /**
     * @return true when the tag, its body included, is to be rendered.
     */
    public abstract boolean isTagVisible();

    /**
     * @return true when the body is to be evaluated once more after the current pass.
     */
    public abstract boolean shallRepeatTag();

    /**
     * @return the markup written before the body.
     * @throws IOException when the content cannot be generated.
     */
    public abstract MarkupOutput getContentHead() throws IOException;

    /**
     * @return the markup written after the body.
     * @throws IOException when the content cannot be generated.
     */
    public abstract MarkupOutput getContentTail() throws IOException;
}
