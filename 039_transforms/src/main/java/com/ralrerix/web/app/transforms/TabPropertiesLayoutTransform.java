/*
 * Builds the HTML for a layout properties tab: position, size, crosstab grid, item, sub-section
 * size and page-break sections. Each section is a tree of tags from the tags factory, rendered
 * into a MarkupOutput. initializeTransform must run before any rendering, because it reads the
 * units and dpi preferences and sorts the tab manager's selected types into the sub-section,
 * crosstab and control flags. renderContentsBody then uses those flags to choose which sections to
 * draw. Every input carries a cmdid attribute and an onclick or onchange handler that hands the
 * element to the script object that ralrerix.bone returns for the tab id, so element ids are the
 * tab id plus a fixed suffix. Grid controls are preset from format values of the report unit named
 * by the active view key, read through getViewBeanFormatValue, which falls back to an empty
 * string.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.beans.TabManagerBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * This class is used to render the layout properties tab section.
 */
public class TabPropertiesLayoutTransform extends AbstractTabTransform
    implements LayoutTransform
{

	/**
	 * CLASS_NAME defines the transform class name
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPropertiesLayoutTransform";

	/**
	 * _isSubSection defines whether the object is a subSection
	 */
	private boolean _isSubSection = false;

	/**
	 * _isCrossTab defines whether the object is a crossTab
	 */
	private boolean _isCrossTab = false;

	/**
	 * _isControl defines whether every selected object is of type obj.111
	 */
	private boolean _isControl = false;

	/**
	 * _prefUnits defines the preferred measurement units
	 */
	private String _prefUnits = "";

	/**
	 * _dpi defines the pixels per inch setting
	 */
	private int _dpi = 96;
	
	/**
	 * _units defines the measurement unit to display for text fields
	 */
	private String _units = "";


	
	public void renderContentsBody(MarkupOutput out)
	{
		// The FINE check guards each entering and exiting call, so the argument arrays and logger
		// calls cost nothing when fine logging is off; every method below repeats this pattern.
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderContentsBody", out);
		}

		//Render the default sections unless renderLayout has handled the output
		if(!renderLayout(out))
		{
    		//Render Position Section and Size Section
    		
    		if (isSubSection())
    		{
    			// Sub-sections get their own size layout plus page-break options and no position
    			// section. initializeTransform sets the sub-section and crosstab flags in one
    			// if-else chain, so at most one of these branches can apply.
    			renderSubSectionSizeSection(out);
    			renderPageBreakSection(out);
    		}
    		else if(isCrossTab())
    		{
    		    // Crosstabs get position, size and then the grid section; the call order here is
    		    // the order in which the fieldsets appear on the tab.
    		    renderPositionSection(out);
    			renderSizeSection(out);
    			renderGridSection(out);
    		}
    		else
    		{

    		    	// Every other selection gets position and size. The item section is added only
    		    	// when initializeTransform found every comma-separated selected type equal to
    		    	// obj.111.
    		    	renderPositionSection(out);
    			renderSizeSection(out);

    			if (_isControl)
    			{
    				renderItemSection(out);
    			}
    		   }
    	}
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderContentsBody");
		}
	}

	/**
	 * Layout Properties Tab: Create GridSection
	 */
	public void renderGridSection(MarkupOutput out)
	{

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderGridSection", new Object[]{out});
		}

		// The fieldset wraps a ul whose content stream is handed to renderGridSectionDetails. The
		// whole grid table therefore lands inside the list before the fieldset itself is rendered.
		Tag sectionTag = getFieldSetTag(getDescriptor(114));

		// Get OutputContent
		MarkupOutput content = sectionTag.addChild("ul").getContent();

		//Render section
		renderGridSectionDetails(content);
		// The fieldset is rendered only after the details have been appended to its ul content, so
		// the output includes them.
		sectionTag.render(out);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderGridSection");
		}
	}

	/**
	 * Layout Properties Tab: Create Item Section
	 */
	public void renderItemSection(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderItemSection", new Object[]{out});
		}

		//Line Break Tag
		Tag lineBreaktag = getTagsFactory().newTag("br");

		//Title Section
		renderTabSectionTitle(out, getDescriptor(4878));
		// A single br tag object is created once and rendered each time a break is needed in this
		// method.
		lineBreaktag.render(out);

		//Item Width Mode check box
		InputTag checkTag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obItemWidthMode", "0", false, newNamespaceEncoder());
		checkTag.setAttribute("cmdid", "ItemWidthMode");
		// The handler passes the checkbox itself to updateCheck on the script object for this tab
		// id. This is the same call shape that every checkbox and radio in this class uses.
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		checkTag.addTextChild(getDescriptor(4782));

		//Render Item Width Mode check box
		checkTag.render(out);

		//Line Break Tag
		lineBreaktag.render(out);
		// Two breaks in a row leave an empty line after the checkbox text.
		lineBreaktag.render(out);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderItemSection");
		}
	}

	/**
	 * Layout Properties Tab: Create Position Section
	 */
	public void renderPositionSection(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderPositionSection", new Object[]{out});
		}

		// This fieldset gets the firstFieldSet class because, in both the crosstab and the
		// ordinary branch of renderContentsBody, the position section is drawn first.
		Tag sectionTag = getFieldSetTag(getDescriptor(2971));

		//Set the first class of this fieldSet tag
		sectionTag.setCssClass("firstFieldSet");
		
		// Get OutputContent
		MarkupOutput content = sectionTag.addChild("ul").getContent();

		//Render Top and Left Section
		renderLeftAndTopSection(content);

		sectionTag.render(out);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderPositionSection");
		}
	}

	/**
	 * Layout Properties Tab: Create GridSection details
	 */
	public void renderGridSectionDetails(MarkupOutput out)
	{

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderGridSectionDetails", new Object[]{out});
		}

		// Cell padding and spacing are set to null and the table is styled through the tabLy
		// class, prefixed with _cssPrefix like every class name in this transform. Every table
		// below is set up the same way, with a first col styled by the first class.
		TableTag tabletag = getTagsFactory().newTableTag();
		tabletag.setCellPadding(null);
		tabletag.setCellSpacing(null);
		tabletag.setCssClass(_cssPrefix + "tabLy");
		//First Column
		
		tabletag.addChild("col").setCssClass(_cssPrefix + "first");
		tabletag.addChild("col");
		
		// The single row holds two cells: the left one has the three view mode radios, and the
		// right one has one div of options for each mode.
		RowTag rowtag = tabletag.addRow();
		CellTag cellTag = rowtag.addCell();
		// nowrap keeps each radio on the same line as its label text; the br children appended
		// after each label are what start new lines.
		cellTag.setAttribute("nowrap", "1");
		cellTag.addTextChild(getDescriptor(2966));
		// This one br tag object is appended as a child after every line in the grid section, so
		// the same instance appears many times in the tree.
		Tag lineBreaktag = getTagsFactory().newTag("br");
		cellTag.addChild(lineBreaktag);

		//Display Grid Mode Transform
		String mode = String.valueOf(getTabBean().getViewBean().getViewMode());
		// Without the menu-grid-mode feature, all three radios are disabled, their labels get
		// disabledLabel, and all three mode divs get the radio class.
		boolean isGridMode = _bean.isFeatureAvailable("menu-grid-mode");

		//View mode 1 option
		InputTag inputTag = HTMLHelper.newInputRadio(getTabBean().getTabId() + "xtabview", String.valueOf(1), mode.equals(String.valueOf(1)), newNamespaceEncoder());
		// Radio ids count from 0 while the values start at 1. Value 1 pairs with the id suffix
		// xtabview0, so for tab id t1 the radio is t1xtabview0, its label is t1xtabview0_label,
		// and its div is divt1xtabview0.
		inputTag.setAttribute("id", getTabBean().getTabId() + "xtabview0");
		inputTag.setAttribute("cmdid", "XTabView");
		// A click runs selectViewMode and then updateCheck on the tab's script object, and both
		// receive the radio element.
		inputTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').selectViewMode(this);" + "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		if (!isGridMode)
		{
			// The disabled attribute is set per radio, and the matching label gets disabledLabel
			// just below, so the radio and its text change together.
			inputTag.setAttribute("disabled", "true");
		}
		cellTag.addChild(inputTag);

		cellTag.addTextChild("&nbsp;");

		Tag labelTag = getTagsFactory().newTag("label");
		if (!isGridMode)
		{
			labelTag.setCssClass("disabledLabel");
		}
		// The label's for attribute equals the radio id, so clicking the label text selects the
		// radio, as in standard HTML.
		labelTag.setAttribute("for", getTabBean().getTabId() + "xtabview0");
		labelTag.setAttribute("id", getTabBean().getTabId() + "xtabview0_label");	
		labelTag.addTextChild(getDescriptor(2975));
		cellTag.addChild(labelTag);
		cellTag.addChild(lineBreaktag);

		//View mode 2 option
		inputTag = HTMLHelper.newInputRadio(getTabBean().getTabId() + "xtabview", String.valueOf(2), mode.equals(String.valueOf(2)), newNamespaceEncoder());
		inputTag.setAttribute("id", getTabBean().getTabId() + "xtabview1");
		inputTag.setAttribute("cmdid", "XTabView");
		inputTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').selectViewMode(this);" + "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		if (!isGridMode)
		{
			inputTag.setAttribute("disabled", "true");
		}
		cellTag.addChild(inputTag);
		cellTag.addTextChild("&nbsp;");
	    
		labelTag = getTagsFactory().newTag("label");
		if (!isGridMode)
		{
			labelTag.setCssClass("disabledLabel");
		}
		labelTag.setAttribute("for", getTabBean().getTabId() + "xtabview1");
		labelTag.setAttribute("id", getTabBean().getTabId() + "xtabview1_label");
		
		labelTag.addTextChild(getDescriptor(115));
		cellTag.addChild(labelTag);
		cellTag.addChild(lineBreaktag);

		//View mode 3 option
		inputTag = HTMLHelper.newInputRadio(getTabBean().getTabId() + "xtabview", String.valueOf(3), mode.equals(String.valueOf(3)), newNamespaceEncoder());
		inputTag.setAttribute("id", getTabBean().getTabId() + "xtabview2");
		inputTag.setAttribute("cmdid", "XTabView");    
		inputTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').selectViewMode(this);" + "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		if (!isGridMode)
		{
			inputTag.setAttribute("disabled", "true");
		}     
		cellTag.addChild(inputTag);
		cellTag.addTextChild("&nbsp;");
		labelTag = getTagsFactory().newTag("label");
		if (!isGridMode)
		{
			labelTag.setCssClass("disabledLabel");
		}
		labelTag.setAttribute("for", getTabBean().getTabId() + "xtabview2");
		labelTag.setAttribute("id", getTabBean().getTabId() + "xtabview2_label");
		labelTag.addTextChild(getDescriptor(2972));
		cellTag.addChild(labelTag);
		cellTag.addChild(lineBreaktag);

		//Second Cell which has Overflow option
		cellTag = rowtag.addCell();
	      
		Tag divTag = getTagsFactory().newTag("div");
		divTag.setAttribute("id", "div" + getTabBean().getTabId() + "xtabview0");
	      
		//div class
		if (!isGridMode || !mode.equals(String.valueOf(1)))
		{
		    divTag.setAttribute("class", _cssPrefix + "radio");	
		}

		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obOverflow0");
		labelTag.setAttribute("id",getTabBean().getTabId() +  "obOverflow0_label");
		labelTag.addTextChild(getDescriptor(4643));
		divTag.addChild(labelTag);
		divTag.addChild(lineBreaktag);
		// OverflowMode comes from the active unit's FormattingCrosstab format. A missing unit or a
		// failed read yields an empty string, which matches neither option, so no option is marked
		// selected.
		String formatmode = getViewBeanFormatValue((ObjectBean) getTabBean().getTargetBean(), getTabBean().getActiveViewKey(), "FormattingCrosstab", "OverflowMode");

		Tag selectTag = getTagsFactory().newTag("select");
		selectTag.setAttribute("size", "1");
		selectTag.setAttribute("name", getTabBean().getTabId() + "obOverflow0");
		selectTag.setAttribute("id", getTabBean().getTabId() + "obOverflow0");
		selectTag.setAttribute("cmdid", "Overflow");
		selectTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateList(this);");

		Tag optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "0");
		// The null check also covers a null returned by the format lookup itself. Only the exact
		// strings "0" or "1" mark an option as selected.
		if (formatmode != null && formatmode.equals("0"))
		{
			optTag.setAttribute("selected", "1");
		}
		optTag.addTextChild(getDescriptor(2974));

		optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "1");
		if (formatmode != null && formatmode.equals("1"))
		{
			optTag.setAttribute("selected", "1");
		}
		optTag.addTextChild(getDescriptor(2976));
		divTag.addChild(selectTag);
		divTag.addChild(lineBreaktag);
		divTag.addChild(lineBreaktag);
		// An IllegalArgumentException anywhere in the export overflow block is logged as a warning
		// and the grid section still renders. Whatever was appended to the div before the throw
		// stays in it.
		try
		{
			String exportformatmode = getViewBeanFormatValue((ObjectBean) getTabBean().getTargetBean(), getTabBean().getActiveViewKey(), "FormattingCrosstab", "ExportOverflowMode");
			divTag.addTextChild(getDescriptor(4644));
			divTag.addChild(lineBreaktag);
			selectTag = getTagsFactory().newTag("select");
			selectTag.setAttribute("size", "1");
			selectTag.setAttribute("name", getTabBean().getTabId() + "obExportOverflow0");
			selectTag.setAttribute("id", getTabBean().getTabId() + "obExportOverflow0");
			selectTag.setAttribute("cmdid", "ExportOverflow");
			selectTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateList(this);");
			optTag = selectTag.addChild("option");
			optTag.setAttribute("value", "0");
			if (exportformatmode != null && exportformatmode.equals("0"))
			{
				optTag.setAttribute("selected", "1");
			}
			optTag.addTextChild(getDescriptor(2974));
			optTag = selectTag.addChild("option");
			optTag.setAttribute("value", "1");
			if (exportformatmode != null && exportformatmode.equals("1"))
			{
				optTag.setAttribute("selected", "1");
			}
			optTag.addTextChild(getDescriptor(4645));
			divTag.addChild(selectTag);
			divTag.addChild(lineBreaktag);
			divTag.addChild(lineBreaktag);
		}
		catch (IllegalArgumentException e)
		{
		    	Log.logger.logp(Level.WARNING, CLASS_NAME, "renderGridSectionDetails", e.getMessage(), e);
		}
		// The div is attached to the cell here, yet the quick switch checkbox below is still
		// appended to this same div object, because divTag is not reassigned until after it.
		cellTag.addChild(divTag);


                // A Prefetch value of exactly "-1" checks the quick switch boxes; any other value,
                // including the empty fallback, leaves them unchecked. renderWidthandHeightSection
                // reads the same value to disable the crosstab mode 2 size radios.
                String strprefetch = getViewBeanFormatValue((ObjectBean)getTabBean().getTargetBean(),getTabBean().getActiveViewKey(), "FormattingCrosstab", "Prefetch");
		// The id suffix here is obQuickSwitch0, while the box in the mode 2 div uses
		// obQuickSwitch. Both send cmdid QuickSwitch.
		InputTag tempITag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obQuickSwitch0", "-1", ("-1".equals(strprefetch)) ? true : false, newNamespaceEncoder());
		tempITag.setAttribute("id", getTabBean().getTabId() + "obQuickSwitch0");
		
	
		tempITag.setAttribute("cmdid", "QuickSwitch");
		tempITag.setAttribute("onclick", "ralrerix.bone('"+getTabBean().getTabId() + "').updateCheck(this);");
		
		//Switch Load Option
		divTag.addChild(tempITag);
		divTag.addTextChild("&nbsp;");	
		divTag.addTextChild(getDescriptor(4736)); 	
	
    	        divTag.addChild(lineBreaktag);
		// From here on, divTag is the mode 2 div, which holds only its own quick switch box.
		divTag = getTagsFactory().newTag("div");
		divTag.setAttribute("id", "div" + getTabBean().getTabId() + "xtabview1");

		//div class
		if (!isGridMode || !mode.equals(String.valueOf(2)))
		{
		    divTag.setAttribute("class", _cssPrefix + "radio");	
		}

		// This box reads the same strprefetch value as the one in the mode 1 div, so both boxes
		// start in the same checked state.
		tempITag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obQuickSwitch", "-1", ("-1".equals(strprefetch)) ? true : false, newNamespaceEncoder());
		tempITag.setAttribute("id", getTabBean().getTabId() + "obQuickSwitch");	
							
		tempITag.setAttribute("cmdid", "QuickSwitch");
		tempITag.setAttribute("onclick", "ralrerix.bone('"+getTabBean().getTabId() + "').updateCheck(this);");
							
		//Switch Load Option
		divTag.addChild(tempITag);
		divTag.addTextChild("&nbsp;");	
		divTag.addTextChild(getDescriptor(4736)); 	
		divTag.addChild(lineBreaktag);
		cellTag.addChild(divTag);

		// The mode 3 div repeats the overflow and export overflow selects of the mode 1 div, using
		// ids without the 0 suffix, and then adds the grid position select and the area percent
		// box.
		divTag = getTagsFactory().newTag("div");
		divTag.setAttribute("id", "div" + getTabBean().getTabId() + "xtabview2");

		//div class
		if (!isGridMode || !mode.equals(String.valueOf(3)))
		{
		    divTag.setAttribute("class", _cssPrefix + "radio");	
		}

		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obOverflow");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obOverflow_label");
		labelTag.addTextChild(getDescriptor(4643));
		divTag.addChild(labelTag);   
		divTag.addChild(lineBreaktag);

		formatmode = getViewBeanFormatValue((ObjectBean) getTabBean().getTargetBean(), getTabBean().getActiveViewKey(), "FormattingCrosstab", "OverflowMode");
		selectTag = getTagsFactory().newTag("select");
		selectTag.setAttribute("size", "1");
		selectTag.setAttribute("name", getTabBean().getTabId() + "obOverflow");
		selectTag.setAttribute("id", getTabBean().getTabId() + "obOverflow");
		selectTag.setAttribute("cmdid", "Overflow");
		selectTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateList(this);");
		optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "0");
		if (formatmode != null && formatmode.equals("0"))
		{
			optTag.setAttribute("selected", "1");
		}
		optTag.addTextChild(getDescriptor(2974));
		optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "1");
		if (formatmode != null && formatmode.equals("1"))
		{
			optTag.setAttribute("selected", "1");
		}
		optTag.addTextChild(getDescriptor(2976) );

		divTag.addChild(selectTag);
		divTag.addChild(lineBreaktag);
		divTag.addChild(lineBreaktag);

		try
		{
			String exportformatmode = getViewBeanFormatValue((ObjectBean) getTabBean().getTargetBean(), getTabBean().getActiveViewKey(), "FormattingCrosstab", "ExportOverflowMode");
			divTag.addTextChild(getDescriptor(4644));
			divTag.addChild(lineBreaktag);
			selectTag = getTagsFactory().newTag("select");
			selectTag.setAttribute("size", "1");
			selectTag.setAttribute("name", getTabBean().getTabId() + "obExportOverflow");
			selectTag.setAttribute("id", getTabBean().getTabId() + "obExportOverflow");
			selectTag.setAttribute("cmdid", "ExportOverflow");
			selectTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateList(this);");
			optTag = selectTag.addChild("option");
			optTag.setAttribute("value", "0");
			if (exportformatmode != null && exportformatmode.equals("0"))
			{
				optTag.setAttribute("selected", "1");
			}

			optTag.addTextChild(getDescriptor(2974));
			optTag = selectTag.addChild("option");
			optTag.setAttribute("value", "1");
			if (exportformatmode != null && exportformatmode.equals("1"))
			{
				optTag.setAttribute("selected", "1");
			}

			optTag.addTextChild(getDescriptor(4645));
			divTag.addChild(selectTag);
			divTag.addChild(lineBreaktag);
			divTag.addChild(lineBreaktag);
		}
		catch (IllegalArgumentException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderGridSectionDetails", e.getMessage(), e);
		}

		//Crosstab Position
		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obXtabpos");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obXtabpos_label");
		labelTag.addTextChild(getDescriptor(2977));
		divTag.addChild(labelTag);  
		divTag.addChild(lineBreaktag);
		// GridPosition values "0" to "3" map to four options in order, so "2", for example, marks
		// the third option. formatmode is reused for this field and then for the next one.
		formatmode = getViewBeanFormatValue((ObjectBean) getTabBean().getTargetBean(), getTabBean().getActiveViewKey(), "FormattingCrosstab", "GridPosition");
		selectTag = getTagsFactory().newTag("select");
		selectTag.setAttribute("size", "1");
		selectTag.setAttribute("name", getTabBean().getTabId() + "obXtabpos");
		selectTag.setAttribute("id", getTabBean().getTabId() + "obXtabpos");
		selectTag.setAttribute("cmdid", "XTabPos");
		selectTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateList(this);");
		optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "0");
		if (formatmode != null && formatmode.equals("0"))
		{
			optTag.setAttribute("selected", "1");
		}	
    
		optTag.addTextChild(getDescriptor(2256));
		optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "1");
		if (formatmode != null && formatmode.equals("1"))
		{
			optTag.setAttribute("selected", "1");
		} 
    
		optTag.addTextChild(getDescriptor(2257) );
		optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "2");
		if (formatmode != null && formatmode.equals("2"))
		{
			optTag.setAttribute("selected", "1");
		}    
    
		optTag.addTextChild(getDescriptor(1893) );
		optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "3");
		if (formatmode != null && formatmode.equals("3"))
		{
			optTag.setAttribute("selected", "1");
		}   
		optTag.addTextChild(getDescriptor(1894)) ;
		divTag.addChild(selectTag);
		divTag.addChild(lineBreaktag);
		divTag.addChild(lineBreaktag);

		//CrossTab Per
		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obXtabper");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obXtabper_label");
		labelTag.addTextChild(getDescriptor(2978));
		divTag.addChild(labelTag);
		divTag.addChild(lineBreaktag);

		formatmode = getViewBeanFormatValue((ObjectBean) getTabBean().getTargetBean(), getTabBean().getActiveViewKey(), "FormattingCrosstab", "GridAreaPercent");
		// GridAreaPercent becomes the text box's initial value. MIN 0, MAX 100 and maxlength 3 are
		// carried as attributes for the tab's script, so an entry such as 100 fits the
		// three-character limit. This box uses DTY 1, whereas the size and position boxes use DTY
		// 2.
		InputTag textTag = HTMLHelper.newInputText(getTabBean().getTabId() + "obXtabper", formatmode, "3", "", newNamespaceEncoder());
		textTag.setAttribute("DTY", "1");
		textTag.setAttribute("MIN", "0");
		textTag.setAttribute("MAX", "100");
    	textTag.setAttribute("FLD", getDescriptor(2978));
		textTag.setAttribute("maxlength", "3");
		textTag.setAttribute("cmdid", "XTabPer");
		textTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateText(this);");
		divTag.addChild(textTag);
		divTag.addTextChild("%");

		divTag.addChild(lineBreaktag);
		cellTag.addChild(divTag);

		//Extra Row for the data source options
		rowtag = tabletag.addRow();
		cellTag = rowtag.addCell();
		cellTag.setColSpan("2");

		TableTag datasetTable = getTagsFactory().newTableTag();
		datasetTable.setCellPadding(null);
		datasetTable.setCellSpacing(null);
		datasetTable.setCssClass(_cssPrefix + "tabLy");
		RowTag dataSourceRow = datasetTable.addRow();
		CellTag dataSourceCell = dataSourceRow.addCell();
		Tag labelTag2 = getTagsFactory().newTag("label");
		labelTag2.addTextChild(getDescriptor(3332) + "&nbsp;");
		dataSourceCell.addChild(labelTag2);
		dataSourceCell = dataSourceRow.addCell();
		Tag selectTag2 = getTagsFactory().newTag("select");
		selectTag2.setAttribute("id", getTabBean().getTabId() + "obDataSource");
		selectTag2.setAttribute("cmdid", "DataSource");
		selectTag2.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateList(this);");
	    	// Options are written straight into the select's content by renderDataSourceOptions.
	    	// If the target bean is not a report bean, or reading its datasets fails before any
	    	// option is written, the select has no options.
	    	renderDataSourceOptions(selectTag2.getContent());
		dataSourceCell.setStyle("align: left");
		dataSourceCell.addChild(selectTag2);

	    //Shortcut check box, checked when the embedded template node feature is not available
		RowTag ddtRow = datasetTable.addRow();
		ddtRow.addCell();
		
		CellTag shortcutCell = ddtRow.addCell();
		shortcutCell.setStyle("align: left");
		// The shortcut default comes from the view bean's embedded-template-node feature, not from
		// a format value of the unit.
		ViewBean viewbean = getTabBean().getViewBean();
		InputTag tempITag2 = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obShortcut", "-1", !viewbean.isFeatureAvailable("embedded-template-node"), newNamespaceEncoder());
		tempITag2.setAttribute("cmdid", "Shortcut");
		tempITag2.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		Tag labelTag3 = getTagsFactory().newTag("label");
		labelTag3.setAttribute("for", getTabBean().getTabId() + "obShortcut");
		labelTag3.setAttribute("id", getTabBean().getTabId() + "obShortcut_label");
		labelTag3.addTextChild(getDescriptor(3442));
		tempITag2.addChild(labelTag3);
		shortcutCell.addChild(tempITag2);
		      
		cellTag.addChild(datasetTable);

		// The table is rendered first and then a trailing br, which separates the grid details
		// from whatever follows inside the list.
		tabletag.render(out);

		lineBreaktag.render(out);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderGridSectionDetails");
		}
	}

	/**
	 * Layout Properties Tab: Create Left and Top Section
	 */
	public void renderLeftAndTopSection(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderLeftAndTopSection", new Object[]{out});
		}

		///Table Tag
		TableTag tabletag = getTagsFactory().newTableTag();
		// The left and top boxes sit side by side in one row, each with a caption, a six-wide text
		// box, a space and the units label.
		tabletag.setCellPadding(null);
		tabletag.setCellSpacing(null);
		tabletag.setCssClass(_cssPrefix + "tabLy");

		//First Column
		tabletag.addChild("col").setCssClass(_cssPrefix + "first");
		tabletag.addChild("col");
		
		//Row Tag
		RowTag rowtag = tabletag.addRow();

		//Left Cell
		CellTag cellTag = rowtag.addCell();
		cellTag.addTextChild(getDescriptor(2979));
		cellTag.addChild(getTagsFactory().newTag("br"));

		// The box starts empty; no current position is written by the server. DTY 2 and MIN 0
		// travel as attributes for the tab's script, and FLD carries a descriptor string.
		InputTag textTag = HTMLHelper.newInputText(getTabBean().getTabId() + "obLeft", "", "6", "", newNamespaceEncoder());
		textTag.setAttribute("DTY", "2");
		textTag.setAttribute("MIN", "0");
    	textTag.setAttribute("FLD", getDescriptor(1893));
		textTag.setAttribute("cmdid", "Left");
		textTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateText(this);");
		cellTag.addChild(textTag);
		
		cellTag.addTextChild("&nbsp;");
		// The units text comes from _units, which initializeTransform resolves from the locale and
		// the units preference.
		cellTag.addTextChild(getUnitsLabel(_units));

		//Top Cell
		cellTag = rowtag.addCell();
		cellTag.addTextChild(getDescriptor(2980));
		cellTag.addChild(getTagsFactory().newTag("br"));

		// Top mirrors left, with the id suffix obTop and cmdid Top; each onchange calls updateText
		// with the box itself.
		textTag = HTMLHelper.newInputText(getTabBean().getTabId() + "obTop", "", "6", "", newNamespaceEncoder());
		textTag.setAttribute("DTY", "2");
		textTag.setAttribute("MIN", "0");
		textTag.setAttribute("FLD", getDescriptor(2256));
		textTag.setAttribute("cmdid", "Top");
		textTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateText(this);");
		cellTag.addChild(textTag);
		
		cellTag.addTextChild("&nbsp;");
		cellTag.addTextChild(getUnitsLabel(_units));

		//Render Table Tag
		tabletag.render(out);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderLeftAndTopSection");
		}
	}

	/**
	 * Layout Properties Tab: Create Size Section
	 */
	public void renderSizeSection(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderSizeSection", new Object[]{out});
		}

		// Every sub-table writes into the same ul content, so they appear in call order: width and
		// height, then title height, then length.
		Tag sectionTag = getFieldSetTag(getDescriptor(2981));

		//Add SectionTag
		Tag ultag = sectionTag.addChild("ul");

		//Render Width And Height Section
		renderWidthandHeightSection(ultag.getContent());

		//Render Title Height Section for crosstabs and for selected type obj.8
		boolean isWidget = ("obj." + String.valueOf(8)).equalsIgnoreCase(getTabManagerBean().getSelectedTypes());

		// By case, a crosstab gets title height but no length, an obj.8 selection gets both, and
		// any other selection gets length only.
		if (isCrossTab() || isWidget) 
		{
			renderTitleHeightSection(ultag.getContent());
		}

		//Render Length Section
		if (!isCrossTab())
		{
			renderLengthSection(ultag.getContent());
		}

		sectionTag.render(out);
	
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderSizeSection");
		}
	}

	/**
	 * Layout Properties Tab: Create Height And Width Section
	 */
	public void renderWidthandHeightSection(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderWidthandHeightSection", new Object[]{out});
		}

		//Table Tag
		TableTag tabletag = getTagsFactory().newTableTag();

		// The tab manager is fetched up front so disableAuto can be computed. When it is null, the
		// 100% options and height mode 2 are disabled.
		TabManagerBean tabManager = getTabBean().getTabManager();

		tabletag.setCellPadding(null);
		tabletag.setCellSpacing(null);
		tabletag.setCssClass(_cssPrefix + "tabLy");

		//First Column
		tabletag.addChild("col").setCssClass(_cssPrefix + "first");
		tabletag.addChild("col");

		
		//Row Tag
		RowTag rowtag = tabletag.addRow();

		//Width Cell
		CellTag cellTag = rowtag.addCell();
		cellTag.setAttribute("nowrap", "1");
		cellTag.addTextChild(getDescriptor(272));
		cellTag.addChild(getTagsFactory().newTag("br"));

		//Width Mode Radio Button
		InputTag radioTag = HTMLHelper.newInputRadio(getTabBean().getTabId() + "obWmode", "0", false, newNamespaceEncoder());
		radioTag.setAttribute("id", getTabBean().getTabId() + "obWmode0");
		radioTag.setAttribute("cmdid", "Wmode");
		radioTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		cellTag.addChild(radioTag);
		cellTag.addTextChild("&nbsp;");

		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obWmode0");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obWmode0_label");	
		labelTag.addTextChild(getDescriptor(2984));
		cellTag.addChild(labelTag);
		cellTag.addTextChild("&nbsp;");

		//Width Text Box
		InputTag textTag = HTMLHelper.newInputText(getTabBean().getTabId() + "obWidth", "", "5", "", newNamespaceEncoder());
		textTag.setAttribute("cmdid", "Width");
		textTag.setAttribute("DTY", "2");
		// MIN is 0.001 here, above the 0 of the position boxes, so a width of 0 falls below the
		// limit passed to the tab's script.
		textTag.setAttribute("MIN", "0.001");
		textTag.setAttribute("FLD", getDescriptor(2985));
		textTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateText(this);");
		cellTag.addChild(textTag);

		cellTag.addTextChild("&nbsp;");

		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obWidth");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obWidth_label");
		labelTag.addTextChild(getUnitsLabel(_units));
		cellTag.addChild(labelTag);

		//Auto-resize is disabled when there is no tab manager or the selected type is obj.102
		boolean disableAuto = (tabManager == null) ? true : ("obj." + String.valueOf(102)).equalsIgnoreCase(tabManager.getSelectedTypes());
		// Non-crosstabs get a 100% option as width mode 1, while crosstabs get mode 2 instead;
		// this method offers one or the other, never both.
		if (!isCrossTab()) 
		{			
			cellTag.addChild(getTagsFactory().newTag("br"));

			radioTag = HTMLHelper.newInputRadio(getTabBean().getTabId() + "obWmode", "1", false, newNamespaceEncoder());
			radioTag.setAttribute("id", getTabBean().getTabId() + "obWmode1");
			radioTag.setAttribute("cmdid", "Wmode");
			radioTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
			cellTag.addChild(radioTag);
			cellTag.addTextChild("&nbsp;");

			labelTag = getTagsFactory().newTag("label");
			labelTag.setAttribute("for", getTabBean().getTabId() + "obWmode1");
			labelTag.setAttribute("id",getTabBean().getTabId() +  "obWmode1_label");
			labelTag.addTextChild("100%");
			cellTag.addChild(labelTag);

			// When disabled, the radio gets the disabled attribute and its label gets
			// disabledLabel, following the same pattern as the grid radios.
			if (disableAuto) 
			{
				radioTag.setAttribute("disabled", "true");
				labelTag.setCssClass("disabledLabel");
			}
		}
		else
		{
        		String mode = String.valueOf(getTabBean().getViewBean().getViewMode());
			// disableGridAuto is true when Prefetch is "-1" or the view mode is anything other
			// than 1. For example, Prefetch "0" with view mode 3 still disables this radio.
			// disableAuto plays no part in this branch.
			boolean disableGridAuto = "-1".equals(getViewBeanFormatValue((ObjectBean)getTabBean().getTargetBean(),getTabBean().getActiveViewKey(), "FormattingCrosstab", "Prefetch")) || !mode.equals(String.valueOf(1));
			//crosstab
			cellTag.addChild(getTagsFactory().newTag("br"));
			radioTag = HTMLHelper.newInputRadio(getTabBean().getTabId() + "obWmode", "2", false, newNamespaceEncoder());
			radioTag.setAttribute("id", getTabBean().getTabId() + "obWmode2");
			radioTag.setAttribute("cmdid", "Wmode");
			radioTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
			if (disableGridAuto) 
			{
				radioTag.setAttribute("disabled", "true");
			}
			cellTag.addChild(radioTag);
			cellTag.addTextChild("&nbsp;");

			labelTag = getTagsFactory().newTag("label");
			labelTag.setAttribute("for", getTabBean().getTabId() + "obWmode2");
			labelTag.setAttribute("id",getTabBean().getTabId() +  "obWmode2_label");
			labelTag.addTextChild(getDescriptor(2987));
			if (disableGridAuto) 
			{
				labelTag.setCssClass("disabledLabel");
			}
			cellTag.addChild(labelTag);
		}
		cellTag.addChild(getTagsFactory().newTag("br"));

		//Height Cell
		cellTag = rowtag.addCell();
		cellTag.addTextChild(getDescriptor(2982));
		cellTag.addChild(getTagsFactory().newTag("br"));

		//Height Mode Radio Button
		radioTag = HTMLHelper.newInputRadio(getTabBean().getTabId() + "obHmode", "0", false, newNamespaceEncoder());
		radioTag.setAttribute("id", getTabBean().getTabId() + "obHmode0");
		radioTag.setAttribute("cmdid", "Hmode");
		radioTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		cellTag.addChild(radioTag);
		cellTag.addTextChild("&nbsp;");

		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obHmode0");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obHmode0_label");
		labelTag.addTextChild(getDescriptor(2984));
		cellTag.addChild(labelTag);
		cellTag.addTextChild("&nbsp;");

		//Height Text Box
		textTag = HTMLHelper.newInputText(getTabBean().getTabId() + "obHeight", "", "5", "", newNamespaceEncoder());
		textTag.setAttribute("cmdid", "Height");
		textTag.setAttribute("DTY", "2");
		textTag.setAttribute("MIN", "0.001");
		textTag.setAttribute("FLD", getDescriptor(2983));
		textTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateText(this);");
		cellTag.addChild(textTag);

		cellTag.addTextChild("&nbsp;");

		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obHeight");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obHeight_label");
		labelTag.addTextChild(getUnitsLabel(_units));
		cellTag.addChild(labelTag);

		// Non-crosstabs get a 100% height option as mode 1, disabled under the same disableAuto
		// rule as the width option.
		if (!isCrossTab()) 
		{
			cellTag.addChild(getTagsFactory().newTag("br"));

			radioTag = HTMLHelper.newInputRadio(getTabBean().getTabId() + "obHmode", "1", false, newNamespaceEncoder());
			radioTag.setAttribute("id", getTabBean().getTabId() + "obHmode1");
			radioTag.setAttribute("cmdid", "Hmode");
			radioTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
			cellTag.addChild(radioTag);
			cellTag.addTextChild("&nbsp;");

			labelTag = getTagsFactory().newTag("label");
			labelTag.setAttribute("for", getTabBean().getTabId() + "obHmode1");
			labelTag.setAttribute("id",getTabBean().getTabId() +  "obHmode1_label");
			labelTag.addTextChild("100%");
			cellTag.addChild(labelTag);

			if (disableAuto) 
			{
				radioTag.setAttribute("disabled", "true");
				labelTag.setCssClass("disabledLabel");
			}
		}

		cellTag.addChild(getTagsFactory().newTag("br"));

		// Unlike width, height mode 2 is offered for every selection type, with the same
		// descriptor as the crosstab width mode 2.
		radioTag = HTMLHelper.newInputRadio(getTabBean().getTabId() + "obHmode", "2", false, newNamespaceEncoder());
		radioTag.setAttribute("id", getTabBean().getTabId() + "obHmode2");
		radioTag.setAttribute("cmdid", "Hmode");
		radioTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		cellTag.addChild(radioTag);
		cellTag.addTextChild("&nbsp;");
		
		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obHmode2");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obHmode2_label");
		labelTag.addTextChild(getDescriptor(2987));
		cellTag.addChild(labelTag);

		// disableAuto is applied first. For crosstabs the grid rule below may disable the radio as
		// well, so either condition alone is enough.
		if (disableAuto) 
		{
			radioTag.setAttribute("disabled", "true");
			labelTag.setCssClass("disabledLabel");
		}
		
		if(isCrossTab())
		{
    		    // The view mode and Prefetch are looked up again here with the same calls as in
    		    // the width branch, so both mode 2 radios end up in the same state.
    		    String mode = String.valueOf(getTabBean().getViewBean().getViewMode());
    		    boolean disableGridAuto = "-1".equals(getViewBeanFormatValue((ObjectBean)getTabBean().getTargetBean(),getTabBean().getActiveViewKey(), "FormattingCrosstab", "Prefetch")) || !mode.equals(String.valueOf(1));
                    if(disableGridAuto)
                    {
                        radioTag.setAttribute("disabled", "true");
                        labelTag.setCssClass("disabledLabel");
                    }
		}
		
		cellTag.addChild(getTagsFactory().newTag("br"));

		//Lock Aspect Ratio Check Box
		cellTag = tabletag.addRow().addCell();
		InputTag checkTag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obLockAspectRatio", "-1", false, newNamespaceEncoder());
		checkTag.setAttribute("cmdid", "LockAspectRatio");
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		checkTag.addTextChild(getDescriptor(3597));
		cellTag.setColSpan("2");
		cellTag.addChild(checkTag);

		//Render Table Tag
		tabletag.render(out);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderWidthandHeightSection");
		}
	}

	/**
	 * Layout Properties Tab: Create Title Height Section
	 */
	public void renderTitleHeightSection(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderTitleHeightSection", new Object[]{out});
		}

		//Table Tag
		TableTag tabletag = getTagsFactory().newTableTag();

		tabletag.setCellPadding(null);
		tabletag.setCellSpacing(null);
		tabletag.setCssClass(_cssPrefix + "tabLy");

		//First Column
		tabletag.addChild("col").setCssClass(_cssPrefix + "first");
		tabletag.addChild("col");

		
		//Row Tag
		RowTag rowTag = tabletag.addRow();

		//Cell Tag for titleHeight mode
		CellTag cellTag = rowTag.addCell();
		cellTag.setAttribute("nowrap", "1");
		cellTag.addTextChild(getDescriptor(4793));
		cellTag.addChild(getTagsFactory().newTag("br"));

		Tag labelTag = null;

		String offSet = null;

		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obTHmode0");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obTHmode0_label");
		labelTag.addTextChild(getDescriptor(3599));
		cellTag.addChild(labelTag);
		cellTag.addTextChild("&nbsp;");

		//Title Height Text Box
		InputTag textTag = HTMLHelper.newInputText(getTabBean().getTabId() + "obTHeight", "", "5", "", newNamespaceEncoder());
		textTag.setAttribute("cmdid", "Height");
		// The title height box shares cmdid Height with the main height box; cmdft 2 is the
		// attribute that sets it apart.
		textTag.setAttribute("cmdft", String.valueOf(2));
		textTag.setAttribute("DTY", "2");
		textTag.setAttribute("MIN", "0.001");
		// MAX is the fixed value 56 converted by OptionsHelper into the preferred units at _dpi,
		// so the limit follows the user's unit setting. The same conversion sets MAX for length,
		// sub-section height and maximum height.
		textTag.setAttribute("MAX", OptionsHelper.convertUnits("56", _bean.getBeanContext().getMessages().getLocale(), _prefUnits, _dpi));
		textTag.setAttribute("FLD", getDescriptor(2983));
		textTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateText(this);");
		cellTag.addChild(textTag);
		cellTag.addTextChild("&nbsp;");

		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obTHeight");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obTHeight_label");
		labelTag.addTextChild(getUnitsLabel(_units));
		cellTag.addChild(labelTag);

		//Render Table Tag
		tabletag.render(out);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderTitleHeightSection");
		}
	}

	/**
	 * Layout Properties Tab: Create Length Section
	 */
	public void renderLengthSection(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderLengthSection", new Object[]{out});
		}

		//Table Tag
		TableTag tabletag = getTagsFactory().newTableTag();
		tabletag.setCellPadding(null);
		tabletag.setCellSpacing(null);
		tabletag.setCssClass(_cssPrefix + "tabLy");

		//First Column
		tabletag.addChild("col").setCssClass(_cssPrefix + "first");
		tabletag.addChild("col");

		//Row Tag
		RowTag rowtag = tabletag.addRow();

		//Cell Tag for length mode
		CellTag cellTag = rowtag.addCell();
		cellTag.setAttribute("nowrap", "1");
		cellTag.addTextChild(getDescriptor(3598));
		cellTag.addChild(getTagsFactory().newTag("br"));

		// Length mode 0 pairs with the fixed length typed into the box; mode 1, further down, is
		// the 100% option.
		InputTag radioTag = HTMLHelper.newInputRadio(getTabBean().getTabId() + "obLmode", "0", false, newNamespaceEncoder());
		radioTag.setAttribute("id", getTabBean().getTabId() + "obLmode0");
		radioTag.setAttribute("cmdid", "Lmode");
		radioTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		cellTag.addChild(radioTag);
		cellTag.addTextChild("&nbsp;");

		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obLmode0");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obLmode0_label");
		labelTag.addTextChild(getDescriptor(3599));
		cellTag.addChild(labelTag);
		cellTag.addTextChild("&nbsp;");

		//Length Text Box
		InputTag textTag = HTMLHelper.newInputText(getTabBean().getTabId() + "obLength", "", "5", "", newNamespaceEncoder());
		textTag.setAttribute("cmdid", "Length");
		textTag.setAttribute("DTY", "2");
		textTag.setAttribute("MIN", "0.001");
		// The length box uses the same MIN and converted MAX as the title height box, so both
		// share one range.
		textTag.setAttribute("MAX", OptionsHelper.convertUnits("56", _bean.getBeanContext().getMessages().getLocale(), _prefUnits, _dpi));
		textTag.setAttribute("FLD", getDescriptor(3600));
		textTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateText(this);");
		cellTag.addChild(textTag);
		cellTag.addTextChild("&nbsp;");

		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obLength");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obLength_label");
		labelTag.addTextChild(getUnitsLabel(_units));
		cellTag.addChild(labelTag);

		cellTag.addChild(getTagsFactory().newTag("br"));

		// Mode 1 has no text box, only the 100% label, and unlike the size options it is never
		// disabled.
		radioTag = HTMLHelper.newInputRadio(getTabBean().getTabId() + "obLmode", "1", false, newNamespaceEncoder());
		radioTag.setAttribute("id", getTabBean().getTabId() + "obLmode1");
		radioTag.setAttribute("cmdid", "Lmode");
		radioTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		cellTag.addChild(radioTag);
		cellTag.addTextChild("&nbsp;");

		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obLmode1");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obLmode1_label");
		labelTag.addTextChild("100%");
		cellTag.addChild(labelTag);

		cellTag.addChild(getTagsFactory().newTag("br"));

		//Render Table Tag
		tabletag.render(out);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderLengthSection");
		}
	}

	/**
	 * Layout Properties Tab: Create Resize Section
	 */
	public void renderResizeSection(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderResizeSection", new Object[]{out});
		}

		// Unlike the other sections, this one writes its checkbox, a space, the label and a br
		// straight into out, with no table or fieldset around them.
		InputTag checkTag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obAutoSize", "-1", false, newNamespaceEncoder());
		checkTag.setAttribute("cmdid", "AutoResize");
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		// The checkbox is rendered before the label is built, so the output order is box, space,
		// label, break.
		checkTag.render(out);
		out.append("&nbsp;");

		//Auto ReSize Label
		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obAutoSize");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obAutoSize_label");
		labelTag.addTextChild(getDescriptor(2988));
		labelTag.render(out);

		getTagsFactory().newTag("br").render(out);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderResizeSection");
		}
	}

	/**
	 * Layout Properties Tab: Create Size Section for sub sections
	 */
	public void renderSubSectionSizeSection(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderSubSectionSizeSection", new Object[]{out});
		}

		// Sub-sections reuse the size descriptor as the legend, but build their own table: height
		// and width in the first row, then shrink and grow policies in the second.
		Tag sectionTag = getFieldSetTag(getDescriptor(2981));

		//Add Section Tag
		Tag ultag = sectionTag.addChild("ul");

		
		
		//Create Table Tag for sub section 
		//Height Width Section
		TableTag tabletag = getTagsFactory().newTableTag();
		tabletag.setCellPadding(null);
		tabletag.setCellSpacing(null);
		tabletag.setCssClass(_cssPrefix + "tabLy");

		//First Column
		Tag colTag = getTagsFactory().newTag("col");
		// Both col tags get the first class here, whereas the other tables leave the second col
		// unstyled.
		colTag.setCssClass(_cssPrefix + "first");
		tabletag.addChild(colTag);

		//Second Column
		colTag = getTagsFactory().newTag("col");
		colTag.setCssClass(_cssPrefix + "first");
		tabletag.addChild(colTag);
		
		
		//Height and Width Row
		RowTag rowtag = tabletag.addRow();
		CellTag cellTag = rowtag.addCell();
		// The label is built for the id of the height box created next, followed by a non-breaking
		// space.
		Tag labelTag = getLabelTag(getTabBean().getTabId() + "obSubHeight", getDescriptor(2982));
		labelTag.addTextChild("&nbsp;");
		cellTag.addChild(labelTag);

		//Height Text
		InputTag textTag = HTMLHelper.newInputText(getTabBean().getTabId() + "obSubHeight", "", "6", "", newNamespaceEncoder());
		textTag.setAttribute("cmdid", "SubHeight");
		textTag.setAttribute("DTY", "2");
		textTag.setAttribute("MIN", "0");
		textTag.setAttribute("FLD", getDescriptor(2983));
		// Only the height box gets the converted MAX; the width box below has MIN 0 and no MAX.
		textTag.setAttribute("MAX", OptionsHelper.convertUnits("56", _bean.getBeanContext().getMessages().getLocale(), _prefUnits, _dpi));
		textTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateText(this);");
		// The space and units text are appended as children of the input tag itself rather than of
		// the cell.
		textTag.addTextChild("&nbsp;");
		textTag.addTextChild(getUnitsLabel(_units));
		cellTag.addChild(textTag);

		//Width Cell
		cellTag = rowtag.addCell();
		labelTag = getLabelTag(getTabBean().getTabId() + "obSubWidth", getDescriptor(272));
		labelTag.addTextChild("&nbsp;");
		cellTag.addChild(labelTag);

		//Width Text
		textTag = HTMLHelper.newInputText(getTabBean().getTabId() + "obSubWidth", "", "6", "", newNamespaceEncoder());
		textTag.setAttribute("cmdid", "SubWidth");
		textTag.setAttribute("DTY", "2");
		textTag.setAttribute("MIN", "0");
		textTag.setAttribute("FLD", getDescriptor(2985));
		textTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateText(this);");
		textTag.addTextChild("&nbsp;");
		textTag.addTextChild(getUnitsLabel(_units));
		cellTag.addChild(textTag);

		//Policy Row
		rowtag = tabletag.addRow();
		cellTag = rowtag.addCell();

		//Vertical policy Section
		//Create Table Tag for sub section
		TableTag deeptableTag = getTagsFactory().newTableTag();
		deeptableTag.setCellPadding(null);
		deeptableTag.setCellSpacing(null);

		RowTag rowtag2 = deeptableTag.addRow();
		CellTag deepcellTag = rowtag2.addCell();
		
		deepcellTag.setAttribute("nowrap", "1");
		InputTag checkTag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obShrink", "-1", false, newNamespaceEncoder());
		checkTag.setAttribute("cmdid", "Shrink");
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		deepcellTag.addChild(checkTag);
		deepcellTag.addChild(getLabelTag(getTabBean().getTabId() + "obShrink", getDescriptor(4004)));

		Tag breaktag = getTagsFactory().newTag("br");

		deepcellTag.addChild(breaktag);
		// The one breaktag object is appended after each line of controls in both columns.
		checkTag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obGrow", "-1", false, newNamespaceEncoder());
		checkTag.setAttribute("cmdid", "Grow");
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		deepcellTag.addChild(checkTag);
		deepcellTag.addChild(getLabelTag(getTabBean().getTabId() + "obGrow", getDescriptor(4005)));
		deepcellTag.addChild(breaktag);

		// An invisible checkbox named spacecheck takes up a checkbox's width, since visibility
		// hidden keeps an element's space. This lines up the max height label with the labels of
		// the real checkboxes above.
		checkTag = HTMLHelper.newInputCheck("spacecheck", "0", false, newNamespaceEncoder());
		checkTag.setStyle("visibility: hidden;"); //$NON-NLS-1$
		deepcellTag.addChild(checkTag);
		deepcellTag.addChild(getLabelTag(getTabBean().getTabId() + "obMaxHeight", getDescriptor(2991)));

		deepcellTag.addTextChild("&nbsp;");

		textTag = HTMLHelper.newInputText(getTabBean().getTabId() + "obMaxHeight", "", "6", "", newNamespaceEncoder());
		textTag.setAttribute("cmdid", "MaxHeight");
		textTag.setAttribute("DTY", "2");
		textTag.setAttribute("MIN", "0");
		textTag.setAttribute("MAX", OptionsHelper.convertUnits("56", _bean.getBeanContext().getMessages().getLocale(), _prefUnits, _dpi));
		// Among these inputs, ZERO 1 is set only on the max height box; it travels with the other
		// limits as an attribute.
		textTag.setAttribute("ZERO", "1");
		textTag.setAttribute("FLD", getDescriptor(2991));
		textTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateText(this);");
		textTag.addTextChild("&nbsp;");
		textTag.addTextChild(getUnitsLabel(_units));
		deepcellTag.addChild(textTag);
		deepcellTag.addChild(breaktag);
		deepcellTag.addChild(breaktag);

		// Hide-if-empty comes last in the vertical column, after two breaks; nowrap is set again
		// on the same cell.
		checkTag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obHideIfEmpty", "-1", false, newNamespaceEncoder());
		checkTag.setAttribute("cmdid", "HideIfEmpty");
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		deepcellTag.addChild(checkTag);
		deepcellTag.setAttribute("nowrap", "1");
		deepcellTag.addChild(getLabelTag(getTabBean().getTabId() + "obHideIfEmpty", getDescriptor(3794)));

		cellTag.addChild(deeptableTag);

		//Horizontal policy Section
		cellTag = rowtag.addCell();
		deeptableTag = getTagsFactory().newTableTag();
		deeptableTag.setCellPadding(null);
		deeptableTag.setCellSpacing(null);

		rowtag2 = deeptableTag.addRow();
		deepcellTag = rowtag2.addCell();
		
		deepcellTag.setAttribute("nowrap", "1");
		// The horizontal column repeats the vertical pattern with Horizontal suffixes on ids and
		// cmdids.
		checkTag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obShrinkHorizontal", "-1", false, newNamespaceEncoder());
		checkTag.setAttribute("cmdid", "ShrinkHorizontal");
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		deepcellTag.addChild(checkTag);
		deepcellTag.addChild(getLabelTag(getTabBean().getTabId() + "obShrinkHorizontal", getDescriptor(4006)));
		deepcellTag.addChild(breaktag);

		checkTag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obGrowHorizontal", "-1", false, newNamespaceEncoder());
		checkTag.setAttribute("cmdid", "GrowHorizontal");
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		deepcellTag.addChild(checkTag);
		deepcellTag.addChild(getLabelTag(getTabBean().getTabId() + "obGrowHorizontal", getDescriptor(4007)));
		deepcellTag.addChild(breaktag);

		// The same hidden spacer aligns the max width label under the horizontal checkboxes.
		checkTag = HTMLHelper.newInputCheck("spacecheck", "0", false, newNamespaceEncoder());
		checkTag.setStyle("visibility: hidden;"); //$NON-NLS-1$
		deepcellTag.addChild(checkTag);
		deepcellTag.addChild(getLabelTag(getTabBean().getTabId() + "obMaxWidth", getDescriptor(4008)));

		deepcellTag.addTextChild("&nbsp;");

		textTag = HTMLHelper.newInputText(getTabBean().getTabId() + "obMaxWidth", "", "6", "", newNamespaceEncoder());
		textTag.setAttribute("cmdid", "MaxWidth");
		textTag.setAttribute("DTY", "2");
		textTag.setAttribute("MIN", "0");
		textTag.setAttribute("FLD", getDescriptor(4008));
		textTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateText(this);");
		textTag.addTextChild("&nbsp;");
		textTag.addTextChild(getUnitsLabel(_units));
		deepcellTag.addChild(textTag);

		cellTag.addChild(deeptableTag);

		//Add Table to Section Tag
		ultag.addChild(tabletag);

		//Render Section
		sectionTag.render(out);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderSubSectionSizeSection");
		}
	}

	/**
	 * Layout Properties Tab: Create Page Break Section
	 */
	public void renderPageBreakSection(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderPageBreakSection", new Object[]{out});
		}

		Tag sectionTag = getFieldSetTag(getDescriptor(2992));
		// This fieldset gets the fixed id pageBreakDiv, whereas the control ids in this class
		// carry the tab id.
		sectionTag.setId("pageBreakDiv");

		//Add Section Tag
		Tag ultag = sectionTag.addChild("ul");

		
		//Create Table Tag for sub section
		TableTag tabletag = getTagsFactory().newTableTag();
		tabletag.setCellPadding(null);
		tabletag.setCellSpacing(null);
		tabletag.setCssClass(_cssPrefix + "tabLy");

		//First Column
		Tag colTag = getTagsFactory().newTag("col");
		colTag.setCssClass(_cssPrefix + "first");
		tabletag.addChild(colTag);
		
		//Create Row
		RowTag rowtag = tabletag.addRow();
		CellTag cellTag = rowtag.addCell();
		InputTag checkTag = null;
		Tag labelTag = null;

		//Add CheckBoxes to Table Tag	
		cellTag.setAttribute("nowrap", "1");

		// Keep, Repeat and RepeatHoriz each take value -1 and start unchecked; each is followed by
		// a space, its label with a trailing space, and a new br.
		checkTag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obKeep", "-1", false, newNamespaceEncoder());
		checkTag.setAttribute("cmdid", "Keep");
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		cellTag.addChild(checkTag);
		cellTag.addTextChild("&nbsp;");
		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obKeep");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obKeep_label");
		labelTag.addTextChild(getDescriptor(2993));
		labelTag.addTextChild("&nbsp;");
		cellTag.addChild(labelTag);
		cellTag.addChild(getTagsFactory().newTag("br"));

		checkTag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obRepeat", "-1", false, newNamespaceEncoder());
		checkTag.setAttribute("cmdid", "Repeat");
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		cellTag.addChild(checkTag);
		cellTag.addTextChild("&nbsp;");
		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obRepeat");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obRepeat_label");
		labelTag.addTextChild(getDescriptor(2994));
		labelTag.addTextChild("&nbsp;");
		cellTag.addChild(labelTag);
		cellTag.addChild(getTagsFactory().newTag("br"));

		checkTag = HTMLHelper.newInputCheck(getTabBean().getTabId() + "obRepeatHoriz", "-1", false, newNamespaceEncoder());
		checkTag.setAttribute("cmdid", "RepeatHoriz");
		checkTag.setAttribute("onclick", "ralrerix.bone('" + getTabBean().getTabId() + "').updateCheck(this);");
		cellTag.addChild(checkTag);
		cellTag.addTextChild("&nbsp;");
		labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", getTabBean().getTabId() + "obRepeatHoriz");
		labelTag.setAttribute("id", getTabBean().getTabId() + "obRepeatHoriz_label");
		labelTag.addTextChild(getDescriptor(2995));
		labelTag.addTextChild("&nbsp;");
		cellTag.addChild(labelTag);
		cellTag.addChild(getTagsFactory().newTag("br"));

		//2nd Row
		rowtag = tabletag.addRow();
		cellTag = rowtag.addCell();

		labelTag = getTagsFactory().newTag("label");
		// This label has an id but no for attribute, so it is not bound to the select below it.
		labelTag.setAttribute("id", getTabBean().getTabId() + "obNewPage_label");
		labelTag.addTextChild(getDescriptor(2996));

		cellTag.addChild(labelTag);
		cellTag.addChild(getTagsFactory().newTag("br"));

		//Select Element
		Tag optTag = null;
		// The new page select offers values 0 to 3, and none is marked selected, so the browser
		// initially shows the first option.
		Tag selectTag = getTagsFactory().newTag("select");
		selectTag.setAttribute("size", "1");
		selectTag.setAttribute("name", getTabBean().getTabId() + "obNewPage");
		selectTag.setAttribute("id", getTabBean().getTabId() + "obNewPage");
		selectTag.setAttribute("cmdid", "NewPage");
		selectTag.setAttribute("onchange", "ralrerix.bone('" + getTabBean().getTabId() + "').updateList(this);");

		optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "0");
		optTag.addTextChild( getDescriptor(2997) );

		optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "1");
		optTag.addTextChild( getDescriptor(2998) );

		optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "2");
		optTag.addTextChild( getDescriptor(2999) );

		optTag = selectTag.addChild("option");
		optTag.setAttribute("value", "3");
		optTag.addTextChild( getDescriptor(3000) ) ;

		cellTag.addChild(selectTag);

		//Add Section Tag
		ultag.addChild(tabletag);

		//Render Section Tag
		sectionTag.render(out);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderPageBreakSection");
		}
	}

	/**
	 * Layout Properties Tab: Render Data Source Options 
	 */
	public void renderDataSourceOptions(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderDataSourceOptions", new Object[]{out});
		}

	 	// Everything runs inside one try. Options are rendered into out one by one, so an
	 	// exception partway through keeps the earlier options and logs a warning without the stack
	 	// trace.
	 	try 
	 	{
			//get data set from report
			if (getTabBean().getTargetBean() instanceof RWBean) 
			{
				// ID stays empty when the active unit is not an RWGridGraphDef; otherwise it is
				// the source object ID of that unit's dataset.
				String ID = "";
				RWBean rwbean = (RWBean) getTabBean().getTargetBean();
				RWDataSets rwDataSets = rwbean.getRWInstance().getDefinition().getDataSets();
	      
				//first check the selected data set
				RWUnitDef rwDef = rwbean.getRWInstance().getDefinition().findUnit(getTabBean().getActiveViewKey());
			
				if (rwDef instanceof RWGridGraphDef)
				{
					ID = ((RWGridGraphDef) rwDef).getDataSet().getSourceObject().getID();
				}	
	      
				// Each non-null dataset becomes one option, named and valued by its source object.
				// The option whose ID equals the active unit's source ID, ignoring case, is
				// selected. For example, source ID A1 with datasets A1 and B2 gives two options,
				// with A1 selected.
				for (int i = 0; i < rwDataSets.size(); i++)
				{
					RWDataSet dataSet = rwDataSets.get(i);
					if (dataSet != null)
					{
						Tag optTag = getTagsFactory().newTag("option");
						optTag.addTextChild(dataSet.getSourceObject().getName());
						optTag.setAttribute("value", dataSet.getSourceObject().getID());
						if(ID.equalsIgnoreCase(dataSet.getSourceObject().getID()))
						{
							optTag.setAttribute("selected", "1"); 
						}
						optTag.render(out);
					}
				}
			}
	 	} 
	 	catch (Exception e) 
	 	{
	 		// The datasets could not be read
	 		Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDataSourceOptions", "Error getting the datasets of the report writing bean: " + e.getMessage());
	 	}

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderDataSourceOptions");
		}
	}
	
    /**
     * This method is used to render javascript links for general transforms or tab types.
     * 
     * @param   out    The MarkupOutput object used for displaying the output
     */
       
    public void renderJavascriptLinks(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE)) 
        {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", out);
        }
        
		BeanContext ctx = _bean.getBeanContext();

		if (ctx instanceof AppContext)
		{
			// The script for layoutProp.js is generated under the name
			// mstrLayoutPropTabImplScript, only when the bean context is an AppContext; in any
			// other context nothing is written.
			HTMLHelper.generateDynamicScript(out, (AppContext) ctx, "layoutProp.js", "mstrLayoutPropTabImplScript");
		}        
        
        if (Log.logger.isLoggable(Level.FINE)) 
        {
            Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
        }
    }    

    /**
     * The getSupportedBeanType method is used to get the TabBean class
     * @return Class The supported class
     */
	public Class getSupportedBeanType()
	{
	
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			// The FINE message is only logged; the returned class does not depend on it.
			Log.logger.logp(Level.FINE,CLASS_NAME,"getSupportedBeanType","Property value");
		}	
	
		// getTabBean relies on this type when it casts _bean.
		return TabBean.class;
	}


	/**
	 * description is used to set the description for this transform
	 * @return String Description of the transform
	 */
	public String getDescription()
	{

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");
		}

		return "This transform renders the content of the LayoutProperties Tab.";
	}

	/**
	 * This method is used to initialize all transform's css related members
	 * Override from super class
	 */
	public void initializeCss()
	{

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "initializeCss");
		}

		// The superclass defaults are set first and then overridden here. Calling super afterwards
		// would replace the tabSection frame class and the null body class.
		super.initializeCss();

		//Update CSS File Attributes
		cssFrame = _cssPrefix + "mstrTabSection";
		// cssBody is set to null, so this transform supplies no body class.
		cssBody = null;

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "initializeCss");
		}
	}

	/**
	 * initializeJavaScriptAttributes is used to initialize all css and js file attributes. 
	 */
	public void initializeJavaScriptAttributes()
	{

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
		}

		// After the superclass defaults, the frame style becomes tabSection, tyFrame is cleared to
		// null, and the frame script class becomes mstrLayoutPropTabImpl.
		super.initializeJavaScriptAttributes();

		//Update CSS and JS Attributes
		styFrame = "tabSection";
		tyFrame = null;
		scriptClassFrame = "mstrLayoutPropTabImpl";

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
		}
	}

	/*
	 * This method is used to initialize the TabPropertiesLayoutTransform
	 */
	public void initializeTransform(Transformable bean)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
		}

		// The superclass runs before anything here reads _bean, its context or the preferences.
		super.initializeTransform(bean);

		//Get the measurement unit preference and pixels per inch
		_prefUnits = getPreferenceValue("units");
		// _units is the locale's resolution of the units preference, while _prefUnits keeps the
		// raw preference for OptionsHelper.convertUnits. _units is resolved again the same way at
		// the end of this method.
		_units = LocaleInfo.getInstance(_bean.getBeanContext().getMessages().getLocale()).resolveMeasurementUnits(_prefUnits);

		// The dpi preference is read through HTTPHelper.fixInt with 96 as the fallback argument,
		// the same as the field's initial value. _prefUnits and _dpi feed every converted MAX
		// limit.
		_dpi = HTTPHelper.fixInt(getPreferenceValue("dpiConversion"), 96);

		//Check the type
		if (((TabBean) _bean).getTabManager() != null)
		{
			TabManagerBean tabManger = ((TabBean) _bean).getTabManager();

			// Selected types are matched in order: exactly 4 means a sub-section, obj.52 (ignoring
			// case) a crosstab, and any other non-empty string a control candidate. At most one
			// branch runs, and an empty string leaves all three flags false.
			if (tabManger.getSelectedTypes().equalsIgnoreCase(String.valueOf(4)))
			{
				//Section
				_isSubSection = true;
			}
			else if (tabManger.getSelectedTypes().equalsIgnoreCase("obj." + String.valueOf(52)))
			{
				//Crosstab
				_isCrossTab = true;
			}
			else if (tabManger.getSelectedTypes().length() > 0)
			{
				//Controls
				_isControl = true;

				// The list is split on commas, and _isControl stays true only if every entry is
				// obj.111. For example, obj.111,obj.111 keeps it true, while obj.111,obj.8 clears
				// it at the second entry and stops the loop.
				String[] controlTypes = StringUtils.split(tabManger.getSelectedTypes(), ",");
				for (int i = 0; i < controlTypes.length; i++)
				{
					if (!("obj." + String.valueOf(111)).equalsIgnoreCase(controlTypes[i]))
					{
						_isControl = false;
						break;
					}
				}
			}
		}
		
		//Get the measurement units
		_units = LocaleInfo.getInstance(_bean.getBeanContext().getMessages().getLocale()).resolveMeasurementUnits(getPreferenceValue("units"));

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}
	
	/**
	 * Get the value of a format attribute of the given unit.
	 * 
	 * @param bean the target bean
	 * @param activeViewKey the key of the unit
	 * @param category the format category
	 * @param key the format property
	 * @return the format value, or an empty string if it cannot be read
	 */
	private String getViewBeanFormatValue(ObjectBean bean, String activeViewKey, String category, String key)
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getViewBeanFormatValue", new Object[]{bean, activeViewKey, category, key});
		}

		// mode starts empty and is returned unchanged when the bean is not a report bean, when no
		// unit matches the key, or when either checked exception is thrown. Callers therefore test
		// for exact strings and null, and treat the empty result as no match.
		String mode = "";
		try
		{
			if (bean instanceof RWBean)
			{
				RWBean rwbean = (RWBean) bean;
				// The unit is looked up in the report definition by the active view key, the same
				// lookup renderDataSourceOptions uses.
				RWUnitDef rwUnitDef = rwbean.getRWInstance().getDefinition().findUnit(activeViewKey);
				if(rwUnitDef != null)
				    mode = rwUnitDef.getFormat().getValue(category,key); 
			}
		}
		catch(WebObjectsException wde)
		{
			// Both checked exception types are logged at WARNING and swallowed, so rendering
			// continues with the empty default. Unchecked exceptions such as
			// IllegalArgumentException pass to the caller, which is why the export overflow blocks
			// catch that type.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getViewBeanFormatValue", "EXCEPTION", wde);			
		}
		catch(WebBeanException we)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getViewBeanFormatValue", "EXCEPTION", we);
		}

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "getViewBeanFormatValue", mode);
		}

		return mode;
	}
	
	/**
	 * Get the tab bean
	 */
	protected TabBean getTabBean()
	{
		// The cast assumes _bean is a TabBean, the type getSupportedBeanType names; any other bean
		// type would throw ClassCastException here.
		return (TabBean) _bean;
	}

	/**
	 * Return the _isSubSection information
	 */
	public boolean isSubSection()
	{
		// Set only in initializeTransform, when the selected types string is exactly 4; false
		// until then.
		return _isSubSection;
	}

	/**
	 * Return the _isCrossTab information
	 */
	public boolean isCrossTab()
	{
		// Set only in initializeTransform, when the selected types string is obj.52 ignoring case;
		// it drives the crosstab branches in the size and width code.
		return _isCrossTab;
	}

	/**
	 * Return the _isControl information
	 */
	public boolean isControl()
	{
		// True only after initializeTransform found every comma-separated selected type equal to
		// obj.111; renderContentsBody uses the field directly to add the item section.
		return _isControl;
	}
}
