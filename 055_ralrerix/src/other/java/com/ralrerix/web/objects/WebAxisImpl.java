package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * One axis of a template: keeps its template units in display order in a list and the same units
 * by key in a map, and both must always hold the same units. Format and sort XML read on load is
 * held as raw nodes until first used.
 */
class WebAxisImpl implements WebAxis
{
    private int     index;          // axis index

    private ArrayList unitList;     // list that contains all template units
    private HashMap keyIndex;       // index by WebTemplateUnit's keys

    private WebTemplateImpl ownerTemplate;    // template where axis is on

	private WebObjectsFactory      factory; 
	private DOMSupport      domSupport;
	private WebRFDCounter   rfdCounter; // counter for RFD ids in generated XML
	
	private  WebFormatContainer fmtContainer;
	private WebSorts sorts;
	
	private Node sortsNodeCache;
	private Node headerFormatCache;
	private Node gridFormatCache;
	private Node subtotalHeaderFormatCache;
	private Node subtotalGridFormatCache;

	private HashMap oiHash;
	private Document ownerDoc;
	
	private WebObjectsPerfManager perfManager;
	

    // Constructor
    WebAxisImpl(WebObjectsFactory factory, int index, WebTemplateImpl parentTemplate)
    {
		this.index = index;
		this.ownerTemplate = parentTemplate;
		this.domSupport = DOMSupport.newInstance();
		this.rfdCounter = null;
		
		this.factory = factory;
		
		keyIndex = new HashMap();
		unitList = new ArrayList();
		
		oiHash = null;

		perfManager = new WebObjectsPerfManager();
				
		reset();
    }

	///////////////////////////////////////////////////////////////////////
	// package private methods
	///////////////////////////////////////////////////////////////////////
	
	// get the template that owns this axis
	WebTemplate getOwnerTemplate()
	{
		return this.ownerTemplate;
	}

	/////////////////////////////////////////////////////////////////
	// interface implementation 
    /////////////////////////////////////////////////////////////////
    public int getIndex()
    {
		return this.index;
    }
	
	// return one based index position of the provided template unit
	int positionOf(WebTemplateUnit unit)
	{
		// indexOf gives -1 when the unit is not on the axis, so this returns 0 in that case, and 1
		// for the first unit.
		int index = this.unitList.indexOf(unit);
		return index + 1;
	}

	void setRFDCounter(WebRFDCounter counter)
	{
	    this.rfdCounter = counter;
	}

    /**
     *
     * Creates {@link WebTemplateUnit WebTemplateUnit} and adds it to the
     * axis, or pivots it to this axis if it is already on the template.
     * The unit specified by the <i>unit</i> parameter can be a
     * {@link WebObjectInfo WebObjectInfo} or the metrics collection.
	 * <br>
     * @param unit The object to be added
     * @param key the before key; when not positive the unit is appended
     * @param position one based position to insert the unit at
     * @return The newly created and added {@link WebTemplateUnit WebTemplateUnit}
     * object.
     * @throws IllegalArgumentException if the metrics collection is not on the template.
     */
    private WebTemplateUnit addUnit(Object unit, int key, int position)
    {
		// Finding the object already on the template decides between creating a new unit and
		// pivoting the existing one here.
		WebTemplateUnitImpl newUnit = null;
		WebObjectInfo oiNode = null;
		if (unit instanceof WebObjectInfo)
		{
			WebObjectInfo oi = (WebObjectInfo)unit;
		
			newUnit = (WebTemplateUnitImpl)this.ownerTemplate.findObject(oi);
			oiNode = oi;
		}
		else
		{		
			newUnit = (WebTemplateUnitImpl)this.ownerTemplate.findMetrics();
		}
		
		// No existing unit means a new one is made, but only for an object info; the metrics
		// collection can never be created this way.
		if (newUnit == null)
		{
			if (oiNode == null)
			{
				// Should panic if a WebTemplateMetric is added (which doesn't exist in this template obviously)
				// to prevent possible inconsistency because we would lose information about the WebTemplateMetrics
				// (namely, the collection of WebTemplateMetric objects) that would have been added to another
				// WebUnitList object.
				throw new IllegalArgumentException("Cannot add metrics collection which is not on the template.");
			}			
			// The new unit gets a template-wide unique key, and its alias starts as the object's
			// display name.
			newUnit = new WebTemplateUnitImpl(this.factory, this);
			newUnit.setTarget(unit);
	        newUnit.setKey(this.ownerTemplate.getNextUniqueKey());
			newUnit.setAliasInternally(oiNode.getDisplayName());

			// Set up information needed for template delta
			WebTemplateDelta delta = ownerTemplate.getTemplateDelta();
			// The delta records the add with the one based position the unit is placed at.
			delta.appendAddUnitToDelta(oiNode.getID(), oiNode.getType(), this.getIndex(), position, oiNode.getDisplayName());			
		}
		else
		{
			// remove unit from its current axis
			WebAxisImpl ownerAxis = (WebAxisImpl)
				this.ownerTemplate.getAxis(newUnit.getAxisIndex());
			// The unit is taken off its current axis first, which may be this same axis, so the
			// later insert never leaves it in two places.
			ownerAxis.removeUnit(newUnit);

			// add to template delta
			WebTemplateDelta delta = ownerTemplate.getTemplateDelta();			
			if (oiNode == null)
			{
				delta.appendPivotMetricsToDelta( this.getIndex(), position );				
			}
			else
			{
				delta.appendPivotUnitToDelta( oiNode.getID(), oiNode.getType(), this.getIndex(), position);
			}
		}
		
		
		// add(Object) passes -1 and appends; add(Object, beforeKey) passes a key and inserts at
		// position - 1 in zero based list terms, so position 1 puts the unit first.
		if (key <=0 )
		{
			this.unitList.add(newUnit);
		}
		else
			this.unitList.add( position - 1, newUnit );
		
		// The key map is updated after the list so both show the unit in the same call.
		this.keyIndex.put(new Integer(newUnit.getKey()), newUnit);
		
		return newUnit;				
    }

