/*
 * Supplies the prompt-editor layout with the data it needs for an objects prompt.
 * initializeTransform pulls the WebObjectsPrompt out of the prompt editor's definition bean, and
 * every other helper reads that stored prompt. The three use* methods choose where selectable
 * objects come from: suggested answers, a search restriction, or neither (type restriction). The
 * list getters turn the prompt's folders into ListItem entries. renderStylesCombo writes a select
 * element straight to the output, while getDisplayStyleList fills a caller-supplied list with
 * display styles and marks exactly one as selected.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is transform for objectsPrompt.
 */
public class ObjectsPromptEditorTransform extends AbstractPromptEditorTransform
{

    // Private members

    private static final String CLASSNAME = "com.ralrerix.web.app.transforms.ObjectsPromptEditorTransform";

    /**
     * Set by initializeTransform; stays null if fetching the web prompt throws, in which case
     * every use* check answers false.
     */
    private WebObjectsPrompt objectsP;

    // Implement methods 

    public void initializeTransform(Transformable transformable)
    {
        // The parent setup runs first; the prompt lookup below reads promptEditor after it.
        super.initializeTransform(transformable);
        try
        {
            objectsP = (WebObjectsPrompt)promptEditor.getPromptDefinitionBean().getWebPrompt();
        } catch (WebBeanException e)
        {
            // The failure is only logged at WARNING and swallowed, so the transform carries on
            // with objectsP left null.
            Log.logger.logp(Level.WARNING, CLASSNAME, "initializeTransform", e.getMessage(), e);
        }
    }

    // Helper methods

    /**
     * Check whether to use type restriction option
     * 
     * @return boolean value, the result
     */
    public boolean useTypeRestriction()
    {
        boolean result = false;
        // Type restriction applies only when neither suggested answers nor a search restriction
        // exist, so it never overlaps the other two modes; predefined list and search results can
        // both be true at once.
        if (objectsP != null && objectsP.getSuggestedAnswers() == null && objectsP.getSearchRestriction() == null)
            result = true;
        return result;
    }

    /**
     * Check whether to use predefined list for chosing objects
     * 
     * @return boolean value, the result
     */
    public boolean usePredefinedList()
    {
        boolean result = false;
        // True whenever suggested answers exist, whether or not a search restriction is also set.
        if (objectsP != null && objectsP.getSuggestedAnswers() != null)
            result = true;
        return result;
    }

    /**
     * Check whether to use search results for giving a list of objects
     * 
     * @return boolean value, the result
     */
    public boolean useSearchResults()
    {
        boolean result = false;
        // True whenever a search restriction exists, independent of suggested answers.
        if (objectsP != null && objectsP.getSearchRestriction() != null)
            result = true;
        return result;
    }

    /**
     * Return boolean value indicating whether to show "order in selected cart" untoggle icon
     * 
     * @return boolean value
     */
    public boolean showCartOrder()
    {
        return true;
    }

    /**
     * Return boolean value indicating whether to show "column number" untoggle icon
     * 
     * @return boolean value
     */
    public boolean showColNum()
    {
        return true;
    }

