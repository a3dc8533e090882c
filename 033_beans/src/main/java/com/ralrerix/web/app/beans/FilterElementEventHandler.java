/*
 * Handles request events for a filter element bean. processRequest reads the event from the
 * request and routes it by numeric ID to close, the auto-apply toggle, embedded prompt add, edit
 * or confirm, or else the superclass. Apply and close fetch an event from the element's expression
 * bean, wrap it in a request and pass it to that bean's handleRequest, so the expression bean does
 * the actual work. Embedded-prompt events go through a lazily created helper whose callback
 * reaches back into the bound bean for its prompt edit key and expression bean. setWebComponent
 * must run before any handling, because every path reads the bound bean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

/* package */class FilterElementEventHandler extends AbstractEditorEventHandler {
    /* package */FilterElementBean filterElem = null;
    /**
     * Event of the request being processed. processRequest sets it on each call, and
     * getArgumentValue reads it, so it is shared state on this handler.
     */
    WebEvent event = null;

    /**
     * Created on first use by getPromptInFilterHelper and then reused.
     */
    PromptInFilterEventHelper promptInFilterHelper = null;

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FilterElementEventHandler";

    FilterElementEventHandler() {
        super();
        this.setHandlerType(81);
    }

    private PromptInFilterEventHelper getPromptInFilterHelper() {
        if (promptInFilterHelper == null) {
            promptInFilterHelper = new PromptInFilterEventHelper(
                    new PromptInFilterCallback());
        }
        return promptInFilterHelper;
    }

    public void setWebComponent(WebComponent webComponent) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setWebComponent",
                    new Object[] { webComponent });
        }
        super.setWebComponent(webComponent);
        // Casts without a check, after the superclass has already stored the component, so a
        // component that is not a FilterElementBean throws ClassCastException here.
        filterElem = (FilterElementBean) webComponent;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }
    }

    public WebComponent getWebComponent() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getWebComponent");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getWebComponent", filterElem);
        }
        return filterElem;
    }

    public boolean processRequest(RequestKeys request) throws WebException {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "processRequest", new Object[] { request });
        }

        boolean result = true;

        // A request with no recognisable event returns false without reaching the superclass.
        event = getWebEvent(request);
        if (event != null) {
            switch (event.getID()) {
            // Frames support
            case 17002:
                result = handleClose(request);
                break;

            // The result stays true whatever the toggle does.
            case 81001:
                handleToggleAutoApply(request);
                break;

            case 262144036:
                result = getPromptInFilterHelper().handleAddEmbeddedPrompt(
                        request);
                break;
            case 262144037:
                result = getPromptInFilterHelper().handleEditEmbeddedPrompt(
                        request);
                break;
            case 262144038:
                result = handleOkPromptEdit(request);
                break;

            default:
                result = super.processRequest(request);
                break;
            }
        } else {
            result = false;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(result));
        }
        return result;
    }

    /**
     * After the helper confirms the prompt edit, the expression bean is synchronized only when its
     * edit mode is 1. The helper's result is returned either way.
     */
    private boolean handleOkPromptEdit(RequestKeys request)
            throws WebException {
        boolean result = getPromptInFilterHelper().handleOkPromptEdit(request);
        if (filterElem.getExpressionBean().getExpressionEditMode() == 1)
            filterElem.getExpressionBean().synchronize();
        return result;
    }

    private void handleToggleAutoApply(RequestKeys request) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "handleToggleAutoApply", request);
        }
        // The toggle argument uses the same ID as the event. Only the exact string "1" turns
        // auto-apply on; a missing or different value turns it off.
        String checkState = this
                .getArgumentValue(81001);

        if ("1".equals(checkState)) { //$NON-NLS-1$
            filterElem.setAutoApply(true);
        } else {
            filterElem.setAutoApply(false);
        }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "handleToggleAutoApply");
        }
    }

    /**
     * convience method to make the code following easier to read
     */
    private String getArgumentValue(int parameter) {
        // Depends on processRequest having already stored the current event.
        return event.getArgumentValue(parameter);
    }

    /**
     * Asks the expression bean for its event 262144023, sets argument 262144034 to "1", wraps the
     * event in a StringRequestKeys and lets the expression bean handle it. If the bean offers no
     * such event the result is false, which also keeps handleOk from closing.
     */
    public boolean handleApply(RequestKeys request) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleApply", request);
        }
        
        boolean result = false;

        WebEvent applyEvent = filterElem.getExpressionBean()
                .getWebEvent(262144023);
        if (applyEvent != null) {
            applyEvent.setArgumentValue(262144034, "1");
            StringRequestKeys rk = new StringRequestKeys(applyEvent, 352);
            result = filterElem.getExpressionBean().handleRequest(rk);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleApply", String.valueOf(result));
        }
        return result;
    }

    /**
     * Closing happens only after a successful apply. It calls super.handleClose directly, so this
     * class's handleClose and its cancel event are skipped on this path.
     */
    protected boolean handleOk(RequestKeys request) throws WebException {
        boolean handled = false;
        // first we send the apply event
        if (this.handleApply(request)) {
            // then if the apply succeeds, we close
            handled = super.handleClose(request);
        }
        return handled;
    }

    /**
     * send a close request to the expression bean to cancel edits made under
     * modal mode if the parent bean is also closing.
     */
    protected boolean handleClose(RequestKeys request) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleClose", request);
        }

        // The superclass close runs first. If the expression bean offers event 262144024, that
        // bean's result then replaces the superclass result. A WebException from the cancel is
        // logged, and the superclass result is kept.
        boolean result = false;
        result = super.handleClose(request);

        // if modal mode, send a request to the expression bean to cancel all
        // edits.
        // Otherwise, don't do anything
        WebEvent closeEvent = this.filterElem.getExpressionBean().getWebEvent(
                262144024);
        if (closeEvent != null) {
            StringRequestKeys rk = new StringRequestKeys(closeEvent, 352);
            try {
                result = filterElem.getExpressionBean().handleRequest(rk);
            } catch (WebException e) {
                Log.logger
                        .logp(Level.WARNING,
                                CLASS_NAME,
                                "handleClose",
                                "Could not process the cancel all edits event on the expressionbean  ", //$NON-NLS-1$
                                e.getMessage());
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleClose", String.valueOf(result));
        }
        return result;
    }

    /**
     * Gives the shared prompt helper access to this handler's bound bean. Each method reads
     * getWebComponent at call time, so it follows whichever bean is bound when the helper calls
     * it.
     */
    private class PromptInFilterCallback extends
            PromptInFilterEventHelper.PromptInFilterCallback {
        PromptInFilterCallback() {
            super();
        }

        /* package */AppComponent getAppComponent() {
            return (AppComponent) FilterElementEventHandler.this
                    .getWebComponent();
        }

        /* package */int getPromptEditKey() {
            // The prompt edit key accessors live on the concrete FilterElementBeanImpl, so this
            // cast requires the bound bean to be that class.
            return ((FilterElementBeanImpl) FilterElementEventHandler.this
                    .getWebComponent()).getPromptEditKey();
        }

        /* package */void setPromptEditKey(int key) {
            ((FilterElementBeanImpl) FilterElementEventHandler.this
                    .getWebComponent()).setPromptEditKey(key);
        }

        /* package */ExpressionBean getExpressionBean() {
            return ((FilterElementBean) FilterElementEventHandler.this
                    .getWebComponent()).getExpressionBean();
        }

    }
}
