package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.transform.AbstractTransform;

/**
 * The base class of all expression transforms. It provides methods to get the parts of an
 * expression; subclasses produce the content through doTransform.
 * 
 */
public abstract class AbstractExpressionTransform extends AbstractTransform implements ExpressionMessages {
    /**
     * Set by transform before doTransform runs, so helpers that read it are only valid during a
     * transform call; one instance holds the state of the last bean passed in.
     */
    protected ExpressionObject exprOb;
    private boolean useMathOperatorsFlag;
    private boolean showDynamicDatesAsStaticFlag;

    /**
     * @see com.ralrerix.web.transform.Transform#getSupportedBeanType()
     */
    public Class getSupportedBeanType() {
        return ExpressionObject.class;
    }

    /**
     * @see com.ralrerix.web.transform.Transform#transform(com.ralrerix.web.beans.Transformable,
     *      com.ralrerix.web.beans.MarkupOutput)
     */
    public void transform(Transformable bean, MarkupOutput output) throws ClassCastException {
        // A bean of another type fails here with ClassCastException, as the signature declares,
        // before any output is written.
        exprOb = (ExpressionObject) bean;
        doTransform(output);
    }

    /**
     * Implementers of this class must override this method. Here they produce the content using
     * <code>exprOb</code>, for example by getting the expression parts through getExpressionParts.
     * 
     * @param output a markup output buffer
     */
    abstract protected void doTransform(MarkupOutput output);

    /**
     * Call newExpressionParts, then do buildExpressionParts to get the parts.
     */
    protected ExpressionParts getExpressionParts(WebNode source) {
        // Flags are copied into the parts before building, so changing them after
        // getExpressionParts returns does not affect parts already built.
        ExpressionParts parts = newExpressionParts(source);
        parts.buildExpressionParts(source);
        return parts;
    }

    protected String getExpressionStr(WebNode source) {
        // Builds a fresh set of parts on every call; callers needing several pieces should call
        // getExpressionParts once.
        return getExpressionParts(source).getExpressionStr();
    }

    /**
     * Determine whether to use operators in place of keyword such as + for Plus.
     */
    public boolean useMathOperators() {
        return useMathOperatorsFlag;
    }

    /**
     * True means to use operators in place of keyword such as + for Plus.
     */
    public void setUseMathOperators(boolean useMathOperatorsFlag) {
        this.useMathOperatorsFlag = useMathOperatorsFlag;
    }

    /**
     * Build a new ExpressionParts into where the caller can build expressionparts for the given
     * expressionNode. Caller is expected to make a call to buildExpressionParts with the given
     * expressionNode as a parameter.
     */
    protected ExpressionParts newExpressionParts(WebNode source) {
        // Subclasses may override to return their own ExpressionParts, but must still apply both
        // flags for the setters here to take effect.
        ExpressionPartsImpl parts = new ExpressionPartsImpl(exprOb);
        parts.setUseMathOperators(useMathOperators());
        parts.setShowDynamicDatesAsStatic(showDynamicDatesAsStaticFlag);
        return parts;
    }

    /**
     * Whether to use dynamic dates as static dates in Expression Editor
     */
    public boolean showDynamicDatesAsStatic() {
        return showDynamicDatesAsStaticFlag;
    }

    /**
     * Determine whether to show dynamic dates as static dates in Expression Editor
     */
    public void setShowDynamicDatesAsStatic(boolean showDynamicDatesAsStatic) {
        this.showDynamicDatesAsStaticFlag = showDynamicDatesAsStatic;
    }
}
