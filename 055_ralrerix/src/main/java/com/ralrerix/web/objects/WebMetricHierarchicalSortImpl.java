package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Implementation class for the WebMetricHierarchicalSort interface.
 *
 */
class WebMetricHierarchicalSortImpl extends WebMetricSortImpl implements WebMetricHierarchicalSort
{
	/**
	 * The subtotal for the hierarchical sort to be defined
	 */
	private WebTemplateMetricSubtotalImpl subtotal;

	/**
	 * Type 0 means no subtotal is set, and -9 means a custom subtotal identified by its metric
	 * RFD. Serialization checks these two values to choose which XML to write.
	 */
	private static final int NOT_EXIST_SUBTOTAL_TYPE = 0;
    /**
     * The subtotal type for the hierarchical sort subtotal to be defined
     * (-9 marks a custom subtotal defined in the collection)
     */
    private int subtotalType = NOT_EXIST_SUBTOTAL_TYPE;
    
	/**
	 * The definition of the custom subtotal for the hierarchical sort subtotal to be defined
	 */
	private WebMetric subtotalMetricDef = null;

    WebMetricHierarchicalSortImpl(WebObjectsFactory factory, int order, WebSorts owner)
    {
        super(factory, order, owner);
		reset();
    }

	/**
	 * Resets the subtotal instance variables.
	 */
	private void reset() {
		subtotal = null;
        subtotalType = NOT_EXIST_SUBTOTAL_TYPE;
		subtotalMetricDef = null;
	}

    /**
     * Get the subtotal that is used to hierarchically sort on this metric.
     * @return The current subtotal, null if the subtotal is not set.
     */

    public WebTemplateMetricSubtotal getSubtotal()
    {
		// The subtotal object is resolved lazily from the definition or type parsed from the sort,
		// because the template may not be reachable at parse time.
		if (subtotal == null && (subtotalMetricDef != null || subtotalType != NOT_EXIST_SUBTOTAL_TYPE))
			subtotal = getSubtotalObject();

        return subtotal;
    }

    /**
     * Set the subtotal that is used to hierarchically sort on this metric.
     *
     * @param subtotal The subtotal that is used to hierarchically sort on 
	 * this metric.
     *
     */

    public void setSubtotal(WebTemplateMetricSubtotal subtotal)
    {
        this.subtotal = (WebTemplateMetricSubtotalImpl)subtotal;
        // The type is read from the object, so passing null throws NullPointerException. The RFD
        // is not cleared here.
        this.subtotalType = this.subtotal.getType();
    }

    /**
     * Set the subtotal that is used to hierarchically sort on this metric through subtotal type.
     * 
     * @param subtotalType The subtotal type for the subtotal to set, such as subtotalType = EnumDSSXMLSubtotalIDs.DssXmlSubtotalSummation
     *
     * @throws IllegalArgumentException If the input type is the custom subtotal type (-9).
     * @throws WebObjectsRuntimeException If there is no subtotal collection for this metric, it will throw WebObjectsRuntimeException.
     */
    public void setSubtotalByType(int subtotalType) throws IllegalArgumentException
    {
		// A custom subtotal has no type to look up, so it must be set through setSubtotal.
		if (subtotalType == -9)
		{
			throw new IllegalArgumentException("Input type should not be -9.");
		}
    	
    	WebTemplateMetricSubtotals subtotals = getMetricSubtotals();
    	if (subtotals == null)
    	{
    		throw new WebObjectsRuntimeException("There is no subtotal collection for metric " 
    				+ super.getMetric().getName());
    	}
    	
    	// If getByType finds nothing, subtotal becomes null while the type is still stored.
    	this.subtotal = (WebTemplateMetricSubtotalImpl) subtotals.getByType(subtotalType);
    	this.subtotalType = subtotalType;

    }
	/**
	 * The subtotal state is reset before the sort children are parsed; only the first subtotal
	 * element is read.
	 */
	MetricSortHandler newSortHandler(SAXSupport sp, WebObjectInfoImpl dependentContainer)
	{
		reset();
		return new HierarchicalSortHandler(sp, dependentContainer);
	}

	protected class HierarchicalSortHandler extends MetricSortHandler
	{
		private boolean inSubtotal;
		private boolean subtotalRead;

