/*
 * Specializes the view filter editor for RW documents. It reuses the inherited rendering but
 * builds its object choices from the document's data sets and user metrics. Design mode comes from
 * the target RW bean's execution mode and limits tooltips and element selection. Three dropdown
 * renderers share one path unless the single-source-grid feature is available: they fetch every
 * data set from the RW definition, order its items for the browser locale, mark aliases used more
 * than once, and emit options whose title adds the data set name when an alias clashes. Validation
 * errors fall back to the expression bean, and a request in error renders like a successful one.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Several methods cast _filterElement.getTargetBean() to RWBean, so this transform needs an RW
 * target bean. Auto-synchronize and apply/cancel are both switched off here.
 */
public class ViewFilterElementRWTransform extends ViewFilterElementTransform {

    /**
     * Passed as the source class in every warning logged by this transform.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ViewFilterElementRWTransform";

    @Override
    protected void initializeCartSettings(Cart cart, WebEvent cancelEvent, int multiDropIndex, int multiDropCount, int multiDropMode, WebAttribute currentAttr) {
        cart.setProperty("optionTitleValue", Boolean.TRUE);
        // optionTitleValue is set on the cart before the inherited settings are applied.
        super.initializeCartSettings(cart, cancelEvent, multiDropIndex, multiDropCount, multiDropMode, currentAttr);
        // This must run after the super call: it expects the inherited settings to have stored an
        // IncrementalFetch under incrementalFetch.
        IncrementalFetch bodyCart = (IncrementalFetch)cart.getProperty("incrementalFetch");
        bodyCart.setProperty("gotoDialogToBody", Boolean.TRUE);
    }

    @Override
    protected void initExpressionBeanTransform(
            FilterElementBean filterElementBean) {
        // Adds nothing to the parent's initialization.
        super.initExpressionBeanTransform(filterElementBean);
    }

    @Override
    public void transformForRequestInError(MarkupOutput out)
    {
        // No separate error markup is produced; the full editor renders as on success, and errors
        // surface through the validation message rendering.
        transformForRequestSuccessful(out);
    }

    public WebBeanError getWebBeanErrorInfo()
    {
    	WebBeanError info = super.getWebBeanErrorInfo();
        
        // The expression bean's error is consulted only when the parent reports none, so a parent
        // error always takes precedence; _bean must be a FilterElementBean.
        if (info == null)
        {
            info = ((FilterElementBean)_bean).getExpressionBean().getErrorInfo();
        }
        
        return info;
    }

    @Override
    public void renderGenericValidationErrorMessage(MarkupOutput out) {
        // First message: operand validation of the whole expression tree failed. Editable elements
        // get descriptor 3937 appended after a non-breaking space.
        if (!getExpressionBean().validateOperands(getExpressionBean().getExpression().getRootNode())) {
            if (_filterElement.isEditable()) {
                renderErrorMessage(out, getDescriptor(981), getDescriptor(3936) + "&nbsp;" + getDescriptor(3937));
            } else {
                renderErrorMessage(out, getDescriptor(981), getDescriptor(3936));
            }
        }
        
        // Second message: the parent's generic text, shown only when the expression bean holds
        // validation error info.
        if (getExpressionBean().getValidationErrorInfo() != null) {
            // Operand validation is run again only to decide whether a line break must separate
            // the two messages.
            if (!getExpressionBean().validateOperands(getExpressionBean().getExpression().getRootNode())) {
                out.append("<BR/>");
            }
            super.renderGenericValidationErrorMessage(out);
        }
    }

    /*** Whether the filter editor frame is empty or editable - used in bone */
    public boolean isEditableOrEmpty() {
        // True for an empty frame even when the element itself is not editable.
        return isFilterEditorFrameEmpty() || isEditable();
    }

    /*(non-Javadoc)
     * @see com.ralrerix.web.app.transforms.ViewFilterElementTransform#setBoneProperties(com.ralrerix.web.app.utils.JsonGenerator)
     */
    protected void setBoneProperties(JsonGenerator jsGen) {
        // isRWViewFilter is true only when getFilterType() returns 6. It is written before the
        // inherited Bone properties.
        jsGen.setProperty("isRWViewFilter", getFilterType() == 6);
        super.setBoneProperties(jsGen);
    }
    
