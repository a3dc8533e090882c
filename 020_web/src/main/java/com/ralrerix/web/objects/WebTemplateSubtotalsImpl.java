package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class represents the collection of the template subtotals that are 
 * available for the template.
 */
class WebTemplateSubtotalsImpl implements WebTemplateSubtotals{

    private WebObjectsFactory factory;

    private WebTemplateImpl ownerTemplate;

    private HashList subtotalsCollection;

    //Stores the subtotals position. Note that this does not store the
    //position per subtotal, but a global definition for a selected template.
    private int[] subtotalsPosition;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebTemplateSubtotalsImpl";
    /**
     * constructor for this class
     * @param factory the factory used to get the WebSubtotal objects contained
     *  in this collection object
     */
    WebTemplateSubtotalsImpl(WebObjectsFactory factory, WebTemplateImpl ownerTemplate){
        this.factory = factory;
        this.ownerTemplate = ownerTemplate;
        subtotalsCollection = new HashList();
        // One slot per axis, with axis 1 at index 0. Every slot starts at 3, the value
        // setSubtotalsPosition treats as the default that needs no sort.
        subtotalsPosition = new int[3];
        for (int i = 0; i < 3; i++)
            subtotalsPosition[i] = 3;
    }
    /**
     * Get the WebTemplateSubtotal at a certain index.
     * @param index an index of the element in the collection
     * @return the WebTemplateSubtotal object at index
     * @throws IndexOutOfBoundsException if the index is out of range
     */
    public WebTemplateSubtotal get(int index)throws IndexOutOfBoundsException{
        try{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.entering(CLASSNAME,"get", new Object[] { String.valueOf(index)});
            }
            // Lookup is by key, which is the subtotal's ix value as a string as stored by
            // AvailableSubtotalsHandler, not by position. deActivateAll and the other loops use
            // positional get(int) instead.
            return (WebTemplateSubtotal)subtotalsCollection.get(String.valueOf(index));
        }
        finally{
            if(Log.logger.isLoggable(Level.FINE)){
                // The lookup is repeated here only to log the result on exit.
                Log.logger.exiting(CLASSNAME,"get", subtotalsCollection.get(String.valueOf(index)));
            }
        }

    }
    /**
     * De-activates an active subtotal on a selected template.
     * Use this method to de-activate the given selected subtotal
     * and remove all the instances which are dependent upon it.
     *
     * @param Id integer value of the subtotal ID
     */
    public void deActivate(int Id) throws IndexOutOfBoundsException{
        try{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.entering(CLASSNAME,"deActivate", new Object[] { String.valueOf(Id)});
            } 
            get(Id).deActivate();
        }
        finally{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.exiting(CLASSNAME,"deActivate");
            }
        }
    }

    /**
     * De-activates the subtotals on a selected template.
     * Use this method to de-activate all the available subtotals for the template
     * and remove all the instances which are dependent upon them.
     */
    public void deActivateAll(){
        try{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.entering(CLASSNAME,"deActivateAll");
            }
            // Positional access by collection index, not by the ix key used in get.
            for (int i = 0; i < subtotalsCollection.size(); i++){
                ((WebTemplateSubtotalImpl) subtotalsCollection.get(i)).deActivate();
            }
        }
        finally{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.exiting(CLASSNAME,"deActivateAll");
            }
        }
    }

    /**
     * Returns true if the subtotal of a selected type is currently active.
     *
     * @param subTotalType subtotal type
     * @return boolean true if the subtotal is active, otherwise returns false
     */
    public boolean isTypeActive(int subTotalType){
        boolean result = false;
        try{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.entering(CLASSNAME,"isTypeActive", new Object[] { String.valueOf(subTotalType)});
            }
            WebTemplateSubtotal subtotal = getByType(subTotalType);
            // An unknown type counts as inactive instead of failing.
            if (subtotal != null){
                result = subtotal.isActive();
            }
        }
        finally{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.exiting(CLASSNAME,"isTypeActive", new Object[] {String.valueOf(result)});
            }
        }
        return result;
    }

    /**
     * Get the number of WebTemplateSubtotal there are in the
     * collection.
     * @return number of WebTemplateSubtotal
     */
    public int size(){
        return subtotalsCollection.size();
    }
    /**
     * Tells whether the collection is empty
     * @return true if the collection doesn't have any elements
     */
    public boolean isEmpty(){
        return subtotalsCollection.isEmpty();
    }

    /**
     * Get an Enumeration object containing all the elements in this 
     * collection, sorted by name. Each element corresponds to a specific
     * subtotal, active or not.
     * @return an Enumeration object containing all the elements in this 
     * collection
     */
    public Enumeration elements() {
        //sort based on name
        Comparator comparator = new Comparator()
        {
            public int compare(Object obj1, Object obj2)
            {
                return ((WebTemplateSubtotal)obj1).getName().compareTo(((WebTemplateSubtotal)obj2).getName());
            }
        };
        // Sorts a copy, so the collection order used by get(int) and by the XML is not changed.
        // Later changes to the collection do not show in the returned enumeration.
        ArrayList list = new ArrayList(subtotalsCollection.values());
        Collections.sort(list, comparator);
        return Collections.enumeration(list);
    }

    /**
     * Activates a new Axis subtotal with the settings passed.
     *
     * @param Id integer Id of the subtotal creation function
     * @param axis the axis
     * @param styleProperties bitMask which represents the selected subtotal options
     * @return WebSubtotal object containing the newly activated subtotal details.
     * @exception IllegalArgumentException fails to add the subtotal to the given selected axis.
     */
    public WebTemplateSubtotal activateAxisSubtotal(int Id, int axis, int styleProperties)
                                               throws IllegalArgumentException{
        WebTemplateSubtotalImpl templateSubtotal = null;
        try{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.entering(CLASSNAME,"activateAxisSubtotal", 
                             new Object[] {String.valueOf(Id),String.valueOf(axis),String.valueOf(styleProperties)});
            }
            
            WebAxisSubtotalInstanceImpl axisInstance;
            templateSubtotal = (WebTemplateSubtotalImpl)get(Id);
            //checking whether the subtotal is active and whether the active instance
            //is axis instance only then get the exisitng instance
            if (templateSubtotal.isActive() && templateSubtotal.getInstance().getType() == 1)
                 axisInstance = (WebAxisSubtotalInstanceImpl)templateSubtotal.getInstance();
            else {
                //if active instance is not axis type, remove the instance
                templateSubtotal.deActivate();
                axisInstance = new WebAxisSubtotalInstanceImpl(factory, ownerTemplate, templateSubtotal);
            }
            // Applies to both the reused and the new instance.
            axisInstance.setStyle(styleProperties, axis);
        }
        finally{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.exiting(CLASSNAME,"activateAxisSubtotal", templateSubtotal);
            } 
        }
        // Returns the template subtotal, not the instance that was created or reused.
        return templateSubtotal;
    }

    /**
     * Activates a new Unit subtotal with the settings passed.
     *
     * @param Id integer Id of the subtotal creation function
     * @param infos the units in the template the subtotal applies to
     * @return WebSubtotal object containing the newly activated subtotal details.
     * @exception IllegalArgumentException fails to add the subtotal to the given units.
     */
    public WebTemplateSubtotal activateUnitSubtotal(int Id, WebObjectInfo infos[])
                                               throws IllegalArgumentException{
        WebTemplateSubtotalImpl templateSubtotal = null;
        try{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.entering(CLASSNAME,"activateUnitSubtotal", 
                             new Object[] {String.valueOf(Id),infos});
            }
            templateSubtotal = (WebTemplateSubtotalImpl)get(Id);
            //Call the method - even if the current instance is unit, it can be reset to the given units
            templateSubtotal.deActivate();
            // The previous instance, even a unit one, was removed above. The units given therefore
            // replace the old units instead of adding to them.
            WebUnitSubtotalInstanceImpl unitInstance = new WebUnitSubtotalInstanceImpl(factory, ownerTemplate, templateSubtotal);
            unitInstance.setUnits(infos);
        }
        finally{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.exiting(CLASSNAME,"activateUnitSubtotal", templateSubtotal);
            } 
       }
        return templateSubtotal;
    }

    /**
     * Activates a new Group By Subtotal Instance assigned to a combination of group by units.
     *
     * @param Id integer Id of the subtotal creation function
     * @param infos the group by units in the template
     * @exception IllegalArgumentException fails to add the subtotal to the selected groupby units
     */
    public WebTemplateSubtotal activateGroupBySubtotal(int Id, WebObjectInfo infos[][]) 
                                   throws IllegalArgumentException{
        WebTemplateSubtotalImpl templateSubtotal = null;
        try{
             if(Log.logger.isLoggable(Level.FINE)){
                 Log.logger.entering(CLASSNAME,"activateGroupBySubtotal", 
                              new Object[] {String.valueOf(Id),infos});
             }
             
             templateSubtotal = (WebTemplateSubtotalImpl)get(Id);
             // As for unit subtotals, the previous instance is always removed first, whatever its
             // type.
             templateSubtotal.deActivate();
             WebGroupBySubtotalInstanceImpl groupByInstance = new WebGroupBySubtotalInstanceImpl(factory, ownerTemplate, templateSubtotal);
             groupByInstance.setUnits(infos);
         }
         finally{
             if(Log.logger.isLoggable(Level.FINE)){
                 Log.logger.exiting(CLASSNAME,"activateGroupBySubtotal", templateSubtotal);
             }
         }
        return templateSubtotal;
    }
    
    /** 
     * <p>Indicates the position of all of the subtotals of a certain axis.
     * </p>
     * 
     * 
     * @param axis The axis (1-based).
     * 
     * @return the subtotals position
     */
    public int getSubtotalsPosition(int axis) {
        // axis is 1-based; values outside 1 to 3 throw ArrayIndexOutOfBoundsException.
        return subtotalsPosition[axis - 1]; 
    }

    /** 
     * <p>Specifies the position of all of the subtotals of a certain axis.
     * The position is applied to the sorts of the axis.
     * </p>
     * 
     * 
     * @param axis the axis (1-based)
     * @param position the subtotal position
     */
    public void setSubtotalsPosition(int axis, int position) {
        try{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.entering(CLASSNAME,"setSubtotalsPosition", 
                             new Object[] {String.valueOf(axis),String.valueOf(position)});
            }
            
            // The position is stored before the axis sorts are read, so it is already recorded
            // even if getAxis or the sort changes throw. axis must be 1 to 3; any other value
            // throws ArrayIndexOutOfBoundsException here.
            subtotalsPosition[axis - 1] = position;
            WebSorts sorts = ownerTemplate.getAxis(axis).getSorts();
            // With no sorts, the default position 3 needs nothing on the axis. Any other position
            // creates a sort just to carry it.
            if (sorts.isEmpty()){
                //no sort on the axis
                //if not the default position, add a sort and set the position
                if (position != 3)
                    sorts.add(1).setSubtotalsPosition(position);
            }
            else{
                //if there are more than one sort, reset the other sorts' subtotals position
                if (sorts.size() > 1){
                    // Index 0 is skipped, so only the sorts after the first are reconciled. This
                    // runs before any new sort is inserted below, so that sort is never reset.
                    // Sorts already at the requested position or at 4 keep their value.
                    for (int i = 1; i < sorts.size(); i++){
                        WebSort sort = sorts.get(i);
                        //if the subtotals position differs from the requested one and is not 4 yet, set it to 4
                        if (sort.getSubtotalsPosition() != position && sort.getSubtotalsPosition() != 4)
                            sort.setSubtotalsPosition(4);
                    }
                }
                //apply the position to the first sort
                WebSort sort = sorts.get(0);
                // Sort types 3, 10 and 11 keep their own settings. Instead of changing the first
                // sort, a new sort carrying the position is added and moved to index 1, so it
                // becomes the second sort and the first sort is left untouched.
                switch(sort.getSortType()){
                    case 3:
                    case 10:
                    case 11:
                        WebSort newSort = sorts.add(1);                 
                        newSort.setSubtotalsPosition(position);
                        //move the new sort to index 1 so that it would be the second sort in the list
                        sorts.move(newSort.getPosition(), 1);
                        break;
                    default:
                        //for other cases the position given is applied to the first sort.
                        sort.setSubtotalsPosition(position);
                        break;
                }
            }
        }
        finally{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.exiting(CLASSNAME,"setSubtotalsPosition");
            }
        }
    }
    /**
     * Get an Enumeration object containing all the active elements in this 
     * collection. 
     * @return an Enumeration object containing all the active elements in this 
     * collection
     */
    public Enumeration getActiveSubtotals(){
        Enumeration activeSubtotals = null;
        try{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.entering(CLASSNAME,"getActiveSubtotals");
            }
            // Keeps collection order, unlike elements(), which sorts by name. The result is a copy
            // taken at call time.
            ArrayList activeCollection = new ArrayList();
            for (int i = 0; i < subtotalsCollection.size(); i++){
                if (((WebTemplateSubtotal) subtotalsCollection.get(i)).isActive()) {
                    activeCollection.add(subtotalsCollection.get(i));
                }
            }
            activeSubtotals = Collections.enumeration(activeCollection);
        }
        finally{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.exiting(CLASSNAME,"getActiveSubtotals", activeSubtotals);
            }
        }
        return activeSubtotals;
    }

    void buildOis(WebXMLBuilder obj){
        for (int i = 0; i < subtotalsCollection.size(); i++){
            ((WebTemplateSubtotalImpl) subtotalsCollection.get(i)).buildOis(obj);
        }
    }

    void buildXMLBody(WebXMLBuilder builder) {
        if (subtotalsCollection == null)
            return;
        // Sections are written in the order the parser needs. avsbs defines every subtotal and its
        // ix first; axsbs, usbs and csbs only refer back to them. Each of those loops visits every
        // subtotal and leaves it to the subtotal what to write.
        builder.addChild("sbi");
        builder.addChild("avsbs");
        // cn is the count of all subtotals, active or not.
        builder.addAttribute("cn",subtotalsCollection.size());
        for (int i = 0; i < subtotalsCollection.size(); i++){
            ((WebTemplateSubtotalImpl)subtotalsCollection.get(i)).buildXMLBody(builder);
        }
        builder.closeElement();
        builder.addChild("axsbs");
        for (int i = 0; i < subtotalsCollection.size(); i++){
            ((WebTemplateSubtotalImpl)subtotalsCollection.get(i)).buildAxisSubtotal(builder);
        }
        builder.closeElement();
        builder.addChild("usbs");
        for (int i = 0; i < subtotalsCollection.size(); i++){
            ((WebTemplateSubtotalImpl)subtotalsCollection.get(i)).buildUnitSubtotal(builder);
        }
        builder.closeElement();
        builder.addChild("csbs");
        for (int i = 0; i < subtotalsCollection.size(); i++){
            ((WebTemplateSubtotalImpl)subtotalsCollection.get(i)).buildGroupBySubtotal(builder);
        }
        builder.closeElement();
        builder.addChild("sbpos");
        // Writes one asbpos per axis, 1 to 3, with axis_name before subtotals_position.
        // SubtotalsPositionHandler depends on that order.
        for (int i = 1; i <= 3;i++) {
            builder.addChild("asbpos");
            builder.addChild("axis_name");
            builder.addText(String.valueOf(i));
            builder.closeElement();
            builder.addChild("subtotals_position");
            builder.addText(String.valueOf(subtotalsPosition[i - 1]));
            builder.closeElement();
            builder.closeElement();
        }
        builder.closeElement();
        builder.closeElements("sbi",true);
    }

    void handleSubtotals (SAXSupport parser) {
        new SubtotalsHandler(parser);
    }

    /**
     * Gets the subtotal of the specified type
     * @param type  the subtotal type
     */
    public WebTemplateSubtotal getByType(int type){
        WebTemplateSubtotal subtotal = null;
        try{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.entering(CLASSNAME,"getByType", new Object[] { String.valueOf(type)});
            }
            // Returns the first subtotal in collection order with a matching type, or null when
            // none matches. The finally block still logs the match before the early return.
            for (int i = 0; i < subtotalsCollection.size(); i++){
                WebTemplateSubtotal candidate = (WebTemplateSubtotal) subtotalsCollection.get(i);
                if (candidate.getType() == type) {
                    subtotal = candidate;
                    return subtotal;
                }
            }
        }
        finally{
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.exiting(CLASSNAME,"getByType", subtotal);
            }
        }
        return null;
    }

    private class SubtotalsHandler extends AbstractHandler {

        SubtotalsHandler (SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes)
            throws SAXException {
            // Only elements at depth 1 are dispatched, and each section gets its own handler.
            if (depth == 1) {
                if ("avsbs".equals(localName)) {
                    // Each avsbs section replaces the whole collection and drops subtotals from an
                    // earlier parse. The axsbs, usbs and csbs handlers look subtotals up by ix, so
                    // avsbs has to come before them in the XML, as buildXMLBody writes it.
                    subtotalsCollection = new HashList();
                    new AvailableSubtotalsHandler(parser);
                }
                else if ("axsbs".equals(localName)) {
                    new AxisSubtotalsHandler(parser);
                }
                else if ("usbs".equals(localName)) {
                    new UnitSubtotalsHandler(parser);
                }
                else if ("csbs".equals(localName)) {
                    new GroupBySubtotalsHandler (parser);
                }
                else if ("sbpos".equals(localName)) {
                    new SubtotalsPositionHandler(parser);
                }
            }
        }
        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException{
        }

    }

    private class AvailableSubtotalsHandler extends AbstractHandler {

        AvailableSubtotalsHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes)
            throws SAXException {
            if (depth == 1) {
                if ("sb".equals(localName)) { //available subtotal
                    int index = attributes.getIntValue("ix");
                    int type = 0;
                    // A missing tstt leaves the type at 0; getIntValue is only called when the
                    // attribute is present.
                    if (attributes.getValue("tstt") != null)
                        type = attributes.getIntValue("tstt");
                    String name = attributes.getValue("n");
                    WebTemplateSubtotalImpl subtotal = getSubtotal(index, type, name);
                    subtotal.handleSubtotal(parser);
                    // Stored under the ix value as a string, which is the key that get(int) later
                    // looks up.
                    subtotalsCollection.add(String.valueOf(index), subtotal);
                }
            }
        }
        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
        }
        private WebTemplateSubtotalImpl getSubtotal(int index, int type, String name) {
            WebTemplateSubtotalImpl subtotal = null;
            // Type -1 selects the list template subtotal class. Every other type, including the
            // default 0, gets the plain class.
            if (type == -1)
               //this is derived list template subtotal
               subtotal = new WebListTemplateSubtotalImpl(factory,ownerTemplate,index);
            else
               subtotal = new WebTemplateSubtotalImpl(factory,ownerTemplate,index);
            //set the type and name without triggering an internal change
            subtotal.setTemplateSubtotalTypeInternally(type);
            subtotal.setNameInternally(name);
            return subtotal;
        }
    }

    private class AxisSubtotalsHandler extends AbstractHandler {

        AxisSubtotalsHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes)
            throws SAXException {
            if (depth == 1) {
                if ("sb".equals(localName)) {
                    int index;
                    index = attributes.getIntValue("ix");
                    // Relies on avsbs having been parsed first, so that a subtotal with this ix
                    // already exists. The unit and group by handlers rely on the same order.
                    WebTemplateSubtotalImpl subtotal = (WebTemplateSubtotalImpl)get(index);
                    subtotal.handleAxisSubtotal(parser);
                }
            }
        }
        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException{
        }
    }

    private class UnitSubtotalsHandler extends AbstractHandler {

        UnitSubtotalsHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes)
            throws SAXException {
            if (depth == 1) {
                if ("sb".equals(localName)) {
                    int index = attributes.getIntValue("ix");
                    WebTemplateSubtotalImpl subtotal = (WebTemplateSubtotalImpl)get(index);
                    subtotal.handleUnitSubtotal(parser);
                }
            }
        }
        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException{
        }
    }

    private class GroupBySubtotalsHandler extends AbstractHandler {

        GroupBySubtotalsHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes)
            throws SAXException {
            if (depth == 1) {
                if ("sb".equals(localName)) {
                    int index = attributes.getIntValue("ix");
                    WebTemplateSubtotalImpl subtotal = (WebTemplateSubtotalImpl)get(index);
                    subtotal.handleGroupBySubtotal(parser);  
                }
            }
        }
        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException{
        }
    }

    private class SubtotalsPositionHandler extends AbstractHandler {
        private int axis;

        SubtotalsPositionHandler(SAXSupport parser) {
            super(parser);
            // Axis stays 1 until an axis_name is read.
            axis = 1;
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, Attributes attributes)
            throws SAXException {
        }
        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException{
            // Values are read at end tags, when getText holds the whole element text; depth 2 is
            // an element inside asbpos. axis_name has to precede subtotals_position, otherwise the
            // position goes to the axis of the previous entry, or to axis 1 for the first entry.
            if (depth == 2) {
                if ("axis_name".equals(localName)) {
                    axis = Integer.parseInt(getText());
                }
                else if ("subtotals_position".equals(localName)) {
                    // Non-numeric text throws NumberFormatException, and an axis outside 1 to 3
                    // throws ArrayIndexOutOfBoundsException.
                    int subtotalsPos = Integer.parseInt(getText());
                    subtotalsPosition[axis - 1] = subtotalsPos;
                }
            }
       }
    }
}
