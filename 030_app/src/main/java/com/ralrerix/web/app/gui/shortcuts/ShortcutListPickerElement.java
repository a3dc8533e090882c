/*
 * Renders a picker made of a drop-down shortcut of combo or pulldown type and, when enabled, a
 * client-side script bone followed by the inherited option list. Callers set the descriptor, type,
 * enabled flag and appliesTo before rendering. In DHTML mode an enabled picker writes the bone
 * div, the option div and then the drop-down, while a disabled one writes only the drop-down.
 * Outside DHTML mode nothing is written, but true is still returned. The ClientSideHelper is
 * created on first use and reused afterwards.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.WebAttribute;
import com.ralrerix.web.app.WebAttributeList;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.ShortcutElement;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

/**
 *
 * Class to render a paragraph with size/style picker support buttons
 *
 */
public class ShortcutListPickerElement extends ShortcutListPicker
{
    /**
     * Class name.
     */
    private static final String CLASS_NAME = ShortcutListPickerElement.class.getName();

    /**
     * Descriptor text given to the generated drop-down shortcut.
     */
    private String _descriptor;

    /**
     * Drop-down shortcut type; it stays 0 until setType accepts 2 or 3.
     */
    private int _type;

    /**
     * Caller-supplied flag; isEnabled() also requires the shortcut list itself to be enabled.
     */
    private boolean _isEnabled;

    /**
     * Sent to the client-side bone as its appliesTo property.
     */
    private String _appliesTo;
    private ClientSideHelper clientSideHelper = null;

    /**
     * Render inner contents of shortcut list Element
     *
     * @param markupOutput the markup output object to use.
     *
     * @return true if element was rendered, otherwise false
     */
    public boolean renderElement(MarkupOutput markupOutput)
    {
       if(isDhtml())
       {
            if(isEnabled())
            {
                registerPickerBone(markupOutput);
                super.renderElement(markupOutput);
            }

            renderCombo(markupOutput);
       }

        return true;
    }


    private void renderCombo(MarkupOutput markupOutput)
    {
        // Builds a transient shortcut for the drop-down that carries this element's name. Its
        // cmdid is copied from the list's attributes ("" when absent), and its cmdpk is the list
        // name when a list exists.
        Shortcut shortcut = new Shortcut();
        shortcut.setType(_type);
        shortcut.setDescriptor(_descriptor);
        shortcut.setName(getName());

        shortcut.getAttributeList().addWebAttribute("cmdid", getShorcutListAttributeValue("cmdid"));
        if(getShortcutList() != null)
        {
            shortcut.getAttributeList().addWebAttribute("cmdpk", getShortcutList().getName());
        }

        if(!isEnabled())
        {
            shortcut.setEnableFeatureId("false");
        }


        // Unlike the options rendered by the parent, this element is also handed the app context
        // explicitly.
        ShortcutElement shortcutElement = GuiElementFactory.getInstance().newShortcut(getAppContext());
        shortcutElement.setShortcut(shortcut);
        shortcutElement.setWebComponent(getWebComponent());
        shortcutElement.setAppContext(getAppContext());
        shortcutElement.renderElement(markupOutput);
    }

    /**
     * Returns the value of the first WebAttribute whose name matches case-insensitively, skipping
     * entries of other classes. A missing list, a null attribute list or no match each give "".
     */
    private String getShorcutListAttributeValue(String attributeName)
    {
        if(getShortcutList() != null)
        {
            WebAttributeList al = getShortcutList().getAttributeList();

            if(al != null)
            {
                for(int i = 0; i < al.size(); i++)
                {
                    if(al.get(i) instanceof WebAttribute)
                    {
                        WebAttribute att = (WebAttribute) al.get(i);

                        if(attributeName.equalsIgnoreCase(att.getName()))
                        {
                            return att.getValue();
                        }
                    }
                }

            }
        }

        return "";
    }

    /**
     * The bone is a div with id getId()+"Bone" and a scriptclass attribute, holding a hidden,
     * absolutely positioned child div. Two script dependencies are registered and the appliesTo
     * and pulldownName properties are set before generateRegisterBoneJS writes the registration
     * script into the bone's content.
     */
    private void registerPickerBone(MarkupOutput markupOutput)
    {
        Tag boneTag = getTagsFactory().newDivTag();
        boneTag.setId(getBoneId());
        boneTag.setAttribute("scriptclass", "mstrPickerImpl");

        Tag frameTag = getTagsFactory().newDivTag();
        frameTag.setAttribute("style", "position:absolute;visibility:hidden;");
        frameTag.addTextChild("&nbsp;");
        boneTag.addChild(frameTag);


        getClientSideHelper().addScriptDependency("mstrPickerImpl.js", "mstrPickerImplScript");
        getClientSideHelper().addScriptDependency("dropdown.js", "dropDown");
        getClientSideHelper().getBonePropertiesGenerator().setProperty("appliesTo", _appliesTo);
        getClientSideHelper().getBonePropertiesGenerator().setProperty("pulldownName", getName());

        getClientSideHelper().generateRegisterBoneJS(boneTag.getContent(), getBoneId());

        boneTag.render(markupOutput);

    }

    private ClientSideHelper getClientSideHelper()
    {
        if(clientSideHelper == null)
        {
            clientSideHelper = new ClientSideHelper(getAppContext());
        }
        return clientSideHelper;
    }

    /**
     * An id of "picker1" gives "picker1Bone".
     */
    private String getBoneId()
    {
        return getId() + "Bone";
    }

    /**
     * Set the descriptor for this Shortcut.
     * @param descriptor the descriptor
     */
    public void setDescriptor(String descriptor)
    {
        this._descriptor = descriptor;
    }

    /**
     * Set the type of this shortcut. Note : Combo and Pulldown (2 and 3) are the only allowed Types
     * @param type
     */
    public void setType(int type)
    {
        // Any type other than 2 or 3 throws IllegalArgumentException and leaves the previous type
        // unchanged.
        if(type != 2 && type != 3)
        {
            throw new IllegalArgumentException("This class only supports types Shortcut.TYPE_COMBO or Shortcut.TYPE_PULLDOWN");
        }

        this._type = type;
    }

    public void setIsEnabled(boolean isEnabledValue)
    {
        this._isEnabled = isEnabledValue;
    }

    private boolean isEnabled()
    {
        return _isEnabled && isEnabled(getShortcutList());
    }

    public void setAppliesTo(String appliesTo)
    {
        this._appliesTo = appliesTo;
    }


}
