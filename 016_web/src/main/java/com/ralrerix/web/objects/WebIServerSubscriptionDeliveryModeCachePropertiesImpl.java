/*
 * Describes cache delivery: getMode reports 64, and only the keys in delProps count as delivery
 * settings. The message title goes into the shared property map under "Subject". The cache type,
 * shortcut format, mobile client type, JSON flag and all-consumers value are held in plain fields.
 * The integer setters pick an enum constant by ordinal.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

class WebIServerSubscriptionDeliveryModeCachePropertiesImpl extends
        WebIServerSubscriptionDeliveryModePropertiesImpl implements
        WebSubscriptionDeliveryModeCacheProperties {

    /**
     * Only key membership matters; every value is null.
     */
    private static final HashMap<String, String> delProps = new HashMap<String, String>(
            4);
    static {
        // properties that belong to the delivery settings
        delProps.put("expiration_date", null);
        delProps.put("ExecutionFlags", null);
        delProps.put("expiration_timezone", null);

    }

    /**
     * Defaults: client type 2, RESERVED cache type and format, JSON flag 1, all-consumers 0.
     */
    private int mobileClientType = 2;
    private CacheType cacheType = CacheType.RESERVED;
    private ShortcutCacheFormat shortcutCacheFormat = ShortcutCacheFormat.RESERVED;
    private int jsonSelectedFlag = 1;
    private int isAllConsumers = 0;

    @Override
    boolean isDeliverySettingsProperty(String property) {
        return delProps.containsKey(property);
    }

    @Override
    public int getMode() {
        return 64;
    }

    @Override
    public void setMessageTitle(String title) {
        setStringValue("Subject", title);
    }

    @Override
    public int getMobileClientType() {
        return this.mobileClientType;
    }

    @Override
    public void setMobileClientType(int clientType) {
        this.mobileClientType = clientType;
    }

    @Override
    public CacheType getCacheType() {
        return this.cacheType;
    }

    @Override
    public boolean isShortcutCacheType() {
        // Compares ordinals, so only SHORTCUT and SHORTCUTWITHBOOKMARK return true.
        if (cacheType.ordinal() == CacheType.SHORTCUT.ordinal()
                || cacheType.ordinal() == CacheType.SHORTCUTWITHBOOKMARK
                        .ordinal()) {
            return true;
        }
        return false;
    }

    @Override
    public void setCacheType(CacheType ct) {
        this.cacheType = ct;
    }

    @Override
    public void setCacheType(int type) {
        // Picks the constant whose ordinal equals type; for example, 0 selects the first declared
        // constant. A negative or too-large value leaves cacheType unchanged without any error.
        for (CacheType ct : CacheType.values()) {
            if (ct.ordinal() == type) {
                setCacheType(ct);
                return;
            }
        }
    }

    @Override
    public ShortcutCacheFormat getShortcutCacheFormat() {
        return this.shortcutCacheFormat;
    }

    @Override
    public void setShortcutCacheFormat(ShortcutCacheFormat tt) {
        this.shortcutCacheFormat = tt;
    }

    @Override
    public void setShortcutCacheFormat(int format) {
        // Same ordinal lookup as setCacheType(int); an out-of-range value keeps the current
        // format.
        for (ShortcutCacheFormat ft : ShortcutCacheFormat.values()) {
            if (ft.ordinal() == format) {
                setShortcutCacheFormat(ft);
                return;
            }
        }
    }

    @Override
    public int getShortcutCacheFormatJsonSelectedFlag() {
        return jsonSelectedFlag;
    }

    @Override
    public void setShortcutCacheFormatJsonSelectedFlag(int jsonSelectedFlag) {
        this.jsonSelectedFlag = jsonSelectedFlag;
    }

    @Override
    public int getIsAllConsumers() {
        return isAllConsumers;
    }

    @Override
    public void setIsAllConsumers(int isAllConsumers) {
        this.isAllConsumers = isAllConsumers;
    }
}
