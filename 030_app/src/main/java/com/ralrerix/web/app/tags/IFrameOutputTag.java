package com.ralrerix.web.app.tags;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.LayoutContext;
import com.ralrerix.web.tags.MalformedMethodException;
import com.ralrerix.web.tags.TagImpl;

/**
 * <p>
 * Title: IFrameOutputTag
 * </p>
 * <p>
 * Description: Transform the output for an IFrame into usable from inside an HTML post form.
 * </p>
 */
public class IFrameOutputTag extends TagImpl {

    private static final long serialVersionUID = -27596434004236812L;
    private static final String ATT_ISEMPTY = "isempty";

    /**
     * Renders as an element named comment whose body is wrapped in an HTML comment.
     */
    public static final String TAG_NAME = "comment";

    public IFrameOutputTag() {
        setTagName(TAG_NAME);
    }

    /**
     * A single text-mode MarkupOutput child with no chunks counts as empty; any other single
     * child, or several, counts as non-empty.
     */
    private boolean isEmpty() {
        // may not be accurate for non-text, non-string output children
        boolean emptyChildren = getChildrenCollection().isEmpty();
        if (!emptyChildren && getChildrenCollection().size() == 1) {
            Object obj = getChildrenCollection().get(0);
            if (obj instanceof MarkupOutput) {
                MarkupOutput out = (MarkupOutput) obj;
                if (out.getBinaryMode() == false) {
                    emptyChildren = (out.chunkCount() == 0);
                }
            }
        }

        return emptyChildren;
    }

    @Override
    protected void renderAllAttributes(MarkupOutput output, LayoutContext layoutContext) throws MalformedMethodException {
        // set flag for iframe
        setAttribute("iframe", "true");
        // Set before the parent renders attributes, so the isempty flag lands in the open tag.
        setAttribute(ATT_ISEMPTY, String.valueOf(isEmpty()));
        super.renderAllAttributes(output, layoutContext);
    }


    /**
     * Renders the open tag followed by the start of a comment block
     */
    @Override
    public void renderOpenTag(MarkupOutput output, LayoutContext layoutContext) throws MalformedMethodException {
        // The parent open tag is written first, so the comment starts inside the element.
        super.renderOpenTag(output, layoutContext);
        // open the comment block that represents the iframe handler
        output.append("<!--");
    }

    /**
     * Renders the end of the comment block followed by the close tag
     */
    @Override
    public void renderCloseTag(MarkupOutput output, LayoutContext layoutContext) {
        // close the comment block that represents the iframe handler
        output.append("-->");
        // The comment is closed before the close tag, keeping it inside the element.
        super.renderCloseTag(output, layoutContext);
    }
}
