/*
 * Renders an expression prompt's list of available items as a client-side tree when the browser
 * check in isTreeSupported passes, and otherwise hands each step back to the parent cart
 * transform. processAvailableItems turns the display units in _hierarchyList into TreeNode objects
 * in _treeList, each carrying a prompt event and extra client attributes. The render methods then
 * write the tree's style link and script, set properties on the tree cart helper and pass it
 * _treeList. initializeImages must run before processAvailableItems so the nodes pick up resolved
 * image paths, and processAvailableItems must run before the render methods read _treeList,
 * _hierarchyList and _hierarchy. A second group of methods renders folder paths, sub folder
 * pull-downs and a back-to-parent button from the same shared fields.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.gui.CartExpression;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDefaultDisplaySettings;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDisplayHelper;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Nearly every override follows one pattern: call isTreeSupported and, when it is false, defer to
 * the superclass so the page degrades to the ordinary cart.
 */
@Deprecated
public class PromptHierarchicalTreeTransform extends PromptHierarchicalCartTransform {
	/**
	 * Passed as the source class name to every entering, exiting and warning log record in this
	 * class.
	 */
	private static final String CLASS_NAME =  "com.ralrerix.web.app.transforms.PromptHierarchicalTreeTransform";
	/**
	 * TreeNode objects in the order processAvailableItems built them; renderAvailable passes them
	 * to the cart helper and may append a placeholder node when it is empty.
	 */
	protected Vector _treeList = new Vector();
	
	/**
	 * Each image parameter holds a configured file name, and its underscore-prefixed String twin
	 * holds the full path that initializeImages builds by prefixing the image resources folder.
	 */
	public FormalParameter hierarchyImage = null;
	protected String _hierarchyImage;
	public FormalParameter folderImage = null;
	protected String _folderImage;
	public FormalParameter attributeImage = null;
	protected String _attributeImage;
	public FormalParameter elementImage = null;
	protected String _elementImage;
	public FormalParameter attributeLockedImage = null;
	protected String _attributeLockedImage;
	public FormalParameter folderItemsInTree = null;
    public FormalParameter hierarchiesInTree = null;
	/**
	 * The search box size is read in renderCart and cast to Integer, matching the Integer default
	 * registered in the constructor.
	 */
	public FormalParameter searchSize = null;
	public FormalParameter treeStyle;

	public PromptHierarchicalTreeTransform() {
		super();
	
		// Each parameter is registered with its name, a kind code, a default value and a
		// description; the returned FormalParameter is kept so its value can be read later through
		// getValue.
		treeStyle = this.addFormalParameter("treeStyle", 1, "", "Specifies the style to use when displaying the tree.");
		folderImage = addFormalParameter("folderImage", 1, "folder2.gif", "Image used to represent a folder.");
		hierarchyImage = addFormalParameter("hierarchyImage", 1, "hierarchy.png", "Image used to represent a hierarchy.");
		attributeImage = addFormalParameter("attributeImage", 1, "Attribute.png", "Image used to represent an attribute.");
		elementImage = addFormalParameter("elementImage", 1, "attributeElement.gif", "Image used to represent an attribute element.");
		attributeLockedImage = addFormalParameter("attributeLockedImage", 1, "AttributeLocked.gif", "Image used to represent a locked attribute.");
		hierarchiesInTree = addFormalParameter("hierarchiesInTree", 4, Boolean.FALSE, "Specifies whether the hierarchies will be displayed inside the tree.");
		folderItemsInTree = addFormalParameter("folderItemsInTree", 4, Boolean.TRUE, "Specifies whether folder items should be displayed or not.");
		searchSize = addFormalParameter("searchSize", 2, new Integer(12), "Specifies the size of the search text box.");
		// backToParentFolderImage and folderPathSeparator are declared at the end of the class but
		// receive their values here, before any render method reads them.
		backToParentFolderImage = addFormalParameter("backToParentFolderImage", 1, "arrow_shiftleft.gif", "Image for going up in browsing path.");
		folderPathSeparator = addFormalParameter("folderPathSeparator", 1, ">", "Specifies folder path separator character.");
		setAnnotation(treeStyle, FormalParameterAnnotation.USABLE);
		setAnnotation(folderImage, FormalParameterAnnotation.USABLE);
		setAnnotation(hierarchyImage, FormalParameterAnnotation.USABLE);
		setAnnotation(attributeImage, FormalParameterAnnotation.USABLE);
		setAnnotation(attributeLockedImage, FormalParameterAnnotation.USABLE);
		setAnnotation(elementImage, FormalParameterAnnotation.USABLE);
		setAnnotation(hierarchiesInTree, FormalParameterAnnotation.USABLE);
		setAnnotation(folderItemsInTree, FormalParameterAnnotation.USABLE);
		setAnnotation(searchSize, FormalParameterAnnotation.USABLE);
		setAnnotation(backToParentFolderImage, FormalParameterAnnotation.USABLE);
		setAnnotation(folderPathSeparator, FormalParameterAnnotation.USABLE);
		
		// hide parameters that the tree does not use
		setAnnotation(step1Image, FormalParameterAnnotation.NOT_USED);
		setAnnotation(step2Image, FormalParameterAnnotation.NOT_USED);
		setAnnotation(step2disabledImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(selectedPaneImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(unselectedPaneImage, FormalParameterAnnotation.NOT_USED);
		setAnnotation(showAttributeSelection, FormalParameterAnnotation.NOT_USED);
		setAnnotation(logicalOperatorAvailableUserDefined, FormalParameterAnnotation.NOT_USED);

	}
	
	
	/**
	 * Check to see if hierarchies pane should be visible or not.
	 */
	public boolean canHierarchyPaneBeShown(){
		// The answer comes from the count of type 14 units in _hierarchyList, so this is only
		// meaningful after processAvailableItems has filled that list.
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "canHierarchyPaneBeShown");
		// Show hierarchy pane only if hierarchies exists in hierarchies list.
		boolean canShowPane = ( _hierarchyList.getObjectCount(14) > 0 ) ? true : false;
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "canHierarchyPaneBeShown", (String.valueOf (canShowPane)));
		return canShowPane; 
	}	
	
	
	protected void processHierarchicalSubFolders() throws WebObjectsException{
		// With the tree active, sub folders are not computed at all and the flag is cleared so
		// they are not shown.
		if ( isTreeSupported() == false) {
			super.processHierarchicalSubFolders();
		} else {
			_showHierarchicalSubFolders = false;
		}
	}

