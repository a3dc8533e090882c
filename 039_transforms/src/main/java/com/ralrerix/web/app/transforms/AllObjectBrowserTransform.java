/*
 * Renders the object browser panel for a folder explorer bean: each object as a span or anchor
 * carrying data attributes for client-side script, folder contents as a list or as a tree of
 * TreeNodes, an up-arrow, an ancestors drop-down, a display-format toggle and a search box.
 * Display mode comes from the browser setting "obDF", and a value of "tree" switches several
 * methods to their tree behaviour. initializeTransform registers client scripts and bone
 * properties before rendering, and renderJavascript adds more properties before delegating to the
 * superclass. The context menu is cached in two fields keyed by the last object asked for, and
 * getContext copies that object into the transform context.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AllObjectBrowserBean;
import com.ralrerix.web.app.beans.FolderObjectExplorerBean;
import com.ralrerix.web.app.beans.ProjectBrowser;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Overrides rendering hooks of FolderObjectExplorerTransform and casts _oeBean to
 * AllObjectBrowserBean or FolderObjectExplorerBean throughout, so it only works with a bean of
 * those types.
 */
public class AllObjectBrowserTransform extends FolderObjectExplorerTransform {
	/**
	 * Passed as the source class to every logger entering, exiting and logp call.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AllObjectBrowserTransform";
	/**
	 * Sent to the client as "searchNodeID", next to the search event ID, when a search event
	 * exists.
	 */
	private static final String SEARCH_TREE_NODE_ID = "search";

	/**
	 * Identifies the object whose menu sits in _currentMenu; getContextMenu compares it by
	 * reference, and getContext copies it into the returned Context.
	 */
	private WebObjectInfo _currentMenuObject;
	private ContextMenu _currentMenu;

	/**
	 * Scripts and bone properties are registered only in DHTML mode when getBrowseFor() returns 1;
	 * the cast of t means any other Transformable type fails with ClassCastException on that
	 * check.
	 */
	public void initializeTransform(Transformable t) {
		super.initializeTransform(t);
		
		if (isDhtml() && ((AllObjectBrowserBean)t).getBrowseFor() == 1) {
			getClientSideHelper().addScriptDependency("mstrAllObjectBrowserTreeImpl.js", "mstrAllObjectBrowserTreeImplScript");
			getClientSideHelper().addScriptDependency("mstrObjectBrowserImpl.js", "mstrObjectBrowserImplScript");
			getClientSideHelper().addScriptDependency("mstrReportObjectsImpl.js", "mstrReportObjectsImplScript");
			getClientSideHelper().addScriptDependency("mstrProjectBrowserImpl.js", "mstrProjectBrowserImplScript");
			getClientSideHelper().addScriptDependency("mstrReportAllObjectsImpl.js", "mstrReportAllObjectsImplScript");
			getClientSideHelper().addScriptDependency("mstrFilterObjectsImpl.js", "mstrFilterObjectsImplScript");
			
			// isTargetingFilter is read from _oeBean, not from the parameter, so it depends on the
			// superclass having stored the bean.
			getClientSideHelper().getBonePropertiesGenerator().setProperty("isTargetingFilter",  ((AllObjectBrowserBean)_oeBean).isTargetingFilter());
			getClientSideHelper().getBonePropertiesGenerator().setProperty("canToggleDisplay",  true);
			
			final WebEvent searchEvent = getSearchEvent();
			// The search properties are optional; without a search event the client receives
			// neither the event ID nor the node ID.
			if (searchEvent != null) {
			    getClientSideHelper().getBonePropertiesGenerator().setProperty("searchEventID", String.valueOf(searchEvent.getID()));
			    getClientSideHelper().getBonePropertiesGenerator().setProperty("searchNodeID", SEARCH_TREE_NODE_ID);
			}
		}
	}

