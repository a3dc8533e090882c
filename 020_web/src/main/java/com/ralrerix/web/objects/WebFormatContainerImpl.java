/*
 * Keeps up to four formats for a host container, keyed by the integer types 1 to 4 (header, grid,
 * subtotal header, subtotal grid), and creates each one lazily through WebFormatFactory under the
 * name given by translateTypeToName. Reset and set operations find their format through
 * retrieveFormat and rethrow WebObjectsException as WebObjectsRuntimeException. When affectParent
 * is true they report the change to the host through propogateChange, and applyPropogatedChange
 * replays such a change here. XML parsing replaces formats through handleFmt, buildXMLBody writes
 * back only the formats that exist, and subtotal types are first checked against the host.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

/**
 * This class manages the WebFormat objects associated with a host container.
 * Format types: 1 header, 2 grid, 3 subtotal header, 4 subtotal grid.
 */
class WebFormatContainerImpl implements WebFormatContainer, WebFormatHost {
    
    private static final String CLASSNAME =  "com.ralrerix.web.objects.WebFormatContainerImpl";
    
    /**
     * Each format field stays null until its getter, retrieveFormat with create set, or handleFmt
     * fills it; null means the format was never used, so buildXMLBody and the whole-format reset
     * skip it.
     */
    WebFormatImpl headerFormat, gridFormat;    
    WebFormatImpl subtotalHeaderFormat, subtotalGridFormat;

    /**
     * The host decides whether subtotal formats are allowed, receives propagated changes and
     * receives the flattened property deltas built in generateFormatDelta.
     */
    private WebFormatContainerHost hostContainer;
    private WebObjectsFactory factory;
    
    WebFormatContainerImpl(WebObjectsFactory aWebObjFactory, WebFormatContainerHost aHostContainer){
        // The format fields are already null at construction, so reset here only sets the same
        // start state that a later reset call restores.
        reset();
        factory = aWebObjFactory;
        hostContainer = aHostContainer;        
    } 
    
    /**
     * Dropping the formats means the next getter builds a fresh one from the factory, so any
     * property values set before the reset are lost.
     */
    void reset() {
        headerFormat = null;
        gridFormat = null;
        subtotalHeaderFormat = null;
        subtotalGridFormat = null;
    }
    
    /**
     * Returns the given format unchanged, or a new one of the given type when it is null; callers
     * must store the result back into the field, as the getters do, or the new format is discarded
     * on the next call.
     */
    WebFormatImpl checkAndRetrieveFormat(WebFormatImpl aFormatImpl, int aFormatType) {
        if (aFormatImpl == null) {
            aFormatImpl = createFormat(aFormatType);            
        }
        
        return aFormatImpl;
    }
    
    /**
     * Retrieves the WebFormat object for headers.
     */
    public WebFormat getHeaderFormat(){        
        headerFormat = checkAndRetrieveFormat(headerFormat, 1);        
        return headerFormat;
    }
    
    /**
     * Retrieves the WebFormat object for grids.
     */
    public WebFormat getGridFormat(){
        gridFormat = checkAndRetrieveFormat(gridFormat, 2);
        return gridFormat;
    }

    /**
     * Retrieves the WebFormat object for totals on header.
     * 
     * @throws UnsupportedOperationException  If the host does not support
     *                                        subtotal formats.
     */
    public WebFormat getSubtotalHeaderFormat() throws UnsupportedOperationException {
        // The host check runs before any creation, so a host without subtotal support gets the
        // declared UnsupportedOperationException and no subtotal format is built.
        hostContainer.checkSubtotalFormatSupport(true);
        
        subtotalHeaderFormat = checkAndRetrieveFormat(subtotalHeaderFormat, 3);
        return subtotalHeaderFormat;
    }

    /**
     * Retrieves the WebFormat object for totals on grid.
     * 
     * @throws UnsupportedOperationException  If the host does not support
     *                                        subtotal formats.
     */
    public WebFormat getSubtotalGridFormat() throws UnsupportedOperationException {
        hostContainer.checkSubtotalFormatSupport(true);
        
        subtotalGridFormat = checkAndRetrieveFormat(subtotalGridFormat, 4);        
        return subtotalGridFormat;
    }
    
