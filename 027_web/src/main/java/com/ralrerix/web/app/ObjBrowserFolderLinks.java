package com.ralrerix.web.app;

import com.ralrerix.utils.FlattenedTreeNode;
import com.ralrerix.utils.MutableTreeNode;
import com.ralrerix.utils.MutableTreeNodeImpl;
import com.ralrerix.utils.PreorderEnumeration;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.FolderViewWidgetTransform;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.webapi.StringWrapper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Configuration list read from the "folder-links" element. Each "context" child is keyed by its
 * integer context id and holds per-project folder links plus a default project.
 */
public class ObjBrowserFolderLinks extends AbstractConfigurationElementList
{
	public static final String NODE_CONTEXT_LIST = "folder-links";
	
    private static final String CLASS_NAME = "com.ralrerix.web.app.ObjBrowserFolderLinks";
    
    public ObjBrowserFolderLinks()
    {
       super();
       setNodeName(NODE_CONTEXT_LIST);
       registerElementInList("context", ContextInfo.class);
    }

    public ObjBrowserFolderLinks(Node node)
    {
       // The node is read only after the node name and element type are registered by the
       // no-argument constructor.
       this();
       initFromXML(node);
    }

    public ObjBrowserFolderLinks(Document doc)
    {
       this();
       // A null document leaves the list empty rather than failing.
       if(doc != null)
       {
          initFromXML(doc.getDocumentElement());
       }
    } 

