package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.WebObjectsException;

/**
 * A user group. Its members are fetched from the server block by block.
 */
public interface WebUserGroup extends WebUserEntity {

    /**
     * The users and groups that are members of this group, for the current block.
     */
    public WebUserList getMembers();

    /**
     * The number of members of the group, in all blocks.
     */
    public int getTotalChildCount();

    public int getBlockSize();

    public void setBlockSize(int blockSize) throws WebObjectsException;

    /**
     * The index of the current block of members.
     */
    public int getBlockPosition();

    public void gotoBlock(int blockIndex) throws WebObjectsException;

    public boolean hasNextBlock();

    public boolean hasPreviousBlock();
}
