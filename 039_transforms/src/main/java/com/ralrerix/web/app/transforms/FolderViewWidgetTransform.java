package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FlattenedTreeNode;
import com.ralrerix.utils.GenericTreeNode;
import com.ralrerix.utils.MutableTreeNode;
import com.ralrerix.utils.MutableTreeNodeImpl;
import com.ralrerix.utils.PreorderEnumeration;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebLink;
import com.ralrerix.web.objects.WebLinkItems;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Transform that renders the contents of a folder for the folder widget.
 */
public class FolderViewWidgetTransform extends FolderViewTransform
{
    /**
     * Fully qualified class name, passed to the logger as the source class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderViewWidgetTransform";

    /**
     * Constructor registers the formal parameters
     */
    public FolderViewWidgetTransform()
    {
        // The include flags all default to Boolean.TRUE, so ancestor, owner, time and folder
        // details are rendered unless a parameter turns them off.
        includeAncestorInfo = addFormalParameter(	FP_INCLUDE_ANCESTOR_INFO, 
        											4, 
        											Boolean.TRUE,
													"Indicates whether ancestor information of current folder will be included in folder widget.");
        setAnnotation(includeAncestorInfo, FormalParameterAnnotation.USABLE);
       
        includeOwnerInfo = addFormalParameter(	FP_INCLUDE_OWNER_INFO,
												4, 
        										Boolean.TRUE,
       											"Indicates whether owner information of current folder items will be included in folder widget.");
        setAnnotation(includeOwnerInfo, FormalParameterAnnotation.USABLE);
    
        includeTimeInfo = addFormalParameter( 	FP_INCLUDE_TIME_INFO, 
        										4, Boolean.TRUE, 
        										"Indicates whether time information of current folder itmes will be included in folder widget.");
        setAnnotation(includeTimeInfo, FormalParameterAnnotation.USABLE);

        includeFolderInfo = addFormalParameter( FP_INCLUDE_FOLDER_INFO,
        										4, Boolean.TRUE,  
        										"Indicates whether folder property will be included in folder widget.");
        setAnnotation(includeFolderInfo, FormalParameterAnnotation.USABLE);
        
        // The default "-1" makes getAttForms return an empty list without populating the
        // attribute.
        attForms = addFormalParameter(			FP_ATT_FORMS,
        										1, "-1",
        										"Indicate whether and how to include the forms information for attribute object in the folder.");
        setAnnotation(attForms, FormalParameterAnnotation.USABLE);
        
        sortedItems = addFormalParameter( FP_SORTED_ITEMS, 4, true, "");
        setAnnotation(sortedItems, FormalParameterAnnotation.USABLE);
        
        inTreeStructure = addFormalParameter(FP_TREE_STRUCTURE,
				4, true,
				"Indicates whether to render the items in tree structures.");
        setAnnotation(inTreeStructure, FormalParameterAnnotation.USABLE);

        // Tags default to off. When on, initializeTransform fetches link items for the folder's
        // items.
        showObjectTags = addFormalParameter( FP_SHOW_OBJECT_TAGS,	
        		 4, Boolean.FALSE,
        		"Indicates whether it needs to provide object tags");
        setAnnotation(showObjectTags, FormalParameterAnnotation.USABLE);
    }
    /**
     * initialize the transform
     * 
     * @param markup
     *            Transformable
     */
    public void initializeTransform(Transformable markup)
    {
        // This must run first because it sets _bean, which is cast to FolderBean on the next line.
        super.initializeTransform(markup);
        folderBean = (FolderBean) _bean;
        
        // If the tag lookup fails, the exception is dropped and relatedLinkItems keeps its earlier
        // value, which starts as null. The rest of initialization still runs.
        try
        {
        	if ( isTrue(showObjectTags) ){
        		buildRelatedLinkItems();
        	}
        }catch (WebObjectsException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
        
        // If the bean cannot supply its folder, webFolder stays null and getItemsList falls back
        // to an empty list.
        try
        {
        	webFolder = folderBean.getFolderObject();
        }
        catch (WebBeanException e)
        {
        }
    }
    public void renderShell(MarkupOutput out)
    {
    	checkStatus(out);
    }
    /**
     * @return folderSize
     */
    public int getFolderSize()
    {
        return webFolder.getChildCount();
    }
	/**
	 * During a search, the main folder is the search root, not the bean's own folder.
	 */
	public WebFolder getMainFolder() throws WebObjectsException {
		if (folderBean.isSearchDefined()){
			return getSearchRootFolder();
		}else{
			return webFolder;
		}
	}
	/**
	 * The ancestor list is built lazily. "0" is returned when the current folder was not matched
	 * in the flattened list.
	 */
	public String getMainFolderTreeLocation(){
		if (ancestorList == null){
			buildFlattenedAncestorTree();
		}
		if (currentFolderNode != null){
			return currentFolderNode.getLocation();
		}
		return "0";
	}
    /**
     * The list is built on the first call and cached, so later calls reuse it even when it is
     * empty.
     */
    public List getAncestors(){
    	if (ancestorList == null){
    		buildFlattenedAncestorTree();
    	}
    	return ancestorList;
    }
	public boolean hasAncestor() {
		if (getAncestors() != null){
			return true;
		}
		return false;
	}
	/**
	 * ancestorList is assigned before the build. A WebObjectsException therefore leaves an empty
	 * list rather than null, and callers do not rebuild on every call.
	 */
	private void buildFlattenedAncestorTree() {
		try {
			ancestorList = new ArrayList();
			
			// builds the ancestor tree
			Tree t = buildAncestorTree(folderBean, getSearchRootFolder());
			
			// flattens it into a list, and stores the parent-current nodes for adding classes later
			if ((t.rootNode != null)) {
				Object currentV = t.currentNode.getValue();
				
				GenericTreeNode rootNode = t.rootNode;
				// The tree is a single chain, so preorder yields the top ancestor first and the
				// current folder last.
				Enumeration e = new PreorderEnumeration(rootNode);
				while(e.hasMoreElements()) {
					FlattenedTreeNode node = (FlattenedTreeNode) e.nextElement();
					ancestorList.add(node);
					
					// The match is by reference: only the same WebObjectInfo instance stored in
					// the tree counts, not an equal copy.
					if (currentV != null && node.getValue() == currentV) {
						currentFolderNode = node;
					}
				}
			}
		}
		catch (WebObjectsException ex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "buildFlattenedAncestorTree", ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds a one-path tree in which each ancestor is the only child of the previous one, ending
	 * with the current folder (or the search root during a search). Outside a search, an
	 * unreadable ancestor list returns Tree(null, null).
	 */
	public static Tree buildAncestorTree(FolderBean fb, WebFolder searchRootFolder) {		
		MutableTreeNode parentNode = null;
		MutableTreeNodeImpl childNode = null;
		MutableTreeNodeImpl currentNode = null;
		MutableTreeNodeImpl rootNode = null;
		
		WebFolder folder = null;
		WebFolder rootFolder = null;
		SimpleList folderList = new SimpleListObj();
		try {
			folder = fb.getFolderObject();

			if (fb.isSearchDefined())
			{	// search case
				try {
					rootFolder = searchRootFolder;
					rootFolder.setFlags(268435456);
					rootFolder.populate();
					
					// A failure here is only logged, and building continues with whatever
					// folderList already holds.
					folderList.addAll(rootFolder.getAncestors());
				} catch (WebObjectsException ex) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "buildAncestorTree", ex.getMessage(), ex);
				}
			}
			else {
		        try{
		        	folderList.addAll(folder.getAncestors());
		        	rootFolder = folder;
		        }catch(Exception ex){
		        	Log.logger.logp(Level.WARNING, CLASS_NAME, "buildAncestorTree", ex.getMessage(), ex);
		        	// An empty Tree makes buildFlattenedAncestorTree skip flattening, which leaves
		        	// ancestorList empty.
		        	return (new Tree(null,null));
		        }
	        }
			
			// remove ancestor folders we don't want
			trimAncetors(folderList);
			
	    	// We add the currentFolder as the last item in the ancestorsList
			folderList.add(rootFolder);
			
			WebObjectInfo folderInfo;
			// Trimming happened before the current folder was appended, so the current folder
			// itself is never removed by trimAncetors.
			for (int i = 0; i < folderList.size(); i++) {
				folderInfo = (WebObjectInfo)folderList.item(i);
				
				// Create a new MutableTreeNode
				childNode = new MutableTreeNodeImpl(folderInfo.getDisplayName(), folderInfo);
				
				// If this is the current folder, remember its node
				if (folderInfo == rootFolder) {
					// The current folder was appended as the same instance, so the reference test
					// finds exactly one node.
					currentNode = childNode;
				}
				
				if (rootNode == null) {
					rootNode = childNode;
				}
				
				// each node is a child of the previous one
				if (parentNode != null) {
					parentNode.add(childNode);
				}

				// Each node becomes the parent of the next one, giving a straight path from root
				// to current.
				parentNode = childNode;
			}
			
		} catch (Exception ex) {
			// Other failures are logged, and whatever chain was built so far is returned.
			// currentNode may then be null.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "buildAncestorTree", ex.getMessage());
		}

		return (new Tree(rootNode, currentNode));
	}
	
	// Removes certain named system folders from the ancestor list.
	public static void trimAncetors(SimpleList list) {
		WebFolder folder;
		
		// Index 0 is always kept, and only positions 1 and 2 are examined. For example, with
		// [A,B,C,D] where B is named folder 1, B is removed first, and the index-2 check then
		// looks at D.
		if (list.size() >= 2)
		{
        	folder = (WebFolder)list.item(1);
	        try {
				if (folder.isNamedFolder(1)) {
					list.remove(1);
				}
			} catch (WebObjectsException e1) {}	
		}
		
		if (list.size() >= 3)
		{
        	folder = (WebFolder)list.item(2);			
	        try {
				if (folder.isNamedFolder(19)) {
					list.remove(2);
					// Index 2 is removed before index 1 so that the second removal still hits the
					// item originally at index 1.
					list.remove(1);
				}
			} catch (WebObjectsException e1) {}
		}

	}
	/**
	 * 
	 * This helper class is used to return multiple values, the rootNode and the currentNode
	 *  from our buildAncestorTree call.
	 * 
	 */
	public static class Tree {
		/**
		 * Both fields are null when the ancestors could not be read.
		 */
		public GenericTreeNode  rootNode;
		public MutableTreeNode currentNode;
		public Tree(GenericTreeNode rootNode, MutableTreeNode currentNode) {
			this.rootNode = rootNode;
			this.currentNode = currentNode;
		}
	}
    
    private WebFolder getSearchRootFolder() throws WebObjectsException {
        // The search root is looked up once and cached. Outside a search this returns the cached
        // field, which starts as null.
        if ((folderBean.isSearchDefined()) && (this.searchRootFolder == null)) {
        	String srid = folderBean.getSearchObject().getSearchRoot();
        	
        	WebObjectSource ds = folderBean.getSessionInfo().getFactory().getObjectSource();
        	// An empty search root falls back to a fixed folder ID from the object source.
        	if (StringUtils.isEmpty(srid)) {
				srid = ds.getFolderID(39);
			}
			
			searchRootFolder = (WebFolder) ds.getObject(srid, 8);
        }
        return this.searchRootFolder;
    }
    
	/**
	 * @return SearchXML
	 */
	public String getSearchXML()
	{
	    if(folderBean.isSearchDefined()) {
	        return folderBean.getSearchObject().getXML();
	    }
	    return "";
	}
	/**
	 * @return search flags, or an empty string if no search is defined
	 */
	public String getSearchFlags()
	{
	    if(folderBean.isSearchDefined()) {
	        return String.valueOf(folderBean.getSearchObject().getSearchFlags());
	    }
	    return "";
	}
	
    /**
     * @return search data sources, or an empty string if no search is defined
     */
	public String getSearchDataSources()
	{
	    if(folderBean.isSearchDefined()) {
	        return folderBean.getSearchObject().getDataSources();
	    }
	    return "";
	}
	
	/**
	 * @return comma separated search types
	 */
	public String getSearchTypes()
	{
	    // Joins the types with commas and no trailing separator: three types give "x,y,z". No
	    // search, or no types, gives "".
	    StringBuilder result = new StringBuilder();
	    if(folderBean.isSearchDefined()) {
	        SimpleList types = folderBean.getSearchObject().types();

		    for (int i = 0; i < types.size(); i++) {
		    	if ( i != 0) {
		    		result.append(",");
		    	}
		    	result.append(types.item(i).toString());
		    }
	    }
	    return result.toString();
	}
	
    /**
     * @return Block 
     */
	public Block getFolderWidget(String widgetKey) 
	{
	    return WidgetTransformHelper.getChildWidget(folderBean, widgetKey);
	}
	
	/**
	 * @return includeAncestorInfo
	 */
	public boolean includeAncestorInfo()
	{
		// These getters cast straight to Boolean, so each parameter value must be a Boolean.
		return ((Boolean)includeAncestorInfo.getValue()).booleanValue();
	}

	/**
	 * @return includeTimeInfo
	 */
	public boolean includeTimeInfo()
	{
		return ((Boolean)includeTimeInfo.getValue()).booleanValue();
	}

	/**
	 * @return includeOwnerInfo
	 */
	public boolean includeOwnerInfo()
	{
		return ((Boolean)includeOwnerInfo.getValue()).booleanValue();
	}
	
	/**
	 * @return includeFolderInfo
	 */
	public boolean includeFolderInfo()
	{
		return ((Boolean)includeFolderInfo.getValue()).booleanValue();
	}
	
	/**
	 * @return inTreeStructure
	 */
	public boolean inTreeStructure()
	{
		return ((Boolean)inTreeStructure.getValue()).booleanValue();
	}
	
	/**
	 * get attribute forms list for given attribute object
	 * 
	 * @param attObj 
	 * @return List
	 */
    public List getAttForms(WebAttribute attObj)
    {
        List result = null;
        int formsInfo = 0;
        
        // Format: the first token is an int. "-1,id1,id2" selects forms by ID in the listed order
        // and skips unknown IDs. Any other number goes to getForms(int). A bare "-1" means no
        // forms at all.
        String tmpStrVal = getStringValue(attForms);
    	if("-1".equals(tmpStrVal)) {
    		return Collections.EMPTY_LIST;
    	}

    	try
        {
        	// populate attribute forms
        	if(attObj.getForms() == null) {
        		// The attribute is populated only when its forms are not loaded yet, which avoids
        		// a repeat fetch.
        		attObj.populate();
        	}
        	
            StringTokenizer st = new StringTokenizer(tmpStrVal, ",");
            try {
            	formsInfo = Integer.parseInt(st.nextToken());
            }catch(NumberFormatException ex) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAttForms", ex.getMessage(), ex);
                // A non-numeric first token falls back to 1 rather than failing the whole lookup.
                formsInfo = 1;
            }
            
        	// If Display form IDs is specified
        	if (formsInfo == -1) {
        		// Create a hashmap of all forms in attribute, then lookup for specific IDs.
                WebAttributeForms forms = attObj.getForms();
        		Map formsMap = new HashMap();
        		for (int i = 0; i < forms.size(); i++) {
        			formsMap.put(forms.get(i).getID(), forms.get(i));
        		}
        		// The first token has already been consumed, so countTokens counts only the form
        		// IDs.
        		List formIDsList = new ArrayList(st.countTokens());
        		while (st.hasMoreTokens()) {
        			WebAttributeForm form = (WebAttributeForm) formsMap.get(st.nextToken());
        			if (form != null) {
        				formIDsList.add(form);
        			}
        		}
        		result = formIDsList;
        	}
        	else {	// Else by display form type
        		WebAttributeForms afs = attObj.getForms(formsInfo);
            	result = Collections.list(afs.elements());
        	}
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAttForms", e.getMessage(), e);
            // Returns null on failure, unlike the empty list for "-1", so callers must handle
            // both.
            result = null;
        }
        return result;
    }
	
