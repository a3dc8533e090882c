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
}
