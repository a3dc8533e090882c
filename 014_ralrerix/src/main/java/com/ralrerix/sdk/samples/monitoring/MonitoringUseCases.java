package com.ralrerix.sdk.samples.monitoring;

import com.ralrerix.sdk.samples.SampleSettings;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.web.objects.admin.monitors.Cache;
import com.ralrerix.web.objects.admin.monitors.CacheManipulationFailure;
import com.ralrerix.web.objects.admin.monitors.CacheManipulator;
import com.ralrerix.web.objects.admin.monitors.CacheResults;
import com.ralrerix.web.objects.admin.monitors.CacheSource;
import com.ralrerix.web.objects.admin.monitors.Caches;
import com.ralrerix.web.objects.admin.monitors.CountInfo;
import com.ralrerix.web.objects.admin.monitors.CountSettings;
import com.ralrerix.web.objects.admin.monitors.CountSummary;
import com.ralrerix.web.objects.admin.monitors.DBConnection;
import com.ralrerix.web.objects.admin.monitors.DBConnectionManipulator;
import com.ralrerix.web.objects.admin.monitors.DBConnectionResults;
import com.ralrerix.web.objects.admin.monitors.DBConnectionSource;
import com.ralrerix.web.objects.admin.monitors.DBDisconnectionFailure;
import com.ralrerix.web.objects.admin.monitors.Job;
import com.ralrerix.web.objects.admin.monitors.JobDeletionFailure;
import com.ralrerix.web.objects.admin.monitors.JobDetails;
import com.ralrerix.web.objects.admin.monitors.JobManipulator;
import com.ralrerix.web.objects.admin.monitors.JobResults;
import com.ralrerix.web.objects.admin.monitors.JobSource;
import com.ralrerix.web.objects.admin.monitors.MonitorFilter;
import com.ralrerix.web.objects.admin.monitors.MonitorManipulationException;
import com.ralrerix.web.objects.admin.monitors.MonitorManipulationFailure;
import com.ralrerix.web.objects.admin.monitors.UserConnection;
import com.ralrerix.web.objects.admin.monitors.UserConnectionManipulator;
import com.ralrerix.web.objects.admin.monitors.UserConnectionResults;
import com.ralrerix.web.objects.admin.monitors.UserConnectionSource;
import com.ralrerix.web.objects.admin.monitors.UserDisconnectionFailure;

public class MonitoringUseCases
{
    private static WebObjectsFactory factory;

    
    public static void main(String[] args)
    {
        /**
         * Configure the I-Server session with WebObjects
         */
        setUp();
        
        /**
         * Return job information grouped by User and Project.
         */
        getJobsGroupedByUserProject();

        /**
         * Return detailed job information based on project name.
         */
        getJobsFilteredByProject();
        
        /**
         * Return the top 50 user connections ordered by the number of jobs each
         * user connection currently has.
         */
        getTop50UserConnectionsSortedByOpenJobs();
        
        /**
         * Return a list of DB Connections.
         */
        getDBConnections();
        
        /**
         * Get the job executing SQL statement
         */
        getSQLStatementForJob();
        
        /**
         * Disconnect specified user and DB connections
         */
        disconnectUserAndDBConnections();
        
        /**
         * Delete the top three longest running jobs. 
         */
        deleteTop3LongestRunningJobs();
        
        /**
         * Return the first ten caches grouped by project, and ordered by the
         * number of times each is hit.
         */
        getFirst10CachesSortedByHitCount();
        
        /**
         * Invalidate all caches of a specific project
         */
        invalidateCachesOfProject();
        
        /**
         * Purge object cache of all projects
         */
        purgeObjectCacheOfAllProject();
        
        /**
         * Logout the I-Server and terminate the session
         */
        closeSession();
        
        return;
    }

    
    private static void setUp()
    {
        // Configure the I-Server session
        factory = WebObjectsFactory.getInstance();
        WebIServerSession iServerSession = factory.getIServerSession();
        iServerSession.setServerName(SampleSettings.get("server"));
        iServerSession.setServerPort(Integer.parseInt(SampleSettings.get("port")));
        iServerSession.setLogin(SampleSettings.get("login"));
        iServerSession.setPassword(SampleSettings.get("password"));
        
    }
    
    /**
     * Close the current iServer session
     */
    private static void closeSession()
    {
        WebIServerSession iServerSession = factory.getIServerSession();
        if (iServerSession != null)
        {
            try
            {
                // close the session
                iServerSession.closeSession();
            }
            catch (WebObjectsException wex)
            {

            }
        }
    }
    
