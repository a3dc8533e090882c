/*
 * Handles the drill filter editor's apply action by forwarding one submitted value to the report
 * bean that the editor targets. handleApply reads the value named by argument 30001 of this
 * handler's 30001 event. It sets that value as argument 4035 of the report bean's 4040 event and
 * lets the report bean handle the event.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class DrillFilterEditorEventHandler extends AbstractFrameEditorEventHandler
        implements EnumDrillFilterEditorEvents {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DrillFilterEditorEventHandler";

    DrillFilterEditorEventHandler() {
        setHandlerType(30);
    }

    @Override
    public boolean handleApply(RequestKeys keys) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleApply",
                    new Object[] { keys });
        }

        boolean result = false;
        WebEvent evt = null;

        evt = getWebEvent(30001);
        // If either event is missing, the report bean is not contacted and false is returned.
        if (evt != null) {
            String value = keys.getValue(evt.getArgumentName(30001));
            // The editor's target is cast to ReportBean, and evt is then reused for the report
            // bean's own event.
            ReportBean bean = (ReportBean) getEditor().getTargetBean();

            evt = bean.getWebEvent(4040);

            if (evt != null) {
                evt.setArgumentValue(
                        4035,
                        value);
                result = bean.handleRequest(new StringRequestKeys(evt, 352));
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleApply", String
                    .valueOf(result));
        }

        return result;
    }

    public Class getSupportedWebComponentType() {
        return DrillFilterEditorBean.class;
    }
}