	/**
	 * get items list of the folder
	 * 
	 * @return List
	 */
	public List getItemsList(){
		// Sorted mode uses getSortedList without checking webFolder. Unsorted mode keeps the
		// folder's own element order.
		if (((Boolean)sortedItems.getValue()).booleanValue()) {
			return getSortedList();
		}
		if(webFolder != null) {
			return Collections.list(webFolder.elements());
		}
		else {
			return Collections.EMPTY_LIST;
		}
	}
	
    
    public int getBlockCount()
    {
    	return folderBean.getBlockCount();
    }

    public int getBlockBegin()
    {
    	return folderBean.getBlockBegin();
    }

    public boolean getSearchMatchCase()
    {
        return false;
    }
    
    /* Used by JSP token to simply return itself for iteration and token evaluation.
     */
    public Object getSelf(Object o) {
    	return o;
    }
    
    /* Used by JSP token; returns true if the object is null, false otherwise.
     */
    public boolean isNull(Object o) {
    	return (o == null);
    }
    
    public String getCssName(WebObjectInfo objectInfo) {
        return WidgetTransformHelper.getCssName(objectInfo, _bean, true);
    }
    
    protected boolean isObjectVisible(WebObjectInfo folderItem)
    {
        return true;
    }

    /**
     * Build related tag links.
     * @throws WebObjectsException, IllegalArgumentException
     */
	public void buildRelatedLinkItems() throws WebObjectsException, IllegalArgumentException {

		WebLink tagLink = null;
		
		List items = getItemsList();
		if (items != null) {
			// getLinkItems takes an array, so the item list is copied into one, index for index.
			WebObjectInfo[] objects = new WebObjectInfo[items.size()];
			for (int i = 0; i < items.size(); i++) {
				objects[i] = (WebObjectInfo) items.get(i);
			}
			
			// The tag link is fetched by a fixed object ID and type on each call.
			tagLink = (WebLink) getAppContext().getAppSessionManager()
					.getActiveSession().getFactory().getObjectSource()
					.getObject("814B78BB47E6EE0C371A438FF4CECECF", 52, true);
			
			// setObjectTagList reads these link items later.
			relatedLinkItems = tagLink.getLinkItems(objects);
		}
		
	}

