package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.RWOfflineTransaction;
import com.ralrerix.web.objects.TransactionElement;
import java.util.List;

public interface RWFieldGroupDef extends RWUnitDef, RWTransactable {

    /**
     * Null until the first rwf element is parsed.
     */
    public List<RWFieldDef> getFields();

    public TransactionElement getTransactionElement();

    /**
     * Replaces any element found while parsing with a new one built from the key.
     */
    public void setTransactionElement(String transactionElementKey);

    public int getTransactionChangeType();

    public void setTransactionChangeType(int changeType);

    public int getAutomaticTransactionRecordNumber();

    /**
     * A new wrapper is built on each call.
     */
    public RWControlGroupBys getElementControlGroupBys();

    public RWOfflineTransaction getOfflineTransaction();
}
