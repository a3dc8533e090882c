package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.util.HashMap;

/**
 * Class to store all graph objects in current single request, and also
 * to handle manipulation changes to graph objects for applychanges request.
 *
 */
class RWGraphsContainerImpl
{
	/**
	 * Owner instance
	 */
	RWInstanceImpl _ownerInstance;
	/**
	 * Map of graph objects (based on view template key for view graphs
	 * and view template key plus graph slice window id for data graphs)
	 */
	private HashMap graphMap;
	
	/**
	 * class name used to identify as logging context
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWGraphsContainerImpl";
	
	/**
	 * Contructor
	 * @param ownerInstance Instance containing this object
	 */
	RWGraphsContainerImpl(RWInstanceImpl ownerInstance)
	{
		this._ownerInstance = ownerInstance;
		this.graphMap = null;
	}
	
	/**
	 * Get the graph map that store all graph objects if it is not null 
	 * @param autocreate true to create it if it is null
	 * @return HashMap wrapping all graph objects
	 */
	HashMap getGraphMap(boolean autocreate)
	{
		// Construct map if it is null and need to be auto created 
		if (autocreate && this.graphMap == null)
		{
			this.graphMap = new HashMap();
		}
		// Now get and return map
		return this.graphMap;
	}

	/**
	 * Get view graph object corresponding to template key provided
	 * @param templateKey template key corresponding to view graph
	 * @return view graph object
	 * @throws WebObjectsException
	 * @throws IllegalArgumentException if template key provided is null
	 */
	WebViewGraphImpl getViewGraphImpl(String templateKey) throws WebObjectsException
	{
		WebViewGraphImpl graph = null;
		// Parameter illegal exception
		if (templateKey == null)
		{
			IllegalArgumentException iae = new IllegalArgumentException("Template key passed as null");
			Log.logger.logp(Level.WARNING, CLASSNAME, "getViewGraphImpl", "EXCEPTION", iae);
			throw iae;
		}
		// See if map already has the required
		if (this.graphMap != null && this.graphMap.containsKey(templateKey))
		{
			graph = (WebViewGraphImpl) graphMap.get(templateKey);
		}
		else
		{
			// Construct, add to map and return
			graph = new WebViewGraphImpl(this._ownerInstance.getFactory(), this._ownerInstance, templateKey);
			// Caching the view graph means later calls with the same key return this same
			// instance, so changes made to it persist for the rest of the request.
			this.getGraphMap(true).put(templateKey, graph);
		}
		// Return graph object
		return graph;
	}

	/**
	 * Get data graph object corresponding to template key and slice window id provided
	 * @param templateKey template key corresponding to view graph
	 * @return data graph object
	 * @throws WebObjectsException
	 * @throws IllegalArgumentException if template key provided is null or slice window id is illegal
	 */
	WebGraphImpl getDataGraphImpl(String templateKey, int slicedWindowID) throws WebObjectsException
	{
		WebGraphImpl graph = null;
		// Parameter illegal exception
		if (templateKey == null)
		{
			IllegalArgumentException iae = new IllegalArgumentException("Template key passed as null");
			Log.logger.logp(Level.WARNING, CLASSNAME, "getDataGraphImpl", "EXCEPTION", iae);
			throw iae;
		}
		if (slicedWindowID < 0)
		{
			IllegalArgumentException iae = new IllegalArgumentException("Illegal Graph Slice Window");
			Log.logger.logp(Level.WARNING, CLASSNAME, "getDataGraphImpl", "EXCEPTION", iae);
			throw iae;
		}

		// See if map already has the required
		String mapKey = slicedWindowID + ":" + templateKey;
		// Data graphs are keyed as "sliceID:templateKey", for example slice 2 of template "K1"
		// gives "2:K1". View graph keys are stored bare, so the colon is what tells the two kinds
		// apart.
		if (this.graphMap != null && this.graphMap.containsKey(mapKey))
		{
			graph = (WebGraphImpl) graphMap.get(mapKey);
		}
		else
		{
			// Construct, add to map and return
			graph = WebGraphImpl.getInstanceForRW(this._ownerInstance.getFactory(), this._ownerInstance, this.getViewGraphImpl(templateKey), slicedWindowID);
			this.getGraphMap(true).put(mapKey, graph);
		}
		// Return graph object
		return graph;
	}
	
