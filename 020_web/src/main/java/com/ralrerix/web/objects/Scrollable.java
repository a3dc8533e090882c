package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Something read in blocks (incremental fetch): the size of a block, the current block and the
 * moves between blocks. For gotoBlock, a positive value selects that block, -1 the next block, -2
 * the previous block and -3 the first block.
 */
public interface Scrollable {

    public int getBlockSize();

    public void setBlockSize(int blockSize) throws MSTRCheckedException;

    public void gotoBlock(int block) throws MSTRCheckedException;

    public boolean hasNextBlock() throws MSTRCheckedException;

    public boolean hasPreviousBlock() throws MSTRCheckedException;

    /**
     * Returns the current block, counted from 1.
     */
    public int getBlockPosition() throws MSTRCheckedException;
}
