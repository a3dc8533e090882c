package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.app.gui.TreeView;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.SysFolderBlackListHelper;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.List;

/**
 * This transform class is the common class that implements any tree browsing of folder contents.
 */
public class FolderTreeTransform extends FolderViewTransform 
{
    private boolean populateChildren; //Whether folder nodes load their children eagerly.
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderTreeTransform";
    protected TreeView tree;	    
    private static final String TREE_NAME_PREFIX = "tree_";
    
    //Bean name used when looking up parent folder beans.
    protected static final String DUMMY_BEAN_NAME = "bean_name";

    protected FormalParameter anchorTargetForNonFolderBrowseEvents = 
    		addFormalParameter("anchorTargetForNonFolderBrowseEvents", 1, "", 
    				"This is used to set the anchor target on the link for non-folder leaf nodes ");
    
    {
    	populateChildren = false;
        this.setAnnotation((FormalParameter) this.anchorTargetForNonFolderBrowseEvents, 
        		FormalParameterAnnotation.USABLE);    	
    }
    
    public FolderTreeTransform()
    {
        super();        
    }
    
    public void initializeTransform(Transformable component)
    {
    	super.initializeTransform(component);
    	// A new tree is built on every initialize. renderList and renderEmptyList rely on this
    	// having run first.
    	tree = GuiElementFactory.getInstance().newTreeView(getAppContext());       
        // Setting web component
        tree.setWebComponent((WebComponent) component);
        // This calls super.getID() and bypasses the override below, which returns "divTreeWait"
        // for iFrame requests.
        tree.setName(TREE_NAME_PREFIX + super.getID());                    
        tree.setScriptClass("mstrFolderTreeViewImpl");
        
        // The parameter value is read once, at initialize time.
        tree.getJSONGenerator().setProperty("anchorTarget", (String)this.anchorTargetForNonFolderBrowseEvents.getValue());
        
        // True unless this is an iFrame request, which matches getRenderEntireTree().
        boolean useiFrameForFullTree = getRenderEntireTree();
        if (useiFrameForFullTree)       	
        	tree.setRenderEntireTreeIframeReqNotWithstanding(true);
        else
        	tree.setRenderEntireTreeIframeReqNotWithstanding(false);        
        addScriptDependencies(); 
        
    }	            

    /**
     * Method to add script dependencies that are required by the tree view class and its parent classes.
     */
    protected void addScriptDependencies() 
    {
    	tree.addScriptDependency("mstrFolderActions.js", "mstrFolderActionsScript");    	
    	tree.addScriptDependency("mstrTreeViewImpl.js", "mstrTreeViewImplScript");
    	tree.addScriptDependency("mstrFolderTreeViewImpl.js", "mstrFolderTreeViewImplScript");
    }

    /**
     * Overrides the super's renderList method. Populates the tree with the sorted list of objects,
     * or with the entire tree path, and renders it.
     *
     * @param output
     */
    public void renderList(MarkupOutput output)
    {    	
    	if (!getRenderEntireTree())
    		//Populates tree nodes, and sets the parent under which the sub-tree has to be populated as the tree view's rootTreeNode.
    		populateTreeNodes(getSortedList(), tree.getRootTreeNode());
    	else
    	{
    		TreeNode parent_node = tree.getRootTreeNode();
    		TreeNode entireTree = constructEntireTree();
    		// Only the children of the returned node are added, not the node itself, so the
    		// topmost folder in the returned chain never appears as a node.
    		for (int i=0; i < entireTree.getChildCount(); i++) //Add all the nodes of entireTree (which is actually a path of 
    			//folders down to the current folder) to the root node of the tree.
    		{
    			parent_node.addChild(entireTree.getChild(i));
    		}
    	}
        renderTree(output, tree);
    }
    
    /**
     * Method to check whether the entire tree needs to be rendered or only
     * the first level. First level for a folder is its sub-folders and objects within that folder. 
     *
     */
    protected boolean getRenderEntireTree()
    {
        if (this.isIFrameRequest()) //Only the first level is rendered for an iFrame request.
        	return false;
        
        return true;
    }

    /**
     * Adds the 'folderBeanPath' property to JSON data of the tree - this attribute gives the folder path
     * of the current folder contents that needs to be populated in the tree. Then, calls renderElement
     * of the tree JS class. 
     * @param output
     * @param tree
     */
	protected void renderTree(MarkupOutput output, TreeView tree)
	{
	    // The path tells the client which folder's contents to fill in.
	    tree.getJSONGenerator().setProperty("folderBeanPath", this.getFolderBean().getPath());	        
	    output.append(tree.renderElement());	    
	}
	

