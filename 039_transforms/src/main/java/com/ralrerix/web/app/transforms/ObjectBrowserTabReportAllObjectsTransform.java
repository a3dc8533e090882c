/*
 * Renders the report objects tab of the object browser as a flat list of small icons rather than a
 * tree. Folder entries become anchors whose attributes are gathered into a field that the
 * overridden generateAnchor applies and renderFolderObject then clears. Single objects become
 * spans that carry id, type, access and, for some types, attribute form data for client-side
 * menus. The context menu depends on whether the browser is targeting a filter or has web-pivot,
 * and the object count line fills a descriptor template.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;

public class ObjectBrowserTabReportAllObjectsTransform extends
        ObjectBrowserTabProjectBrowserTransform {

    /** The Constant CLASS_NAME. */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectBrowserTabReportAllObjectsTransform";

    /** The _sel objects count. */
    private int _selObjectsCount;
    
    
    /** The _anchorAttributeInformation. */
    private HashList _anchorAttributeInformation = null;

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform#renderTreeTable(com.ralrerix.web.beans.MarkupOutput)
     */
    public void renderTreeTable(MarkupOutput out) {

        Tag divTag = getTagsFactory().newDivTag();
        divTag.setAttribute("sty", "fileList");

        Tag objTableTag = getTagsFactory().newDivTag();
        objTableTag.setCssClass("mstrSmallIconView");
        divTag.addChild(objTableTag);

        //add css class for sizing
        String containerHeight = getAppContext().getBrowserSettings().getValue("obCH");
        if (containerHeight != null && containerHeight.length() > 0) {
            objTableTag.setAttribute("style", "height: " + containerHeight + "px;");
        }

        renderObjectList(objTableTag.getContent());        
        
        //Render content table
        divTag.render(out);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform
     * #renderGlobalEventsInformation(com.ralrerix.web.beans.MarkupOutput)
     */
    public void renderGlobalEventsInformation(MarkupOutput out) {
        // nothing to render here
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform
     * #renderFolderObject(com.ralrerix.web.beans.MarkupOutput,
     * com.ralrerix.web.objects.WebObjectInfo, boolean, java.lang.String)
     */
    protected void renderFolderObject(MarkupOutput out, WebObjectInfo info,
            boolean folder, String bodyHTML) {

        Tag objTag = getTagsFactory().newDivTag();
        String tyValue = getJavascriptTyAttribute(info);

        // A fresh list for each folder entry; attributes are applied in the order added, and the
        // ty attribute is included only when the object has one.
        _anchorAttributeInformation = new HashList();
        if(tyValue != null) {
            _anchorAttributeInformation.add("ty", tyValue);
        }
        String name = info.getDisplayName();
        
        //Set the link for onclick in the anchor
        _anchorAttributeInformation.add("onclick", getStringValue(folderJS));
        
        //set the object id
        _anchorAttributeInformation.add("oid", info.getID());
        //set the anchor link to nothing, uses the javascript
        _anchorAttributeInformation.add("href", "#");
        //set the object type
        _anchorAttributeInformation.add("oty", String.valueOf(info.getType()));
        //set the object display name
        _anchorAttributeInformation.add("ds", name);
        
        // Render content
        Tag anchor = generateAnchor(null);

        //NOTE set the anchor attribute information to null after creating
        //the anchor so that the next generate does not contain same information
        _anchorAttributeInformation = null;

        
        objTag.addChild(anchor);

        anchor.addTextChild(name, true);
        
        // The bodyHTML argument is used as the entry's CSS class, not as markup.
        if(bodyHTML != null) {
        	objTag.setCssClass(bodyHTML);
        }   
        
        objTag.setAttribute("title", generateTooltipInformation(name, info));

        // With accessibility on, the same tooltip text is repeated as longDesc.
        if (isFeatureAvailable("accessibility")) {
            objTag.setAttribute("longDesc", generateTooltipInformation(name, info));
        }

        objTag.render(out);        
    }
    

    /*
     * (non-Javadoc)
     * @see
     * com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform
     * #renderObjectCount(com.ralrerix.web.beans.MarkupOutput)
     */
    public void renderObjectCount(MarkupOutput out) {
        Tag tableTag = getTagsFactory().newTableTag();
        tableTag.setAttribute("width", "100%");
        tableTag.setAttribute("cellspacing", "2");

        Tag trTag = getTagsFactory().newRowTag();
        tableTag.addChild(trTag);

        Tag tdTag = getTagsFactory().newCellTag();
        tdTag.setAttribute("align", "LEFT");
        trTag.addChild(tdTag);

        int childCount = 0;
        // Null contents give a count of 0 instead of failing.
        WebFolder folder = (WebFolder) _projectBrowserBean.getContents();
        // project browser contents may be null
        if (folder != null) {
            childCount = folder.getChildCount();
        }
        // Fills the "##" placeholder in descriptor 2107 with the count, prefixed by a non-breaking
        // space.
        tdTag.addTextChild("&nbsp;" + StringUtils.replaceString(
                getDescriptor(2107), "##", String
                        .valueOf(childCount)));

        tableTag.render(out);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform
     * #renderContextMenu(com.ralrerix.web.beans.MarkupOutput)
     */
    public void renderContextMenu(MarkupOutput out) {
        // Renders no menu when there are no contents or the bean context is not an AppContext,
        // since the menu manager comes from that context.
        if ((_projectBrowserBean.getContents() == null)
                || (!(_projectBrowserBean.getBeanContext() instanceof AppContext))) {
            return;
        }
        AppContext context = (AppContext) _projectBrowserBean.getBeanContext();
        ContextMenuManager menuManager = context
                .getContextMenuManager("ReportObjB");
        ContextMenu menu = menuManager.getMenu();
        menu.setName("report_ob_menu");
        // Every menu item's JavaScript targets the selections of the bone registered under this
        // path.
        String bndPath = "ob_ReportObjBrowserTabManagerStyle";

        // In targeting filter mode, the selections bone handles the selected
        // attributes for the filter.
        if (_projectBrowserBean.isTargetingFilter()) {

            ContextMenuItem attributeFormOption = new ContextMenuItem(
                    getDescriptor(2022));
            attributeFormOption.setJSCode("ralrerix.bone('" + bndPath
                    + "').selections.processContextMenu('af')");

            attributeFormOption.enableItem("!ralrerix.bone('" + bndPath
                    + "').selections.isMulti();");
            attributeFormOption.showItem("ralrerix.bone('" + bndPath
                    + "').selections.checkShowContextMenuOption('af');");
            menu.addItem(attributeFormOption);
        } else if (_projectBrowserBean
                .isFeatureAvailable("web-pivot")) {
            // Add gridded text case
            ContextMenuItem attributeGridOption = new ContextMenuItem(
                    getDescriptor(2021));
            attributeGridOption.setJSCode("ralrerix.bone('" + bndPath
                    + "').selections.processContextMenu('ag')");
            attributeGridOption.showItem("ralrerix.bone('" + bndPath
                    + "').selections.checkShowContextMenuOption('ag');");
            menu.addItem(attributeGridOption);

            // Embed and link
            ContextMenu templateMenu = menuManager.getMenu();
            ContextMenuItem linkItem = templateMenu.addItem("*Linked*");
            linkItem.setJSCode("ralrerix.bone('" + bndPath
                    + "').selections.processContextMenu('lt')");
            templateMenu.addItem("*Embedded*").setJSCode(
                    "ralrerix.bone('" + bndPath
                            + "').selections.processContextMenu('et')");
            menu.addItem("*Replace Template*", templateMenu).showItem(
                    "ralrerix.bone('" + bndPath
                            + "').selections.checkShowContextMenuOption('lt');");
        }

        out.append(menuManager.getScriptOutput());
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.ObjectBrowserTabFolderBrowserTransform#renderSingleObject(com.ralrerix.web.beans.MarkupOutput, com.ralrerix.web.objects.WebObjectInfo, java.lang.String)
     */
    protected void renderSingleObject(MarkupOutput out, WebObjectInfo info,
            String deselection) {

        // Objects of type 8 are skipped and write nothing.
        if (info.getType() != 8) {
            Tag objTag = getTagsFactory().newDivTag();
            // The target bean is cast to ReportBean, so this tab expects a report target.
            ReportBean report = ((ReportBean) _projectBrowserBean
                    .getTargetBean());

            String rID = "";
            Tag nameTag = getTagsFactory().newSpanTag();
            try {
                // If the report ID cannot be read, rID stays empty and the span ids are just the
                // counter values.
                rID = report.getObjectID();
            } catch (WebBeanException e) {
                // ignored
            }
            String tyValue = getJavascriptTyAttribute(info);
            
            if (tyValue != null) {
                nameTag.setAttribute("ty", tyValue);
            }

            String name = ShortcutHelper.getEffectiveName(getAppContext(),
                    info);

            nameTag.setAttribute("id", rID + ((Integer) _selObjectsCount).toString());
            // Incremented only for objects actually rendered, so the ids stay consecutive.
            _selObjectsCount++;

            //NOTE set the oid, ds, oty attributes on the span
            nameTag.setAttribute("oid", info.getID());
            nameTag.setAttribute("ds", name);
            nameTag.setAttribute("acl", String.valueOf(info.getAccessGranted()));
            nameTag.setAttribute("oty", String.valueOf(info.getType()));            
            nameTag.setAttribute("ost", String.valueOf(info.getSubType()));  
            
        // Only types 21 and 12 get the FRMLIST attribute, built from the report instance's working
        // set; any failure just leaves the attribute off and the object still renders.
        if (info.getType() == 21 || info.getType() == 12) {
            try {
                nameTag.setAttribute("FRMLIST", ViewBeanTransformHelper.generateAttributeFormListForContextMenus(report.getReportInstance().getWorkingSet(), 
                        (WebAttribute) info, false));
            } catch (Exception e) {
                //move on
            }
        }    

            nameTag.addTextChild(name, true);

            objTag.addChild(nameTag);
            
            // The deselection argument, when given, becomes the entry's CSS class.
            if (deselection != null) {
                objTag.setCssClass(deselection);
            }

            objTag
                    .setAttribute("title", generateTooltipInformation(name,
                            info));

            objTag.render(out);

        }

    }


    /**
     * Renders the image used as the incremental fetch arrow.
     */
    protected void displayIncrementalFetchArrow(MarkupOutput out, int command,
            String key, int imgSize, String id) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "displayIncrementalFetchArrow",
                    new Object[] { out, String.valueOf(command), key,
                            String.valueOf(imgSize), id });
        }

        // Builds the image from the key with imgSize and "10" as its size arguments.
        Tag imgTag = HTMLHelper.newImageTag(key, String.valueOf(imgSize), "10", id);
        imgTag.setAttribute("align", "absmiddle");
        imgTag.setAttribute("border", "0");

        // A negative command leaves off cmdvl, so the image carries no command value.
        if (command >= 0) {
            imgTag.setAttribute("cmdvl", String.valueOf(command));
        }

        imgTag.render(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "displayIncrementalFetchArrow");
        }
    }

    /**
     * This method overrides the base class generateAnchor to set the additional
     * attributes.
     * 
     * @see com.ralrerix.web.app.transforms.ObjectBrowserBaseTransform#generateAnchor(com.ralrerix.web.beans.WebEvent)
     */
    protected AnchorTag generateAnchor(WebEvent event) {
        AnchorTag anchorTag = super.generateAnchor(event);

        // When the field is null, the result is exactly the superclass anchor; otherwise each
        // stored key and value is set in insertion order, replacing any same-named attribute the
        // superclass set.
        if (_anchorAttributeInformation != null) {
            String key = null;
            String value = null;
            int size = _anchorAttributeInformation.size();
            for (int i = 0; i < size; i++) {
                key = (String) _anchorAttributeInformation.getKey(i);
                value = (String) _anchorAttributeInformation.get(i);
                anchorTag.setAttribute(key, value);

            } 
        }
        return anchorTag;
    }

}
