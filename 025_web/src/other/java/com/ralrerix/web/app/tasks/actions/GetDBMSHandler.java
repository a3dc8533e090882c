/*
 * Lists the DBMS objects the user may use as an XML dbmss element. process runs a synchronous
 * search for objects of type 57 and keeps those whose access mask includes the needed right. It
 * then filters each one by the DB type and version read from its VLDB Report property set, against
 * include and exclude lists parsed by GetDBInstancesTask. Each DBMS that passes becomes a dbms
 * child carrying its name, ID, type and version.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebDBMS;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.tasks.GetDBInstancesTask;
import com.ralrerix.web.tasks.TaskException;

import java.util.ArrayList;

public class GetDBMSHandler
{
	private static final String VLDB_REPORT	 				= "VLDB Report";
	private static final String DB_ROLE_DB_VERSION 			= "DBRole DB Version";
	private static final String DB_ROLE_DB_TYPE 			= "DBRole DB Type";
	
	/**
	 * Returns an XML list of the DBMS objects the user has access to, filtered by type and version.
	 */	
	public static String process(WebObjectsFactory webObjectsFactory, String dbmsTypeList, String dbmsVersionList, 
								String dbmsTypeListExcluded, String dbmsVersionListExcluded) 
	throws TaskException
	{
		//Get All DBMSs from the server
		WebObjectSource objectSource = webObjectsFactory.getObjectSource();
		WebSearch search = objectSource.getNewSearchObject();
    	search.types().add(new Integer(57));
    	search.setDomain(3);
    	search.setAsync(false);
    	
    	WebFolder folder = null;
    	try
		{
	    	search.setFlags(24577);
	    	search.submit();
	    	folder = search.getResults();
		} 
		catch (WebObjectsException wobme) 
		{
	    	throw new TaskException(wobme);
		}

    	//select some DBMSs according to user's permission
		ArrayList<WebDBMS> dbmsList = new ArrayList<WebDBMS>();

		int index = 0;
		WebDBMS eachDBMS;
	    int rightNeeded = 4;
		// The bitwise test keeps a DBMS only if bit value 4 is set in its granted access. For
		// example, granted 5 passes (5 & 4 == 4), while 3 fails.
		while (index < folder.size())
		{
			eachDBMS = (WebDBMS)folder.get(index);
			if((eachDBMS.getAccessGranted() & rightNeeded) == rightNeeded)
			{
				dbmsList.add(eachDBMS);
			}
			index++;
		}

		GetDBInstancesTask getDBInstancesTask = new GetDBInstancesTask();
		
		int[] dbmsTypes = getDBInstancesTask.processFilters(dbmsTypeList);
		int[] dbmsVersions = getDBInstancesTask.processFilters(dbmsVersionList);
		int[] dbmsTypesExcluded = getDBInstancesTask.processFilters(dbmsTypeListExcluded);
		int[] dbmsVersionsExcluded = getDBInstancesTask.processFilters(dbmsVersionListExcluded);
		
		XMLBuilder xmlBuilder = new XMLBuilder();
		xmlBuilder.addChild("dbmss");		
		// cn counts the DBMSs that passed the access check, before the type and version filters
		// run, so it can exceed the number of dbms children.
		xmlBuilder.addAttribute("cn", dbmsList.size());
		for (WebDBMS oneDBMS : dbmsList) 
		{
			try
			{
				WebPropertySet propertySet = oneDBMS.getPropertySets().getItemByName(VLDB_REPORT);
				// Type and version are read as strings and parsed as ints. A non-numeric value
				// throws NumberFormatException, which this method does not catch.
				int dbType = Integer.parseInt(propertySet.getItemByName(DB_ROLE_DB_TYPE).getValue());
				int dbVersion = Integer.parseInt(propertySet.getItemByName(DB_ROLE_DB_VERSION).getValue());
				
				// A DBMS is emitted only when both its type and its version pass checkInFilter
				// against their include and exclude lists.
				if ( getDBInstancesTask.checkInFilter(dbType, dbmsTypes, dbmsTypesExcluded) && getDBInstancesTask.checkInFilter(dbVersion, dbmsVersions, dbmsVersionsExcluded) )
				{
					xmlBuilder.addChild("dbms");
					xmlBuilder.addAttribute("n", oneDBMS.getName());
					xmlBuilder.addAttribute("did", oneDBMS.getID());
					xmlBuilder.addAttribute("db_type", dbType);
					xmlBuilder.addAttribute("db_ver", dbVersion);
									
					xmlBuilder.closeElement();//dbms
				}
			}
			catch (WebObjectsException wobme)
			{
				// A failure reading any single DBMS's properties aborts the whole list.
				throw new TaskException(wobme);
			}			
		}
		xmlBuilder.closeAll();
		return xmlBuilder.toString();
	}
}
