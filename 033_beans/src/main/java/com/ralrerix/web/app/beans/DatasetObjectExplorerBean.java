package com.ralrerix.web.app.beans;

public interface DatasetObjectExplorerBean extends FolderObjectExplorerBean
{
    /**
     * Get the ID of target folder
     */
    String getFolderId();
    
    /**
     * Set the ID of target folder
     */
    void setFolderId( String folderId );
    
    /**
     * Get the destination template key
     */
    String getTargetTemplateKey();
    
    /**
     * Set the destination template key
     */
    void setTargetTemplateKey( String templateKey );
    
    /**
     * True when the folder shown is the root folder for this context and project.
     */
    public boolean isRootFolder();
    
    /**
     * Get the ID of base folder, the page can only browse in this folder and its subfolders 
     */
    String getBaseFolderId();
    
    /**
     * Whether restrict browsing within base folder
     */
    boolean isRestrictBrowse();
    
    /**
     * Set whether restrict browsing within base folder
     */
    void setRestrictBrowse( boolean restrictBrowse );
    
}
