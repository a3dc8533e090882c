/*
 * Handles requests for a tab manager component. Once setWebComponent has bound a manager,
 * processRequest reads the event id from the request keys. For the tab switch event it sets the
 * manager's current tab and partial update flag, and every other event goes to the parent handler.
 * processRequest returns false with a warning while no manager is bound, and partial update stays
 * off unless a subclass overrides enablePartialUpdate.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class TabManagerBeanGenericEventHandler
        extends AbstractAppComponentEventHandler implements EnumTabManagerBeanEvents {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.TabManagerBeanGenericEventHandler";
    private TabManagerBean _tMgr;

    TabManagerBeanGenericEventHandler() {
        this.setHandlerType(57);
    }

    public void setWebComponent(WebComponent webComp) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setWebComponent", webComp);
        }

        super.setWebComponent(webComp);
        // The cast throws ClassCastException for any component that is not a TabManagerBean; the
        // same reference is what getWebComponent returns.
        this._tMgr = (TabManagerBean) webComp;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }

    }

    public WebComponent getWebComponent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getWebComponent", "Property value",
                    _tMgr);
        }
        return _tMgr;
    }

    public boolean processRequest(RequestKeys keys) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "processRequest", keys);
        }
        // rv stays false on the tab switch path, so only events passed to the parent handler can
        // report true.
        boolean rv = false;

        try {
            if (keys == null) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null keys");
                return rv;
            }

            if (this._tMgr == null) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null TabManagerBean");
                return rv;
            }

            int eventId = this.getEventID(keys);
            WebEvent we = this.getWebEvent(eventId);
            String tabString;
            String isUpdateRequest;
            switch (eventId) {
                case 49001:
                    // Argument names are looked up on the WebEvent for this id, so the request
                    // parameter names are set by the event definition, not by this class.
                    tabString = keys.getValue(we.getArgumentName(49001));
                    isUpdateRequest = keys.getValue(we.getArgumentName(49002));
                    // parseBoolean gives true only for a case-insensitive "true"; a missing
                    // argument gives false.
                    boolean isAjaxRequest = Boolean.parseBoolean(isUpdateRequest);

                    if (tabString == null) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null tabString");
                        return rv;
                    }

                    // The tab string is converted by HTTPHelper.fixInt with 1 passed as its second
                    // argument.
                    int tabIndex = HTTPHelper.fixInt(tabString, 1);
                    this._tMgr.setCurrentTab(tabIndex);
                    String treeRequest = keys.getValue("isTreeRequest");
                    // Unlike the update flag, this check is case-sensitive: a value of TRUE makes
                    // isAjaxRequest true yet leaves isTreeRequest false.
                    boolean isTreeRequest = "true".equals(treeRequest);
                    // All three conditions must hold; for example an update request marked as a
                    // tree request turns partial update off even when a subclass enables it.
                    this._tMgr.setPartialUpdate(enablePartialUpdate() && isAjaxRequest && !isTreeRequest);
                    break;
                default:
                    rv = super.processRequest(keys);
            }

            return rv;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(rv));
            }
        }

    }

    public Class getSupportedWebComponentType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedWebComponentType", "Property value",
                    ObjectBrowserManagerBean.class);
        }
        return TabManagerBean.class;
    }

    /**
     * Subclasses of TabManagerBeanGenericEventHandler should override this to turn on partial update.
     */
    protected boolean enablePartialUpdate() {
        // With this default, the tab switch event always sets partial update to false on the
        // manager.
        return false;
    }


}
