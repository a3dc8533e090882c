package com.ralrerix.web.beans;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebContentStatement;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebScheduleSource;
import com.ralrerix.web.objects.WebScheduleTrigger;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupBys;
import java.util.StringTokenizer;

class RWEventHandlerImpl extends ObjectEventHandlerImpl implements EnumRWBeanEvents, EnumViewBeanEvents

{
  private RequestKeys keys = null;
  private boolean partialDisplayEvent = false;

  private boolean handleSaveSchedule(RWBean rwBean, WebEvent webevent)
    throws WebObjectsException, WebException, WebBeanException
  {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveSchedule");
      }
      String strScheduleObjId = webevent.getArgumentValue(2048048);
      String strReuseExecution = webevent.getArgumentValue(2048049);
      String strDeleteOnConflict = webevent.getArgumentValue(2048050);
      String iExecutionFlags = webevent.getArgumentValue(2048108);

      String strMobileEnable = webevent.getArgumentValue(5120016);
      
      boolean bReuseExecution = false;
      boolean bDeleteOnConflict = false;

      boolean bMobileEnable = false;

      // The trigger ID is mandatory and is checked before any other argument is used, so a missing
      // trigger fails before any schedule object is created.
      if ((strScheduleObjId == null) || (strScheduleObjId.length() == 0)) {
        WebException e = new WebException("A valid trigger needs to be specified before the schedule can be saved");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveSchedule", "EXCEPTION", e);
        throw e;
      }
      // Only the exact string "1" turns these options on; "true" or "yes" leave them false.
      if ("1".equals(strReuseExecution)) {
        bReuseExecution = true;
      }
      if ("1".equals(strDeleteOnConflict)) {
        bDeleteOnConflict = true;
      }
      // The mobile flag accepts "1", "checked" or "on", so both plain values and HTML checkbox
      // submissions enable it. Any other value, including null, leaves it off.
      if (("1".equals(strMobileEnable)) || ("checked".equals(strMobileEnable)) || ("on".equals(strMobileEnable)))
      {
        bMobileEnable = true;
      }

      WebScheduleTrigger trigger = (WebScheduleTrigger)getObjectsFactory().getObjectSource().getObject(strScheduleObjId, 51, false);

