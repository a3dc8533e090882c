package com.ralrerix.web.objects;

/**
 * Cache delivery settings; each enum has both an enum setter and an int setter, and the int form
 * presumably follows the ordinal position.
 */
public interface WebSubscriptionDeliveryModeCacheProperties extends
		WebSubscriptionDeliveryModeProperties {
	
	/**
	 * clientType for cache, correspond to mobile clients
	 * 
	 * @return mobile client type
	 */
	int getMobileClientType();
	/**
	 * Mobile client type for the cache, returned by getMobileClientType.
	 */
	void setMobileClientType(int mobileClientType);
	
	void setMessageTitle(String messageTitle);
	
	CacheType getCacheType();
	/**
	 * 
	 * @return boolean whether this delivery mode has shortcut cache type
	 */
	boolean isShortcutCacheType();
	void setCacheType(CacheType cacheType);
	/**
	 * Int overload of the CacheType setter.
	 */
	void setCacheType(int cacheType);
	
	ShortcutCacheFormat getShortcutCacheFormat();
	void setShortcutCacheFormat(ShortcutCacheFormat format);
	/**
	 * Int overload of the ShortcutCacheFormat setter.
	 */
	void setShortcutCacheFormat(int format);
	
	/**
	 * A flag kept apart from the format enum, with a getter and setter of its own.
	 */
	int getShortcutCacheFormatJsonSelectedFlag();
	void setShortcutCacheFormatJsonSelectedFlag(int flag);
	
	/**
	 * An int is used here even though the name reads as a yes/no choice.
	 */
	void setIsAllConsumers(int isAllConsumer);
	int getIsAllConsumers();
	
	/**
	 * Declaration order matters if these values are matched to ints by position, and RESERVED
	 * occupies the first slot.
	 */
	public enum ShortcutCacheFormat {
		
		/**
		 * Reserved.
		 */
		RESERVED,
		
		/**
		 * JSON format.
		 */
		JSON,
		
		/**
		 * Binary format.
		 */
		BINARY,
		
		/**
		 * Both formats.
		 */
		BOTH
	}

	/**
	 * Declaration order matters in the same way, and SHORTCUTWITHBOOKMARK must stay last.
	 */
	public enum CacheType {
		
		/**
		 * Reserved.
		 */
		RESERVED,
		
		/**
		 * Shortcut cache.
		 */
		SHORTCUT,
		/**
		 * Bookmark cache.
		 */
		BOOKMARK,
		/**
		 * Shortcut cache with bookmark index.
		 */
		SHORTCUTWITHBOOKMARK
	}
}