	/**
	 * Adds a unit to the end of the axis unit list
	 * @see WebAxis#add
	 *
	 * @param unit the object to be added
	 * @return newly added WebTemplateUnit object
	 */
	public WebTemplateUnit add(Object unit)
		throws UnsupportedOperationException, IllegalArgumentException
	{
		// One past the last one based position, e.g. 4 on an axis holding 3 units; used only for
		// the delta, since the key -1 makes addUnit append.
		int position = this.unitList.size() + 1;
		return addUnit(unit, -1, position);
	}

	/**
	 * Adds a unit at beforeKey position in the axis' unit list
	 * @see WebAxis#add
	 * @param unit
	 * @param beforeKey
	 * @return WebTemplateUnit
	 * @throws UnsupportedOperationException
	 * @throws IllegalArgumentException
	 */
	public WebTemplateUnit add(Object unit, int beforeKey)
		throws UnsupportedOperationException, IllegalArgumentException
	{
		// getItemByKey throws on an unknown key itself, so the null check below is never reached
		// in that case.
		WebTemplateUnit beforeUnit = getItemByKey(beforeKey);			
		if (beforeUnit == null)
		{
			String errorMsg = "Invalid before key: " + beforeKey;
			throw new IllegalArgumentException(errorMsg);
		}

		// The position is read before addUnit removes anything; if the unit being pivoted sits
		// earlier on this axis, its removal shifts the before unit left by one.
		return addUnit(unit, beforeKey, beforeUnit.getPosition() );
	}

	/**
	 *
	 * @param position The position to query
	 * @return WebTemplateUnit in the given position
	 * @exception IndexOutOfBoundsException when WebAxis has no element in
	 * 		given position
	 */
	public WebTemplateUnit get(int position)
		throws IndexOutOfBoundsException
    {
		// Unlike positionOf and the add methods, this position is zero based.
		return (WebTemplateUnit)this.unitList.get(position);
    }

	/**
	 *
	 * @param key int
	 * @return WebTemplateUnit
	 * @throws IllegalArgumentException
	 */
	public WebTemplateUnit getItemByKey(int key)
			throws IllegalArgumentException
	{
        WebTemplateUnit target = (WebTemplateUnit)this.keyIndex.get(new Integer(key));
        if (target != null)
            return target;
        else
        {
            String errorMsg = "Key " + key + " not found on axis.";
            throw new IllegalArgumentException(errorMsg);
        }

	}

	/**
	* Removes a WebTemplateUnit object from the WebAxis object's
	* unit list by position.
	* @param position The position to remove
	* @throws IndexOutOfBoundsException when WebAxis has no elment
	*       in the given position.
	*/
	public void remove(int position)
			throws UnsupportedOperationException,
				IndexOutOfBoundsException
	{
			// ArrayList.remove throws IndexOutOfBoundsException for a bad zero based position
			// before the null check is reached.
			WebTemplateUnitImpl target = (WebTemplateUnitImpl)this.unitList.remove(position);
			if (target != null)
			{
				// A unit with no object info target holds the metrics collection; removing it
				// clears the collection and adds no delta entry.
				if (target.getOITarget() != null)
				{
					WebObjectInfo oiNode = target.getOITarget();

					// Set up information needed for template delta
					WebTemplateDelta delta = ownerTemplate.getTemplateDelta();
					delta.appendRemoveUnitToDelta(oiNode.getID(), oiNode.getType());	
				}
				else
				{
					WebTemplateMetrics metrics = (WebTemplateMetrics) target.getTarget();
					metrics.clear();
				}
				// The key map entry must go too, or containsKey and getItemByKey would still find
				// the removed unit.
				this.keyIndex.remove(new Integer(target.getKey()));
			}
			else
			{
				String errorMsg = String.valueOf(position);
				throw new IndexOutOfBoundsException(errorMsg);
			}
	}

	/**
	 * remove item with given key from axis
	 * @param key The Key to remove
	 * @throws IllegalArgumentException if there is no item with the given key
	 * 		on the axis
	 * @see #getItemByKey
	 */
	public void removeItemByKey(int key)
			throws UnsupportedOperationException,
			IllegalArgumentException
	{

        // The key map drives this removal; the unit is then taken out of the list by equality.
        WebTemplateUnitImpl target = (WebTemplateUnitImpl) this.keyIndex.remove(new Integer(key));
        if (target != null)
        {
	        if (target.getOITarget() != null)
	        {
	        	WebObjectInfo oiNode = target.getOITarget();
	        	
				// Set up information needed for template delta
				WebTemplateDelta delta = ownerTemplate.getTemplateDelta();
				delta.appendRemoveUnitToDelta(oiNode.getID(), oiNode.getType());	
			}
			else
			{
				WebTemplateMetrics metrics = (WebTemplateMetrics) target.getTarget();
				metrics.clear();
			}
			this.unitList.remove(target);
        }
        else
        {
            String errorMsg = "Key " + key + " not found on axis.";
            throw new IllegalArgumentException(errorMsg);
        }

	}

