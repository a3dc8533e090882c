/*
 * Extends the general mobile settings with Android map options and a nested background sync group,
 * held as five setting objects alongside those of the base class. getBlockRepresentation adds
 * these five to the block the base class builds, using short names. The handler returned by
 * getHandler reads XML elements of the same names back into the same objects. The copy
 * constructor, reached through getCopy, duplicates the base settings and the Android settings
 * together, so a copy keeps its Android type.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.blocks.Block;

class AndroidGeneralSettingsImpl
    extends GeneralSettingsImpl
{
    // Default values for Android
    private static final boolean DEFAULT_GOOGLE_MAPS_ENABLED = false;
    private static final boolean DEFAULT_GOOGLE_MAP_KEY_PREMIERE = false;
    private static final String DEFAULT_GOOGLE_MAP_KEY = "";
    private static final String DEFAULT_GOOGLE_MAP_KEY_URL = "";

    // Setting
    private final BooleanSettingImpl _googleMapsEnabled;
    private final BooleanSettingImpl _googleMapKeyIsPremiere;
    private final StringSettingImpl _googleMapKey;
    private final StringSettingImpl _googleMapKeyUrl;
    /**
     * The whole background sync group is one field: it is written as one nested block and read
     * through its own handler.
     */
    private final BackgroundSyncSettingsImpl _bss;

    AndroidGeneralSettingsImpl()
    {
        // Initial Android Settings
        _googleMapsEnabled = new BooleanSettingImpl(DEFAULT_GOOGLE_MAPS_ENABLED);
        _googleMapKeyIsPremiere = new BooleanSettingImpl(DEFAULT_GOOGLE_MAP_KEY_PREMIERE);
        _googleMapKey = new StringSettingImpl(DEFAULT_GOOGLE_MAP_KEY);
        _googleMapKeyUrl = new StringSettingImpl(DEFAULT_GOOGLE_MAP_KEY_URL);
        _bss = new BackgroundSyncSettingsImpl();
    }

    protected AndroidGeneralSettingsImpl(AndroidGeneralSettingsImpl src)
    {
        // The base class copies its own settings first, then each Android setting is duplicated
        // through its own getCopy.
        super(src);
        _googleMapsEnabled = src._googleMapsEnabled.getCopy();
        _googleMapKeyIsPremiere = src._googleMapKeyIsPremiere.getCopy();
        _googleMapKey = src._googleMapKey.getCopy();
        _googleMapKeyUrl = src._googleMapKeyUrl.getCopy();
        _bss = src._bss.getCopy();
    }

    @Override
    GeneralSettingsImpl getCopy()
    {
        // Overriding keeps copying polymorphic: copying this object through the base type still
        // yields an AndroidGeneralSettingsImpl with all five Android settings.
        return new AndroidGeneralSettingsImpl(this);
    }

    @Override
    Block getBlockRepresentation(BlockGenerationContext ctx)
    {
        // The base block already holds the shared settings. The five names added below match the
        // elements the handler dispatches on, so for example gme written here is read back by the
        // gme branch.
        Block result = super.getBlockRepresentation(ctx);

        // Block Name                       Actual Tag Name
        result.setOrCreateProperty(              "gme",    "Block", _googleMapsEnabled.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "gmk",    "Block", _googleMapKey.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "gmpk",   "Block", _googleMapKeyIsPremiere.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "gmu",    "Block", _googleMapKeyUrl.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "bss",    "Block", _bss.getBlockRepresentation(ctx));

        return result;
    }

    @Override
    protected GeneralSettingsHandler getHandler()
    {
        // Each call makes a new inner handler bound to this instance, so parsed values land in
        // this object's fields.
        return new AndroidGeneralSettingsHandler();
    }

    protected class AndroidGeneralSettingsHandler
        extends GeneralSettingsHandler
    {
        protected AndroidGeneralSettingsHandler()
        {
        }

        @Override
        protected void doStartElement(String uri, String localName,
                String qName, AttributesXt attrs)
                throws Exception
        {
            // Base handling runs first so the shared general elements are still read, and the
            // Android branches below only add to it.
            super.doStartElement(uri, localName, qName, attrs);

            // Only elements at depth 1 are matched. A name at that depth that fits no branch is
            // passed over and leaves every setting unchanged.
            if (depth == 1)
            {
                if (localName.equals("gme"))
                {
                    _googleMapsEnabled.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("gmpk"))
                {
                    _googleMapKeyIsPremiere.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("gmk"))
                {
                    _googleMapKey.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("gmu"))
                {
                    _googleMapKeyUrl.loadFromXML(parser, localName, attrs);
                }
                else if("bss".equals(localName))
                {
                    // bss opens a nested group, and its loadFromXML pushes its own handler on the
                    // parser for the child elements.
                    _bss.loadFromXML(parser, localName, attrs);
                }
            }
        }
    }
}
