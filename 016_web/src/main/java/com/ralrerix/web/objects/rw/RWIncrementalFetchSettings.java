package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectsException;

public interface RWIncrementalFetchSettings {

    public String getGBKey();

    public int getBlockBegin();

    public int getBlockCount();

    /**
     * The enabled flag is cleared on the unit left behind before the new unit receives the current
     * flag and block size.
     */
    public void setGBKey(String newGBKey) throws WebObjectsException;

    public void setBlockBegin(int newBlockBegin);

    /**
     * Any change of block size restarts paging at block 1; a size of zero or less also disables
     * fetching.
     */
    public void setBlockCount(int newBlockCount) throws WebObjectsException;

    public int getTotalElements();

    /**
     * Integer division, e.g. 250 elements in blocks of 100 gives 2, not 3; the result is never
     * below 1.
     */
    public int getTotalBlocks();

    public boolean isEnabled();

    /**
     * Needs more elements than one block. Details level (100) is always available; otherwise the
     * current group-by element, or the only one, must have ID "u;".
     */
    public boolean isFetchAvailable();

    public void setEnabled(boolean enable) throws WebObjectsException;

    public int getMaxRows();

    public void setMaxRows(int rows);

    public int getMaxCols();

    public void setMaxCols(int cols);
}
