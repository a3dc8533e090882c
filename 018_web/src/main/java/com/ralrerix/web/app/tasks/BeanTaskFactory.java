/*
 * Builds a registry of bean tasks from XML descriptors and creates task objects on demand. init
 * resolves the descriptor directory from the factory's "dir" and "subFolder" params or from an
 * init parameter. initBeanTaskInfos then lists that directory's .xml files, adds further files
 * found under each customization's path, and parses each into a BeanTaskInfo whose ID, class name,
 * admin flag and privileges come from the cached configuration. Accepted entries fill a map keyed
 * by ID plus separate user and admin ID lists; getRegisteredTaskIDList serves these by category
 * and newTask uses them to instantiate tasks by reflection. init must run first, because it
 * creates those fields.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FilePathHelper;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.config.BeanTaskConfig;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.Task;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskFactory;
import com.ralrerix.web.tasks.TaskNotFoundException;
import com.ralrerix.web.tasks.config.TaskFactoryInfo;
import com.ralrerix.web.tasks.config.TaskFactoryParam;
import com.ralrerix.web.tasks.config.TaskFactoryParamList;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BeanTaskFactory extends AppTaskFactory {
    private static final String CLASS_NAME = BeanTaskFactory.class.getName();
    
    /**
     * Class names used when a descriptor names no class: BEAN_TASK_CLASS when its bean info uses a
     * web bean, otherwise WEB_COMPONENT_TASK_CLASS.
     */
    private static final String WEB_COMPONENT_TASK_CLASS = "com.ralrerix.web.app.tasks.WebComponentTask";
    private static final String BEAN_TASK_CLASS = "com.ralrerix.web.app.tasks.BeanTask";

    public static final String INIT_PARAM_BEAN_TASK_DIR = "beanTaskDir";
    public static final String INIT_PARAM_SERVER_CONFIG_FILES_DEFAULT_LOCATION = "serverConfigFilesDefaultLocation";
    
    /**
     * Resolved real directory whose descriptors are listed; it is set in init before
     * initBeanTaskInfos reads it.
     */
    private File tasksDir = null;
    /**
     * Map from task ID to descriptor info. It is filled only by initBeanTaskInfos, so it stays
     * null until init runs.
     */
    private Map<String, BeanTaskInfo> beanTaskInfos;
    private List<String> userBeanTaskIDs;
    private List<String> adminBeanTaskIDs;
    
    /**
     * Names of descriptor files that came from customization paths rather than the task directory;
     * parseBeanTaskInfo gives these an absolute file path.
     */
    private List<String> customFiles = new ArrayList<String>();
    
    public void init(ContainerServices httpContext) {
        // Without factory info, only the init parameter can supply the directory.
        init(httpContext, null);
    }

    public void init(ContainerServices httpContext, TaskFactoryInfo taskFactoryInfo) {
        super.init(httpContext);
        
        String dirParameter = null;
        String subfolder = null;
        if(taskFactoryInfo != null){
            TaskFactoryParamList params = taskFactoryInfo.getParams();
            if(params != null){
                TaskFactoryParam param = params.getParam("dir");
                TaskFactoryParam paramSubfolder = params.getParam("subFolder");
                
                if(param != null){
                    dirParameter = param.getValue();
                }
                if(paramSubfolder != null){
                    subfolder = paramSubfolder.getValue();
                }
            }
        }

        // if the factory defines no directory, fall back to the init parameter
        if (dirParameter == null) {
            // The init parameter is used only when the factory params give no "dir".
            dirParameter = httpContext.getInitParameter(INIT_PARAM_BEAN_TASK_DIR);
        }
        
        /*
         * add bean task root dir to the path
         */
        String serverConfigFilesDefaultLocation = httpContext.getInitParameter(INIT_PARAM_SERVER_CONFIG_FILES_DEFAULT_LOCATION);
        String dir;
        // A value with the ABSOLUTE: prefix is kept as it is. Any other value is taken as relative
        // to the server config files location and joined to it.
        if (dirParameter.startsWith("ABSOLUTE:")) {
        	dir = dirParameter;
        } else {
        	dir = FilePathHelper.getJoinedPath(serverConfigFilesDefaultLocation, dirParameter);
        }
       
        // Add subfolder
        if (StringUtils.isNotEmpty(subfolder))
            dir = FilePathHelper.getJoinedPath(dir, subfolder);
            
        try{
            // Only tasksDir gets the real path. initBeanTaskInfos receives the unresolved dir,
            // which becomes the base of each descriptor path handed to the configuration cache.
            String dirRealPath = FileLoader.getInstance().getRealPath(dir);
            
            tasksDir = FileUtil.newFile(dirRealPath);
            initBeanTaskInfos(dir);
        }catch(MSTRAccessDeniedException e){
            // An access-denied path is rethrown unchecked, so init fails instead of leaving the
            // registry unset.
            throw new MSTRUncheckedException(e);
        }
    }

    public Task newTask(String taskID) throws TaskException {
        Task task = null;

        // first find the task fqcn
        if (beanTaskInfos.containsKey(taskID)) {
            // Reached only for IDs registered during init; any other ID falls to the
            // TaskNotFoundException below.
            BeanTaskInfo taskInfo = beanTaskInfos.get(taskID);

            try {
                // The class is instantiated by name through ReflectionHelper;
                // BeanTaskInfo.setTaskFQCN registered this name as allowed. The result must be a
                // WebComponentTask, and it receives the ID, the descriptor path and the parsed
                // privileges from the info.
                WebComponentTask wct = (WebComponentTask) ReflectionHelper.newInstance(taskInfo.getTaskFQCN());
                wct.setTaskID(taskInfo.getTaskID());
                wct.setFilePath(taskInfo.getFilePath());
                wct.setPrivileges(taskInfo.getTaskPrivileges());
                task = wct;
            } catch (ClassNotFoundException e) {
                // A missing class is logged and reported as a configuration error, not as an
                // unknown task.
                String msg = "The class associated with the bean task '" + taskID + "' could not be found: " + e.getMessage();
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "newTask", msg, e);
                throw new TaskConfigurationException(msg);                            
            }
        } else {
            throw new TaskNotFoundException("Task is not registered with this factory.");
        }
        return task;
    }

    public Iterator<String> getRegisteredTaskIDs(TaskFactory.TaskCategory category) {
        return getRegisteredTaskIDList(category).iterator();
    }

    @Override
    public List<String> getRegisteredTaskIDList(TaskFactory.TaskCategory category) {
        // A fresh list is returned on each call, so callers may change it without touching the
        // factory's lists. ALL gives user IDs before admin IDs, and any other category yields an
        // empty list.
        ArrayList<String> taskIDList = new ArrayList<String>();
        switch(category){
            case USER:
                taskIDList.addAll(this.userBeanTaskIDs);
                break;
            case ADMIN:
                taskIDList.addAll(this.adminBeanTaskIDs);
                break;
            case ALL:
                taskIDList.addAll(this.userBeanTaskIDs);
                taskIDList.addAll(this.adminBeanTaskIDs);
                break;
        }
        return taskIDList;
    }

    public void destroy() {
    }
    
    private void initBeanTaskInfos(String beanTaskDir) {
        beanTaskInfos = new Hashtable<String, BeanTaskInfo>();
        userBeanTaskIDs = new ArrayList<String>();
        adminBeanTaskIDs = new ArrayList<String>();

        // Only names ending in .xml count. The directory's own files come first, and customization
        // files are appended by addCustomFiles.
        File[] files = addCustomFiles(tasksDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".xml");
            }
        }), beanTaskDir);
        
        //install each web component described by a file in the root directory
        for(int i = 0; i < files.length; i++){            
            BeanTaskInfo beanTaskInfo = parseBeanTaskInfo(files[i], beanTaskDir);
            // Descriptors that failed to load or are marked deleted have isTask false and are
            // skipped, as is any descriptor the shouldAdd hook rejects. Each accepted descriptor
            // adds its ID to one of the admin or user lists.
            if(beanTaskInfo.isTask() && shouldAdd(beanTaskInfo)){
                beanTaskInfos.put(beanTaskInfo.getTaskID(), beanTaskInfo);
                if(beanTaskInfo.isAdminTask()){
                    adminBeanTaskIDs.add(beanTaskInfo.getTaskID());
                }
                else{
                    userBeanTaskIDs.add(beanTaskInfo.getTaskID());
                }
            }
        }
    }

    /**
     * Checks if the task should be added
     * 
     * @param beanTaskInfo
     * @return boolean
     */
    protected boolean shouldAdd(BeanTaskInfo beanTaskInfo) {
        // The default accepts every task; a subclass can override this to filter tasks.
        return true;
    }

  
    private BeanTaskInfo parseBeanTaskInfo(File file, String basePath) {
        String filePath = null;

        String fileName = file.getName();
        // The default ID is the file name without its four-character .xml suffix; for example,
        // "report.xml" gives "report".
        String taskID = fileName.substring(0, fileName.length() - 4);
        // Customization files get an ABSOLUTE: path to their actual location, while directory
        // files get a path relative to the base dir.
        if (customFiles.contains(fileName))
            filePath = "ABSOLUTE:" + file.getAbsolutePath();
        else
            filePath = basePath + "/" + fileName;

        BeanTaskInfo beanTaskInfo = new BeanTaskInfo();
        beanTaskInfo.setFilePath(filePath);

        BeanTaskConfig config = null;
        try {
            // Descriptors are loaded through the configuration files cache. On failure the error
            // is logged and the info is returned marked as not a task, so one bad file does not
            // stop the others.
            config = (BeanTaskConfig) ConfigurationFilesCache.getConfiguration(filePath, BeanTaskConfig.class);
        } catch (CacheException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "parseBeanTaskInfo", e.getMessage(), e);
            beanTaskInfo.setIsTask(false);
            return beanTaskInfo;
        }

        // A registerAs value in the descriptor replaces the ID derived from the file name.
        String registerAs = config.getRegisterAs();
        if (registerAs != null)
            beanTaskInfo.setTaskID(registerAs);
        else
            beanTaskInfo.setTaskID(taskID);

        beanTaskInfo.setIsAdminTask(config.isAdminTask());

        // Set task FQCN
        if (config.getBeanTaskClass() != null) {
            // Class choice order: an explicit class in the descriptor first, then the bean task
            // class when the bean info uses a web bean, and otherwise the web component task
            // class.
            beanTaskInfo.setTaskFQCN(config.getBeanTaskClass());
        } else if (config.getBeanInfo().usesWebBean()) {
            beanTaskInfo.setTaskFQCN(BEAN_TASK_CLASS);
        } else {
            beanTaskInfo.setTaskFQCN(WEB_COMPONENT_TASK_CLASS);
        }

       // Privileges are stored only when non-empty; BeanTaskInfo parses them on first use, when
       // newTask runs.
       if (StringUtils.isNotEmpty(config.getBeanTaskPrivileges()))
            beanTaskInfo.setTaskPrivileges(config.getBeanTaskPrivileges());

        // A descriptor flagged as deleted is still parsed but is excluded from registration.
        if (config.isDeleted())
            beanTaskInfo.setIsTask(false);
        else
            beanTaskInfo.setIsTask(true);

        return beanTaskInfo;
    }

    private File[] addCustomFiles(File[] files, String basePath) {
        ArrayList<File> list = new ArrayList<File>();
        ArrayList<String> filenameList = new ArrayList<String>();

        // Files from the task directory are recorded first, so their names take precedence over
        // customization files.
        for (int i = 0; i < files.length; i++) {
            list.add(files[i]);
            filenameList.add(files[i].getName());
        }

        FileLoader fileLoader = FileLoader.getInstance();

        Customizations lc = Customizations.getInstance();

        CustomizationInfo[] lci = lc.getCustomizations();
        for (int j = 0; j < lci.length; j++) {
            // Each customization maps the base path to its own location, which is then resolved to
            // a real directory.
            String filePath = lci[j].getCustomPath(basePath);
            String realPath = fileLoader.getRealPath(filePath);
            File f = null;
            try {
                f = FileUtil.newFile(realPath);
            } catch (MSTRAccessDeniedException e) {                
                // An inaccessible customization path is logged at CONFIG level and skipped.
                if(Log.logger.isLoggable(Level.CONFIG)){
                    Log.logger.logp(Level.CONFIG, CLASS_NAME, "addCustomFiles", "Cannot access the path", e);
                }
            }
            
            if (f != null) {
                File[] customXMLFiles = f.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".xml");
                    }
                });

                if (customXMLFiles != null) {
                    for (int k = 0; k < customXMLFiles.length; k++) {
                        String fileName = customXMLFiles[k].getName();
                        // A custom file is added only if no file of the same name is already
                        // listed. The task directory therefore wins over customizations, and
                        // earlier customizations win over later ones.
                        if (!filenameList.contains(fileName)) {
                            filenameList.add(fileName);
                            // Recording the name here makes parseBeanTaskInfo use the file's
                            // absolute path.
                            customFiles.add(fileName);
                            list.add(customXMLFiles[k]);
                        }
                    }
                }
            }
        }

        /* Done configuring customized xml files */
       
        return (File[])list.toArray(new File[list.size()]);
    }
}
