package com.ralrerix.web.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class implements a template unit.  This is an object on a grid of the template.
 * Not exposed publicly, as it is not necessary.  The object is publicly referenced via
 * its key.  The setting of the target defines what must be the target for this template
 * unit, be it attribute, metrics, etc.
 */
class WebTemplateUnitImpl implements WebTemplateUnit {

    private WebObjectInfo tuObjectInfo;
    private WebTemplateMetrics tuMetrics;
    private WebElement currentElement;
    private int currentElementStatus;
    private WebFormatContainerImpl fmtContainer;
    private int key;
    private String alias;
    private boolean locked;

    // Holds pointers to formatting DOM node objects, if any exist.  Otherwise all should be null.
    private Node headerFormatCache;
    private Node gridFormatCache;
    private Node subtotalHeaderFormatCache;
    private Node subtotalGridFormatCache;
    private WebAxis currentAxis;
    private WebObjectsFactory factory;
    private Object templateObject;
    static Class webTemplateMetricsClass;

    /**
     * Creates a template unit.  Must associate to a given axis.
     */
    WebTemplateUnitImpl(WebObjectsFactory f, WebAxis axis) {
        currentAxis = axis;
        factory = f;
        tuObjectInfo = null;
        tuMetrics = null;
        currentElement = null;
        // Status 1 means no current element is chosen; setCurrentElementStatus and
        // clearCurrentElement both treat 1 as the cleared state.
        currentElementStatus = 1;
        fmtContainer = null;
        alias = "";
        locked = false;
        headerFormatCache = null;
        gridFormatCache = null;
        subtotalHeaderFormatCache = null;
        subtotalGridFormatCache = null;
        templateObject = null;

        // id's start with 1
        this.key = 1;
    }

    /**
     * Returns the owner template object.
     */
    WebTemplateImpl getOwnerTemplate() {
        // Assumes the axis is a WebAxisImpl; any other WebAxis implementation fails here with a
        // ClassCastException.
        return (WebTemplateImpl) ((WebAxisImpl) this.currentAxis).getOwnerTemplate();
    }

    /**
     * Returns the axis index to which this unit belongs.
     */
    public int getAxisIndex() {
        return this.currentAxis.getIndex();
    }

    /**
     * Sets a new axis for this unit.
     */
    void setCurrentAxis(WebAxis axis) {
        this.currentAxis = axis;
    }

    /**
     * Returns this unit's position in the axis.
     */
    public int getPosition() {
        // The position is not stored; it is asked of the axis on every call, so it follows moves
        // after setCurrentAxis.
        return ((WebAxisImpl) this.currentAxis).positionOf(this);
    }

    /*
    * Returns this unit's key.
    */
    public int getKey() {
        return key;
    }

    /**
     * Sets the key for this unit.
     */
    void setKey(int key) {
        this.key = key;
    }

    /**
     * Returns this unit's type, derived from the type of its target.
     */
    public int getUnitType() {
        // metric type is identified by a null target
        if (this.tuObjectInfo == null) {
            // if metrics is null, it is not a metricsunit type. return other
            if ( this.tuMetrics != null ) {
                // A unit with no object target but with metrics is the metrics unit (type 3); with
                // neither target it reports 0.
                return 3;
            }
            return 0;
        }

        // Maps the object type of the target to the unit type: 10 gives 6, 47 gives 5, 1 gives 4,
        // 12 gives 1, 14 gives 2, and anything else gives 0.
        switch(this.tuObjectInfo.getType()) {
            // prompt
            case 10:
                return 6;

            // consolidation
            case 47:
                return 5;

            // custom group filter
            case 1:
                return 4;

            // attribute
            case 12:
                return 1;

            // dimension
            case 14:
                return 2;

            default:
                return 0;
        }
    }

    /**
     * Returns the name of the target of this template unit.  If of type metrics,
     * returns Metrics.
     */
    public String getName() {
        // A unit with neither target throws a NullPointerException here, because tuObjectInfo is
        // dereferenced whenever tuMetrics is null.
        if (this.tuMetrics == null) {
            return this.tuObjectInfo.getName();
        }

        return "Metrics";
    }

