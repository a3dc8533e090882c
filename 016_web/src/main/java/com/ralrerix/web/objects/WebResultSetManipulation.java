package com.ralrerix.web.objects;

/**
 * What report and document manipulations have in common: whether partial results are accepted,
 * the execution and result flags of the requests they send, the number of preview rows, and
 * whether the instance they act on was modified.
 */
public interface WebResultSetManipulation {

    public boolean getAcceptPartialResults();

    public void setAcceptPartialResults(boolean acceptPartialResults);

    public int getResultFlags();

    public int getExecutionFlags();

    public int getPreviewRows();

    public boolean isInstanceModified() throws WebObjectsException;
}
