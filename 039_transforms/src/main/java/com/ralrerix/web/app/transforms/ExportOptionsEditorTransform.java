/*
 * Renders the body of the export options editor for an ExportOptionsEditorBean.
 * initializeTransform must run first: it caches the bean, picks a title resource by execution mode
 * while the title is still at its default, and registers the client script. When renderLayout
 * returns false, renderEditorContents builds a full-width table. The table holds an export-range
 * radio pair and a checkbox for the default page-by export mode, each shown only when the document
 * reports certain features. Hidden inputs for the execution mode and the export target window
 * follow the table. Inputs carry cmdid values taken from the property-name constants.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.ExportOptionsEditorBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

public class ExportOptionsEditorTransform extends AbstractEditorTransform {
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ExportOptionsEditorTransform";

  private ExportOptionsEditorBean _exportOptionsBean;
  /**
   * Name of the hidden input that carries the bean's execution mode, written after the options
   * table.
   */
  private static String EXECUTION_MODE_NAME = "executionMode";

  protected static final String EXPORT_TARGET_WINDOW_NAME = "targetWindowName";

     public static final String PROPERTYSET_RWDOCUMENT_PROPERTIES = "RWDocumentProperties";
        public static final String PROPERTY_DEFAULT_PAGEBY_EXPORT_MODE = "DefaultPageByExportMode";  
	    public static final String PROPERTY_PROMPT_USER_FOR_PAGEBY_EXPORT = "PromptUserForPagebyExport";   
        private static final String PROPERTY_NAME_EXPORT_RANGE = "ExportRange";  //cmdid of the export range radio buttons
      
  public static final String PROPERTYSET_NAME_FORMATTING_PAGE = "FormattingPage";
    public static final String PROPERTY_NAME_INCLUDE_BOOKMARKS = "IncludeBookmarks";
    public static final String PROPERTY_NAME_SHOW_BOOKMARKS = "ShowBookmarks";
    public static final String PROPERTY_NAME_EMBED_FONTS = "EmbedFonts";
    public static final String PROPERTY_NAME_EMBED_IMAGES = "ExcelEmbedImages";
    public static final String PROPERTY_USE_BITMAPS_GRAPH = "GraphFormat";
    public static final String PROPERTY_USE_DRAFT_QUALITY_GRAPH = "GraphQualityDPI";
    /**
     * Radio values for export range: "0" is the radio labelled all pages and "1" the one labelled
     * current page only, compared as strings with the bean's export range.
     */
    public static final String PROPERTY_EXPORT_RANGE_ALL = String.valueOf(0);
    public static final String PROPERTY_EXPORT_RANGE_CURRENT = String.valueOf(1);

  public ExportOptionsEditorTransform() {
  }

  public void initializeTransform(Transformable b) {
    super.initializeTransform(b);

    _exportOptionsBean = (ExportOptionsEditorBean) b;

    // The title is replaced only while it still equals its default, so a title set elsewhere is
    // kept. Mode 4, the value isExcel tests for, gets one resource id. Mode 3 splits on isPDF, and
    // any other mode keeps the default title.
    if(titleLabelID.getValue().equals(titleLabelID.getDefaultValue())) {
      if(_exportOptionsBean.getExecutionMode() == 4) {
        titleLabelID.setValue("mstrWeb.246");
      }
      else if(_exportOptionsBean.getExecutionMode() == 3) {
        if (_exportOptionsBean.isPDF()) {
            this.titleLabelID.setValue("mstrWeb.1877");
        } else {
            this.titleLabelID.setValue("mstrWeb.314");
        }           
      }
    }

    // The script is registered under getScriptClass() plus "Script", so it stays tied to the class
    // name returned below.
    addDynamicScriptFile("mstrExportOptionsImpl.js", getScriptClass() + "Script");
  }

  public void renderEditorContents(MarkupOutput output) {
    // When renderLayout returns true, nothing below runs, including the two hidden inputs.
    if(!renderLayout(output)) {

        String boneId = getBoneId();

      Tag br = this.getTagsFactory().newTag("br");

      // Outer Table (contains page by instructions and option table)
      TableTag outerTable = this.getTagsFactory().newTableTag();
      outerTable.setCellPadding(null);
      outerTable.setCellSpacing(null);
      outerTable.setBorder(null);
      outerTable.setWidth("100%");

      outerTable.setCssClass(cssPrefix + "tabLy");
      
      // Without an RW bean the table gets no rows but is still rendered, and the hidden inputs
      // still follow it.
      if(_exportOptionsBean.getRWBean() != null ) {
      
          // Export-range radios appear only for documents that report the multi-layout feature.
          if (_exportOptionsBean.getRWBean().isFeatureAvailable("is-multi-layout-doc"))
          {
               // Display the pageby options
               // Export Range: All or Current Options
               String exportRange = String.valueOf(_exportOptionsBean.getExportRange());
               
                // Row1: label + options
               RowTag row01 = outerTable.addRow();
    
               CellTag row01cell01 = row01.addCell();
               row01cell01.setAttribute("valign", "top");
               row01cell01.setAttribute("nowrap", "true");
               row01cell01.setStyle("width:20%");
    
               CellTag row01cell02 = row01.addCell();
    
               // The label cell uses descriptor 246 for Excel or PDF and 314 for other mode-3
               // exports; in any other case it shows only the trailing colon.
               if (isExcel() || _exportOptionsBean.isPDF()) {
                   row01cell01.addTextChild(getDescriptor(246));
               } else if (_exportOptionsBean.getExecutionMode() == 3) {
                   row01cell01.addTextChild(getDescriptor(314));
               }
               row01cell01.addTextChild(":&nbsp");
               
               // Both radios share the name boneId + "obExportRange", so only one can be selected.
               // The radio whose value equals the bean's export range as a string starts checked;
               // for example, range 1 checks the current-page radio. Each id appends the radio's
               // value so the two ids differ.
               InputTag allRadio = HTMLHelper.newInputRadio(boneId+"obExportRange", PROPERTY_EXPORT_RANGE_ALL, exportRange != null && exportRange.equals(PROPERTY_EXPORT_RANGE_ALL), newNamespaceEncoder());
               allRadio.setAttribute("id", boneId+"obExportRange"+PROPERTY_EXPORT_RANGE_ALL); 
               allRadio.setAttribute("cmdid", PROPERTY_NAME_EXPORT_RANGE);               
               row01cell02.addChild(allRadio);
               
               row01cell02.addTextChild("&nbsp;");
               row01cell02.addTextChild(getDescriptor(5137));//All pages
               row01cell02.addChild(br);
               
               InputTag currentRadio = HTMLHelper.newInputRadio(boneId+"obExportRange", PROPERTY_EXPORT_RANGE_CURRENT, exportRange != null && exportRange.equals(PROPERTY_EXPORT_RANGE_CURRENT), newNamespaceEncoder());
               currentRadio.setAttribute("id", boneId+"obExportRange"+PROPERTY_EXPORT_RANGE_CURRENT); 
               currentRadio.setAttribute("cmdid", PROPERTY_NAME_EXPORT_RANGE);                              
               row01cell02.addChild(currentRadio);
               row01cell02.addTextChild("&nbsp;");
               row01cell02.addTextChild(getDescriptor(5138));//Current page only
               row01cell02.addChild(br);
          }
      

           // This row also appears when only the group-by export feature is available, so the
           // checkbox can show without the range radios.
           if(_exportOptionsBean.getRWBean().isFeatureAvailable("is-multi-layout-doc")
                  || _exportOptionsBean.getRWBean().isFeatureAvailable("show-groupby-for-export")) {
                  
               String exportMode = String.valueOf(_exportOptionsBean.getExportMode());
    
               // Always show next times choice
               RowTag row04 = outerTable.addRow();
               CellTag row02cell02 = row04.addCell();
               row02cell02.setColSpan("2");
    
               // The checkbox value is the current export mode, and it starts checked only when
               // that mode is 0; for example, mode 1 renders it unchecked.
               InputTag nextTime = HTMLHelper.newInputCheck(boneId+"obDefaultPageByExportMode", exportMode, String.valueOf(0).equals(exportMode), this.newNamespaceEncoder());
               nextTime.setAttribute("cmdid", PROPERTY_DEFAULT_PAGEBY_EXPORT_MODE);
               Tag nextTimeLabel = this.getTagsFactory().newTag("label");
               nextTimeLabel.setAttribute("for", boneId+"obDefaultPageByExportMode");
               nextTimeLabel.setAttribute("id", boneId+"obDefaultPageByExportMode" + "_label");
               nextTimeLabel.addTextChild(" " + getDescriptor(5165/*Always export with the current layout*/));
               row02cell02.addChild(nextTime);
               row02cell02.addChild(nextTimeLabel);
               row02cell02.addChild(br);
          }
       }      
       
        

      // The table is rendered before the hidden inputs, so they follow it in the output.
      outerTable.render(output);

      // Execution Mode (Formatted vs Raw)
      HTMLHelper.newInputHidden(EXECUTION_MODE_NAME, String.valueOf(_exportOptionsBean.getExecutionMode()), this.newNamespaceEncoder()).render(output);

      // Subclasses can override renderExportHiddenInput to change the hidden target-window field.
      renderExportHiddenInput(output);
    }
  }

  protected void renderExportHiddenInput(MarkupOutput output){
    // The target window name comes from ExportBeanHelper, given the superclass's _bean field
    // rather than the cast _exportOptionsBean.
    HTMLHelper.newInputHidden(EXPORT_TARGET_WINDOW_NAME, ExportBeanHelper.getExportAnchorTarget(_bean), this.newNamespaceEncoder()).render(output);
  }

  protected void initHelp(Editor editor) {
    editor.setHelpType("user");
    editor.setHelpTopic("Expand_page-by_dialog_box.htm");
  }

  private boolean isExcel(){
    // Execution mode 4 is the value this class treats as Excel, both here and in the title choice.
    return _exportOptionsBean.getExecutionMode() == 4;
  }

  public Class getSupportedBeanType() {
    return ExportOptionsEditorBean.class;
  }

  public String getDescription() {
    return "This transform is used for the export options editor bean.";
  }

  protected String getBeanPath() {
    // The bean path is that of the bean being exported, not of this editor bean.
    return _exportOptionsBean.getTargetBean().getPath();
  }

  protected String getScriptClass() {
    return "mstrExportOptionsImpl";
  }
}
