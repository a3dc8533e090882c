package com.ralrerix.web.beans;

public interface ExpressionPromptBean extends PromptBean {

    /**
     * Maps the prompt's expression type to the bean's expression type; MDX and normal reports use
     * separate tables, and any unlisted type is logged as severe and thrown.
     */
    public int getBeanExpressionType() throws WebBeanException;

    /**
     * Suggested answers take precedence; otherwise the origin feeds the folder bean as a search,
     * as a folder, or wrapped alone in a new folder.
     */
    public com.ralrerix.web.beans.FolderBean getAvailablesAsFolder() throws WebBeanException;

    public boolean isSearchDefined() throws WebBeanException;
}
