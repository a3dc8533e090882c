/*
 * Builds the object browser panel that sits in a report editor, as a tab manager whose children
 * are tabs. It keeps the managed ObjectBrowserManagerBean in _objMngr, so initializeTransform must
 * run before any render method. Rendering writes a div holding the tab row and the tab bodies. In
 * DHTML mode the tabs are plain cells and a script maps event IDs to bean paths. Otherwise each
 * tab is its own form that posts a tab-switch event. initEditor sets up the editor's help and
 * close behaviour from the bean's events.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ObjectBrowserManagerBean;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * Adds object-browser-specific tab rendering, script setup and editor options to the generic tab
 * manager transform.
 */
public class ObjectBrowserManagerTransform extends TabManagerTransform {

    /** The Constant CLASS_NAME. */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectBrowserManagerTransform";

    /** The _obj mngr. */
    protected ObjectBrowserManagerBean _objMngr;

    /**
     * Instantiates a new object browser manager transform.
     */
    public ObjectBrowserManagerTransform() {
        // Sets the client-side script class this transform's markup is bound to.
        scriptClass.setValue("mstrReportObjectsImpl");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralrerix.web.app.transforms.TabManagerTransform#initializeTransform
     * (com.ralrerix.web.beans.Transformable)
     */
    public void initializeTransform(Transformable comp) {
        super.initializeTransform(comp);
        // Caches the component as the object browser bean; the cast fails with ClassCastException
        // for any other Transformable, and every later method reads _objMngr.
        _objMngr = (ObjectBrowserManagerBean) comp;
        // Registers the three client scripts the browser needs (object browser, report objects and
        // tree) under their script names.
        addDynamicScriptFile("mstrObjectBrowserImpl.js",
                "mstrObjectBrowserImplScript");
        addDynamicScriptFile("mstrReportObjectsImpl.js",
                "mstrReportObjectsImplScript");
        addDynamicScriptFile("tree.js", "mstrTreeImplScript");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralrerix.web.app.transforms.BaseDHTMLTransform#renderEditorContents
     * (com.ralrerix.web.beans.MarkupOutput)
     */
    public void renderEditorContents(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderEditorContents", out);
        }

        Tag body = getTagsFactory().newDivTag();
        body.setAttribute("sty", "body");
        // When renderLayout reports that it produced the layout, the default control bar and tab
        // body are skipped; otherwise the bar is rendered before the bodies, so it comes first in
        // the div.
        if (!renderLayout(body.getContent())) {
            renderControlBar(body.getContent());
            renderTabContainerBody(body.getContent());
        }
        
         //Render content
        body.render(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderEditorContents");
        }
    }

    /**
     * Render Javascript.
     * 
     * @param out
     * @see BaseTransform
     */
    protected void renderJavascript(MarkupOutput out) {
        JsonGenerator jGen = new JsonGenerator();
        // Publishes whether the web-pivot feature is on as a features JSON object on the bone
        // properties, before the superclass call, so that whatever the superclass emits from those
        // properties can include it.
        jGen.setProperty("web-pivot", _objMngr
                            .isFeatureAvailable("web-pivot"));
        getClientSideHelper().getBonePropertiesGenerator().setProperty("features", jGen);
        super.renderJavascript(out);

        // now render the ralrerix.obBeanPaths JavaScript object that maps
        // the event IDs below to the bean paths of their sources.
        if (isDhtml()) {
            Tag scriptTag = getTagsFactory().newScriptTag();

            // Only these events are looked up; any whose event is missing or has no source path is
            // left out of the mapping.
            int eventIDs[] = { 51001, 51003, 51002, 6004, 4019, 6018,
                    4096039, 4096038, 4060 };

            // The typeof guard makes the assignment a no-op when the ralrerix global has not been
            // loaded, instead of raising a script error.
            String js = "if(typeof(ralrerix) != \"undefined\"){ralrerix.obBeanPaths = "
                    + getBeanPaths(eventIDs) + ";}";
            scriptTag.addTextChild(js);
            scriptTag.render(out);
        }
    }

    /**
     * Gets the bean paths.
     * 
     * @param eventIDs
     * 
     * @return the bean paths
     */
    private String getBeanPaths(int eventIDs[]) {
        // Builds a JavaScript object literal by hand, for example { "51001" : "a.b", "6004" : "c"}
        // when two events resolve.
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");

        // go through all handler events and build a list of bone paths.
        String separator = " ";
        // If the target bean is null, the first getWebEvent call throws inside the try, and the
        // method returns "{}".
        WebComponent wc = _objMngr.getTargetBean();
        try {
            for (int i = 0; i < eventIDs.length; i++) {
                // The second argument is passed as true, so the event lookup is not limited to the
                // default arguments of the call.
                WebEvent webEvent = wc.getWebEvent(eventIDs[i], true);

                // If webEvent is not null, append path to buffer
                if (webEvent != null) {
                    String path = webEvent.getSource().getPath();
                    if (path != null) {
                        buffer.append(separator);
                        buffer.append("\"");
                        buffer.append(eventIDs[i]);
                        buffer.append("\" : \"");
                        buffer.append(path);
                        buffer.append("\"");

                        separator = ", ";
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop but is only logged, so the entries gathered so far are
            // still returned with the closing brace.
            Log
                    .logger
                    .logp(
                            Level.WARNING,
                            "com.ralrerix.web.app.transforms.ObjectBrowserManagerTransform",
                            "getBeanPaths",
                            "Error when getting bean paths for grid bone context menus. The exception is:"
                                    + e.getLocalizedMessage());
        }
        // Always closes the literal, so the caller gets a parseable object even after an error.
        buffer.append("}");
        return buffer.toString();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.TabManagerTransform#initHeightAndWidthFromPreferences()
     */
    @Override
    protected void initHeightAndWidthFromPreferences() {
        // Overrides the generic size defaults with the object browser's own saved width and height
        // browser settings.
        AppContext appContext = this.getAppContext();
        // Default laying out for the object browser
        if (appContext != null 
                && appContext.getBrowserSettings() != null) {

            String w = getAppContext().getBrowserSettings().getValue("obW");
            String h = getAppContext().getBrowserSettings().getValue("obH");

            // A missing or empty setting leaves the current width unchanged, and the height below
            // works the same way.
            if (w != null && w.length() > 0) {
                setWidth(w);
            }
            if (h != null && h.length() > 0) {
                setHeight(h);
            }
        }
    }
    /**
     * Renders the container holding the bodies of the child tabs.
     * 
     * @see com.ralrerix.web.app.transforms.TabManagerTransform#renderTabContainerBody(com.ralrerix.web.beans.MarkupOutput)
     */
    public void renderTabContainerBody(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTabContainerBody", out);
        }

        Tag root = getDivTagAroundContents();
        root.setId("tabContainer");
        // Writes the bean's targeting-filter flag as the string "true" or "false" for client code
        // to read.
        root.setAttribute("ISTF", String.valueOf(_objMngr.isTargetingFilter()));

        Tag divTag = getTagsFactory().newDivTag();
        if(isDhtml()) {
            // Relative positioning is applied only in DHTML mode.
            divTag.setStyle("position: relative;");
        }
        root.addChild(divTag);

        // Add children tab bodies
        renderChildrenTabBody(divTag.getContent());

        root.render(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTabContainerBody");
        }
    }

    /**
     * Gets the style for the Shell div.
     * 
     * @return the style for the Shell div
     * 
     * @see BaseDHTMLBoneTransform#getStyleShellDiv()
     */
    public String getStyleShellDiv() {
        // Prepends relative positioning in DHTML mode: a superclass style "width:200px" becomes
        // "position: relative; width:200px"; in other modes it is the superclass style unchanged.
        String style = "";

        if(isDhtml()) {
            style = "position: relative; ";
        }

        return style + super.getStyleShellDiv();
    }
    /**
     * Renders the row of tabs of the control bar.
     * 
     * @see com.ralrerix.web.app.transforms.TabManagerTransform#renderTabManagerControlBarBody(com.ralrerix.web.beans.MarkupOutput)
     */
    public void renderTabManagerControlBarBody(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTabManagerControlBarBody",
                    out);
        }

        Tag tr = getTagsFactory().newTag("tr");

        // generate tabs
        Tag td = null;
        TabBean currTab = null;
        // Children are fetched with false; each one is cast to TabBean, so a non-tab child would
        // throw ClassCastException.
        HashList children = _objMngr.getVisibleChildren(false);
        // Shared across the loop so that at most one tab is highlighted, even if several open tabs
        // represent the current tab.
        boolean isSelected = false;
        
        for (int i = 0; i < children.size(); i++) {
            currTab = (TabBean) children.get(i);

            // Unavailable tabs get no cell, but the index i still counts them, so form names can
            // skip numbers (frmTab0, frmTab2).
            if (_objMngr.isTabAvailable(currTab)) {
                // name that is displayed on this tab
                String name = getTitleForChildTab(currTab);

                // internal name (key that is used as the id in the HTML also)
                String key = currTab.getName();

                td = tr.addChild("td");

                // The tab key appears both as the tab attribute and, with the "_tab" suffix, as
                // the page-wide element id, so keys must be unique among visible tabs.
                td.setAttribute("tab", key);

                // now set the top level (html page wide) object id
                td.setId(key + "_tab");
                td.setAttribute("ty", "tab");
                td.setAttribute("nowrap", "1");

                td.setAttribute("curTab", String.valueOf(currTab.getTabRepresented()));

                // high light the current tab; only the first matching tab
                // gets selected
                boolean bIsSelected = false;

                // The tab is selected only if it is open, no earlier tab was selected, and it
                // represents the manager's current tab.
                if (currTab.isOpen() && !isSelected  && _objMngr.getCurrentTab() == currTab.getTabRepresented()) {

                    td.setCssClass("selected");
                    bIsSelected = true;
                    isSelected = true;
                }

                // DHTML shows only the title, and the client script handles switching; the HTML
                // path builds a posting form inside the cell.
                if (isDhtml()) {
                    td.getContent().append(name);
                } else {
                    if (!bIsSelected) {

                        // Unselected cells get the default cursor in HTML mode.
                        td.setAttribute("style", "cursor: auto;");
                    }
                    renderTabControlBarHTML(td.getContent(), i, currTab, name, bIsSelected);
                }
            }

        }
        tr.render(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTabManagerControlBarBody");
        }
    }

    /**
     * Renders Tab control bar html.
     * 
     * @param out
     */
    private void renderTabControlBarHTML(MarkupOutput out, int index, TabBean currTab, String name, boolean bIsSelected) {
        // allow the tab to be switched
        WebEvent event = _objMngr.getWebEvent(49001);

        // With no tab-switch event on the bean, the cell is left empty in HTML mode.
        if (event != null) {
            String bookmark = String.valueOf(currTab.getTabRepresented());
            // Sets the target tab as the event's argument, using the same number that identifies
            // the event.
            event.setArgumentValue(49001, bookmark);

            // Hidden inputs use form ID 2 in design mode and 0 otherwise.
            int formID = 2;
            if(!_objMngr.isDesignMode()) {
                formID = 0;
            }
            
            // Opens a POST form named from the tab index, for example frmTab3, which stays open
            // until the literal closing tag appended below.
            getEventManager().generateIframeOpenFormForEvent(out,
                    0, event, "frmTab" + index, "POST");
            HTMLHelper.generateHiddenInputsForEvent(out,
                    newHiddenInputBuilder(), 0, event,
                    false, formID);

            String images = getResourcesFolder("Image");
            String img = null;

            // The selected tab gets a static down-arrow image; other tabs get a right-arrow image
            // input named tabSubmit plus the index, which submits the form.
            if (bIsSelected) {
                img = images + "arrow_down.gif";
                ImageTag imgTag = TagsFactory.getInstance().newImageTag();
                imgTag.setAlt(name);
                imgTag.setAttribute("alt", name);
                imgTag.setSrc(img);
                imgTag.render(out);
            } else {
                img = images + "arrow_right.gif";
                InputTag imgTag = HTMLHelper.newInputImage("tabSubmit" + index, img, "", "", name, newNamespaceEncoder());
                imgTag.setAttribute("align", "absmiddle");
                imgTag.render(out);
            }

            Tag span = TagsFactory.getInstance().newSpanTag();
            span.setCssClass("");
            span.addTextChild(name, true);
            span.render(out);

            // Closes the form opened by generateIframeOpenFormForEvent; without it the next tab's
            // form would nest inside this one.
            out.append("</FORM>");

        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.BaseDHTMLBoneTransform#initEditor(com.ralrerix.web.app.gui.Editor)
     */
    protected void initEditor(Editor editor) {
        super.initEditor(editor);
        editor.setSpaceAfterEditor(false);

        // Attaches the help event only when the bean supplies it, pointing it at the data
        // manipulation help page and topic.
        WebEvent event = _objMngr.getWebEvent(3046);
        if (event != null) {
            event.setArgumentValue(3037, "DataManipulation.htm");
            editor.setHelpEvent(event);
            editor.setHelpTopic("#DataManipulation3");
        }

        WebEvent closeEvent = getCloseEvent();

        // The close button is kept only outside design mode and when a close event exists.
        if (closeEvent != null && !_objMngr.isDesignMode()) {
            editor.setCloseEvent(closeEvent);
        } else {
            // no close event or design mode - turn off the close button
            editor.setDisplayFlags(editor.getDisplayFlags() & ~8);
        }
    }

    /**
     * Gets the close event.
     * 
     * @return the close event
     */
    protected WebEvent getCloseEvent() {
        // Returns null when the bean has no close event; otherwise the event carries the bean name
        // and a "false" argument.
        WebEvent closeEvent = _objMngr.getWebEvent(5010);

        if (closeEvent != null) {
            closeEvent.setArgumentValue(5018, _objMngr.getName());
            closeEvent.setArgumentValue(5017, "false");
        }

        return closeEvent;
    }
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.BaseDHTMLTransform#getSupportedBeanType()
     */
    public Class getSupportedBeanType() {
        // Declares which bean class this transform accepts, matching the cast in
        // initializeTransform.
        return ObjectBrowserManagerBean.class;
    }
}