	/**
	* Clears all elements in the WebAxis object's unit list.
	* @throws UnsupportedOperationException
	*/
	public void clear()
			throws UnsupportedOperationException
	{
		// Each unit gets a remove delta entry, or its metrics cleared, before reset empties the
		// list and map.
		Iterator iter = this.unitList.iterator();
		while (iter.hasNext())
		{
			WebTemplateUnitImpl target = (WebTemplateUnitImpl)iter.next();
			if (target.getOITarget() != null)
			{
				WebObjectInfo oiNode = target.getOITarget();
				// Set up information needed for template delta
				WebTemplateDelta delta = ownerTemplate.getTemplateDelta();
				delta.appendRemoveUnitToDelta(oiNode.getID(), oiNode.getType());	
			}
			else
			{
				WebTemplateMetrics metrics = (WebTemplateMetrics) target.getTarget();
				metrics.clear();
			}
		}
		// reset also drops the format, sort and oi caches, so after clear the axis writes no
		// cached format or sort XML.
		reset();

	}

	private void reset()
	{
		// Every cache is emptied so a reload or clear never mixes nodes from an earlier state.
		this.headerFormatCache = null;
		this.gridFormatCache = null;
		this.subtotalHeaderFormatCache = null;
		this.subtotalGridFormatCache = null;
		this.keyIndex.clear();
		this.unitList.clear();
		this.oiHash = null;
		this.fmtContainer = null;
		this.sorts = null;
		this.sortsNodeCache = null;
	}
	
	/**
	 *
	 * @return int
	 */
	public int size()
	{
		return this.unitList.size();

	}

	/**
	 *
	 * @return boolean
	 */
	public boolean isEmpty()
	{
		return this.unitList.isEmpty();
	}

	/**
	 * @param key for the unit in question
	 * @return boolean
	 */
	public boolean containsKey(int key)
	{
		return this.keyIndex.containsKey(new Integer(key));
	}
	
	/**
	 * @param ote object that you want to check
	 * @return true of the axis contains the object.
	 */
	public boolean contains(WebObjectInfo ote)
	{
		// The map values are template units, so this looks for a unit equal to the given object
		// info through that unit's equals.
		return this.keyIndex.containsValue(ote);
	}
	
	/**
	 * @return true if the metrics collection is contained in this axis
	 */
	public boolean containsMetrics()
	{
		//Use this object as lookup object for contains()
		WebTemplateUnitImpl unitKey = new WebTemplateUnitImpl(this.factory, this);
		WebTemplateMetricsImpl metricsKey = new WebTemplateMetricsImpl(this.factory, null);
		unitKey.setTarget(metricsKey);
		return this.keyIndex.containsValue(unitKey);
	}

	/**
	 * @param ote object to get the key of
	 * @exception IllegalArgumentException when given object does not exist
	 * 		on this axis.
     *
	 */
	public int keyOf(WebObjectInfo ote) throws IllegalArgumentException
	{
		int i;
		WebTemplateUnit unit;
		
		// A throwaway unit wrapping the object info is matched by equality against the list.
		WebTemplateUnitImpl unitKey = new WebTemplateUnitImpl(this.factory, this);
		unitKey.setOITarget(ote);
		i = this.unitList.indexOf(unitKey);
		if (i != -1)
		{
			unit = (WebTemplateUnit)this.unitList.get(i);
			return unit.getKey();
		} else {
			throw new IllegalArgumentException("Object with given key does not exist on current axis");
		}
	}
	
	/**
	 * find the key of the metrics collection
	 *
	 * @return the key of the metrics collection
	 * @exception IllegalArgumentException when metrics collection does not exist
	 *		on this axis.
     *
	 */
	public int keyOfMetrics() throws NoSuchElementException
	{
		// The metrics unit is found on the template as a whole, so its axis index must also be
		// checked against this axis.
		WebTemplateUnit unit = this.ownerTemplate.findMetrics();
		if (unit == null)
		{
			// IllegalArgumentException is thrown on both failures, not the NoSuchElementException
			// in the throws clause.
			throw new IllegalArgumentException("Metrics collection does not exist on current axis");
		}
		else
		{
			if (unit.getAxisIndex() != this.getIndex())
			{
				throw new IllegalArgumentException("Metrics collection does not exist on current axis");
			}
			else
				return unit.getKey();
		}
	}

	/**
	 * Returns an enumeration of the WebTemplateUnit objects.
	 *
	 * @return Enumeration
	 */
	public Enumeration elements()
	{
		return Collections.enumeration(this.unitList);
	}

	WebTemplateUnit findTemplateUnit(WebObjectInfo oi)
	{
		// A lookup unit built with no axis, matched by equality; null when the object is not on
		// this axis.
		WebTemplateUnitImpl unitKey = new WebTemplateUnitImpl(this.factory, null);
		unitKey.setTarget(oi);
		int index;
		index = unitList.indexOf(unitKey);
		if (index < 0)
		{
			return null;
		}
		else
		{
			WebTemplateUnit unit = (WebTemplateUnit) unitList.get(index);
			return unit;
		}
	}


