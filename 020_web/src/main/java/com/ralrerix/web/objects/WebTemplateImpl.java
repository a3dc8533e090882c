/*
 * Models a report grid template: three axes (rows, columns, pages) holding template units, plus
 * one metrics unit, subtotals, a format container and a map of disabled metrics. Each change, such
 * as add, pivot, remove, subtotal or banding toggle, page-by clear or format edit, is applied to
 * the axes in memory and also recorded in templateDelta. appendDeltas and getDeltaXML later
 * serialize those pending changes together with per-axis sorts, thresholds and hyperlinks. The
 * fromRptDefn flag picks the mode: when set, populate, getXML, buildXMLBody and buildOis read from
 * and write through the owner view instance instead of the superclass object. Axes and most
 * collections are created lazily on first access, and every unit key comes from the single nextKey
 * counter.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * This class handles all template related opertions.
 **/

class WebTemplateImpl extends WebObjectInfoImpl implements WebTemplate, WebFormatContainerHost {
    /**
     * Size of axisCollection. getAxisImpl maps axis index 1, 2 or 3 to slot 0, 1 or 2, so any
     * index outside 1..3 falls outside the array.
     */
    static final int NUMAXES = 3;
    /**
     * Slots are filled lazily by getAxisImpl. A null slot only means that axis has not been asked
     * for yet, not that it is empty.
     */
    private WebAxisImpl axisCollection[];
    /**
     * Holds the pending template changes in recorded order. getDeltaXML(…, true) and discardDeltas
     * reset it, and initTemplate replaces it.
     */
    WebTemplateDelta templateDelta;
    /**
     * Next unit key to hand out. It starts at 1, so nextKey - 1 is the highest key issued so far
     * and is what buildViewTemplateBody writes as max_unit_key.
     */
    int nextKey;

    // Keeps track of whether this instance of WebTemplateimpl is getting
    // populated from its own IS object (if true),
    // or from the IS object of the Report/Document to which it belongs to (if false).
    boolean fromRptDefn = false;
    /**
     * Stays null until addMetrics or setTemplateMetrics sets it. hasMetrics and contains treat
     * null as "no metrics", while getTemplateMetrics creates it on demand.
     */
    private WebTemplateMetricsImpl templateMetrics;
    private WebViewInstanceImpl ownerInstance; // The instance to which the template belongs
    /**
     * Mirrors the subtotal display state. showSubtotals records a delta only when this value
     * actually changes.
     */
    boolean showingSubtotals;
    boolean showingBanding;
    /**
     * Created only by getSubtotalsImpl. getSubtotals and getSubtotalImpl read the field directly,
     * so they see null until getSubtotalsImpl has run.
     */
    WebTemplateSubtotalsImpl subtotalsCollection;

    /**
     * Set by onHyperLinksChanged. It gates appendHyperLinksDelta, adds hl_changed to the view XML
     * and makes isTemplateModified true until a resetting append clears it.
     */
    boolean hyperLinksChanged;

    /**
     * Set when the template was changed directly, with no delta entry recording it (for example a
     * metric removed from it together with its base unit); cleared with the other deltas.
     */
    boolean isModified;

    /**
     * Set to this while populate(String) parses and while getXML builds in report-definition mode.
     * buildOis passes it to the prompt instances, and populate clears it again in a finally block.
     */
    private WebObjectInfoImpl dependentContainer = null; // If collections in the template depend on collections in other containers we need a cross
    // reference. The collections in thsi container are sort of dog on
    // the leash in this case.

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebTemplateImpl";

    /**
     * Created lazily by getFormatContainer. buildViewTemplateBody writes its body only when it
     * exists.
     */
    WebTemplateFormatContainerImpl fmtContainer;
    /**
     * Disabled metric units keyed by metric ID, created lazily by getDisabledMetricImpl. Their
     * keys come from the same counter as axis units.
     */
    Map<String, WebTemplateMetricImpl> disabledMetrics;

    /**
     * Builds a template bound to an object ID with no owner instance. Paths that use
     * ownerInstance, such as adding a new object or populating from a report definition, need
     * setOwnerReportInstance to be called first.
     */
    WebTemplateImpl(WebObjectsFactory fact, String id) {
        super(fact, id, 2);
        ownerInstance = null;
        initTemplate();

    }

    /**
     * Builds a template owned by a view instance. That owner supplies the working set, the
     * template data in report-definition mode, and the target for appendDeltaToOwner.
     */
    WebTemplateImpl(WebObjectsFactory fact, WebViewInstanceImpl owner) {
        super(fact, 2);
        ownerInstance = owner;
        initTemplate();

    }

    /**
     * initTemplate always creates a delta, so this check only rebuilds one when the field has been
     * set back to null. Unlike createNewTemplateDelta, it always builds the base WebTemplateDelta
     * type.
     */
    WebTemplateDelta getTemplateDelta() {

        if (templateDelta == null)
            templateDelta = new WebTemplateDelta(factory, this);

        return templateDelta;
    }

    /**
     * Resets the axes, key counter, metrics, subtotals, display flags and delta. It leaves
     * fmtContainer, disabledMetrics, fromRptDefn and isModified untouched.
     */
    void initTemplate() {
        axisCollection = new WebAxisImpl[NUMAXES];
        nextKey = 1;
        templateMetrics = null;
        templateDelta = null;
        showingSubtotals = false;
        showingBanding = false;
        // The delta comes from the overridable createNewTemplateDelta, so a subclass can supply
        // its own delta type.
        templateDelta = createNewTemplateDelta();
        subtotalsCollection = null;

        hyperLinksChanged = false;

    }

    /**
     * Method to create a new instance of the delta.
     * 
     * @return The delta.
     */
    protected WebTemplateDelta createNewTemplateDelta() {
        // Runs from initTemplate inside the constructor, so an overriding subclass executes before
        // that subclass's own field initializers have run.
        return new WebTemplateDelta(factory, this);
    }

    void setOwnerReportInstance(WebViewInstanceImpl o) {
        ownerInstance = o;
    }

    WebViewInstanceImpl getOwnerReportInstance() {
        return ownerInstance;
    }

    /**
     * Switches populate, getXML, buildXMLBody and buildOis between the superclass object path and
     * the report-definition path that goes through ownerInstance.
     */
    void setFromRptDefn(boolean flag) {
        fromRptDefn = flag;
    }

    /** Returns the next unique key value and increments the member variable **/
    int getNextUniqueKey() {
        // Post-increment returns the current value and then advances it, so a new template hands
        // out 1, 2, 3 and so on, and a key is never reused.
        return nextKey++;
    }

    /** Returns the WebAxis object that references to the ROW */
    @Override
    public WebAxis getRows() {
        WebAxis ret = null;
        // getAxisImpl creates the row axis on first access, so this never returns null.
        ret = getAxisImpl(WebAxis.WEB_AXIS_ROWS);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getRows", "Property value", ret);
        return ret;
    }

