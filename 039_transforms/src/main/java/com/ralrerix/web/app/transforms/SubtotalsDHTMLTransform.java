package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SubtotalsEditorBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateSubtotal;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * The base implementation for layout transformations for <code>SubtotalsEditorBean</code> objects.
 */
public class SubtotalsDHTMLTransform extends AbstractAppTransform
    implements LayoutTransform
{
    /** Class name used for logging */
    private static final String CLASS_NAME =
        "com.ralrerix.web.app.transforms.SubtotalsDHTMLTransform";

    private SubtotalsEditorBean _subtotalsEditorBean;

    /**
     * Initialize the transform and keep the transformable as the
     * <code>SubtotalsEditorBean</code> this transform renders.
     */
    @Override
    public void initializeTransform(Transformable transformable) {
        super.initializeTransform(transformable);
        // The cast throws ClassCastException for any other bean type, so this transform must only
        // be attached to a SubtotalsEditorBean; every render method below reads
        // _subtotalsEditorBean and assumes this ran first.
        _subtotalsEditorBean = (SubtotalsEditorBean)transformable;
    }

    /**
     * Returns the bean type supported by this transform.
     */
    @Override
    public Class getSupportedBeanType() {
        // The guard keeps the logp call and its argument array from being built when FINE logging
        // is off.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
                            "Property value", SubtotalsEditorBean.class);
        }
        return SubtotalsEditorBean.class;
    }

    /**
     * Returns the css style for the display of the 'shell div'.
     * The display is set to block.
     */
    @Override
    public String getStyleShellDiv(){
        return "display: block";
    }

    /**
     * Returns an unordered collection of subtotals that are available for this widget.
     *
     * @return The collection of available subtotals.
     */
    public ArrayList getAvailableSubtotals() {
        // A null enumeration from the bean is treated the same as an empty one, so callers always
        // get a list, never null.
        ArrayList arrayList = new ArrayList();
        for (Enumeration subtotals = _subtotalsEditorBean.getAvailableSubtotals();
             subtotals != null && subtotals.hasMoreElements(); )
        {
            arrayList.add(subtotals.nextElement());
        }
        return arrayList;
    }

    /**
     * Returns the subtotal units as a list.
     *
     * @return The collection of subtotal units.
     */
    public ArrayList getSubtotalUnits() {
        // As with the available subtotals, a null enumeration yields an empty list rather than
        // null.
        ArrayList arrayList = new ArrayList();
        for (Enumeration elems = _subtotalsEditorBean.getSubtotalUnits();
             elems != null && elems.hasMoreElements(); )
        {
            arrayList.add(elems.nextElement());
        }
        return arrayList;
    }

    /**
     * Renders the information we show when no subtotals are available.
     *
     * @param out The markup output stream to which we write our HTML.
     */
    public void renderUndefinedSimpleTabSection(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderUndefinedSimpleTabSection",
                                out);
        }

        // The message is written only when the bean reports no subtotals, whether the enumeration
        // is null or empty; otherwise nothing is appended.
        Enumeration availableSubtotals = _subtotalsEditorBean.getAvailableSubtotals();
        // If there are no subtotals available, show the explanatory message
        if (availableSubtotals == null || !availableSubtotals.hasMoreElements())
        {
            out.append(getDescriptor(4060));
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderUndefinedSimpleTabSection");
        }
    }

    /**
     * Renders the information we show for a title on the display tab section of a subtotal editor
     * 
     * @param out The markup output stream to which we write our HTML.
     * @param axis the axis whose display option is checked
     */
    private void renderUndefinedDisplayTabSection(MarkupOutput out, int axis) {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderUndefinedDisplayTabSection",
                                out);
        }

        // The message is appended for every display option except 2 and 3, the two values the row,
        // column and page radio buttons below can select.
        int displayOption = _subtotalsEditorBean.getDisplayOptions(axis);
        if ( !(displayOption == 2 || displayOption == 3) ) {
            out.append(getDescriptor(4061));
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderUndefinedDisplayTabSection");
        }
    }

    /**
     * Renders the information we show for a title on the rows section's display tab of a subtotal editor
     * 
     * @param out The markup output stream to which we write our HTML.
     */
    public void renderUndefinedRowSectionDisplayTab(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderUndefinedRowSectionDisplayTab",
                out);
        }
        // Axis 1 is the rows axis; the column and page variants pass 2 and 3, matching the axis
        // numbers used by the display option buttons.
        renderUndefinedDisplayTabSection(out,1);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderUndefinedRowSectionDisplayTab");
        }
    }

    /**
     * Renders the information we show for a title on the columns section's display tab of a subtotal editor
     * 
     * @param out The markup output stream to which we write our HTML.
     */
    public void renderUndefinedColSectionDisplayTab(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderUndefinedColSectionDisplayTab",
                out);
        }
        renderUndefinedDisplayTabSection(out,2);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderUndefinedColSectionDisplayTab");
        }
    }
    
    /**
     * Renders the information we show for a title on the pages section's display tab of a subtotal editor
     * 
     * @param out The markup output stream to which we write our HTML.
     */
    public void renderUndefinedPageSectionDisplayTab(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderUndefinedPageSectionDisplayTab",
                out);
        }
        renderUndefinedDisplayTabSection(out,3);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderUndefinedPageSectionDisplayTab");
        }
    }

    
    /**
     * name of a subtotal
     * 
     * @param out
     * @param subtotal
     */
    public void renderSubtotalName(MarkupOutput out,WebTemplateSubtotal subtotal){
        if (Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.entering(CLASS_NAME, "renderSubtotalName",new Object[]{out, subtotal});
        }
        // The name goes through appendHtml, unlike the plain text children used elsewhere, so it
        // is written as HTML markup.
        out.appendHtml(subtotal.getName());
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderSubtotalName");
        }  	
    }
    
    /**
     * is subtotal not a null pointer?
     * 
     * @param subtotal the subtotal in question
     * @return true if subtotal is not null
     */
    public boolean isSubtotalNotNull(WebTemplateSubtotal subtotal){
        return (subtotal != null);
    }
    
    
    /**
     * checkbox for a given subtotal
     * 
     * @param out
     * @param subtotal the subtotal in question
     */
    public void renderAllSubtotalCheckbox(MarkupOutput out,WebTemplateSubtotal subtotal){
    	// The subtotal index is used both in the element id and as its value, so ids stay unique
    	// per subtotal; a null subtotal throws here, which is why isSubtotalNotNull exists for
    	// callers.
    	int subIndex = subtotal.getIndex();
        renderCheckbox(out, "stc"+subIndex,"subtotalCheckBox", String.valueOf(subIndex));
    }
    
    /**
     * renders a checkbox div, using the "checkOff" css class
     * 
     * @param out
     * @param idStr
     * @param nameStr
     * @param value
     */
    public void renderCheckbox(MarkupOutput out,String idStr, String nameStr, String value){
        if (Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.entering(CLASS_NAME, "renderCheckbox",new Object[]{out, idStr, nameStr, value});
        }     	
		// A div styled with the "checkOff" class stands in for the checkbox, so its checked state
		// is not a form field and must be tracked by the client-side code.
		Tag divTag = getTagsFactory().newDivTag();

		divTag.setId(idStr);
		divTag.setAttribute("name", nameStr);
		divTag.setAttribute("value", value);
		divTag.setCssClass("checkOff");
		divTag.render(out);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderCheckbox");
        }    	
    }
    
    /**
     * grand total checkbox for a given subtotal
     * 
     * @param out
     */    
    public void renderGrandTotalCheckbox(MarkupOutput out,WebTemplateSubtotal subtotal){
    	int subIndex = subtotal.getIndex();
        // The "gtc" prefix keeps these ids apart from the "stc" subtotal checkboxes, which share
        // the same index numbers.
        renderCheckbox(out, "gtc"+subIndex,"grandTotalCheckBox", String.valueOf(subIndex));
    }    
    
    /**
     * The renderer for the contents of the <code>SubtotalsEditor</code> body.
     *
     * @param out The markup output stream to which we write our HTML.
     */
    public void renderContentsBody(MarkupOutput out) {
    	renderLayout(out);
    }

    /**
     * The renderer for the subtotals drop down of the advanced tab.
     *
     * @param out The markup output stream to which we write our HTML.
     */
    public void renderAdvancedTotalsDropDown(MarkupOutput out) {
        SelectTag select = getTagsFactory().newSelectTag();
        select.setAttribute("name", "totalDropDown");
        for (Enumeration subtotals = _subtotalsEditorBean.getAvailableSubtotals();
                subtotals != null && subtotals.hasMoreElements(); )  {
            WebTemplateSubtotal subtotal = (WebTemplateSubtotal)subtotals.nextElement();
            Tag optionTag = select.addOption();
            // Each option value is the subtotal index, matching the keys the tab manager puts in
            // its "subtotals" JSON object.
            optionTag.setAttribute("value", String.valueOf(subtotal.getIndex()));
            optionTag.addTextChild(subtotal.getName());
        }
        select.render(out);
    }

    /**
     * The renderer for the radio button to choose by position on the advanced tab, with its label.
     *
     * @param out The markup output stream to which we write our HTML.
     */
    public void renderAdvancedByPositionRadioButton(MarkupOutput out) {
        InputTag inputRadio = getTagsFactory().newInputRadioTag();
        // Value 1 pairs with the across-level radio button's value 2; both share the name
        // "advancedOption", so only one can be chosen and the id "advancedOption1" ties the label
        // to it.
        int optionValue = 1;
        String id = "advancedOption" + String.valueOf(optionValue);

        inputRadio.setAttribute("name", "advancedOption");
        inputRadio.setAttribute("id", id);
        inputRadio.setValue(String.valueOf(optionValue));
        inputRadio.render(out);
        
        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", id);
        labelTag.addTextChild(getDescriptor(4062));
        labelTag.render(out);
    }
    
    private void renderPositionDropDown(MarkupOutput out, int axis, String options[], int values[]) {
        SelectTag select = getTagsFactory().newSelectTag();
        select.setAttribute("axis", String.valueOf(axis));
        select.setAttribute("name", "positionDropDown");
        select.setCssClass("byPosDropdown");
        
        // options and values are read in step by index, so values must be at least as long as
        // options or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < options.length; i++) {
            Tag optionTag = select.addOption();
            optionTag.addTextChild(options[i]);
            optionTag.setAttribute("value", String.valueOf(values[i]));
        }
        
        select.render(out);        
    }

    /**
     * The renderer for the Rows, By Position dropdown. 
     *
     * @param out The markup output stream to which we write our HTML.
     */
    public void renderAdvancedByPositionRowsDropDown(MarkupOutput out) {
        // Labels and values are listed in the same order; for example the first label, descriptor
        // 4064, submits value 3.
        renderPositionDropDown(out, 1, 
                new String[] {
            getDescriptor(4064),
            getDescriptor(4063),
            getDescriptor(4065)
        }, 
                new int[] { 3, 2, 1 }
                );
    }

    /**
     * The renderer for the Columns, By Position dropdown. 
     *
     * @param out The markup output stream to which we write our HTML.
     */
    public void renderAdvancedByPositionColumnsDropDown(MarkupOutput out) {
        renderPositionDropDown(out, 2, 
                new String[] {
            getDescriptor(4064),
            getDescriptor(4063),
            getDescriptor(4065)
        }, 
                new int[] { 3, 2, 1 }
                );
    }

    /**
     * The renderer for the Pages, By Position dropdown. 
     *
     * @param out The markup output stream to which we write our HTML.
     */
    public void renderAdvancedByPositionPagesDropDown(MarkupOutput out) {
        // The pages list has a fourth entry: descriptor 4064 here submits value 4, whereas on rows
        // and columns it submits 3.
        renderPositionDropDown(out, 3, 
                new String[] {
            getDescriptor(4066),
            getDescriptor(4063),
            getDescriptor(4065),
            getDescriptor(4064)
        }, 
                new int[] { 3, 2, 1, 4 }
                );
    }

    /**
     * The renderer for the radio button to choose across levels on the advanced tab, with its label.
     *
     * @param out The markup output stream to which we write our HTML.
     */
    public void renderAdvancedAcrossLevelRadioButton(MarkupOutput out) {
        InputTag inputRadio = getTagsFactory().newInputRadioTag();
        int optionValue = 2;
        String id = "advancedOption" + String.valueOf(optionValue);

        inputRadio.setAttribute("name", "advancedOption");
        inputRadio.setAttribute("id", id);
        inputRadio.setValue(String.valueOf(optionValue));
        inputRadio.render(out);
        
        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", id);
        labelTag.addTextChild(getDescriptor(4067));
        labelTag.render(out);
    }

    /**
     * The renderer for a selected level/unit: a checkbox followed by its label.
     *
     * @param out The markup output stream to which we write our HTML.
     *
     * @param obj a selected unit object for this level
     */
    public void renderAdvancedSelectedLevelsUnits(MarkupOutput out, WebObjectInfo obj) {
        InputTag inputCheck = getTagsFactory().newInputCheckTag();
        // The id is built from the object ID, so two units with the same ID in one list would
        // produce duplicate element ids.
        String id = "selectedUnits" + obj.getID();
        
        inputCheck.setAttribute("name", "selectedUnits");
        inputCheck.setAttribute("id", id);
        inputCheck.setAttribute("oid", obj.getID());
        inputCheck.setAttribute("oty", String.valueOf(obj.getType()));
        inputCheck.render(out);
        
        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", id);
        // The second argument to addTextChild differs from the other labels; the alias text comes
        // from getAlias.
        labelTag.addTextChild(getAlias(obj),true);
        labelTag.render(out);
    }

    /**
     * try to find a display name for this object, preferring the template unit's alias over the default name
     *
     * @param obj an object
     * @return a display name
     */
    private String getAlias(WebObjectInfo obj) {
        // The object's own name is the fallback when there is no view bean, no template, no
        // matching unit, or a checked exception occurs.
        String result = obj.getName();

        try {
            ViewBean viewBean = getViewBean();
            
            if (viewBean != null) {
                WebTemplate t = viewBean.getViewInstance().getTemplate();
                
                if (t != null) {
                    WebTemplateUnit unit = t.getTemplateUnit(obj);
                    if (unit != null) {
                        result = unit.getAlias();
                    }
                }
            }
        } catch (MSTRCheckedException e) {
            // recoverable here: fall back to the default name
        }

        return result;
    }
    
    /**
     * locate the viewbean I'm working with
     * 
     * @return the view bean, or null
     */
    private ViewBean getViewBean() {
        ViewBean result = null;
        
        if (_subtotalsEditorBean != null) {
            result = _subtotalsEditorBean.getViewBean();
        }
        return result;
    }

    /**
     * render a display option button, for a given option value for a given axis, with a given label
     * 
     * @param out
     * @param htmlName
     * @param label
     * @param optionValue
     * @param axis
     */
    private void renderDisplayOptionByAxis(MarkupOutput out, String htmlName, String label, int optionValue ,int axis )
    {
        InputTag inputRadio = getTagsFactory().newInputRadioTag();
        String id = htmlName + String.valueOf(optionValue);
        
        inputRadio.setAttribute("name", htmlName);
        inputRadio.setAttribute("id", id);
        inputRadio.setValue(String.valueOf(optionValue));
        // The button starts checked only when its option value equals the bean's current display
        // option for this axis, so at most one of each pair is checked.
        inputRadio.setChecked(optionValue == _subtotalsEditorBean.getDisplayOptions(axis));
        inputRadio.render(out);       
        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", id);
        labelTag.addTextChild(label);
        labelTag.render(out);
    }      
    
    
    /**
     * Render a rows display button for option 1
     * 
     * @param out
     */
    public void renderDisplayRowOption1(MarkupOutput out) {
    		// Option 1 submits value 2 and option 2 submits value 3 on every axis; these are the
    		// two values the undefined-display message checks for.
    		renderDisplayOptionByAxis(out,"rowDisplay", getDescriptor(4068) ,2,1);
    }
    /**
     * Render a rows display button for option 2
     * 
     * @param out
     */    
    public void renderDisplayRowOption2(MarkupOutput out) {
    		renderDisplayOptionByAxis(out,"rowDisplay", getDescriptor(4069) , 3, 1);
    }
    
    /**
     * Render a cols display button for option 1
     * 
     * @param out
     */
    public void renderDisplayColumnOption1(MarkupOutput out) {
    		renderDisplayOptionByAxis(out,"colDisplay", getDescriptor(4070), 2,2);
    }
    /**
     * Render a cols display button for option 2
     * 
     * @param out
     */       
    public void renderDisplayColumnOption2(MarkupOutput out) {
    		renderDisplayOptionByAxis(out,"colDisplay", getDescriptor(4071) ,3, 2);
    }
    
    /**
     * Render a pages display button for option 1
     * 
     * @param out
     */     
    public void renderDisplayPageOption1(MarkupOutput out) {
    		renderDisplayOptionByAxis(out,"pageDisplay", getDescriptor(4068) ,2,3);
    }
    /**
     * Render a pages display button for option 2
     * 
     * @param out
     */         
    public void renderDisplayPageOption2(MarkupOutput out){
    		renderDisplayOptionByAxis(out,"pageDisplay", getDescriptor(4069) , 3, 3);
    }

    /**
     * @return <code>null</code>.  No description is provided.
     */
    public String getDescription() {
        return null;
    }

    /**
     * Renders the entire content of the subtotals editor.
     *
     * @param out the markup output stream to which we write our HTML.
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput out) {
	// Both this and renderContentsBody delegate to renderLayout, so the whole editor is produced
	// by the layout definition.
	renderLayout(out);
    }

}
