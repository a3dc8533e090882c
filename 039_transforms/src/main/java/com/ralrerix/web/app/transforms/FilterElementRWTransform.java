/*
 * Renders an editor panel for a filter element whose target is an RWBean. On each request it first
 * binds the inherited expression-transform state to the element's expression bean. It then builds
 * a fresh Editor, configured by initEditor, and fills it with either the layout and content markup
 * or the inherited error markup. A drag-rectangle div and the page script follow. The error path
 * goes through the same success path. Several hooks consult the target bean, view bean and
 * expression bean to narrow what the base transform allows.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.Tag;

@Deprecated
public class FilterElementRWTransform extends AbstractFilterElementTransform {
   private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FilterElementRWTransform";
   /**
    * Built anew by each renderEditor call, so button scripts and flags never carry over from an
    * earlier render.
    */
   private Editor editor = null;

   /**
    * Only records the filter element. Initializing the inherited transform with the element's
    * expression bean is deferred to transformForRequestSuccessful.
    */
   protected void initExpressionBeanTransform(FilterElementBean newBean) {
      this._filterElement = newBean;
   }

   public void transformForRequestSuccessful(MarkupOutput mo) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FilterElementRWTransform", "transformForRequestSuccessful", mo);
      }

      // Runs before any markup is produced, so every later step that reads the expression bean
      // sees this element's bean.
      super.initExpressionBeanTransform(this._filterElement.getExpressionBean());
      this.renderEditor(mo);
      // The id is the transform ID plus "_dg", so an ID of "fe1" gives "fe1_dg".
      Tag def = this.getTagsFactory().newDivTag();
      def.setId(this.getID() + "_dg");
      def.setCssClass("mstrDragRect");
      def.render(mo);
      this.renderJavascript(mo);
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FilterElementRWTransform", "transformForRequestSuccessful");
      }

   }

   /**
    * Renders exactly like a success; renderEditor picks error or normal content from the bean's
    * XML status.
    */
   public void transformForRequestInError(MarkupOutput mo) {
      this.transformForRequestSuccessful(mo);
   }

   /**
    * Falls back to the expression bean's error only when the inherited lookup returns null; the
    * cast assumes the bean is a FilterElementBean.
    */
   public WebBeanError getWebBeanErrorInfo() {
      WebBeanError error = super.getWebBeanErrorInfo();
      if (error == null) {
         error = ((FilterElementBean)this._bean).getExpressionBean().getErrorInfo();
      }

      return error;
   }

   public void renderEditor(MarkupOutput mo) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FilterElementRWTransform", "renderEditor", mo);
      }

      this.editor = GuiElementFactory.getInstance().newEditor(this.getAppContext());
      this.initEditor(this.editor);
      MarkupOutput contents = this.editor.getContents();
      // A status of 4 fills the editor with the inherited error rendering instead of the layout
      // built by renderOutput.
      if (this._bean.getXMLStatus() == 4) {
         super.transformForRequestInError(contents);
      } else {
         this.renderOutput(contents);
      }

      // Matches the form id "feForm" given to setForm in initEditor.
      this.editor.setFormId("feForm");
      mo.append(this.editor.renderElement());
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FilterElementRWTransform", "renderEditor");
      }

   }

   protected void initEditor(Editor anEditor) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FilterElementRWTransform", "initEditor", anEditor);
      }

      String css = "mstrPanelPortrait";
      // A dialog gets the dialog style instead of the portrait panel style.
      if (this.isDialog()) {
         css = "mstrDialogBone";
      }

      anEditor.setWebComponent(this._bean);
      anEditor.setGlobalCss(css);
      anEditor.setGlobalContentCss("pane");
      if (this.isEditable()) {
         // A posting form named after the element's root is created only in editable mode.
         anEditor.setForm(this._filterElement.getRoot().getName(), "post", "feForm");
      }

      anEditor.setTitle(this.getDescriptor(this.getStringValue(this._titleParam)));
      anEditor.setUseIFrame(this.isIFrameEnabled());
      anEditor.setUseDHTMLForEditorClose(false);
      if (this.isEditable()) {
         anEditor.setDisplayFlags(127);
         // Prompt editing means the expression edit mode equals 1; otherwise buttons 1 and 2 are
         // disabled and no custom scripts are set.
         boolean promptEditing = this._filterElement.getExpressionBean().getExpressionEditMode() == 1;
         if (!promptEditing) {
            anEditor.setButtonDisabled(2, true);
            anEditor.setButtonDisabled(1, true);
         } else if (!this._filterElement.getExpressionBean().isModified()) {
            anEditor.setOkJS("ralrerix.bone('" + this.getID() + "').closeEditor();");
            anEditor.setApplyJS("ralrerix.bone('" + this.getID() + "');");
            anEditor.setCancelJS("ralrerix.bone('" + this.getID() + "').closeEditor();");
            anEditor.setCloseJS("ralrerix.bone('" + this.getID() + "').closeEditor();");
            anEditor.setUseDHTMLForEditorClose(true);
         } else {
            anEditor.setOkJS("ralrerix.bone('" + this.getID() + "').removeLayer();");
            anEditor.setCancelJS("ralrerix.bone('" + this.getID() + "').removeLayer();");
         }
      } else {
         // Read-only mode relabels cancel and closes through script by DHTML.
         anEditor.setDisplayFlags(124);
         anEditor.setCancelLabel(this.getDescriptor(2102));
         anEditor.setUseDHTMLForEditorClose(true);
         anEditor.setCancelJS("ralrerix.bone('" + this.getID() + "').closeEditor();");
         anEditor.setCloseJS("ralrerix.bone('" + this.getID() + "').closeEditor();");
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FilterElementRWTransform", "initEditor");
      }

      // Help type and topic are set in every branch.
      anEditor.setHelpType(this.getStringValue(this.helpType));
      anEditor.setHelpTopic(this.getStringValue(this.helpTopic));
   }

   private void renderOutput(MarkupOutput mo) {
      Tag divOut = null;
      if (this.isEditable()) {
         // Hidden inputs carrying the events, plus the multi-event ID as the default event list,
         // are written only when editable.
         this.renderEventHiddenInputs(mo);
         divOut = (Tag)HTMLHelper.newInputHidden(GenericWebEvent.URL_DEFAULT_EVENT_LIST, String.valueOf(this._multiEvent.getID()), this.newNamespaceEncoder());
         divOut.render(mo);
         if (this.isDHTML) {
            int level = this.getBeanStateLevel();
            // In DHTML mode the target bean's default state level is aligned with this transform's
            // bean state level.
            this._filterElement.getTargetBean().setDefaultStateLevel(level);
         }
      }

      // When renderLayout returns false, a default panel is built: a div holding a table with an
      // optional header row and a body row whose container div receives the content.
      if (!this.renderLayout(mo)) {
         Tag divTable = this.getTagsFactory().newDivTag();
         divTable.setCssClass("mstrPanelPortrait");
         Tag table = this.getTagsFactory().newTableTag();
         table.setCssClass("pane");
         table.setAttribute("cellspacing", "1");
         divTable.addChild(table);
         // The header row appears when the filter editor frame is empty or the element is
         // editable. Its add-condition and clear-all options appear only when editable.
         if (this.isEditableOrEmpty()) {
            Tag outerRow = this.getTagsFactory().newRowTag();
            table.addChild(outerRow);
            Tag outerRowCell = this.getTagsFactory().newCellTag();
            outerRow.addChild(outerRowCell);
            MarkupOutput headerOut = outerRowCell.getContent();
            Tag divPanelTitle = this.getTagsFactory().newDivTag();
            divPanelTitle.setAttribute("class", "mstrPanelTitleBar");
            this.renderEmptyFilterMessage(divPanelTitle.getContent());
            if (this.isEditable()) {
               Tag customHeaderDiv = this.getTagsFactory().newSpanTag();
               customHeaderDiv.setCssClass("mstrPanelTitleOptions");
               divPanelTitle.addChild(customHeaderDiv);
               this.renderHeaderAddCondition(customHeaderDiv.getContent());
               this.renderHeaderClearAll(customHeaderDiv.getContent());
            }

            // Rendered into the header cell only after all title children have been added.
            divPanelTitle.render(headerOut);
         }

         Tag tr = this.getTagsFactory().newRowTag();
         table.addChild(tr);
         Tag td = this.getTagsFactory().newCellTag();
         td.setCssClass("mstrPanelBody");
         tr.addChild(td);
         Tag containerDiv = this.getTagsFactory().newDivTag();
         containerDiv.setId("containerDiv");
         containerDiv.setCssClass(this._cssPrefix + "containerDiv");
         containerDiv.setAttribute("id", "containerDiv");
         td.addChild(containerDiv);
         MarkupOutput divContentMO = containerDiv.getContent();
         this.renderContent(divContentMO);
         // The whole panel is rendered in one pass once every nested tag is attached.
         divTable.render(mo);
      }

      this.renderJavascript(mo);
   }

   public void renderGenericValidationErrorMessage(MarkupOutput mo) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FilterElementRWTransform", "renderGenericValidationErrorMessage", new Object[]{mo});
      }

      // Failed operand validation of the root node gives an error message. Editable elements get a
      // second descriptor appended after a non-breaking space.
      if (!this.getExpressionBean().validateOperands(this.getExpressionBean().getExpression().getRootNode())) {
         if (this._filterElement.isEditable()) {
            this.renderErrorMessage(mo, this.getDescriptor(981), this.getDescriptor(3936) + "&nbsp;" + this.getDescriptor(3937));
         } else {
            this.renderErrorMessage(mo, this.getDescriptor(981), this.getDescriptor(3936));
         }
      }

      if (this.getExpressionBean().getValidationErrorInfo() != null) {
         // The line break separates the operand message from the inherited validation message only
         // when both appear.
         if (!this.getExpressionBean().validateOperands(this.getExpressionBean().getExpression().getRootNode())) {
            mo.append("<BR/>");
         }

         super.renderGenericValidationErrorMessage(mo);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FilterElementRWTransform", "renderGenericValidationErrorMessage");
      }

   }

   public boolean isEditableOrEmpty() {
      // True when either the editor frame is empty or the element is editable.
      return this.isFilterEditorFrameEmpty() || this.isEditable();
   }

   protected void setBoneProperties(JsonGenerator jsonGen) {
      jsonGen.setProperty("isRWViewFilter", this.getFilterType() == 6);
      super.setBoneProperties(jsonGen);
   }

   protected String getBoneId() {
      return this.getID();
   }

   protected boolean isDesignMode() {
      // Design mode means execution mode 2; the cast assumes the target bean is an RWBean.
      return ((RWBean)this._filterElement.getTargetBean()).getExecutionMode() == 2;
   }

   protected WebWorkingSet getWorkingSet() {
      WebWorkingSet ws = null;
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.app.transforms.FilterElementRWTransform", "getWorkingSet");
      }

      try {
         ws = this._filterElement.getViewBean().getViewInstance().getWorkingSet();
      } catch (Exception e) {
         ws = null;
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting("com.ralrerix.web.app.transforms.FilterElementRWTransform", "getWorkingSet", ws);
      }

      return ws;
   }

   protected boolean isMetricDimtyTooltipEnabled() {
      // Metric dimensionality tooltips are shown only outside design mode.
      return !this.isDesignMode();
   }

   protected boolean isSubexpressionInError(WebNode node) {
      return !this.getExpressionBean().validateOperands(node);
   }

   protected boolean canEditSubexpression(WebNode node) {
      // All three checks must pass: base permission, valid operands and the expression bean's own
      // permission for that node.
      return super.canEditSubexpression(node) && !this.isSubexpressionInError(node) && this.getExpressionBean().isEditable(node);
   }

   public boolean existsMultipleNonemptyFilters() {
      return false;
   }

   public boolean isApplyCancelEnabled() {
      return false;
   }

   protected boolean canSelectElements(WebAttribute a) {
      // Outside design mode elements can always be selected; in design mode the expression bean
      // decides.
      return !this.isDesignMode() || this.getExpressionBean().canSelectElements(a);
   }

   protected boolean canFilterOnUnit(WebObjectInfo info) {
      // Requires display unit type 12 and no derived elements for that object in the working set.
      return info.getDisplayUnitType() == 12 && !this.getWorkingSet().hasDerivedElements(info);
   }
}
