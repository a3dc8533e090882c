package com.ralrerix.web.beans;

import com.ralrerix.utils.config.AbstractElementList;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;

/**
 * The top level of the Java Bean System XML Definition model. It provides a
 * list of all the bean types and their associated javabeans handled by the
 * system. It also implements the functionality to initialize application
 * specific.
 * 
 * @see EventHandlerInfo
 */
public class EventHandlersCatalog extends AbstractElementList
{
    private static final String CLASS_NAME =
        "com.ralrerix.web.beans.EventHandlersCatalog";
    
    /**
     * String to identify the very first node in the Java Bean System XML file.
     */
    public static final String NODE_EVENT_HANDLERS = "eventHandlers";
    
    /**
     * The string that represents the version of Java Bean events XML
     * specification
     */
    public static final String ATT_VERSION = "version";

    /**
     * Default name value for the XML file that defines the java bean events
     */
    public final static String EVENTS_XML_FILE = "mdBeanEvents.xml";

    /**
     * Loads its entries from the mdBeanEvents.xml resource when built. A load failure is only
     * logged as a warning, so the catalog can come out empty or only partly filled, and callers
     * must allow for lookups returning null.
     */
    public EventHandlersCatalog()
    {
        super();
        setNodeName(NODE_EVENT_HANDLERS);
        try
        {
            initFromResource(EVENTS_XML_FILE);
        }
        catch (ConfigException e)
        {
            Log.logger.logp(
                Level.WARNING,
                CLASS_NAME,
                "<init>",
                "EXCEPTION",
                e);
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractElementList#getListClass()
     */
    protected Class getListClass()
    {
        return EventHandlerInfo.class;
    }

    public String getVersion()
    {
        return getStrAttribute(ATT_VERSION);
    }

    public void setVersion(String version)
    {
        setStrAttribute(ATT_VERSION, version);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractElementList#getListNodeName()
     */
    protected String getListNodeName()
    {
        return EventHandlerInfo.NODE_EVENT_HANDLER;
    }

    /**
     * The type is looked up through its decimal string, the same form as the key built from the
     * handler's type attribute.
     */
    public EventHandlerInfo getEventHandler(int type)
    {
        return (EventHandlerInfo) get(Integer.toString(type));
    }

    public EventHandlerInfo newEventHandler(int type)
    {
        EventHandlerInfo info = null;
        info = new EventHandlerInfo(type);
        // Adding a type that is already present replaces its existing handler along with that
        // handler's events.
        put(info.getKey(), info);
        return info;
    }

    public void deleteEventHandler(int type)
    {
        if (get(Integer.toString(type)) != null)
            delete(Integer.toString(type));
    }
}