    @Override
    protected String getBoneId() {
        // The Bone id is this transform's own ID.
        return getID();
    }

    @Override
    protected boolean isDesignMode() {
        // Design mode means the RW bean's execution mode equals 2.
        return ((RWBean) _filterElement.getTargetBean()).getExecutionMode() == 2;
    }
    
    @Override
    protected boolean isMetricDimtyTooltipEnabled() {
        // the metric dimensionality tooltip is only shown outside design mode
        return !isDesignMode();
    }
    
    @Override
    protected boolean isSubexpressionInError(WebNode node) {
        // Validates operands of this node only, not of the whole tree.
        return !getExpressionBean().validateOperands(node);
    }

    @Override
    protected boolean canEditSubexpression(WebNode node) {
        // All three checks must pass, so a node that fails operand validation is never editable
        // even if the parent and the expression bean allow it.
        return super.canEditSubexpression(node) && !isSubexpressionInError(node) && getExpressionBean().isEditable(node);
    }

    public boolean existsMultipleNonemptyFilters() {
        return false;
    }
    
    @Override
    public boolean isApplyCancelEnabled() {
        // Apply/cancel is never enabled for RW view filters.
        return false;
    }

    protected boolean canSelectElements(WebAttribute currentAttr)
    {
        // Outside design mode elements can always be selected. In design mode the expression bean
        // decides for the given attribute.
        return !isDesignMode() || getExpressionBean().canSelectElements(currentAttr);
    }
    
    @Override        
    public boolean isAutoSynchronizeEnabled() {
        // Because this is false, the inherited accept and move-node buttons take their
        // single-event branches with no chained apply event.
        return false;
    }
    
    /*
     * Transform the model to get the objects which may be used in qualifications
     */
    protected WebFolder getAvailableObjectsFolder() {
        WebFolder folder = super.getAvailableObjectsFolder();
        // copy into a new folder so the folder
        // returned from super is never modified
        WebFolder newFolder = (WebFolder) getObjectSource().getNewObject(8, "");
        // Copies the inherited entries in order, so the result starts with the parent's objects
        // and the parent's folder is left as it was.
        for (int i = 0; i < folder.size(); ++i){
            newFolder.add(folder.get(i));
        }

        // add the RW user metrics that are in the data set
        try {
            // getDataSet resolves the active view's data set or the definition's default. A null
            // result skips user metrics.
            RWDataSet rwDataSet = getDataSet();
            if (rwDataSet != null) {
                RWUserMetrics userMetrics = rwDataSet.getUserMetrics();
                if (userMetrics != null) {
                    // Each user metric contributes its underlying metric, appended after the
                    // copied objects.
                    for (int i = 0; i < userMetrics.size(); ++i){
                        newFolder.add(((RWUserMetric)userMetrics.get(i)).getMetric());
                    }
                }
            }
        } catch (WebObjectsException except) {
            // Failures only log a warning. The folder keeps the copied objects plus any metrics
            // added before the exception.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAvailableObjectsFolder", "Error getting user metrics for pulldown: " + except.getMessage());
        } catch (WebBeanException except) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAvailableObjectsFolder", "Error getting user metrics for pulldown: " + except.getMessage());
        }
        	