	/**
	 * Add a data graph object to the collection 
	 * @param graphObject data graph object to be added
	 */
	void addGraphObject(WebGraphImpl graphObject)
	{
		// Create the key for map and add to it
		getGraphMap(true).put(graphObject.getSlicedWindowID() + ":" + graphObject.getTemplateKey(), graphObject);
	}

	/**
	 * Clear map of all graph objects as part of objects reset by instance
	 */
	void reset()
	{
		// Dropping the map discards every cached graph, and the next lookup creates fresh
		// instances.
		this.graphMap = null;
	}
	
	/**
     * Get an appropriate implementation of the ManipulationBuilder to use to handle graph object 
     * related modifications.
     * 
     * @return ManipulationBuilder
     */
    RWInstanceImpl.LocalMapManipulationBuilder getManipulationBuilder()
    {
        // A new builder is returned on each call because it keeps per-key state in key and
        // graphProperties.
        return new GraphMapManipulationBuilder();
    }

    /**
     * Private builder implementation for graph object changes
     */
    private class GraphMapManipulationBuilder implements RWInstanceImpl.LocalMapManipulationBuilder
    {
        WebGraphPropertiesImpl graphProperties = null;
        String key = null;
        
        /**
		 * class name used to identify as logging context
		 */
        private static final String CLASSNAME = "com.ralrerix.web.objects.RWGraphsContainerImpl$GraphMapManipulationBuilder";
        
		public void considerKey(String key)
		{
		    this.key = key;
		    // The properties read for the previous key are cleared, so addManipulation only uses
		    // properties loaded for this key.
		    this.graphProperties = null;
		}

		public boolean checkModified()
		{
		    boolean modified = false;
		    // Ignore properties for data graphs. Only care about view ones
		    if (key.indexOf(":") < 0)
		    {
		    	try
		    	{
		    		// This cast assumes every key without a colon maps to a view graph, which
		    		// holds for entries added by getViewGraphImpl.
		    		graphProperties = (WebGraphPropertiesImpl) (((WebViewGraphImpl) graphMap.get(key)).getGraphProperties(false));
		    		if (graphProperties.isModified())
				    {
				        modified = true;
				        // Any modified graph forces apply-changes on the owner, even if no other
				        // manipulation is pending.
				        _ownerInstance.forceApplyChanges();
				    }
		    	}
		    	catch (WebObjectsException woe)
		    	{
		    		// The builder interface declares no checked exceptions, so this one is wrapped
		    		// in a runtime exception.
		    		throw new WebObjectsRuntimeException(woe);
		    	}
		    }
		    return modified;
		}

		public int getManipulationMethod()
		{
		    return 37;
		}

		public void addManipulation(RWDelta delta)
		{
		    // No delta is written when the key does not match a unit in the definition.
		    RWUnitDefImpl unitImpl = getUnitImpl();
		    if (unitImpl != null)
		    {
		        // Get raw XML for the graph properties
		        String rawXML = graphProperties.getXML(false, true);
		        // If we have raw XML
		        if (StringUtils.isNotEmpty(rawXML))
		        {
		            // Create the delta to affect this property
		            delta.addValueTag("rw_tree_type", unitImpl.getTreeType());
		            delta.addValueTag("rw_node_key", key);
		            delta.addRawXML(rawXML);
		        }
		    }
		}

		/**
		 * Get unit implementation
		 * @return unit implementation
		 */
		private RWUnitDefImpl getUnitImpl() throws IllegalArgumentException, WebObjectsRuntimeException
		{
			RWUnitDefImpl ret_val = null;

			RWDefinitionImpl definitionImpl;
			try
			{
				definitionImpl = (RWDefinitionImpl) _ownerInstance.getDefinition();
			}
			catch (WebObjectsException woe)
			{
				throw new WebObjectsRuntimeException(woe);
			}

			// Graphs are looked up as units by the same key used in the graph map.
			ret_val = (RWUnitDefImpl) definitionImpl.findUnit(key);
			return ret_val;
		}
		
    }
}
