package com.ralrerix.web.beans;

/**
 * An expression bean tied to one unit, identified by its key, of a document bean.
 */
public interface RWViewExpressionBean extends ExpressionBean {

    /**
     * @return the view bean of the document unit the expression belongs to
     */
    public ViewBean getViewBean() throws WebBeanException;

    /**
     * @return the document bean holding the unit
     */
    public RWBean getRWBean();

    /**
     * @return the key of the document unit
     */
    public String getUnitKey();
}
