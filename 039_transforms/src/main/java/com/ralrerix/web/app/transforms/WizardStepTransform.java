/*
 * Renders a wizard step bean as markup: a title div whose text is looked up from the titleLabelID
 * parameter, followed by the generated output of each child of the step bean, in index order.
 * initializeWebComponent caches the bean that renderStepContent reads. If that bean is null, no
 * step content is rendered. When renderLayout returns true, the title and content are not rendered
 * here. Subclasses can override renderTitle and renderStepContent to change either part.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.WizardStepBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * This is the Transform that renders generic Wizard step.
 */
public class WizardStepTransform extends AbstractAppTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.WizardStepTransform";

    /**
     * The value is a resource key, not display text. The default empty string means getTitle finds
     * no key and returns an empty title.
     */
    public FormalParameter titleLabelID = addFormalParameter(FP_TITLE_LABEL_ID, 1, "", "Indicates the title label id according to the application's resource buldles.");

    public static final String FP_TITLE_LABEL_ID = "titleLabelID";

    private WizardStepBean _wizardStepBean;

    public WizardStepTransform() {
        setAnnotation(titleLabelID, FormalParameterAnnotation.USABLE);

    }

    public void initializeWebComponent(Transformable webComponent) {
        super.initializeWebComponent(webComponent);
        // The cast throws ClassCastException for any other component type; getSupportedBeanType
        // declares WizardStepBean as the expected type.
        _wizardStepBean = (WizardStepBean) webComponent;
    }

    protected WizardStepBean getWizardStepBean() {
        return _wizardStepBean;
    }

    public String getDescription() {
        return "This is the Transform that renders generic Wizard step.";
    }

    /**
     * With no label id set, this returns an empty string, so renderTitle still emits the title div
     * but leaves it empty.
     */
    protected String getTitle() {
        String shortTitle = "";
        String id = getStringValue(titleLabelID);
        if (StringUtils.isNotEmpty(id)) {
            shortTitle = getDescriptor(id);
        }
        return shortTitle;
    }

    public Class getSupportedBeanType() {
        return WizardStepBean.class;
    }

    public void transformForRequestSuccessful(MarkupOutput mo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", mo);
        }
        // renderLayout returning true means its output replaces the default title-then-content
        // rendering.
        if (!renderLayout(mo)) {
            renderTitle(mo);
            renderStepContent(mo);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
        }
    }

    /** render step title, rendering can be overridden by inherited class */
    public void renderTitle(MarkupOutput mo) {
        Tag title_div = getTagsFactory().newDivTag();
        title_div.setCssClass(_cssPrefix + "wizStepTitle");
        title_div.getContent().append(getTitle());
        title_div.render(mo);
    }

    /** render step content, rendering can be overridden by inherited class */
    public void renderStepContent(MarkupOutput mo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderStepContent", mo);
        }
        WizardStepBean wizardStep = getWizardStepBean();
        if (wizardStep != null) {
            // Children are appended directly to the same output, after the title, in their index
            // order.
            for (int i = 0; i < wizardStep.getChildCount(); i++) {
                mo.append(wizardStep.getChild(i).generateOutput());
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderStepContent");
        }
    }
}
