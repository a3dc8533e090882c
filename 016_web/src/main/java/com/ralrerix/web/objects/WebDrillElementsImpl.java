/*
 * Keeps a list of drill elements, filled from delimited strings or from "dre" XML elements, and
 * writes them back out as "dre" elements. Each string is split on a delimiter chosen at
 * construction. In coordinates mode a string carries axis, depth and ordinal; in element-id mode
 * it carries axis and element id. Elements missing required fields are dropped without error, both
 * in add and in the XML handler, so the list holds only validated entries.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

class WebDrillElementsImpl implements WebDrillElements {
    
    /**
     * Coordinates mode splits on the letter A, so "1A2A3" yields axis "1", depth "2" and ordinal
     * "3".
     */
    private final String COORDINATES_DELIMETER = "A";
    private final String IDS_DELIMETER =  "" + (char)30;
    // this list contains instances of WebDrillElement object
    List drillElements;
    boolean useElementIds = false;
    /**
     * Coordinates mode is the default; only the two-argument constructor with useElementIDs true
     * switches both the flag and the delimiter. The two must change together, because add and
     * addDres both branch on useElementIds.
     */
    String delimeter = COORDINATES_DELIMETER; 
    
    WebDrillElementsImpl(WebObjectsFactory factory) {
        drillElements = new ArrayList();
    }
    
    WebDrillElementsImpl(String[] ids) {
        this(ids, false);
    }

    WebDrillElementsImpl(String[] ids, boolean useElementIDs) {
        drillElements = new ArrayList();
        
        if (useElementIDs){
            this.useElementIds = true;
            this.delimeter = IDS_DELIMETER;
        }
        // A null array leaves the list empty; each entry goes through add, so malformed entries
        // are silently skipped.
        if (ids != null)
            for (int i = 0; i < ids.length; i++) {
                this.add(ids[i]);
            }
    }
    

    /**
     * @see com.ralrerix.web.objects.WebDrillElements#add(String)
     */
    public void add(String drillElementString) throws IllegalArgumentException {
        
        // Delimiters are not returned as tokens, and runs of delimiters collapse. For example,
        // "1AA3" yields only "1" and "3", so depth becomes "3", the third nextToken throws, the
        // ordinal stays empty and validation rejects the element.
        StringTokenizer elementTokenizer = new StringTokenizer(drillElementString, delimeter, false);
        
        WebDrillElement elem = new WebDrillElement();
            
        try {
           // An empty or all-delimiter string throws NoSuchElementException here; the catch below
           // absorbs it, and the still-empty element fails validation.
           String stToken1 = elementTokenizer.nextToken().trim(); 
        
            if (stToken1.length() > 0)
                elem.setAxis(stToken1);
            
            String stToken2 = elementTokenizer.nextToken().trim();
            // code will throw an exception here if there were no more tokens 
            // so no need for checking hasMoreTokens
            
            if (useElementIds) {
                // In element-id mode any token after the second is ignored.
                if (stToken2.length() > 0)
                    elem.setElementId(stToken2);
                } else {
                if (stToken2.length() > 0)
                    elem.setDepth(stToken2);
            
                String stToken3 = elementTokenizer.nextToken().trim();
                if (stToken3.length() > 0)
                    elem.setOrdinal(stToken3);
            }

        } catch(Exception e) {
            // simply ignore the exception
            // missing fields will be detected below in isValidated()
        }
        // only add elements with all the necessary values set
        if (elem.isValidated())
            drillElements.add(elem);
    }
    /**
     * @see com.ralrerix.web.objects.WebDrillElements#clear()
     */
    public void clear() {
        drillElements.clear();
    }
    
    /**
     * The mode at write time decides which attributes are emitted: dreid for id mode, dpt and o
     * otherwise.
     */
    void addDres(XMLBuilder builder) {
        if (drillElements.size() > 0) {
            Iterator iterator = drillElements.iterator();
            while (iterator.hasNext()) {
                builder.addChild("dre");
                WebDrillElement element = (WebDrillElement) iterator.next();
                builder.addAttribute("fa",element.getAxis());
                if (useElementIds){
                    builder.addAttribute("dreid",element.getElementId());
                }else{
                    builder.addAttribute("dpt",element.getDepth());
                    builder.addAttribute("o",element.getOrdinal());
                }
                builder.closeElements("dre", true);
            }            
        }
    }
    
    /**
     * The list is cleared before parsing so that reading XML replaces earlier contents rather than
     * appending to them.
     */
    void handleDres(SAXSupport handler) throws SAXException {
        drillElements.clear();
        
       new DresHandler(handler);
    }
    
    private class DresHandler extends AbstractHandler {
        DresHandler(SAXSupport handler){
            super(handler);
        }
        protected void doStartElement( String uri, String localName, String qName, AttributesXt attrs )
                        throws SAXException
        {
        	// Depth 1 limits matching to direct children of the element this handler was created
        	// for. Only fa, dpt and o are read, so an entry lacking any of them fails validation
        	// and is skipped.
        	if (depth == 1 && "dre".equals(localName) ) {
	            WebDrillElement element = new WebDrillElement();
	            
	            element.setAxis(attrs.getStrValue("fa", ""));
	            element.setDepth(attrs.getStrValue("dpt", ""));
	            element.setOrdinal(attrs.getStrValue("o", ""));
	            
	            
	            if (element.isValidated())
	                drillElements.add(element);
        	}
        }

        protected void doEndElement(String uri, String localName, String qName)
                        throws SAXException
        {
        }
    }
        

    private static class WebDrillElement{
        
            /**
             * Fields start as empty strings, so an unset field fails validation instead of being
             * emitted as null.
             */
            String fa = "";
            String dpt = "";
            String o = "";
            String elemId = ""; 
        
        /**
         * Constructor for WebDrillElement.
         */
         WebDrillElement() {
            super();
        }
        
        void setAxis(String axis) {
            this.fa = axis;
        }
        
        void setDepth(String depth) {
            this.dpt = depth;
        }
        
        void setOrdinal(String ordinal) {
            this.o = ordinal;
        }
        
        void setElementId(String elementId) {
            this.elemId = elementId;
        }

        String getAxis() {
            return this.fa;
        }
        
        String getDepth() {
            return this.dpt;
        }
        
        String getOrdinal() {
            return this.o;
        }
        
        String getElementId() {
            return this.elemId;
        }
        
        // make sure all the necessary values are available
        boolean isValidated() {
            
            // The axis is always required. A non-empty element id alone then suffices; otherwise
            // both depth and ordinal are needed. For example, axis "2", depth "1" and an empty
            // ordinal returns false.
            if ((fa == null) || (fa.length() <= 0))
                return false;
            if ((elemId != null) && (elemId.length() > 0))
                return true;
            if ((dpt == null) || (dpt.length() <= 0))
                return false;
            if ((o == null) || (o.length() <= 0))
                return false;
                
            return true;
        }
        
    };
    
    
}
