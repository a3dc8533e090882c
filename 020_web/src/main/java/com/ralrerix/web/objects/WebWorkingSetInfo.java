/*
 * Holds the per-unit settings a working set keeps for one object: alias, derived-metric formula,
 * several attribute form collections, limit expression, format container, derived elements, XDA
 * ids, expansion level and unit properties. Most values are plain fields set through package-level
 * setters. Base forms, RW view forms, browse-forms-in-base, the format container and derived
 * elements are built lazily on first read. RW mode is read live from the owner instance on each
 * isRW call, and it changes how view forms are stored and whether derived-element deltas are
 * written. Limit-expression changes are reported back through the working set's
 * onSetLimitExpression.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

class WebWorkingSetInfo implements WebFormatContainerHost, WebDerivedElementsContainer
{
    private String formula;
    private WebAttributeFormsImpl baseForms;
    private WebAttributeFormsImpl viewForms;
    /**
     * Every form of the attribute. When still null, calculateRWViewForms fills it from the
     * attribute if no template form matched a base form.
     */
    private WebAttributeFormsImpl allForms;
    /**
     * Cache for getBrowseFormsInWorkingSet. Once built, neither setBaseForms nor setBrowseForms
     * clears it.
     */
    private WebAttributeFormsImpl browseFormsInBase;
    private WebDerivedElementsImpl _derivedElements;
    private boolean hasDerivedElements;
    private WebFormatContainerImpl fmtContainer;
    private String alias;
    private WebWorkingSetImpl workingSet;
    private WebAttributeFormsImpl templateForms;
    private WebAttributeFormsImpl browseForms;
    /**
     * The limit expression, its group ID and the two flags below are set together, except that the
     * one-argument setLimitExpression replaces only the expression.
     */
    private WebExpressionImpl limitExpression;
    private String limitGroupID;
    private boolean isPreAggLimitExpr;
    private boolean isViewLimit;
    private String xdaDimensionId;
    private String xdaHierarchyId;
    private WebObjectInfo object;
    /** the attribute's own default expansion level; until one is set it comes from the report */
    private int defaultExpansionLevel;
    private boolean expansionLevelInherited = true;
    /** the unit's technical name, pass-through flag, data type, lock and arity, read with the unit */
    private String technicalName = "";
    private boolean passThrough;
    private int dataType;
    private boolean locked;
    private int arity;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebWorkingSetInfo";

    /**
     * The object's type decides the attribute-only paths: lazy view forms, browse-forms-in-base
     * and getAttributeID act only for type 12, and calculateRWViewForms casts the object to an
     * attribute.
     */
    WebWorkingSetInfo(WebWorkingSetImpl workingSet, WebObjectInfo object) {
        this.workingSet = workingSet;
        this.object = object;
    }

    /**
     * The unit's alias; "" when it has none.
     */
    String getAlias() {
        return this.alias == null ? "" : this.alias;
    }

    void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Throws for a null or empty formula, the same test isDerivedMetric uses, so checking
     * isDerivedMetric first avoids the exception.
     */
    String getFormula() throws UnsupportedOperationException {
        if (this.formula != null && this.formula.length() != 0) {
            return this.formula;
        } else {
            throw new UnsupportedOperationException("Can not retrieve formula information for non-derived metric object.");
        }
    }

    void setFormula(String formula) {
        this.formula = formula;
    }

    boolean isDerivedMetric() {
        return this.formula != null && this.formula.length() != 0;
    }

    WebAttributeForms getAllForms() {
        return this.allForms;
    }

    void setAllForms(WebAttributeFormsImpl allForms) {
        this.allForms = allForms;
    }

    WebAttributeForms getBaseForms() {
        // Lazily creates an empty collection from the working set's factory, so this getter does
        // not return null.
        if (this.baseForms == null) {
            this.baseForms = new WebAttributeFormsImpl(this.workingSet.getFactory());
        }

        return this.baseForms;
    }

    void setBaseForms(WebAttributeFormsImpl baseForms) {
        this.baseForms = baseForms;
    }

    WebAttributeForms getViewForms() {
        // 12 is the attribute object type
        if (this.viewForms == null && this.isRW() && this.object.getType() == 12) {
            this.viewForms = this.calculateRWViewForms();
        }

        return this.viewForms;
    }

    void setViewForms(WebAttributeFormsImpl viewForms) {
        // In RW mode the passed forms are dropped and the field is cleared, so the next
        // getViewForms recomputes them from the template and base forms.
        if (!this.isRW()) {
            this.viewForms = viewForms;
        } else {
            this.viewForms = null;
        }

    }

    void setTemplateForms(WebAttributeFormsImpl templateForms) {
        this.templateForms = templateForms;
    }

    WebAttributeForms getTemplateForms() {
        return this.templateForms;
    }

    void setBrowseForms(WebAttributeFormsImpl browseForms) {
        this.browseForms = browseForms;
    }

    WebAttributeForms getBrowseForms() {
        return this.browseForms;
    }

    WebWorkingSetImpl getWorkingSet() {
        return this.workingSet;
    }

    private boolean isRW() {
        return this.workingSet.getOwnerInstance().isRW();
    }

    /**
     * Builds the RW view forms: the template forms that are also base forms, in template order,
     * or, if none match, every ID form of the attribute. Example: template [A, B, C] and base [B,
     * C, D] give [B, C]. With base [D] no template form matches, so the ID forms of allForms are
     * used instead.
     */
    WebAttributeFormsImpl calculateRWViewForms() {
        WebAttributeFormsImpl viewFormsImpl = new WebViewFormsImpl(this.workingSet.getFactory(), this.workingSet.getOwnerInstance(), (WebAttribute)this.object);
        if (this.templateForms == null) {
            if (this.object.getType() != 12) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebWorkingSetInfo", "calculateRWViewForms", "Cannot get RW View forms for non-attribute");
                return viewFormsImpl;
            }

            WebAttributeImpl attribute = (WebAttributeImpl)this.object;
            // Template forms are loaded only when the attribute is not yet fully populated. For an
            // attribute that is already fully populated, templateForms stays null and the ID-form
            // fallback below decides the result. Bit value 1 is OR-ed into the flags before
            // populate. A populate failure is logged at SEVERE and rethrown unchecked.
            if (!attribute.isFullyPopulated()) {
                try {
                    attribute.setFlags(attribute.getFlags() | 1);
                    attribute.populate();
                    this.templateForms = (WebAttributeFormsImpl)attribute.getTemplateForms();
                } catch (WebObjectsException e) {
                    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebWorkingSetInfo", "calculateRWViewForms", "cannot get template forms of attribute " + attribute.getID(), e);
                    throw new WebObjectsRuntimeException(e);
                }
            }
        }

        int i;
        // View forms are the template forms that are also in the base forms
        if (this.templateForms != null) {
            for(i = 0; i < this.templateForms.size(); ++i) {
                WebAttributeForm form = this.templateForms.get(i);
                if (this.baseForms.contains(form)) {
                    viewFormsImpl.addInternally(form);
                }
            }
        }

        // Otherwise fall back to the ID forms of the attribute
        if (viewFormsImpl.size() == 0) {
            // allForms is fetched from the attribute only when it was not set before, after
            // populating the attribute under the same flag and error handling as above.
            if (this.allForms == null) {
                WebAttributeImpl attribute = (WebAttributeImpl)this.object;
                if (!attribute.isFullyPopulated()) {
                    try {
                        attribute.setFlags(attribute.getFlags() | 1);
                        attribute.populate();
                    } catch (WebObjectsException e) {
                        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebWorkingSetInfo", "calculateRWViewForms", "cannot get template forms of attribute " + attribute.getID(), e);
                        throw new WebObjectsRuntimeException(e);
                    }
                }

                this.allForms = (WebAttributeFormsImpl)attribute.getForms();
            }

            for(i = 0; i < this.allForms.size(); ++i) {
                WebAttributeForm form = this.allForms.get(i);
                if (form.isIDForm()) {
                    viewFormsImpl.addInternally(form);
                }
            }
        }

        viewFormsImpl.flagAsDefault(false);
        return viewFormsImpl;
    }

    /**
     * Stores all four limit values, then notifies the working set. setLimitExpressionInternal
     * stores the same values without notifying.
     */
    void setLimitExpression(WebExpressionImpl limitExpression, String limitGroupID, boolean isPreAggLimitExpr, boolean isViewLimit) {
        this.setLimitExpressionInternal(limitExpression, limitGroupID, isPreAggLimitExpr, isViewLimit);
        this.workingSet.onSetLimitExpression(this);
    }

    void setLimitExpressionInternal(WebExpressionImpl limitExpression, String limitGroupID, boolean isPreAggLimitExpr, boolean isViewLimit) {
        this.limitExpression = limitExpression;
        this.limitGroupID = limitGroupID;
        this.isPreAggLimitExpr = isPreAggLimitExpr;
        this.isViewLimit = isViewLimit;
    }

    /**
     * Replaces only the expression; the group ID and both flags keep their earlier values. It
     * still notifies the working set.
     */
    void setLimitExpression(WebExpressionImpl limitExpression) {
        this.limitExpression = limitExpression;
        this.workingSet.onSetLimitExpression(this);
    }

    /**
     * Clears the expression, the group ID and both flags, then notifies the working set as the
     * setters do.
     */
    void removeLimitExpression() {
        this.limitExpression = null;
        this.limitGroupID = null;
        this.isPreAggLimitExpr = false;
        this.isViewLimit = false;
        this.workingSet.onSetLimitExpression(this);
    }

    WebExpressionImpl getLimitExpression() {
        return this.limitExpression;
    }

    String getLimitGroupID() {
        return this.limitGroupID;
    }

    boolean isPreAggLimitExpr() {
        return this.isPreAggLimitExpr;
    }

    boolean isViewLimit() {
        return this.isViewLimit;
    }

    String getXDADimensionId() {
        return this.xdaDimensionId;
    }

    void setXDADimensionId(String xdaDimensionId) {
        this.xdaDimensionId = xdaDimensionId;
    }

    String getXDAHierarchyId() {
        return this.xdaHierarchyId;
    }

    void setXDAHierarchyId(String xdaHierarchyId) {
        this.xdaHierarchyId = xdaHierarchyId;
    }

    WebAttributeForms getBrowseFormsInWorkingSet() {
        if (this.browseFormsInBase == null && this.object.getType() == 12) {
            this.browseFormsInBase = this.calculateBrowseFormsInBase();
        }

        return this.browseFormsInBase;
    }

    /**
     * Keeps the browse forms that are also base forms, in browse order, and returns an empty
     * collection when browseForms is null. Example: browse [X, Y] and base [Y, Z] give [Y].
     */
    private WebAttributeFormsImpl calculateBrowseFormsInBase() {
        WebAttributeFormsImpl formsImpl = new WebAttributeFormsImpl(this.workingSet.getFactory());
        int i;
        if (this.browseForms != null) {
            for(i = 0; i < this.browseForms.size(); ++i) {
                WebAttributeForm form = this.browseForms.get(i);
                if (this.baseForms.contains(form)) {
                    formsImpl.addInternally(form);
                }
            }
        }

        return formsImpl;
    }

    boolean hasDerivedElements() {
        return this.hasDerivedElements;
    }

    void setHasDerivedElements(boolean hasDerivedElements) {
        this.hasDerivedElements = hasDerivedElements;
    }

    WebFormatContainerImpl getFmtContainer() {
        // Created once on demand, with this object as its host. hasFmtContainer lets callers test
        // for a container without creating one.
        if (this.fmtContainer == null) {
            this.fmtContainer = new WebFormatContainerImpl(this.workingSet.getFactory(), this);
        }

        return this.fmtContainer;
    }

    boolean hasFmtContainer() {
        return this.fmtContainer != null;
    }

    public void appendFormatDelta(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, boolean flag) {
    }

    public boolean checkSubtotalFormatSupport(boolean flag) throws UnsupportedOperationException {
        return false;
    }

    public void propogateChange(int changeType, boolean flag, String param1, String param2, String param3) {
    }

    WebDerivedElements getDerivedElements() {
        // Created on first read, with this object as the container.
        if (this._derivedElements == null) {
            this._derivedElements = new WebDerivedElementsImpl(this, true);
        }

        return this._derivedElements;
    }

    public void setDerivedElements(WebDerivedElementsImpl derivedElements) {
        this._derivedElements = derivedElements;
    }

    public WebObjectsFactory getFactory() {
        return this.getWorkingSet().getFactory();
    }

    public String getAttributeID() {
        // Returns the object's ID only for type 12 objects, and null for any other type.
        return this.object.getType() == 12 ? this.object.getID() : null;
    }

    public void appendDEDeltas(StringBuffer buffer, boolean flag) {
        // Deltas are written only outside RW mode, by delegating to the owner instance cast to
        // WebReportInstanceImpl. In RW mode the buffer is left unchanged.
        if (!this.isRW()) {
            WebReportInstanceImpl reportInstance = (WebReportInstanceImpl)this.getWorkingSet().getOwnerInstance();
            reportInstance.appendDEDelta(buffer);
        }

    }

    /**
     * Setting a level also marks it as no longer inherited. Nothing in this class sets
     * expansionLevelInherited back to true.
     */
    void setDefaultExpansionLevel(int expansionLevel) {
        this.defaultExpansionLevel = expansionLevel;
        this.expansionLevelInherited = false;
    }

    /**
     * Returns 0 until setDefaultExpansionLevel is called. Use isExpansionLevelInhereted to tell an
     * explicitly set 0 from an inherited value.
     */
    int getDefaultExpansionLevel() {
        return this.defaultExpansionLevel;
    }

    boolean isExpansionLevelInhereted() {
        return this.expansionLevelInherited;
    }

    WebObjectInfo getObject() {
        return this.object;
    }

    String getTechnicalName() {
        return this.technicalName;
    }

    void setTechnicalName(String technicalName) {
        this.technicalName = technicalName;
    }

    boolean isPassThrough() {
        return this.passThrough;
    }

    void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    int getDataType() {
        return this.dataType;
    }

    void setDataType(int dataType) {
        this.dataType = dataType;
    }

    boolean isLocked() {
        return this.locked;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    int getArity() {
        return this.arity;
    }

    void setArity(int arity) {
        this.arity = arity;
    }
}
