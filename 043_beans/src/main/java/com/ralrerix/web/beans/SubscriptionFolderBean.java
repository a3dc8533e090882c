package com.ralrerix.web.beans;

import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFeatures;
import org.w3c.dom.Document;

public interface SubscriptionFolderBean extends WebBean {

    /**
     * The sort order on the component. 
     */
    public int getSortField();

    /**
     * The sort order on the component.
     */
    public void setSortField(int sort);

    /**
     * The direction of the sort of the component.
     */
    public void setSortAscending(boolean sortAsc);

    /**
     * The direction of the sort of the component.
     */
    public boolean isSortAscending();

    /**
     * set the subscription content type for this folder that it represents:
     * Schedules, triggers, subscriptions (contents), delivery devices,
     * addresses or mobile schedules.
     */
    public void setContentType(int type);

    /**
     * The subscription content type that this folder represents.
     */
    public int getContentType();

    /**
     * Returns a SimpleList that represents the subscription components for the folder
     * @throws WebBeanException 
     */
    public SimpleList getComponents() throws WebBeanException;

    /**
     * @param mode the delivery mode flags to match
     * @throws WebBeanException 
     */
    public SimpleList getComponentsByDeliveryMode(int mode) throws WebBeanException;

    /**
     * The record offset at which to begin retrieving subscriptions.
     */
    public int getBlockBegin();

    /**
     * The record offset at which to begin retrieving subscriptions.
     */
    public void setBlockBegin(int begin);

    /**
     * The number of records to retrieve.
     */
    public int getBlockCount();

    /**
     * The number of records to retrieve.
     */
    public void setBlockCount(int count);

    /**
     * The bean type of this bean.
     */
    public int getType();

    /** 
     * Document of this bean.
     */
    public Document getDocument();

    /**
     * set the target of the subscription
     * 
     * @param targetObjectID ObjectID of target object
     * @param targetType type of target object
     * @throws WebBeanException
     */
    public void setTarget(String targetObjectID, int targetType) throws WebBeanException;

    /**
     * get the ObjectBean that represents the target that the subscriptions are
     * based on.
     * @throws WebBeanException 
     */
    public ObjectBean getTarget() throws WebBeanException;

    /**
     * The list of strings identifying the components that delete() removes.
     */
    public SimpleList getFilter();

    /**
     * Delete all of the subscription components listed in the filter.
     * @throws WebBeanException 
     */
    public void delete() throws WebBeanException;

    /**
     * Override to set the target to null when this bean gets stale.
     * @param stale
     */
    public void setStale(boolean stale);

    /**
     * Get the features manager.
     */
    public WebFeatures getFeaturesManager();

    /**
     * Set the delivery mode to use for the bean.
     * @param mode the delivery mode flags, or -1 for none
     */
    public void setDeliveryMode(int mode);

    /**
     * Get the current delivery mode
     * @return the current delivery mode flags
     */
    public int getDeliveryMode();

    /**
     * Set the sort field for the given delivery mode
     */
    public void setSortForDeliveryMode (int mode, int field, boolean isAscending);

    /**
     * Get the sort field for the given mode, or the default sort field if a sort field
     * for the given delivery mode has not been specified.
     */
    public int getSortField(int mode);

    /**
     * Get the sort direction for the given mode, or the default sort direction if
     * a sort order for the given delivery mode has not been specified.
     */
    public boolean isSortAscending(int mode);
}
