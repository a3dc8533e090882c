package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;

/**
 * Used to display a subscriptions list for a particular object.
 */
@Deprecated
public class SubscriptionsFilteredListTransform
  extends SubscriptionsListTransform
{
  /**
   * Name passed to the logger as the source class; it is kept as a literal string, so it has to be
   * updated by hand if the class is renamed or moved.
   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsFilteredListTransform";

  /**
   * Starts from whatever levelFlag the parent set up and only clears bit 2, so every other column
   * the parent enables stays on.
   */
  public SubscriptionsFilteredListTransform()
  {
    int currentFlag = getIntValue(levelFlag);
    
    // This column is not shown in filtered lists.
    currentFlag &= ~2;
    
    levelFlag.setValue(currentFlag);
  }
  
  public void renderTitle(MarkupOutput output)
  {
    output.append("<SPAN CLASS=\"subscription-title\">");
    // Mode 2 and mode 4 each have their own title text, and every other delivery mode shares
    // descriptor 2315.
    if (_deliveryMode == 2)
      output.append(getDescriptor(3131));
    else if (_deliveryMode == 4)
      output.append(getDescriptor(3132));
    else
      output.append(getDescriptor(2315));
    output.append("</SPAN><BR/>");
  }
  
  /**
   * This method is called when there is not data to be rendered.
   * This allows you to display text stating such.
   */
  @Override
  public void renderEmptyList(MarkupOutput output)
  {
    
    try
    {
      // A failure to reach the target bean is logged at WARNING and nothing is rendered, so the
      // title, the empty text and the add link are all left out together.
      WebObjectInfo oi = getSubscriptionFolderBean().getTarget().getObjectInfo();
      // Nothing at all is shown for delivery mode 2 or for targets that are not viewable reports,
      // not even the add link.
      if (oi != null && isViewableReport(oi) && _deliveryMode != 2)
      {
          renderTitle(output);
          super.renderEmptyList(output);
          renderAddSubscriptionLink(output);
      }
    }
    catch (WebBeanException e)
    {
      Log.logger.logp(Level.WARNING,
        CLASS_NAME,
        "renderEmptyList",
        "Error obtaining ObjectInfo of the Target Bean");
    }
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
    if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderList", new Object[]{output});
    try
    {
      // The title, header, list and add link are rendered only for a non-null target that
      // isViewableReport accepts, outside delivery mode 2. Otherwise this method writes no markup.
      WebObjectInfo objInfo =  getSubscriptionFolderBean().getTarget().getObjectInfo();
      if (objInfo != null && isViewableReport(objInfo))
        {
          if (_deliveryMode != 2)
          {
              renderTitle(output);

              // Starts empty so that a header is still chosen on the fallback path if reading the
              // object type throws.
              String headerText = "";
              try
              {
                // Type 55 targets get their own header texts. Every other type uses the report
                // texts.
                int type = _sfb.getTarget().getObjectType();
                if (type == 55)
                {
                    // Inside this block _deliveryMode is never 2, so the mode-2 choices below
                    // cannot be reached from here.
                    if (_deliveryMode == 2)
                        headerText = getDescriptor(3133);
                    else if (_deliveryMode == 4)
                        headerText = getDescriptor(3134);
                    else
                        headerText = getDescriptor(2809);
                }
                else
                {
                    if (_deliveryMode == 2)
                        headerText = getDescriptor(3135);
                    else if (_deliveryMode == 4)
                        headerText = getDescriptor(3136);
                    else
                        headerText = getDescriptor(2332);
                }
              }
              catch (WebBeanException e)
              {
                Log.logger.logp(Level.WARNING,
                  CLASS_NAME,
                  "renderList",
                  "Could not retrieve object bean for subscriptions list. Using reports");

                // If the object type cannot be read, this falls back to the same header used for
                // the default mode on non-55 objects.
                headerText = getDescriptor(2332);
              }
              
              output.append(headerText);
              output.append("<BR />\n");
              
              // now that we know we are rendering the list, render it.
              super.renderList(output, list);
              
              renderAddSubscriptionLink(output);
            
          }
        }
     }
     catch (WebBeanException e)
     {
       Log.logger.logp(Level.WARNING,
          CLASS_NAME,
          "renderList",
          "Error obtaining ObjectInfo of the Target Bean");
     }

    if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderList");
  }

  /**
   * This method will be used to render the column headers for the list.
   *
   * @param markupStream MarkupOutput object being used to render the xml
   *                     to.
   */
  @Override
  public void renderHeaders(MarkupOutput markupStream)
  {
      if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderHeaders", new Object[]{markupStream});


      HTMLHelper.generateIndent(markupStream, indent);
      markupStream.append("<TR>\n");

      indent++;
      // The header cells must be tested in the same order and with the same flags as the row cells
      // in renderSubscription, or the headers will not line up with their columns. Flag 2 was
      // cleared in the constructor, so that column is skipped unless something sets it again.
      if (checkLevel(1))
      {
          renderHeader(markupStream, 1);
      }
      if (checkLevel(2))
      {
          renderHeader(markupStream, 2);
      }
      if (checkLevel(256))
      {
          renderHeader(markupStream, 256);
      }
      if (checkLevel(512))
      {
          renderHeader(markupStream, 512);
      }
      if (checkLevel(4))
      {
          renderHeader(markupStream, 4);
      }
      if (checkLevel(32))
      {
          renderHeader(markupStream, 32);
      }
      if (checkLevel(16))
      {
          renderHeader(markupStream, 16);
      }
      indent--;

    HTMLHelper.generateIndent(markupStream, indent);
    markupStream.append("</TR>\n");

      if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderHeaders");
  }

  /**
   * This method will be used to render each row in the subscriptions list.
   *
   * @param markupStream MarkupOutput object being used to render the xml
   *                     to.
   * @param webSubscription The WebSubscripton bean to be rendered to the
   *                        list.
   * @param oi The ObjectInfo bean that represents the object being rendered
   *           to the list.
   */
  @Override
  public void renderSubscription(MarkupOutput markupStream, WebSubscription webSubscription, WebObjectInfo oi)
  {
    if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderSubscription", new Object[]{markupStream, webSubscription, oi});


      HTMLHelper.generateIndent(markupStream, indent);
      markupStream.append("<TR>\n");

      // Same flag order as renderHeaders, and this order must stay in step with it.
      indent++;
      if (checkLevel(1))
      {
          renderIconInfo(markupStream, webSubscription, oi);
      }
      if (checkLevel(2))
      {
          renderNameInfo(markupStream, webSubscription, oi);
      }
      if (checkLevel(256))
      {
          renderScheduleInfo(markupStream, webSubscription, oi);
      }
      if (checkLevel(512))
      {
          renderAddressInfo(markupStream, webSubscription, oi);
      }
      if (checkLevel(4))
      {
          renderPersonalizedInfo(markupStream, webSubscription, oi);
      }
      if (checkLevel(32))
      {
          renderEditInfo(markupStream, webSubscription, oi);
      }
      if (checkLevel(16))
      {
          renderRemoveInfo(markupStream, webSubscription, oi);
      }
      indent--;

    HTMLHelper.generateIndent(markupStream, indent);
    markupStream.append("</TR>\n");

    if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderSubscription");
  }

  /**
   * Renders the 'Add Subscription' link at the bottom of the list.
   *
   * @param output The markup output object that is being rendered to.
   */
  void renderAddSubscriptionLink(MarkupOutput output)
  {
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderAddSubscriptionLink", new Object[] { output });

    // With no add event for this delivery mode, no link is written and no object info is read.
    WebEvent addSubEvent = getAddSubscriptionEvent();

    if (addSubEvent != null)
    {
      try
      {
        WebObjectInfo oi = getSubscriptionFolderBean().getTarget().getObjectInfo();
        if (oi != null)
        {
          // Argument 3001 carries the target id and 3007 carries its type as a string. The 3005
          // argument is set only for type 3 targets.
          addSubEvent.setArgumentValue(3001, oi.getID());
          addSubEvent.setArgumentValue(3007, String.valueOf(oi.getType()));
          
          if(oi.getType() == 3)
          {
            int subType = oi.getSubType();
            // Subtype 769 gets value 3 when the "graph-show-grid-graph" feature is available and 2
            // when it is not. Subtype 774 always gets 3, and every other type 3 subtype gets 1.
            if(subType == 769)
            {
              if(_sfb.isFeatureAvailable("graph-show-grid-graph"))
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
        
          HTMLHelper.generateIndent(output, indent);
          // The anchor is preceded by a non-breaking space.
          output.append("&nbsp;");
          getEventManager().generateOpenAnchor(output, addSubEvent);
    
          if (_deliveryMode == 2)
            output.append(getDescriptor(3137));
          else if (_deliveryMode == 4)
            output.append(getDescriptor(3138));
          else
            output.append(getDescriptor(2334));
    
          HTMLHelper.generateCloseAnchor(output);
          output.append("\n");
        }
      }
      catch (WebBeanException e)
      {
        // do nothing
      }
    }

    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderAddSubscriptionLink");
  }
  
  /**
   * This method is used to render information about the schedule.
   * The schedule name is linked to the execute event when one is available.
   *
   * @param markupOutput The markup output object that is being rendered to.
   * @param webSubscription The WebSubscription object being rendered.
   * @param webObjectInfo The WebObjectInfo object for the subscription.
   */
  @Override
  public void renderScheduleInfo(MarkupOutput markupOutput,
                                 WebSubscription webSubscription,
                                 WebObjectInfo webObjectInfo)
  {
    if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderScheduleInfo", new Object[]{markupOutput, webSubscription, webObjectInfo});

    
    // When there is no execute event, the schedule name is written as plain text with no link.
    WebEvent executeSubscriptionEvent = getExecuteEvent(webSubscription);

    HTMLHelper.generateIndent(markupOutput, indent);
    markupOutput.append("<TD");
    markupOutput.append(cssItem);
    markupOutput.append(">");
          if (executeSubscriptionEvent != null)
          {
            getEventManager().generateOpenAnchor(markupOutput, executeSubscriptionEvent);
          }

          // Get the schedule name.

          try
          {
            // The trigger name is HTML-encoded before it is written. If reading it fails, an empty
            // cell is written inside the same TD, and the anchor is still closed when one was
            // opened.
            markupOutput.append(HTMLHelper.encode(webSubscription.getTrigger().getName()));
          }
          catch (WebObjectsException e)
          {
            Log.logger.logp(Level.WARNING,
                          CLASS_NAME,
                          "renderScheduleInfo",
                          e.getLocalizedMessage(),
                          e);
            markupOutput.append(emptyCell());
          }

          if (executeSubscriptionEvent != null)
          {
            HTMLHelper.generateCloseAnchor(markupOutput);
          }

          markupOutput.append("</TD>\n");

    if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderScheduleInfo");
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
   * Gets the web event for adding a subscription depending on the
   * delivery mode.
   *
   * @return a web event, or null if none is available.
   */
  private WebEvent getAddSubscriptionEvent()
  {
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getAddSubscriptionEvent");
    
    WebEvent addSubscriptionEvent = null;
    // Delivery mode 8192 has an add event here, but it has no text of its own in
    // renderAddSubscriptionLink and so uses the default link text.
    if (_deliveryMode == 2)
      addSubscriptionEvent = getSubscriptionFolderBean().getWebEvent(3074);
    else if (_deliveryMode == 4)
      addSubscriptionEvent = getSubscriptionFolderBean().getWebEvent(3076);
    else if (_deliveryMode == 8192)
      addSubscriptionEvent = getSubscriptionFolderBean().getWebEvent(3078);
    else // Default
      addSubscriptionEvent = getSubscriptionFolderBean().getWebEvent(3036);
    
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "getAddSubscriptionEvent", addSubscriptionEvent);
    
    return addSubscriptionEvent;
  }
}