	/**
	 * Picks one of four outputs: hidden objects become a bare name span with no attributes;
	 * folders with an anchor render that anchor; dimensions with a browse anchor render the anchor
	 * wrapped in an attributed span; everything else becomes an attributed span holding the name.
	 * A folder or dimension whose anchor is null falls through to the final span.
	 */
	public void renderUnit(MarkupOutput markupOutput, WebDisplayUnit oi) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderUnit", markupOutput);
		}
		try {
			if (!shouldDisplayObject(oi)) {
				Tag span = getTagsFactory().newSpanTag();
				span.addTextChild(getUnitName(oi), true);
				span.render(markupOutput);
				return;
			}
			// Folders, dimensions and other objects are formatted differently;
			// shortcuts are rendered with the attributes of their target
			WebObjectInfo newOi;
			if (isFolder(oi)) { 
				AnchorTag anchorTag = getUnitAnchor(oi);
				if (anchorTag != null) {
					anchorTag.render(markupOutput);
					return;
				}
			} else if (isDimension(oi)) {
				AnchorTag anchorTag = getBrowseUnitAnchor(oi);
				if (anchorTag != null) {					
					// The span and the anchor both get the same attribute set, so the client can
					// find the object data on either element.
					newOi = (WebObjectInfo) oi;
					setObjectAttributes(anchorTag, newOi);
					anchorTag.setAttribute("dg", "-1");
					Tag span = getTagsFactory().newSpanTag();
					setObjectAttributes(span, newOi);
					span.addChild(anchorTag);
					span.render(markupOutput);
					return;
				}
			}
			// Shortcuts take their attributes from the target, but the displayed text still comes
			// from getUnitName on the original unit.
			newOi = (WebObjectInfo) oi;
			if (newOi instanceof WebShortcut) {
				newOi = ((WebShortcut) newOi).getTarget();
			}
			// A shortcut with a null target renders nothing at all.
			if (newOi != null) {
				Tag span = getTagsFactory().newSpanTag();
				setObjectAttributes(span, newOi);
				span.addTextChild(getUnitName(oi), true);
				span.render(markupOutput);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderUnit");
			}
		}
	}
	
	/**
	 * Both "id" and "oid" receive the resolved object's ID, so a shortcut's own ID never appears
	 * in the markup.
	 */
	private void setObjectAttributes(Tag tag, WebObjectInfo unit) {
	    // The cast assumes every object of type 18 is a WebShortcut; the same assumption is made
	    // in shouldDisplayObject, isDimension, newTreeNode, createLeaf and
	    // getJavascriptTyAttribute.
	    if (unit.getType() == 18) {
            unit = ((WebShortcut) unit).getTarget();
        }
        tag.setAttribute("id", unit.getID());
        tag.setAttribute("oid", unit.getID());
        tag.setAttribute("ty", getJavascriptTyAttribute(unit));
        tag.setAttribute("acl", String.valueOf(unit.getAccessGranted()));
        tag.setAttribute("ds", ShortcutHelper.getEffectiveName(getAppContext(), unit));
        tag.setAttribute("oty", String.valueOf(unit.getType()));
        tag.setAttribute("ost", String.valueOf(unit.getSubType()));
	}

	/**
	 * This method is used to filter out items from the list.
	 * 
	 * Subclasses can override this method to return false for further
	 * objects that should not appear.
	 * 
	 * @param oi  The WebDisplayUnit to check to see if it should be displayed
	 * 
	 * @return    true if the item should be displayed, false otherwise
	 */
	public boolean shouldDisplayObject(WebDisplayUnit oi) {
	    // Shortcuts are judged by their target's subtype. For example, a shortcut whose target has
	    // subtype 777 returns false, and renderUnit then writes only its name in a plain span.
	    WebObjectInfo unit = (WebObjectInfo) oi;
	    if (unit.getType() == 18) {
	        unit = ((WebShortcut) unit).getTarget();
	    }
		return  unit.getSubType() != 776 
				 && unit.getSubType() != 777 
				 && unit.getSubType() != 779;
	}

	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}
		String desc = "This is the Transform that renders the All Objects content in Report Execution";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", desc);
		}
		return desc;
	}

	/**
	 * Override the rendering of the up arrow
	 * @param  markupOutput  used for writing out the markup
	 */
	public void renderOpenParent(MarkupOutput markupOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderOpenParent");
		}
		try {
			final WebObjectInfo oi = (WebObjectInfo) _oeBean.getCurrentUnit();
			// The null check comes first so getAncestors is never called on a null unit; a null
			// ancestor list is treated the same as an empty one.
			if (oi == null || oi.getAncestors() == null || oi.getAncestors().size() == 0) {
				// No ancestors: render the up arrow without an event, so 
				//  clicking it takes no action
				Tag anchorTag = TagsFactory.getInstance().newAnchorTag();
				addOpenParentImg(anchorTag, false);
				anchorTag.render(markupOutput);
			} else if(((FolderObjectExplorerBean)_oeBean).getRootFolderID().equals(getFolderRoot().getID())
					&& !((AllObjectBrowserBean)_oeBean).allowAllObjectBrowsing()) {
				// If there is a restriction on the AllObjectBrowser to NOT allow navigation outside of its current folder.
				Tag anchorTag = TagsFactory.getInstance().newAnchorTag();
				addOpenParentImg(anchorTag, false);
				anchorTag.render(markupOutput);
			} else {
				super.renderOpenParent(markupOutput);
			}
		} catch (Exception e) {
			super.renderOpenParent(markupOutput);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOpenParent");
		}
	}	
	
	/**
	 * The icon names the mode the user would switch to: in tree mode the CSS class ends in "List"
	 * and the alt text is descriptor 5292; in list mode it ends in "Tree" with descriptor 5268.
	 */
	public void renderDisplayFormatIcon(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDisplayFormatIcon", output);
		}
		try {
			AnchorTag link = generateAnchor(getChangeDisplayFormatEvent());
			link.setUseIFrame(isIFrameEnabled());
			
			ImageTag image = (ImageTag) link.addChild("img");
			image.setCssClass("mstrIcon-btn mstrIcon-btnChangeDisplayFormat" + (isRenderAsTree() ? "List" : "Tree"));
			image.setAlt(isRenderAsTree() ? getDescriptor(5292) : getDescriptor(5268));
			image.setSrc(_imgBlank);
			image.setId("changeFormat");
	
			link.render(output);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderDisplayFormatIcon");
			}
		}
	}
	
	/**
	 * Returns an empty map when menus are disabled or the unit is a folder or dimension, the
	 * menu's tag attributes otherwise, and null if getContextMenu returns null.
	 */
	public Map getContextMenuAttributes(WebDisplayUnit oi) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContextMenuAttributes", oi);
		}
		final WebObjectInfo unit = (WebObjectInfo)oi;
		
		Map menuAttributes = null;
		if (isContextMenusEnabled() && !isFolder(unit) && !isDimension(unit)) {
			ContextMenu menu = getContextMenu(unit);
			if (menu != null) {
				menuAttributes = menu.getTagAttributes();
			}
		} else {
			menuAttributes = new HashMap();
		} 
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContextMenuAttributes", oi);
		}
		return menuAttributes;
	}
	
    /**
     * The "features" JSON holds the availability of "web-pivot". objectBrowser.js is added only in
     * DHTML mode with includeDynamicScript true. All properties are set before delegating to the
     * superclass.
     */
    protected void renderJavascript(MarkupOutput output) {
    	JsonGenerator jsonGen = new JsonGenerator();
	    jsonGen.setProperty("web-pivot", isFeatureAvailable("web-pivot"));
	    getClientSideHelper().getBonePropertiesGenerator().setProperty("features", jsonGen);
	    if (isDhtml() && isTrue(includeDynamicScript)) {
	    	getClientSideHelper().addScriptDependency("objectBrowser.js", "objectBrowserScript");
	    }

        // Scrolling to the search node is requested only in tree mode when the tree is built
        // incrementally rather than whole, and a search is defined.
        if (isRenderAsTree() && !isRenderEntireTree() && ((FolderObjectExplorerBean) _oeBean).getFolderBean().isSearchDefined()) {
            getClientSideHelper().getBonePropertiesGenerator().setProperty("shouldScrollToSearchNode", true);
        }
	    
        super.renderJavascript(output);
    }

    /**
     * Builds the entire tree from the tree root folder; returns null if that fails.
     */
    protected TreeNode constructEntireTree() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "constructEntireTree");
        }
        TreeNode rootNode = null;
        FolderBean bean = ((FolderObjectExplorerBean)_oeBean).getFolderBean();

        try {
            final WebFolder root = ((AllObjectBrowserBean) _oeBean).getTreeRootFolder();
            root.setBlockBegin(1);
            // Use the bean's block count for the tree root folder
            root.setBlockCount(_oeBean.getBlockCount());
            // Restrictions are synchronised before populate() so the fetched children already obey
            // the bean's type filter.
            setTypeRestrictions(root, bean.getTypeRestrictions());
            
            root.populate();
            
            rootNode = new TreeNode();
            final WebDisplayUnits units  = root.getChildUnits();
            // The loop bound comes from getChildUnits(), while each element is fetched with
            // root.get(i).
            for (int i = 0; i < units.size(); i++) {
                final WebDisplayUnit unit = root.get(i);
                rootNode.addChild(createNewNode(unit, false));
            }
            // Appended after the real children so the client can request the block that follows
            // the ones shown.
            rootNode.addChild(generateIncrementalFetchNode(1, root));

            if (shouldAddLinks()) {
                addLinks(rootNode);
            }
            
            // The root is forced to be an expanded non-leaf even when the folder returned no
            // children.
            rootNode.setLeaf(false);
            rootNode.setExpanded(true);
            if (bean.isSearchDefined()) {
                final TreeNode searchNode = generateSearchNode(_oeBean.getContents(), bean.getSearchObject());
                searchNode.setSelected(true);
                rootNode.addChild(searchNode);
            }
        } 
        catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "constructEntireTree", "problems in constructing the entire tree" + e.getMessage());
            return null;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "constructEntireTree");
            }
        }
    
        return rootNode;
    }
    
    /**
     * In DHTML tree mode this changes showCurrentInAncestorsList for the superclass call and
     * restores it afterwards. When isStartingFolder holds, it appends the starting folder as a
     * selected option marked isLink. Other modes use the superclass result unchanged.
     */
    protected SelectTag getAncestorsSelectTag() {
        if (isDhtml() && isRenderAsTree()) {
            // Saved so the shared setting can be restored; otherwise every later render would
            // inherit the temporary false.
            final Object showValue = showCurrentInAncestorsList.getValue();
            final AllObjectBrowserBean bean = (AllObjectBrowserBean)_oeBean;
            WebObjectInfo startingFolder = null;
            try {
                // if current unit is not root, or is the starting folder, do not show it in the ancestor list
                if (!isTreeRoot(_oeBean.getCurrentUnit().getID()) || isStartingFolder(_oeBean.getCurrentUnit().getID())) {
                    showCurrentInAncestorsList.setValue(false);
                }
                if (isStartingFolder(bean.getStartingFolderID())) {
                    // Looks up the starting folder by ID with type 8 through the active session's
                    // object source; a WebObjectsException is logged and leaves startingFolder
                    // null.
                    startingFolder = getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource().getObject(bean.getStartingFolderID(), 8, true);
                }
            }
            catch (WebObjectsException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAncestorsSelectTag", "EXCEPTION", e);
            }
            final SelectTag select = super.getAncestorsSelectTag();
            try {
                if (isStartingFolder(bean.getStartingFolderID())) {
                    final Tag option = getOption(startingFolder, "");
                    option.setAttribute("isLink", "true");
                    option.setAttribute("selected", "true");
                    select.addChild(option);
                }
            }
            catch (WebObjectsException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAncestorsSelectTag", "EXCEPTION", e);
            }
            showCurrentInAncestorsList.setValue(showValue);
            return select;
        }
        return super.getAncestorsSelectTag();
    }
    
    /**
     * Requires a non-empty starting folder ID, permission to browse all objects, and an id equal
     * to the bean's root folder ID. For example, with starting ID "X", browsing allowed and id
     * equal to the root ID, the result is true even though id is not "X".
     */
    protected boolean isStartingFolder(String id) throws WebObjectsException {
        return StringUtils.isNotEmpty(((AllObjectBrowserBean)_oeBean).getStartingFolderID()) && ((AllObjectBrowserBean)_oeBean).allowAllObjectBrowsing() && id != null && id.equals(((AllObjectBrowserBean)_oeBean).getRootFolderID());
    }

    
    /**
     * In DHTML tree mode only the first ancestor becomes an option, and the divider grows by two
     * non-breaking spaces so a caller sharing the buffer indents later options.
     * FolderObjectExplorerBean supplies its trimmed ancestors instead of the full list.
     */
    protected ArrayList getAncestorsOptionTags(StringBuffer divider) {
        if (isDhtml() && isRenderAsTree()) {
            final List optionList = new ArrayList();
            List oiList = null;
            if (_oeBean instanceof FolderObjectExplorerBean) {
                oiList = ((FolderObjectExplorerBean) _oeBean).getTrimedAncestors();
            } else {
                oiList = _oeBean.getAncestors();
            }
            if ((oiList != null) && (oiList.size() > 0)) {
                optionList.add(getOption((WebDisplayUnit) oiList.get(0), divider.toString()));
                divider.append("&nbsp;&nbsp;");
            }
            return (ArrayList)optionList;
        }
        return super.getAncestorsOptionTags(divider);
    }
    
    /**
     * Compares the restrictions as sets, so order and duplicates are ignored: a current list of
     * 3,4 and a new list of 4,3 leave the root untouched. When they differ, the root's own list is
     * cleared and refilled in place.
     */
    private void setTypeRestrictions(WebFolder root, SimpleList newTypeRestrictions) {
        final SimpleList currentRestrictions = root.getTypeRestrictions();
        final HashSet currentSet = new HashSet(getList(currentRestrictions));
        final HashSet targetSet = new HashSet(getList(newTypeRestrictions));
        if (!targetSet.equals(currentSet)) {
            currentRestrictions.clear();
            currentRestrictions.addAll(newTypeRestrictions);
        }
    }

    /**
     * The browse event is built from the shortcut's target, but the link text uses the original
     * unit's name; the method returns null when getDataExplorerBrowseEvent yields no event.
     */
    protected AnchorTag getBrowseUnitAnchor(WebDisplayUnit oi) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getBrowseUnitAnchor", oi);
		}
		WebObjectInfo unit = (WebObjectInfo) oi;
		if(unit instanceof WebShortcut)
			unit = ((WebShortcut)unit).getTarget();
		
		final WebEvent event = getDataExplorerBrowseEvent(unit);
		AnchorTag anchorTag = null;
		if (event != null) {
			anchorTag = generateAnchor(event);
			anchorTag.setUseIFrame(isIFrameEnabled());
			anchorTag.addTextChild(getUnitName(oi), true);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getBrowseUnitAnchor", oi);
		}
		return anchorTag;
	}
   
	    /**
	     * Must return the inner Context, because getContext casts the superclass context to that
	     * type.
	     */
	    protected TransformContext newContext() {
	    	return new Context();
	    }

	/**
	 * True for type 14 or for a shortcut whose non-null target is type 14; anything that is not a
	 * WebObjectInfo is false.
	 */
	protected boolean isDimension(WebDisplayUnit oi) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isDimension", oi);
		}
		if (oi instanceof WebObjectInfo) {
			final WebObjectInfo unit = (WebObjectInfo) oi;
			if (unit.getType() == 14 ) {
				return true;
			} else if (unit.getType() == 18 ) {
				WebObjectInfo target = ((WebShortcut)unit).getTarget();
				if (target != null && target.getType() == 14 ) {
					return true;
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isDimension", oi);
		}
		return false;
	}
	
	 /**
     * Returns whether it is rendered as a tree or list.
     * @return boolean
     */
    protected boolean isRenderAsTree() {
    	if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isRenderAsTree");
        }
        return "tree".equals(_oeBean.getAppContext().getBrowserSettings().getValue("obDF"));
    }

    /**
     * Links are added when all-object browsing is allowed, or when no starting folder is
     * configured at all.
     */
    protected boolean shouldAddLinks() {
    	return ((AllObjectBrowserBean)_oeBean).allowAllObjectBrowsing() || StringUtils.isEmpty(((AllObjectBrowserBean)_oeBean).getStartingFolderID());
    }
    
	/**
	 * Node IDs and the browse event argument 98001 use the shortcut target's ID. Folders get the
	 * browse event and, when populateChildren is set, their children, becoming leaves only if none
	 * come back. Dimensions get leaf attributes and the data-explorer event, becoming leaves only
	 * when no event exists. All other objects become attributed leaves.
	 */
	protected TreeNode newTreeNode(WebDisplayUnit oi) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newTreeNode", oi);
        }
        final TreeNode rootNode = new TreeNode();
        rootNode.setDisplayName(getUnitName(oi));
        
        if (oi instanceof WebObjectInfo && ((WebObjectInfo)oi).getType() == 18) {
        	rootNode.setID(((WebShortcut)oi).getTarget().getID());
        }
        else {
        	rootNode.setID(oi.getID());
        }
        
        final WebEvent browseEvent = getBrowseEvent();
        if (browseEvent != null) {
        	if (oi instanceof WebObjectInfo && ((WebObjectInfo)oi).getType() == 18) {
        		((WebEvent)browseEvent).setArgumentValue(98001, ((WebShortcut)oi).getTarget().getID());
        	}
        	else {
        		((WebEvent)browseEvent).setArgumentValue(98001, oi.getID());
        	}
        }
        rootNode.setCssClass(getCssName(oi));
        if (oi instanceof WebObjectInfo) 
            rootNode.addExtraArgument("title", getTooltipInfo((WebObjectInfo) oi));
        if (isFolder(oi)) {
            rootNode.setWebEvent(browseEvent);
            if (populateChildren) {
                final List units = populateWithChildren(oi);
                
            	// If this node has children, recursively addChildren.  Otherwise set isLeaf property according to rules.
                if (units.size() != 0) { 
                	populateTreeNodes(units, rootNode);
                	rootNode.setLeaf(false);
            	} else {
            		rootNode.setLeaf(true);
            	}
            } else {
            	// Without eager population a folder is left expandable so the client can fetch its
            	// children later.
            	rootNode.setLeaf(false);
            }
        }else if(isDimension(oi)){
        	WebEvent eventToFire = getDataExplorerBrowseEvent((WebObjectInfo)oi);
        	createLeaf(rootNode, (WebObjectInfo) oi);
        	
            if (eventToFire != null) {
                rootNode.setWebEvent(eventToFire);
                rootNode.setUseIFrame(isIFrameEnabled());
            } else {
                rootNode.setLeaf(true);
            }
        } 
        else {
            createLeaf(rootNode, (WebObjectInfo) oi);
            rootNode.setLeaf(true);
        }        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newTreeNode", oi);
        }
        return rootNode;
    }
    
	
    
    /**
     * Whatever object getContextMenu cached last is attached, so the context matches the menu
     * currently held in _currentMenu.
     */
    protected TransformContext getContext(){
    	Context context = ((AllObjectBrowserTransform.Context)super.getContext());
    	context.setWebObjectInfo(_currentMenuObject);
    	return context;
    }
    
    /**
     * Maps the object type to a short code and recurses once into a shortcut's target. Type 3
     * depends on its subtype: 768 gives "g", while 999 gives no code. Unmatched types fall back to
     * a subtype switch, so any type with subtype 256 gives "fi"; anything else returns null.
     */
    protected String getJavascriptTyAttribute (WebObjectInfo oi) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getJavascriptTyAttribute", oi);
		}
		//extra meta-data for the context menus
 		String ty = null;
 		switch (oi.getType()){
			case 3:
				if (oi.getSubType() == 769){
					ty = "gp";
				} else if (oi.getSubType() == 768){
					ty = "g";
				} else if (oi.getSubType() == 774){
					ty = "gpgs";
				}
				break;
			case 4:
				ty = "m";
				break;
			case 8:
				ty = "f";
				break;
			case 10:
				ty = "pr";
				break;
			case 12:
				ty = "a";
				break;
			case 14:
				ty = "hi";
				break;
			case 18:
				return getJavascriptTyAttribute(((WebShortcut)oi).getTarget());
			default:
				break;
 		}
 		// This fallback also catches type 3 objects whose subtype matched none of the three cases.
 		if (ty == null){
	 		switch (oi.getSubType()){
	 			case 256:
		 			ty = "fi";
					break;
		 		case 257:  
		 			ty = "cg";	
		 			break;
		 		case 5376: 
		 			ty = "af";	
		 			break;
		 		case 12032: 
		 			ty = "co";	
		 			break;
	 			default:
	 				break;
	 		}
 		}
 		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getJavascriptTyAttribute", ty);
		}
		return ty;
	}
    
    /**
	 * Return the contents of the context menu for the passed in object info
	 * object.
	 * 
	 * @param oi  The object info object that the context menu should be generated for
	 * @return    ContextMenu
	 */
	protected ContextMenu getContextMenu(WebDisplayUnit oi) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContextMenu", oi);
		}
		final WebObjectInfo unit = (WebObjectInfo) oi;
		if (unit != _currentMenuObject) {
			_currentMenuObject = unit;
			_currentMenu = getContextMenu("object");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContextMenu", oi);
		}
		return _currentMenu;
	}
	
	/**
	 * Extends the base transform context with the object whose menu is being built, as set by
	 * getContext.
	 */
	public class Context extends AbstractAppTransform.Context{
		private WebObjectInfo _objectInfo;
		
		public Context(){
			super();
			_objectInfo = null;
		}
		
		public void setWebObjectInfo(WebObjectInfo parentObjectInfo){
			_objectInfo = parentObjectInfo;
		}
		
		public WebObjectInfo getWebObjectInfo(){
			return _objectInfo;
		}
		
			
	}
	/**
	 * Writes the same keys as setObjectAttributes, except that "ds" here is getDisplayName()
	 * rather than the shortcut-aware effective name. The context-menu attributes are added
	 * afterwards.
	 */
	private void createLeaf(TreeNode rootNode, WebObjectInfo unit){
		if (unit.getType() == 18) {
			unit = ((WebShortcut)unit).getTarget();
		}
		final String nodeID = unit.getID();
        rootNode.addExtraArgument("id",  nodeID);
        rootNode.addExtraArgument("oid",  nodeID);
        rootNode.addExtraArgument("acl", String.valueOf(unit.getAccessGranted()));
        rootNode.addExtraArgument("ds", unit.getDisplayName());
        rootNode.addExtraArgument("oty", String.valueOf(unit.getType()));
        rootNode.addExtraArgument("ost", String.valueOf(unit.getSubType()));
        rootNode.addExtraArgument("ty",   getJavascriptTyAttribute(unit));
        // Each key and value is converted with toString before being added as a node argument.
        for (final Iterator iter = getContextMenuAttributes(unit).entrySet().iterator(); iter.hasNext();) {
			final Map.Entry tag = (Map.Entry) iter.next();
			rootNode.addExtraArgument(tag.getKey().toString(), tag.getValue().toString());
		}
		
	}
	
	/**
	 * Returns event 83002 from the parent bean, with argument 1001 set to the object's ID, only
	 * when the object has an ancestor named-folder 28 and bit 4 of its access mask is set. For
	 * example, access 5 gives 5 & 4 = 4 and qualifies, while access 3 gives 0 and does not. A
	 * WebObjectsException counts as having no such ancestor.
	 */
	private WebEvent getDataExplorerBrowseEvent(WebObjectInfo oi){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getDataExplorerBrowseEvent", oi);
		}
		WebEvent event = null;
		
		int ancestorType = 0;
		if(oi instanceof WebShortcut)
			oi = ((WebShortcut)oi).getTarget();
		
		boolean hasHierarchyAncestor = false;
		
		try{
			hasHierarchyAncestor = oi.isAncestorNamedFolder(28);
		}catch(WebObjectsException woe){
			hasHierarchyAncestor = false;
		}
		
		if(hasHierarchyAncestor && ((oi.getAccessGranted() & 4) > 0)){
			event = _bean.getParent().getWebEvent(83002);
			if(event != null){
				event.setArgumentValue(1001, oi.getID());
			}
		}
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getDataExplorerBrowseEvent", oi);
		}
		
		return event;
	}
	
	/**
	 * Link nodes use the unit's own ID without shortcut resolution, are flagged "isSysLink", and
	 * are always non-leaf so they can be opened.
	 */
	protected TreeNode newTreeNodeLink(WebDisplayUnit unit) {
	    final TreeNode linkNode = new TreeNode();
	    
	    linkNode.setDisplayName(getUnitName(unit));
	    linkNode.setID(unit.getID());
	    linkNode.setUseIFrame(isIFrameEnabled());
	    final WebEvent browseEvent = getBrowseEvent();
        if (browseEvent != null) {
            ((WebEvent)browseEvent).setArgumentValue(98001, unit.getID());
            linkNode.setWebEvent(browseEvent);
        }
        linkNode.setCssClass(getLinkCssName(unit));
        linkNode.addExtraArgument("isSysLink", "true");
        linkNode.setLeaf(false);
        return linkNode;
	}

	/**
	 * In DHTML mode the key handler routes to this transform's client bone by getID(), so it can
	 * decide whether a key press submits the form. The cast assumes the superclass returns an
	 * InputTag.
	 */
	protected Tag getSearchBox() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSearchBox");
		}
		final InputTag searchBox = (InputTag) super.getSearchBox();
		if (isDhtml()){
    		searchBox.setAttribute("onkeydown", "return ralrerix.bone('" + getID() + "').checkForFormSubmit(arguments[0]);");
    	}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSearchBox");
		}
		return searchBox;
	}

	/**
	 * Assumes the parent bean is a ProjectBrowser; event 83005 is the event the display-format
	 * icon links to.
	 */
	protected WebEvent getChangeDisplayFormatEvent() {
		return ((ProjectBrowser)_oeBean.getParent()).getWebEvent(83005);
	}
}
