/*
 * Renders a tab panel listing the report's sections as checkboxes with labels, followed by a
 * show-all button. initializeTransform must run first so that sectionsBean is set.
 * initializeJavaScriptAttributes names the client-side script class mstrSectionsTabImpl.
 * renderJavascriptLinks emits the matching script file. Each checkbox and the button call back,
 * through their onclick handlers, into the client object found by the tab's id.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.tags.Tag;

import java.util.List;

public class TabSectionsTransform extends AbstractTabTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabSectionsTransform";

    /**
     * Holds the same bean as _bean, cast to TabBean; it stays null until initializeTransform runs,
     * and renderContentsBody dereferences it.
     */
    private TabBean sectionsBean;

    public void initializeTransform(Transformable transformable) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeTransform", new Object[]{transformable});
        }
        super.initializeTransform(transformable);
        // Throws ClassCastException if the bean attached to this transform is not a TabBean.
        sectionsBean = (TabBean) _bean;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }

    public void initializeJavaScriptAttributes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
        }
        super.initializeJavaScriptAttributes();
        // Replaces the frame style, type and script class set by the superclass call just above;
        // tyFrame is cleared rather than inherited.
        styFrame = "tabSection";
        tyFrame = null;
        scriptClassFrame = "mstrSectionsTabImpl";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
        }
    }

    public void renderContentsBody(MarkupOutput output) {
        List sections;
        List allSections; // all sections on template, even the hidden ones
        RWSectionsVisitor visitor = new RWSectionsVisitor();
        try {
            String sectionFilter = null;
            ((RWBean) sectionsBean.getTargetBean()).getRWInstance().getDefinition();

            // The first list drives the checkboxes; the second, fetched with the flag set, is only
            // consulted for the detail-label test inside the loop.
            sections = visitor.getSections((RWBean) sectionsBean.getTargetBean(), false, sectionFilter);
            allSections = visitor.getSections((RWBean) sectionsBean.getTargetBean(), true, sectionFilter);

        } catch (WebObjectsException x) {
            // If either lookup fails, an error is rendered in place of the panel and nothing else
            // is written.
            displayError(output, CLASS_NAME, "renderContentsBody", x);
            return;
        } catch (WebBeanException x) {
            displayError(output, CLASS_NAME, "renderContentsBody", x);
            return;
        }

        Tag div = getTagsFactory().newDivTag();
        div.setCssClass("tabLabelDiv");
        div.addTextChild(getDescriptor(5642));
        div.render(output);

        Tag sectionsDiv = getTagsFactory().newDivTag();
        sectionsDiv.setId("tabSectionsDiv");
        sectionsDiv.setCssClass("tabSectionsDiv");
        Tag br = getTagsFactory().newTag("br");

        // Adds a checkbox, a label and a line break for each section, in list order; an empty list
        // leaves the div empty.
        for (int i = 0; i < sections.size(); i++) {
            RWSection section = (RWSection) sections.get(i);
            RWSectionDef def = (RWSectionDef) section.getDefinition();
            // The section key serves as the checkbox's id and name and as the label's for target,
            // so the label toggles its checkbox.
            String id = section.getDefinition().getKey();

            // The box is checked when the Visible appearance property equals "-1"; when the
            // property is absent, the default "-1" also checks it, and a value such as "0" leaves
            // it unchecked.
            Tag inputCheck = HTMLHelper.newInputCheck(id, id,
                    "-1".equals(section.getDefinition().getFormat().getValue("FormattingAppearance", "Visible", "-1")), newNamespaceEncoder());
            // The cmdid attribute and the onclick call let the client script know which command
            // the checkbox belongs to.
            inputCheck.setAttribute("cmdid", "VisibleSections");
            inputCheck.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");

            sectionsDiv.addChild(inputCheck);

            Tag label = getTagsFactory().newTag("label");
            label.setAttribute("for", id);
            label.setAttribute("id", id + "_label");
            // the detail section is never visible but we want to show
            // its true name as long as other header/groupby sections
            // are visible
            if (def.getType() == 2 &&
                    def.getGroupBy().getLevel() == 100 && RWTransformHelper.isOnlyDetailsHeaderVisible(allSections)) {
                // All three conditions must hold; otherwise the title comes from
                // RWTransformHelper.getSectionTitle.
                label.addTextChild(getDescriptor(4755));
            } else {
                label.addTextChild(RWTransformHelper.getSectionTitle((RWBean) sectionsBean.getTargetBean(), this, (RWSectionDef) section.getDefinition()));
            }

            sectionsDiv.addChild(label);
            sectionsDiv.addChild(br);
        }
        // Rendered only after the loop, so that every checkbox and label is already a child of the
        // div.
        sectionsDiv.render(output);
        div = getTagsFactory().newDivTag();
        div.setCssClass("showAllDiv");

        Tag showAllImage = getTagsFactory().newInputButtonTag();
        div.addChild(showAllImage);
        showAllImage.setAttribute("value", getDescriptor(5643));
        showAllImage.setAttribute("cmdid", "ShowAll");

        // Like the checkboxes, the button calls into the client object keyed by the tab id, but
        // through updateDiv.
        showAllImage.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateDiv(this);");
        showAllImage.setCssClass("mstrButton");
        div.render(output);
    }

    public void renderJavascriptLinks(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", output);
        }
        BeanContext beanContext = _bean.getBeanContext();
        // The script is written only when the bean context is an AppContext; any other context
        // emits nothing.
        if ((beanContext instanceof AppContext)) {
            HTMLHelper.generateDynamicScript(output, (AppContext) beanContext, "mstrSectionsTabImpl.js", "mstrSectionsTabImplScript");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
        }
    }

}