    public static void getJobsGroupedByUserProject()
    {
        //Creates a job source.
        JobSource monitorSource = (JobSource) factory.getMonitorSource(1);
        // Creates count settings.
        CountSettings countSettings = monitorSource.getCountSettings();
        
        // Set the count settings to specify the "group by" settings (user, then project). 
        countSettings.add(1);
        countSettings.add(6);

        // Sets the level to 1 to obtain a count summary rather than having each job object stored in a list.
        monitorSource.setLevel(1);
        
        CountSummary countSummary;
        try
        {
            // Returns the count summary result.
            countSummary = monitorSource.getJobs().getCountSummary();
            System.out.println("Total Jobs: " + countSummary.getCount());
            // Prints out the top level count information.
            for(int i = 0; i < countSummary.size(); i++)
            {
                CountInfo countInfo = countSummary.get(i);
                System.out.println("\tUser " + countInfo.getValue() + ": "  
                        + countInfo.getCount() + " job(s)");
                
                // Prints out the second level count information.
                for(int j = 0; j < countInfo.size(); j++)
                {
                    CountInfo secondLevelCountInfo = countInfo.get(j);
                    System.out.println("\t\tProject "
                             +"\"" + secondLevelCountInfo.getValue() + "\""
                             +":"
                             + secondLevelCountInfo.getCount() + " job(s)");  
                }
            }
        }
        catch (WebObjectsAdminException e)
        {
            e.printStackTrace();
        }
    }
    
    public static void getJobsFilteredByProject()
    {
    	//Creates a job source.
        JobSource monitorSource =(JobSource) factory.getMonitorSource(1);
        // Add a filter to retrieve jobs based on the project name.
        // Project name defined in the RalreRix Tutorial.
        String projectName = SampleSettings.get("project");
        monitorSource.getFilter().add(6, 4, projectName);
        
        // Sets level to 2 to obtain detailed job information.
        monitorSource.setLevel(2);
        try
        {
            // Returns the job result.
            JobResults jobResults = monitorSource.getJobs();
            
            // Prints out the job result information.
            for (int i = 0; i < jobResults.getCount(); i++)
            {
                Job job = jobResults.get(i);
                System.out.print("job ID: " + job.getJobID());
                System.out.print(", user: " + job.getUserName());
                System.out.print(", duration: " + job.getDuration() + " sec");
                System.out.println();
            }
        }
        catch (WebObjectsAdminException e)
        {
           e.printStackTrace();
        }
    }

    public static void getTop50UserConnectionsSortedByOpenJobs()
    {
    	// Creates a user connection source.
        UserConnectionSource monitorSource = (UserConnectionSource)
            factory.getMonitorSource(2);
        
        // Adds the sort criteria for open jobs.
        monitorSource.getSortCriteria().add(2, 1);
        
        // Sets the monitoring level to 2 to get detailed user connection information.
        monitorSource.setLevel(2);
        
        // Sets the maximum number of user connections to be return.
        monitorSource.setMaxCount(50);
        
        try
        {
            // Returns the user connection results.
            UserConnectionResults userConnResults = monitorSource.getUserConnections();
            
            // Prints out the user connection result information.
            for (int i = 0; i < userConnResults.getCount(); i++)
            {
                UserConnection userConn = userConnResults.get(i);
                System.out.print("User: " + userConn.getUserName());
                System.out.print(", project: " + userConn.getProjectName());
                System.out.print(", sessionID: " + userConn.getSessionID());
                System.out.print(", open jobs: " + userConn.getOpenJobs());
                System.out.println();
            }
        }
        catch (WebObjectsAdminException e)
        {
           e.printStackTrace();
        }
    }
    
    public static void getDBConnections()
    {
    	// Creates a DB connection source.
        DBConnectionSource monitorSource = (DBConnectionSource)
            factory.getMonitorSource(3);
        
        // Sets the monitoring level to 2 to get detailed DB connection information.
        monitorSource.setLevel(2);
        
        try
        {
            // Returns the DB connection results.
            DBConnectionResults dbConnResults = monitorSource.getDBConnections();
            
            // Prints out the DB connection result information.
            for (int i = 0; i < dbConnResults.getCount(); i++)
            {
                DBConnection dbConn = dbConnResults.get(i);
                System.out.print("DBConn number: " + dbConn.getDBConnectionNumber());
                System.out.print(", instance name: " + dbConn.getInstanceName());
                System.out.print(", db login name: " + dbConn.getLoginName());
                System.out.println();
            }
        }
        catch (WebObjectsAdminException e)
        {
           e.printStackTrace();
        }
    }
    