    /**
     * Sets the current element status for this particular template unit.  This determines
     * not only the status, but it also updates the unmapped instance page-bys if that type
     * is indicated.  Note that we do not send any updates we notice that a given status is
     * already in effect.
     */
    public void setCurrentElementStatus(int status) throws IllegalArgumentException {
        // only send packets when values change
        if (status != this.currentElementStatus) {
            // if status passed has changed
            // set it internally on the WebTemplateUnitImpl
            setCurrentElementStatusInternally(status);

            // The status is stored before the element check, so a unit with no current element
            // still records the new status but sends no packet.
            if (this.currentElement != null) {
                // Going back to status 1 means clearing, which drops the element and sends its own
                // page-by packet with status 1.
                if (status == 1) {
                    clearCurrentElement(this.currentElement.getElementID());
                } else {
                    getOwnerTemplate().getTemplateDelta().appendPageByToDelta(this.currentElement.getElementID(),
                        status);
                }
            }
        }
    }

    /**
     * Accessor for the current element status of this unit.
     */
    public int getCurrentElementStatus() {
        return this.currentElementStatus;
    }

    /**
     * Sets the current element status of this unit and no packets are sent.  This method is opposed
     * to @link{setCurrentElementStatus} because it only sets the status on the unit and does not
     * go and add anything to the template deltas.
     */
    void setCurrentElementStatusInternally(int status) throws IllegalArgumentException {
        // Only statuses 0 to 3 are accepted. The check runs before any field changes, so a
        // rejected value leaves the unit as it was.
        if (status < 0 || status > 3) {
            throw new IllegalArgumentException ("Input currrent element status is invalid.");
        }

        this.currentElementStatus = status;

        // Metrics units keep their metric templates in step with the new status; other units only
        // store the value.
        if (this.tuMetrics != null) {
            ((WebTemplateMetricsImpl)this.tuMetrics).updateCurrentElement();
        }
    }

    /**
     * Sets a current element on this particular template unit.  This method can be invoked in two
     * very distinct ways: The first is that a client (manipulation layer) will invoke this method when
     * using the SDK, this first method will cause a pageby to be appended to the template delta.
     * The second is that a reverse manipulation occurs (this can occur when manipulating a report
     * created on the intelligence server and GUI interface) - here the current element must be set
     * from the object level object associated to that particular page-by.  No pageby will be added
     * to the template delta in this case.  To control that behavior, this method is invoked for the
     * first case, and @see {setCurrentElementObject} is called for the second.
     *
     */
    public void setCurrentElement( String elementID ) throws UnsupportedOperationException, IllegalArgumentException {
        // Choosing an element while in the cleared state (1) moves the unit to status 2. Any other
        // status that was already set is kept and sent with the packet.
        if (this.currentElementStatus == 1) {
            this.currentElementStatus = 2;
        }

        if (tuMetrics == null) {
            // Non-metrics elements are built with type 1, and a page-by packet carries the element
            // and status to the template delta.
            this.currentElement = new WebElementImpl(this.factory, elementID, 1);
            getOwnerTemplate().getTemplateDelta().appendPageByToDelta(elementID,
                currentElementStatus);
        } else {
            // Metrics elements are built with type 2 and send no page-by packet here; the matching
            // metric is made current instead.
            this.currentElement = new WebElementImpl(this.factory, elementID, 2);

            // The metric ID is read as the 32 characters after a 3-character prefix, for example
            // characters 3 to 34 of "XX:" followed by a 32-character ID. A shorter elementID
            // throws StringIndexOutOfBoundsException.
            String metricID = elementID.substring(3, 35);

            // get metric latest objects;
            WebObjectSource os = factory.getObjectSource();
            WebObjectInfo latestMetric = null;
            try {
                // A lookup failure is rethrown as IllegalArgumentException, so callers only see
                // the exception types this method declares.
                latestMetric = os.getObject(metricID, 4);
            } catch (WebObjectsException e) {
                throw new IllegalArgumentException(e.getMessage());
            }

            // The metric must already be on the template metrics; keyOf and getItemByKey decide
            // what happens when it is not.
            WebTemplateMetric metricUnit = tuMetrics.getItemByKey(tuMetrics.keyOf(latestMetric));
            metricUnit.makeCurrentElement();
        }
    }

