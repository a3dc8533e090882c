/*
 * Renders the print preferences as an HTML form in one of two modes, chosen by isShowingOptions: a
 * full preference list, or a print-options dialog whose paper, margin and header/footer size
 * controls sit in a section the user can expand. initializeTransform must run before rendering,
 * because it caches the DPI, the paper picker list, whether DHTML printing applies and a cleared
 * locale cache, and the render methods read all of these. transformBody picks which preferences to
 * show and passes each name to renderPreference, which calls one render method per preference.
 * Each of those methods writes descriptor text and a form control bound to the preference name. In
 * options mode the footer adds a do-not-prompt checkbox and a print button whose hidden inputs
 * carry the save and validate events and their order.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PrintReportPreferencePropertyListMapper;
import com.ralrerix.web.app.beans.ServletEvent;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Locale;

/**
 * Each render method writes straight into the MarkupOutput it receives, so the order of calls in
 * transformBody is the order of rows on the page.
 */
@Deprecated
public class PreferencesPrintTransform extends com.ralrerix.web.app.transforms.AbstractOptionsTransform
	implements EnumWebPreferences
{
	/**
	 * Formal parameters registered in the constructor; the two image ones hold file names that
	 * initializeImages joins to the image resource folder, and the group name defaults to
	 * printHeaderFooter.
	 */
	protected FormalParameter portraitImage;
	protected FormalParameter landscapeImage;
	protected FormalParameter printHeaderFooterGroupName;	
	
	/**
	 * Full image paths built by initializeImages and read by renderOrientation; they stay null
	 * until initializeImages has run.
	 */
	private java.lang.String _portraitImage;
	private java.lang.String _landscapeImage;
	/**
	 * DPI passed to OptionsHelper.convertUnits for margins and header/footer sizes;
	 * initializeTransform reloads it from the dpiConversion preference on each initialization.
	 */
	private int _dpi = 96;
	/**
	 * Paper size picker list fetched in initializeTransform and given to the paper size combo; it
	 * stays null when there is no AppContext.
	 */
	private ShortcutList _paperSizesList = null;
	/**
	 * Set only in initializeTransform; it chooses between the scaling/margin controls and the
	 * rows/columns-per-page controls in both modes.
	 */
	private boolean _isDhtmlPrintingEnabled = false;
	/**
	 * Cache for getLocaleId; initializeTransform sets it back to empty so that each initialization
	 * reads the session locale again.
	 */
	private java.lang.String _localeID = "";	
	
	private static final java.lang.String CLASS_NAME = 
		"com.ralrerix.web.app.transforms.PreferencesPrintTransform";
	
	/**
	 * Id of the div that holds the advanced options in the print dialog; the script strings in
	 * renderAdvancedPrintButton and renderJavascriptForAdvancedOption repeat this literal, so a
	 * rename must change all three places.
	 */
	private static final String ADVANCED_OPTIONS_MESSAGE_DIV_NAME = "divPrintAdvancedOptions";
	
	/**
	 * Registers the three print parameters with their default values and descriptions and marks
	 * them usable, then marks six inherited parameters as not used.
	 */
	public PreferencesPrintTransform()
	{
		this.portraitImage = 
			this.addFormalParameter("portraitImage", 
				1, "PreviewPortrait.gif", 
				"Specifies the image used for the portrait option on the paper orientation print setting.");
		this.landscapeImage = 
			this.addFormalParameter("landscapeImage", 
				1, "PreviewLandscape.gif", 
				"Specifies the image used for the landscape option on the paper orientation print setting.");
		this.printHeaderFooterGroupName = this.addFormalParameter("printHeaderFooterGroupName",
                        1, "printHeaderFooter",
                        "Specifies the preferences group name of the print header/footer editor. Used to create the link to the Header/Footer editor.");
		
		this.setAnnotation(this.portraitImage, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.landscapeImage, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.printHeaderFooterGroupName, FormalParameterAnnotation.USABLE);
		
		this.setAnnotation(this.imgWait, 
			FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.upperLeftCornerImage, 
			FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.upperRightCornerImage, 
			FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.extraInput, 
			FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.extraUrl, 
			FormalParameterAnnotation.NOT_USED);
		this.setAnnotation(this.formID, 
			FormalParameterAnnotation.NOT_USED);
                
	}

	/**
	 * Resets all per-render state before the page is built, so values from an earlier
	 * initialization cannot carry over into this one.
	 */
	@Override
	public void initializeTransform(Transformable parent)
	{
		super.initializeTransform(parent);
		_paperSizesList = null;
		_isDhtmlPrintingEnabled = false; 
		// dpiConversion is read as an integer with 96 passed as the default, which matches the
		// field's initial value.
		_dpi = HTTPHelper.fixInt(this.getPreference("dpiConversion"), 96);

		// Without an AppContext the paper list stays null and DHTML printing stays off.
		AppContext appContext = this.getOptionsBean().getAppContext();		
		if (appContext != null) {		    
		    _paperSizesList = appContext.getPageManager().getSystemPickerList().getPicker("paperTypesPicker");

			// Null browser settings also leave DHTML printing off. It is turned on only when
			// output is HTML, the browser type is known and the disable-dhtml-printing feature is
			// absent; for example, output format 2 with browser type 0 gives false.
			if (appContext.getBrowserSettings() != null) {
				// 2 = HTML output, 0 = unknown browser
				if(this.getOptionsBean().getOutputFormat() == 2 && 
				   appContext.getBrowserSettings().getBrowserType() != 0 && !this.getOptionsBean().isFeatureAvailable("disable-dhtml-printing"))
				    _isDhtmlPrintingEnabled = true;
				else
    				_isDhtmlPrintingEnabled = false;
			}
		}

		// The property mapper is built only in print-options mode, from the options bean's report
		// and the request keys.
		if (this.isShowingOptions())
			mapper = new PrintReportPreferencePropertyListMapper(this.getOptionsBean().getReportBean(),
				this.getAppContext().getRequestKeys());
		// Clearing the cache makes the first getLocaleId call after this point read the active
		// session again.
		_localeID = "";		
	}

	/**
	 * Builds one outer table with one row per control and renders it only at the end; which rows
	 * appear depends on the mode, DHTML printing, admin level and grid state.
	 */
	@Override
	public void transformBody(MarkupOutput markup)
	{
		TableTag outerTable = this.getTagsFactory().newTableTag();
		outerTable.setCssClass("preferenceList");
		
		// Preferences-page mode: orientation, paper size and header/footer come first, followed by
		// either the DHTML scaling block or the rows/columns block.
		if (!this.isShowingOptions())
		{
			this.renderPreference("printPaperOrientationOption", outerTable.addRow().addCell().getContent());
			this.renderPreference("printPaperSize", outerTable.addRow().addCell().getContent());
			this.renderPreference("printHeaderFooterOption", outerTable.addRow().addCell().getContent());
			// With DHTML printing, the scaling, margin and header/footer size controls take the
			// place of the rows/columns-per-page inputs.
			if (this.isDhtmlPrintingEnabled()){
            	this.renderPreference("printScalingOption", outerTable.addRow().addCell().getContent());
            	this.renderMargin(outerTable.addRow().addCell().getContent());
            	this.renderMaxHeaderAndFooterSize(outerTable.addRow().addCell().getContent());
			}
			else {
				// Admins edit both the maximum and the default rows and columns; other users get
				// only the grid rows/columns inputs, which show the maximum next to them.
				if (this.isAdminLevel())
				{
					this.renderMaxAndDefaultRowsPerPage(outerTable.addRow().addCell().getContent());
					this.renderMaxAndDefaultColsPerPage(outerTable.addRow().addCell().getContent());
				}
				else
				{
					this.renderPreference("printGridRowsPerPage", 
						outerTable.addRow().addCell().getContent());
					this.renderPreference("printGridColsPerPage", 
						outerTable.addRow().addCell().getContent());
				}
			}
			
			// Block limits and header/footer file names appear only for admins, whatever the DHTML
			// printing flag is.
			if (this.isAdminLevel())
			{
				this.renderMaxCellsAndGraphsPerBlock(outerTable.addRow().addCell().getContent());		
				this.renderHeaderAndFooterFile(outerTable.addRow().addCell().getContent());				
			}
		
			// isDhtml is a separate, inherited check from isDhtmlPrintingEnabled, and this
			// checkbox depends only on isDhtml.
			if (isDhtml())
            	this.renderPreference("printDisableDHTMLPrinting", outerTable.addRow().addCell().getContent());
			
			if (this.isDhtmlPrintingEnabled())
				this.renderPreference("printDisplayPopupPrintDialog", outerTable.addRow().addCell().getContent());
				
			// The last four checkboxes are added in every preferences-page case.
			this.renderPreference("printCoverPageFilterDetails", outerTable.addRow().addCell().getContent());

			this.renderPreference("printGridGraphSamePage", outerTable.addRow().addCell().getContent());
						
			//Allow user to print with expanded page-by fields
			this.renderPreference("printExpandPagebyFields", outerTable.addRow().addCell().getContent());

			//Allow user to enable printing with options
			this.renderPreference("printShowOptionsOnPrint", outerTable.addRow().addCell().getContent());
		}
		else
		{
			// Print-options mode: header/footer comes first, then grid-only controls, the cover
			// page checkbox, and finally the toggle button and the advanced div.
			this.renderPreference("printHeaderFooterOption", outerTable.addRow().addCell().getContent());
			// These controls apply only when the options refer to a grid. The same-page checkbox
			// also needs a grid-and-graph view and is followed by a row of descriptor text.
			if  (this.isGridOptions()){
				if(this.isGridGraphOptions()) {
					this.renderPreference("printGridGraphSamePage", outerTable.addRow().addCell().getContent());
					this.renderPreferenceBodyText("printGridGraphSamePage", this.getDescriptor(2521)+ "&nbsp;",
						outerTable.addRow().addCell().getContent());
				}
				
				if(this.isDhtmlPrintingEnabled())
					this.renderPreference("printScalingOption", outerTable.addRow().addCell().getContent());
				else{		
					this.renderPreference("printGridRowsPerPage", outerTable.addRow().addCell().getContent());
					this.renderPreference("printGridColsPerPage", outerTable.addRow().addCell().getContent());
				}
			}
			this.renderPreference("printCoverPageFilterDetails", outerTable.addRow().addCell().getContent());
			// The expand page-by checkbox needs both the switch-pageby-element feature and a
			// report whose page-by is not empty.
			if (this.isFeatureAvailable("switch-pageby-element") && this.isReportPageByNotEmpty()) {  			
				this.renderPreference("printExpandPagebyFields", outerTable.addRow().addCell().getContent());
			}
			
			// A horizontal rule separates the main options from the advanced toggle button and its
			// div.
			outerTable.addRow().addCell().addChild("hr");				
			this.renderAdvancedPrintButton(outerTable.addRow().addCell().getContent());
			
			// The div is added even when nothing goes into it, because the toggle button and the
			// startup script both pass its id to showHideAdvancedOptions.
			Tag divTag = outerTable.addRow().addCell().addChild("div");
			divTag.setId( ADVANCED_OPTIONS_MESSAGE_DIV_NAME );
				
			// Paper controls go into the div for DHTML output. In other output they go in only
			// when the bean's advanced-options flag is set, because that output toggles the
			// section with a server round trip.
			if( canShowPaperOptions() )
			{											

    			TableTag advancedOptionTable = this.getTagsFactory().newTableTag();				
    			this.renderPreferenceBodyText("printPaperOrientationOption", this.getDescriptor(22)+ "&nbsp;",
    				advancedOptionTable.addRow().addCell().getContent());
    			this.renderPreference("printPaperOrientationOption", advancedOptionTable.addRow().addCell().getContent());
    			this.renderPreference("printPaperSize", advancedOptionTable.addRow().addCell().getContent());
    			divTag.addChild( advancedOptionTable );
            }

			// Margins and header/footer sizes go into a second table in the same div, after the
			// paper table, and only with DHTML printing.
			if(this.isDhtmlPrintingEnabled()){
            	TableTag advancedOptionTable = this.getTagsFactory().newTableTag();
            	this.renderMargin(advancedOptionTable.addRow().addCell().getContent());
            	this.renderMaxHeaderAndFooterSize(advancedOptionTable.addRow().addCell().getContent());
            	divTag.addChild( advancedOptionTable );
			}
		}
		// Nothing reaches markup before this call; every row is built into the table first.
		outerTable.render(markup);		
	}
	
	/**
	 * True for DHTML output; otherwise it follows the options bean's advanced-options flag, which
	 * is flipped through the event argument set in renderAdvancedPrintButton.
	 */
	public boolean canShowPaperOptions() { 
		return (isDhtml() || this.getOptionsBean().getShowAdvancedOptions());
	}
	/**
	 * Returns the value computed in initializeTransform, which is false until that method has run.
	 */
	public boolean isDhtmlPrintingEnabled()
	{
		return _isDhtmlPrintingEnabled;
	}
	
	/**
	 * Maps a preference name to its render method through an if/else chain; a name not in the list
	 * writes nothing and raises no error. Composite methods such as renderMargin call back through
	 * here, so an override of this method also changes what they render.
	 */
	@Override
	@Deprecated
	public void renderPreference(java.lang.String preferenceName, MarkupOutput markup)
	{	
		if (preferenceName.equals("printPaperOrientationOption"))
			this.renderOrientation(markup);
		else if (preferenceName.equals("printPaperSize"))
			this.renderPaperSize(markup);
		else if (preferenceName.equals("printHeaderFooterOption"))
			this.renderHeaderAndFooter(markup);
		else if (preferenceName.equals("printMaxRowsPerPage"))
			this.renderMaxRowsPerPage(markup);
		else if (preferenceName.equals("printDefaultRowsPerPage"))
			this.renderDefaultRowsPerPage(markup);
		else if (preferenceName.equals("printMaxColsPerPage"))
			this.renderMaxColsPerPage(markup);
		else if (preferenceName.equals("printDefaultColsPerPage"))
			this.renderDefaultColsPerPage(markup);
		else if (preferenceName.equals("printGridRowsPerPage"))
			this.renderGridRowsPerPrintedPage(markup);
		else if (preferenceName.equals("printGridColsPerPage"))
			this.renderGridColsPerPrintedPage(markup);
		else if (preferenceName.equals("printScalingOption"))
			this.renderScaling(markup);
		else if (preferenceName.equals("printMarginSizeLeft"))
			this.renderMarginLeft(markup);
		else if (preferenceName.equals("printMarginSizeRight"))
			this.renderMarginRight(markup);
		else if (preferenceName.equals("printMarginSizeTop"))
			this.renderMarginTop(markup);
		else if (preferenceName.equals("printMarginSizeBottom"))
			this.renderMarginBottom(markup);
		else if (preferenceName.equals("printMaxHeaderSize"))
			this.renderMaxHeaderSize(markup);
		else if (preferenceName.equals("printMaxFooterSize"))
			this.renderMaxFooterSize(markup);
		else if (preferenceName.equals("printMaxCellsPerBlock"))
			this.renderMaxCellsPerBlock(markup);
		else if (preferenceName.equals("printMaxGraphsPerBlock"))
			this.renderMaxGraphsPerBlock(markup);					
		else if (preferenceName.equals("printAdminHeaderFile"))
			this.renderHeaderFile(markup);
		else if (preferenceName.equals("printAdminFooterFile"))
			this.renderFooterFile(markup);			
		else if (preferenceName.equals("printDisableDHTMLPrinting"))
			this.renderDisableDHTMLPrinting(markup);
		else if (preferenceName.equals("printDisplayPopupPrintDialog"))
			this.renderPopUpPrintDialog(markup);
		else if (preferenceName.equals("printCoverPageFilterDetails"))
			this.renderCoverPageFilterDetails(markup);
		else if (preferenceName.equals("printGridGraphSamePage"))
			this.renderGridGraphSamePage(markup);	
		else if (preferenceName.equals("printExpandPagebyFields"))
			this.renderExpandPageBy(markup);
		else if (preferenceName.equals("printShowOptionsOnPrint"))
			this.renderOptionsWhenPrint(markup);
	}
  
	/**
	 * Writes two radio buttons that share the printPaperOrientationOption name: value 0 with the
	 * portrait image and value 1 with the landscape image. The button whose value matches the
	 * stored preference, ignoring case, is checked.
	 */
	public void renderOrientation(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printPaperOrientationOption");

		this.renderPreferenceBodyText("printPaperOrientationOption", this.getDescriptor(9)+ "&nbsp;", markup);
		markup.append("<BR />");
		markup.append("&nbsp;");
		HTMLHelper.newInputRadio("printPaperOrientationOption", "0", value.equalsIgnoreCase("0"),
			this.newNamespaceEncoder()).render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printPaperOrientationOption", 
			this.getDescriptor(6), markup);
		markup.append("&nbsp;");
		// One image tag is rendered twice. Its 16 by 16 size is set once and carries over when
		// only the source is changed for landscape, and both sources come from initializeImages.
		ImageTag image = TagsFactory.getInstance().newImageTag();
		image.setSrc(_portraitImage);
		image.setWidth("16");
		image.setHeight("16");
		image.render(markup);
		
		markup.append("<BR />");
		markup.append("&nbsp;");
		HTMLHelper.newInputRadio("printPaperOrientationOption", "1", value.equalsIgnoreCase("1"),
			this.newNamespaceEncoder()).render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printPaperOrientationOption", 
			this.getDescriptor(7), markup);
		markup.append("&nbsp;");
		image.setSrc(_landscapeImage);
		image.render(markup);
	}
	
	/**
	 * Renders a labelled combo of paper sizes from the picker list cached in initializeTransform,
	 * with the stored printPaperSize value passed as the selection.
	 */
	public void renderPaperSize(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printPaperSize");
		
		this.renderPreferenceBodyText("printPaperSize", this.getDescriptor(12) + "&nbsp;", markup);
		markup.append("&nbsp;");
		((Tag) HTMLHelper.fillComboPaperList("printPaperSize", value, _paperSizesList, this.getOptionsBean().getAppContext())).render(markup);
	}
	
	@Deprecated
	public void renderHeaderAndFooter(MarkupOutput markup)
	{
		this.renderPreferenceBodyText("printHeaderFooterOption", 
			this.getDescriptor(1927) + "&nbsp;", markup);
		markup.append("<BR />");
		markup.append("&nbsp;&nbsp;");
		WebEvent event = this.getOptionsBean().getWebEvent(25002);
        if (event != null){
        	InputTag button = HTMLHelper.newInputSubmit(String.valueOf(event.getID()),
				this.getDescriptor(2740), this.newNamespaceEncoder());
        	button.setCssClass("mstrButton");
        	button.render(markup);
		}
	}
	
	/**
	 * Wraps the maximum and default rows inputs in a two-row table with a fixed id and renders
	 * each one through renderPreference.
	 */
	public void renderMaxAndDefaultRowsPerPage(MarkupOutput markup)
	{
		markup.append("<table border=0 cellspacing=0 cellpadding=0 id=\"max-default-rows-per-page\">\n");
		markup.append("<tr><td>\n");
		this.renderPreference("printMaxRowsPerPage", markup);
		markup.append("\n</td></tr>\n");
		markup.append("<tr><td>\n");
		this.renderPreference("printDefaultRowsPerPage", markup);
		markup.append("\n</td></tr>\n");
		markup.append("</table>");
	}

	/**
	 * Text box bound to printMaxRowsPerPage and filled with the stored value, which is shown
	 * unconverted.
	 */
	public void renderMaxRowsPerPage(MarkupOutput markup)
	{
		this.renderPreferenceBodyText("printMaxRowsPerPage", 
			this.getDescriptor(900) + "&nbsp;", markup);
		markup.append("&nbsp;");
		java.lang.String value = this.getPreference("printMaxRowsPerPage");
		InputTag input =  HTMLHelper.newInputText("printMaxRowsPerPage", value, "4", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * The default rows input is bound to printGridRowsPerPage, the same preference that
	 * renderGridRowsPerPrintedPage edits for non-admins, so both views save to one value.
	 */
	public void renderDefaultRowsPerPage(MarkupOutput markup)
	{
		this.renderPreferenceBodyText("printGridRowsPerPage", 
			this.getDescriptor(902) + "&nbsp;", markup);
		markup.append("&nbsp;");
		java.lang.String value = this.getPreference("printGridRowsPerPage");
		InputTag input =  HTMLHelper.newInputText("printGridRowsPerPage", value, "3", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Same layout as the rows version, with its own table id and the column preferences.
	 */
	public void renderMaxAndDefaultColsPerPage(MarkupOutput markup)
	{
		markup.append("<table border=0 cellspacing=0 cellpadding=0 id=\"max-default-cols-per-page\">\n");
		markup.append("<tr><td>\n");
		this.renderPreference("printMaxColsPerPage", markup);
		markup.append("\n</td></tr>\n");
		markup.append("<tr><td>\n");
		this.renderPreference("printDefaultColsPerPage", markup);
		markup.append("\n</td></tr>\n");
		markup.append("</table>");
	}
	
	public void renderMaxColsPerPage(MarkupOutput markup)
	{
		this.renderPreferenceBodyText("printMaxColsPerPage", 
			this.getDescriptor(901) + "&nbsp;", markup);
		markup.append("&nbsp;");
		java.lang.String value = this.getPreference("printMaxColsPerPage");
		InputTag input =  HTMLHelper.newInputText("printMaxColsPerPage", value, "4", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * As with rows, the default columns input writes printGridColsPerPage.
	 */
	public void renderDefaultColsPerPage(MarkupOutput markup)
	{
		this.renderPreferenceBodyText("printGridColsPerPage", 
			this.getDescriptor(903) + "&nbsp;", markup);
		markup.append("&nbsp;");
		java.lang.String value = this.getPreference("printGridColsPerPage");
		InputTag input =  HTMLHelper.newInputText("printGridColsPerPage", value, "3", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Shows the rows text box, followed by a hint built from descriptor 320 with its ## marker
	 * replaced by the printMaxRowsPerPage value; for example, a maximum of 50 puts 50 where the
	 * marker was.
	 */
	public void renderGridRowsPerPrintedPage(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printGridRowsPerPage");
		java.lang.String maxRows = this.getPreference("printMaxRowsPerPage");
		this.renderPreferenceBodyText("printGridRowsPerPage", 
			this.getDescriptor(919)  + "&nbsp;", markup);
		markup.append("&nbsp;");
		InputTag input = HTMLHelper.newInputText("printGridRowsPerPage", value, "4", "4",
			this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printGridRowsPerPage", 
			StringUtils.replaceString(
				this.getDescriptor(320), "##", maxRows), markup);
	}
	
	/**
	 * Column version of renderGridRowsPerPrintedPage; it fills ## with the printMaxColsPerPage
	 * value.
	 */
	public void renderGridColsPerPrintedPage(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printGridColsPerPage");
		java.lang.String maxCols = this.getPreference("printMaxColsPerPage");
		this.renderPreferenceBodyText("printGridColsPerPage", 
			this.getDescriptor(920) + "&nbsp;", markup);
		markup.append("&nbsp;");
		InputTag input = HTMLHelper.newInputText("printGridColsPerPage", value, "4", "4",
			this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printGridColsPerPage", 
			StringUtils.replaceString(
				this.getDescriptor(320), "##", maxCols), markup);
	}
	
	/**
	 * Builds a two-row table of radio choices for printScalingOption: value 0 goes with a font
	 * percentage box, and value 1 goes with fit-rows and fit-columns checkboxes. The percentage
	 * and the two checkboxes are separate preferences with their own field names.
	 */
	public void renderScaling(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printScalingOption");
		java.lang.String shrinkFontPercentage = this.getPreference("printShrinkFontPercentage");
		java.lang.String fitRowsToPage = this.getPreference("printFitRowsToPage");
		java.lang.String fitColsToPage = this.getPreference("printFitColsToPage");
		this.renderPreferenceBodyText("printScalingOption", 
			this.getDescriptor(2426) + "&nbsp;", markup);
		markup.append("<BR />");
		markup.append("<table border=0 cellspacing=0 cellpadding=0>\n");
		
		markup.append("<tr><td>\n");
		markup.append("&nbsp;&nbsp;");
		HTMLHelper.newInputRadio("printScalingOption", "0", value.equalsIgnoreCase("0"),
			this.newNamespaceEncoder()).render(markup);
		markup.append("</td><td valign=top>\n");
		markup.append("&nbsp;");
		
		this.renderPreferenceBodyText("printShrinkFontPercentage", 
			this.getDescriptor(1954), markup);
		
		markup.append("&nbsp;");
		InputTag input = HTMLHelper.newInputText("printShrinkFontPercentage", shrinkFontPercentage, "3", "4",
			this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		// Focusing the percentage box calls the page's selectAdjustFont with the scaling radio's
		// name; other output gets no handler.
		if(this.isDhtml())
			input.setAttribute("onfocus", "selectAdjustFont('printScalingOption');"); 
		input.render(markup);
		markup.append("%&nbsp;");
		
		this.renderPreferenceBodyText("printShrinkFontPercentage", 
			this.getDescriptor(1955), markup);
		
		// For an invalid percentage, the note is descriptor 2127 followed by 10, then descriptor
		// 320 with ## set to 400, so the bounds shown are 10 and 400.
		if(!this.getPreferencesBean().isValidPreference("printShrinkFontPercentage")) {
		    // We need to show the valid ranges if they enter invalid stuff
		    this.renderPreferenceBodyText("printShrinkFontPercentage", ". (" + this.getDescriptor(2127) + " 10, " + 
		            StringUtils.replaceString(this.getDescriptor(320), "##", "400") + ")", markup);
		}
		
		markup.append("</td></tr>\n");
		
		markup.append("<tr><td valign=top>\n");
		markup.append("&nbsp;&nbsp;");
		HTMLHelper.newInputRadio("printScalingOption", "1", value.equalsIgnoreCase("1"),
			this.newNamespaceEncoder()).render(markup);

		markup.append("</td><td>\n");
		markup.append("&nbsp;");
		
		this.renderPreferenceBodyText("printScalingOption", 
			this.getDescriptor(2427), markup);
		
		markup.append("<BR />");
		markup.append("&nbsp;&nbsp;");

		// The box is checked only when the stored value is exactly "1"; any other value, including
		// null, leaves it unchecked.
		InputTag inputCheck =  HTMLHelper.newInputCheck("printFitRowsToPage", "1", "1".equals(fitRowsToPage),
				  this.newNamespaceEncoder());
		if (isDhtml())
			inputCheck.setAttribute("onclick", "selectFitToPage('printScalingOption','printFitRowsToPage','printFitColsToPage');");
		inputCheck.render(markup);
		// An unchecked checkbox submits nothing, so this hidden input with the same name makes
		// sure a 0 is posted for the field.
		HTMLHelper.newInputHidden("printFitRowsToPage", "0", this.newNamespaceEncoder()).render(markup);
		
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printFitRowsToPage", 
			this.getDescriptor(2428), markup);
		
		markup.append("<BR />");
		markup.append("&nbsp;&nbsp;");
		inputCheck =  HTMLHelper.newInputCheck("printFitColsToPage", "1", "1".equals(fitColsToPage),
	  		  this.newNamespaceEncoder());
		if (isDhtml())
			inputCheck.setAttribute("onclick", "selectFitToPage('printScalingOption','printFitRowsToPage','printFitColsToPage');");
		inputCheck.render(markup);
		HTMLHelper.newInputHidden("printFitColsToPage", "0", this.newNamespaceEncoder()).render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printFitColsToPage", 
			this.getDescriptor(2429), markup);
		markup.append("</td></tr>\n");
		
		markup.append("</table>\n");	
	}
	
	/**
	 * Lays out the four margin inputs in a two-by-two table under a title that carries the units:
	 * left and right on the first row, top and bottom on the second, each after a spacer cell.
	 */
	public void renderMargin(MarkupOutput markup)
	{
		this.renderMarginTitle(markup);
		markup.append("<table border=0 cellspacing=0 cellpadding=0>\n");
		
		markup.append("<tr>\n");
		markup.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		markup.append("<td align=middle>\n");
		this.renderPreference("printMarginSizeLeft", markup);
		markup.append("</td>\n");
		markup.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		markup.append("<td align=middle>\n");
		this.renderPreference("printMarginSizeRight", markup);
		markup.append("</td>\n");
		markup.append("</tr>\n");
		markup.append("<tr>\n");
		markup.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		markup.append("<td align=middle>\n");
		this.renderPreference("printMarginSizeTop", markup);
		markup.append("</td>\n");
		markup.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		markup.append("<td align=middle>\n");
		this.renderPreference("printMarginSizeBottom", markup);
		markup.append("</td>\n");
		markup.append("</tr>\n");
		markup.append("</table>\n");
	}
	
	/**
	 * Resolves the user-project units preference against the UI locale and shows its label after
	 * descriptor 3688, in the form descriptor, space, units in parentheses, then a colon.
	 */
	public void renderMarginTitle(MarkupOutput markup)
	{
		java.lang.String unitsString = this.getUnitsLabel(LocaleInfo.getInstance(this.getPreferencesBean().
			getBeanContext().getMessages().getLocale()).resolveMeasurementUnits(
				this.getPreference("units", EnumPreferenceLevels.USER_PROJECT)));
		
		this.renderPreferenceBodyText("MarginOption", 
			this.getDescriptor(3688) + "&nbsp;(" + 
			unitsString + "):&nbsp;", markup);		
	}
	
	/**
	 * Converts the stored margin to the user's units and then localizes the number, skipping each
	 * step when there are validation errors. The conversion check reads the preferences bean and
	 * the localization check reads the options bean, so either step can run without the other.
	 */
	public void renderMarginLeft(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printMarginSizeLeft");

		Locale uiLocale = this.getPreferencesBean().
			getBeanContext().getMessages().getLocale();

		// Conversion uses the UI locale, the user-project units preference and the _dpi loaded in
		// initializeTransform.
		if (!this.getPreferencesBean().hasValidationErrors()) {
			value = OptionsHelper.convertUnits(
                                value,
                                uiLocale, 
				this.getPreference("units", EnumPreferenceLevels.USER_PROJECT), 
				_dpi);
		}
		
		// Localization also needs a non-empty locale ID, which is read from the session and
		// cached.
		java.lang.String localeId = getLocaleId();
		if(localeId != null && localeId.length() > 0 && !this.getOptionsBean().hasValidationErrors()) {
			value = OptionsHelper.localizeDouble(value, localeId);
		}
		
		this.renderPreferenceBodyText("printMarginSizeLeft", 
			this.getDescriptor(2433), markup);
		markup.append("<BR />");
		InputTag input =  HTMLHelper.newInputText("printMarginSizeLeft", value, "4", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Same steps as renderMarginLeft for the right margin; only the preference name and descriptor
	 * differ.
	 */
	public void renderMarginRight(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printMarginSizeRight");

		Locale uiLocale = this.getPreferencesBean().
			getBeanContext().getMessages().getLocale();

		if (!this.getPreferencesBean().hasValidationErrors()) {
			value = OptionsHelper.convertUnits(
                                value,
                                uiLocale, 
				this.getPreference("units", EnumPreferenceLevels.USER_PROJECT), 
				_dpi);
		}
		
		java.lang.String localeId = getLocaleId();
		if(localeId != null && localeId.length() > 0 && !this.getOptionsBean().hasValidationErrors()) {
			value = OptionsHelper.localizeDouble(value, localeId);
		}
		
		this.renderPreferenceBodyText("printMarginSizeRight", 
			this.getDescriptor(2434), markup);
		markup.append("<BR />");
		InputTag input =  HTMLHelper.newInputText("printMarginSizeRight", value, "4", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Top margin, with the same conversion and localization order as the left margin.
	 */
	public void renderMarginTop(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printMarginSizeTop");

		Locale uiLocale = this.getPreferencesBean().
			getBeanContext().getMessages().getLocale();

		if (!this.getPreferencesBean().hasValidationErrors()) {
			value = OptionsHelper.convertUnits(
                                value,
                                uiLocale, 
				this.getPreference("units", EnumPreferenceLevels.USER_PROJECT), 
				_dpi);
		}
			
		java.lang.String localeId = getLocaleId();
		if(localeId != null && localeId.length() > 0 && !this.getOptionsBean().hasValidationErrors()) {
			value = OptionsHelper.localizeDouble(value, localeId);
		}
		
		this.renderPreferenceBodyText("printMarginSizeTop", 
			this.getDescriptor(2432), markup);
		markup.append("<BR />");
		InputTag input =  HTMLHelper.newInputText("printMarginSizeTop", value, "4", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Bottom margin, with the same conversion and localization order as the left margin.
	 */
	public void renderMarginBottom(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printMarginSizeBottom");

		Locale uiLocale = this.getPreferencesBean().
			getBeanContext().getMessages().getLocale();

		if (!this.getPreferencesBean().hasValidationErrors()) {
			value = OptionsHelper.convertUnits(
                                value,
                                uiLocale, 
				this.getPreference("units", EnumPreferenceLevels.USER_PROJECT), 
				_dpi);
		}
		
		java.lang.String localeId = getLocaleId();
		if(localeId != null && localeId.length() > 0 && !this.getOptionsBean().hasValidationErrors()) {
			value = OptionsHelper.localizeDouble(value, localeId);
		}
		
		this.renderPreferenceBodyText("printMarginSizeBottom", 
			this.getDescriptor(2435), markup);
		markup.append("<BR />");
		InputTag input =  HTMLHelper.newInputText("printMarginSizeBottom", value, "4", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Two-row table holding the maximum header and footer sizes, each rendered through
	 * renderPreference.
	 */
	public void renderMaxHeaderAndFooterSize(MarkupOutput markup)
	{
		markup.append("<table border=0 cellspacing=0 cellpadding=0 id=\"max-header-footer\">\n");
		markup.append("<tr><td>\n");
		this.renderPreference("printMaxHeaderSize", markup);
		markup.append("\n</td></tr>\n");
		markup.append("<tr><td>\n");
		this.renderPreference("printMaxFooterSize", markup);
		markup.append("\n</td></tr>\n");
		markup.append("</table>");
	}
	
	/**
	 * Uses the same conversion and localization as the margin inputs, but the units label is part
	 * of this field's own text because there is no separate title row.
	 */
	public void renderMaxHeaderSize(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printMaxHeaderSize");

		Locale uiLocale = this.getPreferencesBean().
			getBeanContext().getMessages().getLocale();

		if (!this.getPreferencesBean().hasValidationErrors()) {
			value = OptionsHelper.convertUnits(
                                value,
                                uiLocale, 
				this.getPreference("units", EnumPreferenceLevels.USER_PROJECT), 
				_dpi);
		}
		
		java.lang.String localeId = getLocaleId();
		if(localeId != null && localeId.length() > 0 && !this.getOptionsBean().hasValidationErrors()) {
			value = OptionsHelper.localizeDouble(value, localeId);
		}
		
		// The label is resolved from the same units preference and locale used for the conversion,
		// so the number and its label agree.
		java.lang.String unitsString = this.getUnitsLabel(LocaleInfo.getInstance(uiLocale)
			.resolveMeasurementUnits(this.getPreference("units", EnumPreferenceLevels.USER_PROJECT)));
		
		this.renderPreferenceBodyText("printMaxHeaderSize", 
			this.getDescriptor(3708) + "&nbsp;(" + 
			unitsString + "):&nbsp;", markup);
		markup.append("&nbsp;");
		InputTag input =  HTMLHelper.newInputText("printMaxHeaderSize", value, "4", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Footer version of renderMaxHeaderSize, using descriptor 3709.
	 */
	public void renderMaxFooterSize(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printMaxFooterSize");

		Locale uiLocale = this.getPreferencesBean().
			getBeanContext().getMessages().getLocale();

		if (!this.getPreferencesBean().hasValidationErrors()) {
			value = OptionsHelper.convertUnits(
                                value,
                                uiLocale, 
				this.getPreference("units", EnumPreferenceLevels.USER_PROJECT), 
				_dpi);
		}
		
		java.lang.String localeId = getLocaleId();
		if(localeId != null && localeId.length() > 0 && !this.getOptionsBean().hasValidationErrors()) {
			value = OptionsHelper.localizeDouble(value, localeId);
		}
		
		java.lang.String unitsString = this.getUnitsLabel(LocaleInfo.getInstance(uiLocale)
			.resolveMeasurementUnits(this.getPreference("units", EnumPreferenceLevels.USER_PROJECT)));
		
		this.renderPreferenceBodyText("printMaxFooterSize", 
			this.getDescriptor(3709) + "&nbsp;(" + 
			unitsString + "):&nbsp;", markup);
		markup.append("&nbsp;");
		InputTag input =  HTMLHelper.newInputText("printMaxFooterSize", value, "4", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Two-row table holding the maximum cells and graphs per block, each rendered through
	 * renderPreference.
	 */
	public void renderMaxCellsAndGraphsPerBlock(MarkupOutput markup)
	{
		markup.append("<table border=0 cellspacing=0 cellpadding=0 id=\"max-cells-per-block\">\n");
		markup.append("<tr><td>\n");
		this.renderPreference("printMaxCellsPerBlock", markup);
		markup.append("\n</td></tr>\n");
		markup.append("<tr><td>\n");
		this.renderPreference("printMaxGraphsPerBlock", markup);
		markup.append("\n</td></tr>\n");
		markup.append("</table>\n");
	}
	
	/**
	 * Text box bound to printMaxCellsPerBlock and filled with the stored value.
	 */
	public void renderMaxCellsPerBlock(MarkupOutput markup)
	{
		this.renderPreferenceBodyText("printMaxCellsPerBlock", 
			this.getDescriptor(2439) + "&nbsp;", markup);
		markup.append("&nbsp;");
		java.lang.String value = this.getPreference("printMaxCellsPerBlock");
		InputTag input =  HTMLHelper.newInputText("printMaxCellsPerBlock", value, "4", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Text box bound to printMaxGraphsPerBlock and filled with the stored value.
	 */
	public void renderMaxGraphsPerBlock(MarkupOutput markup)
	{
		this.renderPreferenceBodyText("printMaxGraphsPerBlock", 
			this.getDescriptor(2440) + "&nbsp;", markup);
		markup.append("&nbsp;");
		java.lang.String value = this.getPreference("printMaxGraphsPerBlock");
		InputTag input =  HTMLHelper.newInputText("printMaxGraphsPerBlock", value, "4", "4",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Two-row table holding the admin header and footer file inputs.
	 */
	public void renderHeaderAndFooterFile(MarkupOutput markup)
	{
		markup.append("<table border=0 cellspacing=0 cellpadding=0 id=\"header-footer-file\">\n");
		markup.append("<tr><td>\n");
		this.renderPreference("printAdminHeaderFile", markup);
		markup.append("\n</td></tr>\n");
		markup.append("<tr><td>\n");
		this.renderPreference("printAdminFooterFile", markup);
		markup.append("\n</td></tr>\n");
		markup.append("</table>\n");			
	}
	
	/**
	 * Header file name input; it is given larger size arguments than the numeric fields, and its
	 * value is shown unchanged.
	 */
	public void renderHeaderFile(MarkupOutput markup)
	{
		this.renderPreferenceBodyText("printAdminHeaderFile", 
			this.getDescriptor(890), markup);
		java.lang.String value = this.getPreference("printAdminHeaderFile");
		InputTag input =  HTMLHelper.newInputText("printAdminHeaderFile", value, "30", "400",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Footer file name input, built the same way as the header file input.
	 */
	public void renderFooterFile(MarkupOutput markup)
	{
		this.renderPreferenceBodyText("printAdminFooterFile", 
			this.getDescriptor(891), markup);
		java.lang.String value = this.getPreference("printAdminFooterFile");
		InputTag input =  HTMLHelper.newInputText("printAdminFooterFile", value, "30", "400",
			  this.newNamespaceEncoder());
		input.setCssClass("standard-text");
		input.render(markup);
	}
	
	/**
	 * Checkbox with a hidden 0 fallback for printDisableDHTMLPrinting; transformBody shows it only
	 * for DHTML output.
	 */
	public void renderDisableDHTMLPrinting(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printDisableDHTMLPrinting");

		InputTag input =  HTMLHelper.newInputCheck("printDisableDHTMLPrinting", "1", "1".equals(value),
			  this.newNamespaceEncoder());
		input.render(markup);
		
		HTMLHelper.newInputHidden("printDisableDHTMLPrinting", "0", this.newNamespaceEncoder()).render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printDisableDHTMLPrinting", 
			this.getDescriptor(2838), markup);
	}
	
	/**
	 * Shown only when DHTML printing is enabled; it uses the same checkbox and hidden 0 pattern.
	 */
	public void renderPopUpPrintDialog(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printDisplayPopupPrintDialog");
		InputTag input =  HTMLHelper.newInputCheck("printDisplayPopupPrintDialog", "1", "1".equals(value),
			  this.newNamespaceEncoder());
		input.render(markup);
		
		HTMLHelper.newInputHidden("printDisplayPopupPrintDialog", "0", this.newNamespaceEncoder()).render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printDisplayPopupPrintDialog", 
			this.getDescriptor(2441), markup);
	}
	
	/**
	 * Cover page checkbox, added in both modes; it is checked only when the stored value is
	 * exactly "1".
	 */
	public void renderCoverPageFilterDetails(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printCoverPageFilterDetails");
		InputTag input =  HTMLHelper.newInputCheck("printCoverPageFilterDetails", "1", "1".equals(value),
			  this.newNamespaceEncoder());
		input.render(markup);
		
		HTMLHelper.newInputHidden("printCoverPageFilterDetails", "0", this.newNamespaceEncoder()).render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printCoverPageFilterDetails", 
			this.getDescriptor(2430), markup);
	}
	
	//Allow user to print with expanded page-by fields
	public void renderExpandPageBy(MarkupOutput markup)
	{
		// Same checkbox and hidden 0 pattern, bound to printExpandPagebyFields.
		java.lang.String value = this.getPreference("printExpandPagebyFields");
		InputTag input =  HTMLHelper.newInputCheck("printExpandPagebyFields", "1","1".equals(value),
			  this.newNamespaceEncoder());
		input.render(markup);
		
		HTMLHelper.newInputHidden("printExpandPagebyFields", "0", this.newNamespaceEncoder()).render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printExpandPagebyFields", 
			this.getDescriptor(2438), markup);
	}
	
	//Allow user to print with options
	public void renderOptionsWhenPrint(MarkupOutput markup)
	{
		// Same checkbox and hidden 0 pattern, bound to printShowOptionsOnPrint.
		java.lang.String value = this.getPreference("printShowOptionsOnPrint");
		InputTag input =  HTMLHelper.newInputCheck("printShowOptionsOnPrint", "1", "1".equals(value),
			  this.newNamespaceEncoder());
		input.render(markup);
		
		HTMLHelper.newInputHidden("printShowOptionsOnPrint", "0", this.newNamespaceEncoder()).render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printShowOptionsOnPrint", 
			this.getDescriptor(316), markup);
	}	
	
	/**
	 * Writes its own TR and TD tags, so a caller must place it inside an open table.
	 */
	@Deprecated
	public void renderOpenNewWindow(MarkupOutput markup)
	{
		markup.append("<TR>\n");
		markup.append("<TD>\n");
		java.lang.String value = this.getPreference("printOpenNewWindow");
		HTMLHelper.newInputCheck("printOpenNewWindow", "1", "1".equals(value),
			this.newNamespaceEncoder()).render(markup);
		HTMLHelper.newInputHidden("printOpenNewWindow", "0", this.newNamespaceEncoder()).render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printOpenNewWindow", 
			this.getDescriptor(1001), markup);
		markup.append("</TD>\n");
		markup.append("</TR>\n");
	}	
	
	/**
	 * Same-page checkbox with a hidden 0 fallback; in options mode transformBody adds it only for
	 * grid-and-graph views.
	 */
	public void renderGridGraphSamePage(MarkupOutput markup)
	{
		java.lang.String value = this.getPreference("printGridGraphSamePage");
		HTMLHelper.newInputCheck("printGridGraphSamePage", "1", "1".equals(value),this.newNamespaceEncoder()).render(markup);
		HTMLHelper.newInputHidden("printGridGraphSamePage", "0", this.newNamespaceEncoder()).render(markup);
		markup.append("&nbsp;");
		this.renderPreferenceBodyText("printGridGraphSamePage", 
			this.getDescriptor(1021), markup);
	}
			
	/**
	 * DHTML output gets a plain button that flips the page variable bShowAdvancedOptions and calls
	 * showHideAdvancedOptions with the button id, the div id and two encoded labels. Other output
	 * gets a submit button for event 25004 that asks for the opposite state on the next request.
	 */
	public void renderAdvancedPrintButton(MarkupOutput markup) {
		if(this.isDhtml()){ 
			InputTag input = getTagsFactory().newInputButtonTag();
			input.setAttribute("id", "showAdvancedOptions");		
			
			// Labels are passed in the order descriptor 2455, then 2454, the same order the
			// startup script in renderJavascriptForAdvancedOption uses.
			input.setAttribute("onclick", "javascript: bShowAdvancedOptions = !(bShowAdvancedOptions); showHideAdvancedOptions(bShowAdvancedOptions, 'showAdvancedOptions','divPrintAdvancedOptions','" +
			JavaScriptHelper.encodeJSCode(this.getDescriptor(2455))+"','"+JavaScriptHelper.encodeJSCode(this.getDescriptor(2454))+"');");
					
			input.setValue(this.getDescriptor(2454));
			input.setCssClass("mstrButton");
			input.render(markup);
		}
		else {		
			// Without event 25004, non-DHTML output writes nothing at all here.
			WebEvent event = this.getOptionsBean().getWebEvent(25004);			
			if (event != null) {
				// The label reflects the current state, and argument 25006 is set to the opposite:
				// false while the options are shown, true while they are hidden.
				if (this.getOptionsBean().getShowAdvancedOptions()) {
			    	InputTag button = 
	                    HTMLHelper.newInputSubmit(String.valueOf(event.getID()),
	                    this.getDescriptor(2455), this.newNamespaceEncoder());
	                button.render(markup);
	                event.setArgumentValue(25006, "false");
				}
				else {
			    	InputTag button = 
	                    HTMLHelper.newInputSubmit(String.valueOf(event.getID()),
			    		this.getDescriptor(2454), this.newNamespaceEncoder());
	                button.render(markup);
	                event.setArgumentValue(25006, "true");
				}
				// The event info is added only after argument 25006 has been set, so the hidden
				// inputs are built after that change.
				ParameterBuilder helper = this.newHiddenInputBuilder();
				helper.addEventInfo(event, 
					352, 1);
				markup.append(helper.toString());
			}
		}	
	}
			
	/**
	 * Joins the image resource folder and each parameter value directly; for example, a folder of
	 * images/ and the default PreviewPortrait.gif give images/PreviewPortrait.gif, so the folder
	 * text has to include any trailing separator.
	 */
	@Override
	public void initializeImages()
	{
		super.initializeImages();
		java.lang.String resourcesFolder = this.getResourcesFolder("Image");
		_landscapeImage = resourcesFolder + this.landscapeImage.getValue();
		_portraitImage = resourcesFolder + this.portraitImage.getValue();
	}
	
	/**
	 * In print-options mode, replaces the inherited footer with a two-cell table: do-not-prompt on
	 * the left at 70% width and the print button on the right. In the other mode it uses the
	 * parent's footer.
	 */
	@Override
	protected void transformFooter( MarkupOutput markup )
	{
		if(this.isShowingOptions()){
			markup.append("<TABLE WIDTH=100% BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
			markup.append("<TR>\n");
            markup.append("<TD WIDTH=70% ALIGN=\"LEFT\" VALIGN=\"TOP\">\n");
            this.renderDoNotPrompt(markup);			
            markup.append("</TD>\n");
            markup.append("<TD WIDTH=30% ALIGN=RIGHT VALIGN=TOP>\n");
            this.renderPrintButton(markup);
            markup.append("</TD>\n");
            markup.append("</TR>\n");
			markup.append("</TABLE>\n");	
		}
		else
			super.transformFooter(markup);
	}	

	/**
	 * Needs the save report properties event. The name of its argument 3028 is used for the
	 * checkbox, the hidden 0 fallback and the label's for attribute, and the box is checked only
	 * when the bean's dont-prompt value converts to the string "1".
	 */
	public void renderDoNotPrompt(MarkupOutput markup)
    {
        WebEvent webevent = this.getSaveReportPropertiesEvent();
        if (webevent != null){
            java.lang.String argumentName = webevent.getArgumentName(3028);            
            Tag tagspan = this.getTagsFactory().newSpanTag();            
            InputTag inputtag = HTMLHelper.newInputCheck(argumentName, "1", "1".equals(String.valueOf(this.getOptionsBean().getDontPromptAgain())),this.newNamespaceEncoder());            
           	inputtag.render(tagspan.getContent());            
            HTMLHelper.newInputHidden(argumentName, "0", this.newNamespaceEncoder()).render(tagspan.getContent());
           	Tag label = tagspan.addChild("label");
           	label.setAttribute("for", argumentName);            
            label.addTextChild(this.getDescriptor(223));
            tagspan.render(markup);
        }
    }

    /**
     * Writes nothing unless both the save and validate events exist. The submit button carries the
     * save event ID; hidden inputs then add the info for both events, a 1 under the validate event
     * ID, and an event order list.
     */
    public void renderPrintButton(MarkupOutput markup)
    {
        WebEvent saveEvent = this.getSaveReportPropertiesEvent();
        WebEvent validateEvent = this.getValidatePreferencesEvent();
        if (saveEvent != null && validateEvent != null)
        {
        	InputTag inputtag = HTMLHelper.newInputSubmit(String.valueOf(saveEvent.getID()),
        		this.getDescriptor(1076), this.newNamespaceEncoder());
        	inputtag.setCssClass("mstrButton");
			// In DHTML output the click handler passes the form name PreferenceForm to
			// disableButtonAndSubmit, so that name must match the page's form.
			if(this.isDhtml())
				inputtag.setAttribute("onClick", "disableButtonAndSubmit(this, 'PreferenceForm');");
			inputtag.render(markup);
			ParameterBuilder builder = this.newHiddenInputBuilder();
            builder.addEventInfo(saveEvent, 352, 1);
            markup.append(builder.toString());
	        builder = this.newHiddenInputBuilder();
	        builder.addEventInfo(validateEvent, 352, 1);
            markup.append(builder.toString());
            HTMLHelper.newInputHidden(String.valueOf(validateEvent.getID()), "1", this.newNamespaceEncoder()).render(markup);
            // The order string is 25004, then the validate ID, then the save ID, joined by commas;
            // with validate ID 7 and save ID 8 it reads 25004,7,8.
            HTMLHelper.newInputHidden(ServletEvent.URL_EVENT_ORDER_NAME, 
                String.valueOf(25004) + "," + validateEvent.getID() + "," + String.valueOf(saveEvent.getID()), this.newNamespaceEncoder()).render(markup);
        }
    }
    
    /**
     * Uses the report's display name and falls back to the options bean's current group when there
     * is no report, when the name is null, or when getDisplayName throws. A thrown exception is
     * logged as a warning and goes no further.
     */
    @Override
    public java.lang.String getTitle()
	{
		java.lang.String title = null;

		ReportBean report = this.getOptionsBean().getReportBean();
		if (report != null) {
			try {
				title = report.getDisplayName();
			} catch (WebBeanException e) {
				Log.logger.logp( Level.WARNING, CLASS_NAME, "getTitle", "Couldn't retrieve object name for ReportBean " + report.getName(), e);
			}
		}
		if (title == null)
			title = this.getOptionsBean().getCurrentGroup();

		return title;
	}
	
	/**
	 * The parent script always runs first; the advanced-options script is added only for DHTML
	 * output.
	 */
	@Override
	protected void renderJavascript( MarkupOutput markup )
	{
		super.renderJavascript(markup);
		if(!isDhtml())
			return;
		
		renderJavascriptForAdvancedOption(markup);
		
	}
	
	
	/**
	 * Only in print-options mode, emits a script that declares bShowAdvancedOptions and at once
	 * calls showHideAdvancedOptions, which sets the section's initial state as soon as the script
	 * runs.
	 */
	private void renderJavascriptForAdvancedOption(MarkupOutput markup)
	{
		if( isShowingOptions() )
		{
			Tag script = this.getTagsFactory().newScriptTag();
			// Expand the advanced options when any of their values is invalid
			boolean showAdvancedOptions = !(getOptionsBean().isValidPreference("printMarginSizeLeft") && getOptionsBean().isValidPreference("printMarginSizeRight")
				&& getOptionsBean().isValidPreference("printMarginSizeTop") && getOptionsBean().isValidPreference("printMarginSizeBottom")
				&& getOptionsBean().isValidPreference("printMaxFooterSize") && getOptionsBean().isValidPreference("printMaxHeaderSize"));

			// The flag is true when any of the six margin and header/footer size preferences is
			// invalid; for example, if only printMaxFooterSize is invalid the AND is false, so the
			// script writes var bShowAdvancedOptions = true;.
			script.getContent().append("var bShowAdvancedOptions = " + showAdvancedOptions + ";");
			script.getContent().append( "showHideAdvancedOptions(bShowAdvancedOptions, 'showAdvancedOptions','");
			script.getContent().append("divPrintAdvancedOptions','");
			// Descriptors go through appendJS, unlike the fixed text around them, because they end
			// up inside single-quoted script strings.
			script.getContent().appendJS(getDescriptor(2455));
			script.getContent().append("','");
			script.getContent().appendJS(getDescriptor(2454));
			script.getContent().append("');\n");
			script.render(markup);
		}
	}

	
	/**
	 * @deprecated use {@link #getSaveReportPropertiesEvent()}
	 */
	@Deprecated
	public WebEvent getPrintEvent()
    {
		// Returns the same event as getSaveReportPropertiesEvent, with no other steps.
		return getSaveReportPropertiesEvent();
    }

    @Override
    protected java.lang.String getExportEventID()
    {
        // Returns the ID of web event 3028 as a string, or logs a warning and returns an empty
        // string when the options bean does not have that event.
        WebEvent webevent = this.getOptionsBean().getWebEvent(3028);
        if (webevent != null)
            return String.valueOf(webevent.getID());
        else
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.PreferencesPrintTransform", "getExportEventID", "Open Print event not found");
            return "";
        }
    }

    @Override
    protected java.lang.String getActionType(){
        return "2";
    }
    
    /**
     * Reads the active session's locale ID once and caches it as a string; while the cached text
     * is empty, the next call fetches it again.
     */
    private java.lang.String getLocaleId(){
        if (StringUtils.isEmpty(_localeID))
            _localeID = String.valueOf(getAppContext().getAppSessionManager().getActiveSession().getLocaleID());
        return _localeID;
    }       
	
}
