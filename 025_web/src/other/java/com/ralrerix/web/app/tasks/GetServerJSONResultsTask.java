/*
 * Narrows the results of an RW execution according to the request. For an RWBean component,
 * collectData either applies the request's execution mode or marks the data as already collected.
 * It then reads an optional JSON "params" value, whose "partialRetrieval" and "slices" arrays
 * become the unit and slice filters on the instance's result settings, and an "excludeData" flag
 * that sets the JSON context detail flags. prepareEventRequestKeys also turns output compression
 * on when the "compress" key is "1".
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.config.EventInfo;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.HashSet;
import java.util.Set;

public class GetServerJSONResultsTask
  extends RWExecutionTask
{
  /**
   * Both parameters are registered during field initialization and are optional.
   */
  private TaskParameterMetadata taskParam_JsonParams = addParameterMetadata("params", "parameters JSON", false, null);
  private TaskParameterMetadata taskParam_ExcludeData = addParameterMetadata("excludeData", "flag excludeData to indicate backend should exclude data result from data part, only keep definition info", false, null);
  
  protected void collectData(BeanTaskRequestContext context)
    throws TaskException
  {
    WebComponent webComponent = context.getWebComponent();
    if ((webComponent != null) & ((webComponent instanceof RWBean)))
    {
      RWBean bean = (RWBean)webComponent;
      // Only mode 1 from the request triggers setExecutionMode; any other value marks the bean's
      // data as already collected.
      if (getExecutionModeFromRequest(context) == 1) {
        setExecutionMode(context);
      } else {
        bean.setHasCollectedData(true);
      }
      try
      {
        RequestKeys requestKeys = context.getRequestKeys();
        String params = requestKeys.getValue("params");
        if (params != null)
        {
          JSONObject json = new JSONObject(params);
          if (json != null)
          {
            Object keys;
            JSONArray partialRetrieval = json.optJSONArray("partialRetrieval");
            RWSettings resultSettings = bean.getRWInstance().getResultSettings();
            if (partialRetrieval != null)
            {
              // Entries are stored through toString in a set, so duplicates collapse; for example,
              // ["K1","K1",5] becomes {"K1","5"}.
              keys = new HashSet();
              int length = partialRetrieval.length();
              for (int i = 0; i < length; i++) {
                ((HashSet)keys).add(partialRetrieval.get(i).toString());
              }
              resultSettings.setUnitsFilter((Set)keys);
            }
            JSONArray slices = json.optJSONArray("slices");
            if (slices != null)
            {
              keys = new HashSet();
              int length = slices.length();
              for (int i = 0; i < length; i++) {
                ((HashSet)keys).add(slices.get(i).toString());
              }
              resultSettings.setSliceFilter((Set)keys);
            }
          }
        }
        String excludeData = requestKeys.getValue("excludeData");
        // Applies only to a non-empty value that parses as true, ignoring case; "TRUE" counts,
        // while "1" or "yes" do not.
        if ((StringUtils.isNotEmpty(excludeData)) && (Boolean.parseBoolean(excludeData))) {
          try
          {
            bean.getRWInstance().getResultSettings().setJsonContextDetailFlags(4);
          }
          catch (WebBeanException e)
          {
            // A WebBeanException here is only printed, and the request continues without the
            // detail flags.
            e.printStackTrace();
          }
        }
      }
      catch (Exception e)
      {
        // Any other failure, including malformed JSON in "params", becomes a malformed-request
        // error naming this task's ID.
        throw new TaskRequestMalformedException("The task '" + getID() + "' could not be completed due to an event handling error: " + e.getMessage());
      }
    }
  }
  
  protected void prepareEventRequestKeys(RequestKeys requestKeys, EventInfo[] eventInfos)
  {
    super.prepareEventRequestKeys(requestKeys, eventInfos);
    // Compression is on only for the exact string "1"; "true" or a missing key leaves it off.
    setCompressOutput("1".equals(requestKeys.getValue("compress")));
  }
}
