/*
 * Renders a prompt as an HTML list box: a visually hidden label, an optional empty "none" option,
 * then one option per available display unit, whose value joins the unit's ID, type and name with
 * "~". Whether the prompt's current answer is "complex" decides whether options are preselected
 * and whether argument 8237 is set. That result is computed once and cached in _isAnswerComplex.
 * renderOpenSelect and renderCloseSelect share the _select field, so a caller writes the opening
 * tag, emits options itself, then closes with the same tag.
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
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.Enumeration;

/**
 * Both formal parameters are read by casting their values to Boolean and Integer, so any value set
 * on them must have those types or the render methods throw ClassCastException.
 */
public class PromptListboxTransform extends AbstractPromptObjectTransform implements LayoutTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptListboxTransform";
    /**
     * Default FALSE keeps the list single-select; isAnswerComplex also treats single-select as
     * unable to show more than one answer.
     */
    public FormalParameter multiSelect = addFormalParameter("multiSelect",
                                                            4,
                                                            Boolean.FALSE,
                                                            "Boolean flag that specifies whether or not to enable multi-select in selected list.");
    /**
     * Default 10; besides setting the size attribute, a value below 1 suppresses the empty option
     * and a value of exactly 1 counts as single-select in isAnswerComplex.
     */
    public FormalParameter selectSize = addFormalParameter("selectSize",
                                                           2,
                                                           10,
                                                           "The number of elements that the Selected list box displays.");
    /**
     * Null means not yet computed; once set it is never cleared, so later changes to the
     * parameters or the prompt's answer are not reflected on this instance.
     */
    private Boolean _isAnswerComplex = null;
    /**
     * Only assigned by renderOpenSelect; if renderCloseSelect runs first, the null check makes it
     * write nothing.
     */
    private Tag _select;

    public PromptListboxTransform() {
        setAnnotation(multiSelect, FormalParameterAnnotation.USABLE);
        setAnnotation(selectSize, FormalParameterAnnotation.USABLE);
    }

    /**
     * The wrapper div takes _globalCss, which initializeCss sets to "prmListbox", and gets a child
     * div with class "mstrSpacer" after the list box markup has been written into its content.
     */
    public void renderPromptContent(MarkupOutput content) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "renderPromptContent",
                                content);
        Tag tag = getTagsFactory().newDivTag();
        tag.setCssClass(_globalCss);
        tag.setIsContentInline(false);
        this.renderAvailable(tag.getContent());
        tag.addChild("div").setCssClass("mstrSpacer");
        tag.render(content);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "renderPromptContent");
    }

    public void renderAvailable(MarkupOutput content) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "renderAvailable",
                                content);
        WebDisplayUnits displayUnits = this.getAvailableDisplayUnits();
        int size = ((Integer) this.selectSize.getValue()).intValue();
        // The label's for attribute and the select's id both come from argument 8214, which ties
        // the label to the select.
        String labelFor = getArgumentName(8214);
        Tag label = getTagsFactory().newTag("label");
        // Zero font size and transparent color hide the prompt title on screen while keeping it in
        // the markup as the select's label.
        label.setStyle("font-size:0px; color:transparent;");
        label.setAttribute("for",labelFor);
        label.addTextChild(getPrompt().getWebPrompt().getTitle());
        label.render(content);
        Tag tag = getTagsFactory().newTag("select");
        tag.setAttribute("size", String.valueOf(size));
        if (((Boolean) this.multiSelect.getValue()).booleanValue())
            tag.setAttribute("multiple", "1");
        tag.setId(getArgumentName(8214));

        // Computed once before the loop so every option uses the same value; when true, no option
        // is marked selected.
        boolean complex = this.isAnswerComplex();
        // Written before the unit options so the empty option sits at the top of the list.
        renderEmptyOption(tag.getContent(), size);
        for (int i = 0; i < displayUnits.size(); i++) {
            WebDisplayUnit unit = displayUnits.get(i);
            this.renderListOption(tag.getContent(), unit, complex);
        }
        tag.render(content);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "renderAvailable");
    }

    /**
     * Repeats the size, multiple and id setup of renderAvailable but writes only the opening tag;
     * the tag is kept in _select so renderCloseSelect can close it.
     */
    public void renderOpenSelect(MarkupOutput content) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "renderOpenSelect",
                                content);
        int size = ((Integer) this.selectSize.getValue()).intValue();
        _select = getTagsFactory().newTag("select");
        _select.setAttribute("size", String.valueOf(size));
        if (((Boolean) multiSelect.getValue()).booleanValue())
            _select.setAttribute("multiple", "1");
        _select.setId(getArgumentName(8214));
        _select.renderOpenTag(content);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "renderOpenSelect");
    }

    public void renderCloseSelect(MarkupOutput content) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "renderCloseSelect",
                                content);
        if (_select != null)
            _select.renderCloseTag(content);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "renderCloseSelect");
    }

    /**
     * Uses the selectSize parameter as the size, so it shows the same option renderAvailable
     * would.
     */
    public void renderEmptyOption(MarkupOutput content) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "renderEmptyOption",
                                content);
        int size = ((Integer) this.selectSize.getValue()).intValue();
        this.renderEmptyOption(content, size);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "renderEmptyOption");
    }

    public void renderEmptyOption(MarkupOutput content, int size) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "renderEmptyOption",
                                new Object[]{content, String.valueOf(size)});
        // Example: selectSize 10, prompt not required, no default answer, min null gives an option
        // with empty value and descriptor 181 as text. It is selected only when no available unit
        // is selected. With size 0 nothing is written.
        if (size >= 1 && this.isNoneOptionRendered()) {
            HTMLHelper
                    .generateOPTION(content,
                                    1,
                                    "",
                                    this.getDescriptor(181),
                                    !this.isAnyItemSelected(),
                                    "");
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "renderEmptyOption");
    }

    /**
     * Reads the cached complexity flag; computing it the first time may walk the whole answer.
     */
    public void renderListOption(MarkupOutput tag, WebDisplayUnit dunit) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "renderListOption",
                                new Object[]{tag, dunit});
        this.renderListOption(tag, dunit, this.isAnswerComplex());
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "renderListOption");
    }

    public void renderListOption(MarkupOutput tag, WebDisplayUnit dunit, boolean complex) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "renderListOption",
                                new Object[]{tag, dunit, String.valueOf(complex)});
        // Example: ID "A1", type 12, name "East" gives the value "A1~12~East" with "East" as the
        // visible text.
        String displayName = dunit.getDisplayName();
        boolean selected = dunit.isSelected();
        HTMLHelper
                .generateOPTION(tag,
                                1,
                                dunit.getID() + "~" + dunit.getDisplayUnitType() + "~"
                                + displayName,
                                displayName,
                                selected && !complex,
                                "");
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "renderListOption");
    }

    /**
     * Linear scan that stops at the first selected unit; an empty list returns false, which leaves
     * the empty option selected.
     */
    private boolean isAnyItemSelected() {
        boolean retval = false;
        WebDisplayUnits displayUnits = this.getAvailableDisplayUnits();
        for (int i = 0; i < displayUnits.size(); i++) {
            WebDisplayUnit a_unit = displayUnits.get(i);
            if (a_unit.isSelected()) {
                retval = true;
                break;
            }
        }
        return retval;
    }

    /**
     * Returns false when a default answer exists and the answer is not complex. Otherwise it
     * returns false when the prompt is required or its min is above zero. Example: min "2" gives
     * false; min "0" on an optional prompt gives true.
     */
    protected boolean isNoneOptionRendered() {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "isNoneOptionRendered");
        Boolean retval = Boolean.TRUE;
        WebPrompt prompt = getPrompt().getWebPrompt();
        if (prompt.hasDefaultAnswer() && !this.isAnswerComplex())
            retval = Boolean.FALSE;
        else {
            String lowerBound = prompt.getMin();
            // Integer.parseInt throws NumberFormatException if getMin returns text that is not an
            // integer.
            if (prompt.isRequired() || (lowerBound != null && Integer.parseInt(lowerBound) > 0))
                retval = Boolean.FALSE;
        }
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "isNoneOptionRendered",
                               retval);
        return retval.booleanValue();
    }

    /**
     * Runs the superclass setup first so this assignment wins over any value it set for
     * _globalCss.
     */
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "initializeCss");
        super.initializeCss();
        this._globalCss = "prmListbox";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "initializeCss");
    }


    /**
     * The answer is complex when the list cannot show it as a selection. That means more than one
     * answered item while the list is single-select (multiSelect false or size 1), or any answered
     * item missing from the available units. Prompts that are neither objects nor elements prompts
     * are never complex.
     */
    public boolean isAnswerComplex() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "isAnswerComplex");
        if (this._isAnswerComplex == null) {
            boolean usable = ((Boolean) this.multiSelect.getValue()).booleanValue();
            int size = ((Integer) this.selectSize.getValue()).intValue();
            // Set before the checks so the while conditions below can read it, and so an empty or
            // null answer leaves it false.
            this._isAnswerComplex = Boolean.FALSE;
            WebPrompt prompt = getPrompt().getWebPrompt();
            WebDisplayUnits displayUnits = getAvailableDisplayUnits();
            if (prompt instanceof WebObjectsPrompt) {
                WebObjectsPrompt answerPrompt = (WebObjectsPrompt) prompt;
                WebFolder answers = answerPrompt.getAnswer();
                if (answers != null && answers.getChildCount() > 0) {
                    // Example: multiSelect false and two answered objects makes the answer complex
                    // without checking membership; with multiSelect true and size 10 both must be
                    // found in the available units.
                    if ((!usable || (size == 1)) && answers.getChildCount() > 1)
                        this._isAnswerComplex = Boolean.TRUE;
                    else {
                        Enumeration answerEnum = answers.elements();
                        // Stops at the first answered item not found among the available units;
                        // remaining items are not examined.
                        while (answerEnum.hasMoreElements() && !this._isAnswerComplex.booleanValue()) {
                            // Assumes every child of the answer folder is a WebDisplayUnit; any
                            // other type throws ClassCastException.
                            WebDisplayUnit selection = (WebDisplayUnit) answerEnum.nextElement();
                            if (!displayUnits.containsObject(selection))
                                this._isAnswerComplex = Boolean.TRUE;
                        }
                    }
                }
            }
            else if (prompt instanceof WebElementsPrompt) {
                WebElementsPrompt answerPrompt = (WebElementsPrompt) prompt;
                WebElements answers = answerPrompt.getAnswer();
                if (answers != null && answers.size() > 0) {
                    // Same rule as the objects branch, applied to the element collection's size
                    // instead of the folder's child count.
                    if ((!usable || (size == 1)) && answers.size() > 1)
                        this._isAnswerComplex = Boolean.TRUE;
                    else {
                        Enumeration answerEnum = answers.elements();
                        while (answerEnum.hasMoreElements() && !this._isAnswerComplex.booleanValue()) {
                            WebDisplayUnit selection = (WebDisplayUnit) answerEnum.nextElement();
                            if (!displayUnits.containsObject(selection))
                                this._isAnswerComplex = Boolean.TRUE;
                        }
                    }
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "isAnswerComplex",
                               this._isAnswerComplex);
        return this._isAnswerComplex.booleanValue();
    }


    /**
     * Accepts a prompt only when the superclass accepts it and its prompt type is 4 or 2; the
     * PromptObject cast relies on the superclass check having passed.
     */
    public boolean canTransform(Transformable prompt) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "canTransform",
                                new Object[]{prompt});
        boolean retval = false;
        if (super.canTransform(prompt)) {
            PromptObject pob = (PromptObject) prompt;
            int type = pob.getWebPrompt().getPromptType();
            retval = (type == 4 || type == 2);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "canTransform",
                               String.valueOf(retval));
        return retval;
    }

    /**
     * Argument 8237 is set to "2" when the empty option is rendered and to "1" when it is not. For
     * a complex answer the argument is left as the superclass set it.
     */
    protected void setExtraArguments() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "setExtraArguments");
        super.setExtraArguments();
        if (!this.isAnswerComplex()) {
            if (this.isNoneOptionRendered())
                setArgumentValue(8237, String.valueOf(2));
            else
                setArgumentValue(8237, String.valueOf(1));
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "setExtraArguments");
    }

    /**
     * Returns a fixed text; only the logging depends on the log level.
     */
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptListboxTransform",
                                "getDescription");
        String retval = "Renders the list of available items inside a listbox, items selected become the answer.";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptListboxTransform",
                               "getDescription",
                               retval);
        return retval;
    }

}
