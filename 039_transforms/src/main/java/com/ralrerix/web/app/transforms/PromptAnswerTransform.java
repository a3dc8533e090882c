/*
 * Exposes a prompt answer bean to a layout file. The prompt kind is read from the subtype of the
 * bean's object info. Each answer getter casts the bean's answer to the matching answer class only
 * when that kind matches, and returns null otherwise. initializeWebComponent must run before any
 * getter, because it stores the bean in pab. getAttForms is switched on by the
 * includeAttributeFormInfo parameter and may load an attribute's forms on demand.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptAnswerBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebConstantPromptAnswer;
import com.ralrerix.web.objects.WebDimtyPromptAnswer;
import com.ralrerix.web.objects.WebElementsPromptAnswer;
import com.ralrerix.web.objects.WebExpressionPromptAnswer;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsPromptAnswer;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.Collections;
import java.util.List;

public class PromptAnswerTransform extends AbstractPromptWidgetTransform implements LayoutTransform {

    private static final String CLASS_NAME = PromptAnswerTransform.class.getName();

    private PromptAnswerBean pab;

    /**
     * The default value "0" reaches getAttForms as form selector 0; the value -1 is handled there
     * as a separate case.
     */
    protected FormalParameter attForms = addFormalParameter("attForms", 2, String.valueOf(0),
            "Specifies which forms to display. Valid values are from enumeration EnumWebDisplayedForms.");
    protected FormalParameter includeAttFormInfo;

    public PromptAnswerTransform() {
        super();
        setAnnotation(attForms, FormalParameterAnnotation.USABLE);
        // This defaults to false, so getAttForms returns an empty list unless a layout sets the
        // parameter to true.
        includeAttFormInfo = addFormalParameter("includeAttributeFormInfo", 4, Boolean.FALSE,
                "Specifies whether to include the attribute form info.");
        setAnnotation(includeAttFormInfo, FormalParameterAnnotation.USABLE);
    }

    public void transformForRequestSuccessful(MarkupOutput out) {
        // Nothing is rendered outside the layout; when renderLayout reports failure, the only
        // effect is a SEVERE log entry.
        if(!renderLayout(out)) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformForRequestSuccessful", "no layout file");
        }
    }

    public void initializeWebComponent(Transformable component) {
        // A ClassCastException from the superclass is logged at INFO and swallowed, so pab is
        // still assigned from _bean below.
        try {
            super.initializeWebComponent(component);
        }
        catch (ClassCastException e) {
            Log.logger.logp(Level.INFO, CLASS_NAME, "initializeWebComponent", e.getMessage());
        }
        pab = (PromptAnswerBean) _bean;
    }

    public String getDescription() {
        return "Transform for the loading a prompt answer bean";
    }

    /**
     * True for five fixed subtype codes. Like the other is*Prompt checks, it reads the object info
     * again on every call instead of caching the result.
     */
    public boolean isConstantPrompt() throws WebBeanException {
        int subType = pab.getObjectInfo().getSubType();
        return (subType == 15235
                || subType == 15234
                || subType == 15236
                || subType == 15243 || subType == 15237);
    }

    public boolean isObjectPrompt() throws WebBeanException {
        if (pab.getObjectInfo().getSubType() == 15238) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isElementPrompt() throws WebBeanException {
        if (pab.getObjectInfo().getSubType() == 15239) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isExpressionPrompt() throws WebBeanException {
        if (pab.getObjectInfo().getSubType() == 15240) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isDimtyPrompt() throws WebBeanException {
        if (pab.getObjectInfo().getSubType() == 15242) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The cast has no guard, so callers must first confirm isConstantPrompt(); any other prompt
     * kind throws ClassCastException here.
     */
    public int getPromptDataType() throws WebBeanException {
        return ((WebConstantPrompt) this.pab.getWebPrompt()).getDataType();
    }

    public String getConstantAnswer() throws WebBeanException {
        if (isConstantPrompt()) {
            return ((WebConstantPromptAnswer) pab.getAnswer()).getAnswer();
        }
        else {
            return null;
        }
    }

    public List getElementsAnswer() throws WebBeanException {
        if (isElementPrompt()) {
            // Collections.list copies the enumeration into a new ArrayList, so callers get a
            // snapshot. Null means the prompt is not an element prompt, while an empty list means
            // an empty answer.
            return Collections.list(((WebElementsPromptAnswer) pab.getAnswer()).getAnswer().elements());
        }
        else {
            return null;
        }
    }

    public List getObjectsAnswer() throws WebBeanException {
        if (isObjectPrompt()) {
            return Collections.list(((WebObjectsPromptAnswer) pab.getAnswer()).getAnswer().elements());
        }
        else {
            return null;
        }
    }

    public List getExpressionAnswer() throws WebBeanException {
        if (isExpressionPrompt()) {
            // Expression answers are a tree rather than an enumeration, so the inherited
            // buildFlattenedExpression turns them into a list.
            return buildFlattenedExpression(((WebExpressionPromptAnswer) pab.getAnswer()).getAnswer());
        }
        else {
            return null;
        }
    }

    public List getDimtyAnswer() throws WebBeanException {
        if (isDimtyPrompt()) {
            return Collections.list(((WebDimtyPromptAnswer) pab.getAnswer()).getAnswer().elements());
        }
        else {
            return null;
        }
    }

    public boolean isDefaultAnswer() throws WebBeanException {
        int reuse = pab.getAnswer().getReuse();
        // Only reuse codes 2 and 3 count as a default answer.
        return (reuse == 2 || reuse == 3);
    }

    public List getAttForms(WebAttribute att) {
        if (isTrue(includeAttFormInfo)) {
            if (null != att) {
                try {
                    // Forms that have not been loaded are fetched by OR-ing flag bit 1 into the
                    // existing flags and then calling populate; OR keeps the other bits, so flags
                    // 4 become 5.
                    if (att.getForms() == null) {
                        att.setFlags(att.getFlags() | 1);
                        att.populate();
                    }
                    // Any selector other than -1, including the default 0, is passed straight to
                    // getForms. The value -1 only logs a message and falls through to the empty
                    // list.
                    if (getIntValue(attForms) != -1) {
                        return Collections.list(att.getForms(getIntValue(attForms)).elements());
                    }
                    else { // display all available forms
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAttForms", "Have no knowledge about custom forms.");
                    }
                }
                catch (WebObjectsException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAttForms", e.getMessage(), e);
                }
                // Every path that skips or fails returns the shared immutable empty list, never
                // null, unlike the answer getters above.
                return Collections.EMPTY_LIST;
            }
            return Collections.EMPTY_LIST;
        }
        else {
            return Collections.EMPTY_LIST;
        }
    }

    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", PromptAnswerBean.class);
        }
        return com.ralrerix.web.beans.PromptAnswerBean.class;
    }

}
