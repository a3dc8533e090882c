/*
 * Extends the folder explorer with a target folder id, a base folder id, a target template key and
 * a flag that restricts browsing to the base folder. Setting the folder id also sets the base id,
 * and setupFolderBean then points the folder bean at that folder. doFlatState writes the template
 * key, base id and flag after the parent's state and reads them back in the same order; the folder
 * id itself is not part of the saved state. isRootFolder compares the current folder or search
 * with the page's root folder link, and getLinks returns an empty list while browsing is
 * restricted to a nonempty base folder.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;

import java.util.ArrayList;

public class DatasetObjectExplorerBeanImpl extends FolderObjectExplorerBeanImpl
        implements DatasetObjectExplorerBean
{
    /**
     * Used as the source class name in the FINE log records.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DatasetObjectExplorerBeanImpl";
    //  destination path ID
    private String _folderId = null;
    //  base folder path ID
    private String _baseFolderId = null;
    //  Destination folder key
    private String _templateKey = null;
    //  Whether restrict target to base folder
    private boolean _restrictBrowse = false;

    public DatasetObjectExplorerBeanImpl()
    {
    }

    public String getFolderId()
    {
        return this._folderId;
    }

    /**
     * Also overwrites the base folder id, so the base follows the last folder set here; since the
     * base setter is private, only this method and state restore change it.
     */
    public void setFolderId( String folderId )
    {
        this._folderId = folderId;
        this.setBaseFolderId( folderId );
    }
    
    public String getTargetTemplateKey()
    {
        return this._templateKey;
    }

    public void setTargetTemplateKey( String templateKey )
    {
        this._templateKey = templateKey;
    }

    public String getBaseFolderId()
    {
        return this._baseFolderId;
    }

    private void setBaseFolderId( String baseFolderId )
    {
        this._baseFolderId = baseFolderId;
    }

    public boolean isRestrictBrowse()
    {
        return this._restrictBrowse;
    }

    public void setRestrictBrowse( boolean restrictBrowse )
    {
        this._restrictBrowse = restrictBrowse;
    }

    /**
     * Passes the parent's status through except that 1 becomes 3, e.g. parent 1 gives 3 and parent
     * 2 stays 2.
     */
    public int getXMLStatus()
    {
        int result = super.getXMLStatus();
        // Status 1 is reported as 3
        if( result == 1 )
            result = 3;
        return result;
    }

    /**
     * The parent runs first so the folder bean is set up, then its object id is replaced by
     * _folderId when both are non-null; with a null _folderId the parent's choice stands.
     */
    protected void setupFolderBean()
    {
        if( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.logp( Level.FINE, CLASS_NAME, "setupFolderBean", "ENTRY" );
        super.setupFolderBean();
        FolderBean folder = this.getFolderBean();
        if( folder != null && this._folderId != null )
        {
            folder.setObjectID( this._folderId );
        }
        if( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.logp( Level.FINE, CLASS_NAME, "setupFolderBean", "RETURN" );
    }

    /**
     * A null tokenizer means save, otherwise restore; the parent handles its own fields first in
     * both directions, so this bean's three values always follow the parent's in the stream.
     */
    protected void doFlatState( FlatStateSerializer fs, int level,
            FlatStateTokenizer st )
    {
        if( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.logp( Level.FINE, CLASS_NAME, "doFlatState", "ENTRY" );
        boolean restore = st != null;
        super.doFlatState( fs, level, st );
        if( restore )
        {
            // Read order must match the write order below: template key, base folder id,
            // restriction flag.
            this.setTargetTemplateKey( st.nextStr() );
            // Restore sets only the base id; _folderId keeps whatever value it already had.
            this.setBaseFolderId( st.nextStr() );
            this.setRestrictBrowse( st.nextBoolean() );
        }
        else
        {
            fs.addStr( this.getTargetTemplateKey() );
            fs.addStr( this.getBaseFolderId() );
            fs.addBoolean( this.isRestrictBrowse() );
        }
        if( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.logp( Level.FINE, CLASS_NAME, "doFlatState", "RETURN" );
    }
    
    /**
     * Returns false when the root link names an id other than the current folder's, or when a
     * system root folder differs from the current folder or from an unfiltered search root; a
     * missing link, a failed lookup or a link with neither id nor system folder all count as root.
     */
    public boolean isRootFolder()
    {
        // The root link is chosen by this bean's context id and project id.
        FolderLink folderLink = getAppContext().getPageManager().getFolderLinkList()
                .getRootFolder( this.getContextID(), this.getProjectID() );
        String folderId = null;

        // If the folder object cannot be read, folderId stays null, and a nonempty link id then
        // counts as a mismatch.
        try
        {
            FolderBean folderBean = this.getFolderBean();
            if( folderBean != null && folderBean.getFolderObject() != null )
            {
                folderId = folderBean.getFolderObject().getID();
            }
        }
        catch( WebBeanException WBeanException )
        {
            // do nothing
        }

        if( folderLink != null )
        {
            if( StringUtils.isNotEmpty( folderLink.getId() )
                    && !folderLink.getId().equals( folderId ) )
            {
                return false;
            }
            else if( folderLink.getSysFolderID() > 0 )
            {
                try
                {
                    // Resolves the link's system folder number to a folder id through the
                    // session's object source.
                    String sysPath = this.getFolderBean().getSessionInfo().getFactory()
                            .getObjectSource().getFolderID( folderLink.getSysFolderID() );
                    if( this.getFolderBean() != null
                            && this.getFolderBean().isSearchDefined() )
                    {
                        WebSearch ws = this.getFolderBean().getSearchObject();
                        // A search counts as the root only when it starts at the system folder and
                        // has no name pattern, e.g. an empty pattern gives true while any pattern
                        // gives false.
                        if( sysPath.equals( ws.getSearchRoot() )
                                && (ws.getNamePattern() == null || ws.getNamePattern()
                                        .length() <= 0) )
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        // With folderId null this comparison fails, so an unreadable folder is not
                        // treated as the system root.
                        if( sysPath.equals( folderId ) )
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                }
                catch( WebObjectsException WObjectException )
                {
                    // A failed lookup of the system folder is treated as being at the root.
                    return true;
                }
            }
            return true;
        }
        return true;
    }    
    
    /**
     * With restricted browsing and a nonempty base id the list is new and empty, so no folder
     * links lead elsewhere; otherwise the parent's links are returned.
     */
    public ArrayList getLinks()
    {
        ArrayList mylist = null;
        if( isRestrictBrowse() 
                && getBaseFolderId() != null 
                && getBaseFolderId().length() != 0 
                )
        {
            mylist = new ArrayList();
        }
        else
        {
            mylist = super.getLinks();
        }
        return mylist;
    }

    /**
     * Makes this bean use the dataset handler, which redirects empty searches and forwards the OK
     * selection.
     */
    protected WebEventHandler newDefaultEventHandler()
    {
        return new DatasetObjectExplorerEventHandler();
    }
}
