/*
 * Renders the create and edit form for mobile-alert subscriptions and serves as the base for the
 * history-list widget. renderElement sets isDHTML from the component's output format, then writes
 * any script reference. Only when project schedules pass validation does it build a fieldset
 * holding type, name, schedule, locations, device type, target application, send-now and advanced
 * options. Several file-widget hooks (zip, page expansion, overwrite option) are no-ops here, and
 * subclasses can fill them. The bean methods cast the subscription's delivery mode to mobile
 * properties, so they need that delivery-mode type.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSubscriptionContentFormat;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeMobileProperties;
import com.ralrerix.web.objects.WebSubscriptionDevice;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

public class SubscriptionMobileWidgetImpl extends SubscriptionFileWidgetImpl {

	private final String MOBILE_DEVICE_BLACKBERRY = "BlackBerry";

	String getFieldSetLabel ()
	{
		return "&nbsp;&nbsp;" + getDescriptor(5006) + "&nbsp;&nbsp;";
	}
	/**
	 * Always true, so the multiple-recipients pane is shown for every mobile subscription.
	 */
	boolean showMultipleRecipientsPane() {
		return true;
	}
	/**
	 * Empty here, so the mobile widget writes no script reference before the form.
	 */
	protected void renderJSReference(MarkupOutput output, boolean dhtml)
	{
	}

	public MarkupOutput renderElement ()
 	{
 	    MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

 	    //isDHTML depends on the web component's output format; false when there is no component
 	    if(getWebComponent() != null){
 	    	 isDHTML = getWebComponent().getOutputFormat() == 2;
 	    } else {
 	    	isDHTML = false;
 	    }

 	    renderJSReference(output, isDHTML);

        // Script references are written before this check, so they reach the output even when
        // validation fails and the form is left out.
        if (validateProjectSchedules(output)) 
        {
     	    Tag tag = getTagsFactory().newTag("fieldSet");
            tag.setId("fsSubscription");

            renderSubscriptionType(tag.getContent());
     	    renderSubscriptionName(tag.getContent());
            
     	    renderSubscriptionAndTrigger(tag);
           
            renderLocations(tag.getContent());
              
            renderMobileDeviceTypes(tag.getContent());
            
            renderTargetApplication(tag.getContent());

            // This is a separate hook so subclasses can change the mobile-specific controls
            // without overriding the whole rendering order.
            renderMobileAlertsSpecific(tag);
              
            renderAdvancedOptions(tag.getContent());

            //JavaScript to be rendered after the UI 
            renderOnLoadJavascript(tag.getContent());
     	    tag.render(output);
	    }
        return output;
    }

    protected void renderMobileAlertsSpecific(Tag tag)
	{
		//Only the Now checkbox is shown on the Mobile Alerts create page
		renderSendNow(tag);
	}
    
	/**
	 * Without the multi-recipient privilege no location block is rendered at all.
	 */
	protected void renderLocations(MarkupOutput output) 
	{
		if (hasPrivilegeToCreateMultiRecipientSubscription()){
			new SubscriptionWidgetAddressComponentTypes.MultipleOwnerInboxAddress(this).renderComponent(output);
		}
	}
	
	 /**
	  * The first cell comes from renderOverwriteOption, which is empty here and filled in the
	  * history-list subclass. Bit 1 of the changeable mask drives the second checkbox.
	  */
	 void addAdvancedOptionsFirstRow(RowTag row, String style)
	 {
 		renderOverwriteOption(row.addCell().getContent());
 		
		if (showMultiRecipientAdvancedOptions())
		{
			CellTag disableCell = row.addCell();
			disableCell.setCssClass("delSettingsCol");
			addCheckboxWithLabel(disableCell,
							 4368,
							 getArg(256050),
							 (this.getChangeableMask() & 1) != 0,
							 style, null);
		}	
	 }
	 
	 void renderOverwriteOption( MarkupOutput output) {
		// do nothing
	 }
	 
	 /**
	  * Bit 2 of the changeable mask drives this row's checkbox. For example, a mask of 3 checks
	  * both advanced-option boxes, while a mask of 2 leaves the first-row box unchecked and checks
	  * this one.
	  */
	 void addAdvancedOptionsSecondRow(RowTag row, String style)
	 {
		renderExpirationDate(row.addCell());
		
		if (showMultiRecipientAdvancedOptions())
		{
			
			CellTag disableCell = row.addCell();
			disableCell.setCssClass("delSettingsCol");
			addCheckboxWithLabel(disableCell,
							 4369,
							 getArg(256051),
							 (this.getChangeableMask() & 2) != 0,
							 style, null);
		}
	 }
	 
	 void addAdvancedOptionsThirdRow(RowTag row, String style)
	 {
		// The empty first cell keeps the unsubscribe control in the second column, lined up with
		// the checkboxes in the rows above.
		row.addCell(); // leave column 1 empty for this row
		renderAllowUnSubscribe(row, style);
	 }

	String getPreviewDescriptor()	{
		return getDescriptor(4666);
	}

	//for zip file
	void renderZipOptions(
						WebSubscriptionContentFormat format,
						CellTag contentCell,
						WebSubscriptionContentFormat rootFormat)

	{
		//do nothing for the default implementation for mobile Alerts -- zip option is not available for mobile deliveries.
	}


	void renderExpandPageBySection(
									CellTag contentCell,
									WebSubscriptionContentFormat section)
	{
		//do nothing for the default implementation for mobile Alerts.
	}

 	/**
 	 * Returns a descriptor id, not label text, and the caller resolves it.
 	 */
 	int getOpenContactButtonLabel()	{
		return 5745;
	}

    private void renderMobileDeviceTypes(MarkupOutput output)
	{
		Tag mobileTypeTag = getTagsFactory().newDivTag();
		mobileTypeTag.setId("DIV_MobileDeviceType");

		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.addTextChild(getDescriptor(8172));
		mobileTypeTag.addChild(labelTag);
		// The owner gets an editable select. A recipient instance gets the device name as
		// read-only text, because the type cannot be changed there.
		if (isRecipientInstance() == false){
			SelectTag selectTag = getTagsFactory().newSelectTag();
			selectTag.setId(this.getMobileDeviceTypeArg());
			this.renderMobileDeviceTypesSelect(selectTag);
			// updateDeviceType() must be defined by page script, or changing the selection fails
			// on the client.
			selectTag.setAttribute("onchange", "updateDeviceType()");
			mobileTypeTag.addChild(selectTag);
		}
		else{
			//For multi-recipients, mobile type is disabled in the UI. We need to display device names
			Tag spanTag = getTagsFactory().newSpanTag();
			spanTag.setCssClass("name");
			spanTag.addTextChild(getMobileDeviceName(this.getMobileDeviceType()));
			mobileTypeTag.addChild(spanTag);
		}

		mobileTypeTag.render(output);
	}
 
     /**
      * The cast assumes the web component is a SubscriptionBean. An empty device list renders
      * nothing. If a WebBeanException is thrown, nothing is written, because output is rendered
      * only at the end.
      */
     private void renderTargetApplication(MarkupOutput output)
     {
         try
         {
             SimpleList deviceList = ((SubscriptionBean)getWebComponent()).getAvailableMobileDevices();
            
             if (deviceList.size() > 0)
             {
                 Tag applicationTag = getTagsFactory().newDivTag();
                 applicationTag.setId("DIV_TargetApplication");
             
                 Tag labelTag = getTagsFactory().newTag("label");
                 labelTag.addTextChild(getDescriptor(9928));
                 applicationTag.addChild(labelTag);
                 
                 SelectTag selectTag = getTagsFactory().newSelectTag();
                 selectTag.setId(getMobileTargetApplicationArg());
                 
                 WebSubscriptionDeliveryModeMobileProperties deliveryMode = (WebSubscriptionDeliveryModeMobileProperties)(subscription.getDeliveryMode());
                 String targetApp = deliveryMode.getMobileAppDeviceId();
           
                 // The leading "unassigned" option has an empty value and is selected when no
                 // target app is stored.
                 HTMLHelper.generateOPTION(selectTag.getContent(),
                                             0,
                                             "",
                                             getDescriptor(181), //Unassigned name
                                             StringUtils.isEmpty(targetApp),
                                             "");
                     
                 for (int idx = 0; idx < deviceList.size(); idx++)
                 {
                         WebSubscriptionDevice deviceProp = (WebSubscriptionDevice) deviceList.item(idx);
                         HTMLHelper.generateOPTION(selectTag.getContent(),
                                                     0,
                                                     deviceProp.getID(),
                                                     deviceProp.getName(),
                                                     deviceProp.getID().equals(targetApp),
                                                     ""); 
                 }
           
                 applicationTag.addChild(selectTag);
                 applicationTag.render(output);   
             }     
         }
         catch (WebBeanException ex){}
     }   
     
	protected void renderMobileDeviceTypesSelect(SelectTag selectTag)
	{
		int selectedType = this.getMobileDeviceType();

		// Only types 2 and 4 are offered. If the stored type is any other value, such as 8, no
		// option is marked selected.
		HTMLHelper.generateOPTION(selectTag.getContent(), indent, String.valueOf(2), this.getMobileDeviceName(2), selectedType == 2, "");
		HTMLHelper.generateOPTION(selectTag.getContent(), indent, String.valueOf(4), this.getMobileDeviceName(4), selectedType == 4, "");
	}
	private String getMobileDeviceTypeArg()
	{
		return this.getArg(256076);
	}
	
	private String getMobileTargetApplicationArg()
	{
		return this.getArg(256087);
	}


	// -------------------- Bean Methods -------------------

	int getMobileDeviceType()
	{
		// Throws ClassCastException if the delivery mode is not the mobile properties type.
		return ((WebSubscriptionDeliveryModeMobileProperties)(subscription.getDeliveryMode())).getMobileClientType();
	}

	String getMobileDeviceName(int type)
	{
		// Types 8, 2 and 4 map to descriptors. Type 1 and any unmatched value, for example 3, keep
		// this fixed default name.
		String name = "BlackBerry";
		switch (type)
		{
			case 8:
				name = getDescriptor(8431);
				break;
			case 2:
				name  = getDescriptor(8467);
				break;
			case 4:
				name = getDescriptor(8468);
				break;
			case 1:
				
				name = "BlackBerry";
				break;
			default:
				break;
		}
		return name;
	}
	

}
