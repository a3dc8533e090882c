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

public interface ExpressionDisplayBean extends WebBean {

    public void setIsEditable(boolean value);

    /**
     * init() runs after the superclass has taken the session, so anything init() sets up can rely
     * on the session being present.
     */
    public void setSessionInfo(WebSessionInfo value) throws IllegalArgumentException;

    /**
     * An expression set through setExpression wins; otherwise the context's original expression is
     * used, which may be null.
     */
    public WebExpression getExpression();

    public int getExpressionEditMode();

    public void setExpressionEditMode(int mode);

    public int getActiveOperatorNodeKey();

    public void setActiveOperatorNodeKey(int nodeKey, boolean updateActiveObject);

    public WebObjectInfo getActiveObject();

    public String getUserSearchPattern();

    public void setUserSearchPattern(String searchPattern);

    public boolean getMatchCase();

    public void setMatchCase(boolean matchCase);

    public boolean isModified();

    public boolean validate();

    public void acceptChange();

    public void undoChange();

    public void synchronize();

    public void resetChanges();

    public int getType();

    public Document getDocument() throws WebBeanException;

    public WebBeanError getValidationErrorInfo();

    public Scrollable getIncrementalFetch();

    public boolean isEditable(WebNode node);

    public boolean isEditable();

    /**
     * On failure the error info and XML status 4 are recorded before rethrowing, so the bean
     * reflects the error even if the caller ignores the exception.
     */
    public void populateObject(WebObjectInfo obj) throws com.ralrerix.web.beans.WebBeanException;

    public void setContext(ExpressionBeanContext context);

    public boolean validateOperands(WebNode operator);

    public int getExpressionBeanType();

    public void setExpression(WebExpression expression);

    public void setValidationErrorInfo(WebBeanError error);

    public WebElementSource getElementSource(WebAttribute attr) throws WebObjectsException, WebBeanException;

    /**
     * Lookup failures are logged as warnings and answered with false instead of propagating.
     */
    public boolean canSelectElements(WebAttribute attr);

    /**
     * Element selection is offered whenever it is possible.
     */
    public boolean shallSelectElements(WebAttribute attr);

    public WebAttributeForm chooseDefaultForm(WebAttribute attr) throws WebException, IndexOutOfBoundsException, WebBeanException, WebObjectsException;

    public void setRHS(WebObjectInfo pageBy);

    public WebObjectInfo getRHS();
}
