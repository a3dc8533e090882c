/*
 * Lists runtime counters reported by the system stub, filtered by a bitmask request parameter, as
 * item blocks under the "items" property of the HealthCenterItemList root block. processRequest
 * gets the stub from MHAAdmin through a session manager built on the app context. It then
 * enumerates all counter keys, plus the keys that are on for the same modes, and for each key
 * resolves its hierarchy and knowledge item before filling one block. isKICopyable derives the
 * copyable flag from the knowledge item's configuration entries. A DiagnosticException for one
 * counter skips only that counter; one raised outside the loop becomes an HTTP 500 TaskException.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntries;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntry;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.PlugInConfiguration;
import com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Collection;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

public class GetCountersTask extends AbstractAppTask {
    

    private static final String TASK_DESC =
        "This task is used to retrieve the list of counters in the RalreRix Health Center system.";
    
    /**
     * Request parameter carrying the counter-type bitmask; processRequest reads only its lowest
     * three bits.
     */
    private static final String PARAM_NAME_COUNTER_TYPE = "t";
    
    protected static final String BLK_HC_ITEM_LIST = "HealthCenterItemList";
    
    /**
     * Property keys of each item block; they are all written together, so every block added to the
     * list carries all eight.
     */
    protected static final String BLP_HC_ITEM_LIST_IS_ON =  "on";
    protected static final String BLP_HC_ITEM_LIST_MACHINE =  "m";
    protected static final String BLP_HC_ITEM_LIST_PRODUCT = "p";
    protected static final String BLP_HC_ITEM_LIST_KI = "ki";
    protected static final String BLP_HC_ITEM_LIST_CATEGORY = "cat";
    protected static final String BLP_HC_ITEM_LIST_INSTANCE = "inst";
    protected static final String BLP_HC_ITEM_LIST_COUNTER = "ctr";
    protected static final String BLP_HC_ITEM_LIST_IS_COPYABLE =  "ic";
    
    /**
     * Descriptor of the bitmask parameter, created in the constructor and read as an int in
     * processRequest.
     */
    protected TaskParameterMetadata mCounterTypeTaskParam;
    
    public GetCountersTask() {
    	super(TASK_DESC);
               
        // Registered with type int so processRequest can read it through getIntValue; the third
        // argument is true here, while the optional timestamp parameter of the environment task
        // passes false with a default.
        mCounterTypeTaskParam = addParameterMetadata(
                                    PARAM_NAME_COUNTER_TYPE,
                                    "The list of counter types for result filtering.",
                                    true, null, "int", null);

    }
    
    
    /**
     * Scans the entries and returns true at the first one whose GetCrossMachineCopyable() is 0,
     * and false when none is 0 or the collection is empty. For values 1, 0, 1 the loop stops at
     * the second entry and returns true.
     */
    public boolean isKICopyable( ConfigurationEntries entries ) {
        
        boolean bCopyable = false;
        // GetValues() is cast unchecked to a collection of ConfigurationEntry; the if below is the
        // loop's whole body.
        for ( ConfigurationEntry ce : (Collection<ConfigurationEntry>) entries.GetValues() )
        if ( ce.GetCrossMachineCopyable() == 0 ) {
            bCopyable = true;
            break;
        }
        
        return bCopyable;
    } 
    
    
    public void processRequest(TaskRequestContext context, TaskOutput output)
                                                throws TaskException {
                
        RequestKeys requestKeys = context.getRequestKeys();
        // Runs before any stub call, so the parameters are checked before the system is contacted.
        checkForRequiredParameters(requestKeys);
        
        try {
            SystemStub system =  MHAAdmin.getInstance().getSystemStub( new IPASessionManager( ((AppTaskRequestContext)context).getAppContext() ) );
            
            // Collects the item blocks; it is attached to the root block only after the loop, so a
            // run with no matching counters still yields an empty items list.
            BlockList BlockList = BlockFactory.getInstance().newBlockList();
            
            int nCounterType = mCounterTypeTaskParam.getIntValue(requestKeys);
            // Each of the three low bits turns one mode on: t=5 (binary 101) gives (true, false,
            // true), t=0 gives all false, and bits above 0x04 are ignored.
            RTObjects.RTCounterModes counterModes = new RTObjects.RTCounterModes( (nCounterType & 0x01) != 0, (nCounterType & 0x02) != 0, (nCounterType & 0x04) != 0 );
            
            RTObjects.RTCounterKeys RTCounterKeys = system.EnumerateRTCounterKeys( counterModes );
            // Enumerated with the same modes; this result is used only for the IsInList membership
            // test that sets the on flag.
            RTObjects.RTCounterKeys RTCounterKeysOn = system.EnumerateRTCounterKeysOn( counterModes );
            
            for (RTObjects.RTCounterKey RTCounterKey : (Vector<RTObjects.RTCounterKey>) RTCounterKeys.mRTCounterKeys) {
            
                // Covers the whole per-counter step: a DiagnosticException from any lookup or
                // property write drops this counter's block, and the loop continues with the next
                // key.
                try {
                
                    Block block = BlockFactory.getInstance().newBlock();
                
                    RTObjects.RTCounterKeyToHCHierarchy RTCounterKeyToHCHierarchy = system.GetHCHierarchy( RTCounterKey );
                
                    // Counters whose hierarchy has an empty knowledge item name get no block and
                    // are left out of the result.
                    if ( ! RTCounterKeyToHCHierarchy.mKIName.isEmpty() ) {
                        KnowledgeItem   knowledgeItem = system.GetKnowledgeItem( RTCounterKey.mMachineName, RTCounterKeyToHCHierarchy.mKIName, 
                                                                                 new PlugInConfiguration("") );
                        
                        block.setOrCreateProperty( BLP_HC_ITEM_LIST_IS_ON, "Boolean", RTCounterKeysOn.IsInList( RTCounterKey ) );
                    
                        block.setOrCreateProperty(BLP_HC_ITEM_LIST_MACHINE, "String", RTCounterKey.mMachineName);
                        block.setOrCreateProperty(BLP_HC_ITEM_LIST_CATEGORY, "String", RTCounterKey.mCategory);
                        block.setOrCreateProperty(BLP_HC_ITEM_LIST_INSTANCE, "String", RTCounterKey.mInstance);
                        block.setOrCreateProperty(BLP_HC_ITEM_LIST_COUNTER, "String", RTCounterKey.mCounterName);
                        block.setOrCreateProperty(BLP_HC_ITEM_LIST_PRODUCT, "String", RTCounterKeyToHCHierarchy.mProduct);
                        block.setOrCreateProperty(BLP_HC_ITEM_LIST_KI, "String", knowledgeItem.GetGUIName());
                        // The copyable flag comes from the knowledge item's configuration entries
                        // through isKICopyable.
                        block.setOrCreateProperty(BLP_HC_ITEM_LIST_IS_COPYABLE, "Boolean", isKICopyable( knowledgeItem.ConfigurationEntries() ) );
                    
                        // Added only after every property is set, so a failure part way through
                        // never leaves a partial block in the list.
                        BlockList.add(block);
                    }
                } catch (DiagnosticException e) {}
            }
                
            context.getRootBlock(BLK_HC_ITEM_LIST, output.getPrimaryContent(true))
                .getProperty("items").setValue(BlockList);        
                
        } catch (DiagnosticException e) {
            // Failures outside the per-counter loop, such as getting the stub or enumerating keys,
            // are rethrown with the localized message and HTTP status 500.
            TaskException taskException = new TaskException(e.getLocalizedMessage() );
            taskException.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            throw taskException;                     
        }
    }    
}