	/**
	 * Build the object tag list
	 * @param object
	 * @return String
	 * @throws WebObjectsException, IllegalArgumentException
	 */
	public String setObjectTagList(WebObjectInfo object) throws WebObjectsException, IllegalArgumentException {
		// Depends on relatedLinkItems from buildRelatedLinkItems, which runs only when object tags
		// are enabled.
		return MojoFolderTransform.getTagStringList(object, relatedLinkItems);
	}
	
	/**
	 * Check if it needs to show the object tags
	 * @return tag value
	 */
	public boolean isShowObjectTags() {
		return isTrue(showObjectTags);
	}

    // Folder ancestors information
    private ArrayList ancestorList;
    /**
     * Stays null when the current folder is not in the ancestor list.
     */
    private FlattenedTreeNode currentFolderNode;


    // the formal parameters
	/**
	 * The transformlet formal parameter identifying whether ancestor information will be included.
	 */
    public final String FP_INCLUDE_ANCESTOR_INFO = "includeAncestorInfo";
    public FormalParameter includeAncestorInfo;
   
	/**
	 * The transformlet formal parameter identifying whether owner information will be included.
	 */
    public final String FP_INCLUDE_OWNER_INFO = "includeOwnerInfo";
    public FormalParameter includeOwnerInfo;
    
