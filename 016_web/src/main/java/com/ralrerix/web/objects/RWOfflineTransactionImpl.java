/*
 * Setters are package-private, so only code in this package fills a transaction after it is made;
 * outside callers see the key and calculation text through the interface.
 */
package com.ralrerix.web.objects;

/**
 * Offline transaction read from the document definition (<code>rw_off_transaction</code>) or from
 * the local transaction XML sent by the client (see <code>WebLocalTransactionParser</code>).
 */
class RWOfflineTransactionImpl implements RWOfflineTransaction {
    private final WebObjectsFactory factory;
    private String key;
    private String nodeKey;
    private int manipulationMethod;
    private WebTokenStream tokenStream;
    private String csiPlainText;

    /**
     * Only the factory and key are set here; node key, token stream and calculation text stay null
     * and the manipulation method 0 until their setters run.
     */
    RWOfflineTransactionImpl(WebObjectsFactory factory, String key) {
        this.factory = factory;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    void setKey(String key) {
        this.key = key;
    }

    void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    void setManipulationMethod(int manipulationMethod) {
        this.manipulationMethod = manipulationMethod;
    }

    void setTokenStream(WebTokenStream tokenStream) {
        this.tokenStream = tokenStream;
    }

    public String getCSIPlainText() {
        return csiPlainText;
    }

    void setCSIPlainText(String text) {
        csiPlainText = text;
    }
}