		HierarchicalSortHandler(SAXSupport sp, WebObjectInfoImpl dependentContainer)
		{
			super(sp, dependentContainer);
		}

		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
				throws SAXException
		{
			super.doStartElement(namespaceURI, localName, qName, attrs);
			if (depth == 1 && "subtotal".equals(localName))
			{
				inSubtotal = !subtotalRead;
			}
			else if (depth == 2 && inSubtotal && "mt".equals(localName))
			{
				// A metric child marks the subtotal as custom and overrides any type read
				// earlier from the same element.
				subtotalMetricDef = (WebMetric) dependentContainer.getDependent(attrs.getStrValue("rfd"));
				subtotalType = -9;
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException
		{
			if (depth == 2 && inSubtotal && "subtotal_type".equals(localName))
			{
				subtotalType = Integer.parseInt(getText());
			}
			else if (depth == 1 && "subtotal".equals(localName))
			{
				inSubtotal = false;
				subtotalRead = true;
			}
			super.doEndElement(namespaceURI, localName, qName);
		}
	}
	
	/**
	 * Looks up the subtotal object from the metric's subtotal collection.
	 * @return the subtotal object 
	 */
	private WebTemplateMetricSubtotalImpl getSubtotalObject()
	{
		WebTemplateMetricSubtotalImpl subtotal = null;
		
		WebTemplateMetricSubtotals subtotals = getMetricSubtotals();
		if (subtotals == null)
		{
			throw new WebObjectsRuntimeException("Can not find the subtotal collections for the metric " + super.getMetric().getName() + ".");
		}
		
		// The definition takes precedence over the type; a custom subtotal that cannot be found in
		// the collection raises an error instead of returning null.
		if (subtotalMetricDef != null)
		{
			// Get the custom subtotal object
			subtotal = (WebTemplateMetricSubtotalImpl)(((WebTemplateMetricSubtotalsImpl) subtotals).getCustomSubtotalByDefinition(subtotalMetricDef));
			
			if (subtotal == null)
			{
				throw new WebObjectsRuntimeException("The custom subtotal is not defined in subtotal collection for metric " + super.getMetric().getName());
			}
		}
		else if (subtotalType != NOT_EXIST_SUBTOTAL_TYPE)
		{
			// Get the predefined subtotal object
			subtotal = (WebTemplateMetricSubtotalImpl) subtotals.getByType(subtotalType);
		}
		return subtotal;
	}

	/**
	 * Get the metric subtotals
	 * @return the metric subtotal collection, null if it can not be found
	 */
	private WebTemplateMetricSubtotals getMetricSubtotals()
	{
		// Any failure along the owner, template metric and subtotals chain is swallowed, and null
		// is returned.
		WebTemplateMetricSubtotals subtotals = null;
		try{
			WebMetric metric = super.getMetric();
			WebTemplateMetric templateMetric = super.getOwnerSorts().getTemplateMetric(metric);
			subtotals =	templateMetric.getSubtotals();
		}
		catch (Exception e)
		{
			// Do nothing
		}		
		return subtotals;
	}
	
	/**
	 * A custom subtotal's definition is registered with the dependents so the body can refer to it.
	 */
	void buildOis(WebXMLBuilder builder)
	{
		super.buildOis(builder);
		if (this.subtotalType == -9)
		{
			getOwnerSorts().getDependentContainer().addDependent(builder, (WebObjectInfoImpl) getSubtotalDefinition());
		}
	}

	void buildBody(WebXMLBuilder builder)
	{
		super.buildBody(builder);
		
		// A predefined subtotal is written as its type number. A custom subtotal is written as a
		// metric element carrying its display name and rfd.
		if (this.subtotalType != NOT_EXIST_SUBTOTAL_TYPE)
		{
			builder.addChild("subtotal");
			if (this.subtotalType != -9)
			{
				WebUtils.addTextOptionToBuilder(builder, "subtotal_type", String.valueOf(this.subtotalType));
			}
			else
			{
				WebMetric metricDef = getSubtotalDefinition();
				builder.addChild("mt");
				builder.addAttribute("rfd", ((WebObjectInfoImpl) metricDef).idAttr);
				builder.addText(metricDef.getDisplayName());
				builder.closeElement();
			}
			builder.closeElement();
		}
	}

	/**
	 * Appends the delta of this sort.
	 */
	void appendTypeSpecificDelta(WebXMLBuilder builder)
	{
		super.appendTypeSpecificDelta(builder);
		
		if (this.subtotalType != NOT_EXIST_SUBTOTAL_TYPE)
		{
			if (this.subtotalType != -9)
			{
				WebUtils.addTextOptionToBuilder(builder, "subtotal_type", String.valueOf(this.subtotalType));
			}
			else
			{
				// In the delta, a custom subtotal is identified by the ID of its definition, not
				// by an rfd.
				WebUtils.addTextOptionToBuilder(builder, "subtotal_id", getSubtotalDefinition().getID());
			}
		}
	}

	/**
	 * The definition of the custom subtotal, from the subtotal object once it is known.
	 */
	private WebMetric getSubtotalDefinition()
	{
		if (this.subtotal == null)
			this.subtotal = getSubtotalObject();
		return this.subtotal.getDefinition();
	}

}
