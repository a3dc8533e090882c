/*
 * Renders the object browser as plain HTML form controls: one table cell holds a folder title row,
 * a folder select list, a contents title row and a contents select list, in that order, and the
 * whole table is then wrapped by getForm. Items of subtype 2048 go into the folder list, whose
 * button submits the browse event. All other items go into the contents list, whose button and
 * select name belong to either the grid-modify event or the filter-modify event, chosen by
 * isTargetingFilter. Those two events are fetched lazily from the bean and cached in fields, and
 * the same choice decides which one is added to the hidden inputs.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.AllObjectBrowserBean;
import com.ralrerix.web.app.beans.FolderObjectExplorerBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;

import java.util.ArrayList;
import java.util.List;

public class AllObjectBrowserHTMLTransform extends AllObjectBrowserTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform";

    /**
     * Thirty-six non-breaking space entities, used as the text of the padded option that ends both
     * select lists.
     */
    protected static final String sSpaces = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
            "&nbsp;&nbsp;&nbsp;&nbsp;";
    /**
     * Both events stay null until their getters first fetch them from the bean; after that the
     * getters return the cached event.
     */
    private WebEvent _modifyGridEvent = null;
    private WebEvent _modifyFilterEvent = null;
	
    @Override
    public void renderOpenParent(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderOpenParent");
        }

        // In DHTML mode the superclass draws the button. Otherwise an image button is drawn only
        // when the current unit has at least one ancestor, so no button appears when the unit is
        // missing or has no ancestors.
        if (isDhtml()) {	
        	super.renderOpenParent(output);
        }else {
	        WebObjectInfo currentUnit = (WebObjectInfo) _oeBean.getCurrentUnit();
	        if ((currentUnit != null)
	            && (currentUnit.getAncestors() != null)
	            && (currentUnit.getAncestors().size() > 0)) {
	            
	            // The input's name is the open-parent event ID, so clicking the image submits that
	            // event with the form.
	            InputTag openParentLink = HTMLHelper.newInputImage(
	                String.valueOf(getOpenParentEvent().getID()),
	                _imgBlank,
	                "22",
	                "21",
	                getDescriptor(2304),
	                newNamespaceEncoder());
	            openParentLink.setCssClass("mstrIcon-btn mstrIcon-btnUpFolder");
	            getForm(openParentLink).render(output);
	        }
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderOpenParent");
        }
    }

    public void renderListHTML(MarkupOutput output)
        throws IndexOutOfBoundsException, WebObjectsException, WebBeanException, UnmodifiableException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderListHTML", output);
        }

        TableTag tableTag = getTagsFactory().newTableTag();
        tableTag.setCssClass("objBrowser-global-table-style");
        RowTag rowTag = tableTag.addRow();
        CellTag cellTag = rowTag.addCell();
        // All four parts write into this single cell's content stream, and the call order fixes
        // their order in the page.
        MarkupOutput cellContent = cellTag.getContent();
        renderFoldersTitleHTML(cellContent);
        renderFoldersHTML(cellContent);
        renderFolderContentsTitleHTML(cellContent);
        renderFolderContentsHTML(cellContent);
        
        getForm(tableTag).render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderListHTML");
    }

    public void renderFoldersTitleHTML(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFoldersTitleHTML", output);
        }

        TableTag tableTag = getTagsFactory().newTableTag();
        tableTag.setCssClass("objBrowser-global-table-style");
        
        RowTag rowTag = tableTag.addRow();
        CellTag cellTag1 = rowTag.addCell();
        cellTag1.setAttribute("align", "left");
        cellTag1.setAttribute("width", "1%");
        cellTag1.setAttribute("nowrap", "1");
        Tag labelTag = cellTag1.addChild("label");
        // The label's for value is the same browse-event argument name (98001) that
        // renderFoldersHTML gives the folder select, which ties the label to that list.
        labelTag.setAttribute("for", getBrowseEvent().getArgumentName(98001));
        labelTag.addTextChild(getDescriptor(2025));
        CellTag cellTag2 = rowTag.addCell();
        cellTag2.setAttribute("align", "right");
        renderFoldersSubmitButtonHTML(cellTag2.getContent());
        
        tableTag.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFoldersTitleHTML");
    }

    public void renderFoldersSubmitButtonHTML(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFoldersSubmitButtonHTML", output);
        }

        // If there is no browse event, the button is still rendered, with an empty event ID.
        String eventId = "";
        if (getBrowseEvent() != null) {
            eventId = String.valueOf(getBrowseEvent().getID());
        }
        InputTag submitTag = HTMLHelper.newInputSubmit(eventId, getDescriptor(2309), newNamespaceEncoder());
        submitTag.setCssClass("mstrButton");
        submitTag.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFoldersSubmitButtonHTML");
    }

    public void renderFoldersHTML(MarkupOutput output)
        throws WebObjectsException, WebBeanException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFoldersHTML", output);
        }

        Tag selectTag = getTagsFactory().newSelectTag();
        selectTag.setAttribute("name", getBrowseEvent().getArgumentName(98001));
        selectTag.setAttribute("size", "6");
        selectTag.setAttribute("width ", "168");
        boolean hasFolders = false;
        // Only items of subtype 2048 become options here, each valued by its object ID;
        // renderFolderContentsHTML skips exactly this subtype, so each item lands in only one of
        // the two lists.
        List contents = _oeBean.getContents();
        for (int i = 0; i < contents.size(); i++) {
            WebObjectInfo info = (WebObjectInfo) contents.get(i);
            if (info.getSubType() == 2048) {
                hasFolders = true;
                Tag optionTag = selectTag.addChild("option");
                optionTag.addTextChild(getUnitName(info), true);
                optionTag.setAttribute("value", info.getID());
            }
        }

        // Link options are written into the select's content after the folder options.
        if (shouldRenderFolderLinks()) {
            renderFolderLinkOptions(selectTag.getContent());
        }

        // The placeholder option with an empty value appears only when no folder was found and
        // links add nothing. For example, zero folders with links turned off gives a placeholder,
        // but zero folders with two links shown does not. The cast to FolderObjectExplorerBean is
        // evaluated only when links are to be rendered, because of short-circuiting.
        if ((!hasFolders) && ((!shouldRenderFolderLinks()) || (((FolderObjectExplorerBean) _oeBean).getLinks().size() == 0))) {
            Tag optionTag = selectTag.addChild("option");
            optionTag.addTextChild(getDescriptor(2023));
            optionTag.setAttribute("value", "");
        }

        // Every folder list ends with this padded option, whose value is the folder root's ID.
        Tag optionTag = selectTag.addChild("option");
        optionTag.addTextChild(sSpaces);
        optionTag.setAttribute("value", getFolderRoot().getID());
        
        selectTag.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFoldersHTML");
    }

    public void renderFolderLinkOptions(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFolderLinkOptions", output);
        }

        // A null link list writes nothing. A link whose ID equals the folder root's ID is skipped,
        // because renderFoldersHTML already ends the list with an option for the root.
        List links = _oeBean.getLinks();
        if (links != null) {
            for (int i = 0; i < links.size(); i++) {
                WebObjectInfo info = (WebObjectInfo) links.get(i);
                WebObjectInfo folderRoot = getFolderRoot();
                if ((folderRoot != null)
                    && (info.getID().equals(folderRoot.getID())))
                    continue;
                // Options are rendered straight into the given output, because the caller passes
                // the select's content stream rather than the select tag itself.
                Tag optionTag = getTagsFactory().newTag("option");
                optionTag.setAttribute("value", info.getID());
                optionTag.addTextChild(getUnitName(info), true);
                optionTag.render(output);
            }

        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFolderLinkOptions");
    }

    public void renderFolderContentsTitleHTML(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFolderContentsTitleHTML", output);
        }

        TableTag tableTag = getTagsFactory().newTableTag();
        tableTag.setCssClass("objBrowser-global-table-style");
        
        RowTag rowTag = tableTag.addRow();
        CellTag cellTag1 = rowTag.addCell();
        cellTag1.setAttribute("align", "left");
        cellTag1.setAttribute("width", "1%");
        cellTag1.setAttribute("nowrap", "1");
        Tag labelTag = cellTag1.addChild("label");
        // The for value comes from getFolderContentsSelectNameHTML, the same name given to the
        // contents select, so label and list stay paired in both grid and filter mode.
        labelTag.setAttribute("for", getFolderContentsSelectNameHTML());
        labelTag.addTextChild(getDescriptor(2024));
        CellTag cellTag2 = rowTag.addCell();
        cellTag2.setAttribute("align", "right");
        renderFolderContentsSubmitButtonHTML(cellTag2.getContent());
        
        tableTag.render(output);
        
        

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFolderContentsTitleHTML");
    }

    public void renderFolderContentsSubmitButtonHTML(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFolderContentsSubmitButtonHTML", output);
        }

        // No button is rendered unless canAdd holds. The event is chosen the same way as the
        // select name, so the button's event matches the argument the select submits; a missing
        // event leaves the ID empty.
        if (canAdd()) {
            String eventId = "";
            if (!isTargetingFilter()) {
                if (getModifyGridEvent() != null) {
                    eventId = String.valueOf(getModifyGridEvent().getID());
                }
            } else if (getModifyFilterEvent() != null) {
                eventId = String.valueOf(getModifyFilterEvent().getID());
            }
            InputTag submitTag = HTMLHelper.newInputSubmit(eventId, getDescriptor(2218), newNamespaceEncoder());
            submitTag.setCssClass("mstrButton");
            submitTag.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFolderContentsSubmitButtonHTML");
    }

    public void renderFolderContentsHTML(MarkupOutput output)
        throws WebObjectsException, WebBeanException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFolderContentsHTML", output);
        }

        Tag selectTag = getTagsFactory().newSelectTag();
        selectTag.setAttribute("name", getFolderContentsSelectNameHTML());
        selectTag.setAttribute("size", "10");
        selectTag.setAttribute("width ", "168");
        List contents = _oeBean.getContents();
        // Items of subtype 2048 are skipped here because they are already listed as folders; each
        // remaining item becomes one option.
        for (int i = 0; i < contents.size(); i++) {
            WebObjectInfo info = (WebObjectInfo) contents.get(i);
            if (info.getSubType() == 2048) {
                continue;
            }

            MarkupOutput selectContent = selectTag.getContent();
            renderFolderContentHTML(selectContent, info);
        }

        // The list always ends with a padded option that has no value attribute, so the list is
        // never empty even when the folder holds only subfolders.
        selectTag.addChild("option").addTextChild(sSpaces);
        selectTag.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFolderContentsHTML");
    }

    public void renderFolderContentHTML(MarkupOutput output, WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFolderContentHTML", new Object[]{output, info});
        }

        Tag optionTag = getTagsFactory().newTag("option");
        optionTag.addTextChild(getUnitName(info), true);

        // An option gets a value only when canAdd holds and both access bits are set. For example,
        // access 0xC0 passes, while 0x80 alone fails and leaves an option that shows text but
        // submits no value.
        if ((canAdd())
            && ((info.getAccessGranted() & 0x80) > 0)
            && ((info.getAccessGranted() & 0x40) > 0))
            optionTag.setAttribute("value", getObjectInfoParameter(info));
        optionTag.render(output);
        
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "renderFolderContentHTML");
    }

    protected String getFolderContentsSelectNameHTML() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "getFolderContentsSelectNameHTML");
        }

        // The name is the grid event's argument 83001 or the filter event's argument 6006. It
        // stays empty when the chosen event is null, and then the contents select and its label
        // both get an empty name.
        String name = "";
        if (!isTargetingFilter()) {
            if (getModifyGridEvent() != null) {
                name = getModifyGridEvent().getArgumentName(83001);
            }
        } else if (getModifyFilterEvent() != null) {
            name = getModifyFilterEvent().getArgumentName(6006);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "getFolderContentsSelectNameHTML", name);
        }

        return name;
    }

    protected WebEvent getModifyGridEvent() {
        // The bean is asked only while the field is null, so a null result is requested again on
        // the next call.
        if (_modifyGridEvent == null) {
            _modifyGridEvent = _bean.getWebEvent(83001, true);
        }
        return _modifyGridEvent;
    }

    protected WebEvent getModifyFilterEvent() {
        // This is cached the same way as the grid event, using ID 6004.
        if (_modifyFilterEvent == null) {
            _modifyFilterEvent = _bean.getWebEvent(6004, true);
        }
        return _modifyFilterEvent;
    }

    protected String getObjectInfoParameter(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "getObjectInfoParameter", info);
        }

        String parameter;
        // A shortcut is described by its target, not by itself. The value has the form
        // ID~type~subType~name~name, with the name XML-attribute encoded in both places; for
        // example, ID "A1", type 3, subtype 768 and name "Sales" give "A1~3~768~Sales~Sales".
        if ((info instanceof WebShortcut)) {
            WebObjectInfo target = ((WebShortcut) info).getTarget();
            parameter = new StringBuffer().append(target.getID()).append("~").append(String.valueOf(target.getType())).append("~").append(String.valueOf(target.getSubType())).append("~").append(XMLUtils.encodeXMLAttribute(target.getName())).append("~").append(XMLUtils.encodeXMLAttribute(target.getName())).toString();
        } else {
            parameter = new StringBuffer().append(info.getID()).append("~").append(String.valueOf(info.getType())).append("~").append(String.valueOf(info.getSubType())).append("~").append(XMLUtils.encodeXMLAttribute(info.getName())).append("~").append(XMLUtils.encodeXMLAttribute(info.getName())).toString();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "getObjectInfoParameter", parameter);
        }

        return parameter;
    }

    @Override
    protected ArrayList getHiddenInputsEventList() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "getHiddenInputsEventList");
        // The superclass list is extended with the open-parent event and exactly one modify event,
        // picked by the same isTargetingFilter test that names the contents select and its button.
        ArrayList hiddenInputsEventList = super.getHiddenInputsEventList();
        hiddenInputsEventList.add(getOpenParentEvent());
        if (!isTargetingFilter()) {
            hiddenInputsEventList.add(getModifyGridEvent());
        } else {
            hiddenInputsEventList.add(getModifyFilterEvent());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.AllObjectBrowserHTMLTransform", "getHiddenInputsEventList", hiddenInputsEventList);
        }
        return hiddenInputsEventList;
    }

    protected boolean isTargetingFilter() {
        // This is true only when the target bean is a ReportBean and the browser bean, cast to
        // AllObjectBrowserBean, reports filter targeting; every other case uses grid mode.
        return (_oeBean.getTargetBean() != null)
            && ((_oeBean.getTargetBean() instanceof ReportBean))
            && (((AllObjectBrowserBean) _oeBean).isTargetingFilter());
    }

    @Override
    protected boolean shouldGenerateNewForm() {
        // A new form is generated when the renderForm setting is true or when not in DHTML mode.
        return (isTrue(renderForm)) || (!isDhtml());
    }

    private boolean canAdd() {
        boolean result = false;
        // With no target bean, or a target that is not a ReportBean, the result is false. In grid
        // mode both the "web-pivot" and "modify-report-list" features are required; in filter mode
        // only "use-report-filter-editor" is required.
        if ((_oeBean.getTargetBean() != null)
            && ((_oeBean.getTargetBean() instanceof ReportBean))) {
            AllObjectBrowserBean oeBean = (AllObjectBrowserBean) _oeBean;
            result = ((!oeBean.isTargetingFilter()) && (oeBean.isFeatureAvailable("web-pivot")) && (oeBean.isFeatureAvailable("modify-report-list")))
                || ((oeBean.isTargetingFilter()) && (oeBean.isFeatureAvailable("use-report-filter-editor")));
        }
        return result;
    }
}
