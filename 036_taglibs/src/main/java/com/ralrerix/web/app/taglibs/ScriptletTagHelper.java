/*
 * Supplies the script open and close tags around a ScriptletTag body. It also decides, from the
 * page's resource manager mode, whether that body is rendered in place or handed to the resource
 * manager. ScriptletTag calls shouldRenderChildren first and, when it returns false, passes the
 * body text to setContent and clears the body.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;

/**
 * TagHelper of the ScriptletTag
 */
public class ScriptletTagHelper extends AbstractBodyTagHelper {
    @Override
    public MarkupOutput getContentHead() throws IOException {
        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
        out.append("<script language=\"javascript\">");
        return out;
    }

    @Override
    public MarkupOutput getContentTail() throws IOException {
        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
        out.append("</script>");
        return out;
    }

    @Override
    public boolean isTagVisible() {
        return true;
    }

    @Override
    public boolean shallRepeatTag() {
        return false;
    }

    public void setContent(String content) {
        if (_mstrPage == null) {
            return;
        }
        // hand the script to the resource manager
        if (_mstrPage.getResourceManagerMode() == 0) {
            _mstrPage.getResourceManager()
                    .addScript(new StringBuilder(content));
        }
    }

    public boolean shouldRenderChildren() {
        if (_mstrPage != null
                && (_mstrPage.getResourceManagerMode() == -1 || _mstrPage
                        .getResourceManagerMode() == 1)) {
            return true;
        }
        return false;
    }
}
