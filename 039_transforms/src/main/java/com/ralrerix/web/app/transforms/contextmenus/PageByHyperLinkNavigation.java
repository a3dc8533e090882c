/*
 * Builds the "go to page" context menu item for a page-by unit, whose submenu lists the hyperlinks
 * defined on the unit's title. Each entry runs a browser script that finds the page-by from the
 * active context menu and executes one link on it. createItem and isActionEnabled each create a
 * new ElementsContextMenuBuilder over the current unit: isActionEnabled only asks it whether the
 * title and its template unit exist, while createItem keeps the submenu it generates. The builder
 * caches its submenu, fills it only while it is empty, and numbers the links from zero in
 * iteration order.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTitle;

import java.util.Iterator;

/**
 * Creates the context menu item component that represenst the context menu
 * items are validated based on page by element hyperlink.
 * The context menu item is provided with the following features:
 *   Go To [pagebyname] Page->
 *    [link1]
 *    [link2]
 *    ...
 * 
 * 
 */
public class PageByHyperLinkNavigation extends AbstractPagebyContextMenuItemBuilder {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.PageByHyperLinkNavigation";
    
    public PageByHyperLinkNavigation(Shortcut shortcut) {
        super(shortcut);
    }
    
    /**
     * The submenu is attached before the check so that itemHasSubMenus can inspect it. An empty
     * submenu makes this return null, so the menu gets no item at all rather than one with no
     * entries.
     */
    public ContextMenuItem createItem(TransformContext context) {
        ContextMenuItem item = super.createItem(context);
        item.setSubMenu(generateSubMenu(context));
        
        if (itemHasSubMenus(item, context)) {
        	item.setIsDisabled(false);
        	return item;
        } else
        	return null;
    }

    /**
     * True only when a submenu is attached and holds at least one entry. The context argument
     * plays no part in the result.
     */
    protected boolean itemHasSubMenus(ContextMenuItem i,
            TransformContext context) {
        return ((i.getSubMenu() != null) && (i.getSubMenu().getMenuSize() > 0));
    }
    
    /**
     * Since PageByHyperLinkNavigation shouldn't be created when it is invalid,
     * getJSCode should not be called.
     */
    protected String getJSCode(TransformContext context) {
        // The item itself carries no action; each submenu entry carries its own script, built by
        // the builder's getJSCode.
        return null;
    }

