/*
 * Gives the base task its configuration text, read from a fixed plugin-relative XML file; it
 * registers no session parameter.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.FileLoader;

public class GetGoogleConfigurationTask
  extends AbstractGetMapConfigurationTask
{
  public GetGoogleConfigurationTask()
  {
    super("Returns Google Configuration xml/json.");
  }
  
  protected void loadConfigFromXML()
  {
    this.configXMLString = FileLoader.getInstance().getFileContents("plugins/ConnectorForGoogleMap/WEB-INF/xml/config/google/googleConfig.xml");
  }
}
