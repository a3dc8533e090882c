package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * Tab transform for the delivery properties tab, drawing the radio list that chooses which users
 * may receive deliveries of the targeted report.
 */
public class TabPropertiesDeliveryTransform extends AbstractTabTransform implements LayoutTransform
{

    /**
     * The report targeted by the TabBean, if any.
     */
    private ReportBean _rb = null;

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPropertiesDeliveryTransform";
    private static final String PROPERTY_DELIVERY_USER_TYPE = "userType";
    private static final String PROPERTY_DELIVERY_USER_TYPE_ALLOW_ALL = "0";
    private static final String PROPERTY_DELIVERY_USER_TYPE_ALLOW_SELECTED = "2";
    /**
     * The radio values are these codes, not their order on screen: "none" is drawn first with 1,
     * "all" second with 0, "selected" third with 2.
     */
    private static final String PROPERTY_DELIVERY_USER_TYPE_ALLOW_NONE = "1";

    public void renderContentsBody(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderContentsBody", output);
        }

        // init the report bean

        if (((TabBean) _bean).getTargetBean() instanceof ReportBean)
        {
            // Left unchanged when the target is not a ReportBean, so a value set by an earlier
            // render on this instance stays in place.
            _rb = (ReportBean) ((TabBean) _bean).getTargetBean();
        }
        // The fixed markup below is drawn only when renderLayout reports that no layout rendered
        // the body.
        if (!(renderLayout(output)))
        {
            renderAssociatedUsersSection(output);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderContentsBody");
        }
    }

    /**
     * Generates JavaScript libraries required by this transform.
     */
    public void renderJavascriptLinks(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", out);
        }

        super.renderJavascriptLinks(out);

        // Generate dynamic script for mstrDeliveryTabImpl.js
        BeanContext context = _bean.getBeanContext();
        if (context instanceof AppContext)
        {
            HTMLHelper.generateDynamicScript(out, (AppContext) context, "mstrDeliveryTabImpl.js", "mstrDeliveryTabImplScript");
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
        }
    }

    /**
     * Initializes the JavaScript information related to this transform.
     */
    public void initializeJavaScriptAttributes()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
        }

        super.initializeJavaScriptAttributes();

        // setup JS attributes of the frame.
        styFrame = "tabSection";
        tyFrame = null;

        // set the script class name.
        scriptClassFrame = "mstrDeliveryTabImpl";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
        }
    }

    /**
     * Initializes the CSS styles used by this transform.
     */
    public void initializeCss()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }

        super.initializeCss();

        // setup CSS classes
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    /**
     * Indicates whether the given ReportBean corresponds to the Blank Report. If an error
     * occurs in obtaining the object ID it will be logged.
     * 
     * @param rb
     *            The ReportBean to be tested
     * 
     * @return <code>true</code> if the report matches the Blank Report, <code>false</code> otherwise
     */
    private boolean isBlankRpt(ReportBean rb)
    {
        String targetID = "";
        String blankReportID = getAppContext().getConfigParameter("blankReportId");

        if (rb != null)
        {
            try
            {
                targetID = rb.getObjectID();
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "isBlankRpt", "Cannot determine report ID for report " + rb.getName(), e);
            }
        }
        // If getObjectID failed, targetID stays empty and is compared with blankReportId as is. A
        // null ID, or a null blankReportId with a non-null ID, gives false.
        if (targetID == null || !(targetID.equals(blankReportID)))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Renders the DHTML markup for choosing which users are allowed for delivery. The generated markup
     * includes a fieldset containing a title, represented by a legend, the list of radio buttons and a placeholder
     * for the ACL editor. For the Blank Report only a hint label is rendered.
     * 
     * @param output
     *            A character buffer used to append the generated DHTML markup.
     */
    public void renderAssociatedUsersSection(MarkupOutput output)
    {
        // With a null _rb the ID stays empty, so the full user list is drawn unless blankReportId
        // equals that empty ID.
        if (isBlankRpt(_rb))
        {
            Tag hintLabel = getTagsFactory().newTag("label");
            hintLabel.addTextChild(getDescriptor(11289));
            hintLabel.render(output);
        }
        else
        {
            Tag fieldset = getFieldSetTag(getDescriptor(11281));
            Tag li;
            Tag div;
            InputTag rb;
            Tag label;
            Tag ul = fieldset.addChild("ul");

            // allow none
            li = ul.addChild("li");
            String ns = PROPERTY_DELIVERY_USER_TYPE;
            // The radio id is the name plus the value, for example "userType_1", and the label's
            // "for" must match it so that a click on the label picks the radio.
            String forStr = ns + "_" + PROPERTY_DELIVERY_USER_TYPE_ALLOW_NONE;
            // All three radios are built with false, so none is checked in the markup.
            rb = HTMLHelper.newInputRadio(ns, PROPERTY_DELIVERY_USER_TYPE_ALLOW_NONE, false, newNamespaceEncoder());
            rb.setAttribute("id", forStr);
            // Each radio hands its clicks to the script object bound to this tab's id.
            // mstrDeliveryTabImpl is the script class set in initializeJavaScriptAttributes.
            rb.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').onclick(this);");
            label = getTagsFactory().newTag("label");
            label.setAttribute("for", forStr);
            label.addTextChild(getDescriptor(11286));
            li.addChild(rb);
            li.addChild(label);

            // allow all
            li = ul.addChild("li");
            forStr = ns + "_" + PROPERTY_DELIVERY_USER_TYPE_ALLOW_ALL;
            rb = HTMLHelper.newInputRadio(ns, PROPERTY_DELIVERY_USER_TYPE_ALLOW_ALL, false, newNamespaceEncoder());
            rb.setAttribute("id", forStr);
            rb.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').onclick(this);");
            label = getTagsFactory().newTag("label");
            label.setAttribute("for", forStr);
            label.addTextChild(getDescriptor(11287));
            li.addChild(rb);
            li.addChild(label);

            // allow selected
            li = ul.addChild("li");
            forStr = ns + "_" + PROPERTY_DELIVERY_USER_TYPE_ALLOW_SELECTED;
            rb = HTMLHelper.newInputRadio(ns, PROPERTY_DELIVERY_USER_TYPE_ALLOW_SELECTED, false, newNamespaceEncoder());
            rb.setAttribute("id", forStr);
            rb.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').onclick(this);");
            label = getTagsFactory().newTag("label");
            label.setAttribute("for", forStr);
            label.addTextChild(getDescriptor(11288));
            li.addChild(rb);
            li.addChild(label);

            // only a placeholder for the ACL editor is created here.
            li = ul.addChild("li");
            div = li.addChild("div");
            // This id and the wait style mark where the ACL editor is placed later. Only the empty
            // div is written here.
            div.setId("aclEditorPlaceholder");
            div.setCssClass("mstrTreeWait");

            fieldset.render(output);
        }
    }

}
