/*
 * Executes an RW document and, while collecting its data, narrows the result to the slices listed
 * in a "params" JSON request value. collectData reads the "slices" array, turns each entry into a
 * string key, and hands the set to the instance's result settings as a slice filter.
 * prepareEventRequestKeys keeps the parent's event handling and sets output compression from the
 * "compress" value.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.config.EventInfo;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.HashSet;
import java.util.Set;

public class GetServerJSONResultsTask extends RWExecutionTask {

	/**
	 * Declares the optional "params" value; collectData reads the same key directly from the
	 * request keys.
	 */
	private TaskParameterMetadata taskParam_JsonParams = addParameterMetadata("params", "parameters JSON", false, null);
	
	@Override
	protected void collectData(BeanTaskRequestContext context)
			throws TaskException {

		WebComponent comp = context.getWebComponent();
		
		// Only an RWBean component is handled; any other component skips slice filtering entirely.
		if (comp != null & comp instanceof RWBean) {
	        RWBean bean = (RWBean) comp;
	        // Set before parsing, so the bean counts as collected even if the JSON is malformed.
	        bean.setHasCollectedData(true);
			
			try{
				// For example, {"slices":["a","b"]} yields the filter {"a","b"}; missing params or
				// a missing "slices" array leaves the settings unchanged.
				String strParams = context.getRequestKeys().getValue("params");
				
				if (strParams != null) {
					JSONObject jobParams = new JSONObject(strParams);
					if (jobParams != null) {
						JSONArray jar = jobParams.optJSONArray("slices");
						if (jar != null) {
							RWInstance rwInstance = bean.getRWInstance();
							RWSettings rwSettings = rwInstance.getResultSettings();
							
							Set<String> superkeySet = new HashSet<String>();
							int length = jar.length();
							for(int i = 0; i < length; i++) {
								// Each entry is converted with toString, and duplicate keys
								// collapse in the set.
								String skey = jar.get(i).toString();
								superkeySet.add(skey);
							}
							rwSettings.setSliceFilter(superkeySet);
						}
					}
				}				
			}catch(Exception e){
				// Any failure, including invalid JSON, becomes a malformed-request error carrying
				// the original message.
				throw new TaskRequestMalformedException("The task '" + getID()
						+ "' could not be completed due to an event handling error: "
						+ e.getMessage());
			}
		}
	}
	
	protected void prepareEventRequestKeys(RequestKeys requestKeys,
			EventInfo[] events) {
		
		super.prepareEventRequestKeys(requestKeys, events);
		
		// "1" turns compression on; any other value, or none, turns it off on every event request.
		setCompressOutput("1".equals(requestKeys.getValue("compress")));
	}

}