    /**
     * Sets a current element on this particular template unit.  This method can be invoked in two
     * very distinct ways: The first is that a client (manipulation layer) will invoke this method when
     * using the SDK, this first method will cause a pageby to be appended to the template delta.
     * The second is that a reverse manipulation occurs (this can occur when manipulating a report
     * created on the intelligence server and GUI interface) - here the current element must be set
     * from the object level object associated to that particular page-by.  No pageby will be added
     * to the template delta in this case.  To control that behavior, This is invoked in two different
     * ways.  If it is a user setting the elem as a manipulation on the template, the deltas must be
     * updated.  If the object was received from an ioincoming xml report instance, then the deltas
     * must not be updated.  To control this behavior, the method @see {setCurrentElementObject} must
     * be invoked when needed for the second case.
     *
     */
    public void setCurrentElement( String elementID, int statusToSet ) throws UnsupportedOperationException, IllegalArgumentException {
        // The null and empty check comes first, so a bad ID never changes the status.
        if (elementID == null || elementID.length() == 0) {
            throw new IllegalArgumentException("The elementID cannot be null or empty.");
        }

        // Status 1 is handled as a request to clear that element, not as a status to set.
        if (statusToSet != 1) {
            // if status passed has changed
            if (statusToSet != this.currentElementStatus) {
                // set it internally on the WebTemplateUnitImpl
                setCurrentElementStatusInternally(statusToSet);
            }
            setCurrentElement(elementID);
        } else {
            this.clearCurrentElement( elementID );
        }
    }

    /**
     * Clears the current element on this particular unit, and updates the deltas.  Only unsets
     * the current element if the current element has the same ID passed.
     */
    void clearCurrentElement( String elementID ) {
        // otherwise it is a metrics, and the pageby would be on a set qualification
        if ( tuMetrics == null ) {
            // The element is cleared only when the given ID matches the current element; a
            // different or unset element is left alone and no packet is sent.
            if ( this.currentElement != null && this.currentElement.getElementID().equals(elementID) ) {
                this.currentElement = null;
                this.currentElementStatus = 1;
                getOwnerTemplate().getTemplateDelta().appendPageByToDelta(elementID,
                    1);
            }
        } else {
            // Uses the same 3-to-35 slice of the ID as setCurrentElement, so the ID must be at
            // least 35 characters long.
            String metricID = elementID.substring(3, 35);
            WebTemplateMetricImpl transMetric = (WebTemplateMetricImpl)((WebTemplateMetricsImpl)tuMetrics).getCurrentElement();

            if (transMetric != null && transMetric.getMetric() != null) {
                String currentMetricID = transMetric.getMetric().getID();

                // The metrics branch clears its state without adding a page-by packet to the
                // delta; the current metric clears itself instead.
                if (currentMetricID.equals(metricID)) {
                    this.currentElement = null;
                    this.currentElementStatus = 1;

                    transMetric.clearCurrentElement();
                }
            }
        }
    }

    /**
     * Returns the current element.  If the user has set something based on a string id, then
     * the object can be created and returned.
     */
    public WebElement getCurrentElement() {
        return this.currentElement;
    }

    /**
     * Returns the object that is the target for this unit.  Those objects are many and that the user
     * must cast them accordingly.
     */
    public Object getTarget() {
        if (tuMetrics == null)
        {
            // For prompt units this is null, because setOITarget stores no wrapper object for type
            // 10.
            return templateObject;
        }
        return this.tuMetrics;
    }

    /**
     * Returns just the target objectInfo object.  It would be null if it is a metrics object.
     */
    WebObjectInfo getOITarget() {
        return this.tuObjectInfo;
    }