    /**
     * Returns a list of custom folder links that are configured for the
     * specified context and project (or default/home project).
     */
    public SimpleList getFolderLinks(int contextId, String projectName)
    {
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "getFolderLinks");
       // Passing a null component means the feature filter is skipped entirely, so every non-root
       // link is returned.
       SimpleList folderLinks = getFolderLinks((WebComponent)null, contextId, projectName);
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "getFolderLinks", folderLinks);
       return folderLinks;
    }
    
    /**
     * Returns a list of folder links that are configured for the
     * specified context and project (or default/home project),
     * filtered by the features of the application context.
     */
    public SimpleList getFolderLinks(AppContext appContext, int contextId, String projectName)
    {
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "getFolderLinks");
       SimpleListObj folderLinks = new SimpleListObj();
       ContextInfo contextInfo = (ContextInfo)this.get(Integer.valueOf(contextId));
       if(contextInfo != null)
       {
          // Default project links are added first, then the named project's links, so a link
          // configured in both appears twice. A project name that is not found adds nothing.
          addProjectFolderLinksToList(appContext, folderLinks, contextInfo.getDefaultProject(), null);
          addProjectFolderLinksToList(appContext, folderLinks, (ProjectInfo)contextInfo.get(projectName), null);
       }
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "getFolderLinks", folderLinks);
       return folderLinks;
    }   
    
    /**
     * Returns a list of folder links that are configured for the
     * specified context and project (or default/home project),
     * filtered by the features available to the component.
     */
    public SimpleList getFolderLinks(WebComponent component, int contextId, String projectName)
    {
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "getFolderLinks");
       SimpleListObj folderLinks = new SimpleListObj();
       ContextInfo contextInfo = (ContextInfo)this.get(Integer.valueOf(contextId));
       if(contextInfo != null)
       {
          addProjectFolderLinksToList(null, folderLinks, contextInfo.getDefaultProject(), component);
          addProjectFolderLinksToList(null, folderLinks, (ProjectInfo)contextInfo.get(projectName), component);
       }
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "getFolderLinks", folderLinks);
       return folderLinks;
    }

    /**
     * Returns a list of folder objects that are configured for the
     * specified context and project (or default/home project).
     */
    public ArrayList getFolderObjects(int context, 
                                      String  projectName, 
                                      AppContext appContext, 
                                      WebComponent component)
    {
       ArrayList folderObjects = new ArrayList();
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "getFolderObjects");
       
       SimpleList folderLinks = null;
       // A component takes priority; the application context then only filters links when no
       // component is given.
       if(component != null)
          folderLinks = getFolderLinks(component, context, projectName);
       else
          folderLinks = getFolderLinks(appContext, context, projectName);
       if(folderLinks != null)
       {
          for(int i=0; i < folderLinks.size(); i++)
          {
             FolderLink link = (FolderLink)folderLinks.item(i);
             boolean shouldAddLink = true;
             if(link != null)
             {
                if(StringUtils.isNotEmpty(link.getFeatureId()))
                {
                   // Without a component the links were already filtered by the application context
                   if(component != null && !component.isFeatureAvailable(link.getFeatureId()))
                      shouldAddLink = false;
                }
                if(shouldAddLink)
                {
                   try 
                   {
                      // A link whose folder cannot be resolved yields null and is skipped. An
                      // IllegalArgumentException below also skips only that link.
                      WebFolder folder = (WebFolder)link.getWebFolderObject(appContext);
                      if(folder != null)
                      {
                         // A message id takes priority over literal description text; with
                         // neither, the folder keeps its own name.
                         if(StringUtils.isNotEmpty(link.getDescId()))
                            folder.setDisplayName(appContext.getMessages().getString(link.getDescId()));
                         else if(StringUtils.isNotEmpty(link.getDesc()))
                            folder.setDisplayName(link.getDesc());
                         folderObjects.add(folder);
                      }
                   }
                   catch (IllegalArgumentException e)
                   {
                      // Ignored: the link does not refer to a valid folder ID.
                   }
                }
             }
          }
       }
       // The result is logged with entering rather than exiting.
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "getFolderObjects", folderObjects);
       return folderObjects;
    }

    /**
     * Adds a project's folder links to the list, skipping links whose feature
     * is unavailable and root links. If project info is null, nothing happens.
     */
    private void addProjectFolderLinksToList(AppContext appContext, 
                                             SimpleList folderLinks, 
                                             ProjectInfo projInfo,
                                             WebComponent component)
    {
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "addProjectFolderLinksToList", new Object[] { projInfo });
       if(projInfo != null)
       {
          int sz = projInfo.size();
          for(int i=0; i < sz; i++)
          {
             FolderLink link = (FolderLink)projInfo.get(i);
             if(link != null)
             {
                boolean shouldAddLink = true;
                // Without a component or feature set, a feature-gated link is kept.
                if(link.getFeatureId() != null && link.getFeatureId().length() > 0)
                {
                   if(component != null)
                   {
                      if(!component.isFeatureAvailable(link.getFeatureId()))
                         shouldAddLink = false;
                   }
                   else
                   {
                      if(appContext != null && appContext.getFeatures() != null)
                         shouldAddLink = appContext.getFeatures().isFeatureAvailable(link.getFeatureId());
                   }
                }
                if(shouldAddLink)
                {
                   // Root folder links are not included in the list.
                   if(!link.isRoot())
                      folderLinks.add(link);
                }
             }
          }
       }
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "addProjectFolderLinksToList");
    }
    
    
    /**
     * Returns the root FolderLink for the given context and project, falling
     * back to the default project's root folder.
     * 
     * @param context The context ID to search against
     * @param projectName The name of the project to find the root folder for
     * 
     * @return The root FolderLink, or null if that folder cannot be found.
     */
    public FolderLink getRootFolder(int context, String projectName)
    {
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "getRootFolder");
       FolderLink folderLink = null;
       ContextInfo contextInfo = (ContextInfo)this.get(Integer.valueOf(context));
       if(contextInfo != null)
       {
          // The named project's root wins; the default project's root is used only when the named
          // project is missing or has no root.
          ProjectInfo projInfo = (ProjectInfo)contextInfo.get(projectName);
          if(projInfo != null)
             folderLink = projInfo.getRootFolder();
          if(folderLink == null)
          {
             ProjectInfo defProj = contextInfo.getDefaultProject();
             if(defProj != null)
                folderLink = defProj.getRootFolder();
          }
       }
       if(Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "getRootFolder", folderLink);
       return folderLink;
    }

	
	public static List getFlattenedCustomFolderList(String rootFolderId,
			int context, AppContext appContext, String projectName,
			WebComponent wc, StringWrapper folderLocation)
	{
		WebObjectSource os = 
				appContext.getAppSessionManager().getActiveSession().getFactory().getObjectSource();
		WebFolder rootFolder = null;
		try {
			// A "sys:" prefix marks a numeric system folder, e.g. "sys:7" is turned into
			// os.getFolderID(7). A non-numeric suffix throws NumberFormatException, which this
			// method does not catch.
			if (rootFolderId.startsWith("sys:")){
				int id = Integer.parseInt(rootFolderId.replace("sys:", ""));
				rootFolderId = os.getFolderID(id);
			}
			rootFolder = (WebFolder) os.getObject(rootFolderId, 8);

		} catch (WebObjectsException withBadId) {
		}
		
		return getFlattenedContextFolderList(rootFolder, context, appContext, projectName, wc, folderLocation);
	}
    /**
     * Returns a flattened list of tree nodes made of the root folder's ancestors
     * and the context folder objects. Returns an empty list on failure.
     */
    public static List getFlattenedContextFolderList(WebFolder rootFolder, int context, AppContext appContext, String projectName,
                                                     WebComponent wc, StringWrapper folderLocation)
    {
        List flatList = new ArrayList();
        try 
        {
            WebObjectSource os =
                appContext.getAppSessionManager().getActiveSession().getFactory().getObjectSource();
            // The placeholder node only gathers top-level children and is not kept as a real
            // folder in the output.
            MutableTreeNode dummy = new MutableTreeNodeImpl("dummy", os.getObject("11111111111111111111111111111111", -1, false));
            MutableTreeNode currentFolderAncestors = null;
            if(rootFolder != null)
            {
                // The flag is set before populate so that it affects what the folder loads.
                rootFolder.setFlags(268435456);
                rootFolder.populate();
                // The returned node is the root folder itself, hung beneath its ancestor chain. It
                // is passed on so its flattened location can be reported.
                currentFolderAncestors = buildRootFolderAncestors(rootFolder, dummy);
            }
            MutableTreeNode rootTreeNode = dummy;

            //if rootFolder is not null, its contents will have already gone into rootTreeNode during
            //buildRootFolderAncestors by dint of being included as a child in its ancestors,
            //And if it is null, it will not be included in the final output tree. The dummy
            //node will be "normalized".
            addContextNodes(rootTreeNode, appContext.getPageManager().getFolderLinkList().getFolderObjects(context, projectName, appContext, wc));
            // Any WebObjectsException or IllegalArgumentException before or during this step
            // leaves the list empty or partly filled.
            getFlattenedFolderList(folderLocation, flatList, rootTreeNode, currentFolderAncestors);
        } catch (WebObjectsException e)
        {
        } 
        catch(IllegalArgumentException e) 
        {
           // Ignored: an invalid folder ID was specified.
        }
        return flatList;
    }
    
    private static void addContextNodes(MutableTreeNode rootTreeNode, List list)
    {
    	for(int i = 0; i < list.size(); i++)
    	{
    		WebObjectInfo woi = (WebObjectInfo) list.get(i);
    		MutableTreeNodeImpl node = new MutableTreeNodeImpl(woi.getDisplayName(),woi);
    		rootTreeNode.add(node);
    	}
    }

    /**
     * Builds the chain dummy -> first ancestor -> ... -> last ancestor -> folder, each ancestor
     * nested under the one before. With no ancestors, the folder goes directly under the given
     * node.
     */
    private static MutableTreeNode buildRootFolderAncestors(WebFolder fltRootFolder, MutableTreeNode node)
    {
        SimpleList items = fltRootFolder.getAncestors();
        MutableTreeNode parent = null;
    	for(int i = 0; i < items.size(); i++)
    	{
    		WebObjectInfo woi = (WebObjectInfo) items.item(i);
    		MutableTreeNode newNode = new MutableTreeNodeImpl(woi.getDisplayName(),woi);
    		if(parent == null)
    		{
                parent = newNode;
    			node.add(newNode);
    		}
    		else
    		{
    			parent.add(newNode);
                parent = newNode;
    		}
    		
    	}
    	MutableTreeNodeImpl folderNode = new MutableTreeNodeImpl(fltRootFolder.getDisplayName(), fltRootFolder);
        if(parent != null)
        {
            parent.add(folderNode);
        }
        else
        {
            node.add(folderNode);
        }
        return folderNode;
    }
	
    private static void getFlattenedFolderList(StringWrapper folderLocation, List flatList, MutableTreeNode tree, MutableTreeNode currentFolder)
    {
    	FolderViewWidgetTransform.Tree flatTree = new FolderViewWidgetTransform.Tree(tree, currentFolder);
    	    	
        if (flatTree.rootNode != null) {
            Enumeration enumeration = new PreorderEnumeration(flatTree.rootNode);
            while (enumeration.hasMoreElements()) {
                FlattenedTreeNode node = (FlattenedTreeNode)enumeration.nextElement();
                // The match is by reference, so only the same object instance sets the location. A
                // tree without a current node leaves folderLocation unchanged.
                if (flatTree.currentNode != null && flatTree.currentNode.getValue() == node.getValue())
                {
                	folderLocation.setString(node.getLocation());
                }
                flatList.add(node);
            }
        }
    }

    public static List getFlattenedContextFolderList(int context, AppContext appContext, String projectName,
            WebComponent wc, StringWrapper folderLocation)
    {

       FolderLink rootFolderLink = appContext.getPageManager().getFolderLinkList().getRootFolder(context, projectName);
       WebFolder rootFolder = null;
       // A missing root link or an unresolved folder leaves rootFolder null, and the overload then
       // lists only the context folders.
       if(rootFolderLink != null)
    	   rootFolder = (WebFolder) rootFolderLink.getWebFolderObject(appContext);
       return getFlattenedContextFolderList(rootFolder, context, appContext, projectName, wc, folderLocation);
	}
}
