package com.ralrerix.web.app.gui;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders a tree of TreeNode objects as nested UL/LI markup. On a non-iframe request, or when the
 * override flag is set, it wraps the tree in a div and registers the client script; otherwise it
 * emits only the node markup.
 */
public class TreeViewImpl extends AbstractGuiElement implements TreeView
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.TreeViewImpl";

    private HashMap<String, String> _properties;
    private TreeNode rootTreeNode;
    private String _scriptClass = "mstrTreeViewImpl";
    private String _sty;
    private HashList<String, String> _scripts;
    private boolean _sortChildNodes;
    private boolean _renderEntireTreeIframeReqNotWithstanding;
    private boolean _renderRoot = false;
    private boolean _renderShell = false;
    private ClientSideHelper _clientSideHelper;
    private String _style = null;

    public TreeViewImpl()
    {
        rootTreeNode = new TreeNode();
        rootTreeNode.setParent(null);
        rootTreeNode.setExpanded(true);
        _sortChildNodes = false;
        _renderEntireTreeIframeReqNotWithstanding = false;    // default value is false, user can set 
        													  // this property by using setRenderEntireTreeIframeReqNotWithstanding
    }

    // rendering
    public MarkupOutput renderElement()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderElement");
        }
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        // On an iframe request without the override, only the node markup is sent. The wrapping
        // div, the hidden helper div and the script registration are all skipped.
        if(!getRenderEntireTree()) {
        	if (this._renderShell) {
        		output.append("<div id=\"divTreeWait\" iframe=\"true\">");        		
        	}
        	// Passing false means the root's own content is never drawn here, and its children's
        	// list carries no "firstLevel" class.
        	renderTreeNode(output, rootTreeNode, false);
        	if (this._renderShell) {
        		output.append("</div>");
        	}
        }
        else
        {
            renderTreeUsingRoot(output);
            // Skip the default tree script when a sub object type is set
            if (_sty == null) renderJavaScript(output);
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderElement", output);
        }
        return output;
    }

    /*
     * Should the entire tree be rendered:
     * only if its not an iFrame request, or when
     * getRenderEntireTreeIframeReqNotWithstanding returns true.
     */
    private boolean getRenderEntireTree()
    {
    	// This is equivalent to "not an iframe request, or the override flag is set".
    	if ( (this.isIFrameRequest() && this.getRenderEntireTreeIframeReqNotWithstanding())
    		|| (!this.isIFrameRequest()) )
    		return true;
    	else return false;
    }
    /*
     * Renders the tree with the root node as a frame around it.
     */
    private void renderTreeUsingRoot(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTreeUsingRoot",
                                new Object[] {output});
        }

        // if the name has not been set, then set some default string
        if (getName() == null) {
            this.setName("tree1");
        }
        Tag treeDiv = getTagsFactory().newDivTag();
        treeDiv.setId(getName());

        treeDiv.setCssClass("mstrTreeBox");
        if(StringUtils.isNotEmpty(_style)){
        	treeDiv.setStyle(_style);
        }

        // These go through _properties so that they are written by the loop below. A value put
        // earlier under "scriptClass" or "sty" is overwritten here on every render.
        if (_scriptClass != null) {
            this.setTreeDivAttribute("scriptClass", _scriptClass);
        }
        if (_sty != null) {
            this.setTreeDivAttribute("sty", _sty);
        }

        if (_properties != null) {
            for (Map.Entry<String, String> property : _properties.entrySet()) {
                treeDiv.setAttribute(property.getKey(), property.getValue());
            }
        }

        // The tree is built inside the div's content before the div is rendered, so the div
        // encloses the whole list.
        renderTreeNode(treeDiv.getContent(), rootTreeNode,true);

        treeDiv.render(output);

        // This is a hidden div placed far off screen and emitted after the tree with the fixed id
        // "emptyDivForTree".
        Tag divTag = getTagsFactory().newDivTag();
        divTag.setAttribute("style", "position:absolute;"+ "visibility:hidden; " + "top:" + -1000 + "px;");
        divTag.setAttribute("id", "emptyDivForTree");
        divTag.addTextChild("&nbsp;");
        divTag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTreeUsingRoot");
        }
    }
    /*
     * Renders the content of this tree node and every child recursively.
     */
    private void renderTreeNode(MarkupOutput output, TreeNode node, boolean flagOfRoot)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTreeNode",
                                new Object[] {output, node});
        }
        TreeNode theChildNode = null;

        // Sorting happens at render time for every node visited, so the node's child order is
        // changed in place.
        if (_sortChildNodes) node.sortChildren();

        // The root is compared by identity. Its content is drawn only when it is rendered as the
        // frame root with _renderRoot set, and then inside an extra UL that is closed at the end
        // of this method.
        if (node != rootTreeNode) {
            renderTreeNodeContent(output, node);
        } else{
        	if(flagOfRoot && _renderRoot){
            	output.append("<UL ID=\"main\" STYLE=\"display: block\" CLASS=\"firstLevel\">");
            	renderTreeNodeContent(output, node);
            }
        }

        if (node.hasChildren()) {
            if (node.isExpanded()) {
            	
            	// The "firstLevel" class goes on the first UL the root produces. When the root is
            	// drawn itself, that first UL is the one opened above, so the children's list gets
            	// no class.
            	if(flagOfRoot && !_renderRoot){
            		output.append("<UL ID=\"main\" STYLE=\"display: block\" CLASS=\"firstLevel\">");
            	}else{
            		output.append("<UL ID=\"main\" STYLE=\"display: block\">");
            	}
            }else{
                // Children of a collapsed node are still fully rendered, just hidden, so the whole
                // subtree is present in the markup.
                output.append("<UL ID=\"main\" STYLE=\"display: none\">");
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                theChildNode = node.getChild(i);
                renderTreeNode(output, theChildNode,false);
            }
            output.append("</UL>");
        }
        // This closes the wrapper UL opened for the drawn root. It is emitted even when the root
        // has no children.
        if(flagOfRoot && _renderRoot){
            output.append("</UL>");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTreeNode");
        }
    }

    /*
     * Renders the content of this tree node, without rendering the content of any children
     */    
    private void renderTreeNodeContent(MarkupOutput output, TreeNode node)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTreeNodeContent",
                                new Object[] {output, node});
        }
        Tag liTreeNode = new TagImpl("div");
		// A null value presumably yields a bare NOWRAP attribute.
		liTreeNode.setAttribute("NOWRAP", null);
        
        Tag ourListTag = getTagsFactory().newTag("li");
        liTreeNode.addChild(ourListTag);

        String did = node.getID();
        if (StringUtils.isNotEmpty(did)) {
            // Every extra argument of the node is copied onto the li, the item span and the event
            // anchor.
            ourListTag.setAttribute("did", did);
        }
        if (node.canMultiSelect()) {
            ourListTag.setAttribute("multi", "1");
        }

        HashList<String, String> extraArguments = node.extraArguments();
        this.setExtraArguments(ourListTag,extraArguments);

        if (node.isExpanded() ) {
        	ourListTag.setAttribute("class", "open");
        } else {
            // A collapsed node gets the "leaf" class only when it is a leaf. A collapsed node with
            // children gets no class.
            if (node.isLeaf()) {
            	ourListTag.setAttribute("class", "leaf");
            }
        }
        
        // New span container for the item
        Tag itemContainer = new TagImpl("span");
        itemContainer.setAttribute("class", "itemContainer");
        ourListTag.addChild(itemContainer);
        this.setExtraArguments(itemContainer, extraArguments);
        
        // If an icon is defined for this item render the icon
        if(StringUtils.isNotEmpty(node.getNodeImage())){
	        ImageTag imgTag = getTagsFactory().newImageTag();
	        imgTag.setSrc(node.getNodeImage());
	        if (StringUtils.isNotEmpty(node.getCssClass())) {
	            imgTag.setCssClass(node.getCssClass());
	        }
	        itemContainer.addChild(imgTag);        
        } else {
        	if(node.getShouldRenderIcon()){
                // Icon span built from the css class: "<type>" or "<type>_sc"
                Tag iconContainer = getTagsFactory().newSpanTag();
                Tag icon = getTagsFactory().newSpanTag();
                // For example, "folder_sc" splits into "folder" and "sc", giving the container
                // class "mstrIcon-lv mstrIcon-lv-folder" and the inner icon class "sc".
                // getCssClass must be non-null here.
                String[] mycssClass = node.getCssClass().split("_", 2);		        

                if (node.getCssClass().length() > 0) {
                    iconContainer.setCssClass("mstrIcon-lv mstrIcon-lv-" + mycssClass[0]);	
                    if (mycssClass.length > 1 && mycssClass[1].equals("sc")) {
                        icon.setCssClass(mycssClass[1]);
                    }
                }
                // When the css class is empty, getCssClass() is concatenated as read, so the
                // result depends on what it returns for an unset class.
                iconContainer.setCssClass("iconContainer " + iconContainer.getCssClass());
                iconContainer.addChild(icon);
                itemContainer.addChild(iconContainer);
	        }
        }
        
        if (node.getWebEvent() != null) {
            AnchorTag anchor = this.getEventManager().generateAnchor(node.getWebEvent());
    		// Only the generated onclick is cleared; the anchor otherwise keeps what the event
    		// manager produced.
    		anchor.setAttribute("onclick", null);
            if(node.getSelected()){
            	anchor.setAttribute("class", "toBeMarked");
            }
            anchor.setAttribute("title", node.getDisplayName());
            this.setExtraArguments(anchor, extraArguments);
            anchor.setUseIFrame(node.getUseIFrame());
            
            // Span for the label/text
            Tag span = getTagsFactory().newSpanTag();
            span.addTextChild(node.getDisplayName(), true);
            span.setAttribute("dg", "-1");
            anchor.addChild(span);
            
            // Adding the anchor to our container
            itemContainer.addChild(anchor);
            
        } else {
            AnchorTag anchor = this.getTagsFactory().newAnchorTag();
            // A node without an event still gets an anchor, marked with "dum" so the client can
            // tell it apart.
            anchor.setAttribute("dum", "1");
            anchor.setAttribute("dg", "-1");
            if(node.getSelected()){
            	anchor.setAttribute("class", "toBeMarked");
            }
            itemContainer.addChild(anchor);
            anchor.addTextChild(node.getDisplayName(), true);
        }
        liTreeNode.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTreeNodeContent");
        }
    }

    public void setStyle(String str) 
    {
    	_style = str;
    }

    /*
     * Render the DHTML required to fire the bone
     */
    public void renderJavaScript(MarkupOutput output)
    {

  		// On first use this includes the default mstrTreeViewImpl.js entry together with any added
  		// dependencies.
  		HashList<String, String> scripts = getScripts();
        for (String fileName : (List<String>) (List) scripts.keys()) {
            getClientSideHelper().addScriptDependency(fileName, scripts.get(fileName));
        }

  		// The tree name is passed to the client so that it matches the div id set in
  		// renderTreeUsingRoot.
  		getJSONGenerator().setProperty("treeName", this.getName());
        this.getClientSideHelper().generateRegisterBoneJS(output, getName());
    }
    // Getter and Setter Methods

    /**
     * Returns the event manager to be used by this element . This method
     * has been overriden to make the event manager use DHTML and iframes.
     * @return the EventManager that will be used by this object, may be null
     */
    public EventManager getEventManager()
    {
        // This forces DHTML and iframe mode on the shared manager each time it is fetched, so
        // every anchor the tree generates uses them.
        EventManager em = super.getEventManager();
        if (em != null) {
            em.setUseDhtml(true);
            em.setUseIframe(true);
        }
        return em;
    }

    /**
     * @param renderShell the _renderShell to set
     */
    public void setRenderShell(boolean renderShell)
    {
        this._renderShell = renderShell;
    }
    /**
     * @param renderRoot the _renderRoot to set
     */
    public void setRenderRoot(boolean renderRoot)
    {
        this._renderRoot = renderRoot;
    }
    /**
     * @param rootTreeNode the rootTreeNode to set
     */
    public void setRootTreeNode(TreeNode rootTreeNode)
    {
        this.rootTreeNode = rootTreeNode;
        // The given node becomes the root. Passing null throws here.
        rootTreeNode.setParent(null);
    }
    /**
     * @return the rootTreeNode
     */
    public TreeNode getRootTreeNode()
    {
        return rootTreeNode;
    }
    /**
     * Sets an attribute rendered on the tree's div.
     */
    public void setTreeDivAttribute(String name, String value)
    {
        if (_properties == null) {
            _properties = new HashMap<String, String>();
        }
        _properties.put(name, value);
    }
    public void setScriptClass(String scriptClass)
    {
        _scriptClass = scriptClass;
    }

    public void setSortChildNodes(boolean shouldSort)
    {
        this._sortChildNodes = shouldSort;
    }

    public void setSubObjectType(String sty)
    {
        _sty = sty;
    }

    public boolean getSortChildNodes()
    {
        return _sortChildNodes;
    }

	/**
	 * If true, renders the entire tree, irrespective of the fact that its iFrame request
	 * Value of this flag is false, by default.
	 * @param b
	 */
	public void setRenderEntireTreeIframeReqNotWithstanding(boolean b) {
		this._renderEntireTreeIframeReqNotWithstanding = b;
	}
	/**
	 * Gets whether the entire tree is rendered
	 * even when the page itself is rendered via a iFrame request.
	 * 
	 * @return true if the entire tree is rendered on an iFrame request as well.
	 */
	public boolean getRenderEntireTreeIframeReqNotWithstanding() {
		return this._renderEntireTreeIframeReqNotWithstanding;
	}

	public void addScriptDependency(String scriptPath, String scriptName) {
    	// The path is the key, so adding the same path again replaces its script name instead of
    	// adding a second entry.
    	getScripts().put(scriptPath, scriptName);
    }

    public JsonGenerator getJSONGenerator() {
        return getClientSideHelper().getBonePropertiesGenerator();
    }
    
    private HashList<String, String> getScripts() {
	    if (this._scripts == null) {
		    _scripts = new HashList<String, String>();
            _scripts.put("mstrTreeViewImpl.js", "mstrTreeViewImpl");
	    }

	    return _scripts;
    }

    private ClientSideHelper getClientSideHelper() {
        if (null == this._clientSideHelper) {
            this._clientSideHelper = new ClientSideHelper(this.getAppContext());
        }

        return this._clientSideHelper;
    }
    
    private void setExtraArguments(Tag tagInstance, HashList<String, String> args){
    	// Extra arguments are applied in list order, so a later key overwrites an earlier
    	// attribute with the same name.
    	for (int i = 0; i < args.size(); i++) {
    		tagInstance.setAttribute(args.getKey(i), args.get(i));
        }
    }
}
