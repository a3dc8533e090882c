package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.Tag;

/**
 * Used to display a subscriptions list for a particular object.
 */
public class SubscriptionsFilteredListXHTMLTransform
  extends SubscriptionsListXHTMLTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsFilteredListXHTMLTransform";

  public SubscriptionsFilteredListXHTMLTransform()
  {
    // Keeps every inherited column except the one bit 2 selects.
    int currentFlag = getIntValue(levelFlag);
    
    // This column is not shown in filtered lists.
    currentFlag &= ~2;
    
    levelFlag.setValue(currentFlag);
  }
  
  /**
   * @see com.ralrerix.web.app.transforms.SubscriptionsListXHTMLTransform#renderTitle(com.ralrerix.web.beans.MarkupOutput)
   */
  @Override
  public void renderTitle(MarkupOutput output)
  {
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderTitle", output);
    
    String titleText = "";
    try
    {
      // Object info is read only for mode 64. If getTarget throws, titleText stays empty and an
      // empty mstrTitle div is still rendered.
      WebObjectInfo oi = getSubscriptionFolderBean().getTarget().getObjectInfo();
      if (_deliveryMode == 2)
        titleText = getDescriptor(4700);
      else if (_deliveryMode == 4)
        titleText = getDescriptor(4701);
      else if (_deliveryMode == 16)
        titleText = getDescriptor(4698);
      else if (_deliveryMode == 128)
        titleText = getDescriptor(5943);
      else if (_deliveryMode == 4096)
        titleText = getDescriptor(9171);
      else if (_deliveryMode == 8192)
          titleText = getDescriptor(11734);
      else if (_deliveryMode == 64)
      {
        // oi is dereferenced here without a null check, so this branch needs a non-null target in
        // mode 64.
        if (oi.getType() == 3 && oi.getSubType() == 776)
          titleText = getDescriptor(14358);
        else
          titleText = getDescriptor(14361);
      }
      else
        titleText = getDescriptor(4699);
    }
    catch (WebBeanException e)
    {
      Log.logger.logp(Level.INFO,
        CLASS_NAME,
        "renderTitle",
        "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
    }
    
    Tag titleDivTag = getTagsFactory().newDivTag();
    titleDivTag.setCssClass("mstrTitle");
    titleDivTag.addTextChild(titleText);
    titleDivTag.render(output);
    
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderTitle");
  }
  
  /**
   * This method is called when there is not data to be rendered.
   * This allows you to display text stating such.
   */
  @Override
  public void renderEmptyList(MarkupOutput output)
  {
    if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderEmptyList", output);
    
    try
    {
      WebObjectInfo oi = getSubscriptionFolderBean().getTarget().getObjectInfo();
      // The list and its empty text show for viewable reports, or for the subtype and mode pairs
      // checked by the three helpers below. Any other target produces no markup.
      if (oi != null && ( isViewableReport(oi) || isBulkAndFileMode(oi) || isHLAndCubeOrDataMartOrIR(oi) || isViewableCube(oi)))
      {
        super.renderEmptyList(output);
      }
    }
    catch (WebBeanException e)
    {
      Log.logger.logp(Level.INFO,
        CLASS_NAME,
        "renderEmptyList",
        "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
    }

    if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderEmptyList");
  }
  
  /**
   * Indicates if the target is a viewable cube.
   *
   * @param oi The target object.
   * @return Whether the target object is a viewable cube.
   */
  private boolean isViewableCube(WebObjectInfo oi)
  {
      // Subtype 776 counts as a viewable cube only in delivery mode 64.
      return (oi.getSubType() == 776) &&
              (_deliveryMode == 64);
  }
  
  /**
   * Indicates if the target is a report in bulk and file modes.
   *
   * @param oi The target object.
   * @return Whether the target object is a report in bulkAndFileMode.
   */
  private boolean isBulkAndFileMode(WebObjectInfo oi)
  {
      return (oi.getSubType() == 775) &&
              (_deliveryMode == 2);
  }
  
  /**
   * Indicates if the target is a Hierarchical List, cube, data mart or
   * Intelligent Report in the matching delivery mode.
   *
   * @param oi The target object.
   * @return Whether the target object has one of these subtypes in that delivery mode.
   */
  private boolean isHLAndCubeOrDataMartOrIR(WebObjectInfo oi)
  {
      // These four subtypes pass only in delivery mode 16, so the same subtype can pass in one
      // delivery mode and fail in another.
      return ((oi.getSubType() == 772) ||
                 (oi.getSubType() == 777) ||
                 (oi.getSubType() == 776) ||
                 (oi.getSubType() == 779))
             && (_deliveryMode == 16);
  }

  /**
   * This method is called to render the list of items contained in the
   * list region of the Consumer.
   *
   * @param output The markup output object that is being rendered to.
   * @param list The simple list that represents the list of
   *             subscription data items to be rendered.
   */
  @Override
  public void renderList(MarkupOutput output, SimpleList list)
  {
    if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderList", output);
    
    try
    {
      WebObjectInfo oi = getSubscriptionFolderBean().getTarget().getObjectInfo();
      if (oi != null && (isViewableReport(oi) || isBulkAndFileMode(oi) || isHLAndCubeOrDataMartOrIR(oi) || isViewableCube(oi)))
      {
        // now that we know we are rendering the list, render it.
        super.renderList(output, list);
      }  
    }
    catch (WebBeanException e)
    {
      Log.logger.logp(Level.INFO,
          CLASS_NAME,
          "renderList",
          "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
    }
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderList");
  }
  
  /**
   * This method is used to render the add new subscription link in the footer
   * of the list region.
   *
   * @param output The markup stream that the list is rendered to.
   */
  @Override
  public void renderFooter(MarkupOutput output)
  {  
    if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderFooter", output);
    Tag divTag = getTagsFactory().newDivTag();
    // The footer div is always rendered, even when no link is added to it, so an empty footer can
    // be produced.
    divTag.setCssClass(_cssPrefix+"mstrListViewFooter");
  
    renderAddSubscriptionLink(divTag.getContent());

    divTag.render(output);
  
    if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderFooter");
  }
  
  /**
   * Renders the 'Add Subscription' link at the bottom of the list.
   *
   * @param output The markup output object that is being rendered to.
   */
  public void renderAddSubscriptionLink(MarkupOutput output)
  {
    if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderAddSubscriptionLink", output);
    
    WebEvent addSubEvent = getAddSubscriptionEvent();
    if (addSubEvent != null)
    {
      WebObjectInfo oi = null; 
      try
      {
        oi = getSubscriptionFolderBean().getTarget().getObjectInfo();
      }
      catch(WebBeanException e)
      {
        Log.logger.logp(Level.INFO,
            CLASS_NAME,
            "renderAddSubscriptionLink",
            "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
        // If the target cannot be read, the method returns straight away, and the exiting log line
        // below is skipped.
        return;
      }
      // The add link is shown only if the user can subscribe in this delivery mode.
      if (oi != null && canSubscribe(_deliveryMode))
      {
        // Builds the same event arguments as the non-XHTML transform: id, type, and for type 3
        // targets the 3005 value chosen by subtype.
        addSubEvent.setArgumentValue(3001, oi.getID());
        addSubEvent.setArgumentValue(3007, String.valueOf(oi.getType()));

        if (oi.getType() == 3)
        {
          int subType = oi.getSubType();
          if (subType == 769)
          {
            if (_sfb.isFeatureAvailable("graph-show-grid-graph"))
            {
              addSubEvent.setArgumentValue(3005, String.valueOf(3));
            }
            else
            {
              addSubEvent.setArgumentValue(3005, String.valueOf(2));
            }
          }
          else if (subType == 774)
          {
            addSubEvent.setArgumentValue(3005, String.valueOf(3));
          }
          else
          {
            addSubEvent.setArgumentValue(3005, String.valueOf(1));
          }
        }

        Tag addSubLinkTag = generateAnchor(addSubEvent);
        
        if (_deliveryMode == 2)
          addSubLinkTag.addTextChild(getDescriptor(4704));
        else if (_deliveryMode == 4)
          addSubLinkTag.addTextChild(getDescriptor(4705));
        else if (_deliveryMode == 16)
          addSubLinkTag.addTextChild(getDescriptor(4702));
        else if (_deliveryMode == 128)
          addSubLinkTag.addTextChild(getDescriptor(5701));
        else if (_deliveryMode == 8192)
          addSubLinkTag.addTextChild(getDescriptor(11729));
        else if (_deliveryMode == 64 && oi.getType() == 3 &&
                oi.getSubType() == 776)
        {
            addSubLinkTag.addTextChild(getDescriptor(14359));
        }
        else if (_deliveryMode == 64 && (oi.getType() == 3
          || oi.getType() == 55))
        {
            addSubLinkTag.addTextChild(getDescriptor(14362));
        }
        else
          addSubLinkTag.addTextChild(getDescriptor(4703));

        addSubLinkTag.render(output);
      }
    }

    if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderAddSubscriptionLink");
  }
  
  /**
   * Retrieves the description of this transform.
   *
   * @return A string that describes the transform.
   */
  @Override
  public String getDescription()
  {
    if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getDescription");
    String description = "This transform renders the list of Narrowcast Subscriptions " +
      "from a SubscriptionFolderBean for a particular Object.";
    if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getDescription", description);
    return description;
  }
  
  /**
   * Gets the web event for adding a subscription depending on the delivery mode.
   *
   * @return a web event or null if the delivery mode is not supported.
   */
  protected WebEvent getAddSubscriptionEvent()
  {
    if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getAddSubscriptionEvent");
    
    WebEvent addSubscriptionEvent = null;
    // Any mode not listed here except 4096 falls back to event 3036, and 4096 returns null. A null
    // event means callers render no add link.
    if (_deliveryMode == 2)
      addSubscriptionEvent = getSubscriptionFolderBean().getWebEvent(3074);
    else if (_deliveryMode == 4)
      addSubscriptionEvent = getSubscriptionFolderBean().getWebEvent(3076);
    else if (_deliveryMode == 16)
      addSubscriptionEvent = getSubscriptionFolderBean().getWebEvent(3128);
    else if (_deliveryMode == 128)
        addSubscriptionEvent = getSubscriptionFolderBean().getWebEvent(3134);
    else if (_deliveryMode == 8192)
        addSubscriptionEvent = getSubscriptionFolderBean().getWebEvent(3078);
    else if (_deliveryMode == 64)
        addSubscriptionEvent = getSubscriptionFolderBean().getWebEvent(3196);
    // Delivery mode 4096 has no add event.
    else if (_deliveryMode != 4096)
      addSubscriptionEvent = getSubscriptionFolderBean().getWebEvent(3036);
    
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "getAddSubscriptionEvent", addSubscriptionEvent);
    
    return addSubscriptionEvent;
  }
  
  /**
   * The column index for the recipient cell in the markup.
   * 
   * @return The column index.
   */
  @Override
  protected int getRecipientCellIndex()
  {
    // The recipient column here is 4.
    return 4;
  }
  
  /**
   * Indicates if the print, file or report should indicate if there are
   * no available subscriptions and addNew heading.
   *
   * @param deliveryModeIndex - The delivery mode to be checked. 
   * @return A boolean indicating whether or not to show the add subscriptions header.
   */
  @Override
  public boolean shouldShowSubscriptionsList(int deliveryModeIndex)
  {
      // The list is also shown when there are no subscriptions but the user can subscribe in this
      // mode, so the add link can still be offered.
      return super.shouldShowSubscriptionsList(deliveryModeIndex) ||
          canSubscribe(deliveryModeIndex);
  }
  
  /**
   * Indicates if the user has subscriptions in this delivery mode, or has
   * the privilege to subscribe.
   *
   * @return True if the user has subscriptions in this delivery mode, or
   *              if he has the privilege to subscribe.
   */
  public boolean hasSubscriptionsOrCanSubscribe()
  {
      // Only modes 16, 128, 1, 2, 4 and 64 are checked for the subscribe privilege. Modes 4096 and
      // 8192 count only through existing subscriptions.
      return super.hasSubscriptions() ||
            canSubscribe(16) ||
            canSubscribe(128) ||
            canSubscribe(1) ||
            canSubscribe(2) ||
            canSubscribe(4) ||
            canSubscribe(64);
  }
}
