package com.ralrerix.web.objects.admin.licensing;

import com.ralrerix.web.objects.WebObjectsException;

public interface BatchLicenseAudit {

    public void setBlockCount(int blockCount);

    public int getBlockCount();

    public int getAuditID();

    public BatchAuditResults getResults(int blockBegin) throws WebObjectsException;

    /**
     * Returns false until some block has been retrieved or handled, so a caller looping on this
     * must fetch at least one block first.
     */
    public boolean isEndOfAudit();
}
