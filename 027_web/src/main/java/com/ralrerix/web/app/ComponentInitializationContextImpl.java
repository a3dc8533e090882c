/*
 * Keeps components found during component initialization in a map, keyed by component name and
 * object id, so a component already stored for a pair can be found again. storeComponent takes the
 * name from the component itself, while the two lookups take the name as an argument. All three
 * build the same string key through getKey.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the component initialization context.  The context
 * stores components keyed by component name and object ID.
 */
public class ComponentInitializationContextImpl implements ComponentInitializationContext
{
	private static final String CLASS_NAME = ComponentInitializationContextImpl.class.getName();
	
	/**
	 * Maps the combined key from getKey to its WebComponent, holding one entry per name and id
	 * pair.
	 */
	private final Map _components;
	
	public ComponentInitializationContextImpl()
	{
		_components = new HashMap();
	}
	
	
	/**
	 * @see com.ralrerix.web.app.ComponentInitializationContext#containsComponent(java.lang.String, java.lang.String)
	 */
	public boolean containsComponent(String componentName, String objectId)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "containsComponent", new Object[] {componentName, objectId });
		
		final boolean exists = _components.containsKey(this.getKey(componentName, objectId));
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "containsComponent", String.valueOf(exists));
			
		return exists;
	}

	
	/**
	 * @see com.ralrerix.web.app.ComponentInitializationContext#getComponent(java.lang.String, java.lang.String)
	 */
	public WebComponent getComponent(String componentName, String objectId)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getComponent", new Object[] {componentName, objectId });
		
		WebComponent component = null;
		final Object key = this.getKey(componentName, objectId);
		
		// An unknown pair gives null.
		if (_components.containsKey(key))
		{
			component = (WebComponent)_components.get(key);
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getComponent", String.valueOf(component));

		return component;
	}

	
	/**
	 * @see com.ralrerix.web.app.ComponentInitializationContext#storeComponent(com.ralrerix.web.beans.WebComponent, java.lang.String)
	 */
	public void storeComponent(WebComponent component, String objectId)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "storeComponent", new Object[] {component, objectId });
		
		// The key uses the component's own name, so a later lookup must pass that same name.
		// Storing again for the same pair replaces the earlier component.
		final Object key = this.getKey(component.getName(), objectId);
		
		if (_components.containsKey(key))
		{
			_components.remove(key);
		}
		
		_components.put(key, component);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "storeComponent");
	}
	
	/**
	 * Example: the name "grid" with id "A1" gives "grid_A1". A null id gives "grid_null".
	 */
	private Object getKey(String componentName, String objectId)
	{
		return componentName + "_" + objectId;
	}
}
