/*
 * Refreshes the inbox message of a mobile subscription and reports the resulting message id. When
 * personalization XML is given, processRequest parses it (via createElementMap, ElementMapHandler
 * and ElementList) into element lists keyed by attribute id and applies them to the element
 * prompts of the subscription, or of its parent. If any answer changes, the subscription is saved
 * and a refresh is forced. A refresh sets send-now and polls the inbox, bounded by keepPolling
 * through the per-request maxWait field. The outcome is written as a ref_sub XML fragment.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContentDocument;
import com.ralrerix.web.objects.WebSubscriptionContentReport;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This task is used to refresh the inbox message of a mobile subscription.
 */
public class MobileRefreshSubscriptionTask extends AbstractMobileTask
{
  /**
   * Error code attached to the exception raised when a polled inbox message reports request status
   * 3, alongside that message's own text.
   */
  private static final int INBOX_MESSAGE_ERROR_CODE = -99;

  private static final String PARAM_NAME_SUBSCRIPTION_ID  = "subscriptionId";
  private static final String PARAM_NAME_MAX_WAIT = "maxWait";
  private static final String PARAM_NAME_POLLING_FREQUENCY   = "pollingFrequency";
  private static final String PARAM_NAME_PERSONALIZATION_XML = "personalizationXML";
  private static final String PARAM_NAME_FORCE_REFRESH = "forceRefresh";
  private static final String PARAM_NAME_PARENT_SUBSCRIPTION_ID  = "parentSubscriptionId";

  private final TaskParameterMetadata subscriptionIdTaskParam;
  private final TaskParameterMetadata maxWaitTaskParam;
  private final TaskParameterMetadata pollingFrequencyTaskParam;
  private final TaskParameterMetadata personalizationXMLTaskParam;
  private final TaskParameterMetadata forceRefreshTaskParam;
  private final TaskParameterMetadata parentSubscriptionIDTaskParam;

  private static final String CLASSNAME = MobileRefreshSubscriptionTask.class.getName();

  /**
   * Set at the start of each processRequest and read by keepPolling, so it holds the wait limit of
   * the most recent request on this instance; -1 removes the limit.
   */
  private int maxWait;

  /**
   * Creates the task and declares its parameters.
   */
  public MobileRefreshSubscriptionTask()
  {
    super("This task is used to refresh the inbox message of a mobile subscription.");

    addSessionStateParam(false, null);

    subscriptionIdTaskParam = addParameterMetadata(PARAM_NAME_SUBSCRIPTION_ID,
                                                   "Id of the subscription.",
                                                   true,
                                                   null);

    // With the defaults of 25000 ms wait and 2000 ms polling, the loop runs about 13 times, since
    // the limit is checked before each sleep.
    maxWaitTaskParam = addParameterMetadata(PARAM_NAME_MAX_WAIT,
                                            "Maximum wait time before returning with a failure (in ms).",
                                            false,
                                            25000);

    pollingFrequencyTaskParam = addParameterMetadata(PARAM_NAME_POLLING_FREQUENCY,
                                                     "The amount of time to wait between polls for an inbox message id (in ms)",
                                                     false,
                                                     2000);

    personalizationXMLTaskParam = addParameterMetadata(PARAM_NAME_PERSONALIZATION_XML,
                                                       "The personalization XML to apply to the subscription.",
                                                       false,
                                                       null);

    // Defaults to "1", so a caller must pass another value to make the refresh depend on a
    // personalization change.
    forceRefreshTaskParam = addParameterMetadata(PARAM_NAME_FORCE_REFRESH,
                                                 "Whether the refresh should happen no matter what or only if the personalization has changed.",
                                                 false,
                                                 "1");

    parentSubscriptionIDTaskParam = addParameterMetadata(PARAM_NAME_PARENT_SUBSCRIPTION_ID,
                                                         "Id of parent subscription for single recipient subscriptions.",
                                                          false,
                                                          null);
  }