    /**
     * Return the list of navigation options
     * 
     * @return List of ListItem
     */
    public List getNavigationList()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "getNavigationList");

        ArrayList list = null;
        try
        {
            // The list is built inside the try so the finally block can log the exit with the list
            // even though the method returns from the try; the first entry is the preselected
            // default.
            list = new ArrayList(3);
            list.add(new ListItem("*Up and Down (default)", true));
            list.add(new ListItem("*Down", false));
            list.add(new ListItem("*Up", false));
            return list;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getNavigationList", list);
        }
    }


    /**
     * Return boolean value
     * 
     */
    public boolean showObjectDescriptionInProperties()
    {
        return true;
    }

    /**
     * Return the list for object decription location
     * 
     * @return the list of ListItem
     */
    public List getDescLocationList()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "getDescLocationList");

        ArrayList list = null;
        try
        {
            // Same try/finally logging pattern as getNavigationList, with "None" as the
            // preselected entry.
            list = new ArrayList(3);
            list.add(new ListItem("*None", true));
            list.add(new ListItem("*Tooltip", false));
            list.add(new ListItem("*Box area under the list", false));
            return list;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getDescLocationList", list);
        }
    }


    /**
     * Get default answer list
     * 
     */
    public List getDefaultAnswerList()
    {
        List list = new ArrayList();
        // A missing or empty default answer yields an empty list; otherwise each object becomes an
        // unselected item carrying only its display name.
        if (objectsP.getDefaultAnswer() != null && !objectsP.getDefaultAnswer().isEmpty())
        {
            WebFolder defaultAnswer = objectsP.getDefaultAnswer();
            WebObjectInfo curOInfo = null;
            for (int index = 0; index < defaultAnswer.size(); index++)
            {
                curOInfo = defaultAnswer.get(index);
                list.add(new ListItem(curOInfo.getDisplayName(), false));
            }
        }
        return list;
    }


    /**
     * Get predefined list
     * 
     */
    public List getPredefinedList()
    {
        List list = new ArrayList();
        // Guarded by usePredefinedList, so objectsP and its suggested answers are non-null inside;
        // otherwise an empty list is returned.
        if (usePredefinedList())
        {
            WebFolder suggestedAnswers = objectsP.getSuggestedAnswers();
            WebObjectInfo curObjInfo = null;
            for (int index = 0; index < suggestedAnswers.size(); index++)
            {
                curObjInfo = suggestedAnswers.get(index);
                // The option value comes from buildObjOptionValue and the visible text is the
                // object's display name; no item is preselected.
                list.add(new ListItem(buildObjOptionValue(curObjInfo), "", curObjInfo.getDisplayName(), "", false));
            }
        }
        return list;
    }

    /**
     * Return a Map containing attribute name list and attribute value list if used search list
     * 
     * @return a hash map data structure
     */
    public Map addSearchNameAttrs()
    {
        Map map = new HashMap();
        // Without a search restriction the map stays empty; with one, the name field gets the
        // restriction's display name as value plus READONLY set to "1".
        if (useSearchResults())
        {
            map.put("value", objectsP.getSearchRestriction().getDisplayName());
            map.put("READONLY", "1");
        }

        return map;
    }

    /**
     * Render display styles combo box
     * 
     * @param output
     */
    public void renderStylesCombo(MarkupOutput output)
    {
        // The change handler passes the select element itself to updateDispStyle on the tabPromptQ
        // bone.
        String styleCode = "ralrerix.bone('tabPromptQ').updateDispStyle(this);";
        SelectTag body = getTagsFactory().newSelectTag();
        body.setId("dispStyle");
        body.setCssClass("promptDropDown");
        body.setAttribute("onchange", styleCode);

        // Several options share a DIVID: Option button and Check box both use "1", Hierarchical
        // List and Tree both use "4", and Hierarchical List is the preselected option.
        Tag style = body.addChild("option");
        style.addTextChild("*Option button*");
        style.setAttribute("DIVID", "1");
        style = body.addChild("option");
        style.addTextChild("*Check box*");
        style.setAttribute("DIVID", "1");

        style = body.addChild("option");
        style.addTextChild("*Pull down*");
        style.setAttribute("DIVID", "2");
        style = body.addChild("option");
        style.addTextChild("*List*");
        style.setAttribute("DIVID", "3");
        style = body.addChild("option");
        style.addTextChild("*Hierarchical List*");
        style.setAttribute("selected", "1");
        style.setAttribute("DIVID", "4");
        style = body.addChild("option");
        style.addTextChild("*Tree*");
        style.setAttribute("DIVID", "4");

        body.render(output);

    }
    
    /**
     * There are all display options.
     * 
     * Tree can only be selected when the prompt has a search restriction.
     */
    protected List getDisplayStyleList(ArrayList list, String selectedValue) {
        
        // Reads the inherited prompt field rather than objectsP; Tree counts as supported only
        // when a search restriction exists.
        boolean isTreeSupported = (((WebObjectsPrompt)prompt).getSearchRestriction() != null);

        // The selection logic below addresses items by position 0 to 5, so these indexes assume
        // the passed list starts empty and the add order stays fixed; keys are fixed English
        // values while labels come from descriptors.
        list.add(new ListItem("Option button", null, getDescriptor(5290), null, false));
        list.add(new ListItem("CheckBox", null, getDescriptor(5312), null, false));
        list.add(new ListItem("Pull down", null, getDescriptor(5291), null, false));
        list.add(new ListItem("List", null, getDescriptor(5292), null, false));
        list.add(new ListItem("Cart", null, getDescriptor(5269), null, false));
        
        // Tree is always listed; only whether it can be chosen as the selection depends on
        // support.
        list.add(new ListItem("Tree", null, getDescriptor(5268), null, false));
        
        if (selectedValue != null) {
            // Exactly one item ends up selected. For example, selectedValue "Tree" without a
            // search restriction selects index 4 (Cart), and Cart is also chosen for null or any
            // unrecognized value.
            if ("Option button".equals(selectedValue)) {
                ((ListItem)list.get(0)).selected = true;
            } else if ("CheckBox".equals(selectedValue)) {
                ((ListItem)list.get(1)).selected = true;
            } else if ("Pull down".equals(selectedValue)) {
                ((ListItem)list.get(2)).selected = true;
            } else if ("List".equals(selectedValue)) {
                ((ListItem)list.get(3)).selected = true;
            } else if ("Cart".equals(selectedValue)) {
                ((ListItem)list.get(4)).selected = true;
            } else if ("Tree".equals(selectedValue)) {
                if (!isTreeSupported) {
                    ((ListItem)list.get(4)).selected = true;
                } else {
                    ((ListItem)list.get(5)).selected = true;
                }
            } else {
                ((ListItem)list.get(4)).selected = true;
            }
        } else {
            ((ListItem)list.get(4)).selected = true;
        }

        // Returns the same list object that was passed in, now with the six items appended.
        return list;
    }


}
