package com.ralrerix.web.beans;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;

/**
 * WebBeanUtils is a class containing some utility functions that are used by objects that need
 * to deal with triggering the events.
 * 
 * This class is meant for internal use by objects in the com.ralrerix.web.beans package.
 *
 */


public class WebBeanUtils
{

  public static final int FIELD_NAME_SEPARATOR_CHAR = '.';

private static final String CLASSNAME = "com.ralrerix.web.beans.WebBeanUtils";
  
    /**
    * Get the integer value of a static field of a class.
    * 
    * This method should only be used for internal tasks that are performed on the server side
    * and not relayed to the client because it uses java reflection.
    * 
    * @param fullFieldName full name of the field - containing the package and class.
    * @return Integer value of the field.
    * @throws WebBeanException
    */
    
    public static int getStaticFieldValueInt(String fullFieldName) throws WebBeanException
    {
      // Stays 0 on every failure path, so the exit trace in the finally block logs "0" when an
      // exception is thrown.
      int result = 0;

      try
      {
        if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASSNAME, "getStaticFieldValueInt", new Object[] { fullFieldName } );

        Object value = getStaticFieldValue(fullFieldName);
        
        if (value instanceof Number)
        {
          // Narrowing through intValue drops fractions and wraps longs that are out of int range
          // instead of failing.
          result = ((Number)value).intValue();
        }
        else if (value instanceof String)
        {
          try
          {
            // A String field is accepted only when it parses as a decimal int; for example "42"
            // gives 42, while "4.2" or " 42" throws.
            result = Integer.parseInt((String) value);
          }
          catch (NumberFormatException e)
          {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getStaticFieldValueInt", "EXCEPTION", e);
            // The NumberFormatException is logged but not chained, so the caller sees only the
            // field name.
            throw new WebBeanException("The specified field is not static or of type Number : " + fullFieldName);
          }
        }
        else
        {
          WebBeanException ex = new WebBeanException("The specified field is not static or of type Number : " + fullFieldName);
          Log.logger.logp(Level.SEVERE, CLASSNAME, "getStaticFieldValueInt", "EXCEPTION", ex);
          throw ex;
        }
      }
      finally
      {
        if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASSNAME, "getStaticFieldValueInt", String.valueOf(result));
      }
      
      return result;
    } //getStaticFieldValueInt(String)

    /**
    * Get the value of a static field of a class.
    * 
    * This method should only be used for internal tasks that are performed on the server side
    * and not relayed to the client because it uses java reflection.
    * 
    * @param fullFieldName Field name - contains the package, class, and field name (pkg.cls.field).
    * @return Object value of the field.
    * @throws WebBeanException
    */
    
    public static Object getStaticFieldValue(String fullFieldName) throws WebBeanException
    {
      // Never assigned, so the exit trace always records null rather than the returned value.
      Object result = null;

      try
      {	        
        if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASSNAME, "getStaticFieldValue", new Object[] { fullFieldName });

        return ReflectionHelper.getEnumerationValue(fullFieldName);
      }
      finally
      {
        if (Log.logger.isLoggable(Level.FINE))
      	  Log.logger.exiting(CLASSNAME, "getStaticFieldValue", result);
      }
     
    } //getStaticFieldValue(String fullFieldName)
    
    static WebOperatorNode getNewRootNode(WebExpression expr)
    {
      return expr.getExpressionHelper().getNewRootNode();
    }

    /**
     * Ensures the WebAttribute element source includes details.
     * 
     * The details are added with a block count of 0, and the previous block count is restored afterwards
     * so that the element browsing beans can still load the elements in blocks.
     * 
     * @param webAttribute
     * @throws WebObjectsException
     */
    
    static void ensureAttributeDetails(WebAttribute webAttribute) throws WebObjectsException
    {
      // The block count is changed only when details are missing, so an attribute that already has
      // details keeps its element source untouched.
      if (!webAttribute.hasDetails())
      {
        WebElementSource es = webAttribute.getElementSource();
        // Saved before it is zeroed so that it can be put back after addDetails.
        int resultsPerPage = es.getBlockCount();
        
        es.setBlockCount(0);
        webAttribute.addDetails(true);
        // Not in a finally block, so if addDetails throws, the block count stays at 0.
        es.setBlockCount(resultsPerPage);

        
      }
    }

  /**
   * Gets the names of the prompt answer arguments of the given event, in a fixed order.
   * Slots that the event does not use stay null; unknown events give null.
   */
  private static String[] getArgumentNames(WebEvent event) throws WebBeanException
  {
    int id = event.getID();
    // Eight slots, indexed by role; the same index in two events' arrays is treated as the same
    // argument, so the order within each case must match the 8026 case.
    String[] result = new String[8];
    
    switch(id)
    {
    case 4001:
    case 4033:
      result[0] = event.getArgumentName(4187);
      result[1] = event.getArgumentName(4188);
      result[2] = event.getArgumentName(4189);
      result[3] = event.getArgumentName(4220);
      result[4] = event.getArgumentName(4221);
      result[5] = event.getArgumentName(4222);
      result[6] = event.getArgumentName(4232);
      result[7] = event.getArgumentName(4234);
      break;
    case 8026:
      result[0] = event.getArgumentName(8241);
      result[1] = event.getArgumentName(8242);
      result[2] = event.getArgumentName(8243);
      result[3] = event.getArgumentName(8250);
      result[4] = event.getArgumentName(8251);
      result[5] = event.getArgumentName(8252);
      result[6] = event.getArgumentName(8256);
      result[7] = event.getArgumentName(8257);
      break;
    case 32001:
      result[0] = event.getArgumentName(32337);
      result[1] = event.getArgumentName(32338);
      result[2] = event.getArgumentName(32339);
      result[3] = event.getArgumentName(32349);
      result[4] = event.getArgumentName(32350);
      result[5] = event.getArgumentName(32351);
      // Slot 7 is left null for this event, and slots 5 to 7 are left null for the five-argument
      // events below.
      result[6] = event.getArgumentName(32352);
      break;
    case 256003:
      result[0] = event.getArgumentName(256027);
      result[1] = event.getArgumentName(256028);
      result[2] = event.getArgumentName(256029);
      result[3] = event.getArgumentName(256043);
      result[4] = event.getArgumentName(256044);
      break;
    case 512003:
      result[0] = event.getArgumentName(5120010);
      result[1] = event.getArgumentName(5120011);
      result[2] = event.getArgumentName(5120012);
      result[3] = event.getArgumentName(5120014);
      result[4] = event.getArgumentName(5120015);
      break;
    case 2048001:
      result[0] = event.getArgumentName(2048087);
      result[1] = event.getArgumentName(2048088);
      result[2] = event.getArgumentName(2048089);
      result[3] = event.getArgumentName(2048132);
      result[4] = event.getArgumentName(2048133);
      result[5] = event.getArgumentName(2048140);
      result[6] = event.getArgumentName(2048201);
      result[7] = event.getArgumentName(2048215);
      break;
      
      default:
        // A null return for an unrecognized event ID lets AnswerPromptsInAdvance treat that event
        // as carrying no prompt answers.
        result = null;
    }//switch
    
    return result;
    
  }//getArgumentNames

  /**
   * Answers prompts in advance of the execution of the calling event
   * if the appropriate arguments have been set.  If no promptAnswers have been supplied, it does nothing.
   * 
   * @throws WebBeanException 
   * 
   * */
  
  static boolean AnswerPromptsInAdvance(PromptsBean promptsBean, RequestKeys keys, WebEvent callingEvent) throws WebException, WebBeanException
  {

    // Figure out which ones, if any, we have
    
    String[] fromArgs = getArgumentNames(callingEvent);
    
    if (fromArgs != null)
    {
      boolean hasAnswers = false;
      
      // Target names come from the prompts bean's own 8026 event, so each posted value is renamed
      // to that event's argument name at the same index.
      String[] toArgs = getArgumentNames(promptsBean.getWebEvent(8026));
      
      // Build a proxy request for the answer prompts event from the values that were posted.
      
      SimpleRequestKeys answerKeys = new SimpleRequestKeys();
      answerKeys.addEvent(8026);

      // The request is forwarded only if at least one slot has a posted value; a slot whose target
      // name is null would be copied under a null name.
      for (int i = 0; i < fromArgs.length; i++)
        if (fromArgs[i] != null && keys.getValueCount(fromArgs[i]) > 0)
        {
          answerKeys.copy(keys, fromArgs[i], toArgs[i]);
          hasAnswers = true;
        }


      // If we have some answers, process them.
      
      if (hasAnswers)
      {
        // Sealing makes further addEvent or copy calls throw, so the request cannot change while
        // it is handled.
        answerKeys.seal();
        return promptsBean.handleRequest(answerKeys);
      }
      else
        return true;
      
    }
    else
      return true;
    
  }
  
  
  /**
   * Returns null for a null woi. Otherwise it makes a ReportBean for type 3 and a DocumentBean for
   * any other type, and wires it to the parent's session, context, persist mode and name.
   */
  public static ObjectBean getObjectBean(WebObjectInfo woi, WebBean parent) throws WebBeanException
  {
    ObjectBean result = null;

    if (woi != null)
    {
      // assert information has been populated in bulk.
      
      if (!woi.isPopulated())
      {
        // Sets the populate flags before populate so that the needed information is fetched in one
        // call.
        woi.setFlags(74);
        try
        {
          woi.populate();
        }
        catch (WebObjectsException e)
        {
          throw new WebBeanException(e);
        }
      }
      
      
      if (woi.getType() == 3)
        result = (ObjectBean) BeanFactory.getInstance().newBean("ReportBean");
      else
        result = (ObjectBean) BeanFactory.getInstance().newBean("DocumentBean");
      
      result.setSessionInfo(parent.getSessionInfo());
      ((AbstractObjectBean)result)._objectInfo = woi;
      ((AbstractObjectBean)result).setXMLStatus(3);
      result.setBeanContext(parent.getBeanContext());
      result.setPersistMode(parent.getPersistMode());
      // The child name is derived from the parent name, so for example a parent "rb" gives
      // "rb_ob".
      result.setName(parent.getName() + "_ob");
      result.setParent(parent);
      
      
    }

    
    return result;
  }
  
  public static String getObjectTypeName(BeanContext bCon, WebObjectInfo woi)
  {
    return getObjectTypeName(bCon, woi.getType(), woi.getSubType());
  }

  /**
   * Returns null when there is no context or no message bundle. Type 55 needs subType to choose
   * between two labels, and unknown types log a warning and fall back to a generic label.
   */
  public static String getObjectTypeName(BeanContext bCon, int type, int subType)
  {
    String result = null;
    
    if (bCon != null && bCon.getMessages() != null)
    {
      // The result of this lookup is discarded.
      bCon.getMessages().getString("mstrWeb.4852");
        
        switch (type)
        {
          case 1:
            result = bCon.getMessages().getString("mstrWeb.1281");
            break;
            
          case 2:
            result = bCon.getMessages().getString("mstrWeb.1280");
            break;
            
          case 3:
            result = bCon.getMessages().getString("mstrWeb.3374");
            break;
            
          case 8:
           result = bCon.getMessages().getString("mstrWeb.3373");
           break;
            
          case 10:
            result = bCon.getMessages().getString("mstrWeb.4357");
            break;
          
          case 18:
            result = bCon.getMessages().getString("mstrWeb.3442");
            break;
            
          case 48:
            result = bCon.getMessages().getString("mstrWeb.5638");
            break;

          case 55:
            if (subType == 14081)
              result = bCon.getMessages().getString("mstrWeb.3375");
            else
              result = bCon.getMessages().getString("mstrWeb.3376");
            break;

          default:
            Log.logger.logp(Level.WARNING, CLASSNAME, "getObjectTypeName", "Unexpected object type " + type);
            result = bCon.getMessages().getString("mstrWeb.3377");
        }
    }
    
    return result;
  }
  
  
  /**
   * 
   * SimpleRequestKeys is a simple implementation of the RequestKeys object that allows
   * a request to be built programatically.  
   * It is used to build a request that is processed within the scope of the handleRequest method
   * 
   * @see com.ralrerix.web.beans.WebBeanUtils
   *
   ***********************************************************************************/ 
  
  public static class SimpleRequestKeys extends GenericRequestKeys
  {
    /**
     * Once set to true it is never cleared, so a sealed instance stays read-only.
     */
    boolean sealed = false;
    
    @Override
    protected void initializeRequestKeys()
    {
      // Marks the keys as initialized without reading anything, because all content is added
      // through addEvent and copy.
      setInitialized(true);
    }
    
    public void addEvent(int eventID) throws UnsupportedOperationException
    {
      if (sealed)
        throw new UnsupportedOperationException("Read only");
      
      // Registers the event ID under the URL event key, so that the handler treating these keys
      // dispatches to that event.
      add(GenericWebEvent.URL_EVENT_NAME, String.valueOf(eventID));
    }
    
    public void copy(RequestKeys fromKeys, String fromName, String toName)
      throws UnsupportedOperationException
    {
      if (sealed)
        throw new UnsupportedOperationException("Read only");
      
      // A null source name copies nothing, and a name with no values adds nothing; repeated values
      // are added in their original order.
      if (fromName != null)
      {
        int valueCount = fromKeys.getValueCount(fromName);
        
        for (int i = 0; i < valueCount; i++)
        {
          add(toName, fromKeys.getValue(fromName, i));
        }
      }
    }
    
    public void seal()
    {
      sealed = true;
    }
    
  }

}