  /* (non-Javadoc)
   * @see com.ralrerix.web.tasks.Task#processRequest(com.ralrerix.web.tasks.TaskRequestContext, com.ralrerix.web.beans.MarkupOutput)
   */
  @Override
  public void processRequest(TaskRequestContext context, MarkupOutput pageOutput) throws TaskException
  {
    RequestKeys rk = context.getRequestKeys();

    checkForRequiredParameters(rk);

    String subscriptionId = subscriptionIdTaskParam.getValue(rk);
    String parentSubscriptionId = parentSubscriptionIDTaskParam.getValue(rk);
    maxWait = maxWaitTaskParam.getIntValue(rk);
    int pollingFrequency = pollingFrequencyTaskParam.getIntValue(rk);
    WebIServerSession iServerSession = context.getWebIServerSession("sessionState", null);
    if (iServerSession == null)
    {
      throw new TaskRequestMalformedException("Unable to obtain I-Server session.");
    }

    WebObjectsFactory objectFactory = iServerSession.getFactory();
    String personalizationXML = personalizationXMLTaskParam.getValue(rk);
    // Only the exact string "1" turns the refresh on; "true" or "yes" count as off.
    boolean forceRefresh = "1".equals(forceRefreshTaskParam.getValue(rk));
    String id = null;
    int status = 0;
    try
    {
      WebSubscription subscription = null;

      if (personalizationXML != null)
      {
        // With a parent id, prompts are read from and saved to the parent, while the child id is
        // used later only to find the inbox message.
        if (parentSubscriptionId != null)
        {
          // This is not the subscription object. But it is parent subscription.
          subscription = (WebSubscription) objectFactory.getSubscriptionsSource().getObject(parentSubscriptionId, 1018, true);
        }
        else
        {
          // This object is the subscription object and it is parent subscription
          subscription = (WebSubscription) objectFactory.getSubscriptionsSource().getObject(subscriptionId, 1018, true);
        }
        // If the XML cannot be parsed, the SAXException is caught with no action and the request
        // goes on with forceRefresh as passed in.
        try
        {
          HashMap personalizations = createElementMap(personalizationXML);
          WebPrompts prompts = null;
          // Only report and document content expose prompts here; any other content leaves prompts
          // null and nothing is personalized.
          if (subscription.getContent() instanceof WebSubscriptionContentReport)
          {
            prompts = ((WebSubscriptionContentReport) subscription.getContent()).getPrompts();
          }
          else if (subscription.getContent() instanceof WebSubscriptionContentDocument)
          {
            prompts = ((WebSubscriptionContentDocument) subscription.getContent()).getPrompts();
          }
          if (prompts != null)
          {
            boolean changed = false;
            for (int i = 0; i < prompts.size(); i++)
            {
              WebPrompt p = prompts.get(i);
              if (p instanceof WebElementsPrompt)
              {
                WebElementsPrompt ep = (WebElementsPrompt) p;
                // The map key is the id attribute of an "at" element, matched against the prompt
                // origin's id; prompts with no matching entry keep their answer.
                ElementList personalizationElements = (ElementList) personalizations.get(ep.getOrigin().getID());
                if (personalizationElements != null)
                {
                  // An unchanged list is skipped so that an identical personalization neither
                  // marks the subscription changed nor forces a refresh on its own.
                  if (!isSameList(ep.getAnswer(), personalizationElements))
                  {
                    // Check min/max settings before applying the answer
                    if (personalizationElements.size() >= getMinimum(ep.getMin()) &&
                        personalizationElements.size() <= getMaximum(ep.getMax()))
                    {
                      changed = true;
                      WebElements answers = ep.getAnswer();
                      // The existing answer is replaced in full, refilled in the order the
                      // elements appear in the XML.
                      answers.clear();
                      for (int j = 0; j < personalizationElements.size(); j++)
                      {
                        answers.add(personalizationElements.getElementID(j), personalizationElements.getElementName(j));
                      }
                    }
                  }
                }
              }
            }
            // Once any prompt changed, every prompt is reopened and the subscription is set to
            // include prompts before saving, and forceRefresh is raised so a new message is
            // produced even when the caller passed "0".
            if (changed)
            {
              for (int j = 0; j < prompts.size(); j++)
              {
                prompts.get(j).setClosed(false);
              }
              subscription.setIncludePrompts(true);
              subscription.save();
              forceRefresh = true;
            }
          }
        }
        catch (SAXException e)
        {
        }
      }

      if (forceRefresh)
      {
        WebMessage msg = null;
        // get the subscription object
        WebSubscription sub = null;

        // Reuses the subscription loaded for personalization so send-now is saved on the same
        // object just saved; otherwise it is loaded the same way, parent first.
        if (subscription != null)
        {
         sub = subscription;  
        }
        else
        {
         if (parentSubscriptionId != null)
         {
          sub = (WebSubscription) objectFactory.getSubscriptionsSource().getObject(parentSubscriptionId, 1018, true);
         }
         else
         {
           sub = (WebSubscription) objectFactory.getSubscriptionsSource().getObject(subscriptionId, 1018, true);
         }
         
        } 
        
        // The subscription whose inbox message is tracked is the child when a parent id is given,
        // while send-now is set on the parent.
        WebSubscription itemStatusSubscription = null;
        if (parentSubscriptionId != null)
        {
          itemStatusSubscription = (WebSubscription) objectFactory.getSubscriptionsSource().getObject(subscriptionId, 1018, true);
        }
        else
        {
          itemStatusSubscription = sub;
        }

        // Any message already in the inbox for the tracked subscription is removed before send-now
        // is set.
        msg = getMessageFromInbox(itemStatusSubscription, objectFactory, true);
        if (msg != null)
        {
          msg.removeFromInbox();
        }
        sub.setSendNow(true);
        sub.save();
        long elapsedTime = 0;
        // check the inbox
        WebMessage lastMessage;
        // A check before the loop: if it already yields a message, the loop never runs, and that
        // message's status is reported without the status 2 or 3 checks made inside the loop.
        lastMessage = getMessageFromInbox(itemStatusSubscription, objectFactory);
        if (lastMessage != null)
        {
          id = lastMessage.getID();
        }
        // poll until a message id shows up or the wait time runs out
        while (keepPolling(id, elapsedTime))
        {
          // Elapsed time counts only the loop iterations (sleep plus inbox lookup), not the time
          // spent saving the subscription beforehand.
          long startTime = System.currentTimeMillis();
          WebStatsHelper.sleep(pollingFrequency,
                               CLASSNAME,
                               "processRequest");
          lastMessage = getMessageFromInbox(itemStatusSubscription,
                                            objectFactory,
                                            true);
          if (lastMessage != null)
          {
            // Status 3 fails the task with the message's own text; status 2 fails it with an
            // unanswered-prompts message.
            if (lastMessage.getRequestStatus() == 3)
            {
              throw new TaskInternalException(new MSTRCheckedException(lastMessage.getMessageText(), INBOX_MESSAGE_ERROR_CODE));
            }
            else if (lastMessage.getRequestStatus() == 2)
            {
              throw new TaskInternalException(new MSTRCheckedException("Inbox message contains unanswered prompts."));
            }
            id = lastMessage.getID();
          }
          elapsedTime += System.currentTimeMillis() - startTime;
        }
        // A null id here means the wait limit ran out before any message id appeared.
        if (id == null)
        {
          throw new TaskInternalException(new MSTRCheckedException("Message id could not be created."));
        }
        // The status stays 0 when no refresh happened, and is then not written out.
        if (lastMessage != null)
        {
          status = lastMessage.getRequestStatus();
        }
      }

      // Produces ref_sub with did_refresh 0 or 1; when refreshed, msgID and status are added as
      // further children of ref_sub, and closeAll closes whatever is still open.
      XMLBuilder builder = new XMLBuilder();
      builder.addChild("ref_sub");
        
      builder.addChild("did_refresh");
      builder.addText(forceRefresh ? "1" : "0");
      builder.closeElement();
      
      if (forceRefresh)
      {
        builder.addChildTo("ref_sub", "msgID");
        builder.addText(id);
        
        builder.addChildTo("ref_sub", "status");
        builder.addText(String.valueOf(status));
      }
      
      builder.closeAll();
      pageOutput.append(builder.getBuffer().toString());
    }
    catch (WebObjectsException e)
    {
      // Failures from loading or saving subscriptions or reading the inbox surface as a
      // TaskInternalException wrapping the original.
      throw new TaskInternalException(e);
    }
  }