	/**
	 * The transformlet formal parameter identifying whether time information will be included.
	 */	
    public final String FP_INCLUDE_TIME_INFO = "includeTimeInfo";
    public FormalParameter includeTimeInfo;
    
	/**
	 * The transformlet formal parameter identifying whether folder property information will be included.
	 */ 
    public final String FP_INCLUDE_FOLDER_INFO = "includeFolderInfo";
    public FormalParameter includeFolderInfo;
    
	/**
	 * The transformlet formal parameter identifying which kind of attribute forms will be included.
	 */ 
    public final String FP_ATT_FORMS = "attForms";
    public FormalParameter attForms;
    
    public final String FP_SORTED_ITEMS = "sortedItems";
    public FormalParameter sortedItems;

	/**
	 * The transformlet formal parameter identifying whether to render the objects in a one-dimensional or tree structure.
	 */
	public final String FP_TREE_STRUCTURE = "treeStructure";
	public FormalParameter inTreeStructure;
	
    // the FolderViewWidgetTransform specific fields
    private FolderBean folderBean;
    private WebFolder webFolder;
    /**
     * Cache for getSearchRootFolder, filled on the first lookup during a search.
     */
    private WebFolder searchRootFolder;

    //Show object tags indicator
    public static final String FP_SHOW_OBJECT_TAGS = "showObjectTags";
    private FormalParameter showObjectTags;
    
    //Related tag links
    WebLinkItems relatedLinkItems;
}
