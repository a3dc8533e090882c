package com.ralrerix.web.beans;

import com.ralrerix.utils.GZIPHelper;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.transform.StyleRequestContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class AbstractWebComponent extends AbstractTransformable implements WebComponent
{
    private static final String PATH_SEPARATOR = ".";

    private String _name;
    
    /**
     * The default persist mode is 2, the only mode under which addStateInfo writes state and
     * hasChanged compares state text.
     */
    private int _persistFlag = 2;

    private WebComponent _parentComponent;
    
    private WebEventHandler _eventHandler;
    
    private HashList _childList = new HashList();

    private int _outputFormat;

    private boolean _handledRequest;

    private Boolean _hasChanged = null;

    protected boolean _hasJustOpened = false;
    
    private int _defaultStateLevel = 0;

    private Map _cachedFeatures = new HashMap();
    
    private boolean _needEventHandler = true;


    /**
     * this holds the last restored state of the bean and is used in
     * hasChanged
     */
    private String _lastState = "";

    // Cached states, one per state level
    private String[] _pureState = new String[3];
    
    private static final String CLASSNAME  = "com.ralrerix.web.beans.AbstractWebComponent"; //$NON-NLS-1$

    // static box for a serial number for naming components without names
    private static final IDCounter counter = new IDCounter();
   
    private boolean _isCyclic = false;
    
    


    

    private static class IDCounter
    {
        /**
         * The counter is shared across all components and only advances under the instance lock.
         * Names are hexadecimal, for example the eleventh component gets "wca". When the int
         * wraps, names repeat.
         */
        static int count = 0;

        synchronized String getID()
        {
            return Integer.toHexString(count++);
        }
    }

    public AbstractWebComponent()
    {
        this(true);
    }
    
    protected AbstractWebComponent(boolean needDefaultEventHandler)
    {
        super();
        _needEventHandler = needDefaultEventHandler;
        // Every component starts with a generated name, so setParent can register it even when no
        // name is ever set.
        setName("wc" + counter.getID()); //$NON-NLS-1$
    }

    void setHandledRequest(boolean b)
    {
        _handledRequest = b;
    }

    /**
     * This method gets the name of the component used rather heavily def of
     * component names is wc followed by the N'th increment from the static
     * counter on AbstractWebComponent
     */
    public String getName()
    {
        final String methodName = "getName"; //$NON-NLS-1$
        String returnValue = _name;

        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, methodName, "Property value", returnValue);
        }

        return returnValue;
    }

    /**
     * Clears the cached data of this component so that it gets recollected.
     */
    public void collectData() throws WebBeanException
    {
        clearCaches();
    }
    
    private void clearCaches()
    {
        if (_cachedFeatures != null)
        {
            _cachedFeatures.clear();
        }
        
        if (_features != null) 
        {
            try {
                ((AbstractWebFeatures)_features).flushCache();
            }
            
            catch (ClassCastException e)
            {
                Log.logger.logp(Level.WARNING, CLASSNAME, "clearCaches", "Could not flush features cache", e);
            }
        }
        
        invalidateTransformCache();
    }

    public void collectMinimalData() throws WebBeanException
    {
        clearCaches();
    }
    
    

    
    /**
     * set the name of the component changing a name should also be managed
     * within the ParentComponent since it manages a hashes array of children vs
     * names
     */
    public void setName(String name)
    {
        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "setName", "Property value", new Object[]
            { name });
        }
        _name = name;
    }

    public WebComponent getParent()
    {
        WebComponent returnValue = _parentComponent;

 
        return returnValue;
    }

    /**
     * Sets the parent component, removes this component from the previous
     * parent and registers it as a child of the new one.
     */
    public void setParent(WebComponent parent)
    {
        final String methodName = "setParent"; //$NON-NLS-1$
        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, methodName, "Property value", new Object[]
            { parent });
        }

        // The identity check ends the mutual recursion with addChild. addChild calls setParent,
        // and setParent calls addChild. The second round finds the parent already set, or the key
        // already present, and stops.
        if (_parentComponent != parent)
        {
            if (_parentComponent != null)
            {
                // The component is detached from its old parent before the new parent is recorded.
                _parentComponent.removeChild(this);
            }

            _parentComponent = parent;

            if(getName() != null && parent != null) 
            {
                WebComponent parentComponent = parent;
                // Registers under the current name. A later rename does not re-key the parent's
                // entry, which is why removeChild(WebComponent) matches by identity.
                parentComponent.addChild(getName(), this);
            }

            // Inherits the parent's context only when this component has none and the parent has
            // one. An existing context is never overwritten here.
            if (isBeanContextEmpty() && parent != null)
            {
                if (!parent.isBeanContextEmpty())
                {
                    setBeanContext(parent.getBeanContext());
                }
            }
        }

        
    }

    /**
     * @wbp.parser.clsld property="beanContext"
     * @param context
     */
    @Override
    public void setBeanContext(BeanContext context)
    {
        setBeanContext(context, false);
    }

    public void setBeanContext(BeanContext context, boolean overwrite)
    {
        super.setBeanContext(context);
        for (int i = 0; i < getChildCount(); i++)
        {
            WebComponent child = getChild(i);
            // Without overwrite, only children lacking a context receive the new one. With
            // overwrite, every direct child is reassigned. The recursive call uses the
            // single-argument form, so grandchildren follow the non-overwrite rule.
            if (child.isBeanContextEmpty() || overwrite)
            {
                // Recursively set child contexts.
                child.setBeanContext(context);
            }
        }
    }

    private String _targetBeanPath = null;

    private WebComponent _targetBean = null;

    /**
     * set the full name of the target bean this is used mostly when bean gets
     * cloned and therefore is not placed in the proper location
     */
    public void setTargetBeanPath(String name)
    {
        final String methodName = "setTargetBeanPath"; //$NON-NLS-1$
        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, methodName, "Property value", name);
        }

        this._targetBeanPath = name;
    }

    /**
     * get the full name of the target bean this is used mostly when bean gets
     * cloned and therefore is not placed in the proper location
     */
    public String getTargetBeanPath()
    {
        final String methodName = "getTargetBeanPath"; //$NON-NLS-1$
        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, methodName, "Property value", _targetBeanPath);
        }

        return this._targetBeanPath;
    }

    /**
     * set the target bean of this one
     * 
     * @param bean
     */
    public void setTargetBean(WebComponent bean)
    {
        final String methodName = "setTargetBean"; //$NON-NLS-1$
        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, methodName, "Property value", bean);
        }

        this._targetBean = bean;
    }

    /**
     * get the targeted bean of this one. if its not found based on the target
     * bean this will attempt to resolve by searching for the targetbeanpath
     */
    public WebComponent getTargetBean()
    {
        final String methodName = "getTargetBean"; //$NON-NLS-1$
        WebComponent returnValue = null;

        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASSNAME, methodName);
        }

        returnValue = _targetBean;
        if (returnValue == null)
        {
            if (getTargetBeanPath() != null)
            {
                // Falls back to a path search from the root when no bean was set. The result is
                // not stored, so the search runs again on every call.
                returnValue = getRoot().searchChild(getTargetBeanPath());
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASSNAME, methodName, returnValue);
        }

        return returnValue;
    }
    
    public boolean isBeanContextEmpty()
    {
        boolean returnValue = _beanContext == null;
        return returnValue;
    }

    /**
     * walk up the chain of parents to the root of the tree. all cells on a page
     * will have the same root.
     */
    public WebComponent getRoot()
    {
        WebComponent returnValue = null;
        final String methodName = "getRoot"; //$NON-NLS-1$

        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASSNAME, methodName);
        }
        try
        {
            // no parent is held by a node that is the root OR One that has not
            // been set correctly.
            if (_parentComponent == null)
            {
                returnValue = this;
            }
            else
            {
                returnValue = _parentComponent.getRoot();
            }
            return returnValue;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, methodName, returnValue);
            }
        }
    }

    /**
     * retrieve the full path of the component.
     */
    public String getPath()
    {
        final String methodName = "getPath"; //$NON-NLS-1$
        String returnValue = null;
        try
        {
            // Trace if tracing enabled
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, methodName);
            }

            if (_parentComponent == null)
            {
                returnValue = _name;
            }
            else
            {
                // For example, a child "g" under "rb" gets the path "rb.g". Names containing "."
                // make the path ambiguous for getChild.
                returnValue = _parentComponent.getPath() + PATH_SEPARATOR
                        + this._name;
            }
        }
        finally
        {
            // Trace if tracing enabled
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, methodName, returnValue);
            }
           
        }

        return returnValue;
    }

    /**
     * search for this event within this component. If no event
     * exists then go above to ancestors and search
     */
    public WebEvent getWebEvent(int eventId)
    {
        final String methodName = "getWebEvent"; //$NON-NLS-1$
        WebEvent returnValue = null;

        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASSNAME, methodName, new Object[]
            { String.valueOf(eventId) });
        }

        try
        {
            WebEvent event = null;
            // get the event from this component
            event = getEventFromThisComponent(eventId);

            // if no event has been found then look up to parents event
            if (event == null)
            {
                // climb ancestor hierarchy of components
                if (_parentComponent != null)
                {
                    // Handlers are searched from this component upward, so the nearest ancestor's
                    // event wins.
                    event = _parentComponent.getWebEvent(eventId);
                }
            }

            // found the one you might be looking for
            returnValue = event;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, methodName, returnValue);
            }
        }

        return returnValue;
    }

    /**
     * get first WebEvent that answers the event id
     */
    public WebEvent getWebEvent(int eventId, boolean searchAll)
    {
        final String methodName = "getWebEvent"; //$NON-NLS-1$
        WebEvent returnValue = null;
        try
        {
            // Trace if tracing enabled
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, methodName, new Object[]
                { String.valueOf(eventId), String.valueOf(searchAll) });
            }

            WebEvent event = null;
            event = getWebEvent(eventId);
            // The whole page is searched only after this component and its ancestors return
            // nothing.
            if (event == null && searchAll == true)
            {
                // Search all children in the page, starting from the root.
                event = searchChildrenForEvent(eventId, getRoot());
            }
            returnValue = event;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, methodName, returnValue);
            }
        }

        return returnValue;
    }

    /**
     * Looks for the event only in the event handler of this component.
     * 
     * @param eventId
     * @return the event if its found otherwise null
     */
    private WebEvent getEventFromThisComponent(int eventId)
    {
        WebEvent returnValue = null;

        if (getWebEventHandler() != null)
        {
            returnValue = getWebEventHandler().getWebEvent(eventId);
        }
        else
        {
            returnValue = null;
        }

        return returnValue;
    }

    /**
     * search all children of this component and its children if necessary finds
     * the first one and returns it. takes time to search the whole tree for the
     * first one
     * 
     * @param event
     * @param currentComponent
     * @return
     */
    private WebEvent searchChildrenForEvent(int event, WebComponent currentComponent)
    {
        WebEvent returnValue = null;
        int i = 0;
        if (returnValue == null)
        {
            // The search starts at the root's children and goes depth-first. The root's own
            // handler was already searched through the parent chain.
            for (i = 0; i < currentComponent.getChildCount(); i++)
            {
                // Every child must be an AbstractWebComponent, or the cast throws
                // ClassCastException.
                AbstractWebComponent child = (AbstractWebComponent) currentComponent
                        .getChild(i);
                returnValue = searchRecursivelyForEvent(event, child);
                if (returnValue != null)
                {
                    break;
                }
            }
        }
        return returnValue;
    }

    private WebEvent searchRecursivelyForEvent(int event,
            AbstractWebComponent currentComponent)
    {
        WebEvent returnValue = null;
        int i = 0;
        if (returnValue == null)
        {
            returnValue = currentComponent.getEventFromThisComponent(event);
            if (returnValue == null)
            {
                for (i = 0; i < currentComponent.getChildCount(); i++)
                {
                    AbstractWebComponent child = (AbstractWebComponent) currentComponent
                            .getChild(i);
                    returnValue = searchRecursivelyForEvent(event, child);
                    if (returnValue != null)
                    {
                        break;
                    }
                }
            }
        }
        return returnValue;
    }

    public WebEventHandler getWebEventHandler()
    {
        final String methodName = "getWebEventHandler"; //$NON-NLS-1$
        WebEventHandler returnValue = _eventHandler;

        if ((returnValue == null) && _needEventHandler)
        {
            // The flag is cleared before the factory runs, so the default handler is created at
            // most once. If newDefaultEventHandler returns null, later calls do not retry and keep
            // returning null.
            _needEventHandler = false;
            // The cast requires any non-null default handler to be a GenericEventHandler. Another
            // type throws ClassCastException here.
            returnValue = (GenericEventHandler)newDefaultEventHandler();
            if(returnValue != null)
            {
                setWebEventHandler(returnValue);
            }
        }

        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, methodName, "Property value", returnValue);
        }

        return returnValue;
    }

    public void setWebEventHandler(WebEventHandler eventHandler)
    {
        final String methodName = "setWebEventHandler"; //$NON-NLS-1$
        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, methodName, "Property value", new Object[]
            { eventHandler });
        }

        // Setting the same handler again is a no-op and does not re-bind it to this component.
        if (eventHandler != _eventHandler)
        {
     
            // _isCyclic guards against re-entry. setWebComponent(null) on the old handler may call
            // back into setWebEventHandler, and the flag stops that nested call from detaching the
            // old handler a second time.
            if (_eventHandler != null && !_isCyclic)
            {
                _isCyclic = true;
                _eventHandler.setWebComponent(null);
            }

            // The guard is reset unconditionally, so it only protects the detach step above.
            _isCyclic = false;
            
            _eventHandler = eventHandler;
            
            if (_eventHandler != null) 
            {
                WebComponent rootComponent = this;
                _eventHandler.setWebComponent(rootComponent);
            }
        }
    }

    public boolean handleRequest(RequestKeys requestKeys) throws WebException
    {
        final String methodName = "handleRequest"; //$NON-NLS-1$
        boolean returnValue = false;

        // Trace if tracing entry point
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, methodName, "ENTRY", new Object[]
            { requestKeys });
        }

        try
        {
            // This component may have a handler for some of the keys
            if (getWebEventHandler() != null)
            {
                // _handledRequest is set to true
                // whenever event handler handles a request
                _handledRequest = true;

                returnValue = getWebEventHandler().handleRequest(requestKeys);
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.logp(Level.FINER, CLASSNAME, methodName, "RETURN", String.valueOf(returnValue));
            }
        }

        return returnValue;
    }

    /**
     * the number of children for this item. each component might be dogfooded
     * like. Cell-&gt;Label, Title, or Grid, or Template-&gt;ColumnTemplate
     * entries for each column, row, Offset, etc, or even entries for
     * ElementRow And ElementColumn (which might get increasingly entuitive)
     */
    public int getChildCount()
    {
        final String methodName = "getChildCount"; //$NON-NLS-1$
        int returnValue = _childList.size();

        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, methodName, "Property value", String.valueOf(returnValue));
        }

        return returnValue;
    }

    /**
     * this allows for the inheriting object to add its state and allow each of
     * its children to do the same in typical beans save and restore is called
     * automatically however this might not be true so the bean will implement
     * this it will cycle its own data as well as data from each of its children
     * important: this method is typically only called from a public persistable
     * method.
     * 
     */
    public void addChildStateInfo(ParameterBuilder pb, int stateLevel)
    {
        // allow for the objects state to be added
        addStateInfo(pb, stateLevel);
        // get its list of children and invoke this same method on them
        Enumeration e = _childList.elements();
        while (e.hasMoreElements())
        {
            WebComponent child = (WebComponent) e.nextElement();
            // Here every descendant is saved at the caller's level, not its own default level.
            child.addChildStateInfo(pb, stateLevel);
        }
    }

    /**
     * this allows for the inheriting object to add its state and allow each of
     * its children to do the same in typical beans save and restore is called
     * automatically however this might not be true so the bean will implement
     * this it will cycle its own data as well as data from each of its children
     * important: this method is typically only called from a public persistable
     * method.
     * 
     */
    public void addChildStateInfo(ParameterBuilder pb)
    {
        // allow for the objects state to be added
        addStateInfo(pb, getDefaultStateLevel());
        // get its list of children and invoke this same method on them
        Enumeration e = _childList.elements();
        while (e.hasMoreElements())
        {
            WebComponent child = (WebComponent) e.nextElement();
            // Each child is routed through the protected hook, which subclasses can override to
            // change how a child writes its state. The default asks the child for its default
            // level.
            addChildStateInfo(pb, child);
        }
    }

    protected void addChildStateInfo(ParameterBuilder pb, WebComponent child)
    {
        child.addChildStateInfo(pb);
    }

    protected void addStateInfo(ParameterBuilder pb, int stateLevel)
    {
        // make sure the bean is persistible by the user.
        if (this instanceof RequestPersistable)
        {
            // Only components in persist mode 2 that implement RequestPersistable write their
            // state into the builder.
            if (getPersistMode() == 2)
            {
                // get the state from the bean itself if we have saved it
                // locally then get the saved value instead of generating it
                String state = _pureState[stateLevel];

                // An empty cached string is treated like no cache, so a component whose state is
                // empty regenerates it on every call.
                if (state == null || state.equals(""))
                { //$NON-NLS-1$
                    // The freshly generated state is cached even when it is empty. An empty entry
                    // still triggers regeneration next time because of the check above.
                    state = ((RequestPersistable) this).saveState(stateLevel);
                    // cache the state for later use
                    _pureState[stateLevel] = state;
                }
                // dont save out items that dont have states.
                if (state != null && !state.equals(""))
                { //$NON-NLS-1$
                    pb.addParameter(getName(), state);
                }
            }
        }
    }

    /**
     * this allows for the inheriting object to add its state and allow each of
     * its children to do the same in typical beans save and restore is called
     * automatically however this might not be true so the bean will implement
     * this it will cycle its own data as well as data from each of its children
     * important: this method is typically only called from a public persistable
     * method.
     * 
     */
    public void addChildStateInfo(ParameterBuilder pb, String state, int stateLevel)
    {
        // allow for the objects state to be added
        // make sure the bean is persistible by the user.
        if (this instanceof RequestPersistable)
        {
            if (getPersistMode() == 2)
            {
                // dont save out items that dont have states.
                if (state != null && !state.equals(""))
                { //$NON-NLS-1$
                    // The state passed in replaces the generated state for this component only.
                    // Children still generate their own.
                    pb.addParameter(getName(), state);
                }
            }
        }
        // get its list of children and invoke this same method on them
        Enumeration e = _childList.elements();
        while (e.hasMoreElements())
        {
            WebComponent child = (WebComponent) e.nextElement();
            child.addChildStateInfo(pb, stateLevel);
        }
    }

    public void addChildStateInfo(ParameterBuilder pb, String state)
    {
        // allow for the objects state to be added
        // make sure the bean is persistible by the user.
        if (this instanceof RequestPersistable)
        {
            if (getPersistMode() == 2)
            {
                // dont save out items that dont have states.
                if (state != null && !state.equals(""))
                { //$NON-NLS-1$
                    pb.addParameter(getName(), state);
                }
            }
        }
        // get its list of children and invoke this same method on them
        Enumeration e = _childList.elements();
        while (e.hasMoreElements())
        {
            WebComponent child = (WebComponent) e.nextElement();
            addChildStateInfo(pb, child);
        }

    }

    public WebComponent getChildByType(int type)
    {
        WebComponent returnValue = null;
        // this may be a container for components in which case dig in and fid
        // what you want
        Enumeration e = _childList.elements();
        // check your self
        if (this instanceof WebBean && ((WebBean) this).getType() == type)
        {
            returnValue = (WebComponent) this;
        }
        else
        {
            while (e.hasMoreElements())
            {
                returnValue = ((WebComponent) e.nextElement()).getChildByType(type);
                if (returnValue != null)
                {
                    break;
                }
            }
        }
        return returnValue;
    }

    public WebComponent getChildByClass(Class cls)
    {
        WebComponent returnValue = null;
        // this may be a container for components in which case dig in and fid
        // what you want
        Enumeration e = _childList.elements();
        // check your self
        if (cls.isInstance(this))
        {
            // this is the item requested
            returnValue = (WebComponent) this;
        }
        else
        {
            while (e.hasMoreElements())
            { // check all below
                returnValue = ((WebComponent) e.nextElement()).getChildByClass(cls);
                if (returnValue != null)
                {
                    break;
                }
            }
        }
        return returnValue;
    }

    public void getChildrenByClass(Class cls, HashList list, boolean recur)
    {
        // this may be a container for components in which case dig in and fid
        // what you want
        Enumeration e = _childList.elements();
        // check your children
        while (e.hasMoreElements())
        { // check all below
            WebComponent child = (WebComponent) e.nextElement();
            // Matches are keyed by name in the list, so two matches with the same name occupy a
            // single entry.
            if (cls.isInstance(child))
            {
                // add to hashlist
                list.add(child.getName(), child);
            }
            // when recursive go through all descendants
            if (recur)
            {
                child.getChildrenByClass(cls, list, recur);
            }
        }
    }

    /**
     * Returns a child by name. The name may be a fully-qualified path to access
     * children of child components.
     * 
     * @param name
     *            - valid formats are:
     *            <ul>
     *            <li>A--the component whose name (not path) is "A".
     *            <li>A.B--the component whose name (not path) is "B" and is a
     *            child of the component named "A".
     *            <li>A.B.C--the component whose name (not path) is "C" and is a
     *            child of the component whose name (not path) is "B" and is the
     *            child of the component named "A".
     */
    public WebComponent getChild(String name)
    {
        final String methodName = "getChild"; //$NON-NLS-1$
        WebComponent returnValue = null;

        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASSNAME, methodName, new Object[]
            { name });
        }

        try
        {
            // Only a separator after the first character triggers path lookup. A name starting
            // with "." is looked up as a plain key.
            if (name.indexOf(PATH_SEPARATOR) > 0)
            {
                // For example, "A.B.C" resolves A in this list, then B as A's child, then C as B's
                // child. The result is null as soon as a segment is missing.
                StringTokenizer tokens = new StringTokenizer(name, PATH_SEPARATOR);
                WebComponent tmpcomp = (WebComponent) _childList.get(tokens.nextElement());
                while (tmpcomp != null && tokens.hasMoreTokens())
                {
                    // Each later segment goes through the child's own getChild, so a segment may
                    // itself be resolved by an overriding lookup.
                    tmpcomp = tmpcomp.getChild(tokens.nextToken());
                }
                returnValue = tmpcomp;
            }
            else
            {
                returnValue = (WebComponent) _childList.get(name);
            }
        }
        catch (IllegalArgumentException e)
        {
            returnValue = null;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, methodName, returnValue);
            }
        }

        return returnValue;
    }

    public WebComponent getChild(int index)
    {
        final String methodName = "getChild"; //$NON-NLS-1$
        WebComponent returnValue = null;

        try
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, methodName, new Object[]
                { String.valueOf(index) });
            }

            try
            {
                returnValue = (WebComponent) _childList.get(index);
            }
            catch (IllegalArgumentException e)
            {
                returnValue = null;
            }
            catch (IndexOutOfBoundsException ibe)
            {
                // this exception is thrown then th ArrayList is emppty or index
                // is out of boundaries, but we expect get to return null
                returnValue = null;
            }

        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, methodName, returnValue);
            }
        }

        return returnValue;
    }

    /**
     * similar to above but also looks at the child to see if it knows how to do
     * everything. if you would like to find out if a child knows about how to
     * execute a custom search then call that here. if not found you wil get a
     * null back
     */
    public WebComponent searchChild(String name)
    {
        final String methodName = "searchChild"; //$NON-NLS-1$
        WebComponent returnValue = null;
        try
        {
            // Trace if tracing enabled
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, methodName, new Object[]
                { name });
            }

            // The direct lookup is tried first. Only when it fails does the search recurse
            // depth-first into each child and return the first hit.
            returnValue = getChild(name);

            // if we don't have one then go down the tree
            if (returnValue == null)
            {

                Enumeration e = _childList.elements();
                WebComponent childbean = null;
                while (e.hasMoreElements())
                {
                    childbean = (WebComponent) e.nextElement();
                    returnValue = childbean.searchChild(name);
                    if (returnValue != null)
                    {
                        break;
                    }
                }
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, methodName, returnValue);
            }
        }

        return returnValue;
    }

    /**
     * this will be used by subclasses to add children components.
     */
    public void addChild(String itemName, WebComponent child)
    {
        // Trace if tracing enabled
        try
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, "addChild", new Object[]
                { itemName, child });
            }

            // A name already present is replaced only if the stored child is not equal to the new
            // one. An equal child is left in place, and its parent is not reset.
            if (!_childList.containsKey(itemName))
                
            {
                // new another bean's parent e.g. radio button list has same
                // bean added to parent
                _childList.add(itemName, child);
                WebComponent parentComponent = this;
                // setParent calls back into addChild on this component. The key is already present
                // by then, so the callback does not add a duplicate.
                child.setParent(parentComponent);
            }
            else
            {
                // might have to replace the object since it has changed in the
                // child says its a different object on equals but has the same
                // key

                // writing over a bean. perahps should check to remove its
                // parent?
                if (!_childList.get(itemName).equals(child))
                {
                    _childList.replace(itemName, child);
                    WebComponent parentComponent = this;
                    child.setParent(parentComponent);
                }
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, "addChild");
            }
        }        
    }

    /**
     * this will remove a specific item from the child beans by name. and fail
     * if it is null.
     */
    public WebComponent removeChild(String itemName)
    {
        // Trace if tracing enabled
        WebComponent returnValue = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, "removeChild", new Object[]
                { itemName });
            }

            // remove a child from the children if it exists
            if (_childList.containsKey(itemName))
            {
                returnValue = getChild(itemName);
                // The child's parent reference is not cleared here, only the entry in this list.
                _childList.remove(itemName);
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, "removeChild", returnValue);
            }
        }
        return returnValue;
    }

    /**
     * this will remove a specific child component from the child beans.
     */
    public WebComponent removeChild(WebComponent child)
    {
        // Trace if tracing enabled
        WebComponent returnValue = null;
        final String methodName = "removeChild";
        try
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, methodName, new Object[]
                { child });
            }

            // remove the child by identity rather than by name, since the
            // name of a child may have changed
            for (int i = 0; i < _childList.size(); i++)
            {
                // Matches by reference, not by name or equals. A renamed child can still be
                // removed, but an equal yet distinct object is left alone.
                if(_childList.get(i)==child) 
                {
                	returnValue = (WebComponent) _childList.remove(i);
                    // Returns on the first match, so only one entry is removed even if the same
                    // object sits under several names.
                    return returnValue;
                }
            }
          
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, methodName, returnValue);
            }
        }
        return returnValue;
    }

    /**
     * in rare cases the complete list of children should be removed abd
     * recreated. use this one if you are sure
     */
    public void clearChildren()
    {
        try
        {
            // Trace if tracing enabled
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, "clearChildren");
            }

            // remove all children
            _childList.clear();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, "clearChildren");
            }
        }
    }

    /**
     * set the persist mode for this item
     */
    public void setPersistMode(int mode)
    {
        final String methodName = "setPersistMode"; //$NON-NLS-1$
        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, methodName, "Property value", new Object[]
            { String.valueOf(mode) });
        }

        if (!isPersistModeValid(mode))
        {
            IllegalArgumentException iae = new IllegalArgumentException("Persist mode " + mode
                    + " is invalid on web component " + getName()
                    + ".  Please check the persist-mode in pageConfig.xml.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, iae.getMessage(), iae);
            throw iae;
        }
        this._persistFlag = mode;
    }

    private boolean isPersistModeValid(int mode)
    {
        boolean valid = true;
        // Persist modes 0, 1, 2, 4 and 8 are accepted. Any other value, including combinations
        // such as 3, throws.
        switch (mode)
        {
            case 0:
            case 1:
            case 4:
            case 2:
            case 8:
                valid = true;
                break;
            default:
                valid = false;
        }
        return valid;
    }

    /**
     * get the persist mode for this item
     */
    public int getPersistMode()
    {
        final String methodName = "getPersistMode"; //$NON-NLS-1$
        int returnValue = this._persistFlag;

        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, methodName, "Property value", String.valueOf(returnValue));
        }

        return returnValue;
    }

    /**
     * get the output format
     */
    public int getOutputFormat()
    {
        final String methodName = "getOutputFormat"; //$NON-NLS-1$
        int returnValue = this._outputFormat;

        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, methodName, "Property value", String.valueOf(returnValue));
        }

        return returnValue;
    }

    /**
     * Indicates the maximum statelevel of this component and its children,
     * i.e. the highest of the children's maximum state levels and the default
     * state level of this component.
     */
    public int getMaximumStateLevel()
    {
        // The result is at least this component's default level and at least each descendant's
        // maximum.
        int returnValue = 0;

        // start from zero and take the highest level of the children

        for (int i = 0; i < getChildCount(); i++)
        {
           
            WebComponent child = getChild(i);
            
            int childStateLevel = child.getMaximumStateLevel();
            // increment the max state leve if higher than previous value
            if (childStateLevel > returnValue)
            {
                returnValue = childStateLevel;
            }
        }
        // if the chidren states are low check the default of sate of this guy
        // also
        if (getDefaultStateLevel() > returnValue)
        {
            returnValue = getDefaultStateLevel();
        }

        return returnValue;
    }

    public int getDefaultStateLevel()
    {
        return _defaultStateLevel;
    }
    
    public void setDefaultStateLevel(int stateLevel)
    {
        _defaultStateLevel = stateLevel;
    }

    /**
     * set the output format type for this component and its children
     */
    public void setOutputFormat(int format)
    {
        final String methodName = "setOutputFormat"; //$NON-NLS-1$
        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, methodName, "Property value", new Object[]
            { String.valueOf(format) });
        }

        // The format is pushed down recursively, so a child set after this call keeps its own
        // format.
        _outputFormat = format;
      
        // make sure to set children to the same value
        for (int i = 0; i < getChildCount(); i++)
        {
            WebComponent child = getChild(i);

            child.setOutputFormat(format);

        }
    }

    /**
     * invalidate the state of all children
     */
	public void invalidateChildrenState() 
	{		
		try 
		{
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, "invalidateChildrenState");
            }
			// Drops every cached level on this component and every descendant, forcing fresh
			// saves.
			Arrays.fill(_pureState, null);			// Fill the array with nulls
			Enumeration e = _childList.elements();
			while (e.hasMoreElements()) 
			{
				((WebComponent) e.nextElement()).invalidateChildrenState();
			}
		} 
		
		finally 
		{
	        if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, "invalidateChildrenState");
            }

		}
	}
    
    
    protected void saveXMLState(StringBuffer writer, int stateLevel, int flags)
    {
        // Zipped output is produced only for normal saves. Change comparisons always get the plain
        // XML, so their strings compare directly.
        if (isXMLStateZipped() && !isChangeComparisonFlagSet(flags))
        {
            StringBuffer sb = new StringBuffer();
            XMLStateSerializer out = new XMLStateSerializer(sb);
            saveXMLState(out,stateLevel,flags);


            // The XML is compressed and base64-encoded, so the state travels as plain text.
            writer.append(GZIPHelper.getInstance().compressAndBase64(out.toString(), 4));
            
            // Take the string buffer, GZip It.  Base64 encode it easing transport across the network.
        }
        else
        {
            XMLStateSerializer out = new XMLStateSerializer(writer);        
            saveXMLState(out,stateLevel,flags);
        }
    }
    
    protected void saveXMLState(XMLStateSerializer out, int stateLevel)              
    {
        // Subclasses that support the XML state must override this method. The three-argument form
        // delegates here by default.
        throw new UnsupportedOperationException("XML state format is not supported in "+getClass().getName());
    }
    
    protected void saveXMLState(XMLStateSerializer out, int stateLevel, int flags)              
    {
        saveXMLState(out, stateLevel);
        
    }


    public boolean restoreStateFromRequest(RequestKeys keyWrapper)
    {
        final String methodName = "restoreStateFromRequest"; //$NON-NLS-1$
        boolean restored = false;
        try 
        {
            // Trace if tracing enabled
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, methodName, new Object[]
                { keyWrapper });
            }

            // get the state from the keyWrapper for this bean using bean
            // name
            restored = restoreStateFromRequest(keyWrapper, getName());
            // allow for all children to restorestate from this wrapper
            for (int i = 0; i < getChildCount(); i++)
            {
                if (getChild(i) instanceof RequestPersistable)
                {
                    boolean childRestored = ((RequestPersistable) getChild(i))
                            .restoreStateFromRequest(keyWrapper);
                    // The child restore runs before the OR, so every persistable child is restored
                    // even after an earlier one reported success.
                    restored = restored || childRestored;
                }
            }

        } finally {
            // Trace if tracing enabled
           
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, methodName, String.valueOf(restored));
            }

        }

        return restored;
    }

    public boolean restoreStateFromRequest(RequestKeys keyWrapper, String keyName)
    {
        final String methodName = "restoreStateFromRequest"; //$NON-NLS-1$
        boolean restored = false;
        try
        {
            // Trace if tracing enabled
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.entering(CLASSNAME, methodName, new Object[]
                { keyWrapper, keyName });
            }

            // for cases where you want to retrieve the named key from the
            // wrapper
            // usually used by parent components in iteration or a bean level
            // get the state from the keyWrapper for this bean using bean
            // name
            if (keyWrapper != null)
            {
                // get the state for this keyName from the keyWrapper
                String state = keyWrapper.getValue(keyName);
                // how do we know state got restored? are subcomponents
                // included in returned boolean
                restored = restoreState(state);
            } else {
                restored = false;
            }

        } finally {
            // Trace if tracing enabled
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.exiting(CLASSNAME, methodName, String.valueOf(restored));
            }

        }
        return restored;
    }

    @Override
    public boolean restoreState(String state)
    {
        // The superclass restore runs first, so the baseline saved below reflects the restored
        // values.
        boolean returnValue = super.restoreState(state);

        // A null or empty state leaves both the cached result and the previous baseline untouched.
        if (state != null && state.length() > 0) 
        {
            // A non-empty restore resets the cached change result, so the next hasChanged
            // recomputes it against the new baseline.
            _hasChanged = null;

            // Generate the last state and save it
            // so that we don't have to save it when hasChanged() is called.

            StringBuffer buffer = new StringBuffer();

            try
            {
                // Builds the comparison baseline the same way hasChanged does: level 2 first, then
                // level 0 if level 2 throws UnsupportedOperationException. Both sides must use the
                // same level and flags for the string comparison to mean anything.
                saveState(buffer, 2, 1);
                // The comparison save may have filled the state cache for this level. Clearing it
                // makes the next addStateInfo regenerate the state rather than reuse the
                // comparison output.
                clearStateCache(2);
            }
            catch (UnsupportedOperationException sue) 
            {
                saveState(buffer, 0, 1);
                // Clearing level 0 also clears level 1, per clearStateCache.
                clearStateCache(0);
            }	                    

            _lastState = buffer.toString();
        }
        
        
        return returnValue;
    }

    //	information gathered about this feature
    /**
     * Returns the descriptor "mstrWeb.&lt;code&gt;" from the messages of the bean context, or from
     * the messages of the default locale when the bean has no context with messages.
     *
     * @param code The descriptor number.
     */
    protected String getDescriptor(int code)
    {
        String key = "mstrWeb." + code; //$NON-NLS-1$
        if (getBeanContext() != null && getBeanContext().getMessages() != null)
        {
            return getBeanContext().getMessages().getString(key);
        }
        Messages messages = MessagesManager.getInstance().getMessages();
        return messages == null ? "" : messages.getString(key);
    }

    public boolean isFeatureAvailable(String featureId)
    {
        // The result starts as true. With no entries in the feature array the feature is
        // available, and sources that are null are simply skipped.
        boolean result = true;

        if (_cachedFeatures.containsKey(featureId))
        {
            result = ((Boolean) _cachedFeatures.get(featureId)).booleanValue();
        }
        else
        {
            FeatureArray fA = FeatureArray.getArray(featureId);

            for (int i = 0; i < fA.size(); i++)
            {
                String feature = fA.getName(i);

                // first check the contained context
                if (getBeanContext() != null && getBeanContext().getFeatures() != null)
                {
                    result = result && getBeanContext().getFeatures().isFeatureAvailable(feature);
                }
                // next check the parent
                if (getParent() != null && checkNoCycle(this, getParent()))
                {
                    result = result && getParent().isFeatureAvailable(feature);
                }
                // then check the featuresManager for this object
                result = result && resolveFeature(feature);

                // An entry whose value is false inverts the combined result. The component must
                // then lack that feature for the check to pass.
                if (fA.getValue(i) == false)
                {
                    result = !result;
                }

                // Stops at the first false result. Remaining entries are not evaluated, and false
                // is cached.
                if (result == false)
                {
                    // we should exit the loop immediately since result is
                    // already false
                    break;
                }
            }
            // save the value so next time we don't have to figure it out
            // convert to boolean
            if (result)
            {
                // Results are cached per feature id until clearCaches runs, so later changes to
                // the context or parent are not seen until then.
                _cachedFeatures.put(featureId, Boolean.TRUE);
            }
            else
            {
                _cachedFeatures.put(featureId, Boolean.FALSE);
            }
        }
        return result;
    }

    /**
     * method to resolve what the answer should be to a specific context return
     * true if no answer found
     */
    private boolean resolveFeature(String name)
    {
        boolean result = true;
        WebFeatures features = getFeaturesManager();
        // No features manager means the feature is treated as available.
        if (features != null)
        {
            result = features.isFeatureAvailable(name);
        }
        return result;
    }

    /**
     * decides if this component or one of its children has changed. The
     * current state is compared with the last restored state; the result is
     * cached until it is reset.
     */
    public boolean hasChanged()
    {
        final String methodName = "hasChanged"; //$NON-NLS-1$

        int persistMode = 0;
        // the result is cached in _hasChanged
        if (this._hasChanged == null)
        {
            StringBuffer buffer = new StringBuffer();
            // generate the current state for comparison
            try
            {
                // Tries state level 2 with flag 1 first and falls back to level 0 when level 2 is
                // unsupported. Flag 1 is the change-comparison flag, so the XML form is not zipped
                // here. This must match the call in restoreState, or the comparison would always
                // differ.
                saveState(buffer, 2, 1);
            }
            catch (UnsupportedOperationException sue) 
            {
                saveState(buffer, 0, 1);
            }	                    

            String value = buffer.toString();
            persistMode = getPersistMode();
            boolean newChanged;
            // Any persist mode other than 2 skips the text comparison entirely, and the
            // handled-request flag alone decides the result.
            if (persistMode != 2)
            {
                // components that are not persisted at runtime only count
                // as changed when they handled a request
                newChanged = _handledRequest;
            }
            else
            {
                // A persisted component counts as changed only if its current state text differs
                // from the last restored one. It also needs one of three things: it handled a
                // request, there was no restored state yet, or the current state is empty. So a
                // differing state on its own, with no request handled, does not count as a change.
                newChanged = !value.equals(_lastState)
                        && (_handledRequest || _lastState.length() == 0 || value
                                .length() == 0);
            }
            // With a true result, setChanged also marks every descendant changed. With false, only
            // this component's flag is set.
            setChanged(newChanged);
        }
        // _hasChanged is non-null here, because either it was already cached or setChanged just
        // assigned it.
        boolean returnValue = _hasChanged;

        // Children are consulted only when this component itself is unchanged. Their results are
        // not cached on this component.
        if (!returnValue)
        {
            returnValue = haveChildrenChanged();
        }

        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, methodName, "Property value", String.valueOf(returnValue));
        }

        return returnValue;
    }

    protected boolean haveChildrenChanged()
    {

        boolean changedCheckResult = false;
        // - allow for sub items to change too.
        for (int i = 0; i < this.getChildCount(); i++)
        {
            changedCheckResult = getChild(i).hasChanged();
            if (changedCheckResult)
            {
                break;
            }
        }
        return changedCheckResult;
    }

    public boolean hasJustOpened()
    {
        return _hasJustOpened;
    }

    /**
     * sets the changed flag of this component and its children
     */
    public void setChanged(boolean isNewValue)
    {
        setChanged(isNewValue, isNewValue);
    }

    public void setChanged(boolean isNewValue, boolean invalidateChoildren)
    {
        // A stored false is reused by hasChanged until restoreState resets it, so later edits are
        // not detected in the meantime.
        this._hasChanged = isNewValue ? Boolean.TRUE : Boolean.FALSE;
        if (invalidateChoildren)
        {
            // propogate to the children
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                WebComponent child = this.getChild(i);
                child.setChanged(isNewValue, invalidateChoildren);
            }
        }
    }

    private boolean checkNoCycle(WebComponent firstItem, WebComponent parent)
    {
        boolean returnValue = true;

        if ((firstItem != null) && (parent != null))
        {
            // Comparison uses equals, so an ancestor equal to firstItem counts as a cycle even if
            // it is a different object.
            if (firstItem.equals(parent))
            {
                returnValue = false;
            }
            else
            {
                returnValue = checkNoCycle(firstItem, parent.getParent());
            }
        }

        return returnValue;
    }

    protected WebFeatures _features = null;

    public void setFeaturesManager(WebFeatures featuresManager)
    {
        final String methodName = "setFeaturesManager"; //$NON-NLS-1$
        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASSNAME, methodName, new Object[]
            { featuresManager });
        }

        this._features = featuresManager;

        // Trace if tracing enabled
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.exiting(CLASSNAME, methodName);
        }
    }

    public WebFeatures getFeaturesManager()
    {
        return this._features;
    }
    
    protected void clearStateCache(int stateLevel) 
    {
        // stateLevel indexes a three-slot array, so only 0, 1 and 2 are accepted. Anything else
        // throws ArrayIndexOutOfBoundsException.
        _pureState[stateLevel]=null;
        // clearing level 0 also clears the cache of level 1
        if(stateLevel==0) {
            // Levels 0 and 1 are invalidated together. A level 1 entry must not outlive its level
            // 0 entry.
            _pureState[1] = null;
        }
           
    }

    protected void setStateCache(int stateLevel, String state) 
    {
        _pureState[stateLevel] = state;
    }

    protected String getCachedState(int stateLevel) {
        return _pureState[stateLevel];
    }

    protected Collection childValues() {
        return _childList.values();
    }

    private Set renderingFilter;
    
    /**
     * Allow for any browser based content rendering filters
     */
    public void setRenderingFilter(Set set)
    {
        renderingFilter = set;
    }

    public Set getRenderingFilter()
    {
        return renderingFilter;
    }

    public void prepareForReuse() 
    {       
    }

    protected WebEventHandler newDefaultEventHandler() {
    	return null;
    }
    
    /**
     * Creates a StyleRequestContext in which transform lookup can be searched for.
     * Sets the target of the context to this component
     */
    @Override
    protected StyleRequestContext newStyleRequestContext()
    {
    	StyleRequestContext src = super.newStyleRequestContext();
    	// Lets transform lookup resolve against this component.
    	src.setWebComponent(this);
    	return src;
    }
    
    protected boolean isChangeComparisonFlagSet(int flags) 
    {
    	// Bit 1 of flags marks a save made for change comparison, as hasChanged and restoreState
    	// pass it.
    	return (flags & 1) == 1; 
    }
    
    public void initBean()
    {
    	for (int i = 0; i < getChildCount(); i++)
    	{
    		getChild(i).initBean();
    	}
    }
}