  /**
   * Continues only while no id exists and the limit is not reached, e.g. maxWait 25000 with 24000
   * elapsed continues, 25000 stops; maxWait -1 polls until an id appears.
   */
  boolean keepPolling(String id, long elapsedTime)
  {
    return id == null && (elapsedTime < maxWait || maxWait == -1);
  }

  /**
   * A null or unparsable minimum falls back to 0, so any list size meets the lower bound.
   */
  private int getMinimum(String minString)
  {
    int minimum = 0;
    if (minString != null)
    {
      try
      {
        minimum = Integer.parseInt(minString);
      }
      catch(Exception e)
      {
        minimum = 0;
      }
    }
    return minimum;
  }
  
  /**
   * A null or unparsable maximum falls back to Integer.MAX_VALUE, so e.g. min "2" with max "abc"
   * accepts two or more elements.
   */
  private int getMaximum(String maxString)
  {
    int maximum = Integer.MAX_VALUE;
    if (maxString != null)
    {
      try
      {
        maximum = Integer.parseInt(maxString);
      }
      catch(Exception e)
      {
        maximum = Integer.MAX_VALUE;
      }
    }
    return maximum;
  }
  
  /**
   * Returns an empty map when the XML has no "at" elements, which leaves every prompt untouched.
   */
  private HashMap<String, ElementList> createElementMap(String xml) throws SAXException
  {
    ElementMapHandler h = new ElementMapHandler();
    SAXSupport.getInstance().parse(xml, h);
    return h.getElementMap();
  }