    /** Returns the WebAxis object that references to the COLUMN */
    @Override
    public WebAxis getColumns() {
        WebAxis ret = null;
        ret = getAxisImpl(WebAxis.WEB_AXIS_COLUMNS);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getColumns", "Property value", ret);
        return ret;
    }

    /** Returns the WebAxis object that references to the PAGE */
    @Override
    public WebAxis getPages() {
        WebAxis ret = null;
        ret = getAxisImpl(WebAxis.WEB_AXIS_PAGES);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getPages", "Property value", ret);
        return ret;
    }

    /** Method getAxis returns a WebAxis object from the template that matches the */
    /** index passed. Valid values are 1-3 */
    @Override
    public WebAxis getAxis(int index) {

        // Any index other than 1..3 makes getAxisImpl index outside the array. That
        // ArrayIndexOutOfBoundsException is turned into an IllegalArgumentException; for example,
        // index 0 reads slot -1. On failure the exit log records null.
        WebAxisImpl ret = null;
        try {

            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getAxis", new Object[] { String.valueOf(index) });

            ret = getAxisImpl(index);
            return ret;
        } catch (ArrayIndexOutOfBoundsException oob) {
            throw new IllegalArgumentException("Wrong aces index " + index);
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getAxis", ret);
        }
    }

    /**
     * Method getAxisImpl returns a WebAxisImpl object from the template that matches the index passed. Valid values are 1-3
     **/
    WebAxisImpl getAxisImpl(int index) {

        WebAxisImpl axisImpl = null;
        // Converts the 1-based axis index to the array slot, so WEB_AXIS index 1 uses slot 0.
        axisImpl = axisCollection[index - 1];
        if (axisImpl == null) {
            // The new axis learns its index and this parent template. Storing it means later calls
            // return the same instance and keep its units.
            axisImpl = new WebAxisImpl(factory, index, this);
            axisCollection[index - 1] = axisImpl;
        }

        return axisImpl;
    }

    WebTemplateSubtotalsImpl getSubtotalsImpl() {

        // Creates the collection on first call, so buildViewTemplateBody always writes a subtotals
        // element even when none were ever defined.
        if (subtotalsCollection == null) {
            subtotalsCollection = new WebTemplateSubtotalsImpl(factory, this);
        }

        return subtotalsCollection;
    }

    WebTemplateSubtotalImpl getSubtotalImpl(int key) {
        // Looks up by key with no null check on the collection, so it assumes getSubtotalsImpl or
        // the parser has already created it.
        return (WebTemplateSubtotalImpl) subtotalsCollection.get(key);
    }

    /** Method hasMetrics returns true if there is atleast one metric on the template */
    @Override
    public boolean hasMetrics() {
        boolean ret = false;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "hasMetrics", "ENTRY");

        try {

            // Reads the field without calling getTemplateMetrics, so checking for metrics never
            // creates the metrics unit as a side effect.
            if (templateMetrics != null && templateMetrics.size() > 0) {
                ret = true;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))

