package com.ralrerix.web.objects.rw;

public interface RWTextObject extends RWObject {

    public String getTransactionKey();

    public String getTransactionColumns();

    public String getRawDataValue();

    public boolean isModifiedByTransaction();
    /**
     * The transaction action of the object, 0 for the default one.
     */
    public int getTransactionAction();
}
