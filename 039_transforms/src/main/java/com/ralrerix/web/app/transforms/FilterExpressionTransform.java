/*
 * Renders the editor for a filter expression held in an ExpressionBean, extending the generic
 * expression transform. initializeTransform must run before any other method, since it caches the
 * bean that they all read. When the bean's parent is a FilterBean, the bone properties report
 * whether the filter has unsaved changes and carry a save-confirmation text built from the filter
 * name. In non-DHTML form rendering it adds save and cancel submit buttons and registers their
 * events as hidden inputs. In DHTML mode with the update manager, selector buttons and right-hand
 * attribute or metric pickers become script-driven controls that call back into the client-side
 * bone object.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.FilterBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;

public class FilterExpressionTransform extends ExpressionGenericTransform {
   private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FilterExpressionTransform";
   /**
    * Set by initializeTransform and null before it runs.
    */
   private ExpressionBean _expressionBean;

   /**
    * Marks each of these inherited parameters as usable for this transform.
    */
   public FilterExpressionTransform() {
      this.setAnnotation(_titleParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_stackSubexpressionsParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_defaultAttrQualModeParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_expandEmbeddedFiltersParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_separatorParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_allowAQElemsSearchParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_allowAQSingleMultiFormToggleParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_allowMQSingleMultiQualToggleParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_allowAQFormElemsToggleParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_showAddConditionButton, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_helpTopicNameParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_clearFilterImageTxtParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_showDottedLineParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_hideIDFormsParam, FormalParameterAnnotation.USABLE);
      this.setAnnotation(_formsCollectionParam, FormalParameterAnnotation.USABLE);
   }

   public String getDescription() {
      return "This is the transform for rendering Filter expression";
   }

   public void initializeTransform(Transformable target) {
      super.initializeTransform(target);
      this._expressionBean = (ExpressionBean)target;
   }

   /**
    * The parent FilterBean's object name is used if available. A non-filter parent, an exception,
    * or a null or empty name all give descriptor 5425 instead.
    */
   private String getFilterName() {
      String filterName = null;
      if (this._expressionBean.getParent() instanceof FilterBean) {
         try {
            filterName = ((FilterBean)this._expressionBean.getParent()).getObjectName();
         } catch (WebBeanException e) {
            filterName = this.getDescriptor(5425);
         }
      }

      return filterName != null && !StringUtils.isEmpty(filterName) ? filterName : this.getDescriptor(5425);
   }

   /**
    * True only when the parent is a FilterBean whose object info exists and is dirty; a lookup
    * exception counts as unchanged.
    */
   private boolean isFilterObjectChanged() {
      boolean objectChanged = false;
      if (this._expressionBean.getParent() instanceof FilterBean) {
         try {
            WebObjectInfo info = ((FilterBean)this._expressionBean.getParent()).getObjectInfo();
            objectChanged = info != null && info.isDirty();
         } catch (WebBeanException e) {
            objectChanged = false;
         }
      }

      return objectChanged;
   }

   private boolean isFilterSavedSuccessful() {
      boolean successful = false;

      // Scans every event value in the request. Each non-empty value is parsed as an integer, so a
      // non-numeric value throws NumberFormatException.
      for(int i = 0; i < this.getAppContext().getRequestKeys().getValueCount(GenericWebEvent.URL_EVENT_NAME); ++i) {
         String currentEventStr = this.getAppContext().getRequestKeys().getValue(GenericWebEvent.URL_EVENT_NAME, i);
         if (currentEventStr != null && currentEventStr.length() > 0) {
            int currentEvent = Integer.parseInt(currentEventStr);
            switch (currentEvent) {
               // Either event ID marks the save as successful; 89002 is also the save button's
               // event.
               case 17004:
               case 89002:
                  successful = true;
            }
         }
      }

      return successful;
   }

   private String getConfirmSaveMessage() {
      String confirmMessage = this.getDescriptor(5729);
      String name = "\"" + this.getFilterName() + "\"";
      // Every "##" in the descriptor text becomes the quoted filter name, so "Save ##?" with name
      // Sales becomes "Save \"Sales\"?".
      confirmMessage = StringUtils.replaceString(confirmMessage, "##", name);
      return confirmMessage;
   }

   protected void setBoneProperties(JsonGenerator jsonGen) {
      if (this._expressionBean.getParent() instanceof FilterBean) {
         // A just-saved filter never reports changes. Otherwise any of a modified expression, a
         // new filter or a dirty object sets it; for example, a new unmodified filter gives true.
         jsonGen.setProperty("filterExpChanged", !this.isFilterSavedSuccessful() && (this._expressionBean.getExpression().isModified() || ((FilterBean)this._expressionBean.getParent()).isNew() || this.isFilterObjectChanged()));
         jsonGen.setProperty("confirmMessage", this.getConfirmSaveMessage());
      }

      super.setBoneProperties(jsonGen);
   }

   public void renderSaveCancelButtons(MarkupOutput mo) {
      // Buttons appear only outside DHTML when a form is being rendered.
      if (!this.isDhtml() && this.renderForm) {
         this.renderButton(mo, this.getSaveButtonEvent(), this.getDescriptor(118));
         this.renderButton(mo, this.getCancelButtonEvent(), this.getDescriptor(221));
      }

   }

   public void renderButton(MarkupOutput mo, WebEvent event, String label) {
      // The submit input is named by the event ID, so submitting identifies which event fired.
      InputTag OKButton = HTMLHelper.newInputSubmit(String.valueOf(event.getID()), label, this.newNamespaceEncoder());
      OKButton.setCssClass("mstrButton");
      OKButton.render(mo);
   }

   protected void addEventHiddenInputs(ArrayList elist) {
      super.addEventHiddenInputs(elist);
      // Uses the same condition as renderSaveCancelButtons so hidden inputs match the rendered
      // buttons.
      if (!this.isDhtml() && this.renderForm) {
         elist.add(this.getSaveButtonEvent());
         elist.add(this.getCancelButtonEvent());
      }

   }

   private WebEvent getSaveButtonEvent() {
      return this._expressionBean.getWebEvent(89002);
   }

   private WebEvent getCancelButtonEvent() {
      return this._expressionBean.getWebEvent(3025);
   }

   protected void checkStatus(MarkupOutput mo) {
      super.checkStatus(mo);
   }

   public void transformForRequestSuccessful(MarkupOutput mo) {
      super.transformForRequestSuccessful(mo);
   }

   public boolean isEditable() {
      // Always editable, so getEmptyFilterMessage always returns descriptor 3308.
      return true;
   }

   public boolean getAutoApply() {
      return false;
   }

   public Class getSupportedBeanType() {
      return ExpressionBean.class;
   }

   protected String getEmptyFilterMessage() {
      return this.isEditable() ? this.getDescriptor(3308) : this.getDescriptor(179);
   }

   public boolean isUpdateManagerEnabled() {
      return true;
   }

   protected boolean supportsPromptEditor() {
      return true;
   }

   protected void addClickOnAttrSelectorButton(InputTag attSelector, WebEvent multiEvent, boolean hasTQMS) {
      // Script opening of the attribute selector requires DHTML, the update manager and no
      // hasTQMS; any other case uses the base behaviour.
      if (this.isDHTML && this.isUpdateManagerEnabled() && !hasTQMS) {
         attSelector.setAttribute("onclick", "ralrerix.bone('" + this.getBoneId() + "').openObjSelector('a', true);return false;");
      } else {
         super.addClickOnAttrSelectorButton(attSelector, multiEvent, hasTQMS);
      }

   }

   protected void addClickOnMetricSelectorButton(InputTag metricSelector, WebEvent multiEvent, boolean hasTQMS) {
      // Same rule as the attribute selector, opening the metric selector instead.
      if (this.isDHTML && this.isUpdateManagerEnabled() && !hasTQMS) {
         metricSelector.setAttribute("onclick", "ralrerix.bone('" + this.getBoneId() + "').openObjSelector('m', true);return false;");
      } else {
         super.addClickOnMetricSelectorButton(metricSelector, multiEvent, hasTQMS);
      }

   }

   protected void renderMQUnitComparison(MarkupOutput mo, String defaultAttribute, WebEvent rhsMultiEvent) {
      WebMetric met = (WebMetric)this._expressionBean.getRHS();
      // With no RHS metric, the default name is looked up as object type 4. Lookup failures are
      // logged and leave met null, which falls back to the base rendering.
      if (met == null && defaultAttribute != null) {
         try {
            met = (WebMetric)this._expressionBean.getSessionInfo().getFactory().getObjectSource().getObject(defaultAttribute, 4, true);
         } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FilterExpressionTransform", "renderMQUnitComparison", "() Error retrieving metric: " + e.getMessage());
         } catch (IllegalArgumentException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FilterExpressionTransform", "renderMQUnitComparison", "() Error retrieving metric: " + e.getMessage());
         }
      }

      if (met != null) {
         // The select is named by the event argument so its value posts with that event. It lists
         // the current metric preselected, then a new-metric entry whose value is this ID plus
         // "newMetric".
         String metAlsN = rhsMultiEvent.getArgumentName(262144032);
         Tag metSlct = this.getTagsFactory().newSelectTag();
         metSlct.setId(metAlsN);
         metSlct.setAttribute("name", metAlsN);
         metSlct.setAttribute("onchange", "ralrerix.bone('" + this.getBoneId() + "').onRHSChange(this, 'm');return false;");
         metSlct.addChild(this.generateOptionTag(met.getName(), ExpressionHelper.formatObjectInfoValue(met.getID(), 4, met.getName()), true));
         metSlct.addChild(this.generateOptionTag(this.getDescriptor(8139), this.getID() + "newMetric", false));
         metSlct.render(mo);
      } else {
         super.renderMQUnitComparison(mo, defaultAttribute, rhsMultiEvent);
      }

   }

   protected void renderAQQualifyUnit(MarkupOutput mo, WebNode node, WebEvent rhsMultiEvent) {
      WebNode rhs = node.getLastChild();
      String rhsFormId = null;
      WebAttribute att = (WebAttribute)this._expressionBean.getRHS();
      // With no RHS attribute on the bean, a node of type 1 is read as a form shortcut. Its form
      // ID is kept only if both attribute and form are present.
      if (att == null && rhs.getNodeType() == 1) {
         att = ((WebFormShortcutNode)rhs).getAttributeInfo();
         WebObjectInfo form = ((WebFormShortcutNode)rhs).getFormInfo();
         if (att != null && form != null) {
            rhsFormId = form.getID();
         }
      }

      if (att != null) {
         String attAlsN = rhsMultiEvent.getArgumentName(262144031);
         Tag attSlct = this.getTagsFactory().newSelectTag();
         attSlct.setId(attAlsN);
         attSlct.setAttribute("name", attAlsN);
         attSlct.setAttribute("onchange", "ralrerix.bone('" + this.getBoneId() + "').onRHSChange(this,'a');return false;");
         boolean first = true;
         WebAttributeForms foCol = this.getForms(att, 2);
         if (foCol != null) {
            // ID forms are hidden only when the parameter value is the Boolean.TRUE instance.
            boolean hideID = this._hideIDFormsParam.getValue() == Boolean.TRUE;

            for(int i = 0; i < foCol.size(); ++i) {
               WebAttributeForm af = foCol.get(i);
               String formId = af.getID();
               String formName = af.getUseName();
               // Without a recorded form the first form is preselected; otherwise the form whose
               // ID matches is.
               boolean isSel = rhsFormId == null ? first : formId.equals(rhsFormId);
               if (!hideID || !af.isIDForm()) {
                  attSlct.addChild(this.generateOptionTag(ExpressionHelper.formatAttributeFormDisplay(att.getName(), formName), ExpressionHelper.formatAttributeFormValue(att.getID(), formId, af.getBaseAttributeFormDataType(), att.getName(), formName), isSel));
               }

               // Cleared even when the first form was skipped, so a hidden first ID form leaves no
               // form preselected.
               first = false;
            }
         }

         // A trailing new-attribute option, valued as this ID plus "newAttr", is always added.
         attSlct.addChild(this.generateOptionTag(this.getDescriptor(8138), this.getID() + "newAttr", false));
         attSlct.render(mo);
      } else {
         super.renderAQQualifyUnit(mo, node, rhsMultiEvent);
      }

   }
}
