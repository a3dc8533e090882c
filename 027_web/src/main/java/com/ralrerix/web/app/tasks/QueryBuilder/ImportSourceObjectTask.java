/*
 * Sends an "idc" command to the server describing an object in an external data source, filled
 * entirely from request parameters. The parameters supply access, refresh and instance URL tokens,
 * a user display name, the object's address, name and description, and an optional cube ID. The
 * server reply goes inside an xmlAPIResponse element carrying status and mid attributes. That XML
 * is handed to the shared XMLJSONFactory converter, which fills the task output.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class ImportSourceObjectTask extends AbstractAppTask
{
  protected TaskParameterMetadata accessTokenParam;
  protected TaskParameterMetadata behaviorFlagsParam;
  protected TaskParameterMetadata cubeIdParam;
  protected TaskParameterMetadata flagsParam;
  protected TaskParameterMetadata instanceURLParam;
  protected TaskParameterMetadata refreshTokenParam;
  protected TaskParameterMetadata reportAddressParam;
  protected TaskParameterMetadata reportDescParam;
  protected TaskParameterMetadata reportNameParam;
  protected TaskParameterMetadata userDisplayNameParam;

  public ImportSourceObjectTask()
  {
    this("This task gets the definition of an object from an external source, such as Salesforce.");
  }

  protected ImportSourceObjectTask(String inDesc)
  {
    super(inDesc);

    addSessionStateParam(true, null);

    // Every parameter except behaviorFlags and cubeId is registered with true. All of them get a
    // default, which GetCommand relies on by calling length() and parseInt on the values.
    this.accessTokenParam = addParameterMetadata("accessToken", "accessToken", true, "");
    this.behaviorFlagsParam = addParameterMetadata("behaviorFlags", "behaviorFlags", false, "0");
    this.cubeIdParam = addParameterMetadata("cubeId", "cubeId", false, "");
    this.flagsParam = addParameterMetadata("flags", "flags", true, "");
    this.instanceURLParam = addParameterMetadata("instanceURL", "instanceURL", true, "");
    this.refreshTokenParam = addParameterMetadata("refreshToken", "refreshToken", true, "");
    this.reportAddressParam = addParameterMetadata("reportAddress", "reportAddress", true, "");
    this.reportDescParam = addParameterMetadata("reportDesc", "reportDesc", true, "");
    this.reportNameParam = addParameterMetadata("reportName", "reportName", true, "");
    this.userDisplayNameParam = addParameterMetadata("userDisplayName", "userDisplayName", true, "");
  }

  public void processRequest(TaskRequestContext inContext, TaskOutput inOutput)
    throws TaskException
  {
    RequestKeys keys = inContext.getRequestKeys();
    // Checks parameters before the session is used, so the server is never contacted for an
    // incomplete request.
    checkForRequiredParameters(keys);
    WebIServerSession sessionState = inContext.getWebIServerSession("sessionState", null);

    String XMLData = null;
    try
    {
      XMLData = GetCommand(sessionState.getSessionID(false), keys);
    } catch (WebObjectsException e) {
      throw new TaskException(e);
    }
    if (XMLData != null)
      XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(inContext, inOutput, XMLData);
  }

  private String GetCommand(String strSessionID, RequestKeys keys)
    throws TaskException
  {
    IntWrapper errCode = new IntWrapper();
    StringWrapper mid = new StringWrapper();

    XMLBuilder xBuilder = basicXMLBbuilder();
    xBuilder.addChild("idc");
    xBuilder.addAttribute("sid", strSessionID.substring(0, 32));
    // A non-empty cube ID adds "rid" and also decides how "fg" is written below.
    if (this.cubeIdParam.getValue(keys).length() > 0)
      xBuilder.addAttribute("rid", this.cubeIdParam.getValue(keys));
    xBuilder.addAttribute("exef", 384); 
    xBuilder.addAttribute("resf", 1); 
    // With a cube ID the behavior flags are sent as the raw string. Without one they go through
    // Integer.parseInt, so "0" becomes 0, while non-numeric or empty text throws
    // NumberFormatException.
    if (this.cubeIdParam.getValue(keys).length() > 0)
      xBuilder.addAttribute("fg", this.behaviorFlagsParam.getValue(keys)); 
    else
      xBuilder.addAttribute("fg", Integer.parseInt(this.behaviorFlagsParam.getValue(keys))); 
    xBuilder.addAttribute("bin", 0);

    // oasrc nests under idc and sinf nests under oasrc. Each stkn is closed straight away so the
    // three tokens are siblings inside sinf.
    xBuilder.addChild("oasrc");
    xBuilder.addAttribute("srcid", "https://www.salesforce.com");
    xBuilder.addAttribute("srct", 337);
    xBuilder.addChild("sinf");
    xBuilder.addAttribute("cn", 3); 
    xBuilder.addAttribute("un", this.userDisplayNameParam.getValue(keys));
    xBuilder.addChild("stkn");
    xBuilder.addAttribute("n", "SESSION_ID");
    xBuilder.addAttribute("v", this.accessTokenParam.getValue(keys));
    xBuilder.closeElement();
    xBuilder.addChild("stkn");
    xBuilder.addAttribute("n", "SERVER_URL");
    xBuilder.addAttribute("v", this.instanceURLParam.getValue(keys));
    xBuilder.closeElement();
    xBuilder.addChild("stkn");
    xBuilder.addAttribute("n", "REFRESH_ID");
    xBuilder.addAttribute("v", this.refreshTokenParam.getValue(keys));
    xBuilder.closeElement();
    // Closes sinf so that fl becomes a sibling of sinf inside oasrc, not a child of it.
    xBuilder.closeElement();

    xBuilder.addChild("fl");
    xBuilder.addAttribute("address", this.reportAddressParam.getValue(keys));
    xBuilder.addAttribute("des", this.reportDescParam.getValue(keys));
    xBuilder.addAttribute("n", this.reportNameParam.getValue(keys));

    xBuilder.closeAll();

    String response = "";
    try
    {
      // mid is passed as the output wrapper whose string is copied into the response below; the
      // IntWrapper here is a fresh one.
      response = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xBuilder.toString(), strSessionID, null, 0L, new IntWrapper(), mid);
    }
    catch (MSTRWebAPIException e) {
      throw new TaskException(e);
    }

    // Wraps the reply as <xmlAPIResponse status=… mid=…>reply</xmlAPIResponse>. The status comes
    // from errCode.
    XMLBuilder xOutput = new XMLBuilder();
    xOutput.addChild("xmlAPIResponse");
    xOutput.addAttribute("status", errCode.getInt());
    if (mid != null) {
      xOutput.addAttribute("mid", mid.getString());
    }
    // The reply is inserted as raw XML, not escaped text, and only when it is non-empty.
    if (StringUtils.isNotEmpty(response)) {
      xOutput.addRawText(response);
    }
    xOutput.closeAll();
    return xOutput.toString();
  }

  private XMLBuilder basicXMLBbuilder()
  {
    XMLBuilder build = new XMLBuilder();
    build.addChild("st");
    build.addChild("sst");
    build.addChild("st");
    build.addChild("cmd");
    return build;
  }
}
