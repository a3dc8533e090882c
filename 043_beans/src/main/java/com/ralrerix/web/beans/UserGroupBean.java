package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebSessionInfo;
import java.util.Enumeration;

public interface UserGroupBean extends UserEntityBean {

    public int getType();

    /**
     * The view mode is pushed down to every existing child so the whole tree renders alike.
     */
    public void setViewMode(int viewMode);

    public WebFeatures getFeaturesManager();

    /**
     * May trigger data collection, and can still return null when the group was already fully
     * populated without children.
     */
    public UserEntitiesBean getChildren() throws WebBeanException;

    public void add(UserEntityBean child) throws WebBeanException;

    public void remove(UserEntityBean child) throws WebBeanException;

    public Enumeration elements() throws WebBeanException;

    public int size() throws WebBeanException;

    public UserEntityBean get(int index) throws WebBeanException;

    /**
     * Once children exist their flag is the one in effect; _isExpanded only holds the value until
     * then.
     */
    public boolean isExpanded() throws WebBeanException;

    /**
     * Without children, marking the bean stale makes the next collect load members if now
     * expanded.
     */
    public void setExpanded(boolean isExpanded) throws WebBeanException;

    /**
     * Changes inside the children also make the group stale.
     */
    public boolean isStale();

    public void setSessionInfo(WebSessionInfo sessionInfo) throws IllegalArgumentException;

    /**
     * Reads from the group object when present, so the stored field only matters before one is
     * attached.
     */
    public int getBlockSize();

    /**
     * A change of size is applied where getBlockSize reads it and marks the bean stale; an equal
     * size does nothing.
     */
    public void setBlockSize(int blockSize) throws MSTRCheckedException;

    /**
     * Moving to another block rebuilds the children from that block's members right away.
     */
    public void gotoBlock(int blockIndex) throws java.lang.IllegalArgumentException, MSTRCheckedException;

    public boolean hasNextBlock() throws MSTRCheckedException;

    public boolean hasPreviousBlock() throws MSTRCheckedException;

    public int getBlockPosition() throws MSTRCheckedException;

    public void refresh() throws WebBeanException;
}
