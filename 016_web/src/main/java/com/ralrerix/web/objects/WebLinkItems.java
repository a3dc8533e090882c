package com.ralrerix.web.objects;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.function.Consumer;

public interface WebLinkItems {

    public WebLinkItem add(WebObjectInfo[] src);

    public WebLinkItem get(int index) throws IndexOutOfBoundsException;

    public boolean containsItem(WebObjectInfo[] wol);

    /**
     * Returns the stored instance rather than the probe, or null when no item matches.
     */
    public WebLinkItem get(WebObjectInfo[] wol) throws WebObjectsException;

    public void remove(int index) throws IndexOutOfBoundsException;

    /**
     * Only the first matching item is removed; no match is a no-op.
     */
    public void remove(WebObjectInfo[] wol) throws WebObjectsException;

    /**
     * Removing index 0 once per item routes every item through remove(int), so items that are not
     * new end up in the removed set.
     */
    public void clear();

    public boolean isEmpty();

    public int size();

    public Enumeration elements();

    public void load() throws WebObjectsException;

    /**
     * Parsed items are appended to the current list, and "rm_lis" entries go to the removed set;
     * nothing is cleared first.
     */
    public void load(WebObjectInfo[] oilist) throws WebObjectsException;

    /**
     * Returns a new collection that shares the link, the factory and the item instances, with its
     * own copy of the removed set. Every key set must be non-empty and hold no more keys than the
     * link has types.
     */
    public WebLinkItems filter(List<WebObjectInfo[]> keyList);

    public void save() throws WebObjectsException;

    public void save(String oiID, String oiType) throws WebObjectsException;

    public void save(boolean bSaveChangedOnly) throws WebObjectsException;

    /**
     * Covers only the items still in the list; the local list and the removed set are left
     * unchanged.
     */
    public void delete() throws WebObjectsException;

    /**
     * Reads the live list by index, so changes made during iteration show up. Iterator.remove is not
     * supported.
     */
    public Iterator<WebLinkItem> iterator();

    public void forEach(Consumer<? super WebLinkItem> action);

    public Spliterator<WebLinkItem> spliterator();
}
