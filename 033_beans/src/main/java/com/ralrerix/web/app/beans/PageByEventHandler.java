package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The PageByEventHandler is the event handler which deals with PageBy events that occur on the client
 * 
 */
class PageByEventHandler extends AbstractAppComponentEventHandler implements EnumPageByBeanEvents {
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PageByEventHandler";

    /**
     * @see com.ralrerix.web.app.beans.AbstractEventHandler#getSupportedWebComponentType()
     */
    @Override
    public Class

    getSupportedWebComponentType() {
        // This handler serves only PageByBean components, and the casts of getAppComponent to
        // PageByBean below rely on that.
        return PageByBean.class;
    }

    /**
     * Constructs a new instance of the PageByEventHandler class.
     */
    PageByEventHandler() {
        // The handler type 20 matches the 20001–20009 event ids that processRequest dispatches on.
        setHandlerType(20);
    }

    /**
     * Processes the request represented by the specified keys object.
     * Returns true if a request key was processed successfully. Returns
     * false if no keys were processed.
     *
     * @param keys the keys used to process the request
     *
     * @return true if an event in the request has been handled, false otherwise
     *
     * @throws WebException
     */
    @Override
    public boolean processRequest(RequestKeys keys) throws WebException {
        boolean handled = false;
        try {
            WebEvent webEvent = getWebEvent(keys);

            // Without a recognised event in the request, nothing is handled and false is returned.
            if (webEvent == null) {
                return handled;
            }

            switch (webEvent.getID()) {
                case 20001:
                    handled = handlePivot(webEvent);
                    break;
                case 20002:
                    handled = handleSort(webEvent);
                    break;
                case 20003:
                    handled = handleSelectElement(webEvent);
                    break;
                case 20004:
                    handled = handleRemove(webEvent);
                    break;
                case 20005:
                    handled = handleAdd(webEvent);
                    break;
                case 20006:
                    handled = handleGeneric(webEvent, keys);
                    break;
                case 20007:
                    handled = handleDelete(webEvent);
                    break;
                case 20008:
                    handled = handleSetDisplayType(webEvent);
                    break;
                // The display-attribute-forms result is overwritten by the default handling that
                // follows, so only the default handling's result is returned.
                case 20009:
                    handled = handleSetDisplayAttrForms(webEvent);
                    // no break: the default handling runs afterwards as well
                default:
                    handled = super.processRequest(keys);
                    break;
            }
        } finally {
            // The exit is logged from the finally block, so it is logged even when a handler
            // throws. In that case the logged value is the last assigned result, usually false.
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(handled));
            }
        }
        
        return handled;
    }

    /**
     * handles processing of a selectElement pageBy event
     * @param event
     * @return true if the event was handled
     * @throws WebException
     */
    protected boolean handleSelectElement(WebEvent event) throws WebException {
        return getHelper().handleSelectElement(event);
    }

    /**
     * Handles processing of a pivot pageBy event.
     * @param event
     * @return true if the event was processed
     * @throws WebException
     */
    protected boolean handlePivot(WebEvent event) throws WebException {
        return getHelper().handlePivot(event);
    }

    /**
     * Handles processing of a sort pageBy event
     * @param event
     * @return true if the event was processed
     * @throws WebException
     */
    protected boolean handleSort(WebEvent event) throws WebException {
        return getHelper().handleSort(event);
    }

    /**
     * Handles processing of a remove pageBy event
     * @param event
     * @return true if the event was processed
     * @throws WebException
     */
    protected boolean handleRemove(WebEvent event) throws WebException {
        return getHelper().handleRemove(event);
    }

    /**
     * Handles processing of a delete pageBy event
     * @param event
     * @return true if the event was processed
     * @throws WebException
     */
    protected boolean handleDelete(WebEvent event) throws WebException {
        return getHelper().handleDelete(event);
    }

    /**
     * Handles processing of an add pageBy event
     * @param event
     * @return true if the event was processed
     * @throws WebException
     */
    protected boolean handleAdd(WebEvent event) throws WebException {
        return getHelper().handleAdd(event);
    }

    /**
     * Handles processing of a select display type pageBy event
     * @param event
     * @return true if the event was processed
     * @throws WebException
     */
    protected boolean handleSetDisplayType(WebEvent event) throws WebException {
        return getHelper().handleSetDisplayType(event);
    }

    /**
     * Handles processing of a select display attribute forms pageBy event
     * @param event
     * @return true if the event was processed
     * @throws WebException
     */
    protected boolean handleSetDisplayAttrForms(WebEvent event) throws WebException {
        return getHelper().handleSetDisplayAttrForms(event);
    }

    /**
     * Processes a generic pageby event. This event simply redirects processing to other
     * methods.
     * @param event
     * @param keys 
     * @return true if the event was processed
     * @throws WebException
     */
    protected boolean handleGeneric(WebEvent event, RequestKeys keys) throws WebException {
        boolean handled = false;
        // Each request key carrying this prefix is one encoded action, and they run in enumeration
        // order. The returned flag reflects only the last action that was dispatched.
        Enumeration e = keys.getKeyListByPrefix(event.getArgumentName(20010));
        while (e.hasMoreElements()) {
            String key = e.nextElement().toString();
            String value = keys.getValue(key);
            GenericAction action = new GenericAction(key, value);
            // The argument position decides which event argument it fills. For example, in action
            // 4 the fourth token becomes the destination unit key (20002). Extra tokens beyond the
            // ones read here are ignored.
            switch (action.getAction()) {
                case 0:
                    if (action.getArguments().length > 0)
                        addArgument(event, 20001, action.getArguments()[0]);
                    if (action.getArguments().length > 1)
                        addArgument(event, 20004, action.getArguments()[1]);
                    handled = handlePivot(event);
                    break;
                case 1:
                    if (action.getArguments().length > 0)
                        addArgument(event, 20001, action.getArguments()[0]);
                    if (action.getArguments().length > 1)
                        addArgument(event, 20011, action.getArguments()[1]);
                    handled = handleSort(event);
                    break;
                case 2:
                    if (action.getArguments().length > 0)
                        addArgument(event, 20005, action.getArguments()[0]);
                    if (action.getArguments().length > 1)
                        addArgument(event, 20006, action.getArguments()[1]);

                            handled =  handleSelectElement(event);
                    break;
                case 3:
                    if (action.getArguments().length > 0)
                        addArgument(event, 20001, action.getArguments()[0]);
                    handled =  handleRemove(event);
                    break;
                case 4:
                    if (action.getArguments().length > 0)
                        addArgument(event, 20007, action.getArguments()[0]);
                    if (action.getArguments().length > 1)
                        addArgument(event, 20008, action.getArguments()[1]);
                    if (action.getArguments().length > 2)
                        addArgument(event, 20012, action.getArguments()[2]);
                    if (action.getArguments().length > 3)
                        addArgument(event, 20002, action.getArguments()[3]);
                    handled =  handleAdd(event);
                    break;
                case 5:
                    if (action.getArguments().length > 0)
                        addArgument(event, 20001, action.getArguments()[0]);
                    if (action.getArguments().length > 1)
                        addArgument(event, 20007, action.getArguments()[1]);
                    if (action.getArguments().length > 2)
                        addArgument(event, 20008, action.getArguments()[2]);
                    if (action.getArguments().length > 3)
                        addArgument(event, 20012, action.getArguments()[3]);
                            handled =  handleDelete(event);
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    /**
     * Dumb helper method to add an argument to the webEvent
     * @param event
     * @param argumentId
     * @param argumentValue
     */
    private void addArgument(WebEvent event, int argumentId, String argumentValue) {
        // The value is written at index equal to the current count, so it is appended. Several
        // generic keys therefore add parallel value lists that the helpers walk by index.
        event.setArgumentValue(argumentId, event.getArgumentValueCount(argumentId), argumentValue);
    }

    /**
     * Returns the convenience helper for helping make decisions for
     * executing pageby actions based on the pageby bean's target bean type.
     *
     * @return the helper implementation specific for the target bean type
     */
    protected PageByEventHandlerHelper

    getHelper () {
        // A new helper is built on every call. The helpers hold no state of their own and read the
        // target through the enclosing handler.
        if (getAppComponent().getTargetBean() instanceof ReportBean) {
            return new PageByEventHandlerHelperReport();
        } else if (getAppComponent().getTargetBean() instanceof RWBean) {
            return new PageByEventHandlerHelperRW();
        } else {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getHelper", "Invalid target type. "
                    + "This event handler only supports Reports and RW beans as targets (target: "
                    + getAppComponent().getTargetBean() + ").");
            // Only Report and RW targets are supported. Any other target, including null, fails at
            // the first page-by action rather than when the handler is built.
            throw new WebAppRuntimeException("Invalid target type. "
                    + "This event handler only supports Reports and RW beans as targets.");
        }
    }

    /**
     * A class that represents one generic action on the client: an action id
     * followed by its arguments, separated by "~".
     */
    private static class GenericAction {
        private static final String INNER_CLASS_NAME = CLASS_NAME + "$GenericAction";

        public GenericAction(String key, String value) {
            this._action = -1;

            // Image-button submits send both a ".x" and a ".y" coordinate key for one click. The
            // ".y" key is ignored so the action runs only once, and its action stays -1, which
            // handleGeneric skips.
            if (key.endsWith(".y")) return;

            String actionToken;
            if (key.endsWith(".x")) {
                // For a key ending in ".x", the action text sits between the first "~" and the
                // ".x" suffix. For example, "pfx~0~3~l.x" yields "0~3~l", which is action 0 with
                // arguments "3" and "l". For any other key, the action is carried in the request
                // value instead.
                actionToken = key.substring(key.indexOf("~") + 1, key.length() - 2);
            } else {
                actionToken = value;
            }
            init(actionToken);
        }

        private void init(String actionToken) {
            // StringTokenizer drops empty tokens, so "0~~l" parses as action 0 with the single
            // argument "l". Every later argument therefore shifts one position to the left.
            StringTokenizer st = new StringTokenizer(actionToken, "~");
            String currentToken = null;

            try {
                currentToken = st.nextToken();
                this._action = Integer.parseInt(currentToken);

                ArrayList arguments = new ArrayList();
                while (st.hasMoreTokens()) {
                    arguments.add(st.nextToken());
                }
                this._arguments = (String[]) arguments.toArray(new String[arguments.size()]);

            } catch (NumberFormatException ex) {
                Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "init", "Illegal action received as parameter (" + currentToken + ")+ . It needs to be a valid Integer.");
            }
        }

        public int

    getAction() {
            return this._action;
        }

        public String[ ] getArguments() {
            return this._arguments;
        }

        private int _action;
        /**
         * This starts as an empty array rather than null, so the length checks in handleGeneric
         * stay valid even when init never assigns it.
         */
        private String[ ] _arguments = new String[0];
    }

    /**
     * This helper interface is used to simply manage differences based on the type of
     * target of the pageby bean. Currently, the reportBean and the rwBean are supported
     * by the pagebyBean, so all methods must be implemented by a helper.
     *
     */
    interface PageByEventHandlerHelper {
        boolean handleSelectElement(WebEvent webEvent) throws WebException;

        boolean handlePivot(WebEvent webEvent) throws WebException;

        boolean handleSort(WebEvent webEvent) throws WebException;

        boolean handleRemove(WebEvent webEvent) throws WebException;

        boolean handleDelete(WebEvent webEvent) throws WebException;

        boolean handleAdd(WebEvent webEvent) throws WebException;

        boolean handleSetDisplayType(WebEvent webEvent) throws WebException;

        boolean handleSetDisplayAttrForms(WebEvent webEvent) throws WebException;
    }

    /**
     * This handler handles all pagebyEvents for reportBeans.
     *
     */
    private class PageByEventHandlerHelperReport implements PageByEventHandlerHelper {
        private static final String INNER_CLASS_NAME = CLASS_NAME + "$PageByEventHandlerHelperReport";

        
        /**
         * Returns the direct cast of  the app component's target bean
         *
         * @return the ReportBean corresponding to the target of the app component.
         */
        private ReportBean

        getReportBean() {
            return (ReportBean) getAppComponent().getTargetBean();
        }

        /**
         * Handles processing of a selectElement pageBy event
         * @param event
         * @return true if the event was processed
         * @throws WebException 
         */
        public boolean

        handleSelectElement(WebEvent event) throws WebException {
            boolean handled = false;
            ReportBean reportBean = getReportBean();

            if (reportBean.isFeatureAvailable("switch-pageby-element")) {
                // The value "1" means the new elements replace the selection. Any other value,
                // including a missing one, clears the current elements first.
                boolean isReplacing = "1".equals(event.getArgumentValue(20006));

                if (!isReplacing) {
                    // when not replacing, clear the current elements first
                    try {
                        // A failure to clear is only logged, so element selection still proceeds
                        // against the uncleared template.
                        reportBean.getReportInstance().getTemplate().clearCurrentElements();
                    } catch (Exception ex) {
                        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "handleSelectElement"
                                                                       , "Error clearing current elements for rb: " + reportBean.getName(), ex);
                    }
                }
                // The loop walks from the last value to the first. A "RemovePageByUnit" entry
                // removes the unit at that same index, so units at higher positions, which are
                // already processed, are the only ones whose positions shift.
                for (int i = event.getArgumentValueCount(20005) - 1; i >= 0; i--) {
                    String pageByValue = event.getArgumentValue(20005, i);
                    // The literal "RemovePageByUnit" removes a unit instead of selecting it, and
                    // it is matched exactly.
                    if (pageByValue.equals("RemovePageByUnit")) {
                        try {
                            this.removePageByUnit(i);
                        } catch (Exception e) {
                            Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "handleSelectElement", "Error removing the page by unit " + reportBean.getName(), e);
                        }
                    } else {
                        executePageBy(pageByValue, isReplacing);
                    }
                }
                handled = true;
            }
            return handled;
        }

        /**
         * Handles the removal of a pageby unit
         * @param elementIndex pageby element to remove
         * @throws WebBeanException
         * @throws WebException
         */
        private void

        removePageByUnit(int elementIndex) throws WebBeanException, WebException {
            ViewBean viewBean = getReportBean().getViewBean();
            // When the view bean offers no such event, the removal is silently skipped.
            WebEvent webEvent = viewBean.getWebEvent(4096008);
            if (webEvent != null) {
                webEvent.setArgumentValue(4006, String.valueOf(3));
                // elementIndex is zero-based, while the view event takes a position that starts at
                // 1. For example, index 0 is sent as "1".
                webEvent.setArgumentValue(4007, String.valueOf(elementIndex + 1));
                viewBean.handleRequest(new StringRequestKeys(webEvent, 352));
            }
        }

        /**
         * Executes a pageby unit change
         * @param pagebyValue the page-by element value to select
         * @param replacePageBy
         * @throws WebException
         */
        private void

        executePageBy(String pagebyValue, boolean replacePageBy) throws WebException {
            ReportBean reportBean = getReportBean();
            WebEvent webEvent = reportBean.getWebEvent(4008);
            if (webEvent != null) {
                webEvent.setArgumentValue(4017, pagebyValue);
                if (replacePageBy) {
                    // The replace flag is set only when replacing. Otherwise the event keeps
                    // whatever value it already had for this argument.
                    webEvent.setArgumentValue(4144, String.valueOf(3));
                }
                reportBean.handleRequest(new StringRequestKeys(webEvent, 352));
            }
        }

        /**
         * Handles processing of a pivot pageBy event.
         * @param event
         * @return true if the event was processed
         * @throws WebException
         */
        public boolean

        handlePivot(WebEvent event) throws WebException {
            boolean handled = false;

            for (int i = 0; i < event.getArgumentValueCount(20001); i++) {
                String pivotUnitKey = event.getArgumentValue(20001, i);
                String destinationUnitKey = event.getArgumentValue(20002, i);
                String destinationAxis = event.getArgumentValue(20003, i);
                String pivotAction = event.getArgumentValue(20004, i);
                // This is the same target bean as reportBean from getReportBean, fetched again for
                // every value.
                ReportBean reportBean = (ReportBean) getAppComponent().getTargetBean();

                // When no destination is given, it is derived from the action. "l" and "r" move
                // one position on axis 3: unit "3" goes to "2" or "4". "tr" and "tc" send the unit
                // to position 1 of axis 1 or 2.
                if (destinationUnitKey == null) {

                    try {
                        if ("l".equals(pivotAction)) {
                            destinationAxis = String.valueOf(3);
                            // The unit key must be numeric here. A non-numeric key raises
                            // NumberFormatException, which is rethrown below as a WebException.
                            destinationUnitKey = String.valueOf(Integer.parseInt(pivotUnitKey) - 1);
                        } else if ("r".equals(pivotAction)) {
                            destinationAxis = String.valueOf(3);
                            destinationUnitKey = String.valueOf(Integer.parseInt(pivotUnitKey) + 1);
                        } else if ("tr".equals(pivotAction)) {
                            destinationAxis = String.valueOf(1);
                            destinationUnitKey = String.valueOf(1);
                        } else if ("tc".equals(pivotAction)) {
                            destinationAxis = String.valueOf(2);
                            destinationUnitKey = String.valueOf(1);
                        } else {
                            // A null action with a null destination is not an error. The request
                            // goes out with a null destination key and a null axis, and
                            // getPivotDestAxis then turns that axis into 3.
                            if (pivotAction != null) {
                                throw new WebException("Cannot perform pivot: destination key was null and action '" + pivotAction + "' is invalid.");
                            }
                        }
                    } catch (NumberFormatException ex) {
                        Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "handlePivot", "Cannot perform pivot. UnitKey was not a valid position (should have been a number): '" + pivotUnitKey + "'.");
                        throw new WebException("Cannot perform pivot. UnitKey was not a valid position (should have been a number): '" + pivotUnitKey + "'.");
                    }
                }

                WebEvent webEvent = reportBean.getWebEvent(4002);
                if (webEvent != null) {
                    webEvent.setArgumentValue(4007, pivotUnitKey);
                    webEvent.setArgumentValue(4009, destinationUnitKey);
                    webEvent.setArgumentValue(4006, String.valueOf(3));
                    webEvent.setArgumentValue(4008, getPivotDestAxis(destinationAxis));
                    webEvent.setArgumentValue(4110, getApplyNow());
                    // Only the last pivot's result is returned. Earlier failures are not reported.
                    handled = reportBean.handleRequest(new StringRequestKeys(webEvent, 352));
                }
            }
            return handled;
        }

        private String

        getPivotDestAxis(String destinationAxis) {
            // A null axis defaults to 3. Any other value, including an empty string, passes
            // through unchanged.
            String destAxis = destinationAxis;
            if (destAxis == null) {
                destAxis = String.valueOf(3);
            }
            return destAxis;
        }

        /**
         * returns whether the pageby changes should be applied immediately
         * @return "true" unless the pageby bean is in view mode 1, "false" otherwise
         */
        private String

        getApplyNow() {
            String applyNow;
            // When the page-by bean is in view mode 1, changes are sent with apply-now "false".
            // Every other mode applies them immediately.
            if (((PageByBean) getAppComponent()).getViewMode() != 1) {
                applyNow = "true";
            } else {
                applyNow = "false";
            }
            return applyNow;
        }

        /**
         * Handles processing of a remove pageBy event
         * @param event
         * @return true if the event was processed
         * @throws WebException
         */
        public boolean

        handleRemove(WebEvent event) throws WebException {
            boolean handled = false;
            ReportBean reportBean = getReportBean();

            // Argument 20001 is the source unit for each removal. Removals are sent one request
            // per value, and only the last result is kept.
            for (int i = 0; i < event.getArgumentValueCount(20001); i++) {
                String sourceAxis = event.getArgumentValue(20001, i);
                String destinationAxis = getPivotDestAxis(event.getArgumentValue(20003, i));
                WebEvent webEvent = reportBean.getWebEvent(4003);
                if (webEvent != null) {
                    webEvent.setArgumentValue(4007, sourceAxis);
                    webEvent.setArgumentValue(4006, destinationAxis);
                    handled = reportBean.handleRequest(new StringRequestKeys(webEvent, 352));
                }
            }
            return handled;
        }

        /**
         * Handles processing of a delete pageBy event
         * @param event
         * @return true if the event was processed
         * @throws WebException
         */
        public boolean

        handleDelete(WebEvent event) throws WebException {
            boolean handled = false;
            ReportBean reportBean = getReportBean();

            for (int i = 0; i < event.getArgumentValueCount(20007); i++) {
                String objectName = event.getArgumentValue(20007, i);
                String targetDimensionName = event.getArgumentValue(20008, i);
                String attributeFormName = event.getArgumentValue(20012, i);
                WebEvent webEvent = null;
                // "METRICS" is matched exactly and case-sensitively. It uses a separate event that
                // carries none of the name, dimension or form arguments.
                if ("METRICS".equals(objectName)) {
                    webEvent = reportBean.getWebEvent(4061);
                } else {
                    webEvent = reportBean.getWebEvent(4019);
                    if (webEvent != null) {
                        webEvent.setArgumentValue(4165, objectName);
                        // The dimension and form names may be null when the client omits them.
                        webEvent.setArgumentValue(4166, targetDimensionName);
                        webEvent.setArgumentValue(4164, attributeFormName);
                    }
                }
                if (webEvent != null) {
                    handled = reportBean.handleRequest(new StringRequestKeys(webEvent, 352));
                }
            }
            return handled;
        }

        /**
         * Handles processing of an add pageBy event
         * @param event
         * @return true if the event was processed
         * @throws WebException
         */
        public boolean

        handleAdd(WebEvent event) throws WebException {
            boolean handled = false;
            ReportBean reportBean = getReportBean();

            // The loop count comes from 20007. Values at the same index in 20008, 20002 and 20003
            // belong to the same add, and missing ones come back as null, except the axis, which
            // defaults to 3.
            for (int i = 0; i < event.getArgumentValueCount(20007); i++) {
                String objectName = event.getArgumentValue(20007, i);
                String targetDimensionName = event.getArgumentValue(20008, i);
                String destUnitKey = event.getArgumentValue(20002, i);
                String destAxis = getPivotDestAxis(event.getArgumentValue(20003, i));

                WebEvent webEvent = reportBean.getWebEvent(4010);
                if (webEvent != null) {
                    webEvent.setArgumentValue(4027, objectName);
                    webEvent.setArgumentValue(4026, targetDimensionName);
                    webEvent.setArgumentValue(4009, destUnitKey);
                    webEvent.setArgumentValue(4008, destAxis);
                    handled = reportBean.handleRequest(new StringRequestKeys(webEvent, 352));
                }
            }
            return handled;
        }

        /**
         * Handles processing of a pageby sort request.
         * @param event the sort event that needs to be processed
         * @return true if the event was procesed
         * @throws WebException
         */
        public boolean

        handleSort(WebEvent event) throws WebException {
        
            // Report targets reject sorting outright. The exception is unchecked, so it escapes
            // processRequest instead of returning false.
            Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "handleSort", "Sorting page-by units is not supported for Reports.");
            throw new UnsupportedOperationException("Sorting page-by units is not supported for Reports.");
        }

    /**
     * Handles processing of a pageby display type request; not supported for Reports.
     * @param event the display type event that needs to be processed
     * @return never returns normally
     * @throws WebException
     */
    public boolean

    handleSetDisplayType(WebEvent event) throws WebException {
        // Like sorting, this always throws for Report targets, so processRequest never returns
        // normally for event 20008 with a Report target.
        Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "handleDisplayType", "Select display type for page-by units is not supported for Reports.");
        throw new UnsupportedOperationException("Select display type for page-by units is not supported for Reports.");
    }

    /**
     * Handles processing of a pageby display attribute forms request; not supported for Reports.
     * @param event the display attribute forms event that needs to be processed
     * @return never returns normally
     * @throws WebException
     */
    public boolean

    handleSetDisplayAttrForms(WebEvent event) throws WebException {
        // For Report targets, event 20009 always ends here with an exception, before the default
        // handling in processRequest is reached.
        Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "handleSetDisplayAttrForms", "Select display attribute forms for page-by units is not supported for Reports.");
        throw new UnsupportedOperationException("Select display attribute forms for page-by units is not supported for Reports.");
    }
    }

            /**
             * Handles all RW pageby events
             *
             *
             */
            private class PageByEventHandlerHelperRW implements PageByEventHandlerHelper {
                private static final String INNER_CLASS_NAME = CLASS_NAME + "$PageByEventHandlerHelperRW";

                
                /**
                 * Returns the pageby bean's target as, in this case, an RWBean.
                 *
                 * @return the RWBean corresponding to the target of the app component.
                 */
                private RWBean

                getRWBean() {
                    return ((RWBean) getAppComponent().getTargetBean());
                }

                /**
                 * Handles processing of a selectElement pageBy event
                 * @param event
                 * @return true if the event was processed
                 * @throws WebException 
                 */
                public boolean

                handleSelectElement(WebEvent event) throws WebException {
                    boolean handled = false;

                    RWBean rwBean = getRWBean();
                    if (rwBean.isFeatureAvailable("switch-pageby-element")) {

                int elementCount = event.getArgumentValueCount(20005);
                for (int i = 0; i < elementCount; i++) {
                    String selement = event.getArgumentValue(20005, i);
                    int size = 0;

                    int replace = 0;

                            StringTokenizer st = new StringTokenizer( selement, "\u001f");
                            try {
                                String unitKey = st.nextToken();
                                String elemKey = st.nextToken();
                                if (st.hasMoreTokens()) {
                                    // A non-numeric size throws NumberFormatException. That
                                    // exception is not caught by the handler below.
                                    size = Integer.parseInt(st.nextToken());
                                    replace = (size == 2) ? 2 : 0;
                                }

                                executePageby(unitKey, elemKey,  replace)   ;   

                            } catch (NoSuchElementException ex) {
                                Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "handleSelectElement", "Invalid element key: '" + selement + "'. Key must be on the form unitKey \u001f elemID.");
                                throw new IllegalArgumentException("Invalid element key [" + selement + "]");
                            }

                        }
                        handled = true;
                    }

                    return handled;
                }

                public boolean

                executePageby(String key, String elemName) throws WebException {
                    // This overload uses selection mode 0, the same mode as an element value with
                    // no size.
                    return executePageby(key, elemName,  0 ) ;
                }

                public boolean

                executePageby(String key, String elemName , int selStat) throws WebException {
                    RWBean rwBean = getRWBean();

                    boolean handled = false;
                    WebEvent webEvent = rwBean.getWebEvent(2048029);
                    if (webEvent != null) {
                        webEvent.setArgumentValue(2048006, key);
                        webEvent.setArgumentValue(2048078, elemName);

                        // The mode is always sent as text, so 0 is written explicitly rather than
                        // left unset.
                        webEvent.setArgumentValue(2048252, String.valueOf(selStat));

                        handled = rwBean.handleRequest(new StringRequestKeys(webEvent, 352));
                    }

                    return handled;
                }

                /**
                 * Handles processing of a pivot pageBy event.
                 * @param event
                 * @return true if the event was processed
                 * @throws WebException
                 */
                public boolean

                handlePivot(WebEvent event) throws WebException {
                    boolean handled = false;
                    for (int i = 0; i < event.getArgumentValueCount(20001); i++) {
                        String pivotUnitKey = event.getArgumentValue(20001, i);
                        String destinationUnitKey = event.getArgumentValue(20002, i);
                        String pivotAction = event.getArgumentValue(20004, i);

                        RWBean rwBean = getRWBean();
                        if (destinationUnitKey == null) {
                            PageByUnit pagebyUnit = null;
                            try {
                                // Here the "l" destination is the key of the previous unit. For
                                // the first unit, the destination stays null.
                                if ("l".equals(pivotAction)) {
                                    // getUnit throws a WebException when no unit has this key.
                                    // Because it is not a NumberFormatException, it is not
                                    // rewrapped below.
                                    pagebyUnit = getUnit(pivotUnitKey);
                                    // the first unit keeps a null destination
                                    if (!pagebyUnit.isFirst()) {
                                        destinationUnitKey = pagebyUnit.getPrevious().getKey();
                                    }
                                } else if ("r".equals(pivotAction)) {
                                    pagebyUnit = getUnit(pivotUnitKey);
                                    // the destination is the unit after the next one, if there is one
                                    if (!pagebyUnit.isLast()) {
                                        PageByUnit nextUnit = pagebyUnit.getNext();
                                        if (!nextUnit.isLast()) {
                                            destinationUnitKey = nextUnit.getNext().getKey();
                                        }
                                    }
                                } else {
                                    if (pivotAction != null) {
                                        throw new WebException("Cannot perform pivot: destination key was null and action '" + pivotAction + "' is invalid.");
                                    }
                                }
                            } catch (NumberFormatException ex) {
                                Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "handlePivot", "Cannot perform pivot. UnitKey was not a valid position (should have been a number): '" + pivotUnitKey + "'.");
                                throw new WebException("Cannot perform pivot. UnitKey was not a valid position (should have been a number): '" + pivotUnitKey + "'.");
                            }
                        }

                        WebEvent webEvent = rwBean.getWebEvent(2048010);

                        if (webEvent != null) {
                            webEvent.setArgumentValue(2048006, pivotUnitKey);
                            webEvent.setArgumentValue(2048036, destinationUnitKey);
                            handled = rwBean.handleRequest(new StringRequestKeys(webEvent, 352));
                        }
                    }
                    return handled;
                }

                /**
                 * Handles processing of a pageby sort request.
                 * @param event the sort event that needs to be processed
                 * @return true if the event was procesed
                 * @throws WebException
                 */
                public boolean

                handleSort(WebEvent event) throws WebException {
                    boolean handled = false;
                    for (int i = 0; i < event.getArgumentValueCount(20001); i++) {
                        String pivotUnitKey = event.getArgumentValue(20001, i);
                        // -1 marks "no sort order". An empty or unparsable value leaves the
                        // sort-order argument unset on the outgoing event.
                        int sortOrder = -1;
                        if (StringUtils.isNotEmpty(event.getArgumentValue(20011, i))) {
                            try {
                                sortOrder = Integer.parseInt(event.getArgumentValue(20011, i));
                            } catch (NumberFormatException ex) {
                                Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "handleSort", "Couldn't parse sort order (" + event.getArgumentValue(20011, i) + "). It should be a valid integer", ex);
                            }
                        }
                        
                        RWBean rwBean = getRWBean();
                        WebEvent webEvent = rwBean.getWebEvent(2048020);
                        if (webEvent != null) {
                            webEvent.setArgumentValue(2048044, pivotUnitKey);
                            if (sortOrder != -1) {
                                webEvent.setArgumentValue(2048045, String.valueOf(sortOrder));
                            }
                            handled = rwBean.handleRequest(new StringRequestKeys(webEvent, 352));
                        }
                    }
                    return handled;
                }

                /**
                 * Handles processing of a remove pageBy event
                 * @param event
                 * @return true if the event was processed
                 * @throws WebException
                 */
                public boolean

                handleRemove(WebEvent event) throws WebException {
                    boolean handled = false;
                    for (int i = 0; i < event.getArgumentValueCount(20001); i++) {
                        String pivotUnitKey = event.getArgumentValue(20001, i);
                        RWBean rwBean = getRWBean();
                        WebEvent webEvent = rwBean.getWebEvent(2048011);
                        if (webEvent != null) {
                            webEvent.setArgumentValue(2048006, pivotUnitKey);
                            // Every RW removal sends "0" for this argument, whatever the request
                            // carried.
                            webEvent.setArgumentValue(2048018, "0");
                            handled = rwBean.handleRequest(new StringRequestKeys(webEvent, 352));
                        }
                    }
                    return handled;
                }

                /**
                 * Handles processing of an add pageBy event
                 * @param event
                 * @return true if the event was processed
                 * @throws WebException
                 */
                public boolean

                handleAdd(WebEvent event) throws WebException {
                    boolean handled = false;
                    RWBean rwBean = getRWBean();
                    for (int i = 0; i < event.getArgumentValueCount(20007); i++) {
                        String objectName = event.getArgumentValue(20007, i);
                        String targetDimensionName = event.getArgumentValue(20008, i);
                        String attributeFormSpec = event.getArgumentValue(20012, i);
                        String destUnitKey = event.getArgumentValue(20002, i);
                        // The attribute form mode is read from 20013. No generic action fills it,
                        // so it is null unless the request supplies it directly.
                        String attrFormMode = event.getArgumentValue(20013, i);

                        WebEvent webEvent = rwBean.getWebEvent(2048002);

                        if (webEvent != null) {
                            webEvent.setArgumentValue(2048004, objectName);
                            webEvent.setArgumentValue(2048005, targetDimensionName);
                            webEvent.setArgumentValue(2048106, attributeFormSpec);
                            webEvent.setArgumentValue(2048036, destUnitKey);
                            webEvent.setArgumentValue(2048031, attrFormMode);
                            handled = rwBean.handleRequest(new StringRequestKeys(webEvent, 352));
                        }
                    }
                    return handled;
                }

                /**
                 * Returns the pagebyunit corresponding to the specified unitKey
                 * @param unitKey
                 * @return the pagebyUnit corresponding to the specified key
                 * @throws WebException
                 */
                private PageByUnit

                getUnit(String unitKey) throws WebException {
                    // The search is a linear scan that uses exact, case-sensitive key equality and
                    // returns the first match.
                    Enumeration units = ((PageByBean) getAppComponent()).getUnits();
                    while (units.hasMoreElements()) {
                        PageByUnit pagebyUnit = (PageByUnit) units.nextElement();
                        if (pagebyUnit.getKey().equals(unitKey)) {
                            return pagebyUnit;
                        }
                    }

                    throw new WebException("Invalid key '" + unitKey + "'. No unit was found with this key.");
                }

                /**
                 * Handles processing of a delete pageBy event
                 * @param event
                 * @return true if the event was processed
                 * @throws WebException
                 */
                public boolean

                handleDelete(WebEvent event) throws WebException {
                    Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "handleDelete", "EXCEPTION");
                    // An RW definition never allows deleting units. This is unchecked and escapes
                    // processRequest.
                    throw new UnsupportedOperationException("You cannot remove units from the RW definition");
                }

        /**
         * Handles processing of a pageby display type request.
         * @param event the display type event that needs to be processed
         * @return true if the event was procesed
         * @throws WebException
         */
        public boolean

        handleSetDisplayType(WebEvent event) throws WebException {
            boolean handled = false;
            for (int i = 0; i < event.getArgumentValueCount(20001); i++) {
                String pivotUnitKey = event.getArgumentValue(20001, i);
                // The display type defaults to 1 when it is empty or not a valid integer.
                int displayType = 1;
                if (StringUtils.isNotEmpty(event.getArgumentValue(20014, i))) {
                    try {
                        displayType = Integer.parseInt(event.getArgumentValue(20014, i));
                    } catch (NumberFormatException ex) {
                        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "handleSetDisplayType", "Couldn't parse display type (" + event.getArgumentValue(20014, i) + "). It should be a valid integer", ex);
                    }
                }

                RWBean rwBean = getRWBean();
                WebEvent webEvent = rwBean.getWebEvent(2048149);
                if (webEvent != null) {
                    webEvent.setArgumentValue(2048006, pivotUnitKey);
                    webEvent.setArgumentValue(2048244, String.valueOf(displayType));
                    handled = rwBean.handleRequest(new StringRequestKeys(webEvent, 352));
                }
            }
            return handled;
        }

        /**
         * Handles processing of a pageby display attribute forms request.
         * @param event the display attribute forms event that needs to be processed
         * @return true if the event was processed
         * @throws WebException
         */
        public boolean

        handleSetDisplayAttrForms(WebEvent event) throws WebException {
            boolean handled = false;

            for (int i = 0; i < event.getArgumentValueCount(20001); i++) {
                String pivotUnitKey = event.getArgumentValue(20001, i);
                // The form spec is passed through unparsed, and null when absent.
                String attrFormSpec = event.getArgumentValue(20015, i);

                RWBean rwBean = getRWBean();
                WebEvent webEvent = rwBean.getWebEvent(2048150);
                if (webEvent != null) {
                    webEvent.setArgumentValue(2048006, pivotUnitKey);
                    webEvent.setArgumentValue(2048243, attrFormSpec);
                    handled = rwBean.handleRequest(new StringRequestKeys(webEvent, 352));
                }
            }

            return handled;
        }

    }
}