    /**
     * Creates a collapsed tree node for each object in the list and adds it to the given node.
     * 
     * @param treeNodeList - the objects to add
     * @param root - the node that receives the new child nodes
     */
    protected void populateTreeNodes(List treeNodeList, TreeNode root)
    {    	
        for (int i = 0; i < treeNodeList.size(); i++)
        {            
        	// Siblings are created collapsed, in list order.
        	root.addChild(createNewNode(treeNodeList.get(i), false));	             	        	
        }    	
    }
    
    /**
     * No object is suppressed in the tree.
     */    		
    protected boolean suppressObject(int i)
    {    	
    	return false;    	
    }

    /**
     * Always continues building the tree beyond the given folder.
     */
    protected boolean traverseBeyondFolder(WebFolder folder, TreeNode node)
    {
    	return true;
    }

    /**
     * This method creates a Tree Node with below properties.
     * Sets ID and DisplayName to TreeNode.
     * Sets data: objects extra arguments such as (isSC, isLink, permissions etc) to TreeNode
     * Sets the expanded state of the TreeNode.
     * For a shortcut, uses its target for the remaining arguments.
     */
    protected TreeNode createNewNode(Object obj, boolean isParent)
    {
        // Every list element must be a WebObjectInfo, or the cast fails.
        WebObjectInfo objInfo = (WebObjectInfo) obj;
        TreeNode tn1 = newTreeNode(objInfo);
       
        // The shortcut's own ID is recorded before objInfo is switched to the target, so every
        // later permission flag describes the target. A shortcut node is always a leaf, even when
        // its target is a folder.
        if (objInfo.getType() == 18) 
        {
        	tn1.extraArguments().put("isSC", "true");
            tn1.extraArguments().put("sc_id", objInfo.getID());
            objInfo = ((WebShortcut) objInfo).getTarget();                  
            tn1.setLeaf(true);
        }
        else        
            tn1.extraArguments().put("canRn", String.valueOf(objInfo.isFeatureAvailable("object-update")&& objInfo.getType() != 18));   
            
    	// Only folders on the path to the current folder are built expanded.
    	tn1.setExpanded(isParent); 
    	// Non-folder objects are marked as links, and folders get the remove-child permission
    	// instead.
    	if(objInfo.getType() != 8){
            tn1.extraArguments().put("isLink", "true");
    	}
    	else
    		tn1.extraArguments().put("canRvCh", String.valueOf(objInfo.isFeatureAvailable("folder-remove-child")));
    	
    	tn1.extraArguments().put("canDel", String.valueOf(this.canDelete(objInfo)));
        tn1.extraArguments().put("canMv", String.valueOf(objInfo.isFeatureAvailable("object-move")));
        tn1.extraArguments().put("canCrSh", String.valueOf(objInfo.isFeatureAvailable("object-create-shortcut")));
        tn1.extraArguments().put("canCopy", String.valueOf(this.canCopy(objInfo)));
        
        return tn1;
    }
    
    /**
     * Returns the type of system folder for a given {@link WebFolder}, or 0 if it is none of the checked ones.
     * @param wf
     * @return
     */
    protected int getSysFolderName(WebFolder wf)
	{
		int sysFName = 0;
    	try
    	{
	    	// The first match wins, checked in the order 20, 23, 7. If a check throws, 0 is
	    	// returned, because nothing is assigned before a check succeeds.
	    	if(wf.isNamedFolder(20))
	    		sysFName = 20;
	    	else if(wf.isNamedFolder(23))
	    		sysFName =  23;
	    	else if(wf.isNamedFolder(7))    	
	    		sysFName = 7;
    	}catch(WebObjectsException woe)
    	{
    		// Can't retrieve the system folder name
    		Log.logger.logp(Level.WARNING, CLASS_NAME, "getSysFolderName", "Error retrieving system folder name", woe);
    	}
    	
    	return sysFName;
	}
    