    /**
     * Each call builds a new builder, so the cached submenu inside a builder is never shared
     * between calls of this method.
     */
    public ContextMenu generateSubMenu(TransformContext context) {
    	ComposedContextMenuBuilder builder = getComposedContextMenuBuilder(context);
    	ContextMenu cm = builder.generateSubMenu();
        return cm;
    }
    
    
    /**
     * Always returns an ElementsContextMenuBuilder, even when the page-by unit is null; callers
     * must check the unit first, as isActionEnabled does.
     */
    protected ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext context){
    	PageByUnit p = getPageByUnit(context);
    	AbstractHyperLinkNavigationContextMenuBuilder builder = null;
    	builder = new ElementsContextMenuBuilder(context, p);
		return builder;
    }
    
    /**
     * Returns TRUE only if there is a page-by unit and its menu builder is valid.
     * Otherwise return FALSE.
     * 
     */
    protected boolean isActionEnabled(TransformContext context) {
    	// The unit is checked first because the builder's getWebTitle reads the title from the
    	// unit without a null check.
    	PageByUnit p = getPageByUnit(context);
    	if(p == null){
    		return false;
    	}
    	ComposedContextMenuBuilder builder = getComposedContextMenuBuilder(context);
    	
        // Valid here means the unit has a title and that title has a template unit; a
        // WebObjectsException counts as not valid.
        return builder.isValid();
    }
    
    /**
     * Marker type with no members of its own, so the valid and invalid builders can be handled
     * under one type.
     */
    static protected interface HyperLinkNavigationContextMenuBuilder extends ComposedContextMenuBuilder{
    }
    
    static protected class InvalidHyperLinkNavigationContextMenuBuilder 
		extends InvalidComposedContextMenuBuilder 
		implements HyperLinkNavigationContextMenuBuilder{
    	
    	public InvalidHyperLinkNavigationContextMenuBuilder(ReportGridDisplayCell.Context context){
    		super(context);
    	}
    }
    
    /**
     * Holds the page-by unit and the cached submenu. Subclasses supply the hyperlink list and the
     * title position that the generated entries and scripts are built from.
     */
    static protected abstract class AbstractHyperLinkNavigationContextMenuBuilder 
	extends AbstractComposedContextMenuBuilder implements HyperLinkNavigationContextMenuBuilder{

    	private static final String CLASS_NAME = PageByHyperLinkNavigation.class.getName() + "$AbstractHyperLinkNavigationContextMenuBuilder";

    	protected PageByUnit unit;
    	
        /**
         * Stays null until the first getSubMenu call, which stores the menu here for the rest of
         * the builder's life.
         */
        ContextMenu _subMenu = null;
        
        
        protected abstract WebHyperLinks getHyperLinks();

        protected abstract int getPosition();
        
        protected WebTitle getWebTitle(){
        	return unit.getTitle();
        }
        
    	public AbstractHyperLinkNavigationContextMenuBuilder(TransformContext context, PageByUnit unit) {
			super(context);
			this.unit = unit;
		}
    	

		/**
		 * When the title's type is not 3 and it has a target, a dynamic menu keyed by "hlNav" plus
		 * the target's ID is used; a target with ID "A1" gives the key "hlNavA1". Any other title,
		 * or a WebObjectsException while reading it, gets a plain menu from the manager. The local
		 * variable named unit holds the title and hides the field of the same name.
		 */
		protected ContextMenu getSubMenu() {
            if (_subMenu == null) {
            	WebTitle unit = getWebTitle();
            	try {
					if ((unit != null) && (unit.getType() != 3) &&
						(unit.getTarget() != null)) {
						_subMenu = getContext().getContextMenuManager().getDynamicMenu("hlNav" + unit.getTarget().getID());
					} else {
						_subMenu = getContext().getContextMenuManager().getMenu();
					}
				} catch (WebObjectsException e) {
					_subMenu = getContext().getContextMenuManager().getMenu();
				}
            }
            return _subMenu;
        }
		
		/**
		 * A menu that already has entries is left as it is, so a second populate call adds no
		 * duplicate links.
		 */
		protected void internalPopulate(){
			ContextMenu currentSubMenu = getSubMenu();
			if (currentSubMenu.getMenuSize() == 0){
				hyperLinkNavigationInternalPopulate();
			}
		}
		
		/**
	     * Processes each link for insertion within the menu.
	     */
	    private void hyperLinkNavigationInternalPopulate() {
	        // Iterate through the list of links for the current pageby unit 
	        final WebHyperLinks links = getHyperLinks();
	        // Counts from zero in iteration order; the third link gets index 2, and this index
	        // reaches the script as the link's position.
	        int nDynAnsLinkIndex = 0;
	        
	        for (Iterator iterator = links.elements(); iterator.hasNext();) {
	            final WebHyperLink element = (WebHyperLink) iterator.next();
	            processHyperLinkElement(element, nDynAnsLinkIndex++);
	        }
	    }
	    
	    /**
	     * Process each hyper link element to add the menu item
	     * into the submenu.
	     * @param linkName
	     * @param nDynAnsLinkIndex
	     */
	    protected void processHyperLinkElement(WebHyperLink linkName, int nDynAnsLinkIndex){
	    	// The display text is HTML-encoded before it becomes the label; the same script is
	    	// passed to addItem and then also set as the new item's JS code.
	    	ContextMenu currentSubMenu = getSubMenu();
	    	String sJS = null;
    		sJS = getJSCode(linkName, nDynAnsLinkIndex);
	    		        
	        currentSubMenu.addItem(HTMLHelper.encode(linkName.getDisplayText()), sJS).setJSCode(sJS);
	    }
	    
	    /**
	     * Returns whether any answer of the link uses a dynamic answer mode.
	     */
	    private boolean includeDynAnswer(WebHyperLink link) {

	        // Returns true at the first answer whose mode is 4, 6, 7 or 9; false when no answer
	        // matches or the list is empty.
	        final WebHyperLinkAnswers answers = link.getAnswers();
	        int mode = 0;
	        for (int i = 0; i < answers.size(); i++) {
	            mode = answers.get(i).getAnswerMode();
	            if (mode == 4 ||
                    mode == 6 ||
                    mode == 7 ||
                    mode == 9)
	            {
	                return true;
	            }
	        }
	        return false;
	    }
	    
	    
	    /**
	     * The script calls executeHyperLink on the page-by with the title position minus one and
	     * the link index. For a title at position 2 and the third link this gives
	     * executeHyperLink(1,2).
	     */
	    protected String getJSCode(WebHyperLink p, int pos){
	        String s = "";
	        
	        return ("var ogrid = null; var pageBy = ralrerix.findBone(ralrerix.activeCXMenu); if(pageBy) pageBy" +
	        		".executeHyperLink(" + (getPosition()-1) + "," + pos + ");");
	        
	    }
	    
	    /**
	     * Returns true always.
	     */
	    public boolean isValid(){
	    	// Base rule; ElementsContextMenuBuilder overrides it with a real check.
	    	return true;
	    }
    }
   
   
    
    private static class ElementsContextMenuBuilder 
    	extends AbstractHyperLinkNavigationContextMenuBuilder{

    	public ElementsContextMenuBuilder(TransformContext context, PageByUnit unit){
    		super(context, unit);
    	}
    	
		/**
		 * Returns null when the unit has no title or when reading the template unit throws a
		 * WebObjectsException.
		 */
		protected WebHyperLinks getHyperLinks() {
			try {
				WebTitle t = getWebTitle();
				if(t == null){
					return null;
				}
				return t.getWebTemplateUnit().getHyperLinks();
			} catch (WebObjectsException e) {
			}
			return null;
		}
		
		protected WebTitle getWebTitle(){
			return unit.getTitle();
		}

		/**
		 * Expects getWebTitle to be non-null, which isValid checks before any menu is built.
		 */
		protected int getPosition() {
			return getWebTitle().getPosition();
		}
		
		
		
		/**
		 * getWebTitle is called twice; both calls read the same unit title.
		 */
		public boolean isValid(){
			try {
				return ((getWebTitle() != null) && (getWebTitle().getWebTemplateUnit() != null));
			} catch (WebObjectsException e) {
			}
			
			return false;
		}
    	
    }
    

}
