/*
 * Renders the format editor tab for derived elements. renderEditorContents first loads client bone
 * properties and then delegates to the tab manager. The properties are two separators, the current
 * element's formats as JSON, and the target bean's path. It also renders a two-option format
 * selector that marks the bean's current choice, and registers the transform's script file before
 * its own script is rendered.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.DerivedElementFormatEditorBean;
import com.ralrerix.web.app.beans.DerivedElementsEditorBean;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;

public class DerivedElementFormatEditorTransform extends TabManagerTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DerivedElementFormatEditorTransform";

    public void initializeTransform(Transformable obj) {
        super.initializeTransform(obj);
    }

    private void initBone() {
        JsonGenerator bProps = getClientSideHelper().getBonePropertiesGenerator();
        bProps.setProperty("propSeparator", "\u001f");
        bProps.setProperty("valueSeparator", "!");
        // The target bean of the tab manager is assumed to be a DerivedElementsEditorBean.
        DerivedElementsEditorBean myBean = (DerivedElementsEditorBean) this._tabManagerBean.getTargetBean();
        JsonGenerator[] formats = null;
        // When there is no current element, formats stays null and null is sent as the property.
        // Otherwise each WebFormat maps to one FormatJson in the same order.
        if (myBean.getCurrentElement() != null) {
            WebFormat[] inputFormats = myBean.getCurrentElement().getFormats();
            formats = new JsonGenerator[inputFormats.length];
            for (int i = 0; i < inputFormats.length; i++) {
                formats[i] = new FormatJson(inputFormats[i], false);
            }
        }
        bProps.setProperty("formats", formats);
        bProps.setProperty("targetPath", this._bean.getTargetBean().getPath());
    }

    public void renderEditorContents(MarkupOutput out) {
        initBone();
        super.renderEditorContents(out);
    }

    public void renderFormatSelector(MarkupOutput out) {
        SelectTag s = getTagsFactory().newSelectTag();
        s.setId("deFormatSelector");
        // The option values 0 and 1 are compared with the bean's selected format index.
        addFormatSelectorOption(s, getDescriptor(2033), 0);
        addFormatSelectorOption(s, getDescriptor(2175), 1);
        s.render(out);
    }

    private void addFormatSelectorOption(SelectTag s, String desc, int value) throws UnmodifiableException {
        Tag o = s.addOption();
        String sValue = String.valueOf(value);
        o.setId(sValue);
        o.setAttribute("value", sValue);
        // For example, an index of 1 marks only the second option selected. An index other than 0
        // or 1 marks no option.
        if (value == ((DerivedElementFormatEditorBean) this._tabManagerBean).getSelectedFormatIdx()) {
            o.setAttribute("selected", "1");
        }
        o.addTextChild(desc);
    }

    protected void renderJavascript(MarkupOutput out) {
        // The script file name and script key are both derived from getScriptClass.
        getClientSideHelper().addScriptDependency(getScriptClass() + ".js", getScriptClass() + "Script");
        super.renderJavascript(out);
    }

    public String getID() {
        return "deFormatEditorBone";
    }
}
