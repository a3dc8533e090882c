/*
 * Handles the change-style request for a GridAutoStylesBean. It resolves the view bean behind the
 * bean's target, reads the chosen style ID from the request, and forwards it to the view bean as a
 * new request built from one of the view bean's own events. For an RWBean target, the active view
 * key comes from the request or, when it is absent, from the bean. A successful hand-off stores
 * that key back on the bean. The resolved view bean, event and key are held in fields between
 * calls.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class GridAutoStylesEventHandler extends AbstractAppComponentEventHandler {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.GridAutoStylesEventHandler";
    private GridAutoStylesBean _gridAutoStylesBean;
    private ViewBean _vb;
    private WebEvent _event;
    private String _activeViewKey;

    GridAutoStylesEventHandler() {
        setHandlerType(13);
    }


    public WebComponent getWebComponent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getWebComponent");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getWebComponent", _gridAutoStylesBean);
        }

        return _gridAutoStylesBean;
    }


    public void setWebComponent(WebComponent wc) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setWebComponent", new Object[] { wc });
        }

        super.setWebComponent(wc);

        // The cast throws ClassCastException for any component that is not a GridAutoStylesBean,
        // the type getSupportedWebComponentType declares.
        _gridAutoStylesBean = (GridAutoStylesBean) wc;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }

    }

    private void initializeProperties(RequestKeys request) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeProperties", new Object[] { request });
        }
        try {
            _event = getWebEvent(13001);

            // the target bean could be a ReportBean...
            if (_gridAutoStylesBean.getTargetBean() instanceof ReportBean) {
                _vb = ((ReportBean)(ReportBean) _gridAutoStylesBean.getTargetBean()).getViewBean();
            }
            // ...or an RWBean
            else if (_gridAutoStylesBean.getTargetBean() instanceof RWBean) {
                RWBean rwb = ((RWBean) _gridAutoStylesBean.getTargetBean());
                // The key comes from the request argument of event 13001 that is named by argument
                // ID 13002.
                _activeViewKey = request.getValue(_event.getArgumentName(13002));

                // handle the case where the activeViewKey isn't in the request
                if (_activeViewKey == null) {
                    _activeViewKey = _gridAutoStylesBean.getActiveViewKey();
                } else {
                    // A key supplied by the request is stored on the bean, which also makes it
                    // part of the bean's flat state.
                    _gridAutoStylesBean.setActiveViewKey(_activeViewKey);
                }

                if (_activeViewKey != null)
                    _vb = (ViewBean) rwb.getDefinitionWebBean(_activeViewKey);
            }

        } catch (NumberFormatException nfe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeProperties", "no selectedElementIndex in request keys");
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeProperties", "problems initializing bean");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeProperties");
        }
    }


    public boolean processRequest(RequestKeys request) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "processRequest", new Object[] { request });
        }

        boolean handled = false;

        // Must run first: it sets _event and _vb, which the rest of this method reads; if the
        // target is neither bean type, _vb keeps whatever an earlier call assigned.
        initializeProperties(request);

        if (_vb != null) {
            WebEvent targetEvent = _vb.getWebEvent(4096014);
            // An absent or empty style ID skips the hand-off, so handled stays false.
            String styleID = (String) request.getValue(_event.getArgumentName(13001));

            if (targetEvent != null && styleID != null && styleID.length() > 0) {
                // The style ID goes into argument 4041 of view bean event 4096014, and that event
                // is wrapped as request keys for the view bean to handle.
                targetEvent.setArgumentValue(4041, styleID);
                StringRequestKeys stringRequest = new StringRequestKeys(targetEvent, 352);

                try {
                    handled = _vb.handleRequest(stringRequest);
                }
                // error 0x80044071 is ignored; any other error is rethrown
                catch (WebException we) {
                    // With that code, handled stays false, so the active view key below is not
                    // stored.
                    if (we.getErrorCode() != (0x80044071))
                        throw we;
                }

                // For a ReportBean target, _activeViewKey is not set by this request, so it holds
                // null or a value from an earlier call.
                if (handled)
                    _gridAutoStylesBean.setActiveViewKey(_activeViewKey);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(handled));
        }

        return handled;
    }


    public Class getSupportedWebComponentType() {
        return GridAutoStylesBean.class;
    }
}
