package com.ralrerix.web.objects.rw;

public interface RWTextObject extends RWObject {

    public String getTransactionKey();

    public String getTransactionColumns();

    public String getRawDataValue();

    public boolean isModifiedByTransaction();
}