    /**
     * Sets all the WebFormat properties in this collection to their default values.
     */
    public void setDefaultFormats() {
        setDefaultFormats(false);   
    }

    /**
     * Sets all the WebFormat properties in this collection to their default values.
     * 
     * @param affectParent  Whether to propagate the change to the host container.
     */
    public void setDefaultFormats(boolean affectParent) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(
                Level.FINE,
                CLASSNAME,
                "setDefaultFormats",
                "Property value",
                String.valueOf(affectParent));
        }
        
        // Header and grid are always reset, but subtotal types only when the host reports support;
        // the false form of the check is used here as a plain test.
        setDefaultFormat(1, affectParent);
        setDefaultFormat(2, affectParent);        
        
        // Because setDefaultFormat(3 or 4) calls retrieveFormat, which checks support with true,
        // skipping them here keeps an unsupported host from raising an exception during a full
        // reset.
        if (hostContainer.checkSubtotalFormatSupport(false)) {
            setDefaultFormat(3, affectParent);
            setDefaultFormat(4, affectParent);            
        }   
    }

    /**
     * Sets all properties of the specified format type to their default values.
     */
    public void setDefaultFormat(int formatType) throws IllegalArgumentException, UnsupportedOperationException {  
        setDefaultFormat(formatType, false);
    } 

    /**
     * Sets all properties of the specified format type to their default values.
     */    
    public void setDefaultFormat(int formatType, boolean affectParent) throws IllegalArgumentException, UnsupportedOperationException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(
                    CLASSNAME,
                    "setDefaultFormat",
                    new Object[] { String.valueOf(formatType), String.valueOf(affectParent)});
            }
        	           
            WebPropertyGroup propertyGroup = null;
            // Passing false means a format that was never created is not built just to be reset;
            // in that case only the propagation below can happen.
            WebFormat format = retrieveFormat(formatType, false);
        	
            if (format != null) {
                // A WebObjectsException while reading the property sets ends the walk without an
                // error, so properties already visited stay reset and the rest keep their values.
                try {
                    propertyGroup = format.getPropertySets();
                    // Every property of every set is reset one at a time, each call passing
                    // affectParent along; with two sets of three properties and affectParent true,
                    // the host gets six per-property propagations plus the whole-format one below.
                    for (int i=0; i<propertyGroup.size(); i++) {
                        WebPropertySet propertySet = propertyGroup.get(i);
                       for (int j=0; j<propertySet.size(); j++) {
                        WebProperty propertyObj = propertySet.get(j);
                        setDefaultForProperty(formatType, propertySet.getName(), propertyObj.getName(), affectParent);
                       }    		
               	    }
                } catch (WebObjectsException e) {
                    // ignored
                }
            }

            if (affectParent) {
                // Null set name, property name and value mark a whole-format reset, which
                // applyPropogatedChange turns back into setDefaultFormat.
                hostContainer.propogateChange(formatType, true, null, null, null);
            }
        } finally {            
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(
                    CLASSNAME,
                    "setDefaultFormat");
            }
        }
    }

    /**
     * Sets a grid format property to its default value.
     */    
    public void setDefaultForProperty(int formatType, String setName, String propertyName) throws IllegalArgumentException, UnsupportedOperationException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(
                    CLASSNAME,
                    "setDefaultForProperty",
                    new Object[] { String.valueOf(formatType), setName,
                                   propertyName});
            }
            
            setDefaultForProperty(formatType, setName, propertyName, false);
        } finally {            
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(
                    CLASSNAME,
                    "setDefaultForProperty");
            }
        }
    }
    
    /**
     * With create true the getters build a missing format; with create false the field is returned
     * as is and may be null. An unknown type is logged and rejected with IllegalArgumentException,
     * and types 3 and 4 are checked for host support even when create is false.
     */
    WebFormat retrieveFormat(int formatType, boolean create) {
        WebFormat format = null;
        switch(formatType) {
            case 1:
                format = create ? getHeaderFormat() : headerFormat;
                break;
            case 2:
                format = create ? getGridFormat() : gridFormat;
                break;                    
            case 3:
                hostContainer.checkSubtotalFormatSupport(true);
                format = create ? getSubtotalHeaderFormat() : subtotalHeaderFormat;
                break;
            case 4:                        
                hostContainer.checkSubtotalFormatSupport(true);
                format = create ? getSubtotalGridFormat() : subtotalGridFormat;
                break;                   
            default:
                IllegalArgumentException iae = new IllegalArgumentException("Unknown format type.");
                Log.logger.logp(
                    Level.SEVERE,
                    CLASSNAME,
                    "retrieveFormat",
                    "EXCEPTION",
                    iae);
                throw iae;
        }
        
        return format;        
    }
    
    /**
     * Sets a grid format property to its default value. 
     */
    public void setDefaultForProperty(int formatType, String setName, String propertyName, boolean affectParent) throws IllegalArgumentException, UnsupportedOperationException {        
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(
                    CLASSNAME,
                    "setDefaultForProperty",
                    new Object[] { String.valueOf(formatType), setName,
                                   propertyName, String.valueOf(affectParent)});
            }
            
            // Create is true, so resetting one property of a format that was never used first
            // builds that format.
            WebFormat format = retrieveFormat(formatType, true);
                       
           try {
               format.setUseDefault(setName, propertyName, true);
           } catch (WebObjectsException woe) {
               // The checked exception is rethrown as a runtime exception that keeps the message
               // and error code, because this method declares only IllegalArgumentException and
               // UnsupportedOperationException.
               WebObjectsRuntimeException wore = new WebObjectsRuntimeException (woe.getMessage(), woe.getErrorCode());
               Log.logger.logp(
                Level.SEVERE,
                CLASSNAME,
                "setDefaultForProperty",
                "EXCEPTION",
                wore);
               
               throw wore;
           }
           if (affectParent) {
                 // Propagation happens only after the local change succeeded, since a failure
                 // above has already thrown.
                 hostContainer.propogateChange(formatType, true, setName, propertyName, null);
           }
        } finally {            
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(
                    CLASSNAME,
                    "setDefaultForProperty");
            }
        }
    } 
    
   /**
    * Sets a grid format property to a non-default value.
    */
   public void setFormatProperty(int formatType, String setName, String propertyName, String value) throws IllegalArgumentException, UnsupportedOperationException {
       setFormatProperty(formatType, setName, propertyName, value, false);        
   }

    /**
     * Sets a grid format property to a non-default value.
     */
    public void setFormatProperty(int formatType, String setName, String propertyName, String value,
          boolean affectParent) throws IllegalArgumentException, UnsupportedOperationException {
        
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(
                    CLASSNAME,
                    "setFormatProperty",
                    new Object[] { String.valueOf(formatType), setName,
                                   propertyName, value, String.valueOf(affectParent)});
            }

            // As with the property reset, setting a value builds the format first if it does not
            // exist yet.
            WebFormat format = retrieveFormat(formatType, true);                                    

           try {
               format.setValue(setName, propertyName, value);
           } catch (WebObjectsException woe) {
               WebObjectsRuntimeException wore = new WebObjectsRuntimeException (woe.getMessage(), woe.getErrorCode());
               Log.logger.logp(
                Level.SEVERE,
                CLASSNAME,
                "setFormatProperty",
                "EXCEPTION",
                wore);
               
               throw wore;
           }
           
           if (affectParent) {
               // The false flag tells the receiver this is an explicit value, and the value
               // travels with the set and property names so applyPropogatedChange can call
               // setFormatProperty with them.
               hostContainer.propogateChange(formatType, false, setName, propertyName, value);
           }
        } finally {            
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(
                    CLASSNAME,
                    "setFormatProperty");
            }
        }
    } 
    
    WebFormatImpl createFormat(String formatName){
        // The container passes itself as the host, so property changes inside the new format come
        // back through generateFormatDelta and getFactory.
        return WebFormatFactory.createFormat(factory.getIServerSession(), formatName, this);
    }
    
    WebFormatImpl createFormat(int type) {                
        return createFormat(translateTypeToName(type));
    }
    
    /**
     * The names produced here are the same tags that handleFmt matches, so a type maps to one name
     * both when creating and when parsing; for example, type 3 becomes subtotal_header_format.
     */
    String translateTypeToName(int type) {        	        
        String formatName;        
        switch (type) {
            case 1:
                formatName = "header_format";
                break;
                
            case 2:
                formatName = "grid_format";
                break;
                
            case 3:
                formatName = "subtotal_header_format";                
            	break;
            	                
            case 4:
                formatName = "subtotal_grid_format";
                break;

            default:
                // Unlike retrieveFormat, an unknown type here ends in
                // UnsupportedOperationException, and nothing is logged.
                throw new UnsupportedOperationException("Format Type " + type +
                                                        " not supported.");
        }
        
        return formatName;
    }
    
    /*
     * Called in response to an fmt tag was found.  This method
     * will read in the contents of the fmt tag into the appropriate format.
     */
    void handleFmt(SAXSupport aHandler, String aTag, AttributesXt atts) throws SAXSupportException {
        
        // Each recognised tag builds a new format that replaces any existing one of that kind
        // before it reads its own content. No subtotal support check is made here, and unknown
        // tags are only logged as a warning.
        if("header_format".equals(aTag)) {
            headerFormat = createFormat(aTag);
            headerFormat.handleFmt(aHandler, atts);
        } else if ("grid_format".equals(aTag)) {
            gridFormat = createFormat(aTag);
            gridFormat.handleFmt(aHandler, atts);
        } else if ("subtotal_header_format".equals(aTag)) {
            subtotalHeaderFormat = createFormat(aTag);
            subtotalHeaderFormat.handleFmt(aHandler, atts);                                
        } else if ("subtotal_grid_format".equals(aTag)) {
            subtotalGridFormat = createFormat(aTag);
            subtotalGridFormat.handleFmt(aHandler, atts);                                            
        } else {
            Log.logger.logp(Level.WARNING,
                                          CLASSNAME,
                                          "handleFmt",
                                          "Unknown format type encountered");
        }
    }
    
    /**
     * Formats are written in the fixed order header, grid, subtotal header, subtotal grid, and any
     * format still null is left out of the XML.
     */
    void buildXMLBody (WebXMLBuilder aBuilder) {
        if(headerFormat != null){
            headerFormat.buildXMLBody(aBuilder);
        }
        if(gridFormat != null){
            gridFormat.buildXMLBody(aBuilder);
        }               
        if(subtotalHeaderFormat != null){
            subtotalHeaderFormat.buildXMLBody(aBuilder);
        }
        if(subtotalGridFormat != null){
            subtotalGridFormat.buildXMLBody(aBuilder);
        }      
    }
    
    void buildOis(WebXMLBuilder aBuilder){

    }

    /**
     * @see com.ralrerix.web.objects.WebFormatHost#generateFormatDelta(WebFormat, WebPropertyObj)
     */
    public void generateFormatDelta(WebFormat format, WebPropertyObj propertyObj) {
        // The change is flattened into the strings the host expects: format name, set name, id and
        // size, property name, id and type, then the value and the use-default flag.
        WebPropertySet propertySet = propertyObj.getPropertySet();        
        hostContainer.appendFormatDelta(((WebFormatImpl)format).getFormatName(), propertySet.getName(), propertySet.getID(),
                                              String.valueOf(propertySet.size()),
                                              propertyObj.getName(), String.valueOf(propertyObj.getID()), 
                                              String.valueOf(propertyObj.getType()), 
                                              propertyObj.getValue(), propertyObj.getUseDefault());
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebFormatHost#getFactory()
     */
    public final WebObjectsFactory getFactory() {
        return factory;
    }

    /**
     * Replays a change reported by propogateChange. A default choice with set and property names
     * resets that property, a default choice with no set name resets the whole format, and any
     * other change sets the value; affectParent decides whether the change is passed further up.
     */
    void applyPropogatedChange(
        int formatType,
        boolean defaultChosen,
        String setName,
        String propName,
        String value,
        boolean affectParent) {        
        if (defaultChosen) {
            if(setName != null) {
                if(propName != null) {
                    setDefaultForProperty(formatType, setName, propName, affectParent);
                } else {
                    // A set name with no property name fits neither a property reset nor a
                    // whole-format reset, so it is rejected.
                    throw new IllegalArgumentException("Property Name missing");
                }
            } else {
                setDefaultFormat(formatType, affectParent);
            }
        } else {
            setFormatProperty(formatType, setName, propName, value, affectParent);
        }        
    }
}
