/*
 * Holds the background sync options as five setting objects: an enabled flag, an update interval,
 * a time of day, and Wi-Fi-only and charging-only flags. loadFromXML pushes a BssHandler on the
 * parser, and that handler matches child elements at depth 1 and loads each into its setting.
 * getBlockRepresentation builds one block from the enabled flag, time of day and update interval.
 * getCopy duplicates all five settings through their own getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class BackgroundSyncSettingsImpl
{
    private static final boolean TRANSMIT_CLIENT_SETTINGS = false;

    // Default values for Background Sync
    public static final boolean DEFAULT_ENABLED = false;
    public static final int DEFAULT_UPDATE_INTERVAL = 4;
    public static final int DEFAULT_TIME_OF_DAY = 0;
    public static final boolean DEFAULT_WIFI_ONLY = false;
    public static final boolean DEFAULT_CHARGING_ONLY = false;


    //Settings
    private BooleanSettingImpl isEnabled = new BooleanSettingImpl(DEFAULT_ENABLED);
    private IntegerSettingImpl updateInterval = new IntegerSettingImpl(DEFAULT_UPDATE_INTERVAL);
    private IntegerSettingImpl timeOfDay = new IntegerSettingImpl(DEFAULT_TIME_OF_DAY);
    private BooleanSettingImpl ifWifiOnly = new BooleanSettingImpl(DEFAULT_WIFI_ONLY);
    private BooleanSettingImpl ifChargingOnly = new BooleanSettingImpl(DEFAULT_CHARGING_ONLY);

    BackgroundSyncSettingsImpl()
    {}

    private BackgroundSyncSettingsImpl(BackgroundSyncSettingsImpl src)
    {
        // Each field has already been set to a default by its initialiser, and is replaced here
        // with a copy of the matching setting in src.
        this.isEnabled = src.isEnabled.getCopy();
        this.updateInterval = src.updateInterval.getCopy();
        this.timeOfDay = src.timeOfDay.getCopy();
        this.ifChargingOnly = src.ifChargingOnly.getCopy();
        this.ifWifiOnly = src.ifWifiOnly.getCopy();
    }

    BackgroundSyncSettingsImpl getCopy()
    {
        return new BackgroundSyncSettingsImpl(this);
    }

    void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs)
            throws SAXException
    {
        // Pushes a new BssHandler bound to this object, so that handler's branches write into this
        // instance's settings.
        parser.pushContentHandler(new BssHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext ctx)
    {
        // Starts from a new block made by the context's factory and adds the nested blocks under
        // ebs, tod and ui, the same names the handler reads.
        Block result = ctx.getBlockFactory().newBlock();

        result.setOrCreateProperty("ebs",    "Block", isEnabled.getBlockRepresentation(ctx));
        result.setOrCreateProperty("tod",    "Block", timeOfDay.getBlockRepresentation(ctx));
        result.setOrCreateProperty("ui",     "Block", updateInterval.getBlockRepresentation(ctx));

        return result;
    }

    // Reads the background sync child elements into the settings above.
    private class BssHandler extends AbstractHandler
    {
        protected void doStartElement(String uri, String localName,
                String qName, AttributesXt attrs)
                throws Exception
        {
            // Only depth 1 elements are matched. Each of ebs, tod, ui, co and wo goes to exactly
            // one setting, and any other name is passed over.
            if(depth == 1)
            {
                if(localName.equals("ebs"))
                {
                    isEnabled.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("tod"))
                {
                    timeOfDay.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("ui"))
                {
                    updateInterval.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("co"))
                {
                    ifChargingOnly.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("wo"))
                {
                    ifWifiOnly.loadFromXML(parser, localName, attrs);
                }
            }
        }

        /**
         * The matched settings are loaded in doStartElement, so nothing is done when an element
         * closes.
         */
        protected void doEndElement(String uri, String localName, String qName)
                throws Exception
        {
        }
    }
}
