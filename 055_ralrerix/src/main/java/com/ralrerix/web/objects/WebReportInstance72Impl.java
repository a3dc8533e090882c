/*
 * Fetches execution results through the shared report server call and supplies its own
 * filter-manipulation codes and a version flag that is always true. createNewInstance builds this
 * same subclass, so instances created from this one keep the same behaviour for results, filter
 * codes and version checks.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

class WebReportInstance72Impl extends WebReportInstanceImpl implements WebReportInstance {
    
    WebReportInstance72Impl( WebObjectsFactory factory,
                             String sourceID,
                             int sourceType ) {
        super( factory, sourceID, sourceType );
    }
    
    String getExecutionResults( String instanceID, 
                                String sourceID,
                                int resultFlags,
                                String usrStyleName,
                                String arrOfPromptStates,
                                String arrOfObjects,
                                int expireTimeSec, 
                                IntWrapper status ) 
      throws MSTRWebAPIException, WebObjectsException
    {
      return WebUtils.getReportServer().GetExecutionResults( instanceID, 
          sourceID, 
          resultFlags,
          usrStyleName,
          arrOfPromptStates,
          expireTimeSec,
          status);
    }
    
    /**
     * Returns one of two codes only: 6 when the template is included and 5 when it is not.
     */
    int getFilterManipulationMethod(boolean includeTemplate) {

        if (includeTemplate)
        {
            return 6;
        } else {
            return 5;
        }
    }
    
    boolean is72Version() {
        return true;
    }
    
    /**
     * Returns a new WebReportInstance72Impl rather than the base type, so callers that clone or
     * recreate an instance keep this behaviour.
     */
    WebReportInstanceImpl createNewInstance( WebObjectsFactory factory,
                                             String sourceID,
                                             int sourceType) {
        return new WebReportInstance72Impl( factory, sourceID, sourceType );
    }
    
}
