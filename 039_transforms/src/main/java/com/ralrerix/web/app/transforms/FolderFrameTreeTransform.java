package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.beans.FolderFrameBean;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.app.gui.TreeView;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/*
* Server side implementation of the folder tree that appears in the left pane
* of the folder frame. Besides the folder tree, it adds the folder links of the
* default toolbar location to the left pane.
*/
public class FolderFrameTreeTransform extends FolderTreeTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderFrameTreeTransform";
    
    private FolderFrameBean fbb;    
    
    protected Hashtable<Integer,Boolean> rootFoldersOnDisplay;
    protected FormalParameter visibleRootFolders;
    /**
     * Constructor.
     */    
    public FolderFrameTreeTransform()
    {        
        //Flags all folder types that represent the top level System Folders available to the user.
    	rootFoldersOnDisplay = new Hashtable<Integer,Boolean>();

        // Every root type checked in createRootLevelFolders must have an entry here, because those
        // checks unbox the stored value.
        rootFoldersOnDisplay.put(7, false);
        rootFoldersOnDisplay.put(20, false);
        rootFoldersOnDisplay.put(23, false);
   
    	// parameter for holding visible root folders
    	visibleRootFolders = addFormalParameter("visibleRootFolders", 1, "7,20,23",
    					"Indicates which root folders are visible, with format folder names seperated by comma");
    	setAnnotation( visibleRootFolders, FormalParameterAnnotation.USABLE);
        
    }
   
    /**
     * Used to overload the scripting methods and properties.
     * 
     */
    protected void addScriptDependencies () {
        tree.setScriptClass("mstrFolderFrameTreeViewImpl");
        tree.addScriptDependency("mstrFolderActions.js","mstrFolderActionsScript");
        tree.addScriptDependency("mstrFolderFrameTreeViewImpl.js","mstrFolderFrameTreeViewImplScript");
        tree.addScriptDependency("mstrFolderTreeViewImpl.js","mstrFolderTreeViewImplScript");
        tree.addScriptDependency("mstrTreeViewImpl.js","mstrTreeViewImplScript");
    }   
    
    /**
     * This method is used to determine whether the result of the current request needs to provide the full hierarchical data structure 
     * or a partial set of data structure. 
     * 
     * @return true: full hierarchical data structure needs to be generated.
     * 		   false: we do not need the full hierarchical data structure
     */
    protected boolean getRenderEntireTree() {
        // Also fills fbb, which renderTree later reads directly through fbb.getRoot().
        fbb = getFolderFrameBean();
        boolean fullTree = false;
        
        // Anything other than an iframe request always gets the full tree. An iframe request gets
        // it only when the bean asks for it.
        if ((isIFrameRequest() && fbb.getRenderEntireTree()) || !isIFrameRequest()) {
            fullTree = true;
        } 
    	return fullTree;
    }
    
    /**
     * Caches the result in fbb. The loop has no end condition other than a successful cast, so a
     * parent chain without a FolderFrameBean either loops at the null parent or fails.
     */
    private FolderFrameBean getFolderFrameBean() {
        if(fbb == null){
            boolean foundRoot = false;
            ObjectBean bean = (ObjectBean)_bean;
            // walk up the bean parents until the folder frame bean is found
            while(!foundRoot)
            {
                try {
                    // A null parent casts without error, so fbb can be set to null here and the
                    // loop stops.
                    fbb = (FolderFrameBean)bean.getParent();
                    foundRoot = true;
                } catch (ClassCastException e) {
                    bean = (ObjectBean)bean.getParent();
                }
            }
        }

        return fbb;
    }
    
    /**
     * Renders the tree view followed by the script that expands the current folder.
     * 
     * @param output
     * @param view 
     */
    protected void renderTree(MarkupOutput output, TreeView view) {
        String popupRootID = "";
        WebFolder wf = null;

        // find the root ID of the popup frame

        try {
            // If this fails, wf stays null and popupRootID stays "". The getEvent(wf) call below
            // then dereferences null.
            wf = getFolderBean().getFolderObject();
            popupRootID = wf.getID();
        } catch (WebBeanException ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME
                    , "renderTree", "Couldn't retrieve folder object from folder bean", ex);
        }

        view.getJSONGenerator().setProperty("beanPath", getEvent(wf).getSource().getPath( ));
        view.getJSONGenerator().setProperty("folderBeanPath", getFolderBean().getPath( ));
        
    	view.getJSONGenerator().setProperty("differentiateExpandSelect","true");
		
  		// The server, project and port properties are set only when the root is a
  		// ServletWebComponent, so the client script must handle them being absent.
  		if (fbb.getRoot()  instanceof ServletWebComponent) {
  			ServletWebComponent root = (ServletWebComponent) fbb.getRoot();
  			// URL-encoded as UTF-8, so a name containing a quote or space is escaped before it
  			// reaches the client.
  			view.getJSONGenerator().setProperty("serverName", getEncodedStr(root.getCurrentServer()));
  			view.getJSONGenerator().setProperty("projectName", getEncodedStr(root.getCurrentProject()));
  			view.getJSONGenerator().setProperty("portNum", root.getCurrentPort());
  		}
        
        if (getRenderEntireTree()) {
        	addShortcutLinks(view.getRootTreeNode());
        }
        
        // The height comes from the browser setting "ltH". If that setting is missing, the style
        // text contains "null".
        view.setStyle("height:" + getAppContext().getBrowserSettings().getValue("ltH")+"px;");
        output.append(view.renderElement());
        
        // the placeholder div is only needed when the full hierarchical data structure is generated.
        if (getRenderEntireTree()) {
        	renderPlaceHolderDivTag(output);
        }

        
        Tag tag = getTagsFactory().newScriptTag();
        // The view name and folder ID are put into the script without escaping. A quote in either
        // would break the generated JavaScript.
        tag.getContent().append("if (typeof(ralrerix) != 'undefined') {" +
        		"var bone = ralrerix.bone('" + view.getName( ) + "'); if (bone != null){" +
        		" bone.expandTreeNode('" + popupRootID + "'," + getFolderFrameBean().getHighlightFolderOnLoad( ) + "); }" + 
        		"}"); 
        tag.render(output);
        
    }
   
    /**
     * This method determines whether this folder object needs to be hidden.
     * 
     * @param objectType type of the folder 
     * @return true: suppress the folder
     * 		   false: we need this folder
     */
    protected boolean suppressObject (int objectType) {
    	// Only type 18 is hidden. Every other type is shown.
    	if (objectType == 18) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Adds the folder links of the default toolbar location as leaf nodes.
     * 
     * @param rootTreeNode The root tree node to which all sub-nodes (leaf nodes/sub-trees) should be added.
     */
    public void addShortcutLinks(TreeNode rootTreeNode) {       
        SimpleList objectList = 
        getAppContext().getPageManager().getFolderLinkList().getFolderLinks(12,
                "default");
        // Empty entries in the list are skipped. A link whose folder cannot be resolved still
        // reaches createNewNode.
        for(int i=0; i<objectList.size(); i++) {
            FolderLink link = (FolderLink) objectList.item(i);    
            if(link != null) {
                WebFolder webFolder = (WebFolder) link.getWebFolderObject(getAppContext());
                
                TreeNode moNode = createNewNode(webFolder, false);
                moNode.setLeaf(true);
                moNode.setCssClass(getFolderLinkClasses(webFolder));
                rootTreeNode.addChild(moNode);
            }
        }
    }

    /**
     * This method decides whether the tree display needs to be moved beyond the folder
     * 
     * @param parent WebFolder which is going to be analyzed
     * @param node TreeNode which was a representation of parent WebFolder
     * 
     * @return true for moving ahead and display only the child folder.
     *         false if the parent node name needs to be changed.
     */
    protected boolean traverseBeyondFolder(WebFolder parent, TreeNode node) {
		boolean value = true;
		int sysFolderType = getSysFolderName(parent);
		if (sysFolderType > 0) {
		    node.setDisplayName(getSysFolderDisplayName(sysFolderType));
		    
		    // Records that this root folder is already shown by the built tree, which
		    // createRootLevelFolders reads afterwards. Entries are set only to true and never
		    // cleared on this instance.
		    rootFoldersOnDisplay.put(sysFolderType, true);
		    value = false;
		}
		return value;
	}
   
    
    /**
     * This method gets the class names that should be applied to the css class.
     *  
     * @param webObjectInfo WebObjectInfo which is under consideration
     * @return String The css class name of the folder.
     */
    protected String getFolderLinkClasses(WebObjectInfo webObjectInfo) {
        String className = null;
        // Only type 8 gets a class. Any other type returns null, which is passed on to
        // setCssClass.
        switch (webObjectInfo.getType()) {
            case 8:
                try {
                    WebFolder folder = (WebFolder)webObjectInfo;
                    if (folder.isNamedFolder(20)) {
                        className = "fmr_sc";
                    } else if (folder.isNamedFolder(19)) {
                        className = "fmo_sc";
                    } else if (folder.isNamedFolder(26)) {
                        className = "fa_sc";
                    } else if (folder.isNamedFolder(31)) {
                        className = "fh_sc";
                    } else if (folder.isNamedFolder(5)) {
                        className = "fm_sc";
                    } else {
                        className = "f_sc";
                    }
                } catch (Exception e) {
                    className = "f_sc";
                }
                break;
        }        
        return className;
    }
    
    
    /**
     * Returns a WebEvent object with all necessary arguments set.
     * 
     * @param webObjectInfo The WebObjectInfo object for which the event is to be created.
     * @return WebEvent The event or NULL if no event is required.
     */
    public WebEvent getEvent(WebObjectInfo webObjectInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"getEvent", webObjectInfo);
        }
        String objectID = webObjectInfo.getID();
        int objectType = webObjectInfo.getType();
        int objectRights = webObjectInfo.getAccessGranted();
        WebEvent event = null;

        switch (objectType) {
            case 8: {
                // Bit 4 of the access mask decides whether browsing is allowed. For example,
                // rights 5 (binary 101) allow browsing, but 3 do not. Without it the event is
                // null, and callers that use getSource() on the result would fail.
                boolean browsePrivilege = (((objectRights & 4) > 0) ? true : false);
                
                if (browsePrivilege) {
                    // get event from appropriate bean for viewing folders
                    event = getFolderBean().getWebEvent(93002);

                    if (event != null) {
                        // set folder ID argument
                        event.setArgumentValue(93201, objectID);
                    }
                }
                break;
            }
            default: {
                // delegate to superclass
                event = super.getEvent(webObjectInfo);
                break;
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME,"getEvent", event);
        }
        return event;
    }
    
    /**
     * This method is to construct a div of the tag
     * to show the wait page while user expands a folder that is not loaded yet
     * 
     * @param output The MarkupOutput object where the markup should be rendered to.
     */
    private void renderPlaceHolderDivTag(MarkupOutput output) {     
    	Tag divTag = getTagsFactory().newDivTag();
    	// The client finds this div by its id "divTreeWait". It starts hidden.
    	divTag.setId("divTreeWait");
    	divTag.setCssClass("hide");
    	divTag.setAttribute("iframe", "true");
    	divTag.render(output);  
    }
    @Override
    public void renderList(MarkupOutput output) {        
        // A partial request only fills in the nodes of the sorted list. The root folders and
        // shortcut links are added only for the full tree.
        if (!getRenderEntireTree()) {
        	populateTreeNodes(getSortedList(), tree.getRootTreeNode());
        }
        else
        {
        	// root level folders are only created when the full data structure tree is needed
        	createRootLevelFolders();        	
        }
        renderTree(output, tree);
    }
    
    public void renderEmptyList(MarkupOutput output, WebFolder folder) {     
        
        // we build the full tree if we need to        
    	if (getRenderEntireTree()) {
			createRootLevelFolders();
			
			tree.getJSONGenerator().setProperty("beanPath", getEvent( folder ).getSource().getPath( ));
			tree.getJSONGenerator().setProperty("folderBeanPath", getFolderBean().getPath( ));
    		tree.getJSONGenerator().setProperty("differentiateExpandSelect","true");
			
	    	addShortcutLinks(tree.getRootTreeNode());
			
	    	output.append(tree.renderElement());   
	    	
	    	renderPlaceHolderDivTag(output);
	    	            
    	}
    	else
    	{         
            Tag divTag = getTagsFactory().newDivTag();
            // Writes a small div with placeholder text so that a partial response still has
            // content.
            divTag.addTextChild("_");
            divTag.render(output);
    	}   	
        
        Tag tag = getTagsFactory().newScriptTag();
        tag.getContent().append("if (typeof(ralrerix) != 'undefined') {" +
        		"var bone = ralrerix.bone('" + tree.getName( ) + "'); if (bone != null) {" +
        		" bone.expandTreeNode('" + folder.getID( ) + "'," + getFolderFrameBean().getHighlightFolderOnLoad( ) + "); }" +
        		"}");
    	
        tag.render(output);
        
    }

    /**
     * This method should be called if we need to build the full hierarchical data structure
     *
     */
    protected void createRootLevelFolders() {

    	TreeNode rootNode = tree.getRootTreeNode();
    	TreeNode tNode;
    	boolean processed = false;
    	// The tree is built before the flags are read, so traverseBeyondFolder can mark in
    	// rootFoldersOnDisplay which root folder the current path runs through. The checks below
    	// depend on that order.
    	TreeNode tmpNode = constructEntireTree(); 
    	
        try {
            // The parameter is split on commas with no trimming, so "7, 20" leaves " 20", which
            // matches nothing. Only the exact tokens "7", "20" and "23" add a root node.
            List flags = Arrays.asList(getStringValue(visibleRootFolders).split(","));
            
            // 1.System Folder 
            if (flags.contains(String.valueOf(7))) {
            	// get() unboxes, so this relies on the constructor having put keys 7, 20 and 23. A
            	// key missing from the map would throw NullPointerException here.
            	if (!rootFoldersOnDisplay.get(7)) {
                	tNode = getSysFolderNode(7); 
                } else {
                	// When the built tree already starts at this root folder, it takes the place
                	// of a fresh system folder node. This keeps the same folder from being added
                	// twice.
                	tNode = tmpNode; 
                	processed = true;
                }	
                tNode.setCssClass(tNode.getCssClass() + " shared");
                tNode.setExpanded(false);
                rootNode.addChild(tNode);
            }
            
            // Without this feature only the 7 root can appear, even when 20 or 23 are listed in
            // the parameter.
            if (getFolderFrameBean().isFeatureAvailable("profile-reports")) {
                // My Reports & My Objects
                 if (flags.contains(String.valueOf(20))) {
                     if (!rootFoldersOnDisplay.get(20)) {
                         tNode = getSysFolderNode(20);
                     } else {
                         tNode = tmpNode;
                         processed = true;
                     }
                     tNode.setCssClass(tNode.getCssClass() + " myReports");
                     tNode.setExpanded(false);
                     rootNode.addChild(tNode);
                 }

                 if (flags.contains(String.valueOf(23))) {
                     if (!rootFoldersOnDisplay.get(23)) {
                         tNode = getSysFolderNode(23);
                     } else {
                         tNode = tmpNode;
                         processed = true;
                     }
                     tNode.setCssClass(tNode.getCssClass() + " myObjects");
                     tNode.setExpanded(false);
                     rootNode.addChild(tNode);
                 }           
            }

            
            // If no visible root folder took the built tree, it is added as its own child. Nothing
            // is lost when the current path lies outside the listed roots.
            if (!processed) {
            	rootNode.addChild(tmpNode);
            }
            
        } catch (WebObjectsException ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME
                    , "createRootLevelFolders",
                    "Couldn't create System Folder tree node", ex);
        }
    }
    
    /**
     * This method is used to render information for an error request. 
     * Only IFrame requests are transformed.
     * 
     * @param output Handle to the markup stream. 
     */
    public void transformForRequestInError(MarkupOutput output)  {
        
        // if the request is not a popup frame (i.e IFrameRequest), then we do not want to transform
        if (!isIFrameRequest()) {
            return;
        }
        super.transformForRequestInError(output);
    }
    
    private String getEncodedStr(String str) {
    	String encstr =str;
    	// Empty or null input is returned as it is, without encoding.
    	if (StringUtils.isEmpty(str)) {
    		return str;
    	}
		try {
			encstr = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encstr = str;
		}
    	return encstr;
    }
 }