  private class ElementMapHandler extends AbstractHandler
  {
    private HashMap<String, ElementList>  elementMap;
    private ElementList currentElementList;

    ElementMapHandler()
    {
      elementMap = new HashMap<String, ElementList>();
    }

    @Override
    protected void doStartElement(
        String uri,
        String localName,
        String qName,
        Attributes atts) throws Exception
    {
      // Expected shape: an "at" element with an id, holding "e" elements with id and n attributes;
      // a repeated "at" id replaces the earlier list in the map.
      if ("at".equals(localName))
      {
        currentElementList = new ElementList();
        elementMap.put(atts.getValue("id"), currentElementList);
      }
      else if ("e".equals(localName))
      {
        // Each element is added to the list opened by the most recent "at", so an "e" belongs to
        // the "at" that precedes it.
        currentElementList.add(atts.getValue("id"), atts.getValue("n"));
      }
    }

    @Override
    protected void doEndElement(
        String uri,
        String localName,
        String qName) throws Exception
    {
    }

    HashMap<String, ElementList> getElementMap()
    {
      return elementMap;
    }
  }

  /**
   * Holds ids and names in two parallel lists that share indexes, so add must always append to
   * both.
   */
  private class ElementList
  {
    private ArrayList<String> elementIDList;
    private ArrayList<String> elementNameList;

    ElementList()
    {
      elementIDList = new ArrayList<String>();
      elementNameList = new ArrayList<String>();
    }

    void add(String elementID, String elementName)
    {
      elementIDList.add(elementID);
      elementNameList.add(elementName);
    }

    int size()
    {
      return elementIDList.size();
    }

    String getElementID(int index)
    {
      return elementIDList.get(index);
    }

    String getElementName(int index)
    {
      return elementNameList.get(index);
    }

    boolean containsID(String elementID)
    {
      return elementIDList.contains(elementID);
    }
  }

  /**
   * Compares by id membership only, so order does not matter: answer A,B matches list B,A. An
   * empty answer matches only an empty list, so an empty answer with two personalized elements
   * counts as different and is applied.
   */
  private boolean isSameList(WebElements lhs, ElementList rhs)
  {
    // Only reject the changes if both lists have elements. Otherwise, no
    // value is considered the same as an empty list.
    if (rhs == null || lhs.size() == 0)
    {
      return (rhs == null || rhs.size() == 0) && lhs.size() == 0;
    }

    // Lists of different length are never the same, which also lets the membership loop below
    // decide the remaining cases.
    if (rhs.size() != lhs.size()) return false;

    for (int i = 0; i < lhs.size(); i++)
    {
      if (!rhs.containsID(lhs.get(i).getID())) return false;
    }
    return true;
  }

}