	protected void processAvailableItems() throws WebObjectsException{
		if(Log.logger.isLoggable(Level.FINER)) Log.logger.entering(CLASS_NAME, "processAvailableItems");
		// The browser check decides between the parent's flat list and the tree built below.
		if ( isTreeSupported() == false) {
			super.processAvailableItems();
		} else {
			WebDisplayUnits attributes  = null;
			WebDisplayUnit displayUnit = null;
			WebDisplayUnit dimension = null;
			String searchRoot = null;
			// The prompt position is attached to every event argument so several prompts on one
			// page keep their values apart.
			int promptPosition = this.getPrompt().getPromptPosition();
	
			WebExpressionPrompt prompt = (WebExpressionPrompt)this.getPrompt().getWebPrompt();
			_origin = prompt.getOrigin();
	
			WebDisplayHelper helper = this.getDisplayHelper();
			WebDefaultDisplaySettings defaultDisplay = helper.getDefaultDisplaySettings();
			// Default selection is kept, but default and detailed highlighting are turned off
			// before the available units are fetched.
			defaultDisplay.setUseDefaultSelection(true);
			defaultDisplay.setUseDefaultHighlighting(false);
			defaultDisplay.setUseDetailedHighlighting(false);
	
			// The fetched units are cleaned at once, so every later branch sees only units that
			// survived cleanHierarchyList.
			_hierarchyList = helper.getAvailableDisplayUnits();
			this.cleanHierarchyList();
	
			WebObjectInfo webObjectInfo = prompt.getOrigin();
			// Only a search origin supplies a search root; for any other origin searchRoot stays
			// null and is passed as null into the events below.
			if (webObjectInfo instanceof WebSearch ) {
				WebSearch searchObject = (WebSearch)webObjectInfo;
				searchRoot = searchObject.getSearchRoot();
			}
				
			// With more than one unit and hierarchiesInTree on, every non-null unit becomes its
			// own level 0 node instead of being reduced to a single chosen one.
			if ( _hierarchyList.size() > 1 && isTrue( hierarchiesInTree ) )
			{
				// Create tree nodes from hierarchies
	            for (int i = 0; i < _hierarchyList.size(); i++) {
	            	WebDisplayUnit _hierarchy = _hierarchyList.get(i);
					if (_hierarchy != null) {
	             		TreeNode treeNode = this.addTreeNodeToList(_hierarchy, 0);
	                	WebEvent newEvent = null;
						// Units are identified as id, type and display name joined by tildes; for
						// example id A1, type 14 and name Geo give A1~14~Geo.
						String displayUnitId = _hierarchy.getID()+"~"+_hierarchy.getDisplayUnitType()+"~"+_hierarchy.getDisplayName();
						
	                	// Type 14 units get event 8025 carrying the id and the search root, type 8
	                	// units get event 8018 carrying the id, and any other type gets no event,
	                	// so clicking it does nothing.
	                	if ( _hierarchy.getDisplayUnitType() == 14 ){
	                		newEvent = getPromptEvent(8025);
	                		newEvent.setArgumentValue(8219, promptPosition, displayUnitId);
	                		newEvent.setArgumentValue(8207, promptPosition, searchRoot);
	                	}else  if ( _hierarchy.getDisplayUnitType() == 8 ) {
	                		newEvent = getPromptEvent(8018);
	                		newEvent.setArgumentValue(8225, promptPosition, displayUnitId);
	                	}
	                	
	                	// Argument 8201 carries the bare position without the position-indexed
	                	// form used for the other arguments.
	                	if ( newEvent != null ){
	                		newEvent.setArgumentValue(8201, String.valueOf(promptPosition));
	                		treeNode.setWebEvent( newEvent );
	                	}
					}
	            }
			} else	if ( _hierarchyList.size() == 1 || webObjectInfo.getDisplayUnitType() == 14 || !isTrue( hierarchiesInTree) ) {  
				// Selection falls back in order: the first highlighted unit, then
				// getFirstNonHighlightedDimension, then the first non-highlighted item. The second
				// step returns element 0 whenever the list is non-empty and that element is
				// non-null, so the third step matters only otherwise.
				WebDisplayUnit isolatedHierarchy = this.getFirstHighlightedItem(_hierarchyList);
				if ( null == isolatedHierarchy ){
					//try to get the first non-highlighted dimension from user view.
					isolatedHierarchy = this.getFirstNonHighlightedDimension( _hierarchyList);
				}
				if ( null == isolatedHierarchy ){
					//Try to get the first non-highlighted item.
					isolatedHierarchy = this.getFirstNonHighlightedItem(_hierarchyList);
				}
				if ( null != isolatedHierarchy ){
					// The chosen unit is kept in _hierarchy, which renderFoldersPath later reads
					// as the current position when the prompt is not loaded for the first time.
					_hierarchy = isolatedHierarchy;
					if ( isolatedHierarchy.getDisplayUnitType() == 14 ){
						// Highlight the chosen hierarchy.
						isolatedHierarchy.highlightUnit( true);
						// Only a chosen unit of type 14 contributes nodes; for any other type the
						// tree stays empty and renderCart writes its empty-tree text.
						attributes   = isolatedHierarchy.getChildUnits();
						if ( attributes.size() > 0 ){
							// Add the entry point attributes of the hierarchy to the tree
							for( int i = 0 ; i < attributes.size() ; i++ ){
	                            boolean isSearchLocked = false;
								displayUnit = attributes.get(i);
								String unitID = null;
								boolean isLocked = false;
								if ( displayUnit instanceof WebDimensionAttribute ){
									dimension = displayUnit;
									WebDimensionAttribute attDimension = (WebDimensionAttribute)dimension;
									// Children that are not WebDimensionAttribute instances, or
									// are not entry points, are skipped without a node.
									if ( attDimension.isEntryPoint() ){
										// A lock counts only when its lock type is not 3, so an
										// attribute that is locked with type 3 is treated like an
										// unlocked one.
										if ( this.isLocked(attDimension) && attDimension.getLockType() != 3 ) {
											isLocked = true;
											isSearchLocked = true;
										}
										
										// An attribute that is not locked can still be
										// search-locked when isSearchPossible returns false.
										if ( isSearchLocked == false ) {
											if ( this.isSearchPossible(attDimension) == false ){
												isSearchLocked = true;
											}	
										}
										
										WebAttribute parentAtt = attDimension.getAttribute();
			                            // The node is built from the attribute behind the
			                            // dimension attribute, not from the dimension attribute
			                            // itself, so its val and tp values describe that
			                            // attribute.
			                            TreeNode treeNode = this.addTreeNodeToList(parentAtt, 0);
			                            HashList extraAtributes = treeNode.extraArguments();
										
										if ( isLocked == false ){
				                            WebEvent attributeHierarchyEvent;
	
				                            // The unlocked node's event carries the prompt
				                            // position, the chosen unit's tilde id, the search
				                            // root and the attribute's tilde id, and the same unit
				                            // id is also stored as dimensionId on the node.
				                            attributeHierarchyEvent = getPromptEvent(8017);
				                            attributeHierarchyEvent.setArgumentValue(8201, String.valueOf(promptPosition));
		                            
				                            unitID = isolatedHierarchy.getID()+"~"+isolatedHierarchy.getDisplayUnitType()+"~"+isolatedHierarchy.getDisplayName();
				                            attributeHierarchyEvent.setArgumentValue(8232, promptPosition, unitID);
		                                    attributeHierarchyEvent.setArgumentValue(8207, promptPosition, searchRoot);
											attributeHierarchyEvent.setArgumentValue(8202, promptPosition, parentAtt.getID()+ "~" + parentAtt.getDisplayUnitType()
		                                    + "~" + parentAtt.getDisplayName());
				                            treeNode.setWebEvent( attributeHierarchyEvent );
				                            extraAtributes.add("dimensionId", unitID);  
										}else{ // locked attribute
			                            	// Locked nodes get no event and are marked as leaves
			                            	// with the locked image, so they cannot be expanded or
			                            	// clicked into.
			                            	treeNode.setLeaf( true );
			                               	treeNode.setNodeImage(this._attributeLockedImage);
			                               	// Note : we do not expect search to be possible on locked attributes
			                               	extraAtributes.add("locked", "1");
			                               	
										}
										// The searchLocked flag is added for locked nodes and for
										// nodes whose search is not possible, independently of
										// whether the node has an event.
										if ( isSearchLocked == true ){
		                                    extraAtributes.add("searchLocked", "1");
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "processAvailableItems");
	}

	/**
	 * When folderItemsInTree is false, every unit whose type is not 14 is removed; when it is true
	 * the list is left as it is.
	 */
	protected void cleanHierarchyList(){
		if(Log.logger.isLoggable(Level.FINER)) Log.logger.entering(CLASS_NAME, "cleanHierarchyList");

		if ( this._hierarchyList != null ){
			for(int i = 0 ; i < this._hierarchyList.size() ; i++ ){
				if ( this._hierarchyList.get(i).getDisplayUnitType() != 14 && !isTrue( this.folderItemsInTree)){
					this._hierarchyList.remove(i);
					// Removing shifts the next unit into slot i, so i is stepped back to test it;
					// with types 8, 8, 14 the loop removes at index 0 twice and keeps the 14.
					i--;
				}
			}
		}
		
		if(Log.logger.isLoggable(Level.FINER)) Log.logger.exiting(CLASS_NAME, "cleanHierarchyList");
	}

	protected WebEvent getPromptEvent(int eventIndex) {
		// Returns null when there is no prompts bean; callers in renderCart test for null, but
		// processAvailableItems calls setArgumentValue on the result directly.
		if(Log.logger.isLoggable(Level.FINER)) Log.logger.entering(CLASS_NAME, "getPromptEvent", String.valueOf(eventIndex));
		PromptsBean promptsBean = getPromptsBean();
		WebEvent event = null;
		if (promptsBean != null) {
			event = promptsBean.getWebEvent(eventIndex);
		}
		if(Log.logger.isLoggable(Level.FINER)) Log.logger.exiting(CLASS_NAME, "getPromptEvent", event);
		return event;
	}
	
	protected TreeNode addTreeNodeToList(WebDisplayUnit dimObject, int level)
	{
		// The node's level is the one passed in; every call in this class passes 0, so the tree is
		// built flat and the node type alone decides its image.
		if(Log.logger.isLoggable(Level.FINER)) Log.logger.entering(CLASS_NAME, "addTreeNodeToList", new Object[] { dimObject, String.valueOf(level) } );
		TreeNode treeNode = new TreeNode();

		if (dimObject != null) {
	        treeNode.setDisplayName(dimObject.getDisplayName());
	        treeNode.setID(dimObject.getID());
	        treeNode.setLevel(level);
	        // Nodes of types 14 and 12 are set to single select; other types keep whatever
	        // multi-select default TreeNode has.
	        if (dimObject.getDisplayUnitType() == 14) {
		        treeNode.setNodeImage(this._hierarchyImage);
		        treeNode.setMultiSelect(false);
		} else if (dimObject.getDisplayUnitType() == 12) { // Attribute
		        treeNode.setNodeImage(this._attributeImage);
		        treeNode.setMultiSelect(false);
		} else if (dimObject.getDisplayUnitType() == 8) { // FOLDER
		        treeNode.setNodeImage(this._folderImage);
		} else {
		        treeNode.setNodeImage(this._elementImage);
		}

		// The val argument uses the same tilde format as the events, and tp repeats the type on
		// its own so client script can read it without splitting val.
		String dimObjectID = dimObject.getID()+"~"+dimObject.getDisplayUnitType()+"~"+dimObject.getDisplayName();
		HashList extraAtributes = treeNode.extraArguments();
		extraAtributes.add("val", dimObjectID);
		extraAtributes.add("tp", String.valueOf(dimObject.getDisplayUnitType()));
		// Each node's click handler is tied to the prompt position; at position 2 it reads
		// setTreeSearch(this, 2);.
		String onClickJS = "setTreeSearch(this, " + getPrompt().getPromptPosition() + ");";
		extraAtributes.add("onclick", onClickJS);
	}
	
	// The node is added to _treeList even when dimObject is null, in which case it has no name,
	// id, image or attributes.
	_treeList.add(treeNode);
		if(Log.logger.isLoggable(Level.FINER)) Log.logger.exiting(CLASS_NAME, "addTreeNodeToList", treeNode);
	return treeNode;
	}
	
	
    /**
     * Render the cart.
     */
	public void renderCart(MarkupOutput writer) {
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderCart", new Object[] {writer});
		// Both events are fetched up front because the tree can only be drawn when the browse
		// event 8013 and the process event 8008 both exist.
		WebEvent treeSearchEvent = getPromptEvent(8013);
		PromptsBean promptsBean = getPromptsBean();
        WebEvent processAllPromptsEvent = promptsBean.getWebEvent(8008);
		// A missing event, like an unsupported browser, logs a warning and falls back to the
		// parent's cart instead of writing a tree without its search link.
		if ( treeSearchEvent == null ){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCart", "Cannot render Tree: PROMPTS_EVENT_BROWSE_ELEMENTS is null. Will use normal cart.");
			super.renderCart(writer);
		}else{
			if ( processAllPromptsEvent == null ){
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCart", "Cannot render Tree: PROMPTS_EVENT_PROCESS_ALL_PROMPTS is null. Will use normal cart.");
				super.renderCart(writer);
			}else{
			
				if ( isTreeSupported() == false ) {
					// Render normal cart if tree is not supported.
					super.renderCart(writer);
				} else {
					// add styles for JS tree
					HTMLHelper.appendStyleLinkTag(writer, this.getPromptsAppContext(), this.getResourcesFolder("Style") + treeStyle.getValue());
					writer.append("\n");
					
					// add tree JS file
					HTMLHelper.appendScriptTag (writer, this.getPromptsAppContext(), this.getResourcesFolder("JavaScript") + "treev3.js");
					writer.append("\n");
					
					// The tree name is tree1 at position 0 and gets the position as a suffix
					// otherwise, for example tree1_3 at position 3; renderAdd builds the same
					// name.
					String treeName = "tree1";
					if (getPrompt().getPromptPosition() > 0) {
						treeName += "_"+ getPrompt().getPromptPosition();
					}
					
					// This inline script gives the client the request argument names, taken at
					// position 0, that it needs to build search, browse and selection requests,
					// along with the bean path.
					StringBuilder initTreeBuffer = new StringBuilder();
					initTreeBuffer.append("sTreeName = 'tree1';\n");
					initTreeBuffer.append("self.searchPrefix = '").append(treeSearchEvent.getArgumentName( 8203, 0)).append("';\n");
					initTreeBuffer.append("self.matchCasePrefix = '").append(treeSearchEvent.getArgumentName( 8234, 0)).append("';\n");
					initTreeBuffer.append("self.attributeIdPrefix = '").append(treeSearchEvent.getArgumentName( 8233, 0)).append("';\n");
					initTreeBuffer.append("self.dimensionIdPrefix = '").append(treeSearchEvent.getArgumentName( 8232, 0)).append("';\n");
					initTreeBuffer.append("self.browsePathPrefix = '").append(treeSearchEvent.getArgumentName( 8240, 0)).append("'\n");
					initTreeBuffer.append("sBeanPath = '").append(getPromptsBean().getPath()).append("'\n");
	                initTreeBuffer.append("self.hierarchyPrefix = '").append(processAllPromptsEvent.getArgumentName( 8219, 0)).append("'\n");
	                initTreeBuffer.append("self.selectedArgumentName = '").append(processAllPromptsEvent.getArgumentName( 8216, 0)).append("';\n");
					ClientSideHelper.addInlineScript(writer, this.getPromptsAppContext(), initTreeBuffer);
					
					// A separate hierarchy selector is drawn only when the units were not put into
					// the tree and there is more than one to choose from.
					if(_hierarchyList.size() > 1 && !isTrue( hierarchiesInTree )){
						renderHierarchiesPane(writer);
					}
					
					// With no nodes, descriptor 554 is written above the cart as an explanation.
					if( _treeList.size() == 0 ){
						String hierarchyText = this.getDescriptor(554);
						writer.append(hierarchyText);
						writer.append("<BR/><BR/>"); 						
					}
					
					// The tree name must be set on the cart helper before the parent renders the
					// cart, since the helper only receives it through this property.
					_cartHelper.setProperty("treeName",treeName);
					super.renderCart(writer);
					
					//rendering search button	
					treeSearchEvent.setArgumentValue(8201, 
							                         String.valueOf(this.getPrompt().getPromptPosition()));
					// The search text, browse path, attribute id and dimension id arguments, whose
					// names the init script exposed as prefixes, are set to empty strings so the
					// generated link starts from blank values for the client to fill in.
					treeSearchEvent.setArgumentValue(8203, 
							                         this.getPrompt().getPromptPosition(),
							                         "");
					// The match-case argument is set to 0 only when the matchCase parameter is
					// true; otherwise it is left untouched.
					if(isTrue(matchCase)){					
						treeSearchEvent.setArgumentValue(8234, 
								                         this.getPrompt().getPromptPosition(),
								                         "0");					
					}
					treeSearchEvent.setArgumentValue(8240, 
							                         this.getPrompt().getPromptPosition(),
							                         "" );
					
					treeSearchEvent.setArgumentValue(8233, 
							                         this.getPrompt().getPromptPosition(),
							                         "");
					
					treeSearchEvent.setArgumentValue(8232, 
							                         this.getPrompt().getPromptPosition(),
							                         "");
					
					// Argument 8205 carries _blockCount, so a search from the tree requests the
					// same block size as the parent cart.
					treeSearchEvent.setArgumentValue(8204, 
							                         this.getPrompt().getPromptPosition(),
							                         "0");
					treeSearchEvent.setArgumentValue(8205, 
							                         this.getPrompt().getPromptPosition(),
							                         String.valueOf(_blockCount));
					// The event, now fully populated, is turned into a link by EventManager and
					// handed to the helper as eventURL for the search control.
					EventManager em = new EventManager(this.getPromptsBean());
					String jsCode = em.getEventLink(treeSearchEvent);
				
					_cartHelper.setProperty("eventURL", jsCode);
					_cartHelper.setProperty("searchSize", (Integer)searchSize.getValue());
					_cartHelper.setProperty("searchArgumentName", treeSearchEvent.getArgumentName( 8203, this.getPrompt().getPromptPosition()));
					_cartHelper.renderSearch(writer);
				}
			}
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderCart");
	}

	public void renderFoldersPane(MarkupOutput writer) {
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderFoldersPane", new Object[] {writer});
		// The folders pane is skipped entirely when there are no sub folders; in DHTML mode a
		// blank spacer row follows it.
		if( _hierarchicalSubFolders != null && _hierarchicalSubFolders.size() > 0 ){
			super.renderFoldersPane(writer);
			if(isDhtmlMode){
				writer.append("<TR><TD>&nbsp;</TD></TR>");
			}
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderFoldersPane");
	}

	public void renderHierarchiesPane(MarkupOutput writer) {
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderHierarchiesPane", new Object[] {writer});
		// A null or empty list draws nothing, so callers need no check of their own.
		if( _hierarchyList != null && _hierarchyList.size() > 0 ){
			super.renderHierarchiesPane(writer);
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderHierarchiesPane");
	}

	/**
	 * Render element pane content.
	 * @deprecated Replaced by <code>renderHierarchiesPaneContent(MarkupOutput writer, boolean showToolTips)</code>
	 */
	@Deprecated
	public void renderHierarchiesPaneContent(boolean showToolTips, MarkupOutput writer){
		// Kept only to forward to the overload that takes the writer first.
		renderHierarchiesPaneContent(writer,showToolTips);
	}
	/**
	 * Render element pane content.
	 */
	public void renderHierarchiesPaneContent(MarkupOutput writer, boolean showToolTips){
		// Writes one table row holding a drop-down of the type 14 units and a button; the
		// drop-down's id and name are both the argument name for 8219, which renderCart also
		// exposes as hierarchyPrefix.
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderHierarchiesPaneContent", new Object[] {String.valueOf(showToolTips), writer});
		writer.append("  <TR>\n");
		writer.append("    <TD CLASS=prompt-hierarchical-content>"); // start hierarchy list row.
		// Hierarchy list Pane.
		String hierarchyName = "";
		String hierarchyValue = "";
		writer.append("<SELECT  ID=\"");
		writer.append(this.getArgumentName(8219));
		writer.append("\" NAME=\"");
		writer.append(this.getArgumentName(8219));
		writer.append("\"");
		writer.append(" SIZE=\"1\" ");
		
		writer.append("class=\"cart-expression-selected-list\">\n");
		String prefix = "";
		for (int i = 0; i < this._hierarchyList.size(); i++) {
			WebDisplayUnit hierarchy = _hierarchyList.get(i);
			if (hierarchy != null)
			{
				if (hierarchy.getDisplayUnitType() == 14)
				{
					hierarchyName = hierarchy.getDisplayName();
					hierarchyValue = hierarchy.getID()+"~"+hierarchy.getDisplayUnitType()+"~"+hierarchyName;
					// When the first unit is type 14 and the tree is empty, a preselected Select a
					// hierarchy option is written with that unit's value, and every following name
					// is indented by two spaces. If unit 0 is not type 14 no placeholder appears.
					if(i == 0 && (_treeList == null || _treeList.isEmpty())){
						HTMLHelper.generateOPTION(writer, 0, hierarchyValue, "Select a hierarchy", true, "");
						prefix += "  ";
					}
					HTMLHelper.generateOPTION(writer, 0, hierarchyValue, prefix + hierarchyName, hierarchy.isHighlighted(), "" );
				}
			}
		}
		writer.append("</SELECT>");

		// The button is named with argument 8239 and labelled with descriptor 110.
		HTMLHelper.generateBUTTON(writer, 0, this.getArgumentName(8239),getDescriptor(110),"");
		writer.append("</TD>\n");
		writer.append("  </TR>\n");
		
		if(isDhtmlMode){
			writer.append("<TR><TD>&nbsp;</TD></TR>");
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderHierarchiesPaneContent");
	}

	/**
	 * Returns an empty string when there is no app context, so callers that concatenate a file
	 * name get just that name.
	 */
	public String getResourcesFolder(String folderType){
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getResourcesFolder", new Object[] {folderType});
		String resourcesFolder = "";
		AppContext appContext = this.getPromptsAppContext();

		if (appContext != null) {
			resourcesFolder = appContext.getResourcesFolder(folderType);
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getResourcesFolder", String.valueOf(resourcesFolder));
		return resourcesFolder;
	}

	/**
	 * The cart helper is set to multi-select here even though single nodes may have multi-select
	 * turned off in addTreeNodeToList.
	 */
	public void renderAvailable(MarkupOutput writer) {
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderAvailable", new Object[]{writer});
		if ( isTreeSupported() == false ) {
			// Render normal cart if tree is not supported.
			super.renderAvailable(writer);
		} else {
			writer.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>\n  <TR>\n");
			writer.append("    <TD VALIGN=TOP>");
			writer.append("</TD>\n");

			_cartHelper.setProperty("availableSize", this.availableSize.getValue());
			_cartHelper.setProperty("multiSelect", Boolean.TRUE);

			// The placeholder node is added to _treeList itself, so the list is no longer empty
			// after this method runs.
			if (_treeList.size() == 0)
			{
				TreeNode emptyTreeNode = new TreeNode();
				emptyTreeNode.setDisplayName("--- " + getDescriptor(512) + " ---");
				emptyTreeNode.setLeaf(true);
				emptyTreeNode.setLevel(0);
				_treeList.add(emptyTreeNode);
			}

			// The helper receives an Enumeration over the live Vector, so it sees nodes in their
			// build order.
			_cartHelper.renderAvailable(writer, _treeList.elements());
			writer.append("    <TD VALIGN=TOP>");
			writer.append("</TD>\n");
			writer.append("  </TR>\n</TABLE>");
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderAvailable");
	}


	public void renderAdd(MarkupOutput writer) {
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderAdd", new Object[]{writer});
		if ( isTreeSupported() == false ) {
			// Render normal cart if tree is not supported.
			super.renderAdd(writer);
		} else {
			// The tree name must match the one renderCart sets on the helper so the client add
			// call targets the same tree.
			String treeName = "tree1";
			if (getPrompt().getPromptPosition() > 0) {
				treeName += "_"+ getPrompt().getPromptPosition();
			}
	
			// The first array entry names the client function and the rest are its arguments,
			// already wrapped in single quotes: tree name, selected-list argument name and prompt
			// position.
			String addArguments[] = {"AddItemsbyListObjectForHIInTree", "'"+treeName+"'", "'"+this.getArgumentName(8216)+"'","'"+getPrompt().getPromptPosition()+"'"};
	
			_cartHelper.setProperty("addArgumentList",addArguments);
	
			_cartHelper.renderAdd(writer);
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderAdd");
	}


	public void renderRemove(MarkupOutput writer) {
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderRemove", new Object[]{writer});
		if ( isTreeSupported() == false ) {
			// Render normal cart if tree is not supported.
			super.renderRemove(writer);
		} else {
	 		// The available and selected list argument names are set before the remove control is
	 		// drawn so it can refer to both lists.
	 		_cartHelper.setProperty("availableArgumentName",this.getArgumentName(8215));
			_cartHelper.setProperty("selectedArgumentName",this.getArgumentName(8216));
	
			// As with renderAdd, the array is a client function name followed by quoted arguments,
			// here the selected-list argument name and the prompt position.
			String removeArguments[] = {"RemoveItemsbyListObjectForHIInTree", "'"+this.getArgumentName(8216)+"'","'"+getPrompt().getPromptPosition()+"'"};
			_cartHelper.setProperty("removeArgumentList",removeArguments);
	
			_cartHelper.renderRemove(writer);
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderRemove");
	}

	/**
	 * Render the Error Message
	 */
	public void renderPromptErrorMessage(MarkupOutput writer) {
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderPromptErrorMessage", writer);

		// render the error icon and error message
		WebBeanError errorInfo = getPrompt().getValidationInfo();
        String prompPos = String.valueOf(getPrompt().getPromptPosition());

        // The DIV is written whether or not there is validation information, so an element with
        // this position-specific id is always present.
        writer.append("<DIV ID=\"DetailErrorDisplay_");
        writer.append(prompPos);
        writer.append("\" NAME=\"DetailErrorDisplay_");
        writer.append(prompPos);
        writer.append("\" iframe=\"true\" >");

        // With an error, a 23 by 23 error icon with descriptor 981 as alt text is written,
        // followed by the HTML-encoded error message.
        if (errorInfo != null) {
			// now display the error icon
			ImageTag imageTag = getTagsFactory().newImageTag();
			imageTag.setSrc((String)imgError.getValue());
			imageTag.setWidth("23");
			imageTag.setHeight("23");
			imageTag.setAlt(getDescriptor(981));
			imageTag.setAttribute("align","middle");
			imageTag.render(writer);

			// now display the error message
			writer.append("<SPAN CLASS=\"prompt-error-description\">");
			writer.appendHtml(getErrorMessage(errorInfo));
			writer.append("</SPAN>");
            // if we are to render the exception info, shove it in some
            // HTML comments
            try {
                // Only when the system default preference renderExceptionInfo equals 1 and the
                // error has a cause is an HTML comment block written; preference lookup failures
                // are caught and ignored so the message itself still renders.
                String value = PreferencesMgr.getInstance()
                        .getSysDefaultPreferences()
                        .getValue("renderExceptionInfo");
                if (value != null && value.equals(
                        "1")) {
                    if (errorInfo.getCause() != null) {
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        writer.append("<!-- Cause stack trace: \n");
                        writer.append(new String(outStream.toByteArray()));
                        writer.append("-->");
                    }
                }
            } catch (PreferencesException pe) {
                // we don't block on this
            } catch (IllegalArgumentException iae) {
                // we don't block on this
            } catch (IllegalStateException ise) {
                // we don't block on this
            }
        }

		writer.append("</DIV>");

		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderPromptErrorMessage");
	}

	/**
	 * A CartExpression is a complex datatype for use by the prompt transforms.  It provides a common interface to cart
	 * rendering.
	 * 
	 * @see com.ralrerix.web.app.gui.CartExpression
	 */
	protected CartExpression getCartExpression() {
		// The tree cart helper is created only once per transform and reused afterwards; if there
		// is no app context, or the factory returns null, _cartHelper stays as it was.
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getCartExpression");
		// Use default cart if tree is not supported.
		if ( isTreeSupported() == false ){
			return super.getCartExpression();
		}
		// get the configuration for our cart are and pass it to the cart to initialize
		if (_cartHelper == null) {
			AppContext context = this.getPromptsAppContext();
			if (context !=null) {
				_cartHelper = GuiElementFactory.getInstance().newTreeCartExpression(getPromptsAppContext());
				if (_cartHelper != null) {
					// The helper is initialised and tied to the prompts bean before it is
					// returned, since the render methods use it directly through _cartHelper.
					_cartHelper.initializeCart();
					_cartHelper.setWebComponent(getPromptsBean());
				}
			}
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getCartExpression", _cartHelper);
		return _cartHelper;
	}

    public void initializeImages() {
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeImages");
        // The parent's images are set up first; then each tree image path is resolved here.
        super.initializeImages();

        AppContext context = null;
        String url = null;
        context = this.getPromptsAppContext();

        // Without an app context the relative folder ../images/ is used, so folderImage with its
        // default becomes ../images/folder2.gif.
        if (context != null) {
 	       url = context.getResourcesFolder("Image");
        } else {
        	url = "../images/";
        }

 		_folderImage = url + this.folderImage.getValue();
 		_hierarchyImage = url + this.hierarchyImage.getValue();
 		_attributeImage = url + this.attributeImage.getValue();
 		_elementImage = url + this.elementImage.getValue();
 		_attributeLockedImage = url + this.attributeLockedImage.getValue();
 		_backToParentFolderImage = url + this.backToParentFolderImage.getValue();
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeImages");
    }
   
    /**
     * writeAncestors
     * @param writer MarkupOutput
     * @param list SimpleList
     * @param index int
     */
    protected void writeAncestors(MarkupOutput writer, SimpleList list, int index) {
    	// The path is written from the oldest ancestor down: each call recurses to index - 1
    	// before writing its own folder, and a negative index ends the recursion.
    	if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "writeAncestors", new Object[]{writer, list, String.valueOf(index)});
        if (index < 0) {
        	if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "writeAncestors");
            return;
        }
        try {
            WebFolder folder = (WebFolder) list.item(index);
            String folderName = null;
            // A special folder description, when one exists, is used as the name and stops the
            // recursion, so ancestors above that folder are not written.
            folderName = FolderNameHelper.getSpecialFolderNameDescription(folder, this.getPromptsBean());
            if (folderName == null)
            {
            	folderName = HTMLHelper.encode(folder.getName());
                writeAncestors(writer, list, index - 1);
            }
            // An empty folder name is replaced by descriptor 646 so a visible label is always
            // written.
            if (folderName.length() == 0) {
                folderName = this.getDescriptor(646);
            }
            // Runs of hidden folders collapse into one separator: when lastHiddenAncestor equals
            // index - 1 nothing is written. With lastHiddenAncestor at -1, a hidden folder at
            // index 0 therefore writes nothing, and a hidden folder at index 1 after it writes
            // nothing either.
            if (folder != null && folder.isHidden()){
	            if (lastHiddenAncestor == (index-1)){
	            	lastHiddenAncestor = index;
	            	return;
	            }else{
	            	lastHiddenAncestor = index;
	            	writer.append( (String)folderPathSeparator.getValue() );
	            }
	        }else{
	        	writer.append(folderName);
	        	writer.append( (String)folderPathSeparator.getValue() );
	        }
        } catch (Exception e) {
        	// Any failure while writing ancestors is logged as a warning and swallowed, leaving
        	// whatever part of the path was already written.
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "writeAncestors", e.getMessage(), e);
        }
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "writeAncestors");
    }

    /**
	 * renderBackParentButton
     */
    public void renderBackParentButton(MarkupOutput writer) {
    	// The submit image is tied to argument 8238, sized 14 by 15, with descriptor 335 as its
    	// alt text.
    	if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderBackParentButton", new Object[]{writer});
 		// display the back button
		HTMLHelper.generateIMGForSubmit( writer, 0, getArgumentName(8238), this._backToParentFolderImage, 14, 15, getDescriptor(335), 0, "absmiddle");

		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderBackParentButton");
    }
 
    /**
     *  Returns 'true' when no "promptLoaded" request key is present.
     */
    protected boolean promptsLoadedFirstTime(){
    	if(Log.logger.isLoggable(Level.FINEST)) Log.logger.entering(CLASS_NAME, "promptsLoadedFirstTime");
    	boolean promptsLoadedFirstTime = true;
    	// Without an app context or request keys, the prompt is treated as loaded for the first
    	// time.
    	if (this.getPromptsAppContext() != null && this.getPromptsAppContext().getRequestKeys() != null){
    		promptsLoadedFirstTime = ( this.getPromptsAppContext().getRequestKeys().getKeyListByPrefix("promptLoaded").hasMoreElements() == false );
	    }
    	if(Log.logger.isLoggable(Level.FINEST)) Log.logger.exiting(CLASS_NAME, "promptsLoadedFirstTime", String.valueOf(promptsLoadedFirstTime));
    	return promptsLoadedFirstTime;
    }

    /**
	 * Renders the current folder path.
     */
    public void renderFoldersPath(MarkupOutput writer) {
    	// On first load the path starts at the search root folder of the prompt's origin;
    	// afterwards it starts at the parent of _hierarchy, the unit chosen in
    	// processAvailableItems.
    	if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderFoldersPath", writer);
    	try{
    		WebDisplayUnit unit = _hierarchy;
			// if Prompts are loaded for the first time, show the search root folder of the origin search
			boolean promptsLoadedFirstTime = promptsLoadedFirstTime();
			// The origin is cast to WebSearch without a type check, so this path depends on the
			// origin being a search.
			if (promptsLoadedFirstTime	){
				WebObjectSource sourceRef = getPromptsBean().getSessionInfo().getFactory().getObjectSource();
				
				if (sourceRef!=null) {
					// the origin in the prompt is expected to be a search; get its search root.
					WebExpressionPrompt prompt = (WebExpressionPrompt)this.getPrompt().getWebPrompt();
					WebSearch webObjectInfo =(WebSearch)prompt.getOrigin();
					String searchRoot = webObjectInfo.getSearchRoot();
					// load the search root folder without fetching a block
					if(searchRoot != null && searchRoot.length() > 0) {
						// A block count of 0 is set before the folder is fetched, and the fetched
						// folder is asked for its details before its ancestors are read.
						sourceRef.setBlockCount(0);
						sourceRef.setFlags( 268435458 );
						unit  = (WebFolder) sourceRef.getObject(searchRoot, 8);
						unit.addDetails(true);
					}
				}
			}
			
			// get folder
			if(unit != null){
				WebFolder folder = null;
            	// On first load the fetched unit is the folder itself; otherwise _hierarchy is
            	// treated as an object inside the folder and its parent is used.
            	if (promptsLoadedFirstTime){
            		folder = (WebFolder)unit;
            	}else{
					WebObjectInfo currentFolderObj = (WebObjectInfo) unit;
					folder = (WebFolder) currentFolderObj.getParent();
            	}
				
				writer.append(this.getDescriptor(549));
				writer.append(":<BR>");
    
				// The ancestor list is walked from its last index, so writeAncestors writes it
				// oldest first.
				SimpleList ancestorList = folder.getAncestors();
				if (ancestorList != null) {
					int max = ancestorList.size() - 1;
					writeAncestors(writer, ancestorList, max);
				}
				
				// write folderList
				writer.append(HTMLHelper.encode(folder.getDisplayName()));
				writer.append("&nbsp;");
				//store the parent folder id which will be used for next folder rendering
				if(folder.getParent() != null){
					WebFolder parentFolder = (WebFolder) folder.getParent() ;
					browsePath = parentFolder.getID()+"~"+parentFolder.getType()+"~"+parentFolder.getDisplayName();
				}
				else{  // if folder is search root and there is no parent folder
					// browsePath is the parent folder's tilde id, or the folder's own id when it
					// has no parent, such as at the search root.
					browsePath = folder.getID()+"~"+folder.getType()+"~"+folder.getDisplayName();
				}
				
				// The browse path is written as hidden input 8224 so the next request can render
				// the next folder.
				HTMLHelper.generateINPUT(writer, 0, "HIDDEN", this.getArgumentName(8224), browsePath, false);
			}
    	}catch(Exception e){
    		// Any exception, including a failed cast, is logged as a warning and the path stops
    		// wherever it had reached.
    		Log.logger.logp(Level.WARNING, CLASS_NAME, "renderFoldersPath", e.getMessage(), e);
    	}
    	if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderFoldersPath");
    }
    protected String getLabelForFolderFirstOption(){
    	if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getLabelForFolderFirstOption");
    	String label = getDescriptor(550);
    	if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getLabelForFolderFirstOption", label);
    	return label;
    }

    /**
	 * renderSubFolder
     */
    public void renderSubFolderPullDown(MarkupOutput writer) {
    	// Only type 8 units are listed; each option value is id~8~name where the name is the
    	// HTML-encoded display name, unlike the raw names used in other ids in this class.
    	if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderSubFolderPullDown", writer);
    	WebDisplayUnit unit = null;
    	WebDisplayUnits displayUnits = _hierarchyList;
		if (displayUnits != null) {
			try {
				boolean folderFound = false;
				Enumeration enumeration = displayUnits.elements();
				String name = this.getArgumentName(8225);
			    writer.append(getDescriptor(550));
				writer.append(":<BR>");
				writer.append("<SELECT SIZE=1 ID=\"");
				writer.append(name);
				writer.append("\" NAME=\"");
				writer.append(name);
				writer.append("\">\n");
				
				while (enumeration.hasMoreElements()) {
					unit = (WebDisplayUnit) enumeration.nextElement();
					if (unit.getDisplayUnitType() == 8) {
						String shortName = HTMLHelper.encode(unit.getDisplayName());
						String displayUnitId = unit.getID()+"~8~"+shortName;
						HTMLHelper.generateOPTION(writer, 1, displayUnitId, shortName, unit.isHighlighted(), "");
						folderFound = true;
					}		
               }
				// With no type 8 units a single -none- option labelled with descriptor 512 is
				// written, so the drop-down is never empty.
				if(!folderFound){
	               HTMLHelper.generateOPTION(writer, 1, "-none-", "--- "+this.getDescriptor(512)+" ---", false, "");
	            } 
				
				writer.append("</SELECT>&nbsp;");
			    // display the browse button
				HTMLHelper.generateBUTTON(writer, 0, getArgumentName(8226), getDescriptor(110),"");
			} catch (IndexOutOfBoundsException exd) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSubFolderPullDown", exd.getMessage(), exd);
			}
		}
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderSubFolderPullDown");
    }
    
    /**
     * The tree is supported only when the app context reports browser type 256, DHTML mode is on
     * and container services are available; every other case returns false.
     */
    protected boolean isTreeSupported(){
    	if(Log.logger.isLoggable(Level.FINER)) Log.logger.entering(CLASS_NAME, "isTreeSupported");
		boolean isSupported = false;
		int majorVersion = 0;
		int minorVersion = 0;
		String userAgent = null;
		
		// Check to see if JS tree is supported.
		AppContext appContext = this.getPromptsAppContext();
		if ( appContext != null && appContext.getBrowserSettings().getBrowserType() == 256 &&
			isDhtmlMode){
			ContainerServices containerServices = appContext.getContainerServices();
			
			if ( containerServices != null )
			{
				userAgent = containerServices.getHeaderValue("user-agent");
				// One character is read for each part of the version following the MSIE token: in
				// MSIE 6.0 the major digit is 6, so the tree is supported. For MSIE 5.5 the major
				// is 5 and the character two places on is 5, which also passes, while MSIE 5.0
				// does not.
				int index = userAgent.indexOf("MSIE") + 5;
				String strMajorVersion = userAgent.substring(index, index + 1);
				String strMinorVersion = userAgent.substring(index + 2, index + 3);
				majorVersion = HTTPHelper.fixInt(strMajorVersion, 0);
				minorVersion = HTTPHelper.fixInt(strMinorVersion, 0);
				if (majorVersion > 5) {
					isSupported = true;
				} else if (majorVersion == 5 && minorVersion >= 5) {
					isSupported = true;
				}
			}
		}
		
		if(Log.logger.isLoggable(Level.FINER)) Log.logger.exiting(CLASS_NAME, "isTreeSupported", String.valueOf(isSupported));
		return isSupported;
    }
	
	/**
	 *  Returns the first non-highlighted, unlocked hierarchy, or the first unit if there is none.
	 */
    public WebDisplayUnit getFirstNonHighlightedDimension(WebDisplayUnits hierarchyList){
		// Only a unit that is type 14, not highlighted and not locked qualifies in the loop.
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getFirstNonHighlightedDimension", new Object[] { hierarchyList });
   		WebDisplayUnit firstNonHighlightedDimension = null;
		
		Enumeration newHierarchiesEnum = hierarchyList.elements();
		while( newHierarchiesEnum.hasMoreElements() ){
			WebDisplayUnit dimension = (WebDisplayUnit)newHierarchiesEnum.nextElement();
			if ( dimension.isHighlighted() == false && dimension.getDisplayUnitType() == 14 && this.isLocked(dimension) == false){
				firstNonHighlightedDimension = dimension;
				break;
			}
		}
		
		// Without such a unit, element 0 is returned even if it is highlighted, locked or of
		// another type; null is returned only for an empty list or a null first element.
		if ( null == firstNonHighlightedDimension && hierarchyList.size() > 0 && hierarchyList.get(0) != null) {
			firstNonHighlightedDimension = hierarchyList.get(0);
		}
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getFirstNonHighlightedDimension", firstNonHighlightedDimension );
		return firstNonHighlightedDimension;
		
	}


    /**
     * Written by renderFoldersPath as the hidden browse value and kept on the instance between
     * calls.
     */
    protected String browsePath = "";


    /**
     * Index of the hidden ancestor most recently seen by writeAncestors; it starts at -1 and is
     * not reset between paths.
     */
    private int lastHiddenAncestor = -1;
    
    /**
     * Package-private; its value is cast to String and written after each ancestor name.
     */
    FormalParameter folderPathSeparator;
    
    /**
     * The configured back-button file name; the private field below holds the path resolved by
     * initializeImages and used by renderBackParentButton.
     */
    public FormalParameter backToParentFolderImage = null;
    
	private String _backToParentFolderImage;
    
    
}
