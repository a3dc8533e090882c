package com.ralrerix.web.beans;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;

public interface DerivedElementBean extends ExpressionBean {

    public boolean isIncFetching();

    public void setIncFetching(boolean isIncFetching);

    public int getExpressionBeanType();

    public void reset();

    public boolean isEditable();

    public WebDerivedElement getElement();

    public WebAttribute getAttribute();

    public boolean getShowAll();

    public void setShowAll(boolean showAll);

    public int getAvailablesSourceType();

    public void setAvailablesSourceType(int sourceType);

    public KeyedList getExistingDerovedElements();

    public KeyedList getDerovedElements();

    public boolean validate();

    public WebEvent getAcceptListChangesEvent();

    public void startEditing();

    public WebObjectInfo getActiveObject();

    public int getDefaultStateLevel();

    public String saveState();

    public void saveState(StringBuffer buf, int stateLevel) throws UnsupportedOperationException;

    public boolean isUpdateManagerEnabled();

    public WebWorkingSet getWorkingSet() throws WebObjectsException, WebBeanException;

    public boolean isHostModified();

    public void setHostModified(boolean modified);

    public boolean isExpressionChanged() throws WebObjectsException, WebBeanException;

    /**
     * @return True if the attribute of the derived element is a recursive attribute.
     */
    public boolean isRA();

    /**
     * @return The elements, keyed by their ID, that list derived elements already use and that are
     *         left out of the availables.
     */
    public KeyedList getExcludeElements();

    /**
     * @return The same elements as getExcludeElements, as elements of the attribute; null when
     *         there is no attribute.
     */
    public com.ralrerix.web.objects.WebElements excludedElements();

    /**
     * @return True if the available elements come from a user search.
     */
    public boolean fromSearch();

    /**
     * The parent of a derived element bean: it holds the derived elements of the attribute being
     * edited and the element currently edited.
     */
    public interface Host {

        public boolean isEditable();

        public WebDerivedElement getCurrentElement();

        public WebAttribute getAttribute();

        public KeyedList getAllDerivedElements();

        public KeyedList getElementList();

        public WebWorkingSet getWorkingSet() throws WebObjectsException, WebBeanException;

        public boolean isModified();

        public void setModified(boolean modified);
    }
}
