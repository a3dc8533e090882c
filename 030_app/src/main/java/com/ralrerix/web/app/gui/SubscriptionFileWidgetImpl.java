/*
 * Builds the HTML for a file-delivery subscription form and, optionally, a second block for
 * delivery notification. renderElement sets isDHTML from the web component's output format (2
 * means dynamic), then assembles a fieldset with the object name, trigger list, location select,
 * new-address input, optional delivery formats, filename input and optional send-now checkbox. In
 * dynamic mode, getAddressDivStyle and getSendNowDivStyle pick the selected location and trigger
 * to decide whether those sections start hidden, and script handlers are attached.
 * renderAvailableLocations reads isDHTML, so it expects renderElement to have set the flag first.
 * The bulk-export flag changes the trigger list, skips delivery formats and changes the send-now
 * fallback.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSubscriptionLocation;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * Subscription File Widget.
 */
public class SubscriptionFileWidgetImpl extends SubscriptionWidgetImpl implements SubscriptionFileWidget
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.SubscriptionFileWidgetImpl";
    
    /**
     * Default file name shown in the filename input; renderElement cuts it short when it is longer
     * than 250 characters.
     */
    private String _fileName;
    /**
     * Request argument name for the filename; it is also used as the label target and in the
     * wrapping div id "DIV_" + arg.
     */
    private String _fileNameArg;
    /**
     * When true, the trigger list is rendered in bulk mode, delivery formats are skipped, and
     * getSendNowDivStyle falls back to a send-now trigger.
     */
    private boolean _isBulkExport = false;
  /**
   * Inline style that the div-style methods return to hide a section; an empty string leaves it
   * visible.
   */
  private final String DISPLAY_NONE = "display:none";
  
    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.app.gui.SubscriptionWidgetImpl#initializeElement()
     */
    @Override
    void initializeElement()
    {
        super.initializeElement();
    }

    /**
     * Renders the file subscription UI.
     */
    public MarkupOutput renderElement() 
    {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderElement");
        }
        // A fresh output is created on each call, so repeated renders never append to earlier
        // markup.
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
    // isDHTML must be set before any helper runs, because renderAvailableLocations and the style
    // choices below read it; with no web component the static variant is used.
    if (this.getWebComponent() != null) {
      this.isDHTML = this.getWebComponent().getOutputFormat() == 2;
    } else {
      this.isDHTML = false;
    }
    
        // With a null or empty trigger list, only an indented message is written and neither the
        // form nor the notification block is rendered.
        if(getTriggers() == null || getTriggers().size() == 0)
        {//no trigger available 
            HTMLHelper.generateIndent(output, indent);
            output.append("<NOBR>");
            output.append(getDescriptor(1237));
            output.append("</NOBR>");
            output.append(getDescriptor(456));
            output.append("\n");
            
        }
        else
        {            
            final String text_subscription = getDescriptor(3462);
            Tag tag_fsSubscription = getTagsFactory().newTag("fieldSet");
            tag_fsSubscription.setId("fsSubscription");
            
            Tag tag_legend  = getTagsFactory().newTag("legend");
            tag_legend.addTextChild(text_subscription);
            
            tag_fsSubscription.addChild(tag_legend);
      
            // Each helper appends to the fieldset's content, so the sections appear after the
            // legend in the order of these calls.
            renderObjectName(tag_fsSubscription.getContent(),getObjectName());

            if(_isBulkExport)
            {
                renderTriggerList(tag_fsSubscription.getContent(), getTriggers(), getTriggerId(), getTriggerArg(), true);                
            }                
            else
            {
                renderTriggerList(tag_fsSubscription.getContent(), getTriggers(), getTriggerId(), getTriggerArg(), false);                
            }
                        
            renderAvailableLocations(tag_fsSubscription.getContent(), getAvailableLocations(),getLocationID(), getLocationArg());
            
            Tag tag_div = getTagsFactory().newDivTag();
            tag_div.setId("DIV_" + getNewAddressArg());
            // The div id here must match the "DIV_" + getNewAddressArg() id that the location
            // select's onchange handler passes to disableAddress, so the script can toggle this
            // div.
            if(isDHTML) tag_div.setStyle(getAddressDivStyle());
            
            final String text_newAddressValue = getDescriptor(3317);
            
            Tag tag_label  = getTagsFactory().newTag("label");
            tag_label.setAttribute("for", getNewAddressArg());
            tag_label.addTextChild(text_newAddressValue);
            tag_div.addChild(tag_label);
            
            HTMLHelper.newInputText(this.getNewAddressArg(), this.getNewAddressValue(), "25", "250", this.newNamespaceEncoder()).render(tag_div.getContent());

            // The tooltip is built once and reused as the alt text of both info icons.
            final String toolTip = getToolTipforMacro();
            
            final String toolTipImageSrc = getImageBasePath() + "info.gif";
            ImageTag img_toolTip = (ImageTag)tag_div.addChild(TagsFactory.getInstance().newImageTag());
            img_toolTip.setSrc(toolTipImageSrc);
            img_toolTip.setWidth("15");        
            img_toolTip.setHeight("15");            
            img_toolTip.setAlt(toolTip);
            img_toolTip.setAttribute("align", "top");            
            
            tag_fsSubscription.addChild(tag_div);  
            
            // Formats are offered only outside bulk export and only when at least one format
            // exists.
            if (!_isBulkExport && getAvailableFormats() != null && getAvailableFormats().size() > 0)
                renderDeliveryFormats(tag_fsSubscription.getContent(),getAvailableFormats(),getCurrentFormat(), getCompressed(),getFormatArg(), getCompressedArg());            
            
            Tag tag_divFilename  = getTagsFactory().newDivTag();
            tag_divFilename.setId("DIV_" + getFileNameArg());
                
            final String text_filename = getDescriptor(3292);
            Tag tag_labelFileName  = getTagsFactory().newTag("label");
            tag_labelFileName.setAttribute("for", getFileNameArg()); 
            tag_labelFileName.addTextChild(text_filename);
            tag_divFilename.addChild(tag_labelFileName);
        
            String sFileName = getFileName();
            // Example: a 300-character name is cut to its first 249 characters, while a name of
            // exactly 250 characters passes unchanged; a null name is left as is.
            if (sFileName != null && sFileName.length() > 250) // truncate if necessary 
            {
                sFileName = sFileName.substring(0, 249);
            }
            
            HTMLHelper.newInputText(this.getFileNameArg(), sFileName, "25", "250",  this.newNamespaceEncoder()).render(tag_divFilename.getContent());
            
            ImageTag img_fileName = (ImageTag)tag_divFilename.addChild( TagsFactory.getInstance().newImageTag());
            img_fileName.setSrc(toolTipImageSrc);
            img_fileName.setWidth("15");        
            img_fileName.setHeight("15");            
            img_fileName.setAlt(toolTip);
            img_fileName.setAttribute("align", "top");
                
            tag_fsSubscription.addChild(tag_divFilename);  
            
            if(getIsSendNowAvailable())
            {
                Tag tag_div_sendNow = getTagsFactory().newDivTag();
        if (isDHTML) {
          tag_div_sendNow.setStyle(getSendNowDivStyle());
        }
                tag_div_sendNow.setId("DIV_"+getSendNowArg());
                tag_div_sendNow.setCssClass("chk");
                
                final String text_sendNow = getDescriptor(2502);
                // The hidden input with the same name and value "0" keeps the argument in the
                // request even when the box is unchecked, since browsers submit unchecked
                // checkboxes with no value.
                HTMLHelper.newInputCheck(getSendNowArg(), "1", isSendNowSet(), this.newNamespaceEncoder()).render(tag_div_sendNow.getContent());
                HTMLHelper.newInputHidden(getSendNowArg(), "0", this.newNamespaceEncoder()).render(tag_div_sendNow.getContent());
                
                Tag tag_labelSendNow  = getTagsFactory().newTag("label");
                tag_labelSendNow.setAttribute("for", getSendNowArg());
                tag_labelSendNow.addTextChild(text_sendNow);
                
                tag_div_sendNow.addChild(tag_labelSendNow); 
            
                tag_fsSubscription.addChild(tag_div_sendNow);
            }
                
            // The subscription fieldset is written to the output before the notification fieldset,
            // so the two end up as sibling blocks.
            tag_fsSubscription.render(output);
            
            if(getIsDeliveryNotificationAvailable())
            {
                final String text_DeliveryNotificationLegend = getDescriptor(3465);
                
                Tag tag_fsDeliveryNotification = getTagsFactory().newTag("fieldSet");
                tag_fsDeliveryNotification.setId("fsDeliveryNotification");
          
                Tag tag_legendDeliveryNotification = getTagsFactory().newTag("legend");
                tag_legendDeliveryNotification.addTextChild(text_DeliveryNotificationLegend);
                tag_fsDeliveryNotification.addChild(tag_legendDeliveryNotification);
                
                Tag tag_div_notification = getTagsFactory().newDivTag();
                tag_div_notification.setCssClass("chk");
                
                final String text_DeliveryNotification = getDescriptor(3466);
                InputTag delNotifyTag=HTMLHelper.newInputCheck(getUseDeliveryNotificationArg(), "1", getUseDeliveryNotification(), this.newNamespaceEncoder());
                if (isDHTML) {
                  // Only in dynamic mode does clicking the checkbox call the script that updates
                  // the existing-address and new-address panes.
                  delNotifyTag.setAttribute("onclick", "return updateAddressListsForNotification(this,'" + EXISTING_ADDRESSES_PANE +"','" + NEW_ADDRESSES_PANE + "');");
                }
                delNotifyTag.render(tag_div_notification.getContent());
                HTMLHelper.newInputHidden(getUseDeliveryNotificationArg(), "0", this.newNamespaceEncoder()).render(tag_div_notification.getContent());
                
                Tag tag_labelDeliveryNotification  = getTagsFactory().newTag("label");
                tag_labelDeliveryNotification.setAttribute("for", getUseDeliveryNotificationArg());
                tag_labelDeliveryNotification.addTextChild(text_DeliveryNotification);
                
                tag_div_notification.addChild(tag_labelDeliveryNotification);
                
                // The last argument, which the interface names isDHTML, receives the current
                // notification flag in dynamic mode and is fixed to true otherwise.
                if (isDHTML) {
                  renderNotificationAddressList(tag_div_notification.getContent(), getNotificationAddresses(), getNotificationAddressId(), getNotificationAddressArg(), getNotificationAddressTypeArg(), 
                         getNotificationNewAddressValue(), getNotificationNewAddressArg(), getNotificationDevices(), getNotificationDeviceId(), getNotificationDeviceArg(), getUseDeliveryNotification());
                } else {
                  renderNotificationAddressList(tag_div_notification.getContent(), getNotificationAddresses(), getNotificationAddressId(), getNotificationAddressArg(), getNotificationAddressTypeArg(), 
                      getNotificationNewAddressValue(), getNotificationNewAddressArg(), getNotificationDevices(), getNotificationDeviceId(), getNotificationDeviceArg(), true);
                }
                
                tag_fsDeliveryNotification.addChild(tag_div_notification);
                
                tag_fsDeliveryNotification.render(output);
            }
        }

        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderElement", output);
        }
        return output;                    
    }    
    
    
    
    public void setFileName( String result )
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setFileName", new Object[]{result});
        }
        _fileName = result;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setFileName");
        }
    }
    public String getFileName()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFileName");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFileName", _fileName);
        }
        return (_fileName);
    }

    /** 
     * Sets the request argument passed to the bean that gets the custom filename from the user.. 
     *  
     * @param result   The key string identifying the filename custom macro 
     */     
    public void setFileNameArg( String result )
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setFileNameArg", new Object[]{result});
        }
        _fileNameArg = result;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setFileNameArg");
        }
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.gui.SubscriptionFileWidget#setIsBulkExport(boolean)
     */
    public void setIsBulkExport(boolean isBulkExport)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setIsBulkExport", new Object[]{String.valueOf(isBulkExport)});
        }
        _isBulkExport = isBulkExport;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setIsBulkExport");
        }
    }        

    /** 
     * Gets the request argument passed to the bean that gets the custom filename from the user.. 
     *  
     * @return  The key string identifying the filename custom macro 
     */      
    public String getFileNameArg()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFileNameArg");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFileNameArg", this._fileNameArg);
        }
        return (_fileNameArg);
    }
        
  /**
   * The tooltip joins three descriptors. Browser type 0 gives "text:&nbsp;p1;&nbsp;p2;&nbsp;", and
   * any other type gives "text \r\n p1 \r\n p2 \r\n ". Without an app context or browser settings,
   * the line-break form is used.
   */
  public String getToolTipforMacro()
  {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, "getToolTipforMacro");
     }
    StringBuffer tooltip = new StringBuffer();
    
    boolean isNS4 = false;
    if(getAppContext()!=null && getAppContext().getBrowserSettings()!=null)
    {
        // Browser type 0 is treated as NS4, where the tooltip uses "&nbsp;" separators instead of
        // line breaks.
        if (getAppContext().getBrowserSettings().getBrowserType() == 0)
            isNS4 = true;
    }
    
    String separator = " \r\n ";
    if (isNS4)
        separator = ";&nbsp;" ; 
    
    
    final String text_toolTip = getDescriptor(3120);
    tooltip.append(text_toolTip);            
    
    if (isNS4)
        tooltip.append(":&nbsp;");
    else
        tooltip.append(separator);
    
    final String portion1 = getDescriptor(3145) + separator;
    tooltip.append(portion1);
    
    final String portion2 = getDescriptor(3146) + separator;
    tooltip.append(portion2);

    if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, "getToolTipforMacro", tooltip.toString());
     }
    
    return tooltip.toString();
  }
  
  public String getAddressDivStyle() {
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getAddressDivStyle");
    }
    
    // Starts visible; it is hidden only when no location is selected or the selected one needs no
    // address.
    String str = "";
    
    SimpleList allLocations = getAvailableLocations();
    String selectedId = getLocationID();
    
    int found = 0;
    
    WebSubscriptionLocation selectedLocation = null;
    // The available locations list must not be null here. Keys are matched case-insensitively:
    // with keys A, B and C, a selected id of "b" picks B, while "x" matches nothing, so after the
    // loop the variable holds C until the fallback below replaces it with A.
    for(int j = 0; j<allLocations.size(); j++){
      selectedLocation = (WebSubscriptionLocation)allLocations.item(j);
      String s = selectedLocation.getStringKey();
      if(s.equalsIgnoreCase(selectedId)){
        found = 1;
        break;
      }
    } 
    // An empty list leaves selectedLocation null, which hides the div.
    if(found == 0 && !allLocations.isEmpty()){
      selectedLocation = (WebSubscriptionLocation)allLocations.item(0);
    }
    
    if (selectedLocation == null || !selectedLocation.requiresAddress()) {
      str = DISPLAY_NONE;
    }
    
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getAddressDivStyle", str);
    }
    
    return str;
  }
  
  /**
   * Picks the selected trigger the same way as getAddressDivStyle, but hides the send-now div when
   * that trigger is itself a send-now trigger, because an immediate send needs no extra option.
   */
  public String getSendNowDivStyle() {
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getSendNowDivStyle");
    }
    
    String str = "";
    
    SimpleList allTriggers = getTriggers();
    String selectedId = getTriggerId();
    
    int found = 0;
    
    WebSubscriptionTrigger selectedTrigger = null;
    // The trigger list must not be null here; IDs are compared case-insensitively with the
    // selected trigger id.
    for(int i = 0; i<allTriggers.size(); ++i){ 
      selectedTrigger = (WebSubscriptionTrigger)allTriggers.item(i);
      if(selectedTrigger.getID().equalsIgnoreCase(selectedId)){
        found = 1;
        break;
      }
    } 
    
    // In bulk export with no id match, the first send-now trigger is chosen, so the div is hidden.
    // Example: triggers T1 (scheduled) and T2 (send-now) with an unknown id in bulk mode pick T2
    // and return "display:none", while outside bulk mode T1 is picked and "" is returned.
    if(found == 0 && _isBulkExport ){
      for(int i = 0; i<allTriggers.size(); i++){
        selectedTrigger = (WebSubscriptionTrigger)allTriggers.item(i);
        if(selectedTrigger.isSendNow()){
          found = 1;
          break;
        }
      }
    }
    
    // This also covers a bulk search that finds no send-now trigger, which leaves the last trigger
    // in the variable; it is replaced here with the first.
    if (found == 0 && !allTriggers.isEmpty()){
      selectedTrigger = (WebSubscriptionTrigger)allTriggers.item(0);
    }
    
    if (selectedTrigger == null || selectedTrigger.isSendNow()) {
      str = DISPLAY_NONE;
    }
    
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getSendNowDivStyle", str);
    }
    
    return str;
  }
  
  /* (non-Javadoc)
   * @see com.ralrerix.web.app.gui.SubscriptionFileWidget#renderAvailableLocations(com.ralrerix.web.beans.MarkupOutput, com.ralrerix.web.objects.SimpleList, java.lang.String, java.lang.String)
   */
  public void  renderAvailableLocations(MarkupOutput output, SimpleList availableLocations, String selectedId, String LocationArg)
  {
      // The wrapping div and select ids are fixed or taken from LocationArg, and the label's for
      // attribute points at the select.
      Tag tag_div = getTagsFactory().newDivTag();
      tag_div.setId("DIV_location");
      
      Tag tag_labelLocation  = getTagsFactory().newTag("label");
      tag_labelLocation.setAttribute("for", LocationArg);
      tag_labelLocation.addTextChild(getDescriptor(689));
      tag_div.addChild(tag_labelLocation);
      
      SelectTag tag_LocationArg = getTagsFactory().newSelectTag();
      tag_LocationArg.setId(LocationArg);
      tag_LocationArg.setAttribute("size", "1");
      if(this.isDHTML)
      {
        // The handler runs only in dynamic mode and targets the same div id that renderElement
        // gives the new-address section.
        tag_LocationArg.setAttribute("OnChange", "disableAddress(this, 'DIV_"+getNewAddressArg()+"');");
      }
        
      // A null list renders an empty select and no options.
      if(availableLocations != null)
      {
          
          for(int j = 0; j<availableLocations.size(); j++){
              final WebSubscriptionLocation lt = (WebSubscriptionLocation)availableLocations.item(j);
              
              
              // Here the selected option is matched with case-sensitive equals on the string key.
              // Each option also carries the location's address-required and browsable flags as
              // extra attributes.
              HTMLHelper.generateOPTION( tag_LocationArg.getContent(), 0, lt.getStringKey(), lt.getDisplayName(), lt.getStringKey().equals(selectedId), " ADDRQD=\"" + lt.requiresAddress() + "\" ADDBROWSABLE=\"" + lt.isAddressPrefixBrowsable() + "\"");
              
          }
      }
      
      tag_div.addChild(tag_LocationArg);
      
      tag_div.render(output);
  }
  
}
