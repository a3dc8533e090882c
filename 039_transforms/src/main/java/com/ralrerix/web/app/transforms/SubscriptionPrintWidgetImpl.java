/*
 * Renders the HTML form for a print delivery subscription, adding orientation, page-range, copies
 * and collate controls to the file-subscription widget it extends. renderElement either writes an
 * indented error message, when scheduling is disabled or no triggers exist, or builds one fieldset
 * by calling the inherited section renderers and then the print-specific ones in a fixed order.
 * Every print value shown comes from the subscription's delivery mode, read through small getters
 * that cast it to print properties and fall back to defaults when it is null. Form field names
 * come from getArg with fixed IDs and are shared between inputs, labels and the onclick script
 * calls.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebProjectSetting;
import com.ralrerix.web.objects.WebProjectSettings;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

class SubscriptionPrintWidgetImpl extends SubscriptionFileWidgetImpl implements SubscriptionPrintWidget
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionPrintWidgetImpl";

    /**
     * Defaults to true and is changed through showCollateOption; it is read only while
     * renderPrintSpecificSettings runs, so it must be set before rendering to take effect.
     */
    private boolean _showCollate = true;

    public MarkupOutput renderElement()
    {
        MarkupOutput markupout = WebBeanFactory.getInstance().newMarkupOutput();

        // Output format 2 counts as DHTML, and without a web component the flag is false; it is
        // set before any section renders so those sections see the current value.
        if (this.getWebComponent() != null)
        {
            isDHTML = (this.getWebComponent().getOutputFormat() == 2);
        }
        else
        {
            isDHTML = false;
        }

        // Non-schedulable is checked first, so its message wins when both error cases hold; either
        // error replaces the whole form.
        if (isNonSchedulable())
        {
            // disabled w/ message
            HTMLHelper.generateIndent(markupout, indent);
            WebSubscriptionTransformHelper.getSchedulesDisabledError(markupout, getAppContext());
        }
        else if (getTriggers() == null || getTriggers().size() == 0)
        {
            // A null or empty trigger list leaves nothing to schedule, so only the error is
            // written.
            HTMLHelper.generateIndent(markupout, indent);
            WebSubscriptionTransformHelper.getInvalidSchedulesError(markupout, getAppContext());
        }
        else
        {
            // Sections are appended to the fieldset in call order, which is their order on the
            // page; some renderers take the tag itself and others only its content.
            Tag fieldset = getTagsFactory().newTag("fieldSet");
            fieldset.setId("fsSubscription");
            renderSubscriptionType(fieldset.getContent());
            renderSubscriptionName(fieldset.getContent());
            renderSubscriptionAndTrigger(fieldset);
            renderLocations(fieldset.getContent());
            renderExpandLayoutSection(fieldset.getContent());
            renderExpandPageBy(fieldset);
            
            renderPrintSpecificSettings(fieldset);
            renderSendNow(fieldset);
            renderAdvancedOptions(fieldset.getContent());
            renderDeliveryNotification(fieldset);
            renderOnLoadJavascript(fieldset.getContent());
            // Nothing reaches markupout until the finished fieldset renders here.
            fieldset.render(markupout);
        }

        return markupout;
    }
    
    int getNewAddressLabel()
    {
       return 4485;
    }
    
    private void renderPrintSpecificSettings(Tag fieldset)
    {
        fieldset.addTextChild("<br>");
        TableTag table = (TableTag)fieldset.addChild(getTagsFactory().newTableTag());
        table.setCssClass("ncsPrintSettings");
        RowTag row = table.addRow();
        
        Tag divMain = getTagsFactory().newDivTag();

        Tag div = null;
        
        // Read up front but only used when the object is not type 55, because that branch is
        // tested first.
        boolean showPrintRangeSetting =  isPrintRangeSettingEnabledForProject();
        
        // 55: document object type
        if(getSubscriptionObjectType() == 55)
        {    
         
            // Combo values are 1 for portrait and 0 otherwise; getIsPortrait returns false when no
            // delivery mode exists, so 0 is preselected in that case.
            String[][] options = {
                        {"1",getDescriptor(6)},
                        {"0",getDescriptor(7)}
            };
            
            
            div = getTagsFactory().newDivTag();
            div.setId("DIV_Orientation");
            div.setCssClass("chk"); 
            Tag labelOrientation = getTagsFactory().newTag("label");
            labelOrientation.setAttribute("for", getPortraitArg());
            labelOrientation.addTextChild(getDescriptor(2879));
            div.addChild(labelOrientation);
            
            HTMLHelper.generateComboBox(div.getContent(), 0, getPortraitArg(),
            options, (getIsPortrait() ? "1" : "0"));
            divMain.addChild(div);
            CellTag cell= row.addCell();
            cell.addChild(divMain);
        }
        else if (showPrintRangeSetting)
        {
            Tag labelPageRange = getTagsFactory().newTag("label");
            labelPageRange.addTextChild(getDescriptor(3470));
            divMain.addChild(labelPageRange);
            
            Tag span = getTagsFactory().newSpanTag();
            // Example: a delivery mode whose usePrintRange is false gives useAllPages true, so the
            // all-pages radio is checked and both range inputs are disabled; with no delivery mode
            // usePrintRange returns true, so the pages radio is checked instead.
            boolean useAllPages = !usePrintRange();
            span.setId("DIV_pagesAll");
            span.setCssClass("chk"); 
                        
            // Both radios share the name from getRangeAllArg, so they form one group with value 1
            // for all pages and 0 for a range; each onclick passes the start and end field names
            // to togglePrintRange.
            InputTag radioAllPage = HTMLHelper.newInputRadio(getRangeAllArg(), "1", 
                                        useAllPages, newNamespaceEncoder());

            radioAllPage.setAttribute("onclick",
            "togglePrintRange(true,'" + getRangeStartArg() + "','" + getRangeEndArg() + "');");
            radioAllPage.render(span.getContent());
            
            Tag labelAllPages = getTagsFactory().newTag("label");
            labelAllPages.setAttribute("for", getRangeAllArg());
            labelAllPages.addTextChild(getDescriptor(2461));
            span.addChild(labelAllPages);
            
            div = getTagsFactory().newDivTag();
            div.setId("DIV_pages");
            div.setCssClass("chk"); 
            InputTag radioPage = HTMLHelper.newInputRadio(getRangeAllArg(), "0", 
                                        !useAllPages, newNamespaceEncoder());
            radioPage.setAttribute("onclick",
            "togglePrintRange(false,'" + getRangeStartArg() + "','" + getRangeEndArg() + "');");
            radioPage.render(div.getContent());
            
            Tag labelPages = getTagsFactory().newTag("label");
            labelPages.setAttribute("for", "rdoPages");
            labelPages.addTextChild(getDescriptor(3467));
            div.addChild(labelPages);
            
            Tag span1 = getTagsFactory().newSpanTag();
            span1.setCssClass("chkOptions");
            
            Tag labelPagesStart = getTagsFactory().newTag("label");
            labelPagesStart.setAttribute("for", "rangeStart");
            labelPagesStart.addTextChild(getDescriptor(146));
            span1.addChild(labelPagesStart);
            
            // The range inputs show the delivery mode's start and end, or 0 when there is none,
            // and each carries MIN 1 and the page-range label as FLD.
            InputTag inputRangeStart = HTMLHelper.newInputText(getRangeStartArg(),String.valueOf(getRangeStart()), 
                            "3", "5", newNamespaceEncoder());                            
            inputRangeStart.setAttribute("DTY", "1");            
            inputRangeStart.setAttribute("MIN", String.valueOf(1));
            inputRangeStart.setAttribute("FLD", getDescriptor(3470));
            if (useAllPages)
                inputRangeStart.setAttribute("disabled", "1");//disabled the controls when useAllPages is selected
            inputRangeStart.render(span1.getContent());
            
            Tag labelPagesEnd = getTagsFactory().newTag("label");
            labelPagesEnd.setAttribute("for", "rangeEnd");
            labelPagesEnd.addTextChild(getDescriptor(147));
            span1.addChild(labelPagesEnd);
         
            InputTag inputRangeEnd = HTMLHelper.newInputText(getRangeEndArg(),String.valueOf(getRangeEnd()), 
                            "3", "5", newNamespaceEncoder());
            inputRangeEnd.setAttribute("DTY", "1");            
            inputRangeEnd.setAttribute("MIN", String.valueOf(1));
            inputRangeEnd.setAttribute("FLD", getDescriptor(3470));
            
            if (useAllPages)
                inputRangeEnd.setAttribute("disabled", "1");//disabled the controls when useAllPages is selected
            inputRangeEnd.render(span1.getContent());
            div.addChild(span1);
            divMain.addChild(span);
            divMain.addChild(div);
            
            // A cell is added only in this branch or the type-55 one; when neither applies, the
            // copies cell below is the row's only cell.
            CellTag cell= row.addCell();
            cell.addChild(divMain);
        }

        Tag divCopies = getTagsFactory().newDivTag();
        divCopies.setId("DIV_copies");
        
        Tag labelCopies = getTagsFactory().newTag("label");
        labelCopies.setAttribute("for", "copies");
        labelCopies.addTextChild(getDescriptor(3469));
        divCopies.addChild(labelCopies);
        
        // Shows the delivery mode's copy count, or 0 when there is no delivery mode.
        InputTag inputTag = HTMLHelper.newInputText(getCopiesArg(), String.valueOf(getPrintCopies()),
                                "2", "4", newNamespaceEncoder());            
        inputTag.setAttribute("DTY", "1");
        inputTag.setAttribute("MIN", String.valueOf(1));
        inputTag.setAttribute("FLD", getDescriptor(3469));
        inputTag.render(divCopies.getContent());
                            
        
        if (_showCollate)
        {
            Tag divCollate = getTagsFactory().newDivTag();
            divCollate.setId("DIV_collate");
            divCollate.setCssClass("chk"); 
            InputTag checkBoxCollated = HTMLHelper.newInputCheck(getCollatedArg(),
            "1", getIsCollated(), newNamespaceEncoder());
            divCollate.addChild(checkBoxCollated);
            // The hidden input reuses the checkbox name with value 0, so the collated field is
            // still sent when the box is unchecked.
            InputTag inputTagHidden = HTMLHelper.newInputHidden(getCollatedArg(), "0",
                            newNamespaceEncoder());
            divCollate.addChild(inputTagHidden);                            
            Tag labelCollated = getTagsFactory().newTag("label");
            labelCollated.setAttribute("for", getCollatedArg());
            labelCollated.addTextChild(getDescriptor(3122));
            divCollate.addChild(labelCollated);
            divCopies.addChild(divCollate);
        }
        else
        {
            // With no checkbox shown, this hidden 0 is the only collated value posted.
            InputTag inputTagHidden = HTMLHelper.newInputHidden(getCollatedArg(), "0",
                            newNamespaceEncoder());
            inputTagHidden.render(divCopies.getContent());
        }
        CellTag cell= row.addCell();
        cell.addChild(divCopies);
        fieldset.addTextChild("<br>");
    }

    private void renderExpandPageBy(Tag fieldset)
    {
        if (getIsExpandPageByAvailable())
        {
            Tag div = getTagsFactory().newDivTag();
            String expandCellName = getArg(256041);
            div.setId("DIV_" + expandCellName);
            div.setCssClass("chk");            
            
            InputTag checkBoxExpand = HTMLHelper.newInputCheck(expandCellName, 
            "1", (getExpandPageBy() == 0), newNamespaceEncoder());
            checkBoxExpand.render(div.getContent());
            
            // Same name as the checkbox with value 0, so the field is sent even when the box is
            // unchecked.
            InputTag inputTagHidden = HTMLHelper.newInputHidden(expandCellName, "0", 
                                newNamespaceEncoder());
            inputTagHidden.render(div.getContent());
            
            Tag labelExpand = getTagsFactory().newTag("label");
            labelExpand.setAttribute("for", expandCellName);
            labelExpand.addTextChild(getDescriptor(3452));
            
            div.addChild(labelExpand);
                                             
            fieldset.addChild(div);
        }
    }
    
    private int getPrintCopies()
    {
    	// Assumes the delivery mode is print properties, since any other type makes the cast throw
    	// ClassCastException; the other delivery-mode getters below repeat this cast and null
    	// check.
    	WebSubscriptionDeliveryModePrintProperties deliveryMode =
    		(WebSubscriptionDeliveryModePrintProperties)subscription.getDeliveryMode();
        if(deliveryMode != null)
        	return deliveryMode.getCopies();

        return 0;
    }

    private String getCopiesArg()
    {
        return getArg(256022);
    }
    
    private int getRangeStart()
    {
    	WebSubscriptionDeliveryModePrintProperties deliveryMode =
    		(WebSubscriptionDeliveryModePrintProperties)subscription.getDeliveryMode();
        if(deliveryMode != null)
        	return deliveryMode.getRangeStart();

        return 0;
    }

    private String getRangeStartArg()
    {
        return getArg(256025);
    }    
    
    private boolean usePrintRange()
    {
    	WebSubscriptionDeliveryModePrintProperties deliveryMode =
    		(WebSubscriptionDeliveryModePrintProperties)subscription.getDeliveryMode();
        // A missing delivery mode counts as using a range, while the other getters default to 0 or
        // false.
        return (deliveryMode == null ? true : deliveryMode.usePrintRange());
    }
    
    private int getRangeEnd()
    {
    	WebSubscriptionDeliveryModePrintProperties deliveryMode =
    		(WebSubscriptionDeliveryModePrintProperties)subscription.getDeliveryMode();
        if(deliveryMode != null)
        	return deliveryMode.getRangeEnd();

        return 0;
    }
    
    private String getRangeEndArg()
    {
        return getArg(256026);
    }

    private String getRangeAllArg()
    {
        return getArg(256040);
    }
    
    private boolean getIsPortrait()
    {
        WebSubscriptionDeliveryModePrintProperties deliveryMode =
        (WebSubscriptionDeliveryModePrintProperties)subscription.getDeliveryMode();
        if(deliveryMode != null)
            return deliveryMode.isPortrait();
        
        return false;

    }
    
    private String getPortraitArg()
    {
        return getArg(256023);
    } 
    
    private boolean getIsCollated()
    {
    	WebSubscriptionDeliveryModePrintProperties deliveryMode =
    		(WebSubscriptionDeliveryModePrintProperties)subscription.getDeliveryMode();
        if(deliveryMode != null)
        	return deliveryMode.isCollated();

        return false;
    }
    
    public void showCollateOption(boolean show)
    {
        // Only affects output rendered after this call.
        _showCollate = show;
    }
    
    private String getCollatedArg()
    {
        return getArg(256024);
    }
    
    void addAdvancedOptionsFirstRow(RowTag schedDetails, String advancedOptNotificationArg)
    {
        // The expiration-date cell is always added; the private-option cell follows only when
        // multi-recipient options are shown.
        renderExpirationDate(schedDetails.addCell());
        if (showMultiRecipientAdvancedOptions())
        {
            CellTag cellPrivate = schedDetails.addCell();
            cellPrivate.setCssClass("delSettingsCol");
            // Checked when bit 1 of the changeable mask is set: a mask of 3 gives 3 & 1 = 1, so it
            // is checked, and a mask of 2 gives 0, so it is not.
            addCheckboxWithLabel(cellPrivate,
                    4368,
                    getArg(256050),
                    ((getChangeableMask() & 1) != 0),
                    advancedOptNotificationArg, null);
        }
    }
    
    void addAdvancedOptionsThirdRow(RowTag schedDetails, String advancedOptNotificationArg)
    {
        // An empty first cell is added so the unsubscribe option comes after it in the row.
        schedDetails.addCell();
        renderAllowUnSubscribe(schedDetails, advancedOptNotificationArg);
    }
    
    int getOpenContactButtonLabel()
    {
        return 5640;
    }
    
    String getFieldSetLabel()
    {
        // Two non-breaking spaces pad each side of the label text.
        return "&nbsp;&nbsp;" + getDescriptor(5559) + "&nbsp;&nbsp;";
    }
    
    String getNoAddressMsg()
    {
         // The message depends on isCreateFileLocation: true picks descriptor 5648, false picks
         // 5651.
         if (isCreateFileLocation())
        {
            return getDescriptor(5648);
        }
        else
        {
            return getDescriptor(5651);
        }
    }
    
    /**
     * Determines if the Print Range can be set for a print narrowcast subscription,
     * by looking at project setting 110.
     * Returns false if that setting is "0", true otherwise.
     */
    private boolean isPrintRangeSettingEnabledForProject()
    {
        // Starts true, so a null settings object or a missing item 110 leaves the range enabled;
        // only a value equal to "0" turns it off, so "1" gives true and "0" gives false.
        boolean retVal = true;
        WebProjectSetting printRangeSettingItem = null;
        
        WebProjectSettings settings = getProjectSettings(-1, 0);
        
        if (settings != null)
        {
            printRangeSettingItem = settings.getItemByID(110);
        }
        
        if (printRangeSettingItem != null)
        {
            //The actual checking of the setting value happens here.
            if ("0".equals(printRangeSettingItem.getValue()))
            {
                retVal = false;
            }
        }
        
        return retVal;
    } 
    
    boolean hasPrivilegeToCreateAddress()
    {
        // Address creation here follows the print-location right.
        return isCreatePrintLocation();
    }
    
    void addStyleToLayoutsSection(Tag fieldset)
    { 
        // Puts the chk class on the fieldset passed in.
        fieldset.setCssClass("chk");
    }
}
