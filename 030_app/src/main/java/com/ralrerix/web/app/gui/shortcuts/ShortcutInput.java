/*
 * Renders one shortcut as an HTML input of text, checkbox or radio type, with an optional label
 * before or after it. The configured type picks the input type, the CSS classes and where the
 * label goes. The shortcut configuration supplies the label text and the checked and enabled
 * state. Both tags are built, and the label and input are then written to the output in the chosen
 * order.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;

public class ShortcutInput extends AbstractShortcut
{
    private static final String CLASS_NAME = ShortcutInput.class.getName();

    public boolean renderElement(MarkupOutput markupOutput)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderElement", markupOutput);
        }

        // This ends true on every path that returns normally, so callers get false only if an
        // exception escapes.
        boolean elementRendered = false;
        String inputType;
        String labelText = "";
        String cssClass = null;
        String altCssClass = null;
        boolean hasLabel = true;
        boolean preLabel = false;

        // 4 = text, 5 = checkbox, 6 = radio
        switch (_config.getType())
        {
            // Text inputs put the label first, while checkbox and radio put it after. Only this
            // case sets altCssClass, the class used while the input is enabled; the disabled class
            // is set for every type.
            case 4:
                preLabel = true;
                hasLabel = true;
                inputType = "text";
                cssClass = "mstrInputTextdisabled";
                altCssClass = "mstrInputText";
                break;
            case 5:
                preLabel = false;
                hasLabel = true;
                inputType = "checkbox";
                cssClass = "chkdisabled";
                break;
            case 6:
                preLabel = false;
                hasLabel = true;
                inputType = "radio";
                cssClass = "disabled";
                break;
            // Any other type leaves inputType null, and that null is passed to setType later.
            default:
                hasLabel = true;
                preLabel = true;
                inputType = null;
                cssClass = "disabled";
                break;
        }

        InputTag inputTag = getTagsFactory().newInputTag();
        Tag labelTag = null;

        labelText = _config.getString(getMessages());

        boolean isChecked = _config.isShortcutChecked(getFeatures(), getFeaturesRoot());
        boolean isEnabled = _config.isShortcutEnabled(getFeatures(), getFeaturesRoot());

        // A label tag is made only for non-empty text. With null or "" labelTag stays null, and
        // both render checks below skip it.
        if(hasLabel)
        {
            if(labelText != null && labelText.length() > 0)
            {
                labelTag = getTagsFactory().newTag("label");

                // The label's for attribute takes the configured name directly, without the
                // namespace encoding applied to the input id.
                labelTag.setAttribute("for", _config.getName());
                labelTag.getContent().append(labelText);

                if(!isEnabled)
                {
                    labelTag.setCssClass("disabled");
                    labelTag.setAttribute("disabled", "true");
                }
            }
        }

        if(isChecked)
        {
            inputTag.setAttribute("checked", "1");
        }

        if(isEnabled)
        {
            inputTag.setCssClass(altCssClass);
        }
        else
        {
            inputTag.setCssClass(cssClass);
            inputTag.setAttribute("disabled", "true");
        }

        inputTag.setId(newNamespaceEncoder().encodeName(_config.getName()));

        inputTag.setType(inputType);
        // Configured attributes are added after the built-in type, id, class and disabled
        // settings.
        addAttributesToTag(inputTag, _config.getAttributeList());

        // The label goes before the input when preLabel is true and after it otherwise; type 5,
        // for example, gives the checkbox followed by its label.
        if(preLabel && labelTag != null)
        {
            labelTag.render(markupOutput);
        }

        inputTag.render(markupOutput);

        if(!preLabel && labelTag != null)
        {
            labelTag.render(markupOutput);
        }

        elementRendered = true;

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderElement");
        }

        return elementRendered;
    }
}
