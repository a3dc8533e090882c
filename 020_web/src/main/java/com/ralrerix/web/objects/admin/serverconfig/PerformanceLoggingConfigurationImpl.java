package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation class for PerformanceLoggingConfiguration
 */
class PerformanceLoggingConfigurationImpl implements PerformanceLoggingConfiguration
{
   
   /* Private Instance Variables
    */
   private ServerMachineImpl         ownerMachine=null;
   private String                   destinationName=null;
   LogDestination                   logDestination=null;
   private boolean                  useDefault=false;
   private int                      frequency=0;
   private LogCategoriesImpl        categories=null;
   private boolean                  isDefault;
   private boolean                  isLoggingEnabled;
   /**
    * The classname, for logging purpose.
    */
   private static final String CLASSNAME =
      "com.ralrerix.web.objects.admin.serverconfig.PerformanceLoggingConfigurationImpl";
  
   /**
    * Categories with unsaved counter changes, keyed by category name, so a category touched many
    * times appears once in the delta sent by save.
    */
   private HashMap               changedCategoriesList;

   /**
    * Bit flags OR-ed into change_by; each marks one attribute that buildDeltaXML must emit. Values
    * are distinct powers of two so they combine, e.g. frequency plus destination gives 1|2 = 3.
    */
   private int CHANGE_BY_FREQUENCY=1;

   private int CHANGE_BY_DESTINATION=2;

   private int CHANGE_BY_USEDEFAULT=4;

   private int CHANGE_BY_COUNTERSTATUS=8;
   
   private int CHANGE_BY_LOGGING_ENABLED=16; 

   private int CHANGE_BY_LOG_STATS=32;

   private int CHANGE_BY_STATS_FREQUENCY=64;
   
   /**
    * Zero means nothing changed since the last load or save, and save then sends nothing to the
    * server.
    */
   private int                      change_by;

   private IntelligenceServerInstanceImpl ownerInstance; 

   private boolean isLogStatistics;

   private int statsFrequency;
   
   /**
    * A null instance makes this the machine-wide default configuration; otherwise it belongs to
    * that server instance.
    */
   PerformanceLoggingConfigurationImpl(ServerMachineImpl machine, IntelligenceServerInstanceImpl instance)
   {
      ownerMachine=machine;
      destinationName=null;
      frequency=500;
      useDefault=false;
      categories=new LogCategoriesImpl(this);
      ownerInstance=instance;
      // The default flag follows only from whether an instance was given and never changes
      // afterwards.
      isDefault=ownerInstance==null;
      logDestination=null;
      changedCategoriesList=new HashMap();
      change_by=0;
      isLoggingEnabled = true;
      isLogStatistics = false;
      statsFrequency = 500;
   }
   
