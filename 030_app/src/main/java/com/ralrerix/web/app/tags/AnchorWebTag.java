package com.ralrerix.web.app.tags;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.AnchorTagImpl;
import com.ralrerix.web.tags.LayoutContext;
import com.ralrerix.web.tags.MalformedMethodException;

/**
 * <p>
 * Title:       AnchorWebTag
 * </p>
 * <p>
 * Description: Tag to support IFRAME posts
 * </p>
 */
public class AnchorWebTag extends AnchorTagImpl {

    private static final String IFRAME_TARGET_WINDOW = "frameManager";
    private static final String IFRAME_ARGUMENT = "iframe";
    private static final String IFRAME_ARGUMENT_VALUE = "true";

    private static final long serialVersionUID = -27596434004236813L;

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tags.AnchorTagImpl#renderAllAttributes(com.ralrerix.web.beans.MarkupOutput,
     * com.ralrerix.web.tags.LayoutContext)
     */
    protected void renderAllAttributes(MarkupOutput markupOutput, LayoutContext layoutContext) throws MalformedMethodException {
        // If the anchor tag points to an event via the iframe attribute,
        // add the iframe argument to the url, and set the target name to
        // the name used by the response iframe.
        if (isIFrameEvent()) {
            // The target window assumes precedence over the webEvent.
            if (getWebEvent() != null && StringUtils.isEmpty(getWebEvent().getTargetWindow())) {
                // An explicit target window on the web event is kept; only an empty one gets the
                // default.
                getWebEvent().setTargetWindow(IFRAME_TARGET_WINDOW);
            } else if (getWebEvent() == null && StringUtils.isEmpty(getAttribute("target"))) {
                // With no web event, the target attribute gets the same default, again only if
                // empty.
                setAttribute("target", IFRAME_TARGET_WINDOW);
            }

            if (getParameterBuilder() != null) {
                // With no parameter builder the iframe flag is skipped, though the target is still
                // set.
                getParameterBuilder().addParameter(IFRAME_ARGUMENT, IFRAME_ARGUMENT_VALUE);
            }
        }

        // Must follow the changes above so they reach the rendered attributes.
        super.renderAllAttributes(markupOutput, layoutContext);
    }
}
