/*
 * Turns object explorer requests into events on the explorer's folder bean: browse (2001), search
 * (2003) and browse to parent (2006). Each handler reads its inputs from the request under the
 * argument names of the handler's own explorer event and records the block start on the explorer.
 * It then copies the values onto the folder bean event, wraps it in request keys and returns the
 * folder bean's handling result. The explorer reference is assigned in setWebComponent, which must
 * run before any handler. Exit is logged in a finally block, so it is logged even when a handler
 * throws.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebDisplayUnit;

public class FolderObjectExplorerEventHandler extends AbstractObjectExplorerEventHandler
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FolderObjectExplorerEventHandler";

    FolderObjectExplorerEventHandler()
    {
        super();
        setHandlerType(98);
    }

    /**
     * Folder ID comes from argument 98001 and block start from argument 98002 of event 98001. The
     * folder is set only when non-empty, and the block start defaults to 1; for example, an empty
     * value sends 2002="1" and calls setBlockBegin(1). The explorer's block count always goes in
     * argument 2003.
     */
    public boolean handleBrowse(RequestKeys req) throws WebException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "handleBrowse", new Object[] { req });
        boolean handled = false;

        FolderBean fb = _folderObjectExplorer.getFolderBean();
        try
        {
            WebEvent e = getWebEvent(98001);

            String folderIDParam = req.getValue(e.getArgumentName(98001));

            String blockBeginParam = req.getValue(e.getArgumentName(98002));

            WebEvent browseEvt = fb.getWebEvent(2001);

            if(StringUtils.isNotEmpty(folderIDParam))
            {
                browseEvt.setArgumentValue(1001, folderIDParam);   
            }

            if (StringUtils.isNotEmpty(blockBeginParam))
            {
                browseEvt.setArgumentValue(2002, blockBeginParam);
                // A non-numeric block start makes Integer.parseInt throw NumberFormatException,
                // which ends this method after the exit log.
                _folderObjectExplorer.setBlockBegin(Integer.parseInt(blockBeginParam));
            }
            else
            {
                browseEvt.setArgumentValue(2002, "1");
                _folderObjectExplorer.setBlockBegin(Integer.parseInt("1"));
            }

            browseEvt.setArgumentValue(2003, String.valueOf(_folderObjectExplorer
                    .getBlockCount()));

            StringRequestKeys srk = new StringRequestKeys(browseEvt, 352);

            handled = fb.handleRequest(srk);

        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleBrowse", String.valueOf(handled));
        }
        return handled;

    }

    /**
     * Search name, block start and folder ID come from arguments 98003, 98002 and 98001 of event
     * 98002, and the root is never rendered in search results.
     */
    public boolean handleSearch(RequestKeys req) throws WebException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "handleSearch", new Object[] { req });
        boolean handled = false;
        FolderBean fb = _folderObjectExplorer.getFolderBean();
        try
        {
            WebEvent e = getWebEvent(98002);

            String searchNameParam = req.getValue(e.getArgumentName(98003));
            String blockBeginParam = req.getValue(e.getArgumentName(98002));

            String folderIDParam = req.getValue(e.getArgumentName(98001));

            WebDisplayUnit folder = _folderObjectExplorer.getCurrentUnit();
            if (!StringUtils.isEmpty(blockBeginParam))
                _folderObjectExplorer.setBlockBegin(Integer.parseInt(blockBeginParam));
            else
                _folderObjectExplorer.setBlockBegin(1);
            
            
            _folderObjectExplorer.setRenderRoot(false);
            
            
            // parse the exclude shortcut flag from the request
            String excludeShortcutValueStr = req.getValue(e.getArgumentName(98007));
            // Only the exact text "true" enables exclusion and any other value disables it; an
            // absent value keeps the explorer's current setting.
            if (excludeShortcutValueStr != null)
            {
            	_folderObjectExplorer.setExcludeShortcut(excludeShortcutValueStr.equals("true") ? true : false);
            }
            
            WebEvent searchEvt = fb.getWebEvent(2003);
            searchEvt.setArgumentValue(2008, searchNameParam);
            
            
            	
            	String quickSearchKey = req.getValue(e.getArgumentName(98008));
            	
            	// A quick-search value in the request is passed on as argument 2033 and sets the
            	// search object's flag, which is true only for "true". Without one, the explorer's
            	// own quick-search flag is used.
            	if (quickSearchKey != null)
            	{
            		searchEvt.setArgumentValue(2033, quickSearchKey);
            		fb.getSearchObject().setQuickSearch((String.valueOf(quickSearchKey).equals("true")));
            	}
            	else
            	{
            		fb.getSearchObject().setQuickSearch(_folderObjectExplorer.isQuickSearch());
            	}
            	
            	searchEvt.setArgumentValue(2032, "0");
            	
                // The search root is the requested folder, or, when none is given, the explorer's
                // current unit, which must then be non-null.
                if (!StringUtils.isEmpty(folderIDParam))
                {
                    searchEvt.setArgumentValue(2010, folderIDParam);
                                
                    
                }
                else
                {
                    searchEvt.setArgumentValue(2010, String.valueOf(folder.getID()));
                }

                if (!StringUtils.isEmpty(blockBeginParam))
                {
                    searchEvt.setArgumentValue(2002, blockBeginParam);
                }
                else
                {
                    searchEvt.setArgumentValue(2002, "1");
                }
                
                // Unlike browse, no block count is sent with the search.
                StringRequestKeys srk = new StringRequestKeys(searchEvt, 352);

                handled = fb.handleRequest(srk);

          

        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleSearch", String.valueOf(handled));
        }
        return handled;
    }

    /**
     * Moves the folder bean up through its event 2006, always restarting at block 1 on both the
     * event and the explorer.
     */
    public boolean handleBrowseParent(RequestKeys req) throws WebException
    {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "handleBrowseParent", new Object[] { req });
        boolean handled = false;

        FolderBean fb = _folderObjectExplorer.getFolderBean();
        try
        {
            WebEvent up = fb.getWebEvent(2006);

            StringRequestKeys srk = new StringRequestKeys(up, 352);

            up.setArgumentValue(2003, String.valueOf(_folderObjectExplorer
                    .getBlockCount()));
            up.setArgumentValue(2002, "1");
            _folderObjectExplorer.setBlockBegin(1);
            handled = fb.handleRequest(srk);

        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleBrowseParent", String.valueOf(handled));
        }
        return handled;

    }

    /**
     * Updates the "obDF" browser setting on the editor's app context, then reissues the folder
     * bean's current content in the new format.
     */
    public boolean handleChangeDisplayFormat(RequestKeys req) throws WebException
    {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "handleChangeDisplayFormat", new Object[] { req });
        boolean handled = false;
        FolderBean fb = this._folderObjectExplorer.getFolderBean();
        try
        {

            WebEvent e = getWebEvent(98004);

            String folderIDParam = req.getValue(e.getArgumentName(98001));

            String objectTypeParam = req.getValue(e.getArgumentName(98006));

            String blockBeginParam = req.getValue(e.getArgumentName(98002));

            AppContext bs;
            bs = ((AppComponent) getEditor()).getAppContext();
            if (bs != null)
            {
                // An explicit object type from argument 98006 is stored as given. Otherwise the
                // setting toggles: "list" becomes "tree", after the folder bean is reset, and any
                // other value, including none, becomes "list".
                if (!StringUtils.isEmpty(objectTypeParam))
                    bs.getBrowserSettings().setValue("obDF", objectTypeParam);
                else
                {
                    if ("list".equals(bs.getBrowserSettings().getValue("obDF")))
                    {
                        _folderObjectExplorer.resetFolderBean();
                        bs.getBrowserSettings().setValue("obDF", "tree");
                    }
                    else
                    {
                        bs.getBrowserSettings().setValue("obDF", "list");
                    }
                }
                // This value is overwritten by the folder bean's result below, so only the exit
                // log in the finally block can show it, when a later step throws.
                handled = true;
            }

            WebEvent evtToHandle = null;

            // An existing search is repeated with its ID, display name and root in arguments 2007,
            // 2008 and 2010; otherwise a plain browse is sent.
            if (fb.isSearchDefined())
            {
                evtToHandle = fb.getWebEvent(2003);
                evtToHandle.setArgumentValue(2007, fb.getSearchObject().getID());
                evtToHandle.setArgumentValue(2008, fb.getSearchObject().getDisplayName());
                evtToHandle.setArgumentValue(2010, fb.getSearchObject()
                        .getSearchRoot());
            }
            else
            {
                evtToHandle = fb.getWebEvent(2001);
            }

            if (StringUtils.isNotEmpty(folderIDParam))
            {
                evtToHandle.setArgumentValue(1001, folderIDParam);
            }

            // Unlike browse, a missing block start is not defaulted, so the explorer's block start
            // is left unchanged.
            if (StringUtils.isNotEmpty(blockBeginParam))
            {
                evtToHandle.setArgumentValue(2002, blockBeginParam);
                _folderObjectExplorer.setBlockBegin(Integer.parseInt(blockBeginParam));
            }

            evtToHandle.setArgumentValue(2003, String.valueOf(_folderObjectExplorer
                    .getBlockCount()));

            StringRequestKeys srkCV = new StringRequestKeys(evtToHandle, 352);

            handled = fb.handleRequest(srkCV);
        }

        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleChangeDisplayFormat", String.valueOf(handled));
        }
        return handled;
    }

    public void setWebComponent(WebComponent webComp)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setWebComponent", webComp);

        super.setWebComponent(webComp);

        // Keeps the typed explorer reference that every handle method reads.
        _folderObjectExplorer = (FolderObjectExplorerBean) webComp;

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
    }

    public Class getSupportedWebComponentType()
    {
        return FolderObjectExplorerBean.class;
    }

}