        return newFolder;
    }

    private RWDataSet getDataSet() throws WebObjectsException, WebBeanException {
        // Finds the unit for the active view key and casts it to RWGridGraphDef, so the active
        // view must be a grid/graph unit.
        RWGridGraphDef gridDef = (RWGridGraphDef)((RWBean)_filterElement.getTargetBean()).getRWInstance().getDefinition().findUnit(_filterElement.getActiveViewKey());
        RWDataSet rwDataSet = gridDef.getDataSet();
        // A unit with no data set of its own falls back to the definition's default data set.
        if (null == rwDataSet) {
            rwDataSet = ((RWBean)_filterElement.getTargetBean()).getRWInstance().getDefinition().getDataSets().getDefault();
        }
        
        return rwDataSet;
    }

    
    private WebObjectSource getObjectSource() {
        // Object source of the active session's factory; used only to create the new folder.
        return getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource();
    }
    
    public void renderAddWizardDropdown(MarkupOutput out)
    {
    	// With the single-source-grid feature the parent's dropdown is used unchanged. Everything
    	// below builds the multi-data-set version.
    	if (_bean.isFeatureAvailable("single-source-grid")) {
    		super.renderAddWizardDropdown(out);
    		return;
    	}
    	
        Tag spanTag = getTagsFactory().newSpanTag();
        spanTag.setId("spnObjBrowserObjects");

        Tag select = getTagsFactory().newSelectTag();
        spanTag.addChild(select);
        // The select's id and name are the create-subexpression event's argument name, so the
        // chosen value is submitted as that event argument.
        select.setId(getCreateSubexpressionEvent().getArgumentName(262144028));
        select.setAttribute("name",getCreateSubexpressionEvent().getArgumentName(262144028));
        select.setAttribute("size","1");

        boolean dhtmlMode = isDhtml();
        
        if(dhtmlMode)
        {
            // In DHTML mode choosing an option submits at once through submitAddWizardOnChange,
            // passing the form name and the create and cancel event IDs.
            select.setAttribute("onchange","javascript:submitAddWizardOnChange(this, '"+ _formName +"', '"+
                                getCreateSubexpressionEvent().getID() + "', '"+ getCancelEvent().getID()+"');");
        }
        
        // get all the data sets
        RWDataSets dataSets = null;
        try {
            // On failure dataSets stays null and is still handed to the ordering helper.
            dataSets = ((RWBean)_filterElement.getTargetBean()).getRWInstance().getDefinition().getDataSets();
        } catch (WebObjectsException except) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAddWizardDropdown", "Error getting data sets: " + except.getMessage());
        } catch (WebBeanException except) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAddWizardDropdown", "Error getting data sets: " + except.getMessage());
        }

        // Items are ordered for the browser locale id parsed as an int. This call passes 3L where
        // the other two dropdowns pass 2L and 1L.
        ArrayList newItems = RWTransformHelper.getOrderdRWDataSetItems(dataSets, LocaleInfo.getInstance(Integer.parseInt(getAppContext().getBrowserLocaleId())).getLocale(), 3L);
        // Iterates an array snapshot so items can be removed from the list without shifting the
        // loop index.
        RWDataSetItem[] dItems = (RWDataSetItem[]) newItems.toArray(new RWDataSetItem[newItems.size()]);
        
        // remove the items that cannot be filtered on
        int cnt = dItems.length;
        for (int i = 0; i < cnt; ++i) {
            // Drops every item whose object fails canFilterOnUnit, including the display-type-12
            // check inherited from ViewFilterElementTransform.
            if (!canFilterOnUnit(dItems[i].getObject())) {
                newItems.remove(dItems[i]);
            }
        }


        if(newItems.size() > 0) {
            if (dhtmlMode) {
	            // The DHTML heading option carries an empty value and a disable attribute and sits
	            // above the real choices.
	            Tag optionTag = getTagsFactory().newTag("option");
	            optionTag.addTextChild(getDescriptor(2200) + ":");
	            optionTag.setStyle("font-weight: bold;color: #cc0000;");
	            optionTag.setAttribute("value", "");
	            optionTag.setAttribute("disable", "1");
	            select.addChild(optionTag);    
            }

        	// add choosable filters;
            HashMap conflictMap = RWTransformHelper.getConflictedNameMap(newItems);
            // cnt is reused for the size of the filtered list.
            cnt = newItems.size();
            for (int i = 0; i < cnt; ++i) {
                RWDataSetItem item = (RWDataSetItem)newItems.get(i);
                String encodedName = HTMLHelper.encode(item.getAlias());
                Tag optionTag = getTagsFactory().newTag("option");
                
            	// The value joins ID, type and encoded alias with '~'; for example, ID A1, type 12
            	// and alias Sales give A1~12~Sales.
            	optionTag.setAttribute("value", item.getID() + "~" + item.getType() + "~" + encodedName);
            	optionTag.addTextChild(encodedName);
            	// The map marks aliases that more than one item shares. For those, the tooltip
            	// adds the data set name to tell them apart.
            	if (((Boolean)conflictMap.get(encodedName)).booleanValue()) {
	            	optionTag.setAttribute("title", encodedName + " (" + item.getDataSetName() + ")");
            	} else {
	            	optionTag.setAttribute("title", encodedName);
            	}
            	
            	
                select.addChild(optionTag);
            }
        } else {
            // add a disabled placeholder option if there is nothing to choose
            Tag optionTag = getTagsFactory().newTag("option");
            // Shown when no item passes the filter; its value is -none-.
            optionTag.addTextChild(getDescriptor(2023));
            optionTag.setAttribute("value", "-none-");
            optionTag.setAttribute("disable", "1");
            select.addChild(optionTag);
        }
        
                
        
        // Rendering the span outputs the select as its child.
        spanTag.render(out);
    }

    /**
     * Render the attribute forms we can qualify upon.
     * This is a drop down of the forms of all the attributes in the data sets.
     * @param out The MarkupOutput object into which we render the forms.
     * @param objectID The objectid of the attribute that we are qualifying on
     * @param formID The id of the form that we are qualifying on
     */
    protected void renderAQQualifyUnitComparison(MarkupOutput out, String objectID, String formID, WebEvent event){
    	// With the single-source-grid feature the parent's comparison dropdown is used instead.
    	if (_bean.isFeatureAvailable("single-source-grid")) {
    		super.renderAQQualifyUnitComparison(out, objectID, formID, event);
    		return;
    	}
    	
        // The select's id and name are taken from the event's argument name.
        String selectLabel = event.getArgumentName(262144031);
        Tag selectTag = this.getTagsFactory().newSelectTag();
        selectTag.setId(selectLabel);
        selectTag.setAttribute("name", selectLabel);
        
        // get all the data sets
        RWDataSets dataSets = null;
        try {
            dataSets = ((RWBean)_filterElement.getTargetBean()).getRWInstance().getDefinition().getDataSets();
        } catch (WebObjectsException except) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAQQualifyUnitComparison", "Error getting data sets: " + except.getMessage());
        } catch (WebBeanException except) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAQQualifyUnitComparison", "Error getting data sets: " + except.getMessage());
        }

        // This call passes 2L to the ordering helper.
        ArrayList newItems = RWTransformHelper.getOrderdRWDataSetItems(dataSets, LocaleInfo.getInstance(Integer.parseInt(getAppContext().getBrowserLocaleId())).getLocale(), 2L);

        // build the attribute form dropdown
        WebWorkingSet workingSet = getWorkingSet();
        WebAttributeForms forms;
        
        // mark the Alias names which occur multiple times
        HashMap conflictMap = RWTransformHelper.getConflictedNameMap(newItems);
        int itemsCnt = newItems.size();
            
        for (int itemsCtr = 0; itemsCtr < itemsCnt; ++itemsCtr) {
            RWDataSetItem item = (RWDataSetItem)newItems.get(itemsCtr);
            String itemID = item.getID();
            String encodedName = HTMLHelper.encode(item.getAlias()); // this is the core attribute name
            
            // Items whose object has no forms in the working set produce no options.
            forms = workingSet.getForms(item.getObject());
            
            if(forms == null) {
                continue;
            }
                
            // insert the attribute forms
            boolean hideID = this._hideIDFormsParam.getValue() == Boolean.TRUE;
            // hideID holds only when the parameter value is the Boolean.TRUE instance itself. It
            // depends only on that parameter, not on the item.
            for(int formCtr = 0; formCtr < forms.size(); formCtr++)
            {
                WebAttributeForm form = forms.get(formCtr);
                String theFormID = form.getID();
                String formName = form.getUseName(); // this is the attribute form name
                
                // Preselects only when objectID and formID are both non-null and match this item
                // and form, so null arguments preselect nothing.
                boolean selected = ((objectID != null) && (formID != null)) && objectID.equals(itemID) && formID.equals(theFormID);
                    
                // When hideID is set, ID forms are skipped; every other form gets an option.
                if (!hideID || !form.isIDForm())
                {
                    Tag option = getTagsFactory().newTag("option");
                    option.addTextChild(ExpressionHelper.formatAttributeFormDisplay(encodedName, formName));
                    // The value carries item ID, form ID, base form data type and both names in
                    // ExpressionHelper's format.
                    option.setAttribute("value", ExpressionHelper.formatAttributeFormValue(itemID, theFormID, form.getBaseAttributeFormDataType(), encodedName, formName));
                    if (selected) {
                        option.setAttribute("selected", "1");
                    }
            	    // A shared alias gets the data set name in its tooltip so identical option
            	    // texts stay distinguishable.
            	    if (((Boolean)conflictMap.get(encodedName)).booleanValue()) {
                        option.setAttribute("title", encodedName + " (" + item.getDataSetName() + ")");
            	    } else {
                        option.setAttribute("title", encodedName);
            	    }
                            
	                selectTag.addChild(option);
                }
	        }
	    }
        
        selectTag.render(out);
    }
    
    protected void renderMQUnitComparison(MarkupOutput out, String objectID, WebEvent event)
    {
    	// With the single-source-grid feature the parent's metric dropdown is used instead.
    	if (_bean.isFeatureAvailable("single-source-grid")) {
    		super.renderMQUnitComparison(out, objectID, event);
    		return;
    	}
    	
        String selectLabel = event.getArgumentName(262144032);
        Tag selectTag = this.getTagsFactory().newSelectTag();
        selectTag.setId(selectLabel);
        selectTag.setAttribute("name",selectLabel);
        
        // get all the data sets
        RWDataSets dataSets = null;
        try {
            dataSets = ((RWBean)_filterElement.getTargetBean()).getRWInstance().getDefinition().getDataSets();
        } catch (WebObjectsException except) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMQUnitComparison", "Error getting data sets: " + except.getMessage());
        } catch (WebBeanException except) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMQUnitComparison", "Error getting data sets: " + except.getMessage());
        }

        // This call passes 1L to the ordering helper. Every option value below is built with the
        // fixed type 4.
        ArrayList newItems = RWTransformHelper.getOrderdRWDataSetItems(dataSets, LocaleInfo.getInstance(Integer.parseInt(getAppContext().getBrowserLocaleId())).getLocale(), 1L);

        Tag option;
        
        // mark the Alias names which occur multiple times
        HashMap conflictMap = RWTransformHelper.getConflictedNameMap(newItems);
        int itemsCnt = newItems.size();
            
        for (int itemsCtr = 0; itemsCtr < itemsCnt; ++itemsCtr) {
            RWDataSetItem item = (RWDataSetItem)newItems.get(itemsCtr);
            String itemID = item.getID();
            String encodedName = HTMLHelper.encode(item.getAlias()); // this is the metric name
            
            
            option = getTagsFactory().newTag("option");
            option.addTextChild(encodedName);
            option.setAttribute("value", ExpressionHelper.formatObjectInfoValue(itemID, 4, encodedName));
            // objectID is dereferenced for every item, so callers must pass a non-null objectID;
            // the form comparison above accepts null.
            if(objectID.equals(itemID)) {
                option.setAttribute("selected", "1");
            }
    	    // Same conflict rule as the other dropdowns: a shared alias adds the data set name to
    	    // the title.
    	    if (((Boolean)conflictMap.get(encodedName)).booleanValue()) {
                option.setAttribute("title", encodedName + " (" + item.getDataSetName() + ")");
    	    } else {
                option.setAttribute("title", encodedName);
    	    }
        
            selectTag.addChild(option);
        }
        
        selectTag.render(out);
    }

    protected String getTooltipReportObjects() {
            // Without the single-source-grid feature the tooltip text is descriptor 9745 instead
            // of the parent's.
            if (_bean.isFeatureAvailable("single-source-grid")) {
	            return super.getTooltipReportObjects(); 
            }
            return getDescriptor(9745);
    }
}
