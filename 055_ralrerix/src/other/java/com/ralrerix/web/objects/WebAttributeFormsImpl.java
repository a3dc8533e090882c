/*
 * Holds an ordered list of attribute forms and fills it from three XML shapes: the object XML of
 * an attribute, template XML and working-set XML. In the object XML, form units under a context
 * node carry rfd values that point to oi elements under /mi/in. The template and working-set
 * loaders read attribute_form elements made of an fm child, whose rfd names an oi in a lookup map,
 * and an optional form_details child. appendFormsXML writes that same shape through
 * WebAttributeFormImpl.appendFormXML, and forms are reached by position in load or add order.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebAttributeFormsImpl implements WebAttributeForms 
{
    /**
     * Cleared in populateFromXMLNodes and replaced by a new list in the template and working-set
     * loaders; get, size and elements read it directly.
     */
    ArrayList formList = new ArrayList();
    DOMSupport domSupport;
    WebObjectsFactory factory;

    WebAttributeFormsImpl(WebObjectsFactory factory) 
    {
        domSupport = DOMSupport.newInstance();
        this.factory = factory;
    }

    public WebAttributeForm get( int index ) throws IndexOutOfBoundsException 
    {
        return (WebAttributeForm)formList.get( index );
    }

	public boolean isEmpty() 
	{
		return formList.isEmpty();
	}
	
    public int size() 
    {
        return formList.size();
    }

    public Enumeration elements() 
    {
        return Collections.enumeration( formList );
    }

    /**
     * Appends without checking for duplicates.
     */
    void add(WebAttributeForm attributeForm) 
    {
        formList.add( attributeForm );
    }

    void populateFromXMLNodes( Document xmlDocument, Node contextNode ) 
    {
        // A null context node leaves the current list untouched; otherwise the list is cleared
        // first, so repeated calls do not accumulate forms.
        if( contextNode == null )
            return;

        if( formList.size() != 0 ) 
        {
            formList.clear();
        }

        // collect the rfd ids of all form units under the context node
        NodeList forms = domSupport.selectNodes( contextNode, "./fu/@rfd" );
        if( forms == null )
            return;
        Node inContext = domSupport.selectSingleNode( xmlDocument, "/mi/in" );

        int i = 0;
        Node rfdNode = null;

        // for each result node try to create corresponding WebAttributeForm objects
        for( i = 0; i < forms.getLength(); i++ ) 
        {
            rfdNode = forms.item( i );
            String rfdValue = rfdNode.getNodeValue();
            StringBuffer query = new StringBuffer();
            // Example: rfd value 5 builds the query oi[@id="5"], evaluated relative to /mi/in.
            query.append( "oi[@id=\"" ).append( rfdValue ).append( "\"]" );
            Element obi = (Element)domSupport.selectSingleNode( inContext, query.toString() );            
            // The form takes the oi's did attribute as its ID and is filled by loadFromOI, so its
            // fdt details are read right away rather than left cached.
            WebAttributeFormImpl form =
                new WebAttributeFormImpl( factory, obi.getAttribute("did") );
            form.loadFromOI( obi );
                formList.add( form );            
        }
    }
    
    /**
     * idMap maps rfd strings to oi elements. Nodes other than attribute_form are skipped, and
     * within one of them the last fm child decides the form, which is fetched from source by the
     * oi's did and tp rather than created here. An attribute_form with no fm adds nothing.
     */
    void loadFromTemplate( HashMap idMap, NodeList formsNodes, WebObjectSource source )
    {
    	formList = new ArrayList();
        
        for (int i = 0; i < formsNodes.getLength(); i++)
        {
        	Node current = formsNodes.item(i);
        	
        	if (!"attribute_form".equals(current.getNodeName()))
        	{
        		continue;
        	}
        	NodeList children = current.getChildNodes();
        	WebAttributeFormImpl attributeFormImpl = null;
        	Node formDetails = null;
        	for(int j=0; j<children.getLength(); j++)
        	{
        		current = children.item(j);
        		String nodeName = current.getNodeName();
        		if ("fm".equals(nodeName)) // attribute form
        		{
        			Element fm = (Element) current;
        			Element oi = (Element) idMap.get(fm.getAttribute("rfd"));
					try {
						attributeFormImpl = (WebAttributeFormImpl) source.getObject( oi.getAttribute("did" ), Integer.parseInt( oi.getAttribute("tp") ) );
					} catch (WebObjectsException e) {
						// shouldn't occur
						throw new WebObjectsRuntimeException("Internal error: impossible exception thrown.");
					}
					attributeFormImpl.loadFromOI(oi);
        		}
        		else if ("form_details".equals(nodeName)) // form details
        		{
        			formDetails = current;
        		}
        	}
        	
        	// apply the form details to the attribute form
        	if (attributeFormImpl != null)
        	{
        		// Details go through the setters, which uncache the form first, so these values
        		// are not later overwritten by its cached XML. A detail element with no child
        		// leaves that field as loadFromOI set it.
        		if (formDetails != null)
        		{
                	NodeList detailsChildren = formDetails.getChildNodes();
					for(int j=0; j<detailsChildren.getLength(); j++)
					{
						current = detailsChildren.item(j);
						String nodeName = current.getNodeName();
						Node valNode = null;
						
						if ("use_name".equals(nodeName))
	        			{
	        				valNode = current.getFirstChild();
	        				if (valNode != null)
	        				{
	        					attributeFormImpl.setUseName(valNode.getNodeValue());
	        				}
	        			}
	        			else if ("use_description".equals(nodeName))
	        			{
	        				valNode = current.getFirstChild();
	        				if (valNode != null)
	        				{
	        					attributeFormImpl.setUseDescription(valNode.getNodeValue());
	        				}
	        			}
	        			else if ("base_form_type".equals(nodeName))
	        			{
	        				valNode = current.getFirstChild();
	        				if (valNode != null)
	        				{
	        					attributeFormImpl.setDataType(valNode.getNodeValue());
	        				}
	        			}
					}        	        			
        		}
        		// Forms are added in the order of their attribute_form nodes.
        		formList.add(attributeFormImpl);
        	}
        }
    }
    
    /**
     * Follows the same steps as loadFromTemplate, except that the oi for each fm is found with
     * map.getElementByRFD instead of a HashMap lookup.
     */
    void loadFromWorkingSet(WebObjectInfoMap map, NodeList formsNodes, WebObjectSource source) 
    {
        formList = new ArrayList();
        for (int i = 0; i < formsNodes.getLength(); i++)
        {
        	Node current = formsNodes.item(i);
        	
        	if (!"attribute_form".equals(current.getNodeName()))
        	{
        		continue;
        	}
        	NodeList children = current.getChildNodes();
        	WebAttributeFormImpl attributeFormImpl = null;
        	Node formDetails = null;
        	for(int j=0; j<children.getLength(); j++)
        	{
        		current = children.item(j);
        		String nodeName = current.getNodeName();
        		if ("fm".equals(nodeName)) // attribute form
        		{
        			Element fm = (Element) current;
        			Element oi = map.getElementByRFD(fm.getAttribute("rfd"));
					try {
						attributeFormImpl = (WebAttributeFormImpl) source.getObject( oi.getAttribute("did" ), Integer.parseInt( oi.getAttribute("tp") ) );
					} catch (WebObjectsException e) {
						// shouldn't occur
						throw new WebObjectsRuntimeException("Internal error: impossible exception thrown.");
					}
					attributeFormImpl.loadFromOI(oi);
        		}
        		else if ("form_details".equals(nodeName)) // form details
        		{
        			formDetails = current;
        		}
        	}
        	
        	// apply the form details to the attribute form
        	if (attributeFormImpl != null)
        	{
        		if (formDetails != null)
        		{
                	NodeList detailsChildren = formDetails.getChildNodes();
					for(int j=0; j<detailsChildren.getLength(); j++)
					{
						current = detailsChildren.item(j);
						String nodeName = current.getNodeName();
						Node valNode = null;
						
						if ("use_name".equals(nodeName))
	        			{
	        				valNode = current.getFirstChild();
	        				if (valNode != null)
	        				{
	        					attributeFormImpl.setUseName(valNode.getNodeValue());
	        				}
	        			}
	        			else if ("use_description".equals(nodeName))
	        			{
	        				valNode = current.getFirstChild();
	        				if (valNode != null)
	        				{
	        					attributeFormImpl.setUseDescription(valNode.getNodeValue());
	        				}
	        			}
	        			else if ("base_form_type".equals(nodeName))
	        			{
	        				valNode = current.getFirstChild();
	        				if (valNode != null)
	        				{
	        					attributeFormImpl.setDataType(valNode.getNodeValue());
	        				}
	        			}
					}        	        			
        		}
        		formList.add(attributeFormImpl);
        	}
        }

    }
    
    /**
     * All forms share oiElements and rfdCounter, so forms with the same ID point to one oi and
     * each new oi gets the next counter value. The attribute_form children written here match what
     * loadFromTemplate and loadFromWorkingSet parse.
     */
    void appendFormsXML(HashMap oiElements, Document doc, Node parent, WebRFDCounter rfdCounter) 
    {
        Node attribForms = doc.createElement( "attribute_forms" );
        parent.appendChild( attribForms );
        int i = 0;

        for( i = 0; i < formList.size(); i++ ) 
        {
        	WebAttributeFormImpl attrForm = (WebAttributeFormImpl)formList.get( i );
              attrForm.appendFormXML(oiElements, doc, attribForms, rfdCounter);
        }
    }
}
