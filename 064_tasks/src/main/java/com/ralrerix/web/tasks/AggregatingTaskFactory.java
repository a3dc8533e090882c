/*
 * Builds a task registry from a configuration file and answers task lookups first from its own
 * entries, then from a chain of delegate factories created from the same file. init resolves the
 * file path either from a container init parameter or from a "file" factory parameter.
 * loadConfigurationFile then fills taskInfos, the user and admin ID lists, isPrivate and
 * taskFactoryChain. newTask creates locally registered tasks by reflection and otherwise asks each
 * delegate in turn, and getRegisteredTaskIDList merges IDs by category and sorts them. The
 * collections are created only by loadConfigurationFile, so init must run before any other method.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.FilePathHelper;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebPrivilegesExpression;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.config.AggregatingTaskFactoryConfig;
import com.ralrerix.web.tasks.config.TaskFactoryInfo;
import com.ralrerix.web.tasks.config.TaskFactoryList;
import com.ralrerix.web.tasks.config.TaskFactoryParam;
import com.ralrerix.web.tasks.config.TaskFactoryParamList;
import com.ralrerix.web.tasks.config.TaskInfo;
import com.ralrerix.web.tasks.config.TasksList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  A TaskFactory used to aggregate Tasks instances from multiple, delegate TaskFactory instances.
 */
public class AggregatingTaskFactory implements TaskFactory
{
  /**
   * Name of the init parameter holding the configuration file.
   */
  public static final String INIT_PARAM_TASK_FACTORY_CONFIG = "aggregatingTaskFactoryConfig";

  /**
   * Name of the init parameter holding the default location of server configuration files.
   */
  public static final String INIT_PARAM_SERVER_CONFIG_FILES_DEFAULT_LOCATION = "serverConfigFilesDefaultLocation";

  private static final String CLASS_NAME = "com.ralrerix.web.tasks.AggregatingTaskFactory";
  /**
   * Keyed by each task's registerAs name, so a later entry with the same name replaces an earlier
   * one.
   */
  private Map<String, TaskInfo> taskInfos;
  private List<String> userTaskIDs;
  /**
   * Besides local admin tasks, this list also receives each delegate's ADMIN IDs at load time.
   */
  private List<String> adminTaskIDs;
  private List<TaskFactory> taskFactoryChain;
  private boolean isPrivate = false;

  @Override
  public void init(ContainerServices ctx)
  {
    // Without factory info, the path comes from the container's init parameter instead of a "file"
    // parameter.
    init(ctx, null);
  }

