/*
 * Renders a script tag in one of two ways. It can render the tag inline. When the current page's
 * resource manager mode is 0, it instead renders the tag's children into a new buffer and
 * registers that buffer with the page's resource manager.
 */
package com.ralrerix.web.app.tags;

import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.utils.PageResourceManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.LayoutContext;
import com.ralrerix.web.tags.MalformedMethodException;

public class ScriptTagImpl extends AbstractPageResourceTagImpl {
    private static final long serialVersionUID = -3273817862765077222L;

    public void render(MarkupOutput markupOutput, LayoutContext layoutContext) throws MalformedMethodException {
        PageComponent pageBean = getPage(layoutContext);
        // If no page is found or the mode is not 0, the tag falls back to the normal render into
        // the given output.
        if (usePageResourceManagerForScripts(pageBean)) {
            PageResourceManager pageScripts = pageBean.getResourceManager();
            MarkupOutput pageScriptsOut = WebBeanFactory.getInstance().newMarkupOutput();

            super.renderChildTags(pageScriptsOut, layoutContext);

            pageScripts.addScript(pageScriptsOut);
        }
        else {
            super.render(markupOutput, layoutContext);
        }
    }
}
