/*
 * Implements the folder frame, whose two child folder beans, a tree and a view, are found by the
 * paths given through the setters and cached on first use. The paths must therefore be set before
 * either getter is first called. Data collection and XML status depend on the browser setting
 * "lTbar": when it is "1" the superclass handles the whole component, otherwise only the folder
 * view is used. doCollectData keeps the tree pointed at the same folder as the view. Its default
 * event handler is a FolderFrameEventHandler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;

class FolderFrameBeanImpl extends AbstractAppComponent implements FolderFrameBean

{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FolderFrameBeanImpl";

    private String _folderTreeViewPath;

    private String _folderViewPath;

    private FolderBean _fb;

    private FolderBean _fTree;

    // null until setChanged is called; then overrides the inherited changed state
    private Boolean _hasChanged;

    private boolean _renderEntireTree;

    private boolean _highlightFolderOnLoad = true;

    public FolderFrameBeanImpl()
    {

    }

    public void setFolderTreeViewPath(String path)
    {
        _folderTreeViewPath = path;
    }

    public void setFolderViewPath(String path)
    {
        _folderViewPath = path;
    }

    /**
     * A null search result is not cached, so the lookup repeats on the next call.
     */
    public FolderBean getFolderTreeBean()
    {
        if (_fTree == null)
        {
            _fTree = (FolderBean) searchChild(_folderTreeViewPath);
        }
        return _fTree;
    }

    public FolderBean getFolderViewBean()
    {
        if (_fb == null)
        {

            _fb = (FolderBean) searchChild(_folderViewPath);
        }
        return _fb;
    }

    /**
     * An explicit setChanged value wins; until one is given, the superclass decides.
     */
    public boolean hasChanged()
    {
        boolean changed = false;
        if (_hasChanged != null)
        {
            changed = _hasChanged.booleanValue();
        }
        else
        {
            changed = super.hasChanged();
        }
        return changed;
    }

    public void setChanged(boolean flag)
    {
        _hasChanged = (flag) ? Boolean.TRUE : Boolean.FALSE;
    }

    public void setRenderEntireTree(boolean flag)
    {
        _renderEntireTree = flag;
    }

    public boolean getRenderEntireTree()
    {
        return _renderEntireTree;
    }

    public void setHighlightFolderOnLoad(boolean flag)
    {
        _highlightFolderOnLoad = flag;
    }

    public boolean getHighlightFolderOnLoad()
    {
        return _highlightFolderOnLoad;
    }

    protected WebEventHandler newDefaultEventHandler()
    {
        return new FolderFrameEventHandler();
    }

    public void collectData() throws WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "collectData");
        }

        if ("1".equals(this.getAppContext().getBrowserSettings().getValue("lTbar")))
        {
            super.collectData();
        }
        else
        {
            // The folder view is collected only when a page component exists under the root and
            // its addon check for that view returns true; otherwise nothing is collected.
            PageComponent pc = (PageComponent) this.getRoot().getChildByClass(PageComponent.class);
            if ((pc != null) && (pc.executeCollectDataRequiredAddons(getFolderViewBean())))
            {
                getFolderViewBean().collectData();
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "collectData");
        }
    }

    public int getXMLStatus()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getXMLStatus");
        }

        int status;

        if ("1".equals(this.getAppContext().getBrowserSettings().getValue("lTbar")))
        {
            status = super.getXMLStatus();
        }
        else
        {
            status = getFolderViewBean().getXMLStatus();
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getXMLStatus");
        }

        return status;
    }

    public void doCollectData()
    {
        // Equivalent to this: not an iframe request, or an iframe request that asks for the entire
        // tree.
        if ((isIFrameRequest() && this.getRenderEntireTree()) || !isIFrameRequest())
        {
            FolderBean ftree = getFolderTreeBean();
            FolderBean fb = getFolderViewBean();
            try
            {

                // The tree is re-pointed and the superclass collection runs only when the tree and
                // the view show different folders. For example, a tree on folder X and a view on Y
                // moves the tree to Y; if both already match, nothing is collected here.
                if (!ftree.getFolderObject().getID().equals(fb.getFolderObject().getID()))
                {
                    ftree.setObjectID(fb.getFolderObject().getID());
                    super.doCollectData();
                }
            }
            catch (WebBeanException e)
            {
                // A failure while reading the folders is logged as a warning and not rethrown.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData", e.getMessage());
            }
        }
    }

}
