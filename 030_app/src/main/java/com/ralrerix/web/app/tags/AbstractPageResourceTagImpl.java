/*
 * Finds the current page component through the layout context's bean context, and decides whether
 * a page's scripts go to its resource manager. Subclasses call getPage first and pass the result
 * to the check.
 */
package com.ralrerix.web.app.tags;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.tags.LayoutContext;
import com.ralrerix.web.tags.TagImpl;

abstract class AbstractPageResourceTagImpl extends TagImpl {
    private static final long serialVersionUID = 1L;

    protected boolean usePageResourceManagerForScripts(PageComponent pageBean) {
        // Only mode 0 routes scripts to the manager, and a null page never does.
        return ((pageBean != null) && (pageBean.getResourceManagerMode() == 0));
    }

    protected PageComponent getPage(LayoutContext layoutContext) {
        PageComponent pageBean = null;

        if ((layoutContext != null) && (layoutContext.getTransformable() != null)) {
            BeanContext context = layoutContext.getTransformable().getBeanContext();

            if (context instanceof AppContext) {
                AppContext actx = (AppContext)context;

                pageBean = actx.getCurrentPage();
            }
        }

        return pageBean;
    }
}
