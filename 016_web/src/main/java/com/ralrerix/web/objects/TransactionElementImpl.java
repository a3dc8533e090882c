package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction report: known by its key in the document definition, or by its object
 * information once the definition or the server's transaction report XML ("tmaps") names it.
 */
class TransactionElementImpl implements TransactionElement {

    private String key;

    private WebObjectInfo transactionElementInfo;

    private List<TransactionUnitBase> transactionUnits = new ArrayList<TransactionUnitBase>();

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

    void addTransactionUnit(TransactionUnitBase unit) {
        transactionUnits.add(unit);
    }

    /**
     * Returns the column of the transaction at the given column index, or null when the
     * transaction has no such column.
     */
    TransactionUnitBase getTransactionUnit(int columnIndex) {
        for (int i = 0; i < transactionUnits.size(); i++) {
            TransactionUnitBase unit = transactionUnits.get(i);
            if (unit.getColumnIndex() == columnIndex) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Takes the transaction report XML's "tmaps" element: the report it maps is the object whose
     * XML is being read.
     */
    void handle(SAXSupport parser, WebObjectInfo object) {
        setTransactionElmentInfo(object);
    }

    /**
     * Adds the transaction report to the objects of the saved state, so the body can refer to it.
     */
    void buildStateOis(WebXMLBuilder builder, WebObjectInfoImpl ownerInfo, int flags) {
        if (transactionElementInfo != null) {
            ownerInfo.addDependent(builder, (WebObjectInfoImpl) transactionElementInfo);
        }
    }

    /**
     * Writes the "rwte" element of the saved state: the key, and the transaction report by its
     * reference among the saved objects.
     */
    void buildStateBody(WebXMLBuilder builder, WebObjectInfoImpl ownerInfo, int flags) {
        builder.addChild("rwte");
        if (key != null) {
            builder.addAttribute("k", key);
        }
        if (transactionElementInfo != null) {
            builder.addAttribute("rfd", ((WebObjectInfoImpl) transactionElementInfo).getIdAttrInternally());
        }
        builder.closeElement();
    }
}
