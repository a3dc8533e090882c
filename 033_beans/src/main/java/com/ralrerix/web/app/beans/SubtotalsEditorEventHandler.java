package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

import java.util.ArrayList;

/**
 * Event handler for the {@link SubtotalsEditorBean} class. It handles the
 * event which sets the current subtotal index and the apply event.
 * 
 * <p>
 * 
 * The apply request contains the actions that should be 'applied' to the
 * subtotal rules managed by this editor.
 * 
 */
class SubtotalsEditorEventHandler extends AbstractEditorEventHandler
        implements EnumSubtotalsEditorEvents {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SubtotalsEditorEventHandler";

    /**
     * This is the WebComponent object owned by this class.
     */
    private SubtotalsEditorBean _subtotalsEditorBean;

    /**
     * Creates a new event handler for the subtotals editor.
     * 
     */
    SubtotalsEditorEventHandler() {
        // Handler type 66 matches the 66xxx event IDs handled below.
        setHandlerType(66);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralrerix.web.beans.WebEventHandler#setWebComponent(com.ralrerix
     * .web.beans.WebComponent)
     */
    @Override
    public void setWebComponent(WebComponent wc) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setWebComponent",
                    new Object[] { wc });
        }

        super.setWebComponent(wc);

        // Cast throws ClassCastException for any component that is not a SubtotalsEditorBean.
        _subtotalsEditorBean = (SubtotalsEditorBean) wc;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.beans.WebEventHandler#processRequest(com.ralrerix.web.beans.RequestKeys)
     */
    @Override
    public boolean processRequest(RequestKeys rk) throws WebException {
        boolean _return = false;
        if (null != rk) {
            WebEvent wEvent = getWebEvent(rk);
            if (null != wEvent) {
                // Only the index event is handled here; everything else, including apply, goes to
                // the superclass.
                switch (wEvent.getID()) {
                case 66002:
                    _return = handleSetCurrentSubtotalIndex(rk);
                    break;

                default:
                    _return = super.processRequest(rk);
                }
            }
        }

        return _return;
    }

    /**
     * Sets the current subtotal index of the bean from the request, if it is
     * not negative.
     */
    private boolean handleSetCurrentSubtotalIndex(RequestKeys rk) {
        boolean _return = false;
        WebEvent webEvent = getWebEvent(66002);
        if (null != webEvent) {
            // A missing or non-numeric argument throws NumberFormatException out of
            // processRequest.
            int subtotalIndex = Integer.parseInt(rk.getValue(webEvent
                    .getArgumentName(66004)));
            // Negative indexes are ignored and report false, leaving the current selection
            // unchanged.
            if (subtotalIndex >= 0) {
                _subtotalsEditorBean.setCurrentSubtotalIndex(subtotalIndex);
                _return = true;
            }

        }

        return _return;
    }

    /**
     * For each subtotal being managed, applies all rules exposed through the
     * subtotals editor by this bean.
     * 
     * @param rk
     * @return whether the metric subtotals were updated
     * @throws WebException
     */
    @Override
    public boolean handleApply(RequestKeys rk) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleApply",
                    new Object[] { rk });
        }

        boolean _return = false;

        WebEvent webEvent = getWebEvent(66001);
        // Apply does nothing without a view bean, because every event is raised on it.
        if (null != webEvent && _subtotalsEditorBean.getViewBean() != null) {
            _return = processMetricSubtotals(rk, webEvent);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleApply", String.valueOf(_return));
        }

        return _return;

    }

    /**
     * Takes the lists of metric IDs, axis subtotal IDs and unit subtotal IDs
     * from the request and raises the matching events on the view bean.
     * 
     * @param rk
     *            the request keys holding the comma separated ID lists
     * 
     * @return whether the metric subtotals were updated
     * 
     */
    private boolean processMetricSubtotals(RequestKeys rk, WebEvent webEvent) {
        boolean _return = false;

        ArrayList metricIDs = StringUtils.stringToIntArrayList(rk
                .getValue(webEvent.getArgumentName(66001)));
        ArrayList axisSubIDs = StringUtils.stringToIntArrayList(rk
                .getValue(webEvent.getArgumentName(66002)));
        ArrayList unitSubIDs = StringUtils.stringToIntArrayList(rk
                .getValue(webEvent.getArgumentName(66003)));

        // The feature flag picks both the event ID and the parameter ID, so the two must change
        // together.
        boolean isIServer = this._subtotalsEditorBean
                .isFeatureAvailable("orionIServer");
        // the event to be invoked to set the metric subtotals
        int eventId = isIServer ? 
                4096055 : 4096005;
        // the subtotals parameter to be passed along with the previous event
        int paramId = isIServer ? 
                4218 : 4015;
        
        // Metric IDs are applied first, and each one is then removed from the axis and unit lists
        // so it is not applied twice.
        for (int i = 0; i < metricIDs.size(); i++) {
            String curMetricID = (String) metricIDs.get(i);
            // get the metric subtotals event
            WebEvent f = _subtotalsEditorBean.getViewBean().getWebEvent(eventId);
            if (f != null) {
                f.setArgumentValue(paramId, curMetricID);

                // Set the resize hint
                f.setArgumentValue(4016, String.valueOf(3));
                // Argument 4110 is true only on the last metric. Example: with three IDs it is
                // false, false, true.
                f.setArgumentValue(4110, String.valueOf(i == metricIDs.size() - 1));
                
                RequestKeys r = new StringRequestKeys(f, 352);

                try {
                    // Plain assignment, unlike the |= in the later loops, so only the last
                    // metric's result survives this loop; failures are silently dropped.
                    _return = _subtotalsEditorBean.getViewBean()
                            .handleRequest(r);
                } catch (WebException e) {
                    // nothing to do here.
                }

            }

            // remove(Object) drops only the first equal entry, so a duplicated ID is still
            // processed once more below.
            if(axisSubIDs.contains(curMetricID))
            	axisSubIDs.remove(curMetricID);
            if(unitSubIDs.contains(curMetricID))
            	unitSubIDs.remove(curMetricID);
        }

        // axis total properties
        for (int i = 0; i < axisSubIDs.size(); i++) {
            String curSubtotalID = (String) axisSubIDs.get(i);

            WebEvent f = _subtotalsEditorBean.getViewBean()
                    .getWebEvent(eventId);
            if (f != null) {
                f.setArgumentValue(paramId, curSubtotalID);

                // Set the resize hint
                f.setArgumentValue(4016, String.valueOf(2));

                RequestKeys r = new StringRequestKeys(f, 352);

                try {
                    _return |= _subtotalsEditorBean.getViewBean()
                            .handleRequest(r);
                } catch (WebException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME,
                            "processMetricSubtotals", e.getMessage(), e);
                }
            }
            
            // Unit IDs already handled as axis subtotals are skipped by the last loop.
            if(unitSubIDs.contains(curSubtotalID))
            	unitSubIDs.remove(curSubtotalID);
        }

        // unit total properties
        for (int i = 0; i < unitSubIDs.size(); i++) {
            String curSubtotalID = (String) unitSubIDs.get(i);

            // Unit subtotals always use event 4096006 but still pass the flag-dependent paramId.
            WebEvent f = _subtotalsEditorBean.getViewBean()
                    .getWebEvent(
                            4096006);

            if (f != null) {
                f.setArgumentValue(paramId, curSubtotalID);

                RequestKeys r = new StringRequestKeys(f, 352);

                try {
                    _return |= _subtotalsEditorBean.getViewBean()
                            .handleRequest(r);
                } catch (WebException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME,
                    "processMetricSubtotals",
                    e.getMessage(), e);
                }
            }
        }

        return _return;
    }

    /**
     * Used to check that the component given to setWebComponent has the type expected by the cast.
     */
    public Class getSupportedWebComponentType() {
        return SubtotalsEditorBean.class;
    }
}
