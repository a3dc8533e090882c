/*
 * Renders an objects or elements prompt as a group of radio buttons, one for each available
 * display unit, optionally preceded by a "none" radio. renderPromptContent wraps renderAvailable
 * in a div whose class initializeCss sets to prmRadio, followed by a spacer div. isAnswerComplex
 * is computed once and cached. It reports whether the current answer cannot be shown as a single
 * checked radio. When the answer is complex, no item radio is pre-checked and the none radio is
 * checked instead. setExtraArguments turns the same complexity result and the none-option
 * visibility into a numeric argument for the page. canTransform limits the transform to prompts of
 * type 4 or 2.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

public class PromptRadioTransform
    extends AbstractPromptObjectTransform
    implements LayoutTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptRadioTransform";
    /**
     * Lazy cache for isAnswerComplex. It is null until the first call and is never reset here, so
     * later answer changes on the same instance are not reflected.
     */
    private Boolean _isAnswerComplex;
    /**
     * Defaults to false. Even when true, shouldRenderNoneOption also requires the prompt to exist
     * and not be required.
     */
    public FormalParameter showNoneOption =
        addFormalParameter("showNoneOption", 4,
            Boolean.FALSE,
            "Specifies whether or not to radio option for 'none' for all non-required answer prompts.");

    public PromptRadioTransform() {
        setAnnotation(this.showNoneOption, FormalParameterAnnotation.USABLE);
    }

    public void renderAvailable(MarkupOutput writer) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderAvailable", writer);
        }

        WebDisplayUnits available = getAvailableDisplayUnits();
        // Every radio, including none, shares this one argument name, which makes them a single
        // group where checking one unchecks the others.
        String displayListName = getArgumentName(8214);
        // Holds the complexity result despite its name; when true, renderRadioOption pre-checks no
        // item.
        boolean hasAnswer = isAnswerComplex();

        // Rendered before the loop so the none option appears above the items; it renders nothing
        // when it is hidden.
        renderNoneRadioOption(writer);

        for (int i = 0; i < available.size(); i++) {
            renderRadioOption(writer, available.get(i), displayListName, hasAnswer);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderAvailable");
        }
    }

    /**
     * Convenience overload that recomputes the group name on each call; the complexity check is
     * cheap after the first call because of the cache.
     */
    public void renderRadioOption(MarkupOutput writer, WebDisplayUnit thisUnit) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderRadioOption", new Object[] { writer, thisUnit });
        }

        String displayListName = getArgumentName(8214);
        boolean hasAnswer = isAnswerComplex();
        renderRadioOption(writer, thisUnit, displayListName, hasAnswer);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderRadioOption");
        }
    }

    public void renderNoneRadioOption(MarkupOutput writer) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderNoneRadioOption", new Object[] { writer });
        }

        WebPrompt prompt = getPrompt().getWebPrompt();
        WebDisplayUnits d = getAvailableDisplayUnits();

        if (shouldRenderNoneOption() && d != null) {
            String displayListName = getArgumentName(8214);

            // A complex answer or no answer selects none immediately; otherwise the loop below
            // decides.
            boolean isSelected = (isAnswerComplex() || !prompt.hasAnswer());

            // 'None' is selected only when no available item is selected
            if (!isSelected) {
                isSelected = true;

                // Scans for any selected unit, skipping null entries. For example, units A
                // (unselected) and B (selected) leave none unchecked; if no unit is selected, none
                // stays checked.
                for (int i = 0; i < d.size(); i++) {
                    WebDisplayUnit elem = d.get(i);

                    if (elem != null)
                    {
                        if (elem.isSelected()) {
                            isSelected = false;

                            break;
                        }
                    }
                }
            }

            renderNoneRadioOption(writer, displayListName, isSelected);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderNoneRadioOption");
        }
    }

    public void renderNoneRadioOption(MarkupOutput writer, String displayListName, boolean isSelected) {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderNoneRadioOption", new Object[] { writer, displayListName, String.valueOf(isSelected) });
        }

        String displayName = getDescriptor(257);

        Tag container = getTagsFactory().newDivTag();
        // The none radio submits an empty value under the same group name, so choosing it replaces
        // any item selection.
        HTMLHelper.newInputRadio(displayListName, "", isSelected, newNamespaceEncoder())
            .render(container.getContent());
        container.addChild("label").addTextChild(displayName);
        container.render(writer);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderNoneRadioOption");
        }
    }

    public void renderRadioOption(MarkupOutput writer, WebDisplayUnit thisUnit, String displayListName, boolean hasAnswer) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderRadioOption", new Object[] { writer });
        }

        String displayName = thisUnit.getDisplayName();
        // Builds the submitted value as ID~type~name. For example, ID "X1", type 12 and name
        // "Sales" give "X1~12~Sales". This string is also used as the input id and the label's for
        // attribute, so clicking the label selects the radio.
        String displayValue = thisUnit.getID() + "~" + thisUnit
            .getDisplayUnitType() + "~" + displayName;

        Tag container = getTagsFactory().newDivTag();
        InputTag radio = HTMLHelper.newInputRadio(displayListName, displayValue, (thisUnit
            .isSelected() && !hasAnswer), newNamespaceEncoder());
        radio.setAttribute("id", displayValue);

        radio.render(container.getContent());

        Tag label = container.addChild("label");
        label.setAttribute("for", displayValue);
        label.addTextChild(displayName, true);

        container.render(writer);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderRadioOption");
        }
    }

    public void renderPromptContent(MarkupOutput writer) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderPromptContent", writer);
        }

        Tag container = getTagsFactory().newDivTag();
        container.setCssClass(this._globalCss);

        renderAvailable(container.getContent());
        // The spacer div is added after the options, inside the same container.
        container.addChild("div").setCssClass("mstrSpacer");

        container.render(writer);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "renderPromptContent");
        }
    }

    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "initializeCss");
        }

        super.initializeCss();
        // Assigned after the superclass call so this class name replaces whatever initializeCss in
        // the superclass set.
        this._globalCss = "prmRadio";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "initializeCss");
        }
    }

    public boolean isAnswerComplex() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "isAnswerComplex");
        }

        // Complex when the answer has several items or an item that is not among the available ones
        if (this._isAnswerComplex == null) {
            // Starts false, and stays false for other prompt types, a null answer or an empty
            // answer.
            this._isAnswerComplex = Boolean.FALSE;

            WebPrompt prompt = getPrompt().getWebPrompt();
            WebDisplayUnits units = getAvailableDisplayUnits();

            if (prompt instanceof WebObjectsPrompt) {
                WebFolder folder = ((WebObjectsPrompt)prompt).getAnswer();

                // Two or more answer objects are always complex. A single object is complex only
                // if the available units do not contain it; if units is null, a single answer
                // stays simple.
                if (folder != null && folder.getChildCount() > 0) {
                    if (folder.getChildCount() > 1) {
                        this._isAnswerComplex = Boolean.TRUE;
                    } else if (units != null && !units.containsObject(folder.get(0))) {
                        this._isAnswerComplex = Boolean.TRUE;
                    }
                }
            } else if (prompt instanceof WebElementsPrompt) {
                WebElements elems = ((WebElementsPrompt)prompt).getAnswer();

                // Same rule for element prompts: more than one element, or one element missing
                // from the available units, makes the answer complex.
                if (elems != null && elems.size() > 0) {
                    if (elems.size() > 1) {
                        this._isAnswerComplex = Boolean.TRUE;
                    } else if (units != null && !units.containsObject(elems.get(0))) {
                        this._isAnswerComplex = Boolean.TRUE;
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "isAnswerComplex", this._isAnswerComplex);
        }

        return this._isAnswerComplex.booleanValue();
    }

    public boolean canTransform(Transformable bean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "canTransform", new Object[] { bean });
        }

        boolean value = false;

        if (super.canTransform(bean)) {
            // Evaluated only after the superclass accepts the bean; any prompt type other than 4
            // or 2 is rejected.
            int type = ((PromptObject)bean).getWebPrompt().getPromptType();
            value = (type == 4 || type == 2);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "canTransform", String.valueOf(value));
        }

        return value;
    }

    protected void setExtraArguments() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "setExtraArguments");
        }

        super.setExtraArguments();

        // Bit value for argument 8237. For a simple answer it is 2 when the none option is shown
        // and 1 when it is not. For a complex answer it stays 0, and the argument is not set at
        // all.
        int disableNone = 0;

        if (!isAnswerComplex()) {
            if (shouldRenderNoneOption()) {
                disableNone |= 0x2;
            } else {
                disableNone |= 0x1;
            }
        }

        if (disableNone > 0) {
            setArgumentValue(8237, String.valueOf(disableNone));
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "setExtraArguments");
        }
    }

    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "getDescription");
        }
        String description = "This transform renders each available item with a radio button, when one item is selected previous is deselected. The current selection becomes the answer.";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "getDescription", description);
        }
        return description;
    }

    protected boolean shouldRenderNoneOption() {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptRadioTransform", "shouldRenderNoneOption");
        }

        boolean isVisible = false;

        WebPrompt prompt = getPrompt().getWebPrompt();

        // The none option appears only when a prompt exists, is not required, and showNoneOption
        // is true; any one failing hides it.
        if (prompt != null && !prompt.isRequired() &&
            isTrue(this.showNoneOption))
        {
            isVisible = true;
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptRadioTransform", "shouldRenderNoneOption", String.valueOf(isVisible));
        }

        return isVisible;
    }
}
