/*
 * Saves the properties of a template to the IPA server. The XML parameter is parsed into a map,
 * and the map is saved under the given template name and type. For every template except
 * IPALogin_Settings, the template is also added to IPAAdminCfgWrapper and its configuration file
 * is rewritten. The "sys_defaults" template is refused outright. If saving fails with a
 * WebException, the task does not throw; it lists the invalid properties under an IPATaskResponses
 * root block.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPAAdminCfgWrapper;
import com.ralrerix.web.ipa.IPAAdminPropertiesMgr;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SaveIPAPropertiesTask extends AbstractAppTask
{
  /////////////////////
  // Member Variables
  /////////////////////
  private static final String TASK_DESC = "This will save the properties of servers";
  public static final String PARAM_NAME_XMLPROPERTIES = "xmlproperties";
  public static final String PARAM_NAME_TEMPLATENAME = "templatename";
  public static final String PARAM_NAME_TEMPLATETYPE = "templatetype";
  private static final String CLASS_NAME=" com.ralrerix.web.ipa.tasks.SaveIPAPropertiesTask" ;
  
  /**
   * These are fragments for building a query string that runs this task with XML environment and
   * content type. Each parameter fragment ends in "=" so that a value can be appended directly.
   */
  public static final String URL_PREFIX="http://";
  public static final String URL_TASK_ID = "taskId=saveIPAPropertiesTask";
  public static final String URL_TASK_ENV_AND_CONTENT_TYPE = "&taskEnv=xml&taskContentType=xml&";
  
  public static final String URL_TASK_PARA_XML_PROPERTIES = PARAM_NAME_XMLPROPERTIES+"=";
  public static final String URL_TASK_PARA_TEMPLATE_NAME = PARAM_NAME_TEMPLATENAME+"=";
  public static final String URL_TASK_PARA_TEMPLATE_TYPE = PARAM_NAME_TEMPLATETYPE+"=";
  public static final String URL_TASK_PARA_XMLWEB = "xmlwebservers=";
  public static final String URL_TASK_PARA_XMLIS = "xmliservers=";
  public static final String PROP_INVALIDATE_PROPERTYLIST="invalidatePropertyList";
  
  private TaskParameterMetadata xmlpropertiesTaskParam;
  private TaskParameterMetadata templatenameTaskParam;
  private TaskParameterMetadata templatetypeTaskParam;

  /////////////////////
  // Constructor
  /////////////////////
  public SaveIPAPropertiesTask()
  {
    super(TASK_DESC);
    // All three parameters are required with an empty-string default, and the first is typed "xml"
    // rather than "simplestring".
    xmlpropertiesTaskParam = addParameterMetadata(PARAM_NAME_XMLPROPERTIES, "xml propertis for updating servers' properties", true, "", "xml",null);
    templatenameTaskParam=addParameterMetadata(PARAM_NAME_TEMPLATENAME,"template name", true, "", "simplestring", null);
    templatetypeTaskParam=addParameterMetadata(PARAM_NAME_TEMPLATETYPE,"template type", true, "", "simplestring", null);
  }
  
  /////////////////////
  // Methods
  /////////////////////
  public void processRequest(TaskRequestContext context, TaskOutput primaryOutputPage) throws TaskException
  {
	  
	if (Log.logger.isLoggable(Level.FINE)) 
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "ENTRY") ;
    } 
	RequestKeys reqKeys = context.getRequestKeys();
    checkForRequiredParameters(reqKeys);
    
    String xmlproperties = xmlpropertiesTaskParam.getValue(reqKeys);
    String templatename=templatenameTaskParam.getValue(reqKeys);
    String templatetype=templatetypeTaskParam.getValue(reqKeys);
    //Get AppContext from Context
    AppContext appContext =((AppTaskRequestContext) context).getAppContext();
    // The read-only check runs, ignoring case, before any parsing or saving, so "SYS_DEFAULTS" is
    // also rejected.
    if(StringUtils.isEqualIgnoreCase(templatename, "sys_defaults"))
    {
    	throw new TaskException("The system default template is read-only.");
    } 
    Map propertyList = null;
    try {
    	// A parse failure aborts with TaskException before anything reaches the server.
    	propertyList = IPAAdminPropertiesMgr.getInstance().getProperties(xmlproperties);
    } catch (WebException ex) {
		throw new TaskException(ex);
	}    
    try {
    	//save xml into IPA server
    	IPAAdminPropertiesMgr.getInstance().savePropertiesInIPAServer(propertyList,templatename,templatetype,appContext);
    	// IPALogin_Settings is saved on the server but never registered in the configuration file.
    	if(!StringUtils.isEqualIgnoreCase(templatename, "IPALogin_Settings"))
    	{
        	//Update IPAAdminCfg.xml
        	updateCfgFile(templatename,templatetype);
        }
	} catch (WebException ex) {
		// A WebException from saving or from the configuration update ends up here. The response
		// then carries the invalid properties instead of an exception.
		Block rootBlock = context.getRootBlock("IPATaskResponses", primaryOutputPage.getPrimaryContent(true));
		getInvalidates(rootBlock);
	}
    
    if (Log.logger.isLoggable(Level.FINE)) 
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "RETURN") ;
    } 
  }    
  
  /**
   * A null type is looked up from the existing template of that name. The template is added before
   * the file is written, so the rewritten file includes it.
   */
  private void updateCfgFile(String name,String type)
  {
	  if(type==null)
	  {
		  type = IPAAdminCfgWrapper.getInstance().getTemplate(name).getType();
	  }  
	  IPAAdminCfgWrapper.getInstance().AddTeamplate(name,type);
	  IPAAdminCfgWrapper.getInstance().createIPAAdminCfgFile();
  }
  
  /**
   * Builds the tree root.responses, then one IPATaskResponse block, then its
   * invalidatePropertyList, holding one IPAProperty block with name and value for each invalid
   * property. Any exception on the way, including a non-String value failing the cast, becomes
   * TaskConfigurationException.
   */
  private void getInvalidates(Block root) throws TaskConfigurationException
  {
	  Map invalidates = new HashMap();
      try {
    	  // The empty HashMap is replaced by the manager's map, so only the manager's content is
    	  // reported.
    	  invalidates = IPAAdminPropertiesMgr.getInstance().getInvalidateProperties();
          BlockList propertyL = BlockFactory.getInstance().newBlockList();
          root.getProperty("responses").setValue(propertyL);
          Block propertyResponse = BlockFactory.getInstance().newBlock("IPATaskResponse");
          propertyL.add(propertyResponse);
          BlockList propertyResponseL = BlockFactory.getInstance().newBlockList();
          propertyResponse.getProperty(PROP_INVALIDATE_PROPERTYLIST).setValue(propertyResponseL);
          for (String name : (Set<String>) (invalidates.keySet()))
          {
          	Block property = BlockFactory.getInstance().newBlock("IPAProperty");
          	property.getProperty("name").setValue(name);
          	String value = (String) invalidates.get(name);
          	property.getProperty("value").setValue(value);
          	propertyResponseL.add(property);
          }            
      } catch (Exception e1) {
			throw new TaskConfigurationException("Unable to retrive block: "
					+ e1.getLocalizedMessage());
      }
  }
  
}
