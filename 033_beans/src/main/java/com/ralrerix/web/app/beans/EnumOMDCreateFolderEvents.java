package com.ralrerix.web.app.beans;

/**
 * <p>Title: EnumOMDCreateFolderEvents</p>
 * 
 *
 */
public interface EnumOMDCreateFolderEvents
{
    /** -- Common to all OMD Create Folder event arguments. -- */
    public final static int OMDCreateFolderEventArgumentTargetName = 82001;
}
