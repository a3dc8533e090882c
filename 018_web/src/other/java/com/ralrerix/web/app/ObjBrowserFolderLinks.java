/*
 * Configuration list, read from a "folder-links" XML element, that maps context IDs to ContextInfo
 * entries, each with a default project and per-project FolderLink entries. getFolderLinks merges
 * the default project's links with the requested project's, drops root links and filters by
 * feature availability. getFolderObjects turns those links into WebFolder objects with display
 * names taken from messages or descriptions. The static flattening methods build a tree under a
 * pseudo root: the ancestor chain ending at a chosen root folder, plus one child per context
 * folder. That tree is then flattened in preorder, and the current folder's location is written
 * into a StringWrapper.
 */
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
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ObjBrowserFolderLinks extends AbstractConfigurationElementList
{
  public static final String NODE_CONTEXT_LIST = "folder-links";
  private static final String CLASSNAME = "com.ralrerix.web.app.ObjBrowserFolderLinks";

  /**
   * Both other constructors call this() first, so the node name and the "context" element type are
   * set before initFromXML runs.
   */
  public ObjBrowserFolderLinks()
  {
    super.setNodeName("folder-links");
    registerElementInList("context", ContextInfo.class);
  }

  public ObjBrowserFolderLinks(Node node) {
    this();
    super.initFromXML(node);
  }

  /**
   * A null document leaves the list with no contexts, so every lookup returns empty results.
   */
  public ObjBrowserFolderLinks(Document doc) {
    this();
    if (doc != null)
      super.initFromXML(doc.getDocumentElement());
  }

  /**
   * Passes no component and no AppContext, so addProjectFolderLinksToList cannot check features
   * and keeps every non-root link, whatever its feature ID.
   */
  public SimpleList getFolderLinks(int contextID, String projectID)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASSNAME, "getFolderLinks");
    }
    SimpleList retList = getFolderLinks((WebComponent)null, contextID, projectID);

    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.exiting(CLASSNAME, "getFolderLinks", retList);
    }
    return retList;
  }

  @Deprecated
  public SimpleList getFolderLinks(AppContext aContext, int contextID, String projectID)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASSNAME, "getFolderLinks");
    }
    SimpleList retList = new SimpleListObj();
    // Contexts are keyed by Integer, so the int ID is boxed for the lookup. An unknown context
    // gives an empty list.
    ContextInfo cInfo = (ContextInfo)super.get(Integer.valueOf(contextID));
    if (cInfo != null)
    {
      // Default-project links are added first, then the requested project's links. A project
      // missing from the context comes back null and adds nothing.
      ProjectInfo dProj = cInfo.getDefaultProject();
      addProjectFolderLinksToList(aContext, retList, dProj, null);
      ProjectInfo proj = (ProjectInfo)cInfo.get(projectID);
      addProjectFolderLinksToList(aContext, retList, proj, null);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASSNAME, "getFolderLinks", retList);
    }
    return retList;
  }

  public SimpleList getFolderLinks(WebComponent wc, int contextID, String projectID)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASSNAME, "getFolderLinks");
    }
    SimpleList retList = new SimpleListObj();
    ContextInfo cInfo = (ContextInfo)super.get(Integer.valueOf(contextID));
    if (cInfo != null)
    {
      ProjectInfo dProj = cInfo.getDefaultProject();
      addProjectFolderLinksToList(null, retList, dProj, wc);
      ProjectInfo proj = (ProjectInfo)cInfo.get(projectID);
      addProjectFolderLinksToList(null, retList, proj, wc);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASSNAME, "getFolderLinks", retList);
    }
    return retList;
  }

  public ArrayList getFolderObjects(int contextID, String aProjectID, AppContext context, WebComponent aWebComp)
  {
    // Callers get an empty list, never null, when nothing resolves.
    ArrayList folderObjects = new ArrayList();

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASSNAME, "getFolderObjects");
    }
    SimpleList folderList;
    // With a component, the component overload filters features. Without one, the AppContext
    // overload filters through the context's feature set.
    if (aWebComp != null)
      folderList = getFolderLinks(aWebComp, contextID, aProjectID);
    else {
      folderList = getFolderLinks(context, contextID, aProjectID);
    }
    if (folderList != null)
    {
      for (int i = 0; i < folderList.size(); i++)
      {
        FolderLink folderLink = (FolderLink)folderList.item(i);
        WebFolder webfolder = null;

        // without a component the links were already filtered by the context's features
        if ((folderLink != null) && 

          ((!StringUtils.isNotEmpty(folderLink.getFeatureId())) || (aWebComp == null) || (aWebComp.isFeatureAvailable(folderLink.getFeatureId()))))
        {
          // An IllegalArgumentException while resolving a link is swallowed, and that link is
          // skipped.
          try
          {
            webfolder = (WebFolder)folderLink.getWebFolderObject(context);
            if (webfolder != null)
            {
              String name = null;
              // A description ID wins over a plain description and is looked up in the context's
              // messages. If neither is set, the folder keeps its own display name.
              if (StringUtils.isNotEmpty(folderLink.getDescId()))
              {
                name = context.getMessages().getString(folderLink.getDescId());
                webfolder.setDisplayName(name);
              } else if (StringUtils.isNotEmpty(folderLink.getDesc())) {
                webfolder.setDisplayName(folderLink.getDesc());
              }
              folderObjects.add(webfolder);
            }
          } catch (IllegalArgumentException e) {
          }
        }
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASSNAME, "getFolderObjects", folderObjects);
    }
    return folderObjects;
  }

  private void addProjectFolderLinksToList(AppContext aContext, SimpleList aList, ProjectInfo projInfo, WebComponent wc)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASSNAME, "addProjectFolderLinksToList", new Object[] { projInfo });
    }
    if (projInfo != null)
    {
      int size = projInfo.size();
      for (int i = 0; i < size; i++) {
        FolderLink item = (FolderLink)projInfo.get(i);
        if (item != null) {
          // A link with no feature ID is kept. With a feature ID, the component decides if
          // present; otherwise the context's features decide. If neither is available, the link is
          // kept.
          boolean fLinkFa = true;
          if ((item.getFeatureId() != null) && (item.getFeatureId().length() > 0))
          {
            if (wc != null) {
              fLinkFa = wc.isFeatureAvailable(item.getFeatureId());
            }
            else if ((aContext != null) && (aContext.getFeatures() != null)) {
              fLinkFa = aContext.getFeatures().isFeatureAvailable(item.getFeatureId());
            }
          }
          // Root links are never listed here; getRootFolder serves them.
          if ((fLinkFa) && (!item.isRoot()))
          {
            aList.add(item);
          }
        }
      }
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASSNAME, "addProjectFolderLinksToList");
  }

  /**
   * Prefers the requested project's root and falls back to the default project's root when that
   * project is missing or has none. Returns null for an unknown context.
   */
  public FolderLink getRootFolder(int contextID, String projectID)
  {
    FolderLink root = null;

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASSNAME, "getRootFolder");
    }
    ContextInfo cInfo = (ContextInfo)super.get(Integer.valueOf(contextID));
    if (cInfo != null)
    {
      ProjectInfo proj = (ProjectInfo)cInfo.get(projectID);

      if (proj != null)
      {
        root = proj.getRootFolder();
      }

      if (root == null)
      {
        proj = cInfo.getDefaultProject();
        if (proj != null)
        {
          root = proj.getRootFolder();
        }
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASSNAME, "getRootFolder", root);
    }
    return root;
  }

  public static List getFlattenedCustomFolderList(String folderId, int contextId, AppContext context, String projectID, WebComponent wc, StringWrapper location)
  {
    WebObjectSource factory = context.getAppSessionManager().getActiveSession().getFactory().getObjectSource();
    WebFolder root = null;
    try {
      // A "sys:" ID is resolved through getFolderID. For example, "sys:7" becomes getFolderID(7),
      // and the returned ID is then fetched.
      if (folderId.startsWith("sys:"))
      {
        folderId = factory.getFolderID(Integer.parseInt(folderId
          .replace("sys:", "")));
      }
      // On WebObjectsException the root stays null, so the flattened list holds only the context
      // folders.
      root = (WebFolder)factory.getObject(folderId, 8);
    } catch (WebObjectsException woe) {
    }
    return getFlattenedContextFolderList(root, contextId, context, projectID, wc, location);
  }

  public static List getFlattenedContextFolderList(WebFolder root, int contextID, AppContext aContext, String projectID, WebComponent wc, StringWrapper location)
  {
    List flattFolderList = new ArrayList();
    try
    {
      WebObjectSource objSrc = aContext.getAppSessionManager().getActiveSession().getFactory().getObjectSource();

      // The pseudo root only anchors the tree; the folder chain and the context folders are all
      // attached under it.
      MutableTreeNodeImpl pseudoRootNode = new MutableTreeNodeImpl("dummy", objSrc
        .getObject("11111111111111111111111111111111", -1, false));

      MutableTreeNode currentNode = null;
      if (root != null)
      {
        root.setFlags(268435456);
        root.populate();

        // The node returned for the root folder becomes the current node whose location is
        // reported.
        currentNode = buildRootFolderAncestors(root, pseudoRootNode);
      }

      // Each resolved context folder becomes a direct child of the pseudo root.
      addContextNodes(pseudoRootNode, aContext.getPageManager().getFolderLinkList().getFolderObjects(contextID, projectID, aContext, wc));
      getFlattenedFolderList(location, flattFolderList, pseudoRootNode, currentNode);
    }
    catch (WebObjectsException we)
    {
    }
    catch (IllegalArgumentException ile)
    {
    }
    // After a WebObjectsException or IllegalArgumentException, the list is returned as filled so
    // far. It is empty if the failure happens before the flattening step.
    return flattFolderList;
  }

  private static void addContextNodes(MutableTreeNode<WebObjectInfo> pseudoRootNode, List<WebFolder> webFolderObject)
  {
    for (int i = 0; i < webFolderObject.size(); i++)
    {
      WebObjectInfo contextFolder = (WebObjectInfo)webFolderObject.get(i);
      MutableTreeNodeImpl node = new MutableTreeNodeImpl(contextFolder
        .getDisplayName(), contextFolder);

      pseudoRootNode.add(node);
    }
  }

  private static MutableTreeNode<WebObjectInfo> buildRootFolderAncestors(WebFolder root, MutableTreeNode<WebObjectInfo> pseudoRootNode)
  {
    // The first ancestor is attached to the pseudo root and each later one is nested under the
    // previous, with the root folder last. Ancestors [A, B] give pseudo → A → B → root; with no
    // ancestors, the root folder hangs directly under the pseudo root.
    SimpleList ancestors = root.getAncestors();
    MutableTreeNodeImpl node = null;
    MutableTreeNodeImpl parent = null;

    for (int i = 0; i < ancestors.size(); i++) {
      WebObjectInfo info = (WebObjectInfo)ancestors.item(i);
      node = new MutableTreeNodeImpl(info.getDisplayName(), info);
      if (parent == null)
      {
        parent = node;
        pseudoRootNode.add(parent);
      }
      else
      {
        parent.add(node);
        parent = node; }
    }
    MutableTreeNodeImpl folderNode = new MutableTreeNodeImpl(root
      .getDisplayName(), root);

    if (parent != null)
    {
      parent.add(folderNode);
    }
    else {
      pseudoRootNode.add(folderNode);
    }
    return folderNode;
  }

  private static void getFlattenedFolderList(StringWrapper location, List<FlattenedTreeNode> flattFolderList, MutableTreeNode<WebObjectInfo> pseudoRootNode, MutableTreeNode<WebObjectInfo> currentNode)
  {
    FolderViewWidgetTransform.Tree tree = new FolderViewWidgetTransform.Tree(pseudoRootNode, currentNode);
    if (tree.rootNode != null)
    {
      PreorderEnumeration enumerator = new PreorderEnumeration(tree.rootNode);

      while (enumerator.hasMoreElements())
      {
        FlattenedTreeNode flltNode = (FlattenedTreeNode)enumerator.nextElement();
        // Values are compared by identity, so the location is recorded only for the node wrapping
        // the same object as the current node. With no current node, location is left untouched.
        if ((tree.currentNode != null) && 
          (tree.currentNode.getValue() == flltNode.getValue()))
        {
          location.setString(flltNode.getLocation());
        }
        flattFolderList.add(flltNode);
      }
    }
  }

  public static List getFlattenedContextFolderList(int contextID, AppContext context, String projectID, WebComponent wc, StringWrapper location)
  {
    // A missing configured root, or one that resolves to null, leaves only the context folders in
    // the tree.
    FolderLink root = context.getPageManager().getFolderLinkList().getRootFolder(contextID, projectID);
    WebFolder rootObject = null;
    if (root != null)
    {
      rootObject = (WebFolder)root.getWebFolderObject(context);
    }
    return getFlattenedContextFolderList(rootObject, contextID, context, projectID, wc, location);
  }
}
