package com.ralrerix.web.app.gui;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;

import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * Directly renders the tree nodes and keeps named properties of the tree.
 */

@Deprecated
public class TreeBoxImpl extends AbstractGuiElement implements TreeBox {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.TreeBoxImpl"; 
	/**
	 * A Hashtable accepts no null keys or values. setProperty with either one null throws
	 * NullPointerException, and so does getProperty with a null name.
	 */
	private Hashtable<String, Object> _properties = new Hashtable<String, Object>();
	
	/**
	 * Renders a tree.
	 * @param mo Buffer to update with rendered content
	 * @param treeModel interface for the tree model
	 */
	public void renderTree(MarkupOutput mo, Enumeration treeModel) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderTree", new Object[]{mo, treeModel});  //$NON-NLS-1$
		
		// Read the tree name and cart index, falling back to defaults
		String treeName = (String)getProperty("treeName");
		String cartIndex = (String)getProperty("cartIndex");
		if(treeName == null)
			treeName = "tree1";
		if(cartIndex == null)
            cartIndex = "0";
		
		com.ralrerix.web.tags.Tag divTree = this.getTagsFactory().newDivTag();
		divTree.setId(treeName);
		divTree.setCssClass("mstrTreeBox");
		divTree.setAttribute("pos", cartIndex);
		
		MarkupOutput mo1 = divTree.getContent();
		renderNodes(mo1, treeModel);
		
		divTree.render(mo);
		
		// so that tree div is drawn before treeobject is created.
        com.ralrerix.web.tags.Tag script = this.getTagsFactory().newScriptTag();
        MarkupOutput scriptContent = script.getContent();

        // The tree name is placed inside a single-quoted script string, so it must not contain a
        // quote or backslash.
        String sl = "new tree(document.getElementById(\'" + treeName + "\'));"; 
    	
        scriptContent.append(sl);
        script.render(mo);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderTree"); //$NON-NLS-1$
	}
	
	/**
	 * Draws a tree model.
	 * @return Markup output containing rendered text
	 */
	public MarkupOutput renderElement() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement"); //$NON-NLS-1$

		MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
		// With a null model, only the empty outer list and the trailing script are written.
		renderTree(mo, null);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement", mo);  //$NON-NLS-1$
		return mo;
	}
	
	/**
	 * Renders tree nodes into the provided markup output object.
	 * @param mo Buffer to update with rendered content
	 * @param enumAPI enumeration containing the nodes.
	 */
	public void renderNodes(MarkupOutput mo, Enumeration enumAPI) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderNodes", new Object[]{mo, enumAPI});  //$NON-NLS-1$
		
		// Number of nested lists open inside the outer "main" list. Level 0 nodes sit directly in
		// it.
		int openTagCount = 0;
		// Whether the previous node was expanded, which decides if the next nested list starts
		// visible.
		boolean bl = false;
		
		mo.append("<UL ID=\"main\" STYLE=\"display: block\">"); //$NON-NLS-1$
		
		if (enumAPI != null) {
			while( enumAPI.hasMoreElements() ) {
				TreeNode node = (TreeNode) enumAPI.nextElement();
				
			
				// Closes one list per level dropped. Going from a node at level 3 to one at level
				// 1 closes two lists.
				if (openTagCount > node.getLevel()) {
					int diff = openTagCount - node.getLevel();
					
					for (int i=0; i<diff; i++) {
						mo.append("</UL>\n"); //$NON-NLS-1$
					}
					openTagCount = node.getLevel();
				}
				
				// Only one list is opened per node, so levels must grow by at most one from one
				// node to the next.
				if (node.getLevel() > openTagCount) {
					
					if (bl) {
						mo.append("<UL STYLE=\"display: block\">"); //$NON-NLS-1$
					} else {
						mo.append("<UL STYLE=\"display: none\">"); //$NON-NLS-1$
					}
					openTagCount = node.getLevel();
				}
			
				com.ralrerix.web.tags.Tag resultTag = this.getTagsFactory().newDivTag();
				resultTag.setAttribute("NOWRAP", null);
				

				com.ralrerix.web.tags.Tag li = this.getTagsFactory().newTag("li");
				resultTag.addChild(li);
				
				
				String did = node.getID();
				// The id must not be null. An empty id leaves out the did attribute.
				if (did.length()> 0) {
					li.setAttribute("did", did);
				}
				if (node.canMultiSelect()) { 
					li.setAttribute("multi", "1");
				}
				HashList h = node.extraArguments();
				if (h.size()>0) {
					for (int i=0; i<h.size(); i++) {
						// Keys and values of the extra arguments must be Strings. Each pair
						// becomes an attribute of the list item.
						li.setAttribute((String)h.getKey(i), (String)h.get(i));
					}
				}

				
				// children of an expanded node are shown
				if (node.isExpanded()) {
					li.setAttribute("class", "open");
					bl = true;
					
				} else if (node.isLeaf()) {
					li.setAttribute("class", "leaf");
					bl = false;
				} else {
					bl = false;
				}

				com.ralrerix.web.tags.Tag span = this.getTagsFactory().newSpanTag();
				li.addChild(span);
				
				
				// The image path must not be null. An empty path adds no image.
				if (node.getNodeImage().length() > 0) {
					ImageTag img = this.getTagsFactory().newImageTag();
					img.setSrc(node.getNodeImage());
					span.addChild(img);	
				}
	
			    AnchorTag anchor;	       
				if (node.getWebEvent() != null) {
					anchor = this.getEventManager().generateAnchor(node.getWebEvent());	
					anchor.setAttribute ("onclick",null);
					anchor.setUseIFrame(node.getUseIFrame());
				} else {
					anchor = this.getTagsFactory().newAnchorTag();
					anchor.setAttribute("href", "#");
					anchor.setAttribute("dum", "1");
				}
				
				com.ralrerix.web.tags.Tag s1 = this.getTagsFactory().newSpanTag();	
				s1.addTextChild(node.getDisplayName(), true);
				anchor.addChild(s1);
				span.addChild(anchor);
	
				resultTag.render(mo);
			}
			if (openTagCount>0) {
				mo.append("</UL>\n");
			} 
		}
		
		mo.append("</UL>");
		
		// Written even when there are no nodes, so the client flag is cleared after every render.
		ClientSideHelper.addInlineScript(mo, getAppContext(), new StringBuilder("iframe.isTreeProcessing = false;"));
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderNodes"); //$NON-NLS-1$
	}
	
	/**
     * Overriding the base class's getEventManager() method so that we can set the needed
     * properties.
     * 
     * @see com.ralrerix.web.app.gui.AbstractGuiElement#getEventManager()
     */
	public com.ralrerix.web.app.beans.EventManager getEventManager(){
		EventManager eventMgr = super.getEventManager();
		
		if (eventMgr != null) {
			// Set on every call, so anchors generated for node events use DHTML and an iframe.
			eventMgr.setUseDhtml(true);
	        eventMgr.setUseIframe(true);
		}
		
		return eventMgr;
	}

	/**
	 * Gets the property of the tree with a given name.
	 * @return Object containing the property value
	 */
	public Object getProperty(String name) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getProperty"); //$NON-NLS-1$
		Object p = _properties.get(name);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getProperty", (p==null)?"":p.toString()); //$NON-NLS-1$
		return p;
	}

	/**
	 * Sets the property of the tree with a given name.
	 * @param name Name of property
	 * @param value Value of property
	 */
	public void setProperty(String name, Object value) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setProperty", new Object[]{name, value}); //$NON-NLS-1$
		_properties.put(name, value);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setProperty"); //$NON-NLS-1$
	}
	

	}
