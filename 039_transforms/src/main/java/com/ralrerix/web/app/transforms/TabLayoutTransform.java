/*
 * Renders a tab's layout settings: a name text field, a fill color dropdown in a one-row table,
 * and a master page header/footer checkbox, in that order with line breaks between them.
 * initializeTransform stores the tab id, which each section method concatenates into element ids
 * and into its script call, so initialization must come before rendering. The name field and the
 * checkbox call updateCtrl on the tab's script object, keyed by that id, and each carries a cmdid.
 * The color picker is looked up lazily by a formal-parameter name unless it has been set directly.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

public class TabLayoutTransform extends AbstractTabTransform implements LayoutTransform 
 {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabLayoutTransform";
    /**
     * Set from the TabBean in initializeTransform, and null until then.
     */
    private String _tabId;
    private ShortcutList _colorPicker;

    /**
     * Holds the picker name that getColorPicker passes to getStringValue.
     */
    public FormalParameter colorPickerName = addFormalParameter("colorPickerName", 1, "colorPicker", "Indicates the name of a system picker that contains the possible color options.");
	public static final String FP_COLOR_PICKER_NAME = "colorPickerName";
	
	public TabLayoutTransform()
	{
	    super();
	    setAnnotation(colorPickerName, FormalParameterAnnotation.USABLE);
	}

    public void renderContentsBody(MarkupOutput out) 
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderContentsBody",  new Object[]{out});
        }
        

        // One br tag is rendered three times: two breaks separate the name and color sections, and
        // one separates the color section from the checkbox.
        Tag br = getTagsFactory().newTag("br");
		
		//OB Name
		this.renderNameSection(out);
		//add spacing between tab name and tab color settings
		br.render(out);
		br.render(out);
    	this.renderTabColorSection(out);
    	br.render(out);
		this.renderMasterPageHeaderFooterSection(out);
		
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderContentsBody", null);
        }
    }

    /**
     * OB Name section
     */
    protected void renderNameSection(MarkupOutput out)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderNameSection", new Object[]{out});
        }
		Tag obNameLabel = this.getTagsFactory().newTag("label");
		obNameLabel.setAttribute("for",_tabId+"obName");
		obNameLabel.setAttribute("id", _tabId+"obName_label");
		obNameLabel.addTextChild(this.getDescriptor(0x1187) + "&nbsp;");
		obNameLabel.render(out);
		
		// The id is set to the same string as the name so that the label's for attribute, tab id
		// plus obName, points at this input.
		InputTag obName = HTMLHelper.newInputText(_tabId+"obName", "", "20", "31", newNamespaceEncoder());
                obName.setAttribute("id", _tabId+"obName");
		obName.setAttribute("cmdid", "TabName");
                //call the bone when the control value changes
		obName.setAttribute("onchange","ralrerix.bone('" + _tabId + "').updateCtrl(this);");
		obName.render(out);
		
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderNameSection");
        }
    }

    /**
     * Apply to Master page header/footer
     */
    protected void renderMasterPageHeaderFooterSection(MarkupOutput out)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderMasterPageHeaderFooterSection",  new Object[]{out});
        }

		// The checkbox starts unchecked with value -1. The label rendered after it refers to it
		// through the for attribute, tab id plus obMPHF.
		Tag masterPageCheckBox = HTMLHelper.newInputCheck(_tabId + "obMPHF", "-1", false, newNamespaceEncoder());
                masterPageCheckBox.setAttribute("cmdid", "tabMPHF");
		masterPageCheckBox.setAttribute("onclick","ralrerix.bone('" + _tabId + "').updateCtrl(this);");
		masterPageCheckBox.render(out);
		
		Tag masterPageCheckBoxLabel = this.getTagsFactory().newTag("label");
		masterPageCheckBoxLabel.setAttribute("for",_tabId + "obMPHF");
		masterPageCheckBoxLabel.setAttribute("id", _tabId + "obMPHF_label");
		// Here the non-breaking space goes before the text, after the checkbox. The name label
		// puts it after the text, before its input.
		masterPageCheckBoxLabel.addTextChild("&nbsp;" + this.getDescriptor(0xFAD));
		masterPageCheckBoxLabel.render(out);

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderMasterPageHeaderFooterSection");
        }
    }
    
    /**
     * Create Tab Color Section
     */
    public void renderTabColorSection(MarkupOutput out) 
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderTabColorSection", out);
        }

		TableTag tabColorTable = this.getTagsFactory().newTableTag();
		tabColorTable.setCssClass (_cssPrefix + "color");
		tabColorTable.setCellPadding("0");
		tabColorTable.setCellSpacing("0");
		
		RowTag tabColorTableRow = tabColorTable.addRow();
		// The descriptor text goes in the first cell and the color dropdown in the second. The
		// dropdown receives tabFillColor, the value #ffffff and the color picker.
		tabColorTableRow.addCell().getContent().append(getDescriptor(0x1188));
		this.renderColorDropdown(tabColorTableRow.addCell().getContent(), "tabFillColor", "#ffffff", this.getColorPicker());
		tabColorTable.render(out);
		
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderTabColorSection");
        }
    }

	/**
	 * Get the picker used for the color drop downs.
	 */
	public ShortcutList getColorPicker() 
	{
        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getColorPicker", "Property value");
        }
		// The lookup runs only when nothing is cached and an app context exists. A list given
		// through setColorPicker is kept and never replaced by the lookup.
		if (_colorPicker == null && getAppContext() != null)
		{
			_colorPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(colorPickerName));
		}
		return _colorPicker;
	}

	public void setColorPicker(ShortcutList colorPickerList) 
	{
        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setColorPicker", "Property value", colorPickerList);
        }
		_colorPicker = colorPickerList;
	}
	
	@Override
	public void initializeTransform(Transformable bean)
	{
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "initializeTransform",  new Object[]{bean});
        }
		
		super.initializeTransform(bean);
	
		// The cast throws ClassCastException if the bean is not a TabBean. The id is read once
		// here and reused by every render method.
		this._tabId = ((TabBean)this._bean).getTabId();
		
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
	}
}
