/*
 * Operations of a bean that edits one expression. It holds the expression, an active operator node
 * chosen by key, a search pattern and match-case flag for finding elements, an incremental fetch
 * for paging them, and a validation error. As ExpressionEventHandlerImpl uses it, an edit is
 * checked with validate, kept with acceptChange and passed on with synchronize, in that order.
 * undoChange and resetChanges roll edits back.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.Scrollable;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import org.w3c.dom.Document;

public interface ExpressionBean extends WebBean {

    public void setSessionInfo(WebSessionInfo wsi) throws IllegalArgumentException;

    public void setRHS(WebObjectInfo newrhs);

    public WebObjectInfo getRHS();

    public WebExpression getExpression();

    public int getExpressionEditMode();

    public void setExpressionEditMode(int editMode);

    public int getActiveOperatorNodeKey();

    /**
     * The handler finds the active node by passing getActiveOperatorNodeKey to the expression's
     * findNode. If that key does not name an operator node, its accept handlers return false
     * without changing anything.
     */
    public void setActiveOperatorNodeKey(int newKey, boolean isNew);

    public WebObjectInfo getActiveObject();

    public String getUserSearchPattern();

    /**
     * The handler sets the pattern and setMatchCase before moving the fetch to block -3, so each
     * search restarts from the first block.
     */
    public void setUserSearchPattern(String searchPattern);

    public boolean getMatchCase();

    public void setMatchCase(boolean val);

    public boolean isModified();

    public boolean validate();

    /**
     * Called by the handler only after validate returned true. synchronize is called only after
     * this, and only when the apply argument is "1".
     */
    public void acceptChange();

    public void undoChange();

    public void synchronize();

    public void resetChanges();

    public int getType();

    public Document getDocument() throws WebBeanException;

    public WebBeanError getValidationErrorInfo();

    public void setValidationErrorInfo(WebBeanError errorInfo);

    /**
     * May be null; the handler then reports every paging event as failed. Its gotoBlock receives
     * -1 for next, -2 for previous, -3 for first, or a page number.
     */
    public Scrollable getIncrementalFetch();

    public boolean hasConstantNodes(WebNode parentNode);

    /**
     * Hook for subclasses to validate the operands of the given node.
     */
    public boolean validateOperands(WebNode activeNode);

    /** 
     * Subclasses may restrict editing of individual nodes.
     */
    public boolean isEditable(WebNode node);

    public boolean isEditable();

    public void setIsEditable(boolean isEditable);

    /**
     * Populates the given object, recording the error on failure.
     * @param info
     * @throws WebBeanException
     */
    public void populateObject(WebObjectInfo info) throws WebBeanException;

    public void setContext(ExpressionBeanContext context);

    public int getExpressionBeanType();

    public boolean canSelectElements(WebAttribute attribute);

    public boolean shallSelectElements(WebAttribute attribute);

    public WebAttributeForm chooseDefaultForm(WebAttribute attribute) throws WebException, IndexOutOfBoundsException, WebBeanException, WebObjectsException;

    public WebElementSource getElementSource(WebAttribute attr) throws WebObjectsException, WebBeanException;
}
