/*
 * Base for the derived element editor transforms. The constructor marks which inherited expression
 * parameters apply and turns off the form. initializeTransform stores the bean as a
 * DerivedElementBean in _myBean for subclasses. renderExpression wraps the subclass's
 * renderDerivedElement output in a div, and renders nothing when the bean has no element.
 * Subclasses must supply renderDerivedElement and renderPreview.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.DerivedElementBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Map;

public abstract class DerivedElementTransform extends ExpressionGenericTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DerivedElementExpressionTransform";

    protected DerivedElementBean _myBean;

    /**
     * Title, subexpression stacking and embedded-filter expansion are marked NOT_USED; the other
     * listed parameters are marked USABLE. renderForm is false, so no form is rendered around the
     * editor.
     */
    public DerivedElementTransform() {
        setAnnotation(_titleParam, FormalParameterAnnotation.NOT_USED);

        setAnnotation(_stackSubexpressionsParam, FormalParameterAnnotation.NOT_USED);

        setAnnotation(_defaultAttrQualModeParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_expandEmbeddedFiltersParam, FormalParameterAnnotation.NOT_USED);

        setAnnotation(_separatorParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_allowAQElemsSearchParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_allowAQSingleMultiFormToggleParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_allowMQSingleMultiQualToggleParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_allowAQFormElemsToggleParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_showAddConditionButton, FormalParameterAnnotation.USABLE);

        setAnnotation(_helpTopicNameParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_clearFilterImageTxtParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_showDottedLineParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_hideIDFormsParam, FormalParameterAnnotation.USABLE);

        setAnnotation(_formsCollectionParam, FormalParameterAnnotation.USABLE);

        _formName = "ReportEditorGrid";
        renderForm = false;
    }

    public String getDescription() {
        return "This is the transform for rendering Filter expression";
    }

    /**
     * The cast throws ClassCastException for any other bean type; getSupportedBeanType declares
     * the expected type.
     */
    public void initializeTransform(Transformable t) {
        super.initializeTransform(t);
        _myBean = (DerivedElementBean) t;
    }

    /**
     * The subclass writes into the div's content before the div itself is rendered, so its markup
     * ends up inside the div, which has the main div attributes and the mstrPanelPortrait class.
     */
    protected void renderExpression(MarkupOutput markupoutput) {
        WebDerivedElement e = _myBean.getElement();
        if (e == null) return;
        
        Tag tag = getTagsFactory().newDivTag();
         Map attributes=this.getMainDivAttributes();        
         tag.setAttributes(attributes);
         tag.setCssClass("mstrPanelPortrait");
         renderDerivedElement(tag.getContent(), e);
         tag.render(markupoutput);
    }
    
    protected abstract void renderDerivedElement(MarkupOutput markupoutput, WebDerivedElement e) throws UnmodifiableException;

    public boolean isEditable() {
        return _myBean.isEditable();
    }

    public boolean getAutoApply() {
        return false;
    }

    public Class getSupportedBeanType() {
        return com.ralrerix.web.beans.DerivedElementBean.class;
    }

    public boolean isUpdateManagerEnabled() {
        return true;
    }

    public boolean hasCurrentElement() {
        return _myBean.getElement() != null;
    }

    /**
     * Expects a current element; callers can check hasCurrentElement first. The name is
     * HTML-escaped before output.
     */
    public void renderElementName(MarkupOutput markupoutput) {
        markupoutput.append(encodeText(_myBean.getElement().getName()));
    }

    /**
     * Escapes the five HTML-significant characters and returns null for null input.
     */
    private static String encodeText(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Throws UnsupportedOperationException with the actual type number in its message whenever the
     * element type differs from expected.
     */
    protected void checkDerivedElementType(WebDerivedElement e, int expected) throws UnsupportedOperationException {
        int real = e.getElementType();
        if ( real != expected ) {
            throw new UnsupportedOperationException("Wrong derived element type " + real);
        }
    }

    protected boolean shallRenderAcceptCancell() {
        return false;
    }

    /**
     * Display units give their display name and any other object its toString; a null obj throws
     * NullPointerException.
     */
    protected String getName(Object obj) {
        if (obj instanceof WebDisplayUnit) {
            return ((WebDisplayUnit) obj).getDisplayName();
        } else {
            return obj.toString();
        }
    }

    public abstract void renderPreview(MarkupOutput markupoutput);
}
