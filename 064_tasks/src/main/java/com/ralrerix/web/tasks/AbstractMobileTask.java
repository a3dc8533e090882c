/*
 * Mobile tasks use these helpers to pick, from a list of inbox messages, the most recently
 * modified one whose request status counts as done. The subscription variants read the factory's
 * inbox and keep only messages tied to the given subscription. The schedule variant reads the
 * schedule's own inbox messages instead. Each variant turns modification times into milliseconds
 * through convertToMillis, using the session locale's date-time display format, and keeps the
 * entry with the strictly latest time.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebSubscription;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

abstract class AbstractMobileTask extends AbstractBaseTask
{

  public AbstractMobileTask(String id)
  {
    super(id);
  }
  
  protected long convertToMillis(WebIServerSession session, String date){
    // Parsing uses a clone because java.text.DateFormat is not synchronized and parse changes its
    // internal calendar, so the instance returned by FormatUtils stays untouched.
    DateFormat formatInstance = (DateFormat)FormatUtils.getDateTimeDisplayFormat(session.getLocale()).clone();
	try {
      Date d = formatInstance.parse(date);
      long mill = d.getTime();
      return mill;
	} catch (ParseException e) {
		// An unparsable time yields 0, which never beats the starting value of 0 in the callers'
		// strict comparison, so such messages are never selected.
		return 0;
    }
        
	}
  
  protected WebMessage getMessageFromInbox(WebSubscription sub, WebObjectsFactory factory) throws WebObjectsException
  {
    // With includeFailed false, only statuses 1 and 21 qualify.
    return getMessageFromInbox(sub, factory, false);
  }
  protected WebMessage getMessageFromInbox(WebSubscription sub, WebObjectsFactory factory, boolean includeFailed) throws WebObjectsException{
    WebMessage aMessage = null;
    WebMessages messages = factory.getInboxSource().getInboxMessages();
    // Because the comparison below is strict, ties keep the earlier message, e.g. times 500, 900,
    // 900 select the second entry; a null or empty inbox returns null.
    long modificationTime = 0;
    for (int i = 0; messages!= null && i < messages.size(); i++)
    {
      WebMessage msg = messages.get(i);
      WebSubscription subscription = msg.getSubscription();
      // Messages without a subscription are skipped, and sub itself must be non-null because its
      // ID is read on each match.
      if(subscription != null && sub.getID().equals(subscription.getID()))
      {
        // 1 and 21 are completed results; 3 and 2 are accepted only when includeFailed is set
        if (msg.getRequestStatus() == 1 
            || msg.getRequestStatus() == 21
            || (includeFailed && (msg.getRequestStatus() == 3 || msg.getRequestStatus() == 2)))
        {
          long millis = convertToMillis(factory.getIServerSession(),msg.getModificationTime());
          if (millis > modificationTime)
          {
            aMessage = msg;
            modificationTime = millis;
          }
  
        }
      }
    }
    return aMessage;
  }
  
  protected WebMessage getMessageFromInbox(WebSchedule schedule, WebObjectsFactory factory) throws WebObjectsException
  {
    WebMessage message = null;
    long modificationTime = 0;
    WebMessages messages = schedule.getInboxMessages();
    for (int j = 0; j < messages.size(); j++)
    {
      WebMessage msg = messages.get(j);
      int messageStatus = msg.getRequestStatus();
      // 1 and 21 are completed results
      if (messageStatus == 1 || messageStatus == 21)
      {
        long millis = convertToMillis(factory.getIServerSession(),msg.getModificationTime());
        if (millis > modificationTime)
        {
          message = msg;
          modificationTime = millis;
        }
      }
	  
    }
    return message;
  }
}
