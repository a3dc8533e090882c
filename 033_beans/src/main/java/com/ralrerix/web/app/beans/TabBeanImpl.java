/*
 * Holds the settings of one tab in a tabbed view: name, label and label id, help type and topic,
 * switch mode, supported types, feature ids, enabled command id and a few flags. Each setting sits
 * in a plain field behind a getter and setter, and most of these trace the value at FINE level.
 * The tab id is derived from the component name and recomputed whenever setName runs, so it stays
 * in step with the name. getTabManager climbs the parent chain past nested tabs to reach the
 * owning manager, while state serialization and child state go to the parent class.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.platform.ParameterBuilder;

class TabBeanImpl extends AbstractViewBeanParserBean implements TabBean {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.TabBeanImpl";
    private boolean _partialUpdate;
    /**
     * _tabRepresented starts at -999 and keeps that value until setTabRepresented is called.
     */
    private int _switchMode, _tabRepresented;

    private String _tabName, _description, _helpType, _helpTopic;

    /**
     * Package-private, unlike the other fields, so classes in this package can read the label id
     * without going through getTabLabelId.
     */
    String _descriptionId;

    private String _tabId;

    private String _supportedTypes;

    private String _featureIds;

    private String _enabledCmdId;

    private boolean _requireSingleSelector;

    public TabBeanImpl() {
        _switchMode = 0;
        _helpTopic = "";
        _helpType = "none";
        _partialUpdate = false;
        _tabRepresented = -999;
        _requireSingleSelector = false;
        // The id comes from whatever name the parent class holds during construction; string
        // concatenation renders null as "null", so an unset name yields nullId until setName
        // replaces it.
        _tabId = generateId(getName());
    }

    public void setTabRepresented(int currentTabRepresented) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setTabRepresented",
                    "Property value", String.valueOf(currentTabRepresented));
        _tabRepresented = currentTabRepresented;
    }

    public void setRequireSingleSelector(boolean currentRequireSingleSelector) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setRequireSingleSelector",
                    "Property value",
                    String.valueOf(currentRequireSingleSelector));
        _requireSingleSelector = currentRequireSingleSelector;
    }

    public int getTabRepresented() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getTabRepresented",
                    "Property value", String.valueOf(_tabRepresented));
        return _tabRepresented;
    }

    public boolean getRequireSingleSelector() {
        return _requireSingleSelector;
    }

    public void setTabName(String name) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "setTabName",
                    "Property value", name);
        _tabName = name;
    }

    public String getTabName() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "getTabName",
                    "Property value", String.valueOf(_tabRepresented));
        return _tabName;
    }

    public void setSwitchMode(int m) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "setSwitchMode",
                    "Property value", String.valueOf(m));
        _switchMode = m;
    }

    public int getSwitchMode() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "getSwitchMode",
                    "Property value", String.valueOf(_switchMode));
        return _switchMode;
    }

    public void setTabLabel(String desc) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "setTabLabel",
                    "Property value", desc);

        _description = desc;
    }

    public void setTabLabelId(String descId) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "setTabLabelId",
                    "Property value", descId);

        _descriptionId = descId;
    }

    public String getTabLabel() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "getTabLabel",
                    "Property value", _description);
        return _description;
    }

    public String getTabLabelId() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "getTabLabelId",
                    "Property value", _descriptionId);
        return _descriptionId;
    }

    public String getTabId() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "getTabId",
                    "Property value", _tabId);
        return _tabId;
    }

    public void setName(String name) {
        // The parent's name is set before the id is rebuilt, so the id always follows the latest
        // name.
        super.setName(name);
        _tabId = generateId(name);
    }

    /**
     * Appends a fixed suffix, for example the name general gives generalId; no check is made for
     * duplicates among sibling tabs.
     */
    private String generateId(String name) {
        return name + "Id";
    }

    /**
     * Always reports true; supported types and feature ids are not consulted here.
     */
    public boolean isAvailable() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "isAvailable",
                    "Property value", String.valueOf(true));
        return true;
    }

    /**
     * Stored as one raw string; nothing in this class splits or parses it.
     */
    public void setSupportedTypes(String supportedTypes) {
        _supportedTypes = supportedTypes;
    }

    public String getSupportedTypes() {
        return _supportedTypes;
    }

    public void setFeatures(String features) {
        _featureIds = features;
    }

    public String getFeatures() {
        return _featureIds;
    }

    public void setEnabledCmdId(String cmdId) {
        _enabledCmdId = cmdId;
    }

    public String getEnabledCmdId() {
        return _enabledCmdId;
    }

    /**
     * Returns null when the first ancestor that is not a tab is missing or is not a
     * TabManagerBean, so callers must handle null.
     */
    public TabManagerBean getTabManager() {
        Object res = null;
        WebComponent trav = getParent();
        // Skipping every TabBean ancestor lets a tab nested inside other tabs still find the
        // manager above them; for example tab, tab, manager returns that manager, and a null
        // parent ends the loop at once.
        while (trav instanceof TabBean) {
            trav = trav.getParent();
        }
        if (trav instanceof TabManagerBean) {
            res = (TabManagerBean) trav;
        }
        return (TabManagerBean) res;
    }

    /**
     * Only a parent status of 1 is remapped, to 3; every other value passes through unchanged.
     */
    public int getXMLStatus() {
        int status = super.getXMLStatus();
        if (status == 1) {
            status = 3;
        }
        return status;
    }

    /**
     * Adds only entry and exit tracing around the parent's serialization.
     */
    protected void doFlatState(FlatStateSerializer serializer, int flags, FlatStateTokenizer tokenizer) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.TabBeanImpl", "doFlatState", new Object[]{serializer, String.valueOf(flags), tokenizer});
        super.doFlatState(serializer, flags, tokenizer);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.beans.TabBeanImpl", "doFlatState");
    }

    /**
     * Every tab reports itself as an editor, whatever its settings.
     */
    public boolean isEditor() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "isEditor",
                    "Property value", Boolean.TRUE);
        return true;
    }

    /**
     * Pure delegation; the tab adds no child state of its own.
     */
    public void addChildStateInfo(ParameterBuilder pb, int flags) {
        super.addChildStateInfo(pb, flags);
    }

    /**
     * Tabs get a SysEventHandler as their default handler instead of whatever the parent class
     * would build.
     */
    protected WebEventHandler newDefaultEventHandler() {
        return new SysEventHandler();
    }

    /**
     * Plain flag with no tracing; false from the constructor until set.
     */
    public void setPartialUpdate(boolean isPartialUpdate) {
        _partialUpdate = isPartialUpdate;
    }

    public boolean isPartialUpdate() {
        return _partialUpdate;
    }
    /**
     * The parameter shadows the field, so the assignment needs this to reach the field.
     */
    public void setHelpType(String _helpType) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "setHelpType",
                    "Property value", _helpType);
        this._helpType = _helpType;
    }

    public String getHelpType() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "getHelpType",
                    "Property value");
        return _helpType;
    }

    /**
     * Same shadowing as setHelpType: without this the assignment would only overwrite the
     * parameter.
     */
    public void setHelpTopic(String _helpTopic) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "setHelpTopic",
                    "Property value", _helpTopic);
        this._helpTopic = _helpTopic;
    }

    public String getHelpTopic() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.TabBeanImpl", "getHelpTopic",
                    "Property value");
        return _helpTopic;
    }
}
