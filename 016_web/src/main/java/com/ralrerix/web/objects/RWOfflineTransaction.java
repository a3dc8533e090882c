package com.ralrerix.web.objects;

/**
 * An offline transaction of a transactable document unit (a field group or a grid): the
 * calculation the client applies locally before the transaction is submitted. It is named by a
 * key and carries the plain text of its calculation.
 */
public interface RWOfflineTransaction {

    /**
     * @return the key of this offline transaction.
     */
    public String getKey();

    /**
     * @return the plain text of the calculation of this offline transaction.
     */
    public String getCSIPlainText();
}
