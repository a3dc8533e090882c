package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSessionInfo;

/**
 * The base object bean event handler class.
 * @defid ObjectEventHandlerImpl
 * @exclude
 */
abstract class ObjectEventHandlerImpl extends SysEventHandler implements EnumObjectBeanEvents
{
    /**
     * @label Current event
     */
    private WebEvent _event = null;
    
    private static final String CLASSNAME = "com.ralrerix.web.beans.ObjectEventHandlerImpl";

    /**
     * @label Object bean.
     * @supplierCardinality 1
     * @clientCardinality 1..*
     * @supplierQualifier objectBeans
     * @link aggregation
     */
    private ObjectBean _ob;

    /**
     * Create a new event handler
     */
    public ObjectEventHandlerImpl()
    {
        super();
    }

    /**
     * Handles the object set id event (1001) here.
     * Let the super class do the other event types.
     * @methodType command
     */
    public boolean processRequest(RequestKeys requestKeys) throws WebException
    {
        final String methodName = "processRequest";
        final boolean isLoggable = Log.logger.isLoggable(Level.FINE);
        
        if (isLoggable)
        {
            Log.logger.entering(CLASSNAME, methodName, new Object[]{ requestKeys });
        }
        
        boolean result = false;
        
        try
        {
            // Get the object bean this handler is attached to.
            _ob = (ObjectBean) getWebComponent();
            // Only event 1001 is handled here; every other event ID falls through to the
            // superclass. A missing bean or null request keys throws instead of returning false.
            if (_ob != null)
            {
                if (requestKeys != null)
                {
                    _event = getWebEvent(requestKeys);
                    // A null event means the request holds no event for this handler, so nothing
                    // is done and the result stays false.
                    if (_event != null)
                    {
                        switch (_event.getID())
                        {
                            case 1001:
                                {
                                    String id = getArgumentValue(1001);
                                    if (id != null && id.length() != 0)
                                    {
                                        // The object ID is set before the flags are parsed, so a
                                        // bad flags argument still leaves the new ID on the bean
                                        // when the exception is thrown.
                                        _ob.setObjectID(id);
            
                                        String flagsString = getArgumentValue(1003);
                                        if (flagsString != null && flagsString.length() > 0)
                                        {
                                            try
                                            {
                                                // An explicit flags argument replaces the bean's
                                                // flags outright, while the branch below keeps the
                                                // current bits. For example "4" gives 4, but with no
                                                // argument current flags 6 become 7.
                                                int newFlags = Integer.parseInt(flagsString);
                                                _ob.setFlags(newFlags);
                                            }
                                            catch (NumberFormatException nfex)
                                            {
                                                WebException e = new WebException("Illegal object flags " + flagsString, nfex);
                                                // A flags value that is not a decimal int, such as
                                                // "abc", is logged and rethrown as a WebException
                                                // carrying the parse error.
                                                Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "EXCEPTION", e);
                                                throw e;
                                            }
                                        }
                                        else
                                        {
                                            // no flags given: turn on flag bit 1
                                            int newFlags = _ob.getFlags() | 1;
                                            _ob.setFlags(newFlags);
                                        }
            
                                        result = true;
                                    }
                                    else
                                    {
                                        // An empty ID is rejected the same way as a missing one.
                                        WebException e = new WebException("No object id specified.");
                                        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "EXCEPTION", e);
                                        throw e;
                                    }
                                }
                                break;
                            default:
                                // Non-1001 events still go through the superclass with the same
                                // request keys, so its return value becomes this handler's result.
                                result = super.processRequest(requestKeys);
                                break;
                        }
                    }
                }
                else
                {
                    final WebException e = new WebException("Null RequestKeys object.");
                    Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "EXCEPTION", e);
                    throw e;
                }
            }
            else
            {
                final WebException e = new WebException("Null ObjectBean this event handler attached");
                Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "EXCEPTION", e);
                throw e;
            }
        }
        finally
        {
            if (isLoggable)
            {
                // The result is logged in the finally block, so on an exception the exit trace
                // shows false.
                Log.logger.exiting(CLASSNAME, methodName, String.valueOf(result));
            }
        }
        
        return result;
    }

    /**
     * Get the objects factory associated with this object.
     * @methodType get
     */
    protected WebObjectsFactory getObjectsFactory() throws IllegalStateException
    {
        final String methodName = "getObjectsFactory";
        
        // This uses the bean stored by the last processRequest or setObjectBean call. If neither
        // has run, _ob is null and this throws a NullPointerException rather than the
        // IllegalStateException below.
        WebSessionInfo snapshotInfo = _ob.getSessionInfo();
        WebObjectsFactory factory;
        
        if (snapshotInfo != null)
        {
            factory = snapshotInfo.getFactory();
        }
        else
        {
            final IllegalStateException e = new IllegalStateException("Null WebSessionInfo.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "EXCEPTION", e);
            throw e;
        }
        
        return factory;
    }

    /**
     * Get the object source to go against.
     * @methodType get
     */
    protected WebObjectSource getObjectSource()
    {
        return getObjectsFactory().getObjectSource();
    }

    /**
     * Get a webobject from the source.
     * @methodType get
     */
    protected WebObjectInfo getObject(String objectID, int objectType) throws WebObjectsException
    {
        // The bean's block, level and flag settings are pushed onto the source before every fetch.
        return getObject(_ob, getObjectSource(), objectID, objectType);
    }

    /**
     * Get a webobject from the source.
     * @methodType get
     */
    protected WebObjectInfo getObject(String objectID, int objectType, int flags) throws WebObjectsException
    {
        return getObject(_ob, getObjectSource(), objectID, objectType, flags);
    }

    /**
     * Get a webobject from a particular source.  This has the advantage that the
     * settings on the object bean can get applied to the source, so for example
     * the level and block settings will apply.
     * @methodType get
     */
    synchronized static WebObjectInfo getObject(ObjectBean ob, WebObjectSource source, String objectID, int objectType) throws WebObjectsException
    {
        // This must run before source.getObject so that the bean's block, level and flags shape
        // this fetch.
        applyLocalSettings(ob, source);
        return source.getObject(objectID, objectType);
    }

    /**
     * Get a webobject from a particular source.  This has the advantage that the
     * settings on the object bean can get applied to the source, so for example
     * the level and block settings will apply.
     * @methodType get
     */
    synchronized static WebObjectInfo getObject(ObjectBean ob, WebObjectSource source, String objectID, int objectType, int objectFlags) throws WebObjectsException
    {
        applyLocalSettings(ob, source);
        // The explicit objectFlags go to getObject, but the bean's own flags were still set on the
        // source just before.
        return source.getObject(objectID, objectType, objectFlags);
    }

    /**
     * Apply the current settings of an object bean to the object source.
     * @methodType set
     */
    static void applyLocalSettings(ObjectBean currentBean, WebObjectSource source)
    {
        // If either argument is null the source keeps whatever settings it already had.
        if (currentBean != null && source != null)
        {
            int blockBegin = currentBean.getBlockBegin();
            int blockCount = currentBean.getBlockCount();
            int level = currentBean.getLevel();
            int flags = currentBean.getFlags();

            source.setBlockBegin(blockBegin);
            source.setBlockCount(blockCount);
            source.setLevel(level);
            source.setFlags(flags);
        }
    }

    /**
     * Set the object bean.
     * @param ob The new object bean.
     * @methodType set
     */
    protected void setObjectBean(ObjectBean ob)
    {
        _ob = ob;
    }

    /**
     * Convenience method to get an event argument.
     * @methodType get
     */
    private String getArgumentValue(int id)
    {
        // This reads from the event stored by processRequest, so it is only valid after _event has
        // been set there.
        return _event.getArgumentValue(id);
    }

    /**
     * Get the inbox source to go against.
     * @methodType get
     */
    protected WebInboxSource getInboxSource()
    {
        return getObjectsFactory().getInboxSource();
    }

    /**
     * Initialize the events.
     * @methodType init
     */
    protected void initEvents()
    {
        // The isInitialized check makes repeated calls do nothing.
        if (isInitialized())
        {
            return;
        }

        int handlerType = getHandlerType();
        // The handler's own type is set up first, then type 1. When the handler type is already 1,
        // it is only initialized once.
        initEvents(handlerType);

        // also initialize the events of handler type 1
        if (handlerType != 1)
        {
            initEvents(1);
        }
    }
}
