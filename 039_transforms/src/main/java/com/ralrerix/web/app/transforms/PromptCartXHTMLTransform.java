package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

/**
 * The cart prompt in XHTML: the parts of the cart are laid out in divs by the subclasses, and
 * the labels are label tags bound to the fields they name.
 */
public abstract class PromptCartXHTMLTransform extends PromptCartTransform {

    /** Browser type and version of Internet Explorer 6. */
    private static final int BROWSER_IE6 = 0x0160;

    /** The transparent image used as a spacer. */
    protected String _imgBlank;

    public void initializeImages() {
        super.initializeImages();
        _imgBlank = _imagesFolder + "1ptrans.gif";
    }

    /**
     * Renders a label with the caption, bound to the field with the given name when there is
     * one.
     */
    public void renderLabel(MarkupOutput output, String caption, String fieldName) {
        Tag label = getTagsFactory().newTag("label");
        if (fieldName != null) {
            label.setAttribute("for", fieldName);
        }
        label.addTextChild(caption == null ? "" : caption);
        label.render(output);
    }

    public void renderLabel(MarkupOutput output, int captionDescriptor, String fieldName) {
        renderLabel(output, getDescriptor(captionDescriptor), fieldName);
    }

    protected boolean isCart() {
        return true;
    }

    /** Whether the user's browser is Internet Explorer 6. */
    protected boolean isBrowserIE6() {
        AppContext context = getPromptsAppContext();
        return context != null && context.getBrowserSettings() != null
            && context.getBrowserSettings().getBrowserTypeAndVersion() == BROWSER_IE6;
    }
}
