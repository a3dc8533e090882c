package com.ralrerix.web.objects;

/**
 * A piece of report data (a header or a cell) that a transaction can change.
 */
public interface WebTransactableDataObject {

    /**
     * Returns true if the last transaction changed this piece of data.
     */
    public boolean isModifiedByTransaction();

    /**
     * Returns the id of the transaction action set on this piece of data, 0 when none.
     */
    public int getTransactionAction();
}
