/*
 * Represents one metric or metric prompt inside a template metrics collection: its alias, key,
 * current-element flag, derived flag with formula, and cached format and subtotal XML nodes.
 * setAlias and setFormula record each change in the owner template's delta. The *Internally
 * methods, loadFormat and setSubtotalsNode change state without a delta, for use while loading.
 * The format container and the subtotals collection are built lazily from the cached nodes on
 * first request. Until then, appendFormatting and appendSubtotalXML copy the raw cached nodes
 * instead. Position, owner template and current-element handling all pass through the parent,
 * which must be a WebTemplateMetricsImpl.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebTemplateMetricImpl implements WebTemplateMetric
{
	
  	private WebTemplateMetrics parentCollection;
  	
	private String alias;
	private WebObjectInfo metricObject;
	private int key;
	
	private boolean currentElement;
	
	private WebFormatContainer fmtContainer;
	private Node subtotalsNode;
	private WebTemplateMetricSubtotalsImpl subtotalsCollection;
	private DOMSupport domSupport;
	
	// for derived metrics
	private boolean derived;
	private String formula;
	// for non derived metrics
	private Node headerFormatCache; 
	private Node gridFormatCache;
	// package-private so that other classes in the package can use it
	WebObjectsFactory factory;
	
	WebTemplateMetricImpl(WebObjectsFactory factory,  WebObjectInfo metricInfo, WebTemplateMetrics parent)
	{
		this.factory = factory;
		metricObject = metricInfo;

		parentCollection = parent;
		
		// metricInfo must be non-null, because its display name is read here to seed the alias.
		alias = metricObject.getDisplayName();
		currentElement = false;
		key = -1;		
		subtotalsNode = null;	
		subtotalsCollection = null;
		domSupport = DOMSupport.newInstance();
		
		// for derived metrics
		derived = false;
		formula = "";		
		// for non derived metrics
		fmtContainer = null;
		headerFormatCache = null;
		gridFormatCache = null;
	}
		
	public String getAlias() {
		return alias;
	}

	/**
	 * The position is not stored; the parent collection looks it up on each call, so it follows
	 * any reordering.
	 */
	public int getPosition() {
		return ((WebTemplateMetricsImpl)parentCollection).positionOf(this);
	}


	/**
	 * The alias is stored before the delta entry is written. A derived metric is recorded by name
	 * and type, and any other metric by ID and type.
	 */
	public void setAlias(String alias) throws UnsupportedOperationException 	{
		// type 10 is a metric prompt
		if (metricObject.getType() == 10)
			throw new UnsupportedOperationException("Cannot set the alias of a metric prompt.");
 		this.alias = alias;
 		WebTemplateImpl template = getOwnerTemplate();
 		if (isDerived())
 			template.getTemplateDelta().appendChangeUnitDisplayNameToDeltaByName(metricObject.getName(), metricObject.getType(), this.alias);
 		else
 			template.getTemplateDelta().appendChangeUnitDisplayNameToDelta(metricObject.getID(), metricObject.getType(), this.alias); 			
	}

	public WebMetric getMetric() throws UnsupportedOperationException 
	{
		if (metricObject.getType() == 10)
			throw new UnsupportedOperationException("Cannot get the metric of a metric prompt.");
		return (WebMetric)metricObject;
	}
	
	/**
	 * Replaces the target with no delta entry and without touching the alias.
	 */
	void setMetric(WebMetric metricObject) 
	{
		this.metricObject = metricObject;
	}

	public WebObjectInfo getMetricPrompt() throws UnsupportedOperationException {
		if (metricObject.getType() != 10)
			throw new UnsupportedOperationException("Cannot get the metric prompt of a WebTemplateMetric object which refers to a regular metric.");
		return metricObject;
	}

	public boolean isCurrentElement() 
	{
		return currentElement;
	}
	
	/**
	 * The old current element has its flag cleared before this metric is registered with the
	 * collection. This way the previous and new current metrics never both keep currentElement set
	 * through this path.
	 */
	public void makeCurrentElement() throws UnsupportedOperationException 
	{
		if (metricObject.getType() == 10)
			throw new UnsupportedOperationException("Cannot make a metric prompt the current element.");
		// clear current element inside the current metric collection
		WebTemplateMetricsImpl mc = (WebTemplateMetricsImpl) parentCollection;
		WebTemplateMetricImpl oldcur = (WebTemplateMetricImpl)mc.getCurrentElement();
		if (oldcur != null) oldcur.setCurrentElement(false);
		mc.setCurrentElement(this);
		currentElement = true;
	}

	/**
	 * Any status other than 1 is first stored on the owning template unit, and then this metric
	 * becomes current. For example, status 2 sets the unit's status to 2 and makes this metric
	 * current.
	 */
	public void makeCurrentElement(int status) throws UnsupportedOperationException 
	{
		// status 1 means all elements
		if (status == 1)
		{
			clearCurrentElement();
		}
		else
		{			
			((WebTemplateUnitImpl)((WebTemplateMetricsImpl)parentCollection).getTemplateUnit()).setCurrentElementStatusInternally(status);
			makeCurrentElement();
		}
	}
	
	/*package only*/
	void clearCurrentElement()
	{
		// This has an effect only when this metric is current; otherwise the collection is left as
		// it is.
		if (currentElement)
		{
			currentElement = false;
			((WebTemplateMetricsImpl)parentCollection).clearCurrentElement(this);
		}
	}
	void setCurrentElement(boolean element)
	{  
	  currentElement = element;
	}
	/*package only*/
	void setParentCollection(WebTemplateMetrics tm)
	{
		parentCollection = tm;
	}

	/**
	 * Compares targets: rhs's metric if it has one, otherwise its prompt. An rhs that has neither
	 * is never equal. Two entries with null targets count as equal, and a null target never equals
	 * a non-null one.
	 */
	public boolean equals(WebTemplateMetric rhs) 
	{
		if (rhs == null) return false;
	
		WebObjectInfo rhsMetric;
        try 
        {
        	rhsMetric = rhs.getMetric();
		} 
        catch (UnsupportedOperationException e) {
        	// not a regular metric, will try a prompt now
        	try {
        		rhsMetric =rhs.getMetricPrompt();
        	} 
        	catch (UnsupportedOperationException e2) 
        	{        		
        		// neither a prompt or a metric -- always false.
        		return false;
        	}
		}
        
        if (rhsMetric == null) 
        {
	        if (metricObject == null) 
	        	return true; // both unspecified metrics.
		    return false;
        }
        if (metricObject == null)	        	
        	return false;	        	
        return metricObject.equals(rhsMetric);
	}

	/**
	 * An object that is not a WebTemplateMetric gives false through the caught ClassCastException.
	 * A null passes the cast and then gets false from the typed overload.
	 */
	public boolean equals(Object rhs)
	{
		WebTemplateMetric rhsMetric;
		try 
		{
			rhsMetric = (WebTemplateMetric) rhs;
		}
		catch (ClassCastException e) 
		{
			return false;
		}
		return equals(rhsMetric);
	}
	public int getKey()
	{
		return key;
	}
	void setKey(int key)
	{
		this.key = key;
	}
	
	/**
	 * The first call builds the container from the header and grid nodes given to loadFormat.
	 * Later calls return that same container, so any loadFormat call made afterwards no longer
	 * affects it.
	 */
	public WebFormatContainer getFormatContainer() {
		if (fmtContainer == null)
		{
			fmtContainer = new WebFormatContainerImpl(factory, this);
			((WebFormatContainerImpl)fmtContainer).populate(headerFormatCache, gridFormatCache, null, null);
		}
		
		return fmtContainer;
	}

	WebTemplateImpl getOwnerTemplate()
	{
		return ((WebTemplateMetricsImpl)parentCollection).getOwnerTemplate();
	}
		
	void loadFormat(Node header, Node grid)
	{
		headerFormatCache = header;
		gridFormatCache = grid;
	}

	/**
	 * The cached node is loaded once into the new collection and then dropped. A node set after
	 * this point is ignored, because the existing collection is returned.
	 */
	public WebTemplateMetricSubtotals getSubtotals() {
		if (null == subtotalsCollection)
		{
			subtotalsCollection = new WebTemplateMetricSubtotalsImpl(factory, getOwnerTemplate(),this);
			if (null != subtotalsNode)
			{
				subtotalsCollection.loadFromXMLNode(subtotalsNode,getOwnerTemplate().getINCacheMap());
				subtotalsNode = null;
			}
		}
		return subtotalsCollection;
	}

	
	void setSubtotalsNode(Node metricSubtotals)
	{
		subtotalsNode = metricSubtotals;
	}

	/**
	 * Before getSubtotals has built a collection, the cached raw node is copied, cleaned and
	 * appended, or nothing is appended if no node is cached. After that, the collection writes its
	 * own XML.
	 */
	void appendSubtotalXML(Document fixed, HashMap cleanedCache, Node metricNode, WebRFDCounter counter)
	{
		if (subtotalsCollection == null)
		{
			if (subtotalsNode == null) return;
	
			// The deep import copies the node into the target document, so cleaning works on the
			// copy and the cached node is left unchanged.
			Node importedSubtotal = fixed.importNode(subtotalsNode, true);	
			cleanSubtotalXML(fixed, getOwnerTemplate().getINCacheMap(), cleanedCache, importedSubtotal, counter);
			metricNode.appendChild(importedSubtotal);
		}	
		else
		{
			subtotalsCollection.populateSubtotalXML(fixed, cleanedCache, metricNode, counter);	
		}
	}

	/* derived metric support*/
	public boolean isDerived()
	{
		return derived;
	}
	void setDerived( boolean derived)
	{
		this.derived = derived;
	}
	public String getFormula() throws UnsupportedOperationException
	{
		if (!derived)
			throw new UnsupportedOperationException("Cannot get the formula of a metric which is not derived");
		return formula;		
	}
	public void setFormula(String formula) throws UnsupportedOperationException
	{
		if (!derived)
			throw new UnsupportedOperationException("Cannot change the formula of a metric which is not derived");
		this.formula = formula;
		WebTemplateImpl template = getOwnerTemplate();
		// The metric name is passed both as the old and the new name, together with the new
		// formula and the current alias.
		template.getTemplateDelta().appendUpdateDerivedMetricToDelta(metricObject.getName(), this.formula, metricObject.getName(), getAlias());
	}
	void setAliasInternally(String alias)
	{
		this.alias = alias;

	}
	void setFormulaInternally(String formula)
	{
		this.formula = formula;
	}	
	
	/**
	 * Follows the same split as the subtotals: a live container writes itself, otherwise the
	 * cached header and grid nodes are copied over unchanged.
	 */
	void appendFormatting(Document doc, Node xml)
	{
		
		if (fmtContainer != null)
		{
			((WebFormatContainerImpl)fmtContainer).fillParentNode(doc, xml);
		}
		else
		{
			if (headerFormatCache  != null)
				xml.appendChild(doc.importNode(headerFormatCache,true));
			if (gridFormatCache != null)
				xml.appendChild(doc.importNode(gridFormatCache,true));
		}
	}
	/**
	 * Goes into each "subtotal" child and cleans its "mt" nodes and each child of "template_units"
	 * through WebTemplateImpl.cleanSingleNode. Both are cast to Element, so those positions must
	 * hold only element nodes.
	 */
	static void cleanSubtotalXML(Document doc, HashMap inCache, HashMap cleanedCache, Node subtotal, WebRFDCounter counter)
	{
		
		NodeList nl = subtotal.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++) 
		{
			Node child = nl.item(i);
			if ( "subtotal".equals( child.getNodeName()))
			{
				NodeList nl2 = child.getChildNodes();
				for (int j = 0; j < nl2.getLength(); j++) 
				{
					Node n = nl2.item(j);
					String nodeName = n.getNodeName();
					if ("mt".equals(nodeName))
						WebTemplateImpl.cleanSingleNode(doc, inCache, cleanedCache, (Element) n, counter);
					else if ("template_units".equals(nodeName))
					{
						NodeList nl3 = n.getChildNodes();
						for (int k = 0; k < nl3.getLength(); k++) 
						{						
							WebTemplateImpl.cleanSingleNode(doc, inCache, cleanedCache, (Element) nl3.item(k), counter);
						}
					}
				}
			}
		}
		
			
	}	
}
