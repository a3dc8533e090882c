package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * The WebObjectsPackage object implements a simple list interface upon collection companies.
 * With the introduction of Java, there has been no completely implemented collections API that can
 * function with interface in COM as well as specific collection actions. Only Vector and HashMap
 * have worked well, but these also required a bit more than support required for our companies. The
 * SimpleListImpl class is a simple implementation of an ordered, indexed list. The DSIList class is the
 * simple list interface that should be used in properties where generic lists are needed over more
 * specific Vector list classes.
 *
 */
public interface SimpleList
{
  /**
   * Adds the given item to the SimpleListObj object implementation.
   *
   *
   *
   * @param item Object to add to the list.
   * Must not be NULL.
   *
   * <br>
   * There is no <em>Insert</em> style method.
   * If at a given time other needs are identified, client implement their own DSIList implementation
   * by extending SimpleListImpl, adding the insert method, and support any need that the client
   * may have.
   *
   */
  public void add(Object item) throws UnsupportedOperationException, ClassCastException;

  /**
   * Clears all items from the list.
   *
   * <br>
   * Some lists may be read only. This does not apply to SimpleListImpl, but since this
   * class will be used for returned collections, read only lists can be expected.
   *
   */
  public void clear() throws UnsupportedOperationException;

  /**
   * Returns the size of the DSIList.
   *
   *
   * @return The size of the list.
   *
   */
  public int size();

  /**
   * Returns an item from a given index in the list.
   *
   *
   *
   * @param idx Index of item to provide.
   *
   * @return Item at a given index.
   *
   */
  public Object item(int idx) throws IndexOutOfBoundsException;

  /**
   * Removes an object at a given index in the list.
   *
   *
   *
   * @param idx Index item to remove.
   *
   */
  public void remove(int idx) throws UnsupportedOperationException, IndexOutOfBoundsException;

  /**
   * Removes the first occurrence of an object from the list.
   *
   * @param item The object to remove.
   * @return True if the list held the object.
   */
  public boolean remove(Object item) throws UnsupportedOperationException;

  /**
   * Returns whether or not the list is read only.
   *
   *
   * @return True if list cannot be edited, false otherwise.
   *
   */
  public boolean isReadOnly();

  /**
   * Returns whether the list is empty.
   *
   *
   * @return True if there are no items in the list, false otherwise.
   *
   */
  public boolean isEmpty();

  /**
   * Returns an enumeration of all of the items in the DSIList object.
   *
   *
   * @return Enumeration of all items in this list.
   *
   */
  public Enumeration elements();

  /**
   * Returns the items as a list backed by this one: items added to it are added to this list.
   *
   * @return the items of this list
   */
  public java.util.ArrayList toArrayList();

  /**
   * Returns whether the given item is in the list.
   *
   * @param item The item to look for.
   * @return True if the list holds an item equal to the given one.
   */
  public boolean contains(Object item);

  /**
   * Adds all of the items of another list to the end of this list, in their order.
   *
   * @param list The list whose items are added.
   */
  public void addAll(SimpleList list) throws UnsupportedOperationException, ClassCastException;

  /**
   * Sorts the items of the list in the order given by the comparator.
   *
   * @param comparator The comparator that orders the items.
   */
  public void sort(java.util.Comparator comparator) throws UnsupportedOperationException;
}
