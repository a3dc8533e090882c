package com.ralrerix.web.objects;

/**
 * A transaction report a document's grid or field group writes its changes through.
 */
public interface TransactionElement {

    /**
     * The object information of the transaction report; null while only its key is known.
     */
    public WebObjectInfo getTransactionElementInfo();
}
