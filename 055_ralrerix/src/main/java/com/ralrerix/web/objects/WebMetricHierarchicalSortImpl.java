package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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
	 * The subtotal RFD for the hierarchical sort subtotal to be defined
	 */
	private String subtotalMetricRFD = null;

    WebMetricHierarchicalSortImpl(WebObjectsFactory factory,
        int id, int reportID, boolean ascending, int position, WebSorts owner)
    {
        super(factory, id, reportID, ascending, position, owner);
		reset();
    }

	/**
	 * Resets the subtotal instance variables.
	 */
	private void reset() {
		subtotal = null;
        subtotalType = NOT_EXIST_SUBTOTAL_TYPE;
		subtotalMetricRFD = null;
	}

    /**
     * Get the subtotal that is used to hierarchically sort on this metric.
     * @return The current subtotal, null if the subtotal is not set.
     */

    public WebTemplateMetricSubtotal getSubtotal()
    {
		// The subtotal object is resolved lazily from the RFD or type parsed by populate, because
		// the template may not be reachable at parse time.
		if (subtotal == null && (subtotalMetricRFD != null || subtotalType != NOT_EXIST_SUBTOTAL_TYPE))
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
	 * Populates this WebMetricHierarchicalSort with information from
	 * tokens, a list of Element nodes from an XML DOM document. This
	 * method implements population of the WebMetricHierarchicalSort's
	 * data members.
	 *
	 * @param tokens The unprocessed Element tokens that came from the DOM
	 * document.
	 */
	void populate(ArrayList tokens)
	{
		// The subtotal state is reset before parsing and only the first subtotal token is read.
		// The base populate runs afterwards on the same tokens.
		reset();
		for (int i = 0; i < tokens.size(); i++)
		{
			Element token = (Element) tokens.get(i);
			String tokenName = token.getNodeName();
			if ("subtotal".equals(tokenName))
			{
				NodeList subList = token.getChildNodes();
				for (int j = 0; j < subList.getLength(); j++)
				{
					Node subNode = subList.item(j);
					String name = subNode.getNodeName();
                    if ("subtotal_type".equals(name)){
                        subtotalType = Integer.parseInt(WebUtils.getTextChild(subNode).getNodeValue());
                    }else if ("mt".equals(name)){
						this.subtotalMetricRFD = ((Element) subNode).getAttribute("rfd");
						// A metric child marks the subtotal as custom and overrides any type read
						// earlier from the same token.
						this.subtotalType = -9;
					}
				}
				break;
			}
		}
		super.populate(tokens);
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
		
		// The RFD takes precedence over the type; a custom subtotal that cannot be found in the
		// collection raises an error instead of returning null.
		if (subtotalMetricRFD != null)
		{
			// Get the custom subtotal object
			WebMetric customSubtotalDef = (WebMetric) super.getObject(subtotalMetricRFD);
			subtotal = (WebTemplateMetricSubtotalImpl)(((WebTemplateMetricSubtotalsImpl) subtotals).getCustomSubtotalByDefinition(customSubtotalDef));
			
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
		// Any failure along the owner, axis, template and metric chain is swallowed, and null is
		// returned.
		WebTemplateMetricSubtotals subtotals = null;
		try{
			WebMetric metric = super.getMetric();
			WebTemplateMetrics metrics = ((WebSortsImpl)super.getOwnerSorts()).getOwnerAxis().getOwnerTemplate().getTemplateMetrics();
			WebTemplateMetric templateMetric = metrics.getItemByKey(metrics.keyOf(metric));
			subtotals =	templateMetric.getSubtotals();
		}
		catch (Exception e)
		{
			// Do nothing
		}		
		return subtotals;
	}
	
	Node appendSortXML(HashMap rfdMap, Document dom, Node parentNode)
	{
		Node sortNode = super.appendSortXML(rfdMap, dom, parentNode);
		
		// A predefined subtotal is written as its type number. A custom subtotal is written as a
		// metric element carrying its display name and RFD, which is set on the subtotal node's
		// first child.
		if (this.subtotalType != NOT_EXIST_SUBTOTAL_TYPE)
		{
			Node subtotalNode = dom.createElement("subtotal");
			sortNode.appendChild(subtotalNode);
			if (this.subtotalType != -9)
			{
				WebUtils.addTextOptionToNode(dom, subtotalNode, "subtotal_type",
						String.valueOf(this.subtotalType));
			}
			else
			{
				if (this.subtotal == null)
					this.subtotal = getSubtotalObject();
				
				WebMetric metricDef = this.subtotal.getDefinition();
				WebUtils.addTextOptionToNode(dom, subtotalNode, "mt", metricDef.getDisplayName());
				String RFD = super.getRFD(rfdMap, metricDef, dom);
				dom.createElement("mt");
				((Element) subtotalNode.getFirstChild()).setAttribute("rfd", RFD);
			}
		}
		return sortNode;
	}

	/**
	 * Appends the delta of this sort to an XML DOM document.
	 *
	 * @param dom The XML DOM document to be refreshed.
	 * @param keyNode The XML DOM element that is to be the parent
	 * of the sort's XML.
	 * @return The XML DOM node of the sort.
	 */
	Node appendDelta(Document dom, Node keyNode)
	{
		Node sortNode = super.appendDelta(dom, keyNode);
		
		if (this.subtotalType != NOT_EXIST_SUBTOTAL_TYPE)
		{
			if (this.subtotalType != -9)
			{
				WebUtils.addTextOptionToNode(dom, sortNode, "subtotal_type",
						String.valueOf(this.subtotalType));
			}
			else
			{
				if (this.subtotal == null)
					this.subtotal = getSubtotalObject();
				
				// In the delta, a custom subtotal is identified by the ID of its definition, not
				// by an RFD.
				WebUtils.addTextOptionToNode(dom, sortNode, "subtotal_id", this.subtotal.getDefinition().getID());
			}
		}
		return sortNode;
	}

}
