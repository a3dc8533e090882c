/*
 * Dialog path rendering whose up button depends on a user preference and, when page history allows
 * it, is wired to go back a page.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.beans.PageHistoryList;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;

public class DialogPathTransform extends PathTransform {

    public void renderParentUpButton(MarkupOutput out) {
        // Render the up button only if the "showFolderUpBtnInNavBar" preference is set and not "0".
        boolean showUpButton = true;
        String val = getPreferenceValue("showFolderUpBtnInNavBar");
        // A missing, empty or "0" preference hides the button; any other value shows it.
        if (StringUtils.isEmpty(val) || val.equals("0")) {
            showUpButton = false;
        }
        if (showUpButton) {
            // The button stays without an event unless the root component is a servlet component
            // whose history has a previous page.
            WebEvent backButtonEvent = null;
            if (_bean.getRoot() instanceof ServletWebComponent) {
                ServletWebComponent c = (ServletWebComponent) _bean.getRoot();
                PageHistoryList history = c.getPageHistoryList();
                if (history != null && history.isPreviousAvailable()) {
                    backButtonEvent = getBackButtonEvent();
                }
            }

            renderSimpleButton(out, backButtonEvent, getDescriptor(152), "tbReturn");
        }
    }
}