    /**
     * Given the system folder type, return the localized folder name, or an empty string for other types.
     * @param i_sysFol - the system folder type.
     * 
     * @return - the system folder name.
     */
    protected String getSysFolderDisplayName(int i_sysFol)
    {
    	// Any other type, including 0, yields an empty name.
    	String displayName = "";
    	switch(i_sysFol)
    	{    	
    		case 7:
    		{
    			displayName = getDescriptor(2); //Use localization
    		    break;
    		}
    		case 20:
    		{
    			displayName = getDescriptor(3); //Use localization
                break;
    		}
    		case 23:
    		{
    			displayName = getDescriptor(1380); //Use localization
                break;
    		}    		
    		default:
    		{
    			break;
    		}
    	}
    	
    	return displayName;
    }

    /**
     * Given the system folder type, return the TreeNode corresponding to that system folder.
     * 
     */
    protected TreeNode getSysFolderNode(int i_sysFol) throws WebObjectsException 
    {
    	TreeNode sysFolderTn = null;
	    // This needs an active session, and lookup failures propagate as WebObjectsException.
	    WebObjectSource objSource = getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource();
	    String sysFolID = objSource.getFolderID(i_sysFol);
	    WebObjectInfo sysFolObj = objSource.getObject(sysFolID, 8);
	    // Flags are set before populate() so the load runs with them.
	    sysFolObj.setFlags(64);
	    sysFolObj.populate();
	    sysFolderTn = createNewNode(sysFolObj, false);    	    	
	    // This replaces the object name set by newTreeNode. A type without a localized name gets
	    // an empty label.
	    sysFolderTn.setDisplayName(getSysFolderDisplayName(i_sysFol));
	    
    	return sysFolderTn;
    }
    
    
    /**
     * Constructs the tree structure from the current folder up towards the root
     * and then returns the top node of that path, which is a chain of
     * TreeNode objects with the parent-child relationship.    
     */
    protected TreeNode constructEntireTree() 
    {
    	FolderBean startingFolder = getFolderBean(); //Gets the current folder for which we have to construct the tree.    	
    	
    	TreeNode current_child = null, current_parent = null;
    	String excludeFolderID = "";
    	FolderBean myFolder = null;
    	WebFolder parent_myFolder = null;
    	try 
    	{
    		if(SysFolderBlackListHelper.isFolderIDInBlackList((WebIServerSession) startingFolder.getSessionInfo(), startingFolder.getFolderObject().getID()))
    		{
    			// current_parent is still null here, so a blacklisted starting folder yields null.
    			return current_parent;
    		}
    		current_child = createNewNode(startingFolder.getFolderObject(), true); //Construct an expanded TreeNode for the starting folder

    		// load the direct children
    		if (this.getSortedList()==null || this.getSortedList().size() == 0){	    		
				current_child.setUseIFrame(true);
                current_child.setLeaf(true);
                current_child.setExpanded(false);
			}else{
				populateTreeNodes(getSortedList(), current_child);
    		}
    		
    		current_parent = current_child; //Assign current_child to be current_parent. 
    		//Or in other words, in the first run, a parent contains a child node, which itself has a list of children of its own.
    		
    		if (!traverseBeyondFolder(startingFolder.getFolderObject(), current_parent))
    			return current_parent;
    			    		
    		// Walks up one parent folder per pass. Each pass wraps the subtree built so far in an
    		// expanded node for the parent, so the result is a chain of expanded folders with
    		// their siblings listed at each level.
    		for (;;)
    		{
    			if (startingFolder.getParentFolderBean(DUMMY_BEAN_NAME) != null)
    			{
    				excludeFolderID = startingFolder.getFolderObject().getID();
    				myFolder =  startingFolder.getParentFolderBean(DUMMY_BEAN_NAME);
    				parent_myFolder = myFolder.getFolderObject();
    			}
    			else
    				break;
    			current_child = createNewNode(parent_myFolder, true);

    			boolean itemAddedAlready = false; 
    			if (!parent_myFolder.isHidden())
    			{	        			    			
    				for (int i=0; i < parent_myFolder.getChildCount(); i++) 
    				{
    					// The previous subtree takes the place of the folder we came from, so it
    					// keeps its position among its siblings instead of getting a fresh
    					// collapsed node.
    					if (parent_myFolder.get(i).getID().equals(excludeFolderID))
    					{
    						current_child.addChild(current_parent);
    						itemAddedAlready = true;
    					}
    					else
    					{
    						current_child.addChild(createNewNode(parent_myFolder.get(i), false));
    					}
    				}
    			}
    			// This covers a hidden parent, whose children are not listed, and a parent whose
    			// list lacks the child. Either way the path subtree is still attached, at the end.
    			if (!itemAddedAlready)
    				current_child.addChild(current_parent);
    			//The top-most folder is not included in the returned path.
    			if(myFolder.getParentFolderBean(DUMMY_BEAN_NAME) == null)
    			{
    				break;
    			}
    			current_parent = current_child; //Assign current_child to be current_parent. 
    			//Or in other words, in the first run, a parent contains a child node, which itself has a list of children of its own.
    			startingFolder = myFolder;
    			if (!traverseBeyondFolder(parent_myFolder, current_parent))
    				return current_parent;    			
    		}    		
    	} catch (WebBeanException wbe)
    	{
    		// On failure, the partial path built so far is returned. It is null if the failure
    		// came before the starting node was assigned.
    		Log.logger.logp(Level.WARNING, CLASS_NAME, "constructEntireTree", "Error constructing tree", wbe);    		
    	} 

    	return current_parent;
    }
    