                Log.logger.logp(Level.FINE, CLASSNAME, "hasMetrics", "RETURN", String.valueOf(ret));
        }

        return ret;
    }

    /** Method getTemplateMetrics returns the collection of metrics on the template */
    @Override
    public WebTemplateMetrics getTemplateMetrics() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getTemplateMetrics", "ENTRY");

        try {
            // The first call creates the metrics unit on the columns axis at position 1 through
            // addMetrics. Because of this, callers such as buildDeltaThresholds and getSubtotals
            // can create it too.
            if (templateMetrics == null)
                addMetrics(WebAxis.WEB_AXIS_COLUMNS, 1);
            return templateMetrics;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "getTemplateMetrics", "RETURN", templateMetrics);
        }

    }

    /** Method getTemplateAttributesCollection returns the attributes on the template, as they are now */
    @Override
    public WebTemplateAttributes getTemplateAttributesCollection() {
        // Builds a new wrapper on each call, so the result reflects the template as it is now
        // rather than a cached snapshot.
        return new WebTemplateAttributesImpl(this);
    }

    /** Method add will add a WebObjectInfo object to the template */
    @Override
    public WebTemplateUnit add(WebObjectInfo template_unit, int axis, int position) throws UnsupportedOperationException, IllegalArgumentException {
        // Public entry point. It always asks the delta to record the add.
        return add(template_unit, axis, position, true);
    }

    /**
     * If the object is already on any axis, it is pivoted: a pivot delta is recorded and the
     * existing unit is moved, keeping its key. Otherwise a new unit is keyed, inserted, added to
     * the owner's working set and recorded as an add delta. An object that fails the RW
     * working-set check throws IllegalArgumentException before anything changes.
     */
    public WebTemplateUnit add(WebObjectInfo template_unit, int axis, int position, boolean updateDelta) throws UnsupportedOperationException, IllegalArgumentException {
        WebTemplateUnit ret = null;
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "add", new Object[] { template_unit, String.valueOf(axis), String.valueOf(position) });

            // For RW objects, check to make sure the object being added is in the working set
            validateInWorkingSetForRW(template_unit);

            WebAxisImpl axisImpl = getAxisImpl(axis);
            WebTemplateUnit unit = findObject(template_unit);
            if (unit != null) {
                // The pivot is recorded before the move, with the requested axis and position
                // rather than the unit's old ones.
                templateDelta.appendPivotUnitToDelta(template_unit.getID(), template_unit.getType(), axis, position);
                // The unit is removed from the axis it currently sits on, which can be the same
                // axis as the target, before being reinserted at position.
                getAxisImpl(unit.getAxisIndex()).removeUnit(unit);
                axisImpl.addUnit(unit, position);
                ret = unit;
                return ret;
            }
            WebTemplateUnitImpl newUnit = new WebTemplateUnitImpl(factory, axisImpl);
            newUnit.setOITarget(template_unit);
            // The key comes from the shared counter, which keeps it unique across all three axes
            // and the disabled metrics.
            newUnit.setKey(getNextUniqueKey());
            axisImpl.addUnit(newUnit, position);
            // Requires a non-null ownerInstance; a template built by the ID-only constructor must
            // have an owner set before new objects are added.
            ownerInstance.ensureAdditionToWorkingSet(template_unit);
            templateDelta.appendAddUnitToDelta(template_unit.getID(), template_unit.getType(), axis, position, "", updateDelta);
            // The alias is set only after the unit is on the axis and the add delta is recorded.
            newUnit.setAliasWithCheck(template_unit);
            ret = newUnit;

        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "add", ret);
        }

        return ret;
    }

    /** Method add will add the metrics collection to the template */
    @Override
    public WebTemplateUnit addMetrics(int axis, int position) throws UnsupportedOperationException, IllegalArgumentException {
        WebTemplateUnitImpl ret = null;

        try {

            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "addMetrics", new Object[] { String.valueOf(axis), String.valueOf(position) });

            WebTemplateUnitImpl metricsTU = (WebTemplateUnitImpl) findMetrics();

            // An axis below 1 turns the call into a lookup: it returns the current metrics unit,
            // or null, without moving or creating anything. For example, addMetrics(0, 5) changes
            // nothing.
            if (axis < 1)
                return metricsTU;

            WebAxisImpl axisImpl = getAxisImpl(axis);

            if (metricsTU != null) {
                // The unit is pivoted with a delta only if its axis really holds its key. A unit
                // created in the else branch below is pointed at an axis but never inserted into
                // it.
                if (getAxisImpl(metricsTU.getAxisIndex()).containsKey(metricsTU.getKey())) {

                    templateDelta.appendPivotMetricsToDelta(axis, position);
                    getAxisImpl(metricsTU.getAxisIndex()).removeUnit(metricsTU);
                    axisImpl.addUnit(metricsTU, position);

                } else {
                    // The unit is not in its axis collection, so only its axis pointer and stored
                    // position are updated, and no delta is recorded.
                    metricsTU.setCurrentAxis(axisImpl);
                    templateMetrics.setPosition(position);
                }
            } else {
                // First-time creation. The unit is bound to a new metrics collection, keyed, and
                // its alias is set from a localized message for the session locale. It is not
                // inserted into the axis here.
                metricsTU = new WebTemplateUnitImpl(factory, axisImpl);
                WebTemplateMetricsImpl metrics = new WebTemplateMetricsImpl(factory, metricsTU);
                metricsTU.setMetricsTarget(metrics);
                metricsTU.setKey(getNextUniqueKey());
                metricsTU.setCurrentAxis(axisImpl);
                metricsTU.setAliasInternally(ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147482824));
                metrics.setPosition(position);
                // From this point hasMetrics, findMetrics and getTemplateMetrics see the new
                // collection.
                templateMetrics = metrics;
            }
            ret = metricsTU;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "addMetrics", ret);

        }
        return ret;
    }

    @Override
    public void remove(WebObjectInfo template_unit, boolean isBatchDeletion) throws UnsupportedOperationException, IllegalArgumentException {
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "remove", new Object[] { template_unit });

            // Objects of type 4 or 7 are removed from the metrics collection by key. Any other
            // type is searched for across the axes, and a miss throws IllegalArgumentException.
            if (template_unit.getType() == 4 || template_unit.getType() == 7) {

                if (!hasMetrics()) {
                    IllegalArgumentException exc = new IllegalArgumentException("Object not found on template.");
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "remove", "EXCEPTION", exc);
                    throw exc;
                }

                // hasMetrics has already confirmed the collection exists, so getTemplateMetrics
                // does not create a new one here.
                int key = getTemplateMetrics().keyOf(template_unit);
                getTemplateMetrics().removeItemByKey(key, isBatchDeletion);
            } else {

                WebTemplateUnit unit = findObject(template_unit);
                if (unit == null) {
                    IllegalArgumentException exc = new IllegalArgumentException("Object not found on template.");
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "remove", "EXCEPTION", exc);
                    throw exc;
                }
                // The remove delta is recorded before the unit leaves its axis, and it carries the
                // batch flag.
                templateDelta.appendRemoveUnitToDelta(template_unit.getID(), template_unit.getType(), isBatchDeletion);
                getAxisImpl(unit.getAxisIndex()).removeUnit(unit);
            }

        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "remove");

        }

    }

    /** Method removeMetrics will REMOVE the metrics collection from the template */
    @Override
    public void removeMetrics() throws UnsupportedOperationException {
        removeMetrics(false);
    }

    @Override
    public void removeMetrics(boolean isBatchDeletion) throws UnsupportedOperationException {
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "removeMetrics");

            // Throws when no metrics collection was ever created. An existing but empty collection
            // passes this check.
            if (templateMetrics == null) {
                UnsupportedOperationException exc = new UnsupportedOperationException("Metrics collection not found in template.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "removeMetrics", "EXCEPTION", exc);
                throw exc;
            }
            WebTemplateUnit metricsTU = templateMetrics.getTemplateUnit();
            WebAxisImpl axisImpl = getAxisImpl(metricsTU.getAxisIndex());
            // When the collection is already empty, nothing is cleared and the metrics unit is not
            // removed from its axis.
            if (templateMetrics.size() > 0) {

                // Metrics are cleared first so that their own removal handling runs before the
                // unit holding them leaves the axis.
                templateMetrics.clear(isBatchDeletion);
                axisImpl.removeUnit(metricsTU);
            }

        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "removeMetrics");
        }
    }

    @Override
    public WebTemplateUnit getTemplateUnit(int axis, int position) throws UnsupportedOperationException, IllegalArgumentException {

        WebTemplateUnit ret = null;

        try {

            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getTemplateUnit", new Object[] { String.valueOf(axis), String.valueOf(position) });

            WebAxis axisImpl = getAxisImpl(axis);
            // Positions are 1-based. Position 1 maps to get(0), while 0 or size + 1 is rejected,
            // so an empty axis rejects every position.
            if (position < 1 || position > axisImpl.size()) {
                IllegalArgumentException exc = new IllegalArgumentException("No template unit exists at the given position.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getTemplateUnit", "EXCEPTION", exc);
                throw exc;
            }
            ret = axisImpl.get(position - 1);

            return ret;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getTemplateUnit", ret);
        }
    }

    @Override
    public WebTemplateUnit getTemplateUnit(WebObjectInfo objectInfo) throws UnsupportedOperationException, IllegalArgumentException {
        WebTemplateUnit ret = null;
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getTemplateUnit", new Object[] { objectInfo });

            // Delegates to findObject, which searches rows, then columns, then pages. A miss
            // becomes IllegalArgumentException instead of null.
            ret = findObject(objectInfo);
            if (ret == null)
                throw new IllegalArgumentException("Object not found on template");
            return ret;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))

                Log.logger.exiting(CLASSNAME, "getTemplateUnit", ret);
        }
    }

    /** Method add will add a template unit to the template */
    @Override
    public WebTemplateUnit add(WebTemplateUnit templateUnit, int axis, int position) throws UnsupportedOperationException, IllegalArgumentException {

        // Accepts either a unit already on the template, which is pivoted, or a detached unit with
        // an object target, which is keyed and added. Both paths finish by inserting at the target
        // axis and position.
        WebTemplateUnitImpl ret = null;

        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "add", new Object[] { templateUnit, String.valueOf(axis), String.valueOf(position) });

            if (templateUnit == null) {
                throw new IllegalArgumentException("Template Unit is null");
            }
            ret = (WebTemplateUnitImpl) templateUnit;
            // Uses the axis the unit claims to be on, not the target axis, to decide whether this
            // is a pivot or a new addition.
            WebAxisImpl currentAxis = getAxisImpl(templateUnit.getAxisIndex());
            if (currentAxis.containsKey(ret.getKey())) {

                // The unit is already on the template, so it gets pivoted.

                if (ret.getOITarget() != null) {
                    WebObjectInfo objInfo = ret.getOITarget();
                    // Units with an object target record an object pivot; a unit without one is
                    // the metrics unit and records a metrics pivot.
                    templateDelta.appendPivotUnitToDelta(objInfo.getID(), objInfo.getType(), axis, position);
                } else {
                    templateDelta.appendPivotMetricsToDelta(axis, position);
                }
                currentAxis.removeUnit(ret);
            } else {
                // This is a new object that you are adding. here just assign
                // a key for it and you'll be done.

                currentAxis = getAxisImpl(axis);
                WebObjectInfo oiTarget;
                oiTarget = ret.getOITarget();
                // A new unit always gets a fresh key, replacing any key it carried from elsewhere.
                ret.setKey(getNextUniqueKey());
                ret.setCurrentAxis(currentAxis);

                // The current alias is saved, cleared, and then reapplied through
                // setAliasWithCheck, so the stored alias is the result of that check.
                String templateUnitAlias = ret.getAlias();
                if (oiTarget != null) {
                    ownerInstance.ensureAdditionToWorkingSet(oiTarget);
                    // setCurrentAxis has already run, so getAxisIndex here returns the target
                    // axis.
                    getTemplateDelta().appendAddUnitToDelta(oiTarget.getID(), oiTarget.getType(), ret.getAxisIndex(), position, "");
                    ret.setAliasInternally("");
                    ret.setAliasWithCheck(templateUnitAlias);
                } else {

                    // A unit without an object target holds a metrics
                    // collection, which cannot be added this way.
                    IllegalArgumentException exc = new IllegalArgumentException("Cannot add a template unit object containing " + "a metrics collection which is not " + "already on the template.");
                    throw exc;
                }
            }
            // Both branches reach this point, so a pivoted unit and a new unit are inserted the
            // same way.
            getAxisImpl(axis).addUnit(ret, position);
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "add", ret);
        }

        return ret;
    }

    /** Method remove will remove an object from the template. */
    @Override
    public void remove(WebTemplateUnit templateUnit) throws UnsupportedOperationException, IllegalArgumentException {
        remove(templateUnit, false);
    }

    @Override
    public void remove(WebTemplateUnit templateUnit, boolean isBatchDeletion) throws UnsupportedOperationException, IllegalArgumentException {
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "remove", new Object[] { templateUnit });

            // Removal goes through the unit's own axis by key. An IllegalArgumentException from
            // there is rethrown with a fixed message, and the original message is dropped.
            getAxisImpl(templateUnit.getAxisIndex()).removeItemByKey(templateUnit.getKey(), isBatchDeletion);
        } catch (IllegalArgumentException iae) {
            throw new IllegalArgumentException("Template unit not found in collection.");
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "remove");
        }
    }

    /** Method findTemplateUnit returns a template unit for the matching key on the template */
    @Override
    public WebTemplateUnit findTemplateUnit(int key) throws UnsupportedOperationException, IllegalArgumentException {
        WebTemplateUnit ret = null;

        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "findTemplateUnit", new Object[] { String.valueOf(key) });

            // For each axis, check for the unit.
            for (int i = WebAxis.WEB_AXIS_ROWS; i <= WebAxis.WEB_AXIS_PAGES; i++) {
                WebAxis axis = getAxisImpl(i);
                if (axis.containsKey(key)) {
                    ret = axis.getItemByKey(key);
                    return ret;
                }
            }

            // Reached only when no axis contains the key; a missing key is never reported as null.
            throw new IllegalArgumentException("Key " + key + " not found on template.");
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "findTemplateUnit", ret);
        }
    }

    /** Method findObject will search all axes for an object matching ObjectInfo */
    WebTemplateUnit findObject(WebObjectInfo oi) {

        // Searches rows first and returns the first match, or null, with no exception.
        for (int axisIndex = WebAxis.WEB_AXIS_ROWS; axisIndex <= WebAxis.WEB_AXIS_PAGES; axisIndex++) {

            WebTemplateUnit ret = getAxisImpl(axisIndex).findTemplateUnit(oi);
            if (ret != null)
                return ret;
        }
        return null;
    }

    /**
     * Method findObjectBackwards will search all axes for an object matching ObjectInfo, BUT searches backwards -- from PAGES to ROWS.
     **/
    WebTemplateUnit findObjectBackwards(WebObjectInfo oi) {

        // Same search in reverse order. It can return a different unit from findObject only when
        // the object sits on more than one axis.
        for (int axisIndex = WebAxis.WEB_AXIS_PAGES; axisIndex > 0; axisIndex--) {

            WebTemplateUnit ret = getAxisImpl(axisIndex).findTemplateUnit(oi);
            if (ret != null)
                return ret;
        }
        return null;
    }

    WebTemplateUnit findMetrics() {
        // Returns null when no metrics collection exists, without creating one.
        if (templateMetrics != null)
            return templateMetrics.getTemplateUnit();
        return null;
    }

    void setTemplateMetrics(WebTemplateMetricsImpl tmetrics) {
        templateMetrics = tmetrics;
    }

    boolean buildDeltaThresholds(WebXMLBuilder buffer) {

        boolean hasThresholds = false;

        // Calls getTemplateMetrics, so building threshold deltas can create the metrics unit on
        // the columns axis.
        for (int j = 0; j < getTemplateMetrics().size(); j++) {
            WebTemplateMetric tm = getTemplateMetrics().get(j);

            // Non-short-circuit |= makes every metric's thresholds and alerts append their delta
            // even after an earlier one has returned true.
            hasThresholds |= ((WebThresholdsImpl) tm.getThresholds()).buildDelta(buffer);
            hasThresholds |= ((WebThresholdsImpl) tm.getAlerts()).buildDelta(buffer);
        }
        WebTemplateAttributes attributes = getTemplateAttributesCollection();
        for (int j = 0; j < attributes.size(); j++) {
            // Attributes are read from a new snapshot and only contribute thresholds; alerts are
            // taken only from metrics.
            hasThresholds |= ((WebThresholdsImpl) attributes.get(j).getThresholds()).buildDelta(buffer);
        }

        return hasThresholds;
    }

    // Creates the iServer delta.
    String getDeltaXML(boolean includeDeltaContainer, boolean replaceOldDelta) {
        // With the container flag set, the delta is wrapped in the vss/vpr/report_manipulations
        // tags, even when the delta itself is empty.
        StringBuffer sbuffer = new StringBuffer();

        if (includeDeltaContainer)
            sbuffer.append("<vss><vpr><report_manipulations>");

        sbuffer.append(templateDelta.getXML());

        // The delta text is read before the reset, so the returned XML still holds the changes
        // being consumed. isModified is cleared together with the delta.
        if (replaceOldDelta) {
            templateDelta.reset();
            isModified = false;
        }

        if (includeDeltaContainer)
            sbuffer.append("</report_manipulations></vpr></vss>");

        return sbuffer.toString();
    }

    private String getDeltaXML() {
        // Wrapped and non-consuming, so buildXMLBody can embed pending changes without discarding
        // them.
        return getDeltaXML(true, false);
    }

    @Override
    public void populate() throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "populate");
            if (fromRptDefn) {
                // Report-definition mode needs an owner to read template data from. Without one,
                // it throws a WebObjectsException built from localized messages.
                if (ownerInstance == null) {
                    String[] params = { ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147481525), ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147481524) };
                    String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205068, params);
                    WebObjectsException wex = new WebObjectsException(msg, -2147205068);
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", "EXCEPTION", wex);
                    throw wex;
                }
                // As we are getting populated from the OISs of the Report
                // assign the
                // OIS of its container to the derived template.
                populate(ownerInstance.getTemplateDataAsString());
            } else
                super.populate();
        } catch (WebObjectsException woe) {
            Log.logger.throwing(CLASSNAME, "populate", woe);
            throw woe;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "populate");
        }
    }

    @Override
    public void populate(String xml) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "populate", new Object[] { xml });

            // Special handling for when the template in a report is empty.
            // This means the report is not yet in edit or run mode.
            // The template will be empty, so we should not look at is_standalone
            // for this case.
            if (xml == null || xml.length() == 0) {
                // Null or empty XML is treated as a template not yet run or edited, and falls back
                // to populate(), which reads from the owner or the superclass source.
                populate();
                return;
            }

            // Set only for the duration of parsing; the finally block clears it even when parsing
            // throws.
            dependentContainer = this;
            try {
                handleStandalone(xml);
            } catch (SAXException se) {
                // Unwraps a wrapped exception. A WebObjectsException is rethrown as is, and
                // anything else becomes a WebObjectsException whose message is the SAX stack
                // trace.
                Exception ise = se.getException();
                if (ise == null)
                    ise = se;
                if (ise instanceof WebObjectsException)
                    throw (WebObjectsException) ise;
                throw new WebObjectsException(LoggerHelper.getStackTrace(se));
            } catch (IOException ioe) {
                throw new WebObjectsException(ioe.getMessage());
            } finally {
                dependentContainer = null;
            }
        } catch (WebObjectsException woe) {
            Log.logger.throwing(CLASSNAME, "populate", woe);
            throw woe;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "populate");
        }
    }

    @Override
    public String getXML(boolean standalone) {
        String xml = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "getXML", new Object[] { String.valueOf(standalone) });
        try {
            // Outside report-definition mode the superclass handles both forms. Inside it, the XML
            // comes from getXML() and is encoded only when standalone is requested.
            if (!fromRptDefn)
                xml = super.getXML(standalone);
            else {
                xml = null;
                xml = getXML();
                if (standalone)
                    xml = WebUtils.encodeXMLString(xml);
            }
            return xml;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getXML", xml);
        }
    }

    @Override
    public String getXML() {
        String xml = null;

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getXML", "ENTRY");

        try {
            if (!fromRptDefn)
                xml = super.getXML();
            else {
                WebXMLBuilder buffer = new WebXMLBuilder(1024);
                // Set before building and not cleared afterwards, so getDependentContainer keeps
                // returning this template after the call.
                dependentContainer = this;

                super.buildXML(buffer);
                xml = buffer.getBuffer().toString();
            }
            return xml;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "getXML", "RETURN", xml);
        }

    }

    /** Method getSubtotals returns a WebMetricSubtotal for a given metric. */
    @Override
    public WebTemplateMetricSubtotals getSubtotals(WebMetric metric) throws IllegalArgumentException {
        WebTemplateMetricSubtotals ret = null;
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getSubtotals", new Object[] { metric });
            WebTemplateMetrics allMetrics = getTemplateMetrics();
            // keyOf finds the metric's key and getItemByKey fetches its subtotals. Like other
            // callers of getTemplateMetrics, this can create the metrics unit.
            ret = allMetrics.getItemByKey(allMetrics.keyOf(metric)).getSubtotals();
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getSubtotals", ret);
        }

        return ret;
    }

    /** Method getTemplateAttributes returns a SimpleList of the targets of all attribute template units */
    @Override
    public SimpleList getTemplateAttributes() {
        SimpleListImpl attributes = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "getTemplateAttributes");
        try {

            attributes = new SimpleListImpl();

            for (int axisIndex = WebAxis.WEB_AXIS_ROWS; axisIndex <= WebAxis.WEB_AXIS_PAGES; axisIndex++) {
                Enumeration units = getAxisImpl(axisIndex).elements();

                while (units.hasMoreElements()) {
                    WebTemplateUnit unit = (WebTemplateUnit) units.nextElement();
                    // Only units whose getUnitType is 1 are collected, in row, column, page order.
                    // The list is read-only and rebuilt on each call.
                    if (unit.getUnitType() == 1)
                        attributes.add(unit.getTarget());
                }
            }
            attributes.setReadOnly(true);
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getTemplateAttributes", attributes);
        }

        return attributes;
    }

    /** Method getUnits returns a Simple List of all template units on the grid. */
    @Override
    public SimpleList getUnits() {
        SimpleListImpl units = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getUnits", "ENTRY");

        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getUnits");

            units = new SimpleListImpl();
            // Lists units as the axes hold them. A metrics unit that was only pointed at an axis
            // by addMetrics, not inserted, is not included.
            for (int axisIndex = WebAxis.WEB_AXIS_ROWS; axisIndex <= WebAxis.WEB_AXIS_PAGES; axisIndex++) {
                Enumeration enuObjects = getAxisImpl(axisIndex).elements();

                while (enuObjects.hasMoreElements()) {
                    units.add((WebTemplateUnit) enuObjects.nextElement());
                }
            }

            units.setReadOnly(true);
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getUnits", units);
        }
        return units;
    }

    /** Method contains Returs true if the passed in objectInfo is found on the template. */
    @Override
    public boolean contains(WebObjectInfo objInfo) {
        boolean ret = false;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "contains", new Object[] { objInfo });
        try {

            // Type 4 objects are checked only against the metrics collection, which is never
            // created here. Every other type is searched for on the axes.
            if (objInfo.getType() == 4) {
                if (templateMetrics != null && templateMetrics.contains(objInfo))
                    ret = true;
            } else {
                if (findObject(objInfo) != null)
                    ret = true;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "contains", String.valueOf(ret));
        }

        return ret;
    }

    /** Method isShowingSubtotals Returs true if the subtotals are shown on the template. */
    @Override
    public boolean isShowSubtotals() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "isShowSubtotals", "Property value", String.valueOf(showingSubtotals));
        return showingSubtotals;
    }

    /** Method hasSubtotals Returs true if atleast one subtotal is currently active on the template. */
    @Override
    public boolean hasSubtotals() {
        boolean ret = false;
        try {
            if (subtotalsCollection != null) {
                // The template-level subtotal collection is read with 1-based indexes, while the
                // per-metric subtotals below use 0-based ones.
                for (int i = 1; i <= subtotalsCollection.size(); i++) {
                    WebTemplateSubtotalImpl subtotal = (WebTemplateSubtotalImpl) subtotalsCollection.get(i);
                    if (subtotal != null) {
                        if (subtotal.isActive()) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
            if (!ret) {
                // Per-metric subtotals are checked only when the template-level pass found
                // nothing. hasMetrics guards this, so getTemplateMetrics does not create metrics.
                if (hasMetrics()) {
                    WebTemplateMetricSubtotals subs = null;
                    WebTemplateMetrics tmetrics = getTemplateMetrics();
                    for (int i = 0; i < tmetrics.size(); i++) {
                        subs = ((WebTemplateMetric) tmetrics.get(i)).getSubtotals();
                        if (subs != null && subs.size() > 0) {
                            for (int j = 0; j < subs.size(); j++)
                                if (subs.get(j) != null) {
                                    // Returns at the first active metric subtotal; the finally
                                    // block still logs the result.
                                    if (((WebTemplateMetricSubtotal) subs.get(j)).isActive()) {
                                        ret = true;
                                        return ret;
                                    }
                                }
                        }
                    }
                }
            }
        } finally {

            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "hasSubtotals", new Object[] { String.valueOf(ret) });

        }
        return ret;
    }

    /** Method showSubtotals shows subtotals on the grid. */
    @Override
    public void showSubtotals(boolean flag) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "showSubtotals", new Object[] { String.valueOf(flag) });
        try {
            // Records a delta only on a real change, so repeated calls with the same flag add
            // nothing to templateDelta.
            if (showingSubtotals != flag) {
                showingSubtotals = flag;
                templateDelta.appendShowSubtotals(flag);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "showSubtotals");
        }
    }

    /** Method isShowingBanding Returs true if the banding is shown on the template. */
    @Override
    public boolean isShowBanding() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "isShowBanding", "Property value", String.valueOf(showingBanding));
        return showingBanding;
    }

    /** Method showBanding show banding on the template. */
    @Override
    public void showBanding(boolean flag) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "showBanding", new Object[] { String.valueOf(flag) });
        try {
            // As with subtotals, a delta is appended only when the banding flag actually changes.
            if (showingBanding != flag) {
                showingBanding = flag;
                templateDelta.appendShowBanding(flag);
            }
        } finally {

            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "showBanding");
        }
    }

    /** Clears the current page-by elements by appending an empty page-by delta. */
    @Override
    public void clearCurrentElements() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "clearCurrentElements");
        try {
            // An empty page-by string clears the current page-by selection in the delta.
            templateDelta.appendPageByToDelta("");
        } finally {

            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "clearCurrentElements");
        }
    }

    boolean appendDeltas(WebXMLBuilder deltaBuffer, boolean resetDelta) {
        boolean deltaAdded = false;
        // Unwrapped delta text is used, since the caller's buffer supplies the surrounding
        // container. With resetDelta set, the template delta and isModified are cleared here.
        String modName = getDeltaXML(false, resetDelta);
        if (StringUtils.isNotEmpty(modName)) {
            deltaBuffer.addRawXML(modName);
            deltaAdded = true;
        }

        // Uses a non-short-circuit | so the sort, threshold and hyperlink deltas are always
        // appended, even when the main delta already produced output.
        deltaAdded = deltaAdded | appendMiscDeltas(deltaBuffer, resetDelta);
        return deltaAdded;
    }

    boolean appendMiscDeltas(WebXMLBuilder deltaBuffer, boolean resetDelta) {
        // Sorts, thresholds and hyperlinks are appended in that order. |= makes all three run
        // whatever the earlier results were.
        boolean appended = appendSortsDelta(deltaBuffer, resetDelta);
        appended |= buildDeltaThresholds(deltaBuffer);
        appended |= appendHyperLinksDelta(deltaBuffer, resetDelta);
        return appended;
    }

    boolean appendSortsDelta(WebXMLBuilder deltaBuffer, boolean resetDelta) {
        boolean deltaAdded = false;
        for (int axisIndex = WebAxis.WEB_AXIS_ROWS; axisIndex <= WebAxis.WEB_AXIS_PAGES; axisIndex++) {
            // Every axis appends its sorts delta; |= stops an early true from skipping the
            // remaining axes.
            deltaAdded |= getAxisImpl(axisIndex).appendSortsDelta(deltaBuffer, resetDelta);
        }
        return deltaAdded;
    }

    boolean appendHyperLinksDelta(WebXMLBuilder deltaBuffer, boolean resetDelta) {
        // With no hyperlink change the buffer is left untouched. Otherwise this returns true even
        // if no unit wrote anything.
        if (!hyperLinksChanged)
            return false;

        for (int axisIndex = WebAxis.WEB_AXIS_ROWS; axisIndex <= WebAxis.WEB_AXIS_PAGES; axisIndex++) {
            WebAxisImpl ai = getAxisImpl(axisIndex);
            int count = ai.size();
            for (int index = 0; index < count; index++) {
                WebTemplateUnitImpl ui = (WebTemplateUnitImpl) ai.get(index);
                ui.appendHyperLinksDelta(deltaBuffer, resetDelta);
            }
        }

        // The flag is cleared only when the delta is being consumed, so a non-resetting append
        // leaves the template marked modified.
        if (resetDelta)
            hyperLinksChanged = false;
        return true;
    }

    /**
     * Drops the per-axis deltas and the template delta. It leaves hyperLinksChanged and isModified
     * set.
     */
    void discardDeltas() {
        for (int axisIndex = WebAxis.WEB_AXIS_ROWS; axisIndex <= WebAxis.WEB_AXIS_PAGES; axisIndex++) {
            getAxisImpl(axisIndex).discardDeltas();
        }
        templateDelta.reset();
    }

    /**
     * The template counts as modified if there is any pending template delta, any modified axis
     * sort, a hyperlink change, or a direct change flagged by isModified.
     */
    boolean isTemplateModified() {
        // Check for delta...
        if (templateDelta != null && templateDelta.isDeltaEmpty() == false)
            return true;

        // Check for sort deltas...
        for (int axisIndex = WebAxis.WEB_AXIS_ROWS; axisIndex <= WebAxis.WEB_AXIS_PAGES; axisIndex++) {
            // Goes through getAxis, so this check creates any axis not yet created.
            if (((WebSortsImpl) getAxis(axisIndex).getSorts()).isModified())
                return true;
        }

        // check for hyper link deltas
        if (hyperLinksChanged)
            return true;

        if (isModified)
            return true;

        return false;
    }

    @Override
    protected WebOISAXParser createSAXParser() {
        // Supplies the template-specific parser that handleStandalone uses when populating from
        // XML.
        return new WebTemplateParser(this);
    }

    WebTemplateParser getWebTemplateParser() {
        // The cast relies on the parser having come from createSAXParser.
        return (WebTemplateParser) getSAXParser();
    }

    protected void appendDeltaToOwner(String modName) {
        // Without an owner the delta is dropped without any error.
        if (ownerInstance != null)
            ownerInstance.appendDelta(modName);
    }

    WebObjectInfoImpl getDependentContainer() {
        return dependentContainer;
    }

    @Override
    void buildOis(WebXMLBuilder buffer) {
        // In report-definition mode the ID map is cleared and rebuilt from the axes, the subtotals
        // if created, the prompt instances with the dependent container, and then the disabled
        // metrics.
        if (fromRptDefn) {
            clearIdMap();
            for (int i = WebAxis.WEB_AXIS_ROWS; i <= WebAxis.WEB_AXIS_PAGES; i++) {
                getAxisImpl(i).buildOis(buffer);
            }

            if (subtotalsCollection != null)
                subtotalsCollection.buildOis(buffer);

            if (getPromptInstancesImpl() != null)
                getPromptInstancesImpl().buildOis(buffer, getDependentContainer());

            if (disabledMetrics != null && disabledMetrics.size() > 0) {
                // Disabled metrics are emitted in HashMap iteration order, which is unspecified.
                Iterator<WebTemplateMetricImpl> iterator = disabledMetrics.values().iterator();
                while (iterator.hasNext()) {
                    iterator.next().buildOis(buffer);
                }
            }
        } else
            super.buildOis(buffer);
    }

    void buildViewTemplateBody(WebXMLBuilder buffer) {

        buffer.addChild("view_template");
        buffer.addChild("max_unit_key");
        // Writes the highest key issued. After keys 1, 2 and 3, nextKey is 4 and 3 is written; a
        // fresh template writes 0.
        buffer.addText(String.valueOf(nextKey - 1));
        buffer.closeElement();

        buffer.addChild("is_subtotals_hidden");
        // The XML stores the inverse flag, so showingSubtotals true is written as
        // is_subtotals_hidden 0.
        buffer.addText(showingSubtotals ? "0" : "1");
        buffer.closeElement();

        if (hyperLinksChanged) {
            buffer.addChild("hl_changed");
            buffer.addText("1");
            buffer.closeElement();
        }

        buffer.addChild("is_banding_hidden");
        buffer.addText(showingBanding ? "0" : "1");
        buffer.closeElement();

        if (fmtContainer != null)
            fmtContainer.buildXMLBody(buffer);

        // Build the axes
        buffer.addChild("axe");
        for (int i = WebAxis.WEB_AXIS_ROWS; i <= WebAxis.WEB_AXIS_PAGES; i++)
            getAxisImpl(i).buildBody(buffer);

        buffer.closeElement();
        // getSubtotalsImpl creates the collection if needed, so a subtotals body is always
        // written.
        getSubtotalsImpl().buildXMLBody(buffer);

        if (getPromptInstancesImpl() != null)
            getPromptInstancesImpl().buildXMLBody(buffer);

        // The disabled_metrics element appears only when at least one disabled metric exists, and
        // its children follow HashMap order.
        if (disabledMetrics != null && disabledMetrics.size() > 0) {
            buffer.addChild("disabled_metrics");
            Iterator<WebTemplateMetricImpl> iterator = disabledMetrics.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().buildBody(buffer);
            }
            buffer.closeElement();
        }

        buffer.closeElements("view_template", true);
    }

    void setDependentContainer(WebObjectInfoImpl parentXRef) {
        dependentContainer = parentXRef;
    }

    @Override
    void buildXMLBody(WebXMLBuilder buffer) {
        if (fromRptDefn == false)
            super.buildXMLBody(buffer);
        else {
            // The report-definition form nests rit, view_report and then view_template.
            buffer.addChild("rit");
            buffer.addChild("view_report");

            buildViewTemplateBody(buffer);

            buffer.closeElements("rit", true);

            // The pending delta is appended wrapped and without a reset, so writing the XML does
            // not consume the changes.
            if (templateDelta != null)
                buffer.addRawXML(getDeltaXML());
        }
    }

    String getName(WebObjectInfo oi) {
        String dispName = oi.getDisplayName();

        // Falls back to the working-set alias only when the display name is empty and a working
        // set exists. This requires a non-null ownerInstance.
        if (StringUtils.isEmpty(dispName) && ownerInstance.workingSetExists()) {
            try {
                // search if current object is in working set
                WebWorkingSetImpl ws = (WebWorkingSetImpl) ownerInstance.getWorkingSet();
                if (ws.contains(oi)) {
                    dispName = ownerInstance.getWorkingSet().getAlias(oi);
                }
            } catch (WebObjectsException e) {
            }
        }

        // A WebObjectsException is swallowed, and null becomes "", so callers always get a string.
        if (dispName == null)
            dispName = "";
        return dispName;
    }

    String getWSAlias(WebObjectInfo oi) {
        try {
            WebWorkingSet wSet = ownerInstance.getWorkingSet();
            // Returns the alias only for objects in the working set; a null working set or any
            // WebObjectsException gives "".
            if (wSet != null && wSet.getWorkingSetObjects().contains(oi)) {
                return ownerInstance.getWorkingSet().getAlias(oi);
            }
        } catch (WebObjectsException e) {
        }

        return ""; //$NON-NLS-1$
    }

    String getObjDispName(WebObjectInfo oi) {
        if (oi == null)
            return ""; //$NON-NLS-1$

        String dispName = "";
        try {
            WebWorkingSet wSet = ownerInstance.getWorkingSet();
            // Prefers the display name of the working set's copy of the object, then the object's
            // own name, then "".
            if (wSet.getWorkingSetObjects().contains(oi))
                dispName = wSet.getObject(oi.getID(), oi.getType()).getDisplayName();
        } catch (WebObjectsException e) {
        }

        if (StringUtils.isEmpty(dispName))
            dispName = oi.getDisplayName();

        if (dispName == null)
            dispName = "";

        return dispName;
    }

    @Override
    public WebTemplateFormatContainer getFormatContainer() {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getFormatContainer", "ENTRY");
        try {
            // Created on first request and kept, so buildViewTemplateBody writes formats only once
            // this has been called.
            if (fmtContainer == null)
                fmtContainer = new WebTemplateFormatContainerImpl(factory, this);
            return fmtContainer;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "getFormatContainer", "RETURN", fmtContainer);
        }
    }

    /*
     * If a property or FormatSource block (attached to the Template container)is changed have them propogate that change to any properties or FormatSource
     * blocks attached to any container in the Template that also need to have the same type of property change.
     */
    @Override
    public void propogateChange(int dType, boolean propogate, String value, String key1, String key2) {
        // Type 6 changes are not propagated at all.
        if (dType == 6)
            return;
        // The loop stops before WEB_AXIS_PAGES, so the page axis's format container is not updated
        // here.
        for (int containerIdx = WebAxis.WEB_AXIS_ROWS; containerIdx < WebAxis.WEB_AXIS_PAGES; containerIdx++) {
            WebFormatContainer fc = getAxis(containerIdx).getFormatContainer();
            ((WebFormatContainerImpl) fc).applyPropogatedChange(translateFormatTypeForAxis(dType), propogate, value, key1, key2, true);
        }

        if (templateMetrics != null) {
            int tmCount = templateMetrics.size();
            for (int ii = 0; ii < tmCount; ii++) {
                WebTemplateMetric tm = templateMetrics.get(ii);
                WebFormatContainerImpl fc = (WebFormatContainerImpl) tm.getFormatContainer();
                // Every template metric gets the change as type 2, whatever dType was passed in.
                fc.applyPropogatedChange(2, propogate, value, key1, key2, true);
            }
        }
    }

    /**
     * Translates a format type that axis's understand into something meaningful to the container.
     *
     * @param dType The format type
     * @return The translated type.
     */
    private int translateFormatTypeForAxis(int dType) {
        // Maps 7 to 4 and passes every other value through unchanged; for example 7 becomes 4 and
        // 3 stays 3.
        return (dType == 7 ? 4 : dType);
    }

    @Override
    public void appendFormatDelta(String dim, String dt, String ft, String prop, String value, String objectID, String objectType, String objectXID, boolean isTemplate) {
        // Goes through getTemplateDelta, which rebuilds the delta if the field is null.
        getTemplateDelta().appendFormatTemplateToDelta(dim, dt, ft, prop, value, objectID, objectType, objectXID, isTemplate);
    }

    @Override
    public boolean checkSubtotalFormatSupport(boolean insistOnLegacy) throws UnsupportedOperationException {
        // Returns true regardless of insistOnLegacy.
        return true;
    }

    void validateInWorkingSetForRW(WebObjectInfo oInfo) {

        // Applies only to RW owners whose instance is a single-source grid. An object fails only
        // if a working set exists, the object is not in it, and no user metric has its ID.
        if (ownerInstance instanceof RWViewInstanceImpl) {
            try {
                if (((RWViewInstanceImpl) ownerInstance).getGridGraphDefImpl().getRwDefImpl().getRwInstanceImpl().isSingleSourceGrid()) {
                    WebWorkingSetImpl ws = (WebWorkingSetImpl) ownerInstance.getWorkingSet();
                    if ((ws != null && !ws.contains(oInfo)) && ((RWViewInstanceImpl) ownerInstance).getGridGraphDefImpl().getDataSet().getUserMetrics().get(oInfo.getID()) == null) {
                        throw new IllegalArgumentException("Cannot add non-working set object: " + oInfo.getID());
                    }
                }
            } catch (WebObjectsException woe) {
                // The checked WebObjectsException is wrapped so add can keep its unchecked
                // signature.
                throw new MSTRUncheckedException(woe);
            }
        }
    }

    @Override
    public boolean isDirty() {
        // Combines the superclass dirty state with the template's own pending deltas and change
        // flags.
        return super.isDirty() || isTemplateModified();
    }

    @Override
    public WebTemplateSubtotals getSubtotals() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "getSubtotals");

        try {
            // Returns the field as is, which is null until getSubtotalsImpl or the parser creates
            // it.
            return subtotalsCollection;
        } finally {

            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getSubtotals", subtotalsCollection);

        }

    }

    void onHyperLinksChanged() {
        hyperLinksChanged = true;
    }

    WebTemplateMetricImpl getDisabledMetricImpl(String id) {

        // The map is created on first use, so a lookup can allocate it even when the metric is not
        // found.
        if (disabledMetrics == null)
            disabledMetrics = new HashMap<String, WebTemplateMetricImpl>();

        WebTemplateMetricImpl unit = (WebTemplateMetricImpl) disabledMetrics.get(id);
        if (unit == null) {
            WebMetricImpl metric = null;

            try {
                // Fetches the metric as type 4. A fetch failure returns null without caching, so
                // the next call tries again.
                metric = (WebMetricImpl) factory.getObjectSource().getObject(id, 4);
            } catch (WebObjectsException e) {
                return null;
            }

            // Validation can throw IllegalArgumentException before anything is cached, leaving the
            // map unchanged.
            validateInWorkingSetForRW(metric);
            unit = new WebTemplateMetricImpl(this);
            unit.setMetric(metric);
            unit.setKey(getNextUniqueKey());
            unit.setAliasWithCheck(metric);
            // Cached by metric ID, so later calls with the same ID return this same unit and key.
            disabledMetrics.put(id, unit);
        }

        return unit;
    }

    WebTemplateMetricImpl findMetricImpl(String id) {
        // Searches active template metrics first and falls back to disabled ones. Either step can
        // create state: the metrics unit, or a new disabled entry.
        WebTemplateMetricImpl impl = (WebTemplateMetricImpl) getTemplateMetrics().getItemById(id);
        if (impl == null)
            impl = getDisabledMetricImpl(id);

        return impl;
    }

    public Iterator<WebTemplateMetricImpl> getDisabledMetrics() {
        // Returns an iterator over the map's values, or an empty iterator when no disabled metrics
        // exist.
        if (disabledMetrics != null)
            return disabledMetrics.values().iterator();

        return Collections.<WebTemplateMetricImpl> emptyList().iterator();
    }

    void rebuildPromptInstancesCollection() {

        // One new collection is shared across all metrics, so each expression receives the prompt
        // instances gathered from every metric processed up to that point.
        WebPromptInstancesImpl propInstC = newPromptInstancesImpl();

        WebTemplateMetrics metricColl = getTemplateMetrics();

        int count = metricColl.size();
        for (int ii = 0; ii < count; ii++) {

            WebTemplateMetricImpl tMetric = (WebTemplateMetricImpl) metricColl.get(ii);
            WebExpressionImpl expr = (WebExpressionImpl) tMetric.getUnitLimit();

            if (expr != null) {
                WebNodeImpl rootNode = (WebNodeImpl) expr.getRootNode();
                if (rootNode != null) {
                    rootNode.collectPromptInstances(propInstC);
                }
                // Set even when the root node is null, so every metric with a unit limit gets the
                // shared collection.
                expr.setPromptInstances(propInstC);
            }
        }
    }

    public void remove(WebObjectInfo template_unit) throws UnsupportedOperationException {
        // Non-batch convenience overload that leads to the type-4/7 metrics path or the axis
        // search.
        remove(template_unit, false);
    }

}
