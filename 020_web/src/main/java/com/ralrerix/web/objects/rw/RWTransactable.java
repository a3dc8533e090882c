package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.TransactionElement;

/**
 * @exclude
 */
public interface RWTransactable
{
  
  /**
   * A method to set the transaction element of the transactable. <p>
   *
   * </p> 
   */
  void setTransactionElement(String key);

  /**
   * A method to get the transaction element of the transactable
   */
  TransactionElement getTransactionElement();

  /**
   * A method to set the transaction change type of the transactable. One of the types below
   * can be set. <p>
   *
   * NO_CHANGE - indicates that this transactable is read only for this user. <p>
   * TRANSACTABLE - indicates that this transactable should show the modified cell
   * if it is edited, and that a transaction should be done if this object is saved. <p>
   * EDITING - indicates that this transactable is in the process of being edited. <p>
   * </p> 
   */
  void setTransactionChangeType(int newChangeType);

  /**
   * A method to get the transaction change type of the transactable. One of the types below
   * is set. <p>
   *
   * NO_CHANGE - indicates that this transactable is read only for this user. <p>
   * TRANSACTABLE - indicates that this transactable should show the modified cell
   * if it is edited, and that a transaction should be done if this object is saved. <p>
   * EDITING - indicates that this transactable is in the process of being edited. <p>
   * </p> 
   */
  int getTransactionChangeType();

  /**
   * A method to get the number of the record number of the transactable. An automatic transaction
   * element sets this number. <p>
   *
   * </p>
   */
  int getAutomaticTransactionRecordNumber();

  /**
   * The transaction the document keeps for offline use on this unit, or null when it has none.
   */
  com.ralrerix.web.objects.RWOfflineTransaction getOfflineTransaction();

}
