/*
 * Configuration node mc that groups three child configurations registered under the short names
 * ec, gc and mbc, and returns each one through a typed getter. It also has a mergedWithMapConfig
 * flag that lives in a Java field, not an XML attribute. The flag starts false on every new
 * instance and changes only through setMergedWithMapConfig.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.config.google.GoogleConfigurationInfo;
import com.ralrerix.web.config.mapbox.MapBoxConfigurationInfo;

public class MultiMapConfigurationInfo extends AbstractConfigurationElement {
    
    public static final String NODE_MAPCONFIGURATION = "mc";
    
    private boolean mergedWithMapConfig = false;
    
    public MultiMapConfigurationInfo() {
        setNodeName(NODE_MAPCONFIGURATION);
        // Each getter below passes the same short name to getElement and casts the result, so a
        // name changed here must also change in its getter.
        registerElement("ec", ESRIConfigurationInfo.class);
        registerElement("gc", GoogleConfigurationInfo.class);
        registerElement("mbc", MapBoxConfigurationInfo.class);
    }
    
    @Override
    /**
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#getKeyAttribute()
     */
    protected String getKeyAttribute() {
        return null; // no attribute
    }
    
    public ESRIConfigurationInfo getESRIConfiguration() {
        return (ESRIConfigurationInfo) getElement("ec");
    }
    
    public GoogleConfigurationInfo getGoogleConfiguration() {
        return (GoogleConfigurationInfo) getElement("gc");
    }
    
    public MapBoxConfigurationInfo getMapBoxConfiguration() {
        return (MapBoxConfigurationInfo) getElement("mbc");
    }
    
    /**
     * Returns true if MapConfig is merged to MultiMapConfig.
     */
    public boolean isMergedWithMapConfig() {
        return mergedWithMapConfig;
    }
    
    public void setMergedWithMapConfig(boolean mergedWithMapConfig) {
        this.mergedWithMapConfig = mergedWithMapConfig;
    }
   
}