    public static void getSQLStatementForJob()
    {
    	// Creates a job source.
        JobSource monitorSource = (JobSource) factory.getMonitorSource(1);
        
        // Adds a filter to retrieve the given job's details.
        // Job object details will provide SQL information.
        monitorSource.getFilter().add(0, 4, "27");
        
        // Sets the monitoring level to 4 to get the job's SQL information.
        monitorSource.setLevel(4);

        try
        {
            // Returns the job result.
            JobResults jobResults = monitorSource.getJobs();
            
            // Retrieves the first job and check if it has details.
            if (jobResults.getCount() > 0)
            {
                Job job = jobResults.get(0);
                if (job.hasDetails())
                {
                    // Prints out the job SQL.
                	JobDetails jobDetails = (JobDetails) job;
                    System.out.println("job SQL: " + jobDetails.getSQL());
                }
            }
        }
        catch (WebObjectsAdminException e)
        {
           e.printStackTrace();
        }
    }
    
    public static void disconnectUserAndDBConnections()
    {
    	// Creates a user connection source.
        UserConnectionSource monitorSource = (UserConnectionSource)
            factory.getMonitorSource(2);
        
        // Creates a user connection manipulator.
        UserConnectionManipulator manipulator = monitorSource.getManipulator();
        
        // Set some session IDs.
        String sessionID1 = "[First session ID]";
        String sessionID2 = "[Second session ID]";
        
        // Adds the disconnection tasks.
        manipulator.addDisconnectionTask(sessionID1, 100);
        manipulator.addDisconnectionTask(sessionID2);
        
        // Submits the disconnection tasks
        try
        {
            manipulator.submit();
        }
        catch (WebObjectsAdminException e)
        {
           e.printStackTrace();
        }
        catch (MonitorManipulationException e)
        {
            displayFailure(e.getFailures());
        }
        
        // Creates a DB connection source.
        DBConnectionSource dbMonitorSource = (DBConnectionSource)
            factory.getMonitorSource(3);
        
        // Creates a DB connection manipulator.
        DBConnectionManipulator dbManipulator = dbMonitorSource.getManipulator();
        
        // Set a DSS ID and a DB connection number.
        String dbssID = "[DB connection DSSID]";
        int dbConnectionNumber = 11;
        
        // Kills the specified DB connections
        try
        {
            dbManipulator.disconnect(dbConnectionNumber, dbssID);
        }
        catch (WebObjectsAdminException e)
        {
           e.printStackTrace();
        }
        catch (MonitorManipulationException e)
        {
            displayFailure(e.getFailures());
        }
    }
    
    // Helper function that displays any monitor manipulation failures.
    private static void displayFailure(MonitorManipulationFailure[] failures)
    {
        for (int i = 0; i < failures.length; i++)
        {
            // Displays general failure information. 
            MonitorManipulationFailure failure = failures[i];
            System.out.print("Error code: " + failure.getErrorCode());
            System.out.println(", Error message: " + failure.getMessage());
            
            // Displays failure information specific to each of the monitor objects. 
            switch (failure.getType())
            {
                case 1:
                    JobDeletionFailure jobFailure = (JobDeletionFailure) failure;
                    System.out.println("Failed job ID: " + jobFailure.getJobID());
                    break;

                case 2:
                    UserDisconnectionFailure userConnFailure = (UserDisconnectionFailure) failure;
                    System.out.print("Failed user connection session ID: " 
                        + userConnFailure.getSessionID());
                    System.out.println(" and project ID: " + userConnFailure.getProjectID());
                    break;

                case 3:
                    DBDisconnectionFailure dbConnFailure = (DBDisconnectionFailure) failure;
                    System.out.println("Failed DB connection number: " 
                        + dbConnFailure.getDBConnectionNumber());
                    break;

                case 4:
                    CacheManipulationFailure cacheFailure = (CacheManipulationFailure) failure;
                    System.out.print("Failed cache ID: " + cacheFailure.getID());
                    System.out.println(" in project: " + cacheFailure.getProjectName());
                    break;
            }
            
            System.out.println();
        }
    }