  @Override
  public void init(ContainerServices ctx, TaskFactoryInfo aggregatingTaskFactoryInfo)
  {
    String configFile = null;

    if (aggregatingTaskFactoryInfo == null)
    {
      configFile = ctx.getInitParameter(INIT_PARAM_TASK_FACTORY_CONFIG);
    }
    else
    {
      TaskFactoryParamList paramList = aggregatingTaskFactoryInfo.getParams();
      if (paramList != null)
      {
        TaskFactoryParam configParam = paramList.getParam("file");
        if (configParam != null)
        {
          configFile = configParam.getValue();
        }
      }
    }
    if (configFile != null)
    {
      String fullPath;
      // A path with the "ABSOLUTE:" prefix is passed on as is, prefix included, while e.g.
      // "tasks.xml" is joined to the default server configuration location.
      if (configFile.startsWith("ABSOLUTE:"))// Differentiate Absolute and Relative path
      {
        fullPath = configFile;
      }
      else
      {
        fullPath = FilePathHelper.getJoinedPath(
            ctx.getInitParameter(INIT_PARAM_SERVER_CONFIG_FILES_DEFAULT_LOCATION), configFile);
      }
      loadConfigurationFile(fullPath, ctx);
    }
    else
    {
      // With no configuration path, nothing is loaded and the collections stay unassigned.
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "Missing configuration file parameter.");
    }
  }

  @Override
  public Task newTask(String taskSignature) throws TaskException
  {
    Task newTask;
    // The local lookup runs first, so a local entry shadows any delegate task with the same
    // signature.
    TaskInfo info = taskInfos.get(taskSignature);
    if (info != null)
    {
      try
      {
        newTask = (Task)ReflectionHelper.newInstance(info.getTaskClass());
        // initialize task ID
        newTask.setID(taskSignature);
        WebPrivilegesExpression wpe;
        try
        {
          wpe = info.getPrivilegesExpression();
        }
        catch (TaskConfigurationException tce)
        {
          // An invalid privilege expression does not stop creation; the task gets an
          // error-instance expression instead.
          wpe = WebPrivilegesExpression.createErrorInstance("Invalid privilege expression for task");
        }
        // initialize task's privilege command
        newTask.setPrivileges(wpe);
        return newTask;
      }
      catch (ClassNotFoundException e)
      {
        throw new TaskConfigurationException("In " + CLASS_NAME + ".newTask: Task could not be instantiated: " + e.getMessage());
      }
    }
    else
    {
      for (TaskFactory taskFactory : taskFactoryChain)
      {
        try
        {
          // The first delegate that does not throw TaskNotFoundException wins, and any other
          // exception from a delegate propagates to the caller.
          return taskFactory.newTask(taskSignature);
        }
        catch (TaskNotFoundException e)
        {
          // task may exist in another chained factory
        }
      }
     
    }
    // Reached only when neither the local registry nor any delegate knows the signature.
    StringBuilder sb = new StringBuilder();
    sb.append("Task not found");
    throw new TaskNotFoundException(sb.toString());
  }

   @Override
  public Iterator<String> getRegisteredTaskIDs(TaskCategory category)
  {
    return getRegisteredTaskIDList(category).iterator();
  }
  
  @Override
  public List<String> getRegisteredTaskIDList(TaskCategory category)
  {
    // A fresh list is built on each call, so callers can modify the result without touching the
    // factory's lists.
    List<String> allTaskIDs = new ArrayList<String>();
    switch (category){
      case USER:
        allTaskIDs.addAll(userTaskIDs);
        break;
      case ADMIN:
        allTaskIDs.addAll(adminTaskIDs);
        break;
      case ALL:
        allTaskIDs.addAll(userTaskIDs);
        allTaskIDs.addAll(adminTaskIDs);
        break;
      // PRIVATE contributes local IDs only when the configuration sets isPrivate to "true".
      case PRIVATE:
        if(isPrivate)
        {
          allTaskIDs.addAll(userTaskIDs);
          allTaskIDs.addAll(adminTaskIDs);
        }
        break;
      // Other categories add no local IDs, but the delegates below are still queried.
      default :
          
    }

    // Delegates are asked with the same category, and the merged list is not de-duplicated.
    for (TaskFactory taskFactory : taskFactoryChain){
      allTaskIDs.addAll(taskFactory.getRegisteredTaskIDList(category));
    }

    // Sorting ignores case, e.g. "beta", "Alpha", "alpha2" become "Alpha", "alpha2", "beta".
    Collections.sort(allTaskIDs, new Comparator<String>(){
      public int compare(String str1, String str2){
        return str1.compareToIgnoreCase(str2);
      }
    });

    return allTaskIDs;
  }

  @Override
  public void destroy()
  {
    for (TaskFactory taskFactory : taskFactoryChain)
    {
      taskFactory.destroy();
    }
  }

  private void loadConfigurationFile(String configFileName, ContainerServices ctx)
  {
    // Every load starts from empty collections, so if the cache lookup below fails, the factory
    // ends up with no tasks and no delegates.
    taskInfos = new Hashtable<String, TaskInfo>();
    userTaskIDs = new ArrayList<String>();
    adminTaskIDs = new ArrayList<String>();
    taskFactoryChain = new ArrayList<TaskFactory>();

    try
    {
      AggregatingTaskFactoryConfig atfc = (AggregatingTaskFactoryConfig)ConfigurationFilesCache.getConfiguration(
          configFileName, AggregatingTaskFactoryConfig.class);

      // Only the exact string "true" enables private mode; a missing attribute or "TRUE" leaves it
      // off.
      isPrivate = "true".equals(atfc.getStrAttribute("isPrivate"));
      
      TasksList tasksList = atfc.getTasksList();
      if (tasksList != null)
      {
        for (Iterator<TaskInfo> taskInfoIt = tasksList.getList().values().iterator(); taskInfoIt.hasNext();){
          TaskInfo info = taskInfoIt.next();
          String registerAs = info.getRegisterAs();
          taskInfos.put(registerAs, info);
          //Store user tasks and admin tasks separately
          if(info.isAdminTask()){
            adminTaskIDs.add(registerAs);
          }else{
            userTaskIDs.add(registerAs);
          }
        }
      }
      TaskFactoryList taskFactories = atfc.getTaskFactories();
      if (taskFactories != null)
      {
        for (Iterator<TaskFactoryInfo> taskFactoryInfoIt = taskFactories.getList().values().iterator(); taskFactoryInfoIt.hasNext();)
        {
          TaskFactoryInfo info = taskFactoryInfoIt.next();
          String factoryClassId = info.getFactoryClass();

          TaskFactoryParamList paramList = info.getParams();
          String currentServerType = null;

          // Examine factory parameters attached to the factory class definition in the config file.
          if (paramList != null)
          {
            TaskFactoryParam param = paramList.getParam("serverType");
            if (param != null)
            {
              currentServerType = param.getValue();
            }
          }

          // if param is null or null/empty, do not exclude the task factory
          if (currentServerType != null && currentServerType.trim().length() > 0)
          {
            // skip this task factory if the serverType passed in doesn't match the currentServerType
            if (StringUtils.isNotEmpty(ctx.getInitParameter("serverType"))
                && !currentServerType.equalsIgnoreCase(ctx.getInitParameter("serverType")))
            {
              continue;
            }
          }
         // Skip Architect and QueryBuilder factories when the QB preference is disabled
          String name = info.getAttribute("name").toString();
          // Only factories named exactly "Architect" or "QueryBuilder" are checked, and they are
          // loaded only when enableQB equals "1". If the system preferences are null or reading
          // them throws, the factory is kept.
          if(StringUtils.isNotEmpty(name) && (name.equals("Architect") || name.equals("QueryBuilder")))
          {
            try
            {
              Preferences sysPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
              if(sysPrefs != null)
              {
                String enableQB = sysPrefs.getValue("enableQB");
                if(!"1".equals(enableQB))
                  continue;
              }
            } catch (PreferencesException e)
            {
              Log.logger.logp(Level.SEVERE,CLASS_NAME, 
                  "loadConfigurationFile", e.getMessage(),e);
            }
            
            
          }
          

          try
          {
            // determine the task factory class and instantiate it -- throw an exception if they don't match
            Class tfClass = ReflectionHelper.classForName(factoryClassId);
            // The type check runs before instantiation, and a class that is not a TaskFactory is
            // treated as not found by the catch below.
            if (TaskFactory.class.isAssignableFrom(tfClass))
            {
              TaskFactory tf = (TaskFactory)tfClass.newInstance();
              // Each delegate is initialised with its own factory info before joining the chain,
              // and chain order follows the configuration list's iteration order.
              tf.init(ctx, info);
              taskFactoryChain.add(tf);
              adminTaskIDs.addAll(tf.getRegisteredTaskIDList(TaskFactory.TaskCategory.ADMIN));
            }
            else
            {
              throw new ClassNotFoundException();
            }
          }
            catch (ClassNotFoundException e)
            {
              // A factory that cannot be loaded is logged and skipped, and loading continues with
              // the next one.
              String message = "Unable to find an instance of the TaskFactory: " + factoryClassId;
              Log.logger.logp(Level.SEVERE, CLASS_NAME, "loadConfigurationFile", message, e);
            }
            catch (InstantiationException e)
            {
              String message = "Unable to create an instance of the TaskFactory: " + factoryClassId;
              Log.logger.logp(Level.SEVERE, CLASS_NAME, "loadConfigurationFile", message, e);
            }
            catch (IllegalAccessException e)
            {
              String message = "Unable to create an instance of the TaskFactory: " + factoryClassId;
              Log.logger.logp(Level.SEVERE, CLASS_NAME, "loadConfigurationFile", message, e);
            }
        }
      }
    }
    catch (CacheException e)
    {
      // A failure reading the configuration is logged rather than thrown, leaving whatever was
      // registered up to that point.
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "loadConfigurationFile", e.getMessage(), e);
    }
  }
}