    /**
     * Sets the target to an objectInfo object, which can be either an attribute, dimension,
     * consolidation, prompt  or filter.  No null values are allowed.  Anything else throws an
     * IllegalArgumentException.
     */
    void setOITarget(WebObjectInfo target) throws IllegalArgumentException {
        // The target is stored before its type is checked, so a rejected type still leaves
        // tuObjectInfo pointing at it while templateObject keeps its previous value. A null target
        // throws NullPointerException here.
        this.tuObjectInfo = target;

        switch (target.getType()) {
            // attribute
            case 12:
                templateObject = new WebTemplateAttributeImpl(factory, this, this.tuObjectInfo);
                break;

            // consolidation
            case 47:
                templateObject = new WebTemplateConsolidationImpl(factory, this, this.tuObjectInfo);
                break;

            // dimension
            case 14:
                templateObject = new WebTemplateDimensionImpl(factory, this, this.tuObjectInfo);
                break;

            // filter
            case 1:
                // Only filters with subtype 257 may sit on a template; they are wrapped as custom
                // groups.
                if ( target.getSubType() != 257 ) {
                    throw new IllegalArgumentException( "Filter passed to objects is not of type custom group, and therefore cannot appear on a template.");
                }
                // Set a template filter if it is a custom group filter
                templateObject = new WebTemplateCustomGroupImpl(factory, this, this.tuObjectInfo);
                break;

            // prompt
            case 10:
                // Prompts keep only the object info, which getPrompt returns.
                templateObject = null;
                break;

            default:
                throw new IllegalArgumentException("The given type of object cannot exist on a template.");
        }
    }

    /**
     * Sets the target of this unit to a metrics object.
     */
    void setMetricsTarget(WebTemplateMetrics target) {
        this.tuMetrics = target;

        // if we had a current element set (for example, from another metrics unit in the old config-
        // then we must update all of the metric templates here, so we get the transformed value.
        if ( this.currentElement != null ) {
            ((WebTemplateMetricsImpl)this.tuMetrics).updateCurrentElement();
        }
    }

    /**
     * Takes the objectInfo object that is passed (or a metrics unit object) to set it as the target
     * for this object.  It will automatically cast to the corresponding object.  If an error occurs
     * in the casting, the object must not be placed directly on the template.  It must use the
     * objects API or the WebObjects API.
     */
    void setTarget(Object target) throws IllegalArgumentException {
	// try to cast into an objectInfo
        try {
            // An IllegalArgumentException from setOITarget, such as an unsupported type, is not
            // caught here and reaches the caller as it is. Only a failed cast moves on to the
            // metrics attempt.
            setOITarget((WebObjectInfo)target);
            return;
	}
	catch (ClassCastException e1) {
        }

	// otherwise try to cast into a metrics
	try {
            // A null target passes both casts and reaches setMetricsTarget with null.
            setMetricsTarget((WebTemplateMetrics) target);
            return;
	}
	catch (ClassCastException e1) {
            throw new IllegalArgumentException("The given object cannot be placed on a template.");
	}
    }

    /**
     * Compares this template unit with another template unit.  Metrics units are equal to any
     * unit targeting metrics; other units are equal when their object targets are equal.
     */
    public boolean equals( WebTemplateUnitImpl tuToCompare ) {
        // A metrics unit equals any unit whose target is a WebTemplateMetrics, whichever metrics
        // object that is.
        if ( tuObjectInfo == null ) {
            // this implies a metric unit
            if ((webTemplateMetricsClass == null ? (webTemplateMetricsClass = WebTemplateUnitImpl.classForName("com.ralrerix.web.objects.WebTemplateMetrics")) : webTemplateMetricsClass).isInstance(tuToCompare.getTarget())) {
                return true;
            }

            return false;
        }

        // A null argument throws NullPointerException; a metrics unit passed as the argument gives
        // a null OI target, which the equals of the object info is left to handle.
        if ( this.tuObjectInfo.equals(tuToCompare.getOITarget()) ) {
            return true;
        }

        return false;
    }

    /**
     * Compares this template unit with another object, which is only equal if it is a
     * template unit with the same target.
     */
    public boolean equals( Object objectToCompare ) {
        if ( objectToCompare instanceof WebTemplateUnitImpl ) {
            return equals((WebTemplateUnitImpl) objectToCompare);
        }

        return false;
    }

    /**
     * Accessor for the formatting object for this unit.  It is created on first access from
     * the cached formatting nodes.
     */
    public WebFormatContainer getFormatContainer() {
        // if it has not been created yet on-demand creation required
        if ( this.fmtContainer == null ) {
	    // The container is built only once from the cached nodes; after that, new loadFormat calls
	    // have no effect until clear resets it to null.
	    this.fmtContainer = new WebFormatContainerImpl(factory, this);
            this.fmtContainer.populate(headerFormatCache, gridFormatCache,
                subtotalHeaderFormatCache, subtotalGridFormatCache);
        }

        return this.fmtContainer;
    }

