package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FlattenedTreeNode;
import com.ralrerix.utils.MutableTreeNode;
import com.ralrerix.utils.MutableTreeNodeImpl;
import com.ralrerix.utils.PreorderEnumeration;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptHierarchyAppBean;
import com.ralrerix.web.beans.ExpressionPromptBean;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class PromptHierarchyWidgetTransform extends PromptExpressionWidgetTransform {

	/**
	 * The flattened tree of the availables: the root, the hierarchies,
	 * the entry points and their filters, depending on the expanded level.
	 */
	private ArrayList flattenedAvails = null;
	
	/* The available list for the current expanded level: folder contents at level 0,
	 * entry point attributes at level 1, elements or filters of the entry point at level 2
	 * and elements at level 3. If search is required, an empty list is used.
	 */
	private ArrayList items = null;

	private FlattenedTreeNode flattenedCurrentNode = null;
	
	private PromptHierarchyAppBean hierarchyAppBean;
	
	/*
	 * True if the available list holds the filters of the entry point instead of its elements
	 */
	private boolean entryPointWithFilter = false;
	
	/**
	 * First index of the current block. For caching.
	 */
	private int blockBegin = 1;
	
	/**
	 * Count of elements in current block. For caching.
	 */
	private int blockCount = -1;

	/**
	 * Total count of elements for the attribute. For caching.
	 */
	private int totalCount = -1;
	
	private static final String CLASS_NAME = PromptHierarchyWidgetTransform.class.getName();
	
	@Override
	public void initializeWebComponent(Transformable transformableBean) {
		super.initializeWebComponent(transformableBean);
		
		// Assumes the prompt app bean set by the superclass is a PromptHierarchyAppBean, which
		// matches the supported bean type.
		hierarchyAppBean = (PromptHierarchyAppBean) _promptAppBean;
	}
	
	/**
	 * 
	 * Check for whether 'Search' is required
	 * 
	 * @return True, if both the 'SearchRequired' and the 'DisplaySearchBox' properties are "-1",
	 *         else false
	 *         
	 */
	public boolean isSearchRequired() {
		String promptSearch = getPropertyValue("SearchRequired");
		String searchBox = getPropertyValue("DisplaySearchBox");
		// Assumes getPropertyValue never returns null for these names; a null would throw here.
		return promptSearch.equals("-1") &&
			searchBox.equals("-1");
	}
	
		
	
	/**
	 * 
	 * Get the available list for the current expanded level
	 * 
	 * @return The array list for attribute or elements
	 *         
	 */
	public List getAttributeOrElementList() {
		if (flattenedAvails == null) {
			buildFlattenedAvailables();
		}	
		return items;
		
	}

	/**
	 * 
	 * Get the flattened tree for all levels 
	 * 
	 * @return a flattened tree for all levels 
	 *         
	 */
	public List getFlattenedAvailablesAncestors() {
		if (flattenedAvails == null) {
			buildFlattenedAvailables();
		}
		return flattenedAvails;
	}
	
	/**
	 * 
	 * Get the current flattened tree node location
	 * 
	 * @return a current flattened tree node location. The default to the root tree node 
	 *         
	 */
	public String getCurrentTreeNodeLocation() {
		if (flattenedAvails == null) {
			buildFlattenedAvailables();
		}	
		
		if (flattenedCurrentNode != null) {
			return flattenedCurrentNode.getLocation();
		} else {
			// "0" is the location returned when no current node was matched, including after a
			// failed build.
			return "0";
		}
	}
	
	
	/**
	 * 
	 * Check for whether the attribute is expanded to its elements
	 * 
	 * @return True at expanded level 2 when the entry point shows no filters, or at expanded level 3
	 */
	public boolean isAttributeExpandedToElements() {
		if (flattenedAvails == null) {
			buildFlattenedAvailables();
		}
		// Level 3 always shows elements, because the filter was already chosen as the current
		// node.
		return (hierarchyAppBean.getExpandedLevel() == 2 && !entryPointWithFilter ) || hierarchyAppBean.getExpandedLevel() == 3;
	}
	
	@SuppressWarnings("unchecked")
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", PromptHierarchyAppBean.class);
		return PromptHierarchyAppBean.class;
	}
	
	/* Build the flattened available tree and the available list for the expanded level.
	 * Level 1 adds the hierarchies of the folder, level 2 also the entry points of the first hierarchy,
	 * level 3 also the first filter of each entry point.
	 */
	
	private void buildFlattenedAvailables() {
		MutableTreeNode currentTreeNode = null;
		
		try {
			
			FolderBean avails = ((ExpressionPromptBean) _prompt).getAvailablesAsFolder();
			WebFolder availFolder = (WebFolder)avails.getFolderObject();
			FolderViewWidgetTransform.Tree tree = null;
			
			WebDimensionAttribute attribute = null;
			MutableTreeNode attributeNode = null;
			WebFilter filter = null;
			
			// build the flattened available base on hierarchy folder object
			flattenedAvails = new ArrayList();

			
			WebDimension hierarchy = null;
			
			// Get the search root object
			WebFolder searchRoot = getSearchRootFolder();
			if (searchRoot != null) {
				// Property value "3" lets navigation climb above the search root, so the tree
				// holds the ancestors from the availables up to the search root.
				boolean beyondeSearchRoot = "3".equals(getPropertyValue("AllowNavigationBeyondSearchRoot"));
				if (beyondeSearchRoot) {
					tree = FolderViewWidgetTransform.buildAncestorTree(avails, searchRoot);
				} else {
                    // search root and folder root construct the separate tree
					MutableTreeNodeImpl rootNode = new MutableTreeNodeImpl(getDescriptor(73), searchRoot);
					// The root and the current node are the same node, so nothing above the search
					// root is shown.
					tree = new FolderViewWidgetTransform.Tree(rootNode, rootNode);
				}
			} else {
				MutableTreeNodeImpl root = new MutableTreeNodeImpl("dummy",
						_prompt.getSessionInfo().getFactory().getObjectSource()
						.getObject("11111111111111111111111111111111", -1, false));
				
				MutableTreeNodeImpl currentAbode = root;
				// in cart style at level 0 a second dummy node is added under the root and becomes the current node
				if (isCartStyle() && hierarchyAppBean.getExpandedLevel() == 0) {
					MutableTreeNodeImpl dummy = new MutableTreeNodeImpl("dummy",
							_prompt.getSessionInfo().getFactory().getObjectSource()
							.getObject("11111111111111111111111111111111", -1, false));
					currentAbode = dummy;
					root.add(dummy);
				}
				tree = new FolderViewWidgetTransform.Tree(root, currentAbode);
			}
			
			// The current node falls back to the root; a fresh node for the availables folder is
			// built only when the tree has neither.
			currentTreeNode = tree.currentNode != null ? tree.currentNode : (MutableTreeNode) tree.rootNode;
			if (currentTreeNode == null) {
				currentTreeNode = new MutableTreeNodeImpl(availFolder.getDisplayName(), availFolder);
				tree.rootNode = currentTreeNode;
			}
			
			hierarchy = getFirstHierarchy(availFolder);
			
			// Hierarchies are added only from level 1 on; at level 0 the tree holds only the root
			// nodes.
			if (hierarchy != null && (hierarchyAppBean.getExpandedLevel() ==  1 ||
					hierarchyAppBean.getExpandedLevel() == 2 ||
					hierarchyAppBean.getExpandedLevel() == 3)) {
				for (int i = 0; i < availFolder.size(); i++) {
					WebObjectInfo node = (WebObjectInfo) availFolder.get(i);
					MutableTreeNodeImpl hierarchyn = new MutableTreeNodeImpl(node.getDisplayName(), node);
					
					currentTreeNode.add(hierarchyn);
					
					// Reference comparison works because getFirstHierarchy returns an object taken
					// from this same folder.
					if (node == hierarchy) {
						tree.currentNode = hierarchyn;
					}
					
					// Unreachable in practice, since the root was set just above; kept only as a
					// guard when the tree has no root.
					if (tree.rootNode == null) {
						tree.rootNode = hierarchyn;						
					}

				}
				
				attributeNode = tree.currentNode;
				
				attribute = getFirstEntryPoint(hierarchy);
				if (attribute != null && (hierarchyAppBean.getExpandedLevel() == 2 || hierarchyAppBean.getExpandedLevel() == 3)) {
					// add all entry points of the hierarchy
					for (Enumeration e = hierarchy.elements(); e.hasMoreElements();)
                    {
                        WebDimensionAttribute editedAttribute = (WebDimensionAttribute) e.nextElement();
                        if (!editedAttribute.isEntryPoint())
                            continue;

                        WebAttribute entryPoint = editedAttribute.getAttribute();
                        MutableTreeNodeImpl entryPointAttribute = new MutableTreeNodeImpl(entryPoint.getDisplayName(), entryPoint);
                        
                        attributeNode.add(entryPointAttribute);
                        
                        // the first entry point becomes the current node
                        if (editedAttribute == attribute) {
                            tree.currentNode = entryPointAttribute;
                        }

                        // at level 3 the first filter of the entry point is added under the current node
                        if (hierarchyAppBean.getExpandedLevel() == 3) {
                            // Only the first filter of each entry point is used; the current node
                            // moves down to that filter, so after the loop the current node is the
                            // filter of the last entry point that has one.
                            filter = (WebFilter) (editedAttribute.getFilters().size()>0? editedAttribute.getFilters().item(0):null);
                            if (filter != null) {
                                MutableTreeNodeImpl filterNode = new MutableTreeNodeImpl(filter.getDisplayName(), filter);
                                tree.currentNode.add(filterNode);
                                tree.currentNode = filterNode;
                            }	
                        } 

                    }
					
				}				
			}
			
			PreorderEnumeration preOrderEnum = new PreorderEnumeration(tree.rootNode);
			while(preOrderEnum.hasMoreElements()) {
				FlattenedTreeNode node = (FlattenedTreeNode) preOrderEnum.nextElement(); 
				flattenedAvails.add(node);
				// The match compares values by reference, so the tree's current node must hold the
				// same object that the flattened node carries; the last match in preorder wins.
				if (tree.currentNode != null && node.getValue() == tree.currentNode.getValue()) {
					flattenedCurrentNode = node;
				}
			}
			

			
									
			// Only the cases 0 to 3 assign items; any other expanded level leaves items null and
			// the block counts at their defaults (begin 1, count -1, total -1).
			switch (hierarchyAppBean.getExpandedLevel())  {
				case 0 :
					items = Collections.list(availFolder.elements());
						
					blockBegin = availFolder.getBlockBegin();
					blockCount = availFolder.getBlockCount();
					totalCount = availFolder.getChildCount();
					break;
				case 1 :
					items = new ArrayList();
					
					if (hierarchy != null) {
						// the entry points of the hierarchy
						for (Enumeration e = hierarchy.elements(); e.hasMoreElements();) {
							WebDimensionAttribute dimensionAttribute = (WebDimensionAttribute) e.nextElement();
							if (dimensionAttribute.isEntryPoint()) {
								items.add(dimensionAttribute.getAttribute());
							}
						}
						// The entry points are listed without paging, so the block and the total
						// both equal the list size and blockBegin keeps its default.
						blockCount = items.size();
						totalCount = items.size();
						break;
					}
					// without a hierarchy, continue as for level 2
				case 2:
					if (!isSearchRequired()) {
						if (attribute != null && attribute.getFilters().size() == 0) {
							// show the elements of the entry point
							items = Collections.list(attribute.getAttribute().getElementSource().getElements().elements());
							
							blockBegin = attribute.getAttribute().getElementSource().getBlockBegin();
							blockCount = attribute.getAttribute().getElementSource().getBlockCount();
							// The total counts all element units of the attribute, while
							// blockCount covers only the block fetched.
							totalCount = attribute.getAttribute().getElementSource().getElements().getChildUnits().getChildCount();
						} else {
							if (attribute != null) {
								items = Collections.list(attribute.getFilters().elements());	
							}
							// This flag makes isAttributeExpandedToElements return false at level
							// 2, because the list then holds filters rather than elements.
							entryPointWithFilter = true; 
							// When attribute is null and no earlier case assigned items, items is
							// null here and size() throws a NullPointerException that the catch
							// blocks below do not handle.
							blockCount = items.size();
							totalCount = items.size();
						}
					} else {
						// for search case
						items = new ArrayList();
					}

					break;
				case 3:
					if (isSearchRequired()) {
						// for search case
						items = new ArrayList();
					} else if (filter != null && attribute != null) {
						items = Collections.list(attribute.getAttribute().getElementSource().getElements().elements());
						
						blockBegin = attribute.getAttribute().getElementSource().getBlockBegin();
						blockCount = attribute.getAttribute().getElementSource().getBlockCount();
						totalCount = attribute.getAttribute().getElementSource().getElements().getChildUnits().getChildCount();
					}
					
					break;
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "buildFlattenedAvailables", e.getMessage(), e);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "buildFlattenedAvailables", e.getMessage(), e);
		}
	}
	
	/**
	 * 
	 * Get the first found entry point dimension attribute
	 * 
	 * @param hierarchy
	 * @return the first found entry point dimension attribute
	 */
	private WebDimensionAttribute getFirstEntryPoint(WebDimension hierarchy)  {
		WebDimensionAttribute attribute = null;
		
		if (hierarchy != null) {
			for (Enumeration enumeration = hierarchy.elements(); enumeration.hasMoreElements();) {
				WebDimensionAttribute editedAttribute = (WebDimensionAttribute) enumeration.nextElement();
				if (editedAttribute.isEntryPoint()) {
					attribute = editedAttribute;
					break;
				}
			}			
		}
		
		return attribute;
	}
	
	/**
	 * 
	 * Get the first Hierarchy in the folder
	 * 
	 * @param hierarchyFolder
	 * @return the first found hierarchy object
	 */
	private WebDimension getFirstHierarchy(WebFolder hierarchyFolder ) {
		WebDimension hierarchy = null;
		
		
		for (int i = 0; i < hierarchyFolder.size(); i++) {
			WebObjectInfo node = (WebObjectInfo) hierarchyFolder.get(i);
			// type 14: dimension
			if (node.getType() == 14) {
				hierarchy = (WebDimension) node;
				break;
			}
		}
		return hierarchy;
	}
	
	
	/**
	 * 
	 * Search the 'Search Root' in prompt definition
	 *  
	 * @return search root
	 *
	 */
	private WebFolder getSearchRootFolder() throws WebObjectsException, WebBeanException{
		FolderBean folderBean = ((ExpressionPromptBean) _prompt).getAvailablesAsFolder();
		WebFolder searchRootFolder = null;
		
		if (folderBean.isSearchDefined()) {
			String objectId =  folderBean.getSearchObject().getSearchRoot();
			WebObjectSource objectSource = folderBean.getSessionInfo().getFactory().getObjectSource();
			// If search root is empty then a default folder is used.
			if (StringUtils.isEmpty(objectId)) {
				objectId = objectSource.getFolderID(39);	
			}
			// type 8: folder
			WebObjectInfo searchRoot = objectSource.getObject(objectId,
					8);
			searchRootFolder = (WebFolder) searchRoot;
		}
		
		return searchRootFolder;
	}
	/**
	 * Get the first index of the available block.
	 * 
	 * @return Returns the first index of the available block.
	 */
	public int getAvailableBlockBegin() {
		if(flattenedAvails == null){
			buildFlattenedAvailables();
		}
		return blockBegin;
	}
	/**
	 * Get the count of elements in the available block.
	 * 
	 * @return Returns the count of elements in the available block.
	 */
	public int getAvailableBlockCount() {
		if(flattenedAvails == null){
			buildFlattenedAvailables();
		}
		return blockCount;
	}
	/**
	 * Get the total count of available elements.
	 * 
	 * @return Returns the total count of available elements.
	 */
	public int getAvailableTotalCount() {
		if(flattenedAvails == null){
			buildFlattenedAvailables();
		}
		return totalCount;
	}
	/**
	 * Gets a list of parents to drill up to
	 * 
	 * @return A list of WebObjectInfo for parents to drill up to. Returns an
	 *         empty list if hierarchy is not displayed or on error getting
	 *         WebBean
	 */
	public List getDrillUpPaths() {
		// If we're not shown the hierarchies return
		if (hierarchyAppBean.getExpandedLevel() != 2) {
			return Collections.EMPTY_LIST;
		}

		WebDimension hierarchy;
		try {
			// build hierarchy object
			hierarchy = getFirstHierarchy(hierarchyAppBean.getAvailableItems().getFolderObject());

			// Get entry point
			WebDimensionAttribute attribute = getFirstEntryPoint(hierarchy);

			if (attribute != null) {
				return Collections.list(attribute.getParents().elements());
			} else {
				return Collections.EMPTY_LIST;
			}
		} catch (WebBeanException e) {
			return Collections.EMPTY_LIST;
		}
	}
	/**
	 * Check whether we should display the search box.
	 * 
	 * @return boolean True if search box should be displayed, false otherwise.
	 */
	public boolean showSearchBox() {
		return isDisplaySearchPropOn() && !isElementSearchDisabled();
	}
	public boolean isElementSearchDisabled() {
		boolean elementSearchDisabled = false;
		if (hierarchyAppBean.getPromptBean().isXDAMDXPrompt()) {
			int flags = _ep.getBrowsableDataSourceFlags();
			// flag 2: the data source supports search
			elementSearchDisabled = ((flags & 2) == 0);
		}
		return elementSearchDisabled;
	}
	
	/**
	 * Gets a list of children to drill down to
	 * 
	 * @return A list of WebObjectInfo for children to drill down to. Returns an
	 *         empty list if hierarchy is not displayed
	 */
	public List getDrillDownPaths() {
		// If we're not shown the hierarchies return
		if (hierarchyAppBean.getExpandedLevel() != 2) {
			return Collections.EMPTY_LIST;
		}
		try {
			WebDimension hierarchy = getFirstHierarchy(hierarchyAppBean.getAvailableItems().getFolderObject());
			WebDimensionAttribute attribute = getFirstEntryPoint(hierarchy);
				
			if (attribute != null) {
				return Collections.list(attribute.getChildren().elements());
			} else {
				return Collections.EMPTY_LIST;
			}
		} catch (WebBeanException e) {
			return Collections.EMPTY_LIST;
		}
	}
	
	/**
	 * Whether the currently displayed attribute is a 'leaf' attribute, i.e has
	 * no children
	 * 
	 * @return True if the attribute has no children, false if not
	 */
	public boolean isLeafAttribute() {
		// If we're not shown the hierarchies return
		if ((hierarchyAppBean.getExpandedLevel() != 2) && (hierarchyAppBean.getExpandedLevel() != 3)) {
			return false;
		}
		try {
			WebDimension hierarchy = getFirstHierarchy(hierarchyAppBean.getAvailableItems().getFolderObject());

			// Get entry point
			WebDimensionAttribute attribute = getFirstEntryPoint(hierarchy);
				
			if (attribute != null) {
				return attribute.getChildren().size() == 0;
			} else {
				return false;
			}
		} catch (WebBeanException e) {
			return false;
		}
	}

	public boolean shouldHideSingleFilter() {
		Preferences pref = getAppContext().getPreferences();
		
		String wfEditorSingleFilterInHierarchy = pref.getValue("showSingleFilterInHierarchy");
		String wfEditorAutoExpandAttributeInHierarchy = pref.getValue("autoExpandAttributeInHierarchy");
		// Hides the single filter only when auto-expand is not explicitly "0" and showing the
		// single filter is "0"; a missing auto-expand value counts as on.
		return !("0".equals(wfEditorAutoExpandAttributeInHierarchy)) && 
				("0".equals(wfEditorSingleFilterInHierarchy));
	
	}

		
}