	/**
	 * add the unit to the axis based on the given position
	 * @param unit WebTemplateUnit
	 * @param positionFromRight int one based position; positions past the end append the unit
	 */
	void addUnit(WebTemplateUnit unit, int positionFromRight)
	{
		// Positions past the end append, e.g. 5 on a 3 unit axis; otherwise the unit is inserted
		// at the zero based index position - 1.
		if (positionFromRight > this.unitList.size())
		{
			this.unitList.add(unit);
		}
		else
		{
			this.unitList.add( positionFromRight - 1, unit);
		}
		
		// The unit is also told which axis it is now on, keeping its axis index in step with the
		// move.
		this.keyIndex.put(new Integer(unit.getKey()), unit);
		((WebTemplateUnitImpl)unit).setCurrentAxis(this);
	}

	/**
	 * add the unit to the axis
	 * @param unit WebTemplateUnit
	 */
	void addUnit(WebTemplateUnit unit)
	{
		this.unitList.add(unit);
		this.keyIndex.put(new Integer(unit.getKey()), unit);
		((WebTemplateUnitImpl) unit).setCurrentAxis(this);
	}

	/**
	 * remove the unit from the axis
	 * @param unit WebTemplateUnit
	 */
	void removeUnit(WebTemplateUnit unit)
	{
		// Only the list and key map change; no delta is written and metrics are not cleared, since
		// pivots reuse this removal.
		this.unitList.remove(unit);
		this.keyIndex.remove(new Integer(unit.getKey()));
	}