    /**
     * Loads this particular format into the specified formatting cache.  If any of the DOM objects
     * is not null, then the format contained in it is loaded.
     */
    void loadFormat(Node headerFormatCache, Node gridFormatCache,
        Node subtotalHeaderFormatCache, Node subtotalGridFormatCache) {
        this.headerFormatCache = headerFormatCache;
        this.gridFormatCache = gridFormatCache;
        this.subtotalHeaderFormatCache = subtotalHeaderFormatCache;
        this.subtotalGridFormatCache = subtotalGridFormatCache;
    }

    /**
     * Sets the current element on this metrics unit from the given metric element ID.  A null
     * or empty ID clears the current element.
     */
    void setActivePageByMetricElem(String pageByMetricElemID) {
        // update the currentElement
        if ( pageByMetricElemID == null || pageByMetricElemID.length() == 0 ) {
            // A null or empty ID resets the unit to the cleared state (status 1). No delta packet
            // is sent in either branch.
            this.currentElement = null;
            this.currentElementStatus = 1;
        } else {
            this.currentElement = new WebElementImpl(this.factory, pageByMetricElemID,
                2);

            if ( this.currentElementStatus == 1 ) {
                this.currentElementStatus = 2;
            }
        }
    }

    /**
     * Returns the alias for this unit.  The alias is not always the same as the name.
     */
    public String getAlias() {
        return this.alias;
    }

    /**
     * Sets a new alias for this template unit.  A packet with that change is put on the template
     * delta.
     */
    public void setAlias(String aliasForUnit) {
        this.alias = aliasForUnit;

        // Metrics units send a metrics display-name packet, because they have no object ID to
        // name.
        if (this.getUnitType() == 3) {
            getOwnerTemplate().getTemplateDelta().appendChangeMetricsDisplayNameToDelta(aliasForUnit);
        }
        else {
            // Throws NullPointerException for a unit with no target, since tuObjectInfo is null in
            // that case.
            getOwnerTemplate().getTemplateDelta().appendChangeUnitDisplayNameToDelta(
                this.tuObjectInfo.getID(), this.tuObjectInfo.getType(), aliasForUnit);
        }
    }

    /**
     * Sets the alias for this unit without adding anything to the template delta.
     */
    void setAliasInternally(String aliasForUnit) {
        this.alias = aliasForUnit;
    }

    /**
     * Returns whether this template unit is locked or not.
     */
    public boolean isLocked() {
        return this.locked;
    }

    /**
     * Sets the lock setting for this template unit.
     */
    void setLocked(boolean lock) {
        // just sets the LOCKED setting, no delta change is made
        this.locked = lock;
    }

    /**
     * Locks the unit.  No change will be done (or should be done) if the unit is already in
     * the locked state.
     */
    public void lock() {
        // if the locked setting is already done as it should be, bails
        if (this.locked) {
            return;
        }

        // if it is not metrics
        if (this.tuObjectInfo != null) {
            // Metrics units have no object info, so the packet carries a null ID and type -1.
            getOwnerTemplate().getTemplateDelta().appendLockUnitToDelta(tuObjectInfo.getID(),
                tuObjectInfo.getType());
        }
        else {
            getOwnerTemplate().getTemplateDelta().appendLockUnitToDelta(null, -1);
        }

        // The flag is set only after the packet is queued, so if building the packet throws, the
        // unit stays unlocked.
        setLocked(true);
    }

    /**
     * Unlocks the unit.  No change will be done (or should be done) if the unit is already unlocked.
     */
    public void unlock() {
        // if the locked setting is already done as it should be, bails
        if (!this.locked) {
            return;
        }

        // Same null and -1 convention for metrics units as in lock.
        if (this.tuObjectInfo != null) {
            getOwnerTemplate().getTemplateDelta().appendUnlockUnitToDelta(tuObjectInfo.getID(),
                tuObjectInfo.getType());
        }
        else {
            getOwnerTemplate().getTemplateDelta().appendUnlockUnitToDelta(null, -1);
        }

        setLocked(false);
    }