    public static void deleteTop3LongestRunningJobs()
    {
    	//Creates a job source.
        JobSource monitorSource = (JobSource)factory.getMonitorSource(1);
    	// Sort the jobs by duration
        monitorSource.getSortCriteria().add(11, 1);
        
        // Adds a filter on the job duration with the value 60 seconds.
        monitorSource.getFilter().add(11, 1, "60");

        // Limits the number of returned jobs to 3
        monitorSource.setMaxCount(3);
        
        // Sets the level to 2 to obtain detailed job information.
        monitorSource.setLevel(2);
        try
        {
            // Gets the job results.
            JobResults jobResults = monitorSource.getJobs();
            
            if (jobResults.getCount() > 0)
            {
                // Creates a job manipulator
                JobManipulator manipulator = monitorSource.getManipulator();
                
                // Adds the deletion tasks
                for (int i = 0; i < jobResults.getCount(); i++)
                {
                    manipulator.addDeletionTask(jobResults.get(i).getJobID());
                }
                
                // Submits the job deletion tasks
                try
                {
                    manipulator.submit();
                }
                catch (MonitorManipulationException e)
                {
                    displayFailure(e.getFailures());
                }
            }
        }
        catch (WebObjectsAdminException e)
        {
           e.printStackTrace();
        }
    }
    
    public static void getFirst10CachesSortedByHitCount()
    {
    	// Creates a cache source.
        CacheSource monitorSource = (CacheSource)
           factory.getMonitorSource(4);
        
        // Set a sort criteria to retrieve caches by hit count.
        monitorSource.getSortCriteria().add(9, 1);
        
        // Sets the begin position to 1 and the block count to 10 to 
        // narrow down the search scope of cache.
        monitorSource.setBlockBegin(1);
        monitorSource.setBlockCount(10);
        
        try
        {
            // Returns the cache results.
            CacheResults cacheResults = monitorSource.getCaches();
            
            // Retrieves the count result.
            for (int i = 0; i < cacheResults.size(); i++)
            {
                // Retrieves the caches from one project.
                Caches caches = cacheResults.get(i);
                
                System.out.print("Project "+"\"" + caches.getProjectName());
                System.out.println("\t\" has cache count:" + caches.getCount());
                
                // Prints out the caches information for each project.
                for (int j = 0; j < caches.getCount(); j++)
                {
                    Cache cache= caches.get(j);
                    System.out.println("\t\tCache id: " + cache.getID()
                        + ", cache hit count: " + cache.getHitCount());
                }
                System.out.println();
            }
        }
        catch (WebObjectsAdminException e)
        {
           e.printStackTrace();
        }
    }
    
    public static void invalidateCachesOfProject()
    {
    	// Creates a cache source.
        CacheSource monitorSource = (CacheSource)
           factory.getMonitorSource(4);
        
        // Creates a Cache Manipulator
        CacheManipulator manipulator = monitorSource.getManipulator();
        
        // Set the DSSID of the specific project
        String projectDSSID = "[project DSSID]";
        
        // Creates a monitor Filter
        MonitorFilter filter = manipulator.newMonitorFilter();
        
        // Adds monitor filter criteria 
        filter.add(2, 4, projectDSSID);
        
        // Enqueue an invalidation task. The criteria is necessary for filtering 
        // what are being invalidated.
        manipulator.addManipualtionTask(projectDSSID, 1, filter);
        
        // Submits the invalidation task
        try
        {
            manipulator.submit();
        }
        catch (WebObjectsAdminException e)
        {
           e.printStackTrace();
        }
        catch (MonitorManipulationException e)
        {
            displayFailure(e.getFailures());
        }
    }
    
    public static void purgeObjectCacheOfAllProject()
    {
    	// Creates a cache source and set its level to 2 for obtaining 
        // 'Cache' level detail.
        CacheSource monitorSource = (CacheSource)
           factory.getMonitorSource(4);
        monitorSource.setLevel(2);
        
        // Sets block count to 1 to avoid the useless search caused by returning 
        // all Caches.
        
        monitorSource.setBlockBegin(1);
        monitorSource.setBlockCount(1);
        
        try
        {
            // Retrieves the result of the cache monitor source.
            CacheResults cacheResults = monitorSource.getCaches();
            
            
            for (int i = 0; i < cacheResults.size(); i++)
            {
                // Retrieves the caches of a cache source with the level 2.
                Caches caches = cacheResults.get(i);
                                
                // Purge the object cache for a project.
                monitorSource.purgeCache(caches.getProjectDSSID(), 2);
            }
        }
        catch (WebObjectsAdminException e)
        {
        	e.printStackTrace();
        }
    }
}
