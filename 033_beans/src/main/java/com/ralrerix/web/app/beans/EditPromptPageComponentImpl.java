package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.PromptDefinitionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;

/**
 * New EditPrompt Page to handle the case where the prompt is a new prompt being
 * created by the user.  In this case, the title of the first selection tree
 * i.e. parameter prompt in the 2 tree Edit Prompt Page will be the same as the title
 * of the page.  For all other scenarios, the default implementation of the PageComponentImpl 
 * will be called.
 */
public class EditPromptPageComponentImpl extends PageComponentImpl {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.EditPromptPageComponentImpl";

    public EditPromptPageComponentImpl() {
        super();
    }

    /**
     * Override title to return the title of the page which happens to be the
     * root node of the prompt's expression tree i.e. the parameter object's
     * name. Note: Only applicable for New Prompts being created.
     */
    public String getTitle() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getTitle");
        }

        // The title is cached in _title, so it is computed only on the first call while _title is
        // null.
        if (_title == null) {
            PromptDefinitionBean promptDefinitionBean = (PromptDefinitionBean) getChildByClass(PromptDefinitionBean.class);
            // A computed title is used only for a new prompt whose configured title bean resolves
            // to an ObjectBean child.
            if (promptDefinitionBean != null && promptDefinitionBean.isNew()) {
                WebComponent titleNode = null;
                if (StringUtils.isNotEmpty(_page.getTitleBean())) {
                    titleNode = searchChild(_page.getTitleBean());
                }
                if (titleNode != null && titleNode instanceof ObjectBean) {
                    try {
                        _title = BeanHelper
                                .getNewObjectTypeName(
                                        getAppContext(),
                                        ((ObjectBean) titleNode).getObjectInfo());
                    } catch (WebBeanException e) {
                        // A failure to read the object info is logged, and the default page title
                        // is used instead.
                        Log.logger.logp(Level.WARNING, CLASS_NAME,
                                "getTitle", "EXCEPTION", e);
                    }
                }
            }
            // This also covers existing prompts and titles that could not be resolved.
            if (_title == null) {
                _title = super.getTitle();
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getTitle", _title);
        }

        return _title;
    }
}