      // createNewSchedule may return null; in that case nothing is configured or saved, yet the
      // method still returns true.
      WebSchedule schedule = rwBean.getRWInstance().createNewSchedule(trigger);
      if (schedule != null) {
        WebContentStatement wcs = (WebContentStatement)schedule.getRequest().getStatement();
        wcs.setReuseMessage(bReuseExecution);

        // Execution flags are optional; a non-numeric value aborts the save with a WebException
        // instead of being ignored.
        if ((iExecutionFlags != null) && (iExecutionFlags.length() > 0)) {
          try {
            wcs.setExecutionFlags(Integer.parseInt(iExecutionFlags));
          } catch (NumberFormatException ex) {
            throw new WebException(ex);
          }
        }
        // Mobile delivery is only ever switched on here, never explicitly off, so the statement
        // keeps whatever default it was created with.
        if (bMobileEnable) {
          wcs.setMobileEnabled(true);
        }
        try {
          schedule.save();
        } catch (WebObjectsException e) {
          // On the error code checked below, a conflicting schedule is replaced only when the
          // delete-on-conflict argument was "1": the existing one is deleted and the save retried
          // once. A second failure propagates as a WebObjectsException, not wrapped. Any other
          // error code is always wrapped in a WebException.
          if (e.getErrorCode() == -2147074340) {
            if (bDeleteOnConflict) {
              schedule.delete();

              schedule.save();
            } else {
              throw new WebException(e);
            }
          } else {
            throw new WebException(e);
          }
        }
      }
      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveSchedule", String.valueOf(correct));
      }
    }
    return correct;
  }

  private boolean handleInitializeFromSchedule(RWBean rwBean, WebEvent webevent) throws WebObjectsException, WebBeanException, WebException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSchedule");
      }
      String targetObjId = webevent.getArgumentValue(2048057);

      // When no target ID is passed, the bean's own object ID is used. Any failure while reading
      // it is swallowed so the single "Target ID missing" check below reports it.
      if ((targetObjId == null) || (targetObjId.length() == 0)) {
        try {
          targetObjId = rwBean.getObjectID();
        } catch (Exception exTarget) {
          // fall through to the missing target check below
        }
        if ((targetObjId == null) || (targetObjId.length() == 0)) {
          WebException e = new WebException("Target ID missing");
          Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSchedule", "EXCEPTION", e);
          throw e;
        }

      }

      String strScheduleObjId = webevent.getArgumentValue(2048048);
      if ((strScheduleObjId == null) || (strScheduleObjId.length() == 0)) {
        WebException e = new WebException("Trigger ID missing");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSchedule", "EXCEPTION", e);
        throw e;
      }

      WebScheduleSource scheduleSource = rwBean.getSessionInfo().getFactory().getScheduleSource();
      WebObjectSource objectSourceForContent = rwBean.getSessionInfo().getFactory().getObjectSource();
      // The target is looked up as type 55 and the trigger as type 51; the user schedule combining
      // both initializes the bean.
      rwBean.initializeFromSchedule(scheduleSource.getUserSchedule(objectSourceForContent.getObject(targetObjId, 55), (WebScheduleTrigger)objectSourceForContent.getObject(strScheduleObjId, 51), true));

      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSchedule", String.valueOf(correct));
      }
    }
    return correct;
  }

  /**
   * Builds a subscription helper bound to this document instance. The mode selects the delivery
   * kind: 1 for email, 2 for file, 4 for print, as passed by the save handlers below.
   */
  private SubscriptionEventHelper getSubscriptionHelper(RWBean reportBean, int iSubscriptionMode) throws WebObjectsException, WebBeanException, WebException
  {
    SubscriptionEventHelper seh = new SubscriptionEventHelper(getObjectsFactory());
    seh.setSubscriptionContent(reportBean.getRWInstance(), iSubscriptionMode);
    return seh;
  }

  private boolean handleSaveFileSubscription(RWBean reportBean, WebEvent webevent) throws WebObjectsException, WebException, WebBeanException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveFileSubscription");
      }
      SubscriptionEventHelper seh = getSubscriptionHelper(reportBean, 2);
      // The result of the helper's save becomes the return value, so a false from saveSubscription
      // is reported to the caller as-is.
      correct = seh.saveSubscription(new RWFileSubscriptionConfig(webevent));
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveFileSubscription", String.valueOf(correct));
      }
    }
    return correct;
  }

  private boolean handleSavePrintSubscription(RWBean reportBean, WebEvent webevent) throws WebObjectsException, WebException, WebBeanException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSavePrintSubscription");
      }
      SubscriptionEventHelper seh = getSubscriptionHelper(reportBean, 4);
      correct = seh.saveSubscription(new RWPrintSubscriptionConfig(webevent));
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSavePrintSubscription", String.valueOf(correct));
      }
    }

    return correct;
  }

  private boolean handleSaveEmailSubscription(RWBean reportBean, WebEvent webevent) throws WebObjectsException, WebException, WebBeanException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveEmailSubscription");
      }
      SubscriptionEventHelper seh = getSubscriptionHelper(reportBean, 1);
      correct = seh.saveSubscription(new RWEmailSubscriptionConfig(webevent));
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveEmailSubscription", String.valueOf(correct));
      }
    }

    return correct;
  }

  private boolean handleInitializeFromSubscription(RWBean rwBean, WebEvent webevent) throws WebObjectsException, WebBeanException, WebException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSubscription");
      }
      String strSubID = webevent.getArgumentValue(2048058);

      // A subscription ID is required; unlike the schedule target there is no fallback to the
      // bean's current object.
      if ((strSubID == null) || (strSubID.length() == 0)) {
        WebException e = new WebException("Target ID missing");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSubscription", "EXCEPTION", e);
        throw e;
      }

      rwBean.initializeFromSubscription((WebSubscription)rwBean.getSessionInfo().getFactory().getSubscriptionsSource().getObject(strSubID, 1018, true));
      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleInitializeFromSubscription", String.valueOf(correct));
      }
    }
    return correct;
  }

  @Override
  public int getHandlerType()
  {
    return 2048;
  }

  /**
   * Sets what the bean should execute from the event arguments, then applies execution options and
   * answers prompts in advance. The return value is the result of the prompt answering, not of the
   * identification step.
   */
  private boolean handleExecuteEvent(RWBeanImpl rwBean, WebEvent webevent) throws WebException, WebBeanException, WebObjectsException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleExecuteEvent", "ENTRY");
      }
      setExecutionMode(rwBean, webevent);
      // Defaults to 55 when the argument is absent, which takes the default branch; only type 3
      // converts a report into a document.
      int executionType = getIntValue(webevent, 2048009, 55);
      String strMessageID = webevent.getArgumentValue(2048002);
      switch (executionType) {
      case 3:
      {
        // conversion of a report into a document
        if (StringUtils.isNotEmpty(strMessageID)) {
          int stateID = getIntValue(webevent, 2048143, -1);
          rwBean.getReport2RWSettings().setMessageID(strMessageID);
          rwBean.getReport2RWSettings().setStateID(stateID);
        } else {
          String strReportID = webevent.getArgumentValue(2048001);
          if (!StringUtils.isNotEmpty(strReportID)) {
            WebException e = new WebException("For report conversion, please specify either a valid report ID, or message ID + state ID.");
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleExecuteEvent", "EXCEPTION", e);
            throw e;
          }
          rwBean.getReport2RWSettings().setReportID(strReportID);
          String strCreationFlags = webevent.getArgumentValue(2048209);
          String strTemplateID = webevent.getArgumentValue(2048210);
          if (StringUtils.isNotEmpty(strCreationFlags)) {
            // Unlike execution flags on schedules, unparseable creation flags are only logged and
            // the conversion continues without them.
            try {
              rwBean.getReport2RWSettings().setCreationFlags(Integer.parseInt(strCreationFlags));
            } catch (NumberFormatException ex) {
              Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleExecuteEvent", "EXCEPTION", ex);
            }
          }
          if (StringUtils.isNotEmpty(strTemplateID)) {
            rwBean.getReport2RWSettings().setTemplateID(strTemplateID);
          }
        }
        String strViewMode = webevent.getArgumentValue(4115);
        if (StringUtils.isNotEmpty(strViewMode)) {
          // This parse is not guarded, so a non-numeric view mode propagates NumberFormatException
          // out of the handler.
          rwBean.getReport2RWSettings().setDisplayMode(ViewDisplayModeHelper.view2DisplayMode(Integer.parseInt(strViewMode)));
        }
        break;
      }
      default:
      {
        // Precedence is message ID, then object ID, then object name; the first non-empty one is
        // applied and the rest are ignored.
        if ((strMessageID != null) && (strMessageID.length() > 0)) {
          rwBean.setMessageID(strMessageID);
          break;
        }
        String strObjectID = webevent.getArgumentValue(2048001);
        if ((strObjectID != null) && (strObjectID.length() > 0)) {
          rwBean.setObjectID(strObjectID);
          break;
        }
        String strObjectName = webevent.getArgumentValue(2048020);
        if ((strObjectName != null) && (strObjectName.length() > 0)) {
          rwBean.setObjectName(strObjectName);
          break;
        }
        // Reached only when the event supplies none of the three. It fails only if the bean was
        // not already identified by an earlier request, so re-executing a known bean needs no
        // arguments.
        if (StringUtils.isEmpty(rwBean.getObjectID()) && StringUtils.isEmpty(rwBean.getMessageID())
            && StringUtils.isEmpty(rwBean.getObjectName())) {
          WebException e = new WebException("Please specify either a valid document ID, document name or a message ID.");
          Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleExecuteEvent", "EXCEPTION", e);
          throw e;
        }
        break;
      }
      }
      // Max wait, polling frequency and visualization view mode are optional, and non-numeric
      // values are silently dropped, keeping the bean's previous setting.
      String strMaxWait = webevent.getArgumentValue(2048093);
      if (!StringUtils.isEmpty(strMaxWait)) {
        try {
          rwBean.setMaxWait(Integer.parseInt(strMaxWait));
        } catch (NumberFormatException ex) {
          // invalid values are ignored
        }
      }
      String strPollingFrequency = webevent.getArgumentValue(2048094);
      if (!StringUtils.isEmpty(strPollingFrequency)) {
        try {
          rwBean.setPollingFrequency(Integer.parseInt(strPollingFrequency));
        } catch (NumberFormatException ex) {
          // invalid values are ignored
        }
      }
      String strVisualizationViewMode = webevent.getArgumentValue(2048109);
      if (StringUtils.isNotEmpty(strVisualizationViewMode)) {
        try {
          rwBean.setVisualizationViewMode(Integer.parseInt(strVisualizationViewMode));
        } catch (NumberFormatException ex) {
          // invalid values are ignored
        }
      }
      boolean bFreshExecution = WebEventUtils.getBooleanValue(webevent, 2048060, false);
      boolean bUseDefaultPromptAnswers = WebEventUtils.getBooleanValue(webevent, 2048103, false);
      // These flags are set on the shared document source, not on the bean, so they affect later
      // executions through the same factory as well.
      getObjectsFactory().getRWSource().setFreshDocumentExecution(bFreshExecution);
      getObjectsFactory().getRWSource().setUseDefaultPromptAnswers(bUseDefaultPromptAnswers);
      ReportEventHandlerImpl.setSaveToInboxFlagForPreAnswerPrompts(rwBean);
      correct = WebBeanUtils.AnswerPromptsInAdvance(rwBean.getPromptsBean(), keys, webevent);
      String strPartialDisplayUnits = webevent.getArgumentValue(2048214);
      if (StringUtils.isNotEmpty(strPartialDisplayUnits)) {
        // The flag is set once any units arrive and is never reset inside this method, so it stays
        // true for later events handled by this instance.
        partialDisplayEvent = true;
        // units are separated by the record separator character
        StringTokenizer tokenizer = new StringTokenizer(strPartialDisplayUnits, "\u001e");
        while (tokenizer.hasMoreTokens()) {
          rwBean.addPartialDisplayUnit(tokenizer.nextToken());
        }
      }
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleExecuteEvent", "RETURN", String.valueOf(correct));
      }
    }
    return correct;
  }

  private boolean handleAddGroup(RWBeanImpl rwBean, WebEvent webevent) throws WebObjectsException, WebBeanException, WebException {
    boolean correct = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddGroup", "ENTRY");
      }
      String strKey = webevent.getArgumentValue(2048006);
      String strParam1 = webevent.getArgumentValue(2048036);
      String strParam2 = webevent.getArgumentValue(2048037);
      String strParam3 = webevent.getArgumentValue(2048038);
      String strParam4 = webevent.getArgumentValue(2048039);
      String strParam5 = webevent.getArgumentValue(2048040);
      String strObjectID = webevent.getArgumentValue(2048004);
      int objectType = getIntValue(webevent, 2048005);
      String strSubType = webevent.getArgumentValue(2048106);
      int subType = -1;
      // A missing subtype means -1, selecting the two-argument lookup. A non-numeric value throws
      // NumberFormatException.
      if (!StringUtils.isEmpty(strSubType)) {
        subType = Integer.parseInt(strSubType);
      }
      RWDefinition definition = getDefinition(rwBean);
      String strDataSetID = webevent.getArgumentValue(2048031);
      // The default dataset is switched before the group-by is added, so the new grouping resolves
      // against the requested dataset.
      if (StringUtils.isNotEmpty(strDataSetID)) {
        getDefinition(rwBean).getDataSets().setDefault(strDataSetID);
      }
      RWGroupBys groupBys = definition.getGroupBys();
      WebObjectInfo objectInfo;
      if (subType == -1) {
        objectInfo = rwBean.getWebObjectsFactory().getObjectSource().getObject(strObjectID, objectType);
      } else {
        objectInfo = rwBean.getWebObjectsFactory().getObjectSource().getObject(strObjectID, objectType, subType);
      }
      // Any existing grouping on the same object is removed first, so an object appears at most
      // once among the group-bys. Re-adding it replaces it with the new key and parameters.
      removeGroupBy(groupBys, objectInfo);
      RWGroupBy groupBy = groupBys.add(objectInfo, strKey, strParam1, strParam2, strParam3, strParam4, strParam5);
      // A fresh group-by gets the default sort for its target.
      addDefaultSort(groupBy.getUnit().getTarget(), groupBy.getSorts(), "");
      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddGroup", "RETURN", String.valueOf(correct));
      }
    }
    return correct;
  }

  /**
   * Removes every group-by whose unit targets the given object; group-bys without a unit are
   * skipped. The index still advances after a removal, so the element that shifts into the removed
   * slot is not examined in this pass.
   */
  void removeGroupBy(RWGroupBys groupBys, WebObjectInfo objectInfo)
  {
    for (int i = 0; i < groupBys.size(); i++) {
      RWGroupBy groupBy = groupBys.get(i);
      if ((groupBy.getUnit() != null) && ((Object)objectInfo).equals(groupBy.getUnit().getTarget())) {
        groupBys.removeByKey(groupBy.getKey());
      }
    }
  }

  private boolean handleRemoveGroup(RWBeanImpl rwBean, WebEvent webevent) throws WebObjectsException, WebBeanException {
    boolean correct = false;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveGroup", "ENTRY");
    }
    try {
      String strKey = webevent.getArgumentValue(2048006);
      getDefinition(rwBean).getGroupBys().removeByKey(strKey);
      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveGroup", "RETURN", String.valueOf(correct));
      }
    }
    return correct;
  }

  private boolean handleMoveGroup(RWBeanImpl rwBean, WebEvent webevent) throws WebObjectsException, WebBeanException {
    boolean correct = false;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleMoveGroup", "ENTRY");
    }
    try {
      String strKey = webevent.getArgumentValue(2048006);
      String strPosition = webevent.getArgumentValue(2048036);
      // The position is passed through as a string; interpreting it is left to moveByKey.
      getDefinition(rwBean).getGroupBys().moveByKey(strKey, strPosition);
      correct = true;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleMoveGroup", "RETURN", String.valueOf(correct));
      }
    }
    return correct;
  }

  /**
   * Print subscription settings read straight from the event. Each getter returns the raw argument
   * string, or null when absent, and leaves parsing to the subscription helper.
   */
  private class RWPrintSubscriptionConfig extends RWEventHandlerImpl.RWSubscriptionConfig
          implements PrintSubscriptionConfig
  {
    RWPrintSubscriptionConfig(WebEvent paramWebEvent)
    {
      super(paramWebEvent);
    }

    public String getCopies()
    {
      return this.event.getArgumentValue(2048082);
    }

    public String getIsCollated()
    {
      return this.event.getArgumentValue(2048084);
    }

    public String getIsPortrait()
    {
      return this.event.getArgumentValue(2048083);
    }

    public String getPrintAll()
    {
      return this.event.getArgumentValue(2048097);
    }

    public String getRangeStart()
    {
      return this.event.getArgumentValue(2048085);
    }

    public String getRangeEnd()
    {
      return this.event.getArgumentValue(2048086);
    }

    public String getNotificationAddressID()
    {
      return this.event.getArgumentValue(2048090);
    }

    public String getNotificationAddressValue()
    {
      return this.event.getArgumentValue(2048091);
    }

    public String getNotificationDeviceID()
    {
      return this.event.getArgumentValue(2048096);
    }
  }

  /**
   * File subscription settings; the notification getters read the same arguments as the print
   * configuration.
   */
  private class RWFileSubscriptionConfig extends RWEventHandlerImpl.RWSubscriptionConfig
          implements FileSubscriptionConfig
  {
    RWFileSubscriptionConfig(WebEvent paramWebEvent)
    {
      super(paramWebEvent);
    }

    public String getFileName()
    {
      return this.event.getArgumentValue(2048081);
    }

    public String getNotificationAddressID()
    {
      return this.event.getArgumentValue(2048090);
    }

    public String getNotificationAddressValue()
    {
      return this.event.getArgumentValue(2048091);
    }

    public String getNotificationDeviceID()
    {
      return this.event.getArgumentValue(2048096);
    }

    public String getZip()
    {
      return this.event.getArgumentValue(2048063);
    }
  }

  /**
   * Email subscription settings. The zip option shares its argument with the file configuration.
   */
  private class RWEmailSubscriptionConfig extends RWEventHandlerImpl.RWSubscriptionConfig
          implements EmailSubscriptionConfig
  {
    RWEmailSubscriptionConfig(WebEvent paramWebEvent)
    {
      super(paramWebEvent);
    }

    @Override
    public String getAddressID()
    {
      return this.event.getArgumentValue(2048051);
    }

    public String getDeviceID() {
      return this.event.getArgumentValue(2048056);
    }

    public String getSubject() {
      return this.event.getArgumentValue(2048053);
    }

    public String getZip()
    {
      return this.event.getArgumentValue(2048063);
    }
  }
}