	/**
	 * Load this axis from the xml nodes parameter.
	 *
	 * @param	oiNodes map of <oi> nodes keyed by their id.
	 * @param	axisNode node to read attributes from.
	 */
	void loadFromXMLNodes(HashMap oiNodes, Node axisNode)
	{
		// Loading replaces all units and caches on the axis.
		this.reset();
		
		WebObjectSource objectSource = this.factory.getObjectSource();
		
		NodeList axisChildren = axisNode.getChildNodes();
		for (int i = 0; i < axisChildren.getLength(); i++)
		{
			Node child = axisChildren.item(i);
			String name = child.getNodeName();
			if ("tu".equals(name))
			{
				Element xTNode = (Element)child;
				WebTemplateUnitImpl unit = new WebTemplateUnitImpl(this.factory, this);

				// loop the <tu> children
				int uniqueKey = -1;
				NodeList uChildren = xTNode.getChildNodes();
				
				Node gridFormatChild = null;
				Node headerFormatChild = null;
				Node subtotalGridFormatChild = null;
				Node subtotalHeaderFormatChild = null;
				for (int j = 0; j < uChildren.getLength(); j++)
				{
					Node tuChild = uChildren.item(j);
					String childName = tuChild.getNodeName();
					if ("alias".equals(childName))
					{
						// Description field can have #textNode == NULL
						Node textChildNode = tuChild.getFirstChild();
						if (textChildNode != null)
						{
							unit.setAliasInternally(textChildNode.getNodeValue());
						}
					}
					else if ("key".equals(childName))
					{
						Node textChildNode = tuChild.getFirstChild();
						if (textChildNode != null)
						{
							// A non-numeric key makes parseInt throw NumberFormatException, which
							// stops the load.
							uniqueKey = Integer.parseInt(textChildNode.getNodeValue());
							unit.setKey(uniqueKey);
						}

					}
					else if  ("is_locked".equals(childName))
					{
						// Only the text "1" locks the unit; any other value unlocks it. An
						// is_locked element with no text child gives a NullPointerException.
						if ("1".equals(tuChild.getFirstChild().getNodeValue()))
						{
							unit.setLocked(true);
						}
						else
						{
							unit.setLocked(false);
						}
					}
					else if ("header_format".equals(childName))
					{
						// Format nodes are gathered across all children and applied only after the
						// loop, so their order among siblings does not matter.
						headerFormatChild = tuChild;
					}
					else if ("grid_format".equals(childName))
					{
						gridFormatChild = tuChild;
					}
					else if ("subtotal_header_format".equals(childName))
					{
						subtotalHeaderFormatChild = tuChild;
					}
					else if ("subtotal_grid_format".equals(childName))
					{
						subtotalGridFormatChild = tuChild;
					}
					else if ("current_element".equals(childName))
					{
						String type = null;
						String id = null;
						String displayText = null;
						
						NodeList elementNodes = tuChild.getChildNodes();
						for (int k = 0; k < elementNodes.getLength(); ++k)
						{
							Node currentChild = elementNodes.item(k);
							String nodeName = currentChild.getNodeName();
							
							if ("element_type".equals(nodeName))
							{
								Node textChild = WebUtils.getTextChild(currentChild);
								if (textChild != null)
								{
									type = textChild.getNodeValue();
								}
							}
							else if ("element_id".equals(nodeName))
							{
								Node textChild = WebUtils.getTextChild(currentChild);
								if (textChild != null)
								{
									id = textChild.getNodeValue();
								}
							}
							else if ("display_text".equals(nodeName))
							{
								Node textChild = WebUtils.getTextChild(currentChild);
								if (textChild != null)
								{
									displayText = textChild.getNodeValue();
								}
							}
							
						}
						
						// The current element is set only when both type and id exist; a missing
						// display text becomes an empty string.
						if (type != null && id != null)
						{
							unit.setCurrentElementObject(id, Integer.parseInt(type), (displayText == null) ? "" : displayText);
						}
					}
					else if ("current_element_status".equals(childName))
					{
						Node textChildNode = WebUtils.getTextChild(tuChild);
						if (textChildNode != null)
						{
							unit.setCurrentElementStatusInternally(Integer.parseInt(textChildNode.getNodeValue()));
						}
					}
					else if ("mts".equals(childName))
					{
						// Loop over metrics collection
						WebTemplateMetricsImpl collection = new WebTemplateMetricsImpl(this.factory, unit);
						unit.setMetricsTarget(collection);
						// The collection is registered on the template at once, so the template's
						// metrics lookup finds this unit.
						this.ownerTemplate.setTemplateMetrics(collection);
						
						Node metricsNode = tuChild;
						NodeList metricsChildrenNodes = metricsNode.getChildNodes();
						Node tmNode = null;
						for (int a = 0; a < metricsChildrenNodes.getLength(); a++)
						{
							tmNode = metricsChildrenNodes.item(a);
							if ("template_metric".equals(tmNode.getNodeName()))
							{
								WebTemplateMetricImpl metric;
								
								// loop over children
								Element mNode = null;
								Node subTotalsNode = null;
								Node textChildNode = null;
								Node metricKeyNode = null;
								Node metricHeaderFormatChild = null;
								Node metricGridFormatChild = null;
								Node derivedFormulaNode = null;
								NodeList children = tmNode.getChildNodes();
								for (int y = 0; y < children.getLength(); y++)
								{
									Node node = children.item(y);
									String nodeName = node.getNodeName(); 
									if ("mt".equals(nodeName))
									{
										mNode = (Element) node;
									}
									else if ("subtotals".equals(nodeName))
									{
										subTotalsNode = node;
									}
									else if ("alias".equals(nodeName))
									{
										textChildNode = node;
									}
									else if ("key".equals(nodeName))
									{
										metricKeyNode = node;
									}
									else if ("header_format".equals(nodeName))
									{
										metricHeaderFormatChild = node;
									}
									else if ("grid_format".equals(nodeName))
									{
										metricGridFormatChild = node;
									}
									else if ("derived_metric_formula".equals(nodeName))
									{
										derivedFormulaNode = node;
									}
								}

								if (mNode != null)
								{									
									// now create the OE and metric
									Element oiNode = this.findOINode(oiNodes, (mNode).getAttribute("rfd"));

									WebObjectInfo oe;										
									
									try
									{
										// The object is built from the oi node's did and tp
										// attributes; any failure, including a missing oi node, is
										// rethrown as a runtime exception.
										oe = objectSource.getObject(
									 		oiNode.getAttribute("did"),
										 	Integer.parseInt(oiNode.getAttribute("tp")));
									}
									catch (Exception e)
									{
										throw new WebObjectsRuntimeException("Internal error : exception thrown from method which shouldn't be able to throw one.");                                                                        
									}
																			
									((WebObjectInfoImpl)oe).loadFromOI(oiNode);
									metric = new WebTemplateMetricImpl(this.factory, oe, collection);
									
									// A metric with no key, or an empty key, gets a fresh unique
									// key from the template.
									if (metricKeyNode != null)
									{
										Node textChild = metricKeyNode.getFirstChild();
										if (textChild != null)
										{
											metric.setKey(Integer.parseInt(textChild.getNodeValue()));
										}
										else
										{
											metric.setKey(this.ownerTemplate.getNextUniqueKey());
										}
									}
									else
									{
										metric.setKey(this.ownerTemplate.getNextUniqueKey());
									}
									
									// add the metric to the template metrics collection
									collection.addToCollection(metric);

									if (subTotalsNode != null)
									{
										// store for later parsing
										metric.setSubtotalsNode(subTotalsNode);
									}

									if (textChildNode != null)
									{
										// Description field can have #textNode == NULL
										Node metricChildNode = textChildNode.getFirstChild();
										if (metricChildNode != null)
										{
											metric.setAliasInternally(metricChildNode.getNodeValue());
										}										
									}
									
									metric.loadFormat(metricHeaderFormatChild, metricGridFormatChild);
									// A metric is marked derived only when its formula node has
									// text.
									if (derivedFormulaNode != null)
									{
										Node textChild = derivedFormulaNode.getFirstChild();
										if (textChild != null)
										{
											// if derived formula node exists, then this metric is derived.
											metric.setDerived(true);
											metric.setFormulaInternally(textChild.getNodeValue());
										} 
										else
										{
											// When there was no value, it means it was not derived.
											metric.setDerived(false);												
										}
									}
									else
									{
										metric.setDerived(false);
									}
								}
								// else there is no reference on this metric anymore.
							}
						}
					}
					else
					{
						Element oiNodeA = null;
						String nodeName = null;
						
						// Each unit kind maps to the tag of its object reference child; unknown
						// children are skipped.
						if ("template_attribute".equals(childName))
						{
							nodeName = "at";
						}
						else if ("template_consolidation".equals(childName))
						{
							nodeName = "con";
						}
						else if ("template_customgroup".equals(childName))
						{
							nodeName = "f";
						}
						else if ("template_dimension".equals(childName))
						{
							nodeName = "dm";
						}
						else
						{
							continue;
						}

						Node attributeFormsNode = null;
						Node elChild;									
						
						// loop over children
						NodeList children = tuChild.getChildNodes();
						for (int y = 0; y < children.getLength(); y++)
						{
							elChild = children.item(y);
							if (nodeName.equals(elChild.getNodeName()))
							{
								// get the object reference node so we can create the right type of object
								oiNodeA = (Element)elChild;
							}
							else if ("attribute_forms".equals(elChild.getNodeName()))
							{
								attributeFormsNode = elChild;
							}
							// else ignore
						}
						if (oiNodeA != null)
						{
							// now create the OE and attribute
							Element oiNode = this.findOINode(oiNodes, (oiNodeA).getAttribute("rfd"));
									
							WebObjectInfo oe;										
									
							try
							{
								oe = objectSource.getObject(
								 	oiNode.getAttribute("did"),
								 	Integer.parseInt(oiNode.getAttribute("tp")));
							}
							catch (Exception e)
							{
								throw new WebObjectsRuntimeException("Internal error : exception thrown from method which shouldn't be able to throw one.");
							}
								
							((WebObjectInfoImpl)oe).loadFromOI(oiNode);
							// Setting the object info target is expected to build the matching
							// template target; attribute forms are cached only on attribute units.
							unit.setOITarget(oe);
							if (attributeFormsNode != null)
							{
								WebTemplateAttributeImpl attr = (WebTemplateAttributeImpl)(unit.getTarget());
								attr.setFormCache(attributeFormsNode);
							}
									
						}
						// else there is no reference on this AT anymore.
					}
				}
				// Assign a new key if none was provided from XML.
				if (uniqueKey == -1)
				{
					unit.setKey(this.ownerTemplate.getNextUniqueKey());
				}

				unit.loadFormat(headerFormatChild, gridFormatChild, subtotalHeaderFormatChild, subtotalGridFormatChild);
				// Units are added in document order, so XML order becomes axis position.
				this.keyIndex.put(new Integer(unit.getKey()), unit);
				this.unitList.add(unit);
			}
			else if ("sorts".equals(name))
			{
				// Sort XML is kept raw and only parsed when getSorts is first called.
				this.sortsNodeCache = child;
			}
			else if ("header_format".equals(name))
			{
				this.headerFormatCache = child;
			}
			else if ("grid_format".equals(name))
			{
				this.gridFormatCache = child;
			}
			else if ("subtotal_header_format".equals(name))
			{
				this.subtotalHeaderFormatCache = child;
			}
			else if ("subtotal_grid_format".equals(name))
			{
				this.subtotalGridFormatCache = child;
			}
		}
	}

