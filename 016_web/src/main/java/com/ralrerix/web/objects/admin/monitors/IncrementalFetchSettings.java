package com.ralrerix.web.objects.admin.monitors;

/**
 * Settings of a monitor source whose results are fetched block by block.
 */
public interface IncrementalFetchSettings {

    /**
     * The position of the first record of the block to fetch.
     */
    public int getBlockBegin();

    public void setBlockBegin(int blockBegin);

    /**
     * The number of records of the block to fetch.
     */
    public int getBlockCount();

    public void setBlockCount(int blockCount);
}
