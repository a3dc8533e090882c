/*
 * Lists the DBMS definitions in metadata as XML, keeping only those whose granted access has bit 4
 * set and whose DB type and DB version pass the include and exclude filters. The search results
 * are first cut down by access. Each remaining DBMS then has its "DBRole DB Type" and "DBRole DB
 * Version" values read from its "VLDB Report" property set and parsed as integers, and these are
 * checked against filter arrays built once by GetDBInstancesTask. Each DBMS that passes becomes a
 * dbms element under a single dbmss root.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebDBMS;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebPropertySets;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.tasks.GetDBInstancesTask;
import com.ralrerix.web.tasks.TaskException;

import java.util.ArrayList;

public class GetDBMSHandler {
    //DBMS properties
    private static final String VLDB_REPORT = "VLDB Report";
    private static final String DB_ROLE_DB_VERSION = "DBRole DB Version";
    private static final String DB_ROLE_DB_TYPE = "DBRole DB Type";
    
    public static String process(WebObjectsFactory woFactory, 
            String inclDBTypes, String inclDBVers, String exclDBTypes, String exclDBVers) 
        throws TaskException {
        //Get all DBMSs Definitions from Metadata
        WebSearch srcSearch = woFactory.getObjectSource().getNewSearchObject();
        srcSearch.types().add(new Integer(57));
        srcSearch.setDomain(3);
        srcSearch.setAsync(false);

        WebFolder srcFolder = null;
        try {
            // A failure while setting flags, submitting or reading the results ends the call as a
            // TaskException, so srcFolder is never used while still null.
            srcSearch.setFlags(24577);
            srcSearch.submit();
            srcFolder = srcSearch.getResults();
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        //Keep only DBMS definitions granting the required access bit
        ArrayList<WebDBMS> tmpDBMSsList = new ArrayList<WebDBMS>();
        // The test needs the bit to be set, not the exact value: an access of 5 (binary 101) is
        // kept and an access of 3 (binary 011) is dropped.
        final int REQUIRED_ACCESS_BIT = 4;
        for(int i = 0; i < srcFolder.size(); ++i) {
            // Every result item is cast to WebDBMS, on the basis that the search asked for a
            // single object type.
            WebDBMS currDBMS = (WebDBMS)srcFolder.get(i);
            int currDBMSAccess = currDBMS.getAccessGranted();
            if((currDBMSAccess & REQUIRED_ACCESS_BIT) == REQUIRED_ACCESS_BIT) {
                tmpDBMSsList.add(currDBMS);
            }
        }
        
        GetDBInstancesTask getDBInstTask = new GetDBInstancesTask();
        // Each filter string is parsed once here, and the resulting arrays are reused for every
        // DBMS in the loop below.
        int[] inclDBTypesI = getDBInstTask.processFilters(inclDBTypes);
        int[] inclDBVersI = getDBInstTask.processFilters(inclDBVers);
        int[] exclDBTypesI = getDBInstTask.processFilters(exclDBTypes);
        int[] exclDBVersI = getDBInstTask.processFilters(exclDBVers);

        //Construct XML resultset using XMLBuilder class instance
        XMLBuilder xmlBuilder= new XMLBuilder();
        xmlBuilder.addChild("dbmss");
        // cn counts the DBMSs that passed the access check, before the type and version filters
        // run. With 5 DBMSs passing access and 2 dropped by the filters, cn is 5 but only 3 dbms
        // children are written.
        xmlBuilder.addAttribute("cn", tmpDBMSsList.size());

        //For each DBMS get 'VLDB Report' property set members
        for(WebDBMS currDBMS: tmpDBMSsList) {
            WebPropertySet currDBMSVLDBPS;
            int currDBMSDBType;
            int currDBMSDBVer;
            try {
                // The DBMS's property sets, its VLDB Report set and the two properties inside it
                // are looked up by name in turn.
                WebPropertySets currDBMSPSs = currDBMS.getPropertySets();
                currDBMSVLDBPS = currDBMSPSs.getItemByName(VLDB_REPORT);
                
                //Get DBRole DB Type and DBRole DB Version properties from 'VLDB Report' property set
                WebProperty currDBMSDBTypeProp = currDBMSVLDBPS.getItemByName(DB_ROLE_DB_TYPE);
                String DBTypeVal = currDBMSDBTypeProp.getValue();
                currDBMSDBType = Integer.parseInt(DBTypeVal);
                
                WebProperty currDBMSDBVerProp = currDBMSVLDBPS.getItemByName(DB_ROLE_DB_VERSION);
                String DBVerVal = currDBMSDBVerProp.getValue();
                currDBMSDBVer = Integer.parseInt(DBVerVal);
            } catch (WebObjectsException e1) {
                throw new TaskException(e1);
            } catch(IllegalArgumentException e){
                throw new TaskException("DBMS: " + currDBMS.getName() + 
                        ", Id: " + currDBMS.getID() + ", Message: " + e.getLocalizedMessage());
            }
            
            // A DBMS is left out if either its type or its version fails checkInFilter.
            if (!getDBInstTask.checkInFilter(currDBMSDBType, inclDBTypesI, exclDBTypesI) ||
                    !getDBInstTask.checkInFilter(currDBMSDBVer, inclDBVersI, exclDBVersI)) {
                continue;
            }
            
            //Construct XML resultset using XMLBuilder class instance
            xmlBuilder.addChild("dbms");
            xmlBuilder.addAttribute("n", currDBMS.getName());
            xmlBuilder.addAttribute("did", currDBMS.getID());
            xmlBuilder.addAttribute("db_type", currDBMSDBType);
            xmlBuilder.addAttribute("db_ver", currDBMSDBVer);
            
            // Closing dbms here makes the next one a sibling under dbmss instead of a nested
            // child.
            xmlBuilder.closeElement();
        }
        xmlBuilder.closeAll();
        return xmlBuilder.toString();
    }
}