	/**
	 * Look up the oi node with the given id.
	 *
	 * @param	oiNodes map of oi nodes to search
	 * @param	id id to search for.
	 * @return the oi node, or null if there is none with this id
	 */
	private Element findOINode(HashMap oiNodes, String id)
	{
		return (Element)oiNodes.get(id);
	}

	/**
	 * Return true if any of the resettable format caches exist.
	 *
	 * @return	the boolean.
	 */
	private boolean formatCachesExist()
	{
		return this.gridFormatCache != null || this.headerFormatCache != null
			    || this.subtotalGridFormatCache != null || this.subtotalHeaderFormatCache != null;
	}

	/**
	 * Write this axis and its template units into the given node.
	 *
	 * @param pivotNode axis node to fill
	 * @param existingOI oi nodes already written, keyed by object id
	 * @param doc document used to create the nodes
	 */
	void generateAxisXML( Element pivotNode, HashMap existingOI, Document doc )
	{
		Element xTNode;
		
		// Reuses a counter set by setRFDCounter so rfd ids stay unique across axes sharing it.
		if( this.rfdCounter == null )
			this.rfdCounter = new WebRFDCounter();
		
		pivotNode.setAttribute("aid", String.valueOf(this.index));
		// cc holds the number of template units on the axis.
		pivotNode.setAttribute("cc", String.valueOf(this.unitList.size()));
		// Format node
		if (this.fmtContainer != null)
		{
			((WebFormatContainerImpl)this.fmtContainer).fillParentNode(doc, pivotNode);
		}
		else
		{
			// Append other format caches if they exist.
			if (this.headerFormatCache != null)
				     pivotNode.appendChild(doc.importNode(headerFormatCache, true));			
			if (this.gridFormatCache != null)
				     pivotNode.appendChild(doc.importNode(gridFormatCache, true));
			if (this.subtotalHeaderFormatCache != null)
				     pivotNode.appendChild(doc.importNode(subtotalHeaderFormatCache, true));
			if (this.subtotalGridFormatCache != null)
				     pivotNode.appendChild(doc.importNode(subtotalGridFormatCache, true));				
		}

		
		// Sorts are written before the units.
		this.appendSortsXML(pivotNode, existingOI, doc);
		
		for (int i=0; i < this.unitList.size(); i++)
		{
			WebTemplateUnitImpl unit = (WebTemplateUnitImpl) this.unitList.get(i);				

			xTNode = doc.createElement("tu"); // creates a TemplateUnit element

			xTNode.setAttribute("ut", String.valueOf(unit.getUnitType()));
			Element keyNode = doc.createElement("key");
			Text keyNodeText = doc.createTextNode(String.valueOf(unit.getKey()));
			xTNode.appendChild(keyNode);
	        keyNode.appendChild(keyNodeText);
			pivotNode.appendChild(xTNode);
			int unitType = unit.getUnitType();
			Element oTNode = null;
			Element refNode = null;
			WebObjectInfoImpl refOiNode = null;
			WebTemplateAttributeImpl attr = null;
                                                                
			// handle the differences between metrics and ATs
			if (unitType == 3) // metrics collection
			{
				// We have a metrics collection
				oTNode = doc.createElement("mts");
				xTNode.appendChild(oTNode);
				WebTemplateMetrics collection = (WebTemplateMetrics)unit.getTarget();
				oTNode.setAttribute("cc", String.valueOf(collection.size()));
                
				Enumeration elements = collection.elements();
				while(elements.hasMoreElements())
				{
					WebTemplateMetricImpl updatedMetric = (WebTemplateMetricImpl)elements.nextElement();

					// append template metric node
					Element templateMetricNode = doc.createElement("template_metric");
					oTNode.appendChild(templateMetricNode);
					
					Element aliasNode = doc.createElement("alias");
					Text aliasNodeText = doc.createTextNode(updatedMetric.getAlias());
					templateMetricNode.appendChild(aliasNode);
					aliasNode.appendChild(aliasNodeText);
					
					if (updatedMetric.isDerived())
					{
						Element derivedFormulaNode = doc.createElement("derived_metric_formula");
						Text derivedFormulaNodeText = doc.createTextNode(updatedMetric.getFormula());
						templateMetricNode.appendChild(derivedFormulaNode);
						derivedFormulaNode.appendChild(derivedFormulaNodeText);
					}
						
					refOiNode = (WebObjectInfoImpl) updatedMetric.getMetric();
											
					// append the OE to the <template_metric>
					refNode = doc.createElement(WebUtils.getObjectNodeName(refOiNode.getType()));
					// An object already written is referred to by the id of its existing oi node,
					// so each object gets one oi node per document.
					Element oeNode = (Element)existingOI.get(refOiNode.getID());
					if (oeNode != null)
					{
						// attach to previous ref node.
						refNode.setAttribute("rfd", oeNode.getAttribute("id"));
					}
					else
					{
						// nothing found so attach new ref node and this new node.
						Element objectInfoNode = doc.createElement("oi");

						// fill the new oi node and register it
						refOiNode.fillOIElement(objectInfoNode);
						// New oi nodes are only put in the map here; existingOI is keyed by object
						// id, and the node gets its rfd id from the counter.
						existingOI.put(refOiNode.getID(), objectInfoNode);
						int id = this.rfdCounter.getNextUniqueID();
						refNode.setAttribute("rfd", String.valueOf(id));
						objectInfoNode.setAttribute("id", String.valueOf(id));
					}

					// add metric key node
					Element metricKeyNode = doc.createElement("key");
					Text metricKeyNodeText = doc.createTextNode(String.valueOf(updatedMetric.getKey()));
					templateMetricNode.appendChild(metricKeyNode);
					metricKeyNode.appendChild(metricKeyNodeText);					
					
					// add OE node after the key node
					templateMetricNode.appendChild(refNode);
						
					// generate formatting XML
					updatedMetric.appendFormatting(doc, templateMetricNode);
					updatedMetric.appendSubtotalXML(doc, existingOI, templateMetricNode, this.rfdCounter);
				}
			
			}
			else
			{
				// We have attributes, dimensions, custom groups and consolidations

				// Keep track of the template unit type tag for base object child
				String templateUnitName = "";
				
				switch(unitType)
				{
					case 1: // attribute
			             refNode = doc.createElement("template_attribute");
			             oTNode = refNode;
			             attr = (WebTemplateAttributeImpl)(unit.getTarget());
			             refOiNode = (WebObjectInfoImpl) attr.getAttributeInfo();
			             templateUnitName = "at";
			             break;
					case 2: // dimension
			             refNode = doc.createElement("template_dimension");
                    	 oTNode = refNode;
			             WebTemplateDimension dim = (WebTemplateDimension)(unit.getTarget());
			             refOiNode = (WebObjectInfoImpl) dim.getDimensionInfo();
			             templateUnitName = "dm";
			             break;
			             
					case 4: // custom group
			             refNode = doc.createElement("template_customgroup");	             
			             oTNode = refNode;
			             WebTemplateCustomGroup cgTarget = (WebTemplateCustomGroup)unit.getTarget();
			             refOiNode = (WebObjectInfoImpl) cgTarget.getCustomGroupInfo();
			             templateUnitName = "f";
			             break;

					case 5: // consolidation
			             refNode = doc.createElement("template_consolidation");
			             oTNode = refNode;
			             WebTemplateConsolidation consTarget = (WebTemplateConsolidation)unit.getTarget();
			             refOiNode = (WebObjectInfoImpl) consTarget.getConsolidationInfo();
			             templateUnitName = "con";
			             break;			             
					// Any other unit type stops generation with a localized error.
					default:                
						String[] args = new String[] {
						ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481533),
						String.valueOf(unitType)
						};
						
						String msg = ErrorMsgLib.getAndFormatString(
								factory.getIServerSession().getLocale(),
								-2147205103,
								args);
						 
						throw new WebObjectsRuntimeException(msg, -2147205103);				
				}
			
	
				xTNode.appendChild(oTNode);		
				
				Node lck = doc.createElement("is_locked");
				if (unit.isLocked())
				{
					lck.appendChild(doc.createTextNode("1"));
				}
				else
				{
					lck.appendChild(doc.createTextNode("0"));
				}
				xTNode.appendChild(lck);

				// Add segNode node
				Element segNode = doc.createElement(templateUnitName);
				// The same oi reuse rule as for metrics applies to these units.
				Element oeNode = (Element)existingOI.get(refOiNode.getID());
				if (oeNode != null)
				{
					// attach to previous ref node.
					segNode.setAttribute("rfd", oeNode.getAttribute("id"));
				}
				else
				{
					// nothing found so attach new ref node and this new node.
					Element objectInfoNode = doc.createElement("oi");							

					// fill the new oi node and register it
					refOiNode.fillOIElement(objectInfoNode);
					existingOI.put(refOiNode.getID(), objectInfoNode);							
					int id = this.rfdCounter.getNextUniqueID(); 
					segNode.setAttribute("rfd", String.valueOf(id));
					objectInfoNode.setAttribute("id", String.valueOf(id));
				}
				oTNode.appendChild(segNode);
				
				if (attr != null)
				{
					attr.appendFormsXML(existingOI, doc, oTNode, this.rfdCounter);
				}
					
				unit.appendFormatting(doc, xTNode);
			}

			// Append <alias> node to current tu node
			Node aliasNode = doc.createElement("alias");
			xTNode.appendChild(aliasNode);
			
			WebElement elem = unit.getCurrentElementObject();
			if (elem != null)
			{
				Element currentElementNode = doc.createElement("current_element");
				xTNode.appendChild(currentElementNode);
				
				// Add the element_id node
				WebUtils.addTextOptionToNode(doc, currentElementNode, "element_id", elem.getElementID());
				
				// Add the element_type node
				WebUtils.addTextOptionToNode(doc, currentElementNode, "element_type", String.valueOf(elem.getElementType()));
				
				// Add the display_text node
				WebUtils.addTextOptionToNode(doc, currentElementNode, "display_text", elem.getDisplayName());
			}
			
			// Add the current_element_status node
			WebUtils.addTextOptionToNode(doc, xTNode, "current_element_status", String.valueOf(unit.getCurrentElementStatus()));			
			
			// Add the alias text, this will always be there
			Text descriptionNodeText = doc.createTextNode(unit.getAlias());
			aliasNode.appendChild(descriptionNodeText);
			
		}

		
	}

	/////////////////////////////////////////////////////////////////
	// implementation specific methods
    /////////////////////////////////////////////////////////////////
	
	public WebFormatContainer getFormatContainer()
	{
		if (this.fmtContainer == null)
		{
			this.fmtContainer = new WebFormatContainerImpl(this.factory, this);
			((WebFormatContainerImpl)this.fmtContainer).populate(
				this.headerFormatCache, this.gridFormatCache, this.subtotalHeaderFormatCache, this.subtotalGridFormatCache);
		}
		return this.fmtContainer;
	}
	
	public WebSorts getSorts()
	{   
		// finish runs in the finally block, so timing ends even when creating the sorts throws.
		this.perfManager.init("WebAxis.getSorts");
		try
		{
			if (this.sorts == null)
			{
				if (sortsNodeCache != null)
				{	
					this.sorts = new WebSortsImpl(this.factory, this);
					((WebSortsImpl)this.sorts).populate(sortsNodeCache);
					// The raw node is dropped once parsed, so the built sorts object is the one
					// source from then on.
					sortsNodeCache = null;
				}
				else
				{
					this.sorts = new WebSortsImpl(this.factory, this);
				}
			}
			return this.sorts;
		}
		finally
		{
			this.perfManager.finish();
		}		
	}
	
	WebRFDCounter getRFDCounter()
	{
		// create the counter lazily
		if (this.rfdCounter == null)
		{
			// Lazily made here and in generateAxisXML; both share this one field.
			this.rfdCounter = new WebRFDCounter();
		}
		return this.rfdCounter;
	}
	
	private void appendSortsXML(Element axisNode, HashMap existingOINodes, Document document)
	{
		// Built sorts win; otherwise the cached raw XML is imported and its references rewritten
		// for the target document.
		if (sorts != null)
		{
			((WebSortsImpl)sorts).appendSortsXML(existingOINodes, document, axisNode);
		}
		else if (sortsNodeCache != null )
		{
			java.util.HashMap existingIN = this.ownerTemplate.getINCacheMap();
			Node node = document.importNode(sortsNodeCache, true);
			WebAxisImpl.cleanSortsXML(document, (Element)node, existingIN, existingOINodes,
								this.rfdCounter);				
			axisNode.appendChild(node);
		}
	}

	void appendDelta(Document deltaDoc, Node pivotsNode)
	{
		if (sorts != null)
		{
			((WebSortsImpl)sorts).appendDelta(deltaDoc, pivotsNode);
		}
	}
	
	static void cleanSortsXML(Document document, Element sortsNode, 
		HashMap existingIN, HashMap existingOI, WebRFDCounter rfdCounter)
	{
		NodeList nodes = sortsNode.getChildNodes();
		for (int index = 0; index < nodes.getLength(); ++index)
		{
			Node node = nodes.item(index);
			String name = node.getNodeName();
			if ("sort".equals(name))
			{
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); ++i)
				{
					// Each child of a sort is cast to Element, so a text node among them, such as
					// whitespace, throws ClassCastException.
					Element child = (Element)children.item(i);
					WebTemplateImpl.cleanSingleNode(document, existingIN, existingOI, child, rfdCounter);
				}
			}
		}
	
	}
	
}
