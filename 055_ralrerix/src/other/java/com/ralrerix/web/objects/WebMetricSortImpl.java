package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Implementation class for the WebMetricSort interface.
 *
 */
class WebMetricSortImpl extends WebSortImpl implements WebMetricSort
{
	/**
	 * The metric the sort to be defined
	 */
	private WebMetric metric = null;
	
	/**
	 * The elements of this metric sort
	 */
	private WebElements elements = null;

	/**
	 * The RFD of this sort metric
	 */
	private String metricRFD  = null;

	/**
	 * The sort elements node to be parsed later
	 */
	private Node sortElemsNode = null;
	
	/**
	 * Template Metric containing the sort metric
	 */
	private WebTemplateMetric tm = null;
	
    /**
     * The metric is held either as an object or as an RFD read by populate, and it is resolved to
     * an object on first use by getMetric.
     */
    WebMetricSortImpl(WebObjectsFactory factory,
        int id, int reportID, boolean ascending, int position, WebSorts owner)
    {
        super(factory, id, reportID, ascending, position, owner);
    }

	/**
	 * Resets the metric sort's instance variables.
	 */
	private void reset() {
		metric = null; 
		elements = null;
		metricRFD  = null;
		sortElemsNode = null;
		tm = null;
	}

    /**
     * Get the metric used to define the sort.
     * @return The metric, null if no metric is set.
     */
    public WebMetric getMetric()
    {
		// If the metric has been created/set already, dont create/set again..
		if (metric != null)
			return metric;
		
		if (metricRFD != null)
		{
			// The resolved metric is kept only if it is on the template. Otherwise it is cleared,
			// so the next call retries resolution and throws again.
			metric = (WebMetric)super.getObject(this.metricRFD);
			this.tm = getTemplateMetric(metric);
			if (tm == null)
			{
				metric = null;
				throw new WebObjectsRuntimeException("Metric is not on the template");
			}
			return metric;
		}
		return null;
    }

    public void setMetric(WebMetric metric) throws IllegalArgumentException
    {
		if (metric == null)
			throw new IllegalArgumentException("input parameter is null");
			
		// The template metric is cached with the metric, and appendSortXML and appendDelta rely on
		// it being non-null.
		this.tm  = this.getTemplateMetric(metric);
		if (this.tm == null)
			throw new IllegalArgumentException("Metric (DSSID:" + metric.getID() + ") is not on the template.");

		this.metric = metric;
		// The RFD is dropped so that getMetric returns this object and not a re-resolved one.
		this.metricRFD = null;
        setSortsModified(true);
	}
	
    /**
     * Get all the elements that specify the metric's sort.
     * @return The elements, not null.
     */

    public WebElements getElements() {
		if (elements == null)
		{
			elements = new WebSortElementsImpl(factory, this);
			// Sort elements parsed by populate are loaded only once, on first access. The saved
			// node is then discarded.
			if (this.sortElemsNode != null)
			{
				try
				{
					((WebSortElementsImpl)this.elements).loadFromXMLNode(this.sortElemsNode);
				}
				catch (WebObjectsException e)
				{
					throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
				}
				this.sortElemsNode = null;
			}
		}
		return elements;
	}

	/**
	 * Populates this WebMetricSort with information from
	 * tokens, a list of Element nodes from an XML DOM document. This
	 * method implements population of the WebMetricSort's
	 * data members.
	 *
	 * @param tokens The unprocessed Element tokens that came from the DOM
	 * document.
	 */
	void populate(ArrayList tokens)
	{
		reset();
		for (int i = 0; i < tokens.size(); i++)
		{
			Element token = (Element) tokens.get(i);
			String tokenName = token.getNodeName();
			if ("mt".equals(tokenName))
			{
				this.metricRFD = token.getAttribute("rfd");
			}
			else if ("sort_elements".equals(tokenName))
			{
				this.sortElemsNode = token;
			}
		}
		// The metric state is reset and the metric and sort element tokens are captured before the
		// base class processes the same tokens.
		super.populate(tokens);
	}

	Node appendSortXML(HashMap rfdMap, Document dom, Node parentNode)
	{
		Node sortNode = super.appendSortXML(rfdMap, dom, parentNode);
		
		// Calling getMetric here resolves a pending RFD and can throw if the metric is not on the
		// template.
		if (getMetric() != null)
		{								// if the metric isn't null

			String RFD = super.getRFD(rfdMap, this.metric, dom);

			Node mtElement = dom.createElement("mt");
			((Element) mtElement).setAttribute("rfd", RFD);				// RFD
			
			// The text is taken from the template metric's name, not from the sort's own metric
			// object.
			Text mtName = dom.createTextNode(tm.getMetric().getName());			// Name
			sortNode.appendChild(mtElement);
			mtElement.appendChild(mtName);
			
			// make sure the elements are loaded before writing them
			getElements();			
			((WebSortElementsImpl)elements).appendSortElements(dom, sortNode);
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
		
		if (getMetric() != null)
		{
			// if the metric isn't null
			if (tm.isDerived())
			{
				WebUtils.addTextOptionToNode(dom, sortNode, "metric_name",
						tm.getMetric().getName());
			}
			else
			{
				WebUtils.addTextOptionToNode(dom, sortNode, "unit_id",
						String.valueOf(metric.getID()));
				WebUtils.addTextOptionToNode(dom, sortNode, "unit_type",
						String.valueOf(metric.getType()));
			}
			// Elements are loaded before writing, so a node captured by populate is emitted as
			// well.
			getElements();
			((WebSortElementsImpl)elements).appendDelta(dom, sortNode);
		}
		return sortNode;
	}
	
    /**
     * Get TemplateMetric containing the Metric.
     *
     * @param metric The metric to look up on the template.
     * 
     * @return TemplateMetric, null if the metric is not on the template
     */
	private WebTemplateMetric getTemplateMetric(WebMetric metric){
		// Any failure while walking from the owner sorts to the template metrics is treated as the
		// metric not being on the template.
		WebTemplateMetric templateMetric;
		try{
			WebSortsImpl thisSorts = (WebSortsImpl)super.getOwnerSorts();
        	WebTemplateMetrics tmetrics = thisSorts.getOwnerAxis().getOwnerTemplate().getTemplateMetrics();
    		templateMetric = tmetrics.getItemByKey(tmetrics.keyOf(metric));
		}
		catch (Exception e)
		{
			templateMetric = null;
		}
		return templateMetric;
	}

}
