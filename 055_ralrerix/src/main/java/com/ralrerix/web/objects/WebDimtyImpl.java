/*
 * Holds an ordered, keyed list of dimensionality units plus two flags, can-continue and
 * filter-rest, and moves them to and from XML. Units are added by unit mode or by a target object,
 * and each gets its key from nextDispID. Every change raises isDirty. Two XML paths exist. The DOM
 * path pairs generateXMLDoc or getXML with loadFromXML or loadFromXMLNodes, linking targets by rfd
 * numbers. The builder path pairs buildOis with buildXMLBody or buildShortXML, and handleDmy or
 * handleShortXML read that output back through DmyHandler. Each loader calls reset first, so
 * loading replaces all earlier units and flags.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLSupportException;

import java.util.Enumeration;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class WebDimtyImpl implements WebDimty {
   /**
    * Holds units both by key and by position: get and remove(int) work by position, while
    * getItemByKey, containsKey and removeItemByKey work by key.
    */
   private HashVector unitCollection;
   private boolean canContinue;
   private boolean filterRest;
   /**
    * Key for the next added unit. It only grows until reset or clear sets it back to 1, so the key
    * of a removed unit is not given out again.
    */
   private int nextDispID;
   private WebObjectsFactory factory;
   /**
    * Source of rfd numbers for generateXMLDoc. It is created on first use and then kept, so a
    * second call goes on counting instead of starting over.
    */
   private WebRFDCounter rfdCounter;
   private DOMSupport domSupport = null;
   // Raised by every change and cleared by the owner once it has saved the dimensionality.
   boolean isDirty;
   
   WebDimtyImpl(WebObjectsFactory  firstFactory){
   	     this.factory = firstFactory;  
   	       domSupport = DOMSupport.newInstance();
           reset();
   }
   
   /**
    * Brings the object back to a fresh state: an empty collection using the session locale, key
    * counter 1, both flags true, no rfd counter and not dirty.
    */
   private void  reset(){
   	 unitCollection = new HashVector();
     nextDispID = 1;
     this.canContinue = true;
     this.filterRest = true;
     unitCollection.setLocale(factory.getIServerSession().getLocale() );
     
     rfdCounter = null;
     isDirty = false;
   }
   
    public boolean getCanContinue() {
        return canContinue;
    }

    public void setCanContinue(boolean _cct) {
        this.canContinue = _cct;        
        isDirty = true;
    }
       

    public boolean getFilterRest() {
        return filterRest;
    }

    public void setFilterRest(boolean _fr) {
    	this.filterRest = _fr;     
    	isDirty = true;
    }


	public WebDimtyUnit add(int unitMode)
		throws IllegalArgumentException, UnsupportedOperationException {
		return add(unitMode, -1);
	}


	/**
	 * Adds a unit that needs no target. Attribute (-1) and dimension (-2) modes are rejected here
	 * and must go through add(WebObjectInfo); any other mode is accepted as given.
	 */
	public WebDimtyUnit add(int unitMode, int relativePosition)
		throws IllegalArgumentException, UnsupportedOperationException {
		// attribute (-1) and dimension (-2) units need a target object
		if(unitMode == -1
				|| unitMode == -2) {
			throw new IllegalArgumentException("Cannot add a dimension or attribute unit to a dimensionality without specifying the object to add.");
		}

		if(unitCollection == null){			

			unitCollection = new HashVector();

		}

		WebDimtyUnitImpl du = new WebDimtyUnitImpl(factory);
		du.setUnitType(unitMode);

        // Only mode 1 starts with grouping off; every other mode groups.
        if( unitMode == 1 ){
        	du.setGroupBy(false);
        } else {
        	du.setGroupBy(true);
        }

        // A relativePosition below 1, such as the -1 the one-argument overload passes, appends the
        // unit; 1 or more hands the position to the collection's three-argument add.
        if(relativePosition < 1) {
        	unitCollection.add(du, this.nextDispID);
        } else {
        	unitCollection.add(du, this.nextDispID, relativePosition);
        }
        // Example: three adds on a fresh object give keys 1, 2 and 3. After key 2 is removed, the
        // next add gets key 4.
        du.setKey(nextDispID);
        nextDispID++;
        isDirty = true;
        return du;
	}

	public WebDimtyUnit add(WebObjectInfo info) throws IllegalArgumentException, UnsupportedOperationException {
		return add(info, -1);
	}	
    
	/**
	 * Picks the unit type from the object type: 12 gives an attribute unit (-1) and 14 gives a
	 * dimension unit (-2). Any other type throws before anything is added.
	 */
	public WebDimtyUnit add(WebObjectInfo info, int relativePosition) 
		throws IllegalArgumentException, UnsupportedOperationException {
		WebDimtyUnitImpl du;

		if(unitCollection == null){			

			unitCollection = new HashVector();

		}
		
		if(info.getType() == 12) {
			du = new WebDimtyUnitImpl(factory);
			du.setUnitType(-1);
			du.setTarget(info);
		} else if(info.getType() == 14) {
			du = new WebDimtyUnitImpl(factory);
			du.setUnitType(-2);
			du.setTarget(info);
		} else {
			throw new IllegalArgumentException("Cannot specify a dimensionality unit which uses an object of type " + info.getType());
		}
		// Units built around a target always start with grouping on.
		du.setGroupBy(true);

        if(relativePosition < 1) {
        	unitCollection.add(du, this.nextDispID);
        } else {
        	unitCollection.add(du, this.nextDispID, relativePosition);
        }
        
        du.setKey(nextDispID);
        nextDispID++;
        isDirty = true;
        return du;
    }
    
    
    /**
     * Positional lookup; use getItemByKey to look a unit up by its key.
     */
    public WebDimtyUnit get(int index) throws IndexOutOfBoundsException
    {
    	return (WebDimtyUnit)unitCollection.itemByIndex(index);
    }



    public WebDimtyUnit getItemByKey(int key) throws IllegalArgumentException
    {
        if ( unitCollection != null )
         return (WebDimtyUnit)unitCollection.item(key);
       else
       	throw new IllegalArgumentException("Key " + key + " not found in collection.");
    }
    
    
    /**
     * Finds the unit at the position first so that the collection can be given both its key and
     * its index. An IllegalArgumentException from the collection is dropped, and isDirty is still
     * raised.
     */
    public void remove(int index) throws UnsupportedOperationException, IndexOutOfBoundsException
    {
        WebDimtyUnit du = (WebDimtyUnit)unitCollection.itemByIndex(index);
        isDirty = true;
        try { 
           unitCollection.remove(du.getKey(), index);
        } catch (IllegalArgumentException iae){
        }
    }

    public void removeItemByKey(int key) throws UnsupportedOperationException, IllegalArgumentException
    {
        if ( unitCollection != null  ) {
            unitCollection.remove(key);
            isDirty = true;
        } else
         throw new IllegalArgumentException("Key " + key + " not found in collection.");
    }
    
    
    /**
     * Throws when the unit is not in the collection, and isDirty is raised only after a removal
     * succeeds.
     */
    public void remove(WebDimtyUnit dimtyunit) throws UnsupportedOperationException, IllegalArgumentException 
    {
        if ( unitCollection != null ) {
            if(!unitCollection.remove(dimtyunit))
                throw new IllegalArgumentException("Given dimty unit not found in collection.");
            isDirty = true;
        } else {
         throw new IllegalArgumentException("Given dimty unit not found in collection.");
        }
    }
       
    /**
     * Empties the units and restarts keys at 1, but keeps both flags and the rfd counter, unlike
     * reset. Marks the object dirty.
     */
    public void clear() throws UnsupportedOperationException   
    {
    	
        unitCollection = new HashVector();
        unitCollection.setLocale(factory.getIServerSession().getLocale() );
        nextDispID = 1;
        isDirty = true;
    }


    public boolean isEmpty()
    {
        if (unitCollection == null || unitCollection.size()==0)
            return true;
        else
            return false;
    }


    public int size()
    {
    	if (unitCollection==null) {
    		return 0;
    	} else {
        return unitCollection.size();
    	}
    }


    public boolean containsKey(int key)
    {
        if (unitCollection == null)
            return false;
        else
            return unitCollection.containsKey(key);
    }


    /**
     * Reads the key stored on the unit itself, without checking that the unit belongs to this
     * collection.
     */
    public int keyOf(WebDimtyUnit dimtyunit) throws IllegalArgumentException 
    {
        return dimtyunit.getKey();
    }


    /**
     * Enumerates units in positional order, creating an empty collection first if none exists.
     */
    public Enumeration elements(){
    	if (unitCollection == null){
    		unitCollection = new HashVector();
    	}
    	
    	return unitCollection.elements();
    }		

    
    /**
     * Lets the caller supply the counter for rfd numbers, for example one shared with other
     * writers into the same document.
     */
    void setRFDObject(WebRFDCounter obj){
    	this.rfdCounter = obj;
    }
    
    String getXML(){
    	return domSupport.serialize( this.getXMLDoc() );
    }
    
    
    /**
     * Writes a "dmy" element under parentNode, or as the root of a new document when parentNode is
     * null. Each unit becomes a "du" child. Attribute and dimension units also get an "oi" entry
     * in infoMapNode. Returns the dmy element.
     */
    Node generateXMLDoc(Node parentNode, Node infoMapNode) {
    	
    	Document xmlDoc = null;
    	if(parentNode == null){
    		xmlDoc = domSupport.newDocument();
    	} else {
    		xmlDoc = parentNode.getOwnerDocument();
    	}
    
    	if(rfdCounter == null){
    		rfdCounter = new WebRFDCounter();
    	}
    
    	Element dmYNode = xmlDoc.createElement("dmy");
    	dmYNode.setAttribute("cct", String.valueOf( WebUtils.convertBooleanToInt(canContinue)));
    	dmYNode.setAttribute("fr", String.valueOf(WebUtils.convertBooleanToInt(filterRest)));
    	
    	// With no info map node from the caller, an "mi"/"in" pair is made inside dmy. That is the
    	// place where loadFromXML looks for it.
    	if(infoMapNode == null) {
    		Node miNode = xmlDoc.createElement("mi");
    		dmYNode.appendChild(miNode);
    		infoMapNode = xmlDoc.createElement("in");
    		miNode.appendChild(infoMapNode);
    	}
    
    	if(parentNode != null)
    	 parentNode.appendChild(dmYNode);
    	else
    	 xmlDoc.appendChild(dmYNode);
    	 
    
    	if(unitCollection.size() > 0 ) {
    
    		// disp_id is written as a running count from 1 in list order, not as the unit key.
    		// Example: keys 1 and 4 are written as disp_id 1 and 2.
    		int dispId = 1;		
    		WebDimtyUnit dmu;
    		Element du, dor;
    		Enumeration iter = unitCollection.elements();
    
    		while(iter.hasMoreElements()){
    			dmu = (WebDimtyUnit)iter.nextElement();
            	
            	// A number is drawn for every unit, including units without a target, so the
            	// numbers written to oi may skip values.
            	int rfdValue = rfdCounter.getNextUniqueID();            
                
    			du = xmlDoc.createElement("du");
    			du.setAttribute("agg", String.valueOf(dmu.getAggregation())  );
    			du.setAttribute("flt", String.valueOf(dmu.getFiltering())  );
    			du.setAttribute("gb", String.valueOf(WebUtils.convertBooleanToInt(dmu.getGroupBy()))  );
    			du.setAttribute("ut", String.valueOf(dmu.getUnitType())   );
    			du.setAttribute("disp_id", String.valueOf(dispId)  );
    			du.setAttribute("rps", String.valueOf(dmu.getRelativePosition())  );
    			dispId++;
    	
				int unitType = dmu.getUnitType();
				if ( unitType ==  -1 ||  unitType  ==  -2  ){
					
					if( unitType  ==  -1)
						dor = xmlDoc.createElement("at");
					else
						dor = xmlDoc.createElement("dm");
						
					dor.setAttribute("rfd", String.valueOf(rfdValue));
					du.appendChild(dor);
					
					
	            	// The same rfdValue is written as the at/dm "rfd" and as this oi "id", which
	            	// pairs the unit with its object entry.
	            	Element oi = xmlDoc.createElement("oi");
	            	
        			int obj_type = dmu.getUnitType();        	            		
	    			if ( obj_type ==  -1 )
	    				oi.setAttribute("tp", String.valueOf(12));
	    			else
	    				oi.setAttribute("tp", String.valueOf(14));
	    				
                    oi.setAttribute("did", dmu.getTarget().getID());
                    oi.setAttribute("id", String.valueOf(rfdValue));
                    String obj_name = dmu.getTarget().getName();
                    if(obj_name != null && !obj_name.equals("")){ 
                    	oi.setAttribute("n", dmu.getTarget().getName());
                    }
                    
                    // Units without a target add nothing to the info map.
                    infoMapNode.appendChild(oi);                    	
				}    			    
    	             		    	
    		    dmYNode.appendChild(du);
    		}    		    
    	}
    	
    	return dmYNode;
    }
    
    
    
    
    
    /**
     * Builds a fresh standalone document that also holds its own "mi"/"in" info map.
     */
    Document getXMLDoc(){
    return ( (Document) (this.generateXMLDoc(null, null)).getOwnerDocument());
    }


    /**
     * Parses the string and turns a parse failure into a WebObjectsException. It finds the info
     * map, then passes the document element to loadFromXMLNodes.
     */
    void loadFromXML(String xmlString) throws WebObjectsException {
    
     Document xmlDoc = null;
        
    	try {
    		xmlDoc = domSupport.parse(xmlString);
    	} catch (XMLSupportException xmle){ 
    		throw new WebObjectsException(xmle.getMessage(), -2147205070);
    	}
    	
    	Element firstNode =  xmlDoc.getDocumentElement();
    
    	NodeList nlist = firstNode.getChildNodes();
    
    	Node tempNode = null;
    	Node dmNode = null;
        // Only direct children of the root are searched, and only the first "mi" among them.
        // Inside it the first "in" child is taken.
        for(int i=0; i<nlist.getLength(); i++){
            tempNode = nlist.item(i);            
            if ( "mi".equals(tempNode.getNodeName()) ){
            	NodeList tList = tempNode.getChildNodes();
            	for(int j=0; j<tList.getLength(); j++){
            		tempNode = tList.item(j);            		
	            	if ( "in".equals( tempNode.getNodeName()) ){
	            		dmNode = tempNode;
	            		break;
	            	}
            	}
            	break;
            }
        }    
    
    	WebObjectInfoMapImpl xmlInfoMap = new WebObjectInfoMapImpl(this.factory);
    	
    	// Without an "in" node the map stays empty, and target lookups in loadFromXMLNodes are
    	// made against that empty map.
    	if(dmNode != null)
    	 xmlInfoMap.populateMap(dmNode);
    	
    	loadFromXMLNodes(firstNode, xmlInfoMap);    	
    }
    
    
    /**
     * Rebuilds units from a "dmy" element, resolving target rfd values through xmlInfoMap. Any
     * other element throws a localized WebObjectsException.
     */
    void loadFromXMLNodes(Element node, WebObjectInfoMap xmlInfoMap) throws WebObjectsException {
    
    	// Runs before the element check, so a rejected node still leaves the object emptied.
    	reset();
    
    	if(node != null && node.getNodeName().equals("dmy")){
    		
    		String tmpStr;
    		
    		// Load canContinue and filterRest values.
    		tmpStr = node.getAttribute("cct");
    		canContinue = WebUtils.convertStringToBoolean(tmpStr);    		
    		tmpStr = node.getAttribute("fr");
    		filterRest = WebUtils.convertStringToBoolean(tmpStr);
    		
    		Node nextNode = null;
    		WebDimtyUnitImpl dui;
    		
    		int dmuCounter = 0;
    		
    		NodeList nlist = node.getChildNodes();    		
            for(int i=0; i<nlist.getLength(); i++){
            	nextNode = nlist.item(i);
            	if ( "du".equals(nextNode.getNodeName()) ) {
    				dui = new WebDimtyUnitImpl(factory);
            		Element duNode = (Element)nextNode;
                	// "ut" is required: a missing or non-numeric value makes parseInt throw
                	// NumberFormatException. "flt" and "agg" below behave the same way.
                	int utype = Integer.parseInt( duNode.getAttribute("ut") );
                	
                	if ( utype  == -1  ||  utype  ==  -2  ){               		
                		Node objNode = null;
                		String subNodeName = "";
                		if ( utype ==  -2 )
                			subNodeName = "dm";
                		else	
                			subNodeName = "at";
                		NodeList sublist = duNode.getChildNodes();
                		String rfdVal = null;
                		for( int j = 0; j < sublist.getLength(); j++ ){                		
                			objNode =  sublist.item(j);
                			if( subNodeName.equals(objNode.getNodeName())  ){
                				rfdVal = ((Element)objNode).getAttribute("rfd");
                			}
                			 
                		}
                		
                		// An attribute or dimension unit whose at/dm child is missing, or has an
                		// empty rfd, fails the whole load. If several such children exist, the
                		// last one wins.
                		if(rfdVal == null || rfdVal.equals("")) {
                			String[] tempStrs = new String[2];
                            tempStrs[0] = "rfd";
                            tempStrs[1] = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(),  -2147481598);
                            String msg = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147205115, tempStrs);
                            throw new WebObjectsException(msg, -2147205115);
                		}
        
    			    	// The unit type is set before the target because setTarget checks the
    			    	// target type against it.
    			    	WebObjectInfoImpl objInfo = (WebObjectInfoImpl)xmlInfoMap.getObjectByRFD(rfdVal);  				                    		
	                	dui.setUnitType(utype);
		        		dui.setTarget(objInfo);
                	} else {
                		dui.setUnitType(utype);
					}                		
    
    				dui.setFiltering( Integer.parseInt( duNode.getAttribute("flt") ) );
    				dui.setAggregation( Integer.parseInt( duNode.getAttribute("agg") ) );
    				dui.setGroupBy( WebUtils.convertStringToBoolean(duNode.getAttribute("gb") ) );
    	
    				// "rps" is optional. When it is absent or not a number, the unit keeps its
    				// default of -1.
    				String rpsStr = duNode.getAttribute("rps");
    				if(rpsStr != null && rpsStr.length() > 0) {
    					try {
    						dui.setRelativePosition(Integer.parseInt(rpsStr));
    					} catch(NumberFormatException nfe) {
    					}
    				}
    				
    				if(dmuCounter != 0){
    					int disp_id = Integer.parseInt( duNode.getAttribute("disp_id") );
    					if(disp_id < 1){
    						String msg = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147205109);
    						throw new WebObjectsException(msg, -2147205109);
    					} else {
    						if(nextDispID <= disp_id) {
    							nextDispID = disp_id + 1;
    						}
    					}
    					dui.setKey(disp_id);
    					this.unitCollection.add(dui, disp_id);
    				} else {			
    					// Keys are given in reading order, starting from 1 after reset.
    					this.unitCollection.add(dui, nextDispID);
    					dui.setKey(nextDispID);
    					nextDispID++;
    				}
            	}            
            }
    	} else {
    		String msg = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147205118);
    		throw new WebObjectsException(msg, -2147205118);
    	}
    }
    

    /**
     * Copies the units into a new display-unit collection in positional order.
     */
    public WebDisplayUnits getChildUnits() {
        WebDisplayUnitsImpl units = new WebDisplayUnitsImpl(factory);
        for (int i = 0; i < size(); i++) {
            units.add((WebDisplayUnit)get(i));
        }
        return units;
    }

    /**
     * Returns the first unit, by position, that has the given type, or null if none matches.
     */
    public WebDimtyUnit getAvailableUnit(int unitType) {
        for (int i = 0; i < size(); i++) {
            if (get(i).getUnitType() == unitType) {
                return get(i);
            }
        }
        return null;
    }

    /**
     * Registers the targets of the attribute and dimension units as dependents of the container, so
     * that the "rfd" references written by buildXMLBody resolve when the XML is read back.
     */
    void buildOis(WebXMLBuilder builder, WebObjectInfoImpl container) {
        Enumeration iter = elements();
        while (iter.hasMoreElements()) {
            WebDimtyUnit dmu = (WebDimtyUnit)iter.nextElement();
            if (dmu.getTarget() != null) {
                container.addDependent(builder, (WebObjectInfoImpl)dmu.getTarget());
            }
        }
    }

    /**
     * Long form: the "dmy" element of generateXMLDoc, with each target written as a reference to
     * the dependents added by buildOis.
     */
    void buildXMLBody(WebXMLBuilder builder) {
        buildDmy(builder, false);
    }

    /**
     * Short form: as the long form, but each target is written in full, since short XML is read
     * without a dependent container.
     */
    void buildShortXML(WebXMLBuilder builder) {
        buildDmy(builder, true);
    }

    /**
     * Unlike generateXMLDoc, disp_id here is the unit key itself, and the target is written inside
     * its "du": in full when isShort is true, otherwise as a reference node.
     */
    private void buildDmy(WebXMLBuilder builder, boolean isShort) {
        builder.addChild("dmy");
        builder.addAttribute("cct", WebUtils.convertBooleanToInt(canContinue));
        builder.addAttribute("fr", WebUtils.convertBooleanToInt(filterRest));
        Enumeration iter = elements();
        while (iter.hasMoreElements()) {
            WebDimtyUnit dmu = (WebDimtyUnit)iter.nextElement();
            builder.addChild("du");
            builder.addAttribute("agg", dmu.getAggregation());
            builder.addAttribute("flt", dmu.getFiltering());
            builder.addAttribute("gb", WebUtils.convertBooleanToInt(dmu.getGroupBy()));
            builder.addAttribute("ut", dmu.getUnitType());
            builder.addAttribute("disp_id", dmu.getKey());
            builder.addAttribute("rps", dmu.getRelativePosition());
            WebObjectInfoImpl target = (WebObjectInfoImpl)dmu.getTarget();
            // Only attribute (-1) and dimension (-2) units carry a target.
            if (target != null && (dmu.getUnitType() == -1 || dmu.getUnitType() == -2)) {
                if (isShort) {
                    target.buildShortObjectElt(builder);
                } else {
                    target.buildObjectNode(builder);
                }
            }
            // Each addChild is matched by a closeElement, so the builder returns to the dmy level
            // before the next unit.
            builder.closeElement();
        }
        builder.closeElement();
    }

    /**
     * Display form of the dimensionality, as the node's DOM display info writes it. With
     * withObjectInfo, the target of an attribute or dimension unit is also written as an "oi"
     * child of its unit.
     */
    void generateDisplayXMLFragment(WebXMLBuilder builder, boolean withObjectInfo) {
        // Labels use the session display locale, not the collection locale set in reset.
        Locale locale = factory.getIServerSession().getDisplayLocale();
        builder.addChild("dmy");
        builder.addAttribute("cct", WebUtils.convertBooleanToInt(canContinue));
        builder.addAttribute("fr", WebUtils.convertBooleanToInt(filterRest));
        for (int i = 0; i < size(); i++) {
            WebDimtyUnit u = get(i);
            builder.addChild("du");
            builder.addAttribute("agg", u.getAggregation());
            builder.addAttribute("flt", u.getFiltering());
            builder.addAttribute("gb", WebUtils.convertBooleanToInt(u.getGroupBy()));
            builder.addAttribute("ut", u.getUnitType());
            builder.addAttribute("disp_id", u.getKey());
            builder.addAttribute("rps", u.getRelativePosition());
            switch (u.getUnitType()) {
            case -2:
            case -1:
                WebObjectInfo oi = u.getTarget();
                builder.addAttribute("disp_n", oi.getDisplayName());
                if (withObjectInfo) {
                    builder.addChild("oi");
                    builder.addAttribute("did", oi.getID());
                    builder.addAttribute("tp", oi.getType());
                    builder.addAttribute("disp_n", oi.getDisplayName());
                    builder.closeElement();
                }
                break;
            // Units with no target get a fixed localized label by type: -4, -3 and 1 each have
            // their own label, and every other type shares one label.
            case -4:
                builder.addAttribute("disp_n", ErrorMsgLib.getAndFormatString(locale, -2147481544));
                break;
            case -3:
                builder.addAttribute("disp_n", ErrorMsgLib.getAndFormatString(locale, -2147481543));
                break;
            case 1:
                builder.addAttribute("disp_n", ErrorMsgLib.getAndFormatString(locale, -2147481542));
                break;
            default:
                builder.addAttribute("disp_n", ErrorMsgLib.getAndFormatString(locale, -2147481541));
                break;
            }
            builder.closeElement();
        }
        builder.closeElement();
    }

    /**
     * Reads a long-form "dmy" element; unit targets are resolved against the dependents of the
     * container. Earlier units are discarded, as in loadFromXMLNodes.
     */
    void handleDmy(SAXSupport parser, AttributesXt atts, WebObjectInfoImpl container) throws SAXSupportException {
        // Clears earlier units and keys before reading. Both flags default to true when their
        // attributes are missing.
        reset();
        canContinue = atts.getBoolValue("cct", true);
        filterRest = atts.getBoolValue("fr", true);
        new DmyHandler(parser, container);
    }

    /**
     * Reads a short-form "dmy" element, whose unit targets are written in full.
     */
    void handleShortXML(SAXSupport parser, AttributesXt atts) throws SAXSupportException {
        handleDmy(parser, atts, null);
    }

    /**
     * Handles SAX events inside one "dmy" element. depth 1 events are "du" elements and depth 2
     * events are children of a du; the current unit is kept in unit between its start and end.
     */
    private class DmyHandler extends AbstractHandler {
        private final WebObjectInfoImpl container;
        private WebDimtyUnitImpl unit;

        DmyHandler(SAXSupport parser, WebObjectInfoImpl container) {
            super(parser);
            this.container = container;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            // The unit is added to the collection as soon as its start tag is read; its target, if
            // any, is set later from its child element.
            if (depth == 1 && "du".equals(localName)) {
                unit = new WebDimtyUnitImpl(factory);
                // The unit type is set before any target, because setTarget checks the target
                // against it.
                unit.setUnitType(attrs.getIntValue("ut"));
                // Missing flt and agg keep the constructor default of 1, gb defaults to true and
                // rps to -1. setRelativePosition is always called, so the unit is marked as having
                // a position.
                unit.setFiltering(attrs.getIntValue("flt", unit.getFiltering()));
                unit.setAggregation(attrs.getIntValue("agg", unit.getAggregation()));
                unit.setGroupBy(attrs.getBoolValue("gb", true));
                unit.setRelativePosition(attrs.getIntValue("rps", -1));
                // Keys are given in reading order, as loadFromXMLNodes gives them.
                unitCollection.add(unit, nextDispID);
                unit.setKey(nextDispID);
                nextDispID++;
            } else if (depth == 2 && unit != null && (unit.getUnitType() == -1 || unit.getUnitType() == -2)) {
                WebObjectInfoImpl target;
                // With a container, the target is looked up among its dependents by rfd; without
                // one, the short form carries the object itself in this element.
                if (container != null) {
                    target = container.getDependent(attrs.getValue("rfd"));
                } else {
                    target = WebObjectInfoImpl.handleShortObjectElt(localName, attrs, factory);
                }
                unit.setTarget(target);
            }
        }

        /**
         * Leaving a du clears the current unit, so later depth 2 elements cannot attach to it.
         */
        protected void doEndElement(String uri, String localName, String qName) throws Exception {
            if (depth == 1) {
                unit = null;
            }
        }
    }

}
