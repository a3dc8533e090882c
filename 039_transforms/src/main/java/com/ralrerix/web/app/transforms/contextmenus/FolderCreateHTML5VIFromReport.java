/*
 * Variant of the create-analysis item that keeps its parent's availability and enable checks but
 * requests the transform's HTML5VI event and builds its own script. A "jsonMode" extended property
 * on the item definition controls JSON mode, which defaults to true.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.WebBeanProperty;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * Context menu item to create a new HTML5VI from a report.
 */
public class FolderCreateHTML5VIFromReport extends FolderCreateAnalysisFromReport {
    public FolderCreateHTML5VIFromReport(final Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    protected WebEvent getEvent(final TransformContext context) {
        FolderViewTransform transform = getTransform(context);
        WebObjectInfo obj = getObjectInfo(context);
        if (obj == null) {
            return null;
        } else {
            return transform.getCreateHTML5VIFromReportEvent(obj, isJsonMode());
        }
    }

    private boolean isJsonMode() {
        boolean jsonMode = true;
        WebBeanProperty property = getDefinition().getExtendedPropertiesList()
                .getWebBeanProperty("jsonMode");
        if (property != null) {
            // Boolean.parseBoolean is true only for "true" ignoring case, so a value such as "yes"
            // or "1" turns JSON mode off.
            jsonMode = Boolean.parseBoolean(property.getValue());
        }
        return jsonMode;
    }

    @Override
    protected String getJSCode(final TransformContext ctx) {
        FolderViewTransform t = getTransform(ctx);
        // When the "IE9Pre" feature is unavailable the cube is converted; when it is available an
        // error message with descriptor 15474 is shown instead.
        boolean isIE9Pre = !t.isFeatureAvailable("IE9Pre");
        if(isIE9Pre){
            JsonGenerator gen = t.getRepublishCubeConfigJSON(getObjectInfo(ctx),"HTML5VI");
            // The isJsonMode property is written only when the mode is false, so the default is
            // left out of the JSON.
            if(!isJsonMode())
            	gen.setProperty("isJsonMode", String.valueOf(isJsonMode()));
            return "ralrerix.convertFromCube(" + gen.toString() + ")";
        }else{
            return "showMessage({contents:'"
                + t.getDescriptor(15474)
                + "', elements:ralrerix.OK_BUTTON, type:mstrMsgBoxImpl.MSG_ERROR});";
        }
        
    }
}
