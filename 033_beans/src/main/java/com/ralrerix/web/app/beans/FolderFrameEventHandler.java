/*
 * Routes requests for a folder frame to its two child folder beans, the tree and the view. Each
 * frame event becomes a browse event (ID 2001) aimed at a folder ID, which is replayed on one or
 * both children. Before forwarding, each branch sets the frame's render-entire-tree and
 * highlight-on-load flags. The frame reference is stored by setWebComponent, which must run before
 * processRequest. WebBeanExceptions raised while reading folder IDs are swallowed, and events
 * 2002, 2004, 2007 and unknown IDs always report false because handled is never set for them.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

public class FolderFrameEventHandler extends AbstractAppComponentEventHandler
{
    private FolderFrameBean fbb = null;

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FolderFrameEventHandler";

    private static final String REQUEST_KEY_REFRESH = "refresh";

    private static final String REQUEST_KEY_IFRAME = "iframe";

    public FolderFrameEventHandler()
    {
        super();
        setHandlerType(93);
    }

    public boolean processRequest(RequestKeys req) throws WebException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "processRequest", new Object[] { req });
        boolean handled = false;

        WebEvent e = getWebEvent(req);

        String keyParam = null;
        String otParam = null;
        // When the request names no frame event, the event is taken from the tree bean by the
        // request's event ID. Its arguments 1001 and 1004 are read from the request so they can be
        // copied back onto it.
        if (e == null)
        {
            int eID = getEventID(req);
            e = ((FolderFrameBean) getWebComponent()).getFolderTreeBean().getWebEvent(eID);
            keyParam = req.getValue(e.getArgumentName(1001));
            otParam = req.getValue(e.getArgumentName(1004));
        }

        if (e != null)
        {
            switch (e.getID())
            {
                case 2001:
                {
                    // Only a refresh value of "1", in any case, renders the entire tree; an absent
                    // value means false.
                    boolean rt = "1".equalsIgnoreCase(req.getValue(REQUEST_KEY_REFRESH));
                    fbb.setRenderEntireTree(rt);
                    fbb.setHighlightFolderOnLoad(true);

                    e.setArgumentValue(1001, keyParam);
                    e.setArgumentValue(1004, otParam);
                    StringRequestKeys srk = new StringRequestKeys(e, 352);
                    if (StringUtils.isNotEmpty(keyParam))
                    {
                        fbb.getFolderTreeBean().setObjectID("TEMPID");
                    }
                    handled = fbb.getFolderTreeBean().handleRequest(srk);
                }
                    break;
                // Browses only the tree, to the folder in argument 93201, without full rendering
                // or highlighting.
                case 93001:
                {
                    fbb.setRenderEntireTree(false);
                    fbb.setHighlightFolderOnLoad(false);
                    handled = fbb.getFolderTreeBean().handleRequest(this.getRequestKeysForChild(e));
                }
                    break;
                // The view always browses to folder 93201 and the tree's ID is moved to the same
                // folder. The tree also handles the browse when argument 93202 is "true" or the
                // request's iframe value is anything but "true". For example, an iframe request
                // without sync only changes the tree's ID.
                case 93002:
                {
                    fbb.setRenderEntireTree(false);
                    fbb.setHighlightFolderOnLoad(true);
                    StringRequestKeys srk = getRequestKeysForChild(e);
                    handled = fbb.getFolderViewBean().handleRequest(srk);
                    String iframeFlag = req.getValue(REQUEST_KEY_IFRAME);
                    String syncFlag = e.getArgumentValue(93202);
                    fbb.getFolderTreeBean().setObjectID(e.getArgumentValue(93201));
                    if ((syncFlag != null && syncFlag.equals("true")) || iframeFlag == null || !iframeFlag.equals("true"))
                        fbb.getFolderTreeBean().handleRequest(srk);
                }
                    break;
                case 2004:
                {
                    // when the displayed tree folder is the requested object, move both views to its parent
                    String objectID = req.getValue("objectID");
                    try
                    {
                        if (fbb.getFolderTreeBean().getFolderObject().getID().equals(objectID))
                        {
                            fbb.getFolderTreeBean().setObjectID(fbb.getFolderTreeBean().getParentID());
                            fbb.getFolderViewBean().setObjectID(fbb.getFolderTreeBean().getFolderObject().getID());
                        }
                    }
                    catch (WebBeanException wbe)
                    {
                        //ignore
                    }
                }
                    // continues with the refresh of both views below
                case 2002:
                case 2007:
                {
                    // Refresh step: the view browses to the tree's current folder, then the tree
                    // handles the same keys. Before that, the tree's ID is set to "TEMPID" when
                    // the folder ID is non-empty.
                    fbb.setRenderEntireTree(true);
                    fbb.setHighlightFolderOnLoad(true);
                    try
                    {
                        String f = fbb.getFolderTreeBean().getFolderObject().getID();
                        StringRequestKeys srk = getRequestKeysForChild(f);
                        fbb.getFolderViewBean().handleRequest(srk);
                        if (StringUtils.isNotEmpty(f))
                        {
                            fbb.getFolderTreeBean().setObjectID("TEMPID");
                        }

                        fbb.getFolderTreeBean().handleRequest(srk);
                    }
                    catch (WebBeanException wbe)
                    {
                        //ignore
                    }
                }
                    break;
                // Any other event only refreshes the view at the tree's current folder; the tree
                // itself is not re-requested.
                default:
                {
                    fbb.setRenderEntireTree(true);
                    fbb.setHighlightFolderOnLoad(true);
                    try
                    {
                        StringRequestKeys srk = getRequestKeysForChild(fbb.getFolderTreeBean().getFolderObject().getID());
                        fbb.getFolderViewBean().handleRequest(srk);
                    }
                    catch (WebBeanException wbe)
                    {
                        //ignore
                    }
                }
                    break;
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(handled));

        return handled;
    }

    private StringRequestKeys getRequestKeysForChild(WebEvent e)
    {
        return getRequestKeysForChild((String) e.getArgumentValue(93201));
    }

    /**
     * Sets argument 1001 of the event returned by the frame's getWebEvent(2001) to the folder ID,
     * then wraps that event in request keys.
     */
    private StringRequestKeys getRequestKeysForChild(String folderID)
    {

        WebEvent evtBrowse = getWebComponent().getWebEvent(2001);

        evtBrowse.setArgumentValue(1001, folderID);

        StringRequestKeys srk = new StringRequestKeys(evtBrowse, 352);
        return srk;
    }

    public void setWebComponent(WebComponent webComponent)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setWebComponent", new Object[] { webComponent });
        super.setWebComponent(webComponent);

        // Typed reference used by every processRequest branch; no other code in this class assigns
        // it.
        fbb = (FolderFrameBean) webComponent;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
    }

    public Class getSupportedWebComponentType()
    {
        return FolderFrameBean.class;
    }

}