    /**
     * 'Clears' the unit.  The object is taken off the template, and it is made as if it never
     * existed in the grid.  This is typically used to remove the object from the report as well.
     * The way to do this is to first remove the object from the template, then to subsequently
     * clear the unit object.
     */
    public void clear() {
        if (this.tuObjectInfo != null) {
            // The clear packet uses the same null and -1 convention for metrics units.
            getOwnerTemplate().getTemplateDelta().appendClearUnitToDelta(tuObjectInfo.getID(),
                tuObjectInfo.getType());
        }
        else {
            getOwnerTemplate().getTemplateDelta().appendClearUnitToDelta(null, -1);
        }

        if (this.tuObjectInfo == null) {
            // Restores the default alias: "Metrics" for metrics units, otherwise the target name.
            this.alias = "Metrics";
        }
        else {
            this.alias = this.tuObjectInfo.getName();
        }

        // the current element and such must be cleared
        this.currentElement = null;
        this.locked = false;
        // Dropping the container and the cached nodes makes later formatting calls start from
        // nothing.
        this.fmtContainer = null;
        this.headerFormatCache = null;
        this.gridFormatCache = null;
        this.subtotalHeaderFormatCache = null;
        this.subtotalGridFormatCache = null;
    }

    /**
     * Returns the prompt on a prompt-type template unit.
     */
    public WebObjectInfo getPrompt() throws UnsupportedOperationException {
        if (this.tuObjectInfo == null || tuObjectInfo.getType() != 10) {
            throw new UnsupportedOperationException("Cannot get the prompt of a template unit not of prompt type.");
        }
        return tuObjectInfo;
    }

    /**
     * If this object exists in the template for this unit, fills up the parent node with the
     * formatting for this template.
     */
    void appendFormatting(Document destDoc, Node parentForFormatting) {
        // A built container reflects any edits, so it wins over the raw cached nodes.
        if (this.fmtContainer != null) {
            // use the working container
            this.fmtContainer.fillParentNode(destDoc, parentForFormatting);
        } else {
            // If there is no native format, import the stored format so that one can be saved with the report
            if (headerFormatCache != null) {
                // Nodes are deep-copied into destDoc with importNode, because a node from another
                // document cannot be appended directly. The order is header, grid, subtotal
                // header, subtotal grid.
                parentForFormatting.appendChild(destDoc.importNode(this.headerFormatCache,
                        true));
            }

            if (gridFormatCache != null)
            {
                parentForFormatting.appendChild(destDoc.importNode(this.gridFormatCache,
                            true));
            }

            if (subtotalHeaderFormatCache != null)
            {
                parentForFormatting.appendChild(destDoc.importNode(this.subtotalHeaderFormatCache,
                            true));
            }

            if (subtotalGridFormatCache != null)
            {
                parentForFormatting.appendChild(destDoc.importNode(this.subtotalGridFormatCache,
                            true));
            }
        }
    }

    /**
     * Sets the current element on this particular template unit.   Prepare the unit for the reverse
     * manipulation case.  No pageby will be added to the template delta in this case.  To control
     * that behavior, this method is invoked, whereas @see{setCurrentElement} is called for the first
     * case.
     *
     */
    void setCurrentElementObject(String elementID, int elementType, String displayValue ) {
        // The element type comes from the caller here, while setCurrentElement always uses 1 or 2.
        this.currentElement = new WebElementImpl(this.factory, elementID, elementType);
        this.currentElement.setDisplayName(displayValue);

        if (this.currentElementStatus == 1) {
            this.currentElementStatus = 2;
        }

        if (tuMetrics != null) {
            ((WebTemplateMetricsImpl)tuMetrics).updateCurrentElement();
        }
    }

    /**
     * Returns the current element. An element may not exist for this unit.
     */
    WebElement getCurrentElementObject() {
        return this.currentElement;
    }

    // Loads a class by name, turning a missing class into an error.
    static Class classForName(String s) {
        try {
            // Turns a missing class into a NoClassDefFoundError, so callers do not have to handle
            // a checked exception.
            return Class.forName(s);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