   /**
    * Return a list of all the categories of performance counters.
    * This call is valid for both default and instance specific settings objects.
    * 
    * @return the collections of categories of performance counters
    */
   public LogCategories getCategories()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getCategories", "Property value", categories);
      }
      return categories;
   }
   
   /**
    * Turn on logging of the given performance counter.
    * This call is valid for both default and instance specific settings objects.  

    * @param categoryName the name of the performance counter category
    * @param counterName the name of the performance counter
    * @throws IllegalArgumentException
    */
   public void enableLogging(String categoryName, String counterName) throws java.lang.IllegalArgumentException
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "enableLogging", "ENTRY", new Object[]{categoryName, counterName});
      }
      try {
         // The lookups throw IllegalArgumentException for an unknown name. The cast assumes every
         // counter in this collection is a LogCounterImpl.
         LogCategory category=categories.getItemByName(categoryName);
         LogCounterImpl counter=(LogCounterImpl)category.getItemByName(counterName);
         counter.setLoggingEnabled(true);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "enableLogging", "RETURN");
         }
      }

   }

   /**
    * Turn off logging of the given performance counter.
    * This call is valid for both default and instance specific settings objects.  

    * @param categoryName the name of the performance counter category
    * @param counterName the name of the performance counter
    * @throws IllegalArgumentException
    */   
   public void disableLogging(String categoryName, String counterName) throws java.lang.IllegalArgumentException
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "disableLogging", "ENTRY", new Object[]{categoryName, counterName});
      }
      try {
         LogCategory category=categories.getItemByName(categoryName);
         LogCounterImpl counter=(LogCounterImpl)category.getItemByName(counterName);
         counter.setLoggingEnabled(false);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "disableLogging", "RETURN");
         }
      }
   }

   /**
    * Turn on persisting the given performance counter to statistics.
    * This call is valid for both default and instance specific settings objects.  

    * @param categoryName the name of the performance counter category
    * @param counterName the name of the performance counter
    * @throws IllegalArgumentException
    */
   public void enableLogStats(String categoryName, String counterName) throws java.lang.IllegalArgumentException
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "enableLogStats", "ENTRY", new Object[]{categoryName, counterName});
      }
      try {
         LogCategory category=categories.getItemByName(categoryName);
         LogCounterImpl counter=(LogCounterImpl)category.getItemByName(counterName);
         counter.setPersistToStatistics(true);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "enableLogStats", "RETURN");
         }
      }
   }

   /**
    * Turn off persisting the given performance counter to statistics.
    * This call is valid for both default and instance specific settings objects.  

    * @param categoryName the name of the performance counter category
    * @param counterName the name of the performance counter
    * @throws IllegalArgumentException
    */   
   public void disableLogStats(String categoryName, String counterName) throws java.lang.IllegalArgumentException
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "disableLogStats", "ENTRY", new Object[]{categoryName, counterName});
      }
      try {
         LogCategory category=categories.getItemByName(categoryName);
         LogCounterImpl counter=(LogCounterImpl)category.getItemByName(counterName);
         counter.setPersistToStatistics(false);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "disableLogStats", "RETURN");
         }
      }
   }

   /**
    * Return the PC logging frequency.
    */
   public int getLoggingFrequency()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getLoggingFrequency", "Property value", String.valueOf(frequency));
      }
      return frequency;
   }

   /**
    * Set the PC logging frequency.
    */
   public void setLoggingFrequency(int frequency)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setLoggingFrequency", "Property value", String.valueOf(frequency));
      }
      // The flag is set only when the value really differs, so setting the current value again
      // adds nothing to the delta.
      if (this.frequency != frequency) {
         this.frequency = frequency;
         this.change_by |= CHANGE_BY_FREQUENCY;
      }
   }
   
   public void setStatsFrequency(int statsFrequency)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setStatsFrequency", "Property value", String.valueOf(statsFrequency));
      }
      if (this.statsFrequency != statsFrequency) {
         this.statsFrequency = statsFrequency;
         this.change_by |= CHANGE_BY_STATS_FREQUENCY;
      }
   }
   
   /**
    * Return the object to log destination. We use this  object  to set
    * it as the log destination on the server.
    */
   public LogDestination getDestination() throws ServerConfigException
   {
      // The destination is resolved lazily by name on first request and cached; an empty or null
      // name leaves the result null.
      if ((logDestination==null)&&(destinationName!=null)&&(destinationName.length()>0))
      {
         // Resolution needs the machine's instances list; if that is null, logDestination stays
         // null and the lookup is tried again on the next call.
         IntelligenceServerInstancesImpl instances=(IntelligenceServerInstancesImpl)ownerMachine.getInstancesInternal(1);
         if (instances!=null)
            logDestination=instances.getLogDestinations().getItemByName(destinationName);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getDestination", "Property value", logDestination);
      }
      return logDestination;
   }
   
   /**
    * Set the PC logging to default or not. If set to default, the sever
    * will use all it's default attributes.
    */
   public void setUseDefault(boolean bUseDefault)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setUseDefault", "Property value", String.valueOf(bUseDefault));
      }
      if (useDefault != bUseDefault) {
         useDefault = bUseDefault;
         this.change_by |= CHANGE_BY_USEDEFAULT;
      }
   }
   
   /**
    * Return true if PC logging default is used. Otherwise, return false.
    */
   public boolean getUseDefault()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getUseDefault", "Property value", String.valueOf(useDefault));
      }
      return useDefault;
   }
   
   /**
    * Save the performance configuration using the passed parameter to indicate if the 
    * settings should be automatically sent to a running instance.
    */
   public void save(boolean refreshRunningInstance) throws ServerConfigException
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "save", "ENTRY", String.valueOf(refreshRunningInstance));
      }
      String configXML=null;
      try 
      {
         // Only changed attributes and categories are sent; with no pending change, save performs
         // no server call even when refreshRunningInstance is true.
         if (change_by>0)
         {
            configXML=buildDeltaXML(refreshRunningInstance);
            // Default settings go to the server-wide configuration, instance settings to the named
            // instance.
            if (isDefault)
               ownerMachine.getBridge().SetServerConfiguration(ownerMachine.getMachineName(),ServerMachineImpl.convertIntToServerName(1),configXML);
            else
               ownerMachine.getBridge().SetServerInstanceConfiguration(ownerMachine.getMachineName(),ServerMachineImpl.convertIntToServerName(1),ownerInstance.getName(),configXML);
            // Change records are cleared only after the server call returns; if the bridge throws,
            // the flags survive so a later save resends the same delta.
            resetChangesRecords();
         }
      } catch (ServerControlException e) {
         throw new ServerConfigException(e);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "save", "RETURN");
         }
      }
   }

   private void resetChangesRecords()
   {
      change_by=0;
      Iterator iterator=changedCategoriesList.values().iterator();
      while (iterator.hasNext()) ((LogCategoryImpl)iterator.next()).resetChangesRecords();
      changedCategoriesList.clear();
   }
   
   private String buildDeltaXML(boolean refreshRunningInstance)
   {
      XMLBuilder builder=new XMLBuilder();
      builder.addChild("configuration");
      // The "n" attribute identifies the target instance; the default configuration omits it.
      if (ownerInstance!=null) builder.addAttribute("n",ownerInstance.getName());
      builder.addChild("performance_counters");
      if ((change_by&CHANGE_BY_FREQUENCY)==CHANGE_BY_FREQUENCY)
         builder.addAttribute("frequency",frequency);
      if ((change_by&CHANGE_BY_USEDEFAULT)==CHANGE_BY_USEDEFAULT)
         builder.addAttribute("pru",useDefault?"1":"0");
      if ((change_by&CHANGE_BY_DESTINATION)==CHANGE_BY_DESTINATION)
         builder.addAttribute("log_destination",destinationName);
      if ((change_by&CHANGE_BY_LOGGING_ENABLED)==CHANGE_BY_LOGGING_ENABLED)
         builder.addAttribute("persist_perf_counter",isLoggingEnabled?"1":"0");
      if ((change_by&CHANGE_BY_LOG_STATS)==CHANGE_BY_LOG_STATS)
         builder.addAttribute("log_statistics",isLogStatistics?"1":"0");
      if ((change_by&CHANGE_BY_STATS_FREQUENCY)==CHANGE_BY_STATS_FREQUENCY)
         builder.addAttribute("stats_frequency",statsFrequency);
      if (refreshRunningInstance) builder.addAttribute("refresh_running_instance","1");
      // Category deltas are nested inside performance_counters only when at least one counter
      // changed.
      if ((change_by&CHANGE_BY_COUNTERSTATUS)==CHANGE_BY_COUNTERSTATUS)
      {
         Iterator iterator=changedCategoriesList.values().iterator();
         while (iterator.hasNext()) ((LogCategoryImpl)iterator.next()).buildDeltaXML(builder);
      }
      // Closing from the root also closes the open performance_counters element.
      builder.closeElements("configuration",true);
      return builder.getBuffer().toString();
   }
   /**
    * Save the performance configuration.
    * However, to have these changes take effect, the instance must be restarted.
    * If this object is an instance level config and the instance is currently running
    * these changes will not be reflected.
    * If you want these changes to take effect without having to restart the instance
    * use save(boolean) instead.
    */
   public void save() throws ServerConfigException
   {
      save(false);
   }

   public boolean isDefault()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "isDefault", "Property value", String.valueOf(isDefault));
      }
      return isDefault;
   }
   
   public void setDestination(LogDestination logDestination)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setDestination", "Property value", logDestination);
      }
      // Identity comparison: an equal but distinct destination object still counts as a change. A
      // null argument that differs from the current one throws NullPointerException at getName.
      if (this.logDestination != logDestination) {
         this.logDestination=logDestination;
         change_by|=CHANGE_BY_DESTINATION;
         destinationName=logDestination.getName();
      }
   }
   
   /* --- XML handlers --- */
   void handlePerformanceCountersXML(SAXSupport parser, String ns, Attributes atts)
   {
      // Parsing a server response overwrites local values without touching change_by, so loaded
      // values are not sent back as changes.
      destinationName=atts.getValue("log_destination");
      // The frequency attribute must be present and numeric, or parseInt throws
      // NumberFormatException.
      frequency=Integer.parseInt(atts.getValue("frequency"));
      isLoggingEnabled=("1".equals(atts.getValue("persist_perf_counter")));
      isLogStatistics=("1".equals(atts.getValue("log_statistics")));
      String temp = atts.getValue("stats_frequency");
      // stats_frequency is optional; when absent the previous value, 500 from construction, is
      // kept.
      if (StringUtils.isNotEmpty(temp))
         statsFrequency = Integer.parseInt(atts.getValue("stats_frequency"));
      // The default configuration always reports useDefault as true whatever pru says; only
      // instance settings read pru.
      if (!isDefault)
         useDefault=("1".equals(atts.getValue("pru")));
      else useDefault=true;
      // Creating the handler registers it with the parser, which then delivers the nested cat
      // elements to it.
      new PerformanceCountersHandler(parser);
   }
   private class PerformanceCountersHandler extends AbstractHandler
   {
      PerformanceCountersHandler(SAXSupport parser)
      {
         super(parser);
         // Categories are rebuilt from the XML, so any earlier list is discarded before parsing.
         categories.clear();
      }
      protected void doStartElement(String ns, String ln, String qn, AttributesXt atts) throws SAXException
      {
         // Only direct children named cat become categories; deeper elements are left to each
         // category's own handler.
         if ((depth==1)&&(ln.equals("cat")))
            ((LogCategoryImpl)categories.add(atts.getValue("n"))).handleCategoryXML(parser);
      }
      protected void doEndElement(String ns, String ln, String qn) throws SAXException
      {
      }
   }
  
   void addToChangedList(LogCategoryImpl category)
   {
      changedCategoriesList.put(category.getName(),category);
      change_by|=CHANGE_BY_COUNTERSTATUS;
   }

   void removeFromChangedList(LogCategoryImpl category)
   {
      changedCategoriesList.remove(category.getName());
      // The counter-status flag is cleared only when no changed category remains, so other pending
      // categories still get saved.
      if (changedCategoriesList.isEmpty()) change_by&=(~CHANGE_BY_COUNTERSTATUS);
   }

   boolean existsInChangedList(LogCategoryImpl category)
   {
      return (changedCategoriesList.containsKey(category.getName()));
   }
   
   public String toString()
   {
      StringBuffer sb = new StringBuffer("LoggingConfig:");
      if (isDefault)
         sb.append("default");
      else if (ownerInstance!=null)
         sb.append(ownerInstance.name);
      return sb.toString();
   }
   
   public boolean isLoggingEnabled()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "isLoggingEnabled", "Property value", String.valueOf(isLoggingEnabled));
      }
      return isLoggingEnabled;
   }
   
   public void setLoggingEnabled(boolean isLoggingEnabled)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setLoggingEnabled", "Property value", String.valueOf(isLoggingEnabled));
      }
      if (this.isLoggingEnabled != isLoggingEnabled) {
         this.isLoggingEnabled=isLoggingEnabled;
         change_by|=CHANGE_BY_LOGGING_ENABLED;
      }
   }

   public void setLogStatistics(boolean isLogStatistics) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setLogStatistics", "Property value", String.valueOf(isLogStatistics));
      }
      if (this.isLogStatistics != isLogStatistics) {
         this.isLogStatistics = isLogStatistics;
         change_by |= CHANGE_BY_LOG_STATS;
      }
   }
   
   public void refreshServerConfiguration() throws ServerConfigException
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "refreshServerConfiguration", "ENTRY");
      }
      try {
         String configXML=null;
         // A refresh targets a running instance, so it is rejected for the default configuration.
         if ((isDefault)||(ownerInstance==null))
            throw new UnsupportedOperationException("refreshServerConfiguration must be called on a PerformanceLoggingConfiguration object associated with a server instance.");
         XMLBuilder builder = new XMLBuilder();
         builder.addChild("configuration");
         builder.addAttribute("n",ownerInstance.getName());
         builder.addChild("performance_counters");
         // This sends only the refresh request, without any pending changes, and leaves change_by
         // untouched.
         builder.addAttribute("refresh_running_instance","1");
         builder.closeElements("configuration",true);
         configXML=builder.getBuffer().toString();
         ownerMachine.getBridge().SetServerInstanceConfiguration(ownerMachine.getMachineName(),ServerMachineImpl.convertIntToServerName(1),ownerInstance.getName(),configXML);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "refreshServerConfiguration", "RETURN");
         }
      }
   }
   
   public int getStatsFrequency()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getStatsFrequency", "Property value", Integer.valueOf(statsFrequency));
      }
      return statsFrequency;
   }

   public boolean isLogStatistics() 
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "isLogStatistics", "Property value", String.valueOf(isLogStatistics));
      }
      return isLogStatistics;
   }
}
