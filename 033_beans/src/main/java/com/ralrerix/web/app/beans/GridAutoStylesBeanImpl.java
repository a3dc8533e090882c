/*
 * Resolves the grid autostyle settings of a report view by reading named properties from that
 * view's template property set. The view bean is found through the target bean: an RWBean needs
 * the active view key, while a ReportBean supplies its own view bean. The view bean, object
 * factory and style folder are each fetched lazily and cached once non-null. Only the active view
 * key and the selected-autostyle lookup name are written to flat state. The change-style event it
 * exposes uses the same ID the paired event handler reads requests with.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebReportPropertiesHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.utils.GridAutoStylesHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;

class GridAutoStylesBeanImpl extends AbstractPersistableAppComponent implements GridAutoStylesBean {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.GridAutoStylesBeanImpl";
    private String _viewBeanKey = ""; // key to ViewBean
    private ViewBean _viewBean; // the associated ViewBean instance
    private WebObjectsFactory _fact; // WebObjectsFactory instance
    private WebFolder _allStyles; // cached list of all styles
    /**
     * _selectedAutostyleID, _webGridAutoStyle and _ignoreOldStyle are the names passed to
     * getPropertyValue, and _webProperties names the template property set. The setters replace
     * these names, not property values, so after setSelectedAutostyleID("X") getReportStyleID
     * reads property X.
     */
    private String _selectedAutostyleID = "SelectedAutostyleID";
    private String _selectedAutostyle = "SelectedAutostyle";
    private String _webGridAutoStyle = "WebGridAutoStyle";
    private String _ignoreOldStyle = "IgnoreOldStyle";
    private String _webProperties = "WebProperties";

    public GridAutoStylesBeanImpl() {
    }


    public String getReportStyleID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getReportStyleID");
        }

        // Returns whatever getPropertyValue yields, so "" when the view, property set or property
        // is missing or a lookup fails.
        String selectedAutostyleID = getPropertyValue(_selectedAutostyleID);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getReportStyleID", selectedAutostyleID);
        }

        return selectedAutostyleID;
    }


    public String getReportStyleName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getReportStyleName");
        }

        // Stays empty unless the branch below assigns the stripped autostyle text.
        String reportStyleName = "";

        boolean ignoreOldStyle = ignoreOldStyle();
        String styleID = getReportStyleID();

        // The stored autostyle is only consulted when a style ID exists and the ignore flag
        // property is not "-1".
        if (styleID != null && !ignoreOldStyle) {
            if (styleID.length() == 0 && reportStyleName.equalsIgnoreCase("(custom)")) {
                String reportStyle = getPropertyValue(_webGridAutoStyle);
                // Strips the wrapper tags, so "<WebGridAutoStyle>Classic</WebGridAutoStyle>"
                // becomes "Classic".
                reportStyle = StringUtils.replaceString(reportStyle, "<WebGridAutoStyle>", "");
                reportStyle = StringUtils.replaceString(reportStyle, "</WebGridAutoStyle>", "");
                reportStyleName = reportStyle;
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getReportStyleName", reportStyleName);
        }

        return reportStyleName;
    }


    public String getReportStyleLocalizedName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getReportStyleLocalizedName");
        }

        // Starts from getReportStyleName, so the localized name is derived from that possibly
        // empty name.
        String reportStyleLocalizedName = getReportStyleName();
        try {
            // Stays -1 and is passed on that way when the target bean is neither an RWBean nor a
            // ReportBean.
            int localeID = -1;
            if (getTargetBean() instanceof RWBean) {
                localeID = ((RWBean) getTargetBean()).getSessionInfo().getLocaleID();
            } else if (getTargetBean() instanceof ReportBean) {
                localeID = ((ReportBean) getTargetBean()).getSessionInfo().getLocaleID();
            }
            reportStyleLocalizedName = WebReportPropertiesHelper.getLocalizedStyleName(localeID, reportStyleLocalizedName);
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportStyleLocalizedName", "Error getting Localized name... " + e.toString());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getReportStyleLocalizedName", reportStyleLocalizedName);
        }

        return reportStyleLocalizedName;
    }

    /**
     * Tells whether the old style should be ignored.
     *
     * @return true if the ignore-old-style property value is "-1"
     */
    public boolean ignoreOldStyle() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "ignoreOldStyle");
        }

        boolean ignoreOldStyle = false;

        // The null check guards a property whose value is null; only the exact string "-1" gives
        // true, so "1" or "true" give false.
        if (getPropertyValue(_ignoreOldStyle) != null) {
            ignoreOldStyle = getPropertyValue(_ignoreOldStyle).equals("-1");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "ignoreOldStyle", String.valueOf(ignoreOldStyle));
        }

        return ignoreOldStyle;
    }

    public WebFolder getAllStyles() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAllStyles");
        }

        // Cached after the first non-null result; a null from the helper means the helper is asked
        // again on the next call.
        if (_allStyles == null) {
            _allStyles = GridAutoStylesHelper.getAllStyles(getObjsFactory());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAllStyles", _allStyles);
        }

        return _allStyles;
    }

    private WebObjectsFactory getObjsFactory() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getObjsFactory");
        }

        // The cast to WebBean happens inside the try, so a wrong bean type or a missing session is
        // logged and null is returned; the next call retries because _fact is still null.
        if (_fact == null) {
            try {
                _fact = ((WebBean) getTargetBean()).getSessionInfo().getFactory();
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getObjsFactory", "Error getting objs factory: " + e.getMessage());
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getObjsFactory", _fact);
        }

        return _fact;
    }

    public void setActiveViewKey(String key) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setActiveViewKey", key);
        }

        // The new key only affects view lookup while _viewBean is still null, because getViewBean
        // returns the cached bean once it is set.
        _viewBeanKey = key;
        invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setActiveViewKey");
        }

    }

    public String getActiveViewKey() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getActiveViewKey", "Property value", _viewBeanKey);
        }

        return _viewBeanKey;
    }

    public void setIgnoreOldStyle(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setIgnoreOldStyle", "Property value", value);
        }
        // Replaces the property name that ignoreOldStyle looks up, not a flag value.
        _ignoreOldStyle = value;
    }

    public void setSelectedAutostyle(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setSelectedAutostyle", "Property value", value);
        }
        _selectedAutostyle = value;
    }

    public void setSelectedAutostyleID(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setSelectedAutostyleID", "Property value", value);
        }
        _selectedAutostyleID = value;
    }

    public void setWebGridAutoStyle(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setWebGridAutoStyle", "Property value", value);
        }
        _webGridAutoStyle = value;
    }

    public void setWebProperties(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setWebProperties", "Property value", value);
        }
        _webProperties = value;
    }

    public String getIgnoreOldStyle() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getIgnoreOldStyle", "Property value", _ignoreOldStyle);
        }
        return _ignoreOldStyle;
    }

    public String getSelectedAutostyle() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSelectedAutostyle", "Property value", _selectedAutostyle);
        }
        return _selectedAutostyle;
    }

    public String getSelectedAutostyleID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSelectedAutostyleID", "Property value", _selectedAutostyleID);
        }
        return _selectedAutostyleID;
    }

    public String getWebGridAutoStyle() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getWebGridAutoStyle", "Property value", _webGridAutoStyle);
        }
        return _webGridAutoStyle;
    }

    public String getWebProperties() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getWebProperties", "Property value", _webProperties);
        }
        return _webProperties;
    }

    public WebEvent getChangeStyleEvent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getChangeStyleEvent");
        }

        // 13001 is the same event ID the event handler uses when it reads the selected style ID
        // from a request.
        WebEvent webEvent = getWebEvent(13001);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getChangeStyleEvent", webEvent);
        }

        return webEvent;
    }

    protected String getPropertyValue(String propName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getPropertyValue", propName);
        }

        // Default result: "" is returned when there is no property set, no property of that name,
        // or any exception.
        String propValue = "";

        try {
            WebPropertySet propSet = getWebPropertiesGroup();
            if (propSet != null) {
                WebProperty prop = propSet.findItemByName(propName);
                if (prop != null)
                    propValue = prop.getValue();
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getPropertyValue", "Error getting property value... " + e.toString());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getPropertyValue", propValue);
        }

        return propValue;
    }

    /**
     * Returns null when no view bean is found or either checked exception is thrown; other
     * exceptions propagate to the caller, where getPropertyValue catches them.
     */
    private WebPropertySet getWebPropertiesGroup() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getWebPropertiesGroup");
        }

        WebPropertySet ws = null;

        try {
            ViewBean bean = getViewBean();
            if (bean != null) {
                // The set is named by _webProperties, so setWebProperties switches the template
                // set that every property read goes through.
                ws = bean.getViewInstance().getTemplatePropertySet(_webProperties);
            }
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getWebPropertiesGroup", wbe.getMessage(), wbe);
        } catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getWebPropertiesGroup", woe.getMessage(), woe);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getWebPropertiesGroup", ws);
        }

        return ws;
    }

    protected void doFlatState(FlatStateSerializer flatstateserializer, int i, FlatStateTokenizer flatstatetokenizer) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doFlatState", new Object[] { flatstateserializer, String.valueOf(i), flatstatetokenizer });
        }

        // Superclass state comes first, then this class's two strings; reading must consume them
        // in the same order they were written.
        super.doFlatState(flatstateserializer, i, flatstatetokenizer);

        // A non-null serializer means writing; otherwise the tokenizer is read and must be
        // non-null.
        boolean serializing = flatstateserializer != null;
        if (serializing) {
            flatstateserializer.addStr(this.getActiveViewKey());
            flatstateserializer.addStr(this.getSelectedAutostyleID());
        } else {
            // Restoring through setActiveViewKey also runs invalidateChildrenState, and
            // setSelectedAutostyleID restores the lookup name rather than a property value.
            this.setActiveViewKey(flatstatetokenizer.nextStr());
            this.setSelectedAutostyleID(flatstatetokenizer.nextStr());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doFlatState");
        }

    }

    private ViewBean getViewBean() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getViewBean");
        }

        if (_viewBean == null) {
            try {
                // An RWBean needs a non-empty active view key to find its definition bean; with an
                // empty key the method returns null and tries again on the next call.
                if (getTargetBean() instanceof RWBean && _viewBeanKey != null && _viewBeanKey.length() > 0)
                {
                    _viewBean = (ViewBean) ((RWBean) getTargetBean()).getDefinitionWebBean(_viewBeanKey);
                } else if (getTargetBean() instanceof ReportBean) {
                    ReportBean rb = (ReportBean) getTargetBean();
                    if (rb != null && rb.getViewBean() != null)
                        _viewBean = rb.getViewBean();
                }

            } catch (WebBeanException wbe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getViewBean", "Error getting ViewBean instance... " + wbe.toString());
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getViewBean", _viewBean);
        }

        return _viewBean;
    }

    /**
     * Each bean gets a GridAutoStylesEventHandler as its default handler, which applies style
     * changes to the view bean.
     */
    protected WebEventHandler newDefaultEventHandler() {
        return new GridAutoStylesEventHandler();
    }
}
