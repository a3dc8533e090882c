package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;

/**
 * A transaction report: known by its key in the document definition, or by its object
 * information once the definition or the server's transaction report XML ("tmaps") names it.
 */
class TransactionElementImpl implements TransactionElement {

    private String key;

    private WebObjectInfo transactionElementInfo;

    TransactionElementImpl() {
    }

    TransactionElementImpl(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }

    public WebObjectInfo getTransactionElementInfo() {
        return transactionElementInfo;
    }

    void setTransactionElmentInfo(WebObjectInfo info) {
        this.transactionElementInfo = info;
    }

    /**
     * Takes the transaction report XML's "tmaps" element: the report it maps is the object whose
     * XML is being read.
     */
    void handle(SAXSupport parser, WebObjectInfo object) {
        setTransactionElmentInfo(object);
    }
}
