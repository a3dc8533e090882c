/*
 * Renders the last item of a navigation path for document objects. When an object bean is present,
 * it shows the bean's display name as a link inside a span with class "mstrPathLast". It puts the
 * object name in the tooltip. Otherwise it defers to PathTransform, and bean errors are only
 * logged as warnings.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.tags.Tag;

/**
 * Report Writer Transform
 *
 */
public class RWPathTransform extends PathTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWPathTransform";

    public void renderCurrentItem(MarkupOutput markup) {
        try {
            if (getObjectBean() != null) {
                Tag tag = getTagsFactory().newSpanTag();
                tag.setCssClass("mstrPathLast");
                // The link uses the transform's event, the cached item CSS and the _showLink flag.
                renderSimpleLink(tag.getContent(), _event, getObjectBean().getDisplayName(), cssItemNameCache, this._showLink);
                tag.setAttribute("title", getObjectBean().getObjectName());
                tag.render(markup);
            } else {
                super.renderCurrentItem(markup);
            }
        } catch (WebBeanException e) {
            // A failed bean lookup is logged, and nothing more is rendered for this item.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCurrentItem", "EXCEPTION", e);
        }
    }

    /**
     * get the description of this Transform
     * 
     * @return String - the description of this Transform
     */
    public String getDescription() {
        return "This is the Transform that makes a path view for Report Writting Document.";
    }


    
}
