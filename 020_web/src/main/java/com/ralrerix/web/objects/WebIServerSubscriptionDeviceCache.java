/*
 * Keeps one shared cache of device look-up tables built from the subscription server's device
 * list. When a value is needed, load asks the server for every device of the hint's session,
 * parses the returned XML with that session's factory, and hands the list to a new look-up, which
 * sorts it and indexes it by ID. Server errors and parse errors both surface as CacheException,
 * and get only narrows the cached value to the look-up type.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;
import com.ralrerix.webapi.MSTRWebAPIException;

class WebIServerSubscriptionDeviceCache extends SessionCacheBase
{

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach the
     * cache.
     */
    private static WebIServerSubscriptionDeviceCache theInstance = new WebIServerSubscriptionDeviceCache();

    private WebIServerSubscriptionDeviceCache()
    {
        super("idvc");
    }

    static WebIServerSubscriptionDeviceCache getInstance()
    {
        return theInstance;
    }

    protected Object load(CacheHint hint)
        throws CacheException
    {
        WebIServerSubscriptionDeviceLookUpImpl lookUp = new WebIServerSubscriptionDeviceLookUpImpl();
        // The hint must be a WebSessionInfo; any other hint fails here with ClassCastException
        // before the server is contacted.
        WebSessionInfo sessionInfo = (WebSessionInfo)hint;
        IDSSXMLSubscriptionServer subscriptionServer = WebUtils.getSubscriptionServer();
        try
        {
            String devicesXml = subscriptionServer.GetAllDevices(sessionInfo.getSessionID());
            WebObjectsFactory factory = sessionInfo.getFactory();
            DevicesParser parser = new DevicesParser(factory, 4095);
            SimpleListImpl devices = (SimpleListImpl)parser.getDevices(devicesXml);
            lookUp.populate(devices);
        }
        catch(MSTRWebAPIException e)
        {
            // Both failure types are wrapped the same way, so callers of get only need to handle
            // CacheException.
            throw new CacheException(e);
        }
        catch(WebObjectsException e)
        {
            throw new CacheException(e);
        }
        return lookUp;
    }

    public WebIServerSubscriptionDeviceLookUp get(CacheHint hint)
        throws CacheException
    {
        return (WebIServerSubscriptionDeviceLookUp)super.get(hint);
    }
}
