/*
 * Backs the editor for a grid's subtotals. It lazily fetches the template, its subtotals
 * collection and its template metrics from the view bean and caches them in fields, then answers
 * the editor's questions by reading each subtotal's active flag, instance type and per-axis
 * styles. Only the current subtotal index is written to flat state; the cached template objects
 * are not written and are fetched again from the view bean when first needed. Requests go to the
 * handler built by newDefaultEventHandler, which sets the current index and applies changes.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebAxisSubtotalInstance;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateMetricSubtotal;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateSubtotal;
import com.ralrerix.web.objects.WebTemplateSubtotals;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebUnitSubtotalInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * 
 * Bean implementation which allows an editor to manage the subtotals of a
 * grid.
 * 
 */
class SubtotalsEditorBeanImpl extends AbstractViewBeanParserBean implements
        SubtotalsEditorBean {
    /**
     * Passed as the source class name to every logger call in this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SubtotalsEditorBeanImpl";

    /**
     * The loops in getAllTotalsState, getGrandTotalsState and getSubtotalUnits run from 1 through
     * this value inclusive, so axes are numbered from 1.
     */
    private int NUM_AXES = 3;
    /**
     * Filled only by isMetricTotalAvailable. Once it is non-null it is never refreshed, so later
     * template changes are not seen.
     */
    private WebTemplateMetrics _templateMetrics = null;
    /**
     * Cache filled by getTemplate. It stays null, and the fetch is retried on the next call, if
     * the view bean is missing or the fetch fails.
     */
    private WebTemplate _template = null;
    /**
     * Cache filled by getSubtotals from the cached template.
     */
    private WebTemplateSubtotals _subtotals = null;

    /**
     * Saved and restored by doFlatState. It is 0 until set, and no range check is made here.
     */
    private int _currentSubtotalIndex = 0;

    /**
     * Creates a new, empty SubtotalsEditorBeanImpl object
     */
    SubtotalsEditorBeanImpl() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.app.beans.SubtotalsEditorBean#
     * isMetricTotalAvailable(int, int)
     */
    @Override
    public boolean isMetricTotalAvailable(int totalType, int totalLocation) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isMetricTotalAvailable", new Object[] {
                    String.valueOf(totalType), String.valueOf(totalLocation) });
        }

        // Starts true, so the method answers true when the metrics are unavailable (null) or when
        // there are no metrics at all.
        boolean _return = true;

        // The metrics are fetched only once. If the fetch throws, the exception is logged, the
        // field stays null, and the method falls through to return true.
        if (_templateMetrics == null && getViewBean() != null) {
            try {
                _templateMetrics = getViewBean().getViewInstance()
                        .getTemplate().getTemplateMetrics();
            } catch (WebBeanException we) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME,
                        "isMetricTotalAvailable", we.getMessage(), we);
            } catch (WebObjectsException woe) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME,
                        "isMetricTotalAvailable", woe.getMessage(), woe);
            }
        }

        if (_templateMetrics != null) {
            for (int i = 0; i < _templateMetrics.size(); i++) {
                // The &= keeps the result false once any metric lacks an active subtotal of this
                // type, and the loop stops at that metric.
                _return &= _templateMetrics.get(i).getSubtotals()
                        .containsActiveType(totalType);
                if (!_return) {
                    break;
                } else {
                    WebTemplateMetricSubtotal grandTotal = _templateMetrics
                            .get(i).getSubtotals().getByType(totalType);
                    // Every axis must have the specified location for the
                    // subtotal type.
                    for (int j = 1; j <= 2; j++) {
                        _return &= (grandTotal.getAxisSubtotal(j) == totalLocation);
                    }

                    if (!_return) {
                        // If an axis has a different location for the specified
                        // total, it does not match all metrics in the grid,
                        // so stop.
                        break;
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isMetricTotalAvailable",
                    String.valueOf(_return));
        }

        return _return;
    }

    /**
     * This method serializes the bean, but DOES NOT serialize the WebTemplate
     * or WebSubtotal object.
     */
    @Override
    protected void doFlatState(FlatStateSerializer s, int flags,
            FlatStateTokenizer stk) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doFlatState", new Object[] { s,
                    String.valueOf(flags), stk });
        }

        // The parent state is handled first, so on restore the tokens are read back in the same
        // order they were written: the parent's tokens, then the index.
        super.doFlatState(s, flags, stk);

        // A non-null serializer means save. Otherwise the call is a restore that reads from the
        // tokenizer.
        boolean bSave = (s != null);

        if (bSave) {
            s.addStr(String.valueOf(getCurrentSubtotalIndex()));
        } else {
            // Integer.parseInt throws NumberFormatException if the next token is not a decimal
            // integer.
            setCurrentSubtotalIndex(Integer.parseInt(stk.nextStr()));
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doFlatState");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.beans.WebComponent#isEditor()
     */
    @Override
    public boolean isEditor() {
        // The answer is a constant true, whatever state the bean is in.
        boolean _return = true;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor",
                    "Property value", Boolean.TRUE);
        }

        return _return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.beans.WebComponent#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isEnabled");
        }

        // Constant true; the logging around it runs only at FINE level.
        boolean _return = true;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(_return));
        }

        return _return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.beans.WebComponent#newDefaultEventHandler()
     */
    protected WebEventHandler newDefaultEventHandler() {
        // A new handler is built on each call. It routes the set-current-index event and the apply
        // event for this bean.
        return new SubtotalsEditorEventHandler();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.app.beans.SubtotalsEditorBean#
     * getAvailableSubtotals()
     */
    @Override
    public Enumeration getAvailableSubtotals() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAvailableSubtotals");
        }

        // This stays null when there is no subtotals collection. The method still returns an empty
        // enumeration in that case, never null.
        Enumeration _return = null;
        WebTemplateSubtotals subtotals = getSubtotals();

        if (subtotals != null) {
            _return = subtotals.elements();
        }

        // Move subtotals of type -10 to the front of the list.
        ArrayList tmpSubtotalsList = new ArrayList();
        if (_return != null) {
            while (_return.hasMoreElements()) {
                WebTemplateSubtotal curSubtotal = (WebTemplateSubtotal) _return.nextElement();
                // Subtotals of other types are appended, so they keep their original order. Each
                // type -10 subtotal is inserted at index 0, which puts several of them at the
                // front in reverse order. For example, A(1), B(-10), C(2), D(-10) becomes D, B, A,
                // C.
                if (curSubtotal.getType() != -10) {
                    tmpSubtotalsList.add(curSubtotal);
                }
                else 
                {
                    tmpSubtotalsList.add(0, curSubtotal);
                }
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            if (subtotals != null) {
                // The value logged is a fresh enumeration in the collection's own order, not the
                // reordered list that is returned.
                Log.logger.exiting(CLASS_NAME, "getAvailableSubtotals",
                        subtotals.elements());
            } else {
                Log.logger.exiting(CLASS_NAME, "getAvailableSubtotals",
                        "Subtotals variable is null");
            }
        }
        
        _return = Collections.enumeration(tmpSubtotalsList);
        return _return;
    }

    /**
     * Returns the WebTemplateSubtotals object associated with the grid
     * represented by this bean
     * 
     * @return The WebTemplateSubtotals collection
     */
    private WebTemplateSubtotals getSubtotals() {
        // A null template leaves the cache null, so the lookup is attempted again on the next
        // call.
        if (_subtotals == null) {
            WebTemplate wt = getTemplate();

            if (wt != null) {
                _subtotals = wt.getSubtotals();
            }
        }

        return _subtotals;
    }

    /**
     * Retrieves the template for the view represented by this Editor Bean, if
     * it does not already exist.
     */
    private WebTemplate getTemplate() {
        // Both exception types are logged, not thrown, and the method returns null in that case.
        if (_template == null) {
            try {
                ViewBean vb = getViewBean();

                if (vb != null) {
                    _template = vb.getViewInstance().getTemplate();
                }
            } catch (WebObjectsException we) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getTemplate",
                        we.getMessage(), we);
            } catch (WebBeanException be) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getTemplate",
                        be.getMessage(), be);
            }
        }

        return _template;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.app.beans.SubtotalsEditorBean#
     * getAllTotalsState(com.ralrerix.web.objects .WebTemplateSubtotal)
     */
    @Override
    public int getAllTotalsState(WebTemplateSubtotal allTotals) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAllTotalsState", allTotals);
        }

        // -1 is the result for a null subtotal, for an active subtotal whose instance type is not
        // 1, and for a type 1 instance whose axes mix style 3 with other styles.
        int _return = -1;

        if (allTotals != null) {
            // An inactive subtotal gives 0 before its instance is examined.
            if (!allTotals.isActive()) {
                _return = 0;
            } else if (allTotals.getInstance().getType() == 1) {
                // Check the style of the subtotal on each axis.
                WebAxisSubtotalInstance styleInstance = (WebAxisSubtotalInstance) allTotals.getInstance();

                boolean isOff = false;
                boolean allOff = true;

                // isOff records whether any axis has style 3; allOff records whether every axis
                // has it.
                for (int i = 1; i <= NUM_AXES; i++) {
                    if (styleInstance.getStyle(i) == 3) {
                        isOff = true;
                    } else {
                        allOff = false;
                    }
                }

                // Styles 3,3,3 give 1; styles 1,2,1 give 0; styles 3,3,1 give isOff true and
                // allOff false, so the result stays -1.
                if (allOff) {
                    // Every axis has style 3.
                    _return = 1;
                } else if (!isOff) {
                    // No axis has style 3.
                    _return = 0;
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAllTotalsState", String
                    .valueOf(_return));
        }

        return _return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.app.beans.SubtotalsEditorBean#
     * getGrandTotalsState (com.ralrerix.web.objects.WebTemplateSubtotal)
     */
    @Override
    public int getGrandTotalsState(WebTemplateSubtotal grandTotal) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getGrandTotalsState", grandTotal);
        }

        // 2 is the result for a null subtotal, for an active instance whose type is not 1, and for
        // a type 1 instance where some axis has style 3 but not every axis has style 2.
        int _return = 2;

        if (grandTotal != null) {
            if (!grandTotal.isActive()) {
                _return = 0;
            } else if (grandTotal.getInstance().getType() == 1) {
                // Check the style of the subtotal on each axis.
                WebAxisSubtotalInstance styleInstance = (WebAxisSubtotalInstance) grandTotal
                        .getInstance();

                boolean isOff = false;
                boolean allColumns = true;

                for (int i = 1; i <= NUM_AXES; i++) {
                    if (styleInstance.getStyle(i) == 3) {
                        isOff = true;
                    }
                    // allColumns becomes false as soon as any axis has a style other than 2.
                    if (styleInstance.getStyle(i) != 2) {
                        allColumns = false;
                    }
                }

                // Styles 2,2,2 give 1; styles 2,1,1 give -1; styles 2,2,3 give 2.
                if (allColumns) {
                    // Every axis has style 2.
                    _return = 1;
                } else if (!isOff) {
                    // No axis has style 3.
                    _return = -1;
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getGrandTotalsState", String
                    .valueOf(_return));
        }

        return _return;
    }

    /**
     * Returns the units for the grid that may be subtotaled. Custom groups and
     * consolidations are only included when they have subtotals enabled.
     * 
     * @return The units that may be specified using the Subtotals Editor
     */
    @Override
    public Enumeration getSubtotalUnits() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSubtotalUnits");
        }

        Enumeration _return = null;
        ArrayList subtotalUnits = new ArrayList();
        // A null template yields an empty enumeration, not null.
        com.ralrerix.web.objects.WebTemplate wt = getTemplate();

        if (wt != null) {
            for (int i = 1; i <= NUM_AXES; 
                i++) {
                // The axis returned for each index is used without a null check.
                WebAxis wa = wt.getAxis(i);

                for (int j = 0; j < wa.size(); j++) {
                    WebTemplateUnit wtu = wa.get(j);
                    // Units whose unit type has no mapping in getObjectInfo give null info and are
                    // skipped.
                    WebObjectInfo info = getObjectInfo(wtu);

                    if (info != null) {
                        // The switch is on the object info type, which is separate from the unit
                        // type. Types 12 and 14 are always added. Types 1 and 47 are cast to a
                        // custom group and a consolidation respectively and are added only when
                        // subtotals are enabled on them. Any other type is dropped.
                        switch (info.getType()) {
                        case 1:
                            WebTemplateCustomGroup tempCG = (WebTemplateCustomGroup) wtu
                                    .getTarget();

                            if (tempCG.isSubtotalEnabled()) {
                                subtotalUnits.add(info);
                            }
                            break;
                        case 12:
                        case 14:
                            subtotalUnits.add(info);
                            break;
                        case 47:
                            WebTemplateConsolidation tempConsol = (WebTemplateConsolidation) wtu
                                    .getTarget();

                            if (tempConsol.isSubtotalEnabled()) {
                                subtotalUnits.add(info);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }

            }
        }

        // The enumeration lists the units in axis order, and within each axis in unit order.
        _return = Collections.enumeration(subtotalUnits);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSubtotalUnits", _return);
        }

        return _return;
    }

    /**
     * Retrieves the template unit's object information
     * 
     * @param wu
     *            The template unit
     * @return The object info
     */
    private WebObjectInfo getObjectInfo(WebTemplateUnit wu) {
        WebObjectInfo _return = null;

        // The unit type chooses the cast applied to the target: 4 for a custom group, 1 for an
        // attribute, 2 for a dimension, 5 for a consolidation. Any other unit type returns null.
        switch (wu.getUnitType()) {
        case 4: {
            _return = ((WebTemplateCustomGroup) wu.getTarget())
                    .getCustomGroupInfo();
            break;
        }

        case 1: {
            _return = ((WebTemplateAttribute) wu.getTarget()).getAttributeInfo();
            break;
        }

        case 2: {
            _return = ((WebTemplateDimension) wu.getTarget())
                    .getDimensionInfo();
            break;
        }

        case 5: {
            _return = ((WebTemplateConsolidation) wu.getTarget())
                    .getConsolidationInfo();
            break;
        }

        default:
            break;
        }

        return _return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.app.beans.SubtotalsEditorBean#
     * getDisplayOptions(int)
     */
    @Override
    public int getDisplayOptions(int whichAlignment) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDisplayOptions",
                    new Object[] { String.valueOf(whichAlignment) });
        }

        // 3 is returned when there is no subtotals collection. Otherwise the collection's position
        // for the requested alignment is returned.
        int _return = 3;

        WebTemplateSubtotals subtotals = getSubtotals();

        if (subtotals != null) {
            _return = subtotals.getSubtotalsPosition(whichAlignment);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDisplayOptions", String
                    .valueOf(_return));
        }

        return _return;
    }

    /**
     * Gets the index for the subtotal that is currently selected by the user in
     * the subtotals editor.
     * 
     * @return The index of the currently selected subtotal in the Subtotals
     *         collection
     */
    @Override
    public int getCurrentSubtotalIndex() {
        return _currentSubtotalIndex;
    }

    /**
     * Sets the index for the currently selected subtotal.
     * 
     * @param index
     *            The index of the current subtotal
     */
    @Override
    public void setCurrentSubtotalIndex(int index) {
        // Any value is accepted here. The event handler passes only non-negative indexes, and
        // doFlatState restores whatever value was saved.
        _currentSubtotalIndex = index;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.app.beans.SubtotalsEditorBean#
     * getSubtotalState(com.ralrerix.web.objects.WebTemplateSubtotal)
     */
    @Override
    public int getSubtotalState(WebTemplateSubtotal sub) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSubtotalState", sub);
        }

        // 0 is the result for a null subtotal, an inactive one, or an instance type outside 1 to
        // 3.
        int _return = 0;

        if ((sub != null) && sub.isActive()) {
            // The state follows the type of the subtotal instance.
            switch (sub.getInstance().getType()) {
            case 1: {
                _return = 1;

                break;
            }

            case 2: {
                _return = 2;

                break;
            }

            case 3: {
                _return = 3;

                break;
            }

            default:
                break;
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSubtotalState", String
                    .valueOf(_return));
        }

        return _return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.app.beans.SubtotalsEditorBean#getSubtotal(int)
     */
    @Override
    public WebTemplateSubtotal getSubtotal(int subtotalIndex) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSubtotal", new Object[] { String
                    .valueOf(subtotalIndex) });
        }

        WebTemplateSubtotal _return = null;

        WebTemplateSubtotals subtotals = getSubtotals();

        if (subtotals != null) {
            // The index is passed straight to the collection. When there is no collection the
            // result is null.
            _return = subtotals.get(subtotalIndex);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSubtotal", _return);
        }

        return _return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.app.beans.SubtotalsEditorBean#
     * getSubtotalStyleForAxis(com.ralrerix.web.objects.WebTemplateSubtotal,
     * int)
     */
    @Override
    public int getSubtotalStyleForAxis(WebTemplateSubtotal sub, int whichAxis) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSubtotalStyleForAxis",
                    new Object[] { sub, String.valueOf(whichAxis) });
        }

        // 1 is the result for a null subtotal, an inactive one, or one whose instance is not type
        // 1.
        int _return = 1;

        if ((sub != null) && sub.isActive()) {
            if (sub.getInstance().getType() == 1) {
                // As in the state methods, instance type 1 is treated as an axis subtotal
                // instance, so the cast depends on that pairing.
                _return = ((WebAxisSubtotalInstance) sub.getInstance())
                        .getStyle(whichAxis);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSubtotalStyleForAxis", String
                    .valueOf(_return));
        }

        return _return;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.app.beans.SubtotalsEditorBean#
     * getUnitsForLevel(com.ralrerix.web.objects.WebTemplateSubtotal)
     */
    @Override
    public SimpleList getUnitsForLevel(WebTemplateSubtotal subtotal) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getUnitsForLevel", subtotal);
        }

        // The result stays null unless the subtotal is active and its instance type is 2, which is
        // treated as a unit subtotal instance.
        SimpleList _return = null;

        if ((subtotal != null) && subtotal.isActive()) {
            if (subtotal.getInstance().getType() == 2) {
                WebUnitSubtotalInstance unitSubtotal = (WebUnitSubtotalInstance) subtotal
                        .getInstance();

                _return = unitSubtotal.getUnits();
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            // String.valueOf makes a null result appear as the text "null" in the log.
            Log.logger.exiting(CLASS_NAME, "getUnitsForLevel", String
                    .valueOf(_return));
        }

        return _return;
    }
}
