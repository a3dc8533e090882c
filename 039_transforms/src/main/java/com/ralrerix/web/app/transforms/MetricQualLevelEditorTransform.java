/*
 * Renders the editor for choosing a metric qualification output level. It draws a radio button for
 * each of four levels, an attribute cart below them and hidden inputs. In DHTML mode it adds a
 * script that sets the initial show or hide state from the current level. initializeTransform has
 * to run before any rendering, because it stores the cast bean that every render method reads. It
 * also sets the OK handler and registers the client script file.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.MetricQualLevelEditorBean;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.CartObjectBrowser;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class MetricQualLevelEditorTransform extends AbstractEditorTransform {

    public MetricQualLevelEditorTransform() {
        // Names the client script class and marks okJS and editorElements as ignored parameters;
        // both are set in initializeTransform.
        scriptClass.setValue("mstrMetricQualLevelEditorImpl");
        setAnnotation(okJS, FormalParameterAnnotation.IGNORED);
        setAnnotation(editorElements, FormalParameterAnnotation.IGNORED);
    }

    public void initializeTransform(Transformable bean)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "initializeTransform");
        super.initializeTransform(bean);
        // The cast fails for any bean other than MetricQualLevelEditorBean, the type
        // getSupportedBeanType reports.
        _metricQualBean = (MetricQualLevelEditorBean)bean;
        // Builds the OK call from the prompt position and name: position 2 and name "Q" give
        // processOKforMQEditor(2, 'Q').
        okJS.setValue("processOKforMQEditor(" + _metricQualBean.getPromptPosition() + ", '" + _metricQualBean.getName() + "')");
        editorElements.setValue(101);
        addDynamicScriptFile("mstrMetricQualLevelEditorImpl.js", "mstrMetricQualLevelEditorImplScript");
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "initializeTransform");
    }


    /**
     * renders the content of the metric qualification level editor
     * calls displayOutputLevelRadioButton to display various output level options
     * @param mo
     */
    public void renderEditorContents(MarkupOutput mo)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "renderEditorContents",  mo);
        Tag divTagAroundContents = this.getDivTagAroundContents();

        // Builds everything inside one wrapping div and renders it once at the end, so the order
        // of the child calls is the order of the output.
        divTagAroundContents.addTextChild(getDescriptor(3280));
        Tag newLine = getTagsFactory().newTag("BR");
        // The same BR tag is added twice, giving two line breaks between the heading text and the
        // radio buttons.
        divTagAroundContents.addChild(newLine);
        divTagAroundContents.addChild(newLine);
        // Levels 0 to 3 are written straight into the div's content, each with its own descriptor
        // label.
        this.displayOutputLevelRadioButton(divTagAroundContents.getContent(), 0, getDescriptor(3277));
        this.displayOutputLevelRadioButton(divTagAroundContents.getContent(), 1, getDescriptor(4390));
        this.displayOutputLevelRadioButton(divTagAroundContents.getContent(), 2, getDescriptor(3278));
        this.displayOutputLevelRadioButton(divTagAroundContents.getContent(), 3, getDescriptor(3279));

        Tag attributeSelectionDiv = getTagsFactory().newDivTag();
        attributeSelectionDiv.setAttribute("id", "attributeSelection");
        attributeSelectionDiv.setCssClass("subPanel");
        // The cart goes into its own div, which is added after the radio buttons.
        this.renderCartForMQLevel(attributeSelectionDiv.getContent());
        divTagAroundContents.addChild(attributeSelectionDiv);

        // Hidden inputs come last, after the attribute-selection div.
        this.renderHiddenInputs(divTagAroundContents.getContent());
        divTagAroundContents.render(mo);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "renderEditorContents");
    }


    /**
     * renders a radio button for the given output level
     * @param mo
     * @param level
     * @param label
     */
    protected void displayOutputLevelRadioButton(MarkupOutput mo, int level, String label)
    {
        if(Log.logger.isLoggable(Level.FINER))
            Log.logger.entering("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "displayOutputLevelRadioButton", mo);
        // Checked only when the bean's current output level equals this level. The click handler
        // passes the button's value, a level from 0 to 3, to showHideAttSelection.
        InputTag inputTag = HTMLHelper.newInputRadio("outputLevel",String.valueOf(level), _metricQualBean.getOutputLevel() == level, newNamespaceEncoder());
        inputTag.setAttribute("onclick", "showHideAttSelection(this.value);");
        inputTag.render(mo);
        mo.append(label);
        getTagsFactory().newTag("BR").render(mo);
        if(Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "displayOutputLevelRadioButton");
    }

    /**
     * Create the HTML to display hidden inputs for this editor transform.
     * @param mo encapsulates the HTML stream
     */
    public void renderHiddenInputs(MarkupOutput mo)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "renderHiddenInputs", mo);

        // The attribute ID and name start empty, while isTreeRequest is always "true".
        Tag attIDTag = (Tag)HTMLHelper.newInputHidden("mqLevelAttID","",newNamespaceEncoder());
        attIDTag.render(mo);
        Tag attNameString = (Tag)HTMLHelper.newInputHidden("mqLevelAttName","",newNamespaceEncoder());
        attNameString.render(mo);
        Tag isTreeRequestTag = (Tag)HTMLHelper.newInputHidden("isTreeRequest","true",newNamespaceEncoder());
        isTreeRequestTag.render(mo);
        if(Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "renderHiddenInputs");
    }


    /**
     * Render JavaScript for this transform
     * @param mo encapsulates the HTML stream
     */
    protected void renderJavascript(MarkupOutput mo)
    {
        super.renderJavascript(mo);
        // Only in DHTML mode: the script applies the current level's show or hide state once and
        // stores the prompts bean path in sBeanPath.
        if(isDhtml())
        {
            getTagsFactory();
            Tag scriptTag = (Tag)TagsFactory.getInstance().newScriptTag();
            scriptTag.addTextChild("showHideAttSelection(" + _metricQualBean.getOutputLevel() + ");\n");
            scriptTag.addTextChild("sBeanPath='" + _metricQualBean.getPromptsBean().getPath() + "';\n");
            scriptTag.render(mo);
        }
    }

    /**
     * renders the cart control associated with this editor
     * @param mo
     */
    public void renderCartForMQLevel(MarkupOutput mo)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "renderCartForMQLevel", mo);
        WebComponent currentProjectBrowser = _metricQualBean.getProjectBrowserBean();
        CartElements cartElements = _metricQualBean.getDimtyAttributes();
        // Without a project browser bean no cart is drawn, and the attribute-selection div stays
        // empty.
        if(currentProjectBrowser != null)
        {
            CartObjectBrowser cartElement = GuiElementFactory.getInstance().newCartObjectBrowser((AppContext) _metricQualBean.getBeanContext());
            cartElement.initializeCart();
            // The cart's list is 20 entries tall and 125px wide, and selected items go out under
            // the argument name dimtyAttributes.
            cartElement.setProperty("selectedSize", 20);
            cartElement.setProperty("outputMode", Boolean.TRUE);
            cartElement.setProperty("blankOptionValue", "");
            cartElement.setProperty("selectedArgumentName", "dimtyAttributes");
            // The add and remove callbacks are passed as one-element arrays naming client
            // functions.
            String addCallback[] = {"addAttributeToCartMQEditor"};
            String removeCallback[] = {"removeAttributeFromCartMQEditor"};
            cartElement.setProperty("addArgumentList", addCallback);
            cartElement.setProperty("removeArgumentList", removeCallback);
            cartElement.setProperty("selectedStyle", "width:125px");
            cartElement.renderCart(mo, currentProjectBrowser, cartElements);
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "renderCartForMQLevel");
    }

    public Class getSupportedBeanType()
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "getSupportedBeanType");
        Class ret = com.ralrerix.web.app.beans.MetricQualLevelEditorBean.class;
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "getSupportedBeanType", "Property value", ret);
        return ret;
    }

    public String getDescription()
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "getDescription");
        String ret = "This transform used by the metric qualification level editor bean.";
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform", "getDescription", "Property value", ret);
        return ret;
    }

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MetricQualLevelEditorTransform";
    /**
     * Set by initializeTransform and read by every render method, so it is null until that call.
     */
    private MetricQualLevelEditorBean _metricQualBean;

}
