/*
 * Holds one subtotal of a template metric: either a built-in type, or a custom subtotal (-9)
 * backed by a metric definition. It keeps a subtotal style for each of the three axes and an
 * optional unit list, and isActive reports whether either differs from the empty default. Public
 * axis changes write to the owner template's delta through ownerCollection's metric.
 * loadFromXMLNode, addAxisSubtotalWithoutDelta and clearWithoutDelta change state without a delta,
 * for loading. A definition marked invalid reports itself inactive and rejects axis changes.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.xml.DOMSupport;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebTemplateMetricSubtotalImpl implements WebTemplateMetricSubtotal 
{
	// -9 marks a custom subtotal definition
	private int type;
	private WebMetric metricDefinition;
	private int[] axisSetting;
	private WebSubtotalUnitListImpl unitList;
	private boolean isValid;
	
	private WebTemplateImpl ownerTemplate;
	private WebTemplateMetricSubtotalsImpl ownerCollection;
	
	private DOMSupport domSupport;
	
	private int key;
	private WebObjectsFactory factory;
	
	/**
	 * Inclusive range of styles that addAxisSubtotal accepts.
	 */
	static final int MAXSUBTOTALSTYLE = 4;
	static final int MINSUBTOTALSTYLE = 1;
	
	
	WebTemplateMetricSubtotalImpl(WebObjectsFactory factory, WebTemplateMetricSubtotalsImpl ownerCollection, WebTemplateImpl ownerTemplate, int type)
	{
		this.ownerCollection = ownerCollection;
		this.ownerTemplate = ownerTemplate;
		this.type = type;
		metricDefinition = null;
		domSupport = DOMSupport.newInstance();
		key = -1;
		this.factory = factory;
		init();
	}
	
	WebTemplateMetricSubtotalImpl(WebObjectsFactory factory, WebTemplateMetricSubtotalsImpl ownerCollection, WebTemplateImpl ownerTemplate,  WebMetric metricDef)
	{
		this.ownerCollection = ownerCollection;
		this.ownerTemplate = ownerTemplate;
		type = -9;
		metricDefinition = metricDef;
		domSupport = DOMSupport.newInstance();
		key = -1;	
		this.factory = factory;
		init();
	}
	/**
	 * Resets to the empty default: valid, no unit list, and style 1 on all three axes.
	 * clearWithoutDelta uses this as well, so it also makes the definition valid again.
	 */
	private void init()
	{
		isValid = true;
		unitList = null;
		axisSetting = new int[3];
		// style 1 means no subtotal on the axis
		for (int i = 1; i <= 3 ; i++)
			axisSetting[i-1] =  1;
	}
	WebTemplateMetricSubtotalsImpl getOwnerCollection()
	{
		return ownerCollection;
	}
	public int getKey()
	{
		return key;
	}
	void setKey(int key)
	{
		this.key = key;
	}
	void setValid(boolean b)
	{
		isValid = b;
	}
	boolean isValid()
	{
		return isValid;
	}
	public int getType() 
	{
		return type;
	}

	public WebMetric getDefinition() throws UnsupportedOperationException
	{
		if (type != -9)
			throw new UnsupportedOperationException("Cannot get implementation for non-custom subtotal metric of type " + type);
		return metricDefinition;
	}

	
	/**
	 * For example, axes {1,1,1} with no units gives false, while axes {1,3,1} gives true. An
	 * invalid definition is false whatever its settings are.
	 */
	public boolean isActive() 
	{
		if (!isValid) return false;
		
		// check if any of the axis settings differs from no subtotal.
		for (int i = 0; i < 3; i++)
			if (axisSetting[i] != 1) return true;
		
		// check if any units are listed.
		if ((unitList != null)&&(((SimpleListObj)unitList).size() > 0) ) 
			return true;
		return false;
	}
	
	
	/**
	 * Axis 1..3 maps to array slot index-1, so axis 2 reads axisSetting[1].
	 */
	public int getAxisSubtotal(int axisIndex) throws IllegalArgumentException 
	{
		if (axisIndex <= 0 || axisIndex > 3) throw new IllegalArgumentException("Invalid axis index.");
		return axisSetting[axisIndex-1];
	}
	
	/**
	 * Checks run in this order: validity, style range, then axis range. A delta entry is added
	 * only when one is requested and the style actually changes, so setting the same style twice
	 * records it once. Custom subtotals are recorded with their definition's ID, built-in ones
	 * with their type.
	 */
	private void addAxisSubtotal(int axisIndex, int setting, boolean shouldAppendToDelta) 
	{
		if (!isValid)
			throw new UnsupportedOperationException("Cannot add axis subtotal to invalid subtotal.");
		if (setting < MINSUBTOTALSTYLE || setting > MAXSUBTOTALSTYLE) throw new IllegalArgumentException("Subtotal style " + setting + " is not a valid style");		
		if (axisIndex < 1 || axisIndex > 3) throw new IllegalArgumentException("Invalid axis Index.");    
    	if( shouldAppendToDelta && axisSetting[axisIndex - 1] != setting )
        {
       		if(type == -9 )
       		{
       			ownerTemplate.getTemplateDelta().appendAxisSubtotalObjToDelta(ownerCollection.getMetric().getID(),axisIndex, metricDefinition.getID(), setting);
       		}
       		else
       		{
       			ownerTemplate.getTemplateDelta().appendAxisSubtotalToDelta(ownerCollection.getMetric().getID(),getType(),axisIndex,setting);
       		}
        }
    	 axisSetting[axisIndex-1] = setting;
		 
	}
	public void addAxisSubtotal(int axisIndex, int setting) throws IllegalArgumentException, UnsupportedOperationException
	{
		addAxisSubtotal(axisIndex, setting, true);
	}
	/*package protected*/
	void addAxisSubtotalWithoutDelta(int axisIndex, int setting) throws IllegalArgumentException, UnsupportedOperationException
	{
		addAxisSubtotal(axisIndex, setting, false);
	}
	
	/**
	 * Removing a subtotal means setting style 1 with a delta entry, so nothing is recorded for an
	 * axis that is already 1.
	 */
	public void removeAxisSubtotal(int axisIndex) throws IllegalArgumentException, UnsupportedOperationException 
	{
		addAxisSubtotal(axisIndex, 1);
	}
	/**
	 * Built on first use. The flag passed in marks a custom subtotal's list.
	 */
	public SimpleList getUnits() 
	{
		if (unitList == null)
			unitList = new WebSubtotalUnitListImpl(factory, ownerTemplate, this, (type==-9));
		return unitList;
	}
	
	/**
	 * Each axis not already at 1 adds a delta entry, and an invalid definition throws
	 * UnsupportedOperationException here. The unit list is cleared in place and not replaced.
	 */
	void removeAll()
	{
		for (int i = 1; i <= 3; i++)
			removeAxisSubtotal(i);
		if (unitList != null)
		{
			unitList.clear();
		}
	}
	/**
	 * Each "axis" element gives an index and a style, with the style defaulting to 1; for example
	 * index 2 with subtotal_style 3 sets axisSetting[1] to 3. A missing or out-of-range index
	 * throws WebObjectsRuntimeException, and non-numeric text throws NumberFormatException. The
	 * style is not range-checked here, and no delta is written.
	 */
	void loadFromXMLNode(Node axis, Node units, HashMap inCache)
	{
		NodeList nl;
		if (null != axis){
			nl = axis.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) 
			{
				
				Node child = nl.item(i);	
				if ("axis".equals(child.getNodeName()))
				{
					NodeList nl2 = child.getChildNodes();
					int axisIndex = -1;
					int setting = 1;
					for (int j = 0; j < nl2.getLength(); j++) 
					{
						Node n = nl2.item(j);
						String nodeName = n.getNodeName();
						if ("index".equals(nodeName))
	    					axisIndex = Integer.parseInt(n.getFirstChild().getNodeValue());
						else if ("subtotal_style".equals(nodeName))
							setting = Integer.parseInt(n.getFirstChild().getNodeValue());
					}
					if (axisIndex > 0 && axisIndex <= 3)
						axisSetting[axisIndex - 1] = setting;
					else
	    				throw new WebObjectsRuntimeException("Internal error: Cannot load subtotal collection");
				}	
			}
		}
		if (null != units){
			// A units node replaces any existing list with a fresh one loaded from the XML.
			unitList = new WebSubtotalUnitListImpl(factory, ownerTemplate, this, (type==-9));
			((WebSubtotalUnitListImpl)unitList).loadUnitsXML(units, inCache);
		}		
	}
	
	void clearWithoutDelta()
	{
			init();
	}
}