    /**
     * Creates a tree node for the given object, using the target of a shortcut.
     * Folders are leaves only if their children are loaded and turn out empty.
     * 
     * @param webObjectInfo
     * @return
     */
    protected TreeNode newTreeNode(WebObjectInfo webObjectInfo) {
    	TreeNode tNode = new TreeNode();
    	
    	// Sets the nodes's css
        tNode.setCssClass(getCssName(webObjectInfo));
    	WebObjectInfo obj = webObjectInfo;
    	// For a shortcut, use its target.
    	if(obj.getType() == 18 && obj.getType() == 18)
    		obj = ((WebShortcut) obj).getTarget();
    	
    	if(obj.isHidden()){
    		// A hidden object gets the ID "none" and a localized label, with no web event, but its
    		// type and subtype are still recorded.
    		tNode.setID("none");
    		tNode.setDisplayName(getDescriptor(646));    //HIDDEN    		
    	}else{
    		tNode.setID(obj.getID());
    		tNode.setDisplayName(obj.getDisplayName());
    		tNode.setWebEvent(this.getEvent(obj));
    	}
    	tNode.extraArguments().put("type", "" + obj.getType());
        tNode.extraArguments().put("subtype", ""+obj.getSubType());
        if(obj.getDisplayUnitType() == 8) {
        	// With populateChildren false, as the initializer sets it, folders are marked non-leaf
        	// so they stay expandable without loading their contents.
        	if (populateChildren) { // Load the folder's children right away.
	    		List toClearNode = populateFolder((WebFolder)obj); 
	    		// A failed load in populateFolder returns null, which makes the folder a leaf.
	    		if(toClearNode == null || toClearNode.size() == 0){
        			tNode.setLeaf(true); 		
	    		}else{			    			
	    			populateTreeNodes(toClearNode, tNode);
	    			tNode.setLeaf(false);
	    		}
        	}
        	else
        		tNode.setLeaf(false);
        }else{
    		if(obj.getType() == 18)
    			tNode.setWebEvent(this.getEvent(((WebShortcut)obj).getTarget()));    			
    		else
    			tNode.setWebEvent(this.getEvent(obj));
    		tNode.setLeaf(true);	
    	}	    	        	    	
    	return tNode;    	
	}
    
    
    /**
     * Loads the folder's details and returns the sorted list, or null if loading fails.
     * 
     * @param folder
     * @return
     */
    private List populateFolder(WebFolder folder)
	{
		try {
			folder.addDetails(true);
			return getSortedList();
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "populateFolder", e.getMessage());
		}
		return null;
	}	   
    
    public String getID()
    {
    	// iFrame requests always report the fixed ID "divTreeWait".
    	if (!getRenderEntireTree())
    		return "divTreeWait";
    	else
    		return super.getID();
    }
    
	/**Returns the Description
	*/
    public String getDescription()
    {    
    	return "This Transform enables folder browsing using a tree gui-component.";
     }
    
    public void renderEmptyList(MarkupOutput output, WebFolder folder)
    {
    	// For an iFrame request, an empty folder renders nothing.
    	if (getRenderEntireTree()) //An empty folder still shows the tree path down to it.
    	{
    		TreeNode parent_node = tree.getRootTreeNode();
    		TreeNode entireTree = constructEntireTree();
    		for (int i=0; i < entireTree.getChildCount(); i++) //Add all the nodes of entireTree (which is actually a path of 
    			//folders down to the current folder) to the root node of the tree.
    		{
    			parent_node.addChild(entireTree.getChild(i));
    		}
    		output.append(tree.renderElement());  
    	}
    }

}
