package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Collections;

class WebTemplateMetricsImpl
	implements WebTemplateMetrics
{
	private WebTemplateUnitImpl templateUnit = null;	//The owner WebTemplateUnit of this collection
	private WebTemplateImpl ownerTemplate;
	private ArrayList metricCollection = new ArrayList();		//List of WebTemplateMetric items
	private java.util.HashMap keyIndex = new java.util.HashMap();	//Key index for lookup
	private WebObjectsFactory factory = null;	//reference to WebObjectsFactory, needed to create template metrics
	private WebTemplateMetric currentElement = null;

	WebTemplateMetricsImpl(WebObjectsFactory factory, WebTemplateUnit templateUnit)
  	{
  		this.factory = factory;
  		setTemplateUnit(templateUnit);
		this.currentElement = null;
  	}

	/*
	The owner WebTemplateUnit of this collection
	*/
	public WebTemplateUnit getTemplateUnit()
	{
		return templateUnit;
	}
	void setTemplateUnit(WebTemplateUnit templateUnit)
	{
	    this.templateUnit = (WebTemplateUnitImpl) templateUnit;
	    if (templateUnit != null)
	    {
			this.ownerTemplate = this.templateUnit.getOwnerTemplate();
	    }
	}

	void addToCollection(WebTemplateMetric e)
  	{
  		metricCollection.add(e);
  		keyIndex.put(new Integer(e.getKey()), e);
  	}

	/**
	* Add a metric to this collection. A metric that already exists in this
	* collection is moved to the end.
	*
	* @exception UnsupportedOperationException
	* @exception IllegalArgumentException
	*/
	public WebTemplateMetric add(WebObjectInfo metric) throws UnsupportedOperationException, IllegalArgumentException
	{
		//Check if a metric with the same ID is already in the collection
		WebTemplateMetricImpl newMetric = new WebTemplateMetricImpl(factory, metric, this);
   		WebTemplateMetricImpl metricInstance;

		// Lookup is by equality with a throwaway wrapper, so a match means an existing entry equal
		// to this metric, not the same object; the wrapper gets no key and is never stored.
		int index = metricCollection.indexOf(newMetric);
		if (index != -1)
		{	//metric exists in collection -- remove it and add it to the end
   			// The existing instance keeps its key, so keyIndex is left untouched and only its list
   			// position changes.
   			metricInstance = (WebTemplateMetricImpl) metricCollection.remove(index);
			WebObjectInfo metricInfo = metricInstance.getMetric();
			String alias = metricInstance.getAlias();
			if (alias == null || alias.length() == 0)
			{
				alias = getMetricFromTemplateMetric(metricInstance).getDisplayName();
			}
			if (metricInstance.isDerived())
			{
			  // The entry was already removed, so size() is one less than before; with 4 metrics,
			  // size() is 3 and the delta position is 5, one past the last.
			  ownerTemplate.getTemplateDelta().appendAddMetricToDeltaByName(metricInfo.getName(), metricInfo.getType(), metricCollection.size() + 2, alias);
			}
			else
			{
	  		ownerTemplate.getTemplateDelta().appendAddMetricToDelta(metricInfo.getID(), metricInfo.getType(), metricCollection.size() + 2, alias);
			}
		}
		else
		{	//metric does not exist -- create it from new
   			metricInstance = new WebTemplateMetricImpl(factory, metric, this);
   			// A key is taken only for a new metric, so moving an existing one never uses up a key.
   			metricInstance.setKey(ownerTemplate.getNextUniqueKey());
			checkObjectWithWorkingSet(metric, metricInstance);
			WebObjectInfo metricInfo = metricInstance.getMetric();
			String alias = metric.getDisplayName();
  			// An empty collection means the metric unit itself is not yet on the template, so the
  			// delta adds the whole unit at this unit's axis and position instead of adding a
  			// metric.
  			if (this.size() == 0)
  			{	//First metric -- send "add unit to template report instance" action
  			    if (metricInstance.isDerived())
  			    {
					ownerTemplate.getTemplateDelta().appendAddUnitToDeltaByName(
					  		metricInfo.getName(),
							metricInfo.getType(),
							getTemplateUnit().getAxisIndex(),
							getTemplateUnit().getPosition(),
							alias);
  			    }
  			    else
  			    {
			  		ownerTemplate.getTemplateDelta().appendAddUnitToDelta(
							metricInfo.getID(),
							metricInfo.getType(),
							getTemplateUnit().getAxisIndex(),
							getTemplateUnit().getPosition(),
							alias);
  			    }
  			}
  			else
  			{	//not first metric -- send "add metric to template report instance" action
  			    if (metricInstance.isDerived())
  			    {
			  		// Delta positions are 1-based: with 2 metrics present, the new one is sent as
			  		// position 3, matching the list append below.
			  		ownerTemplate.getTemplateDelta().appendAddMetricToDeltaByName(metricInfo.getName(),
																	metricInfo.getType(),
																	metricCollection.size() + 1,
																	alias);
  			    }
  			    else
  			    {
					ownerTemplate.getTemplateDelta().appendAddMetricToDelta(metricInfo.getID(),
  							metricInfo.getType(),
  							metricCollection.size() + 1,
  							alias);
  			    }
  			}
   			// Both the list and keyIndex must hold every entry; getItemByKey and removeItemByKey
   			// rely on keyIndex, while get, move and keyOf rely on the list.
   			keyIndex.put(new Integer(metricInstance.getKey()), metricInstance);
		}
		metricCollection.add(metricInstance);
		return metricInstance;
	}

	private void checkObjectWithWorkingSet(WebObjectInfo objectInfo, WebTemplateMetricImpl metricInstance)
	{
		// Only objects of type 4 are matched against the working set; all other types keep the
		// metric info as passed in.
		if(objectInfo.getType() != 4)
		    return;

		// Any failure here, including the missing working set info error thrown below, is
		// swallowed, and the metric stays as built from the passed info.
		try {
    		WebReportInstance reportInstance = ownerTemplate.getOwnerReportInstance();
    		WebWorkingSetImpl workingSet = (WebWorkingSetImpl)reportInstance.getWorkingSet();
			WebObjectInfoImpl wsObject = (WebObjectInfoImpl)workingSet.getObjectInfoInWorkingSet(objectInfo);
			if (wsObject!= null) {
				// The working set copy replaces the metric info, so name, ID and type read
				// afterwards come from it.
				metricInstance.setMetric((WebMetric)wsObject);
				WebWorkingSetInfo wsInfo = (WebWorkingSetInfo)wsObject.getWorkingSetInfo();	
         		if (wsInfo == null)
                {
                	throw new WebObjectsRuntimeException("Error in get workingset info for a workingset object.");
                }
                
                if (wsInfo.isDerivedMetric() == true)
				{	
                	metricInstance.setDerived(true);
                	metricInstance.setFormulaInternally(wsInfo.getFormula());
                	metricInstance.setAliasInternally(wsInfo.getAlias());	
				}
			}
		}
		catch(Exception e) {
		}

		return;
		
	}	
	

	/**
	*  Add a metric object to this collection before a metric with the given key.
	*  A metric that already exists in this collection is moved to that location.
	*
	* @exception UnsupportedOperationException
	* @exception IllegalArgumentException thrown if the given key is not found in this collection.
	*
	*/
	public WebTemplateMetric add(WebObjectInfo metric, int beforeKey)
	throws UnsupportedOperationException, IllegalArgumentException
	{
		// Both lookups must succeed: the key must be indexed and the item must also be in the
		// list, otherwise IllegalArgumentException is thrown before anything changes.
		WebTemplateMetric beforeItem = (WebTemplateMetric) keyIndex.get(new Integer(beforeKey));
		if (beforeItem == null)
		{
			throw new IllegalArgumentException("BeforeKey not found in metrics collection.");
		}

		WebTemplateMetricImpl newMetric = new WebTemplateMetricImpl(factory, metric, this);
		WebTemplateMetricImpl metricInstance;

		int index = metricCollection.indexOf(newMetric);
		// beforeIndex is taken before the moving entry is removed, so it refers to the list as it
		// was.
		int beforeIndex = metricCollection.indexOf(beforeItem);
  		if (beforeIndex == -1)
  			throw new IllegalArgumentException("BeforeKey item not found in metrics collection.");

		if (index != -1)
		{	//metric exists in collection -- remove it and add it in specified location
   			metricInstance = (WebTemplateMetricImpl) metricCollection.remove(index);
			WebObjectInfo metricInfo = metricInstance.getMetric();
			String alias = metricInstance.getAlias();
			if (alias == null || alias.length() == 0)
			{
				alias = getMetricFromTemplateMetric(metricInstance).getDisplayName();
			}
			if (metricInstance.isDerived())
			{
				ownerTemplate.getTemplateDelta().appendAddMetricToDeltaByName( metricInfo.getName(),
																metricInfo.getType(),
																beforeIndex +1,
																alias);
			}
			else
			{
				ownerTemplate.getTemplateDelta().appendAddMetricToDelta( metricInfo.getID(),
  																metricInfo.getType(),
  																beforeIndex +1,
  																alias);
			}
			// Removing an entry ahead of the target shifts the target down by one: moving index 0
			// before index 3 inserts at 2.
			if (beforeIndex <= index)
				metricCollection.add(beforeIndex, metricInstance);
			else
  				metricCollection.add(beforeIndex - 1, metricInstance);
		}
		else
		{	//metric does not exist -- create it from new
  			metricInstance = new WebTemplateMetricImpl(factory, metric, this);
  			metricInstance.setKey(ownerTemplate.getNextUniqueKey());
			checkObjectWithWorkingSet(metric, metricInstance);
			WebObjectInfo metricInfo = metricInstance.getMetric();
			String alias = metric.getDisplayName();
  			if (this.size() == 0)
 			{	//First metric -- send "add unit to template report instance" action
 			    if (metricInstance.isDerived())
 			    {
 			    	ownerTemplate.getTemplateDelta().appendAddUnitToDeltaByName(
 									metricInfo.getName(),
 									metricInfo.getType(),
 									templateUnit.getAxisIndex(),
 									templateUnit.getPosition(),
 									alias);
 			    }
 			    else
 			    {
 			    	ownerTemplate.getTemplateDelta().appendAddUnitToDelta(
 									metricInfo.getID(),
 									metricInfo.getType(),
 									templateUnit.getAxisIndex(),
 									templateUnit.getPosition(),
 									alias);
 			    }
 			}
 			else
 			{	//not first metric -- send "add metric to template report instance" action
 			    if (metricInstance.isDerived())
 			    {
 			    	ownerTemplate.getTemplateDelta().appendAddMetricToDeltaByName(
 									metricInfo.getName(),
 									metricInfo.getType(),
 									beforeIndex +1,
 									alias);
 			    }
 			    else
 			    {
 			    	ownerTemplate.getTemplateDelta().appendAddMetricToDelta(
 									metricInfo.getID(),
 									metricInfo.getType(),
 									beforeIndex +1,
 									alias);
 			    }
 			}
			// A new metric goes exactly at beforeIndex, ahead of the given item; the delta
			// position is that index plus one, 1-based.
			metricCollection.add(beforeIndex, metricInstance);
		}
		return metricInstance;
	}

	/**
	* Access method for the metrics collection.
	*
	* @param index The (zero-based) position of the metric to access.
	*
	* @exception IndexOutOfBoundsException if index is invalid.
	* @return A WebTemplateMetric object.
	*/
	public WebTemplateMetric get(int index) throws IndexOutOfBoundsException
	{
		return (WebTemplateMetric) metricCollection.get(index);
	}

	/**
	* Access method for the metrics collection.
	*
	* @param key the key of the metric to access (Note: METRIC KEY, not object ID).
	*
	* @exception IllegalArgumentException if key not found in collection.
	* @return A WebTemplateMetric object.
	*/
	public WebTemplateMetric getItemByKey(int key) throws IllegalArgumentException
	{
		WebTemplateMetric metricInstance = (WebTemplateMetric) keyIndex.get(new Integer(key));
		if (metricInstance == null)
			throw new IllegalArgumentException("Key not found in metrics collection.");
		else
			return metricInstance;
	}

	/**
	* Remove a metric from the collection.
	*
	* @exception UnsupportedOperationException
	* @exception IndexOutOfBoundsException if index is invalid.
	*/
	public void remove(int index) throws UnsupportedOperationException, IndexOutOfBoundsException
	{
		WebTemplateMetric metricInstance = (WebTemplateMetric) metricCollection.remove(index);
		keyIndex.remove(new Integer(metricInstance.getKey()));

		WebObjectInfo metricObject = getMetricFromTemplateMetric(metricInstance);
		if (metricInstance.isDerived())
		{
			ownerTemplate.getTemplateDelta().appendRemoveUnitToDeltaByName(metricObject.getName(),
											metricObject.getType());
		}
		else
		{
			ownerTemplate.getTemplateDelta().appendRemoveUnitToDelta(metricObject.getID(),
											metricObject.getType());
		}
	}

	/**
	* Remove a metric from the collection.
	*
	* @exception UnsupportedOperationException
	* @exception IllegalArgumentException if key not found in collection.
	*/
	public void removeItemByKey(int key) throws UnsupportedOperationException, IllegalArgumentException
	{
		// Removing from keyIndex first means an unknown key throws before the list or the delta is
		// touched.
		WebTemplateMetric metricInstance = (WebTemplateMetric) keyIndex.remove(new Integer(key));
		if (metricInstance == null)
			throw new IllegalArgumentException("Key not found in metrics collection.");
		else
		{
			metricCollection.remove(metricInstance);
			WebObjectInfo metricObject = getMetricFromTemplateMetric(metricInstance);
			if (metricInstance.isDerived())
			{
				ownerTemplate.getTemplateDelta().appendRemoveUnitToDeltaByName(metricObject.getName(),
										metricObject.getType());
			}
			else
			{
				ownerTemplate.getTemplateDelta().appendRemoveUnitToDelta( metricObject.getID(),
										metricObject.getType());
			}
		}
	}

	/**
	* Clears the metrics collection.
	*
	* @exception UnsupportedOperationException
	*/
	public void clear() throws UnsupportedOperationException
	{
		//Remove *all* metrics in the unit
			//Let the template instance know
				ownerTemplate.getTemplateDelta().appendRemoveAllMetricsToDelta();

				// Fresh containers are assigned instead of clearing, so an Enumeration already
				// handed out by elements() still sees the old list.
				metricCollection = new ArrayList();
				keyIndex = new java.util.HashMap();
	}

	/**
	 * Positions are 1-based and both must lie within 1..size(), so size() >= 1 is required;
	 * currentElement and keys are unaffected.
	 */
	public void move(int fromPosition, int toPosition) throws UnsupportedOperationException, IllegalArgumentException
	{
		if ((fromPosition < 1) || (fromPosition > this.size()))
		{
			throw new IllegalArgumentException("Invalid initial position given.");
		}

		if ((toPosition < 1) || (toPosition > this.size()))
		{
			throw new IllegalArgumentException("Invalid final position given.");
		}

		//Update the position in the collection
		WebTemplateMetric metricInstance = (WebTemplateMetric) metricCollection.remove(fromPosition - 1);
		// After the removal size() is one smaller, so toPosition equal to the old size means
		// append at the end.
		if (toPosition > this.size())
			metricCollection.add(metricInstance);
		else
			metricCollection.add(toPosition - 1, metricInstance);

		WebObjectInfo metricObject = getMetricFromTemplateMetric(metricInstance);
		String metricAlias = metricInstance.getAlias();
		if (metricAlias == null || metricAlias.length() == 0)
		{
			metricAlias = metricObject.getDisplayName();
		}
		if (metricInstance.isDerived())
		{
			ownerTemplate.getTemplateDelta().appendAddMetricToDeltaByName(metricObject.getName(),
										  metricObject.getType(),
										  toPosition,
										  metricAlias);
		}
		else
		{
			ownerTemplate.getTemplateDelta().appendAddMetricToDelta(metricObject.getID(),
										  metricObject.getType(),
										  toPosition,
										  metricAlias);
		}
	}

	/**
	* Returns the number of metrics in the collection.
	*/
	public int size()
	{
		return metricCollection.size();
	}

	/**
	* Returns true if there are no metrics in the collection.
	*/
	public boolean isEmpty()
	{
		return metricCollection.isEmpty();
	}

	/**
	* Tests for the return of a metric by the given key.
	*
	* @param key the key of the metric to search for (Note: METRIC KEY, not object ID).
	*/
	public boolean containsKey(int key)
	{
		return keyIndex.containsKey(new Integer(key));
	}

	/**
	* Tests for the existance of a metric.
	*
	* @param metric the metric to search for.
	*/
	public boolean contains(WebObjectInfo metric)
	{
		WebTemplateMetricImpl metricInstance = new WebTemplateMetricImpl(factory, metric, this);

		return metricCollection.contains(metricInstance);
	}

	/**
	* Returns the key for the given metric.
	*
	* @exception IllegalArgumentException if the metric is not found.
	*
	*/
	public int keyOf(WebObjectInfo metric) throws IllegalArgumentException
	{
		WebTemplateMetricImpl metricInstance = new WebTemplateMetricImpl(factory, metric, this);
		int index = metricCollection.indexOf(metricInstance);
		if (index == -1)
		{
			throw new IllegalArgumentException("Key not found in metrics collection");
		}
		return ((WebTemplateMetric) metricCollection.get(index)).getKey();
	}

	/**
	* Returns an enumeration of the metrics in the collection
	*/
	public java.util.Enumeration elements()
	{
		return Collections.enumeration(metricCollection);
	}

	/**
	* Get the position of the specified metric in this collection.
	*
	*/
	int positionOf(WebTemplateMetric metric)
	{
		// 1-based position; an absent metric gives 0, not -1.
		return metricCollection.indexOf(metric) + 1;
	}

	/*Return the current element
	 * @return WebTemplateMetric object
	 */
	WebTemplateMetric getCurrentElement()
	{
		return currentElement;
	}

	void updateCurrentElement() 
	{
		if (templateUnit.getCurrentElement() != null
		 && templateUnit.getCurrentElementStatus() != 1)
		{
			String currentElementId = templateUnit.getCurrentElement().getElementID();
			// Assumes an element ID of at least 35 characters, with a 3-character prefix such as
			// "CD:" followed by a 32-character metric ID; this matches the "CD:" + ID form built
			// in setCurrentElement.
			String metricId = currentElementId.substring(3, 35);
			WebMetricImpl metricObject = new WebMetricImpl(factory, metricId);
	
			// keyOf and getItemByKey throw when the metric is absent; that is swallowed and
			// currentElement keeps its previous value.
			try
			{
				WebTemplateMetricImpl currentMetricElement = (WebTemplateMetricImpl) getItemByKey(keyOf(metricObject));
				currentElement = currentMetricElement;
				if (currentElement != null)
				{
					currentMetricElement.setCurrentElement(true);
				}
			}
			catch (Exception e)
			{}
		}
	 }

	/*Set the current element
	 * @param metric WebTemplateMetric object
	 */
	void setCurrentElement(WebTemplateMetric metric)
	{
		this.currentElement = metric;

		String currentElementID = "";
		try
		{
			// Metric prompts have no metric, so getMetric throws and this is reported as a prompt
			// that cannot be the current element.
			currentElementID = "CD:" + metric.getMetric().getID();
		}
		catch (UnsupportedOperationException e)
		{
			throw new UnsupportedOperationException("Cannot set a metric prompt to be the current element.");
		}
		templateUnit.setActivePageByMetricElem(currentElementID);
		ownerTemplate.getTemplateDelta().appendPageByToDelta(currentElementID, templateUnit.getCurrentElementStatus());
	}

	void clearCurrentElement(WebTemplateMetric metric)
	{
		// Compares by metric ID; currentElement must be non-null here.
		if (currentElement.getMetric().getID().equals(metric.getMetric().getID()))
		{
			currentElement = null;
			String currentElementID = "";
			try
			{
				currentElementID = "CD:" + metric.getMetric().getID();
			}
			catch (UnsupportedOperationException e)
			{
				throw new UnsupportedOperationException("Cannot set a metric prompt to be the current element.");
			}
			templateUnit.setActivePageByMetricElem("");
			// Status 1 is sent together with the cleared ID; updateCurrentElement also skips
			// status 1.
			ownerTemplate.getTemplateDelta().appendPageByToDelta(currentElementID, 1);
		}
	}

	WebTemplateImpl getOwnerTemplate()
	{
		return ownerTemplate;
	}

	public void addSubtotal(int subtotalType, int position, int placementType)
		throws IllegalArgumentException
	{
		ownerTemplate.getTemplateDelta().appendAxisSubtotalToDelta(
			null, subtotalType, placementType, position);
		// The axis subtotal delta is sent once for the axis; each metric then updates only its
		// local copy so that no per-metric deltas are added.
		for (int i=0; i<metricCollection.size(); i++)
		{
			WebTemplateMetric templateMetric = (WebTemplateMetric)
				metricCollection.get(i);
			WebTemplateMetricSubtotal subtotal = (WebTemplateMetricSubtotal)
				templateMetric.getSubtotals().add(subtotalType);
			((WebTemplateMetricSubtotalImpl) subtotal).addAxisSubtotalWithoutDelta(
				placementType, position);
		}
	}

	public void removeSubtotal(int subtotalType)
		throws IllegalArgumentException
	{
		// One delta per placement type 1 to 3, each at position 1.
		for (int placementType=1;
			 placementType<=3;
			 placementType++)
		{
			ownerTemplate.getTemplateDelta().appendAxisSubtotalToDelta(
					null, subtotalType, placementType, 1);
		}

		for (int i=0; i<metricCollection.size(); i++)
		{
			WebTemplateMetric templateMetric = (WebTemplateMetric)
				metricCollection.get(i);
			WebTemplateMetricSubtotals subtotals =
				templateMetric.getSubtotals();
			WebTemplateMetricSubtotalImpl subtotal = null;
			try
			{
				subtotal = (WebTemplateMetricSubtotalImpl)
					subtotals.getByType(subtotalType);
			}
			catch(IndexOutOfBoundsException ex)
			{
				continue;
			}
			SimpleList units = subtotal.getUnits();
			if (units.size() > 0)
			{
				// Each unit-level subtotal is turned off in the delta before the local state is
				// cleared without a delta.
				for (int j=0; j<units.size(); j++)
				{
					WebObjectInfo unit = (WebObjectInfo)
						units.item(j);
					ownerTemplate.getTemplateDelta().appendUnitSubtotalToDelta(null, subtotalType,
						unit.getID(), unit.getType(), false);
				}
			}
			((WebTemplateMetricSubtotalImpl) subtotal).clearWithoutDelta();
		}
	}

	public void removeAllSubtotals()
	{
		getOwnerTemplate().getTemplateDelta().appendRemoveSubtotalsToDelta(null);
		for (int i=0; i<metricCollection.size(); i++)
		{
			WebTemplateMetric templateMetric = (WebTemplateMetric)
				metricCollection.get(i);
			WebTemplateMetricSubtotals subtotals =
				templateMetric.getSubtotals();
			((WebTemplateMetricSubtotalsImpl) subtotals).clearWithoutDelta();
		}
	}
	/**
	 * Falls back to the metric prompt when the entry holds a prompt rather than a metric, so
	 * removals and moves work for both.
	 */
	private WebObjectInfo getMetricFromTemplateMetric(WebTemplateMetric metricInstance)
	{
	    WebObjectInfo metricObject;
	    try
	    {
	    	metricObject = metricInstance.getMetric();
	    }
	    catch(UnsupportedOperationException e)
	    {
	    	metricObject = metricInstance.getMetricPrompt();
 	    }
	    
	    return metricObject;
	}
}
