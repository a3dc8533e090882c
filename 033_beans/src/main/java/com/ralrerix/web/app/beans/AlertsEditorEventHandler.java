/*
 * Routes alerts editor requests through the threshold editor's handling. Event 111010 runs
 * postSave once it is handled, and events 256001 and 256019 also set the save message.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;

class AlertsEditorEventHandler extends ThresholdEditorEventHandler
{
    public boolean handleRequest(RequestKeys keys) throws WebException
    {
        boolean ret = false;
        int eventID = getEventID(keys);
        // The cast expects the component that AlertsEditorBeanImpl.newDefaultEventHandler attaches
        // this handler to.
        AlertsEditorBeanImpl wc = (AlertsEditorBeanImpl) getWebComponent();

        switch (eventID)
        {
            case 111010:
                ret = super.handleRequest(keys);
                if (ret)
                    wc.postSave();
                break;

            case 256001:
            case 256019:
                if (super.handleRequest(keys))
                {
                    wc.postSave();
                    wc.setSaveMessage();
                }
                break;

            default:
                ret = super.handleRequest(keys);
                break;
        }

        return ret;
    }

}
