/*
 * Customizes a folder browser used inside an object selector. Each anchor the superclass generates
 * also gets an onclick that submits the link as a form. The folder links context ID comes from the
 * nearest enclosing ObjectSelectionBean, found by walking up the component parents, when that
 * selector allows only one object. Icons are drawn as two nested spans whose CSS classes come from
 * the object's CSS name, with a shortcut overlay class on the inner span for names ending in _sc.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ObjectSelectionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;

public class ObjectSelectorProjectBrowserTransform extends FolderProjectBrowserTransform {

    // the name of the current class
    private static final String CLASS_NAME =  "com.ralrerix.web.app.transforms.ObjectSelectorProjectBrowserTransform"; //$NON-NLS-1$
    
    public ObjectSelectorProjectBrowserTransform() {
        super();
    }
    
    protected void postAnchorGenerated(AnchorTag anchor) {
        super.postAnchorGenerated(anchor);
        // Set after the superclass hook runs; by HTML rules, if the handler returns false the
        // browser does not follow the link's href.
        anchor.setAttribute("onclick", "return submitLinkAsForm(this);");   //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Returns a integer indicating the context.
     * @return the context ID
     */
    public int getFolderLinksContextId() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getFolderLinksContextId"); //$NON-NLS-1$
        // Stays 0, without consulting the superclass, unless a selector is found whose size
        // restriction is 1.
        int id = 0;
        ObjectSelectionBean selectorBean = getObjectSelectionBean();
        
        // we only to these special contexts when we are were only selecting one object
        if (selectorBean != null && selectorBean.getSizeRestriction() == 1) {
            
            // Only the first type restriction is read, so a single-object selector is expected to
            // supply a non-empty array. For example, type 39 maps to 11, while a type with no
            // mapping here defers to the superclass.
            int typeRestriction = selectorBean.getTypeRestriction()[0];
            
            if (typeRestriction == 1) {
                id = 10;
            } else if (typeRestriction == 12) { 
                id = 16;
            } else if (typeRestriction == 39) {
                id = 11;
            } else {
                id = super.getFolderLinksContextId();
            }
        }
        
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getFolderLinksContextId", String.valueOf(id)); //$NON-NLS-1$
        return id;
    }
    
    /**
     * Retrieves the ObjectSelectionBean for this ProjectBrowserBean and returns it.
     * @return ObjectSelectorBean for this Folder BrowserBean; null if none found.
     * 
     */
    private ObjectSelectionBean getObjectSelectionBean() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getObjectSelectionBean"); //$NON-NLS-1$
        ObjectSelectionBean selectorBean = null;
        WebComponent parent = _bean;
        // A component that is its own parent marks the root and ends the climb; the starting bean
        // itself is never tested, and null comes back if no ancestor is an ObjectSelectionBean.
        while (parent.getParent() != parent) {
            parent = parent.getParent();
            if (parent instanceof ObjectSelectionBean) {
                selectorBean = (ObjectSelectionBean)parent;
                break;
            }
        }
        
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getObjectSelectionBean", selectorBean); //$NON-NLS-1$
        return selectorBean;
    }
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.FolderProjectBrowserTransform#renderLayeredIconInfo(com.ralrerix.web.beans.MarkupOutput, com.ralrerix.web.objects.WebObjectInfo)
     */
    public void renderLayeredIconInfo(MarkupOutput output, WebObjectInfo objectInfo) {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderLayeredIconInfo", new Object[] {output, objectInfo}); //$NON-NLS-1$
        }
        
        Tag outerIconTag = getTagsFactory().newSpanTag();
        Tag innerIconTag = getTagsFactory().newSpanTag();
        
        String iconName = getCssName(objectInfo);
        
        String LAYERED_ICON_STYLE = "mstrIcon-li"; //$NON-NLS-1$
        String LAYERED_STYLE_PREFIX = "mstrIcon-ls-"; //$NON-NLS-1$
        String shortCutStyle = "mstrIcon-ls-shortcut"; //$NON-NLS-1$
        
        // setup outerTag
        String layeredStyle  = LAYERED_STYLE_PREFIX + iconName;
        // For example, a CSS name of doc_sc gives the outer span the classes mstrIcon-ls-doc_sc
        // mstrIcon-li and also triggers the shortcut branch below.
        outerIconTag.setCssClass(layeredStyle + " " + LAYERED_ICON_STYLE); //$NON-NLS-1$
        
        // shortcuts get an inner tag carrying the shortcut overlay icon
        if (iconName.endsWith("_sc")) { //$NON-NLS-1$
            innerIconTag.setCssClass(shortCutStyle + " " + LAYERED_ICON_STYLE); //$NON-NLS-1$
        }
        
        // The inner span is always attached, even with no class, so every icon renders as two
        // nested spans.
        outerIconTag.addChild(innerIconTag);
        outerIconTag.render(output);
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderLayeredIconInfo"); //$NON-NLS-1$
        }
    }
    
    
}
