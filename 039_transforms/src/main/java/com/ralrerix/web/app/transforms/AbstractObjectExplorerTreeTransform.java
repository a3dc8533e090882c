package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AllObjectBrowserBean;
import com.ralrerix.web.app.beans.FolderObjectExplorerBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.app.gui.TreeView;
import com.ralrerix.web.beans.ComponentBlock;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractObjectExplorerTreeTransform extends AbstractObjectExplorerTransform
{
	protected boolean populateChildren = false;
	protected static final int INCREMENTAL_FETCH_PREVIOUS = 0;
	protected static final int INCREMENTAL_FETCH_NEXT = 1;

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractObjectExplorerTreeTransform";

	/**
	 * This method will check if we need to render the entire tree. If we are in
	 * the mode of rendering a regular page, we need to render the entire tree.
	 * If this is a iframe request (expanding the root node) then we need to
	 * check if the special request was set from elsewhere.
	 * 
	 */
	protected boolean isRenderEntireTree()
	{
		RequestKeys rk = getAppContext().getRequestKeys();
		// Returns false only for an iframe request with isTreeRequest set to "true" and isLink not
		// "true". A request with isLink "true" always renders the entire tree. For example,
		// isTreeRequest "true" in an iframe with no isLink gives false.
		return !("true".equals(rk.getValue("isTreeRequest")) && isIFrameRequest()) || "true".equals(rk.getValue("isLink"));
	}
	
	/**
	 * Return true if we should render this tree.
	 */
	protected boolean isRenderAsTree()
	{
		// The base class never renders a tree. Subclasses must return true here, or
		// renderEditorContents falls back to renderLayout and renderHiddenInputs.
		return false;
	}
	
	protected TreeView tree;

	public void initializeTransform(Transformable parent)
	{
		super.initializeTransform(parent);
		// The entire-tree flag is fixed here from the current request keys, so a new tree is built
		// on each initialization.
		tree = GuiElementFactory.getInstance().newTreeView(getAppContext());
		tree.setScriptClass("mstrTreeViewImpl");
		tree.setSubObjectType("treeView");
		tree.setRenderEntireTreeIframeReqNotWithstanding(isRenderEntireTree());
		tree.setRenderShell(true);
	}


	public String getDescription()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDescription");
		
		final String description = "This is the Transform that renders "
				+ "the application's Object Explorer in a tree view.";
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDescription", description);
		
		return description;
	}

	/**
	 * Render the actual Folder browser under the specified MarkupOutput
	 * 
	 * @param resultOutput
	 *            the MarkupOutput
	 */
	public void renderEditorContents(MarkupOutput resultOutput)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderEditorContents", resultOutput);
		
		Tag container = getTagsFactory().newTag("div");
		
		if (isRenderAsTree())
		{
		    // The tree branch casts _oeBean to FolderObjectExplorerBean here and to
		    // AllObjectBrowserBean below. A subclass returning true from isRenderAsTree needs a
		    // bean of those types, or the casts throw ClassCastException.
		    tree.setRenderRoot(((FolderObjectExplorerBean) _oeBean).getRenderRoot());
		    if(!isRenderEntireTree())
			{
				try
				{
					// The order matters: the "previous" node goes in before the folder contents
					// and the "next" node after, so the two bracket the page. Any failure is
					// logged, and the root keeps the children added so far.
					tree.setRootTreeNode(createNewNode(((FolderObjectExplorerBean) _oeBean).getFolderBean().getFolderObject(), true));
					// Add a "previous page" option
					tree.getRootTreeNode().addChild(generateIncrementalFetchNode(INCREMENTAL_FETCH_PREVIOUS));
					populateTreeNodes(_oeBean.getContents(true), tree.getRootTreeNode());
					// Add a "next page" option
					tree.getRootTreeNode().addChild(generateIncrementalFetchNode(INCREMENTAL_FETCH_NEXT));
				}
				catch (Exception e)
				{
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderEditorContents", "Cannot locate the root folder " + e);
				}
			}
			else
			{
				tree.setRootTreeNode(constructEntireTree());
				AllObjectBrowserBean bean = ((AllObjectBrowserBean) _oeBean);
				// The starting folder is added under the constructed tree only when it equals the
				// root folder. The null check runs first so equals is never called on null.
				if (bean.allowAllObjectBrowsing() && bean.getStartingFolderID() != null && (bean.getStartingFolderID().equals(bean.getRootFolderID())) )
				{
					WebObjectInfo object = null;
					try
					{
						// 8 is the folder object type
						object = getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource().getObject(bean.getStartingFolderID(), 8, true);
					} catch (WebObjectsException oe)
					{
						Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderEditorContents", "Cannot locate the folder " + oe);		
					}
					TreeNode startingFolder = createNewNode(object, false); // get my folder
					startingFolder.setSelected(true);
					// The starting folder is selected, marked with isSysLink and expanded, and its
					// children are fetched now.
					startingFolder.addExtraArgument("isSysLink", "true");
					tree.getRootTreeNode().addChild(startingFolder);
					startingFolder.addChild(generateIncrementalFetchNode(INCREMENTAL_FETCH_PREVIOUS));
					populateTreeNodes(populateWithChildren(object), startingFolder);		
					startingFolder.addChild(generateIncrementalFetchNode(INCREMENTAL_FETCH_NEXT));
					startingFolder.setExpanded(true);
				}

			}
		}
		
        // Same condition as above: a partial iframe tree request emits only the tree markup. In
        // block mode the tree goes into the "divTreeWait" block, appended before the empty
        // container is rendered.
        if(!isRenderEntireTree() && isRenderAsTree())
        {
        	if(this.isBlockMode())
			{
        		MarkupOutput m = WebBeanFactory.getInstance().newMarkupOutput();
				ComponentBlock block = new ComponentBlock("divTreeWait",m);
				renderTree(m);
				resultOutput.append(block);
			}
			else
			{
				renderTree(container.getContent());				
			}
        }
        else
        {
			renderLayout(container.getContent());
			renderHiddenInputs(container.getContent());
        }
		
		container.render(resultOutput);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderEditorContents");
	}
    
    public void renderTree(MarkupOutput output)
    {
    		output.append(tree.renderElement());
    }

	protected abstract TreeNode constructEntireTree();
	
	/**
	 * Populate a TreeNode with treeNodes created from the WebDisplayUnitsList specified
	 * 
	 * @param units a list of analysis units
	 * @param parent the Parent folder of contained objects. It first needs to
	 *            be initialized as a node (!)
	 */
	protected void populateTreeNodes(List units, TreeNode parent)
	{

		// The list must hold WebObjectInfo entries. A shortcut is resolved to its target only for
		// the subtype filter. The node is still built from the original entry, so it keeps the
		// shortcut's own ID.
		for (int i = 0; i < units.size(); i++)
		{
			WebObjectInfo h = (WebObjectInfo)units.get (i);
			// 18 is the shortcut object type
			if (h.getType() == 18)
				h = ((WebShortcut)h).getTarget();
			if ((h.getSubType () != 776) &&
				(h.getSubType() != 777) &&
				(h.getSubType() != 779)
			   )
				parent.addChild(createNewNode(units.get(i), false));
		}
	}

	protected TreeNode createNewNode(Object item, boolean isExpanded)
	{
		// item must be a WebDisplayUnit, or this cast throws.
		TreeNode iterator = newTreeNode((WebDisplayUnit) item);
		iterator.setExpanded(isExpanded);
		return iterator;
	}
	
	/** 
	 * Generate next folder or prior folder node to bring more entries to those folders
	 */
	protected TreeNode generateIncrementalFetchNode(int option)
	{
		return null;
	}
	
	protected TreeNode newTreeNode(WebDisplayUnit node)
	{
		TreeNode nodeTree = new TreeNode();
		
		nodeTree.setDisplayName(getUnitName(node));
		nodeTree.setID(node.getID());
		
		WebEvent event = getBrowseEvent();
		if (event != null)
		{
			event.setArgumentValue(98001, node.getID());
			nodeTree.setWebEvent(event);
		}
		nodeTree.setCssClass(getCssName(node));
		
		// if the tree is already built (an incoming tree request), add each of its branches
		if (node.getDisplayUnitType() == 8)
		{
			// With populateChildren set, children are fetched eagerly and recursively through
			// populateTreeNodes, and an empty folder becomes a leaf. Without it, a folder is
			// always marked expandable and its contents are not read.
			if (populateChildren)
			{
				List nodeItems = populateWithChildren(node);
				if (nodeItems.size() != 0)
				{
					this.populateTreeNodes(nodeItems, nodeTree);
					nodeTree.setLeaf(false);
				}
				else
				{
					nodeTree.setLeaf(true);
				}
			}
			else
			{
				nodeTree.setLeaf(false);
			}
		}
		// if not a folder, it must be a leaf
		else
		{
			nodeTree.setLeaf(true);
		}
		
		return nodeTree;
	}
	
	protected TreeNode newTreeNodeLink(WebDisplayUnit node)
	{
		TreeNode nodeTree = new TreeNode();
		
		nodeTree.setDisplayName(getUnitName(node));
		nodeTree.setID(node.getID());
		// Link nodes are always leaves. isLink is added only when a browse event exists; this is
		// the flag isRenderEntireTree checks.
		nodeTree.setUseIFrame(isIFrameEnabled());
		WebEvent event = getBrowseEvent();
		if (event != null)
		{
			event.setArgumentValue(98001, node.getID());
			nodeTree.addExtraArgument("isLink","true");
			nodeTree.setWebEvent(event);
		}
		nodeTree.setCssClass(getLinkCssName(node));
		nodeTree.setLeaf(true);

		return nodeTree;
	}
	
	/**
	 * Collect the child units of the specified folder. 
	 */
	protected List populateWithChildren(WebDisplayUnit currentFolder)
	{
		List nodeItems = new ArrayList();
		try
		{
			// Details are loaded before reading the child units. A folder with no children gives
			// an empty list. A WebObjectsException is logged and gives null.
			currentFolder.addDetails(true);
			WebDisplayUnits unitsList = currentFolder.getChildUnits();
			for (int i = 0; i < unitsList.size(); i++)
			{
				nodeItems.add(unitsList.get(i));
			}
			return nodeItems;
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "populateWithChildren", "Cannot populate children in tree for object " + currentFolder.getID(), e);
		}
		return null;
	}
	
	protected void addLinks(TreeNode node)
	{
		List links = _oeBean.getLinks();
		
		for(int i=0;i<links.size();i++)
		{
			node.addChild(newTreeNodeLink((WebDisplayUnit) links.get(i)));
		}
	}
 
	/**
	 * Obtain the link CSS name
	 */
	protected abstract String getLinkCssName(WebDisplayUnit item);
	
	protected abstract boolean shouldRenderLinks(TreeNode node);

}
