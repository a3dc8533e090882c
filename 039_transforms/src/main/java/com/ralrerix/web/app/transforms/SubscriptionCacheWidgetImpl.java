/*
 * Builds the HTML form for creating or editing a cache subscription as a tree of tags under a
 * "fsSubscription" fieldset, then renders that tree into a MarkupOutput. renderElement drives the
 * sequence: it checks project schedules, adds the type, name and trigger parts, and then branches
 * on isDossier. Dossier targets get cache-type radio buttons and a nested web-cache panel, which
 * holds recipients, locations, formats, cache-for checkboxes, the dataset-cache option and the
 * bookmark option. Other targets get locations, formats and the dataset-cache option directly in
 * the main fieldset. Initial checked states come from the delivery mode, which every cache helper
 * casts to WebSubscriptionDeliveryModeCacheProperties, and from the target's object type and
 * subtype.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebProjectSetting;
import com.ralrerix.web.objects.WebProjectSettings;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeCacheProperties;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

import java.util.LinkedHashMap;
import java.util.Map;

public class SubscriptionCacheWidgetImpl extends SubscriptionFileWidgetImpl
{
	final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionCacheWidgetImpl";
	
	/**
	 * Returns the subtype from the target's object info, or 773 when the bean, target or object
	 * info is null. If reading them throws WebBeanException, the error is logged at INFO and
	 * swallowed, so callers still get a number.
	 */
	int getSubscriptionObjectSubType()
	{
		int subType = 773;
		
		try
		{
			// Each link in the chain is null-checked before the next call, so a partly built bean
			// falls back to 773 instead of failing.
			if (getSubscriptionBean() != null && getSubscriptionBean().getTarget() != null && getSubscriptionBean().getTarget().getObjectInfo() != null) {
		          subType = getSubscriptionBean().getTarget().getObjectInfo().getSubType();
		        }
		}catch (WebBeanException e) {
			Log.logger.logp(com.ralrerix.utils.log.Level.INFO, CLASS_NAME,"getSubscriptionObjectSubType", "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
		}
		
		return subType;
	}
	
	/**
	 * Picks the fieldset legend. Only object type 3 with subtype 776 gets descriptor 14365. Every
	 * other case gets descriptor 14366, including types 3 and 55 with other subtypes and a
	 * WebBeanException while reading the target. Both legends are padded with two non-breaking
	 * spaces on each side.
	 */
	@Override
	String getFieldSetLabel()
	{
		int subTypeOfFolder = getSubscriptionObjectSubType();
		
		try
		{
			int folderType = getSubscriptionBean().getTarget().getObjectType();
			if(folderType == 3 && subTypeOfFolder == 776)
			{
		        return "&nbsp;&nbsp;" + getDescriptor(14365) + "&nbsp;&nbsp;";
			}
			else if(folderType == 3 || folderType == 55)
			{
				return "&nbsp;&nbsp;" + getDescriptor(14366) + "&nbsp;&nbsp;";
			}
		}
		catch (WebBeanException e) {
			Log.logger.logp(com.ralrerix.utils.log.Level.INFO, CLASS_NAME,"", "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
		}
		
		return "&nbsp;&nbsp;" + getDescriptor(14366) + "&nbsp;&nbsp;";
	}
	
	/**
	 * True only for object type 3 with a subtype other than 776. A type-3 target whose object info
	 * is null gets the fallback subtype 773, so it also counts as true. A WebBeanException makes
	 * the method return false.
	 */
	public boolean isReportNotiCube()
	{
		int subTypeOfFolder = getSubscriptionObjectSubType();
		
		try
		{
			int folderType = getSubscriptionBean().getTarget().getObjectType() ;
			if(folderType == 3 && subTypeOfFolder != 776)
			{
		        return true;
			}
		}
		catch (WebBeanException e) {
			Log.logger.logp(com.ralrerix.utils.log.Level.INFO, CLASS_NAME,"isReportNotiCube", "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
		}
		
		return false;
	}
	
	///multiple recipient inbox subscription
	@Override
	protected void renderLocations(MarkupOutput output)
	{
		// Without the multi-recipient privilege this override renders nothing, so no location
		// controls appear.
		if(hasPrivilegeToCreateMultiRecipientSubscription())
		{
            // The component gets this widget, so it reads its settings and privileges from the
            // current subscription.
            SubscriptionWidgetAddressComponentTypes.MultipleOwnerInboxAddress subscriptionAddressComponent = new SubscriptionWidgetAddressComponentTypes.MultipleOwnerInboxAddress(this);
            subscriptionAddressComponent.renderComponent(output);
        }
	}
	
	@Override
	int getOpenContactButtonLabel()
	{
		// Returns descriptor number 5745 itself, not resolved text, unlike getPreviewDescriptor
		// below, which resolves 4666.
		return 5745;
	}

	@Override
	String getPreviewDescriptor()
	{
		return getDescriptor(4666);
	}

	@Override
	public MarkupOutput renderElement() 
	{
		MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
		if(null != this.getWebComponent())
		{
			// isDHTML is reset on every call: it is true only when the web component's output
			// format is 2, and false when there is no component.
			isDHTML = (this.getWebComponent().getOutputFormat() == 2);
		}
		else
		{
			isDHTML = false;
		}
		
		// If schedule validation fails, the output holds only what validateProjectSchedules wrote
		// into mo, and no form is built.
		if(!validateProjectSchedules(mo))
		{
			return mo;
		}
		
		// The overall container for the form.
		Tag responsibleFieldSet = getTagsFactory().newTag("fieldSet"); 
	    responsibleFieldSet.setId("fsSubscription");
	    
	    ///renderSubscriptionType가 가지는 main body의 시작이다.
	    renderSubscriptionType(responsibleFieldSet.getContent());
	    
	    ///subscriptionName rendering
	    renderSubscriptionName(responsibleFieldSet.getContent());
	    
	    ///Subscription and trigger compoments
	    renderSubscriptionAndTrigger(responsibleFieldSet);
	    
        // The dossier branch calls renderWebCacheFieldSet, which renders locations, formats and
        // the dataset-cache option itself, so the else branch does not repeat them.
        if(isDossier()) 
        {
            ///render Web Cache type option
            renderCacheTypeOfRadioButton(responsibleFieldSet);
            renderWebCacheFieldSet(responsibleFieldSet);       	
        }
        else 
        {
            // For targets that are not dossiers, locations go straight into the main fieldset, not
            // into the web-cache panel.
            renderLocations(responsibleFieldSet.getContent());
            
            // Delivery formats are shown for type-3 report-like targets (see isReportNotiCube) or
            // when isRWD holds; a target that matches neither gets no format choice.
            if(isReportNotiCube() || isRWD())
            {
            	///render the delivery format here
        	    renderDeliveryFormats(responsibleFieldSet.getContent()); 
            }
            
            ///Add one option here to ask the user use the valid dataset cache or not
            if(isRWD()) 
            {
            	renderUseValidDatasetCache(responsibleFieldSet);         
            }  
        }
        	    
	    ///renderSendNow components
	    renderSendNow(responsibleFieldSet);
	    
	    // subscription advanced option
	    renderAdvancedOptions(responsibleFieldSet.getContent());
	    
	    ///render delivery notification
	    renderDeliveryNotification(responsibleFieldSet);
	    
	    //Add Onload event listenter
	    renderOnLoadJavascript(responsibleFieldSet.getContent());
	    
	    // Every child tag is collected on the fieldset first and written to mo in one render call,
	    // so the order of the calls above is the order they appear on the page.
	    responsibleFieldSet.render(mo);
    
	    return mo;
	}



    
	/**
	 * This helper and the next two cast the delivery mode to the cache properties type, so each
	 * assumes the subscription uses a cache delivery mode.
	 */
	private boolean isLibraryCacheSelected()
	{
		if(((WebSubscriptionDeliveryModeCacheProperties)getDeliveryMode()).isShortcutCacheType())
		{
			return true;
		}
		return false;
	}
	
	private boolean isWebCacheSelected()
	{
		WebSubscriptionDeliveryModeCacheProperties temp = (WebSubscriptionDeliveryModeCacheProperties)getDeliveryMode();
		// Compares enum ordinals. Only the RESERVED cache type counts as the web cache choice.
		if(temp.getCacheType().ordinal() == WebSubscriptionDeliveryModeCacheProperties.CacheType.RESERVED.ordinal())
		{
			return true;
		}
		return false;
	}	
	
	private boolean isAllConsumersSelected()
    {
        // A value of 1 means all consumers; any other value, 0 included, means specific users.
        return (((WebSubscriptionDeliveryModeCacheProperties)getDeliveryMode()).getIsAllConsumers() == 1);
    }
	
    ///Add one option here to ask the user use the valid dataset cache or not
	protected void renderUseValidDatasetCache(Tag schedulePanel)
	{
        // Renders nothing when getUseDatasetCache is false. Otherwise the checkbox starts checked
        // according to isDatasetCacheAvailable.
        if (getUseDatasetCache()){
            Tag divUseValidDatasetToCreateCache = getTagsFactory().newDivTag();
        	divUseValidDatasetToCreateCache.setId("DIV_" + getUseDatasetCacheArg()); //$NON-NLS-1$
        	
            //Add an input checkbox using dataset cache
        	divUseValidDatasetToCreateCache.setCssClass("chk");
            
            // The checkbox and the hidden input share one name, so the form posts "0" from the
            // hidden input, plus "1" when the box is checked.
            HTMLHelper
            .newInputCheck(getUseDatasetCacheArg(),"1",isDatasetCacheAvailable(),newNamespaceEncoder()) 
            .render(divUseValidDatasetToCreateCache.getContent());
            // since the checkbox won't do this for us, add in the hidden field for the false case
            HTMLHelper.newInputHidden(getUseDatasetCacheArg(),"0",newNamespaceEncoder()) 
            .render(divUseValidDatasetToCreateCache.getContent());
        	
        	Tag labelUseValidDatasetToCreateCache = getTagsFactory().newTag("label");
        	labelUseValidDatasetToCreateCache.setAttribute("for", getUseDatasetCacheArg());
        	labelUseValidDatasetToCreateCache.addTextChild(getDescriptor(14602));
        	
        	divUseValidDatasetToCreateCache.addChild(labelUseValidDatasetToCreateCache);

            schedulePanel.addChild(divUseValidDatasetToCreateCache);             
        }              
	}
	
	/**
	 * Wraps one radio input and its label in a span with class chk and appends it to
	 * schedulePanel. typeArg is the group name shared by the sibling radios, typeValue is the
	 * posted value, typeId is the element id the label targets, and callbackHandle becomes the
	 * onchange script.
	 */
	protected void renderRadioButtonBase(Tag schedulePanel, boolean setRadioChecked, String typeId, String typeArg, String typeValue, String shortCacheLabel, String callbackHandle, boolean isDisabled)
	{
	    //set radio button
        Tag divTypeRadioButton = getTagsFactory().newSpanTag();
        
        InputTag radioTypeRadioButton = HTMLHelper.newInputRadio(typeArg, typeValue, setRadioChecked, newNamespaceEncoder());
        radioTypeRadioButton.setAttribute("onchange", callbackHandle);
        radioTypeRadioButton.setAttribute("id", typeId);
        
        Tag labelTypeRadioButton = getTagsFactory().newTag("label"); 
        labelTypeRadioButton.setAttribute("for", typeId);
        labelTypeRadioButton.addTextChild(shortCacheLabel);
        
        ///disable the radio button and grey out its label
        if(isDisabled)
        {
        	// A disabled radio is disabled in the markup, and its label gets the "disabled" class
        	// so the two look alike.
        	radioTypeRadioButton.setAttribute("disabled", "true");
        	labelTypeRadioButton.setCssClass("disabled");
        }
        
        // The input is rendered into the span's content before the label child is added, so the
        // radio comes before its label.
        radioTypeRadioButton.render(divTypeRadioButton.getContent());
        divTypeRadioButton.addChild(labelTypeRadioButton);
        divTypeRadioButton.setCssClass("chk"); 
        
        //add to the div
        schedulePanel.addChild(divTypeRadioButton);
	}
	
	/**
	 * Same as renderRadioButtonBase, but the radio is never disabled.
	 */
	protected void renderRadioButton(Tag schedulePanel, boolean setRadioChecked, String typeId, String typeArg, String typeValue, String shortCacheLabel, String callbackHandle)
	{
		renderRadioButtonBase(schedulePanel, setRadioChecked, typeId, typeArg, typeValue, shortCacheLabel, callbackHandle, false);
	}
	
	//add a label/text, and input
	protected void renderCheckBox(Tag schedulePanel, boolean setCheckBoxChecked, String typeArg, String typeValue, String shortCacheLabel)
    {
        //set check box
        Tag div = getTagsFactory().newSpanTag();
        
        // The hidden "0" input shares the checkbox name, so an unchecked box still posts a value.
        // The label targets typeArg, not a separate id.
        HTMLHelper.newInputCheck(typeArg, typeValue, setCheckBoxChecked, newNamespaceEncoder())
        .render(div.getContent());
        
        HTMLHelper.newInputHidden(typeArg, "0", newNamespaceEncoder()).render(div.getContent()); 
        
        Tag label = getTagsFactory().newTag("label"); 
        label.setAttribute("for", typeArg);
        label.addTextChild(shortCacheLabel);
        
        div.addChild(label);
        div.setCssClass("chk"); 
        
        //add to the div
        schedulePanel.addChild(div);
    }
	
	/**
	 * Same as the five-argument overload, except the checkbox also gets callbackHandle as its
	 * onchange script.
	 */
	protected void renderCheckBox(Tag schedulePanel, boolean setCheckBoxChecked, String typeArg, String typeValue, String shortCacheLabel, String callbackHandle)
    {
        //set check box
        Tag div = getTagsFactory().newSpanTag();
        
        InputTag radioTypeRadioButton = HTMLHelper.newInputCheck(typeArg, typeValue, setCheckBoxChecked, newNamespaceEncoder());
        radioTypeRadioButton.setAttribute("onchange", callbackHandle);
        radioTypeRadioButton.render(div.getContent());
        
        HTMLHelper.newInputHidden(typeArg, "0", newNamespaceEncoder()).render(div.getContent()); 
        
        Tag label = getTagsFactory().newTag("label"); 
        label.setAttribute("for", typeArg);
        label.addTextChild(shortCacheLabel);
        
        div.addChild(label);
        div.setCssClass("chk"); 
        
        //add to the div
        schedulePanel.addChild(div);
    }
	
	///render Web Cache type option
	protected void renderCacheTypeOfRadioButton(Tag schedulePanel)
	{
		// Both radios share the name from argument 256096. Their ids add "Web" and "Library", and
		// they post "0" and "1".
		String typeArg = getArg(256096);
		
		String typeIdForWebCache = typeArg + "Web";
		String typeIdForLibraryCache = typeArg + "Library";
		
		Tag divTypeOfCache = getTagsFactory().newDivTag();
		divTypeOfCache.setId("DIV_cacheType");
		
		Tag labelTypeOfCache = getTagsFactory().newTag("label");
		labelTypeOfCache.addTextChild(getDescriptor(15881, "Cache Type:"));
		divTypeOfCache.addChild(labelTypeOfCache);
		
		// The web radio starts checked when the cache type is RESERVED, and the library radio when
		// isShortcutCacheType holds. If neither holds, no radio starts checked.
		renderRadioButton(divTypeOfCache, isWebCacheSelected(), typeIdForWebCache, typeArg, "0", getDescriptor(15950,  "RalreRix Mobile/Web Cache"), "updateCacheTypeFieldSet()");
		renderRadioButton(divTypeOfCache,  isLibraryCacheSelected(), typeIdForLibraryCache, typeArg, "1", getDescriptor(15884,  "Library Cache"), "updateCacheTypeFieldSet()");

		// The script calls updateCacheTypeFieldSet once as the markup loads, so dependent panels
		// match the initial selection without a change event.
		Tag scriptEvent = getTagsFactory().newScriptTag();
		String js = "(updateCacheTypeFieldSet)();";
		scriptEvent.addTextChild(js);
		divTypeOfCache.addChild(scriptEvent);

		schedulePanel.addChild(divTypeOfCache);
	}
	
	protected void renderPrecacheBookmarks(Tag schedulePanel){
		// The checkbox posts "2" and starts checked only when the cache type is
		// SHORTCUTWITHBOOKMARK. As with the other checkboxes, a hidden "0" is posted alongside it.
		WebSubscriptionDeliveryModeCacheProperties deliveryMode = (WebSubscriptionDeliveryModeCacheProperties) getDeliveryMode();
		String typeArg = getArg(256111);
		Tag divTypeBookmarkCache = getTagsFactory().newDivTag();
		divTypeBookmarkCache.setId("DIV_bookmarkType");

		boolean isLibraryBookmarkSelected = deliveryMode.getCacheType().ordinal() == 
				WebSubscriptionDeliveryModeCacheProperties.CacheType.SHORTCUTWITHBOOKMARK.ordinal();
		renderCheckBox(divTypeBookmarkCache, isLibraryBookmarkSelected, typeArg, "2", 
				getDescriptor(16133, "Include bookmark caches"));
		schedulePanel.addChild(divTypeBookmarkCache);
	}

	
	protected void renderRecipientsOfRadioButton(Tag widget)
	{
		// The radios "Specific" (value "0") and "All" (value "1") share the name from argument
		// 256109. Exactly one starts checked, set by isAllConsumersSelected.
		String recipientsArg = getArg(256109);
		String typeIdForMe = recipientsArg + "Specific";
		String typeIdForAll = recipientsArg + "All";
		
		Tag divRecipietnsRadio = getTagsFactory().newDivTag();
		divRecipietnsRadio.setId("DIV_recipients");
		
		Tag labelRecipientsRadio = getTagsFactory().newTag("label");
		labelRecipientsRadio.setAttribute("for", recipientsArg);
		labelRecipientsRadio.addTextChild(getDescriptor(15885, "Recipients:"));		
		divRecipietnsRadio.addChild(labelRecipientsRadio);
		
		renderRadioButton(divRecipietnsRadio, !isAllConsumersSelected(), typeIdForMe, recipientsArg, "0", getDescriptor(15887, "Specific Users"), "updateRecipients()");
		
        ///multiple recipients inbox subscription
		SubscriptionWidgetAddressComponentTypes.MultipleOwnerInboxAddress subscriptionAddressComponent = 
		        new SubscriptionWidgetAddressComponentTypes.MultipleOwnerInboxAddress(this);
		// The All option is disabled only when the user has the multi-recipient privilege and the
		// address component reports that its To button should hide. Without the privilege it stays
		// enabled.
		renderRadioButtonBase(divRecipietnsRadio, isAllConsumersSelected(), typeIdForAll, recipientsArg, "1", getDescriptor(16131, "All Library users"), "updateRecipients()",
				hasPrivilegeToCreateMultiRecipientSubscription() && subscriptionAddressComponent.shouldHideToButton());

		// Calls updateRecipients once on load so the page reflects the initially checked radio.
		Tag scriptEvent = getTagsFactory().newScriptTag();
		String js = "(updateRecipients)();";
		scriptEvent.addTextChild(js);
		divRecipietnsRadio.addChild(scriptEvent);

		widget.addChild(divRecipietnsRadio);
	}
	
	/**
	 * Builds the dossier web-cache panel in a fixed order: recipients, locations, formats (for
	 * type-3 report-like targets or when isRWD holds), cache-for checkboxes, the dataset-cache
	 * option (when isRWD holds) and the bookmark checkbox. All of it sits in fieldset fsWebCache
	 * inside div DIV_subscriptionWebCachefsSet.
	 */
	protected void renderWebCacheFieldSet(Tag widget)
    {
		Tag widgetCacheFieldSet = getTagsFactory().newDivTag();
        widgetCacheFieldSet.setId("DIV_subscriptionWebCachefsSet");//$NON-NLS-1$
        widgetCacheFieldSet.setCssClass("subscriptionWebCachePanel");
		
		Tag webCacheFieldSet = getTagsFactory().newTag("fieldSet");
		webCacheFieldSet.setId("fsWebCache");

		//add recipients
		renderRecipientsOfRadioButton(webCacheFieldSet);
		
		//add locations
		renderLocations(webCacheFieldSet.getContent());

        if(isReportNotiCube() || isRWD())
        {
            //add output format
            renderDeliveryFormats(webCacheFieldSet.getContent());
        }
		
		///render the cache format here.
		renderShortcutCacheFormatOfCheckBox(webCacheFieldSet);
		
        ///Add one option here to ask the user use the valid dataset cache or not
        if(isRWD()) 
        {
        	renderUseValidDatasetCache(webCacheFieldSet);         
        }
        
        ///Add one option here to ask the user use the bookmarks cache during subscription
        renderPrecacheBookmarks(webCacheFieldSet);
		
		widgetCacheFieldSet.addChild(webCacheFieldSet);
        widget.addChild(widgetCacheFieldSet);
    }
	
	protected void renderCacheType(Tag widget)
    {
		WebSubscriptionDeliveryModeCacheProperties subscriptionDeliveryModeCacheProperties = (WebSubscriptionDeliveryModeCacheProperties) getDeliveryMode();
		
		String typeArg = getArg(256096);
		
		//order data
		Map<String, String> cacheTypeValue = new LinkedHashMap<String, String>();
		// The option keys are enum ordinals as strings, and LinkedHashMap keeps Normal first and
		// Shortcut second. The selected option is the current cache type's ordinal.
		cacheTypeValue.put(String.valueOf(WebSubscriptionDeliveryModeCacheProperties.CacheType.RESERVED.ordinal()), "Normal");
		cacheTypeValue.put(String.valueOf(WebSubscriptionDeliveryModeCacheProperties.CacheType.SHORTCUT.ordinal()), "Shortcut");
		
		Tag widgetCacheType = renderSingleSelect("Cache Type:", typeArg, cacheTypeValue, String.valueOf(subscriptionDeliveryModeCacheProperties.getCacheType().ordinal()));
		widgetCacheType.setId("DIV_cacheType");
		
		Tag scriptEvent = getTagsFactory().newScriptTag();
		// The script saves the original class of DIV_subscriptionPanelBody once. On each change it
		// appends " shortcutCache" when any option after the first is selected, and restores the
		// saved class otherwise. It then calls onchange right away to apply the initial state.
		String js = "(function (select) {"+
						"var panelBody = document.getElementById('DIV_subscriptionPanelBody');"+
						"var panelBodyClass = panelBody.className;"+
					    "select.onchange = function () {"+
					    	"panelBody.className = select.selectedIndex > 0 ? panelBodyClass + ' shortcutCache' : panelBodyClass;"+
					    "};"+
					    "select.onchange();"+
				    "})(document.getElementById('"+ typeArg + "'));";
		scriptEvent.addTextChild(js);
		widgetCacheType.addChild(scriptEvent);
		
		widget.addChild(widgetCacheType);
	}
	
    /**
     * True when every bit set in pos is also set in data. Example: data 12 (binary 1100) with pos
     * 4 gives 4 & 12 = 4, so true; with pos 1 it gives 0, so false. With pos 0 it returns true for
     * any data.
     */
    private boolean bitJudgeOperation(int data, int pos)
    {
        int t = pos & data;
        return t == pos;
    }
	
    protected void renderShortcutCacheFormatOfCheckBox(Tag widget)
    {
		WebSubscriptionDeliveryModeCacheProperties subscriptionDeliveryModeCacheProperties = (WebSubscriptionDeliveryModeCacheProperties) getDeliveryMode();
		
		String typeArgWeb = getArg(256097);
		String typeArgMobile = getArg(256098);
		String typeSelectId = getArg(256112);
		
		Tag shortCacheFormat = getTagsFactory().newDivTag();
		shortCacheFormat.setId("DIV_shortcutCacheFormat");
		
		Tag labelShortcutCacheFormat = getTagsFactory().newTag("label");
		labelShortcutCacheFormat.addTextChild(getDescriptor(16018, "Cache for:"));
		shortCacheFormat.addChild(labelShortcutCacheFormat);
		
		// filter is a bit set read from the delivery mode. Bit 1 feeds the Library Web check, and
		// bits 4 and 8 choose the mobile platform option.
		int filter = subscriptionDeliveryModeCacheProperties.getShortcutCacheFormatJsonSelectedFlag();
		
		///android/ios selection for library shortcut cache
		Tag shortcutCacheFormatMobileDiv = getTagsFactory().newTag("div");
		shortcutCacheFormatMobileDiv.setId("DIV_LibraryMobileType");
		
		Map<String, String> metaDataType = new LinkedHashMap<String, String>();
        metaDataType.put("1", getDescriptor(8431, "Android"));
        metaDataType.put("2", getDescriptor(16020, "iOS"));
        metaDataType.put("3", getDescriptor(16031, "Android and iOS"));

        // The select has an id but no name argument here; it sits in DIV_LibraryMobileType next to
        // the checkboxes.
        SelectTag sel = getTagsFactory().newSelectTag();
        sel.setId(typeSelectId);
        // The platform option is "2" when bit 4 (2^2) is set, otherwise "3" when bit 8 (2^3) is
        // set, otherwise "1". Bit 4 wins when both are set. Example: filter 9 (binary 1001) has
        // bit 4 clear and bit 8 set, so "3" is selected.
        String firstSelectedValue = "1";
        if(bitJudgeOperation(filter, (int)Math.pow(2, 2)))
        {
        	firstSelectedValue = "2";
        }
        else if(bitJudgeOperation(filter, (int)Math.pow(2, 3)))
        {
        	firstSelectedValue = "3";
        }    
        
        for (Map.Entry<String, String> dataEntry : metaDataType.entrySet())
        {
            String option = (String) dataEntry.getKey();
            String optionText = (String) dataEntry.getValue();
            // The third argument marks an option selected only when its key equals
            // firstSelectedValue, so exactly one option starts selected.
            Tag optionTag = getTagsFactory().newOptionTag(option, optionText,
                    option.equals(firstSelectedValue));
            sel.addChild(optionTag);
        }
        shortcutCacheFormatMobileDiv.addChild(sel);
		
		// Library Web starts checked when the format ordinal contains JSON's ordinal bits and
		// filter bit 1 is set. It is also checked whenever library cache is not selected, so the
		// web-cache case defaults to checked.
		boolean isLibraryCacheSelected = (bitJudgeOperation(subscriptionDeliveryModeCacheProperties.getShortcutCacheFormat().ordinal(), WebSubscriptionDeliveryModeCacheProperties.ShortcutCacheFormat.JSON.ordinal()) && bitJudgeOperation(filter, 1)) || !isLibraryCacheSelected(); 
		// Library Mobile starts checked for any filter above 1, for example 2, 4 or 8, but not for
		// 0 or 1.
		boolean isLibraryMobileSelected = filter > 1;
		renderCheckBox(shortCacheFormat, isLibraryCacheSelected, typeArgWeb, "1", getDescriptor(15894, "Library Web"), "updateCacheFormat()");
		renderCheckBox(shortCacheFormat, isLibraryMobileSelected, typeArgMobile, "2", getDescriptor(15891, "Library Mobile"), "updateCacheFormat()");
		
		shortCacheFormat.addChild(shortcutCacheFormatMobileDiv);
		//Mobile select end
		
		//add the warning message here: show one more span here
		Tag labelShortcutCacheWarningMessage = getTagsFactory().newTag("label");
		// The warning label is added for every selection; this code does not set or hide it based
		// on the checkboxes.
		labelShortcutCacheWarningMessage.setId("LABEL_warningMessage");
		labelShortcutCacheWarningMessage.addTextChild(getDescriptor(15929, "You are required to choose at least one selection."));
		shortCacheFormat.addChild(labelShortcutCacheWarningMessage);
		

		widget.addChild(shortCacheFormat);
	}
	
	
	//======================Advanced Subscription======================
	@Override
	void renderExtraOptionsForNotification(MarkupOutput out) {
		// Wraps only the app-path hidden input in a div and renders it straight to out; no other
		// notification options are added.
		Tag tag = getTagsFactory().newDivTag();
		renderHiddenInputForAppPath(tag.getContent());
		tag.render(out);
	}
	
	@Override
	String getDeliveryFormatLabel() 
	{
		return getDescriptor(2770);
	}
	
	@Override
	protected boolean shouldRenderHTMLFormat()
	{
		// Can only narrow the parent's answer. When the parent returns true and project setting
		// item 109 exists, the result is true only if that item's value is exactly "1". A missing
		// settings object or item keeps the parent's true.
		boolean shouldRenderHTMLFormat = super.shouldRenderHTMLFormat();
		if(shouldRenderHTMLFormat)
		{
			WebProjectSettings projectSettings = (WebProjectSettings)getProjectSettings(-1, 0);
			if(projectSettings != null)
			{
				WebProjectSetting viewReportAsWebpage = projectSettings.getItemByID(109);
				if(viewReportAsWebpage != null)
				{
					shouldRenderHTMLFormat = "1".equals(viewReportAsWebpage.getValue());
				}
			}
		}
		return shouldRenderHTMLFormat;
	}
	
	///render advanced option
	@Override
	void renderAllowUnSubscribe(RowTag widgetRow, String classAttribute) 
	{
	    // The checkbox starts checked when bit 4 of the changeable mask is set. When
	    // multi-recipient advanced options are not shown, the cell keeps its id and gains class
	    // "hide", so it stays in the row while hidden.
	    CellTag widgetCell = widgetRow.addCell();
	    widgetCell.setCssClass("delSettingsCol");
	    widgetCell.setId("allowUnSubscribe");
	    addCheckboxWithLabel(widgetCell, 4370, getArg(256052), 
	            (((getChangeableMask() & 4) != 0)) , classAttribute, null);
	    if(!showMultiRecipientAdvancedOptions())
		{
			widgetCell.setCssClass("delSettingsCol hide");
		}
	}
	
	@Override
	void addAdvancedOptionsFirstRowChangeDeliverySettings(RowTag widgetRow, String classAttribute)
	{
        //Set-up the widgetCell for the first row
        CellTag widgetCell = widgetRow.addCell();
        widgetCell.setCssClass("delSettingsCol");		
		widgetCell.setId("allowChangeDeliverySettings");
		addCheckboxWithLabel(widgetCell, 4368, getArg(256050), 
	            (((getChangeableMask() & 1) != 0)) , classAttribute, null);
		if(!showMultiRecipientAdvancedOptions())
		{
			widgetCell.setCssClass("delSettingsCol hide");
		}
	}
	
	@Override
	void addAdvancedoptionsSecondRowChangePersonalization(RowTag widgetRow, String classAttribute)
	{		
		// Same pattern with mask bit 2, hidden under the same condition as the other two
		// advanced-option cells.
		CellTag widgetCell = widgetRow.addCell();
		widgetCell.setCssClass("delSettingsCol");
		widgetCell.setId("allowChangePersonalization");
		addCheckboxWithLabel(widgetCell, 4369, getArg(256051), 
	            (((getChangeableMask() & 2) != 0)) , classAttribute, null);
		if(!showMultiRecipientAdvancedOptions())
		{
			widgetCell.setCssClass("delSettingsCol hide");
		}
	}
	
	/////=================Address component===========================================
	//render the option to notify all consumers
	private void renderAddressListForAllConsumers(Tag widget) {
		// Like the other checkboxes, this pairs a "1" checkbox with a hidden "0" input under the
		// same argument name. Both inputs are added as child tags, not rendered into the content.
		Tag cont = getTagsFactory().newDivTag();
		String arg = getArg(256110);

		cont.setCssClass("chk"); //$NON-NLS-1$
		cont.setId("chk_notifyAllConsumers"); //$NON-NLS-1$

		// Starts checked according to getUseDeliveryNotification, the same flag the parent's
		// notification section reads.
		cont.addChild(HTMLHelper.newInputCheck(arg, "1", getUseDeliveryNotification(), newNamespaceEncoder())); //$NON-NLS-1$
		cont.addChild(HTMLHelper.newInputHidden(arg, "0", newNamespaceEncoder())); //$NON-NLS-1$

		Tag lbl = getTagsFactory().newTag("label"); //$NON-NLS-1$ 
		lbl.setAttribute("for", arg); //$NON-NLS-1$
		lbl.addTextChild(getDescriptor(6062));
		cont.addChild(lbl);
		widget.addChild(cont);
	}
	
	@Override
	void renderAddressList(Tag widget)
	{
		//for broadcast subscription(To All consumers)
		if(isDossier())
		{
			// For dossiers, the notify-all-consumers checkbox is placed before the parent's
			// address list, not instead of it.
			renderAddressListForAllConsumers(widget);
		}
		super.renderAddressList(widget);
	}
}
