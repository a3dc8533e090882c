/*
 * Gives the base task its configuration text, read from a fixed plugin-relative XML file, and
 * registers a session state parameter in its constructor.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.FileLoader;

public class GetESRIConfigurationTask
  extends AbstractGetMapConfigurationTask
{
  public GetESRIConfigurationTask()
  {
    super("Returns ESRI Configuration xml.");
    addSessionStateParam(true, null);
  }
  
  /**
   * Loads the configuration from XML file
   * with relative path
   * "plugins/ConnectorForESRIMap/WEB-INF/xml/config/esri/esriConfig.xml"
   */
  @Override
  protected void loadConfigFromXML()
  {
    configXMLString = FileLoader.getInstance().getFileContents(
      "plugins/ConnectorForESRIMap/WEB-INF/xml/config/esri/esriConfig.xml");
  }
    
}
